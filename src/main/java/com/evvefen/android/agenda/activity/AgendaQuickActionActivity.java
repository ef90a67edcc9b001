/*
 * Shows a popup menu of actions for one agenda row and then runs the chosen action. The row
 * arrives as a flattened string extra, together with the name of the preference set that
 * configures click behaviour. onCreate unflattens the row, builds a ClickHelper from that
 * preference set, and fills a QuickAction whose items depend on the row type. The popup is only
 * shown in onAttachedToWindow, once the window exists. Each item handler starts an activity or
 * sends broadcasts, then finishes this activity.
 */
package com.evvefen.android.agenda.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.evvefen.android.agenda.ClickHelper;
import com.evvefen.android.agenda.R;
import com.evvefen.android.agenda.util.AgendaCommonHelpers;
import com.evvefen.android.commons.activity.AbstractQuickActionActivity;
import com.evvefen.android.commons.quickaction.ActionItem;
import com.evvefen.android.commons.quickaction.QuickAction;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.provider.task.Task;

public class AgendaQuickActionActivity extends AbstractQuickActionActivity {

    /**
     * Builds the view, edit and open intents from the preference set named by mPreferencesName; it
     * is created before the row is checked, so it exists even when the activity is about to
     * finish.
     */
    ClickHelper mClickHelper;
    DateRow mDateRow;
    String mPreferencesName;

    private static final String TAG = AgendaQuickActionActivity.class.getSimpleName();

