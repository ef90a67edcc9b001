/*
 * Static keys, defaults and lookups for the widget's per-widget and shared preferences. Toggles
 * and the configured flag are read and written through preference stores from AWPreferenceUtils or
 * SharedPreferencesManager, with missing booleans reading as false. Display-type and grid checks
 * compare the stored layout string with string resources. The default methods map a
 * text-preference key to its color, enabled state, typeface and style. OldDefaults holds the
 * earlier set of these values, which differs for several keys.
 */
package com.fenrevel.agenda.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.evvefen.android.agenda.util.PreferenceUtils;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.DurationType;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.provider.calendar.model.Event;
import com.evvefen.android.provider.task.Task;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.skin.util.SkinHelper;
import com.fenrevel.agenda.util.AWPreferenceUtils;

public class AgendaWidgetPreferenceHelper extends PreferenceUtils{

	private static final String TAG="AgendaWidgetPreferenceHelper";
	public static final String LAST_UPDATE = "lastUpdate";
	public static final String PREVIEW_WARNING = "preview_warning";
	public static final String FIRST_REFRESH = "first";	

	//internal default font sizes
	public static final int LARGE_DEFAULT_FONT_SIZE = 15;
	/**
	 * Font sizes in the same units as LARGE_DEFAULT_FONT_SIZE; small and medium-icon share 11.
	 */
	public static final int SMALL_DEFAULT_FONT_SIZE = 11;
	public static final int NORMAL_DEFAULT_FONT_SIZE = 13;
	public static final int MEDIUM_ICON_DEFAULT_FONT_SIZE = 11;
	public static final int TALL_ICON_DEFAULT_FONT_SIZE = 12;

	//text preference keys
	public static final String PREF_ALLDAY_EVENT_TEXT = "allday_event_text";
	public static final String PREF_EVENT_TEXT = "event_text";
	public static final String PREF_TASK_TEXT = "task_text";
	public static final String PREF_CONTACT_BIRTHDAY_TEXT = "contact_birthday_text";
	public static final String PREF_CONTACT_ANNIVERSARY_TEXT = "anniversary_birthday_text";
	public static final String PREF_HIGHLIGHT_ALLDAY_EVENT_TEXT = "highlight_allday_event_text";
	public static final String PREF_HIGHLIGHT_TODAYS_EVENT_TEXT = "highlight_todays_event_text";
	public static final String PREF_HIGHLIGHT_EVENT_TEXT = "highlight_event_text";
	public static final String PREF_COUNTDOWN_TEXT = "countdown_text";
	public static final String PREF_OVERDUE_TASK_TEXT = "overdue_tasks_format";
	public static final String PREF_ROW_DATE_TEXT = "row_date_text";
	public static final String PREF_ROW_TIME_TEXT = "row_time_text";
	public static final String PREF_LOCATION_TEXT = "location_text";
	public static final String PREF_ICON_DATE_TEXT = "icon_date_text";
	public static final String PREF_CURRENT_DATE_TEXT = "current_date_text";
	public static final String PREF_HIGHLIGHT_PAST_EVENT_TEXT = "highlight_past_event_text";
	/**
	 * Fourteen row text keys. PREF_ICON_DATE_TEXT and PREF_CONTACT_ANNIVERSARY_TEXT are left out.
	 */
	public static final String[] ROW_TEXT_PREFERENCES = new String[]{
		PREF_CONTACT_BIRTHDAY_TEXT,
		PREF_ALLDAY_EVENT_TEXT,
		PREF_EVENT_TEXT,
		PREF_HIGHLIGHT_ALLDAY_EVENT_TEXT,
		PREF_HIGHLIGHT_TODAYS_EVENT_TEXT,
		PREF_HIGHLIGHT_EVENT_TEXT,
		PREF_TASK_TEXT,
		PREF_OVERDUE_TASK_TEXT,
		PREF_ROW_TIME_TEXT,
		PREF_ROW_DATE_TEXT,
		PREF_CURRENT_DATE_TEXT,
		PREF_COUNTDOWN_TEXT,
		PREF_LOCATION_TEXT,
		PREF_HIGHLIGHT_PAST_EVENT_TEXT
	};
	
