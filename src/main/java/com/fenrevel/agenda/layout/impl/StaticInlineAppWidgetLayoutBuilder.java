/*
 * Builds the rows of a static agenda widget as RemoteViews: an optional header row showing the
 * current date, then one row for each entry of dateRows, each holding a color view, a padding view
 * carrying the date text and a time-description view. buildView walks dateRows in order and keeps
 * the Julian day of the previous row, so that rows falling on the same day can drop their date
 * when the formatter asks for one date per day. The shared formatter, built once in the
 * constructor, supplies every row's text, dividers and display flags.
 */
package com.fenrevel.agenda.layout.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.evvefen.android.agenda.util.MoreDateUtils;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.DurationType;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.provider.calendar.model.Event;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.layout.format.SimpleEventFormatter;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.widget.WidgetConstants;

// This does the layout and applies the rows.
public class StaticInlineAppWidgetLayoutBuilder extends StaticAppWidgetLayoutBuilder {
    private static final String TAG = "StaticInlineAppWidgetLayoutBuilder";
    /**
     * Reused for every row; buildView reads its oneDatePerDay, indentNoDateRows and
     * useRowBackground flags along with the date and time text it produces.
     */
    private final SimpleEventFormatter formatter;

    public StaticInlineAppWidgetLayoutBuilder(Context context, int appwidgetId,
            SharedPreferences prefs) {
        super(context, appwidgetId, prefs);
        formatter = new SimpleEventFormatter(mContext, mAppWidgetId);
    }

    @Override
    protected void buildView() {
        final int size = dateRows.size();
        // Starts as the Julian day of mNow in the local offset; after each row it is replaced by
        // that row's day, so the day check compares each row with the row before it.
        int today = Time.getJulianDay(mNow, mTime.gmtoff);
        boolean topRowTodaysDate = mPrefs.getBoolean(mContext.getResources()
                .getString(R.string.top_row_todays_date_uri), false);
        boolean useDateRowPadding = mPrefs.getBoolean(mContext
                .getString(R.string.use_date_row_padding_uri), true);
        int eventCounter = 0;
        DateRow row;

        // Added to views before the loop runs, so the header sits above every event row.
        if (topRowTodaysDate) {
            setTopRowDate(useDateRowPadding, new RemoteViews(mContext.getPackageName(),
                    WidgetConstants.ROW_LAYOUT_RESOURCES[rowHeightPreference]));
        }

        // A row consists of a RemoteViews object containing three views:
        // a view for the row color, a padding view holding the date text, and a view
        // for the time description. On rows that don't start a new day the padding view
        // can be turned into transparent spacing and the date left out of the description.
        do {
            RemoteViews currentRow = new RemoteViews(mContext.getPackageName(),
                    WidgetConstants.ROW_LAYOUT_RESOURCES[rowHeightPreference]);
            row = dateRows.get(eventCounter);
            boolean newDayEvent = false;
            boolean applyDateToRow = true;
            int rowJulianDay = row.getJulianDay(mTime);

            // Multi-day all-day events are flagged so they keep their date even when the previous
            // row falls on the same day.
            if (row.type == RowType.EVENT && ((Event)row).allDay && ((Event)row).durationType == DurationType.ALL_DAY_DURATION_MULTI) {
                newDayEvent = true;
            }

            // The first row and every change of day start a new day
            if (eventCounter == 0 || today == 0 || today != rowJulianDay) {
                applyDateToRow = true;
            } else if (!newDayEvent){
                applyDateToRow = false;
            }

            setRowBackgroundResource(currentRow, formatter.useRowBackground);
            currentRow.addView(R.id.row_text_container,
                    getCalendarColorRemoteViews(formatter, row.color, AgendaWidgetPreferenceHelper.getRowColorIcon(mContext, mPrefs, row)));
            // Date text plus a trailing divider; it fills the padding view and may also prefix the
            // time description.
            SpannableStringBuilder textToApply = getDay(row);

            // The padding view stays hidden unless it is used to indent rows without a date.
            boolean useDate = true;

            RemoteViews dateDescriptionView = new RemoteViews(mContext.getPackageName(),
            R.layout.row_padding);

            dateDescriptionView.setTextViewText(R.id.padding, textToApply);
            // The padding view never shows its text: GONE takes no space, and INVISIBLE reserves
            // exactly the width of this date text, which is what lines dateless rows up under
            // dated ones.
            dateDescriptionView.setViewVisibility(R.id.padding, View.GONE);

            // The date is dropped only when all three conditions hold. When indenting, INVISIBLE
            // keeps the padding's width, so dateless rows line up under dated ones, while GONE
            // removes the space entirely.
            if (!applyDateToRow && formatter.oneDatePerDay && !MoreDateUtils.isNearEpoch(row.date)) {
                if (formatter.indentNoDateRows) {
                    dateDescriptionView.setViewVisibility(R.id.padding, View.INVISIBLE);
                }
                useDate = false;
            }

            currentRow.addView(R.id.row_text_container, dateDescriptionView);

            SpannableStringBuilder timeDescription = new SpannableStringBuilder();
            Spannable rowTimeDescription = formatter.createRowTimeDescription(row, mNow, true, true);

            // All three cases build the same text; a rowHeightPreference outside 0 to 2 leaves
            // timeDescription empty.
            switch (rowHeightPreference) {
                case 0:
                    if (useDate && !MoreDateUtils.isNearEpoch(row.date)) {
                        // The visible date appears only here, inline before the time, since the
                        // padding view is never shown.
                        timeDescription.append(textToApply).append(rowTimeDescription);
                    } else {
                        timeDescription.append(rowTimeDescription);
                    }
                    break;
                case 1:
                    if (useDate && !MoreDateUtils.isNearEpoch(row.date)) {
                        timeDescription.append(textToApply).append(rowTimeDescription);
                    } else {
                        timeDescription.append(rowTimeDescription);
                    }
                    break;
                case 2:
                    if (useDate && !MoreDateUtils.isNearEpoch(row.date)) {
                        timeDescription.append(textToApply).append(rowTimeDescription);
                    } else {
                        timeDescription.append(rowTimeDescription);
                    }
                    break;
            }

            currentRow.addView(R.id.row_text_container, getTimeDescriptionRemoteViews(
                    timeDescription, row));

            // Remembered for the next iteration's same-day comparison.
            today = row.getJulianDay(mTime);
            eventCounter++;

            views.addView(R.id.actual_row_container, currentRow);
        } while (eventCounter < size);
    }