    /**
     * These are menu positions, not action ids: the click handler compares them with pos, so they
     * must match the order in which prepareQuickAction adds the items.
     */
    private static final int VIEW = 0;
    private static final int EDIT = 1;
    private static final int OPEN = 2;
    private static final int COMPLETE_TASK = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initQuickAction();
    }

    private void initQuickAction() {
        Intent launchIntent = getIntent();
        Bundle extras = launchIntent.getExtras();
        String flatRow = null;

        if (extras != null) {
            // String.valueOf turns a missing key into the text "null" rather than a null
            // reference, so the preferences lookup below always gets a string.
            mPreferencesName = String.valueOf(extras.get("com.evvefen.android.preference.PREFERENCE_NAME"));
            flatRow = extras.getString("com.evvefen.android.agenda.EXTRA_DATE_ROW");
        }

        if (flatRow == null) {
            // finish() does not return from this method; execution continues, and the null check
            // on mDateRow below keeps the popup from being built.
            finish();
        } else {
            mDateRow = AgendaCommonHelpers.unflattenRow(flatRow);
            if (mDateRow == null) {
                finish();
            }
        }

        SharedPreferences preferences = SharedPreferencesManager.getSharedPreferencesManager()
                .getSharedPreferences(getApplicationContext(), mPreferencesName);

        mClickHelper = new ClickHelper(getApplicationContext(), preferences);

        // mDateRow is still null here when the extra was missing or could not be unflattened.
        if (mDateRow != null) {
            prepareQuickAction();
        } else {
            Log.d(TAG, "no row extra!");
            finish();
        }

    }

    private ActionItem getViewItem() {
        ActionItem addAction = new ActionItem();
        addAction.setTitle(getString(R.string.view));
        addAction.setIcon(getResources().getDrawable(R.drawable.ic_menu_view));
        return addAction;
    }

    private ActionItem getEditItem() {
        ActionItem addAction = new ActionItem();
        addAction.setTitle(getString(R.string.edit));
        addAction.setIcon(getResources().getDrawable(R.drawable.ic_menu_edit));
        return addAction;
    }

    private ActionItem getOpenItem() {
        ActionItem action = new ActionItem();
        action.setTitle(getString(R.string.open));
        action.setIcon(getResources().getDrawable(R.drawable.ic_menu_my_calendar));
        return action;
    }

    private ActionItem getCompleteItem() {
        ActionItem action = new ActionItem();
        action.setTitle(getString(R.string.complete));
        action.setIcon(getResources().getDrawable(R.drawable.ic_menu_mark));
        return action;
    }

    private void prepareQuickAction() {
        QuickAction quickAction = new QuickAction(this);

        // Events and the three contact-based types get View, Edit and Open at positions 0, 1 and
        // 2. Tasks get the same three items plus Complete at position 3. For CUSTOM the popup is
        // dropped, which leads to the toast and finish below. Any other type opens the row's own
        // view intent directly, and the popup remains set with no items.
        switch (mDateRow.type) {
            case EVENT:
                quickAction.addActionItem(getViewItem());
                quickAction.addActionItem(getEditItem());
                quickAction.addActionItem(getOpenItem());
                break;
            case TASK:
                quickAction.addActionItem(getViewItem());
                quickAction.addActionItem(getEditItem());
                quickAction.addActionItem(getOpenItem());
                // Complete is added only when the task reports that it can be completed, so
                // position 3 exists only in that case.
                if (((Task) mDateRow).isCompletable()) {
                    quickAction.addActionItem(getCompleteItem());
                }
                break;
            case ANNIVERSARY:
            case BIRTHDAY:
            case USER_ANNIVERSARY:
                quickAction.addActionItem(getViewItem());
                quickAction.addActionItem(getEditItem());
                quickAction.addActionItem(getOpenItem());
                break;
            case CUSTOM:
                quickAction = null;
                break;
            default:
                startActivity(mDateRow.getOnClickIntent(Intent.ACTION_VIEW));
                break;
        }

        if (quickAction != null) {
            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if (pos == VIEW) {
                        Intent intent = AgendaQuickActionActivity.this.mClickHelper.getRowClickIntent(mDateRow,
                                Intent.ACTION_VIEW);
                        // FLAG_ACTIVITY_NEW_TASK starts the target in its own task rather than
                        // inside this short-lived popup activity's task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else if (pos == EDIT) {
                        Intent intent = AgendaQuickActionActivity.this.mClickHelper.getRowClickIntent(mDateRow,
                                Intent.ACTION_EDIT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else if (pos == COMPLETE_TASK) {
                        // The type check guards the cast to Task, because a non-task row would
                        // fail it.
                        if (mDateRow.type == RowType.TASK) {
                            ((Task) mDateRow).isCompletable();
                            Intent i = ((Task) mDateRow).getCompleteIntent();
                            // The first broadcast is the task's own completion intent; the second
                            // is a generic TASK_COMPLETED notice that other receivers can react
                            // to.
                            sendBroadcast(i);

                            Intent completed = new Intent("com.evvefen.android.agenda.TASK_COMPLETED");
                            sendBroadcast(completed);
                        }
                        finish();
                    } else if (pos == OPEN) {
                        Intent intent;
                        // Open picks its target by row type: tasks use the task-application
                        // setting, birthdays and anniversaries open contacts, and everything else
                        // uses the calendar-application setting.
                        if (mDateRow.type == RowType.TASK) {
                            intent = AgendaQuickActionActivity.this.mClickHelper.getShowIntent(R.string.pref_show_task_application_uri);
                        } else if (mDateRow.type == RowType.BIRTHDAY
                                || mDateRow.type == RowType.USER_ANNIVERSARY
                                || mDateRow.type == RowType.ANNIVERSARY) {
                            intent = AgendaQuickActionActivity.this.mClickHelper.getShowContactsIntent();
                        } else {
                            intent = AgendaQuickActionActivity.this.mClickHelper.getShowIntent(R.string.pref_show_calendar_uri);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The configured application may no longer exist or may refuse the launch;
                        // either failure shows a toast, and the activity still finishes.
                        try {
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(AgendaQuickActionActivity.this, "Your calendar click application setting is invalid, please choose select one in the settings", Toast.LENGTH_SHORT).show();
                        } catch (SecurityException se) {
                            se.printStackTrace();
                            Toast.makeText(AgendaQuickActionActivity.this, "Your calendar click application setting is invalid, please choose select one in the settings", Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                }
            });

            setQuickAction(quickAction);
        } else {
            Toast.makeText(this, "Can't use this click action yet!", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Anchoring the popup needs a view that is already in a window. The null check covers the
        // paths where no popup was set and the activity is finishing.
        if (getQuickAction() != null) {
            getQuickAction().show(findViewById(R.id.window), getClickLocation());
        }
    }
}
