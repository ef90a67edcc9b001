package com.belvelio.android.picker;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preferences of the number picker example: one NumberPickerPreference.
 */
public class PickerPreferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.picker_preferences);
	}
}
