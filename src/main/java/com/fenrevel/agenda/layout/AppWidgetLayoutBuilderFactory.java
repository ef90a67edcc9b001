/*
 * Picks the layout builder that renders one app widget and, before choosing, runs the one-time and
 * per-upgrade housekeeping stored in preferences. getAppWidgetLayoutBuilder first disables unused
 * widget size components once, then compares the stored version number with the installed
 * versionCode to post upgrade notifications and mark the widget configured. On a widget's first
 * pass through the versioned preferences it also applies the default theme. The display, scrolling
 * and grid settings then pick one static or scrolling builder, and the configuration layout is
 * returned when none applies.
 */
package com.fenrevel.agenda.layout;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.fenrevel.agenda.AgendaWidget;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.activity.NewsActivity;
import com.fenrevel.agenda.activity.compatibility.EnabledWidgetSettingsActivity;
import com.fenrevel.agenda.layout.impl.ConfigurationLayoutBuilder;
import com.fenrevel.agenda.layout.impl.ScrollingAppWidgetLayoutBuilder;
import com.fenrevel.agenda.layout.impl.StaticGridAppWidgetLayoutBuilder;
import com.fenrevel.agenda.layout.impl.StaticIconAppWidgetLayoutBuilder;
import com.fenrevel.agenda.layout.impl.StaticInlineAppWidgetLayoutBuilder;
import com.fenrevel.agenda.layout.impl.StaticRowViewAppWidgetLayoutBuilder;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.preference.ThemePreferenceClickListener;
import com.fenrevel.agenda.util.AWPreferenceUtils;
import com.fenrevel.agenda.util.WidgetHelper;

import java.util.List;
import java.util.Map;

/**
 * Determine which AppWidgetLayoutBuilder class we should use for the specified widget.
 * There is a lot of shit in here for backwards compatibility!!
 *
 */
public class AppWidgetLayoutBuilderFactory {

	private static final String TAG = "AppWidgetLayoutBuilderFactory";

    /**
     * Key in the global preferences that marks the unused size cleanup as done, so
     * clearRedundantSizes does its work only once per install; a different key string would make
     * it run again.
     */
    private static final String REDUNDANT_SIZES_CLEARED = "redundantSizesCleared3";

    /**
     * Never returns null: a configured widget whose settings match no layout branch, or any
     * unconfigured widget, gets a ConfigurationLayoutBuilder.
     */
    public static AppWidgetLayoutBuilder getAppWidgetLayoutBuilder(Context context, int appWidgetId) {
    	AppWidgetLayoutBuilder widgetLayoutBuilder = null;
    	
    	SharedPreferences applicationPreferences = AWPreferenceUtils.fetchPreferences(context, appWidgetId);
    	
    	// -1 marks an unknown installed version; the upgrade branch below then never runs.
    	int currentVersionNumber = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			currentVersionNumber = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// clear redundant widgets
		clearRedundantSizes(context, SharedPreferencesManager.globalPreferences(context), applicationPreferences);

		// check if they have upgraded and if so, check if they have touchdown selected
		int oldVersion = applicationPreferences.getInt("version_number", currentVersionNumber);
		// With no stored version the read falls back to the installed version, so a fresh widget
		// is not treated as upgraded; stored 41 and installed 42 takes this branch.
		if (currentVersionNumber != -1 && oldVersion < currentVersionNumber) {
			if (!SharedPreferencesManager.globalPreferences(context).getBoolean(context.getString(R.string.disable_notifications_uri), false)) {
				upgradeNotes(context);
			}
			List<CalendarProvider> provs = AgendaWidgetPreferenceHelper.getCalendarProvidersFromPreferences(context);
			if (provs.contains(CalendarProvider.TOUCHDOWN)) {
				// show touchdown popup
				touchdownNotes(context);
			}
			
			// An upgraded widget is marked configured, so it skips the configuration layout below
			// and gets a real layout.
			AgendaWidgetPreferenceHelper.setWidgetConfigured(context, appWidgetId, true);
		}
		
		// first upgrade to version using _versioned_ shared preferences
		if (applicationPreferences.getInt("version_number", -1) == -1) {
			// Reached only when no version was ever stored here, including after a run where the
			// installed version was unknown and -1 was written at the end.
			ThemePreferenceClickListener themeClick = new ThemePreferenceClickListener(context, applicationPreferences.edit());
			
			// apply a default theme, that way all the defaults are in xml
			themeClick.setApplyTextTheme(true);
			themeClick.applyTheme("theme_default");

			// scrolling is enabled on honeycomb
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// This write and the theme edits are committed before the scrolling flag is read
				// further down, so the new defaults already decide the layout on this call.
				applicationPreferences.edit().putBoolean(context.getString(R.string.use_scrolling_uri), true).commit();
			}
		}
		
