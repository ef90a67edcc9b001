package com.evvefen.android.agenda.adapter;

import android.content.SharedPreferences;
import android.text.format.Time;

import com.evvefen.android.agenda.util.MoreDateUtils;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.provider.calendar.model.Event;
import com.evvefen.android.provider.task.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

/**
 * {@link RowCalculator} for 'date mode'.
 * <p/>
 * It intersperses event dates and headers, and produces these row types:
 * <p/>
 * - 'Add' row if the day of the calendar is blank (just click to add an event)
 * - Header only rows for empty days
 * - Event rows
 * <p/>
 * Multi-day events are repeated on every day they span.
 */
public class DateRowCalculator implements RowCalculator {
    public static final int HEADER_ONLY = 0;
    public static final int EVENT = 1;
    public static final int ADD = 2;
    /**
     * Preference keys. The constructor reads them with defaults of false for every-day headers and
     * true for Add rows.
     */
    static String SHOW_EVERY_DAY_HEADER = "show_every_day_header";
    static String SHOW_ADD_ON_EMPTY_DAY = "show_add_on_empty_day";
    private static final String TAG = "DateRowCalculator";
    private static final int INVALID_POSITION = -1;
    private static final boolean DEBUG = false;
    private static final boolean SYSTEM = true;
    // 2440588 is the Julian day of 1970-01-01.
    private int mCurrentDay = 2440588;
    private int mToday = 2440588;
    private int mWindowStart = 2440588;
    private long mCurrentDayTimeInMillis;
    private int mEventsPosition;
    private int mPreviousJulianDay;
    private boolean mShowEveryDay;
    private boolean mShowAddRow;
    private int mCurrentSection;
    private EventArrayAdapter mEventArrayAdapter;
    private ArrayList<RowInfo> mRowInfos;
    private ArrayList<HeaderInfo> mHeaderInfos;
    private LinkedList<MultipleDayInfo> mMultipleDayList;
    boolean mShouldIncrementSection = false;
    private Time mTime;

    /**
     * Main constructor
     *
     * @param rowAdapter       Data manager for calendar events and tasks
     * @param agendaPreferences Shared prefs holding the every day header and 'Add' row settings
     * @param windowStart      Start of the viewable timespan in milliseconds
     */
    public DateRowCalculator(EventArrayAdapter rowAdapter, SharedPreferences agendaPreferences, long windowStart) {
        mEventArrayAdapter = rowAdapter;
        mRowInfos = new ArrayList<>();
        mHeaderInfos = new ArrayList<>();
        mMultipleDayList = new LinkedList<>();
        mShowEveryDay = agendaPreferences.getBoolean(SHOW_EVERY_DAY_HEADER, false);
        mShowAddRow = agendaPreferences.getBoolean(SHOW_ADD_ON_EMPTY_DAY, true);
        mTime = new Time();
        // mTime is set to now so that its gmtoff holds the current zone offset. That offset
        // converts all millis to Julian days in this class.
        mTime.set(System.currentTimeMillis());
        mToday = Time.getJulianDay(windowStart, mTime.gmtoff);
        mWindowStart = mToday;
    }

    public int getRowInfoCount() {
        return mRowInfos.size();
    }

    public RowInfo getRowInfoItem(final int position) {
        return mRowInfos.get(position);
    }

    public int getHeaderInfoCount() {
        return mHeaderInfos.size();
    }

    public HeaderInfo getHeaderInfoItem(int position) {
        return mHeaderInfos.get(position);
    }

    public Object[] getHeaders() {
        return mHeaderInfos.toArray(new Object[mHeaderInfos.size()]);
    }

    /**
     * Adds a section for rows whose date is near 1970 and consumes consecutive such rows from
     * mEventsPosition. mEventsPosition must be below the adapter count. Returns true if at least
     * one row was consumed.
     */
    boolean processZeroDateTasks() {
        // Add a header for Tasks with no date
        mHeaderInfos.add(new HeaderInfo(0, mRowInfos.size()));
        mEventArrayAdapter.notifyDataSetChanged();
        // Reset PreviousJulianDay header.
        mPreviousJulianDay = 0;

        final int count = mEventArrayAdapter.getCount();
        DateRow activeRow = mEventArrayAdapter.getItem(mEventsPosition);
        boolean processedEvents = false;

        // Add rows to represent all Tasks with no date
        while (MoreDateUtils.isNearEpoch(activeRow.date)) {
            addRow(activeRow, mEventsPosition);
            mEventsPosition++;
            if (mEventsPosition >= count) {
                processedEvents = true;
                break;
            }
            processedEvents = true;
            activeRow = mEventArrayAdapter.getItem(mEventsPosition);
        }

        return processedEvents;
    }


