/*
 * Base for every dated agenda row, holding description, color, epoch-millisecond date, id and row
 * type. compareTo orders rows by time, using an all-day offset instead for events that ask for it.
 * Subclasses supply the day tests, the click intent and the flattened form. The Parcel write and
 * read must keep the same field order, which subclasses extend by appending.
 */
package com.evvefen.android.domain;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.evvefen.android.provider.calendar.model.Event;

public abstract class DateRow implements Comparable<Object>, Parcelable {

	private static final String TAG = "DateRow";
	private static final boolean LOG = false;
	public static final int PROVIDER = 0;
	public static final String SEPARATOR = ",";

	/**
	 * Intent extra keys for passing a row or its id between components.
	 */
	public static final String EXTRA_DATE_ROW = "com.evvefen.android.agenda.EXTRA_DATE_ROW";
	public static final String EXTRA_DATE_ROW_ID = "com.evvefen.android.agenda.EXTRA_DATE_ROW_ID";


	public int color;
	public String description;
	public long date;	//in epoch time
	public int id;
	public RowType type;

	public DateRow(String description, int color, long date, int id) {
		super();
		this.description = description;
		this.color = color;
		this.date = date;
		this.id = id;
	}

	public DateRow() {
	}


	@Override
	public int compareTo(Object another) {
		DateRow other = (DateRow) another;

		long thisAdjTime = date;
		long thatAdjTime = other.date;

		//events that should be offset are sorted by their all day offset instead of their date
		if(type == RowType.EVENT)
		{
			// Only EVENT rows are cast to Event, so the type field must match the real class.
			if(((Event)this).shouldOffset())
				thisAdjTime = ((Event)this).mBeginAllDayOffset;
		}

		if(other.type == RowType.EVENT)
		{
			if(((Event)other).shouldOffset())
				thatAdjTime = ((Event)other).mBeginAllDayOffset;
		}

		// Compares explicitly rather than subtracting, since a long difference could overflow when
		// narrowed to int.
		if(thisAdjTime == thatAdjTime)
			return 0;

		if(thisAdjTime < thatAdjTime)
			return -1;

		return 1;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit date into 32 bits by XORing its high and low halves.
		result = prime * result + (int) (date ^ (date >>> 32));
		result = prime * result
				+ ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DateRow other = (DateRow) obj;
		if (date != other.date)
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

	public abstract boolean getAllDay();

	public abstract boolean isMultiDay();

	public abstract Intent getOnClickIntent(String action);

	public abstract String flattenToString();

	public abstract boolean isOnDay(int julianDay, Time tz);

	public abstract boolean isBeforeDay(int julianDay, Time tz);

	public CharSequence getDescription() {
		// Null or empty descriptions show the placeholder "No title".
		if(description == null || description.equals(""))
			return "No title";
		else return description;
	}

	public int getJulianDay(Time tz)
	{
		// The offset comes from a default-zone Time set to this date.
		Time time = new Time();
		time.set(this.date);
		return Time.getJulianDay(this.date, time.gmtoff);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.description);
		dest.writeInt(this.color);
		dest.writeLong(this.date);
		dest.writeInt(this.id);
		// type is stored by ordinal, so it must be non-null here, and reordering the RowType
		// constants would misread rows already parcelled.
		dest.writeInt(this.type.ordinal());
	}

	protected DateRow(Parcel in) {
		this.description = in.readString();
		this.color = in.readInt();
		this.date = in.readLong();
		this.id = in.readInt();
		// Indexes values() with the stored ordinal and must mirror the writeToParcel order
		// exactly.
		this.type = RowType.values()[in.readInt()];
	}
	
	private static long getMidnightTonight()
	{
		Time t = new Time();
		t.set(System.currentTimeMillis());
		t.hour = 0;
		t.second = 0;
		t.minute = 0;
		// Moving to the next day can push monthDay past the month's end, for example 31 to 32;
		// toMillis normalizes that into the first of the next month.
		t.monthDay += 1;
		
		return t.toMillis(true);
	}
	
	private static long getMidnightYesterday()
	{
		Time t = new Time();
		t.set(System.currentTimeMillis());
		t.hour = 0;
		t.second = 0;
		t.minute = 0;
		
		// Returns 00:00:00 of the current local day.
		return t.toMillis(true);
	}
}
