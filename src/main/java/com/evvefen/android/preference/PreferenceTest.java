/*
 * A preference screen activity whose preferences are loaded from the
 * prefs_manager_localization_test XML resource.
 */
package com.evvefen.android.preference;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferenceTest extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_manager_localization_test);
    }
}