		// Storing the current version makes the next call see no upgrade, so the notifications and
		// theme defaults are not repeated for this version.
		applicationPreferences.edit().putInt("version_number", currentVersionNumber).commit();

		// The display type and scrolling flag come from the versioned preferences; grid mode can
		// also depend on the per-widget preferences.
		SharedPreferences widgetPreferences = SharedPreferencesManager.preferences(context, appWidgetId);
		String currentDisplay = AgendaWidgetPreferenceHelper.getDefaultDisplayType(context, applicationPreferences);
		boolean scrolling = applicationPreferences.getBoolean(context.getString(R.string.use_scrolling_uri), false);
		boolean gridMode = AgendaWidgetPreferenceHelper.isGridMode(context, applicationPreferences, widgetPreferences);
		if (AgendaWidgetPreferenceHelper.isWidgetConfigured(context, appWidgetId)) {
            // Scrolling wins only outside grid mode; grid mode, or a display type equal to the
            // grid value, always gives the static grid builder.
            if (scrolling && !gridMode) {
			// use scrolling layout
               	widgetLayoutBuilder = new ScrollingAppWidgetLayoutBuilder(context, appWidgetId, applicationPreferences);
            } else if (gridMode || currentDisplay.equals(context.getString(R.string.array_grid))) {
            	widgetLayoutBuilder = new StaticGridAppWidgetLayoutBuilder(context, appWidgetId, applicationPreferences);
            } else if (currentDisplay.equals(context.getString(R.string.array_day_date_icon)) || currentDisplay.equals("Date Icon")) {
            	// The literal "Date Icon" is accepted as well as the resource value for this
            	// display type.
            	widgetLayoutBuilder = new StaticIconAppWidgetLayoutBuilder(context, appWidgetId, applicationPreferences);
            } else if (currentDisplay.equals(context.getString(R.string.array_day_date_row))) {
            	widgetLayoutBuilder = new StaticRowViewAppWidgetLayoutBuilder(context, appWidgetId, applicationPreferences);
            } else if (currentDisplay.equals(context.getString(R.string.array_day_date_inline))) {
            	widgetLayoutBuilder = new StaticInlineAppWidgetLayoutBuilder(context, appWidgetId, applicationPreferences);
            }
		}
		
		// Covers an unconfigured widget and a display type that matches no branch above.
		if (widgetLayoutBuilder == null) {
			// use config layout
			widgetLayoutBuilder = new ConfigurationLayoutBuilder(context, appWidgetId, applicationPreferences);
		}
    	
