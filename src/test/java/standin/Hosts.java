package standin;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evvefen.android.preference.SharedPreferencesManager;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * Registers the calendar and contacts stand-ins and fills them the way the system apps would.
 */
public class Hosts {

	public static final Uri CALENDARS = Uri.parse("content://com.android.calendar/calendars");
	public static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");

	/**
	 * Registers the stand-ins, and drops the SharedPreferencesManager singleton, whose cache would
	 * otherwise hand the previous test's preferences to this one.
	 */
	public static void register() throws Exception {
		Field instance = SharedPreferencesManager.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
	}

	/** @return the new calendar's database id */
	public static String addCalendar(Context context, String name, int color) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("calendar_displayName", name);
		values.put("calendar_color", color);
		return context.getContentResolver().insert(CALENDARS, values).getLastPathSegment();
	}

	public static void addEvent(Context context, String calendarId, String title, long begin, long end) {
		ContentValues values = new ContentValues();
		values.put("calendar_id", calendarId);
		values.put("title", title);
		values.put("dtstart", begin);
		values.put("dtend", end);
		context.getContentResolver().insert(EVENTS, values);
	}

	/** A contact's birthday, as "yyyy-MM-dd". */
	public static void addBirthday(Context context, int contactId, String name, String date) {
		ContentValues values = new ContentValues();
		values.put("contact_id", contactId);
		values.put("raw_contact_id", contactId);
		values.put("lookup", "lookup" + contactId);
		values.put("display_name", name);
		values.put("mimetype", ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
		values.put("data1", date);
		values.put("data2", String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY));
		context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}
}
