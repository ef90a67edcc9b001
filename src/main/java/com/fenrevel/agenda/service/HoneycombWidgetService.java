/*
 * onGetViewFactory makes one factory for the list's uri. Each onDataSetChanged closes the old
 * cursor and queries that uri again, and getViewAt turns the row at the given position into a
 * scrolling_row view. Columns are read by DataProviderColumns ordinal, so PROJECTION_APPWIDGETS
 * has to list them in that enum's order. Rows that carry a row_background_header are day headers:
 * they show that tinted image and get no row background or divider.
 */
package com.fenrevel.agenda.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.fenrevel.agenda.R;
import com.fenrevel.agenda.provider.ScrollingInlineDataProvider;
import com.fenrevel.agenda.provider.ScrollingInlineDataProvider.DataProviderColumns;
import com.fenrevel.agenda.util.AWPreferenceUtils;
import com.fenrevel.agenda.widget.AbstractAgendaWidget;

import static com.fenrevel.agenda.widget.WidgetConstants.*;

/**
 * Fills a scrolling widget's list from the rows of provider/ScrollingInlineDataProvider for the
 * uri in the "AgendaRemoteViewsFactory.EXTRA_URI" extra. A tap on a row hands its intent (the
 * _id column) to the widget provider as action com.fenrevel.agenda.widget.CLICK.
 */
