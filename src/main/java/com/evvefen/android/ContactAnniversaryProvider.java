/*
 * Declares a read-only content provider for contact events. A nested class holds the
 * authority-based URI, MIME types and column names, and a static UriMatcher maps its single
 * wildcard path to one match code that query consults. Insert, update and delete throw
 * UnsupportedOperationException, and onCreate reports success without opening any storage.
 */
package com.evvefen.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * ContentProvider for Contact Anniversaries.
 */
public class ContactAnniversaryProvider extends ContentProvider {

    public static final String AUTHORITY = "com.evvefen.android";

    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static class ContactEvent {

        public static final String NAME = "contact_event";

        public static final String PATH = NAME + "s/*";

        /**
         * appendEncodedPath keeps the "*" unescaped, so CONTENT_URI holds the literal wildcard
         * pattern rather than a concrete path.
         */
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendEncodedPath(
                PATH).build();

        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.anniversary.app";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.anniversary.app";

        /**
         * Match code that sUriMatcher returns for URIs under AUTHORITY and PATH.
         */
        public static final int PATH_EVENT = 0;

        public static class Cols {
            public static final String ID = BaseColumns._ID;

            public static final String TITLE = "title";

            public static final String TEXT_DATE = "text_date";

            public static final String DATE = "date";

            public static final String COLOR = "color";

            public static final String LOOKUP_KEY = "lookup_key";
        }

    }

    /**
     * Built once at class load; any URI outside AUTHORITY and PATH makes match return
     * UriMatcher.NO_MATCH (-1), which falls to the default branch in query.
     */
    public static final UriMatcher sUriMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(AUTHORITY, ContactEvent.PATH, ContactEvent.PATH_EVENT);

        return matcher;
    }

    @Override
    public int delete(final Uri uri, final String where,
            final String[] selectionArgs) {
        // Writes are rejected outright, so callers get an exception rather than a zero row count.
        throw new UnsupportedOperationException(this.getClass().getName()
                + " does not support deletions");
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException(this.getClass().getName()
                + " does not support inserts");
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the system the provider loaded successfully.
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection,
            final String where, final String[] selection, final String sort) {

        switch (sUriMatcher.match(uri)) {
        case ContactEvent.PATH_EVENT:

            break;
        default:
            break;
        }

        return null;
    }

    @Override
    public int update(final Uri uri, final ContentValues values,
            final String where, final String[] selection) {
        throw new UnsupportedOperationException(this.getClass().getName()
                + " does not support updates");
    }

}
