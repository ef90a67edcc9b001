/*
 * Builds a month-grid widget. The constructor reads whether weeks start on Monday. buildView reads
 * the shown month and year from the widget's preferences, storing the current ones when absent. It
 * hands these to a GridCellAdapter backed by a RowLoader. It then adds a button row with the month
 * name and previous/next/now intents, a seven-cell weekday header, and rows of seven adapter cells
 * until every cell is placed. build(int) returns that grid, while build() returns the base views.
 */
package com.fenrevel.agenda.layout.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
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

public class ScrollingGridAppWidgetLayoutBuilder extends ScrollingAppWidgetLayoutBuilder {

  /**
   * Entries 0–6 are empty so that index 7 holds "1st"; "31st" sits at index 37, the last of 38
   * entries.
   */
  public static final String[] englishNthDay = new String[]{"","","","","","","","1st", "2nd", "3rd", "4th", "5th","6th", "7th", "8th","9th", "10th", "11th", "12th", "13th", "14th", "15th", "16th", "17th", "18th", "19th", "20th", "21st", "22nd", "23rd", "24th", "25th", "26th", "27th", "28th", "29th", "30th", "31st"};
  public static final String[] englishDayOfWeek = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
  /**
   * Weekday names in Monday-first order, used when mStartOnMonday is true.
   */
  public static final String[] englishDayOfWeekEu = new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
  public static final String CURRENT_GRID_MONTH = "current_grid_month";
  public static final String CURRENT_GRID_YEAR = "current_grid_year";

  private final String TAG = "StaticGridAppWidgetLayoutBuilder";
  private final GridEventFormatter formatter;

  boolean mStartOnMonday;

  public ScrollingGridAppWidgetLayoutBuilder(Context context, int appwidgetId, SharedPreferences prefs) {
    super(context, appwidgetId, prefs);
    formatter = new GridEventFormatter(mContext, mAppWidgetId);
    String weekStartString = prefs.getString(context.getString(R.string.grid_start_day_uri), context.getString(R.string.grid_start_day_default));
    // Any value other than exactly "sunday", including an unexpected one, makes weeks start on
    // Monday.
    mStartOnMonday = !weekStartString.equals("sunday");
  }

  private RemoteViews getDayOfWeek(int cellNumber){
    RemoteViews  gridCell = new RemoteViews(mContext.getPackageName(), R.layout.grid_layout_header_cell);
    gridCell.setTextViewText(R.id.cell_text, resolveDay(cellNumber));
    gridCell.setImageViewResource(R.id.cell_background, R.drawable.grid_header);
    return gridCell;
  }

  private String resolveDay(int position){
    String day = "";
    // buildView passes only 0–6, so this branch applies; with a Monday start, position 0 gives
    // "Mon", otherwise "Sun".
    if(position < 7){
      if(!mStartOnMonday){
        day = englishDayOfWeek[position];
      } else{
        day = englishDayOfWeekEu[position];
      }
    } else{
      if(!mStartOnMonday){
        day = englishNthDay[position];
      } else{
        day = englishDayOfWeekEu[position];
      }
    }
    return day;
  }

  public static final int getCurrentMonth(){
    // Calendar.MONTH is zero-based (January is 0), which matches what DateUtils.getMonthString
    // expects below.
    return Calendar.getInstance(Locale.getDefault()).get(Calendar.MONTH);
  }
  
  public static final int getCurrentYear(){
    return Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR);
  }
  
  protected RemoteViews buildView(int rowStart) {
    System.currentTimeMillis();
    RemoteViews  container = new RemoteViews(mContext.getPackageName(), R.layout.grid_layout);
    SharedPreferencesManager pm = SharedPreferencesManager.getSharedPreferencesManager();
    SharedPreferences widgetPreferences = pm.getSharedPreferences(mContext, mAppWidgetId);
    // Falls back to the current month and writes it back, so the widget keeps showing the same
    // month on later builds instead of jumping to the month then current.
    int currentMonth = widgetPreferences.getInt(CURRENT_GRID_MONTH, getCurrentMonth());
    widgetPreferences.edit().putInt(CURRENT_GRID_MONTH, currentMonth).commit();
    int currentYear = widgetPreferences.getInt(CURRENT_GRID_YEAR, getCurrentYear());
    widgetPreferences.edit().putInt(CURRENT_GRID_YEAR, currentYear).commit();
    GridCellAdapter adapter = new GridCellAdapter(mContext, String.valueOf(mAppWidgetId), new RowLoader(mContext, mPrefs, mAppWidgetId, Agenda.getContentUri(mContext.getPackageName())),
       currentMonth
       , currentYear
       , mStartOnMonday
       );
    int count = adapter.getCount();
    AgendaWidgetClickHelper clickHelper = new AgendaWidgetClickHelper(mContext, mPrefs, mAppWidgetId);
    RemoteViews  buttonRow = new RemoteViews(mContext.getPackageName(), R.layout.grid_layout_button_row);
    // LENGTH_LONG gives the full month name, for example "March" for month 2.
    String monthString = DateUtils.getMonthString(currentMonth, DateUtils.LENGTH_LONG);
    buttonRow.setTextViewText(R.id.current_month, monthString);
    buttonRow.setOnClickPendingIntent(R.id.up_month, clickHelper.getPreviousMonthIntent() );
    buttonRow.setOnClickPendingIntent(R.id.down_month, clickHelper.getNextMonthIntent());
    buttonRow.setOnClickPendingIntent(R.id.now_month, clickHelper.getNowMonthIntent());
    container.addView(R.id.row_header_buttons, buttonRow);
    RemoteViews rowHeader = new RemoteViews(mContext.getPackageName(), R.layout.grid_layout_header_row);
    // Exactly seven header cells, one per weekday, in the order resolveDay gives for the chosen
    // start day.
    for(int i = 0; i < 7; i++){
      rowHeader.addView(R.id.row, getDayOfWeek(i));
    }
    container.addView(R.id.row_header, rowHeader);
    int itemCounter = 0;
    // Fills rows of seven: 35 cells give five full rows, and 30 cells give four full rows plus a
    // fifth with two cells, because the inner break ends the last row early.
    while(itemCounter < count){
      RemoteViews rowContiner = new RemoteViews(mContext.getPackageName(), R.layout.grid_layout_row);
      for(int j = 0; j < 7; j++){
        if(itemCounter < count){
          rowContiner.addView(R.id.row, adapter.getView(itemCounter++));
        }else{
          break;
        }
      }
      container.addView(R.id.row_content, rowContiner);
    }
    return container;
  }

  @Override
  public RemoteViews build() {
    // Returns only the base container; the grid itself comes from build(int).
    return views;
  }
  
  public RemoteViews build(int position) {
	// The position is passed on as buildView's rowStart.
	return buildView(position);
  }
  
}
