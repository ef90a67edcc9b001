/*
 * Declares an empty TaskLoader class holding only a log tag.
 */
package com.evvefen.android.agenda;

public class TaskLoader {

    private static final String TAG = "TaskLoader";

}
