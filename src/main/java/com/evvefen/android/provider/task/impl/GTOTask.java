package com.evvefen.android.provider.task.impl;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.task.HierarchicalTask;
import com.evvefen.android.provider.task.TaskProvider;

public class GTOTask extends HierarchicalTask {
    public static final String PAID_VERSION_PACKAGE = "com.tinjasoft.tasks";

    boolean completed;
    long reminder;

    public GTOTask(String title, int color, long end, int id, boolean completed, int treeLevel, int parentId, long reminder) {
        super(title, color, end, id, TaskProvider.GTO, parentId, treeLevel);
        this.completed = completed;
        this.reminder = reminder;

        // Example: end=5000 and reminder=9000 give date=9000; reminder=0 keeps date=5000.
        if (reminder != 0) {
            this.date = reminder;
        }
    }

    @Override
    public boolean hasParent() {
        // Treats 0 as a valid parent id, so only a negative parentId marks a top-level task.
        return parentId >= 0;
    }

    @Override
    public boolean isCompletable() {
        return true;
    }

    @Override
    public Intent getCompleteIntent() {
        // Example: id 12 gives a VIEW intent on the completion URI ending in "/12".
        return new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(Uri.parse("gto://agendawidget/task/complete"), id));
    }

    @Override
    public boolean hasDeadline() {
        return date > 0;
    }

    @Override
    public Intent getOnClickIntent(String action) {
        Intent showTasksIntent = new Intent(Intent.ACTION_VIEW);
        // The same intent as getClickIntent(id), built from this instance's id.
        showTasksIntent.setData(ContentUris.withAppendedId(Uri.parse(TaskProvider.GTO.getTaskUri()), id));
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showTasksIntent;
    }

    public static Intent getClickIntent(long id) {
        Intent showTasksIntent = new Intent(Intent.ACTION_VIEW);
        showTasksIntent.setData(ContentUris.withAppendedId(Uri.parse(TaskProvider.GTO.getTaskUri()), id));
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showTasksIntent;
    }

    @Override
    public boolean getAllDay() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // reminder is not parceled; the restored date already holds any value the reminder
        // replaced.
        dest.writeBooleanArray(new boolean[]{completed});
    }

    protected GTOTask(Parcel in) {
        super(in);
        boolean[] completedArray = new boolean[1];
        // Reads into a one-element array to mirror the boolean array written in writeToParcel.
        in.readBooleanArray(completedArray);
        completed = completedArray[0];
    }

    public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
        @Override
        public GTOTask createFromParcel(Parcel in) {
            return new GTOTask(in);
        }

        @Override
        public GTOTask[] newArray(int size) {
            return new GTOTask[size];
        }
    };
}
