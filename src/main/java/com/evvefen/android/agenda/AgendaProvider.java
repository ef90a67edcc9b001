/*
 * Content provider over one SQLite table of widget calendars. query, update and delete all pass
 * their selection through where and whereArgs. For a calendars/# uri those add the widget id,
 * taken from the uri's last path segment, as one more bound argument. insert accepts only the
 * plain calendars uri. Each write notifies observers of the uri it got, and query registers that
 * uri on its cursor so readers reload.
 */
package com.evvefen.android.agenda;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.evvefen.android.agenda.Agenda.Calendars;

/**
 * Keeps the calendars each widget shows in the SQLite table "calendars" (the columns of
 * Agenda.Calendars). Subclasses register their authority in sUriMatcher: code 1 is "calendars",
 * code 2 "calendars/#", where the number is a widget id and stands for that widget's rows.
 */
public class AgendaProvider extends ContentProvider {

    private static final String TABLE = "calendars";
    private static final int CALENDARS = 1;
    private static final int WIDGET_CALENDARS = 2;

    protected static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private SQLiteOpenHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // The file agenda.db at version 1; onCreate builds the table when the file is first
            // made.
            super(context, "agenda.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _ID autoincrements. CALENDAR_ID is stored as text, while the other ids, the flags
            // and the color are integers.
            db.execSQL("CREATE TABLE " + TABLE + " (" + Calendars._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Calendars.TITLE + " TEXT, " + Calendars.CALENDAR_ID + " TEXT, "
                    + Calendars.SELECTED + " INTEGER, " + Calendars.CREATED_DATE + " INTEGER, "
                    + Calendars.PROVIDER_ID + " INTEGER, " + Calendars.WIDGET_ID + " INTEGER, "
                    + Calendars.COLOR + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only creates the helper; the database opens on the first getReadableDatabase or
        // getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Adds "widget_id = ?" for a calendars/# uri to the caller's selection.
     */
    private String where(Uri uri, String selection) {
        switch (sUriMatcher.match(uri)) {
        case CALENDARS:
            return selection;
        case WIDGET_CALENDARS:
            String widget = Calendars.WIDGET_ID + " = ?";
            // The caller's selection is bracketed so an OR in it cannot escape the widget
            // condition; for example, "a OR b" becomes "(a OR b) AND widget_id = ?".
            return TextUtils.isEmpty(selection) ? widget : "(" + selection + ") AND " + widget;
        default:
            // Any uri not registered in sUriMatcher fails here, for query, update and delete
            // alike.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (sUriMatcher.match(uri) != WIDGET_CALENDARS) {
            return selectionArgs;
        }
        // The widget id goes last, matching the "?" that where appends at the end. For example,
        // args {"x"} on calendars/7 become {"x", "7"}; null args count as none.
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, count);
        }
        args[count] = uri.getLastPathSegment();
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null,
                sortOrder == null ? Calendars.DEFAULT_SORT_ORDER : sortOrder);
        // Ties the cursor to the queried uri, so notifyChange on that uri from insert, update or
        // delete makes it reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (sUriMatcher.match(uri) != CALENDARS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Copies the values so that adding the created date leaves the caller's ContentValues
        // unchanged.
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(Calendars.CREATED_DATE)) {
            // A row without a created date gets the current time in milliseconds.
            row.put(Calendars.CREATED_DATE, System.currentTimeMillis());
        }
        long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        Long widgetId = row.getAsLong(Calendars.WIDGET_ID);
        // The returned uri carries the row's widget id, not the new row id; widget 12 gives
        // calendars/12. Without a widget id, the uri comes back unchanged.
        return widgetId == null ? uri : ContentUris.withAppendedId(uri, widgetId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(TABLE, where(uri, selection),
                whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(TABLE, values, where(uri, selection),
                whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports the same directory type.
        return "vnd.android.cursor.dir/vnd.evvefen.calendar";
    }
}
