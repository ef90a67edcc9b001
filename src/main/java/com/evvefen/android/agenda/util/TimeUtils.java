/*
 * Turns a millisecond difference into a countdown label in parentheses. The label is an amount
 * followed by an abbreviated unit string from app resources, optionally followed by a second
 * amount for what is left over. getCountdown calls getCountdownString for the largest unit the
 * difference reaches, then calls getRemainder and getCountdownString again for the leftover.
 * getTimeUnitString maps a unit constant to its resource through the Context passed to the
 * constructor. The static helpers compute differences and local midnights from the device clock.
 */
package com.evvefen.android.agenda.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.evvefen.android.agenda.R;

public class TimeUtils {

	public TimeUtils(SharedPreferences sharedPreferences, Context context){
		this.mSharedPreferences = sharedPreferences;
		this.mContext = context;
	}
	
	/**
	 * The constant values grow as the units shrink. getCountdownString compares a granularity
	 * against them, so a larger value allows finer units. They also index the rows of
	 * TIME_UNIT_STRING_RESOURCES.
	 */
	public static final int YEAR = 0;
	public static final int MONTH = 1;
	public static final int WEEK = 2;
	public static final int DAY = 3;
	public static final int HOUR = 4;
	public static final int MINUTE = 5;
	public static final int SECOND = 6;
	
	public static final int INDEX_ABBREVIATION = 0;
	public static final int INDEX_FULL = 1;
	public static final int INDEX_PLURAL = 2;
	
	/**
	 * Rows must stay in YEAR to SECOND order, and columns in INDEX_* order, because
	 * getTimeUnitString indexes them by those constants.
	 */
	public static int[][] TIME_UNIT_STRING_RESOURCES = 
		{{R.string.year_abbreviation, R.string.year, R.string.year_plural}, 
		 {R.string.month_abbreviation, R.string.month, R.string.month_plural},
		 {R.string.week_abbreviation, R.string.week, R.string.week_plural},
		 {R.string.day_abbreviation, R.string.day, R.string.day_plural},
		 {R.string.hour_abbreviation, R.string.hour, R.string.hour_plural},
		 {R.string.minute_abbreviation, R.string.minute, R.string.minute_plural},
		 {R.string.second_abbreviation, R.string.second, R.string.second_plural},
	};

	/**
	 * Returns what is left of the time after dividing by the largest unit it exceeds.
	 * @param millisUntilTime
	 * @return the remainder long
	 */
	public static long getRemainder(long millisUntilTime){
		// Uses strict >, unlike the >= in getCountdownString, so a value exactly equal to a unit
		// falls to the next smaller one; exactly one day goes to the hour branch and returns 0.
		// Example: 10 days exceeds a week, so 10 days % 7 days leaves 3 days.
		long remainder;
		if (millisUntilTime > 31449600000L){
			remainder = millisUntilTime % 31449600000L;
		}
		else if (millisUntilTime > 2620800000L){
			remainder =  millisUntilTime % 2620800000L;
		}
		else if (millisUntilTime > DateUtils.WEEK_IN_MILLIS){
			remainder = millisUntilTime % DateUtils.WEEK_IN_MILLIS;
		}
		else if (millisUntilTime > DateUtils.DAY_IN_MILLIS){
			remainder = millisUntilTime % DateUtils.DAY_IN_MILLIS;
		}
		else if (millisUntilTime > DateUtils.HOUR_IN_MILLIS){
			remainder = millisUntilTime % DateUtils.HOUR_IN_MILLIS;
		}
		else if (millisUntilTime > DateUtils.MINUTE_IN_MILLIS){
			remainder = millisUntilTime % DateUtils.MINUTE_IN_MILLIS;
		}
		else {
			remainder = millisUntilTime % 1000L;
		}
		return remainder;
	}
	
	public static long getDifference(long then, long now){
		// The result is positive when then lies after now, which is the sign getCountdownString
		// needs to produce a label.
		return then - now;
	}
	
	SharedPreferences mSharedPreferences;
	Context mContext;
	
	/**
	 * Builds a countdown in parentheses, optionally followed by the remainder.
	 * @return the countdown, or an empty string if the difference is too small
	 */
	public String getCountdown(long difference, boolean remainder, int quotientGranularity, int remainderGranularity){
		// Example: for 3 days 5 hours with remainder true and remainder granularity HOUR, the day
		// quotient comes first. getRemainder then leaves 5 hours, and the hour string is appended
		// directly after the quotient. If the quotient is empty, an empty string is returned even
		// when a remainder exists.
		StringBuilder result = new StringBuilder();
		String quotient = getCountdownString(difference, quotientGranularity);
		if (!TextUtils.isEmpty(quotient)){
			result.append(" (");
			result.append(quotient);
			if (remainder){
				String remainderString = getCountdownString(getRemainder(difference), remainderGranularity);
				result.append(remainderString);
			}
			result.append(")");
		}
		return result.toString();
	}
	
