/*
 * Shared helpers for agenda tests. The constructor captures the current time and a set of fixed
 * August 2012 instants. A static date parser is also used by TestDatabaseHelper, and a printer
 * writes each event's day range to standard output.
 */
package com.evvefen.android.agenda.util;

import android.text.format.Time;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.calendar.model.Event;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TestUtils {

	final Time mTime;
	public final long EPOCH;
	public final long FIRST_AUGUST_MIDNIGHT;
	public final long FIFTH_AUGUST_MIDNIGHT;
	public final long EIGHTH_AUGUST_MIDNIGHT;
	public final long TENTH_AUGUST_MIDNIGHT;
	public final long EIGHTEENTH_AUGUST_MIDNIGHT;
	
	/**
	 * Each constant is the parsed instant of the string beside it, so a string that fails to parse
	 * makes construction throw.
	 */
	public TestUtils() throws ParseException{
		mTime = new Time();
		mTime.set(System.currentTimeMillis());
		EPOCH = 0L;
		FIRST_AUGUST_MIDNIGHT = TestUtils.parseDate("2012-08-01T00:00:00Z").getTime();
		FIFTH_AUGUST_MIDNIGHT = TestUtils.parseDate("2012-08-06T00:00:00Z").getTime();
		EIGHTH_AUGUST_MIDNIGHT = TestUtils.parseDate("2012-08-09T00:00:00Z").getTime();
		TENTH_AUGUST_MIDNIGHT = TestUtils.parseDate("2012-08-11T00:00:00Z").getTime();
		EIGHTEENTH_AUGUST_MIDNIGHT = TestUtils.parseDate("2012-08-19T00:00:00Z").getTime();
	}
	
	public Time getTime(){
		return this.mTime;
	}

	/**
	 * The quoted 'Z' is matched as a literal, so the string is interpreted in the JVM's default
	 * time zone. A new formatter is created on each call.
	 */
	public static Date parseDate(String date) throws ParseException {
		DateFormat inputDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		return inputDateFormatter.parse(date);
	}
	
	/**
	 * Casts every row to Event to read its start and end days, so a list holding a Birthday or an
	 * AstridTask throws ClassCastException.
	 */
	public static void debugRows(List<DateRow> dateRows){
		for (DateRow dateRow : dateRows){
			System.out.println(dateRow.description + ": " + ((Event)dateRow).startDay + "," + ((Event)dateRow).endDay);
		}
	}
}
