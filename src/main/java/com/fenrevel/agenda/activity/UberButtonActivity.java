/*
 * Shows a quick-action popup of widget buttons and carries out the one the user picks. onCreate
 * reads the widget id, loads that widget's preferences and gets the button rows either straight
 * from the launch extras or, for add data, from AgendaWidgetClickHelper's add intent, which may
 * instead be an edit intent that is launched directly. With no rows the activity finishes at once;
 * otherwise initQuickAction stores each row's intent as a URI string in its action item. A click
 * parses that string back and either broadcasts it, flips the today toggle and updates widgets, or
 * starts it as an activity, after which the activity finishes.
 */
package com.fenrevel.agenda.activity;

import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.widget.Toast;

import com.evvefen.android.agenda.compat.APIWrapper;
import com.evvefen.android.agenda.model.ButtonRow;
import com.evvefen.android.commons.activity.AbstractQuickActionActivity;
import com.evvefen.android.commons.quickaction.ActionItem;
import com.evvefen.android.commons.quickaction.QuickAction;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.data.Agenda;
import com.fenrevel.agenda.layout.util.AgendaWidgetClickHelper;
import com.fenrevel.agenda.service.UpdateService;
import com.fenrevel.agenda.util.AWPreferenceUtils;

import java.net.URISyntaxException;
import java.util.List;

public class UberButtonActivity extends AbstractQuickActionActivity {
	
	private static final String TAG = "UberButtonActivity";
	
