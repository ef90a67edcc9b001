package com.evvefen.android.agenda.activity;

import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evvefen.android.agenda.R;
import com.evvefen.android.preference.activity.AbstractBasePreferenceActivity;

/**
 * The data sources of one set of preferences: entries that open the calendar list, the task
 * settings and the birthday settings, which each application opens its own way.
 */
public abstract class DataSourceSettingsActivity extends AbstractBasePreferenceActivity {

	@Override
	protected void addPreferences() {
		super.addPreferences();
		addPreferencesFromResource(R.xml.data_source_preferences);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		if (getString(R.string.calendar_list_uri).equals(key)) {
			startWidgetCalendarListActivity();
			return true;
		} else if (getString(R.string.task_settings_uri).equals(key)) {
			startTaskActivity();
			return true;
		} else if (getString(R.string.anniversary_settings_uri).equals(key)) {
			startAnniversaryActivity();
			return true;
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	protected abstract void startWidgetCalendarListActivity();

	protected abstract void startTaskActivity();

	protected abstract void startAnniversaryActivity();
}
