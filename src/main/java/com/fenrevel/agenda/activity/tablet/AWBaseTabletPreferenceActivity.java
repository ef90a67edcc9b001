/*
 * Base tablet settings activity that adds an overflow submenu with a global-preferences toggle,
 * application settings, clear, import, export and about, and picks which SharedPreferences back
 * the screen. The global flag is kept as a boolean in the widget's own preferences and defaults to
 * true. While it is set, initPreferences returns the shared default set instead. Toggling it
 * relies on the subclass's restartActivity to reload under the other set.
 */
package com.fenrevel.agenda.activity.tablet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.evvefen.android.agenda.ActivityHelper;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.util.AWPreferenceUtils;

public abstract class AWBaseTabletPreferenceActivity extends AbstractBaseTabletPreferenceActivity {

	private boolean mPlusVersion = false;
	
	protected ActivityHelper mActivityHelper;
	
	private static final String TAG = "AWBaseTabletPreferenceActivity";
	
	public void onCreate (Bundle bundle){
		
		super.onCreate(bundle);

		// Before Ice Cream Sandwich the action bar background becomes the stripe drawable, tiled
		// on both axes.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.ab_stripe_repeat);
            bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            getActionBar().setBackgroundDrawable(bg);
		}
        
        // Built after super.onCreate from the localizer; the menu code needs it for every
        // localized title.
        mActivityHelper = new ActivityHelper(this, getLocalizer());
	}
	
	public ActivityHelper getActivityHelper(){
		return mActivityHelper;
	}
	
	MenuItem.OnMenuItemClickListener exportClick = new MenuItem.OnMenuItemClickListener(){

		public boolean onMenuItemClick(MenuItem item) {
			Intent i = new Intent(getApplicationContext(), com.fenrevel.agenda.activity.ExportPreferencesActivity.class);
			// Passes this screen's preferences name so the export screen acts on the same set;
			// import does the same.
			i.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
			startActivity(i);
			return true;
		}
		
	};
	
	MenuItem.OnMenuItemClickListener importClick = new MenuItem.OnMenuItemClickListener(){

		public boolean onMenuItemClick(MenuItem item) {
			Intent i = new Intent(getApplicationContext(), com.fenrevel.agenda.activity.ImportPreferencesActivity.class);
			i.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
			startActivity(i);
			return true;
		}
		
	};
	
	MenuItem.OnMenuItemClickListener clearClick = new MenuItem.OnMenuItemClickListener(){
	
		public boolean onMenuItemClick(MenuItem item) {
			// Clears whatever set getPreferences returns for this screen.
			AWPreferenceUtils.clearPreferences(AWBaseTabletPreferenceActivity.this, getPreferences());
			return true;
		}
		
	};
	
	MenuItem.OnMenuItemClickListener globalClick = new MenuItem.OnMenuItemClickListener(){
		public boolean onMenuItemClick(MenuItem menuItem){
			// Flips the flag stored in the widget's own preferences, then restarts so
			// initPreferences chooses the set again.
			setGlobal(!useGlobal());
			restartActivity();
			return true;
		}
	};
	
	MenuItem.OnMenuItemClickListener aboutClick = new MenuItem.OnMenuItemClickListener(){
		public boolean onMenuItemClick(MenuItem item){
			startActivity(new Intent(getApplicationContext(), com.fenrevel.agenda.activity.AboutActivity.class));
			return true;
		}
	};

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Submenu at order 5; its checked state comes from AgendaWidgetPreferenceHelper.useGlobal,
		// not from this class's useGlobal.
		SubMenu subMenu = menu.addSubMenu(0, 0, 5, mActivityHelper.localize(R.string.actionbar_menu_title));
		
		MenuItem globalPreferencesMenuItem = subMenu.add(mActivityHelper.localize(R.string.actionbar_global_title));
		globalPreferencesMenuItem.setOnMenuItemClickListener(globalClick)
		.setCheckable(true)
		.setChecked(AgendaWidgetPreferenceHelper.useGlobal(this, getPreferencesName()));
		
		MenuItem applicationSettingsMenuItem = subMenu.add(mActivityHelper.localize(R.string.screen_application_title));
		applicationSettingsMenuItem.setOnMenuItemClickListener(appSettingsClick);
		
		MenuItem clearPreferencesMenuItem = subMenu.add(mActivityHelper.localize(R.string.clear_preferences_title));
		clearPreferencesMenuItem.setOnMenuItemClickListener(clearClick);
		
		MenuItem importMenuItem = subMenu.add(mActivityHelper.localize(R.string.actionbar_import_title));
		importMenuItem.setOnMenuItemClickListener(importClick);
		MenuItem exportMenuItem = subMenu.add(mActivityHelper.localize(R.string.actionbar_export_title));
		exportMenuItem.setOnMenuItemClickListener(exportClick);
		
		MenuItem aboutMenuItem = subMenu.add(mActivityHelper.localize(R.string.about_title));
		aboutMenuItem.setOnMenuItemClickListener(aboutClick);
		
		// The submenu's own item is always shown in the action bar as the overflow icon.
		MenuItem item = subMenu.getItem();
		item.setIcon(R.drawable.ic_menu_moreoverflow);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	MenuItem.OnMenuItemClickListener appSettingsClick = new MenuItem.OnMenuItemClickListener(){
		public boolean onMenuItemClick(MenuItem item) {
			// Opens the application settings screen for the same preferences name, with the
			// application resource and the translations package.
			mActivityHelper.startSpecificGenericPreferenceActivity(getPreferencesName(), 
					com.fenrevel.agenda.activity.compatibility.ApplicationSettingsActivity.class, 
					R.string.resource_application, false, "com.evvefen.android.agenda.agendawidgettranslations");
			return true;
		}
		
	};
	
	abstract protected void restartActivity();
	
	/**
	 * A missing value counts as true, so a new widget uses the global preferences.
	 */
	private boolean useGlobal(){
		SharedPreferences sp = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(getApplicationContext(), getPreferencesName());
		
		return sp.getBoolean(getString(R.string.global_preferences_uri), true);
	}
	
	protected void setGlobal(boolean set){
		SharedPreferences sp = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(getApplicationContext(), getPreferencesName());
		sp.edit().putBoolean(getString(R.string.global_preferences_uri), set).commit();
	}
	
	protected boolean plusVersion(){
		return mPlusVersion;
	}

	@Override
	protected String getLanguagePackage() {
		return "com.evvefen.android.agenda.agendawidgettranslations";
	}
	
	@Override
	protected SharedPreferences initPreferences() {
		SharedPreferences result = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(getApplicationContext(), getPreferencesName());
		// Widget "7" with no flag reads true, writes true into its own set and into the shared set
		// so both record it, and gets the shared set; a widget holding false gets its own set
		// back.
		if(result.getBoolean(getString(R.string.global_preferences_uri), true)){
			result.edit().putBoolean(
					getString(R.string.global_preferences_uri), true).commit();
			// -9 is the id of the shared global preferences
			result = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(getApplicationContext(), SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
			result.edit().putBoolean(
					getString(R.string.global_preferences_uri), true).commit();
		}
		return result;
	}
}
