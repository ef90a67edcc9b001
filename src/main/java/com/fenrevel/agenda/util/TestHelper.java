/*
 * Builds a fixed list of 27 calendar events whose times are offsets from the moment of the call,
 * for use as sample data. All times are epoch milliseconds taken from the current clock, so each
 * call gives different absolute times but the same relative layout. Every event gets the same
 * provider and sync-type constants and the same two Julian-day values, and the list keeps
 * construction order rather than being sorted by time.
 */
package com.fenrevel.agenda.util;

import android.content.Context;
import android.text.format.Time;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.SyncType;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TestHelper {
	private static final String TAG = "ROWDao";
	
	/**
	 * Returns a new list holding ev1 to ev27; since Event objects are added to a DateRow list,
	 * callers read them through the DateRow type.
	 */
	public static ArrayList<DateRow> testData(Context context, int numEvents) {
		ArrayList<DateRow> localEvents = new ArrayList<DateRow>();
		
		Calendar.getInstance();
		// TODAY is the current instant, not midnight, so "today" events start at whatever clock
		// time the method runs; TOMORROW is exactly 86,400,000 ms (24*60*60000) later, not the
		// next calendar midnight.
		long TODAY = new Date().getTime();
		long TOMORROW = TODAY + 24*60*60000;
		// Day spans in milliseconds: three days is 259,200,000, four days is 345,600,000 and one
		// week is 604,800,000, so ONE_WEEK_FROM_NOW is TODAY plus 604,800,000.
		long THREE_DAYS = (long)3*24*60*60000;
		long FOUR_DAYS = (long)4*24*60*60000;
		long ONE_WEEK = (long)7*24*60*60000;
		long ONE_WEEK_FROM_NOW = TODAY + ONE_WEEK;
		
		// With a GMT offset of 0, getJulianDay gives the Julian day number of TODAY in UTC; endDay
		// and startMinute hold this same value and go unchanged into every event, so they do not
		// follow each event's own start or end.
		int endDay = Time.getJulianDay(TODAY, 0);
		int startMinute = Time.getJulianDay(TODAY, 0);
		// Each constructor call passes a title, a start time, an end time boxed as Long, then
		// further values; ev1 runs from TOMORROW plus three days to TOMORROW plus one week, a span
		// of 345,600,000 ms.
		Event ev1 = new Event("All day", TOMORROW + THREE_DAYS, Long.valueOf(TOMORROW + ONE_WEEK), 0xFFFF00FF, 1, 1, "home", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		// ev2 and ev11 are the only events passing 0 as the sixth argument; every other event
		// passes 1 there.
		Event ev2 = new Event("normal event", TODAY, Long.valueOf(TODAY + 1*60*60000), 0xFF0000FF, 1, 0, "home", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		// ev3 starts now and ends four days later at the same clock time, so it touches five
		// calendar dates.
		Event ev3 = new Event("multiday all day same time", TODAY, Long.valueOf(TODAY + (long)4*24*60*60000), 0xFFFF00FF, 1, 1, "word", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev4 = new Event("Today event", TODAY, Long.valueOf(TODAY + 1*60*60000), 0xFF0000FF, 1, 1, "word", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev5 = new Event("multiday all day diff time", TODAY + 1*60*60000, Long.valueOf(TODAY + FOUR_DAYS), 0xFFFF00FF, 1, 1, "word", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev6 = new Event("multiday all day same time", TOMORROW, Long.valueOf(TOMORROW + THREE_DAYS), 0xFF888888, 1, 1, "word", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev7 = new Event("Tomorrow event1", TOMORROW, Long.valueOf(TODAY + 24*60*60000 + 60*60000), 0xFF0000FF, 1, 1, "word", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev8 = new Event("Tomorrow all day1", TOMORROW, Long.valueOf(TOMORROW + 24*60*60000), 0xFF888888, 1, 1, "home", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		// ev9 has equal start and end, giving a zero-length event.
		Event ev9 = new Event("all day no duration1", TODAY, Long.valueOf(TODAY), 0xFFFF00FF, 1, 1, "home", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		
		Event ev10 = new Event("All day1", TOMORROW + THREE_DAYS, Long.valueOf(TOMORROW + ONE_WEEK), 0xFFFF00FF, 1, 1, "home", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev11 = new Event("normal event1", TODAY, Long.valueOf(TODAY + 1*60*60000), 0xFF0000FF, 1, 0, "home", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev12 = new Event("multiday all day same time1", TOMORROW, Long.valueOf(TODAY + (long)4*24*60*60000), 0xFFFF00FF, 1, 1, "word", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev13 = new Event("Today event1", TOMORROW, Long.valueOf(TODAY + 1*60*60000), 0xFF0000FF, 1, 1, "word", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev14 = new Event("multiday all day diff time1", TOMORROW + 1*60*60000, Long.valueOf(TODAY + FOUR_DAYS), 0xFFFF00FF, 1, 1, "word", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev15 = new Event("multiday all day same time1", TOMORROW, Long.valueOf(TOMORROW + THREE_DAYS), 0xFF888888, 1, 1, "word", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev16 = new Event("Tomorrow event2", TOMORROW + 24*60*60000, Long.valueOf(TODAY + 24*60*60000 + 60*60000), 0xFF0000FF, 1, 1, "word", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev17 = new Event("Tomorrow all day2", TOMORROW + 24*60*60000, Long.valueOf(TOMORROW + 24*60*60000), 0xFF888888, 1, 1, "home", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		// Several events end before they start, such as ev13, ev16, ev18, ev20, ev25 and ev27;
		// ev18 ends 604,800,000 ms before its start.
		Event ev18 = new Event("all day no duration2", ONE_WEEK_FROM_NOW, Long.valueOf(TODAY), 0xFFFF00FF, 1, 1, "home", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		
		Event ev19 = new Event("multiday all day same time2", TOMORROW, Long.valueOf(TODAY + (long)4*24*60*60000), 0xFFFF00FF, 1, 1, "word", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev20 = new Event("Today event2", TOMORROW + 24*60*60000, Long.valueOf(TODAY + 1*60*60000), 0xFF0000FF, 1, 1, "word", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev21 = new Event("multiday all day diff time2", TOMORROW + 1*60*60000, Long.valueOf(TODAY + FOUR_DAYS), 0xFFFF00FF, 1, 1, "word", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		// ev22 reuses ev19's title with a different start, and ev25 and ev27 are built from
		// identical arguments, so titles do not identify rows.
		Event ev22 = new Event("multiday all day same time2", TOMORROW + 24*60*60000, Long.valueOf(TOMORROW + THREE_DAYS), 0xFF888888, 1, 1, "word", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev23 = new Event("Tomorrow event2", TOMORROW + 24*60*60000, Long.valueOf(TOMORROW + 24*60*60000 + 60*60000), 0xFF0000FF, 1, 1, "word", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev24 = new Event("Tomorrow all day2", TOMORROW + 24*60*60000, Long.valueOf(TOMORROW + 24*60*60000), 0xFF888888, 1, 1, "home", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev25 = new Event("all day no duration3", TOMORROW + 24*60*60000, Long.valueOf(TODAY), 0xFFFF00FF, 1, 1, "home", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev26 = new Event("Tomorrow all day3", TOMORROW + 24*60*60000, Long.valueOf(TOMORROW + 24*60*60000), 0xFF888888, 1, 1, "home", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		Event ev27 = new Event("all day no duration3", TOMORROW + 24*60*60000, Long.valueOf(TODAY), 0xFFFF00FF, 1, 1, "home", "0", startMinute, endDay, CalendarProvider.GOOGLE, SyncType.GOOGLE);
		
		// Insertion order ev1 to ev27 is the order callers see; nothing here orders the events by
		// start time.
		localEvents.add(ev1);localEvents.add(ev2);localEvents.add(ev3);localEvents.add(ev4);localEvents.add(ev5);
		localEvents.add(ev6);localEvents.add(ev7);localEvents.add(ev8);localEvents.add(ev9);localEvents.add(ev10);
		localEvents.add(ev11);localEvents.add(ev12);localEvents.add(ev13);localEvents.add(ev14);localEvents.add(ev15);
		localEvents.add(ev16);localEvents.add(ev17);localEvents.add(ev18);localEvents.add(ev19);localEvents.add(ev20);
		localEvents.add(ev21);localEvents.add(ev22);localEvents.add(ev23);localEvents.add(ev24);localEvents.add(ev25);
		localEvents.add(ev26);localEvents.add(ev27);
		
		return localEvents;
	}
}
