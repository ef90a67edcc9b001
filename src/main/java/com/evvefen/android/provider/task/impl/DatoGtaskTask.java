/*
 * Describes a hierarchical task from TaskProvider.DATO_GTASK with no extra fields. The instance
 * and static click intents both VIEW the fixed tasks content URI with the id appended, typed with
 * the provider's MIME type and started as a new task, so for the same id they are identical.
 * Parceling relies entirely on the inherited HierarchicalTask layout.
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

public class DatoGtaskTask extends HierarchicalTask {
    int indent;

    public DatoGtaskTask(String content, int color, long date, int id, int parentId, int indent) {
        super(content, color, date, id, TaskProvider.DATO_GTASK, parentId, indent);
    }

    @Override
    public boolean hasDeadline() {
        return date > 0;
    }

    @Override
    public Intent getOnClickIntent(String action) {
        Intent showTasksIntent = new Intent(Intent.ACTION_VIEW);
        // setDataAndType sets the URI and MIME type together. Example: id 7 gives the tasks URI
        // ending in "/7".
        showTasksIntent.setDataAndType(ContentUris.withAppendedId(Uri.parse("content://org.dayup.gtask.data/tasks"), id), TaskProvider.DATO_GTASK.getMimeType());
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showTasksIntent;
    }

    @Override
    public boolean isCompletable() {
        // Returning false means no completion intent is offered.
        return false;
    }

    public static Intent getClickIntent(long id) {
        Intent showTasksIntent = new Intent(Intent.ACTION_VIEW);
        // Takes a long id, so a caller can open a task without building an instance.
        showTasksIntent.setDataAndType(ContentUris.withAppendedId(Uri.parse("content://org.dayup.gtask.data/tasks"), id), TaskProvider.DATO_GTASK.getMimeType());
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showTasksIntent;
    }

    @Override
    public boolean getAllDay() {
        return false;
    }

    protected DatoGtaskTask(Parcel in) {
        // No fields are read beyond the base, which matches the inherited writeToParcel that this
        // class does not override.
        super(in);
    }

    public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
        @Override
        public DatoGtaskTask createFromParcel(Parcel in) {
            return new DatoGtaskTask(in);
        }

        @Override
        public DatoGtaskTask[] newArray(int size) {
            return new DatoGtaskTask[size];
        }
    };
}