	/**
	 * Button rows shown in the popup; null or empty means there is nothing to show.
	 */
	List<ButtonRow> mRows;
	SharedPreferences mPrefs;
	/**
	 * Widget whose preferences are read and updated; 0 if the launch extras lack the id.
	 */
	int mAppWidgetId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt("appWidgetId", 0);
		}

        mPrefs = AWPreferenceUtils.fetchPreferences(getApplicationContext(), mAppWidgetId);

		// The add-data string is parsed as an intent URI; a parse failure leaves addData null,
		// mRows stays unset and the activity finishes below.
		if (intent.getExtras().containsKey("com.fenrevel.agenda.extra.EXTRA_ADD_DATA")) {
			Intent addData = null;
			try {
				addData = APIWrapper.parseUri(intent.getExtras().getString("com.fenrevel.agenda.extra.EXTRA_ADD_DATA"),
                    Intent.URI_INTENT_SCHEME);
			} catch (URISyntaxException e) {
				// not an intent
			}
			if (addData != null) {
				 // Falls back to the current time when the add data carries no event begin time.
				 long startTime = addData.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, System.currentTimeMillis());
                 AgendaWidgetClickHelper clickHelper = new AgendaWidgetClickHelper(this, mPrefs, mAppWidgetId);
                 Intent addIntent = clickHelper.getAddIntent(startTime);
                 // The add intent either carries a button array to choose from or is an edit
                 // intent launched directly; in any other case mRows stays null.
                 if (addIntent.hasExtra("com.fenrevel.agenda.EXTRA_BUTTON_ARRAY")) {
                    mRows = addIntent.getExtras().getParcelableArrayList("com.fenrevel.agenda.EXTRA_BUTTON_ARRAY");
                 } else if (addIntent.getAction() != null && addIntent.getAction().equals(Intent.ACTION_EDIT)) {
                    startActivity(addIntent);
                    finish();
                 }
			}
		} else {
			mRows = extras.getParcelableArrayList("com.fenrevel.agenda.EXTRA_BUTTON_ARRAY");
		}
		// Nothing to show, so the activity closes without building a popup.
		if (mRows == null || mRows.size() <= 0) {
			finish();
			return;
		} else {
			initQuickAction();
		}
	}
	
	/**
	 * The row's intent is flattened to an intent URI string under EXTRA_INTENT so the click
	 * handler can rebuild it with Intent.parseUri.
	 */
	private ActionItem createActionItem(ButtonRow row) {
		ActionItem action = new ActionItem();
		action.setTitle(row.title);
		action.setIcon(this.getResources().getDrawable(row.iconResourceId));
		Bundle intentBundle = new Bundle();
		intentBundle.putString(Intent.EXTRA_INTENT, row.intent.toUri(Intent.URI_INTENT_SCHEME));
		action.setExtras(intentBundle);
		return action;
	}
	
	private void initQuickAction() {
		QuickAction quickAction = new QuickAction(this, 1);
		for (ButtonRow row : mRows) {
			quickAction.addActionItem(createActionItem(row));
		}
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				Intent intent = null;
				try {
					intent = Intent.parseUri(source.getActionItem(pos).getExtras().getString(Intent.EXTRA_INTENT),
                        Intent.URI_INTENT_SCHEME);
				} catch (URISyntaxException e) {
					e.printStackTrace();
					UberButtonActivity.this.finish();
				}
				// A missing action becomes an empty string, so the equals checks below need no
				// null test and fall through to the activity branch.
				String action = intent.getAction() == null ? "" : intent.getAction();
				try {
					// Widget updates are broadcast rather than started as an activity.
					if (action.equals("com.fenrevel.agenda.ACTION_UPDATE_WIDGET")) {
						UberButtonActivity.this.getApplicationContext().sendBroadcast(intent);
					}
					else if (action.equals("com.fenrevel.agenda.ACTION_TOGGLE_TODAY")) {
						// Flips the past refresh value between "-1" and "0": "-1" becomes "0",
						// while "0", a missing value (read as "0") or any other value such as "3"
						// becomes "-1".
						SharedPreferences.Editor editor = mPrefs.edit();
						if (mPrefs.getString(getString(R.string.past_refresh_uri), "0").equals("-1")) {
							editor.putString(getString(R.string.past_refresh_uri), "0");
						} else {
							editor.putString(getString(R.string.past_refresh_uri), "-1");
						}
						editor.commit();
                        // A known widget id updates only that widget; otherwise every widget is
                        // updated.
                        if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                            UpdateService.startUpdateService(UberButtonActivity.this.getApplicationContext(), mAppWidgetId);
                        } else {
                            UpdateService.startUpdating(getApplicationContext(),
                                    new Intent("com.fenrevel.agenda.ACTION_UPDATE_ALL_WIDGETS"), null);
                        }
					}
					else if (action.equals("com.fenrevel.agenda.action.ACTION_SWITCH_LAYOUT")) {
						// Layout switching is broadcast only in plus builds; other builds show a
						// toast.
						if (Agenda.plusVersion(getPackageName())) {
							UberButtonActivity.this.getApplicationContext().sendBroadcast(intent);
						} else {
							Toast.makeText(UberButtonActivity.this, R.string.plus_required, Toast.LENGTH_SHORT).show();
						}
					}
					else {
						// NEW_TASK is needed because the activity is started from the application
						// context, not from this activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
						    getApplicationContext().startActivity(intent);
						} catch (SecurityException e) {
							e.printStackTrace();
						    Toast.makeText(UberButtonActivity.this, R.string.cannot_open_activity, Toast.LENGTH_SHORT).show();
						} catch (ActivityNotFoundException anf) {
							anf.printStackTrace();
							Toast.makeText(UberButtonActivity.this, R.string.cannot_open_activity, Toast.LENGTH_SHORT).show();
					    }
					}
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), "This button is broken, please contact the developer", Toast.LENGTH_LONG);
				}
				// The popup activity closes after every click, whichever branch ran.
				UberButtonActivity.this.finish();
				
			}
		});
		quickAction.setAnimStyle(4);
		setQuickAction(quickAction);
	}
	
	@Override
	public void onAttachedToWindow() {
		// The popup is shown here rather than in onCreate so its anchor view is attached to a
		// window, positioned at the click location passed to this activity.
		super.onAttachedToWindow();
		if (getQuickAction() != null)
			getQuickAction().show(findViewById(R.id.window), getClickLocation());
	}

}
