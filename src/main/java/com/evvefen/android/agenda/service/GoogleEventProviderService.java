/*
 * Reads calendar instances for a range from whichever calendar provider it is built with, using
 * that provider's instance URI and projection, and turns them into Event objects. It also reports
 * whether any instance falls in a range. Both methods filter the same way: a Julian-day window,
 * optional promotion of timed instances lasting whole days to all-day, and a millisecond overlap
 * test. getEvents reads columns through the index fields, while hasBusyBits looks them up by name.
 * getRowCountForHTCProvider is a standalone count on a given SQLite database.
 */
package com.evvefen.android.agenda.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract.Instances;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.evvefen.android.domain.DurationType;
import com.evvefen.android.domain.SyncType;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.Event;
import com.evvefen.android.provider.calendar.model.UserCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleEventProviderService extends AbstractEventProviderService {

	private static final String TAG = GoogleEventProviderService.class.getName();

    /**
     * These positions hold only while getCalendarProvider().getProjection() lists its columns in
     * this order. getEvents reads every cursor value through them.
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

	CalendarProvider mProvider;

	List<UserCalendar> mCalendars;

	public GoogleEventProviderService(Context context, CalendarProvider provider, SharedPreferences prefs, int appWidgetId) {
		super(context, prefs, appWidgetId);
		// Assigned before the calendar list is loaded, because getCalendarProvider returns this
		// field. Swapping the two lines would pass null as the provider.
		mProvider = provider;
		mCalendars = getLocalCalendarList(getCalendarProvider());
	}

	@Override
	public ArrayList<Event> getEvents(long start, long end, int dayCount, String sortBy) {
		ArrayList<Event> events = new ArrayList<Event>();
        Time time = new Time();
		time.set(start);
		// Julian-day window for the first filter. The day count truncates toward zero, e.g. 36
		// hours gives days = 1, and the Julian day of end still bounds the window.
		int firstJulianDay = Time.getJulianDay(start, time.gmtoff);
		int days = (int) ((end - start) / DateUtils.DAY_IN_MILLIS);
		Time endTime = new Time();
		endTime.set(end);
		// The larger of the two end days wins. For example, start at 20:00 on day J and end 36
		// hours later gives days = 1 (J+1), but end falls at 08:00 on J+2, so the window ends at
		// J+2.
		int lastJulianDay = Math.max(firstJulianDay + days, Time.getJulianDay(end, endTime.gmtoff));
		// Calendar colors are keyed by database id string and looked up per row with
		// String.valueOf(calendarId).
		Map<String, Integer> colorHash = new HashMap<String, Integer>();
		for (UserCalendar uc : mCalendars) {
			colorHash.put(uc.getDatabaseId(), uc.getColor());
		}
        Cursor cursor = getEventCursor(Uri.parse(getCalendarProvider().getInstanceUri()), getCalendarProvider().getProjection(), mCalendars, start, end, sortBy);

        try {
            while (cursor != null && cursor.moveToNext()) {
            	long event_begin = cursor.getLong(START_DATE_INDEX);
            	long event_end = cursor.getLong(END_DATE_INDEX);
    		    int startDay = cursor.getInt(START_DAY_INDEX);
    	        int endDay = cursor.getInt(END_DAY_INDEX);

    			// Tests for an inclusive overlap of the instance's day span with the window. Rows
    			// outside it are skipped before any other column is read.
    			if (startDay > lastJulianDay || endDay < firstJulianDay) {
    				// skip.
    				continue;
    			}

    			int calendarId = cursor.getInt(CALENDAR_ID);
    			int eventId = cursor.getInt(EVENT_ID_INDEX);
                int isAllDayEvent = cursor.getInt(ALL_DAY_INDEX);

                // With the Exchange all-day option on, a positive length that is an exact multiple
                // of a day, such as 48 hours, marks the instance all-day.
                if(mExchangeAllday && (event_end - event_begin > 0) && ((event_end - event_begin) % DateUtils.DAY_IN_MILLIS) == 0L){
                    isAllDayEvent = 1;
                }

            	// && binds tighter than ||, so a row is kept when it overlaps [start, end] in
            	// milliseconds, or when it is all-day with nonzero length.
            	if((event_end >= start && event_begin <= end) || isAllDayEvent == 1 && event_end != event_begin){

                    // The stored account type for the calendar chooses the sync type; absent or
                    // unmatched values give GOOGLE.
                    String value = getPreferences().getString("provider_id_" + calendarId, null);
                    SyncType type = SyncType.GOOGLE;
                    if (value == null) {
                        type = SyncType.GOOGLE;
                    } else {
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

                	// The offset calendar is forced to Facebook-type regardless of its stored
                	// type.
                	if(useOffsetCalendar() && getOffsetCalendarId()==calendarId){
                        type = SyncType.FACEBOOK;
                    }
                	// Facebook-type times move earlier by the offset at start, converted from
                	// seconds to milliseconds.
                	if(type==SyncType.FACEBOOK){
                		event_end = event_end - (time.gmtoff * 1000l);
                		event_begin = event_begin - (time.gmtoff * 1000l);
                	}


                	// A nonzero calendar color wins over the instance's own color column.
                	Integer color = colorHash.get(String.valueOf(calendarId));
    				Event event = new Event(cursor.getString(DESCRIPTION_INDEX),
    					event_begin, event_end,
                    	color!=null && color!=0 ? color : cursor.getInt(COLOR_INDEX),
    					eventId, isAllDayEvent,
                    	cursor.getString(LOCATION_INDEX), cursor.getString(RRULE_INDEX),
                    	startDay, endDay, getCalendarProvider(), type);
    				// Relies on the durationType worked out by Event, so this check must follow
    				// construction.
    				if(!mShowAllDay && (event.durationType==DurationType.ALL_DAY_DURATION_ZERO
    						|| event.durationType==DurationType.ALL_DAY_DURATION_ONE
    						|| event.durationType==DurationType.ALL_DAY_DURATION_MULTI)){
    					// Skip if we do not want to display all day.
    				} else {
        				events.add(event);
    				}
            	}
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

    	return events;
	}

	/**
	 * Returns true once at least one instance passes the day window and, for timed rows, the
	 * millisecond overlap. Rows are only counted, not built, and the cursor is unsorted.
	 */
	@Override
	public boolean hasBusyBits(long start, long end) {
		Time time=new Time();
		time.set(start);
		int firstJulianDay = Time.getJulianDay(start, time.gmtoff);
		int days = (int)((end - start)/DateUtils.DAY_IN_MILLIS);
		// The last day here is only the first day plus the truncated whole days, without the
		// Julian day of end.
		int lastJulianDay = firstJulianDay + days;

        Map<String, Integer> colorHash = new HashMap<String, Integer>();
        for (UserCalendar uc : mCalendars) {
            colorHash.put(uc.getDatabaseId(), uc.getColor());
        }
        Cursor cursor = getEventCursor(Uri.parse(getCalendarProvider().getInstanceUri()), getCalendarProvider().getProjection(), mCalendars, start, end, null);
		int hasBusyBits = 0;

		try {
			while (cursor != null && cursor.moveToNext()) {
				// Columns are found by name in the provider's projection, not through the index
				// fields above.
				int startDay = cursor.getInt(cursor.getColumnIndex(Instances.START_DAY));
				int endDay = cursor.getInt(cursor.getColumnIndex(Instances.END_DAY));

        		if (startDay > lastJulianDay || endDay < firstJulianDay) {
        			// skip.
        			continue;
        		}
				int isAllDay = cursor.getInt(cursor.getColumnIndex(Instances.ALL_DAY));

				if(mExchangeAllday && (cursor.getLong(cursor.getColumnIndex(Instances.END)) - cursor.getLong(cursor.getColumnIndex(Instances.BEGIN)) > 0) && ((cursor.getLong(cursor.getColumnIndex(Instances.END)) - cursor.getLong(cursor.getColumnIndex(Instances.BEGIN))) % DateUtils.DAY_IN_MILLIS) == 0L){
	                isAllDay = 1;
	            }

				// All-day rows, of any length, bypass the millisecond test.
				if((isAllDay != 1 && cursor.getLong(cursor.getColumnIndex(Instances.END)) < start) || (isAllDay != 1 && cursor.getLong(cursor.getColumnIndex(Instances.BEGIN)) > end)){
					continue;
				}
				hasBusyBits++;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return hasBusyBits > 0;
	}

	@Override
	protected CalendarProvider getCalendarProvider() {
		return mProvider;
	}


	/**
	 * Counts calendars rows whose provider_id equals the ordinal of CalendarProvider.HTC, so
	 * reordering that enum changes the value matched. An SQLException is logged and 0 is returned.
	 */
	public static int getRowCountForHTCProvider(SQLiteDatabase db) {
		int rows = 0;
		try {
			Cursor c = db.rawQuery(
					"select count(*) from calendars where provider_id = ?",
	                new String[] {String.valueOf(CalendarProvider.HTC.ordinal())});
	        c.moveToFirst();
	        rows = c.getInt(0);
	        c.close();
		} catch (SQLException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		return rows;
	}


}
