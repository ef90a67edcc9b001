/*
 * Hierarchical task for the SSI_GTASK provider; the constructor passes parent id and indent up to
 * HierarchicalTask. Only the inherited fields are parcelled, so writeToParcel and the Parcel
 * constructor just delegate to the superclass. Clicking a task opens that row for editing, while
 * the static getClickIntent opens the provider's list screen instead.
 */
package com.evvefen.android.provider.task.impl;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.task.HierarchicalTask;
import com.evvefen.android.provider.task.TaskProvider;

public class SSIgTaskTask extends HierarchicalTask {
    public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
        @Override
        public SSIgTaskTask createFromParcel(Parcel in) {
            return new SSIgTaskTask(in);
        }

        @Override
        public SSIgTaskTask[] newArray(int size) {
            return new SSIgTaskTask[size];
        }
    };

    int parentId;
    int indent;

    public SSIgTaskTask(String description, int color, long date, int id, int parentId, int indent) {
        super(description, color, date, id, TaskProvider.SSI_GTASK, parentId, indent);
    }

    @Override
    public boolean hasDeadline() {
        // Only a strictly positive date counts as a deadline.
        return date > 0;
    }

    @Override
    public Intent getOnClickIntent(String clickAction) {
        // clickAction is ignored, so the action is always ACTION_EDIT on the task URI with the id
        // appended.
        final Intent showTasksIntent = new Intent(Intent.ACTION_EDIT);
        showTasksIntent.setData(ContentUris.withAppendedId(Uri.parse(taskProvider.getTaskUri()), this.id));
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showTasksIntent;
    }

    @Override
    public boolean isCompletable() {
        return false;
    }

    public static Intent getClickIntent() {
        final Intent showTasksIntent = new Intent(Intent.ACTION_VIEW);
        // The class name is the package name joined directly to the list class; for example,
        // package "a.b" and list class ".List" give "a.b.List".
        showTasksIntent.setClassName(TaskProvider.SSI_GTASK.getPackageName(),
                TaskProvider.SSI_GTASK.getPackageName() + TaskProvider.SSI_GTASK.getListClass());
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showTasksIntent;
    }

    @Override
    public boolean getAllDay() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Nothing beyond the superclass state is written, so the Parcel constructor reads nothing
        // extra.
        super.writeToParcel(out, flags);
    }

    protected SSIgTaskTask(Parcel in) {
        super(in);
    }
}