    	return widgetLayoutBuilder;
    }

    /**
     * Disable redundant widget sizes. So when agenda for android installed no appwidgets are up
     * disable the 4x4 widgets, the 2x2 widgets etc
     * @param context
     * @param globalPreferences
     * @param applicationPreferences
     */
	private static void clearRedundantSizes(Context context, SharedPreferences globalPreferences, SharedPreferences applicationPreferences) {
		// Runs only on API level 14 and up, and only until the flag is set; the flag is written
		// after the loop even when nothing was disabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& !globalPreferences.getBoolean(REDUNDANT_SIZES_CLEARED, false)) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// widgetsize:componentname map
			Map<String, ComponentName> allWidgets = WidgetHelper.getAllWidgetComponents(context);
			for (Map.Entry<String, ComponentName> info : allWidgets.entrySet()) {
				ComponentName cn = info.getValue();
			    // A component is disabled only when no widget instances of it exist, it belongs to
			    // this package, and the device is not one specific excluded model.
			    if (manager.getAppWidgetIds(cn).length <= 0
			    		&& context.getPackageName().equals(cn.getPackageName())
			    		 && !(Build.MANUFACTURER.equals("Samsung") && Build.MODEL.equals("GT-I9100"))) {
			    	
		    	    // ensure its enabled
			        @SuppressWarnings("deprecation")
					int enabledState = context.getPackageManager()
		    	    	.getComponentEnabledSetting(cn);
		    	    // The default state counts as enabled, so components never explicitly toggled
		    	    // are included.
		    	    boolean enabled = enabledState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
		    	    		|| enabledState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
		    	    if (enabled) {
				    	// check its not one of the HC new honeycomb only ones
				    	List<String> hcWidgetClassNames =
				    			WidgetHelper.getHCWidgetProviderNames();
				    	// Components whose map key matches a name from getHCWidgetProviderNames
				    	// are kept enabled even when unused.
				    	boolean shouldRemove = true;
				    	for (String className : hcWidgetClassNames) {
				    		if (className.equals(info.getKey())) {
				    			shouldRemove = false;
				    		}
				    	}
				    	if (shouldRemove) {
					        EnabledWidgetSettingsActivity.setComponentEnabledState(context,
					        		cn, false);
				    	}
		    	    }
			    }
			}
			globalPreferences.edit().putBoolean(REDUNDANT_SIZES_CLEARED, true).commit();
		}
	}
	
	/**
	 * Posts one notice for users of the CalendarProvider.TOUCHDOWN provider; the "touchdown_notes"
	 * flag in the default preferences keeps it to once per install, not once per upgrade.
	 */
	private static void touchdownNotes(Context context) {
		SharedPreferences prefs = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(context, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
		
		if (!prefs.getBoolean("touchdown_notes", false)) {
			// Id 5 differs from the id 0 used by upgradeNotes, so both notifications can show at
			// once.
			int id = 5;
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
			
			int icon = R.drawable.icon;
			CharSequence tickerText = ((AgendaWidget)context.getApplicationContext()).localize(R.string.news_notification);
			long when = System.currentTimeMillis();
			
			Notification chooseWidgetNotification = new Notification(icon, tickerText, when);
			
			Context newsContext = context;
			CharSequence contentTitle = "Touchdown in AW2";
			CharSequence contentText = "Important notice for Touchdown users";
			Intent myIntent = new Intent(Intent.ACTION_MAIN);
			myIntent.setClass(context, NewsActivity.class);
			myIntent.putExtra("message",
				"Touchdown users, please note some changes have been made to support Touchdown for tablets. " +
				"This means you may have to un-tick and re-tick your calendars in set calendars screen.\n" +
				"If that does not fix the problem, tap the settings button in the set calendars screen," +
				" untick auto providers and makes sure Touchdown is selected in Which calendar apps. " +
				"\n\nPlease contact support if you need help!");
			
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The request code is the truncated current time, so it usually differs from earlier
			// ones and each PendingIntent stays distinct instead of matching an existing one.
			PendingIntent pendingIntent = PendingIntent.getActivity(newsContext, (int)System.currentTimeMillis(), myIntent,
			        0);
			chooseWidgetNotification.defaults |= Notification.DEFAULT_SOUND;
			chooseWidgetNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			chooseWidgetNotification.setLatestEventInfo(newsContext, contentTitle, contentText,
			        pendingIntent);
			mNotificationManager.notify(id, chooseWidgetNotification);
			
			// The flag is written only after notify returns, so the notice is posted again if an
			// earlier step throws.
			prefs.edit().putBoolean("touchdown_notes", true).commit();
		}
	}
	
	/**
	 * Returns the installed versionCode, or -1 if the package lookup fails.
	 */
	private static int getVersionNumber(Context context) {
		int currentVersionNumber = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			currentVersionNumber = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersionNumber;
	}

	/**
	 * Compare this apps last version number with current. If neqw, display upgrade message
	 * @param context
	 */
	private static void upgradeNotes(Context context) {
		// Unlike the caller, this reads and writes the default shared preferences, not the
		// per-widget versioned ones.
		SharedPreferences prefs = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(context, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
		int currentVersionNumber = getVersionNumber(context);
		prefs.edit().putInt("version_number", currentVersionNumber).commit();
		String settingsPopup = context.getString(R.string.settings_popup_uri);
		// The notification is shown once: the flag named by settings_popup_uri is set afterwards
		// and checked here on every later upgrade.
		if (!prefs.getBoolean(settingsPopup, false)) {
			// Id 0 is used for each upgrade notice, so a newer one replaces an earlier one that is
			// still showing.
			int id = 0;
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
			
			int icon = R.drawable.icon;
			CharSequence tickerText = ((AgendaWidget)context.getApplicationContext()).localize(R.string.news_notification);
			long when = System.currentTimeMillis();
			
			Notification chooseWidgetNotification = new Notification(icon, tickerText, when);
			
			Context newsContext = context;
			CharSequence contentTitle = ((AgendaWidget)context.getApplicationContext()).localize(R.string.news_notification);
			CharSequence contentText = ((AgendaWidget)context.getApplicationContext()).localize(R.string.news_notification_long);
			Intent myIntent = new Intent(Intent.ACTION_MAIN);
			myIntent.setClass(context, NewsActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			PendingIntent pendingIntent = PendingIntent.getActivity(newsContext, (int)System.currentTimeMillis(), myIntent,
			        0);
			chooseWidgetNotification.defaults |= Notification.DEFAULT_SOUND;
			chooseWidgetNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			chooseWidgetNotification.setLatestEventInfo(newsContext, contentTitle, contentText,
			        pendingIntent);
			mNotificationManager.notify(id, chooseWidgetNotification);
			
			prefs.edit().putBoolean(settingsPopup, true).commit();
		}
	}
}
