/*
 * Builds the Intents and PendingIntents one agenda widget instance attaches to its rows, header
 * and buttons, all tied to the app widget id passed in. The constructor reads the click settings
 * from the preferences once, so a changed setting takes effect only in a new helper. A stored
 * button action code goes through mapButtonPreferenceToIntent to get its PendingIntent. The
 * uber-button choice bundles several ready-made child intents into a parcelable list for
 * UberButtonActivity. Per-widget request codes, or a data URI ending in the widget id, keep
 * PendingIntents of different widgets from replacing one another.
 */
package com.fenrevel.agenda.layout.util;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.CalendarContract;

import com.evvefen.android.agenda.ClickHelper;
import com.evvefen.android.agenda.Constants;
import com.evvefen.android.agenda.compat.APIWrapper;
import com.evvefen.android.agenda.model.ButtonRow;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.AgendaReceiver;
import com.fenrevel.agenda.AgendaWidget;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.activity.Settings2;
import com.fenrevel.agenda.activity.UberButtonActivity;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class AgendaWidgetClickHelper extends ClickHelper {
	protected int mAppWidgetId;
	protected int buttonOneClickAction;
	protected int buttonTwoClickAction;
	protected boolean mNoEventClick;
	private static final String TAG=AgendaWidgetClickHelper.class.getSimpleName();

	public final static String EXTRA_TOUCHDOWN_EDIT_TASK = "windroid.EDIT_TASK";
	AgendaWidget mAgendaWidget;

	public AgendaWidgetClickHelper(Context context,SharedPreferences prefs,int appWidgetId) {
		super(context,prefs,String.valueOf(appWidgetId));
		mAppWidgetId=appWidgetId;
		// When this setting is true, row and date clicks resolve to the do-nothing action instead
		// of a calendar view.
		mNoEventClick = getPreferences().getBoolean(getContext().getString(R.string.disable_event_clicks_uri),false);
		
		// With nothing stored, button one opens the quick agenda and button two opens the
		// uber-button menu.
		buttonOneClickAction = getPreferences().getInt(getContext().getString(R.string.right_button_one_click_action_uri),BUTTON_ACTION_QUICK_AGENDA);
		buttonTwoClickAction = getPreferences().getInt(getContext().getString(R.string.right_button_two_click_action_uri),BUTTON_ACTION_UBER);
		// The cast requires the application object to be an AgendaWidget; any other application
		// class throws ClassCastException here, at construction.
		mAgendaWidget=(AgendaWidget) getContext().getApplicationContext();
	}
	
	@Override
	protected Intent getQuickActionIntent(DateRow row){
		Intent intent=null;
		// With global settings in use, the row goes out flattened to a string along with the
		// default shared preferences id, so the receiver reads the global settings rather than
		// this widget's.
		if (AgendaWidgetPreferenceHelper.useGlobal(getPreferences())){
			intent=new Intent("com.evvefen.android.agenda.QUICK_ACTION");
			intent.putExtra("com.evvefen.android.agenda.EXTRA_DATE_ROW", row.flattenToString());
			intent.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		}else{
			intent=super.getQuickActionIntent(row);
		}
		return intent;
	}
	
	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT means an existing PendingIntent matching this intent
	 * has its extras replaced rather than a new one being made.
	 */
	public PendingIntent getShowCalendarPendingIntent(){
		return PendingIntent.getActivity(getContext(), 0,
				getShowIntent(R.string.pref_show_calendar_uri), 
				PendingIntent.FLAG_UPDATE_CURRENT);	
	}
	
	public PendingIntent getShowTaskPendingIntent(){
		return PendingIntent.getActivity(getContext(), 0,
				getShowIntent(R.string.pref_show_task_application_uri), 
				PendingIntent.FLAG_UPDATE_CURRENT);	
	}
	
	public PendingIntent launchDateUnderCursor(DateRow row){
		
		Intent intent;

		
		if (!mNoEventClick){
			intent=getShowIntent(R.string.pref_show_calendar_uri);
			// The row id selects the entry under the Events content URI, and the row's date
			// becomes the begin time.
			Uri data=ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, row.id);
			intent.setData(data);
			intent.putExtra("beginTime",row.date);
		}else{
			// The tap still fires a PendingIntent, but it carries an action other than the
			// calendar view.
			intent = new Intent("com.fenrevel.agenda.ACTION_DO_NOTHING");
		}
		
		return PendingIntent.getActivity(getContext(), 0, intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * This overload has only a time in milliseconds, so it opens the default calendar view at that
	 * begin time rather than a specific event.
	 */
	public PendingIntent launchDateUnderCursor(long date){
		Intent intent;
		if (!mNoEventClick){
			intent=getDefaultCalendarIntent();
			intent.putExtra("beginTime",date);
		}else{
			intent = new Intent("com.fenrevel.agenda.ACTION_DO_NOTHING");
		}	
		return PendingIntent.getActivity(getContext(), 0, intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	
	public PendingIntent getSettingsActivityPendingIntent(){
		return PendingIntent.getActivity(getContext(), 0, 
				getSettingsActivityIntent(getContext().getApplicationContext(),mAppWidgetId),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * The data URI ending in the id makes settings intents for different widgets differ under
	 * Intent.filterEquals, so their PendingIntents stay separate even with request code 0.
	 */
	public static Intent getSettingsActivityIntent(Context context,int id){
		Intent intent = new Intent(context,Settings2.class); 
		intent.setAction("com.fenrevel.ConfigureWidget");
		intent.setData(Uri.parse(Constants.APP_WIDGET_URI+id));
		intent.putExtra("appWidgetId", id);
		return intent;

	}

	public PendingIntent getRefreshPendingIntent(){
		return PendingIntent.getBroadcast(getContext(), 0, 
				getRefreshIntent(),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	/**
	 * The class name makes this an explicit broadcast to AgendaReceiver, and the reload-layout
	 * flag is always true here.
	 */
	public Intent getRefreshIntent(){
		Intent intent = new Intent("com.fenrevel.agenda.ACTION_UPDATE_WIDGET");
		intent.setData(Uri.parse(Constants.APP_WIDGET_URI+mAppWidgetId));
		intent.setClassName(getContext(), AgendaReceiver.class.getName());
		intent.putExtra("com.fenrevel.agenda.EXTRA_RELOAD_LAYOUT", true);
		intent.putExtra("appWidgetId", mAppWidgetId);
		return intent;
	}




	/**
	 * The stored header action picks one of three intents; any value other than add-event or
	 * show-tasks, including the default, falls back to showing the calendar.
	 */
	public Intent getHeaderClickIntent(long time){
		Intent intent;
		String action=getPreferences().getString(
				getContext().getString(R.string.header_row_click_action_uri), 
				getContext().getString(R.string.header_row_click_action_default));
		if (action.equals(
				getContext().getString(R.string.header_row_click_action_add_event_value))){
			intent=new Intent("com.fenrevel.UberButton");
			// The begin and end times ride in a throwaway intent that is serialized to an
			// intent-scheme URI string; if serializing throws, the UberButton intent goes out
			// without the add-data extra.
			Intent j = new Intent();
			j.putExtra("beginTime", time);
			j.putExtra("endTime", getNewEventEndTime(time));
			String uri;
			try{
				uri=APIWrapper.toUri(j,Intent.URI_INTENT_SCHEME);
				intent.putExtra("com.fenrevel.agenda.extra.EXTRA_ADD_DATA", uri);
			}catch(URISyntaxException e){
			}
			
		}else if (action.equals(
				getContext().getString(R.string.header_row_click_action_show_tasks_value))){
			intent=getShowIntent(R.string.pref_show_task_application_uri);
		}else{
			intent=getShowIntent(R.string.pref_show_calendar_uri);
		}
		return intent;
	}
	
	@Override
	public Intent getRowClickIntent(DateRow row){
		Intent ret;
		if (!mNoEventClick){
			ret=super.getRowClickIntent(row);
		}else{
			ret=new Intent("com.fenrevel.agenda.ACTION_DO_NOTHING");
		}
		return ret;
	}

	
	/**
	 * The widget id as request code is needed because extras are not part of intent matching;
	 * without it, all widgets would share one PendingIntent and the last appWidgetId written would
	 * win.
	 */
	public PendingIntent getQAPendingIntent(String action){
		return PendingIntent.getActivity(getContext(), mAppWidgetId, getQAIntent(action), PendingIntent.FLAG_UPDATE_CURRENT);
	}
	public Intent getQAIntent(String action){
		Intent intent= new Intent(action);
		// SINGLE_TOP with CLEAR_TOP reuses a running instance of the target activity and drops
		// activities above it, instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("appWidgetId", mAppWidgetId);
		return intent;
	}
	
	/**
	 * Turns a stored action code into a PendingIntent; for example, code 3 gives the uber list
	 * under request code mAppWidgetId. An unknown code gives a PendingIntent for an empty intent,
	 * with FLAG_CANCEL_CURRENT discarding any earlier match.
	 */
	public PendingIntent mapButtonPreferenceToIntent(int preference){
		PendingIntent ret;
		switch(preference){
			case BUTTON_ACTION_ADD:
				ret=getAddPendingIntent();
				break;
			case BUTTON_ACTION_SETTINGS:
				ret=getSettingsActivityPendingIntent();
				break;
			case BUTTON_ACTION_REFRESH:
				ret=getRefreshPendingIntent();
				break;
			case BUTTON_ACTION_UBER:
				ret=PendingIntent.getActivity(getContext(), mAppWidgetId, getUberButtonList(), PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			case BUTTON_ACTION_QUICK_AGENDA:
				ret=getQAPendingIntent("com.fenrevel.QuickCalendar");
				break;
			case BUTTON_ACTION_DATE:
				ret=getShowCalendarPendingIntent();
				break;
			case BUTTON_ACTION_TASK:
				ret=getShowTaskPendingIntent();
				break;
			case BUTTON_SWITCH_LAYOUT:
				ret=getSwitchLayoutPendingIntent();
				break;
			case BUTTON_UP_MONTH:
				ret = getNextMonthIntent();
				break;
			case BUTTON_DOWN_MONTH:
				ret = getPreviousMonthIntent();
				break;
			default:
				ret = PendingIntent.getActivity(getContext(), 0, new Intent(), 
				PendingIntent.FLAG_CANCEL_CURRENT);
				break;
		}
		return ret;
	}
	/**
	 * The menu rows come in this order: refresh, settings, the rows from getButtonRows(true),
	 * toggle today, switch layout, show calendar.
	 */
	public Intent getUberButtonList(){
		Intent ret=new Intent("com.fenrevel.UberButton");	
		Intent toggleTodayIntent=new Intent(
				"com.fenrevel.agenda.ACTION_TOGGLE_TODAY");
		Intent switchLayout=getSwitchLayoutIntent();
		ArrayList<ButtonRow> buttonRows=new ArrayList<ButtonRow>();
		buttonRows.add(new ButtonRow(
				mAgendaWidget.localize(R.string.text_refresh_widget),
				R.drawable.ic_menu_refresh,
				getRefreshIntent()
				));
		buttonRows.add(new ButtonRow(
				mAgendaWidget.localize(R.string.text_settings),
				R.drawable.ic_menu_preferences,
				getSettingsActivityIntent(getContext().getApplicationContext(), mAppWidgetId)
				));
		buttonRows.addAll(getButtonRows(true));
		buttonRows.add(new ButtonRow(
				mAgendaWidget.localize(R.string.text_toggle_todays),
				R.drawable.ic_menu_today,
				toggleTodayIntent
				));
		buttonRows.add(new ButtonRow(
				mAgendaWidget.localize(R.string.array_button_switch_layout),
				R.drawable.ic_menu_month,
				switchLayout
				));
		buttonRows.add(new ButtonRow(
				mAgendaWidget.localize(R.string.text_show_calendar),
				R.drawable.ic_menu_my_calendar,
				getShowIntent(R.string.pref_show_calendar_uri)
				));
		
		
		
		
		ret.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ret.putExtra("appWidgetId", mAppWidgetId);
		// The explicit component sends the menu to UberButtonActivity whatever the action string
		// resolves to.
		ret.setComponent(new ComponentName(getContext(), UberButtonActivity.class));
		ret.putParcelableArrayListExtra("com.fenrevel.agenda.EXTRA_BUTTON_ARRAY", buttonRows);
		return ret;
	}
	
	public PendingIntent getRightButtonOneClickPendingIntent(){
		return mapButtonPreferenceToIntent(buttonOneClickAction);
	}
	
	public PendingIntent getRightButtonTwoClickPendingIntent(){
		return mapButtonPreferenceToIntent(buttonTwoClickAction);
	}
	
	/**
	 * The request code is a view id plus the widget id, so the same action from two widgets gives
	 * two PendingIntents, each carrying its own appWidgetId extra.
	 */
	public PendingIntent getNowMonthIntent() {

		Intent intent=new Intent(
				"com.fenrevel.agenda.action.ACTION_NOW_MONTH");
		intent.putExtra("appWidgetId", mAppWidgetId);
		return PendingIntent.getBroadcast(
				getContext(), R.id.buttonReset+mAppWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	
	public PendingIntent getNextMonthIntent() {

		Intent intent=new Intent(
				"com.fenrevel.agenda.action.ACTION_UP_MONTH");
		intent.putExtra("appWidgetId", mAppWidgetId);
		return PendingIntent.getBroadcast(
				getContext(), R.id.buttonNext+mAppWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

	public PendingIntent getPreviousMonthIntent() {

		Intent intent=new Intent(
				"com.fenrevel.agenda.action.ACTION_DOWN_MONTH");
		intent.putExtra("appWidgetId", mAppWidgetId);
		return PendingIntent.getBroadcast(
				getContext(), R.id.buttonPrevious+mAppWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	
	public PendingIntent getSwitchLayoutPendingIntent(){
		return PendingIntent.getBroadcast(getContext(), R.id.switchLayout+mAppWidgetId,
				getSwitchLayoutIntent(),PendingIntent.FLAG_UPDATE_CURRENT
				);
	}
	/**
	 * Shared by the switch-layout PendingIntent and the uber menu row, so both send the same
	 * broadcast.
	 */
	public Intent getSwitchLayoutIntent(){
		Intent intent=new Intent("com.fenrevel.agenda.action.ACTION_SWITCH_LAYOUT");
		intent.putExtra("appWidgetId", mAppWidgetId);
		return intent;		
	}


	/**
	 * These values are what the button preferences store as ints, so each number must keep its
	 * meaning; mapButtonPreferenceToIntent switches on them.
	 */
	public final static int BUTTON_ACTION_ADD				=0;
	public final static int BUTTON_ACTION_SETTINGS			=1;
	public final static int BUTTON_ACTION_REFRESH			=2;
	public final static int BUTTON_ACTION_UBER				=3;
	public final static int BUTTON_ACTION_QUICK_AGENDA		=4;
	public final static int BUTTON_ACTION_DATE				=5;
	public final static int BUTTON_ACTION_TASK				=6;
	public final static int BUTTON_SWITCH_LAYOUT			=7;
	public final static int BUTTON_UP_MONTH					=8;
	public final static int BUTTON_DOWN_MONTH				=9;

	

}
