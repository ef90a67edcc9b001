/*
 * Reads calendar instances from the Touchdown content provider and turns them into agenda events,
 * or only tests whether any event exists. getEvents and hasBusyBits run the same per-row pipeline.
 * That pipeline reads begin and end times through PROJECTION_MAP row 1 and may promote whole-day
 * spans to all-day events. It then applies a Julian-day window check and a millisecond window
 * check. getEvents also builds TouchdownEvent objects with calendar colours and drops all-day
 * events when they are hidden. Subclasses change only getCalendarProvider, which picks the URI,
 * projection and calendar list.
 */
package com.evvefen.android.agenda.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.evvefen.android.domain.DurationType;
import com.evvefen.android.domain.SyncType;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.Event;
import com.evvefen.android.provider.calendar.model.TouchdownEvent;
import com.evvefen.android.provider.calendar.model.UserCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provider service which in turn obtains data from the Touchdown providers.
 */
public class TouchdownEventProviderService extends AbstractEventProviderService {

    // Maps the logical column indexes below to the cursor columns of each projection
    int[][] PROJECTION_MAP = new int[][] {
        { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, -1 },
        { 13, 16, 19, 11, 0, -1, 6, -1, 8, -1, 7, 1, 14, 23 }
    };
    
    /**
     * Logical column slots used as the second index into PROJECTION_MAP; for example
     * START_DATE_INDEX 1 maps to cursor column 16 in row 1, and a -1 entry marks a slot with no
     * column.
     */
    public int DESCRIPTION_INDEX = 0;
    public int START_DATE_INDEX = 1;
    public int END_DATE_INDEX = 2;
    public int COLOR_INDEX = 3;
    public int EVENT_ID_INDEX = 4;
    public int ALL_DAY_INDEX = 5;
    public int LOCATION_INDEX = 6;
    public int RRULE_INDEX = 8;

    public int START_DAY_INDEX = 10;
    public int END_DAY_INDEX = 11;
    public int CALENDAR_ID = 12;   
    
    public int UID = 13;
    public int ATTENDEES = 14;

    /**
     * Selects row 1 of PROJECTION_MAP, which is the row every lookup in this class uses.
     */
    public int TOUCHDOWN_INDEX = 1;
    
    /**
     * This runs as a field initializer after the superclass constructor returns; it calls the
     * virtual getCalendarProvider, so each subclass loads its own provider's calendars.
     */
    List<UserCalendar> mCalendars = getLocalCalendarList(getCalendarProvider());
    
    public TouchdownEventProviderService(Context context, SharedPreferences prefs, int appWidgetId) {
        super(context, prefs, appWidgetId);
    }
    
