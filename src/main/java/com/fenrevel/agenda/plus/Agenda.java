/*
 * Constants for a content provider authority and its calendars table: the content URI built from
 * that authority, a default sort by title, and the column names that sit alongside the _id column
 * from BaseColumns.
 */
package com.fenrevel.agenda.plus;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Agenda {
    public static final String AUTHORITY = "com.fenrevel.agenda.plus";
    private Agenda() {
    }

    public static final class Calendars implements BaseColumns {
        private Calendars() {
        }

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/calendars");

        public static final String DEFAULT_SORT_ORDER = "title ASC";

        public static final String CALENDAR_ID = "calendar_id";
        public static final String PROVIDER_ID = "provider_id";
        public static final String TITLE = "title";
        public static final String WIDGET_ID = "widget_id";
        public static final String SELECTED = "selected";
        public static final String CREATED_DATE = "created";

    }
}
