/*
 * Turns agenda clicks into intents using the preferences passed in. Row clicks go to the row's own
 * intent or to a quick-action popup, depending on the event click preference. Add actions open the
 * calendar event editor directly, or, with a task application switched on, a button popup whose
 * rows come from getButtonRows. Task intents use the first checked task provider, and show intents
 * fall back to the calendar at the current time.
 */
package com.evvefen.android.agenda;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.View;

import com.evvefen.android.agenda.model.ButtonRow;
import com.evvefen.android.agenda.util.AgendaCommonHelpers;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.TaskProviderUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds the intents behind clicks on agenda rows and buttons, from the preferences given to the
 * constructor.
 */
public class ClickHelper {

    /** The value of the row-click preference that opens the quick-action popup. */
    private static final String ROW_CLICK_QUICK_ACTION = "0";

    private final Context mContext;
    private final SharedPreferences mPreferences;
    /**
     * The preferences name handed to the quick-action popup so it reads the same preferences; null
     * with the two-argument constructor.
     */
    private final String mId;

    public ClickHelper(Context context, SharedPreferences preferences) {
        this(context, preferences, null);
    }

    public ClickHelper(Context context, SharedPreferences preferences, String id) {
        mContext = context;
        mPreferences = preferences;
        mId = id;
    }

    public Context getContext() {
        return mContext;
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }

    protected Intent getQuickActionIntent(DateRow row) {
        // The row travels flattened to a string. NO_HISTORY keeps the popup activity out of the
        // back stack once it is left.
        Intent intent = new Intent("com.evvefen.android.agenda.QUICK_ACTION");
        intent.putExtra("com.evvefen.android.agenda.EXTRA_DATE_ROW", row.flattenToString());
        intent.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", mId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    /**
     * A row click views the row, or opens the quick-action popup when the event click preference
     * asks for the menu.
     */
    public Intent getRowClickIntent(DateRow row) {
        // Only the value "0" opens the popup; any other value, or none, views the row.
        if (ROW_CLICK_QUICK_ACTION.equals(mPreferences.getString(
                mContext.getString(R.string.pref_event_click_action_uri), null))) {
            return getQuickActionIntent(row);
        }
        return getRowClickIntent(row, Intent.ACTION_VIEW);
    }

    public Intent getRowClickIntent(DateRow row, String action) {
        return row.getOnClickIntent(action);
    }

    /**
     * The application that the pref_show_* preference names by package, or else the calendar (for
     * tasks, the list of the first task application switched on).
     */
    public Intent getShowIntent(int prefKeyResId) {
        // The preference value is used as a package name whose launch intent is taken. A missing
        // preference or a package without a launch intent gives null.
        String packageName = mPreferences.getString(mContext.getString(prefKeyResId), null);
        Intent intent = packageName == null ? null
                : mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        // Only the task-application key falls back to a task list, and only while tasks are in
        // use; other keys go straight to the calendar.
        if (intent == null && prefKeyResId == R.string.pref_show_task_application_uri && hasTaskProvider()) {
            // Takes index 0 of the checked providers and joins its list class to its package name
            // as given.
            TaskProvider provider = TaskProviderUtils.getCheckedTaskProviders(mPreferences).get(0);
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(provider.getPackageName(), provider.getPackageName() + provider.getListClass());
        }
        return intent != null ? intent : getDefaultCalendarIntent();
    }

    public Intent getDefaultCalendarIntent() {
        // The calendar's time uri takes milliseconds, so this opens the calendar at the current
        // moment.
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://com.android.calendar/time/" + System.currentTimeMillis()));
    }

    public long getNewEventEndTime(long startTime) {
        // New events last one hour by default; a start at 10:00 ends at 11:00.
        return startTime + DateUtils.HOUR_IN_MILLIS;
    }

    public boolean hasTaskProvider() {
        return AgendaCommonHelpers.useTasks(mPreferences);
    }

    public Intent getAddEventIntent(long startTime) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // The beginTime and endTime extras are epoch milliseconds, like startTime.
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("beginTime", startTime);
        intent.putExtra("endTime", getNewEventEndTime(startTime));
        return intent;
    }

    /**
     * Opens the editor of the first task application switched on.
     */
    public Intent getAddTaskIntent() {
        // Takes index 0 of the checked providers, so callers reach this only while hasTaskProvider
        // is true, as getButtonRows does.
        TaskProvider provider = TaskProviderUtils.getCheckedTaskProviders(mPreferences).get(0);
        String editClass = provider.getEditClass();
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setClassName(provider.getPackageName(),
                editClass.startsWith(".") ? provider.getPackageName() + editClass : editClass);
        return intent;
    }

    public Intent getShowContactsIntent() {
        return new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
    }

    /**
     * The event editor, or, when a task application is on, a popup to choose between a new event
     * and a new task.
     */
    public Intent getAddIntent(long startTime) {
        if (!hasTaskProvider()) {
            return getAddEventIntent(startTime);
        }
        // The popup receives the same buttons as getButtonRows without "show tasks", with
        // startTime as the event start.
        Intent intent = new Intent("com.fenrevel.UberButton");
        intent.putParcelableArrayListExtra("com.fenrevel.agenda.EXTRA_BUTTON_ARRAY", getButtonRows(startTime, false));
        return intent;
    }

    public Intent getAddIntent(View view) {
        long now = System.currentTimeMillis();
        return getAddIntent(view, now, getNewEventEndTime(now));
    }

    public Intent getAddIntent(View view, long startTime, long endTime) {
        Intent intent = getAddIntent(startTime);
        // Only the plain event editor takes the given end time in place of the one-hour default;
        // the popup intent does not.
        if (intent.getAction().equals(Intent.ACTION_EDIT)) {
            intent.putExtra("endTime", endTime);
        }
        if (view != null) {
            // Source bounds tell the started activity where the tap was;
            // AbstractQuickActionActivity returns them from getClickLocation.
            intent.setSourceBounds(getRect(view));
        }
        return intent;
    }

    public PendingIntent getAddPendingIntent() {
        Intent intent = getAddIntent(System.currentTimeMillis());
        // NEW_TASK lets the intent start an activity from a context that is not an activity.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with request code
        // 0, so the start time stays current.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Add event; with a task application on, add task and, if asked, show tasks.
     */
    public Collection<ButtonRow> getButtonRows(boolean showTasks) {
        return getButtonRows(System.currentTimeMillis(), showTasks);
    }

    /**
     * The order is add event, add task, then show tasks; without a task provider the list holds
     * only add event.
     */
    private ArrayList<ButtonRow> getButtonRows(long startTime, boolean showTasks) {
        ArrayList<ButtonRow> rows = new ArrayList<ButtonRow>();
        rows.add(new ButtonRow(mContext.getString(R.string.text_add_event), R.drawable.ic_menu_add,
                getAddEventIntent(startTime)));
        if (hasTaskProvider()) {
            rows.add(new ButtonRow(mContext.getString(R.string.text_add_task), R.drawable.ic_menu_add,
                    getAddTaskIntent()));
            if (showTasks) {
                rows.add(new ButtonRow(mContext.getString(R.string.text_show_tasks), R.drawable.ic_menu_agenda,
                        getShowIntent(R.string.pref_show_task_application_uri)));
            }
        }
        return rows;
    }

    /**
     * The view's bounds on the screen.
     */
    public Rect getRect(View view) {
        int[] location = new int[2];
        // getLocationOnScreen fills x then y, and the rect spans the view's width and height from
        // there. A 100x40 view at (10, 200) gives (10, 200, 110, 240).
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
