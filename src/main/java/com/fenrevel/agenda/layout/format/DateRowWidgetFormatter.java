/*
 * Formats agenda rows for the widget with date header rows. The constructor first runs the base
 * setup and then reads the header date format, colour and transparency. getDayRowHeader builds the
 * label for one day, and the time override rewrites the time text of events that cover more than
 * one day. The header label applies the span held in the public dateFontSize field.
 */
package com.fenrevel.agenda.layout.format;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.style.StyleSpan;

import com.evvefen.android.agenda.util.MoreDateUtils;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.calendar.model.Event;
import com.fenrevel.agenda.R;

public class DateRowWidgetFormatter extends AgendaEventFormatter {
    public StyleSpan dateFontSize;
    public CharSequence rowHeaderDateFormat;
    public int rowHeaderColor;
    public int rowHeaderAlpha;

    public DateRowWidgetFormatter(Context c, int appWidgetId) {
        super(c, appWidgetId);

        // The header format, colour and transparency default to the resource format, black and 210
        // when they are not stored.
        rowHeaderDateFormat = getPreferences().getString(c.getString(R.string.row_date_format_uri), c.getString(R.string.row_date_format_default));

        rowHeaderColor = getPreferences().getInt(c.getResources().getString(R.string.row_header_color_uri), Color.BLACK);

        rowHeaderAlpha = getPreferences().getInt(c.getResources().getString(R.string.row_header_transparency_uri), 210);

    }

    @Override
    protected CharSequence getStandardTime(Event row, int fmtPosition, boolean allDayZero, boolean allDayMulti) {
        CharSequence timeString;

        // Check if event spans multiple days
        if (row.endDay > row.startDay) {
            Time t = new Time();

            t.set(row.date);
            long startTime = t.toMillis(false);

            t.set(row.endDate);
            long endTime = t.toMillis(false);

            String timeFormat;

            if (m24HourTime) {
                timeFormat = "kk:mm";
            } else {
                timeFormat = "h:mmaa";
            }
            StringBuilder time = new StringBuilder();

            if (allDayZero) {
                time.append(DateFormat.format(timeFormat, startTime).toString());
            }

            if (allDayMulti && showEndTime && allDayZero) {
                time.append(" - ");
                time.append(DateFormat.format(timeFormat, endTime).toString());
            }
            if (allDayMulti && !allDayZero) {
                time.append("till " + DateFormat.format(timeFormat, endTime).toString());
            }

            timeString = time.toString();

        } else
            timeString = super.getStandardTime(row, fmtPosition, allDayZero, allDayMulti);

        return timeString;

    }

    public Spannable getDayRowHeader(int julianDay) {
        Time time = new Time();
        // The Julian day is turned into the local millis at the start of that day, which is then
        // used for both the label and the countdown.
        time.setJulianDay(julianDay);
        time.normalize(false);
        long startMillis = time.toMillis(false);
        Context context = getContext();

        boolean isTodayTomorrow = MoreDateUtils.isTodayTomorrow(startMillis);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Today and tomorrow use the stored labels when that option is on; any other day is
        // formatted with the header format.
        if (useTodayTomorrow && isTodayTomorrow) {
            if (DateUtils.isToday(startMillis)) {
                sb.append(getPreferences().getString(context.getString(R.string.today_string_uri), context.getString(R.string.today_string_default)));
            } else {
                sb.append(getPreferences().getString(context.getString(R.string.tomorrow_string_uri), context.getString(R.string.tomorrow_string_default)));
            }
        } else {
            sb.append(formatDateHeader((String) rowHeaderDateFormat, startMillis).toString());
        }

        // Day countdowns are not added to today's or tomorrow's headers.
        if (!isTodayTomorrow && dayCountdown) {
            sb.append(getCountdown(startMillis, countdownRemainder, 4, 4));
        }

        sb.setSpan(dateFontSize, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Every lowercase "w" in the format is replaced by the week number before formatting, so "MMM
     * d, w" becomes "MMM d, 23" for a day in week 23. The digits then pass through as literal
     * text.
     */
    private CharSequence formatDateHeader(String dateformat, long startMillis) {
        // Replace "w" with the week number of the year
        String str = dateformat;
        if (str.contains("w")) {
            Time t = new Time();
            t.set(startMillis);
            str = str.replace("w", String.valueOf(t.getWeekNumber()));
        }

        String s = DateFormat.format(str, startMillis).toString();

        return s;
    }

    /**
     * Returns the multi-day date range only when the multi-day date option is on, and an empty
     * string otherwise.
     */
    protected CharSequence getAllDayDurationMultiTime(DateRow row, int fmtPosition) {
        CharSequence s;
        if (mShowMultiDayDate) {
            s = formatDateRangeWithFormatString((Event) row, dateFormat, showEndTime);
        } else {
            s = "";
        }
        return s;
    }

}
