/*
 * Supplies a fixed sample calendar event for tests, timed with a DayHelper so that it falls on the
 * current day.
 */
package com.evvefen.android.agenda.util;

import android.text.format.Time;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.SyncType;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.Event;

public class DateRowTestHelper {
    DayHelper mDayHelper;

    Time mTime;

    public DateRowTestHelper() {
        mDayHelper = new DayHelper();
        mTime = new Time();
        mTime.set(MoreDateUtils.toMidnight(System.currentTimeMillis()));
    }

    /**
     * Returns a three-hour GOOGLE event: it starts one hour after DayHelper's noon base and ends
     * four hours after it, so about 13:00 to 16:00 local time. Today's Julian day is used as both
     * its start and end day.
     */
    public DateRow getSingleEvent() {
        return new Event(
                "3 hour event",
                mDayHelper.getHour(1),
                mDayHelper.getHour(4),
                0xFFCCCCCC,
                1,
                1,
                "Home",
                "0",
                mDayHelper.getDayAsJulian(0),
                mDayHelper.getDayAsJulian(0),
                CalendarProvider.GOOGLE,
                SyncType.GOOGLE);
    }
}
