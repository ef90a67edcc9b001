/*
 * Defines the intent action strings used by the agenda, each built by appending a suffix to one
 * shared prefix.
 */
package com.evvefen.android;

public class Actions {
    private static final String BASE = "com.evvefen.android.agenda";

    public static final String ACTION_CHOOSE_EVENT = BASE + ".CHOOSE_EVENT";

    public static final String ACTION_SHOW_MENU = BASE + ".ACTION_SHOW_MENU";

    public static final String ACTION_BROADCAST_EVENT = BASE
            + ".ACTION_BROADCAST_EVENT";
}
