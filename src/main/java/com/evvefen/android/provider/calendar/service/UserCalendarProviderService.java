/*
 * Reads calendar rows from calendar content providers into UserCalendar objects, choosing between
 * two column layouts. getAvailableCalendars picks the six-column projection only for
 * CalendarProvider.GOOGLE_14 on API 14 or later and the five-column legacy projection otherwise.
 * It passes that projection with an optional sync_events filter to getCalendarList.
 * getCalendarList reads columns by position, so the order inside each projection array is what
 * ties the two methods together.
 */
package com.evvefen.android.provider.calendar.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.Calendars;
import android.text.TextUtils;
import android.util.Log;

import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.UserCalendar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserCalendarProviderService {
    private static final String TAG = "UserCalendarProviderService";

    /**
     * Legacy layout: positions 0 to 4 are id, title, selected flag, color and sync flag, matching
     * the indexes getCalendarList reads; having five columns sends rows down the name-only title
     * branch.
     */
    public static String[] ANDROID_CALENDAR_PROJECTION = {
            "_id",
            "displayName",
            "selected",
            "color",
            "_sync_account",
    };

    /**
     * Six-column layout for API 14 and later; index 2 feeds selected and index 4 feeds sync, and
     * both are SYNC_EVENTS here, so the two flags come out equal. Index 5, the display name, is
     * the title fallback.
     */
    public static String[] ANDROID_14_CALENDAR_PROJECTION = {
            Calendars._ID,
            Calendars.NAME,
            Calendars.SYNC_EVENTS,
            Calendars.CALENDAR_COLOR,
            Calendars.SYNC_EVENTS,
            Calendars.CALENDAR_DISPLAY_NAME,
    };

    private Context mContext;
    private ContentResolver mContentResolver;

    public UserCalendarProviderService(Context context) {
        this.mContext = context.getApplicationContext();
        this.mContentResolver = this.mContext.getContentResolver();
    }

    /**
     * Queries every provider with the caller's projection and filter and maps rows purely by
     * column index, so the projection must follow one of the two layouts above; results are
     * appended in provider order.
     */
    public List<UserCalendar> getCalendarList(String[] projection, List<CalendarProvider> providers, String whereStr, String[] selectionArgs) {
        List<UserCalendar> calendars = new ArrayList<>();
        for (CalendarProvider provider : providers) {
            String contentUri = provider.getCalendarUri();
            Cursor cursor = mContentResolver.query(
                    Uri.parse(contentUri),
                    projection, whereStr, selectionArgs, null);

            try {
                // A null or empty cursor ends the loop at once, and the finally below closes a
                // non-null cursor either way.
                while (cursor != null && cursor.getCount() != 0 && cursor.moveToNext()) {
                    String calTitle;
                    if (cursor.getColumnCount() > 5) {
                        // only the Android 14+ projection has more than five columns
                        String displayName = cursor.getString(5);
                        String name = cursor.getString(1);
                        // Prefers NAME and falls back to the display name when NAME is null or
                        // empty; for example name "" with display name "Work" gives the title
                        // "Work".
                        calTitle = TextUtils.isEmpty(name) ? displayName : name;
                    } else {
                        calTitle = cursor.getString(1);
                    }

                    int color = cursor.getInt(3);
                    // Only SDK level exactly 16 is touched, other versions keep the stored alpha;
                    // for example 0x00FF0000 becomes 0xFFFF0000.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                        // force the color fully opaque on API 16
                        color = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
                    }

                    // databaseId is read from index 0 as a string; selected and sync are true when
                    // their integer column is non-zero.
                    calendars.add(new UserCalendar.Builder()
                            .databaseId(cursor.getString(0))
                            .title(calTitle)
                            .provider(provider)
                            .selected(cursor.getInt(2) != 0)
                            .color(color)
                            .sync(cursor.getInt(4) != 0)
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
     * showAll false adds a sync_events = ? filter bound to "1"; showAll true leaves the where
     * string empty and args null.
     */
    public List<UserCalendar> getAvailableCalendars(final CalendarProvider provider, final boolean showAll) {
        StringBuilder where = new StringBuilder();
        String[] args = null;
        if (!showAll) {
            args = new String[1];
            where.append(" sync_events = ? ");
            args[0] = "1";
        }

        // The six-column projection needs both conditions; any other provider, or GOOGLE_14 on a
        // device below API 14, gets the legacy column names.
        if (provider == CalendarProvider.GOOGLE_14 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getCalendarList(ANDROID_14_CALENDAR_PROJECTION,
                    new ArrayList<>(Arrays.asList(provider)),
                    where.toString(),
                    args);
        } else {
            return getCalendarList(ANDROID_CALENDAR_PROJECTION,
                    new ArrayList<>(Arrays.asList(provider)),
                    where.toString(),
                    args);
        }
    }

    /**
     * Issues one query per provider through the single-provider overload, so each provider gets
     * its own projection choice and results keep provider order.
     */
    public List<UserCalendar> getAvailableCalendars(final List<CalendarProvider> providers, final boolean showAll) {
        ArrayList<UserCalendar> userCalendars = new ArrayList<>();
        for (CalendarProvider provider : providers) {
            userCalendars.addAll(getAvailableCalendars(provider, showAll));
        }
        return userCalendars;
    }
}
