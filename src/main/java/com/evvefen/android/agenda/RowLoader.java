/*
 * Builds the agenda rows for one widget instance by gathering tasks, contact birthdays,
 * anniversaries and calendar events into the shared mRows list, then sorting and trimming it.
 * getRows and getRowsForTimePeriod start with a fresh mRows and each loader appends to it. The
 * filters in getEvents and sort act on everything gathered so far, so the load order matters.
 * initProvidersAndPreferences decides two things: whether calendar services get the instance id or
 * 0, and whether task and anniversary settings come from instance or default preferences. The
 * current time is captured once, in the constructor, and anchors start-of-window and midnight
 * values.
 */
package com.evvefen.android.agenda;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.evvefen.android.agenda.model.RowFilter;
import com.evvefen.android.agenda.model.SortFlags;
import com.evvefen.android.agenda.service.AbstractEventProviderService;
import com.evvefen.android.agenda.service.EventProviderServiceFactory;
import com.evvefen.android.agenda.util.MoreDateUtils;
import com.evvefen.android.agenda.util.PreferenceUtils;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.provider.ContactAnniversaryService;
import com.evvefen.android.provider.ContactBirthdaysService;
import com.evvefen.android.provider.CustomContactAnniversaryService;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.service.TaskProviderService;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.TaskProviderServiceFactory;
import com.evvefen.android.provider.task.TaskProviderUtils;
import com.threefiftynice.android.preference.ListPreferenceMultiSelect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

public class RowLoader {

	private static final String TAG = "RowLoader";
	private static final boolean LOG = false;

	protected Context mContext;
	protected SharedPreferences mSharedPreferences;
	protected int mInstanceId;
	Uri mContentUri;
	/**
	 * Set in initProvidersAndPreferences. These choose instance or default preferences for
	 * anniversary, calendar and task settings.
	 */
	private boolean mIndependentAnniversaries;
	private boolean mIndependentCalendars;
	private boolean mIndependentTasks;
	/**
	 * Set once by setTime in the constructor. getStartTime and getMidnight measure from it, not
	 * from the time of each load.
	 */
	private Time mTime;
	List<CalendarProvider> mCalendarProviders;
	/**
	 * Holds one event service per enabled calendar provider, built by initProviderCache. getEvents
	 * and hasBusyBits query them in list order.
	 */
	List<AbstractEventProviderService> mServiceCache;
	protected List<DateRow> mRows;

	public RowLoader(Context context, SharedPreferences sharedPreferences, int instanceId, Uri contentUri) {
		this.mContext = context;
		this.mSharedPreferences = sharedPreferences;
		this.mInstanceId = instanceId;
		this.mContentUri = contentUri;
		mTime = new Time();
		mRows = new ArrayList<DateRow>();
		setTime();
		initProvidersAndPreferences();
	}

	public void initProvidersAndPreferences() {
		mCalendarProviders = PreferenceUtils.getCalendarProvidersFromPreferences(mContext.getApplicationContext());
		// The cache is replaced here before setCalendarsIndependent fills it, so re-running this
		// method drops services from an earlier call.
		mServiceCache = new ArrayList<AbstractEventProviderService>();
		SharedPreferences sharedPref = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(
				mContext, mInstanceId);
		setCalendarsIndependent(PreferenceUtils.useIndependentCalendars(mContext, sharedPref));
		setTasksIndependent(PreferenceUtils.useIndependentTasks(mContext, sharedPref));
		setAnniversariesIndependent(PreferenceUtils.useIndependentAnniversaries(mContext, sharedPref));
	}

	public void setAnniversariesIndependent(boolean independent) {
		mIndependentAnniversaries = independent;
	}

	public void setCalendarsIndependent(boolean independent) {
		this.mIndependentCalendars = independent;

		int id;
		if (mIndependentCalendars) {
			id = mInstanceId;
		} else {
			id = 0;
		}
		// Each call adds one service per provider to mServiceCache. With shared calendars the
		// services get id 0 instead of the instance id.
		initProviderCache(id);
	}

	private void initProviderCache(int id) {
		if (mCalendarProviders.size() > 0) {
			for (int i = 0; i < mCalendarProviders.size(); i++) {
				mServiceCache.add(EventProviderServiceFactory.getEventProviderService(mContext, mSharedPreferences, id,
						mCalendarProviders.get(i)));
			}
		}
	}

	public void setTasksIndependent(boolean independent) {
		this.mIndependentTasks = independent;
	}

