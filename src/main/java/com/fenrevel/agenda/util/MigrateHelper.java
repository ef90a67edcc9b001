/*
 * Declares only a log tag and has no methods.
 */
package com.fenrevel.agenda.util;

public class MigrateHelper
{
    private static String TAG = "MigrateHelper";
}
