package org.makagiga.pim.calendar;

import android.text.format.Time;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside iCalendar library, which no registry serves: one VEVENT, its
 * properties in the order they were set.
 */
public class VCalendarEvent {

	/** Property name (with parameters) to its value, as written. */
	final Map<String, String> mProperties = new LinkedHashMap<String, String>();

	/**
	 * A date-time in the Time's zone (TZID parameter, or UTC with "Z"), or a date for an all-day
	 * Time.
	 */
	public void setDateValue(String name, Time time) {
		String value = time.format2445();
		if (time.allDay) {
			mProperties.put(name + ";VALUE=DATE", value);
		} else if (value.endsWith("Z")) {
			mProperties.put(name, value);
		} else {
			mProperties.put(name + ";TZID=" + time.timezone, value);
		}
	}

	public void setValue(String name, String value) {
		mProperties.put(name, escape(value));
	}

	public void setValue(String name, int value) {
		mProperties.put(name, String.valueOf(value));
	}

	/** TEXT escaping of RFC 5545. */
	private static String escape(String value) {
		return value == null ? "" : value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
	}
}