	public static final String TEXT_APPEARANCE_INSTRUCTIONS = "text_appearance_instructions";
	public static final String PREF_USE_SCROLLING = "use_scrolling";
	public static final String WIDGET_CONFIGURED = "widget_configured";

    public static final String CURRENT_LAYOUT = "current_layout";
    public static final String ALTERNATE_LAYOUT = "alternate_layout";
	public static final String USE_ALTERNATE_LAYOUT = "use_alternate_layout";
    public static final String SHOULD_REFRESH_LAYOUT = "should_refresh_layout";

	public static final String LANGUAGE_PACKAGE = "com.evvefen.android.agenda.agendawidgettranslations";

	public static final String SCROLLING_LIMITATIONS = "scrolling_limitations";
	public static final String SHOW_PREVIEW_KEY = "simple_appearance_settings";

	public static final String DOUBLE_REFRESH = "double_refresh";
	
	public static final String WIDGET_TITLE = "widget_title_custom_value";

	public static final String ONLY_REFRESH_NATIVE_DATA = "only_refresh_native_data";

	public static final String FRAGMENT_WARNING = "fragment_warning";
	
	public static int [] notFree = new int[]{
        R.string.skin_customization_uri,
        R.string.show_event_countdown_uri,
        R.string.show_day_countdown_uri,
        R.string.widget_title_uri,
        R.string.use_global_color_symbol_uri,
        R.string.use_custom_skin_uri
	};
	
	/**
	 * Passes the fixed location -9 to the overload, so it reads the same store that the
	 * two-argument setToggle writes.
	 */
	public static boolean isToggleOn(Context context, String key){
		return isToggleOn(context, -9, key);
	}        
	
	public static void setToggle(Context context, String key, boolean newPref) {
		setToggle(context, -9, key, newPref);
	}        
	
	/**
	 * Returns false when the key was never written.
	 */
	public static boolean isToggleOn(Context context, int location, String key){
		SharedPreferences prefs = AWPreferenceUtils.fetchPreferences(context, location);
		return prefs.getBoolean(key, false);
	}
	
	/**
	 * commit writes synchronously; its boolean result is ignored.
	 */
	public static void setToggle(Context context, int location, String key, boolean newPref) {
		SharedPreferences prefs = AWPreferenceUtils.fetchPreferences(context, location);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean(key, newPref);
		prefsEditor.commit();
	}
	
	/**
	 * Reads the flag from the store that SharedPreferencesManager keeps for this widget id; false
	 * until setWidgetConfigured stores true.
	 */
	public static boolean isWidgetConfigured(Context context, int appWidgetId){
		return SharedPreferencesManager.getSharedPreferencesManager()
			.getSharedPreferences(context, appWidgetId)
			.getBoolean(WIDGET_CONFIGURED, false);
	}
	
	public static void setWidgetConfigured(Context context, int appWidgetId, boolean newPref) {
		SharedPreferencesManager spmgr = SharedPreferencesManager.getSharedPreferencesManager();
		SharedPreferences prefs = spmgr.getSharedPreferences(context, appWidgetId);
		prefs.edit().putBoolean(WIDGET_CONFIGURED, newPref).commit();
	}
	
	/**
	 * prefs supplies the display type and mPrefs the alternate-layout flag. If that flag is true
	 * the result is true without reading the display type. Otherwise the result is true only when
	 * the stored type equals the array_grid string.
	 */
	public static boolean isGridMode(Context context,
			SharedPreferences prefs,
			SharedPreferences mPrefs) {
		boolean alternate = mPrefs.getBoolean(AgendaWidgetPreferenceHelper.USE_ALTERNATE_LAYOUT, false);
		boolean retval = false;
		if(alternate){
			retval  = true;
		}else{
			String layout = AgendaWidgetPreferenceHelper.getDefaultDisplayType(context, prefs);
			if(TextUtils.equals(layout, context.getString(R.string.array_grid))){
				retval = true;
			}
		}
		return retval;
	}
	
