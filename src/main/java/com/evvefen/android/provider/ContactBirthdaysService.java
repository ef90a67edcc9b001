/*
 * Collects contact birthday events, either within a time window or all of them, optionally limited
 * to one account. getList builds the query and adds account name and type conditions only when
 * both are set and neither is "All". getEvents keeps parsed birthdays whose next occurrence falls
 * in the window. getUnParsedBirthdays keeps every row, uses 0 as the time for dates it cannot
 * parse, and puts a fixed sample row first. Both methods wrap rows as Birthday objects colored
 * from shared preferences, and the account setters must be called before them for the filter to
 * apply.
 */
package com.evvefen.android.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.format.Time;
import android.util.Log;

import com.evvefen.android.domain.Birthday;
import com.evvefen.android.domain.DateRow;

import java.util.ArrayList;
import java.util.List;

import org.obvator.icsbot.R;

public class ContactBirthdaysService extends AbstractContactEventService {
	private static final String TAG = ContactBirthdaysService.class.getSimpleName();
	/**
	 * Account filter value read by getList; a null value or "All" in either field turns the
	 * account filter off.
	 */
	String accountName;
	String accountType;

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public ContactBirthdaysService(Context context, SharedPreferences prefs) {
		super(context, prefs);
		// Sets the reference "today" to the moment of construction; getNextAnniversary compares
		// every parsed date against it.
		mTime = new Time();
		mTime.set(System.currentTimeMillis());
	}

	/**
	 * Builds a fixed sample Birthday from a UTC 3339 string with a constant name, color, contact
	 * id and lookup key, and logs fields of the parsed time.
	 */
	private Birthday getTestBirthday() {
		Time time = parseAnniversaryDate("1982-11-11T00:00:00.000Z");
		if (time != null) {
			Log.d(TAG, " time:" + time.toString());
		} else {
			Log.d(TAG, "parse failed");
		}
		// Because the parsed string ends in Z, its timezone is UTC, so getNextAnniversary keeps it
		// instead of adopting the reference time's zone.
		long milliTime = getNextAnniversary(time).toMillis(true);
		Birthday birthday = new Birthday(
				"test",
				0xffff0000,
				milliTime,
				2,
				"1982-11-11T00:00:00.000Z",
				"22"
				);
		
		Log.d(TAG, "time2:" + time);
		Log.d(TAG, "time2:" + time.allDay);
		Log.d(TAG, "time2:" + time.hour);
		Log.d(TAG, "time2:" + time.gmtoff);
		Log.d(TAG, "time2:" + time.timezone);
		return birthday;
	}

