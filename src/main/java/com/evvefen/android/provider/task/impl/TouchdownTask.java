/*
 * Task for whichever provider the caller passes in, carrying a tag array and a uid; the class
 * defines no parcel code of its own. getOnClickIntent maps the caller's action onto one of two
 * custom actions and passes the id as an extra rather than as a data URI.
 */
package com.evvefen.android.provider.task.impl;

import android.content.Intent;

import com.evvefen.android.provider.task.Task;
import com.evvefen.android.provider.task.TaskProvider;

public class TouchdownTask extends Task {
    private static final String TAG = TouchdownTask.class.getSimpleName();

    /**
     * The first two constants are used as intent actions in getOnClickIntent, and the item-id
     * constant is used as the extra key.
     */
    public static final String EXTRA_TOUCHDOWN_EDIT_TASK = "windroid.EDIT_TASK";
    public static final String EXTRA_TOUCHDOWN_VIEW_TASK = "windroid.SHOW_TASK";
    public static final String EXTRA_TOUCHDOWN_ITEM_ID = "windroid.extra.ITEM_ID";
    public static final String EXTRA_TOUCHDOWN_OBJECT_ID = "windroid.extra.OBJECT_ID";

    String[] tags;
    public String uid;

    public TouchdownTask(String description, int color, int importance, long date,
                         int id, String[] tags, String uid, TaskProvider taskProvider) {
        super(description, color, date, id, taskProvider);
        this.tags = tags;
        this.uid = uid;
    }

    @Override
    public boolean hasDeadline() {
        // Only a strictly positive date counts as a deadline.
        return this.date > 0;
    }

    @Override
    public Intent getOnClickIntent(String clickAction) {
        final Intent showTasksIntent = new Intent(clickAction);
        // Only an exact ACTION_VIEW selects the view action; any other value, ACTION_EDIT
        // included, selects edit. The action given to the constructor is always overwritten, and a
        // null clickAction throws here.
        if (clickAction.equals(Intent.ACTION_VIEW)) {
            showTasksIntent.setAction(EXTRA_TOUCHDOWN_VIEW_TASK);
            showTasksIntent.putExtra(EXTRA_TOUCHDOWN_ITEM_ID, (long) this.id);
            // CLEAR_TOP with NEW_TASK finishes any activities above an already running instance of
            // the target, so it comes to the front instead of being stacked again.
            showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            showTasksIntent.setAction(EXTRA_TOUCHDOWN_EDIT_TASK);
            showTasksIntent.putExtra(EXTRA_TOUCHDOWN_ITEM_ID, (long) this.id);
            showTasksIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return showTasksIntent;
    }

    @Override
    public boolean isCompletable() {
        return false;
    }

    @Override
    public boolean getAllDay() {
        return false;
    }
}
