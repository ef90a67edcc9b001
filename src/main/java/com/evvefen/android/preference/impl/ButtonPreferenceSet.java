/*
 * Adds a button-action choice to the widget background preference set. After the parent's
 * preferences are initialized, an integer list preference keyed by the set's key plus
 * "_button_action" is added at order 0. The inherited skin selection is then moved to order 1,
 * right behind it.
 */
package com.evvefen.android.preference.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.evvefen.android.Dimensions;
import com.evvefen.android.preference.IntegerListPreference;
import com.evvefen.android.preference.R;

import java.util.Map;

public class ButtonPreferenceSet extends WidgetBackgroundPreferenceSet {

	
	/**
	 * Key suffix for the action choice: a set keyed "header" stores its action under
	 * "header_button_action".
	 */
	public static final String BUTTON_ACTION_KEY = "_button_action";
	public static final int CLICK_ACTION_ADD_EVENT = 0;
	public static final int CLICK_ACTION_ADD_TASK = 1;
	public static final int CLICK_ACTION_ADD_CHOICE = 2;
	public static final int CLICK_ACTION_OPEN_CALENDAR = 3;
	public static final int CLICK_ACTION_OPEN_QA = 4;
	public static final int CLICK_ACTION_OPEN_QA_CHOOSER = 5;
	public static final int CLICK_ACTION_SETTINGS = 6;
	public static final int CLICK_ACTION_REFRESH = 7;
	public static final int CLICK_ACTION_SHARE = 8;
	public static final int CLICK_ACTION_SHOW_EVENT = 9;
	public static final int CLICK_ACTION_TOGGLE_WIDGET_SLEEP = 10;

	protected IntegerListPreference buttonActionPreference;
	
	public ButtonPreferenceSet(Context context, AttributeSet attrs,
			Map<String, Object> defaults, Dimensions minimumDimensions) {
		super(context, attrs, defaults,minimumDimensions);
	}
	
	@Override
	protected void initializePreferences(Map<String, Object> defaults) {
		// The parent's setup runs first, and the skin selection reordered at the end is used only
		// after it.
		super.initializePreferences(defaults);
		buttonActionPreference = new IntegerListPreference(getContext());
		buttonActionPreference.setKey(getKey()+BUTTON_ACTION_KEY);
		buttonActionPreference.setTitle(R.string.pref_button_action_title);
		buttonActionPreference.setSummary(R.string.pref_button_action_summary);
		buttonActionPreference.setEntries(R.array.array_button_action_entries);
		buttonActionPreference.setEntryValues(R.array.array_button_action_values);
		buttonActionPreference.setOrder(0);

		
		addPreference(buttonActionPreference);
		
		// the button action comes first, the skin selection right after it
		skinSelection.setOrder(1);
	}
}
