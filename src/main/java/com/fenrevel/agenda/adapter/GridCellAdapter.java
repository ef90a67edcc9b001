/*
 * Builds the cells of a month calendar grid for a widget and renders each one as RemoteViews. The
 * constructor records today's date. calculateMonth then loads rows from the RowLoader once for the
 * whole visible window and creates one Day per cell: trailing days of the previous month, every
 * day of the month, then leading days of the next month. populateDay matches that shared rows list
 * against each cell through isRowOnDay, overlaps and endsOnDay. getView(int) colors each cell by
 * its state, highlights cells with matches using colors read from the widget's preferences, and
 * attaches a click intent that opens GridQuickActionActivity.
 */
package com.fenrevel.agenda.adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.evvefen.android.agenda.RowLoader;
import com.evvefen.android.agenda.model.RowFilter;
import com.evvefen.android.agenda.model.SortFlags;
import com.evvefen.android.agenda.util.MoreDateUtils;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.DurationType;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.Event;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.activity.GridQuickActionActivity;
import com.fenrevel.agenda.util.AWPreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.List;

public class GridCellAdapter {
    private static final String TAG = "GridCellAdapter";
    private static final int DAY_OFFSET = 1;
    private final String[] weekdays = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
    private final String[] months = { "January", "February", "March", "April", "May", "June", "July", "August", "September",
            "October", "November", "December" };
    private int daysInMonth;
    private int currentDayOfMonth;
    private int currentWeekDay;
    /**
     * Cell states stored in Day.state; getView maps TRAILING and LEADING to the trailing color,
     * and CURRENT_DAY to the current-day color and the header layout.
     */
    private final int TRAILING = 0;
    private final int CURRENT_MONTH = 1;
    private final int CURRENT_DAY = 2;
    private final int LEADING = 3;
    private final Context mContext;
    private final List<Day> list;
    private final int mPopulatedColor;
    private final int mCurrentDayTextColor;
    private final int mTrailingDayTextColor;
    private final int mNormalTextColor;
    /**
     * When true, each Day collects all its matching rows and they are passed to the click intent;
     * when false, populateDay only flags hasEvents and stops at the first match. The constructor
     * sets it to true before building the month.
     */
    private boolean mNeedDetails;
    
    String mPreferencesName;
    
    SharedPreferences mSharedPreferences;
    
    List<DateRow> rows;
    /**
     * Counts row-to-day matches across all cells, so a row matching several days is counted once
     * per day.
     */
    int matches = 0;
    
    RowLoader mLoader;
    
    /**
     * Set to the current time; calculateMonth compares its month and year with the displayed ones
     * to find today's cell.
     */
    Time mTime;
    boolean mStartOnMonday;

    /**
     * Constructor
     * @param mContext
     * @param preferencesName index of the widget preferences, as a string
     * @param loader
     * @param month
     * @param year
     * @param startOnMonday does this grid begin on a monday?
     */
    public GridCellAdapter(Context mContext, String preferencesName, RowLoader loader, int month, int year, boolean startOnMonday) {
        this.mContext = mContext;
        this.mPreferencesName = preferencesName;
        this.list = new ArrayList<Day>();
        mNeedDetails = true;

        Calendar calendar = Calendar.getInstance();
            setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
            setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
        mStartOnMonday = startOnMonday;
        mLoader = loader;
        mTime = new Time();
        mTime.set(System.currentTimeMillis());

        // calculateMonth reads mStartOnMonday, mLoader, mTime, mNeedDetails and currentDayOfMonth,
        // so all of them are assigned before this call.
        calculateMonth(month, year);
        
        // preferencesName must parse as an int; otherwise Integer.parseInt throws
        // NumberFormatException and construction fails.
        mSharedPreferences = AWPreferenceUtils.fetchPreferences(mContext, Integer.parseInt(mPreferencesName));
        
        // Each color falls back to the given default when its preference key is absent.
        this.mPopulatedColor = mSharedPreferences.getInt(mContext.getString(R.string.grid_populated_highlight_color_uri),
        		mContext.getResources().getColor(R.color.ics_blue));
        this.mCurrentDayTextColor = mSharedPreferences.getInt(mContext.getString(R.string.grid_current_day_color_uri),
        		Color.YELLOW);
        this.mTrailingDayTextColor = mSharedPreferences.getInt(mContext.getString(R.string.grid_trailing_uri),
        		Color.GRAY);
        this.mNormalTextColor = mSharedPreferences.getInt(mContext.getString(R.string.grid_normal_text_uri),
        		Color.WHITE);
    }

    /**
     * Returns the name of the month
     * @param mMonth
     * @return
     */
    private String getMonthAsString(int mMonth) {
        return months[mMonth];
    }

    private String getWeekDayAsString(int mWeekDay) {
        return weekdays[mWeekDay];
    }