    @Override
    public ArrayList<Event> getEvents(long startMillis, long endMillis, int maxNumDays,
            String whereStr) {
        ArrayList<Event> events = new ArrayList<Event>();

        Time time = new Time();
        time.set(startMillis);
        // The day window is in local Julian days, for example a 3-day span gives
        // endJulianMillisDay = startJulianMillisDay + 3.
        int startJulianMillisDay = Time.getJulianDay(startMillis, time.gmtoff);
        int numDaysInt = (int) ((endMillis - startMillis) / DateUtils.DAY_IN_MILLIS);
        int endJulianMillisDay = startJulianMillisDay + numDaysInt;
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (UserCalendar calendar : mCalendars) {
            map.put(calendar.getDatabaseId(), calendar.getColor());
        }

        // The query is limited to mCalendars and the time window, with whereStr passed through;
        // the cursor may be null, which the loop condition handles.
        Cursor cursor = getEventCursor(Uri.parse(getCalendarProvider().getInstanceUri()),
                getCalendarProvider().getProjection(), mCalendars, startMillis, endMillis, whereStr);
        try {
            Time testTime = new Time();
            while (cursor != null && cursor.moveToNext()) {
                // The all-day flag is read from cursor column 10 directly rather than through
                // PROJECTION_MAP.
                int allDay = cursor.getInt(10);
                boolean weirdAllDay = false;
                long beginDate = cursor.getLong(PROJECTION_MAP[TOUCHDOWN_INDEX][START_DATE_INDEX]);
                long endDate = cursor.getLong(PROJECTION_MAP[TOUCHDOWN_INDEX][END_DATE_INDEX]);
                
                testTime.set(beginDate);
                
                // Events spanning whole days (or one millisecond short of it) are treated as all-day events
                if (mExchangeAllday) {
                    // Two shapes are promoted: an exact multiple of a day, or one millisecond
                    // short of it (for example 86399999 ms). In the second case endDate is moved
                    // forward 1 ms so it lands on midnight; the two cases cannot both hold for the
                    // same span.
                    if ((endDate - beginDate) > 0) {
                        if ((endDate - beginDate) % DateUtils.DAY_IN_MILLIS == 0) {
                            allDay = 1;
                            weirdAllDay = true;
                        }
                        if ((endDate - beginDate + 1) % DateUtils.DAY_IN_MILLIS == 0) {
                            endDate = endDate + 1;
                            allDay = 1;
                            weirdAllDay = true;
                        }
                    }
                }
                
                // An end at midnight falls on the next Julian day, so promoted events step endDay
                // back by one; for example a one-day event from day 2000 midnight to day 2001
                // midnight gets endDay 2000.
                int startDay = Time.getJulianDay(beginDate, testTime.gmtoff);
                int endDay = Time.getJulianDay(endDate, testTime.gmtoff);
                if (weirdAllDay) {
                    endDay--;
                }
                
                // Timed events that end before the window are skipped; all-day events pass here
                // and meet the checks below.
                if (!(allDay == 1 || endDate >= startMillis)) {
                    // Do not display non-all-day events that are outside the time range
                    continue;
                }
                
                 // These drop events whose days lie wholly after or before the window's days.
                 boolean out1 = startDay > endJulianMillisDay;
                 boolean out2 = endDay < startJulianMillisDay;
                 if (out1 || out2)
                 continue;

                // The millisecond checks then apply to every event, all-day ones included.
                if (beginDate > endMillis) {
                    continue;
                }
                
                if (endDate < startMillis) {
                    continue;
                }

                // The calendar id column picks the calendar's colour; if there is no entry, or the
                // colour is 0, the event's own colour column is used.
                String calendarId = cursor.getString(PROJECTION_MAP[TOUCHDOWN_INDEX][CALENDAR_ID]);
                Integer color = map.get(calendarId);
                
                // The UID column is read only when the cursor has an "event_uid" column; otherwise
                // an empty string is passed.
                Event event = new TouchdownEvent(cursor.getString(PROJECTION_MAP[TOUCHDOWN_INDEX][DESCRIPTION_INDEX]),
                        beginDate,
                        endDate, (color == null || color == 0) ? cursor.getInt(PROJECTION_MAP[TOUCHDOWN_INDEX][COLOR_INDEX]) : color,
                                cursor.getInt(PROJECTION_MAP[TOUCHDOWN_INDEX][EVENT_ID_INDEX]), allDay,
                                cursor.getString(PROJECTION_MAP[TOUCHDOWN_INDEX][LOCATION_INDEX]),
                                cursor.getString(PROJECTION_MAP[TOUCHDOWN_INDEX][RRULE_INDEX]), startDay, endDay, getCalendarProvider(), SyncType.EXCHANGE, cursor.getColumnIndex("event_uid") == -1
                                ? "" : cursor.getString(PROJECTION_MAP[TOUCHDOWN_INDEX][UID]));
                // When all-day events are hidden, any of the three all-day duration types is
                // dropped after the event is built, because durationType comes from the
                // constructed event.
                if (!mShowAllDay && (event.durationType == DurationType.ALL_DAY_DURATION_ZERO ||
                        event.durationType == DurationType.ALL_DAY_DURATION_ONE || 
                        event.durationType == DurationType.ALL_DAY_DURATION_MULTI)) {
                    continue;
                }
                events.add(event);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    /**
     * Returns whether any event falls within the given time range.
     */
    @Override
    public boolean hasBusyBits(long startMillis, long endMillis) {
        ArrayList<Event> events = new ArrayList<Event>();

        Time time = new Time();
        time.set(startMillis);
        // Unlike getEvents, Julian days here use offset 0, so day boundaries are UTC rather than
        // local time.
        int startJulianMillisDay = Time.getJulianDay(startMillis, 0);
        int numDaysInt = (int) ((endMillis - startMillis) / DateUtils.DAY_IN_MILLIS);
        int endJulianMillisDay = startJulianMillisDay + numDaysInt;
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (UserCalendar calendar : mCalendars) {
            map.put(calendar.getDatabaseId(), calendar.getColor());
        }
        int numEvents = 0;
        // No extra where clause is applied, and the rows pass the same promotion and window
        // filters as in getEvents.
        Cursor cursor = getEventCursor(Uri.parse(getCalendarProvider().getInstanceUri()),
                getCalendarProvider().getProjection(), mCalendars, startMillis, endMillis, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                int allDay = cursor.getInt(10);
                boolean weirdAllDay = false;
                long beginDate = cursor.getLong(PROJECTION_MAP[TOUCHDOWN_INDEX][START_DATE_INDEX]);
                long endDate = cursor.getLong(PROJECTION_MAP[TOUCHDOWN_INDEX][END_DATE_INDEX]);
                
                // Events spanning whole days (or one millisecond short of it) are treated as all-day events
                if (mExchangeAllday) {
                    if ((endDate - beginDate) > 0) {
                        if ((endDate - beginDate) % DateUtils.DAY_IN_MILLIS == 0) {
                            allDay = 1;
                            weirdAllDay = true;
                        }
                        if ((endDate - beginDate + 1) % DateUtils.DAY_IN_MILLIS == 0) {
                            endDate = endDate + 1;
                            allDay = 1;
                            weirdAllDay = true;
                        }
                    }
                }
                
                int startDay = Time.getJulianDay(beginDate, 0);
                int endDay = Time.getJulianDay(endDate, 0);
                if (weirdAllDay) {
                    endDay--;
                }
                
                if (!(allDay == 1 || endDate >= startMillis)) {
                    // Do not count non-all-day events that are outside the time range
                    continue;
                }
                
                 boolean out1 = startDay > endJulianMillisDay;
                 boolean out2 = endDay < startJulianMillisDay;
                 if (out1 || out2)
                 continue;

                if (beginDate > endMillis) {
                    continue;
                }
                
                if (endDate < startMillis) {
                    continue;
                }
                
                numEvents++;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // True as soon as at least one row passed every filter; the count itself is not returned.
        return numEvents > 0;
    }
    
    /**
     * Subclasses override this to switch the URI, projection and calendar list that the methods
     * above use.
     */
    @Override
    protected CalendarProvider getCalendarProvider() {
        return CalendarProvider.TOUCHDOWN;
    }
}
