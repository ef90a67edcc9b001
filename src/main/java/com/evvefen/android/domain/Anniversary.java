/*
 * Anniversary contact row with its own Parcel creator and a compact string form that unpackString
 * parses back.
 */
package com.evvefen.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Anniversary extends AbstractContactData {

	public Anniversary(String description, int color, long date,
			int id, String eventDate, String lookupKey) {
		super(description, color, date, id, eventDate, RowType.ANNIVERSARY, lookupKey);
	}

	/**
	 * Rebuilds the row from the field order written by the superclass writeToParcel.
	 */
	public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
		public Anniversary createFromParcel(Parcel in) {
			return new Anniversary(in);
		}

		public Anniversary[] newArray(int size) {
			return new Anniversary[size];
		}
	};

	protected Anniversary(Parcel in) {
		super(in);
	}

	/**
	 * Reverses flattenToString; for example, "ANNIVERSARY,1000,42,abc" gives date 1000, id 42 and
	 * key abc. Fewer than four parts returns null, and a non-numeric date or id throws
	 * NumberFormatException.
	 */
	public static DateRow unpackString(String str) {
		DateRow upcomingItem = null;
		String[] split = str.split(SEPARATOR);
		if(split.length >= 4) {
			upcomingItem = new Anniversary(null, 0, Long.parseLong(split[1]), Integer.parseInt(split[2]), null, split[3]);
			upcomingItem.type = RowType.ANNIVERSARY;
		}
		return upcomingItem;
	}

	@Override
	public String flattenToString() {
		return type.name() + SEPARATOR + this.date + SEPARATOR + this.id + SEPARATOR + this.lookupKey;
	}
}
