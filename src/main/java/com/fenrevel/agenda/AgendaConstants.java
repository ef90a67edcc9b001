/*
 * Constants shared across the widget: preference keys and their allowed values, path fragments for
 * settings storage, and the intent action and extra strings that broadcasts and services match on.
 * The nested Action and Extra classes group the intent strings. AgendaReceiver compares each
 * incoming action against Action values and reads the refresh-on-unlock values and Extra keys
 * defined here.
 */
package com.fenrevel.agenda;

import android.os.Environment;

import java.io.File;

public class AgendaConstants {
	
    public static final int SAMPLE_WIDGET_ID = -3;
    public static final String LAST_UPDATE_TIME = "last_update_time"; 
    public static final String REFRESH_TIME = "update_frequency";
    /**
     * The three allowed values of the refresh-on-unlock preference; AgendaReceiver falls back to
     * SOMETIMES when nothing is stored and treats any value other than ALWAYS or SOMETIMES as no
     * refresh.
     */
    public static final String REFRESH_ON_UNLOCK_ALWAYS = "always";
    public static final String REFRESH_ON_UNLOCK_SOMETIMES = "sometimes";
    public static final String REFRESH_ON_UNLOCK_NEVER = "never";
    public static final String GLOBAL_STRING = "global";
    public static final String SETTINGS_SUFFIX = ".xml";
    public static final String SHARED_PREFS_GLOBAL_SUFFIX = "_preferences";
    public static final String DONATE = "https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donations%40mail%2eexample&lc=US&item_name=Example%20Developer&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHostedGuest";
    public static final String FREE_VERSION_PACKAGE_NAME = "com.fenrevel.agenda";
    /**
     * Computed once when the class loads. The directory name begins with a dot, which hides it
     * from ordinary listings on Unix-like file systems. It ends with a separator so a file name
     * can be appended directly.
     */
    public static final String SD_CARD_DIR =  Environment.getExternalStorageDirectory().getPath() +File.separator +".com.fenrevel.agenda"+File.separator;
    /**
     * Each path fragment ends with a separator so fragments and file names can be joined by plain
     * concatenation; this one also starts with one, so it is appended to an existing directory
     * path.
     */
    public static final String SHARED_PREFS_DIR = File.separator+"shared_prefs"+File.separator;
    public static final String SETTINGS_DIR = "settings"+File.separator;
    public static final String CURRENT_DIR = "current"+File.separator;
    
    public static final String DEV_EMAIL = "developer@mail.example";

    
    
    /**
     * An inner class that holds only compile-time constants, so its values are read as
     * AgendaConstants.Action.X without any instance.
     */
    public class Action {
		public static final String ACTION_UPDATE_WIDGET = "com.fenrevel.agenda.ACTION_UPDATE_WIDGET";
		public static final String ACTION_UPDATE_ALL_WIDGETS = "com.fenrevel.agenda.ACTION_UPDATE_ALL_WIDGETS";
		public static final String ACTION_DO_NOTHING = "com.fenrevel.agenda.ACTION_DO_NOTHING";
		public static final String ACTION_UBER_BUTTON = "com.fenrevel.UberButton";
		public static final String ACTION_QUICK_CALENDAR = "com.fenrevel.QuickCalendar";
		public static final String ACTION_WIDGET_SETTINGS = "com.fenrevel.ConfigureWidget";
		public static final String ACTION_SWITCH_LAYOUT = "com.fenrevel.agenda.action.ACTION_SWITCH_LAYOUT";
		public static final String ACTION_DOWN_MONTH = "com.fenrevel.agenda.action.ACTION_DOWN_MONTH";
		public static final String ACTION_UP_MONTH = "com.fenrevel.agenda.action.ACTION_UP_MONTH";
		public static final String ACTION_NOW_MONTH = "com.fenrevel.agenda.action.ACTION_NOW_MONTH";
		public static final String ACTION_TOGGLE_TODAY = "com.fenrevel.agenda.ACTION_TOGGLE_TODAY";
		/**
		 * These two use a different package prefix from the others; a receiver matches only the
		 * exact string the sender broadcasts.
		 */
		public static final String ACTION_COMPLETE_TASK = "com.evvefen.android.agenda.ACTION_COMPLETE_TASK";
		public static final String ACTION_TASK_COMPLETED = "com.evvefen.android.agenda.TASK_COMPLETED";
		
		/**
		 * Broadcast by the Astrid task app; AgendaReceiver refreshes all widgets on these only
		 * when the refresh-on-calendar-change preference is on.
		 */
		public static final String ACTION_ASTRID_TASK_LIST_UPDATED = "com.todoroo.astrid.TASK_LIST_UPDATED";
		public static final String ACTION_ASTRID_TASK_TASK_COMPLETED = "com.todoroo.astrid.TASK_COMPLETED";
	
	}
	
    /**
     * Keys for values carried in intent extras, grouped the same way as Action.
     */
    public class Extra {
    	public static final String EXTRA_BUTTON_ARRAY="com.fenrevel.agenda.EXTRA_BUTTON_ARRAY";
    	public static final String EXTRA_INITIAL_UPDATE = "com.fenrevel.agenda.EXTRA_INITIAL_UPDATE";
        /**
         * Read by AgendaReceiver on ACTION_UPDATE_WIDGET, and only on Honeycomb or later, to ask
         * for the layout to be rebuilt.
         */
        public static final String EXTRA_RELOAD_LAYOUT = "com.fenrevel.agenda.EXTRA_RELOAD_LAYOUT";
        
        public static final String EXTRA_URI = "AgendaRemoteViewsFactory.EXTRA_URI";
        public static final String EXTRA_BEGIN_TIME = "beginTime";
        public static final String EXTRA_END_TIME = "endTime";
        public static final String EXTRA_ADD_DATA = "com.fenrevel.agenda.extra.EXTRA_ADD_DATA";
    }
    
}
