package com.fenrevel.agenda.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Owns the repeating refresh alarm. The listener sets its times; when the alarm fires, the
 * receiver records the time as "lastAlarm" in the preferences file "AlarmHelper" and lets the
 * listener act.
 */
public class AlarmHelper {

	public interface AlarmListener {
		void scheduleAlarms(AlarmManager alarmManager, PendingIntent pendingIntent, Context context);

		void doAlarmActions(Context context);

		long getMaxAge();
	}

	private static AlarmListener sListener = new AgendaAlarmListener();

	private static PendingIntent getPendingIntent(Context context, int flags) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		return PendingIntent.getBroadcast(context, 0, intent, flags);
	}

	public static void scheduleAlarms(AlarmListener listener, Context context) {
		sListener = listener;
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		listener.scheduleAlarms(alarmManager, getPendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT), context);
	}

	public static void cancelAlarms(Context context) {
		PendingIntent pendingIntent = getPendingIntent(context, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
			pendingIntent.cancel();
		}
	}

	/**
	 * Sets the alarm again when none is set, or when the last one fired longer ago than the
	 * listener's maximum age.
	 */
	public static void registerAlarm(Context context) {
		long lastAlarm = context.getSharedPreferences("AlarmHelper", Context.MODE_PRIVATE).getLong("lastAlarm", 0L);
		if (getPendingIntent(context, PendingIntent.FLAG_NO_CREATE) == null
				|| System.currentTimeMillis() - lastAlarm > sListener.getMaxAge()) {
			scheduleAlarms(sListener, context);
		}
	}

	public static class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences preferences = context.getSharedPreferences("AlarmHelper", Context.MODE_PRIVATE);
			preferences.edit().putLong("lastAlarm", System.currentTimeMillis()).commit();
			sListener.doAlarmActions(context);
		}
	}
}
