/*
 * Supplies the list-view service for the icon variant of the scrolling widget. It maps cursor
 * columns from the PROJECTION_APPWIDGETS projection onto view ids in SCROLLING_WIDGET_RESOURCES
 * and attaches a broadcast click intent that carries each row's _id column. setBoundRemoteViews
 * calls getRowResource, so the row layout follows the mRowHeight and mContext fields of the
 * superclass. setAPI1Mapping writes a similar column-to-view mapping as parallel arrays into
 * extras of an intent the caller passes in.
 */
package com.fenrevel.agenda.scrolling.impl;

import static com.fenrevel.agenda.provider.ScrollingInlineDataProvider.PROJECTION_APPWIDGETS;
import static com.fenrevel.agenda.widget.WidgetConstants.SCROLLING_WIDGET_RESOURCES;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenrevel.agenda.R;
import com.fenrevel.agenda.provider.ScrollingInlineDataProvider.DataProviderColumns;
import com.fenrevel.agenda.scrolling.AbstractWidgetListViewService;

import mobi.intuitit.android.widget.BoundRemoteViews;
import mobi.intuitit.android.widget.SimpleRemoteViews;

public class IconWidgetListViewService extends AbstractWidgetListViewService {

	public IconWidgetListViewService(Context mContext, Intent intent) {
		super(mContext, intent);
	}

	@Override
	protected String[] getProjection() {
		return PROJECTION_APPWIDGETS;
	}

	@Override
	protected SimpleRemoteViews setSimpleRemoteViews() {
		return new SimpleRemoteViews(R.layout.widget_dummy_listview);
	}

	@Override
	protected BoundRemoteViews setBoundRemoteViews() {
		// These bindings fill text and bitmap views of each row from the column at each ordinal,
		// with 0 as the last argument in every call.
		BoundRemoteViews boundRemoteViews = new BoundRemoteViews(getRowResource());

		//adaption from some agenda provider fields to scrollingwidget
		boundRemoteViews.setBoundCharSequence(SCROLLING_WIDGET_RESOURCES[2], "setText", DataProviderColumns.date.ordinal(), 0);
		boundRemoteViews.setBoundCharSequence(SCROLLING_WIDGET_RESOURCES[6], "setText", DataProviderColumns.icon_text.ordinal(), 0);
		boundRemoteViews.setBoundBitmap(SCROLLING_WIDGET_RESOURCES[5], "setImageBitmap", DataProviderColumns.icon.ordinal(), 0);
		boundRemoteViews.setBoundBitmap(SCROLLING_WIDGET_RESOURCES[1], "setImageBitmap", DataProviderColumns.img_color.ordinal(), 0);
		boundRemoteViews.setBoundBitmap(SCROLLING_WIDGET_RESOURCES[4], "setImageBitmap", DataProviderColumns.row_background.ordinal(), 0);

		// The click intent targets this same class with the view-click action and the service's
		// data URI, so the broadcast carries the widget id back to this service.
		final Intent intent = new Intent(mContext, this.getClass());
		intent.setAction("mobi.intuitit.android.hpp.ACTION_VIEW_CLICK");
		intent.setData(Uri.parse(mDataUri));
		intent.putExtra("appWidgetId", mAppWidgetId);
		// Request code 0 and flags 0 are used here.
		final PendingIntent pendingIntent2 = PendingIntent.getBroadcast(
				mContext, 0, intent, 0);
		// The click is bound to SCROLLING_WIDGET_RESOURCES[4], the same view that shows
		// row_background, and the item position extra is taken from the _id column.
		boundRemoteViews.SetBoundOnClickIntent(SCROLLING_WIDGET_RESOURCES[4],
				pendingIntent2, "mobi.intuitit.android.hpp.EXTRA_ITEM_POS", DataProviderColumns._id.ordinal()
		);
		return boundRemoteViews;
	}

	@Override
	protected int getRowResource(){
		// Medium is the default, so any mRowHeight that matches neither string keeps the medium
		// layout, just as the explicit medium branch does.
		int result = R.layout.legacy_icon_list_item_medium;
		if (mRowHeight.equals(mContext.getString(R.string.array_row_height_tall))) {
			result = R.layout.legacy_icon_list_item_tall;
		} else if (mRowHeight.equals(mContext.getString(R.string.array_row_height_medium))) {
			result = R.layout.legacy_icon_list_item_medium;
		}
		return result;
	}

	@Override
	protected void setAPI1Mapping(Intent intent) {
		if (intent != null) {
			// The four arrays run in parallel: slot i in each describes one view, namely its
			// cursor column, type code, view id and whether it is clickable.
			final int[] cursorIndices = new int[6];
			final int[] viewTypes = new int[6];
			final int[] viewsId = new int[6];
			final boolean[] viewClickable = new boolean[6];
			int index = 0;
			cursorIndices[index] = DataProviderColumns.icon.ordinal();
			viewTypes[index] = 102;
			viewsId[index] = SCROLLING_WIDGET_RESOURCES[5];
			// The index++ moves to the next slot after each entry. The last entry uses index
			// without incrementing, so it ends at 5 and all six slots are filled.
			viewClickable[index++] = true;

			cursorIndices[index] = DataProviderColumns.date.ordinal();
			viewTypes[index] = 104;
			viewsId[index] = SCROLLING_WIDGET_RESOURCES[2];
			viewClickable[index++] = true;

			cursorIndices[index] = DataProviderColumns.icon_text.ordinal();
			viewTypes[index] = 104;
			viewsId[index] = SCROLLING_WIDGET_RESOURCES[6];
			viewClickable[index++] = true;

			cursorIndices[index] = DataProviderColumns.img_color.ordinal();
			viewTypes[index] = 101;
			viewsId[index] = SCROLLING_WIDGET_RESOURCES[1];
			viewClickable[index++] = true;

			cursorIndices[index] = DataProviderColumns.row_background.ordinal();
			viewTypes[index] = 101;
			viewsId[index] = SCROLLING_WIDGET_RESOURCES[4];
			viewClickable[index++] = true;

			cursorIndices[index] = DataProviderColumns.row_divider.ordinal();
			viewTypes[index] = 101;
			viewsId[index] = SCROLLING_WIDGET_RESOURCES[7];
			// row_divider is the only entry here that is not clickable.
			viewClickable[index] = false;

			// The _id column ordinal tells the receiver which column supplies the item's view URI.
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_ACTION_VIEW_URI_INDEX",
					DataProviderColumns._id.ordinal());
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_IDS", viewsId);
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_TYPES", viewTypes);
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_CLICKABLE", viewClickable);
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_CURSOR_INDICES", cursorIndices);
		}
	}
}
