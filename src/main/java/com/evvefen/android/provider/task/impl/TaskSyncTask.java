/*
 * Wraps a TASK_SYNC task with an importance, a due date and a body text. The constructor uses the
 * same date rule as a deadline: a date that is not in the future is replaced by a non-zero due
 * date. The task is completable, and the completion intent carries the task's content URI. The
 * static click intent opens the provider's list screen, while an instance click applies the
 * caller's action to the row's URI. The parcel code appends importance, due date and body after
 * the base fields.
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

public class TaskSyncTask extends Task implements Parcelable {
    int importance;
    public long dueDate;
    private String body;

    public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
        @Override
        public TaskSyncTask createFromParcel(Parcel in) {
            return new TaskSyncTask(in);
        }

        @Override
        public TaskSyncTask[] newArray(int size) {
            return new TaskSyncTask[size];
        }
    };

    public TaskSyncTask(String description, int color, int importance, long date,
                        long dueDate, int id, String body) {
        super(description, color, date, id, TaskProvider.TASK_SYNC);
        this.importance = importance;
        this.dueDate = dueDate;
        this.body = body;
        // Use the due date when the date is not in the future
        if (this.date < System.currentTimeMillis() && dueDate != 0) {
            // For example, an unset date of 0 is in the past, so with a due date D it becomes D
            // and hasDeadline turns true; a due date of 0 leaves the date unchanged.
            this.date = dueDate;
        }
    }

    @Override
    public boolean isCompletable() {
        return true;
    }

    @Override
    public Intent getCompleteIntent() {
        // Carries only the task's content URI as data, built from the TASK_SYNC task URI and this
        // id; no extras are added.
        Intent complete = new Intent("de.cranktheory.android.tasks.provider.ACTION_COMPLETE");
        complete.setData(ContentUris.withAppendedId(Uri.parse(TaskProvider.TASK_SYNC.getTaskUri()), this.id));
        return complete;
    }

    public static Intent getClickIntent() {
        final Intent showTasksIntent = new Intent(Intent.ACTION_VIEW);
        showTasksIntent.setClassName(TaskProvider.TASK_SYNC.getPackageName(),
                TaskProvider.TASK_SYNC.getPackageName() + TaskProvider.TASK_SYNC.getListClass());
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showTasksIntent;
    }

    @Override
    public boolean hasDeadline() {
        // Reads date after the constructor's swap, so a past date with a non-zero due date still
        // counts as a deadline.
        return this.date > 0;
    }

    @Override
    public Intent getOnClickIntent(String clickAction) {
        final Intent showTasksIntent = new Intent(clickAction);
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike the static form, this opens the single row, using whatever action the caller
        // supplies.
        showTasksIntent.setData(ContentUris.withAppendedId(Uri.parse(this.taskProvider.getTaskUri()), this.id));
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
        // Must mirror the Parcel constructor: base fields, then importance, dueDate, body.
        super.writeToParcel(out, flags);
        out.writeInt(importance);
        out.writeLong(dueDate);
        out.writeString(body);
    }

    protected TaskSyncTask(Parcel in) {
        super(in);
        importance = in.readInt();
        dueDate = in.readLong();
        body = in.readString();
    }
}
