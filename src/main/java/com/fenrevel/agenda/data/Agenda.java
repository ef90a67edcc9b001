package com.fenrevel.agenda.data;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Agenda {

	public static final String FREE_AUTHORITY = "com.fenrevel.agenda";
	
	protected static final String PLUS_AUTHORITY = "com.fenrevel.agenda.plus";
	
	private Agenda() {}
	
	/**
	 * Returns true for any package other than the free version.
	 */
	public static final boolean plusVersion(String packageName) {
		// Only an exact match of the free authority counts as free; a null name throws
		// NullPointerException.
		return !(packageName.equals(FREE_AUTHORITY));
	}
	
	public static final Uri getContentUri(String packageName) {
		// The free build uses this file's Calendars URI; every other package uses the plus class's
		// Calendars URI.
		return (!plusVersion(packageName)) ? Calendars.CONTENT_URI : com.fenrevel.agenda.plus.Agenda.Calendars.CONTENT_URI;
	}
	
	public static final String getAuthority(String packageName) {
		// Must stay in step with getContentUri so that authority and URI name the same provider.
		return (!plusVersion(packageName)) ? FREE_AUTHORITY : PLUS_AUTHORITY;
	}

	/**
	 * Columns from the Calendars table that store data about each calendar.
	 */
	public static final class Calendars implements BaseColumns {
		
		private Calendars() {}
		
		/**
		 * Always built on the free authority; plus packages take their URI from the plus class
		 * instead.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"+FREE_AUTHORITY+"/calendars");

		/**
		 * The calendar's title.
		 */
		public static final String TITLE = "title";
	
		/**
		 * The calendar's ID.
		 */
		public static final String CALENDAR_ID = "calendar_id";

		/**
		 * The provider's ID.
		 */
		public static final String PROVIDER_ID = "provider_id";

		/**
		 * Whether or not this calendar is selected.
		 */
		public static final String SELECTED = "selected";

		/**
		 * The widget associated with this calendar.
		 */
		public static final String WIDGET_ID = "widget_id";
		
		/**
		 * The date the calendar was created.
		 */
		public static final String CREATED_DATE = "created";
		
		/**
		 * The default sort order for this table.
		 */
		public static final String DEFAULT_SORT_ORDER = "title ASC";
	}
}
