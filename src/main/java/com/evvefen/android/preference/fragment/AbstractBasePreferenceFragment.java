/*
 * Gives preference fragments their own SharedPreferences file and localized screens. onAttach
 * reads the preferences name, widget id and language package from the fragment arguments and
 * builds the localizer. onCreate runs after it and lets a saved name replace the argument one,
 * then points the PreferenceManager at that file and caches the preferences. The fragment is
 * retained, so on recreation onCreate is skipped and onActivityCreated repeats the name and cache
 * setup. Each fetch of the preference screen passes through the localizer.
 */
package com.evvefen.android.preference.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;

import com.evvefen.android.preference.R;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.preference.localization.PreferenceLocalizer;
import com.evvefen.android.preference.util.LocalizationUtils;

public abstract class AbstractBasePreferenceFragment extends PreferenceFragment {
	private static final String KEY_PREFERENCES_NAME = "preferences_name";
	private static final String TAG = "AbstractBasePreferenceFragment";
	private SharedPreferences mSharedPreferences;
	private String mSharedPreferencesName;
	private String mLanguagePackage;
	private PreferenceLocalizer mLocalizer;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		
		if (icicle != null) {
			mSharedPreferencesName = icicle.getString(KEY_PREFERENCES_NAME);
		}
		setSharedPreferencesName();
		mSharedPreferences = initPreferences();
		setRetainInstance(true);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle bundle = this.getArguments();
		int widget = -1;
		if (bundle != null) {
			mSharedPreferencesName = bundle.getString("com.evvefen.android.preference.PREFERENCE_NAME");
			widget = bundle.getInt("appWidgetId", -1);
			mLanguagePackage = bundle.getString("com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE");
		}
		// without an explicit preferences name, fall back to the widget id
		if (widget != -1 && mSharedPreferencesName == null) {
			// For example, appWidgetId 42 with no name argument gives the file name "42"; -1 means
			// no widget id was passed.
			mSharedPreferencesName = String.valueOf(widget);
		}
		// Runs after the arguments are read, so getLanguagePackage sees the package from the
		// arguments unless a subclass overrides it.
		mLocalizer = LocalizationUtils.initializeLocalizer(getActivity(), getLanguagePackage());
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This also runs on first creation, so both setup steps execute twice then.
		setSharedPreferencesName();
		mSharedPreferences = initPreferences();
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_PREFERENCES_NAME, mSharedPreferencesName);
	}
	
	private void setSharedPreferencesName() {		
		// A null name leaves the PreferenceManager on its default file.
		if (this.mSharedPreferencesName != null) {
			SharedPreferences sharedPreferences = SharedPreferencesManager
			.getSharedPreferencesManager().getSharedPreferences(getActivity(),this.mSharedPreferencesName);
			// If the named file holds true under the global_preferences_uri key, the manager keeps
			// its default file; a missing key counts as false.
			boolean global = sharedPreferences.getBoolean(getString(R.string.global_preferences_uri), false);
			if (!global) {
				getPreferenceManager().setSharedPreferencesName(this.mSharedPreferencesName);
			}
		}	
	}
	/**
	 * Subclasses may override this; the base version returns the manager's preferences for the
	 * current name, which may still be null.
	 */
	protected SharedPreferences initPreferences()
	{
		Log.d(TAG, "SHOULD NOT BE CALLED");
		return SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(getActivity(),mSharedPreferencesName);
	}
	
	@Override
	public PreferenceScreen getPreferenceScreen() {
		PreferenceScreen preferenceScreen = super.getPreferenceScreen();
		// Localization runs only once the screen has a root adapter; a null localizer or screen
		// returns the screen untouched.
		if (mLocalizer != null && preferenceScreen != null && preferenceScreen.getRootAdapter() != null) {
			mLocalizer.localizePreferenceScreen(preferenceScreen);
		}
		return preferenceScreen;
	}

	protected SharedPreferences getPreferences()
	{
		return mSharedPreferences;
	}

	public String getPreferencesName() {
		return mSharedPreferencesName;
	}
	
	protected String getLanguagePackage() {
		// A null or empty package falls back to the host activity's own package name.
		if(TextUtils.isEmpty(mLanguagePackage)) {
			return getActivity().getPackageName();
		}
		return mLanguagePackage;
	}


}
