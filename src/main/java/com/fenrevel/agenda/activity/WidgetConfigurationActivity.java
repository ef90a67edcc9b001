/*
 * Dialog-style setup screen shown for a newly placed widget. onCreate marks the widget as
 * configured and sets the layout-refresh toggle before the user changes anything, then hooks the
 * global preference. Changing that preference switches the widget between global and own settings
 * and restarts this screen on the first-config resource. Theme and data-source rows open
 * sub-screens for result, and each pause, while mShouldRefresh is set, pushes the settings to all
 * widgets.
 */
package com.fenrevel.agenda.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.activity.compatibility.AWDataSourceSettingsActivity;
import com.fenrevel.agenda.activity.compatibility.ThemePickerActivity;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.service.UpdateService;

public class WidgetConfigurationActivity extends
		AWDialogPreferenceActivity {
	
	private static final int REQUEST_APPEARANCE = 0;
	/**
	 * Controls whether onPause updates the widgets; onActivityResult sets it again for
	 * REQUEST_APPEARANCE results.
	 */
	private boolean mShouldRefresh = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
	    Bundle extras = intent.getExtras();
	    // Without extras the invalid widget id is what gets marked as configured.
	    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	    if (extras != null) {
	        appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
	                AppWidgetManager.INVALID_APPWIDGET_ID);
	    }
	    
	    AgendaWidgetPreferenceHelper.setWidgetConfigured(this, appWidgetId, true);
	    AgendaWidgetPreferenceHelper.setToggle(this, "should_refresh_layout", true);

        // The loaded preference resource must contain the global preference, or setting its
        // listener throws NullPointerException.
        Preference global = findPreference(getString(R.string.global_preferences_uri));
        global.setOnPreferenceChangeListener(globalListener);

        setDialogTitle(R.string.widget_setup);
	}
	
	Preference.OnPreferenceChangeListener globalListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference,
				Object newValue) {
            // Toggles global mode for this preference name and reopens this screen on the
            // first-config resource so the rows match the new mode; returning true keeps the
            // changed value.
            AgendaWidgetPreferenceHelper.toggleGlobal(WidgetConfigurationActivity.this, getPreferencesName());
            Intent intent = new Intent(WidgetConfigurationActivity.this, WidgetConfigurationActivity.class);
            intent.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
            intent.putExtra("com.fenrevel.agenda.activity.preference.EXTRA_PREFERENCE_RESOURCE", "prefs_first_config_aw");
            WidgetConfigurationActivity.this.startActivity(intent);
            WidgetConfigurationActivity.this.finish();
            return true;

		}
		
	};
	
	/**
	 * Opens the theme picker for this widget for result, so onActivityResult sees
	 * REQUEST_APPEARANCE.
	 */
	private void showThemeList() {
		Intent i = new Intent(getApplicationContext(), ThemePickerActivity.class);
		i.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
		startActivityForResult(i, REQUEST_APPEARANCE);
	}
	
	private void showDataSources() {
		Intent settings = new Intent(this, AWDataSourceSettingsActivity.class);
		settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settings.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
		startActivityForResult(settings, REQUEST_APPEARANCE);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Only the theme and data-source keys are handled here; every click still reaches the base
		// class.
		String key = preference.getKey();
		if (key != null) {
			if (key.equals(getString(R.string.screen_theme_aw_uri))) {
				showThemeList();
			}
			else if (key.equals(getString(R.string.screen_data_sources_uri))) {
				showDataSources();
			}
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	@Override
	public void onPause() {
		// Sets the layout toggle and clears the preference cache before updating all widgets, so
		// the update reads the newly saved values.
		if (mShouldRefresh) {
			AgendaWidgetPreferenceHelper.setToggle(
					this, "should_refresh_layout", true);
			SharedPreferencesManager.getSharedPreferencesManager().clearCache();
			UpdateService.startUpdating(getApplicationContext(), new Intent(
					"com.fenrevel.agenda.ACTION_UPDATE_ALL_WIDGETS"), null);
		}
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for REQUEST_APPEARANCE set the refresh flag; other request codes leave it
		// as it is.
		if (requestCode == REQUEST_APPEARANCE) {
			mShouldRefresh = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

}