    /**
     * Takes the formatter's date and appends timeDescriptionDivider when the row has no time text,
     * or dateTimeDivider when it has one, skipping an empty divider; for example date "Mon", time
     * "10:00" and dateTimeDivider ", " give "Mon, ". The date span is applied last, so it also
     * covers the divider.
     */
    private SpannableStringBuilder getDay(DateRow row) {
        SpannableStringBuilder time = new SpannableStringBuilder(formatter.getDate(row));

        if (TextUtils.isEmpty(formatter.getRowTime(row, true, true))) {
            if (!TextUtils.isEmpty(formatter.timeDescriptionDivider)) {
                time.append(formatter.timeDescriptionDivider);
            }
        } else {
            if (!TextUtils.isEmpty(formatter.dateTimeDivider)) {
                time.append(formatter.dateTimeDivider);
            }
        }
        formatter.applyDateSpan(time, row, mNow);

        return time;
    }

    // This function sets the date that will appear as the top item on the widget
    private void setTopRowDate(boolean useDateRowPadding, RemoteViews currentRow) {
        // An invisible color bullet keeps the same width as the bullet on event rows, so the
        // header text lines up with the row text below.
        if (useDateRowPadding) {
            RemoteViews calendarColorView = new RemoteViews(mContext.getPackageName(), R.layout.row_color_bullet);
            calendarColorView.setViewVisibility(R.id.row_color, View.INVISIBLE);
            calendarColorView.setImageViewResource(R.id.row_color, skin.colorBackground);
            currentRow.addView(R.id.row_text_container, calendarColorView);
        }

        RemoteViews currentDate = new RemoteViews(mContext.getPackageName(),
                R.layout.row_text_compact_static);

        currentDate.setTextViewText(R.id.time_description, getCurrentDateText());
        currentDate.setViewVisibility(R.id.time_description, View.VISIBLE);
        
        boolean singleLine = mPrefs.getBoolean(mContext
                .getString(R.string.current_date_single_line_uri), true);
        
        // setSingleLine and setMaxLines are called by name through RemoteViews, so the date is
        // kept to one line when the preference, default true, is on.
        if(singleLine) {
            currentDate.setBoolean(R.id.time_description, "setSingleLine", true);
            currentDate.setInt(R.id.time_description, "setMaxLines", 1);
        }

        currentRow.addView(R.id.row_text_container, currentDate);

        // Both header settings fall back to these defaults when the preference is absent; the
        // alpha default is 40.
        int rowHeaderColor = mPrefs.getInt(mContext.getResources()
                .getString(R.string.row_header_color_uri), -14147033);
        int rowHeaderAlpha = mPrefs.getInt(mContext.getResources()
                .getString(R.string.row_header_transparency_uri), 40);

		currentRow.setViewVisibility(R.id.row_background, View.VISIBLE);
	    // The background is made visible on every version, but its image, alpha and color filter
	    // are set only on API level 8 and above.
	    if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.FROYO) {
	            currentRow.setImageViewResource(R.id.row_background, skin.dayRowBackground);
	            currentRow.setInt(R.id.row_background, "setAlpha", rowHeaderAlpha);
	            currentRow.setInt(R.id.row_background, "setColorFilter", rowHeaderColor);
	    }

        // Tapping the header background fires the PendingIntent that agendaWidgetClickHelper
        // builds for mNow.
        currentRow.setOnClickPendingIntent(R.id.row_background,
                agendaWidgetClickHelper.launchDateUnderCursor(mNow));

        // Appended directly to views here, which is why buildView calls this before its loop.
        views.addView(R.id.actual_row_container, currentRow);
    }
}
