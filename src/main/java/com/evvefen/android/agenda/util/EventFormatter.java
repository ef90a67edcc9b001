/*
 * Builds the time and label text for agenda rows (events, tasks, birthdays and anniversaries),
 * using display options read from SharedPreferences once, at construction. getRowTime picks a 12-
 * or 24-hour flag set and sends each row, by row type and event duration type, to a per-case
 * method; several of these are abstract and left to subclasses. Most paths end in
 * formatDateRangeWithDateUtils, which chooses start-only, end-only or full-range text and formats
 * it in the home time zone or the row's zone, with a separate path below Gingerbread. One
 * StringBuilder/Formatter pair is reused by every call, so an instance should format on one thread
 * at a time. initPreferences runs inside the constructor before mTime, timeUtils and the formatter
 * exist, so an override must not touch those fields.
 */
package com.evvefen.android.agenda.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.evvefen.android.agenda.R;
import com.evvefen.android.agenda.preference.TextFormatPreferenceSet;
import com.evvefen.android.domain.AbstractContactData;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.domain.UserAnniversary;
import com.evvefen.android.preference.TextFormat;
import com.evvefen.android.provider.calendar.model.Event;
import com.evvefen.android.provider.task.Task;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.impl.AstridTask;
import com.evvefen.android.provider.task.impl.PocketInformantTask;

import java.util.Formatter;
import java.util.Locale;

public abstract class EventFormatter {

    protected static final String TAG = "AWformatter";
    private static final boolean LOG = false;

    /**
     * Set once in the constructor and not refreshed, so getDuration measures against the moment
     * this formatter was created, not the moment of each call.
     */
    protected Time mTime;
    protected boolean useTodayTomorrow;
    /**
     * Selects DateUtils.FORMAT_24HOUR or FORMAT_12HOUR in getRowTime, and the "kk:mm" or "h:mmaa"
     * pattern in getStandardTime.
     */
    public boolean m24HourTime;
    
    protected boolean mUseCalendarColorForText;
    protected boolean mShowLocation;
    protected String mBirthdayText;
    protected String mAnniversaryText;
    /**
     * Put in front of end-only times and before the end date of multi-day text.
     */
    protected String mMultidayEndText;
    protected String mAnniversaryFormat;
    protected boolean mAstridOldVersion;
    
    TimeUtils timeUtils;

    private String mToday;
    private String mTomorrow;
    
    /**
     * Output buffer for mFormatter; DateUtils.formatDateRange appends into it, so it is cleared at
     * the start of each formatDateRangeWithDateUtils call, or earlier results would pile up in the
     * returned text.
     */
    private StringBuilder mStringBuilder;
    private Formatter mFormatter;
    /**
     * When true, the Gingerbread-and-later paths format in mHomeTz instead of the zone passed in;
     * the older paths ignore both.
     */
    protected boolean mUseHomeTz;
    protected String mHomeTz;
    
    private Context mContext;
    private SharedPreferences mPreferences;

    /**
     * Describes a way of formatting Row start/end times
     * 
     */
    public EventFormatter(Context context, SharedPreferences preferences) {
        super();
        
        // save the context
        mContext = context;
        
        // shared prefs
        mPreferences = preferences;
        
        // Must come before the other setup: getDuration and the formatting helpers read the
        // preference fields it fills.
        initPreferences();

        mTime = new Time();
        mTime.set(System.currentTimeMillis());
        
        timeUtils = new TimeUtils(mPreferences, mContext);
        
        mStringBuilder = new StringBuilder(50);
        // Uses the default locale at construction time; a later locale change is not picked up by
        // this instance.
        mFormatter = new Formatter(mStringBuilder, Locale.getDefault());
    }

    
    /**
     * Returns a string like "10 days" or "2 hrs"
     * @param epoch
     * @return
     */
    protected String getCountdown(long epoch, boolean useTimeOfDay, int secondsSize, int minutesSize) {
        // With useTimeOfDay the difference is taken from the current instant; without it, from the
        // value TimeUtils.getMidnightYesterday returns, so the time of day at the moment of the
        // call drops out.
        long diff=0;
        if (useTimeOfDay) {
        	diff = TimeUtils.getDifference(epoch, System.currentTimeMillis());
        }
        else {
        	diff = TimeUtils.getDifference(epoch, TimeUtils.getMidnightYesterday());
        }
        return timeUtils.getCountdown(diff, useTimeOfDay, secondsSize, minutesSize);
    }


