/*
 * A concrete activity that always localizes from one fixed translations package and appends a test
 * preference resource after the base class has set up its preferences.
 */
package com.evvefen.android.preference.activity;

import android.os.Bundle;

import com.evvefen.android.preference.R;

public class BasePreferenceActivityImpl extends AbstractBasePreferenceActivity {
	
	private static final String TAG = "BasePreferenceActivityImpl";
	private static final String LANGUAGE_PACKAGE = "com.evvefen.android.agenda.agendawidgettranslations";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_manager_localization_test);
	}
	
	@Override
	protected String getLanguagePackage() {
		return LANGUAGE_PACKAGE;
	}


	

}
