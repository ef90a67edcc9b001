/*
 * Shared base for the sample providers. The constructor keeps the application context, its content
 * resolver and the given preferences, sets a Time to now, and loads three display flags from
 * preferences. Subclasses implement getRows and getCalendarProvider and can read rows with
 * getCursor, which returns null instead of throwing. The SYNC_TYPE constants are the account-type
 * values that the Google services compare against each calendar's stored preference.
 */
package com.evvefen.android.agenda.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.format.Time;
import android.util.Log;

import com.evvefen.android.agenda.R;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.calendar.CalendarProvider;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class SampleEventProviderService {
	static final String TAG = "AbstractEventProviderService";

	public static final String SYNC_TYPE_GOOGLE = "com.google";
	public static final String SYNC_TYPE_EXCHANGE = "com.android.exchange";
	public static final String SYNC_TYPE_FACEBOOK = "com.sec.android.app.snsaccountfacebook.account_type";

    /**
     * These initial values last only until initPrefs runs in the constructor. There, mShowDeclined
     * defaults to false, not true.
     */
    protected boolean mShowAllDay = true;
    protected boolean mExchangeAllday = true;
    protected boolean mShowDeclined = true;

	private Context mContext;
	private ContentResolver mContentResolver;
	private SharedPreferences mSharedPreferences;

	private Time mTime;

	public SampleEventProviderService(Context context, SharedPreferences prefs) {
		// Keeping the application context means the service does not hold on to the component that
		// created it.
		mContext = context.getApplicationContext();
		mContentResolver = mContext.getContentResolver();
		mSharedPreferences = prefs;
		mTime = new Time();
		initTime();
		initPrefs();
	}

	private void initPrefs() {
		// Preference keys come from string resources; missing keys default to true, false and
		// true, in that order.
		mShowAllDay = getPreferences().getBoolean(getContext().getResources().getString(R.string.show_all_day_uri), true);
		mShowDeclined = getPreferences().getBoolean(getContext().getResources().getString(R.string.show_declined_events_uri), false);
		mExchangeAllday = getPreferences().getBoolean(getContext().getString(R.string.exchange_all_day_event_uri), true);
	}

	private void initTime() {
		Calendar nowCal = Calendar.getInstance();
		long nowEpoch = nowCal.getTimeInMillis();
        mTime.set(nowEpoch);
	}

	protected Context getContext() {
		return mContext;
	}

	protected ContentResolver getContextResolver() {
		return mContentResolver;
	}

	protected SharedPreferences getPreferences() {
		return mSharedPreferences;
	}

	protected Time getTime() {
		return mTime;
	}

	/**
	 * Each subclass returns its rows for the range; the birthday subclass treats start and end as
	 * a half-open range.
	 */
	public abstract ArrayList<DateRow> getRows(long start, long end, final int maxItems, String sortBy);

	/**
	 * Runs an ungrouped, unordered query on the named table. Any SQLiteException,
	 * IllegalArgumentException or other Exception is logged and null is returned, so callers must
	 * check for null.
	 */
	public Cursor getCursor(SQLiteDatabase db, String[] projection, final String selection, final String[] args, final String table) {
		Cursor cursor = null;
        try {
            cursor = db.query(table, projection, selection, args, null, null, null);
        } catch (SQLiteException e) {
            Log.d(TAG, "possibly a database lock, this update will be skipped!");
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "An allday event in the database is corrupt");
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "Unknown error occurred retrieving data");
            e.printStackTrace();
        }
        return cursor;
	}

	protected abstract CalendarProvider getCalendarProvider();


}
