/*
 * Serves read-only cursors for the scrolling widget and the LiveView. query matches the URI
 * against URI_MATCHER and hands it to a fresh Loader, which parses the appWidgetId from the last
 * path segment, loads that widget's preferences and rows, and builds the cursor. The Context that
 * onCreate stores in the static ctx is used by every Loader call, so queries depend on onCreate
 * having run first. insert, update, delete and getType do nothing and return null or 0.
 */
package com.fenrevel.agenda.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.evvefen.android.domain.DateRow;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.scrolling.LiveViewCursorMap;
import com.fenrevel.agenda.scrolling.NativeIconScrollingCursorMap;
import com.fenrevel.agenda.scrolling.NativeInlineScrollingCursorMap;
import com.fenrevel.agenda.scrolling.NativeRowScrollingCursorMap;
import com.fenrevel.agenda.scrolling.ScrollingWidgetMatrixCursor;
import com.fenrevel.agenda.util.AWPreferenceUtils;
import com.fenrevel.agenda.util.WidgetHelper;

import java.util.List;

/**
 * This Content Provider is used to fetch the data needed for the scrolling widget icon/row/inline
 * cursors and for the LiveView. URI_DATA and URI_LIVE_VIEW both carry the appWidgetId
 * as their last path segment.
 */
public class ScrollingInlineDataProvider extends ContentProvider {
    public static final String AUTHORITY = "com.fenrevel.agenda.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri CONTENT_URI_MESSAGES = CONTENT_URI.buildUpon().appendEncodedPath("data").build();
    /**
     * -1 is UriMatcher.NO_MATCH, the value match returns for an unknown URI, which query turns
     * into an IllegalStateException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
    /**
     * Static so the inner Loader can reach it; it is filled from the first onCreate, and later
     * calls keep that first Context.
     */
    private static Context ctx;

