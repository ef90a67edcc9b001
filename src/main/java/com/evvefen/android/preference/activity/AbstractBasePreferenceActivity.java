/*
 * Base preference screen that decides which named SharedPreferences to edit from its launch
 * intent, loads an optional XML preference resource, and localizes titles through a
 * PreferenceLocalizer. onCreate reads the extras, falls back to the widget id as the preferences
 * name, builds the localizer, fetches the preferences through SharedPreferencesManager, points the
 * preference manager at that name and only then adds preferences. This order matters because
 * setSharedPreferencesName reads mSharedPreferences and must run before preferences are inflated.
 * The screen is localized later in onStart, and headers are localized as they load. The name
 * survives recreation through the saved instance state.
 */
package com.evvefen.android.preference.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.evvefen.android.preference.PreferenceUtils;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.preference.localization.PreferenceLocalizer;
import com.evvefen.android.preference.util.LocalizationUtils;

import java.util.List;

@SuppressLint("NewApi")
public abstract class AbstractBasePreferenceActivity extends
		SherlockPreferenceActivity {

	private static final String KEY_PREFERENCES_NAME = "preferences_name";
	/**
	 * Extra naming the package whose resources supply localized strings; when it is absent, this
	 * app's package is used.
	 */
	private static final String EXTRA_LANGUAGE_PACKAGE = "com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE";
	private static final String EXTRA_APPWIDGET_ID = "appWidgetId";
	/**
	 * Sentinel meaning no widget id was passed in the "appWidgetId" extra.
	 */
	private static final int NO_APPWIDGET_ID = -1;
	private String mSharedPreferencesName;
	private SharedPreferences mSharedPreferences;
	int mResourcesId;
	private boolean mFromResources;
	private PreferenceLocalizer mLocalizer;
	private String mLanguagePackage;
	private static final String TAG = "AbstractBasePreferenceActivity";
	private static final String GLOBAL_PREFERENCES = "global_preferences";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		int appWidgetId = NO_APPWIDGET_ID;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null) {
			if (extras.containsKey(SharedPreferencesManager.EXTRA_PREFERENCE_NAME)) {
				// If reading the extra throws ClassCastException, the name stays null, so the
				// widget-id fallback below can still apply.
				try {
					mSharedPreferencesName = extras
							.getString(SharedPreferencesManager.EXTRA_PREFERENCE_NAME);
				} catch (ClassCastException exception) {
				}
			}

			mLanguagePackage = extras.getString(EXTRA_LANGUAGE_PACKAGE);
			appWidgetId = extras.getInt(
					EXTRA_APPWIDGET_ID,
					NO_APPWIDGET_ID);
			if (extras.containsKey(SharedPreferencesManager.EXTRA_PREFERENCE_RESOURCE)) {
				mFromResources = true;
				// Resolves a resource name passed as a string to an id of type xml in this
				// package; getIdentifier gives 0 for an unknown name.
				mResourcesId = getResources().getIdentifier(extras.getString(SharedPreferencesManager.EXTRA_PREFERENCE_RESOURCE), "xml", getPackageName());
			}
		}
		// Hook called after the extras are parsed but before any preferences are added, so
		// subclasses can set their own layout first.
		overrideContentView();
		// An explicit preferences name wins. Only when none was given does a widget id such as 7
		// become the name "7".
		if (appWidgetId != NO_APPWIDGET_ID
				&& mSharedPreferencesName == null) {
			mSharedPreferencesName = PreferenceUtils
					.getSharedPreferencesName(appWidgetId);
		}
		mLocalizer = LocalizationUtils.initializeLocalizer(
				getApplicationContext(), getLanguagePackage());
		// With a null name the manager returns the default preferences.
		mSharedPreferences = initPreferences();
		setSharedPreferencesName();
		addPreferences();

	}




	protected void overrideContentView() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Done in onStart so that preferences added by subclasses after super.onCreate are also
		// localized.
		localizePreferenceScreen();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
		case android.R.id.home:
			finish();
			break;

		}
		// Returns true for every item, so no selection falls through to other handlers; the home
		// item closes this screen.
		return true;
	}

	protected void startGenericPreferenceActivity(int xmlResource,
			String languagePackage) {

		Intent settings = new Intent(this, GenericPreferenceActivity.class);

		settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (languagePackage != null) {
			settings.putExtra(EXTRA_LANGUAGE_PACKAGE, languagePackage);
		}

		// Passes the current preferences name and the string value of xmlResource, which the
		// started activity resolves back to an xml id with getIdentifier.
		settings.putExtra(SharedPreferencesManager.EXTRA_PREFERENCE_NAME, getPreferencesName());
		settings.putExtra(SharedPreferencesManager.EXTRA_PREFERENCE_RESOURCE, getString(xmlResource));
		startActivity(settings);

	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the name with the saved one, which may be null, and reapplies it to the
		// preference manager.
		mSharedPreferencesName = savedInstanceState
				.getString(KEY_PREFERENCES_NAME);
		setSharedPreferencesName();
	}

	/**
	 * Localize the preference headers after loading them from the
	 * headers XML.
	 */
	@Override
	public void loadHeadersFromResource(int resid, List<PreferenceActivity.Header> target) {
		super.loadHeadersFromResource(resid, target);
		// Uses the application's resources, while the localizer itself is built from the language
		// package.
		Resources localResources = getApplicationContext().getResources();
		PreferenceLocalizer localizer = getLocalizer();
		if (localizer != null) {
			for (PreferenceActivity.Header mHeader : target) {
				localizer.localizePreferenceHeader(localResources, mHeader);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_PREFERENCES_NAME, mSharedPreferencesName);
	}

	/**
	 * Points the preference manager at the named preferences unless global
	 * preferences are in use or headers are shown.
	 */
	protected void setSharedPreferencesName() {
		if (mSharedPreferencesName != null) {
			// GLOBAL_PREFERENCES is read from the preferences loaded in initPreferences. When it
			// is true, or when headers are shown on HONEYCOMB and later, the manager keeps its
			// default name.
			if (!mSharedPreferences.getBoolean(GLOBAL_PREFERENCES, false)) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !hasHeaders()) {
					getPreferenceManager().setSharedPreferencesName(
							mSharedPreferencesName);
				}
			}
		}

	}

	protected SharedPreferences initPreferences() {
		SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager
				.getSharedPreferencesManager();
		SharedPreferences sharedPreferences = sharedPreferencesManager
				.getSharedPreferences(getApplicationContext(),
						mSharedPreferencesName);
		return sharedPreferences;
	}

	protected void addPreferences() {
		if (mFromResources) {
			addPreferencesFromResource(mResourcesId);
		}
	}

	/**
	 * Uses the PreferenceLocalizer to localize the current PreferenceScreen
	 * once it has a root adapter.
	 */
	protected void localizePreferenceScreen() {
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		if (mLocalizer != null && preferenceScreen != null
				&& preferenceScreen != null) {

			// Localizes only once the screen has a root adapter.
			if (preferenceScreen.getRootAdapter() != null) {
				mLocalizer.localizePreferenceScreen(preferenceScreen);
			}
		}

	}

	protected final SharedPreferences getPreferences() {
		return mSharedPreferences;
	}

	protected final String getPreferencesName() {
		return mSharedPreferencesName;
	}

	protected final PreferenceLocalizer getLocalizer() {
		// Headers can be loaded during super.onCreate, before this class sets mLocalizer, so the
		// localizer is built here on first use.
		if (mLocalizer == null) {
			mLocalizer = LocalizationUtils.initializeLocalizer(
					getApplicationContext(), getLanguagePackage());
		}
		return mLocalizer;
	}
	
	/**
	 * Returns the language package passed in EXTRA_LANGUAGE_PACKAGE if it
	 * exists, otherwise getPackageName(). Subclasses may override this.
	 * 
	 * @return the package used for localization
	 */
	protected String getLanguagePackage() {
		return mLanguagePackage != null ? mLanguagePackage: getPackageName();
	}
}