	/**
	 * Any unit value outside YEAR to SECOND falls back to the second's abbreviation.
	 */
	private String getTimeUnitString(int timeUnit, int amount){
		String result;
		
		// Always uses the abbreviated unit name
		int index = 0;
		
		switch (timeUnit){
		case YEAR:
			result = mContext.getString(TIME_UNIT_STRING_RESOURCES[YEAR][index]);
			break;
		case MONTH:
			result = mContext.getString(TIME_UNIT_STRING_RESOURCES[MONTH][index]);
			break;
		case WEEK:
			result = mContext.getString(TIME_UNIT_STRING_RESOURCES[WEEK][index]);
			break;
		case DAY:
			result = mContext.getString(TIME_UNIT_STRING_RESOURCES[DAY][index]);
			break;
		case HOUR:
			result = mContext.getString(TIME_UNIT_STRING_RESOURCES[HOUR][index]);
			break;
		case MINUTE:
			result = mContext.getString(TIME_UNIT_STRING_RESOURCES[MINUTE][index]);
			break;
		case SECOND:
			result = mContext.getString(TIME_UNIT_STRING_RESOURCES[SECOND][index]);
			break;
		default:
			result = mContext.getString(TIME_UNIT_STRING_RESOURCES[SECOND][index]);
			break;
		}
		
		return result;
	}
	
	/**
	 * Returns the countdown string for a time difference.
	 * @param difference
	 * @param minGranularity
	 * @return the amount followed by its unit, or an empty string
	 */
	public String getCountdownString(long difference, int minGranularity){
		// Units of a day and larger are chosen whatever minGranularity is; hours, minutes and
		// seconds are chosen only when minGranularity is at least that unit's constant. Example:
		// 90 minutes with DAY matches no branch and returns empty, while with MINUTE it gives 1
		// hour, because the hour branch is reached first. Negative differences also return empty.
		long timePeriod;
		int timeUnit;
		
		if (difference >= 31449600000L){
			timePeriod = difference /31449600000L;
			timeUnit = YEAR;
		}
		else if (difference >= 2620800000L){
			timePeriod = difference /2620800000L;
			timeUnit = MONTH;
		}
		else if (difference >= DateUtils.WEEK_IN_MILLIS){
			timePeriod = difference /DateUtils.WEEK_IN_MILLIS;
			timeUnit = WEEK;
		}
		else if (difference >= DateUtils.DAY_IN_MILLIS){
			timePeriod = difference/DateUtils.DAY_IN_MILLIS;
			timeUnit = DAY;
		}
		else if (difference >= DateUtils.HOUR_IN_MILLIS && minGranularity >= HOUR){
			timePeriod = difference/DateUtils.HOUR_IN_MILLIS;
			timeUnit = HOUR;
		}
		else if (difference >= DateUtils.MINUTE_IN_MILLIS && minGranularity >= MINUTE){
			timePeriod = difference/DateUtils.MINUTE_IN_MILLIS;
			timeUnit = MINUTE;
		}
		else if (difference >= 1000L && minGranularity >= SECOND){
			timePeriod = difference/1000L;
			timeUnit = SECOND;
		}
		else{
			return "";
		}
		
		// The amount is truncated by integer division, so 13 days gives 1 week, and the unit
		// string is joined to it by concat with nothing between them.
		return String.valueOf(timePeriod).concat(getTimeUnitString(timeUnit, (int)timePeriod));
	}

	public static long getMidnightTonight(){
		// Moves to the start of the current local day, adds one to monthDay and lets toMillis
		// normalise any overflow, so the 31st rolls into the next month. Passing true makes
		// toMillis ignore the isDst field.
		Time t = new Time();
		t.set(System.currentTimeMillis());
		t.hour = 0;
		t.second = 0;
		t.minute = 0;
		t.monthDay = t.monthDay + 1;
		return t.toMillis(true);
	}
	
	public static long getMidnightYesterday(){
		// Clears the hour, minute and second without changing the day, so the result is the start
		// of the current local day. This is the same instant getMidnightTonight starts from before
		// adding a day.
		Time t = new Time();
		t.set(System.currentTimeMillis());
		t.hour = 0;
		t.second = 0;
		t.minute = 0;
		return t.toMillis(true);
	}
	
	private static final String TAG = "TimeUtils";
}
