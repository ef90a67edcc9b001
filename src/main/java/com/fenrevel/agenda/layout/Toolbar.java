/*
 * Shows and wires the buttons of one widget toolbar from a multi-select preference. The
 * constructor loads the selected values; applyButtonVisibilityAndIntents then hides every toolbar
 * view and shows only the selected ones, each with a click PendingIntent built by
 * AgendaWidgetClickHelper. mToolbarResources is indexed by row (BUTTON_1 to BUTTON_DATE_CONTAINER)
 * and then column (ID, ACTION, DEFAULT), and mElements holds the preference key and default
 * resource ids.
 */
package com.fenrevel.agenda.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.fenrevel.agenda.R;
import com.fenrevel.agenda.layout.util.AgendaWidgetClickHelper;
import com.fenrevel.agenda.util.AWPreferenceUtils;
import com.threefiftynice.android.preference.ListPreferenceMultiSelect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Toolbar {

	private static final String TAG = "Toolbar";

	private int mAppWidgetId;

	private Context mContext;
	private SharedPreferences mSharedPreferences;
	private AgendaWidgetClickHelper agendaWidgetClickHelper;

	/**
	 * Set to true once the date button is shown; nothing in this class sets it back to false.
	 */
	public boolean hasDate = false;

	/**
	 * Needs at least five rows, because BUTTON_DATE_CONTAINER (4) is read directly.
	 */
	int[][] mToolbarResources;
	int[] mElements;
	private List<String> toolbarValues;

	public static final int ID = 0;
	public static final int ACTION = 1;
	public static final int DEFAULT = 2;
	public static final int IMAGE_RESOURCE = 3;
	public static final int BUTTON_1 = 0;
	public static final int BUTTON_2 = 1;
	public static final int BUTTON_3 = 2;
	public static final int BUTTON_DATE = 3;
	public static final int BUTTON_DATE_CONTAINER = 4;
	/**
	 * mElements[] indices
	 */
	public static final int TOOLBAR_ELEMENTS = 0;
	public static final int TOOLBAR_DEFAULTS = 1;
	public static final int BOTTOM_TOOLBAR = 1;
	public static final int TOP_TOOLBAR = 0;

	public Toolbar(Context context, int appWidgetId, int[][] toolbar, int[] elements) {
		mAppWidgetId = appWidgetId;
		mContext = context;
		mSharedPreferences = AWPreferenceUtils.fetchPreferences(mContext, mAppWidgetId);
		agendaWidgetClickHelper = new AgendaWidgetClickHelper(context,
				mSharedPreferences, appWidgetId);

		mToolbarResources = toolbar;
		mElements = elements;
		setButtonsFromPreferences();
	}

	/**
	 * If parseStoredValue returns null, toolbarValues stays null and
	 * applyButtonVisibilityAndIntents leaves every toolbar view hidden.
	 */
	private void setButtonsFromPreferences() {
		String[] values =
			ListPreferenceMultiSelect.parseStoredValue(mSharedPreferences.getString(
			mContext.getResources().getString(mElements[TOOLBAR_ELEMENTS]),
			mContext.getString(mElements[TOOLBAR_DEFAULTS])));
		if (values != null) {
			toolbarValues = Arrays.asList(values);
		}
	}

	public void applyButtonVisibilityAndIntents(RemoteViews remoteViews) {
		// hide all toolbar items
		for (int i = 0; i < mToolbarResources.length; i++) {
			remoteViews.setViewVisibility(mToolbarResources[i][ID], View.GONE);
		}
		
		if (toolbarValues != null) {
			/*
			 * If "all" is selected then apply all toolbar buttons
			 */
			if (toolbarValues.contains(mContext.getString(R.string.array_all_value))) {
				toolbarValues = new ArrayList<String>();
				toolbarValues.add(mContext.getString(R.string.array_date_value));
				toolbarValues.add(mContext.getString(R.string.array_add_value));
				toolbarValues.add(mContext.getString(R.string.array_settings_value));
				toolbarValues.add(mContext.getString(R.string.array_refresh_value));
			}
			
			for (String string : toolbarValues) {
				if (string.equals(mContext.getString(R.string.array_add_value))) {
					remoteViews.setViewVisibility(mToolbarResources[BUTTON_1][ID], View.VISIBLE);
					// The chosen action is stored as a string and parsed with Integer.parseInt, so
					// a non-numeric stored value throws NumberFormatException.
					remoteViews.setOnClickPendingIntent(mToolbarResources[BUTTON_1][ID],
							agendaWidgetClickHelper.mapButtonPreferenceToIntent(
								Integer.parseInt(mSharedPreferences.getString(mContext.getString(mToolbarResources[BUTTON_1][ACTION]),
								mContext.getString(mToolbarResources[BUTTON_1][DEFAULT])))));
				} else if (string.equals(mContext.getString(R.string.array_settings_value))) {
					remoteViews.setViewVisibility(mToolbarResources[BUTTON_2][ID], View.VISIBLE);
					remoteViews.setOnClickPendingIntent(mToolbarResources[BUTTON_2][ID],
							agendaWidgetClickHelper.mapButtonPreferenceToIntent(
							Integer.parseInt(mSharedPreferences.getString(mContext.getString(
									mToolbarResources[BUTTON_2][ACTION]),
									mContext.getString(mToolbarResources[BUTTON_2][DEFAULT])))));
				} else if (string.equals(mContext.getString(R.string.array_refresh_value))) {
					remoteViews.setViewVisibility(mToolbarResources[BUTTON_3][ID], View.VISIBLE);
					remoteViews.setOnClickPendingIntent(mToolbarResources[BUTTON_3][ID],
							agendaWidgetClickHelper.mapButtonPreferenceToIntent(
							Integer.parseInt(mSharedPreferences.getString(mContext.getString(mToolbarResources[BUTTON_3][ACTION]), mContext.getString(mToolbarResources[BUTTON_3][DEFAULT])))));
				} else if (string.equals(mContext.getString(R.string.array_date_value))) {
					remoteViews.setViewVisibility(mToolbarResources[BUTTON_DATE][ID], View.VISIBLE);
					// The date button always uses action 5 and never reads its ACTION or DEFAULT
					// preference.
					remoteViews.setOnClickPendingIntent(mToolbarResources[BUTTON_DATE][ID],
							agendaWidgetClickHelper.mapButtonPreferenceToIntent(5));
					hasDate = true;
				}
				
				// update visibility for the button container
				remoteViews.setViewVisibility(mToolbarResources[BUTTON_DATE_CONTAINER][ID],
						View.VISIBLE);
			}
		}
	}
}
