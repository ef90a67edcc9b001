/*
 * Collects contact events of the custom type whose next yearly occurrence falls in a time window.
 * getList queries event rows with TYPE_CUSTOM, including each row's LABEL. getEvents parses every
 * start date, shifts it to its next occurrence from the service's construction time, and keeps
 * those in the range from (inclusive) to to (exclusive). It wraps each kept row as a
 * UserAnniversary carrying that label and a color from shared preferences, and closes the cursor
 * when the scan ends, whether normally or through an exception.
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

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.UserAnniversary;

import java.util.ArrayList;
import java.util.List;

import org.obvator.icsbot.R;

public class CustomContactAnniversaryService extends AbstractContactEventService {
	private static final String TAG = CustomContactAnniversaryService.class.getSimpleName();

	public CustomContactAnniversaryService(Context context, SharedPreferences sharedPreferences) {
		super(context,sharedPreferences);
	}

	/**
	 * returns a list of rows for events within a time range
	 */
	@Override
	public List<DateRow> getEvents(long from, long to) {
		// Used only when no color is stored under the custom anniversary color key.
		final int DEFAULT_CUSTOM_DATE_EVENT_COLOR = -512; 
		int customDateEventColor = getSharedPreferences().getInt(
				getContext().getString(R.string.custom_contact_anniversary_color_uri), 
				DEFAULT_CUSTOM_DATE_EVENT_COLOR
				);
		List<DateRow> anniversaries = new ArrayList<DateRow>();
		Cursor cursor = getList(); 
		try {
			// A null cursor from the query yields an empty list.
			while (cursor != null && cursor.moveToNext()) {
				Time time = null;
				String anniversaryDate = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
				if (anniversaryDate != null) {
					// Dashed 3339, MM/dd/yyyy slashed and plain millisecond strings are parsed;
					// any other string gives null, and the row is skipped below.
					time = parseAnniversaryDate(anniversaryDate);
					if (time != null) {
						Log.d(TAG, " time:" + time.toString());
					} else {
						Log.d(TAG, "parse failed");
					}
				}
				if(time != null) {
					// The occurrence is measured from the base class's fixed time, and a date
					// already past this year rolls into next year.
					long milliTime = getNextAnniversary(time).toMillis(true);

					// The window is half-open: with from 100 and to 200, an occurrence at 100 is
					// kept and one at 200 is dropped.
					if(milliTime >= from && milliTime < to) {
						String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.DISPLAY_NAME));
						// The LABEL text is passed through unchanged as the event's custom name.
						String customDate = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL));
						String originalEventDateString = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
						String finalEventDate = finalizeEventValue(time, originalEventDateString);
						UserAnniversary userAnniversary = new UserAnniversary(
								displayName,
								customDateEventColor,
								milliTime,
								Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.CONTACT_ID))),
								finalEventDate,
								customDate,
								cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.LOOKUP_KEY))
								);
						// Duplicates are judged by UserAnniversary's equals, and the first
						// matching row is the one kept.
						if(!anniversaries.contains(userAnniversary)) {
							anniversaries.add(userAnniversary);
						}
					}
				} else {
					Log.d(TAG, "could not parse: " +anniversaryDate);
				}
			}
		} catch (Exception e) {
			// Any exception, such as a non-numeric contact id, stops the scan, but rows collected
			// before it are still returned.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return anniversaries;
	}

	/**
	 * Queries contact events of the custom type.
	 * @return cursor over the matching events
	 */
	private Cursor getList() {
		Uri uri = ContactsContract.Data.CONTENT_URI;
		final ContentResolver contentResolver = getContext().getContentResolver();
		final String[] PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Event.CONTACT_ID,
			ContactsContract.CommonDataKinds.Event.DISPLAY_NAME, 
			ContactsContract.CommonDataKinds.Event.START_DATE,
			ContactsContract.CommonDataKinds.Event.LABEL,
			ContactsContract.CommonDataKinds.Event.LOOKUP_KEY
		};
		StringBuilder whereStatement = new StringBuilder();
		whereStatement.append(ContactsContract.CommonDataKinds.Event.MIMETYPE);
		whereStatement.append("= ? ");
		whereStatement.append("AND ");
		whereStatement.append(ContactsContract.CommonDataKinds.Event.TYPE);
		whereStatement.append(" = ? ");

		// The two placeholders are bound in order to the event MIME type and the custom type code.
		Cursor cursor = contentResolver.query(
				uri, 
				PROJECTION,
				whereStatement.toString(), 
				new String[] {
					ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
					String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM)
				}, null);
		return cursor;
	}
}