    /**
     * Moves cal to day 1 of mMonth within cal's current year as a side effect, so callers must
     * reset cal before reading other fields from it.
     */
    private int getNumberOfDaysOfMonth(Calendar cal, int mMonth) {
        cal.set(Calendar.MONTH, mMonth);
        cal.set(Calendar.DAY_OF_MONTH, 1); 
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public Day getItem(int position) {
        return list.get(position);
    }

    public int getCount() {
        return list.size();
    }

    /**
     * Returns how many blank cells precede day 1 in the first week. DAY_OF_WEEK runs from 1
     * (Sunday) to 7 (Saturday), so subtracting 1 gives a Sunday-based index. For Monday-start
     * grids the lookup shifts it: a month starting on Wednesday gives 3, mapped to 2, while Sunday
     * maps to 6.
     */
    private int getStartDay(Calendar cal) {
    	int startDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
    	if (mStartOnMonday) {
    		final int[] dayLookup = { 6, 0, 1, 2, 3, 4, 5 };
    		startDayOfWeek = dayLookup[startDayOfWeek];
    	}
    	return startDayOfWeek;
    }

    /**
     * Fills list with every grid cell for the month and loads the rows those cells are matched
     * against; currentMonth is 0-based, as in Calendar.
     */
    private void calculateMonth(int currentMonth, int year) {
        GregorianCalendar cal = new GregorianCalendar(year, currentMonth, 1);
        daysInMonth = getNumberOfDaysOfMonth(cal, currentMonth);
        
        final int prev, next, previousYear, nextYear;
        int daysInPrevMonth;
        // December and January wrap to the neighbouring month and year; other months step one
        // month either way within the same year.
        if (currentMonth == 11) {
        	prev = currentMonth - 1;
        	next = 0;
        	previousYear = year;
        	nextYear = year + 1;
        	daysInPrevMonth = getNumberOfDaysOfMonth(cal, prev);
        } else if (currentMonth == 0) {
        	prev = 11;
        	next = 1;
        	previousYear = year - 1;
        	nextYear = year;
        	daysInPrevMonth = getNumberOfDaysOfMonth(cal, prev);
        } else {
        	prev = currentMonth - 1;
        	next = currentMonth + 1;
        	previousYear = nextYear = year;
        	daysInPrevMonth = getNumberOfDaysOfMonth(cal, prev);
        }
        
		// getNumberOfDaysOfMonth left cal on the previous month, so it is reset to day 1 of the
		// displayed month before the weekday is read.
		cal.set(year, currentMonth, 1);
		final int trailingSpaces = getStartDay(cal);
		
		Calendar c = Calendar.getInstance();
		// First day number of the previous month shown in the grid. A 30-day previous month with 2
		// trailing cells gives 29, so those cells show 29 and 30. With no trailing cells it is
		// daysInPrevMonth + 1, which selects the first of the displayed month below.
		final int startWindow = daysInPrevMonth - trailingSpaces + 1;
		
		/*
		 * Trailing days shown for January belong to the previous year
		 */
		final int filterYear = currentMonth == 0 ? year - 1 : year;
		
		// If the first trailing day lies in the previous month,
		// the query range has to start there.
		if (startWindow <= daysInPrevMonth) {
			c.set(filterYear, prev, startWindow, 0, 0, 0);
		} else {
			c.set(filterYear, currentMonth, 1, 0, 0, 0);
		}
		final long windowStart = c.getTimeInMillis();
		// Only year, month and day change here, so the hour, minute and second stay at zero from
		// the previous set and the window ends at the start of the next month's first day.
		c.set(nextYear, next, 1);
		final long windowEnd = c.getTimeInMillis();
		
		EnumSet<SortFlags> sortFlags = EnumSet.noneOf(SortFlags.class);
		EnumSet<RowFilter> filter = EnumSet.of(RowFilter.SHOW_BIRTHDAYS, RowFilter.SHOW_EVENTS, RowFilter.SHOW_TASKS);
		// rows is loaded once for the whole window and shared by every populateDay call, so it
		// must be assigned before the cell loops run.
		rows = mLoader.getRowsForTimePeriod(windowStart, windowEnd, null, filter, sortFlags);
		
		//If we have trailing days, load them into our collection.
		Time workingTime = new Time();
		for (int i = 0; i < trailingSpaces; i++) {
			// Cell labels run upward from daysInPrevMonth - trailingSpaces + 1 to the last day of
			// the previous month.
			c.set(previousYear, prev, daysInPrevMonth - trailingSpaces + 1 + i);
			final long midnightThisDay = c.getTimeInMillis();
			workingTime.set(midnightThisDay);
			// The Julian day uses the local zone's offset at that midnight; isRowOnDay compares
			// rows against this value.
			final int julianDay = Time.getJulianDay(midnightThisDay, workingTime.gmtoff);
			Day d = new Day(TRAILING, midnightThisDay, julianDay,
					String.valueOf(daysInPrevMonth - trailingSpaces + 1 + i));
			populateDay(d);
			list.add(d);
		}

		// Populate all days of current month
		for (int i = 1; i <= daysInMonth; i++) {
			c.set(year, currentMonth, i, 0, 0);
			final long midnightThisDay = c.getTimeInMillis();
			workingTime.set(midnightThisDay);
			final int julianDay = Time.getJulianDay(midnightThisDay, workingTime.gmtoff);

			// Only today's day of month, in the month and year held by mTime, gets CURRENT_DAY.
			if (i == getCurrentDayOfMonth() && mTime.month == currentMonth && mTime.year == year) {
				Day d = new Day(CURRENT_DAY, midnightThisDay, julianDay, String.valueOf(i));
				populateDay(d);
				list.add(d);
			} else {
				Day d = new Day(CURRENT_MONTH, midnightThisDay, julianDay, String.valueOf(i));
				populateDay(d);
				list.add(d);
			}
		}

		// Populate leading days, if any
		for (int i = 0; i < list.size() % 7; i++) {
			c.set(nextYear, next, i + 1);
			final long midnightThisDay = c.getTimeInMillis();
			workingTime.set(midnightThisDay);
			final int julianDay = Time.getJulianDay(midnightThisDay, workingTime.gmtoff);

			Day d = new Day(LEADING, midnightThisDay, julianDay, String.valueOf(i + 1));
			populateDay(d);
			list.add(d);
		}
    }
    
    /**
     * Events match when isOnDay holds for the day, when the day's start millis fall within the
     * event's span, or when the event ends on that Julian day; other row types use isOnDay alone.
     */
    private boolean isRowOnDay(DateRow currentRow, Day day, Time workingTime) {
    	if (currentRow.type == RowType.EVENT) {
    		if (currentRow.isOnDay(day.julianDay, workingTime))
                return true;
    		if (overlaps((Event)currentRow, day.dayMillis))
                return true;
    		if (endsOnDay((Event)currentRow, day.julianDay, workingTime))
                return true;
    	} else if (currentRow.isOnDay(day.julianDay, workingTime))
            return true;
    	return false;
    }
    
    /**
     * Attaches the loaded rows that fall on the given day to it.
     * @param day
     */
    private void populateDay(Day day) {
    	boolean pastCurrentDay = false;
    	final int rowsSize = rows.size();
    	
    	if (rowsSize > 0) {
    		
    		Time workingTime = new Time();
    		int i = 0;
    		DateRow currentRow;
    		do {
    			currentRow = rows.get(i);
        		
        		workingTime.set(day.dayMillis);
        		
        		// Rows without a date are skipped; a row starting after
        		// this day ends the scan.
    			if (currentRow.date > 0) {
    				if (currentRow.date > day.dayMillis + DateUtils.DAY_IN_MILLIS)
    	    			pastCurrentDay = true;
    				else {
        				// Without details one match is enough to highlight the cell, so the scan
        				// stops there; with details it continues and gathers every matching row.
        				if (!mNeedDetails) {
        					if (isRowOnDay(currentRow, day, workingTime)) {
        						day.hasEvents = true;
        						pastCurrentDay = true;
        						matches++;
        					}
        				} else {
        					if (isRowOnDay(currentRow, day, workingTime)) {
        						day.rows.add(currentRow);
        						matches++;
        					} 
        				}
    				}
    			}
    			
    			i++;
    		} while (i < rowsSize && currentRow != null && !pastCurrentDay);
    	}
    }
    
    /**
     * For TouchDown events this overwrites endDay on the shared row object, using the offset of
     * the Time passed in.
     */
    private boolean endsOnDay(Event event, int day, Time time) {
    	// A TouchDown event carries no endDay, so it is computed from its end date.
		if (event.provider == CalendarProvider.TOUCHDOWN) {
			event.endDay = Time.getJulianDay(event.endDate, time.gmtoff);
		}
    	return (day == event.endDay);
    }
    
    /**
     * True for all-day or multi-day all-day events from providers other than TouchDown whose start
     * is not at midnight; overlaps converts such times with getOffsetTime before comparing.
     */
    public static boolean shouldOffset(Event row) {
    	return (row.allDay || row.durationType == DurationType.ALL_DAY_DURATION_MULTI)
    			&& row.provider != CalendarProvider.TOUCHDOWN
    			&& !MoreDateUtils.isMidnight(row.date);
    }
    
    /**
     * Returns true when theTime lies between the event's start and end, both ends inclusive, using
     * the offset start and end when shouldOffset holds.
     */
    public static boolean overlaps(Event row, long theTime) {
    	if (shouldOffset(row)) {
    		if (getOffsetTime(row.date) > theTime || getOffsetTime(row.endDate) < theTime)
    			return false;
    	} else if (row.date > theTime || row.endDate < theTime)
			return false;
    	
    	return true;
    }
    
    /**
     * Takes the calendar date of millis in UTC (offset 0) and returns the millis of midnight on
     * that date in the local zone, which new Time() uses by default.
     */
    public static long getOffsetTime(long millis) {
    	Time t = new Time();
    	t.setJulianDay(Time.getJulianDay(millis, 0L));
		return t.toMillis(false);
	}
    
    public long getItemId(int position) {
        return position;
    }
    
    public RemoteViews getView(int position) {
        final Day day = list.get(position);
        
        final int color;
        switch (day.state) {
        	case TRAILING:
        	case LEADING:
        		color = mTrailingDayTextColor;
        		break;
        	case CURRENT_DAY:
        		color = mCurrentDayTextColor;
        		break;
            default:
                // Set the default color
                color = mNormalTextColor;
                break;
        }

        boolean isToday = day.state == CURRENT_DAY;
        
        // Today's cell uses the header cell layout; every other cell uses the plain cell layout.
        RemoteViews views = new RemoteViews(mContext.getPackageName(),
        		isToday ? R.layout.grid_layout_header_cell : R.layout.grid_layout_cell);
        views.setTextViewText(R.id.cell_text, day.dayName);
        
        final Intent quickActionIntent = new Intent(mContext, GridQuickActionActivity.class);
        quickActionIntent.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", mPreferencesName);
        quickActionIntent.putExtra("beginTime", day.dayMillis);
        
        // Rows and the Julian day go into the intent only in detail mode and only for days with
        // matches; otherwise the activity gets just the preference name and the day's start.
        if (mNeedDetails && day.rows.size() > 0) {
            Time t = new Time();
            t.setJulianDay(day.julianDay);
        	quickActionIntent.putExtra("com.evvefen.android.agenda.EXTRA_DAY", day.julianDay);
        	quickActionIntent.putParcelableArrayListExtra("com.evvefen.android.agenda.DATEROWS", (ArrayList)day.rows);
        }
        
        // The day's millis, truncated to int, serve as the request code so cells do not share one
        // PendingIntent. Intents that differ only in extras otherwise match, and
        // FLAG_UPDATE_CURRENT would replace one cell's extras with another's.
        PendingIntent pi = PendingIntent.getActivity(mContext, (int)day.dayMillis, quickActionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.cell_background, pi);
        
        // Set the highlight if need be
        boolean busyDay = false;
        if (!mNeedDetails) {
        	 busyDay = day.hasEvents;
        } else
        	busyDay = day.rows.size() > 0;
        // The highlight tints the cell background with mPopulatedColor through setColorFilter and
        // is applied only on API level 8 and above.
        if (busyDay && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        	views.setImageViewResource(R.id.cell_background, R.drawable.skinmiddle);
			views.setInt(R.id.cell_background, "setColorFilter", mPopulatedColor);
        }
        
        views.setTextColor(R.id.cell_text, color);
        
        return views;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	return null;
    }
    
    public void onClick(View view) {
    	
    }
    
    /**
     * Holds the display state and the matching rows of one grid cell.
     */
    private class Day {
	    /**
	     * One of TRAILING, CURRENT_MONTH, CURRENT_DAY or LEADING.
	     */
	    private final int state;
	    private final String dayName;
	    /**
	     * Start of the cell's day in millis, used for row matching, the intent's beginTime and the
	     * request code.
	     */
	    private final long dayMillis;
	    private final int julianDay;
	    /**
	     * hasEvents is only set when mNeedDetails is false; rows is only filled when it is true.
	     */
	    public boolean hasEvents;
	    private List<DateRow> rows;
	    
	    private Day(int state, long day, int julianDay, String dayName) {
	    	this.state = state;
	    	this.dayName = dayName;
	    	dayMillis = day;
	    	this.julianDay = julianDay;
	    	rows = new ArrayList<DateRow>();
	    }
    }

	/**
	 * Holds Calendar.DAY_OF_MONTH of the date at construction; calculateMonth compares it with
	 * each day number to find today's cell.
	 */
	public int getCurrentDayOfMonth() {
		return currentDayOfMonth;
	}

	private void setCurrentDayOfMonth(int currentDayOfMonth) {
		this.currentDayOfMonth = currentDayOfMonth;
	}

	/**
	 * Stores a Calendar.DAY_OF_WEEK value, where 1 is Sunday; the constructor sets it from the
	 * current date.
	 */
	public void setCurrentWeekDay(int currentWeekDay) {
		this.currentWeekDay = currentWeekDay;
	}

	public int getCurrentWeekDay() {
		return currentWeekDay;
	}
}