    @Override
    public boolean onCreate() {
        if (ctx==null) {
            ctx=getContext();
        }
        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "query");
        // Codes come from the static block at the end of the class: data/<id> gives URI_DATA, and
        // liveview/<id> gives URI_LIVE_VIEW.
        switch(URI_MATCHER.match(uri)) {
            case URI_DATA:
                return new Loader<Cursor>().loadData(uri, projection);
            case URI_LIVE_VIEW:
                // The caller's projection is not passed on; live view cursors always use
                // PROJECTION_LIVE_VIEW.
                return new Loader<Cursor>().loadLiveViewData(uri, PROJECTION_LIVE_VIEW);
            default:
                throw new IllegalStateException("Unrecognized URI:" + uri);
        }
    }

    /**
     * Constant names double as cursor column names through toString(), so renaming a constant
     * renames the column that loadData compares against.
     */
    public enum DataProviderColumns {
        _id, text, img_color, date, icon, icon_text, row_background, row_background_header, row_divider, inline_padding
    }

    /**
     * Upper-case column names for the LiveView cursor, turned into PROJECTION_LIVE_VIEW in
     * declaration order.
     */
    public enum LiveViewColumns {
        _ID, DESCRIPTION, DATE, TIME, COLOR, INTENT
    }

    private class Loader<T> {
        /**
         * Loads the widget rows into a cursor. Based on the date display preference an icon, row
         * or inline cursor is built; without rows a cursor with a "no events" message is returned.
         */
        public Cursor loadData(Uri uri, String[] projection) {
            Cursor cursor;
            // A non-numeric last segment makes parseInt throw NumberFormatException, which escapes
            // query; .../data/42 yields widget 42.
            int appWidgetId = Integer.parseInt(uri.getLastPathSegment());
            SharedPreferences preferences = AWPreferenceUtils.fetchPreferences(ctx, appWidgetId);
            // At most this many rows are requested; 40 applies when the widget has no stored
            // count.
            int count=preferences.getInt(ctx.getString(R.string.scrolling_row_count_uri), 40);
            List<DateRow> rows=WidgetHelper.getRows(ctx, preferences, appWidgetId, count);
            if (rows.isEmpty()) {
                cursor = new ScrollingWidgetMatrixCursor(projection);
                try {
                    // A single placeholder row: only the date and text columns get the message,
                    // and every other column stays null. With PROJECTION_APPWIDGETS that fills
                    // positions 1 and 3.
                    Object[] row = new Object[projection.length];
                    int counter = 0;
                    for (String column : projection) {
                        if (DataProviderColumns.date.toString().equals(column)) {
                            row[counter] = "No events or no calendars selected";
                        } else if (DataProviderColumns.text.toString().equals(column)) {
                            row[counter] = "No events or no calendars selected";
                        }
                        counter++;
                    }
                    ((ScrollingWidgetMatrixCursor) cursor).addRow(row);
                } catch (Exception e) {
                    // An exception while building the row is only printed, and the cursor is still
                    // returned, possibly with no rows.
                    e.printStackTrace();
                }
                return cursor;
            }
            // The stored display mode defaults to the icon layout, and the literal "Date Icon" is
            // also accepted as the icon mode.
            String mode=preferences.getString(ctx.getString(R.string.date_display_uri), ctx.getResources().getString(R.string.array_day_date_icon));
            if (mode.equals(ctx.getString(R.string.array_day_date_icon)) || mode.equals("Date Icon")) {
                cursor=new NativeIconScrollingCursorMap(ctx, preferences, appWidgetId, projection).loadCursor(rows);
            }
            else if (mode.equals(ctx.getString(R.string.array_day_date_row))) {
                // Row layout only: when show_multiday_for_each_day is on, buildMultiDay is used
                // instead of loadCursor; the flag defaults to off.
                if (preferences.getBoolean(ctx.getString(R.string.show_multiday_for_each_day_uri), false)) {
                    cursor=new NativeRowScrollingCursorMap(ctx, preferences, appWidgetId, projection).buildMultiDay(rows);
                }
                else {
                    cursor=new NativeRowScrollingCursorMap(ctx, preferences, appWidgetId, projection).loadCursor(rows);
                }
            }
            else if (mode.equals(ctx.getString(R.string.array_day_date_inline))) {
                cursor=new NativeInlineScrollingCursorMap(ctx, preferences, appWidgetId, projection).loadCursor(rows);
            }
            else {
                // an unknown display mode falls back to the LiveView data
                cursor=loadLiveViewData(uri, PROJECTION_LIVE_VIEW);
            }
            return cursor;
        }

        /**
         * LiveView implementation: loads the next events into a LiveViewCursorMap.
         */
        public Cursor loadLiveViewData(Uri uri, String[] projection) {
            Cursor cursor;
            int appWidgetId = Integer.parseInt(uri.getLastPathSegment());
            SharedPreferences preferences = AWPreferenceUtils.fetchPreferences(ctx, appWidgetId);
            // A fixed request of six rows; the scrolling row count preference that loadData reads
            // does not apply here.
            List<DateRow> rows=WidgetHelper.getRows(
                ctx,
                preferences,
                appWidgetId,
                6
            );
            // Built with PROJECTION_LIVE_VIEW whatever the projection argument is; both callers
            // pass that same array.
            cursor=new LiveViewCursorMap(ctx, preferences, appWidgetId, PROJECTION_LIVE_VIEW).loadCursor(rows);
            return cursor;
        }
    }

    public final static String[] PROJECTION_LIVE_VIEW = {
        LiveViewColumns._ID.toString(),
        LiveViewColumns.DESCRIPTION.toString(),
        LiveViewColumns.DATE.toString(),
        LiveViewColumns.TIME.toString(),
        LiveViewColumns.COLOR.toString(),
        LiveViewColumns.INTENT.toString()
    };
    /**
     * Every DataProviderColumns name in declaration order, so each column position matches the
     * enum ordinal.
     */
    public final static String[] PROJECTION_APPWIDGETS = {
        DataProviderColumns._id.toString(),
        DataProviderColumns.text.toString(),
        DataProviderColumns.img_color.toString(),
        DataProviderColumns.date.toString(),
        DataProviderColumns.icon.toString(),
        DataProviderColumns.icon_text.toString(),
        DataProviderColumns.row_background.toString(),
        DataProviderColumns.row_background_header.toString(),
        DataProviderColumns.row_divider.toString(),
        DataProviderColumns.inline_padding.toString()
    };

    private static final String TAG="DataProvider";
    private static final boolean LOGD=true;
    /**
     * Codes returned by URI_MATCHER.match and switched on in query.
     */
    private static final int URI_DATA=0;
    private static final int URI_LIVE_VIEW=1;

    static {
        // Runs after URI_MATCHER's own initializer, because static initializers run in textual
        // order and the field is declared above. Each pattern takes exactly one segment, the
        // appWidgetId.
        URI_MATCHER.addURI(AUTHORITY, "data/*", URI_DATA);
        URI_MATCHER.addURI(AUTHORITY, "liveview/*", URI_LIVE_VIEW);
    }
}