    /**
     * Consumes consecutive rows from mEventsPosition while they match the current day (include
     * true) or fall before it (include false). It stops at the first row that does not match, so
     * it relies on the adapter rows being in date order.
     */
    private boolean processEvents(boolean include) {
        final int count = mEventArrayAdapter.getCount();
        DateRow activeRow = mEventArrayAdapter.getItem(mEventsPosition);
        boolean processedEvents = false;

        boolean displayRow = shouldShowEvent(activeRow, include);
        if (displayRow) {


            while (displayRow) {
                // This call has a side effect. Multi-day events are registered in mMultipleDayList
                // and are not added here; processMultiDayEvents adds them.
                if (!isMultipleAndCurrent(activeRow)) {
                    // Add dates to the events listview
                    addRow(activeRow, mEventsPosition);
                }
                mEventsPosition++;
                if (mEventsPosition >= count) {
                    processedEvents = true;
                    break;
                }

                processedEvents = true;
                activeRow = mEventArrayAdapter.getItem(mEventsPosition);
                displayRow = shouldShowEvent(activeRow, include);
            }
        }

        return processedEvents;
    }

    private boolean shouldShowEvent(DateRow activeRow, boolean include) {
        return include ? activeRow.isOnDay(mCurrentDay, mTime) : activeRow.isBeforeDay(mCurrentDay, mTime);
    }

    /**
     * Runs after processEvents, so running multi-day events are listed after the day's single-day
     * rows. It adds nothing for days before the window start.
     */
    private boolean processMultiDayEvents() {
        boolean processedEvents = false;
        Iterator<MultipleDayInfo> iterator = mMultipleDayList.iterator();

        // Add all multi-day events that are currently within the timespan at the top of the date list.
        while (iterator.hasNext()) {
            MultipleDayInfo info = iterator.next();

            // Clear any dates that don't need to be displayed again.
            if (info.mEndDay < mCurrentDay) {
                iterator.remove();
                continue;
            }

            if (mCurrentDay >= mWindowStart) {
                if (mCurrentDay > mPreviousJulianDay) {
                    addHeader(mCurrentDayTimeInMillis);
                }
                processedEvents = true;
                addRow(mEventArrayAdapter.getItem(info.mPosition), info.mPosition);
            }

        }

        return processedEvents;
    }

    /**
     * Scans only rows that fall before today. Returns -1 if it reaches a row on or after today, or
     * the end of the list, without finding a dated row.
     */
    private int getFirstNonZeroPosition(final int startPosition) {
        int eventSize = mEventArrayAdapter.getCount();

        // Walk through the rows before today and return the first one
        // that does not have a date near 1970.
        for (int i = startPosition; i < eventSize
                && mEventArrayAdapter.getItem(i).isBeforeDay(mToday, mTime); i++) {
            if (!MoreDateUtils.isNearEpoch(mEventArrayAdapter.getItem(i).date)) {
                return i;
            }
        }

        return INVALID_POSITION;
    }

    /**
     * Returns the index of the first row with a date near 1970 (no due date).
     */
    protected int isNoDateTasks(final int startPosition) {
        int size = mEventArrayAdapter.getCount();

        for (int i = startPosition; i < size; i++) {
            DateRow currentRow = mEventArrayAdapter.getItem(i);
            if (MoreDateUtils.isNearEpoch(currentRow.date)) {
                return i;
            }
        }

        return INVALID_POSITION;
    }

    /**
     * Returns the index of the first overdue task.
     */
    private int isOverdueTasks(final int startPosition) {
        int size = mEventArrayAdapter.getCount();

        for (int i = startPosition; i < size; i++) {
            // Rows whose date is not above this millisecond threshold are treated as undated and
            // never count as overdue.
            final boolean isNotZeroDate = mEventArrayAdapter.getItem(i).date > 88840588L;

            if (isNotZeroDate) {
                if (mEventArrayAdapter.getItem(i) instanceof Task) {
                    if (mEventArrayAdapter.getItem(i).isBeforeDay(mToday, mTime)) {
                        return i;
                    }
                }
            }

        }

        return INVALID_POSITION;
    }

