/*
 * Describes a hierarchical task from TaskProvider.DUE_TODAY that also holds a priority, a start
 * date and a list id. The instance click intent chooses EDIT or VIEW from the caller's action,
 * while the static one always uses VIEW. Both point at the fixed task content URI with the id
 * appended. The three extra fields are parceled after the HierarchicalTask fields, in a fixed
 * order.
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

public class DueTodayTask extends HierarchicalTask {
    public int priority;
    public long startDate;
    public int listId;

    /**
     * priority comes before date in the argument list. Only date feeds the base class and
     * hasDeadline; startDate and listId are just stored and parceled.
     */
    public DueTodayTask(String content, int color, int priority, long date, long startDate, int id, int listId, int parentId, int indent) {
        super(content, color, date, id, TaskProvider.DUE_TODAY, parentId, indent);
        this.priority = priority;
        this.startDate = startDate;
        this.listId = listId;
    }

    @Override
    public boolean hasDeadline() {
        return date > 0;
    }

    @Override
    public Intent getOnClickIntent(String action) {
        Intent showTaskIntent;
        // action must not be null; anything other than ACTION_EDIT opens the task for viewing.
        if (action.equals(Intent.ACTION_EDIT)) {
            showTaskIntent = new Intent(Intent.ACTION_EDIT);
        } else {
            showTaskIntent = new Intent(Intent.ACTION_VIEW);
        }
        // No activity flags are set here, unlike the other providers' builders that add
        // FLAG_ACTIVITY_NEW_TASK.
        showTaskIntent.setData(ContentUris.withAppendedId(Uri.parse("content://com.lakeridge.DueToday/task"), id));
        return showTaskIntent;
    }

    @Override
    public boolean isCompletable() {
        return false;
    }

    public static Intent getClickIntent(long id) {
        Intent showTaskIntent = new Intent(Intent.ACTION_VIEW);
        // Same URI as the VIEW branch of getOnClickIntent for a given id.
        showTaskIntent.setData(ContentUris.withAppendedId(Uri.parse("content://com.lakeridge.DueToday/task"), id));
        return showTaskIntent;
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
        // Writes priority, startDate, then listId, matching the read order in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(priority);
        dest.writeLong(startDate);
        dest.writeInt(listId);
    }

    protected DueTodayTask(Parcel in) {
        super(in);
        priority = in.readInt();
        startDate = in.readLong();
        listId = in.readInt();
    }

    public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
        @Override
        public DueTodayTask createFromParcel(Parcel in) {
            return new DueTodayTask(in);
        }

        @Override
        public DueTodayTask[] newArray(int size) {
            return new DueTodayTask[size];
        }
    };
}
