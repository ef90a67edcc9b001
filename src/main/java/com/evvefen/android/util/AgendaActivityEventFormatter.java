/*
 * An EventFormatter variant for the agenda activity. createRowTimeDescription shows only the row's
 * description, wrapping birthday and anniversary text with the annual prefix and suffix. getTime
 * joins the row time and the location. The remaining overrides suppress all-day time text and
 * select month-day formats, passing extra true flags to the base helpers.
 */
package com.evvefen.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.evvefen.android.agenda.util.EventFormatter;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.provider.calendar.model.Event;

public class AgendaActivityEventFormatter extends EventFormatter {

	
	public AgendaActivityEventFormatter(Context context,
			SharedPreferences sharedPreferences) {
		super(context, sharedPreferences);
	}

	@Override
	public Spannable createRowTimeDescription(DateRow row, long rowStartTime, boolean isFirstRowOfDay, boolean isLastRowOfDay) {
        SpannableStringBuilder s = new SpannableStringBuilder();
        SpannableStringBuilder time;
        
        time = new SpannableStringBuilder();

        
        if (!TextUtils.isEmpty(row.description)) {

        	// The three annual row types get their description wrapped by getAnnualPrefixSuffix;
        	// other types copy the description as is.
        	if (row.type == RowType.BIRTHDAY || row.type == RowType.ANNIVERSARY || row.type == RowType.USER_ANNIVERSARY) {
        		time = getAnnualPrefixSuffix(row, row.description);
    		} else {
    			time = new SpannableStringBuilder(row.description);
    		}
        }
        		
        // An empty description leaves the result empty. rowStartTime and the first/last-of-day
        // flags are not used in this method.
        if (!TextUtils.isEmpty(time)) {
        	s.append(time);
        }

        	return s;
        }

	public SpannableStringBuilder getTime(DateRow row, long rowStartTime, boolean isFirstRowOfDay, boolean isLastRowOfDay) {
        SpannableStringBuilder s = new SpannableStringBuilder();
        SpannableStringBuilder time;

        time = new SpannableStringBuilder();

        time.append(getRowTime(row, isFirstRowOfDay, isLastRowOfDay));

        SpannableString location  = new SpannableString(getLocation(row));

        if (!TextUtils.isEmpty(time)) {
        	// The comma is added only when time, location and mShowLocation are all present. For
        	// example, "10:00" and "Room 4" give "10:00, Room 4".
        	if (mShowLocation) {
	            if (!TextUtils.isEmpty(location)) {
	            	time.append(", ");
	            }
			}
        	s.append(time);
        }

        // With an empty time, the location alone is appended with no separator.
        if (mShowLocation && !TextUtils.isEmpty(location)) {
        	s.append(location);
        }


        return s;
	}
	
	@Override
    protected CharSequence getStandardTime(Event event, int flags, boolean isFirstRowOfDay, boolean isLastRowOfDay) {
		// Delegates to the base five-argument form with true as the extra flag.
		return super.getStandardTime(event, flags, isFirstRowOfDay, isLastRowOfDay, true);
    }

	@Override	
	protected CharSequence getAllDayTime(DateRow row, int flags) {
		// All-day rows show no time text.
		return "";
	}

	@Override	
	protected CharSequence getAllDayDurationZeroTime(DateRow row, int flags) {
		// Delegates to the base form with both extra flags set to true.
		return getAllDayDurationZeroTime(row, flags, true, true);
	}

	@Override	
	protected CharSequence getAllDayDurationMultiTime(DateRow row) {
		// Multi-day all-day rows are formatted with the month-day pattern "MMM d".
		return formatDateRangeWithFormatString((Event)row, "MMM d", true);
	}

	@Override	
	protected CharSequence getMultiDayDiffTime(DateRow row, int flags,
			boolean isFirstRowOfDay, boolean isLastRowOfDay) {
		// Uses the same "MMM d" pattern with ": " as the separator passed to the base formatter.
		return getMultiDayDiffTime(row, flags, "MMM d", ": ", true, isFirstRowOfDay, isLastRowOfDay);
	}
}