public class HoneycombWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new AgendaRemoteViewsFactory(getApplicationContext(),
				Uri.parse(intent.getStringExtra("AgendaRemoteViewsFactory.EXTRA_URI")));
	}

	static class AgendaRemoteViewsFactory implements RemoteViewsFactory {

		private final Context mContext;
		private final Uri mUri;
		private Cursor mCursor;

		AgendaRemoteViewsFactory(Context context, Uri uri) {
			mContext = context;
			mUri = uri;
		}

		public void onCreate() {
		}

		/**
		 * The previous cursor is closed before it is replaced. If the query returns null, getCount
		 * reports 0.
		 */
		public void onDataSetChanged() {
			if (mCursor != null) {
				mCursor.close();
			}
			mCursor = mContext.getContentResolver().query(mUri, ScrollingInlineDataProvider.PROJECTION_APPWIDGETS,
					null, null, null);
		}

		public void onDestroy() {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		public int getCount() {
			// 0 before the first onDataSetChanged and whenever the query returned null.
			return mCursor == null ? 0 : mCursor.getCount();
		}

		private String get(DataProviderColumns column) {
			return mCursor.getString(column.ordinal());
		}

		/**
		 * Shows an "drawableId,argb" value as the tinted image of the view, or hides the view.
		 */
		private static void setTintedImage(RemoteViews views, int viewId, String value) {
			// A value such as "7,255" shows drawable 7 tinted with colour int 255. A null value
			// hides the view.
			if (value == null) {
				views.setViewVisibility(viewId, View.GONE);
				return;
			}
			String[] parts = value.split(",");
			views.setViewVisibility(viewId, View.VISIBLE);
			views.setImageViewResource(viewId, Integer.parseInt(parts[0]));
			views.setInt(viewId, "setColorFilter", Integer.parseInt(parts[1]));
		}

		private static void setHtml(RemoteViews views, int viewId, String html) {
			// A null value hides the view and also clears its text.
			views.setViewVisibility(viewId, html == null ? View.GONE : View.VISIBLE);
			views.setTextViewText(viewId, html == null ? "" : Html.fromHtml(html));
		}

		public RemoteViews getViewAt(int position) {
			RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.scrolling_row);
			// A position the cursor cannot reach gives the bare row layout.
			if (!mCursor.moveToPosition(position)) {
				return views;
			}
			String date = get(DataProviderColumns.date);
			// Header rows fill date; when date is null the text column is shown instead.
			setHtml(views, SCROLLING_WIDGET_RESOURCES[SCROLLING_TIME_DESCRIPTION],
					date != null ? date : get(DataProviderColumns.text));
			setTintedImage(views, SCROLLING_WIDGET_RESOURCES[SCROLLING_ROW_COLOR], get(DataProviderColumns.img_color));
			String header = get(DataProviderColumns.row_background_header);
			setTintedImage(views, SCROLLING_WIDGET_RESOURCES[SCROLLING_ROW_BACKGROUND_HEADER], header);
			String icon = get(DataProviderColumns.icon);
			views.setViewVisibility(SCROLLING_WIDGET_RESOURCES[SCROLLING_ICON_BACKGROUND], icon == null ? View.GONE : View.VISIBLE);
			if (icon != null) {
				views.setImageViewResource(SCROLLING_WIDGET_RESOURCES[SCROLLING_ICON_BACKGROUND], Integer.parseInt(icon));
			}
			String iconText = get(DataProviderColumns.icon_text);
			// Empty icon text counts as none, so the view is hidden.
			setHtml(views, SCROLLING_WIDGET_RESOURCES[SCROLLING_ICON_TEXT], iconText == null || iconText.length() == 0 ? null : iconText);
			setHtml(views, SCROLLING_WIDGET_RESOURCES[SCROLLING_INLINE_PADDING], get(DataProviderColumns.inline_padding));
			// A row with a header background is a day header, so it gets no row background or
			// divider.
			setRowBackground(views, header == null);

			// The row's _id string travels as EXTRA_INTENT, and the list's click template receives
			// it as a fill-in.
			Intent fillIn = new Intent(AbstractAgendaWidget.ACTION_AGENDA_CLICK);
			fillIn.putExtra(Intent.EXTRA_INTENT, get(DataProviderColumns._id));
			views.setOnClickFillInIntent(SCROLLING_WIDGET_RESOURCES[SCROLLING_ROW], fillIn);
			return views;
		}

		/**
		 * The row background and divider of the widget's preferences, on rows that are not day
		 * headers.
		 */
		private void setRowBackground(RemoteViews views, boolean show) {
			// The widget id is the uri's last segment, so a uri ending in "/42" reads widget 42's
			// preferences. They are fetched again for every row.
			SharedPreferences prefs = AWPreferenceUtils.fetchPreferences(mContext, Integer.parseInt(mUri.getLastPathSegment()));
			int background = SCROLLING_WIDGET_RESOURCES[SCROLLING_ROW_BACKGROUND];
			int divider = SCROLLING_WIDGET_RESOURCES[SCROLLING_ROW_DIVIDER];
			// Both start hidden and are shown only when the row is not a header and the matching
			// preference (default true) is on.
			views.setViewVisibility(background, View.GONE);
			views.setViewVisibility(divider, View.GONE);
			if (show && prefs.getBoolean(mContext.getString(R.string.use_row_background_skin_uri), true)) {
				views.setViewVisibility(background, View.VISIBLE);
				views.setImageViewResource(background, R.drawable.white_square_nine);
				views.setInt(background, "setColorFilter", prefs.getInt(mContext.getString(R.string.row_background_colour_uri),
						mContext.getResources().getInteger(R.integer.row_background_color_default)));
				views.setInt(background, "setAlpha", prefs.getInt(mContext.getString(R.string.row_background_transparency_uri),
						mContext.getResources().getInteger(R.integer.row_background_transparency_default)));
			}
			if (show && prefs.getBoolean(mContext.getString(R.string.use_row_divider_uri), true)) {
				views.setViewVisibility(divider, View.VISIBLE);
				views.setImageViewResource(divider, R.drawable.row_bg_white_no_padding);
				views.setInt(divider, "setColorFilter", prefs.getInt(mContext.getString(R.string.row_divider_color_uri),
						mContext.getResources().getInteger(R.integer.row_divider_color_default)));
				views.setInt(divider, "setAlpha", prefs.getInt(mContext.getString(R.string.row_divider_transparency_uri),
						mContext.getResources().getInteger(R.integer.row_divider_transparency_default)));
			}
		}

		public RemoteViews getLoadingView() {
			// Returning null lets the system show its default loading view.
			return null;
		}

		public int getViewTypeCount() {
			// Headers and ordinary rows share the one scrolling_row layout.
			return 1;
		}

		public long getItemId(int position) {
			// The position is the id, and hasStableIds returns false because positions shift when
			// the cursor is queried again.
			return position;
		}

		public boolean hasStableIds() {
			return false;
		}
	}
}