	protected Context getContext() {
		return mContext;
	}


	/**
	 * Each key is a string resource resolved at read time. Flags default to false, except the
	 * today/tomorrow flag, which defaults to true. The home zone defaults to the device's current
	 * zone, and the three texts fall back to their string resources.
	 */
	protected void initPreferences() {

		mShowLocation = mPreferences.getBoolean(mContext.getResources().getString(R.string.location_uri), false);
		m24HourTime = mPreferences.getBoolean(mContext.getResources().getString(R.string.time_format_24_uri), false);
		mUseCalendarColorForText = mPreferences.getBoolean(mContext.getResources().getString(R.string.use_calendar_colour_uri), false);

		mAstridOldVersion = mPreferences.getBoolean(mContext.getResources().getString(R.string.astrid_old_version_uri), false);
		
		useTodayTomorrow=mPreferences.getBoolean(mContext.getString(R.string.use_today_string_uri), true);
		
		mUseHomeTz=mPreferences.getBoolean(mContext.getString(R.string.use_home_timezone_uri),false);
		mHomeTz=mPreferences.getString(mContext.getString(R.string.home_timezone_uri), Time.getCurrentTimezone());
		
		mToday=mPreferences.getString(mContext.getString(R.string.today_string_uri), mContext.getString(R.string.today_string_default));
		mTomorrow=mPreferences.getString(mContext.getString(R.string.tomorrow_string_uri), mContext.getString(R.string.tomorrow_string_default));
		mMultidayEndText=mPreferences.getString(mContext.getString(R.string.multi_day_last_day_text_uri), mContext.getString(R.string.multi_day_last_day_text_default));
	}


	protected SharedPreferences getPreferences() {
		return mPreferences;
	}

	/**
	 * Returns the location of an event row. Returns an empty string if the row is not an event or has no location
	 * @param row
	 * @return
	 */
	protected CharSequence getLocation(DateRow row) {
		// Non-event rows, a null location and a blank location all give ""; a non-blank location
		// is returned untrimmed, so "  Room 4 " comes back with its spaces.
		String location = row.type == RowType.EVENT ?
			(((Event)row).location != null && !((Event)row).location.trim().equals("") ?
					((Event)row).location : "") : "";
		return location;
	}

	/**
	 * Returns a Spannable like (%a) or (95) or (Best milestone)
	 * @param row
	 * @param displayName
	 * @return
	 */
	protected SpannableStringBuilder getAnnualPrefixSuffix(DateRow row, String displayName) {
		SpannableStringBuilder ss = new SpannableStringBuilder();
		
		String annualFormatted = "";
		
        try {
            Time birthday = new Time();
            // Rows dated within the first day after the epoch get no year count, and
            // annualFormatted stays "".
            if (!MoreDateUtils.isNearEpoch(row.date)) {
                birthday.parse3339(((AbstractContactData)row).eventDate);
                long diff = TimeUtils.getDifference(row.date, birthday.toMillis(true));
                // Integer division drops the fraction: a difference of 10958 days divided by a
                // 365-day YEAR_IN_MILLIS gives "30".
                annualFormatted = String.valueOf((diff / DateUtils.YEAR_IN_MILLIS));
            }
        }
        catch (Exception e) {
            Log.d(TAG, "could not parse birthday when formatting:");
            annualFormatted = "";
        }
		
		String rawPrefixSuffixString = "";
		
		// Only these three row types produce text; any other type returns an empty builder.
		if (row.type == RowType.BIRTHDAY) {
			// Default used when no format is stored under "birthday_text_format";
			// buildFormattedString receives the year count and display name for substitution.
			TextFormat defaultBirthdayFormat = new TextFormat("(%a)", mContext.getString(R.string.birthday_text_default), " %t");
			rawPrefixSuffixString = TextFormatPreferenceSet.buildFormattedString(mPreferences, defaultBirthdayFormat, "birthday_text_format",
					annualFormatted, displayName);
		}
		else if (row.type == RowType.ANNIVERSARY) {
			TextFormat defaultAnniversaryFormat = new TextFormat("(%a)", mContext.getString(R.string.anniversary_text_default), " %t");
			rawPrefixSuffixString = TextFormatPreferenceSet.buildFormattedString(mPreferences, defaultAnniversaryFormat, "anniversary_text_format",
					annualFormatted, displayName);
		}
		else if (row.type == RowType.USER_ANNIVERSARY) {
			// The row's own anniversaryType serves twice: as the default label and as the
			// replacement for every "%c" left in the built string.
			String customFormat = ((UserAnniversary)row).anniversaryType;
			TextFormat defaultCustomAnniversaryFormat = new TextFormat("(%a)", ((UserAnniversary)row).anniversaryType, " %t");
			rawPrefixSuffixString = TextFormatPreferenceSet.buildFormattedString(mPreferences, defaultCustomAnniversaryFormat, "custom_anniversary_text_format",
					annualFormatted, displayName)
					.replace("%c", customFormat);
		}
		
		ss.append(rawPrefixSuffixString);
		
		return ss;
		
	}
	
