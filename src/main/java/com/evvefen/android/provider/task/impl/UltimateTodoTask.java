/*
 * Hierarchical task for the ULTIMATE_TODO provider that adds a completed flag. The task is
 * completable: the completion intent sends a custom action with the default category on the typed
 * content URI of the row. The instance click applies the caller's action to the row, and the
 * static form always uses ACTION_VIEW. The flag is parcelled after the hierarchical fields as a
 * one-element boolean array.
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

public class UltimateTodoTask extends HierarchicalTask {
    /**
     * Set by the constructor and carried across parcels.
     */
    public boolean completed;

    public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
        @Override
        public UltimateTodoTask createFromParcel(Parcel in) {
            return new UltimateTodoTask(in);
        }

        @Override
        public UltimateTodoTask[] newArray(int size) {
            return new UltimateTodoTask[size];
        }
    };

    public UltimateTodoTask(String description, int color, long date, int id,
                            boolean completed, int parentId, int indent) {
        super(description, color, date, id, TaskProvider.ULTIMATE_TODO, parentId, indent);
        this.completed = completed;
    }

    @Override
    public boolean isCompletable() {
        return true;
    }

    @Override
    public Intent getCompleteIntent() {
        Intent complete = new Intent("com.customsolutions.android.utl.androidagendaprovider.ACTION_COMPLETE");
        complete.addCategory("android.intent.category.DEFAULT");
        // setDataAndType keeps both the URI and the item MIME type; setting them one after the
        // other would clear the first.
        complete.setDataAndType(ContentUris.withAppendedId(Uri.parse(TaskProvider.ULTIMATE_TODO.getTaskUri()), this.id),
                "vnd.android.cursor.item/vnd.customsolutions.tasks");
        return complete;
    }

    @Override
    public boolean hasDeadline() {
        // Only a strictly positive date counts as a deadline.
        return this.date > 0;
    }

    @Override
    public Intent getOnClickIntent(String clickAction) {
        final Intent showTasksIntent = new Intent(clickAction);
        // Always the ULTIMATE_TODO task URI with the id appended, whatever provider the base class
        // holds.
        showTasksIntent.setData(ContentUris.withAppendedId(Uri.parse(TaskProvider.ULTIMATE_TODO.getTaskUri()), this.id));
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showTasksIntent;
    }

    public static Intent getClickIntent(long id) {
        // Static form that always uses ACTION_VIEW, for when only an id is known.
        final Intent showTasksIntent = new Intent(Intent.ACTION_VIEW);
        showTasksIntent.setData(ContentUris.withAppendedId(Uri.parse(TaskProvider.ULTIMATE_TODO.getTaskUri()), id));
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showTasksIntent;
    }

    @Override
    public boolean getAllDay() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written as a one-element array, so the Parcel constructor must read into an array of
        // length 1 or readBooleanArray throws.
        out.writeBooleanArray(new boolean[]{completed});
    }

    protected UltimateTodoTask(Parcel in) {
        super(in);
        boolean[] bools = new boolean[1];
        in.readBooleanArray(bools);
        completed = bools[0];
    }
}
