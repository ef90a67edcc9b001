/*
 * Keeps a per-widget list of chosen calendars in the content provider at the URI given to the
 * constructor. getCalendars reads stored rows back into UserCalendar objects. deleteAll clears one
 * widget's rows, and insertAll and insert write new ones. Each insert also looks up the calendar's
 * sync account type in the event provider and saves it in that widget's preferences. The
 * ContentResolver is taken once from the context in the constructor and reused by every call.
 */
package com.evvefen.android.agenda;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.evvefen.android.agenda.util.PreferenceUtils;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.UserCalendar;

import java.util.ArrayList;
import java.util.List;

public class LocalCalendarService {

    private static final String TAG = LocalCalendarService.class.getName();

    private Context mContext;
    private ContentResolver mContentResolver;
    private Uri mContentUri;

    public LocalCalendarService(Context context, Uri contentUri) {
        this.mContext = context;
        this.mContentResolver = mContext.getContentResolver();
        this.mContentUri = contentUri;
    }

    /**
     * Columns are read by position, so the projection must put id, title, database id, selected
     * flag, provider and widget id at indices 0, 1, 2, 3, 5 and 6. Index 4 is never read, and
     * color is found by the column name "color". A null cursor gives an empty list.
     */
    public ArrayList<UserCalendar> getCalendars(String[] projection, String whereStr, String[] args) {
        Cursor cursor = mContentResolver.query(mContentUri, projection, whereStr, args,
                null);
        ArrayList<UserCalendar> calendars = new ArrayList<UserCalendar>();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    calendars.add(new UserCalendar.Builder()
                            .id(cursor.getString(0))
                            .title(cursor.getString(1))
                            .databaseId(cursor.getString(2))
                            .selected(cursor.getInt(3) != 0)
                            .provider(PreferenceUtils.getCalendarProviderFromPreference(cursor.getInt(5)))
                            .widgetId(cursor.getInt(6))
                            .color(cursor.getInt(cursor.getColumnIndex("color")))
                            .build());
                }
            }
        } finally {
            // Closing in finally releases the cursor even when building a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return calendars;
    }

    /**
     * Removes every stored row whose widget_id equals appWidgetId. The id is an int, so the clause
     * is built by concatenation with no selection args.
     */
    public void deleteAll(int appWidgetId) {
		mContentResolver.delete(mContentUri, "widget_id"
				+ "=" + appWidgetId, null);
	}

	/**
	 * Inserts one row per calendar, in list order, through insert. An empty list writes nothing.
	 */
	public void insertAll(List<UserCalendar> calendars, int appWidgetId) {
		for(UserCalendar calendar: calendars) {
			insert(calendar, appWidgetId);
		}
	}

	public void insert(UserCalendar calendar, int appWidgetId) {
		ContentValues values = new ContentValues();
                values.put("title", calendar.getTitle());
                values.put("calendar_id", calendar.getDatabaseId());
		// Every inserted calendar is stored as selected, whatever the calendar object holds.
		values.put("selected", true);
		// The provider is stored as its enum ordinal, so the stored number depends on the order of
		// the CalendarProvider constants.
		values.put("provider_id", calendar.getProvider().ordinal());
		values.put("widget_id", appWidgetId);
                values.put("color", calendar.getColor());
		Uri result = mContentResolver.insert(mContentUri, values);
		Log.d(TAG, "result:" + result);
		setCalendarSyncType(calendar.getProvider(), calendar.getProvider().ordinal(), calendar.getDatabaseId(),
				appWidgetId);
	}

	/*
	 * Looks up the sync account type of the calendar and stores it in the
	 * widget's preferences.
	 */
	private void setCalendarSyncType(CalendarProvider prov, int providerId, String calendarId, int widgetId) {
        String cursorSyncType = null;
        // Build.VERSION.SDK is a string, so it is parsed. On DONUT and below no lookup happens and
        // nothing is stored.
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.DONUT) {
            String[] cols = new String[] {
                    "_sync_account_type"
            };

            Uri.Builder b = Uri.parse(prov.getEventUri()).buildUpon();
            String whereStr = "calendar_id = ?";
            String[] args = new String[] {
                calendarId
            };

            // For GOOGLE_14 and TOUCHDOWN the sync type stays null, so no preference is written
            // for them.
            if (prov == CalendarProvider.GOOGLE_14 || prov == CalendarProvider.TOUCHDOWN) {
                cursorSyncType = null;
            } else {
                Cursor c = mContentResolver.query(b.build(), cols, whereStr, args, null);
                // Only the first matching event row is read. With no matching events the sync type
                // stays null.
                if (c != null && c.getCount() != 0) {
                    c.moveToFirst();
                        cursorSyncType = c.getString(0);
                }
                if (c != null) {
                    c.close();
                }
            }
        }
        // The key uses the calendar id, for example calendar 2 gives "provider_id_2", as the
        // event provider services read it. commit() writes synchronously.
        if (cursorSyncType != null) {
            SharedPreferences.Editor prefs =
                SharedPreferencesManager.getSharedPreferencesManager()
                    .getSharedPreferences(mContext, widgetId).edit();

            prefs.putString("provider_id_" + calendarId,
                            cursorSyncType).commit();
        }
	}
}
