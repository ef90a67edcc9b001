/*
 * Wraps one task row from the GOT_TO_DO provider as a parcelable Task and adds an importance value
 * and an absolute deadline to the base fields. The constructor passes the shared fields to Task
 * and may then replace the display date with the deadline. writeToParcel and the Parcel
 * constructor must use the same field order: base fields first, then importance, then the
 * deadline. Both click intents open the row for editing, using the provider's task URI with the id
 * appended.
 */
package com.evvefen.android.provider.task.impl;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.task.Task;
import com.evvefen.android.provider.task.TaskProvider;

public class GotToDoTask extends Task {
    public static final String PAID_VERSION_PACKAGE = "com.slamjibe.android.gottodo";

    private static final String TAG = GotToDoTask.class.getSimpleName();

    int importance;
    /**
     * Zero means no deadline: the constructor only swaps the date in when this is non-zero, and
     * hasDeadline only counts it when it is at least 1.
     */
    public long absoluteDeadline;

    /**
     * Rebuilds instances through the protected Parcel constructor; the creator is typed for
     * DateRow but produces GotToDoTask objects.
     */
    public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
        @Override
        public GotToDoTask createFromParcel(Parcel in) {
            return new GotToDoTask(in);
        }

        @Override
        public GotToDoTask[] newArray(int size) {
            return new GotToDoTask[size];
        }
    };

    public GotToDoTask(String description, int color, int importance, long date,
                       long absoluteDeadline, int id) {
        super(description, color, date, id, TaskProvider.GOT_TO_DO);
        this.importance = importance;
        this.absoluteDeadline = absoluteDeadline;
                /*
                 * Use the deadline when the date is not in the future.
                 */
        if (date < System.currentTimeMillis() && absoluteDeadline != 0) {
            // For example, if date was yesterday and absoluteDeadline is next week, date becomes
            // next week; if absoluteDeadline is 0, the past date is kept.
            this.date = absoluteDeadline;
        }
    }

    @Override
    public boolean hasDeadline() {
        // True when either the possibly swapped date or the deadline is at least 1 ms; a task with
        // both at 0 counts as undated.
        return this.date >= 1 || absoluteDeadline >= 1;
    }

    @Override
    public Intent getOnClickIntent(String clickAction) {
        final Intent showTasksIntent = new Intent(Intent.ACTION_EDIT);
        // clickAction is ignored, so the action is always ACTION_EDIT; for id 12 the data is the
        // provider's task URI with "/12" appended.
        showTasksIntent.setData(ContentUris.withAppendedId(Uri.parse(TaskProvider.GOT_TO_DO.getTaskUri()), this.id));
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showTasksIntent;
    }

    @Override
    public boolean isCompletable() {
        return false;
    }

    /**
     * Static form that builds the same edit intent from just an id, without needing a task
     * instance.
     */
    public static Intent getClickIntent(long id) {
        final Intent showTasksIntent = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(Uri.parse(TaskProvider.GOT_TO_DO.getTaskUri()), id));
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showTasksIntent;
    }

    @Override
    public boolean getAllDay() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must mirror the Parcel constructor: superclass fields, then importance, then
        // absoluteDeadline.
        super.writeToParcel(out, flags);
        out.writeInt(importance);
        out.writeLong(absoluteDeadline);
    }

    protected GotToDoTask(Parcel in) {
        super(in);
        importance = in.readInt();
        absoluteDeadline = in.readLong();
    }
}
