/*
 * Models one calendar event row from a CalendarProvider, adding end time, location, Julian start
 * and end days, all-day and recurrence flags, and duration and sync types to the DateRow base. The
 * full constructor classifies the duration first; shouldOffset then decides whether all-day events
 * get separate begin and end times derived from Julian days. The parcel constructor repeats that
 * step instead of parcelling the offsets. Callers can ask which day the event falls on or whether
 * it overlaps a moment, and can get view or edit intents aimed at the provider's event URI.
 * writeToParcel and Event(Parcel) must keep the same field order.
 */
package com.evvefen.android.provider.calendar.model;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Time;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.DurationType;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.domain.SyncType;
import com.evvefen.android.provider.calendar.CalendarProvider;

public class Event extends DateRow implements Comparable<Object>, Parcelable {
    private static final String TAG = "AWEventItem";
    private static final boolean LOG = false;

    public String attendees;
    public String location;
    public long endDate;
    public boolean recurring;
    public boolean allDay;
    public CalendarProvider provider;
    public int startDay;
    public int endDay;
    public DurationType durationType;
    public SyncType syncType;
    
    //for all day events
    public long mBeginAllDayOffset;
    /**
     * Both offsets stay 0 for events that are neither offset nor all-day. Otherwise they hold
     * either the Julian-day midnights from setOffsetTimes or simply date and endDate.
     */
    public long mEndAllDayOffset;

    /**
     * The end argument is a Long unboxed into endDate, so it must not be null. startDay and endDay
     * are Julian day numbers supplied by the caller.
     */
    public Event(String description, long start, Long end, int color, int id, int allDay, String location, String rRule, int startDay, int endDay, CalendarProvider provider, SyncType syncType) {
        super(description, color, start, id);
        this.location = location;
        this.provider = provider;
        this.syncType = syncType;
        // Any non-null rRule, even an empty one, marks the event recurring.
        if(rRule == null){
            this.recurring = false;
        }else{
            this.recurring = true;
        }
        this.allDay = allDay == 1;
        this.startDay = startDay;
        this.endDay = endDay;
        this.date = start;
        this.endDate = end;
        // durationType must be set before shouldOffset runs below, because shouldOffset reads it.
        durationType = DurationType.getEventDurationType(date, endDate, this.allDay);
        this.type = RowType.EVENT;
        
        if(syncType == SyncType.FACEBOOK){
            this.date = start;
            this.endDate = end;
        }
        // Offsets come from Julian days when shouldOffset holds. Other all-day events reuse date
        // and endDate, and timed events keep both offsets at 0.
        if(shouldOffset()){
            setOffsetTimes();
        }else{
            if(this.allDay){
                mBeginAllDayOffset = date;
                mEndAllDayOffset = endDate;
            }
        }
    } 
    /**
     * Begin is local midnight of Julian day startDay. End is local midnight of the day endDate
     * falls on in UTC, since getJulianDay is given a zero offset. Example: an endDate at 00:00 UTC
     * of Julian day J gives the local midnight that starts day J.
     */
    private void setOffsetTimes(){
        Time t = new Time();
        t.setJulianDay(startDay);
        mBeginAllDayOffset = t.toMillis(false);
        
        Time t2 = new Time();
        int jd = Time.getJulianDay(endDate, 0);
        t2.setJulianDay(jd);
        mEndAllDayOffset = t2.toMillis(false);
    }

   /**
    * Lighter constructor that leaves allDay false, startDay and endDay 0, durationType and
    * syncType null, and both offsets 0.
    */
   public Event(String description, long date, long endDate, int color, int id, CalendarProvider provider) {
        super(description, color, date, id);
        this.endDate = endDate;
        this.provider = provider;
        this.type = RowType.EVENT;
    }

    @Override
    public boolean isMultiDay() {
        // Compares Julian days, e.g. startDay 2460000 with endDay 2460002 gives true, and equal
        // days give false.
        return endDay > startDay;
    }


