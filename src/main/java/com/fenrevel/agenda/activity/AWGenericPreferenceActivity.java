/*
 * Shows one preference screen and listens to its store. A change to the refresh time key
 * reschedules or cancels the update alarms according to the update frequency. On the
 * "prefs_refresh_aw" screen, the refresh time list is tied to the default shared store instead:
 * its value is loaded from there and its changes are written there. restartActivity reopens the
 * screen with the preference set name.
 */
package com.fenrevel.agenda.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.TextUtils;

import com.actionbarsherlock.view.Menu;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.AgendaWidget;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.alarm.AgendaAlarmListener;
import com.fenrevel.agenda.alarm.AlarmHelper;
import com.fenrevel.agenda.util.AWPreferenceUtils;

public class AWGenericPreferenceActivity extends AWBasePreferenceActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, once getPreferences() is available for this screen.
        getPreferences().registerOnSharedPreferenceChangeListener(this);
        refreshPreferences();
    }

    /**
     * On the refresh screen, the refresh time is read from and written to the global preferences.
     */
    private void refreshPreferences(){
        // Without extras there is no screen identifier, so nothing is redirected.
        if( getIntent().getExtras() != null ){
            String intentRef = getIntent().getExtras().getString("com.fenrevel.agenda.activity.preference.EXTRA_PREFERENCE_RESOURCE");

            if(intentRef != null && intentRef.equals("prefs_refresh_aw")){
                SharedPreferences globalPreferences = AWPreferenceUtils.fetchPreferences(AWGenericPreferenceActivity.this, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
                String currentSetting = globalPreferences.getString(getString(R.string.refresh_time_uri), null);
                // setValue persists the value to this screen's store. With the listener attached,
                // that write would reach onSharedPreferenceChanged and reschedule alarms during
                // setup, so it is detached for the call.
                getPreferences().unregisterOnSharedPreferenceChangeListener(this);
                // Assumes this screen contains a ListPreference under the refresh time key; the
                // cast fails otherwise.
                ListPreference listPref = (ListPreference) findPreference(getString(R.string.refresh_time_uri));
                listPref.setValue(currentSetting);
                getPreferences().registerOnSharedPreferenceChangeListener(this);
                listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        // The listener is detached while writing so this commit cannot run
                        // autoRefreshChanged a second time through onSharedPreferenceChanged.
                        getPreferences().unregisterOnSharedPreferenceChangeListener(AWGenericPreferenceActivity.this);
                        SharedPreferences global = AWPreferenceUtils.fetchPreferences(AWGenericPreferenceActivity.this, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
                        global.edit().putString(preference.getKey(), (String) o).commit();
                        autoRefreshChanged();
                        getPreferences().registerOnSharedPreferenceChangeListener(AWGenericPreferenceActivity.this);
                        // Returning false stops the ListPreference from saving the value to its
                        // own store, so the choice lives only in the default shared store.
                        return false;
                    }
                });
                getSupportActionBar().setSubtitle(((AgendaWidget) getApplication()).localize(R.string.application_preferences));
            }
        }
    }
    @Override
    protected void restartActivity(){
        finish();
        Intent i = new Intent(getApplicationContext(), AWGenericPreferenceActivity.class);
        i.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
        i.putExtra("com.fenrevel.agenda.activity.preference.EXTRA_PREFERENCE_RESOURCE", getPreferencesName());
        startActivity(i);
    }

    /**
     * No options menu on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Returning false shows no options menu, so the submenu that the base class would add
        // never appears here.
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a non-empty key equal to the refresh time key triggers the alarm update.
        if (!TextUtils.isEmpty(key)) {
            if(key.equals(getString(R.string.refresh_time_uri))){
                autoRefreshChanged();
            }
        } else {
            if(getString(R.string.refresh_time_uri).equals(key)){

            }
        }

    }
    private void autoRefreshChanged() {
        final long frequency = AWPreferenceUtils.getUpdateFrequency(this);
        // A frequency of zero or below cancels the alarms; any positive value schedules them.
        if (frequency > 0) {
            AlarmHelper.scheduleAlarms(new AgendaAlarmListener(), getApplicationContext());
        } else {
            AlarmHelper.cancelAlarms(getApplicationContext());
        }
    }
}
