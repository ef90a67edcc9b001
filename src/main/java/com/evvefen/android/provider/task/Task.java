package com.evvefen.android.provider.task;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;

/**
 * Base for rows read from external task providers; every instance is tagged RowType.TASK by the
 * constructor.
 */
public abstract class Task extends DateRow implements Parcelable {

    private static final String TAG = Task.class.getSimpleName();
    public static final int DATE = 1;
    public static final int INDEX = 2;
    public static final int SUB_PROVIDER = 3;
    public TaskProvider taskProvider;

    /**
     * Constructor.
     *
     * @param name         The name of the task.
     * @param color        The color of the task.
     * @param date        The date of the task.
     * @param id           The task id.
     * @param provider    Task Provider.
     */
    public Task(String name, int color, long date, int id, TaskProvider provider) {

        super(name, color, date, id);

        this.taskProvider = provider;
        this.type = RowType.TASK;
    }

    //--------------
    // ABSTRACT

    /**
     * Check if it has a deadline.
     *
     * @return Result of check.
     */
    public abstract boolean hasDeadline();

    /**
     * Check if the task is completable.
     *
     * @return Result of check.
     */
    public abstract boolean isCompletable();

    /**
     * Get an intent to be fired when clicking on the task.
     *
     * @param className The click action.
     * @return Intent to be fired.
     */
    @Override
    public Intent getOnClickIntent(String className) {

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The activity name is package plus list class, e.g. "com.tinjasoft.tasks" +
        // ".DashboardActivity"; the target comes from taskProvider, not from className.
        intent.setClassName(taskProvider.getPackageName(),
                taskProvider.getPackageName() + taskProvider.getListClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * Get an intent to mark the task as completed.
     *
     * @return Get the complete intent.
     */
    public Intent getCompleteIntent() {
        // Default has no completion action; callers must handle null.
        return null;
    }

    @Override
    public boolean isMultiDay() {
        return false;
    }

    @Override
    public boolean isOnDay(int julianDay, Time time) {

        Time t = new Time(time);
        t.set(date);

        // Adds the local UTC offset so the division below counts local days rather than UTC days.
        long gmtOff = t.gmtoff * 1000;

        long milliSec = date + gmtOff;
        long durationDay = milliSec / (24 * 60 * 60 * 1000);

        // Convert days since the epoch to a Julian day number
        int taskStartDay = (int) durationDay;
        // 2440588 is the Julian day number of 1970-01-01, so day 0 after the epoch maps to
        // 2440588.
        taskStartDay += 2440588;

        return julianDay == taskStartDay;
    }

    @Override
    public boolean isBeforeDay(int julianDay, Time time) {

        Time t = new Time(time);
        t.setJulianDay(julianDay);

        int julianDayFromDateLong = Time.getJulianDay(date, t.gmtoff);

        // True when the given day falls after the task's local day.
        return julianDay > julianDayFromDateLong;
    }

    @Override
    public boolean getAllDay() {
        return false;
    }

    @Override
    public String flattenToString() {

        // Format is "TYPE,date,id,PROVIDER" using enum names, so renaming a TaskProvider constant
        // changes the string.
        return new StringBuilder()
                .append(type.name()).append(",")
                .append(date).append(",")
                .append(id).append(",")
                .append(taskProvider.name())
                .toString();
    }

    /**
     * Implements parcelable.
     *
     * @return Description.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        // Stored by ordinal, so reordering or inserting TaskProvider constants breaks parcels read
        // back with the new order.
        dest.writeInt(this.taskProvider.ordinal());
    }

    protected Task(Parcel in) {

        super(in);

        int tmpTaskProvider = in.readInt();
        this.taskProvider = TaskProvider.values()[tmpTaskProvider];
    }
}