    @Override
    public String flattenToString() {
        // Joined with commas as type,date,endDate,id,provider name. The DATE, END_DATE, INDEX and
        // SUB_PROVIDER constants below match positions 1 to 4 of this output.
        return type.name() + "," + date + "," + endDate +","+ id + "," + provider.name();
    }

    @Override
    public Intent getOnClickIntent(String event) {
        Intent i = new Intent(event);
        i.setData( ContentUris.withAppendedId(Uri.parse(provider.getEventUri()), id));
        i.putExtra("beginTime", date);
        i.putExtra("endTime", endDate);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            if(event.equals(Intent.ACTION_EDIT)){
                i.putExtra("editMode", true);                
            }
        }
        return i;
    }
    /**
     * Same as the one-argument form, except that for single-day all-day events the offset flag
     * picks the offset times over date and endDate. On API 14 and up, an edit intent is also
     * pinned to a fixed edit activity component.
     */
    public Intent getOnClickIntent(String event, boolean offset) {
        Intent i = new Intent(event, ContentUris.withAppendedId(Uri.parse(provider.getEventUri()), id));
        if(allDay && durationType == DurationType.ALL_DAY_DURATION_ONE){
            if(offset){
                i.putExtra("beginTime", mBeginAllDayOffset);
                i.putExtra("endTime", mEndAllDayOffset);
            }else{
                i.putExtra("beginTime", date);
                i.putExtra("endTime", endDate);
           }
        }else{
            i.putExtra("beginTime", date);
            i.putExtra("endTime", endDate);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            if(event.equals(Intent.ACTION_EDIT)){
                i.putExtra("editMode", true);                
                i.setComponent(new ComponentName("com.google.android.calendar", "com.android.calendar.event.EditEventActivity"));
            }
        }
        return i;
    }



    @Override
    public int hashCode() {
        final int prime = 31;
        // Mixes in the same fields that equals compares beyond DateRow: allDay, endDate, endDay,
        // location and startDay.
        int result = super.hashCode();
        result = prime * result + (allDay ? 1231 : 1237);
        result = prime * result + (int) (endDate ^ (endDate >>> 32));
        result = prime * result + endDay;
        result = prime * result + ((location == null) ? 0 : location.hashCode());
        result = prime * result + startDay;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Exact class match, so an Event never equals a TouchdownEvent.
        if (getClass() != obj.getClass())
            return false;
        Event other = (Event) obj;
        // Changes both objects: an empty location becomes null, so "" and null compare equal
        // afterwards. Provider, recurring, durationType and syncType are not compared.
        if(TextUtils.isEmpty(other.location)){
            other.location = null;
        }
        if(TextUtils.isEmpty(location)){
            location = null;
        }
        
        if (allDay != other.allDay)
            return false;
        if (endDate != other.endDate)
            return false;
        if (endDay != other.endDay)
            return false;
        if (location == null) {
            if (other.location != null)
                return false;
        } else if (!location.equals(other.location))
            return false;
        if (startDay != other.startDay)
            return false;
        return true;
    }
    
    @Override
    public boolean getAllDay() {
        return allDay;
    }

    @Override
    public boolean isOnDay(int day, Time t) {
        // Only TOUCHDOWN, not TOUCHDOWN_2 or TOUCHDOWN_TAB, takes its day from date in the
        // caller's zone via t.gmtoff. Every other provider uses startDay.
        int date = startDay;
        if(provider == CalendarProvider.TOUCHDOWN){
            date = Time.getJulianDay(this.date, t.gmtoff);
        }
        return day == date;
    }

    @Override
    public boolean isBeforeDay(int day, Time t) {
        int date = startDay;
        if(provider == CalendarProvider.TOUCHDOWN){
            date = Time.getJulianDay(this.date, t.gmtoff );
        }

        return day > date;
    }

    /**
     * Both bounds are inclusive. Offset events test the offset window; all others test date to
     * endDate.
     */
    public boolean overlaps(long millis) {
        if(shouldOffset()){

            if(mBeginAllDayOffset <= millis && mEndAllDayOffset >= millis)
                return true;
            else
                return false;
        }else if (date <= millis && endDate >= millis)
            return true;
        return false;
    }

    @Override
    public String toString() {
        return "Event [description=" + description + ", durationType="
                + durationType + ", endDate=" + endDate + ", endDay=" + endDay
                + ", location=" + location + ", provider=" + provider
                + ", recurring=" + recurring + ", startDay=" + startDay
                + ", color=" + color + ", date=" + date + ", allDay=" + allDay
                + ", id=" + id + ", type=" + type + "]";
    }

    @Override
    public int getJulianDay(Time time) {
        // Offset events use the UTC day of date (offset 0), and others the local day via
        // time.gmtoff in seconds. Example: a date at 23:00 UTC with gmtoff 7200 is 01:00 local, so
        // the local Julian day is one higher than the UTC one.
        long offset = 0;
        if(!shouldOffset()){
            offset = time.gmtoff;
        }
        
        int jd = Time.getJulianDay(date, offset);

        return jd;
    }
    /**
     * Java precedence groups this as: (allDay with any duration but ALL_DAY_DURATION_ZERO, or
     * ALL_DAY_DURATION_MULTI), and provider not TOUCHDOWN, and date not at local midnight. For
     * example, an all-day event stored at 00:00 UTC and read in UTC-5 starts at 19:00 local, so it
     * is offset.
     */
    public boolean shouldOffset(){
        //if floating or multi
        return (allDay && durationType != DurationType.ALL_DAY_DURATION_ZERO || durationType == DurationType.ALL_DAY_DURATION_MULTI) && provider != CalendarProvider.TOUCHDOWN && !isMidnight(date);
    }

    /**
     * t1 is date with its clock fields zeroed and t2 is date unchanged, both in the default zone.
     * The result is true only when date falls exactly on 00:00:00 local time.
     */
    private static boolean isMidnight(long date){
        Time t1 = new Time();
        t1.set(date);
        t1.hour = 0;
        t1.minute = 0;
        t1.second = 0;

        Time t2 = new Time();
        t2.set(date);
        
        return t1.hour == t2.hour && t1.second == t2.second && t1.minute == t2.minute;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes after DateRow's fields, in the order Event(Parcel) reads them: location, endDate,
        // recurring and allDay as a two-element array, provider ordinal, startDay, endDay,
        // durationType ordinal, syncType ordinal. The offsets are not written.
        super.writeToParcel(dest, flags);
        dest.writeString(location);
        dest.writeLong(endDate);
        dest.writeBooleanArray(new boolean[] { recurring, allDay });
        dest.writeInt(provider.ordinal());
        dest.writeInt(startDay);
        dest.writeInt(endDay);
        dest.writeInt(durationType.ordinal());
        dest.writeInt(syncType.ordinal());
    }

    protected Event(Parcel in) {
        // durationType is read before shouldOffset runs, so the offset times are rebuilt exactly
        // as in the full constructor. Enums come back by ordinal, so writer and reader must agree
        // on their order.
        super(in);
        location = in.readString();
        endDate = in.readLong();
        boolean[] b = new boolean[2];
        in.readBooleanArray(b);
        recurring = b[0];
        allDay = b[1];

        provider = CalendarProvider.values()[in.readInt()];
        startDay = in.readInt();
        endDay = in.readInt();

        durationType = DurationType.values()[in.readInt()];
        syncType = SyncType.values()[in.readInt()];
        
        if(shouldOffset()){
            setOffsetTimes();
        }else{
            if(allDay){
                mBeginAllDayOffset = date;
                mEndAllDayOffset = endDate;
            }
        }
    }
    /**
     * Typed as a DateRow creator, but it always builds an Event.
     */
    public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
    public static final int DATE =1;
    public static final int END_DATE = 2;
    public static final int INDEX = 3;
    public static final int SUB_PROVIDER = 4;

}
