/*
 * Adapts the library's anniversary settings screen. In builds without the plus package, the
 * preferences listed in notFree are disabled and their summaries get a localized "plus required"
 * prefix. The action bar is set up through ActivityHelper, the store switches to the global one
 * when the widget's useGlobal flag is set, and restartActivity reopens the screen with the same
 * preference set name.
 */
package com.fenrevel.agenda.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;

import com.evvefen.android.agenda.ActivityHelper;
import com.evvefen.android.agenda.activity.AnniversarySettingsActivity;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.AgendaWidget;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.data.Agenda;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;

public class AgendaAnniversarySettingsActivity extends AnniversarySettingsActivity {

    private static final String TAG = "AgendaAnniversarySettingsActivity";
    ActivityHelper mActivityHelper;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the preferences are already loaded when findPreference
        // looks them up.
        if(!Agenda.plusVersion(getPackageName()))appendPlusRequired();
        mActivityHelper = new ActivityHelper(this, getLocalizer());
        mActivityHelper.initSupportActionBar(getSupportActionBar(), getPreferencesName());
    }
    /**
     * Resource ids of the preference keys; each is turned into its key string through getString
     * before lookup.
     */
    int[] notFree = {
        R.string.independent_anniversaries_uri,
        R.string.show_contact_anniversary_uri,
        R.string.show_custom_contact_anniversaries_uri,
        R.string.birthday_account_uri
    };

    private void appendPlusRequired(){
        for(int key : notFree){
            Preference p = findPreference(getString(key));
            // Keys missing from this screen are skipped, and so are preferences that are already
            // disabled, which keep their summary unchanged.
            if(p != null && p.isEnabled()){
                p.setEnabled(false);
                String newString = ((AgendaWidget) getApplication()).localize(R.string.plus_required);
                // The localized text and the old summary are joined with a space, for example the
                // plus text followed by " " and the existing summary.
                p.setSummary(newString + " " + p.getSummary());
            }
        }
    }
    @Override
    protected SharedPreferences initPreferences(){
        SharedPreferences result = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(this, getPreferencesName());
        // The flag is looked up by application context and name. Unlike the base class, this does
        // not write the global marker key into the global store.
        boolean global = AgendaWidgetPreferenceHelper.useGlobal(getApplicationContext(), getPreferencesName());
        Log.d(TAG, "global:" + global + " name:" + getPreferencesName());
        if( global )
            result = SharedPreferencesManager.globalPreferences(this);

        return result;
    }

    @Override
    protected void restartActivity(){
        Intent i = new Intent(getApplicationContext(), AgendaAnniversarySettingsActivity.class);
        i.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The current instance finishes before the new one, started in a new task, opens with the
        // same name.
        finish();
        startActivity(i);
    }


}
