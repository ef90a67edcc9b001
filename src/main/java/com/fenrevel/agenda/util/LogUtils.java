/*
 * Formats a timestamp into a log string, prefixing the comment and a colon when the comment is
 * non-empty.
 */
package com.fenrevel.agenda.util;

import android.text.TextUtils;
import android.text.format.DateFormat;

public class LogUtils
{
    public static void logDateTime(String TAG, String comment, long millis)
    {
        comment = TextUtils.isEmpty(comment) ? "" : comment + ":";

        String output = comment + DateFormat.format("hh:mm:sskk,  dd/MM/yyyy:", millis);
    }
}