	/**
	 * Returns true if the given rawTaskTime is midnight and equals midnight of the day of dayTime. Returns false otherwise
	 * @param rawTaskTime
	 * @param dayTime
	 * @return
	 */
	protected boolean isMidnightTodayTask(long rawTaskTime, long dayTime) {
		// The first check requires a local time of exactly 00:00:00. The second compares with
		// dayTime's midnight: a raw time of 00:00 on the same day as a 14:30 dayTime gives true,
		// and 00:00 on the next day gives false.
		if (!MoreDateUtils.isMidnight(rawTaskTime)) {
			return false;
		}
		return MoreDateUtils.toMidnight(dayTime) == rawTaskTime ? true : false;
	}
	
	/**
	 * Returns the "Today" text if the timestamp is today, the "Tomorrow" text otherwise
	 * @param timestamp
	 * @return
	 */
	protected String getTodayTomorrow(long timestamp) {
		// Any timestamp that is not today, past or far future, gets the "Tomorrow" text.
		return DateUtils.isToday(timestamp) ? mToday : mTomorrow;
	}


	/**
	 * If the start is after mTime, gives whole days from start to end, truncated: 36 hours gives
	 * "1 days". Otherwise it counts days from mTime to the end, plus one, and only a count above 1
	 * returns text. An end 30 hours away gives 1+1 = "2 more days", and an end 10 hours away gives
	 * 1, which returns "".
	 */
	private String getDuration(long startTime, long endTime) {
		// days until start time?
		if (startTime > mTime.toMillis(true)) {
			long difference = endTime - startTime;
			long days = difference / DateUtils.DAY_IN_MILLIS;
			
			return days + " days";
		} else {
			int days = (int) ((endTime - mTime.toMillis(true)) / DateUtils.DAY_IN_MILLIS);
			
			if (++days > 1) {
				return days + " more days";
			}
		}
		return "";
	}