	/**
	 * Falls back to the array_day_date_row string when nothing is stored under the
	 * date_display_uri key.
	 */
	public static String getDefaultDisplayType(Context context, int appWidgetId){
		SharedPreferences prefs = AWPreferenceUtils.fetchPreferences(context, appWidgetId);
		return prefs.getString(context.getString(R.string.date_display_uri), 
				context.getResources().getString(R.string.array_day_date_row));
	}
	
	public static String getDefaultDisplayType(Context context, SharedPreferences prefs){
		return prefs.getString(context.getString(R.string.date_display_uri), 
				context.getResources().getString(R.string.array_day_date_row));
	}
	
	/**
	 * Picks a symbol index from a per-kind preference and uses it as the column into row 5 of
	 * SkinHelper.BACKGROUND_RESOURCES. An index outside that row throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getRowColorIcon(Context context, SharedPreferences prefs, DateRow row){
		int symbol=-1;
		
		switch (row.type) {
		case EVENT:
			Event event = (Event) row;
			long now = System.currentTimeMillis();
			// An event in progress now takes the active-event symbol, whatever its duration type.
			// A multi-day all-day event is checked before the plain all-day flag.
			if (event.overlaps(now)) {
				symbol= prefs.getInt(context.getString(R.string.active_event_color_symbol_uri), 3);
			} else {
				if(event.durationType == DurationType.ALL_DAY_DURATION_MULTI){
					symbol= prefs.getInt(context.getString(R.string.multiday_event_color_symbol_uri), 8);
				}else if (event.allDay) {
					symbol= prefs.getInt(context.getString(R.string.allday_event_color_symbol_uri), 6);
				}else{
					symbol= prefs.getInt(context.getString(R.string.event_color_symbol_uri), 3);
				}
			}
			break;
		case TASK:
			Task task = (Task) row;
			// A task whose date is already past uses the overdue symbol, default 0. Others use the
			// task symbol, default 1.
			if (task.date < System.currentTimeMillis()) {
				symbol= prefs.getInt(context.getString(R.string.overdue_task_color_symbol_uri), 0);
			} else {
				symbol= prefs.getInt(context.getString(R.string.task_color_symbol_uri), 1);
			}
			break;
		default:
			// Other row types read the same event key but default to 6 instead of 3.
			symbol= prefs.getInt(context.getString(R.string.event_color_symbol_uri), 6);
		break;
		}
		
		return SkinHelper.BACKGROUND_RESOURCES[5][symbol];
	}
	
    /**
     * Keys not matched here keep Color.BLACK, as PREF_EVENT_TEXT does. A null key throws
     * NullPointerException.
     */
    public static int getDefaultTextColor(Context context, final String key) {
        int retval = Color.BLACK;
        if (key.equals(PREF_HIGHLIGHT_ALLDAY_EVENT_TEXT)) {
            retval = context.getResources().getColor(R.color.default_highlight_allday);
        } else if (key.equals(PREF_HIGHLIGHT_TODAYS_EVENT_TEXT)) {
            retval = context.getResources().getColor(R.color.default_highlight_todays);
        } else if (key.equals(PREF_HIGHLIGHT_EVENT_TEXT)) {
            retval = context.getResources().getColor(R.color.default_highlight_event);
        }else if (key.equals(PREF_ICON_DATE_TEXT)) {
            retval = Color.BLACK;
        }else if (key.equals(PREF_TASK_TEXT)) {
            retval = context.getResources().getColor(R.color.default_task);
        }else if (key.equals(PREF_OVERDUE_TASK_TEXT)) {
            retval = context.getResources().getColor(R.color.default_overdue_task);
        }else if (key.equals(PREF_HIGHLIGHT_PAST_EVENT_TEXT)) {
            retval = Color.parseColor("#6b6b6b");
        } 
        return retval;
    }
    
