/*
 * Main settings screen for the agenda widget on phone-sized devices; on Honeycomb tablets it hands
 * the chosen widget's preference name to FragmentSettings and finishes. It loads the legacy
 * preference list, adds either an ad row or nothing, and routes clicks on keyed preferences to
 * sub-screens, most of them started for result with REQUEST_APPEARANCE. The mShouldRefresh flag
 * ties the lifecycle methods together: a keyed click clears it so leaving for a sub-screen skips
 * the widget refresh in onPause, and onActivityResult or onResume arm it again. When the flag is
 * set at pause time, the preference cache is cleared, all widgets are updated and the refresh
 * alarms are rescheduled through initAutoRefresh. An always-visible share submenu offers exporting
 * the settings file, rating the app and sending a promotion text.
 */
package com.fenrevel.agenda.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.AgendaConstants;
import com.fenrevel.agenda.AgendaWidget;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.activity.compatibility.AWDataSourceSettingsActivity;
import com.fenrevel.agenda.activity.compatibility.AdvancedCustomizationSettings;
import com.fenrevel.agenda.activity.compatibility.ThemePickerActivity;
import com.fenrevel.agenda.activity.tablet.FragmentSettings;
import com.fenrevel.agenda.alarm.AgendaAlarmListener;
import com.fenrevel.agenda.alarm.AlarmHelper;
import com.fenrevel.agenda.data.Agenda;
import com.fenrevel.agenda.preference.AdPreference;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.preference.util.PreferencesFileHelper;
import com.fenrevel.agenda.service.UpdateService;
import com.fenrevel.agenda.util.AWPreferenceUtils;
import com.fenrevel.agenda.util.UIUtils;

import java.io.File;

public class Settings2 extends AWBasePreferenceActivity {
	private static final String TAG = "Settings2";
	/**
	 * When true, onPause pushes preference changes to the widgets; onPreferenceTreeClick clears
	 * it, and onResume and onActivityResult set it again.
	 */
	private boolean mShouldRefresh = true;
	/**
	 * The single request code used by every sub-screen started for result; onActivityResult here
	 * does not check it.
	 */
	private static final int REQUEST_APPEARANCE = 0;
	
