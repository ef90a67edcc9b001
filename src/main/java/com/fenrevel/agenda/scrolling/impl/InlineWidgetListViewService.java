/*
 * Supplies the list-view service for the inline variant of the scrolling widget. It follows the
 * same structure as the icon variant, but setBoundRemoteViews binds no cursor columns and only
 * attaches the row click broadcast. The row layout depends on three superclass fields:
 * mSingleLine, mRowHeightForScrolling and mRowHeight. setAPI1Mapping writes six column-to-view
 * entries into extras of an intent the caller passes in, including a header background and inline
 * padding.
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

public class InlineWidgetListViewService extends AbstractWidgetListViewService {

	public InlineWidgetListViewService(Context mContext, Intent intent) {
		super(mContext, intent);
	}

	@Override
	protected String[] getProjection() {
		return PROJECTION_APPWIDGETS;
	}

	@Override
	protected SimpleRemoteViews setSimpleRemoteViews() {
		SimpleRemoteViews simpleRemoteViews = new SimpleRemoteViews(R.layout.widget_dummy_listview);
		return simpleRemoteViews;
	}

	@Override
	protected BoundRemoteViews setBoundRemoteViews() {
		// Unlike the icon variant, no column is bound to a view here; only the click intent on
		// SCROLLING_WIDGET_RESOURCES[4] is attached.
		final BoundRemoteViews boundRemoteViews = new BoundRemoteViews(getRowResource());
		final Intent intent = new Intent(mContext, this.getClass());
		intent.setAction("mobi.intuitit.android.hpp.ACTION_VIEW_CLICK");
		intent.setData(Uri.parse(mDataUri));
		intent.putExtra("appWidgetId", mAppWidgetId);
		// The broadcast targets this class with request code 0 and flags 0, and it carries the
		// data URI and the widget id.
		final PendingIntent pendingIntent2 = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		boundRemoteViews.SetBoundOnClickIntent(SCROLLING_WIDGET_RESOURCES[4],
				pendingIntent2, "mobi.intuitit.android.hpp.EXTRA_ITEM_POS", DataProviderColumns._id.ordinal()
		);
		return boundRemoteViews;
	}

	@Override
	protected int getRowResource(){
		// When mRowHeightForScrolling is false, mRowHeight is ignored and only mSingleLine chooses
		// between the two base layouts.
		int result = R.layout.legacy_list_item;
		if (mSingleLine) {
			if (mRowHeightForScrolling) {
				// For example, with mSingleLine and mRowHeightForScrolling both true and
				// mRowHeight equal to the tall string, the result is
				// legacy_list_item_single_line_tall. An unmatched height falls through to the
				// plain single-line layout.
				if (mRowHeight.equals(mContext.getString(R.string.array_row_height_tall))) {
					result = R.layout.legacy_list_item_single_line_tall;
				} else if (mRowHeight.equals(mContext.getString(R.string.array_row_height_medium))) {
					result = R.layout.legacy_list_item_single_line_medium;
				} else {
					result = R.layout.legacy_list_item_single_line;
				}
			} else {
				result = R.layout.legacy_list_item_single_line;
			}
		} else {
			if (mRowHeightForScrolling) {
				if (mRowHeight.equals(mContext.getString(R.string.array_row_height_tall))) {
					result = R.layout.legacy_list_item_tall;
				} else if (mRowHeight.equals(mContext.getString(R.string.array_row_height_medium))) {
					result = R.layout.legacy_list_item_medium;
				} else {
					result = R.layout.legacy_list_item;
				}
			} else {
				result = R.layout.legacy_list_item;
			}
		}
		return result;
	}

	@Override
	protected void setAPI1Mapping(Intent intent) {
		if (intent != null) {
			// Parallel arrays sized 6 hold one slot per mapped view. Slot i in each array gives
			// the cursor column, type code, view id and clickability of the same view.
			final int[] cursorIndices = new int[6];
			final int[] viewTypes = new int[6];
			final int[] viewsId = new int[6];
			final boolean[] viewClickable = new boolean[6];
			int index = 0;
			cursorIndices[index] = DataProviderColumns.date.ordinal();
			viewTypes[index] = 104;
			viewsId[index] = SCROLLING_WIDGET_RESOURCES[2];
			viewClickable[index++] = true;

			cursorIndices[index] = DataProviderColumns.img_color.ordinal();
			viewTypes[index] = 101;
			viewsId[index] = SCROLLING_WIDGET_RESOURCES[1];
			viewClickable[index++] = true;

			// row_background_header goes to SCROLLING_WIDGET_RESOURCES[3], which is a different
			// view from the row background at index 4.
			cursorIndices[index] = DataProviderColumns.row_background_header.ordinal();
			viewTypes[index] = 101;
			viewsId[index] = SCROLLING_WIDGET_RESOURCES[3];
			viewClickable[index++] = true;

			cursorIndices[index] = DataProviderColumns.row_background.ordinal();
			viewTypes[index] = 101;
			viewsId[index] = SCROLLING_WIDGET_RESOURCES[4];
			viewClickable[index++] = true;

			cursorIndices[index] = DataProviderColumns.row_divider.ordinal();
			viewTypes[index] = 101;
			viewsId[index] = SCROLLING_WIDGET_RESOURCES[7];
			// row_divider and inline_padding are the only non-clickable entries. The index++ here
			// moves to the final slot, 5.
			viewClickable[index++] = false;

			cursorIndices[index] = DataProviderColumns.inline_padding.ordinal();
			viewTypes[index] = 104;
			viewsId[index] = SCROLLING_WIDGET_RESOURCES[8];
			// No increment follows, so exactly six slots are used, matching the array size.
			viewClickable[index] = false;

			// The _id column ordinal tells the receiver which column supplies the item's view URI.
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_ACTION_VIEW_URI_INDEX", DataProviderColumns._id.ordinal());
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_IDS", viewsId);
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_TYPES", viewTypes);
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_CLICKABLE", viewClickable);
			// this is what data to where should be bound (the executor of api1.scrollingwidget lib will take these elements and bind them)
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_CURSOR_INDICES", cursorIndices);
		}
	}
}
