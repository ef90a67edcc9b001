/*
 * Turns broadcasts into widget refreshes. It reads the action and the optional widget id, then
 * either starts UpdateService for that one widget, has it update all widgets, or first changes
 * per-widget preferences (the layout toggle or the selected grid month) and then starts the
 * update. Unlock broadcasts check a global preference and, in the "sometimes" mode, the next alarm
 * time stored under the "AlarmHelper" preferences. Global preferences come from the default id,
 * and per-widget ones are fetched for the received id after the manager's cache is cleared.
 */
package com.fenrevel.agenda;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.evvefen.android.agenda.util.AgendaCommonHelpers;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.alarm.AlarmHelper;
import com.fenrevel.agenda.layout.impl.StaticGridAppWidgetLayoutBuilder;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.service.UpdateService;
import com.fenrevel.agenda.util.AWPreferenceUtils;

public class AgendaReceiver extends BroadcastReceiver {

	private static final String TAG = "AgendaReceiver";
	private static final String GTASKSTATUS = "gtaskstatus";
	@Override
	public void onReceive(Context c, Intent intent) {
		String action = intent.getAction();
		SharedPreferences globalSharedPreferences = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(c, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
		
		if(!TextUtils.isEmpty(action)) {
			// With no id extra this stays INVALID_APPWIDGET_ID, and preferences are still fetched
			// for that id; the calendar-list branch uses this value to choose between one widget
			// and all widgets.
			int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
			if(intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
				appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);		
			}
			SharedPreferencesManager.getSharedPreferencesManager().clearCache();
			SharedPreferences perWidgetSharedPreferences =  SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(c,appWidgetId);
			// Used only in the final log line; branches that start nothing set it to false.
			boolean updateServiceStarted = true;
			Log.d(TAG,"received:"+action);
			if(action.equals(AgendaConstants.Action.ACTION_UPDATE_WIDGET)) {   
				// Sets the global refresh-layout toggle, the one UpdateService reads and clears.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB 
						&& intent.hasExtra(AgendaConstants.Extra.EXTRA_RELOAD_LAYOUT)) { 
					
					// Only an extra that is true sets the toggle; an extra of false leaves
					// whatever value is already stored.
					if(intent.getBooleanExtra(AgendaConstants.Extra.EXTRA_RELOAD_LAYOUT, false))
						AgendaWidgetPreferenceHelper.setToggle(c, "should_refresh_layout", true);
				}
				UpdateService.startUpdateService(c.getApplicationContext(),appWidgetId);
			}else if(action.equals(Intent.ACTION_USER_PRESENT) 
					|| action.equals("com.teslacoilsw.widgetlocker.intent.UNLOCKED")) {
				AWPreferenceUtils.getUpdateFrequencyInMillis(c);
				SharedPreferences sharedPreferences = c.getSharedPreferences("AlarmHelper",0);
				// With no stored value the mode defaults to SOMETIMES.
				String updatePref = globalSharedPreferences.getString(c.getString(R.string.refresh_on_device_unlock_uri), AgendaConstants.REFRESH_ON_UNLOCK_SOMETIMES);
				boolean shouldUpdate=false;
				
				if(updatePref.equals(AgendaConstants.REFRESH_ON_UNLOCK_SOMETIMES) ) {
					long nextUpdateTime;
					// Example: nextAlarm 1000 and now 2000 gives an update and a re-registered
					// alarm. If nextAlarm was never stored it reads 0, so any later time triggers
					// an update.
					long lastAlarmTime = sharedPreferences.getLong("lastAlarm", 0);
					long now = System.currentTimeMillis();
					nextUpdateTime=sharedPreferences.getLong("nextAlarm", 0);
					shouldUpdate =  nextUpdateTime < now;

					Log.d(TAG,"\n lastAlarm:"+formatDate(lastAlarmTime)
							+"\n expectedNextUpdateTime:"+formatDate(nextUpdateTime)
							+"\n now:"+formatDate(now)
							+"\n expectedNextUpdateTime<now"+shouldUpdate);
					if(shouldUpdate) {
						 Log.d(TAG,"will update, resetting alarm");
						AlarmHelper.registerAlarm(c);
					}
				}else if(updatePref.equals(AgendaConstants.REFRESH_ON_UNLOCK_ALWAYS)) {
					shouldUpdate=true;
				}else {
					shouldUpdate=false;
				}
				Log.d(TAG,"shouldUpdate:"+shouldUpdate);
				if(shouldUpdate) {
					updateAll(c,intent);
				}else {
					updateServiceStarted=false;
				}
			}else if(action.equals(AgendaConstants.Action.ACTION_UPDATE_ALL_WIDGETS)) {
				updateAll(c,intent);
			}else if(action.equals(AgendaConstants.Action.ACTION_SWITCH_LAYOUT)) {
				// The layout preference is written, and the refresh toggle set, before the service
				// starts, so the update that follows reads the new layout.
				toggleLayoutPreference(c, perWidgetSharedPreferences);
				
				AgendaWidgetPreferenceHelper.setToggle(c, "should_refresh_layout", true);
				
				UpdateService.startUpdateService(c.getApplicationContext(),appWidgetId);
				
			}else if(action.equals(c.getPackageName()+".ACTION_CALENDAR_LIST_CHANGED")) {
				// A targeted broadcast refreshes only its widget; one without an id refreshes all
				// of them.
				if(appWidgetId!=AppWidgetManager.INVALID_APPWIDGET_ID) UpdateService.startUpdateService(c.getApplicationContext(),appWidgetId);
				else updateAll(c, intent);
			}else if(action.equals(AgendaConstants.Action.ACTION_COMPLETE_TASK)) {
				if(intent.hasExtra("com.evvefen.android.agenda.EXTRA_DATE_ROW") && intent.hasExtra("com.evvefen.android.agenda.EXTRA_DATE_ROW_ID")) {
					DateRow dateRow = AgendaCommonHelpers.unflattenRow(intent.getStringExtra("com.evvefen.android.agenda.EXTRA_DATE_ROW"));
					if(dateRow.type==RowType.TASK) {
					}
				}
				// All widgets are refreshed whether or not the row extras are present.
				updateAll(c, intent);
			}else if(action.equals(AgendaConstants.Action.ACTION_DOWN_MONTH) || action.equals(AgendaConstants.Action.ACTION_UP_MONTH)
					|| action.equals(AgendaConstants.Action.ACTION_NOW_MONTH)) {
				// Clearing the stored selection first makes updateYearMonth start from the current
				// month; its final branch also resets to the current month and removes the keys
				// again.
				if(action.equals(AgendaConstants.Action.ACTION_NOW_MONTH)) {
					perWidgetSharedPreferences.edit().remove("selected_grid_month").commit();
					perWidgetSharedPreferences.edit().remove("selected_grid_year").commit();
				}
				updateYearMonth(perWidgetSharedPreferences,action);
				
				UpdateService.startUpdateService(c.getApplicationContext(),appWidgetId);
			}else if(action.equals(AgendaConstants.Action.ACTION_TASK_COMPLETED)){
				updateAll(c, intent);
			}else if(action.equals(AgendaConstants.Action.ACTION_ASTRID_TASK_LIST_UPDATED) 
					|| action.equals(AgendaConstants.Action.ACTION_ASTRID_TASK_TASK_COMPLETED)) {
					// Defaults to false, so these broadcasts refresh nothing unless the user
					// turned the option on.
					if(globalSharedPreferences.getBoolean(c.getString(R.string.refresh_on_calendar_change_uri), false)) {
						updateAll(c,intent);
					}
			}else {
				updateServiceStarted=false;
			}
			Log.d(TAG,"updateServiceStarted:"+updateServiceStarted);
			
		}
	}
	
	
	private String formatDate(long d) {
		
		// Used only for log output; "hh" is the 12-hour field and the pattern has no AM/PM marker.
		return DateFormat.format("dd-MM hh:mm:ss", d).toString();
	}
	
	private void updateAll(Context c,Intent i) {
		// The received intent is changed in place, so UpdateService sees the all-widgets action
		// whatever arrived, with the original extras still attached.
		i.setAction(AgendaConstants.Action.ACTION_UPDATE_ALL_WIDGETS);
		UpdateService.startUpdating(c, i, null);
	}
	

	
	/**
	 * Flips between the stored alternate layout and none. When the alternate is on, current_layout
	 * is removed; when it is off, alternate_layout (defaulting to the grid array string) is copied
	 * into current_layout. The flag is then inverted, and each edit is committed on its own.
	 */
	@SuppressWarnings("deprecation")
	private void toggleLayoutPreference(Context c, SharedPreferences prefs) {
		boolean useAlt = prefs.getBoolean("use_alternate_layout", false);
		
		if(useAlt) {
			prefs.edit().remove("current_layout").commit();
		}else {
			String alternateLayout = prefs.getString("alternate_layout", c.getString(R.string.array_grid));
			prefs.edit().putString("current_layout", alternateLayout).commit();
		}
		prefs.edit().putBoolean("use_alternate_layout", !useAlt).commit();
	}
	
	/**
	 * Months run 0 to 11 and wrap across years. Example: month 11 of year Y with DOWN gives month
	 * 0 of Y+1, and month 0 with UP gives month 11 of Y-1. Any other action resets to the current
	 * month. A result equal to the current month is stored as the absence of both keys, so missing
	 * keys always mean the current month.
	 */
	private void updateYearMonth(SharedPreferences s, String action) {
		int currentMonth = StaticGridAppWidgetLayoutBuilder.getCurrentMonth();
		int currentYear = StaticGridAppWidgetLayoutBuilder.getCurrentYear();
		int nMonth = s.getInt("selected_grid_month", currentMonth);
		int nYear = s.getInt("selected_grid_year", currentYear);
		if(action.equals(AgendaConstants.Action.ACTION_DOWN_MONTH)) { 	
			nMonth++;
			if(nMonth>11) {
				nMonth=0; nYear++;
			}
		}else if(action.equals(AgendaConstants.Action.ACTION_UP_MONTH)) { 
			nMonth--;
			if(nMonth<0) {
				nMonth=11; nYear--;
			} 
		}
		else {		
			nYear=StaticGridAppWidgetLayoutBuilder.getCurrentYear();
			nMonth=StaticGridAppWidgetLayoutBuilder.getCurrentMonth();
		}
		if(nYear==currentYear && nMonth==currentMonth) { //deselect the month
			s.edit().remove("selected_grid_month").commit();
			s.edit().remove("selected_grid_year").commit();
		}else {
			s.edit().putInt("selected_grid_month", nMonth).commit();
			s.edit().putInt("selected_grid_year", nYear).commit();
		}
	}
	
}
