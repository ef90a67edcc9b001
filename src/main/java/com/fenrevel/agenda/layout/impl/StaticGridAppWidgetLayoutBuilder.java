/*
 * Renders a month calendar grid instead of an event list. buildView adds a button row showing the
 * month name with previous, next and current-month click intents, then a header of seven day
 * names, then the cells from a GridCellAdapter packed seven per row. The month and year shown come
 * from this widget's preferences under the SELECTED_GRID keys, defaulting to the current date.
 * prepare skips loading dateRows, and build calls buildView without the non-empty check, so the
 * grid is drawn even with no events.
 */
package com.fenrevel.agenda.layout.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.evvefen.android.agenda.RowLoader;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.adapter.GridCellAdapter;
import com.fenrevel.agenda.data.Agenda;
import com.fenrevel.agenda.layout.format.GridEventFormatter;
import com.fenrevel.agenda.layout.util.AgendaWidgetClickHelper;

import java.util.Calendar;
import java.util.Locale;

public class StaticGridAppWidgetLayoutBuilder extends StaticAppWidgetLayoutBuilder {
	private final String TAG = "StaticGridAppWidgetLayoutBuilder";

	/**
	 * Per-widget preference keys holding the month (0 to 11) and year that the grid should
	 * display.
	 */
	final public static String SELECTED_GRID_MONTH = "selected_grid_month";
	final public static String SELECTED_GRID_YEAR = "selected_grid_year";

	final private GridEventFormatter formatter;

	public StaticGridAppWidgetLayoutBuilder(Context context, int appwidgetId, SharedPreferences prefs) {
		super(context, appwidgetId, prefs);

		this.formatter = new GridEventFormatter(this.mContext, this.mAppWidgetId);

		// Any value other than exactly "sunday" makes weeks start on Monday.
		this.mStartOnMonday = ! prefs.getString(context.getString(R.string.grid_start_day_uri),
				context.getString(R.string.grid_start_day_default)).equals("sunday");
	}


	/**
	 * Chooses between the Monday-first and Sunday-first day-name arrays and is passed to the cell
	 * adapter.
	 */
	boolean mStartOnMonday;
	/**
	 * Creates a header cell for a day of the week.
	 *
	 * @param which Index of the day column, 0 to 6.
	 * @return
	 */
	private RemoteViews getDayOfWeek(int which) {
		// Every header cell shares the same background drawable; only its text changes.
		RemoteViews views = new RemoteViews(this.mContext.getPackageName(), R.layout.grid_layout_header_cell);
		views.setTextViewText(R.id.cell_text, resolveDay(which));
		views.setImageViewResource(R.id.cell_background, R.drawable.grid_header);
		return views;
	}

	public static final String[] englishNthDay = {
		"","","","","","","",
		"1st","2nd","3rd","4th","5th","6th",
		"7th","8th","9th","10th","11th","12th",
		"13th","14th","15th","16th","17th","18th",
		"19th","20th","21st","22nd","23rd",
		"24th","25th","26th","27th","28th","29th",
		"30th","31st"};

	public static final String[] englishDayOfWeek = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
	public static final String[] englishDayOfWeekEu = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

	private String resolveDay(int which) {
		String alphabeticDay = "";
		if (which < 7) {
			// For which 0 to 6 this picks the column label, e.g. which 0 gives "Mon" when starting
			// on Monday and "Sun" otherwise.
			alphabeticDay = this.mStartOnMonday ? englishDayOfWeekEu[which] : englishDayOfWeek[which];
		} else {
			alphabeticDay = this.mStartOnMonday ? englishDayOfWeekEu[which] : englishNthDay[which];
		}
		return alphabeticDay;
	}

	/**
	 * Calculates the current month
	 *
	 * @return A value from 0 to 11 representing the month, where 0 is January.
	 */
	public static final int getCurrentMonth() {
		// Calendar.MONTH is zero-based, matching the selected-month preference and the month index
		// passed to DateUtils.getMonthString.
		return Calendar.getInstance(Locale.getDefault()).get(Calendar.MONTH);
	}

