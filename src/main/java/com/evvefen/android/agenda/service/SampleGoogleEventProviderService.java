/*
 * Serves agenda rows from a local test database as if they came from a Google calendar, with one
 * built-in calendar in a fixed green colour. getRows delegates to getEventBunch, which queries the
 * "events" table with a time window widened by a day on each side. It then filters each row in
 * Java by Julian day and by milliseconds, and may promote whole-day spans to all-day events.
 * Finally it resolves each row's sync type from shared preferences and its colour from the
 * calendar map. The test database helper is obtained once, in the constructor, for the current
 * time.
 */
package com.evvefen.android.agenda.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.evvefen.android.agenda.util.TestDatabaseHelper;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.SyncType;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.Event;
import com.evvefen.android.provider.calendar.model.UserCalendar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sample provider service that reads its events from the local test database.
 */
public class SampleGoogleEventProviderService extends SampleEventProviderService {
    
    private static final boolean LOG = false;
    static final String TAG = "Google4EventProviderService";

    /**
     * Set to the construction time and passed to TestDatabaseHelper.getInstance, so the helper is
     * tied to the moment this service was created.
     */
    Time mTime = new Time();
    /**
     * Holds a single calendar with database id "0"; getEventBunch builds its colour map only from
     * this list.
     */
    List<UserCalendar> mCalendars;
    
    TestDatabaseHelper mTestDatabaseHelper;

    public SampleGoogleEventProviderService(Context context, SharedPreferences prefs) {
        super(context, prefs);
        mTime.set(System.currentTimeMillis());
        mCalendars = new ArrayList<UserCalendar>();
        mCalendars.add(new UserCalendar.Builder()
                .databaseId("0").title("Calendar").provider(CalendarProvider.GOOGLE_14).selected(true).color(0xFF00FF00).sync(true).build());
        mTestDatabaseHelper = TestDatabaseHelper.getInstance(mTime);
    }
    
    /**
     * Wraps the events from getEventBunch as DateRow entries in query order; maxNumDays is not
     * read here.
     */
    @Override
    public ArrayList<DateRow> getRows(long startMillis, long endMillis, int maxNumDays,
            String whereStr) {
        ArrayList<DateRow> rows = new ArrayList<DateRow>();
        Collection<Event> events = getEventBunch(startMillis, endMillis, whereStr);
        rows.addAll(events);
        return rows;
    }
    
