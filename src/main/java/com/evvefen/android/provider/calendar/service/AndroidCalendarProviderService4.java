/*
 * Reads calendar rows from Android calendar content providers and turns each into a UserCalendar.
 * The single-provider getAvailableCalendars builds an optional sync_events filter and hands it,
 * with the fixed column projection, to getCalendarList. getCalendarList queries each provider's
 * calendar URI and maps rows by column name. The list overload loops the single-provider one and
 * concatenates the results, and the only shared state is the ContentResolver set in the
 * constructor.
 */
package com.evvefen.android.provider.calendar.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.util.Log;

import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.UserCalendar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndroidCalendarProviderService4 {
    private static final String TAG = "AndroidCalendarProviderService4";

    /**
     * Columns requested by getAvailableCalendars; getCalendarList looks each one up by name, so a
     * column it reads must appear here or getColumnIndex returns -1 for it.
     */
    public static String[] DEFAULT_USER_CALENDAR_PROJECTION = {
            Calendars._ID,
            Calendars.NAME,
            Calendars.SYNC_EVENTS,
            Calendars.CALENDAR_COLOR,
            Calendars.ACCOUNT_TYPE,
            Calendars.CALENDAR_DISPLAY_NAME,
            AndroidCalendarProviderService4._SYNC_ACCOUNT,
    };

    private final static String _SYNC_ACCOUNT = "_sync_account";

    private Context mContext;
    private ContentResolver mContentResolver;

    /**
     * Keeps the application context rather than the caller's, so the service holds no reference to
     * the passed-in context; every query goes through its ContentResolver.
     */
    public AndroidCalendarProviderService4(Context context) {
        this.mContext = context.getApplicationContext();
        this.mContentResolver = this.mContext.getContentResolver();
    }

    /**
     * Runs the same query (projection, where clause, args, default order) against each provider in
     * turn and appends one UserCalendar per row, in provider order. A provider whose query returns
     * a null cursor contributes nothing.
     */
    public List<UserCalendar> getCalendarList(String[] projection, List<CalendarProvider> providers, String whereStr, String[] selectionArgs) {
        ArrayList<UserCalendar> calendars = new ArrayList<>();
        for (CalendarProvider provider : providers) {
            String contentUri = provider.getCalendarUri();
            Cursor cursor = mContentResolver.query(
                    Uri.parse(contentUri),
                    projection, whereStr, selectionArgs, null);

            try {
                // The null check sits in the loop condition so a null cursor skips the loop, and
                // the finally block closes the cursor even if a column lookup throws.
                while (cursor != null && cursor.moveToNext()) {
                    Log.d(TAG, "NAME: " + cursor.getString(cursor.getColumnIndex("name")));
                    Log.d(TAG, "ACCOUNT_TYPE: " + cursor.getString(cursor.getColumnIndex("account_type")));
                    Log.d(TAG, "CALENDAR_DISPLAY_NAME: " + cursor.getString(cursor.getColumnIndex("calendar_displayName")));

                    // selected comes from SYNC_EVENTS and sync from the _sync_account column, each
                    // true when its integer value is non-zero.
                    calendars.add((new UserCalendar.Builder())
                            .databaseId(cursor.getString(cursor.getColumnIndex(Calendars._ID)))
                            .title(cursor.getString(cursor.getColumnIndex(Calendars.CALENDAR_DISPLAY_NAME)))
                            .provider(provider)
                            .selected(cursor.getInt(cursor.getColumnIndex(Calendars.SYNC_EVENTS)) != 0)
                            .color(cursor.getInt(cursor.getColumnIndex(Calendars.CALENDAR_COLOR)))
                            .sync(cursor.getInt(cursor.getColumnIndex(_SYNC_ACCOUNT)) != 0)
                            .build());
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (!calendars.isEmpty()) {
            Log.d(TAG, "Number of calendars returned: " + calendars.toString());
        }

        return calendars;
    }

    /**
     * With showAll false, only rows whose sync_events equals the bound argument "1" are asked for;
     * with showAll true the where string is empty and args stay null.
     */
    public List<UserCalendar> getAvailableCalendars(final CalendarProvider provider, final boolean showAll) {
        StringBuilder where = new StringBuilder();
        String[] args = null;
        if (!showAll) {
            args = new String[1];
            where.append(" sync_events = ? ");
            args[0] = "1";
        }

        return getCalendarList(DEFAULT_USER_CALENDAR_PROJECTION,
                new ArrayList<>(Arrays.asList(provider)),
                where.toString(),
                args);
    }

    /**
     * Calls the single-provider overload once per provider, so each provider gets its own query;
     * an empty list yields an empty result.
     */
    public List<UserCalendar> getAvailableCalendars(final List<CalendarProvider> providers, final boolean showAll) {
        ArrayList<UserCalendar> userCalendars = new ArrayList<>();
        for (CalendarProvider provider : providers) {
            userCalendars.addAll(getAvailableCalendars(provider, showAll));
        }
        return userCalendars;
    }
}
