/*
 * Collects the string keys under which the text-format settings for each kind of widget row or
 * label are stored. They are plain values with no behaviour, grouped so that every caller shares
 * one spelling.
 */
package com.evvefen.android.agenda.preference;

/**
 * A class to hold the constants that are related to text formatting within
 * the Agenda widget.
 */

public class TextPreferences {
	public static final String PREF_ROW_TIME_TEXT = "row_time_text";

	public static final String PREF_ROW_DATE_TEXT = "row_date_text";
	
	public static final String PREF_ICON_DATE_TEXT = "icon_date_text";

	/**
	 * If passed as the key to TextFormatPreferenceSet.buildFormattedString, this value would read
	 * the settings event_text_prefix, event_text_parentheses and event_text_suffix.
	 */
	public static final String PREF_EVENT_TEXT = "event_text";

	public static final String PREF_TASK_TEXT = "task_text";

	public static final String PREF_HIGHLIGHT_TODAYS_EVENT_TEXT = "highlight_todays_event_text";

	public static final String PREF_HIGHLIGHT_ALLDAY_EVENT_TEXT = "highlight_allday_event_text";

	public static final String PREF_HIGHLIGHT_EVENT_TEXT = "highlight_event_text";

	public static final String PREF_ALLDAY_EVENT_TEXT = "allday_event_text";

	public static final String PREF_CURRENT_DATE_TEXT = "current_date_text";

	public static final String PREF_COUNTDOWN_TEXT = "countdown_text";

	public static final String PREF_LOCATION_TEXT = "location_text";

	public static final String PREF_CONTACT_BIRTHDAY_TEXT = "contact_birthday_text";

	public static final String PREF_CONTACT_ANNIVERSARY_TEXT = "anniversary_birthday_text";

	public static final String PREF_OVERDUE_TASK_TEXT = "overdue_tasks_format";

}