	/**
	 * Returns a string like "9am" or "10:45pm" for a task that has a time. Returns an empty string if the task has no time
	 * @param row
	 * @param mTimeFormat 
	 * @return
	 */
	protected CharSequence getTaskTime(Task row, int mTimeFormat) {
		Time hack=new Time();
		String taskTime="";
		
		if (row.taskProvider == TaskProvider.ASTRID) {
			// Probes one second past the due time: a due time of 23:59:59 lands on 00:00:00. With
			// the old-version flag this, or a near-epoch date, marks the task as having no time.
			hack.set(row.date + 1000);
			boolean isHackMidnight = mAstridOldVersion && (MoreDateUtils.isNearEpoch(row.date) || MoreDateUtils.isMidnight(hack.toMillis(false)));
			
			if ((mAstridOldVersion || AstridTask.hasDueTime(row.date)) && !isHackMidnight) {
				hack.set(row.date);
				// endTime is false, so formatDateRangeWithDateUtils takes the start-only branch;
				// hack.timezone is the device default zone of a new Time.
				taskTime = formatDateRangeWithDateUtils(row.date, row.date, false, mTimeFormat, hack.timezone, true, true);
			}
			// otherwise the task has no time
			return taskTime;
		} else if (row.taskProvider == TaskProvider.POCKET_INFORMANT) {
			// The provider's hasTime flag alone decides; hack was never set, but its timezone
			// field already holds the default zone.
			if (((PocketInformantTask)row).hasTime) {
				return formatDateRangeWithDateUtils(row.date, row.date, false, mTimeFormat, hack.timezone, true, true);
			}
			else {
				// has no time, return
				return taskTime;
			}
		} else if (!showTaskTime(row.taskProvider)) {
			return taskTime;
		} else {
			if (MoreDateUtils.isNearEpoch(row.date)) {
				return taskTime;
			}
			hack.set(row.date);
		}
		
		// all day task
		if (MoreDateUtils.isMidnight(hack.toMillis(false))) {
			return taskTime;
		}
		
		taskTime = formatDateRangeWithDateUtils(row.date, row.date, false, mTimeFormat, hack.timezone, true, true);
		
		return taskTime;
	}

	protected CharSequence getAllDayDurationZeroTime(DateRow row, int mTimeFormat, boolean startTime, boolean endTime) {
        String allDayTime="";
        
        // Nothing is produced unless startTime is set; endTime is passed as the combine flag, so
        // the full date-to-endDate range appears only when both are true.
        if(startTime) {
            Time hack = new Time();
            hack.set(row.date);
			allDayTime = formatDateRangeWithDateUtils(((Event)row).date, ((Event)row).endDate, endTime, mTimeFormat, hack.timezone,true, true);
		}
		return allDayTime;
	}


	protected CharSequence getStandardTime(Event row, int mTimeFormat, boolean startTime, boolean endTime, boolean combined) {
	    // Returns early so the builder and Time objects are not created when there is nothing to
	    // show.
	    if(!startTime && !endTime)  {
            return "";
        }

		SpannableStringBuilder ss = new SpannableStringBuilder();
		
		Time hack = new Time();
		hack.set(row.date);
		// Round-trips both instants through Time so they are read in the device default zone, and
		// hack keeps that zone for the call at the end.
		long millis = hack.toMillis(false);
		hack.set(row.endDate);
		long millEnd = hack.toMillis(false);
		
		// multi day text for old platforms, the result is not used
		if (row.startDay < row.endDay && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
		    String format = m24HourTime ? "kk:mm" : "h:mmaa";
		    if (startTime) {
				ss.append(DateFormat.format(format, millis).toString()); 
		    }
			if (combined && endTime) {
			    if(startTime) {
			        ss.append(" - ");
			    }
				ss.append(mMultidayEndText + DateFormat.format(format, millEnd).toString());
			}
			else if(!startTime && endTime) {
                ss.append(mMultidayEndText + DateFormat.format(format, millEnd).toString());
            }
		}
		
		// combined is passed as the combine flag, so a full range needs startTime, combined and
		// endTime. startTime alone gives the start time, and endTime alone gives mMultidayEndText
		// plus the end time.
		return formatDateRangeWithDateUtils(millis, millEnd, combined, mTimeFormat, hack.timezone, startTime, endTime);
	}

	/**
	 * The overload getRowTime calls for STANDARD events; subclasses decide how it maps onto the
	 * five-argument version.
	 */
	protected abstract CharSequence getStandardTime(Event row, int mTimeFormat, boolean startTime, boolean endTime);


