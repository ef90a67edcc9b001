/*
 * Holds the column names, default projection and content URI for the app's own calendar list; the
 * URI is built from the running package name, so it tracks the application id rather than a fixed
 * authority.
 */
package com.evvefen.android.agenda;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public final class Agenda {

    private static final String TAG = "Agenda";

    /**
     * Column order here sets the cursor index of each column for any query that uses this
     * projection.
     */
    public static String[] DEFAULT_LOCAL_CALENDAR_PROJECTION = new String[] {
        Calendars._ID,
        Calendars.TITLE,
        Calendars.CALENDAR_ID,
        Calendars.SELECTED,
        Calendars.CREATED_DATE,
        Calendars.PROVIDER_ID,
        Calendars.WIDGET_ID,
        Calendars.COLOR
    };

    public static Uri constructUri(Context context) {
        final Uri uri = Uri.parse("content://" + context.getPackageName() + "/calendars");
        return uri;
    }

    private Agenda() {
    }

    /**
     * _ID comes from BaseColumns; the other names are the provider's columns, and the default sort
     * is by title ascending.
     */
    public static final class Calendars implements BaseColumns {
        
        private Calendars() {
        }

        public static final String TITLE = "title";
        public static final String CALENDAR_ID = "calendar_id";
        public static final String SELECTED = "selected";
        public static final String CREATED_DATE = "created";
        public static final String DEFAULT_SORT_ORDER = TITLE + " ASC";
        public static final String PROVIDER_ID = "provider_id";
        public static final String WIDGET_ID = "widget_id";
        public static final String COLOR = "color";
    }

}