	/**
	 * returns a list of rows for the events within a time range
	 */
	@Override
	public List<DateRow> getEvents(long from, long to) {
		// Fallback color used when no birthday color is stored.
		final int DEFAULT_BIRTHDAY_COLOR = -512;
		int birthdayColor = getSharedPreferences().getInt(
				getContext().getString(R.string.contact_birthdays_color_uri), 
				DEFAULT_BIRTHDAY_COLOR
				);
		List<DateRow> birthdays = new ArrayList<DateRow>();
		Cursor cursor = getList(); 
		try {
			// A null cursor yields an empty list.
			while (cursor != null && cursor.moveToNext()) {
				Time time = null;
				String eventDateString = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
				if (eventDateString != null) {
					time = parseAnniversaryDate(eventDateString);
					// The contact's name is logged for a failed parse, and the row is then skipped
					// by the null check below.
					if (time==null) {
						Log.d(TAG, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.DISPLAY_NAME)) + " parse failed");
					}
				}
				if(time != null) {
					long milliTime = getNextAnniversary(time).toMillis(true);
					// The window is half-open: an occurrence equal to from is kept, and one equal
					// to to is dropped.
					if(milliTime >= from && milliTime < to) {
						String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.DISPLAY_NAME));
						String originalEventDateString = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
						String finalEventDate = finalizeEventValue(time, originalEventDateString);
						// getColumnIndex looks columns up by name, so the StructuredPostal
						// constants here resolve to the contact id and lookup key columns of the
						// Event projection.
						Birthday birthday = new Birthday(
								displayName,
								birthdayColor,
								milliTime,
								Integer.parseInt(cursor.getString(cursor.
										getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID))),
										finalEventDate,
										cursor.getString(cursor.
												getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LOOKUP_KEY)
												)
								);
						// Duplicates are judged by Birthday's equals, and the first matching row
						// is the one kept.
						if(!birthdays.contains(birthday)) {
							birthdays.add(birthday);
						}
					}
				} else {
					Log.d(TAG, "could not parse: " +eventDateString);
				}
			}
		} catch (Exception e) {
			// Any exception stops the scan, but rows collected before it are still returned.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return birthdays;
	}

	/**
	 * returns a list of rows for the events
	 */
	public List<DateRow> getUnParsedBirthdays() {
		// The fallback color here is -1, unlike the -512 that getEvents uses.
		int birthdayColor = getSharedPreferences().getInt(
				getContext().getString(R.string.contact_birthdays_color_uri), 
				-1
				);
		List<DateRow> birthdays = new ArrayList<DateRow>();
		Cursor cursor = getList(); 
		// The sample birthday is always the first element, ahead of every contact row.
		birthdays.add(getTestBirthday());

		try {
			while (cursor != null && cursor.moveToNext()) {
				Time time = null;
				String anniversaryDate = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
				boolean canParse = false;
				if (anniversaryDate != null) {
					time = parseAnniversaryDate(anniversaryDate);
					try {
						// A null parse is counted as 0, so both a failed parse and a time whose
						// millis come out as 0 leave canParse false.
						long milis = time != null ? time.toMillis(true) : 0;
						canParse = milis != 0;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				// Rows that cannot be parsed stay in the list with a time of 0 instead of being
				// skipped, and no window filter applies.
				long milliTime = 0;
				if (canParse && time != null) {
					milliTime = getNextAnniversary(time).toMillis(true);
				}
					String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.DISPLAY_NAME));
					String originalEventDateString = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
					// With a null time, dashed strings still have the placeholder year swapped for
					// a dash, while slashed strings stay unchanged.
					String finalEventDate = finalizeEventValue(time, originalEventDateString);
					Birthday birthday = new Birthday(
							displayName,
							birthdayColor,
							milliTime,
							Integer.parseInt(cursor.getString(cursor.
									getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID))),
							finalEventDate,
							cursor.getString(cursor.
									getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LOOKUP_KEY)
									)
							);
					if(!birthdays.contains(birthday)) {
						birthdays.add(birthday);
					}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return birthdays;
	}

	/**
	 * Queries contact events of the birthday type, limited to the
	 * selected account when one is set.
	 * @return cursor over the matching events
	 */
	private Cursor getList() {
		Uri uri = ContactsContract.Data.CONTENT_URI;
		final ContentResolver contentResolver = getContext().getContentResolver();
		final String[] PROJECTION = new String[] {
				ContactsContract.CommonDataKinds.Event.CONTACT_ID,
				ContactsContract.CommonDataKinds.Event.DISPLAY_NAME, 
				ContactsContract.CommonDataKinds.Event.START_DATE, 
				ContactsContract.CommonDataKinds.Event.LOOKUP_KEY,	
		};
		StringBuilder whereStatement = new StringBuilder();
		whereStatement.append(ContactsContract.CommonDataKinds.Event.MIMETYPE);
		whereStatement.append("= ?");
		whereStatement.append(" AND ");
		whereStatement.append(ContactsContract.CommonDataKinds.Event.TYPE);
		whereStatement.append(" = ?");

		Cursor cursor = null;
		// The account filter applies only when name and type are both non-null and neither is
		// "All"; otherwise birthdays from every account are queried.
		if(accountName != null && !accountName.equals("All") && accountType != null && !accountType.equals("All")){
			whereStatement.append("AND ");
			whereStatement.append(ContactsContract.RawContacts.ACCOUNT_NAME);
			whereStatement.append(" = ? ");
			whereStatement.append("AND ");
			whereStatement.append(ContactsContract.RawContacts.ACCOUNT_TYPE);
			whereStatement.append(" = ?");
			// The four arguments bind in order to the MIME type, the birthday type code, the
			// account name and the account type.
			cursor = contentResolver.query(
					uri, 
					PROJECTION,
					whereStatement.toString(), 
					new String[] {
							ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
							String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY),
							accountName,
							accountType
					}, null);
		} else {
			cursor = contentResolver.query(
					uri, 
					PROJECTION,
					whereStatement.toString(), 
					new String[] {
							ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
							String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
					}, null);
		}
		return cursor;
	}
}
