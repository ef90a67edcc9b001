package com.evvefen.android.agenda.model;

/**
 * The types of rows that can be shown on the widget.
 */
public enum RowFilter {

    /**
     * Reordering these constants changes their ordinal values.
     */
    SHOW_EVENTS, SHOW_TASKS, SHOW_BIRTHDAYS, NO_DEADLINE_TASKS
}