    /**
     * Returns the events that overlap [startMillis, endMillis], one Event per surviving cursor
     * row.
     */
    public ArrayList<Event> getEventBunch(long startMillis, long endMillis, String whereStr) {
        ArrayList<Event> events = new ArrayList<Event>();
        long start = System.currentTimeMillis();

        Time time = new Time();
        time.set(startMillis);
        // The window is measured in whole days from the start's local Julian day, for example a
        // 7-day span (604800000 ms) gives numDaysInt 7 and endJulianMillisDay = start + 7; a
        // partial trailing day is truncated.
        int startJulianMillisDay = Time.getJulianDay(startMillis, time.gmtoff);
        int numDaysInt = (int) ((endMillis - startMillis) / DateUtils.DAY_IN_MILLIS);
        int endJulianMillisDay = startJulianMillisDay + numDaysInt;
        // Maps calendar database id to colour so rows can take their calendar's colour instead of
        // the stored one.
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (UserCalendar calendar : mCalendars) {
            map.put(calendar.getDatabaseId(), calendar.getColor());
        }

        StringBuilder whereBuilder = new StringBuilder();
        // The SQL window is widened by one day on each side (begin <= end + 1 day and end >= start
        // - 1 day); the loop below then does the exact filtering.
        String startMillisStr = String.valueOf(startMillis - DateUtils.DAY_IN_MILLIS);
        String endMillisStr = String.valueOf(endMillis + DateUtils.DAY_IN_MILLIS);
        String[] params = {endMillisStr, startMillisStr};
        whereBuilder.append("begin <= ? AND ");
        whereBuilder.append("end >= ? ");

        // Bound parameters follow the placeholder order, so the end bound comes first; the column
        // order of EventTable.PROJECTION must match the indexes below.
        Cursor cursor = getCursor(mTestDatabaseHelper.getDatabaseHelper(),
                TestDatabaseHelper.EventTable.PROJECTION, whereBuilder.toString(),
                params, "events");

        try {
            // Look through the cursor data and determine if the event needs to be stored/displayed.
            int indexOfBeginDate = 1;
            int indexOfEndDate = 2;
            int indexOfAllDay = 5;
            int indexOfStartDay = 10;
            int indexOfEndDay = 11;
            int indexOfCalendar = 9;
            int indexOfEventId = 12;
        
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long beginDate = cursor.getLong(indexOfBeginDate);
                    long endDate = cursor.getLong(indexOfEndDate);
                    int startDay = cursor.getInt(indexOfStartDay);
                    int endDay = cursor.getInt(indexOfEndDay);
                    int calendar = cursor.getInt(indexOfCalendar);
                    int eventId = cursor.getInt(indexOfEventId);
                    int allDay = cursor.getInt(indexOfAllDay);
    
                    // Rows are dropped by day only if neither start1 nor start2 holds and they lie
                    // wholly outside; for example, with window days 100..107, an event on days
                    // 90..95 has out2 true, start1 false and start2 false, so it is skipped.
                    boolean out1 = startDay > endJulianMillisDay;
                     boolean out2 = endDay < startJulianMillisDay;
                     boolean start1 = endDay > endJulianMillisDay &&
                     startJulianMillisDay < startDay;
                     boolean start2 = false;
                     // start2 is set when the event's start or end day is one of the window days
                     // (last day excluded).
                     for (int i = startJulianMillisDay; i < endJulianMillisDay; i++) {
                         if (i == startDay || i == endDay) {
                             start2 = true;
                         }
                     }
                     if (!start1 && !start2) {
                         if (out1 || out2)
                             continue;
                     }
                    
                    // Events spanning whole days are treated as all-day events
                    if (mExchangeAllday) {
                        // A positive span that is an exact multiple of a day, such as 172800000 ms
                        // for two days, is treated as all-day when the option is on.
                        if ((endDate - beginDate) > 0 && (endDate - beginDate) % DateUtils.DAY_IN_MILLIS == 0) {
                            allDay = 1;
                        }
                    }
                    
                    // This second check works in milliseconds: a row stays if it overlaps the
                    // window, or if it is all-day and not zero-length.
                    if (!(endDate >= startMillis && beginDate <= endMillis
                            || allDay == 1 && endDate != beginDate)) {
                        // Do not display events outside the time range unless they are all-day events
                        continue;
                    }
                    
                    SyncType syncType = SyncType.GOOGLE; 
                    // The account type stored under "provider_id_" plus the calendar id picks the
                    // sync type; a missing or unrecognised value leaves GOOGLE.
                    final String value = getPreferences().getString("provider_id_" + calendar, null);
                    if (value != null) {
                        if (value.equals("com.google")) {
                            syncType = SyncType.GOOGLE;
                        } else if (value.equals("com.android.exchange")) {
                            syncType = SyncType.EXCHANGE;
                        } else if (value.equals("com.sec.android.app.snsaccountfacebook.account_type")) {
                            syncType = SyncType.FACEBOOK;
                        } else {
                            // Google is the default
                            syncType = SyncType.GOOGLE;
                        }
                    }

                    // Only calendar "0" has a map entry; any other id, or a zero colour, falls
                    // back to the colour stored in cursor column 3.
                    Integer color = map.get(String.valueOf(calendar));
                    
                    // Columns 0, 6 and 8 are read by position, so they depend on the order of
                    // EventTable.PROJECTION.
                    Event event = new Event(cursor.getString(0), beginDate,
                            endDate, (color == null || color == 0) ? cursor.getInt(3) : color, eventId, allDay,
                                    cursor.getString(6),
                                    cursor.getString(8), startDay, endDay, getCalendarProvider(), syncType);
                    events.add(event);
                }
            }
        } finally {
            // Closing in finally releases the cursor even if building an Event throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    @Override
    protected CalendarProvider getCalendarProvider() {
        return CalendarProvider.GOOGLE_14;
    }
}
