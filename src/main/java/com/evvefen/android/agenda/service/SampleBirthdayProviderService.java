/*
 * Supplies sample birthday rows from a test database for a time range. The constructor gets the
 * test database helper for the current time. getRows queries its birthday table through the
 * inherited getCursor and wraps each row in a Birthday.
 */
package com.evvefen.android.agenda.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.format.Time;

import com.evvefen.android.agenda.util.TestDatabaseHelper;
import com.evvefen.android.domain.Birthday;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.calendar.CalendarProvider;

import java.util.ArrayList;

public class SampleBirthdayProviderService extends SampleEventProviderService {

	static final String TAG = "SampleBirthdayProviderService";

	Time mTime = new Time();

	TestDatabaseHelper mTestDatabaseHelper;

	public SampleBirthdayProviderService(Context context, SharedPreferences prefs) {
		super(context, prefs);
		// Set to now before it is passed to TestDatabaseHelper.getInstance.
		mTime.set(System.currentTimeMillis());
		mTestDatabaseHelper = TestDatabaseHelper.getInstance(mTime);
	}



	@Override
    public ArrayList<DateRow> getRows(long start, long end, int dayCount, String sortBy) {
		StringBuilder wherel = new StringBuilder();
		String startValue = String.valueOf(start);
		String endValue = String.valueOf(end);
		String[] args = new String[] { startValue, endValue };
			// The range is half-open, with args bound in order: with start 1000 and end 2000,
			// begin 1000 is included and 2000 is excluded.
			wherel.append("begin"
							+ " >= ? AND "
							+ "begin"
							+ " < ? "
						);

		// getCursor returns null on query errors, and the loop's null check then yields an empty
		// list.
		Cursor cursor = getCursor(mTestDatabaseHelper.getDatabaseHelper(), TestDatabaseHelper.BirthdayTable.PROJECTION, wherel.toString(), args, "birthday");

        ArrayList<DateRow> events = new ArrayList<DateRow>();
        try {
            while (cursor != null && cursor.moveToNext()) {

            	// Arguments are read from BirthdayTable.PROJECTION by position (0, 2, 1, 5, 3, 4),
            	// so they depend on that projection's column order.
            	Birthday event = new Birthday(
						cursor.getString(0),
            			cursor.getInt(2),
            			cursor.getLong(1),
            			cursor.getInt(5),
            			cursor.getString(3),
            			cursor.getString(4)
            			);

                events.add(event);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

    	return events;
	}

	@Override
	protected CalendarProvider getCalendarProvider() {
		return CalendarProvider.GOOGLE_14;
	}

}
