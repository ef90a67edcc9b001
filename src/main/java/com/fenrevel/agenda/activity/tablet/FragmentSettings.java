package com.fenrevel.agenda.activity.tablet;

import android.content.Intent;
import android.os.Bundle;

import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.activity.Settings2;
import com.fenrevel.agenda.service.UpdateService;

import java.util.List;

/**
 * The widget settings on tablets: headers (themes, data sources, refresh, this widget, appearance,
 * toolbars) whose fragments edit the preferences this activity was started with.
 */
public class FragmentSettings extends AWBaseTabletPreferenceActivity {

	/**
	 * Each header edits this activity's preferences, but for one that names its own (refresh:
	 * the shared ones).
	 */
	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.prefs_headers_aw, target);
		for (Header header : target) {
			if (header.fragmentArguments == null) {
				header.fragmentArguments = new Bundle();
			}
			if (!header.fragmentArguments.containsKey(SharedPreferencesManager.EXTRA_PREFERENCE_NAME)) {
				header.fragmentArguments.putString(SharedPreferencesManager.EXTRA_PREFERENCE_NAME, getPreferencesName());
			}
			if (header.intent != null) {
				header.intent.putExtra(SharedPreferencesManager.EXTRA_PREFERENCE_NAME, getPreferencesName());
			}
		}
	}

	/**
	 * Leaving the settings updates every widget and sets the refresh alarm again, as Settings2
	 * does on phones.
	 */
	@Override
	public void onPause() {
		SharedPreferencesManager.getSharedPreferencesManager().clearCache();
		UpdateService.startUpdating(getApplicationContext(), new Intent("com.fenrevel.agenda.ACTION_UPDATE_ALL_WIDGETS"), null);
		Settings2.initAutoRefresh(this);
		super.onPause();
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return fragmentName.startsWith(FragmentSettings.class.getPackage().getName());
	}

	@Override
	protected void restartActivity() {
		finish();
		Intent intent = new Intent(getApplicationContext(), FragmentSettings.class);
		intent.putExtra(SharedPreferencesManager.EXTRA_PREFERENCE_NAME, getPreferencesName());
		startActivity(intent);
	}
}
