/*
 * Left-date-column settings screen that, below Honeycomb with launcher scrolling on, disables the
 * width and auto-width preferences and explains why in their summaries.
 */
package com.fenrevel.agenda.activity.compatibility;

import android.os.Build;
import android.os.Bundle;

import com.fenrevel.agenda.R;
import com.fenrevel.agenda.activity.AWGenericPreferenceActivity;
import com.fenrevel.agenda.util.AWPreferenceUtils;

public class LeftDateSettingsActivity extends AWGenericPreferenceActivity {
	private static final String TAG = "LeftDateSettingsActivity";

	@Override
		public void onCreate(Bundle bundle) {
			super.onCreate(bundle);
		
			//the left date width can't be changed when scrolling before honeycomb
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB&& AWPreferenceUtils.useScrolling(getPreferences())){
				// Both keys must exist on this screen, because the findPreference results are used
				// without null checks.
				findPreference(getString(R.string.left_date_width_uri)).setEnabled(false);
				findPreference(getString(R.string.left_date_width_uri)).setSummary("Not supported in 3rd party launcher scrolling");
				findPreference(getString(R.string.left_date_width_auto_uri)).setEnabled(false);
				findPreference(getString(R.string.left_date_width_auto_uri)).setSummary("Not supported in 3rd party launcher scrolling");
			}
		}
		
}
