/*
 * Describes a task from TaskProvider.CALENGOO with a completed flag and notes. Both the instance
 * and the static click intents fire ACTION_EDIT with the id as a long extra under EXTRA_ID, so
 * they open the same editor for the same id. Parceling adds the flag and the notes after the base
 * Task fields, in the order the Parcel constructor reads them back.
 */
package com.evvefen.android.provider.task.impl;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.task.Task;
import com.evvefen.android.provider.task.TaskProvider;

/**
 * Class that represents a CALENGOO task
 */
public class CalengooTask extends Task {
    /**
     * These are public and not final, so any change to them alters every intent built afterwards.
     */
    public static String EXTRA_ID = "taskPk";
    public static String ACTION_EDIT = "com.calengoo.android.TASK_EDIT";

    boolean completed;
    String notes;

    /**
     * end becomes the base Task date, which hasDeadline checks.
     */
    public CalengooTask(String title, int color, long end, int id, boolean completed, String notes) {
        super(title, color, end, id, TaskProvider.CALENGOO);

        this.completed = completed;
        this.notes = notes;
    }

    @Override
    public boolean hasDeadline() {
        return date > 0;
    }

    @Override
    public Intent getOnClickIntent(String action) {
        // An implicit intent with only an action string and an extra; no class or data URI is set.
        Intent showTasksIntent = new Intent(ACTION_EDIT);
        showTasksIntent.putExtra(EXTRA_ID, (long) id);
        showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showTasksIntent;
    }

    @Override
    public boolean isCompletable() {
        return false;
    }

    /**
     *  ID is Calengoo's ID.
     */
    public static Intent getClickIntent(long id) {
        // Static, so a caller holding just a long id can build the intent without an instance; it
        // matches getOnClickIntent for the same id.
        Intent showTasksIntent = new Intent(ACTION_EDIT);
        showTasksIntent.putExtra(EXTRA_ID, id);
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
        // The flag is written as a one-element boolean array, so the read side must allocate an
        // array of length 1 to match.
        dest.writeBooleanArray(new boolean[]{completed});
        dest.writeString(notes);
    }

    protected CalengooTask(Parcel in) {
        super(in);
        boolean[] completedArray = new boolean[1];
        in.readBooleanArray(completedArray);
        completed = completedArray[0];
        // Notes come after the flag, mirroring the write order.
        notes = in.readString();
    }

    public static final Parcelable.Creator<DateRow> CREATOR = new Parcelable.Creator<DateRow>() {
        @Override
        public CalengooTask createFromParcel(Parcel in) {
            return new CalengooTask(in);
        }

        @Override
        public CalengooTask[] newArray(int size) {
            return new CalengooTask[size];
        }
    };
}
