/*
 * Chooses which preference-set id the agenda screen reads for anniversaries, tasks, calendars and
 * settings. The agenda's own preferences live under id -2. Two flags in that set decide whether to
 * follow the parent row. When following it, a per-row check picks either the default id or the
 * row's own id. Otherwise "-2" is returned.
 */
package com.evvefen.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvefen.android.agenda.util.PreferenceUtils;
import com.evvefen.android.preference.SharedPreferencesManager;

import org.obvator.icsbot.R;

public class AAPreferenceUtils extends PreferenceUtils {

	/**
	 * The int and string forms are separate constants and must stay equal.
	 */
	private final static int AGENDA_ACTIVITY_ID = -2;
	private final static String AGENDA_ACTIVITY_STRING_ID = "-2";

	public static String getAgendaIdAsString() {
		return AGENDA_ACTIVITY_STRING_ID;
	}


	public static int getAgendaId() {
		return AGENDA_ACTIVITY_ID;
	}
	
	public static SharedPreferences getAgendaPreferences(Context context) {
		return SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(context, AGENDA_ACTIVITY_ID);		
	}	
	
	public static boolean useParentDataSources(Context context) {
		SharedPreferences prefs = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(context, AGENDA_ACTIVITY_ID);
		// The flag key comes from a string resource. A missing flag reads false, so the agenda
		// keeps its own -2 set.
		return prefs.getBoolean(context.getString(R.string.use_parent_data_sources_uri), false);		
	}

	public static boolean useParentSettings(Context context) {
		SharedPreferences prefs = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(context, AGENDA_ACTIVITY_ID);
		return prefs.getBoolean(context.getString(R.string.use_parent_settings_uri), false);		
	}

	/**
	 * Example: with parent data sources on and row "5", the default id's string is returned if the
	 * row's independent-anniversaries check is true, else "5". With the flag off the result is
	 * "-2".
	 */
	public static String getAnniversariesId(Context context, String dateRowId) {
		if (useParentDataSources(context)) {
			if (useIndependentAnniversaries(context, dateRowId)) {
				return String.valueOf(SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
			} else {
				return dateRowId;
			}
		} else {
			return String.valueOf(getAgendaId());
		}
		
	}

	public static String getTaskId(Context context, String dateRowId) {
		if (useParentDataSources(context)) {
			if (useIndependentTasks(context, dateRowId)) {
				return String.valueOf(SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
			} else {
				return dateRowId;
			}
		} else {
			return String.valueOf(getAgendaId());
		}		
	}

	public static String getCalendarId(Context context, String dateRowId) {
		if (useParentDataSources(context)) {
			if (useIndependentCalendars(context, dateRowId)) {
				// Calendars return the literal "0" here, not the default preferences constant used
				// by the other lookups.
				return String.valueOf(0);
			} else {
				return dateRowId;
			}
		} else {
			return String.valueOf(getAgendaId());
		}
	}

	public static String getSettingsName(Context context, String dateRowId) {
		// Settings depend only on useParentSettings, not on the data-source flag.
		if (useParentSettings(context)) {
			return getParentSettingsName(context, dateRowId);
		} else {
			return String.valueOf(getAgendaId());
		}
	}

	public static String getParentSettingsName(Context context, String dateRowId) {
		// What matters here is if we are using the global settings
		if (useGlobal(context, dateRowId)) {
			return String.valueOf(SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
		} else {
			return dateRowId;
		}
	}

}
