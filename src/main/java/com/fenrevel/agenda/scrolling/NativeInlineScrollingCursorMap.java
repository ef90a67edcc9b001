/*
 * Turns a list of agenda rows into a matrix cursor for a scrolling widget that writes dates
 * inline, before each row's text. loadCursor may first add a header row with the current date,
 * then adds one row per DateRow. It tracks whether each row starts a new day and routes the date
 * text through buildDescription or buildAlternateDescription and the padding helpers. shouldPad,
 * getPadding and paddingDay together decide when a repeated day's date moves from the text column
 * into the inline_padding column.
 */
package com.fenrevel.agenda.scrolling;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.evvefen.android.agenda.util.MoreDateUtils;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.layout.format.SimpleEventFormatter;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.provider.ScrollingInlineDataProvider.DataProviderColumns;

import java.util.List;

public class NativeInlineScrollingCursorMap extends AbstractScrollingCursorMap {

	SimpleEventFormatter mFormatter;

	public NativeInlineScrollingCursorMap(Context context, SharedPreferences prefs,
			int appWidgetId, String[] projection) {
		super(context, prefs, appWidgetId, projection);

		mFormatter = new SimpleEventFormatter(mContext, mAppWidgetId);
	}

	@Override
	public Cursor loadCursor(List<DateRow> data) {
		long dt = System.currentTimeMillis();
		ScrollingWidgetMatrixCursor ret = new ScrollingWidgetMatrixCursor(mProjection);
		
		// When this preference is set, the cursor gains an extra first row holding today's date.
		// Its click opens the calendar, and its colour, text and padding columns are left null.
		boolean topRowTodaysDate = mPreferences.getBoolean(mContext.getResources().getString(R.string.top_row_todays_date_uri), false);
		int today = Time.getJulianDay(mNow, mTime.gmtoff);
		int currentDay = today;
		try {
			// eventPosition counts only data rows, so the header row does not stop the first event
			// from being treated as a new day.
			int eventPosition = 0;
			if (topRowTodaysDate) {
				Object[] values = new Object[mProjection.length];
				int count = mProjection.length;
				for (int i = 0; i< count; i++){
					String column = mProjection[i];
					if (DataProviderColumns._id.toString().equals(column)){
						Intent clickIntent = mAgendaWidgetClickHelper.getShowIntent(R.string.pref_show_calendar_uri);
						values[i] = clickIntent.toURI();
					} else if (DataProviderColumns.date.toString().equals(column)){
						SpannableStringBuilder sb = new SpannableStringBuilder();
						CharSequence dateDesc = getCurrentDateText(mFormatter);
						sb.append(dateDesc);
						values[i] = applyFontSize(sb, "current_date_text");
					} else if (DataProviderColumns.img_color.toString().equals(column)){
						values[i] = null;
					} else if (DataProviderColumns.text.toString().equals(column)){
						values[i] = null;
					} else if (DataProviderColumns.row_background.toString().equals(column)){
						values[i] = getRowBackgroundColor(mFormatter);
					} else if (DataProviderColumns.row_divider.toString().equals(column)){
						Object divider = getDivider();
						values[i] = divider == null ? getRowBackgroundColor(mFormatter) : divider;
					} else if (DataProviderColumns.inline_padding.toString().equals(column)){
						values[i] = null;
					}
				}
				ret.addRow(values);
			}
			for (int j=0; j < data.size(); j++){
				Object[] values = new Object[mProjection.length];

				DateRow row = data.get(j);

				// newDay is true for the first data row, when currentDay is 0, or when the row's
				// Julian day differs from the previous row's day. currentDay is reassigned after
				// every row.
				boolean newDay = false;
				int rowDay = row.getJulianDay(mTime);
				
				CharSequence dateDesc = mFormatter.getDate(row);
				if (eventPosition == 0){
					newDay = true;
				} else if (currentDay == 0){
					newDay = true;
				} else if (currentDay != rowDay){
					newDay = true;
				}

				CharSequence time = mFormatter.getRowTime(row, true, true);
				int count = mProjection.length;
				for (int i = 0; i< count; i++){
					String column = mProjection[i];
					if (DataProviderColumns._id.toString().equals(column)){
						values[i] = getRowClick(row);
					} else if (DataProviderColumns.inline_padding.toString().equals(column)){
						SpannableStringBuilder padding = new SpannableStringBuilder();
						// The date prefix goes into the padding column only in the standard layout
						// or in one-line mode. That is the same case in which the date column uses
						// buildDescription instead of buildAlternateDescription.
						if (!mFormatter.alternateRowLayout || mFormatter.oneLineForText) {
							SpannableStringBuilder sb = new SpannableStringBuilder(dateDesc);
							// getPadding returns null when no padding is wanted. In that case the
							// column holds only the date-span and font-size treatment of an empty
							// builder.
							SpannableStringBuilder s = getPadding(sb, shouldPad(row, newDay), time);
							if (s != null){
								padding.append(s);
							}
						}
						mFormatter.applyDateSpan(padding, row, mNow);
						String result = applyFontSize(padding, "event_text");
						values[i] = result;
					} else if (DataProviderColumns.date.toString().equals(column)){
						if (mFormatter.alternateRowLayout && !mFormatter.oneLineForText){
							values[i] = buildAlternateDescription(row, time);
						} else {
							values[i] = buildDescription(row, dateDesc, newDay, time);
						}
					} else if (DataProviderColumns.img_color.toString().equals(column)){
						values[i] = getRowColor(row, mFormatter, mBitmapHelper, mSkin, AgendaWidgetPreferenceHelper.getRowColorIcon(mContext, mPreferences, row));
					} else if (DataProviderColumns.text.toString().equals(column)){
						values[i] = row.description;
					} else if (DataProviderColumns.row_background.toString().equals(column)){
						values[i] = getRowBackgroundColor(mFormatter);
					} else if (DataProviderColumns.row_divider.toString().equals(column)){
						Object divider = getDivider();
						values[i] = divider == null ? getRowBackgroundColor(mFormatter) : divider;
					}
				}

				// Set after the columns are filled, so the newDay check on the next row compares
				// against this row's day.
				currentDay = row.getJulianDay(mTime);
				eventPosition++;
				ret.addRow(values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("AbstractScrollingCursorMap", "query data refreshed in " + (System.currentTimeMillis() - dt) + "ms");
		return ret;
	}

	/**
	 * True only when indentNoDateRows is set, the row is not an undated task (a task near the
	 * epoch), and paddingDay holds. The two halves of the return test the same three conditions.
	 */
	boolean shouldPad(DateRow row, boolean newDay){
		boolean noDateTask = false;
		boolean needsPadding = false;

		noDateTask = ((row.type == RowType.TASK && MoreDateUtils.isNearEpoch(row.date)));
		needsPadding = paddingDay(newDay);

		return ((!noDateTask && needsPadding && mFormatter.indentNoDateRows) || (mFormatter.indentNoDateRows && !noDateTask && needsPadding));
	}

	/**
	 * Copies the date text and adds timeDescriptionDivider when the row has no time text,
	 * otherwise dateTimeDivider.
	 */
	private SpannableStringBuilder getPadding(SpannableStringBuilder sb, boolean pad, CharSequence time){
		SpannableStringBuilder sb2 = null;
		if (pad) {
			sb2 = new SpannableStringBuilder();
			sb2.append(sb);
			if (TextUtils.isEmpty(time)){
				sb2.append(mFormatter.timeDescriptionDivider);
			} else {
				sb2.append(mFormatter.dateTimeDivider);
			}
		}
		return sb2;
	}

	/**
	 * True when one date per day is shown and the row continues the previous row's day, so its
	 * date is not repeated in the text.
	 */
	boolean paddingDay(boolean newDay){
		return (mFormatter.oneDatePerDay && !newDay);
	}

	/**
	 * Example with oneDatePerDay and rows Mon 9:00, Mon 11:00, Tue. The first and third rows get
	 * date, divider and title here. The second gets only its title, and shouldPad may move "Mon"
	 * plus the divider into its inline_padding column.
	 */
	private CharSequence buildDescription(DateRow row, CharSequence dateDesc,
			boolean newDay, CharSequence time) {
		SpannableStringBuilder value = new SpannableStringBuilder();
		boolean noDateTask = false;
		noDateTask = ((row.type == RowType.TASK && MoreDateUtils.isNearEpoch(row.date)));
		CharSequence title = mFormatter.createRowTimeDescription(row, mNow, true, true);
		if (!paddingDay(newDay) && !noDateTask) {
			value.append(dateDesc);
			if (TextUtils.isEmpty(time)){
				value.append(mFormatter.timeDescriptionDivider);
			} else {
				value.append(mFormatter.dateTimeDivider);
			}
		}
		// Called before the title is appended, so the builder it receives holds only the date
		// prefix, or nothing.
		mFormatter.applyDateSpan(value, row, mNow);
		value.append(title);
		return applyFontSize(value, "event_text");
	}

	/**
	 * Used for the alternate layout when it is not one-line. It ignores oneDatePerDay and prefixes
	 * the date on every row except undated tasks.
	 */
	private CharSequence buildAlternateDescription(DateRow row,
			CharSequence time) {
		SpannableStringBuilder value = new SpannableStringBuilder();
		CharSequence dateDesc = mFormatter.getDate(row);
		CharSequence title = mFormatter.createRowTimeDescription(row, mNow, true, true);
		boolean isTask = (row.type == RowType.TASK);
		boolean showTask = !isTask
				|| (isTask && !MoreDateUtils.isNearEpoch(row.date));
		if (showTask) {
			value.append(dateDesc);
			if (TextUtils.isEmpty(time)){
				value.append(mFormatter.timeDescriptionDivider);
			} else {
				value.append(mFormatter.dateTimeDivider);
			}
		}
		mFormatter.applyDateSpan(value, row, mNow);
		value.append(title);
		return applyFontSize(value, "event_text");
	}

}
