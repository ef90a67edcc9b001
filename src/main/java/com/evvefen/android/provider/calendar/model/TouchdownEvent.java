/*
 * Extends Event with a Touchdown item uid, which is appended to the flattened string, written to
 * the parcel after Event's fields, and used to build click intents. Instead of a content URI, a
 * click produces an intent with its own action string and an id extra.
 */
package com.evvefen.android.provider.calendar.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.SyncType;
import com.evvefen.android.provider.calendar.CalendarProvider;

public class TouchdownEvent extends Event implements Comparable<Object>, Parcelable {
    private static final String TAG = "TouchdownEvent";

    /**
     * Action strings for view and edit, and the extra keys for the ids they carry.
     */
    public static final String EXTRA_TOUCHDOWN_EDIT_EVENT = "windroid.EDIT_EVENT";
    public static final String EXTRA_TOUCHDOWN_VIEW_EVENT = "windroid.SHOW_EVENT";
    public static final String EXTRA_TOUCHDOWN_ITEM_ID = "windroid.extra.ITEM_ID";
    public static final String EXTRA_TOUCHDOWN_OBJECT_ID = "windroid.extra.OBJECT_ID";
    public String uid;

    /**
     * start and end are unboxed by Event's constructor, so neither may be null.
     */
    public TouchdownEvent(String description, Long start, Long end, int color, int id, int allDay, String location, String rRule, int startDay, int endDay, CalendarProvider provider, SyncType syncType, String uid) {
        super(description, start, end, color, id, allDay, location, rRule, startDay, endDay, provider, syncType);
        this.uid = uid;
    }

    public TouchdownEvent(String description, long date, long endDate, int color, int id, CalendarProvider provider, String uid) {
        super(description, date, endDate, color, id, provider);
        this.uid = uid;
    }

    @Override
    public String flattenToString() {
        // Same fields as Event, plus uid as a sixth value after the provider name.
        return type.name() + "," + date + "," + endDate +","+ id + "," + provider.name() + ","+ uid;
    }

    @Override
    public Intent getOnClickIntent(String action) {
        Intent i = new Intent();
        if(!TextUtils.isEmpty(uid)){
            if(action.equals(Intent.ACTION_VIEW)){
                i.setAction(EXTRA_TOUCHDOWN_VIEW_EVENT);
                i.putExtra(EXTRA_TOUCHDOWN_OBJECT_ID, uid);
            }else{
                i.setAction(EXTRA_TOUCHDOWN_EDIT_EVENT);
                i.putExtra(EXTRA_TOUCHDOWN_ITEM_ID, (long)id);
            }
        }
        return i;
    }
    
    
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // uid goes after every Event field, matching the read order in TouchdownEvent(Parcel).
        super.writeToParcel(dest, flags);
        dest.writeString(uid);
    }
    protected TouchdownEvent(Parcel in) {
        super(in);
        uid = in.readString();
    }
    
    /**
     * Needed for this class, because Event.CREATOR would leave the uid string unread.
     */
    public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
        public TouchdownEvent createFromParcel(Parcel source) {
            return new TouchdownEvent(source);
        }
        public TouchdownEvent[] newArray(int size) {
            return new TouchdownEvent[size];
        }
    };

}