	protected CharSequence getMultiDayDiffTime(DateRow row, int mTimeFormat, String dateFormat, String timeDivider, boolean combined, boolean startTime, boolean endTime) {
	    if(!startTime && !endTime) {
	        return "";
	    }
	    Event newRow=(Event)row;
		StringBuilder sb=new StringBuilder();

		// The start time uses getFormattedTime, which formats in the device default zone and
		// ignores mUseHomeTz.
		if (startTime) {
		    String timeStr=getFormattedTime(newRow.date, mTimeFormat);
		    sb.append(timeStr);
		}
		// The end part is built only when combined is set: startTime false, endTime true and
		// combined false returns "", even though the guard above passed.
		if (combined && endTime) {
            sb.append(" " + mMultidayEndText);
            // Order matters: a space, the multi-day text, the end date in dateFormat, timeDivider,
            // then the end time.
            String endDateStr=DateFormat.format(dateFormat, newRow.endDate).toString();
            sb.append(endDateStr);
		    sb.append(timeDivider);
            String endTimeStr=getFormattedTime(newRow.endDate, mTimeFormat);
            sb.append(endTimeStr);
		}
		return sb.toString();
	}


	protected abstract CharSequence getAllDayDurationMultiTime(DateRow row);


	/**
	 * Any provider not named here, including constants added to TaskProvider later, falls to
	 * default and shows no time.
	 */
	protected boolean showTaskTime(TaskProvider taskProvider) {
		switch (taskProvider) {
    		case ASTRID:
            case SSI_GTASK:
    	    case DATO_GTASK:
            case ASTRID_3:
    		case GOT_TO_DO:
    		case SPRINGPAD:
    		case GTO:
    		case CALENGOO:
    		case POCKET_INFORMANT:
    		case ULTIMATE_TODO:
    		case DTG_GTD:
            case ULTIMATE_TODO_TAB:
    		case DUE_TODAY:
    		    return true;
    		case TOUCHDOWN:
            case TOUCHDOWN_2:
            case TOUCHDOWN_TAB:
    		case NOTEPAD:
    		case TASK_SYNC:
    		    return false;
		    default:
		        return false;
		}
	}

    /**
     * Returns a string for the corresponding row. String does not end with "\n"
     * @param row
     * @param startTime
     * @param endTime 
     * @return
     */
    public CharSequence getRowTime(DateRow row, boolean startTime, boolean endTime) {
        // These flags go unchanged to DateUtils through the helper methods; FORMAT_SHOW_TIME plus
        // one of the hour flags.
        int format=DateUtils.FORMAT_SHOW_TIME;
        
        CharSequence text = "";
    
        if (m24HourTime) {
            format |= DateUtils.FORMAT_24HOUR;
        } else {
            format |= DateUtils.FORMAT_12HOUR;
        }

        // Events branch on durationType; a duration type not listed leaves "". Rows that are
        // neither events nor tasks also return "". startTime and endTime reach only the STANDARD
        // and DURATION_MULTI_DIFF_TIME cases.
        if (row.type == RowType.EVENT) {
            switch (((Event)row).durationType)
            {
                case STANDARD:
                    text = getStandardTime((Event)row, format, startTime, endTime);
                    break;
                
                case ALL_DAY_DURATION_ONE:
                    text = getAllDayTime(row, format);
                    break;
                
                case ALL_DAY_DURATION_ZERO:
                    text = getAllDayDurationZeroTime(row, format);
                    break;
    
                case ALL_DAY_DURATION_MULTI:
                    text=getAllDayDurationMultiTime(row);
                    break;
                    
                case DURATION_MULTI_DIFF_TIME:
                    text=getMultiDayDiffTime(row, format, startTime, endTime);
                    break;
            }
        }
        else if (row.type == RowType.TASK) {
            text = getTaskTime((Task)row, format);
        }
        
        return text;
    }

    /**
     * Return a string for the row of type. String does not end with "\n"
     * @param row
     * @param type
     * @param startTime
     * @param endTime
     * @return
     */
    public abstract Spannable createRowTimeDescription(DateRow row, long type, boolean startTime, boolean endTime);

    protected abstract CharSequence getMultiDayDiffTime(DateRow row, int format, boolean startTime, boolean endTime);

    protected abstract CharSequence getAllDayTime(DateRow row, int mTimeFormat);

    protected abstract CharSequence getAllDayDurationZeroTime(DateRow row, int mTimeFormat);
	
    /**
     * DateUtils.formatDateTime formats in the device default zone, so this path ignores mUseHomeTz
     * and any zone a caller holds.
     */
    protected String getFormattedTime(long millis, int timeFormatFlags) {
        return DateUtils.formatDateTime(mContext, millis, timeFormatFlags);
	}

