/*
 * Reads and writes per-instance and global preference flags through SharedPreferencesManager, and
 * keeps the global list of enabled calendar providers. Most per-instance checks come in pairs: one
 * takes a SharedPreferences, and the other looks up an instance's preferences by id and delegates
 * to it. Providers are stored as enum ordinal strings, encoded by ListPreferenceMultiSelect under
 * the calendar-provider key in the "global" preferences. getCalendarProvidersFromPreferences seeds
 * that key with every available provider when it is missing, then filters the stored ids against
 * the enum. Because ordinals are stored, reordering CalendarProvider changes which providers saved
 * selections point to.
 */
package com.evvefen.android.agenda.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evvefen.android.agenda.R;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.CalendarUtils;
import com.threefiftynice.android.preference.ListPreferenceMultiSelect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferenceUtils {
	private final static String TAG = PreferenceUtils.class.getSimpleName();
	/**
	 * Per-instance key; package-private so only classes in this package can use it directly.
	 */
	final static String GLOBAL_URI = "global_preferences";
	
	public static final String VERSION_NUMBER = "version_number";
	public static final String FIRST_REFRESH = "first_refresh";
	public static final String RESET_PROVIDERS = "reset_providers";

	public static boolean useGlobal(SharedPreferences instancePreferences) {
		// Defaults to true: an instance follows the global settings until the flag is explicitly
		// set to false.
		return instancePreferences.getBoolean(GLOBAL_URI, true);
	}
	public static boolean useGlobal(Context context, String instanceId) {
		SharedPreferencesManager spm = SharedPreferencesManager.getSharedPreferencesManager();
		SharedPreferences instancePreferences = spm.getSharedPreferences(context, instanceId);
		return useGlobal(instancePreferences);
	}
	public static void setGlobal(Context context, String instanceId, boolean value) {
		SharedPreferences prefs = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(context, instanceId);
		// commit writes synchronously, so a read right after this call sees the new value.
		prefs.edit().putBoolean(GLOBAL_URI, value).commit();
	}
	public static boolean toggleGlobal(Context context, String instanceId) {
		boolean value;
		// Reads and then writes in two separate steps; returns the value just stored.
		value = !useGlobal(context, instanceId);
		setGlobal(context, instanceId, value);
		return value;
	}

	protected static boolean useIndependentData(SharedPreferences prefs, String key) {
		// Defaults to false: an instance shares data unless its flag is set.
		return prefs.getBoolean(key, false);
	}
	protected static boolean useIndependentData(Context context, SharedPreferences prefs, int key) {
        // The key arrives as a string resource id and is resolved to its text here.
        return useIndependentData(prefs, context.getResources().getString(key));
	}
	
	public static boolean useIndependentCalendars(Context context, SharedPreferences prefs) {
		return useIndependentData(context, prefs, R.string.independent_calendars_uri);
	}
	public static boolean useIndependentTasks(Context context, SharedPreferences prefs) {
		return useIndependentData(context, prefs, R.string.independent_tasks_uri);
	}
	public static boolean useIndependentAnniversaries(Context context, SharedPreferences prefs) {
		return useIndependentData(context, prefs, R.string.independent_anniversaries_uri);
	}
	
	public static boolean useIndependentCalendars(Context context, String instanceId) {
		SharedPreferencesManager spm = SharedPreferencesManager.getSharedPreferencesManager();
		SharedPreferences instancePreferences = spm.getSharedPreferences(context, instanceId);
		return useIndependentCalendars(context, instancePreferences);
	}
	public static boolean useIndependentTasks(Context context, String instanceId) {
		SharedPreferencesManager spm = SharedPreferencesManager.getSharedPreferencesManager();
		SharedPreferences instancePreferences = spm.getSharedPreferences(context, instanceId);
		return useIndependentTasks(context, instancePreferences);
	}
	public static boolean useIndependentAnniversaries(Context context, String instanceId) {
		SharedPreferencesManager spm = SharedPreferencesManager.getSharedPreferencesManager();
		SharedPreferences instancePreferences = spm.getSharedPreferences(context, instanceId);
		return useIndependentAnniversaries(context, instancePreferences);
	}

	public static boolean hasProviders(Context context) {
   		SharedPreferences globalPrefs = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(context, "global");
   		// Checks only that the key exists; a stored empty selection still counts as having
   		// providers.
   		return globalPrefs.contains(context.getString(R.string.select_calendar_providers_uri));
	}

	public static String setProvider(Context context) {
   		SharedPreferences globalPrefs = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(context, "global");
        SharedPreferences.Editor pe = globalPrefs.edit();
        List<String> providers = new ArrayList<String>();
        
        List<CalendarProvider> pUrlList = CalendarUtils.getAvailableCalendarProviders(context);
        
        // List of keys to the list entry points: Individual provider list entries
        for (CalendarProvider provider : pUrlList) {
        	// Each provider is stored as its ordinal, so the provider with ordinal 2 becomes "2".
        	providers.add(String.valueOf(provider.ordinal()));
        }
        
        String storeValue = ListPreferenceMultiSelect.generateEncodedValue(providers.toArray(new String[]{}));
        pe.putString(context.getString(R.string.select_calendar_providers_uri), storeValue);
        pe.commit();
        // Returns the encoded value so the caller can parse it without reading the preferences
        // again.
        return storeValue;
	}

	/**
	 * Returns a list of active calendar providers as indicated in shared preferences
	 */
	public static List<CalendarProvider> getCalendarProvidersFromPreferences(Context context) {
	       SharedPreferences globalPrefs = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(context, "global");
	        String calProvId = context.getResources().getString(R.string.select_calendar_providers_uri);

	        String[] rawStringList = ListPreferenceMultiSelect.parseStoredValue(globalPrefs.getString(calProvId, context.getString(R.string.select_calendar_providers_default)));
	        // A stored value that parses to null is handled like a missing key and reseeded.
	        if (!hasProviders(context) || rawStringList == null) {
	        	rawStringList = ListPreferenceMultiSelect.parseStoredValue(setProvider(context));
	        }

	        
	        ArrayList<CalendarProvider> result = new ArrayList<CalendarProvider>();

	        // When the key is absent, the parsed default is ignored and every available provider
	        // is saved instead, and this call reads the newly saved selection.
	        if (rawStringList != null) {
		        List<String> acceptedPrefsList = Arrays.asList(rawStringList); 
		        
		        CalendarProvider[] allProviders = CalendarProvider.values();
		        // Walks the enum, not the stored list, so results follow declaration order,
		        // duplicate ids add one entry and unknown ids are ignored.
		        for (int i = 0; i < allProviders.length; ++i) {
		        	String testId =  String.valueOf(allProviders[i].ordinal());
		        	if (acceptedPrefsList.contains(testId)) {
		        		// GOOGLE_14 is kept only on Ice Cream Sandwich or later.
		        		if (allProviders[i] != CalendarProvider.GOOGLE_14 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		        			result.add(allProviders[i]);
		        		}
		        	}
		        }
	        }

	        return result;
	}
	
	public static CalendarProvider getCalendarProviderFromPreference(int provider) {
		// Maps a stored ordinal back to its constant; an index outside the enum's range throws
		// ArrayIndexOutOfBoundsException.
		return CalendarProvider.values()[provider];
	}
}
