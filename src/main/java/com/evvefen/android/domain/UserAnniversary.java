/*
 * Contact anniversary row that also carries a free-form anniversary type string. It appends that
 * string to the Parcel after the inherited fields. Its flattened form keeps only type, date, id
 * and lookup key, so unpacked rows get an empty anniversary type.
 */
package com.evvefen.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

/** User Anniversary expresses an anniversary day with a long-time contact/friend vs an anniversary day with a significant other.
 */

public class UserAnniversary extends AbstractContactData {

	/**
	 * The type parameter is the anniversary label, not a RowType; the row type is fixed to
	 * USER_ANNIVERSARY.
	 */
	public UserAnniversary(String description, int color, long date,
			int id, String eventDate, String type, String lookupKey) {
		super(description, color, date, id, eventDate, RowType.USER_ANNIVERSARY, lookupKey);
		this.anniversaryType = type;
	}

	public String anniversaryType;

	public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
		public UserAnniversary createFromParcel(Parcel in) {
			return new UserAnniversary(in);
		}

		public UserAnniversary[] newArray(int size) {
			return new UserAnniversary[size];
		}
	};

	protected UserAnniversary(Parcel in) {
		super(in);
		// Read last because writeToParcel writes it after all superclass fields.
		this.anniversaryType = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.anniversaryType);
	}

	public static DateRow unpackString(String str) {
		DateRow upcomingItem = null;
		String[] split = str.split(SEPARATOR);
		if(split.length >= 4) {
			// Needs at least four comma-separated parts, otherwise null is returned; description
			// and event date are null and the anniversary type is empty.
			upcomingItem = new UserAnniversary(null, 0, Long.parseLong(split[1]), Integer.parseInt(split[2]), null, "", split[3]);
			upcomingItem.type = RowType.USER_ANNIVERSARY;
		}
		return upcomingItem;
	}

	@Override
	public String flattenToString() {
		return type.name() + SEPARATOR + this.date + SEPARATOR + this.id + SEPARATOR + this.lookupKey;
	}
}
