/*
 * onCreate reads the launch extras before the framework's onCreate runs, so the preferences exist
 * as soon as PreferenceActivity starts building. Subclasses read them through the final getters.
 * The localizer is made lazily on the first getLocalizer call.
 */
package com.fenrevel.agenda.activity.tablet;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.preference.localization.PreferenceLocalizer;
import com.evvefen.android.preference.util.LocalizationUtils;

/**
 * The native-action-bar twin of AbstractBasePreferenceActivity for tablets: it takes the same
 * extras (preferences name, language package, widget id) and keeps the preferences they name.
 */
public abstract class AbstractBaseTabletPreferenceActivity extends PreferenceActivity {

	private String mSharedPreferencesName;
	private String mLanguagePackage;
	private SharedPreferences mSharedPreferences;
	private PreferenceLocalizer mLocalizer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mSharedPreferencesName = extras.getString(SharedPreferencesManager.EXTRA_PREFERENCE_NAME);
			mLanguagePackage = extras.getString(PreferenceLocalizer.EXTRA_LANGUAGE_PACKAGE);
			// -1 marks a missing widget id. If no name is given, widget id 42 yields the name
			// "42". If neither extra is present the name stays null, and that null is passed to
			// initPreferences.
			int appWidgetId = extras.getInt("appWidgetId", -1);
			if (mSharedPreferencesName == null && appWidgetId != -1) {
				mSharedPreferencesName = String.valueOf(appWidgetId);
			}
		}
		// Opened before super.onCreate, so subclass code that the framework runs during onCreate
		// can already read the preferences and their name.
		mSharedPreferences = initPreferences();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called once, from onCreate, and subclasses may override it to choose another file.
	 */
	protected SharedPreferences initPreferences() {
		return SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(getApplicationContext(),
				mSharedPreferencesName);
	}

	protected final SharedPreferences getPreferences() {
		return mSharedPreferences;
	}

	protected final String getPreferencesName() {
		return mSharedPreferencesName;
	}

	protected final PreferenceLocalizer getLocalizer() {
		// Built once, with the language package current at the first call, and reused after that.
		if (mLocalizer == null) {
			mLocalizer = LocalizationUtils.initializeLocalizer(getApplicationContext(), getLanguagePackage());
		}
		return mLocalizer;
	}

	protected String getLanguagePackage() {
		// Without a language package extra, the application's own package is used.
		return mLanguagePackage != null ? mLanguagePackage : getPackageName();
	}
}