    /**
     * @param startPosition    Position of the first row to show.
     * @param showOverdue Overdue tasks block
     * @return the Julian day to start the list with
     */
    private int getStartJulianDay(final int startPosition, final boolean showOverdue) {

        final int firstJulianDay = mEventArrayAdapter.getItem(startPosition).getJulianDay(mTime);
        int result = Math.max(mWindowStart, firstJulianDay);

        final boolean inThePast = mEventArrayAdapter.getItem(startPosition).isBeforeDay(result, mTime);
        if (inThePast && !showOverdue) {
            // check if this is no date
            final boolean isNoDate = MoreDateUtils.isNearEpoch(mEventArrayAdapter.getItem(startPosition).date);
            if (isNoDate) {
                // fast forward to first non-zero date
                int position = getFirstNonZeroPosition(startPosition);
                // The row at startPosition is undated here, so a found dated row always lies after
                // it. That makes > 0 equivalent to "found".
                if (position > 0) {
                    final int positionJulianDay = mEventArrayAdapter.getItem(position).getJulianDay(mTime);
                    result = Math.max(mWindowStart, positionJulianDay);
                }
            }

        }
        return result;
    }

    /**
     * Skips multi-day events that started before the viewable timespan.
     * <p/>
     * For example:
     * 12/1/2013 - 12/5/13
     * <p/>
     * Such events are put into the multi-day list so that they get a row on each
     * day of the timespan they still cover.
     */
    private boolean processLeadingMultiDay(final int start) {
        int count = mEventArrayAdapter.getCount();

        // Check if the events start point is past the end of all possible events.
        if (start > count) {
            return false;
        }

        boolean processedEvents = false;

        // Skip multi-day events that start before the window start.
        while (mEventsPosition < count
                && isMultipleAndCurrent(mEventArrayAdapter.getItem(mEventsPosition))
                && mEventArrayAdapter.getItem(mEventsPosition).getJulianDay(mTime) < mWindowStart) {
            mEventsPosition++;
            processedEvents = true;
        }

        return processedEvents;
    }

    private long getLastPossibleTime() {
        // Requires at least one row; calculateRows returns early on an empty adapter. For an Event
        // the end time is used, so trailing days of a multi-day event are still walked.
        DateRow lastEvent = mEventArrayAdapter.getItem(mEventArrayAdapter.getCount() - 1);

        long time = lastEvent.date;
        if (lastEvent instanceof Event) {
            time = ((Event) lastEvent).endDate;
        }

        return time;
    }

    /**
     * Calculates the row data for the list view.
     * <p/>
     * Walks day by day through the adapter's rows and records headers and rows for each day.
     * There are three different row types:
     * - Header only rows for empty days
     * - 'Add' rows for empty days
     * - Events
     */
    @Override
    public void calculateRows(int startPosition) {
        int count = mEventArrayAdapter.getCount();
        if (count < 1) {
            return;
        }

        DayInfo noDateDay;
        int position;

        // Sections continue from the existing headers, so repeated calls append to the same lists.
        mCurrentSection = mHeaderInfos.size();

        mEventsPosition = startPosition;

        // Look for no date tasks (these have a date near Date 0 (1/1/1970))
        noDateDay = new DayInfo(isNoDateTasks(mEventsPosition));

        initCurrentDayAndSection(startPosition);

        // Undated tasks at the very first adapter position are listed before all dated days.
        if (noDateDay != null && noDateDay.position == 0 && processZeroDateTasks()) {
            mCurrentSection++;
        }

        // Skip leading multi-day events that are currently occurring.
        position = getFirstNonZeroPosition(startPosition);
        if (position >= 0) {
            processLeadingMultiDay(position);
        }

        Time currentDay = new Time();

        // Get the max time that can be shown in any row.  The loop below
        // stops once the current day is past it.
        long lastPossibleTime = getLastPossibleTime();

        mShouldIncrementSection = false;
        // Each pass handles one Julian day. The loop stops when the rows run out or when the day's
        // local midnight passes the last possible time. For example, if the last event ends at
        // 10:00 on day X, day X is handled and X+1 is not.
        if (mEventsPosition < count) {
            do {
                currentDay.setJulianDay(mCurrentDay);
                currentDay.normalize(false);

                mCurrentDayTimeInMillis = currentDay.toMillis(false);

                boolean showOverdues = false;
                boolean current;

                // Determine if date header needs to be displayed
                addHeader();

                if (showOverdues) {
                    current = processEvents(false);
                } else {
                    current = processEvents(true);
                }

                boolean future = false;
                if (mMultipleDayList.size() > 0) {
                    future = processMultiDayEvents();

                }

                boolean addRow = true;
                if (current || future) {
                    addRow = false;
                }

                // An empty day shows a header-only row, plus an optional Add row, only when
                // every-day headers are enabled.
                boolean showCurrentOnEmpty = mShowEveryDay ? addRow : false;

                if (showCurrentOnEmpty && mCurrentDay >= mWindowStart) {
                    // Display a header for the empty day, and an Add row if enabled
                    addRow(HEADER_ONLY, currentDay.toMillis(false));
                    // Marks the day as having a header, so no second header is added for it.
                    mPreviousJulianDay = mCurrentDay;
                    if (mShowAddRow) {
                        addRow(ADD, currentDay.toMillis(false));
                    }
                }


                // Incrementing once per headed day keeps every row of a day carrying the index of
                // that day's header in mHeaderInfos.
                if (mShouldIncrementSection) {
                    mCurrentSection++;
                }
                mShouldIncrementSection = false;

                mCurrentDay++;
            } while (mEventsPosition < count && mCurrentDayTimeInMillis <= lastPossibleTime);
        }

        currentDay.setJulianDay(mCurrentDay);
        currentDay.normalize(false);

        mCurrentDayTimeInMillis = currentDay.toMillis(false);

        // Undated rows that come later in the adapter are picked up here, at the point where the
        // day walk stopped.
        if (noDateDay != null && noDateDay.position > 0 && processZeroDateTasks()) {
            mCurrentSection++;
        }
    }

