package standin;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.TimeZone;

/**
 * Stands in for the system calendar provider (authority com.android.calendar), which the
 * Robolectric host lacks. It keeps the calendars and events that the caller inserts in an
 * in-memory SQLite database and answers "calendars", "events" and "instances/when/begin/end"
 * from them. Every event is one instance, from dtstart to dtend: recurrence rules are stored but
 * not expanded. Register it with Robolectric.setupContentProvider(CalendarProviderStandIn.class,
 * "com.android.calendar").
 */
public class CalendarProviderStandIn extends TablesStandIn {

	public CalendarProviderStandIn() {
		super(new String[] { "calendars", "events" },
				"CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
						+ "calendar_displayName TEXT, visible INTEGER DEFAULT 1, sync_events INTEGER DEFAULT 1, "
						+ "calendar_color INTEGER DEFAULT 0, _sync_id TEXT, _sync_account TEXT, "
						+ "account_name TEXT, account_type TEXT)",
				"CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, "
						+ "title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, "
						+ "allDay INTEGER DEFAULT 0, eventColor INTEGER, rrule TEXT, duration TEXT, "
						+ "original_id INTEGER, selfAttendeeStatus INTEGER DEFAULT 0, eventTimezone TEXT)");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!"instances".equals(uri.getPathSegments().get(0))) {
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		// instances/when/<begin>/<end>: the events that overlap the window, with the instance
		// columns of CalendarContract.Instances. Start and end days are Julian days in local time.
		List<String> segments = uri.getPathSegments();
		String begin = segments.get(2);
		String end = segments.get(3);
		String offset = String.valueOf(TimeZone.getDefault().getOffset(Long.parseLong(begin)));
		String instances = "(SELECT e._id AS _id, e._id AS event_id, e.calendar_id AS calendar_id, e.title AS title, "
				+ "e.description AS description, e.eventLocation AS eventLocation, e.dtstart AS begin, "
				+ "e.dtend AS end, e.allDay AS allDay, e.eventColor AS eventColor, e.rrule AS rrule, "
				+ "e.duration AS duration, e.original_id AS original_id, e.selfAttendeeStatus AS selfAttendeeStatus, "
				+ "(e.dtstart + ?) / 86400000 + 2440588 AS startDay, (e.dtend + ?) / 86400000 + 2440588 AS endDay, "
				+ "c.calendar_color AS calendar_color, c.calendar_color AS color, "
				+ "c.calendar_displayName AS calendar_displayName, c.visible AS visible "
				+ "FROM events e JOIN calendars c ON e.calendar_id = c._id WHERE e.dtstart <= ? AND e.dtend >= ?)";
		String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM "
				+ instances + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection)
				+ " ORDER BY " + (TextUtils.isEmpty(sortOrder) ? "begin ASC" : sortOrder);
		int extra = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[4 + extra];
		args[0] = offset;
		args[1] = offset;
		args[2] = end;
		args[3] = begin;
		if (extra > 0) {
			System.arraycopy(selectionArgs, 0, args, 4, extra);
		}
		return mOpenHelper.getReadableDatabase().rawQuery(sql, args);
	}
}
