/*
 * Describes a hierarchical task from TaskProvider.DTG_GTD with notes, priority, importance and an
 * importance colour. Both the open intent and the completion intent point at the provider's task
 * URI with this id appended. Opening picks EDIT or VIEW from the caller's action, and completion
 * uses an action string built from AUTHORITY. Four extra fields are parceled after the
 * HierarchicalTask fields.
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

public class DTGGTDTask extends HierarchicalTask {
    /**
     * Used only as the prefix of the completion action string.
     */
    private static final String AUTHORITY = "dgt.gtd.plugin.pure.dataprovider";

    String notes;
    int priority;
    int importance;
    int importanceColor;

    public DTGGTDTask(String title, int color, long date, long id, long parentId, int indentLevel, String notes, int priority, int importance, int importanceColor) {
        // id and parentId are cast from long to int, so values above Integer.MAX_VALUE wrap
        // around.
        super(title, color, date, (int)id, TaskProvider.DTG_GTD, (int) parentId, indentLevel);
        this.notes = notes;
        this.priority = priority;
        this.importance = importance;
        this.importanceColor = importanceColor;
    }

    @Override
    public boolean hasDeadline() {
        return date > 0;
    }

    @Override
    public boolean isCompletable() {
        return true;
    }

    @Override
    public Intent getOnClickIntent(String action) {
        Intent showTaskIntent;
        // action must not be null, or equals throws NullPointerException; any action other than
        // ACTION_EDIT gives a VIEW intent.
        if (action.equals(Intent.ACTION_EDIT)) {
            showTaskIntent = new Intent(Intent.ACTION_EDIT);
        } else {
            showTaskIntent = new Intent(Intent.ACTION_VIEW);
        }
        showTaskIntent.setData(ContentUris.withAppendedId(Uri.parse(TaskProvider.DTG_GTD.getTaskUri()), id));
        return showTaskIntent;
    }

    @Override
    public Intent getCompleteIntent() {
        // The action is AUTHORITY followed by ".ACTION_COMPLETE", and the data matches the open
        // intent. Example: id 42 gives the task URI ending in "/42".
        Intent complete = new Intent(AUTHORITY + ".ACTION_COMPLETE");
        complete.setData(ContentUris.withAppendedId(Uri.parse(TaskProvider.DTG_GTD.getTaskUri()), id));
        return complete;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes priority, importance, importanceColor, then notes, the same order the Parcel
        // constructor reads.
        super.writeToParcel(dest, flags);
        dest.writeInt(priority);
        dest.writeInt(importance);
        dest.writeInt(importanceColor);
        dest.writeString(notes);
    }

    protected DTGGTDTask(Parcel in) {
        super(in);
        priority = in.readInt();
        importance = in.readInt();
        importanceColor = in.readInt();
        notes = in.readString();
    }

    public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
        @Override
        public DTGGTDTask createFromParcel(Parcel in) {
            return new DTGGTDTask(in);
        }

        @Override
        public DTGGTDTask[] newArray(int size) {
            return new DTGGTDTask[size];
        }
    };
}
