/*
 * Serves a fixed, read-only description of the theme named Classic as a one-row cursor. A query on
 * the items URI returns the name and version, then seven android.resource URIs pointing at raw
 * resources of the com.fenrevel.agenda package. getType answers only for that same items URI.
 * Insert, update and delete always throw SQLException, and onCreate has no setup beyond reporting
 * success.
 */
package com.fenrevel.agenda.plus.provider;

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
    public final static String THEME_NAME = "Classic";
    public final static String THEME_VERSION = "1";
    public final static String ROW_CONTAINER_BG = "row_container_bg_classic";
    public final static String ROW_BG = "row_bg_classic";
    public final static String WIDGET_HEADER = "header_classic";
    public final static String WIDGET_FOOTER = "footer_classic";
    public final static String COLOR_ICON = "blank_icon";
    public final static String DATE_ICON = "date_icon";
    public final static String REFRESH_ICON = "refresh_icon";
    private static final UriMatcher uriMatcher;
    /**
     * Match code for the items path; getType and query act only on this code.
     */
    private static final int SINGLE_ROW = 2;
    public final static Uri CONTENT_URI = Uri.parse("content://com.fenrevel.agenda.plus.classictheme/items");


    /**
     * Column names for the query cursor, taken from the same constants. The first two columns are
     * therefore named "Classic" and "1", and the row at query time puts those same strings under
     * them.
     */
    public final static String[] rows = {
            THEME_NAME,
            THEME_VERSION,
            ROW_CONTAINER_BG,
            ROW_BG,
            WIDGET_HEADER,
            WIDGET_FOOTER,
            COLOR_ICON,
            DATE_ICON,
            REFRESH_ICON,
    };

    @Override
    public boolean onCreate() {
        return true;

    }

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.fenrevel.agenda.plus.classictheme", "items", SINGLE_ROW);
        uriMatcher.addURI("com.fenrevel.agenda.plus.classictheme", "res", 3);
        // Codes 3 and 4 are registered, but neither getType nor query handles them, so matching
        // URIs make getType throw and query return null.
        uriMatcher.addURI("*", "*", 4);
    }

    public static final String TAG = "AGENDA_WIDGET_CLASSIC_THEME";

    @Override
    public String getType(Uri uri) {
        Log.d(TAG, "cursor4");
        switch (uriMatcher.match(uri)) {
            case SINGLE_ROW:
                Log.d(TAG, "cursor6");
                return "vnd.fenrevel.cursor.item/vnd.fenrevel.item";

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new SQLException("This operation is now allowed");
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Defers to the base class, which opens the file through openFile. openFile is not
        // overridden here, so the base implementation's FileNotFoundException is what callers get.
        return super.openAssetFile(uri, mode);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "cursor1");

        // Stays null for every URI except the items path, so callers must handle a null cursor.
        MatrixCursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case SINGLE_ROW:
                Log.d(TAG, "cursor2");
                cursor = new MatrixCursor(rows);

                cursor.addRow(new String[]{
                        THEME_NAME,
                        THEME_VERSION,
                        "android.resource://com.fenrevel.agenda/raw/" + ROW_CONTAINER_BG,
                        "android.resource://com.fenrevel.agenda/raw/" + ROW_BG,
                        "android.resource://com.fenrevel.agenda/raw/" + WIDGET_HEADER,
                        "android.resource://com.fenrevel.agenda/raw/" + WIDGET_FOOTER,
                        "android.resource://com.fenrevel.agenda/raw/" + COLOR_ICON,
                        "android.resource://com.fenrevel.agenda/raw/" + DATE_ICON,
                        "android.resource://com.fenrevel.agenda/raw/" + REFRESH_ICON

                });

                Log.d(TAG, "cursor3");
                break;

        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new SQLException("This operation is now allowed");
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new SQLException("This operation is now allowed");
    }

}
