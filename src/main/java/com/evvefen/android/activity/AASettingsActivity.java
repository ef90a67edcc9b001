/*
 * Shows the agenda's main preference screen, stored in a file named after the agenda id.
 * initPreferences decides whether parent settings apply and opens the parent preference file;
 * postPreferencesInit then copies two checkbox values from it, and onPreferenceChange writes those
 * two back to it instead of the local file. Under one package name it also checks for the full
 * version and disables the swipe and empty-day settings when none is found. A theme change
 * switches the activity result to RESULT_RESTART.
 */
package com.evvefen.android.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.evvefen.android.AgendaConstants;
import com.evvefen.android.agenda.ActivityHelper;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.preference.activity.AbstractBasePreferenceActivity;
import com.evvefen.android.util.AAPreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Main preference activity for QuickAgenda.
 */
public class AASettingsActivity extends AbstractBasePreferenceActivity
        implements Preference.OnPreferenceChangeListener {

    /**
     * Result code set when the theme preference changes; any other change leaves the RESULT_OK set
     * at the end of onCreate.
     */
    public static final int RESULT_RESTART = 2;

    private static final String TAG = "AASettingsActivity";

    private ActivityHelper mActivityHelper;

    private boolean mPaid;

    private int mAppWidgetId;

    private boolean mUseParentSettings;

    private SharedPreferences mParentPreferences;

    /**
     * Resource ids of settings disabled when the full version is missing; disableSettings looks
     * each one up by its string key.
     */
    final List<Integer> disableSettings = new ArrayList<Integer>(Arrays.asList(
            R.string.pref_swipe_left_action_uri,
            R.string.pref_swipe_right_action_uri,
            R.string.pref_show_add_on_empty_day_uri));

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        // Without extras the id stays 0, which initPreferences then turns into the widget id
        // string "0".
        if (extras != null) {
            this.mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // The XML must be loaded before postPreferencesInit and the listener loop, because both
        // call findPreference on keys it defines.
        addPreferencesFromResource(R.xml.agendaactivity_preferences);
        postPreferencesInit();
        // Only these three keys get this activity as change listener, so onPreferenceChange never
        // sees any other key.
        for (int key : new int[] { R.string.time_format_24_uri, R.string.pref_show_every_day_header_uri,
                R.string.agendaactivity_theme_uri }) {
            findPreference(getString(key)).setOnPreferenceChangeListener(this);
        }

        this.mActivityHelper = new ActivityHelper(this, getLocalizer());
        this.mActivityHelper.initSupportActionBar(getSupportActionBar(),
                getPreferencesName());

        setResult(RESULT_OK);
    }

    private void outputSettingsValues() {

        Log.d(TAG, "preferencesName:" + getPreferencesName());
        Log.d(TAG, "mUseParentSettings:" + mUseParentSettings);
    }

    @Override
    protected void setSharedPreferencesName() {
        // The file name comes from the agenda id, not from mAppWidgetId.
        getPreferenceManager().setSharedPreferencesName(
                AAPreferenceUtils.getAgendaIdAsString());
    }

    @Override
    protected SharedPreferences initPreferences() {
        // This is the only place mUseParentSettings and mParentPreferences are set, so it has to
        // run before postPreferencesInit and onPreferenceChange read them.
        this.mUseParentSettings = AAPreferenceUtils
                .useParentSettings(AASettingsActivity.this);

        if (this.mUseParentSettings) {
            final String preferencesName = AAPreferenceUtils
                    .getParentSettingsName(AASettingsActivity.this,
                            String.valueOf(this.mAppWidgetId));

            mParentPreferences = SharedPreferencesManager
                    .getSharedPreferencesManager().getSharedPreferences(
                            getApplicationContext(), preferencesName);
        }

        return super.initPreferences();
    }

    private void postPreferencesInit() {

        // The local checkboxes show the parent's values for these two keys, defaulting to
        // unchecked when the parent file lacks a key.
        if (this.mUseParentSettings) {
            CheckBoxPreference mTime24FormatPreference = (CheckBoxPreference) getPreferenceScreen()
                    .findPreference(getString(R.string.time_format_24_uri));
            mTime24FormatPreference.setChecked(mParentPreferences.getBoolean(
                    getString(R.string.time_format_24_uri), false));

            CheckBoxPreference mShowEveryDayHeader = (CheckBoxPreference) getPreferenceScreen()
                    .findPreference(
                            getString(R.string.pref_show_every_day_header_uri));
            mShowEveryDayHeader.setChecked(mParentPreferences.getBoolean(
                    getString(R.string.pref_show_every_day_header_uri), false));
        }

        // The full-version check and the disabling run only under this package name; under any
        // other package mPaid stays false but every setting stays enabled.
        if (getPackageName().equals("com.evvefen.android.quickagenda")) {
            setPaid();
            disableSettings();
        }

    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen,
            final Preference preference) {

        super.onPreferenceTreeClick(preferenceScreen, preference);

        final String key = preference.getKey();
        // Only the data sources entry starts a separate activity, and it passes the agenda id
        // rather than this widget's id as the widget id.
        if (key != null
                && getString(R.string.screen_data_sources_uri).equals(key)) {

            final Intent i = new Intent(getApplicationContext(),
                    AADataSourceSettingsActivity.class);
            i.putExtra("com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE",
                    AgendaConstants.LANGUAGE_PACKAGE);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AAPreferenceUtils.getAgendaId());
            startActivity(i);

        }

        return false;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference,
            final Object newValue) {

        // Returning false tells Android not to store newValue in the local preference, since the
        // value was already written to the parent file.
        final boolean result = false;

        if (this.mUseParentSettings) {
            if (preference.getKey().equals(
                    getString(R.string.time_format_24_uri))) {

                this.mParentPreferences.edit()
                        .putBoolean(preference.getKey(), (Boolean) newValue)
                        .commit();
                return result;

            } else if (preference.getKey().equals(
                    getString(R.string.pref_show_every_day_header_uri))) {

                this.mParentPreferences.edit()
                        .putBoolean(preference.getKey(), (Boolean) newValue)
                        .commit();
                return result;

            }
        }

        // The following preference requires a restart
        if (preference.getKey()
                .equals(getString(R.string.agendaactivity_theme_uri))) {
            setResult(RESULT_RESTART);
        }

        return true;
    }

    private void disableSettings() {

        // Each listed preference is disabled and its summary replaced, so it stays unchangeable
        // until a later creation finds mPaid true.
        if (!this.mPaid) {
            for (Integer i : disableSettings) {
                findPreference(getString(i)).setEnabled(false);
                findPreference(getString(i)).setSummary("Upgrade to full version");
            }
        }

    }

    /**
     * The full version counts as present if the separate full-version package is installed, or
     * failing that, if the purchase database has a row for the full-version SKU with quantity of
     * at least 1.
     */
    private void setPaid() {

        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(
                    "com.exampledev.agenda.plus", 0);
            if (info != null) {
                // Paid app is installed
                this.mPaid = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Paid app Not Found
            PurchaseDatabase mPurchaseDatabase = new PurchaseDatabase(this);
            if (mPurchaseDatabase != null) {
                // The SKU string is matched against _id; every returned row is scanned and any one
                // with quantity >= 1 is enough, e.g. quantities 0 and 2 give paid.
                Cursor items = mPurchaseDatabase.queryPurchasedItems("_id=?",
                        new String[] { getString(R.string.temp_full_version_sku) });

                try {
                    items.getColumnIndexOrThrow("_id");
                    int quantityIndex = items.getColumnIndexOrThrow("quantity");

                    while (items.moveToNext()) {
                        int d = items.getInt(quantityIndex);
                        if (d >= 1) {
                            this.mPaid = true;
                        }
                    }

                } finally {
                    // The finally block closes the cursor even if a column lookup throws.
                    items.close();
                }
            } else {
                this.mPaid = false;
            }

            mPurchaseDatabase.close();

        }
    }

}
