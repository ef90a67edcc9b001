/*
 * Starts a scrolling list widget in an external scroll-widget host by broadcasting an intent that
 * describes the list container, the layouts, the row description and the content-provider query.
 * The constructor reads the widget id and its preferences from the intent and builds mDataUri from
 * the provider's messages URI plus that id. sendAPI2Mapping and sendAPI1Mapping share the common
 * extras and differ in how rows are described: v2 sends RemoteViews objects from the subclass, and
 * v1 lets the subclass add mapping extras. onClose sends the matching close broadcast.
 */
package com.fenrevel.agenda.scrolling;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fenrevel.agenda.R;
import com.fenrevel.agenda.data.Agenda;
import com.fenrevel.agenda.provider.ScrollingInlineDataProvider;
import com.fenrevel.agenda.util.AWPreferenceUtils;

import mobi.intuitit.android.widget.BoundRemoteViews;
import mobi.intuitit.android.widget.SimpleRemoteViews;

/**
 * A helper class used to send the Hierarchy Panel Pack scroll widget mappings (v1 and v2)
 * for the widget's list
 */
public abstract class AbstractWidgetListViewService {
    /**
     * Preference flags kept for subclasses; both default to false.
     */
    protected boolean mSingleLine;
    protected boolean mRowHeightForScrolling;
    /**
     * Provider URI for this widget. It stays null when the intent was null or the id negative.
     */
    protected String mDataUri;
    protected Context mContext;
    /**
     * Set only when the intent is non-null, and getListContainer depends on it.
     */
    protected SharedPreferences prefs;
    protected int mAppWidgetId;
    protected String mRowHeight;
    protected static final String TAG = "AbstractWidgetListViewService";

    public AbstractWidgetListViewService(Context context, Intent intent) {
        mContext = context.getApplicationContext();
        if (intent != null) {
            Bundle extras = intent.getExtras();

            // A missing id defaults to 0, which still passes the >= 0 check below.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            prefs = AWPreferenceUtils.fetchPreferences(context.getApplicationContext(), mAppWidgetId);


            mSingleLine = prefs.getBoolean(mContext.getString(R.string.text_single_line_uri), false);
            mRowHeightForScrolling = prefs.getBoolean(
                    mContext.getString(R.string.use_row_height_scrolling_uri), false);


            if (mAppWidgetId >= 0) {
                String authority = Agenda.getAuthority(context.getPackageName());
                // The package authority selects the provider class: the base authority uses this
                // package's ScrollingInlineDataProvider, and any other authority uses the plus
                // variant. Both append the widget id as the last path segment, e.g.
                // CONTENT_URI_MESSAGES/12.
                if (authority.equals("com.fenrevel.agenda")) {
                    mDataUri = ScrollingInlineDataProvider.CONTENT_URI_MESSAGES.buildUpon().appendEncodedPath(Integer.toString(mAppWidgetId)).toString();
                } else {
                    mDataUri = com.fenrevel.agenda.plus.provider.ScrollingInlineDataProvider.CONTENT_URI_MESSAGES.buildUpon().appendEncodedPath(Integer.toString(mAppWidgetId)).toString();
                }
                // The row height falls back to the standard row-height string.
                mRowHeight = prefs.getString(context.getString(R.string.row_height_uri), context.getString(R.string.array_row_height_standard));
            }
        }


    }

    /**
     * v2 mapping
     */
    public void sendAPI2Mapping() {

        // The start action carries the widget id, the container view, the list and item layouts,
        // and permission to requery.
        Intent scrollIntent = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_START");
        scrollIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

        scrollIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_ID", getListContainer());

        scrollIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_PROVIDER_ALLOW_REQUERY",
                true);

        scrollIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_LISTVIEW_LAYOUT_ID",
                R.layout.widget_dummy_listview);

        scrollIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_ID",
                getRowResource());

        // v2 sends the subclass's remote views for the list and for each item instead of a column
        // mapping.
        scrollIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_LISTVIEW_REMOTEVIEWS", setSimpleRemoteViews());

        scrollIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", setBoundRemoteViews());

        scrollIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_CHILDREN_CLICKABLE", true);

        // Provider extras are added to the same intent before the broadcast goes out.
        putProvider(scrollIntent);
        mContext.sendBroadcast(scrollIntent);
    }

    /**
     * v1 mapping
     */
    public void sendAPI1Mapping() {

        Intent scrollIntent = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_START");
        scrollIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

        scrollIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_ID", getListContainer());

        scrollIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_PROVIDER_ALLOW_REQUERY",
                true);

        scrollIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_LISTVIEW_LAYOUT_ID",
                R.layout.widget_dummy_listview);

        int rowResource = getRowResource();
        scrollIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_ID",
                rowResource);

        scrollIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_CHILDREN_CLICKABLE", true);

        putProvider(scrollIntent);

        // The subclass adds its v1 column-to-view mapping after the common extras and before
        // sending.
        setAPI1Mapping(scrollIntent);

        mContext.sendBroadcast(scrollIntent);
    }

    protected abstract int getRowResource();

    protected abstract void setAPI1Mapping(Intent scrollIntent);


    protected abstract SimpleRemoteViews setSimpleRemoteViews();

    protected abstract BoundRemoteViews setBoundRemoteViews();

    /**
     * Chooses between the margin and no-margin list containers by the widget_margin preference,
     * default no margin.
     */
    protected int getListContainer() {

        boolean useMargin = prefs.getBoolean(mContext.getString(R.string.widget_margin_uri), false);
        int list = useMargin
                ? R.id.widget_list_msgs_layout_margin
                : R.id.widget_list_msgs_layout_no_margin;

        return list;
    }

    /***
     * Argument provided to Hierarchy Panel Pack to know which data provider it should use.<br>
     * <br>
     * The data provider URI is taken from mDataUri, eg
     * content://provider-name
     *
     * @param intent
     */
    public void putProvider(Intent intent) {

        // Selection, arguments and sort order are sent as nulls, so no filter or ordering is
        // requested from the provider.
        if (intent != null) {
            intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", mDataUri);
            intent.putExtra("mobi.intuitit.android.hpp.EXTRA_PROJECTION", getProjection());
            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = null;
            intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION", selection);
            intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION_ARGUMENTS", selectionArgs);
            intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SORT_ORDER", sortOrder);
        }

    }

    protected abstract String[] getProjection();

    /****
     * Stop Provider.<br>
     *
     * @param context
     * @param appWidgetId
     * @param mProviderUri
     */

    public static void onClose(Context context, int appWidgetId, String mProviderUri) {
        // The close action sends the widget id and the caller's provider URI under the same
        // EXTRA_DATA_URI key used at start.
        Intent closeIntent = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_CLOSE");
        closeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        closeIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", mProviderUri);
        context.getApplicationContext().sendBroadcast(closeIntent);
    }

}