	/**
	 * endTime here means "combine into one range" and eTime means "show the end". startTime with
	 * both gives the full range; startTime alone gives the start; eTime alone gives
	 * mMultidayEndText plus the end; otherwise "".
	 */
	public String formatDateRangeWithDateUtils(long startMillis, long endMillis, boolean endTime, int timeFormat, String timeZone, boolean startTime, boolean eTime) {
	    mStringBuilder.setLength(0);
	    
	    if(startTime && (endTime && eTime)) {
	        return getFullTime(startMillis, endMillis, timeFormat, timeZone);
	    }
	    else if(startTime){
	        return getStartTime(startMillis, timeFormat, timeZone);
	    }
	    else if(eTime){
	        return mMultidayEndText + getEndTime(endMillis, timeFormat, timeZone);   
	    }
	    else {
	        return "";
	    }
	}

	
	public String formatDateRangeWithFormatString(Event row, String mDateFormat, boolean combined) {
	    long startMillis = row.date;
	    long endMillis = row.endDate;
	    
		// Rows flagged by shouldOffset are shown with their stored all-day offset bounds instead
		// of date and endDate.
		if (row.shouldOffset()) {
			startMillis = row.mBeginAllDayOffset;
			endMillis = row.mEndAllDayOffset;
		}
		
		if (combined) {
			Time end = new Time();
			end.set(endMillis);
			
			// The OR is zero only when hour, minute and second are all zero. An end at exactly
			// local midnight is moved back one day, so an event ending at midnight after day 2
			// prints day 1 - day 2, not day 1 - day 3.
			if ((end.hour | end.minute | end.second) == 0) {
				end.monthDay -= 1;
				end.normalize(true);
			}
			
			endMillis = end.toMillis(true);
			return DateFormat.format(mDateFormat, startMillis).toString()  + " - " + DateFormat.format(mDateFormat, endMillis).toString();
		} else {
			return DateFormat.format(mDateFormat, startMillis).toString(); 
		}
	}
	
	/**
	 * Returns the formatted start time in the home timezone if mUseHomeTz is true. Otherwise, returns it
	 * in the given timezone
	 * @param startTime
	 * @return
	 */
	private String getStartTime(long startTime, int format, String timeZone) {
	    String result="";
	    // From Gingerbread on, formatDateRange is called with equal start and end to print one
	    // instant in a chosen zone. Older platforms fall back to getFormattedTime in the default
	    // zone.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
	    {
    	   if(mUseHomeTz) {
               result=DateUtils.formatDateRange(mContext, mFormatter, startTime, startTime, format, mHomeTz).toString();
           }
           else {
               result=DateUtils.formatDateRange(mContext, mFormatter, startTime, startTime, format, timeZone).toString();
           }
	   }
	   else {
           result=getFormattedTime(startTime, format);
	   }
	    
	    return result;
	}

	private String getEndTime(long endTime, int format, String timeZone) {
	    String result="";
        // Same zone choice and platform split as getStartTime, applied to the end instant.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
    	    if(mUseHomeTz) {
    	        result=DateUtils.formatDateRange(mContext, mFormatter, endTime, endTime, format, mHomeTz).toString();
    	    }
    	    else {
    	        result=DateUtils.formatDateRange(mContext, mFormatter, endTime, endTime, format, timeZone).toString();
    	    }
       }
       else {
           result=getFormattedTime(endTime, format);
	   }
	    
	    return result;
	}


	private String getFullTime(long startMillis, long endMillis, int format, String timeZone) {
        String result="";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            if(mUseHomeTz) {
                result=DateUtils.formatDateRange(mContext, mFormatter, startMillis, endMillis, format, mHomeTz).toString();
            }
            else {
                result=DateUtils.formatDateRange(mContext, mFormatter, startMillis, endMillis, format, timeZone).toString();
            }
        }
        else {
            // Below Gingerbread the range is formatted without a zone argument, so neither
            // mUseHomeTz nor timeZone has any effect.
            result=DateUtils.formatDateRange(mContext, startMillis, endMillis, format);
        }
        
        return result;
	}


}
