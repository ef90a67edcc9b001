package com.evvefen.android.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.format.Time;
import android.util.Log;
import android.util.TimeFormatException;

import com.evvefen.android.domain.DateRow;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Base for services that read contact events and turn them into DateRow entries. Subclasses pick
 * which event rows are queried and how they are filtered.
 */
public abstract class AbstractContactEventService {
	private static final String DASH = "-";
	private static final String FORWARD_SLASH = "/";
	private static final String TAG = AbstractContactEventService.class.getSimpleName();
	private static final boolean LOG = true;
	private static final String START_OF_TIME = "1900";
	/**
	 * Captured once at construction. Every next-anniversary calculation in this instance compares
	 * against this moment, not the time of the call.
	 */
	Time mTime;
	private Context mContext;
	private SharedPreferences mSharedPreferences;

	public AbstractContactEventService(Context context,
			SharedPreferences sharedPreferences) {
		mContext = context;
		mSharedPreferences = sharedPreferences;
		mTime = new Time();
		mTime.set(System.currentTimeMillis());
	}

	public abstract List<DateRow> getEvents(long from, long to);

	protected Time getTime() {
		return mTime;
	}

	public Context getContext() {
		return mContext;
	}

	public SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}

	/**
	 * We only parse the value to get the
	 * next anniversary, but we don't set the contact event's
	 * value to that next anniversary.  Instead, we
	 * take the original string value and modify it to fit
	 * the 3339 format: dashed values get the placeholder year
	 * replaced by a dash, slashed values are replaced by the
	 * 3339 form of the parsed time.
	 */
	protected String finalizeEventValue(Time time, String originalEventDateString) {
		String finalEventString = originalEventDateString;

		// A stored "1900-11-11" becomes "--11-11". Every occurrence of "1900" is replaced, and a
		// dashed value without it is returned unchanged.
		if (finalEventString.contains(DASH)) {
			finalEventString = finalEventString.replace(START_OF_TIME, DASH);
		} else if (time != null && finalEventString.contains(FORWARD_SLASH)) {
			// The parsed time is used only for slashed values. With the all-day flag it is written
			// as a date-only 3339 string, so "11/11/1982" becomes "1982-11-11". An unparsed value
			// is kept as stored.
			finalEventString = time.format3339(true);
		}
		return finalEventString;
	}

	/**
	 * Get the next anniversary for a contact event date by finding out which is after the present day. 
	 * @param currentTime the present time
	 * @param inTime the contact event date
	 * @return the next anniversary of the event date
	 */
	public static Time getNextAnniversary(Time currentTime, Time inTime) {
		// A UTC event keeps UTC. Any other zone is overwritten with the current zone so both times
		// compare alike. This changes the caller's inTime.
		if(!inTime.timezone.equals(Time.TIMEZONE_UTC)) {
			inTime.timezone = currentTime.timezone;
		}

		// strip the current time to 0 hour, 0 min, 0 sec, so it's always
		// today regardless of how far into the day we are.
		Time modifiedCurrentTime = new Time();
		modifiedCurrentTime.set(currentTime);
		modifiedCurrentTime.minute = 0;
		modifiedCurrentTime.hour = 0;
		modifiedCurrentTime.second = 0;

		// just mock up an anniversary instance out of the year of the
		// current time so we can compare it with the currentTime
		Time inThisYearTime = new Time();
		inThisYearTime.set(inTime);
		inThisYearTime.year = currentTime.year;

		// compare values, if it's after today, this is the next anniversary
		// in the current year, if before, into next year
		int compare = Time.compare(inThisYearTime, modifiedCurrentTime);
		if(compare < 0) {
			// Example: an event on March 1 checked on June 15 falls before today, so it moves to
			// next year. An event on today's date stays in this year, because today was stripped
			// to midnight.
			inThisYearTime.year = currentTime.year + 1;
		} 
		return inThisYearTime;
	}

	protected Time getNextAnniversary(Time inTime) {
		Log.d(TAG, "inTime:" + inTime.timezone + " mTime:" +mTime.timezone);
		return getNextAnniversary(mTime, inTime);
	}

	/**
	 * Accepts "--MM-DD" or full 3339 with dashes, "MM/dd/yyyy", or epoch milliseconds. Returns
	 * null on any parse failure. The input must not be null.
	 */
	public static Time parseAnniversaryDate(String anniversaryDate) {
		Time time = new Time();
		if (anniversaryDate.contains(DASH)) {
			if(LOG) Log.d(TAG, DASH);
			if (anniversaryDate.startsWith("--")) {
				try {
					// The first dash becomes the placeholder year, so "--11-11" parses as
					// "1900-11-11". finalizeEventValue reverses this.
					time.parse3339(anniversaryDate.replaceFirst(DASH, START_OF_TIME));
					time.normalize(false); // allow days to roll over the month days
				} catch (TimeFormatException e) {
					if(LOG) Log.e(TAG, "Failed incomplete 3339 (no year)");
					time = null;
				}
			} else {
				try {
					boolean utc = time.parse3339(anniversaryDate);
					if(LOG)Log.d(TAG, "utc:" + utc);
					time.normalize(false); // allow days to roll over the month days
				} catch (TimeFormatException e) {
					if(LOG) Log.e(TAG, "Failed complete 3339");
					time = null;
				}
			}
		} else if (anniversaryDate.contains(FORWARD_SLASH)) {
			if(LOG)Log.d(TAG, FORWARD_SLASH);
			try {
				// SimpleDateFormat is lenient by default, so an out-of-range month or day rolls
				// over instead of failing.
				DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
				Date date = df.parse(anniversaryDate);
				time.set(date.getTime());
				time.normalize(false);
			} catch (ParseException e) {
				if(LOG) Log.e(TAG, "Failed dateformat parse exception (no year)");
				time = null;
			}
		} else {
			if(LOG) Log.d(TAG, "milliseconds");
			try {
				// Anything with neither a dash nor a slash is read as epoch milliseconds. An empty
				// string fails here and yields null.
				long milliTime = Long.parseLong(anniversaryDate);
				time.set(milliTime);
			} catch (Exception e) {
				if(LOG) Log.e(TAG, "Failed epoch time (long)");
				e.printStackTrace();
				time = null;
			}
		}
		return time;
	}

	/**
	 * Matches contactId against RAW_CONTACT_ID and parses only the first matching row. Returns
	 * null when no row matches, because the empty string then fails to parse.
	 */
	public static Time getContactAnniversaryMillis(ContentResolver contentResolver, long contactId, int eventType) {
		final String[] PROJECTION = new String[] {
				ContactsContract.CommonDataKinds.Event.START_DATE,
				ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID
		};

		StringBuilder whereStatement = new StringBuilder();
		whereStatement.append(ContactsContract.CommonDataKinds.Event.MIMETYPE);
		whereStatement.append("= ?");
		whereStatement.append(" AND ");
		whereStatement.append(ContactsContract.CommonDataKinds.Event.TYPE);
		whereStatement.append(" = ?");
		whereStatement.append(" AND ");
		whereStatement.append(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID);
		whereStatement.append(" = ? ");

		Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, 
				PROJECTION, 
				whereStatement.toString(), 
				new String[] {
					ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
					String.valueOf(eventType),
					String.valueOf(contactId)
				}, 
				null);
		String unparsedTime = firstStringFromCursor(cursor);
		return AbstractContactEventService.parseAnniversaryDate(unparsedTime);
	}

	/**
	 * Always closes the cursor. Returns "" when the cursor is null or empty. Column 0 is the first
	 * projected column.
	 */
	public static String firstStringFromCursor(Cursor cursor) {
		final String BLANK_STRING = "";
		String retString = BLANK_STRING;
		try {
			if (cursor != null && cursor.moveToFirst()) {
				retString = cursor.getString(0);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return retString;
	}
}
