/*
 * Reschedules the repeating alarm that refreshes all agenda widgets, and carries out the refresh
 * when it fires. scheduleAlarms reads the update interval and the wakelock preference, and anchors
 * the first trigger one interval after the "lastAlarm" time kept in the "AlarmHelper" preferences.
 * doAlarmActions logs the update time and hands an update-all intent to UpdateService.
 */
package com.fenrevel.agenda.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.service.UpdateService;
import com.fenrevel.agenda.util.AWPreferenceUtils;
import com.fenrevel.agenda.util.SDLogWriter;

public class AgendaAlarmListener implements AlarmHelper.AlarmListener {
	private static final String TAG = "AlarmListener";
	
	@Override
	public void scheduleAlarms(AlarmManager am, PendingIntent pi, Context context) {
		
		long interval = AWPreferenceUtils.getUpdateFrequencyInMillis(context);
		
		SharedPreferences scheduler = context.getSharedPreferences("AlarmHelper", Context.MODE_PRIVATE);
		SharedPreferences widgetPrefs = AWPreferenceUtils.fetchPreferences(context, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
		
		boolean useWakeLocks = widgetPrefs.getBoolean(context.getString(R.string.refresh_with_wakelock_uri), false);
		long lastUpdated = scheduler.getLong("lastAlarm", 0L);
		// With no stored "lastAlarm" this sum is just the interval counted from the epoch, a time
		// long past, so the first alarm is delivered as soon as it is set.
		long nextAlarm = lastUpdated + interval;
		
		// Records now plus the interval, not the trigger computed above.
		scheduler.edit().putLong("nextAlarm", System.currentTimeMillis()+interval).commit();
		
		// RTC alarms wait until the device is awake and inexact ones may be batched; RTC_WAKEUP
		// with setRepeating wakes the device at each trigger.
		if (!useWakeLocks) {
		  am.setInexactRepeating(AlarmManager.RTC, nextAlarm, interval, pi);
		} else {
	      am.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarm, interval, pi);
		}
	}

	@Override
	public void doAlarmActions(Context context) {
		long updateFrequency = AWPreferenceUtils.getUpdateFrequency(context);
		SharedPreferences cachePrefs = AWPreferenceUtils.fetchPreferences(context, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
		SDLogWriter.writeUpdateTime(cachePrefs, updateFrequency);
		Intent updateIntent = new Intent("com.fenrevel.agenda.ACTION_UPDATE_ALL_WIDGETS");
		UpdateService.startUpdating(context, updateIntent, null);
	}

	@Override
	public long getMaxAge() {
		// Six hours, 21,600,000 ms.
		return DateUtils.HOUR_IN_MILLIS*6;
	}

}
