/*
 * Builds date and time text for list rows from this widget's saved preferences. getDate picks a
 * timestamp, using the offset for all-day events. It returns a today/tomorrow label when that
 * preference is on, and otherwise sends the row to an event, task or generic formatter by row
 * type. Each of those formats with its own stored pattern. applyDateSpan styles the date either by
 * text appearance or by highlight colour. getStandardTime prints clock times for events that end
 * on a later day.
 */
package com.fenrevel.agenda.layout.format;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.text.style.StyleSpan;

import com.evvefen.android.agenda.util.MoreDateUtils;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.provider.calendar.model.Event;
import com.fenrevel.agenda.R;

public class SimpleEventFormatter extends AgendaEventFormatter {

  public boolean indentNoDateRows;
  public boolean oneDatePerDay;
  /**
   * Built once in the constructor, so a change to the style preference only takes effect when a
   * new formatter is made.
   */
  public StyleSpan dateStyle;

  public SimpleEventFormatter(Context context, int appWidgetId) {
    super(context, appWidgetId);
    dateStyle = getDateStyle();
    SharedPreferences prefs = getPreferences();
    oneDatePerDay = prefs.getBoolean(context.getString(R.string.date_icon_per_day_uri), true);
    indentNoDateRows = prefs.getBoolean(context.getResources().getString(R.string.indent_date_icon_uri), true);
  }

  private StyleSpan getDateStyle(){
	// The style is stored as a string: "1" gives bold, and any other value, including the
	// missing-key default "0", gives normal.
	String textBold = getPreferences().getString("row_date_text_style", "0");
	int boldness = Typeface.NORMAL;
	if(textBold.equals("1")){
	  boldness = Typeface.BOLD;
	}
	return new StyleSpan(boldness);
  }
  
  public boolean applyDateSpan(Spannable str, DateRow row, long currentTime){
    String highlightKey = getHighlightKey(row, currentTime);
    // Text appearance is used only when no highlight applies or when highlighting is limited to
    // the description; if applyTextAppearanceAndSize returns false, the colour span is applied
    // instead.
    if(TextUtils.isEmpty(highlightKey) || highlightDescriptionOnly){
       if(applyTextAppearanceAndSize(str, "row_date_text")){
         return true;
       }
    }
    return applyColorSpan(str, row, currentTime);
  }

  public String getDate(DateRow row) {
	long date = row.date; 
	if(row.type == RowType.EVENT){
	  Event event = (Event)row; 
	  // Unlike the icon formatter, the offset applies here only to all-day events.
	  if(event.allDay && event.shouldOffset()){
		date = event.mBeginAllDayOffset;
	  }
	}
    boolean todayString = MoreDateUtils.isTodayTomorrow(date);
    SharedPreferences prefs = getPreferences();
	// This preference defaults to true here, whereas IconEventFormatter defaults it to false, so
	// an unset preference behaves differently in the two formatters.
	if(prefs.getBoolean(getContext().getString(R.string.use_today_string_uri), true) && todayString){
        return getTodayTomorrow(date);
    } else if(row.type == RowType.EVENT){
        return formatEventDay((Event)row);
    } else if(row.type == RowType.TASK){
    	// Tasks and the types below format row.date; the offset date above affects only the
    	// today/tomorrow test.
    	return formatTaskDay(row.date);
    } else if(row.type == RowType.BIRTHDAY || row.type == RowType.USER_ANNIVERSARY || row.type == RowType.ANNIVERSARY){
    	return formatGenericDay(row.date);
    } else{
    	// Any other row type falls back to the birthday date pattern too.
    	return formatGenericDay(row.date);
    }
  }

  private String formatEventDay(Event event){
	String date = "";
    // STANDARD, DURATION_MULTI_DIFF_TIME and any unlisted type print the start with dateFormat;
    // one-day and zero-length all-day events go through formatAllDayEvent; multi-day all-day
    // events print a range.
    switch (event.durationType) {
      case STANDARD:
    	date = DateFormat.format(dateFormat, event.date).toString();
    	break;
      case ALL_DAY_DURATION_ONE:
        date = formatAllDayEvent(event);
    	break;
      case ALL_DAY_DURATION_ZERO:
        date = formatAllDayEvent(event);
    	break;
      case ALL_DAY_DURATION_MULTI:
    	date = formatDateRangeWithFormatString(event, dateFormat, showEndTime);
    	break;
      case DURATION_MULTI_DIFF_TIME:
    	date = DateFormat.format(dateFormat, event.date).toString();
    	break;
      default:
    	date = DateFormat.format(dateFormat, event.date).toString();
    }
    return date;
  }
  
  private String formatTaskDay(long taskDate){
	SharedPreferences resources = getPreferences();
	String taskPattern = getContext().getString(R.string.task_row_date_format_uri);
	String taskPatternDef = getContext().getString(R.string.task_row_date_format_default);
	String pattern = resources.getString(taskPattern, taskPatternDef);
	return DateFormat.format(pattern, taskDate).toString();
  }
  
  private String formatGenericDay(long date) {
	// Uses the birthday date format
	SharedPreferences resources = getPreferences();
	String patternUri = getContext().getString(R.string.birthday_date_format_uri);
	String patternDef = getContext().getString(R.string.birthday_date_format_default);
	String pattern = resources.getString(patternUri, patternDef);
	return DateFormat.format(pattern, date).toString();
  }
  
  private String formatAllDayEvent(Event event) {
	long date = event.date;
	if(event.shouldOffset()){
	  date = event.mBeginAllDayOffset;
	}
	// Stays "Error" if format throws, for example on a bad pattern, so the row shows that text
	// instead of the exception reaching the caller.
	String dateString = "Error";

	try {
	  dateString = DateFormat.format(dateFormat, date).toString();
	} catch (Exception e) {
	}

	return dateString;
  }

  @Override
  protected CharSequence getStandardTime(Event row, int timeOption, boolean showStartTime, boolean useEndTime) {
	// Handles only events that end on a later day than they start; same-day events use the
	// inherited formatting at the end.
	if (row.endDay > row.startDay) {
	  Time beginTime = new Time();
	  beginTime.set(row.date);
	  long startTime = beginTime.toMillis(false);
	  Time endTime = new Time();
	  endTime.set(row.endDate);
	  long endingTime = endTime.toMillis(false);

	  // For example, 21:00 to 02:00 the next day, with start and end shown, gives "9:00PM -
	  // 2:00AM" in 12-hour mode and "21:00 - 02:00" in 24-hour mode.
	  String pattern = m24HourTime ? "kk:mm" : "h:mmaa";
	  StringBuilder sb = new StringBuilder();
	  if(showStartTime){
		String startDateString = DateFormat.format(pattern, startTime).toString();
		sb.append(startDateString);
	  }
	  // The separator appears only when both sides are printed; the single & evaluates both
	  // booleans but gives the same result as &&.
	  if(useEndTime && showEndTime & showStartTime){
		sb.append(" - ");
	  }
	  if(useEndTime && showEndTime){
		String endDateString = DateFormat.format(pattern, endingTime).toString();
		sb.append(endDateString);
	  }
	  return sb.toString();
	} else {
	  return super.getStandardTime(row, timeOption, showStartTime, useEndTime);
	}
  }

  @Override
  protected CharSequence getAllDayDurationMultiTime(DateRow row) {
    // All-day multi-day events get no time text in this layout; getDate already prints their
    // range.
    return "";
  }

}