    /**
     * Starts from true and turns it off for the listed keys. PREF_EVENT_TEXT stays enabled and
     * PREF_TASK_TEXT does not.
     */
    public static boolean getEnabledDefault(final String key) {
        boolean retval = true;
        if (key.equals(PREF_CONTACT_BIRTHDAY_TEXT)) {
            retval = false;
        } else if (key.equals(PREF_TASK_TEXT)) {
            retval = false;
        } else if (key.equals(PREF_ROW_DATE_TEXT)) {
            retval = false;
        }else if (key.equals(PREF_ROW_TIME_TEXT)) {
            retval = false;
        }else if (key.equals(PREF_COUNTDOWN_TEXT)) {
            retval = false;
        }else if (key.equals(PREF_LOCATION_TEXT)) {
            retval = false;
        }else if (key.equals(PREF_CONTACT_BIRTHDAY_TEXT)) {
            retval = false;
        } 
        return retval;
    }
    
    /**
     * The key is ignored; every key gets "sans_serif".
     */
    public static String getTypefaceDefault(final String key) {
        return "sans_serif";
    }
    
    /**
     * Style is returned as the Typeface constant in string form. Keys not listed here, such as
     * PREF_EVENT_TEXT, stay BOLD.
     */
    public static String getStyleDefault(final String key) {
        String retval = String.valueOf(Typeface.BOLD);
        if (key.equals(PREF_ICON_DATE_TEXT)) {
            retval = String.valueOf(Typeface.NORMAL);
        }else if (key.equals(PREF_ROW_TIME_TEXT)) {
            retval = String.valueOf(Typeface.NORMAL);
        }else if (key.equals(PREF_LOCATION_TEXT)) {
            retval = String.valueOf(Typeface.NORMAL);
        }else if (key.equals(PREF_HIGHLIGHT_PAST_EVENT_TEXT)) {
            retval = String.valueOf(Typeface.NORMAL);
        } 
        return retval;
    }
    
    /**
     * The earlier defaults, kept as a separate set. Empty branches keep the starting value, so
     * those keys are matched but not changed.
     */
    public static class OldDefaults{
		public static int getDefaultTextColor(final String key) {
	        // PREF_EVENT_TEXT and the other empty branches return WHITE here, where the current
	        // getDefaultTextColor gives BLACK.
	        int retval = Color.WHITE;
	        if (key.equals(PREF_EVENT_TEXT)) {
	        } else if (key.equals(PREF_CONTACT_BIRTHDAY_TEXT)) {
	        } else if (key.equals(PREF_ALLDAY_EVENT_TEXT)) {
	        } else if (key.equals(PREF_HIGHLIGHT_ALLDAY_EVENT_TEXT)) {
	            retval = Color.YELLOW  - 256;
	        } else if (key.equals(PREF_HIGHLIGHT_TODAYS_EVENT_TEXT)) {
	            retval = Color.YELLOW;
	        } else if (key.equals(PREF_HIGHLIGHT_EVENT_TEXT)) {
	            retval = Color.YELLOW;
	        }else if (key.equals(PREF_ICON_DATE_TEXT)) {
	            retval = Color.BLACK;
	        }else if (key.equals(PREF_TASK_TEXT)) {
	            retval = Color.WHITE  - 134217728;
	        }else if (key.equals(PREF_OVERDUE_TASK_TEXT)) {
	            retval = Color.RED;
	        }else if (key.equals(PREF_ROW_DATE_TEXT)) {
	        }else if (key.equals(PREF_CURRENT_DATE_TEXT)) {
	        }else if (key.equals(PREF_ROW_TIME_TEXT)) {
	        }else if (key.equals(PREF_COUNTDOWN_TEXT)) {
	        }else if (key.equals(PREF_LOCATION_TEXT)) {
	        }else if (key.equals(PREF_CONTACT_ANNIVERSARY_TEXT)) {
	        }else if (key.equals(PREF_HIGHLIGHT_PAST_EVENT_TEXT)) {
	            retval = Color.parseColor("#6b6b6b");
	        } 
	        return retval;
	    }
	    
