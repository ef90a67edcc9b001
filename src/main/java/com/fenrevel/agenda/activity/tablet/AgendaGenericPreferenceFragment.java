package com.fenrevel.agenda.activity.tablet;

import android.content.SharedPreferences;

import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.preference.fragment.GenericPreferenceFragment;
import com.fenrevel.agenda.R;

/**
 * A generic xml screen of the widget settings: like AWBaseTabletPreferenceActivity, a widget that
 * follows the global settings edits the shared ones (-9).
 */
public class AgendaGenericPreferenceFragment extends GenericPreferenceFragment {

	@Override
	protected SharedPreferences initPreferences() {
		SharedPreferences preferences = SharedPreferencesManager.getSharedPreferencesManager()
				.getSharedPreferences(getActivity(), getPreferencesName());
		if (preferences.getBoolean(getString(R.string.global_preferences_uri), true)) {
			preferences = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(getActivity(), SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
		}
		return preferences;
	}
}