	/**
	 * Sends a localized plain-text promotion through the system chooser.
	 */
	MenuItem.OnMenuItemClickListener shareClick = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, mActivityHelper.localize(R.string.aw_promote_string));
			startActivity(Intent.createChooser(share, "share"));
			return true;
		}
    	
    };
    
    /**
     * Opens this package's store page through the market scheme; if no app handles that scheme, a
     * toast is shown instead of crashing.
     */
    MenuItem.OnMenuItemClickListener rateClick = new MenuItem.OnMenuItemClickListener() {
    	
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
	        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
	        try {
	        	startActivity(goToMarket);
	        } catch (ActivityNotFoundException e) {
	        	Toast.makeText(Settings2.this, R.string.couldnt_launch_market, Toast.LENGTH_LONG).show();
	        }
			return true;
		}
	};
    
    /**
     * Copies the current widget's preferences file to external storage and offers it as an XML
     * attachment through a send chooser.
     */
    MenuItem.OnMenuItemClickListener settingsClick = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// The export needs mounted external storage; otherwise only a short toast is shown and
			// nothing is written.
			if (Environment.getExternalStorageState().equals(
	                Environment.MEDIA_MOUNTED)) {
				String tempSettingsPath = AgendaConstants.SD_CARD_DIR 
								+ AgendaConstants.SETTINGS_DIR
								+ File.separator + "agenda_widget_settings_all.xml";
	            // getPreferencesName() must be a decimal widget id here, or Integer.parseInt
	            // throws NumberFormatException before anything is exported.
	            String source = PreferencesFileHelper.getPreferencesFileName(getApplicationContext(), getPreferences(), 
	            		Integer.parseInt(getPreferencesName()));
	            PreferencesFileHelper.exportSettingsFile(source, tempSettingsPath);
	            File f = new File(tempSettingsPath);
	            Uri uri = Uri.fromFile(f);
	            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
	        			 ((AgendaWidget) getApplicationContext()).localize(R.string.shared_settings_subject));
	            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
	            		((AgendaWidget) getApplicationContext()).localize(R.string.shared_settings_body));
	            emailIntent.setType("text/xml");
	            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
	            startActivity(Intent.createChooser(emailIntent, ((AgendaWidget) getApplicationContext()).localize(R.string.actionbar_send_settings_title)));
			} else {
				Toast.makeText(Settings2.this, R.string.not_mounted, Toast.LENGTH_SHORT).show();
			}
			return true;
		}
    	
    };
	
	/**
	 * Reads the widget id from the launch extras, falling back to the default preferences id; with
	 * no extras at all preferencesName stays null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String preferencesName = null;
		if (extras != null) {
			preferencesName = String.valueOf(extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID));
		}
		
		// After finish() the rest of onCreate still runs, so the ad or upgrade handling below also
		// happens on tablets.
		if (UIUtils.isHoneycombTablet(getApplicationContext())) {
			Intent settings = new Intent(this, FragmentSettings.class);
			settings.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", preferencesName);
			startActivity(settings);
			finish();
		} else {
			// Rebuilds the action bar menu so onCreateOptionsMenu adds the share submenu.
			invalidateOptionsMenu();
		}

        // Plus builds drop the upgrade row; other builds get an AdPreference appended as the last
        // row of the screen.
        if (Agenda.plusVersion(getPackageName())) {
            getPreferenceScreen().removePreference(findPreference(getString(R.string.upgrade_uri)));
        } else {
            AdPreference ad = new AdPreference(this);
            ad.setLayoutResource(R.layout.ad_preference);
            getPreferenceScreen().addPreference(ad);
        }
			
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}
	
	/**
	 * Adds the legacy header entries after whatever the base class adds.
	 */
	@Override
	protected void addPreferences() {
		super.addPreferences();
		addPreferencesFromResource(R.xml.prefs_headers_legacy_aw);
	}
	/**
	 * Restarts by finishing first and then launching a new instance that carries the same
	 * preference name.
	 */
	@Override
	protected void restartActivity() {
		finish();		
		Intent i = new Intent(getApplicationContext(), Settings2.class);
		i.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
		startActivity(i);
	
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The submenu has order 5 and is always shown as an icon; each of its three entries is
		// wired to one of the listeners above.
		final SubMenu share = menu.addSubMenu(Menu.NONE, Menu.NONE, 5, R.string.actionbar_share_title);
		share.add(mActivityHelper.localize(R.string.actionbar_send_settings_title)).setOnMenuItemClickListener(settingsClick);
		share.add(mActivityHelper.localize(R.string.actionbar_rate_aw_title)).setOnMenuItemClickListener(rateClick);
		share.add(mActivityHelper.localize(R.string.actionbar_promote_aw_title)).setOnMenuItemClickListener(shareClick);
		MenuItem shareGroup = share.getItem();
		shareGroup.setIcon(R.drawable.ic_menu_share);
		shareGroup.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Any keyed preference clears mShouldRefresh, even one matching none of the branches, so the
	 * pause that follows a sub-screen launch does not trigger a widget update.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String key = preference.getKey();
		if (key != null) {
			mShouldRefresh = false;


			if (key.equals(getString(R.string.advanced_customization_uri))) {
				showMoreSettings();
			}
			else if (key.equals(getString(R.string.screen_theme_aw_uri))) {
				showThemeList();
			}
			else if (key.equals(getString(R.string.screen_data_sources_uri))) {
				showDataSources();
			}
			else if (key.equals(getString(R.string.screen_refresh_settings_uri))) {
				startRefreshPreferences();
			}
			else if (key.equals(getString(R.string.screen_current_widget_uri))) {
				// Opens the generic preference activity for this widget with the current-widget
				// resource and the translations package.
				mActivityHelper.startSpecificGenericPreferenceActivity(
						getPreferencesName(), 
						AWGenericPreferenceActivity.class, 
						R.string.resource_current_widget,
						true,
						"com.evvefen.android.agenda.agendawidgettranslations");
			}
            else if (key.equals(getString(R.string.upgrade_uri))) {
                // Opens a store search for the plus package, with the same toast fallback as
                // rateClick.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.fenrevel.agenda.plus"));
                try {
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Settings2.this, R.string.couldnt_launch_market, Toast.LENGTH_LONG).show();
                }
            }
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Edits the default preferences id rather than this screen's preference name, and uses
	 * startActivity, so onActivityResult never runs for it and only onResume sets the refresh flag
	 * again.
	 */
	private void startRefreshPreferences() {
		Intent settings = new Intent(this, AWGenericPreferenceActivity.class);
		settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settings.putExtra("com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE", "com.evvefen.android.agenda.agendawidgettranslations");
		settings.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
		settings.putExtra("com.fenrevel.agenda.activity.preference.EXTRA_PREFERENCE_RESOURCE", getString(R.string.resource_refresh));
		startActivity(settings);
	}
	
	/**
	 * Every returning sub-screen, whatever its request or result code, asks for a layout refresh
	 * and arms the pause-time update.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AgendaWidgetPreferenceHelper.setToggle(this, "should_refresh_layout", true);
		mShouldRefresh = true;
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showDataSources() {
		Intent settings = new Intent(this, AWDataSourceSettingsActivity.class);
		settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settings.putExtra("com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE", "com.evvefen.android.agenda.agendawidgettranslations");
		settings.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
		startActivityForResult(settings, REQUEST_APPEARANCE);
	}
	
	/**
	 * The preview warning dialog appears only while the global preview_warning flag is false;
	 * either dialog button sets it, so later clicks go straight to advanced customization.
	 */
	private void showMoreSettings() {
		SharedPreferences globalSharedPreferences = 
				SharedPreferencesManager.globalPreferences(this);
		boolean ignore = globalSharedPreferences.getBoolean("preview_warning", false);
		if (!ignore) {
			AlertDialog alertDialog = getHidePreviewDialog(this, globalSharedPreferences.edit());
			alertDialog.show();
		} else {
			startAdvancedCustomization();
		}
	}
	
	private void startAdvancedCustomization() {
		Intent appearance = new Intent(this, AdvancedCustomizationSettings.class);
		appearance.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appearance.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
		startActivityForResult(appearance, REQUEST_APPEARANCE);
	}
	
	/**
	 * Both buttons save preview_warning as true and then open advanced customization; they differ
	 * only in simple_appearance_settings, false for show preview and true for no preview, and each
	 * value is committed separately.
	 */
	private AlertDialog getHidePreviewDialog(Activity context, final SharedPreferences.Editor globalPreferencesEditor) {
		return new AlertDialog.Builder(context)
		.setTitle(R.string.preview_low_version_title)
		.setMessage(R.string.preview_low_version_message)
		.setPositiveButton(R.string.show_preview, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						globalPreferencesEditor.putBoolean("simple_appearance_settings", false).commit();
						globalPreferencesEditor.putBoolean("preview_warning", true).commit();
						startAdvancedCustomization(); 
					}
		})
		.setNegativeButton(R.string.no_preview, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						globalPreferencesEditor.putBoolean("preview_warning", true).commit();
						globalPreferencesEditor.putBoolean("simple_appearance_settings", true).commit();
						startAdvancedCustomization();
					}
		}).create();
	}
	
	/**
	 * Opens the theme picker for this widget, passing the translations package, for result.
	 */
	private void showThemeList() {
		Intent i = new Intent(getApplicationContext(), ThemePickerActivity.class);
		i.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
		i.putExtra("com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE", "com.evvefen.android.agenda.agendawidgettranslations");
		startActivityForResult(i, REQUEST_APPEARANCE);
	}
	
	@Override
	public void onPause() {
		// Clearing the cache first means the update that follows reads freshly stored preference
		// values rather than cached ones.
		if (mShouldRefresh) {
			SharedPreferencesManager.getSharedPreferencesManager().clearCache();
			UpdateService.startUpdating(getApplicationContext(), new Intent(
					"com.fenrevel.agenda.ACTION_UPDATE_ALL_WIDGETS"), null);
			initAutoRefresh(this);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
	    // Arms the refresh again so leaving this screen by any route other than a keyed click
	    // updates the widgets.
	    mShouldRefresh = true;
		super.onResume();
	}
	
	/**
	 * A positive update frequency schedules the refresh alarms and zero or a negative value
	 * cancels them; the application context is used so the alarms are not tied to the caller.
	 */
	public static void initAutoRefresh(Context context) {
		if (AWPreferenceUtils.getUpdateFrequency(context) > 0) {
			AlarmHelper.scheduleAlarms(new AgendaAlarmListener(), context.getApplicationContext());
		} else {
			AlarmHelper.cancelAlarms(context.getApplicationContext());
		}	
	}
	

}
