package org.obvator.icalendar;

/**
 * Represents date-time object in ICS calendar format.
 */
public class IcsTime {
	/**
	 * All fields are final, so an instance never changes after construction. tzid is stored as
	 * given, even if null.
	 */
	public final long utcMillis;
	public final boolean allDay;
	public final String tzid;

	/**
	 * Constructs an IcsTime.
	 * @param utcMillis The time as UTC milliseconds.
	 * @param allDay Whether the time object represents an all-day event.
	 * @param tzid The timezone's ID.
	 */
	public IcsTime(long utcMillis, boolean allDay, String tzid) {
		this.utcMillis = utcMillis;
		this.allDay = allDay;
		this.tzid = tzid;
	}
}
