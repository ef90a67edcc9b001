/*
 * Settings screen for one widget's data sources, built on the shared data-source screen. On
 * creation it reads the widget id from the preferences name, adds this screen's extra preferences,
 * and moves four inherited preferences into categories. The overridden launch methods open the
 * calendar list, task and anniversary screens, passing the translation package. A click on the
 * calendar override row opens a picker, and onActivityResult stores the chosen calendar; a click
 * on the clear-data row empties the agenda content provider. initPreferences decides whether the
 * screen edits this widget's preferences or the default set.
 */
package com.fenrevel.agenda.activity.compatibility;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.evvefen.android.agenda.ActivityHelper;
import com.evvefen.android.agenda.activity.CalendarListActivity;
import com.evvefen.android.agenda.activity.DataSourceSettingsActivity;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.activity.AboutActivity;
import com.fenrevel.agenda.activity.AgendaAnniversarySettingsActivity;
import com.fenrevel.agenda.activity.AgendaTaskSettingsActivity;
import com.fenrevel.agenda.activity.CalendarPickerActivity;
import com.fenrevel.agenda.data.Agenda;

public class AWDataSourceSettingsActivity extends DataSourceSettingsActivity {
	ActivityHelper mActivityHelper;
	int mAppWidgetId;
	/**
	 * Extra key used both to send the stored override calendar id to the picker and to read the
	 * chosen id back from its result.
	 */
	static final String CALENDAR_ID_EXTRA = "CALENDAR_ID";
	/**
	 * Request code matched in onActivityResult; any other code is ignored.
	 */
	static final int REQUEST_PICK_CALENDAR = 0;

	static final String TAG = "AWDataSourceSettingsActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The preferences name doubles as the widget id, so when present it must be a decimal
		// string: "17" gives mAppWidgetId 17, and a non-numeric name throws NumberFormatException.
		// With no name the id stays 0.
		if(getPreferencesName()!=null)
			mAppWidgetId=Integer.parseInt(getPreferencesName());

		mActivityHelper=new ActivityHelper(this, getLocalizer());
		mActivityHelper.initSupportActionBar(getSupportActionBar(), getPreferencesName(), R.string.settings_name);
		
