/*
 * Holds constants shared across the agenda: the package name of the translations bundle, the
 * preference key for the row filter, and the integer filter values stored under that key.
 */
package com.evvefen.android;

/**
 * Agenda constants.
 */
public class AgendaConstants {

    public static final String LANGUAGE_PACKAGE = 
            "com.evvefen.android.agenda.agendawidgettranslations";

    public static final String PREF_ROW_TYPE_FILTER = "toggle_contents";

    // -----------------------------------------------------------------
    // Row Filter Options
    // -----------------------------------------------------------------

    public static final int ALL = 0;

    public static final int EVENTS_ONLY = 1;

    public static final int TASKS_ONLY = 2;

    public static final int BIRTHDAYS_ONLY = 3;

}
