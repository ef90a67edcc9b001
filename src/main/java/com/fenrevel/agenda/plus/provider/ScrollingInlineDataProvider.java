/*
 * Builds per-widget row cursors for scrolling widgets. query reads the widget id from the last
 * path segment, loads that widget's SharedPreferences through AWPreferenceUtils and fetches date
 * rows through WidgetHelper. For the data path, the date display preference picks the cursor
 * builder: icon, row (plain or multi-day) or inline. With no rows it returns a single placeholder
 * row. The liveview path always asks for six rows and uses its own fixed projection. All queries
 * share one static Context, captured in onCreate. Insert, update, delete and getType do nothing
 * and return null or 0.
 */
package com.fenrevel.agenda.plus.provider;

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

public class ScrollingInlineDataProvider extends ContentProvider {

    public static final String AUTHORITY = "com.fenrevel.agenda.plus.provider";

    // URI mapping constants
    private static final int URI_DATA = 0;
    /**
     * Match code for liveview/<id>. The data path, for its part, falls into this case when no
     * style branch returns.
     */
    private static final int URI_LIVE_VIEW = 1;
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri CONTENT_URI_MESSAGES = CONTENT_URI.buildUpon().appendEncodedPath("data").build();


    private static final UriMatcher URI_MATCHER;
    private static final String TAG = "DataProvider";

    private static final boolean LOGD = true;

    static {

        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        // The wildcard matches any single segment, but query parses it with Integer.parseInt, so a
        // non-numeric id throws NumberFormatException.
        URI_MATCHER.addURI(AUTHORITY, "data/*", URI_DATA);
        URI_MATCHER.addURI(AUTHORITY, "liveview/*", URI_LIVE_VIEW);
    }

    /**
     * Set only by the first onCreate to run. Any later provider instance in the same process keeps
     * using that first Context.
     */
    private static Context ctx = null;

    @Override
    public boolean onCreate() {

        if (ctx == null) {
            ctx = getContext();
        }
        return false;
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
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }


    /**
     * Names come from the enum constants' toString, which is their declared name, so this order
     * mirrors DataProviderColumns.
     */
    public static final String[] PROJECTION_APPWIDGETS = new String[]{
            DataProviderColumns._id.toString(),
            DataProviderColumns.text.toString(),
            DataProviderColumns.img_color.toString(),
            DataProviderColumns.date.toString(),
            DataProviderColumns.icon.toString(),
            DataProviderColumns.icon_text.toString(),
            DataProviderColumns.row_background.toString(),
            DataProviderColumns.row_background_header.toString(),
            DataProviderColumns.row_divider.toString(),
            DataProviderColumns.inline_padding.toString(),

    };
    /**
     * Constant names double as cursor column names, so renaming one changes the column that
     * callers read.
     */
    public enum DataProviderColumns{
        _id,
        text,
        img_color,
        date,
        icon,
        icon_text,
        row_background,
        row_background_header,
        row_divider,
        inline_padding
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        if (LOGD) Log.d(TAG, "query");
        if (LOGD) Log.d(TAG, "uri:" + uri);
        final int mode = URI_MATCHER.match(uri);

        switch (mode) {
            case URI_DATA: {

                final int id = Integer.parseInt(uri.getLastPathSegment());
                SharedPreferences prefs = AWPreferenceUtils.fetchPreferences(ctx, id);

                // Defaults to 40 rows when the widget has no stored row count.
                int rowCount = prefs.getInt(ctx.getString(R.string.scrolling_row_count_uri), 40);

                List<DateRow> rows = WidgetHelper.getRows(ctx, prefs, id, rowCount);

                boolean loadData = !rows.isEmpty();
                if (loadData) {

                    // A widget with no stored style is treated as the day-date icon style.
                    String style = prefs.getString(ctx.getString(R.string.date_display_uri), ctx.getResources().getString(R.string.array_day_date_icon));


                    // The literal "Date Icon" selects the icon builder as well as the resource
                    // string, so a stored value in either form gives the same cursor.
                    if (style.equals(ctx.getString(R.string.array_day_date_icon)) || style.equals("Date Icon")) {

                        return new NativeIconScrollingCursorMap(ctx, prefs, id, projection).loadCursor(rows);
                    } else if (style.equals(ctx.getString(R.string.array_day_date_row))) {

                        // Picks buildMultiDay over loadCursor when the per-day multi-day option is
                        // on; it defaults to off.
                        boolean isSmartMultiday = prefs.getBoolean(ctx.getString(R.string.show_multiday_for_each_day_uri), false);


                        if(isSmartMultiday){
                            return new NativeRowScrollingCursorMap(ctx, prefs, id, projection).buildMultiDay(rows);
                        }else{
                            return new NativeRowScrollingCursorMap(ctx, prefs, id, projection).loadCursor(rows);
                        }

                    } else if (style.equals(ctx.getString(R.string.array_day_date_inline))) {


                        return new NativeInlineScrollingCursorMap(ctx, prefs, id, projection).loadCursor(rows);

                    }
                } else {

                    // The caller's projection must be non-null here, because its length sizes the
                    // placeholder row and the loop walks it.
                    ScrollingWidgetMatrixCursor cursor = new ScrollingWidgetMatrixCursor(projection);
                    try {
                        // single placeholder row when there are no date rows
                        Object[] row = new Object[projection.length];
                        int j = 0;
                        // Fills only the date and text columns and leaves the rest null. For
                        // example, projection {_id, text, date} gives {null, "No events or no
                        // calendars selected", "No events or no calendars selected"}.
                        for (String column : projection) {
                            if (DataProviderColumns.date.toString().equals(column))
                                row[j] = "No events or no calendars selected";
                            else if (DataProviderColumns.text.toString().equals(column))
                                row[j] = "No events or no calendars selected";
                            j++;
                        }
                        cursor.addRow(row);
                    } catch (Exception ex) {
                        // Any failure while building the row is only logged, and the possibly
                        // empty cursor is still returned.
                        ex.printStackTrace();
                    }

                    return cursor;

                }

            }
            // an unknown date display style falls through to the live view cursor
            case URI_LIVE_VIEW: {
                // The caller's projection is ignored here; the cursor always uses
                // PROJECTION_LIVE_VIEW.
                final int id = Integer.parseInt(uri.getLastPathSegment());

                SharedPreferences prefs = AWPreferenceUtils.fetchPreferences(ctx, id);

                List<DateRow> rows = WidgetHelper.getRows(ctx, prefs, id,6);

               return new LiveViewCursorMap(ctx, prefs, id, PROJECTION_LIVE_VIEW).loadCursor(rows);

            }

        }
        // Reached when the matcher returns NO_MATCH, since both matched cases return from inside
        // their blocks.
        throw new IllegalStateException("Unrecognized URI:" + uri);

    }

    /**
     * Column names come from LiveViewColumns in declaration order, as the live view cursor
     * expects.
     */
    public static final String[] PROJECTION_LIVE_VIEW = new String[]{
            LiveViewColumns._ID.toString(),
            LiveViewColumns.DESCRIPTION.toString(),
            LiveViewColumns.DATE.toString(),
            LiveViewColumns.TIME.toString(),
            LiveViewColumns.COLOR.toString(),
            LiveViewColumns.INTENT.toString()};

    public enum LiveViewColumns{
        _ID,
        DESCRIPTION,
        DATE,
        TIME,
        COLOR,
        INTENT
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

}
