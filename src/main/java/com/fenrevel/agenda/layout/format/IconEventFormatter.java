/*
 * Builds the text for a row's date icon from this widget's saved preferences.
 * formatIconDateWithHTML picks the timestamp, using an event's all-day offset when the event asks
 * for it. It gets the label from getIconDate, turns newlines into HTML line breaks and applies the
 * icon text styling. getIconDate tries the user's today/tomorrow labels first, then a date pattern
 * from preferences. When dayCountdown is set, it replaces that result with a label or a countdown.
 */
package com.fenrevel.agenda.layout.format;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.evvefen.android.agenda.util.MoreDateUtils;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.provider.calendar.model.Event;
import com.fenrevel.agenda.R;

public class IconEventFormatter extends AgendaEventFormatter {

  /**
   * Read from preferences in the constructor, defaulting to true when the key is absent.
   */
  public boolean oneDatePerDay;

  public IconEventFormatter(Context context, int appWidgetId) {
    super(context, appWidgetId);
    SharedPreferences prefs = getPreferences();
    // Replaces the inherited useTodayTomorrow with this widget's own setting, defaulting to false,
    // so getIconDate shows today/tomorrow labels only when the user opts in.
    useTodayTomorrow = prefs.getBoolean(context.getString(R.string.use_today_string_uri), false);
    oneDatePerDay = prefs.getBoolean(context.getString(R.string.date_icon_per_day_uri), true);
  }

  @Override
  protected CharSequence getAllDayDurationMultiTime(DateRow row) {
    // With multi-day dates enabled, returns the event's range in the shared dateFormat pattern;
    // otherwise returns an empty string, so the icon gets no range text.
    return mShowMultiDayDate ? formatDateRangeWithFormatString((Event) row, dateFormat, showEndTime) : "";
  }

  public Spannable formatIconDateWithHTML(DateRow row) {
    SpannableStringBuilder result = new SpannableStringBuilder();
    String dateString;
    long offsetTime = row.date;
    if(row.type == RowType.EVENT){
      Event event = (Event) row;
    // Only event rows can carry an offset; every other row type keeps row.date.
    if (event.shouldOffset()) {
      offsetTime = ((Event) row).mBeginAllDayOffset;
    }
    }
    dateString = getIconDate(offsetTime);
    // Html.fromHtml treats a plain newline as whitespace, so a two-line pattern would end up on
    // one line; <br/> keeps the break.
    dateString = dateString.replace("\n", "<br/>");
    Spanned header = Html.fromHtml(dateString);
    result.append(header);
    applyTextAppearanceAndSize(result, "icon_date_text", true);
    return result;
  }

  public String getIconDate(long date){
    // Labels are used only when the preference is on and this check also holds; otherwise the
    // pattern branch below runs.
    boolean todayString = MoreDateUtils.isTodayTomorrow(date);
    String dateReturn = "";
    Context context = getContext();

    if(useTodayTomorrow && todayString){
      if(android.text.format.DateUtils.isToday(date)){
        SharedPreferences resources = getPreferences();
        dateReturn = resources.getString(context.getString(R.string.today_string_uri),
           context.getString(R.string.today_string_default));
        return dateReturn;
      }else if(android.text.format.DateUtils.isToday(date - 1000 * 60 * 60 * 24)){
        SharedPreferences resources = getPreferences();
         dateReturn = resources.getString(context.getString(R.string.tomorrow_string_uri),
            context.getString(R.string.tomorrow_string_default));
        return dateReturn;
      }
    }else{
      SharedPreferences resources = getPreferences();
      String datePatternUri = context.getString(
          R.string.icon_date_format_uri);
      String datePatternDef = context.getString(
          R.string.icon_date_format_default);
      String datePattern = resources.getString(datePatternUri,
          datePatternDef);
      // Formats with the pattern saved under icon_date_format_uri, or with the default pattern
      // resource when none is saved.
      dateReturn = DateFormat.format(datePattern, date).toString();
    }

    // Runs after the choice above and overwrites it; today and tomorrow still get their labels
    // here even when useTodayTomorrow is off.
    if(dayCountdown){
      if(android.text.format.DateUtils.isToday(date)){
        SharedPreferences resources = getPreferences();
        dateReturn = resources.getString(context.getString(R.string.today_string_uri),
           context.getString(R.string.today_string_default));
      }else if(android.text.format.DateUtils.isToday(date - 1000 * 60 * 60 * 24)){
        SharedPreferences resources = getPreferences();
         dateReturn = resources.getString(context.getString(R.string.tomorrow_string_uri),
            context.getString(R.string.tomorrow_string_default));
      }else{
        // Every other day gets the inherited countdown text, using countdownRemainder.
        dateReturn = getCountdown(date, countdownRemainder, 4, 4);
      }
    }

    return dateReturn;
  }

}
