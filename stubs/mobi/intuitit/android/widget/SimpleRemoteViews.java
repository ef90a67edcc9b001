package mobi.intuitit.android.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Plain stand-in for a launcher's scrolling-list API (a host program's classes, not served by any
 * registry): the layout a launcher inflates for the list, sent to it as a Parcelable extra.
 */
public class SimpleRemoteViews implements Parcelable {

	protected final int mLayoutId;

	public SimpleRemoteViews(int layoutId) {
		mLayoutId = layoutId;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mLayoutId);
	}

	public static final Parcelable.Creator<SimpleRemoteViews> CREATOR = new Parcelable.Creator<SimpleRemoteViews>() {
		public SimpleRemoteViews createFromParcel(Parcel in) {
			return new SimpleRemoteViews(in.readInt());
		}

		public SimpleRemoteViews[] newArray(int size) {
			return new SimpleRemoteViews[size];
		}
	};
}
