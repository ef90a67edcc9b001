/*
 * Adapts the library's task settings screen. Builds without the plus package disable the
 * independent tasks option and the tag list, and show the localized "plus required" text on them.
 * The action bar is set up through ActivityHelper, and restartActivity reopens the screen with the
 * same preference set name.
 */
package com.fenrevel.agenda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;

import com.evvefen.android.activity.TaskSettingsActivity;
import com.evvefen.android.agenda.ActivityHelper;
import com.evvefen.android.provider.task.TaskProvider;
import com.fenrevel.agenda.AgendaWidget;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.data.Agenda;

public class AgendaTaskSettingsActivity extends TaskSettingsActivity {

    ActivityHelper mActivityHelper;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(!Agenda.plusVersion(getPackageName())){
            // Requires this key to exist on the screen; there is no null check before it is used.
            Preference p = findPreference(getString(R.string.independent_tasks_uri));
            p.setEnabled(false);
            // An empty summary yields the plus text followed by a single space. Otherwise the old
            // summary follows, as in the plus text, a space, then the existing summary.
            p.setSummary( ((AgendaWidget) getApplication()).localize(R.string.plus_required) + " " + (TextUtils.isEmpty(p.getSummary()) ? "" : p.getSummary()) );
        }
        mActivityHelper = new ActivityHelper(this, getLocalizer());
        mActivityHelper.initSupportActionBar(getSupportActionBar(), getPreferencesName());
    }

    @Override
    protected Preference createTagListPreference(TaskProvider taskProvider){
        Preference p = super.createTagListPreference(taskProvider);
        if(!Agenda.plusVersion(getPackageName())){
            p.setEnabled(false);
            // Here the summary is replaced outright rather than prefixed.
            p.setSummary(R.string.plus_required);
        }
        return p;
    }
    @Override
    protected void restartActivity(){
        Intent i = new Intent(getApplicationContext(), AgendaTaskSettingsActivity.class);
        i.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(i);
    }

}
