/*
 * Shows the calendar provider preference screen. On creation it loads the preference layout, fills
 * the multi-select provider list with the providers found on the device, and checks the ones
 * stored under the provider key in the "global" preferences, falling back to a default resource
 * string when nothing is stored. When a change reaches onPreferenceChange, a new value for that
 * key is written back to the same "global" store.
 */
package com.evvefen.android.agenda.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.Preference;

import com.evvefen.android.agenda.ActivityHelper;
import com.evvefen.android.agenda.R;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.preference.activity.AbstractBasePreferenceActivity;
import com.evvefen.android.provider.calendar.CalendarUtils;
import com.threefiftynice.android.preference.ListPreferenceMultiSelect;

public class CalendarListPreferences extends AbstractBasePreferenceActivity
	implements Preference.OnPreferenceChangeListener { 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences must be inflated before initializeCalendarProviderList runs, because
		// findPreference only finds preferences that have already been added.
		addPreferencesFromResource(R.xml.calendar_list_preferences);
		initializeCalendarProviderList();
		
		ActivityHelper mActivityHelper = new ActivityHelper(this);
		mActivityHelper.initSupportActionBar(getSupportActionBar(), getPreferencesName());
	}
	
	private void initializeCalendarProviderList() {
		ListPreferenceMultiSelect calendarProvider = (ListPreferenceMultiSelect)findPreference(getString(R.string.select_calendar_providers_uri));
		final CharSequence[][] availableProviders = CalendarUtils.getAvailableCalendarProviderArrays(getApplicationContext());
		// Index 0 supplies the display entries and index 1 the matching values, so both arrays
		// must stay the same length and in the same order.
		calendarProvider.setEntries(availableProviders[0]);
		calendarProvider.setEntryValues(availableProviders[1]);
		final String selected = SharedPreferencesManager.getSharedPreferencesManager()
				.getSharedPreferences(getApplicationContext(), "global")
				.getString(getString(R.string.select_calendar_providers_uri), getString(R.string.select_calendar_providers_default));
		// The stored string is decoded with the same ListPreferenceMultiSelect class that encodes
		// the value when it is saved.
		final String[] values = ListPreferenceMultiSelect.parseStoredValue(selected);
		calendarProvider.setCheckedValues(values);
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public boolean onPreferenceChange(Preference preference, Object o) {
		final String key = preference.getKey();
		// Only the provider key is copied into "global", and returning true still lets the
		// preference framework accept every change.
		if (key != null && key.equals(getString(R.string.select_calendar_providers_uri))) {
			SharedPreferencesManager
				.getSharedPreferencesManager()
				.getSharedPreferences(getApplicationContext(), "global")
				.edit()
				.putString(key, o.toString())
				.commit();
		}
		return true;
	}

}