	public static final int getCurrentYear() {
		return Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR);
	}


	@Override
	public void buildView() {
		final RemoteViews grid = new RemoteViews(
				this.mContext.getPackageName(), R.layout.grid_layout);

		final SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager
				.getSharedPreferencesManager();

		final SharedPreferences currentWidgetPreferences = sharedPreferencesManager
				.getSharedPreferences(this.mContext, this.mAppWidgetId);
		// Month and year are taken from two separate Calendar instances.
		final int currentMonth = getCurrentMonth();
		final int currentYear = getCurrentYear();
		int monthToDisplay = currentMonth;
		int yearToDisplay = currentYear;
		// Missing preferences default to the current values. Both branches below leave the
		// displayed month and year equal to the selected ones.
		final int selectedMonth = currentWidgetPreferences.getInt(SELECTED_GRID_MONTH, currentMonth);
		final int selectedYear = currentWidgetPreferences.getInt(SELECTED_GRID_YEAR, currentYear);

		if (selectedMonth != currentMonth) {
			monthToDisplay = selectedMonth;
		}

		if (selectedYear != currentYear) {
			yearToDisplay = selectedYear;
		}
		Log.d(TAG, "yearToDisplay:" + yearToDisplay + " monthToDisplay:" + monthToDisplay);

		// Generate number of cells
		final RowLoader rowsLoader = new RowLoader(this.mContext,
				this.mPrefs, this.mAppWidgetId, Agenda.getContentUri(this.mContext.getPackageName()));
		final GridCellAdapter gridCellAdapter = new GridCellAdapter(this.mContext,
				String.valueOf(mAppWidgetId), rowsLoader, monthToDisplay, yearToDisplay,
				this.mStartOnMonday);

		// Total cell count for the month's grid, as computed by the adapter.
		final int numberOfCells = gridCellAdapter.getCount();

		final AgendaWidgetClickHelper clickHelper = new AgendaWidgetClickHelper(this.mContext, this.mPrefs, this.mAppWidgetId);
		RemoteViews buttonRow = new RemoteViews(this.mContext.getPackageName(), 
				R.layout.grid_layout_button_row);
		buttonRow.setTextViewText(R.id.current_month, DateUtils.getMonthString(monthToDisplay, 10));
		buttonRow.setOnClickPendingIntent(R.id.up_month, clickHelper.getPreviousMonthIntent());
		buttonRow.setOnClickPendingIntent(R.id.down_month, clickHelper.getNextMonthIntent());
		buttonRow.setOnClickPendingIntent(R.id.now_month, clickHelper.getNowMonthIntent());
		grid.addView(R.id.row_header_buttons, buttonRow);

		final RemoteViews dayTitleRow = new RemoteViews(this.mContext.getPackageName(), 
				R.layout.grid_layout_header_row);
		// The header has seven cells, so resolveDay only receives 0 to 6 here.
		for (int i = 0; i < 7; i++) {
			RemoteViews dayOfWeek = getDayOfWeek(i);
			dayTitleRow.addView(R.id.row, dayOfWeek);
		}
		grid.addView(R.id.row_header, dayTitleRow);

		// Add a row
		// Will need to take a collection of cells to add to that row.
		int rowCount = 0;
		// rowCount counts cells, not rows. Each outer pass adds one row of up to seven cells: 35
		// cells give five full rows, while 38 give six, the last holding three.
		while(rowCount < numberOfCells) {
			final RemoteViews addRow = new RemoteViews(this.mContext.getPackageName(), 
					R.layout.grid_layout_row);

			int cellCount = 0;
			while(cellCount < 7 && rowCount < numberOfCells) {
				addRow.addView(R.id.row, gridCellAdapter.getView(rowCount));
				cellCount++;
				rowCount++;
			}

			grid.addView(R.id.row_content, addRow);
		}


		// The whole grid is added as one child after any padding that build() placed in the
		// container.
		this.views.addView(R.id.actual_row_container, grid);
	}


	@Override
	public boolean prepare() {
		// Unlike the parent, no rows are loaded and the no-events text is never shown, so this
		// always returns true.
		generateHeaderAndFooter();		

		setSkin();
		toggleSkinElements();

		this.views.setViewVisibility(R.id.no_calendar, View.GONE);
		generateButtons();
		return true;
	}



	@Override
	public RemoteViews build() {
		this.views.removeAllViews(R.id.actual_row_container);
		if (this.mPrefs.getBoolean(mContext.getString(R.string.is_top_row_padding_uri), false)) {
			if (this.mPrefs.getBoolean(mContext.getString(R.string.top_row_padding_is_tall_uri), false)) {
				RemoteViews padding = new RemoteViews(this.mContext.getPackageName(), R.layout.tall_padding);
				this.views.addView(R.id.actual_row_container, padding);
			} else {
				RemoteViews padding = new RemoteViews(this.mContext.getPackageName(), R.layout.padding_row);
				this.views.addView(R.id.actual_row_container, padding);
			}
		}

		// Called unconditionally, since dateRows stays unset for the grid and the parent's
		// non-empty check would skip it.
		buildView();
		return this.views;
	}

}
