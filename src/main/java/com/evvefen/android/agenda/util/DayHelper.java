/*
 * Computes times relative to noon of the current day for building test data. The constructor fixes
 * that base once in mInitialTime and mTime. Each getter copies mTime, shifts the hour or day
 * fields, and lets Time.toMillis normalize the overflow into later days or months. The Julian
 * helpers convert those results using the base time's GMT offset.
 */
package com.evvefen.android.agenda.util;

import android.app.AlarmManager;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DayHelper {

    final long mInitialTime;
    final Time mTime;

    public DayHelper() {
        // Adding AlarmManager.INTERVAL_HALF_DAY, twelve hours, to today's midnight puts the base
        // at noon.
        mInitialTime = MoreDateUtils.toMidnight(System.currentTimeMillis()) + AlarmManager.INTERVAL_HALF_DAY;
        mTime = new Time();
        mTime.set(mInitialTime);
    }

    @SuppressWarnings("unused")
    public String formatDate(String message, long dateToFormat) {
        String dateFormat = "yyyy-MM-dd HH:mm:ss.SSSZ";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        Date d = new Date(dateToFormat);
        String formatted = sdf.format(d);
        return String.format("%s, %s\n", message, formatted);
    }

    public long convertToMidnight(long day) {
        return MoreDateUtils.toMidnight(day);
    }

    public long getHour(int hoursFromNow) {
        // The hour may go past 23 or below 0, and toMillis(true) normalizes it; from the noon
        // base, getHour(14) lands at 02:00 the next day.
        Time newTime = new Time(mTime);
        newTime.set(
                mTime.second,
                mTime.minute,
                mTime.hour + hoursFromNow,
                mTime.monthDay,
                mTime.month,
                mTime.year);
        return newTime.toMillis(true);
    }

    public long getDay(int daysFromNow) {
        Time newTime = new Time(mTime);
        // The three-argument set keeps only the date, so the result is midnight of the shifted day
        // rather than noon; getDay(1) gives tomorrow's midnight.
        newTime.set(
                mTime.monthDay + daysFromNow,
                mTime.month,
                mTime.year);
        return newTime.toMillis(true);
    }

    public long getWeek(int weeksFromNow) {
        Time newTime = new Time(mTime);
        // A week adds seven days to monthDay, so like getDay this yields midnight of the target
        // date; getWeek(2) moves fourteen days ahead.
        newTime.set(
                mTime.monthDay + weeksFromNow * 7,
                mTime.month,
                mTime.year);
        return newTime.toMillis(true);
    }

    public long getWeekAndDayAndHour(int weeksFromNow, int daysFromNow, int hoursFromNow) {
        Time newTime = new Time(mTime);
        // Weeks and days fold into one monthDay offset while the time of day keeps the noon base;
        // for example (1, 2, 3) gives 15:00 nine days ahead.
        newTime.set(
                mTime.second,
                mTime.minute,
                mTime.hour + hoursFromNow,
                mTime.monthDay + (weeksFromNow * 7 + daysFromNow),
                mTime.month,
                mTime.year);
        return newTime.toMillis(true);
    }

    @SuppressWarnings("unused")
    public int getDayAsJulian(int daysFromNow) {
        // Converts the shifted date to a Julian day number using mTime's GMT offset;
        // getDayAsJulian(0) gives today's number.
        return Time.getJulianDay(getDay(daysFromNow), mTime.gmtoff);
    }

    @SuppressWarnings("unused")
    public int getWeekAsJulian(int weeksFromNow) {
        return Time.getJulianDay(getWeek(weeksFromNow), mTime.gmtoff);
    }

    @SuppressWarnings("unused")
    public int getWeekAndDayAsJulian(int weeksFromNow, int daysFromNow) {
        // Passing zero hours keeps the noon time of day, so the result is the Julian day of the
        // date weeks times seven plus days ahead.
        return Time.getJulianDay(getWeekAndDayAndHour(weeksFromNow, daysFromNow, 0), mTime.gmtoff);
    }
}
