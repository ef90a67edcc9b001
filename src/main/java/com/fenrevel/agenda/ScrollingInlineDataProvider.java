/*
 * Serves read-only cursors of agenda rows to scrolling widgets, one per widget id given as the
 * last URI segment. query reads that widget's preferences, loads its rows through WidgetHelper and
 * picks a cursor builder by the configured date display type, or returns a single placeholder row
 * when there are none. A static context saved in onCreate is shared by query,
 * notifyDatabaseModification and the observer, so onCreate must have run before notifications are
 * sent. Delete, insert, update and getType do nothing.
 */
package com.fenrevel.agenda;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.evvefen.android.domain.DateRow;
import com.fenrevel.agenda.preference.SharedPreferencesManager;
import com.fenrevel.agenda.scrolling.NativeIconScrollingCursorMap;
import com.fenrevel.agenda.scrolling.NativeInlineScrollingCursorMap;
import com.fenrevel.agenda.scrolling.NativeRowScrollingCursorMap;
import com.fenrevel.agenda.util.WidgetHelper;

import java.util.List;

public class ScrollingInlineDataProvider extends ContentProvider {
    /**
     * On any change, including ones it caused itself, the observer pushes a change notification to
     * the data URI of every current widget, so each widget reloads its rows.
     */
    private class ContObserver extends ContentObserver {
		public ContObserver() {
			super(null);
		}
		@Override
		public boolean deliverSelfNotifications(){
			return true;
		}
		@Override
		public void onChange(boolean selfChange){
			super.onChange(selfChange);
			// Relies on the static ctx that onCreate stores.
			for(int id : WidgetHelper.getCurrentWidgetIds(ScrollingInlineDataProvider.ctx)) {
                ScrollingInlineDataProvider.notifyDatabaseModification(id);
            }
		}
	}
    
    /**
	 * Authority of messages.
	 */
	public static final String AUTHORITY = "com.fenrevel.agenda.provider";

    /**
     * Base URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    
    /**
     * URI for all messages
     */
    public static final Uri CONTENT_URI_MESSAGES = CONTENT_URI.buildUpon().appendEncodedPath("data").build();
    
    private static final String TAG = "DataProvider";
    private static final boolean LOGD = true;

    private static final int URI_DATA = 0;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "data/*", URI_DATA);
    }
    
    /**
     * Shared by every instance and by the static notify method; only the first context seen is
     * kept.
     */
    private static Context ctx = null;

    /**
     * The constant names are used as the cursor column names through toString.
     */
    public enum DataProviderColumns {
        _id,  
        text,  
        img_color,  
        date,  
        icon,
        icon_text,
        row_background,
        row_background_header
  }
    
	public static final String[] PROJECTION_APPWIDGETS = new String[] {
			DataProviderColumns._id.toString(),
			DataProviderColumns.text.toString(),
			DataProviderColumns.img_color.toString(),
			DataProviderColumns.date.toString(),
			DataProviderColumns.icon.toString(),
			DataProviderColumns.icon_text.toString(),
			DataProviderColumns.row_background.toString(),
			DataProviderColumns.row_background_header.toString()
	};

    @Override
    public boolean onCreate() {
    	if(ctx == null){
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

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	if(LOGD) Log.d(TAG, "query");
        final int match = URI_MATCHER.match(uri);
        Cursor ret = null;

        switch (match) {
            case (URI_DATA): 
            {
            	// The wildcard accepts any text, so a segment that is not a number makes parseInt
            	// throw NumberFormatException.
            	int appWidgetId = Integer.parseInt(uri.getLastPathSegment());

            	SharedPreferences prefs = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(getContext().getApplicationContext(), appWidgetId);
            	int defaultValue = 40;
            	// A widget with no saved row count asks for 40 rows.
            	int scrollingRowCount = prefs.getInt(getContext().getString(R.string.scrolling_row_count_uri), defaultValue);
            	List<DateRow> dates =  WidgetHelper.getRows(ctx, prefs, appWidgetId, scrollingRowCount);
            	if(!dates.isEmpty()){
            		// When no display type is saved, the icon style is used.
            		String type = prefs.getString(getContext().getString(R.string.date_display_uri), getContext().getResources().getString(R.string.array_day_date_icon));
            		if(type.equals(getContext().getString(R.string.array_day_date_icon))){
            			ret = new NativeIconScrollingCursorMap(ctx, prefs, appWidgetId, projection).loadCursor(dates);
            		}
            		else if(type.equals(getContext().getString(R.string.array_day_date_row))){
            			// Only the row style distinguishes events spanning several days, building
            			// them per day when this preference is on.
            			boolean showMultiDayForEachDay = prefs.getBoolean(ctx.getString(R.string.show_multiday_for_each_day_uri), false);
            			if(showMultiDayForEachDay){
            				ret = new NativeRowScrollingCursorMap(ctx, prefs, appWidgetId, projection).buildMultiDay(dates);
            			}
            			else{
            				ret = new NativeRowScrollingCursorMap(ctx, prefs, appWidgetId, projection).loadCursor(dates);
            			}
            		}
            		else if(type.equals(getContext().getString(R.string.array_day_date_inline))){
            			ret = new NativeInlineScrollingCursorMap(ctx, prefs, appWidgetId, projection).loadCursor(dates);
            		}
            		else{
            			// Unknown display type
            			throw new IllegalStateException("Unrecognized URI:" + uri);
            		}
            	}
            	else{
            		// No rows: a single placeholder row carries the requested columns.
            		ret = new ScrollingWidgetMatrixCursor(projection);
            		// Columns other than date and text stay null; for example a projection of _id
            		// and text yields the row null, then the placeholder message.
            		try{
            			Object[] fakeData = new Object[projection.length];
            			int index = 0;
            			for(String item : projection){
            				if(DataProviderColumns.date.toString().equals(item)){
            					fakeData[index] = "No events or no calendars selected";
            				}
            				else if(DataProviderColumns.text.toString().equals(item)){
            					fakeData[index] = "No events or no calendars selected";
            				}
            				index++;
            			}
            			((ScrollingWidgetMatrixCursor)ret).addRow(fakeData);
            		}
            		catch(Exception e){e.printStackTrace();}
            	}
                // The cursor is returned without a notification URI being set on it here.
                return ret;
            }
            default:
                // Any URI not matching the data pattern is rejected here.
                throw new IllegalStateException("Unrecognized URI:" + uri);
        }
    }
    
    public static void notifyDatabaseModification(int widgetId) {
        final Uri LOCAL_CONTENT_URI_MESSAGES = CONTENT_URI_MESSAGES.buildUpon().appendEncodedPath(Integer.toString(widgetId)).build();
        if(LOGD) Log.d(TAG, "notifyDatabaseModification -> UPDATE widgetUri : " + LOCAL_CONTENT_URI_MESSAGES);
        // Throws if onCreate has not yet stored ctx, since ctx is read without a check.
        ctx.getContentResolver().notifyChange(LOCAL_CONTENT_URI_MESSAGES, null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
