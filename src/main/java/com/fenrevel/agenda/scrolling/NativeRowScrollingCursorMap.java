/*
 * loadCursor pairs each row with its own julian day. buildMultiDay also repeats multi-day events
 * under every day they cover. Both pass parallel row and day lists to load, which adds a header
 * row whenever the day changes and then the row itself. Each value array is as long as
 * mProjection, and only the columns named in the if-chains are set.
 */
package com.fenrevel.agenda.scrolling;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.format.Time;

import com.evvefen.android.agenda.util.MoreDateUtils;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.provider.calendar.model.Event;
import com.fenrevel.agenda.layout.format.DateRowWidgetFormatter;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.provider.ScrollingInlineDataProvider.DataProviderColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps agenda rows to cursor rows for the "day / date row" display: a header row for each day,
 * then that day's rows. Header rows carry the day's text in "date" and the skin's day-row
 * background as "drawableId,argb" in "row_background_header".
 */
public class NativeRowScrollingCursorMap extends AbstractScrollingCursorMap {

	/**
	 * Made once per map, for this widget, and shared by header and normal rows.
	 */
	DateRowWidgetFormatter mFormatter;

	public NativeRowScrollingCursorMap(Context context, SharedPreferences prefs, int appWidgetId, String[] projection) {
		super(context, prefs, appWidgetId, projection);
		mFormatter = new DateRowWidgetFormatter(mContext, mAppWidgetId);
	}

	@Override
	public Cursor loadCursor(List<DateRow> dateRows) {
		// days is parallel to dateRows: days.get(j) is the day of row j.
		List<Integer> days = new ArrayList<Integer>();
		for (DateRow row : dateRows) {
			days.add(row.getJulianDay(mTime));
		}
		return load(dateRows, days);
	}

	/**
	 * Like loadCursor, but an event that spans several days is shown under each of its days from
	 * the first one shown on.
	 */
	public Cursor buildMultiDay(List<DateRow> dateRows) {
		// An event that began before firstDay is listed from firstDay on, not from its own start
		// day.
		int firstDay = getStartTime(mTime, mNow);
		List<DateRow> rows = new ArrayList<DateRow>();
		List<Integer> days = new ArrayList<Integer>();
		for (DateRow row : dateRows) {
			int day = row.getJulianDay(mTime);
			int lastDay = day;
			// Example: an event with startDay 100 and endDay 102, and firstDay 101, gives entries
			// on days 101 and 102. Any other row loops only once, on its own day.
			if (row.type == RowType.EVENT && row.isMultiDay()) {
				day = Math.max(((Event) row).startDay, firstDay);
				lastDay = ((Event) row).endDay;
			}
			for (; day <= lastDay; day++) {
				// Insertion sort: it steps back only past strictly later days, so days stays
				// ascending and rows of the same day keep their arrival order. Inserting 6 into
				// [5,5,7] gives at=2, and the list becomes [5,5,6,7].
				int at = days.size();
				while (at > 0 && days.get(at - 1) > day) {
					at--;
				}
				rows.add(at, row);
				days.add(at, day);
			}
		}
		return load(rows, days);
	}

	private Cursor load(List<DateRow> rows, List<Integer> days) {
		ScrollingWidgetMatrixCursor cursor = new ScrollingWidgetMatrixCursor(mProjection);
		// Same header rule as the static layout: 0 means no header yet, and undated tasks never
		// open one.
		int currentDay = 0;
		for (int j = 0; j < rows.size(); j++) {
			DateRow row = rows.get(j);
			int day = days.get(j);
			boolean undated = row.type == RowType.TASK && MoreDateUtils.isNearEpoch(row.date);
			if (day != currentDay && !undated) {
				cursor.addRow(getHeaderRow(day));
				currentDay = day;
			}
			cursor.addRow(getRow(row));
		}
		return cursor;
	}

	private Object[] getHeaderRow(int julianDay) {
		Time time = new Time();
		time.setJulianDay(julianDay);
		// The header's _id holds its click intent as an intent: URI. HoneycombWidgetService sends
		// the _id value back as EXTRA_INTENT.
		Intent click = mAgendaWidgetClickHelper.getHeaderClickIntent(time.toMillis(false));
		Object[] values = doRow(mProjection.length);
		for (int i = 0; i < mProjection.length; i++) {
			String column = mProjection[i];
			if (DataProviderColumns._id.toString().equals(column)) {
				values[i] = click.toUri(Intent.URI_INTENT_SCHEME);
			} else if (DataProviderColumns.date.toString().equals(column)) {
				values[i] = applyFontSize(new SpannableStringBuilder(mFormatter.getDayRowHeader(julianDay)), "row_date_text");
			} else if (DataProviderColumns.row_background_header.toString().equals(column)) {
				// The header's colour with its alpha replaced by rowHeaderAlpha. For example,
				// colour 0xFF336699 with alpha 128 becomes 0x80336699, written as a signed decimal
				// after the drawable id and a comma.
				int color = mFormatter.rowHeaderColor;
				values[i] = mSkin.dayRowBackground + "," + Color.argb(mFormatter.rowHeaderAlpha,
						Color.red(color), Color.green(color), Color.blue(color));
			}
		}
		return values;
	}

	private Object[] getRow(DateRow row) {
		Object[] values = doRow(mProjection.length);
		for (int i = 0; i < mProjection.length; i++) {
			String column = mProjection[i];
			if (DataProviderColumns._id.toString().equals(column)) {
				values[i] = getRowClick(row);
			} else if (DataProviderColumns.date.toString().equals(column)) {
				values[i] = getDateRowDescription(row, mFormatter, mNow, true, true);
			} else if (DataProviderColumns.img_color.toString().equals(column)) {
				values[i] = getRowColor(row, mFormatter, mBitmapHelper, mSkin,
						AgendaWidgetPreferenceHelper.getRowColorIcon(mContext, mPreferences, row));
			} else if (DataProviderColumns.text.toString().equals(column)) {
				values[i] = row.description;
			} else if (DataProviderColumns.row_background.toString().equals(column)) {
				values[i] = getRowBackgroundColor(mFormatter);
			} else if (DataProviderColumns.row_divider.toString().equals(column)) {
				// When getDivider gives null, the divider takes the row background value instead.
				Object divider = getDivider();
				values[i] = divider == null ? getRowBackgroundColor(mFormatter) : divider;
			}
		}
		return values;
	}
}
