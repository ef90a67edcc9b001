/*
 * Settings screen for birthday and anniversary rows, bound either to a named per-instance
 * preference set or to the default set. initPreferences chooses the default set when the named
 * set's global flag is on. setSharedPreferencesName binds the screen's PreferenceManager to the
 * named file only while "independent anniversaries" is on. Toggling that flag writes the new value
 * and restarts the activity, so the screen is rebuilt against the other store. The three color
 * pickers bypass automatic saving and read and write the global or named store directly. The
 * birthday account list is filled from AccountManager whenever contact birthdays are enabled.
 */
package com.evvefen.android.agenda.activity;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;

import com.att.preference.colorpicker.ColorPickerPreference;
import com.evvefen.android.agenda.ActivityHelper;
import com.evvefen.android.agenda.R;
import com.evvefen.android.agenda.util.PreferenceUtils;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.preference.activity.AbstractBasePreferenceActivity;

public class AnniversarySettingsActivity extends AbstractBasePreferenceActivity implements Preference.OnPreferenceChangeListener {

    private static final String TAG = "AnniversarySettingsActivity";
    private ActivityHelper mActivityHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The account list has to be filled again on every creation, because its entries are built
        // at runtime rather than taken from the XML.
        if (getPreferences().getBoolean(getString(R.string.show_contact_birthdays_uri), false)) {
            populateContactBirthdayList();
        }