	    /**
	     * Gives the same results as the current getEnabledDefault, since every key left enabled
	     * here falls to true there too.
	     */
	    public static boolean getEnabledDefault(final String key) {
	        boolean retval = true;
	        if (key.equals(PREF_EVENT_TEXT)) {
	        } else if (key.equals(PREF_CONTACT_BIRTHDAY_TEXT)) {
	            retval = false;
	        } else if (key.equals(PREF_ALLDAY_EVENT_TEXT)) {
	        } else if (key.equals(PREF_HIGHLIGHT_ALLDAY_EVENT_TEXT)) {
	        } else if (key.equals(PREF_HIGHLIGHT_TODAYS_EVENT_TEXT)) {
	        } else if (key.equals(PREF_HIGHLIGHT_EVENT_TEXT)) {
	        }else if (key.equals(PREF_ICON_DATE_TEXT)) {
	        }else if (key.equals(PREF_TASK_TEXT)) {
	            retval = false;
	        }else if (key.equals(PREF_OVERDUE_TASK_TEXT)) {
	        }else if (key.equals(PREF_ROW_DATE_TEXT)) {
	            retval = false;
	        }else if (key.equals(PREF_CURRENT_DATE_TEXT)) {
	        }else if (key.equals(PREF_ROW_TIME_TEXT)) {
	            retval = false;
	        }else if (key.equals(PREF_COUNTDOWN_TEXT)) {
	            retval = false;
	        }else if (key.equals(PREF_LOCATION_TEXT)) {
	            retval = false;
	        }else if (key.equals(PREF_CONTACT_BIRTHDAY_TEXT)) {
	            retval = false;
	        } 
	        return retval;
	    }
	    
	    public static String getStyleDefault(final String key) {
	        String retval = String.valueOf(Typeface.BOLD);
	        // Unlike the current getStyleDefault, keys matching none of the branches get NORMAL
	        // through the final else. Keys with empty branches, such as PREF_EVENT_TEXT, stay
	        // BOLD.
	        if (key.equals(PREF_EVENT_TEXT)) {
	        } else if (key.equals(PREF_CONTACT_BIRTHDAY_TEXT)) {
	        } else if (key.equals(PREF_ALLDAY_EVENT_TEXT)) {
	        } else if (key.equals(PREF_HIGHLIGHT_ALLDAY_EVENT_TEXT)) {
	        } else if (key.equals(PREF_HIGHLIGHT_TODAYS_EVENT_TEXT)) {
	        } else if (key.equals(PREF_HIGHLIGHT_EVENT_TEXT)) {
	        }else if (key.equals(PREF_ICON_DATE_TEXT)) {
	            retval = String.valueOf(Typeface.NORMAL);
	        }else if (key.equals(PREF_TASK_TEXT)) {
	        }else if (key.equals(PREF_OVERDUE_TASK_TEXT)) {
	        }else if (key.equals(PREF_ROW_DATE_TEXT)) {
	        }else if (key.equals(PREF_ROW_TIME_TEXT)) {
	            retval = String.valueOf(Typeface.NORMAL);
	        }else if (key.equals(PREF_COUNTDOWN_TEXT)) {
	        }else if (key.equals(PREF_LOCATION_TEXT)) {
	            retval = String.valueOf(Typeface.NORMAL);
	        }else if (key.equals(PREF_CONTACT_BIRTHDAY_TEXT)) {
	        }else if (key.equals(PREF_HIGHLIGHT_PAST_EVENT_TEXT)) {
	            retval = String.valueOf(Typeface.NORMAL);
	        }else {
	            retval = String.valueOf(Typeface.NORMAL);
	        }
	        return retval;
	    }
    }
}
