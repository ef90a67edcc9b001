package com.evvefen.android.domain;

import android.text.format.DateUtils;

public enum DurationType
{
	ALL_DAY_DURATION_ONE,	
	ALL_DAY_DURATION_MULTI,
	ALL_DAY_DURATION_ZERO,
	DURATION_MULTI_DIFF_TIME,
	STANDARD;

	public static DurationType getEventDurationType(long startMillis, long endMillis, boolean allDay)
	{
		DurationType durationType;

		// Exactly 86,400,000 ms, or one millisecond more, counts as a single all-day day.
		if(allDay && ((endMillis - startMillis) == DateUtils.DAY_IN_MILLIS || (endMillis - startMillis) == 86400001L))		//exactly 24 hours, or 24 hours and one millisecond
		{		
			//if it is exactly 24 hours for an all day event, we should label it 24 hours as well
			durationType = ALL_DAY_DURATION_ONE;	
		}
		else if(allDay && (((endMillis - startMillis) + 1) == DateUtils.DAY_IN_MILLIS))	//one millisecond short of 24 hours, we add one millisecond to get a full 24 hours
		{
			// 86,399,999 ms, ending at 23:59:59.999, also counts as one day.
			durationType = ALL_DAY_DURATION_ONE;
		}
		else if(endMillis == startMillis)	//if the beginning and end times are the same, the duration is zero
		{	
			// Zero length is matched whether or not the event is all-day.
			durationType = ALL_DAY_DURATION_ZERO;
		}
		else if((endMillis - startMillis)%DateUtils.DAY_IN_MILLIS == 0 && allDay)
		{
			// Whole-day multiples, for example 172,800,000 ms, are two days.
			durationType = ALL_DAY_DURATION_MULTI;
		}
		else if(((endMillis - startMillis) + 1)%DateUtils.DAY_IN_MILLIS == 0 && allDay)
		{
			// One millisecond short of a multiple, for example 172,799,999 ms, is still two days.
			durationType = ALL_DAY_DURATION_MULTI;
		}
		else if((endMillis - startMillis) > DateUtils.DAY_IN_MILLIS)
		{
			// Only non-all-day spans longer than one day reach this branch.
			durationType = DURATION_MULTI_DIFF_TIME;
		}
		else 
			durationType = STANDARD;

		return durationType;
	}
}
