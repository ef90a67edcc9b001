package com.evvefen.android.agenda.util;

import android.text.format.DateUtils;
import android.text.format.Time;

public class MoreDateUtils {

	private static final String TAG = "MoreDateUtils";

	/**
	 * This method checks if a time is within one day after the epoch
	 * regardless of time zone.
	 * 
	 * @param time Time in millis.
	 * @return True if time < 86400000. 
	 * Returns false otherwise.
	 */
	public static boolean isNearEpoch(long time) {
		// Negative times also count as near the epoch.
		return time < DateUtils.DAY_IN_MILLIS;
	}
	
    /**
     * This method checks if a time is midnight. 
     * 
     * @param time Time in millis.
     * @return True if timestamp's time is midnight, false otherwise.
     */
    public static boolean isMidnight(long time) {
        // Only the hour, minute and second in the default zone are compared. Milliseconds are
        // ignored, so 00:00:00.500 also counts as midnight.
        Time comp1 = new Time();
        comp1.hour = 0;
        comp1.minute = 0;
        comp1.second = 0;
        
        Time comp2 = new Time();
        comp2.set(time);

        return comp1.hour == comp2.hour && comp1.second == comp2.second && comp1.minute == comp2.minute;
    }

    /**
     * Check if a timestamp is today or tomorrow in the local timezone
     * @param time timestamp to check
     * @return true if timestamp is today or tomorrow in the local timezone
     */
    public static boolean isTodayTomorrow(long time)
    {
        if(DateUtils.isToday(time))
        {
            return true;
        }
        Time tomorrowTime=new Time();
        tomorrowTime.set(time);
        // Stepping back one day and landing on today means the timestamp falls tomorrow.
        tomorrowTime.monthDay=tomorrowTime.monthDay-1;
        tomorrowTime.normalize(true);
        long tomorrowToday=tomorrowTime.toMillis(true);
        return DateUtils.isToday(tomorrowToday);
    }
    
    /**
     * Convert a timestamp to midnight on its day
     * @param time
     * @return
     */
    public static long toMidnight(long time) {
    	Time reset = new Time();
    	reset.set(time);
    	reset.hour = 0;
    	reset.minute = 0;
    	reset.second = 0;
    	return reset.toMillis(false);
    }
    
    public static String getDayOfMonthSuffix(int n) {
        if ((n < 1) || (n > 31))
            throw new IllegalArgumentException("illegal day of month: " + n);
        // 11, 12 and 13 take "th" even though they end in 1, 2 and 3.
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
        case 1:
            return "st";
        case 2:
            return "nd";
        case 3:
            return "rd";
        default:
            return "th";
        }
    }
    
    
}