	private String[] getTags(TaskProvider taskProvider, SharedPreferences taskSharedPreferences) {
		String tagPreferenceKey = TaskProviderUtils.getTaskTagPreferenceKey(taskProvider);
		// A missing key yields the empty string, which is then parsed like any stored value.
		Object object = taskSharedPreferences.getString(tagPreferenceKey, "");
		String[] storedValues = null;
		if (object != null) {
			storedValues = ListPreferenceMultiSelect.parseStoredValue(object.toString());
		}
		return storedValues;
	}

	/**
	 * Adds rows from every checked task provider, then prunes all of mRows. Rows after endDate go,
	 * undated rows near the epoch go unless displayNoLimits is set, and dated rows before
	 * startDate go when ongoing items are hidden. For example, with showOngoing false a task due
	 * yesterday is removed, while an undated task survives only if displayNoLimits is true.
	 */
	private void getTasks(long startDate, long endDate, boolean displayNoLimits) {
                long timeBefore;
		if (LOG) {
                    Log.d(TAG, "start getTasks");
                    timeBefore = System.currentTimeMillis();
		} else {
                    timeBefore = 0;
                }
		// When unset, task color defaults to Color.RED and ongoing items default to shown.
		int colour = mSharedPreferences.getInt(mContext.getString(R.string.ssi_gtask_colour_uri),
				Color.RED);
		boolean showOngoing = mSharedPreferences.getBoolean(
				mContext.getString(R.string.show_ongoing_and_overdue_uri), true);
		SharedPreferences taskSharedPreferences;
		// Checked providers and their tags come from the instance's preferences when tasks are
		// independent, otherwise from the default preferences. Color and the ongoing setting
		// always come from mSharedPreferences.
		if (mIndependentTasks) {
			taskSharedPreferences = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(
					mContext, mInstanceId);
		} else {
			taskSharedPreferences = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(
					mContext, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
		}

		List<TaskProvider> enabledProviders = TaskProviderUtils.getCheckedTaskProviders(taskSharedPreferences);

		for (TaskProvider provider : enabledProviders) {
			TaskProviderService service = TaskProviderServiceFactory.getTaskProviderService(mContext,
					mSharedPreferences, provider);
                        service.setColor(colour);
			service.setNoDateTasks(displayNoLimits);

			String[] tags = getTags(provider, taskSharedPreferences);
			mRows.addAll(service.getTasks(tags));
		}


		//post-process our rows
		Iterator<DateRow> iterator = mRows.iterator();
		// The loop runs over all of mRows, not only the task rows just added.
		while (iterator.hasNext()) {
			DateRow row = iterator.next();
			// remove row if it doesn't fit within the date range we need
			if (row.date > endDate) {
				iterator.remove();
			}
			// unless we need to display undated tasks, remove all of
			// our undated rows
			if (!displayNoLimits && MoreDateUtils.isNearEpoch(row.date)) {
				iterator.remove();
			}
			// if we're not building an ongoing module, remove any
			// tasks between the days that are now, not in the future
			if (row.date < startDate && !MoreDateUtils.isNearEpoch(row.date) && !showOngoing) {
				iterator.remove();
			}
		}

				if (LOG) {
                                    Log.d(TAG, "getTasks took:" + (System.currentTimeMillis() - timeBefore));
                                    timeBefore = System.currentTimeMillis();
				}
	}

	private void getTasks(long startDate, long endDate, EnumSet<RowFilter> flags) {
		boolean displayNoLimits = flags.contains(RowFilter.NO_DEADLINE_TASKS);
		getTasks(startDate, endDate, displayNoLimits);
	}

    /**
     * Returns true as soon as one calendar service reports busy time. Otherwise it loads tasks
     * without undated ones, then birthdays, anniversaries and custom anniversaries, stopping at
     * the first step after which mRows is non-empty. Each step appends to mRows, so rows already
     * in it also count.
     */
    public boolean hasBusyBits(long start, long end) {
        boolean hasBusyBits =  false;
        for (AbstractEventProviderService service : mServiceCache) {
            if (service.hasBusyBits(start, end)) {
                return true;
            }
        }

        getTasks(start, end, false);
        if (mRows.size() > 0) {
            hasBusyBits = true;
        } else {
            getBirthdays(start, end);
            if (mRows.size() > 0) {
                hasBusyBits = true;
            } else {
                getAnniversaries(start, end);
                if (mRows.size() > 0) {
                    hasBusyBits = true;
                } else {
                    getCustomAnniversaries(start, end);
                    if (mRows.size() > 0) {
                        hasBusyBits = true;
                    }
                }
            }
        }

        return hasBusyBits;
    }

        /**
         * Appends events from every cached service, passing limit and selectionSql through. It
         * then applies the duplicate and ongoing filters to all of mRows, including tasks and
         * anniversaries loaded earlier.
         */
        private void getEvents(String selectionSql, long startDate, long endDate,
                               int limit) {

                boolean showOngoing = mSharedPreferences.getBoolean(
                                                                    mContext.getString(R.string.show_ongoing_and_overdue_uri), true);
                boolean showDuplicatesOnce= mSharedPreferences.getBoolean(
                                                                    mContext.getString(R.string.show_duplicates_once_uri), true);

                long timeBefore;
                if (LOG) {
                    timeBefore = System.currentTimeMillis();
                } else {
                    timeBefore = 0;
                }

                Iterator<AbstractEventProviderService> iterator = mServiceCache.iterator();
			while (iterator.hasNext()) {
				AbstractEventProviderService service = iterator.next();
                                try {
                                        mRows.addAll(service.getEvents(startDate, endDate, limit,
                                                                               selectionSql));
                                } catch (Exception e) {
                                        // Skip this calendar and keep loading
                                        // the others.
                                        Log.d(TAG, "some error stopped events from being loaded");
                                        e.printStackTrace();
                                }
			}

			if(LOG) {
                            Log.d(TAG, "getEvents took:" + (System.currentTimeMillis() - timeBefore));
                            timeBefore = System.currentTimeMillis();
			}
			
			// Filter out duplicate entries
			if(showDuplicatesOnce) {
				// Keeps the first of each group of rows that DateRow.equals treats as equal, in
				// their original order. contains scans the copy, so the cost grows with the square
				// of the row count.
				ArrayList<DateRow> workCopy = new ArrayList<DateRow>();
				Iterator<DateRow> iter = mRows.iterator();
				while (iter.hasNext()) {
					DateRow row = iter.next();
					if (!workCopy.contains(row)) {
						workCopy.add(row);
					}
				}
				mRows.clear();
				mRows.addAll(workCopy);
			}
			
			// Filter out any ongoing entrys
			if(!showOngoing) {
				// When ongoing items are hidden, rows at or after endDate are dropped, and so are
				// rows before startDate unless they are near the epoch. For a window starting
				// today at 00:00, an event that started yesterday is removed.
				Iterator<DateRow> iter = mRows.iterator();
				while (iter.hasNext()) {
					DateRow row = iter.next();
					if (row.date < endDate) {
						if (row.date < startDate) {
							// permit those few rows which occur near epoch, e.g. 01/01/70
							if (! (MoreDateUtils.isNearEpoch(row.date) || showOngoing)) {
								iter.remove();
							}
						}
					} else {
						iter.remove();
					}
				}
			}

        }

        /**
         * Sorts mRows by DateRow's natural order, then handles undated tasks (type TASK with a
         * date near the epoch). Without NO_DEADLINE_TASKS they are removed. With it and
         * NO_DATE_TO_BOTTOM they move to the end in sorted order. With it but without
         * NO_DATE_TO_BOTTOM they stay where sorting put them.
         */
        private void sort(EnumSet<RowFilter> flags, EnumSet<SortFlags> sortFlags) {

                long timeBefore;
		if (LOG) {
                    timeBefore = System.currentTimeMillis();
		} else {
                    timeBefore = 0;
                }

		Collections.sort(mRows);
		// The size is taken once after sorting. The scan only collects rows and changes mRows
		// afterwards, so the index bound stays valid.
		int numDateRows = mRows.size();
		
		// Move all no-date tasks to the end
		boolean noDateToBottom = sortFlags.contains(SortFlags.NO_DATE_TO_BOTTOM);
		boolean noDeadlineTasks = flags.contains(RowFilter.NO_DEADLINE_TASKS);
		
		if(noDateToBottom || !noDeadlineTasks) {
                    int i = 0;
                    List<DateRow> noDateRows = new ArrayList<DateRow>();
                    while (i < numDateRows) {
			if (MoreDateUtils.isNearEpoch(mRows.get(i).date)) {
                            if (mRows.get(i).type == RowType.TASK) {
                                noDateRows.add(mRows.get(i));
                            }
			}
                        i++;
                    }
                    mRows.removeAll(noDateRows);
		
                    if (noDeadlineTasks) {
                        mRows.addAll(noDateRows);
                    }
		}
				if (noDeadlineTasks) {
                                    if (LOG) {
					Log.d(TAG, "showNoDeadlineTasks is true");
                                    }
				}
				if (LOG) {
                                    Log.d(TAG, "sort took:" + (System.currentTimeMillis() - timeBefore));
				}
        }

	/**
	 * Reads the boolean at the given string-resource key, defaulting to false. It uses the
	 * instance's preferences when anniversaries are independent, otherwise the default ones.
	 */
	private boolean useAnniversaryType(int anniversaryResId) {
		boolean use = false;
		if (mIndependentAnniversaries) {
			use = SharedPreferencesManager.getSharedPreferencesManager()
					.getSharedPreferences(mContext, mInstanceId)
					.getBoolean(mContext.getString(anniversaryResId), false);
		} else {
			use = SharedPreferencesManager.getSharedPreferencesManager()
					.getSharedPreferences(mContext, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID)
					.getBoolean(mContext.getString(anniversaryResId), false);
		}
		return use;
	}
	
	private void getBirthdays(long startDate, long endDate) {
		boolean use = useAnniversaryType(R.string.show_contact_birthdays_uri);
		// Contact birthdays need ECLAIR or later; older systems get no rows.
		if (use && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			ContactBirthdaysService service = new ContactBirthdaysService(mContext, mSharedPreferences);
			String accountString = mSharedPreferences.getString(
					mContext.getString(R.string.birthday_account_uri),
					mContext.getString(R.string.birthday_account_all));
			// The account setting holds type and name joined by five underscores: type lands at
			// index 0 and name at index 1. With no separator, both stay the all-accounts string.
			String[] accounts = accountString.split("_____");
			String accountName = mContext.getString(R.string.birthday_account_all);
			String accountType = mContext.getString(R.string.birthday_account_all);
			if (accounts != null && accounts.length > 1) {
				accountName = accounts[1];
				accountType = accounts[0];
			}
			service.setAccountName(accountName);
			service.setAccountType(accountType);
			// The query starts at the midnight that opens startDate's day, not at startDate
			// itself.
			mRows.addAll(service.getEvents(getMidnight(startDate), endDate));
		}
	}

	private void getAnniversaries(long startDate, long endDate) {
		boolean use = useAnniversaryType(R.string.show_contact_anniversary_uri);
		if (use && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			ContactAnniversaryService service = new ContactAnniversaryService(mContext, mSharedPreferences);
			mRows.addAll(service.getEvents(getMidnight(startDate), endDate));
		}
	}

	private void getCustomAnniversaries(long startDate, long endDate) {
		boolean use = useAnniversaryType(R.string.show_custom_contact_anniversaries_uri);
		if (use && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			CustomContactAnniversaryService service = new CustomContactAnniversaryService(mContext, mSharedPreferences);
			mRows.addAll(service.getEvents(getMidnight(startDate), endDate));
		}
	}
	
	private long normalizeTime(long time, String future_refresh) {
		// Adds the stored number of whole days to time. For example, "7" gives time + 7 ×
		// 86,400,000 = time + 604,800,000 ms.
		return DateUtils.DAY_IN_MILLIS * Integer.parseInt(future_refresh) + time;
	}
	
	/**
	 * Returns midnight at the start of tomorrow in local time. Bumping monthDay past the month's
	 * end is normalized by toMillis, so 31 January becomes 1 February 00:00.
	 */
	public static long getMidnightTonight() {
     	Time midnightTonight = new Time();
    	midnightTonight.set(System.currentTimeMillis());
	    midnightTonight.hour = 0;
	    midnightTonight.second = 0;
	    midnightTonight.minute = 0;
	    midnightTonight.monthDay += 1;
	    return midnightTonight.toMillis(true);
	}

	// The number of days from today we wish to display. A value of 0 signifies
	// to show
	// rows up until the next midnight.
	private long getEndTime() {
		// The default "56" ends the window 56 days from now, and "0" ends it at the next midnight.
		// A non-numeric value makes parseInt throw NumberFormatException.
		long result = 0;
		long time = System.currentTimeMillis();
		String future_refresh = mSharedPreferences.getString((String) mContext.getResources().getText(
				R.string.future_refresh_uri), "56");
		int in = Integer.parseInt(future_refresh);
		if (in == 0) {
			result = getMidnightTonight();
		} else {
			result = normalizeTime(time, future_refresh);
		}
		return result;
	}

	/**
	 * Loads a fresh list over the preference-defined window in the order tasks, birthdays,
	 * anniversaries, custom anniversaries, events, then sorts it. numberOfRows is also each event
	 * service's limit. With 30 rows and numberOfRows 20 it returns a new list of the first 20;
	 * with 12 rows it returns mRows itself.
	 */
	public List<DateRow> getRows(int numberOfRows, String selectionSql, EnumSet<RowFilter> flags, 
			EnumSet<SortFlags> sortFlags) {
		mRows = new ArrayList<DateRow>();
        long startDate = getStartTime();
		long endDate = getEndTime();
		getTasks(startDate, endDate, flags);
		getBirthdays(startDate, endDate);
		getAnniversaries(startDate, endDate);
		getCustomAnniversaries(startDate, endDate);
		getEvents(selectionSql, startDate, endDate, numberOfRows);
		sort(flags, sortFlags);
		// Limit to the requested number of rows (undated tasks may add extra rows)
		int rowsSize = mRows.size();
		List<DateRow> mRowsFinal;
		if (rowsSize >= numberOfRows) {
			ArrayList<DateRow> list = new ArrayList<DateRow>();
			// Copying the subList gives a list independent of mRows, which the next load replaces.
			list.addAll(mRows.subList(0, numberOfRows));
			mRowsFinal = list;
		} else {
			mRowsFinal = mRows;
		}
		return mRowsFinal;
	}
	
	/**
	 * Loads only the kinds named in flags for the given window: tasks, birthdays and events, never
	 * anniversaries. Events get limit 0 and the result is not trimmed. The timing log here runs
	 * whatever LOG is set to.
	 */
	public List<DateRow> getRowsForTimePeriod(long beginTime, long endTime,
			String selectionSql, EnumSet<RowFilter> flags, EnumSet<SortFlags> sortFlags) {
		boolean disableDateTasksDefault = flags.contains(RowFilter.NO_DEADLINE_TASKS);
		boolean showAgenda = flags.contains(RowFilter.SHOW_EVENTS);
		boolean showToDo = flags.contains(RowFilter.SHOW_TASKS);
		boolean showBirthdays = flags.contains(RowFilter.SHOW_BIRTHDAYS);
                long timeBefore = System.currentTimeMillis();
		this.mRows = new ArrayList<DateRow>();
		if (showToDo) {
			getTasks(beginTime, endTime, disableDateTasksDefault);
		}
		if (showBirthdays) {
			getBirthdays(beginTime, endTime);
		}
		if (showAgenda) {
			getEvents(selectionSql, beginTime, endTime, 0);
		}
		sort(flags, sortFlags);
                Log.d(TAG, "sort:" + (System.currentTimeMillis() - timeBefore));
                timeBefore = System.currentTimeMillis();
		return mRows;
	}
	

	private long getStartTime() {
		long result = 0;
		String past_refresh = mSharedPreferences.getString((String) mContext.getResources().getText(
				R.string.past_refresh_uri), "0");
		// A past setting of "-1" starts the window at midnight of mTime's day. Any other value
		// starts it that many days before mTime, so the default "0" starts at the moment the
		// loader was built, and "2" gives mTime − 172,800,000 ms.
		if (Integer.parseInt(past_refresh) == -1) {
			result = getMidnight(0);
		} else {
			result = mTime.toMillis(true) - DateUtils.DAY_IN_MILLIS * Integer.parseInt(past_refresh);
		}
		return result;
	}
	
	/**
	 * Returns 00:00:00 local time on originalTime's day, or on mTime's day when originalTime is 0.
	 * Working on a copy leaves mTime unchanged.
	 */
	private long getMidnight(long originalTime) {
		Time midnight = new Time(mTime);
		if (originalTime != 0) {
			midnight.set(originalTime);
		}
		midnight.hour = 0;
		midnight.minute = 0;
		midnight.second = 0;
		long result = midnight.toMillis(true);
		return result;
	}

	@Override
	public String toString() {
		return "RowLoader{mContext=" + mContext + ", mSharedPreferences="
				+ mSharedPreferences + ", mInstanceId=" + mInstanceId
				+ ", mContentUri=" + mContentUri + ", mRows=" + mRows
				+ ", mTime=" + mTime + "}";
	}

	private void setTime() {
		// Captures the current time once; later loads reuse it, so a long-lived loader keeps
		// measuring from its creation.
		Calendar today = Calendar.getInstance();
		long nowMilis = today.getTimeInMillis();
		this.mTime.set(nowMilis);
	}
}
