package com.evvefen.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Birthday extends AbstractContactData {

	public Birthday(String description, int color, long date,
			int id, String eventDate, String lookupKey) {
		super(description, color, date, id, eventDate, RowType.BIRTHDAY, lookupKey);
	}

	/**
	 * Field order must match what unpackString reads back: type, date, id, lookupKey.
	 */
	@Override
	public String flattenToString() {
		return type.name() + SEPARATOR + this.date + SEPARATOR + this.id + SEPARATOR + this.lookupKey;
	}


	/**
	 * Parcelable needs this static CREATOR. It is typed as DateRow so all row kinds share one
	 * creator type.
	 */
	public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
		public Birthday createFromParcel(Parcel in) {
			return new Birthday(in);
		}

		public Birthday[] newArray(int size) {
			return new Birthday[size];
		}
	};

	protected Birthday(Parcel in) {
		super(in);
	}

	/** Takes a string generated from {@link #flattenToString() flattenToString()} and converts it into a Birthday.
	 * NOTE: does not flesh out all of the data, just enough for an equals(), flatten(), and toString
	 */
	public static DateRow unpackString(String str) {
		DateRow upcomingItem = null;
		// With fewer than four comma-separated fields the method returns null. Description stays
		// null, color 0 and eventDate null.
		String[] split = str.split(SEPARATOR);
		if(split.length >= 4) {
			upcomingItem = new Birthday(null, 0, Long.parseLong(split[1]), Integer.parseInt(split[2]), null, split[3]);
			upcomingItem.type = RowType.BIRTHDAY;
		}
		return upcomingItem;
	}
}