        // Contact birthdays need API level 5 (Eclair) or later, so the option is disabled on older
        // releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            findPreference(getString(R.string.show_contact_birthdays_uri)).setSummary("API 5 or greater only");
            findPreference(getString(R.string.show_contact_birthdays_uri)).setEnabled(false);
        }

        CheckBoxPreference separateAnniversaries = (CheckBoxPreference) findPreference(getString(R.string.independent_anniversaries_uri));

        // Without a preference-set name there is nothing to make independent, so the toggle is
        // removed. Otherwise its check state is read from the named store, not from whichever
        // store the screen is bound to.
        if (TextUtils.isEmpty(getPreferencesName())) {
            ((PreferenceCategory) findPreference(getString(R.string.cat_birthday_uri))).removePreference(separateAnniversaries);
        } else {
            separateAnniversaries.setChecked(independentAnniversaries());
        }
        separateAnniversaries.setOnPreferenceChangeListener(mSeparatePreferencesChangeListener);

        outputSettingsInitializationData();

        mActivityHelper = new ActivityHelper(this, getLocalizer());
        mActivityHelper.initSupportActionBar(getSupportActionBar(), getPreferencesName());

        initColorPreferences();
    }

    /**
     * Stores the negation of the current flag in the named store and restarts. commit() writes
     * synchronously, so the new instance reads the new value. Returning false stops the checkbox
     * from also saving into the store the screen is bound to.
     */
    Preference.OnPreferenceChangeListener mSeparatePreferencesChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            SharedPreferences preferences = SharedPreferencesManager.getSharedPreferencesManager()
                    .getSharedPreferences(getApplicationContext(), getPreferencesName());
            preferences.edit().putBoolean(getString(R.string.independent_anniversaries_uri), !independentAnniversaries()).commit();
            restartActivity();
            return false;
        }
    };

    /**
     * Starts from the global value and replaces it with the named-store value when global mode is
     * off. -512 is the fallback when a key is absent. onColorChanged updates the picker display,
     * and routing changes to onPreferenceChange keeps later writes in the same store the value was
     * read from.
     */
    private void initColorPreferences() {
        boolean global = PreferenceUtils.useGlobal(this, getPreferencesName());

        ColorPickerPreference[] colorPreferences = new ColorPickerPreference[]{
                (ColorPickerPreference) findPreference(getString(R.string.contact_birthdays_color_uri)),
                (ColorPickerPreference) findPreference(getString(R.string.contact_anniversary_color_uri)),
                (ColorPickerPreference) findPreference(getString(R.string.custom_contact_anniversary_color_uri))
        };

        for (ColorPickerPreference preference : colorPreferences) {
            int color = SharedPreferencesManager.globalPreferences(this).getInt(preference.getKey(), -512);
            if (!global) {
                color = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(this, getPreferencesName()).getInt(preference.getKey(), -512);
            }
            preference.onColorChanged(color);
            preference.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    protected void addPreferences() {
        super.addPreferences();
        addPreferencesFromResource(R.xml.anniversary_preferences);
    }

    private void outputSettingsInitializationData() {
        Log.d(TAG, "preferencesName:" + getPreferencesName());
        Log.d(TAG, "independentAnniversaries():" + independentAnniversaries());
    }

    /**
     * Passes the same preference-set name so the new instance binds to the same set. The current
     * instance is finished before the replacement starts.
     */
    protected void restartActivity() {
        Intent i = new Intent(getApplicationContext(), AnniversarySettingsActivity.class);
        i.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(i);
    }

    @Override
    protected void setSharedPreferencesName() {
        // When the flag is off, no name is set here, and the screen stays on the
        // PreferenceManager's existing store.
        if (independentAnniversaries()) {
            getPreferenceManager().setSharedPreferencesName(getPreferencesName());
        }
    }

    /**
     * Always reads the named store, whatever the global flag says, because the flag itself lives
     * there.
     */
    protected boolean independentAnniversaries() {
        boolean independent = SharedPreferencesManager.getSharedPreferencesManager()
                .getSharedPreferences(getApplicationContext(), getPreferencesName())
                .getBoolean(getString(R.string.independent_anniversaries_uri), false);

        return independent;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();

        // Runs only when the contact-birthdays checkbox ends up checked: it shows the warning and
        // fills the account list. Unchecking does nothing extra. Every click is reported as
        // handled.
        if (key != null && key.equals(getString(R.string.show_contact_birthdays_uri))) {
            if (((CheckBoxPreference) preference).isChecked()) {
                AlertDialog.Builder birthdayWarning = new AlertDialog.Builder(this);
                birthdayWarning.setMessage(R.string.contact_birthdays_warning);
                birthdayWarning.setPositiveButton(android.R.string.ok, dismissListener);
                birthdayWarning.create().show();
                populateContactBirthdayList();
            }
        }

        return true;
    }

    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    };

    private void populateContactBirthdayList() {
        AccountManager accountManager = AccountManager.get(getApplicationContext());
        ListPreference list = (ListPreference) findPreference(getString(R.string.birthday_account_uri));
        // Both arrays get one extra slot for "All" at index 0; with two accounts each array has
        // three entries. Values encode "type_____name" and labels show "name", a newline, then
        // "type", with matching indexes.
        CharSequence[] accounts = new CharSequence[accountManager.getAccounts().length + 1];
        CharSequence[] accountsEntries = new CharSequence[accountManager.getAccounts().length + 1];

        accounts[0] = "All";
        for (int i = 1; i < accounts.length; i++) {
            accounts[i] = accountManager.getAccounts()[i - 1].type + "_____" + accountManager.getAccounts()[i - 1].name;

        }

        accountsEntries[0] = "All";
        for (int i = 1; i < accountsEntries.length; i++) {
            accountsEntries[i] = accountManager.getAccounts()[i - 1].name + "\n" + accountManager.getAccounts()[i - 1].type;
        }

        list.setEntryValues(accounts);
        list.setEntries(accountsEntries);
    }

    @Override
    protected SharedPreferences initPreferences() {
        SharedPreferences result = SharedPreferencesManager.getSharedPreferencesManager()
                .getSharedPreferences(getApplicationContext(), getPreferencesName());
        // The global flag is read from the named set; when it is on, the screen edits the default
        // set instead.
        if (result.getBoolean(getString(R.string.global_preferences_uri), false)) {
            result = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(getApplicationContext(), SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
        }
        return result;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        String key = preference.getKey();
        boolean colorPreference = key.equals(getString(R.string.contact_birthdays_color_uri));
        colorPreference = colorPreference || key.equals(getString(R.string.contact_anniversary_color_uri));
        colorPreference = colorPreference || key.equals(getString(R.string.custom_contact_anniversary_color_uri));

        // Color keys are written to the global or named store and return false, so the framework
        // does not also save them. Any other key returns true and is saved normally.
        if (colorPreference) {
            if (PreferenceUtils.useGlobal(this, getPreferencesName())) {
                SharedPreferencesManager.globalPreferences(this).edit().putInt(key, (Integer) o).commit();
            } else {
                SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(this, getPreferencesName()).edit().putInt(key, (Integer) o).commit();
            }
        } else {
            return true;
        }

        return false;
    }

}
