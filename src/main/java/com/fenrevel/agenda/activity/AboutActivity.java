/*
 * Dialog-styled screen that lists the about preferences under the localized about title; the base
 * menu's about action opens it.
 */
package com.fenrevel.agenda.activity;

import android.os.Bundle;

import com.fenrevel.agenda.R;

public class AboutActivity extends AWDialogPreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_about_aw);
        setDialogTitle(R.string.about_title);
    }
}