    private void initCurrentDayAndSection(final int startPosition) {
        DayInfo overDueDay;
        DayInfo eventDay;

        overDueDay = new DayInfo(isOverdueTasks(startPosition));

        if (overDueDay.position > INVALID_POSITION) {
            DateRow dateRow = mEventArrayAdapter.getItem(overDueDay.position);
            final int overDueJulian = dateRow.getJulianDay(mTime);
            overDueDay.day = overDueJulian;
        }

        // current day of first event from cursor
        eventDay = new DayInfo(startPosition, mEventArrayAdapter.getItem(startPosition).getJulianDay(mTime));


        // Find the previous single day event and init the current day
        DayInfo previousDay = new DayInfo(mEventArrayAdapter.getPreviousSingleDayPosition(startPosition - 1));

        if (previousDay.position > INVALID_POSITION) {
            previousDay.day = mEventArrayAdapter.getItem(previousDay.position).getJulianDay(mTime);
        }

        // NOT_SET equals the Julian day of 1970-01-01, so a previous row on that day is treated as
        // having no day.
        if (startPosition == 0 || previousDay.day == DayInfo.NOT_SET) {
            // Get the start date
            mCurrentDay = getStartJulianDay(mEventsPosition, false);
        } else {
            // The new rows start on the same day as the last single-day row already shown. They
            // reuse that row's section so they join the existing header.
            if (previousDay.on(eventDay)) {
                // Use same current day for the merge
                if (mRowInfos.size() > 0) {
                    mCurrentSection = mRowInfos.get(mRowInfos.size() - 1).mRowSection;
                }
                mCurrentDay = eventDay.day;
            } else {
                // Force the initial header to be displayed
                mCurrentDay = previousDay.day + 1;
                // Keeps mPreviousJulianDay one below mCurrentDay so that addHeader(long) emits the
                // first header.
                mPreviousJulianDay = mCurrentDay - 1;
            }
        }

        // Start with the first overdue task's day if it comes earlier.
        if (overDueDay.before(mCurrentDay)) {
            mCurrentDay = overDueDay.day;
            mPreviousJulianDay = mCurrentDay - 1;
        }
    }


    /**
     * Debug output; does nothing.
     */
    private void log(String string) {
    }

    private boolean shouldShowHeader(DateRow row) {
        boolean display;
        boolean previousDayHeaders = false;

        // Tasks before the current day get headers even before the window start, so overdue tasks
        // are headed. Event headers are always suppressed before the window start.
        if (previousDayHeaders || row instanceof Task) {

            // For tasks, the only headers that should be shown are overdue (row is before mCurrentDay)
            // and mToday (row is on mCurrentDay)

            display = row.isBeforeDay(mCurrentDay, mTime) || row.isOnDay(mCurrentDay, mTime);
            if (mShowEveryDay && mCurrentDay >= mWindowStart) {
                // Show the current and future dates
                display = true;
            }

        } else {
            // Calendar event headers are added on days inside the window that have rows,
            // or on every day if every day headers are enabled
            display = row.isBeforeDay(mCurrentDay, mTime) || row.isOnDay(mCurrentDay, mTime) || mShowEveryDay;
            if (mCurrentDay < mWindowStart) {
                display = false;
            }
        }

        return display;
    }

