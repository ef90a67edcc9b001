/*
 * Hierarchical task from the POCKET_INFORMANT provider that adds priority, start date, list id and
 * a has-time flag; parent id and indent are handled by HierarchicalTask. Click intents go to an
 * explicit component, built from the provider's package and edit class, and carry a scheme-less
 * data URI of the form "TableTask/<id>". The task is not completable. Parceling appends the four
 * extra fields after the hierarchical ones, and the boolean travels as a one-element array.
 */
package com.evvefen.android.provider.task.impl;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.task.HierarchicalTask;
import com.evvefen.android.provider.task.TaskProvider;

public class PocketInformantTask extends HierarchicalTask {
    public int priority;
    public long startDate;
    public int listId;
    public boolean hasTime;

    public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
        @Override
        public PocketInformantTask createFromParcel(Parcel in) {
            return new PocketInformantTask(in);
        }

        @Override
        public PocketInformantTask[] newArray(int size) {
            return new PocketInformantTask[size];
        }
    };

    public PocketInformantTask(String description, int color, int priority, long date, long startDate, int id,
                               int listId, int parentId, int indent, boolean hasTime) {
        super(description, color, date, id, TaskProvider.POCKET_INFORMANT, parentId, indent);
        this.priority = priority;
        this.startDate = startDate;
        this.listId = listId;
        this.hasTime = hasTime;
    }

    @Override
    public boolean hasDeadline() {
        // Only a strictly positive date counts as a deadline.
        return this.date > 0;
    }

    @Override
    public Intent getOnClickIntent(String clickAction) {
        Intent intent = new Intent();
        intent.setAction(clickAction);
        intent.addCategory("android.intent.category.DEFAULT");
        // An explicit component means only that activity is started, and the action and category
        // do not take part in resolving it.
        intent.setComponent(new ComponentName(taskProvider.getPackageName(), taskProvider.getEditClass()));
        // Uri.parse gives a relative URI with no scheme; for id 12 the data is "TableTask/12".
        intent.setData(Uri.parse("TableTask/" + this.id));
        // Together with NEW_TASK, RESET_TASK_IF_NEEDED resets the target's existing task when it
        // is brought to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    @Override
    public boolean isCompletable() {
        return false;
    }

    /**
     * Static form of the click intent that always uses ACTION_EDIT.
     */
    public static Intent getClickIntent(long id) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_EDIT);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setComponent(new ComponentName(TaskProvider.POCKET_INFORMANT.getPackageName(), TaskProvider.POCKET_INFORMANT.getEditClass()));
        intent.setData(Uri.parse("TableTask/" + id));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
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
        super.writeToParcel(out, flags);
        out.writeInt(priority);
        out.writeLong(startDate);
        out.writeInt(listId);
        // The flag is written as a one-element array, so the reading side must pass an array of
        // exactly that length.
        out.writeBooleanArray(new boolean[]{hasTime});
    }

    protected PocketInformantTask(Parcel in) {
        super(in);
        priority = in.readInt();
        startDate = in.readLong();
        listId = in.readInt();
        // The length must be 1 to match the written array; Parcel.readBooleanArray throws when the
        // lengths differ.
        boolean[] bools = new boolean[1];
        in.readBooleanArray(bools);
        hasTime = bools[0];
    }
}
