/*
 * Publishes the classic widget theme as a single read-only cursor row that other components can
 * query. query looks the URI up in the static UriMatcher, and only the "items" path of this
 * authority yields a row: the theme name, its version, and android.resource URIs that point at the
 * app's raw resources for each widget part. getType answers only for that same path. insert,
 * update and delete always throw SQLException, so the row cannot be changed through this provider.
 */
package com.fenrevel.agenda.theme;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;

public class ClassicThemeProvider extends ContentProvider {

    /**
     * The authority and the "items" path match the SINGLE_ROW registration in the static block, so
     * querying this URI returns the theme row.
     */
    public static final Uri CONTENT_URI =
        Uri.parse("content://com.fenrevel.agenda.classictheme/items");

    private static final int SINGLE_ROW = 2;
    private static final UriMatcher uriMatcher;
    public static final String THEME_VERSION = "1";
    public static final String THEME_NAME = "Classic";

    public static final String ROW_CONTAINER_BG = "row_container_bg_classic";
    public static final String ROW_BG =           "row_bg_classic";
    public static final String WIDGET_HEADER =    "header_classic";
    public static final String WIDGET_FOOTER =    "footer_classic";
    public static final String COLOR_ICON =       "blank_icon";
    public static final String DATE_ICON =        "date_icon";
    public static final String REFRESH_ICON =     "refresh_icon";


    public static final String[] rows = {THEME_NAME, THEME_VERSION, ROW_CONTAINER_BG, ROW_BG, WIDGET_HEADER, WIDGET_FOOTER, COLOR_ICON, DATE_ICON, REFRESH_ICON};
    public static final String TAG = "AGENDA_WIDGET_CLASSIC_THEME";

    // Used for the UrlMatcher
    static {
        // Codes 3 ("res") and 4 (any authority, any single segment) have no case in query or
        // getType. Such URIs get a null cursor from query and an IllegalArgumentException from
        // getType, the same as URIs that match nothing.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.fenrevel.agenda.classictheme", "items", SINGLE_ROW);
        uriMatcher.addURI("com.fenrevel.agenda.classictheme", "res", 3);
        uriMatcher.addURI("*", "*", 4);
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        throw new SQLException("This operation is now allowed");
    }

    @Override
    public String getType(Uri uri) {
        Log.d(TAG, "cursor4");
        // Only SINGLE_ROW has a MIME type; every other match code reaches the default branch and
        // throws.
        switch (uriMatcher.match(uri))
        {

        case SINGLE_ROW:
            Log.d(TAG, "cursor6");
            return "vnd.fenrevel.cursor.item/vnd.fenrevel.item";
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        throw new SQLException("This operation is now allowed");
    }


    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection,
        String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor;
        Log.d(TAG, "cursor1");
        switch (uriMatcher.match(url))
        {
        case SINGLE_ROW:
            Log.d(TAG, "cursor2");
            cursor = new MatrixCursor(rows);
            cursor.addRow(new Object[] {THEME_NAME, THEME_VERSION, 
                    "android.resource://com.fenrevel.agenda/raw/" + ROW_CONTAINER_BG,
                    "android.resource://com.fenrevel.agenda/raw/" + ROW_BG,
                    "android.resource://com.fenrevel.agenda/raw/" + WIDGET_HEADER,
                    "android.resource://com.fenrevel.agenda/raw/" + WIDGET_FOOTER,
                    "android.resource://com.fenrevel.agenda/raw/" + COLOR_ICON,
                    "android.resource://com.fenrevel.agenda/raw/" + DATE_ICON,
                    "android.resource://com.fenrevel.agenda/raw/" + REFRESH_ICON});
            Log.d(TAG, "cursor3");
            break;
        default:
            // Callers must handle a null cursor for any URI other than the items path.
            cursor = null;
            break;
        }
        return cursor;
    }

    @Override
    public int update(Uri url, ContentValues values, String where,
        String[] whereArgs) {
        throw new SQLException("This operation is now allowed");
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
        return super.openAssetFile(uri, mode);
    }
}
