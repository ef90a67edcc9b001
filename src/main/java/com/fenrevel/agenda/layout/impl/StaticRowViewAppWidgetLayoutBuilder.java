/*
 * buildView walks the inherited dateRows in order. Each time the julian day changes it inserts a
 * header row through addDayHeader, then adds the row's own view, with its calendar colour and time
 * description, to actual_row_container. Both kinds of row use the layout picked by
 * rowHeightPreference, and the formatter supplies the text, tint and alpha.
 */
package com.fenrevel.agenda.layout.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.evvefen.android.agenda.util.MoreDateUtils;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.layout.format.DateRowWidgetFormatter;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.widget.WidgetConstants;

/**
 * The "day / date row" display: a header row for each day, tinted on the skin's day-row
 * background, then that day's rows.
 */
public class StaticRowViewAppWidgetLayoutBuilder extends StaticAppWidgetLayoutBuilder {

	private final DateRowWidgetFormatter formatter;

	public StaticRowViewAppWidgetLayoutBuilder(Context context, int appWidgetId, SharedPreferences prefs) {
		super(context, appWidgetId, prefs);
		formatter = new DateRowWidgetFormatter(mContext, mAppWidgetId);
	}

	@Override
	protected void buildView() {
		// 0 means no header has been added yet, so the first dated row opens one.
		int currentDay = 0;
		for (DateRow row : dateRows) {
			int rowDay = row.getJulianDay(mTime);
			// An undated task (a near-epoch date) neither adds a header nor moves currentDay, so
			// it stays under the current day. For example, rows on days 2460000, 2460000 and
			// 2460001 get headers before the first and third rows only.
			if (rowDay != currentDay && !(row.type == RowType.TASK && MoreDateUtils.isNearEpoch(row.date))) {
				addDayHeader(rowDay);
				currentDay = rowDay;
			}
			RemoteViews currentRow = new RemoteViews(mContext.getPackageName(),
					WidgetConstants.ROW_LAYOUT_RESOURCES[rowHeightPreference]);
			// The colour strip is added before the time description, and that order is their
			// left-to-right order in row_text_container.
			setRowBackgroundResource(currentRow, formatter.useRowBackground);
			currentRow.addView(R.id.row_text_container, getCalendarColorRemoteViews(formatter, row.color,
					AgendaWidgetPreferenceHelper.getRowColorIcon(mContext, mPrefs, row)));
			currentRow.addView(R.id.row_text_container,
					getTimeDescriptionRemoteViews(formatter.createRowTimeDescription(row, mNow, true, true), row));
			views.addView(R.id.actual_row_container, currentRow);
		}
	}

	private void addDayHeader(int julianDay) {
		Time day = new Time();
		// Set to the header's julian day, so toMillis below gives that day's start as the click
		// target.
		day.setJulianDay(julianDay);
		RemoteViews header = new RemoteViews(mContext.getPackageName(),
				WidgetConstants.ROW_LAYOUT_RESOURCES[rowHeightPreference]);
		RemoteViews text = new RemoteViews(mContext.getPackageName(), R.layout.row_text_compact_static);
		text.setTextViewText(R.id.time_description, formatter.getDayRowHeader(julianDay));
		header.addView(R.id.row_text_container, text);
		// A header has no divider; instead it shows the skin's day-row image, with the formatter's
		// header alpha and colour filter.
		header.setViewVisibility(R.id.row_divider, View.GONE);
		header.setViewVisibility(R.id.row_background, View.VISIBLE);
		header.setImageViewResource(R.id.row_background, skin.dayRowBackground);
		header.setInt(R.id.row_background, "setAlpha", formatter.rowHeaderAlpha);
		header.setInt(R.id.row_background, "setColorFilter", formatter.rowHeaderColor);
		// unique++ gives each header its own request code. PendingIntents whose intents differ
		// only in extras are otherwise treated as one, and FLAG_UPDATE_CURRENT would make every
		// header open the last day.
		header.setOnClickPendingIntent(R.id.row_background, PendingIntent.getActivity(mContext, unique++,
				agendaWidgetClickHelper.getHeaderClickIntent(day.toMillis(false)), PendingIntent.FLAG_UPDATE_CURRENT));
		views.addView(R.id.actual_row_container, header);
	}
}
