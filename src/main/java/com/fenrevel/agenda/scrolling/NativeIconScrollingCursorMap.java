/*
 * Turns a list of agenda rows into a matrix cursor for a scrolling widget whose rows carry a date
 * icon. loadCursor walks the rows in list order and fills each projection column by name, calling
 * formatScrollingIconDateWithHTML for the icon date text. A day marker kept across rows decides
 * which rows show the icon when the formatter's oneDatePerDay is set.
 */
package com.fenrevel.agenda.scrolling;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.format.Time;
import android.util.Log;

import com.evvefen.android.agenda.util.MoreDateUtils;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.provider.calendar.model.Event;
import com.fenrevel.agenda.layout.format.IconEventFormatter;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.provider.ScrollingInlineDataProvider.DataProviderColumns;

import java.util.List;

public class NativeIconScrollingCursorMap extends AbstractScrollingCursorMap {

	/**
	 * Built from the application context; supplies the row time text, the icon date text and the
	 * oneDatePerDay flag read in loadCursor.
	 */
	IconEventFormatter mFormatter;

	public NativeIconScrollingCursorMap(Context context, SharedPreferences prefs, int appWidgetId,
			String[] projection) {
		super(context, prefs, appWidgetId, projection);
		mFormatter = new IconEventFormatter(mContext.getApplicationContext(), mAppWidgetId);
	}

	/**
	 * Adds one cursor row per DateRow, each value at the index of its column name in mProjection;
	 * names matching no column stay null. An exception ends the loop, and the rows added so far
	 * are still returned.
	 */
	public Cursor loadCursor(List<DateRow> data){
		long dt = System.currentTimeMillis();
		ScrollingWidgetMatrixCursor ret = new ScrollingWidgetMatrixCursor(mProjection);
		
		try {
			int eventPosition = 0;

			// currentDay is the Julian day of the last row that showed the icon. It starts at
			// today and only moves inside the icon and icon_text branches.
			int today = Time.getJulianDay(mNow, mTime.gmtoff);
			int currentDay = today;


			for (int j=0; j < data.size(); j++){
				DateRow row = data.get(j);

				int rowDay = row.getJulianDay(mTime);
				SpannableStringBuilder sb;
				Object[] values = new Object[mProjection.length];
				// The date icon is shown on the first row and whenever the day changes
				boolean showIcon = false;
				// showIcon is fixed before the column loop, so moving currentDay in the icon
				// branch does not change icon_text for the same row. With oneDatePerDay and rows
				// on days 10, 10, 11: row one shows the icon and sets currentDay to 10, row two
				// matches and hides it, row three shows it again.
				if (eventPosition == 0 || (currentDay > 0 && currentDay != rowDay)){
					showIcon = true;
				}

				int count = mProjection.length;
				for (int i = 0; i< count; i++){
					String column = mProjection[i];
					if (DataProviderColumns._id.toString().equals(column)){
						values[i] = getRowClick(row);
					} else if (DataProviderColumns.date.toString().equals(column)){
						sb = new SpannableStringBuilder()
								.append(mFormatter.createRowTimeDescription(row, mNow, true, true));
						values[i] = applyFontSize(sb, "event_text");
					} else if (DataProviderColumns.img_color.toString().equals(column)){
						values[i] = getRowColor(row, mFormatter, mBitmapHelper, mSkin, AgendaWidgetPreferenceHelper.getRowColorIcon(mContext, mPreferences, row));
					} else if (DataProviderColumns.text.toString().equals(column)){
						values[i] = row.description;
					} else if (DataProviderColumns.icon.toString().equals(column)){
						// Tasks dated near the epoch count as undated, so they get no icon
						// whatever oneDatePerDay says.
						if(row.type == RowType.TASK && MoreDateUtils.isNearEpoch(row.date)) {
							values[i] = null;
						} else if (mFormatter.oneDatePerDay) {
							if (showIcon){
								values[i] = mSkin.iconBackground;
								currentDay = row.getJulianDay(mTime);
							} else {
								values[i] = null;
							}
						} else {
							values[i] = mSkin.iconBackground;
						}
					} else if (DataProviderColumns.icon_text.toString().equals(column)){
						if(row.type == RowType.TASK && MoreDateUtils.isNearEpoch(row.date)) {
							values[i] = "";
						} else if (mFormatter.oneDatePerDay) {
							if (showIcon){
								values[i] = formatScrollingIconDateWithHTML(row);
								currentDay = row.getJulianDay(mTime);
							} else {
								values[i] = "";
							} 
						} else {
							values[i] = formatScrollingIconDateWithHTML(row);
						}
					} else if (DataProviderColumns.row_background.toString().equals(column)){
						values[i] = getRowBackgroundColor(mFormatter);
					} else if (DataProviderColumns.row_divider.toString().equals(column)){
						Object divider = getDivider();
						values[i] = divider == null ? getRowBackgroundColor(mFormatter) : divider;
					} else if (DataProviderColumns.inline_padding.toString().equals(column)){
						// In one-date-per-day mode, rows without the icon get the icon date text
						// here and icon rows leave this null; otherwise it is null.
						if (mFormatter.oneDatePerDay) {
							if (!showIcon){
								values[i] = formatScrollingIconDateWithHTML(row);
							} 
						} else {
							values[i] = null;
						}
					}
				}
				ret.addRow(values);
				eventPosition++;
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		Log.d("AbstractScrollingCursorMap", "query data refreshed in " + (System.currentTimeMillis() - dt) + "ms");
		return ret;
	}

	/**
	 * For all-day events not at midnight the date comes from mBeginAllDayOffset instead of
	 * row.date. Newlines in the formatter's date become HTML breaks before parsing, then the
	 * icon_date_text styles are applied.
	 */
	public String formatScrollingIconDateWithHTML(DateRow row) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		long offsetTime = row.date;
		if(row.type == RowType.EVENT) {
			Event event = (Event) row;
			if (event.allDay) {
				if(MoreDateUtils.isMidnight(row.date)) {
					offsetTime = row.date;
				} else {
					offsetTime = event.mBeginAllDayOffset;
				}
			}
		}
		sb.append(Html.fromHtml(mFormatter.getIconDate(offsetTime).replace("\n", "<br/>")));
		mFormatter.applyTextAppearance(sb, "icon_date_text", false);
		mFormatter.applyTextColor(sb, "icon_date_text", false);
		mFormatter.applyTextSize(sb, "icon_date_text", true);
		return applyFontSize(sb, "icon_date_text");
	}

}
