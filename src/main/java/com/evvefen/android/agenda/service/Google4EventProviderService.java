/*
 * Lists calendar instances from the platform Instances table for a time range and turns them into
 * Event objects. It also reports whether any instance falls in a range. Both paths query through
 * the inherited getEventCursor, using the calendars loaded once in the constructor. They drop rows
 * outside a Julian-day window and may promote timed instances lasting whole days to all-day.
 * getEventBunch also picks each row's sync type from per-calendar preferences, shifts
 * Facebook-type times by the local offset, and prefers the calendar's own color over the event
 * color. Each cursor is closed in a finally block.
 */
package com.evvefen.android.agenda.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Instances;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.evvefen.android.domain.DurationType;
import com.evvefen.android.domain.SyncType;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.Event;
import com.evvefen.android.provider.calendar.model.UserCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Google4EventProviderService extends
                AbstractEventProviderService {
    private static final boolean LOG = false;
    static final String TAG = "Google4EventProviderService";

    /**
     * getEventBunch reads this projection by position: title 0, begin 1, end 2, color 3, all-day
     * 5, location 6, rrule 8, calendar id 10, start and end day 11 and 12, event id 13. Inserting
     * or reordering entries shifts those reads. hasBusyBits looks its columns up by name instead.
     */
    public final String[] PROJECTION = new String[] {
        CalendarContract.Events.TITLE,
        CalendarContract.Instances.BEGIN,
        CalendarContract.Instances.END,
        CalendarContract.Instances.EVENT_COLOR,
        CalendarContract.Instances.ORIGINAL_ID,
        CalendarContract.Instances.ALL_DAY,
        CalendarContract.Instances.EVENT_LOCATION,
        CalendarContract.Instances.DURATION,
        CalendarContract.Instances.RRULE,
        CalendarContract.Instances._ID,
        CalendarContract.Instances.CALENDAR_ID,
        CalendarContract.Instances.START_DAY,
        CalendarContract.Instances.END_DAY,
        CalendarContract.Instances.EVENT_ID,
        CalendarContract.Instances._ID};

    /**
     * Calendars loaded at construction for the provider returned by getCalendarProvider. They
     * choose which instances are queried and supply per-calendar colors.
     */
    List<UserCalendar> mCalendars;

    public Google4EventProviderService(Context context,
                    SharedPreferences prefs, int appWidgetId) {
        super(context, prefs, appWidgetId);
        mCalendars = getLocalCalendarList(getCalendarProvider());
    }

    @Override
    protected CalendarProvider getCalendarProvider() {
        return CalendarProvider.GOOGLE_14;
    }

    /**
     * Delegates to getEventBunch for the whole range and returns its rows in a new list.
     */
    @Override
    public ArrayList<Event> getEvents(long start, long end, int dayCount, String sortBy) {
        ArrayList<Event> aggregate = new ArrayList<Event>();
        ArrayList<Event> events = getEventBunch(start, end, sortBy);
        aggregate.addAll(events);
        return aggregate;
    }

    public ArrayList<Event> getEventBunch(long start, long end, String sortBy) {
        ArrayList<Event> events = new ArrayList<Event>();
        long now = System.currentTimeMillis();
        Time time=new Time();
        // Setting this to start fixes gmtoff as the offset in effect at start. That offset is used
        // both for the first Julian day and later for the Facebook time shift.
        time.set(start);
        // Julian-day window for a cheap first filter. The day count truncates, so a range of 2.5
        // days gives days = 2, and the Julian day of end still bounds the window.
        int firstJulianDay = Time.getJulianDay(start, time.gmtoff);
        int days = (int)((end - start)/DateUtils.DAY_IN_MILLIS);
        Time endTime = new Time();
        endTime.set(end);
        // The larger value covers ranges that cross more day boundaries than whole days. For
        // example, start at 22:00 on day J and end 52 hours later: days = 2 gives J+2, but end
        // falls at 02:00 on J+3, so the window ends at J+3.
        int lastJulianDay = Math.max(firstJulianDay + days, Time.getJulianDay(end, endTime.gmtoff));
        // Keys are calendar database ids as strings, matching the String.valueOf(calendarId)
        // lookup below.
        Map<String, Integer> colorHash = new HashMap<String, Integer>();
        for (UserCalendar uc : mCalendars) {
            colorHash.put(uc.getDatabaseId(), uc.getColor());
        }
        Cursor cursor = getEventCursor(Instances.CONTENT_URI, PROJECTION, mCalendars, start, end, sortBy);
        try {
            // getEventCursor may return null; the null check then ends the loop at once and an
            // empty list is returned.
            while (cursor != null && cursor.moveToNext()) {
                long event_begin = cursor.getLong(1);
                long event_end = cursor.getLong(2);
                int startDay = cursor.getInt(11);
                int endDay = cursor.getInt(12);
                int calendarId = cursor.getInt(10);
                int eventId = cursor.getInt(13);
                int isAllDayEvent = cursor.getInt(5);
                // Keeps only instances whose day span overlaps the window, inclusive at both ends.
                if (startDay > lastJulianDay || endDay < firstJulianDay) {
                    continue;
                }

                // With the Exchange all-day option on, a timed instance whose length is a positive
                // whole number of days counts as all-day. Midnight to midnight is 86,400,000 ms,
                // remainder 0, so it is promoted; a 25-hour instance stays timed.
                if (mExchangeAllday && (event_end - event_begin > 0) && ((event_end - event_begin) % DateUtils.DAY_IN_MILLIS) == 0L) {
                    isAllDayEvent = 1;
                }

                // Drops instances lying wholly before start or after end in milliseconds. All-day
                // instances of nonzero length are exempt and pass on the Julian-day test alone.
                if ((event_end < start || event_begin > end) && !(isAllDayEvent == 1 && event_end != event_begin)) {
                    continue;
                }

                // A missing or unrecognized stored account type falls back to GOOGLE.
                String value = getPreferences().getString("provider_id_" + calendarId, null);
                SyncType type = SyncType.GOOGLE;
                if (value != null) {
                    if (value.equals(SampleEventProviderService.SYNC_TYPE_GOOGLE)) {
                        type = SyncType.GOOGLE;
                    } else if (value.equals(SampleEventProviderService.SYNC_TYPE_EXCHANGE)) {
                        type = SyncType.EXCHANGE;
                    } else if (value.equals(SampleEventProviderService.SYNC_TYPE_FACEBOOK)) {
                        type = SyncType.FACEBOOK;
                    } else {
                        type = SyncType.GOOGLE;
                    }
                }
                // The configured offset calendar is treated as Facebook-type, whatever its stored
                // account type.
                if(useOffsetCalendar() && getOffsetCalendarId()==calendarId){
                    type = SyncType.FACEBOOK;
                }

                // gmtoff is in seconds, so with an offset of 3600 both times move 3,600,000 ms,
                // one hour earlier.
                if(type==SyncType.FACEBOOK){
                    event_end = event_end - (time.gmtoff * 1000l);
                    event_begin = event_begin - (time.gmtoff * 1000l);
                }
                // A calendar color of 0, or no entry for the calendar, falls back to the
                // instance's EVENT_COLOR column.
                Integer color = colorHash.get(String.valueOf(calendarId));
                Event event = new Event(cursor.getString(0),
                                event_begin, event_end,
                                color!=null && color!=0 ? color : cursor.getInt(3),
                                eventId, isAllDayEvent,
                                cursor.getString(6), cursor.getString(8),
                                startDay, endDay,
                                getCalendarProvider(), type
                                );
                // The check uses the durationType computed by Event, so it can only run after
                // construction. With the all-day option off, the three ALL_DAY duration kinds are
                // dropped.
                if (!mShowAllDay && (event.durationType == DurationType.ALL_DAY_DURATION_ZERO
                                || event.durationType == DurationType.ALL_DAY_DURATION_ONE
                                || event.durationType == DurationType.ALL_DAY_DURATION_MULTI)) {
                    continue;
                }
                events.add(event);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return events;
    }

    /**
     * Counts instances that pass filters like those of getEventBunch and reports whether any were
     * found. The query is unsorted, since order does not matter for a count.
     */
    @Override
    public boolean hasBusyBits(long start, long end) {
        Time time = new Time();
        time.set(start);
        int firstJulianDay = Time.getJulianDay(start, time.gmtoff);
        int days = (int) ((end - start) / DateUtils.DAY_IN_MILLIS);
        // Unlike getEventBunch, there is no max with the Julian day of end here. In the 52-hour
        // example above, the window stops at J+2.
        int lastJulianDay = firstJulianDay + days;

        Map<String, Integer> colorHash = new HashMap<String, Integer>();
        for (UserCalendar uc : mCalendars) {
            colorHash.put(uc.getDatabaseId(), uc.getColor());
        }
        Cursor cursor = getEventCursor(Instances.CONTENT_URI, PROJECTION,
                mCalendars, start, end, null);
        int hasBusy = 0;

        try {
            while (cursor != null && cursor.moveToNext()) {
                int startDay = cursor
                        .getInt(cursor.getColumnIndex(Instances.START_DAY));
                int endDay = cursor.getInt(cursor
                        .getColumnIndex(Instances.END_DAY));

                if (startDay > lastJulianDay || endDay < firstJulianDay) {
                    // skip.
                    continue;
                }
                int isAllDay = cursor.getInt(cursor
                        .getColumnIndex(Instances.ALL_DAY));

                if (mExchangeAllday
                        && (cursor.getLong(cursor
                                .getColumnIndex(Instances.END)) - cursor
                                .getLong(cursor
                                        .getColumnIndex(Instances.BEGIN)) > 0)
                        && ((cursor.getLong(cursor
                                .getColumnIndex(Instances.END)) - cursor
                                .getLong(cursor
                                        .getColumnIndex(Instances.BEGIN)))
                                % DateUtils.DAY_IN_MILLIS) == 0L) {
                    isAllDay = 1;
                }

                // Every all-day instance skips the millisecond test, zero-length ones included, so
                // all-day rows count once they pass the day window.
                if ((isAllDay != 1 && cursor.getLong(cursor
                        .getColumnIndex(Instances.END)) < start)
                        || (isAllDay != 1 && cursor.getLong(cursor
                                .getColumnIndex(Instances.BEGIN)) > end)) {
                    continue;
                }
                hasBusy++;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return hasBusy > 0;
    }


}
