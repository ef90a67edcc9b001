/*
 * Describes a task from TaskProvider.ASTRID that also carries an importance and an absolute
 * deadline. The intent builders open the provider's list screen (static) or its edit screen for
 * this id. isOnDay and isBeforeDay place the task by turning date into a Julian day at the given
 * Time's GMT offset. The parcel methods append the two extra fields after the base Task fields, in
 * the order the Parcel constructor reads them.
 */
package com.evvefen.android.provider.task.impl;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.task.Task;
import com.evvefen.android.provider.task.TaskProvider;

public class Astrid3Task extends Task implements Parcelable {
    int importance;
    public long absoluteDeadline;

    public Astrid3Task(String content, int color, int importance, long date, long absoluteDeadline, int id) {
        super(content, color, date, id, TaskProvider.ASTRID);
        this.importance = importance;
        this.absoluteDeadline = absoluteDeadline;
    }

    public static Intent getClickIntent() {
        Intent showTasksIntent = new Intent(Intent.ACTION_VIEW);
        // The list class is appended to the package name to form the full class name, while
        // getOnClickIntent passes getEditClass unchanged.
        showTasksIntent.setClassName(TaskProvider.ASTRID.getPackageName(), TaskProvider.ASTRID.getPackageName() + TaskProvider.ASTRID.getListClass());
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showTasksIntent;
    }

    @Override
    public boolean hasDeadline() {
        // The task counts as dated when either value is positive; zero or a negative value means
        // unset.
        return date >= 1 || absoluteDeadline >= 1;
    }

    @Override
    public Intent getOnClickIntent(String action) {
        Intent showTasksIntent = new Intent(Intent.ACTION_VIEW);
        showTasksIntent.setClassName(TaskProvider.ASTRID.getPackageName(), TaskProvider.ASTRID.getEditClass());
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // id is widened to long, so the receiver must read the "id" extra as a long.
        showTasksIntent.putExtra("id", (long) id);
        return showTasksIntent;
    }

    @Override
    public boolean isCompletable() {
        // Returning false means no completion intent is offered for this task type.
        return false;
    }

    @Override
    public boolean getAllDay() {
        return false;
    }

    @Override
    public boolean isOnDay(int julianDay, Time time) {
        long gmtOffset = time.gmtoff;
        // Only date is used; absoluteDeadline plays no part in placing the task on a day.
        return julianDay == Time.getJulianDay(date, gmtOffset);
    }

    @Override
    public boolean isBeforeDay(int julianDay, Time time) {
        long gmtOffset = time.gmtoff;
        // True when the task's day comes before julianDay. Example: the task falls on day 2460000
        // and julianDay is 2460001, so isBeforeDay is true and isOnDay is false.
        return julianDay > Time.getJulianDay(date, gmtOffset);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must be written first, because the Parcel constructor calls super(in)
        // before reading importance and absoluteDeadline.
        super.writeToParcel(dest, flags);
        dest.writeInt(importance);
        dest.writeLong(absoluteDeadline);
    }

    protected Astrid3Task(Parcel in) {
        super(in);
        importance = in.readInt();
        absoluteDeadline = in.readLong();
    }

    /**
     * Android finds this creator by the CREATOR field name. The creator is typed to DateRow but
     * builds Astrid3Task instances.
     */
    public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
        @Override
        public Astrid3Task createFromParcel(Parcel in) {
            return new Astrid3Task(in);
        }

        @Override
        public Astrid3Task[] newArray(int size) {
            return new Astrid3Task[size];
        }
    };
}
