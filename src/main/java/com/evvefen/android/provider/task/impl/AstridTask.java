/*
 * Describes a task from TaskProvider.ASTRID with an importance and an absolute deadline. When the
 * due date has passed, the constructor puts the absolute deadline in its place. hasDueTime tells
 * whether a timestamp carries a time of day. Intent building and parceling follow the same pattern
 * as the other task types: the list or edit screen is opened by class name, and two extra fields
 * are written after the base Task fields.
 */
package com.evvefen.android.provider.task.impl;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.task.Task;
import com.evvefen.android.provider.task.TaskProvider;

public class AstridTask extends Task implements Parcelable {
    int importance;
    public long absoluteDeadline;
    String[] tags;

    public AstridTask(String content, int color, int importance, long date, long absoluteDeadline, int id) {
        super(content, color, date, id, TaskProvider.ASTRID);
        this.importance = importance;
        this.absoluteDeadline = absoluteDeadline;

        // The swap happens only when date is in the past and absoluteDeadline is more than one day
        // in milliseconds. Example: date=1000 and absoluteDeadline=90000000 (above 86400000) give
        // date=90000000; absoluteDeadline=0 keeps date. Tasks rebuilt from a Parcel skip this
        // check, because date was already swapped before it was written.
        if (date < System.currentTimeMillis() && absoluteDeadline > DateUtils.DAY_IN_MILLIS) {
            // if the date has passed and an absolute deadline is set, show absoluteDeadline
            this.date = this.absoluteDeadline;
        }
    }

    public static boolean hasDueTime(long dueDate) {
        // True only for a positive value that is not a whole number of minutes. Example: 120000
        // gives false and 120001 gives true, so a due time set exactly on a minute boundary reads
        // as "no time".
        return dueDate > 0 && dueDate % DateUtils.MINUTE_IN_MILLIS > 0;
    }

    public static Intent getClickIntent() {
        Intent showTasksIntent = new Intent(Intent.ACTION_VIEW);
        showTasksIntent.setClassName(TaskProvider.ASTRID.getPackageName(), TaskProvider.ASTRID.getPackageName() + TaskProvider.ASTRID.getListClass());
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showTasksIntent;
    }

    @Override
    public boolean hasDeadline() {
        // Either value being positive counts as a deadline, even after the constructor has copied
        // absoluteDeadline into date.
        return date >= 1 || absoluteDeadline >= 1;
    }

    @Override
    public Intent getOnClickIntent(String action) {
        Intent showTasksIntent = new Intent(Intent.ACTION_VIEW);
        showTasksIntent.setClassName(TaskProvider.ASTRID.getPackageName(), TaskProvider.ASTRID.getEditClass());
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id is put as a long extra under "id" for the edit screen.
        showTasksIntent.putExtra("id", (long) id);
        return showTasksIntent;
    }

    @Override
    public boolean isCompletable() {
        return false;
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
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (importance, then absoluteDeadline) must match the reads in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(importance);
        dest.writeLong(absoluteDeadline);
    }

    protected AstridTask(Parcel in) {
        super(in);
        importance = in.readInt();
        absoluteDeadline = in.readLong();
    }

    public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
        @Override
        public AstridTask createFromParcel(Parcel in) {
            return new AstridTask(in);
        }

        @Override
        public AstridTask[] newArray(int size) {
            return new AstridTask[size];
        }
    };

}