		//and now move things around based on agenda widget compatibility layer
		movePreferences();
	}
	
	@Override
	protected void addPreferences() {
		super.addPreferences();
		
		// addPreferencesFromResource appends, so this screen's own preferences follow the
		// inherited ones.
		addPreferencesFromResource(R.xml.prefs_data_source_aw);		
	}
	
	
	/**
	 * Removes and replaces preferences from their default locations for compatibility reasons
	 */
	private void movePreferences(){

		// Both category keys and all four preference keys must resolve on this screen; a missing
		// category makes addPreference throw NullPointerException.
		final Preference calendarData = findPreference(getString(R.string.clear_calendar_data_uri));
		final Preference independent = findPreference(getString(R.string.independent_calendars_uri));
		final Preference useUTC = findPreference(getString(R.string.use_calendar_time_override_uri));
		final Preference UTCCalendarChooser = findPreference(getString(R.string.calendar_time_override_uri));

		// Each preference is detached from the top level before it is added to a category, so it
		// appears only once in the hierarchy.
		getPreferenceScreen().removePreference(independent);
		getPreferenceScreen().removePreference(calendarData);
		getPreferenceScreen().removePreference(useUTC);
		getPreferenceScreen().removePreference(UTCCalendarChooser);
		//add them back under new heirarchy
		PreferenceCategory catCalendarCategory = (PreferenceCategory) findPreference(getString(R.string.cat_calendar_uri));
		catCalendarCategory.addPreference(independent);
		catCalendarCategory.addPreference(calendarData);
		
		PreferenceCategory catCalendarSettings = (PreferenceCategory) findPreference(getString(R.string.cat_data_source_settings_uri));
		catCalendarSettings.addPreference(useUTC);
		catCalendarSettings.addPreference(UTCCalendarChooser);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu generalSettings= menu.addSubMenu(Menu.NONE, Menu.NONE, 5, R.string.actionbar_menu_title);
		generalSettings.add(R.string.screen_application_title).setOnMenuItemClickListener(appSettingsClick);
		generalSettings.add(R.string.about_title).setOnMenuItemClickListener(aboutClick);
		return super.onCreateOptionsMenu(menu);
	}
	
	MenuItem.OnMenuItemClickListener aboutClick = new MenuItem.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			final Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
			startActivity(intent);
			
			
			return true;
		}
	};
	
	MenuItem.OnMenuItemClickListener appSettingsClick = new MenuItem.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Opens the application-wide settings screen for the same preferences name, using the
			// translations package.
			mActivityHelper.startSpecificGenericPreferenceActivity(getPreferencesName(),ApplicationSettingsActivity.class, R.string.resource_application, false
					,"com.evvefen.android.agenda.agendawidgettranslations");
			
			return true;
		}
	};
	
	@Override
	protected void startWidgetCalendarListActivity(){
		// The independent flag is read directly from the widget's preferences by numeric id rather
		// than through getPreferences(), which initPreferences may point at the default set.
		SharedPreferences mWidgetPreferences = SharedPreferencesManager
				.getSharedPreferencesManager().getSharedPreferences(getApplicationContext(),
						mAppWidgetId);
		boolean independent = mWidgetPreferences.getBoolean(
				getString(R.string.independent_calendars_uri), false);
		Intent intent = new Intent(getApplicationContext(),
				CalendarListActivity.class);
		intent.putExtra("com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE", "com.evvefen.android.agenda.agendawidgettranslations");
		// An independent widget gets a calendar list tied to its own id; otherwise id 0 is passed,
		// so the list is not tied to this widget.
		if (independent) {
			
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);

		} else {

			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

		}
		// The new-task flag is needed because the activity is started from the application context
		// rather than from this activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	@Override
	protected void startTaskActivity(){
			Intent i = new Intent(getApplicationContext(), AgendaTaskSettingsActivity.class);
			// The preferences name is forwarded so the task screen edits the same preference set
			// as this one; the anniversary screen below follows the same pattern.
			i.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
			i.putExtra("com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE", "com.evvefen.android.agenda.agendawidgettranslations");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);

	}
	@Override
	protected void startAnniversaryActivity(){


			Intent i = new Intent(getApplicationContext(), AgendaAnniversarySettingsActivity.class);
			i.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
			i.putExtra("com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE", "com.evvefen.android.agenda.agendawidgettranslations");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);

	
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference){
		// The superclass handles the click first, and this method then returns true for every key,
		// including rows it ignores.
		super.onPreferenceTreeClick(preferenceScreen, preference);
		String key = preference.getKey();
		if (key != null) {
			if (getText(R.string.calendar_time_override_uri).equals(key)) {
				/**
				 * Popup prompting for user to select an alternate calendar
				 */
				Intent intent = new Intent(getApplicationContext(),
						CalendarPickerActivity.class);
				// The stored override id is sent so the picker can preselect it; "-1" is sent when
				// nothing is stored.
				intent.putExtra(CALENDAR_ID_EXTRA, getPreferences()
						.getString(getString(R.string.calendar_time_override_uri), "-1"));
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				startActivityForResult(intent, REQUEST_PICK_CALENDAR);
			}else if(getString(R.string.clear_calendar_data_uri).equals(key)){
				 // Deletes with no selection against this package's agenda content URI, at once
				 // and without confirmation.
				 getContentResolver().delete(Agenda.getContentUri(getPackageName()), null,null);
				 
			}
		}
		
		return true;
	}
	
	  /**
	   * Stores the calendar selected by the user
	   * @param data the data containing the user selections 
	   */
	private void processCalendarPick(Intent data){

		// A result without the extra leaves the stored override unchanged.
		String calendarId = data.getStringExtra(CALENDAR_ID_EXTRA);
		
		if( calendarId != null ) {
			getPreferences().edit().putString(getString(R.string.calendar_time_override_uri),
					calendarId).commit();

		}

	}
	
	 @Override
	  protected void onActivityResult(
	                int requestCode, int resultCode, Intent data ) { 
	    // Only successful results are processed, so a cancelled pick keeps the old calendar.
	    if( resultCode == RESULT_OK ) {
	        switch( requestCode ) {
	            case REQUEST_PICK_CALENDAR:
	                processCalendarPick(data);
	                break;
	        }
	    }
	}


	 /**
	  * Deal with the global preferences stuff
	  */
	@Override
	protected SharedPreferences initPreferences(){
		// The widget's own preferences are opened first to read the global flag, which defaults to
		// true when absent. A widget that never stored the flag therefore ends up editing the
		// default set. When the screen is redirected, the flag is also written as true into the
		// default set.
		SharedPreferences result = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(getApplicationContext(), getPreferencesName());
		if(result.getBoolean(getString(R.string.global_preferences_uri), true)){
			result = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(getApplicationContext(), SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
			result.edit().putBoolean(getString(R.string.global_preferences_uri), true).commit();
		}
		return result;
		
		
	}
}