    /**
     * Registers a multi-day event under mEventsPosition, not under the row's own index. Callers
     * must pass the item at mEventsPosition.
     */
    private boolean isMultipleAndCurrent(DateRow dateRow) {
        boolean multiDay = false;
        int startDay = DayInfo.NOT_SET;
        int endDay = DayInfo.NOT_SET;

        if (dateRow.type == RowType.EVENT) {

            multiDay = dateRow.isMultiDay();

            if (!isRegisteredMultiDay(mEventsPosition)) {

                if (multiDay) {
                    endDay = ((Event) dateRow).endDay;
                    startDay = ((Event) dateRow).startDay;
                    mMultipleDayList.add(new MultipleDayInfo(mEventsPosition, startDay, endDay));
                }
            }
        }

        return multiDay;
    }

    private boolean isRegisteredMultiDay(int position) {
        for (MultipleDayInfo info : mMultipleDayList) {
            if (info.mPosition == position) {
                return true;
            }
        }
        return false;
    }

    public String formatDate(String comment, long timeInMillis) {
        String string = "yyyy-MM-dd";
        // Locale.US keeps the digits fixed. The time zone is the default one.
        SimpleDateFormat sdf = new SimpleDateFormat(string, Locale.US);
        return String.format("%s%s", comment, sdf.format(new Date(timeInMillis)));
    }

    private void addHeader() {
        DateRow activeRow = mEventArrayAdapter.getItem(mEventsPosition);

        if (shouldShowHeader(activeRow)) {
            addHeader(mCurrentDayTimeInMillis);
        }
    }

    /**
     * At most one header per Julian day. mPreviousJulianDay is updated even when no header is
     * added.
     */
    private void addHeader(long dateInMillis) {
        if (mCurrentDay > mPreviousJulianDay) {
            log(formatDate("", dateInMillis));

            mShouldIncrementSection = true;
            mEventArrayAdapter.notifyDataSetChanged();
            mHeaderInfos.add(new HeaderInfo(dateInMillis, mRowInfos.size()));
        }

        mPreviousJulianDay = mCurrentDay;
    }

    /**
     * Adds an event row for the adapter item at the given position.
     */
    private void addRow(DateRow dateRow, int position) {
        log("  mCurrentSection:" + mCurrentSection + "  " + dateRow.description);
        mRowInfos.add(new RowInfo(EVENT, dateRow.date, mCurrentSection, position));
        mEventArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Header-only and Add rows carry adapter position 0, which does not refer to an item.
     */
    private void addRow(int type, long date) {
        mRowInfos.add(new RowInfo(type, date, mCurrentSection, 0));
        mEventArrayAdapter.notifyDataSetChanged();
    }


    private static class MultipleDayInfo {
        final int mPosition;
        final int mEndDay;
        final int mStartDay;

        MultipleDayInfo(int position, int startDay, int endDay) {
            super();
            mPosition = position;
            mEndDay = endDay;
            mStartDay = startDay;
        }
    }

    /**
     * Holds an adapter position and its Julian day.
     */
    private static class DayInfo {
        /**
         * Equal to the Julian day of 1970-01-01. before() never treats a NOT_SET day as earlier,
         * but on() and after() do not check for it.
         */
        final static int NOT_SET = 2440588;
        final int position;
        int day = NOT_SET;

        DayInfo(int position) {
            this.position = position;
        }

        DayInfo(int position, int julianDay) {
            this.position = position;
            this.day = julianDay;
        }

        boolean before(int julianDay) {
            return day > NOT_SET && day < julianDay;
        }

        boolean after(int julianDay) {
            return day > julianDay;
        }

        boolean on(int julianDay) {
            return day == julianDay;
        }

        boolean before(DayInfo info) {
            return day > NOT_SET && day < info.day;
        }

        boolean after(DayInfo info) {
            return day > info.day;
        }

        boolean on(DayInfo info) {
            return day == info.day;
        }
    }

    public static class RowInfo {
        public final int mType;
        public final long mStartTime;
        /**
         * Index into the header list of the section this row belongs to.
         */
        public final int mRowSection;
        public final int mAdapterPosition;

        RowInfo(int type, long dateInMillis, int rowSection, int position) {
            super();
            mType = type;
            mStartTime = dateInMillis;
            mRowSection = rowSection;
            mAdapterPosition = position;
        }
    }

    public static class HeaderInfo {
        /**
         * A start time of 0 marks the section for undated tasks.
         */
        public final long mStartTime;
        /**
         * Index in the row list of the first row under this header.
         */
        public final int mPositionForSectionStart;

        HeaderInfo(long dateInMillis, int rowStart) {
            mStartTime = dateInMillis;
            mPositionForSectionStart = rowStart;
        }
    }

}
