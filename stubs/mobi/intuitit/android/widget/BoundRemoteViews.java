package mobi.intuitit.android.widget;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Plain stand-in for a launcher's scrolling-list API (a host program's classes, not served by any
 * registry): an item layout and, per view, which cursor column the launcher binds to it and how.
 * It only records the bindings and travels as a Parcelable extra.
 */
public class BoundRemoteViews extends SimpleRemoteViews {

	private final ArrayList<Bundle> mBindings;

	public BoundRemoteViews(int layoutId) {
		this(layoutId, new ArrayList<Bundle>());
	}

	private BoundRemoteViews(int layoutId, ArrayList<Bundle> bindings) {
		super(layoutId);
		mBindings = bindings;
	}

	private Bundle bind(int viewId, String method, int cursorIndex) {
		Bundle binding = new Bundle();
		binding.putInt("viewId", viewId);
		binding.putString("method", method);
		binding.putInt("cursorIndex", cursorIndex);
		mBindings.add(binding);
		return binding;
	}

	public void setBoundCharSequence(int viewId, String methodName, int cursorIndex, int defaultResource) {
		bind(viewId, methodName, cursorIndex).putInt("defaultResource", defaultResource);
	}

	public void setBoundBitmap(int viewId, String methodName, int cursorIndex, int defaultResource) {
		bind(viewId, methodName, cursorIndex).putInt("defaultResource", defaultResource);
	}

	public void SetBoundOnClickIntent(int viewId, PendingIntent intent, String extraName, int cursorIndex) {
		Bundle binding = bind(viewId, "setOnClickPendingIntent", cursorIndex);
		binding.putParcelable("intent", intent);
		binding.putString("extraName", extraName);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(mBindings);
	}

	public static final Parcelable.Creator<BoundRemoteViews> CREATOR = new Parcelable.Creator<BoundRemoteViews>() {
		public BoundRemoteViews createFromParcel(Parcel in) {
			return new BoundRemoteViews(in.readInt(), in.createTypedArrayList(Bundle.CREATOR));
		}

		public BoundRemoteViews[] newArray(int size) {
			return new BoundRemoteViews[size];
		}
	};
}
