/*
 * A parcelable button entry passed between activities as an extra. writeToParcel writes the title,
 * the icon id and the intent in that order, and CREATOR reads them back in the same order, so the
 * two must change together.
 */
package com.evvefen.android.agenda.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a button popup: its title, its icon and the intent it starts.
 */
public class ButtonRow implements Parcelable {

	public String title;
	public int iconResourceId;
	public Intent intent;

	public ButtonRow(String title, int iconResourceId, Intent intent) {
		this.title = title;
		this.iconResourceId = iconResourceId;
		this.intent = intent;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeInt(iconResourceId);
		dest.writeParcelable(intent, flags);
	}

	public static final Parcelable.Creator<ButtonRow> CREATOR = new Parcelable.Creator<ButtonRow>() {
		public ButtonRow createFromParcel(Parcel in) {
			// The nested Intent is read with Intent's class loader, in the order writeToParcel
			// used.
			return new ButtonRow(in.readString(), in.readInt(), (Intent) in.readParcelable(Intent.class.getClassLoader()));
		}

		public ButtonRow[] newArray(int size) {
			return new ButtonRow[size];
		}
	};
}
