/*
 * Models a contact date that counts as a single all-day row and opens the contact card when
 * clicked. The day tests turn the epoch date into a local Julian day. Equality and hashing look
 * only at month, day of month and description, so the same date in different years matches. The
 * Parcel and flattened forms extend those of the base row.
 */
package com.evvefen.android.domain;

import android.content.Intent;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.text.format.Time;

public abstract class AbstractContactData extends DateRow {

	/**
	 * Sets the row type from the subclass; lookupKey and id together form the contact URI used on
	 * click.
	 */
	public AbstractContactData(String description, int color, long date,
			int id, String eventDate, RowType type, String lookupKey) {
		super(description, color, date, id);
		this.eventDate = eventDate;
		this.type = type;
		this.lookupKey = lookupKey;
	}

	public String eventDate;
	public String lookupKey;

	@Override
	public Intent getOnClickIntent(String action) {
		// Builds a view intent on the contacts lookup URI; for example, lookup key "abc" and id 42
		// give .../lookup/abc/42.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(ContactsContract.Contacts.CONTENT_LOOKUP_URI.buildUpon()
				.appendPath(lookupKey)
				.appendPath(String.valueOf(this.id))
				.build());
		return intent;
	}

	@Override
	public boolean isMultiDay() {
		return false;
	}

	@Override
	public boolean getAllDay() {
		return true;
	}

	@Override
	public boolean isOnDay(int julianDay, Time tz) {
		Time time = new Time(tz);
		time.set(this.date);
		// gmtoff is in seconds, so it is scaled to milliseconds before it shifts the UTC instant
		// into local wall time.
		long gmtoff = time.gmtoff * 1000;
		// Integer division gives whole local days since the epoch, and adding the epoch's Julian
		// day makes the result comparable; for example, date 0 with zero offset yields
		// Time.EPOCH_JULIAN_DAY.
		int eventJulianDay = (int) ((this.date + gmtoff) / DateUtils.DAY_IN_MILLIS) + Time.EPOCH_JULIAN_DAY;
		return julianDay == eventJulianDay;
	}

	@Override
	public boolean isBeforeDay(int julianDay, Time tz) {
		Time time = new Time(tz);
		time.set(this.date);
		long gmtoff = time.gmtoff * 1000;
		int eventJulianDay = (int) ((this.date + gmtoff) / DateUtils.DAY_IN_MILLIS) + Time.EPOCH_JULIAN_DAY;
		// True when the given day is later than the event's day, meaning the event has already
		// passed.
		return julianDay > eventJulianDay;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay after the base fields to match the read order of the Parcel constructor below.
		super.writeToParcel(dest, flags);
		dest.writeString(eventDate);
		dest.writeString(lookupKey);
	}

	protected AbstractContactData(Parcel in) {
		super(in);
		this.eventDate = in.readString();
		this.lookupKey = in.readString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AbstractContactData that = (AbstractContactData) o;

		// Time() uses the default time zone, so two instants are compared by the local calendar
		// day they fall on.
		Time one = new Time();
		one.set(date);

		one.year = 0;
		one.hour = 0;
		one.minute = 0;
		one.second = 0;

		Time two = new Time();
		two.set(that.date);

		two.year = 0;
		two.hour = 0;
		two.minute = 0;
		two.second = 0;

		// Only month and day of month can differ here, since both years and times were cleared;
		// for example, 3 May 1980 and 3 May 2024 with the same description are equal.
		if (one.year != two.year) return false;
		if (one.month != two.month) return false;
		if (one.monthDay != two.monthDay) return false;

		if (description != null ? !description.equals(that.description) : that.description != null) return false;

		return true;
	}

	@Override
	public String flattenToString() {
		return type.name() + SEPARATOR + this.date + SEPARATOR + this.id + SEPARATOR + this.lookupKey;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals (month, day of month and description), so rows that are
		// equal also hash alike.
		Time time = new Time();
		time.set(date);
		int result = time.month;
		result = 31 * result + time.monthDay;
		result = 31 * result + (description != null ? description.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "ContactData{" +
				"description='" + description + '\'' +
				", color=" + color +
				", date=" + date +
				", id=" + id +
				", type=" + type +
				", eventDate='" + eventDate + '\'' +
				'}';
	}
}
