/*
 * Shows the parent's preferences followed by the appearance screen, and restarts on the same
 * preferences file when asked.
 */
package com.fenrevel.agenda.activity.compatibility;

import android.content.Intent;

import com.fenrevel.agenda.R;

/**
 * The widget's appearance preferences, with the widget's preview unless simple appearance
 * settings are on.
 */
public class AdvancedCustomizationSettings extends WidgetPreviewPreferenceActivity {

	@Override
	protected void addPreferences() {
		super.addPreferences();
		addPreferencesFromResource(R.xml.prefs_appearance_aw);
		// The "left_date" preference opens its own intent, and the name put there makes that
		// screen edit this activity's file.
		findPreference("left_date").getIntent().putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
	}

	@Override
	protected void restartActivity() {
		// Finishes first and then starts a fresh copy that carries the same preferences name, so
		// the screen is rebuilt on the same file.
		finish();
		Intent intent = new Intent(getApplicationContext(), AdvancedCustomizationSettings.class);
		intent.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
