/*
 * Holds a task from whichever TaskProvider the caller passes in, along with its list id, status
 * and note text. Clicking sends the caller's action on the task's content URI, with the provider's
 * MIME type and the list id as a long "list" extra. The task is completable: getCompleteIntent
 * builds a custom-action intent that carries the id as a long "_id" extra. flattenToString appends
 * the list id to the base form, and the parcel code writes and reads the three extra fields after
 * the base ones, in the same order.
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

public class NotePadTask extends Task {
    public static final String PAID_VERSION_PACKAGE = "com.nononsenseapps.donate.NotePad";
    public static final int LIST_ID = 4;

    private static final String TAG = NotePadTask.class.getSimpleName();

    /**
     * Stored as an int, but widened to long wherever it is put into an intent extra.
     */
    public int listId;
    public String status;
    public String note;

    public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
        @Override
        public NotePadTask createFromParcel(Parcel in) {
            return new NotePadTask(in);
        }

        @Override
        public NotePadTask[] newArray(int size) {
            return new NotePadTask[size];
        }
    };

    public NotePadTask(String description, int color, long date, int id, int listId, String note, String status,
                       TaskProvider taskProvider) {
        super(description, color, date, id, taskProvider);
        this.listId = listId;
        this.note = note;
        this.status = status;
    }

    @Override
    public boolean hasDeadline() {
        return this.date >= 1;
    }

    @Override
    public Intent getOnClickIntent(String clickAction) {
        final Intent showTasksIntent = new Intent(clickAction);
        // setDataAndType sets both values together, because calling setData and setType one after
        // the other would clear the first value. For id 5 the data is the task URI with "/5"
        // appended.
        showTasksIntent.setDataAndType(ContentUris.withAppendedId(Uri.parse(taskProvider.getTaskUri()), this.id),
                taskProvider.getMimeType());
        showTasksIntent.putExtra("list", (long) this.listId);
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showTasksIntent;
    }

    @Override
    public boolean isCompletable() {
        return true;
    }

    @Override
    public Intent getCompleteIntent() {
        Intent intent = new Intent();
        intent.setAction("com.nononsenseapps.completenote");
        // Cast to long, so a receiver must read "_id" as a long extra.
        intent.putExtra("_id", (long) this.id);
        return intent;
    }

    /**
     * Static form that always uses the NOTEPAD provider and ACTION_EDIT, whatever provider an
     * instance would carry.
     */
    public static Intent getClickIntent(long id, long listId) {
        final Intent showTasksIntent = new Intent(Intent.ACTION_EDIT);
        showTasksIntent.setDataAndType(ContentUris.withAppendedId(Uri.parse(TaskProvider.NOTEPAD.getTaskUri()), id),
                TaskProvider.NOTEPAD.getMimeType());
        showTasksIntent.putExtra("list", listId);
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showTasksIntent;
    }

    @Override
    public boolean getAllDay() {
        return false;
    }

    @Override
    public String flattenToString() {
        // With a base string of "abc" and listId 7, the result is "abc,7".
        return super.flattenToString() +
                "," +
                "" + this.listId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must mirror the Parcel constructor: base fields, then listId, status, note.
        super.writeToParcel(out, flags);
        out.writeInt(listId);
        out.writeString(status);
        out.writeString(note);
    }

    protected NotePadTask(Parcel in) {
        super(in);
        listId = in.readInt();
        status = in.readString();
        note = in.readString();
    }
}
