/*
 * Refreshes the agenda home-screen and lock-screen widgets on one background thread while a shared
 * partial wake lock keeps the device awake. Callers go through startUpdating, which takes a
 * wake-lock count, queues widget ids in a static deduplicated queue guarded by sLock, and starts
 * the service with an action. onStartCommand records update times, registers content observers and
 * the alarm, then starts an UpdateThread unless one is already running. The thread drains the
 * queue and gives each widget a native scrolling, pre-Honeycomb scrolling or plain RemoteViews
 * update. CalendarObserver calls startUpdating again for all widgets when observed data changes.
 */
package com.fenrevel.agenda.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.task.TaskProvider;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.alarm.AlarmHelper;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.scrolling.AbstractWidgetListViewService;
import com.fenrevel.agenda.scrolling.impl.IconWidgetListViewService;
import com.fenrevel.agenda.scrolling.impl.InlineWidgetListViewService;
import com.fenrevel.agenda.util.AWPreferenceUtils;
import com.fenrevel.agenda.util.HoneycombAPIWrapper;
import com.fenrevel.agenda.util.SDLogWriter;
import com.fenrevel.agenda.util.WidgetHelper;
import com.fenrevel.agenda.widget.AgendaWidgetLockScreen;
import com.fenrevel.agenda.widget.AgendaWidget_2_2;
import com.fenrevel.agenda.widget.AgendaWidget_2_3;
import com.fenrevel.agenda.widget.AgendaWidget_2_4;
import com.fenrevel.agenda.widget.AgendaWidget_2_5;
import com.fenrevel.agenda.widget.AgendaWidget_3_1;
import com.fenrevel.agenda.widget.AgendaWidget_3_2;
import com.fenrevel.agenda.widget.AgendaWidget_3_3;
import com.fenrevel.agenda.widget.AgendaWidget_3_4;
import com.fenrevel.agenda.widget.AgendaWidget_3_5;
import com.fenrevel.agenda.widget.AgendaWidget_4_1;
import com.fenrevel.agenda.widget.AgendaWidget_4_2;
import com.fenrevel.agenda.widget.AgendaWidget_4_3;
import com.fenrevel.agenda.widget.AgendaWidget_4_4;
import com.fenrevel.agenda.widget.AgendaWidget_4_5;
import com.fenrevel.agenda.widget.AgendaWidget_5_3;
import com.fenrevel.agenda.widget.AgendaWidget_5_4;
import com.fenrevel.agenda.widget.AgendaWidget_5_5;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class UpdateService extends Service {
	private static final String TAG = UpdateService.class.getName();
	/**
	 * Guards sAppWidgetIds and sThreadRunning; CalendarObserver also reads and writes
	 * lastUpdateTime while holding it.
	 */
	private static Object sLock = new Object();
	/**
	 * Set when an update thread starts, cleared by hasMoreUpdates once the queue drains or when
	 * an update throws. CalendarObserver skips events while it is true.
	 */
	private static boolean sThreadRunning = false;
	/**
	 * FIFO of widget ids waiting for a refresh, shared by every start and by the running thread;
	 * requestUpdate keeps it free of duplicates.
	 */
	private static Queue<Integer> sAppWidgetIds = new LinkedList<Integer>();
	
	/**
	 * Created once by getLock and shared by all callers; it is reference counted, so each acquire
	 * needs its own release.
	 */
	private static volatile PowerManager.WakeLock lockStatic = null;
	private static final String LOCK_NAME_STATIC = "AgendaWidgetLock";
	
	// update events at most every 10s.
	long lastUpdateTime = 0;
	/**
	 * Switches the d() logging on or off.
	 */
	private static final boolean DEBUG = true;
	
	private void d(String s) {
		if (DEBUG) 
			Log.d(TAG, s);
	}
	
	/**
	 * Preference keys parallel to OBSERVABLE_TASK_APP_URIS: addTaskObservers uses the switch at
	 * index i to decide whether to observe the URI at index i, so both arrays must keep the same
	 * order and length.
	 */
	static final String[] OBSERVABLE_TASK_APPS_RESOURCE_IDS = { 	"use_astrid", 
		"use_got_to_do",
		"use_gto",
		"use_dato_gtask",
		"use_ssi_gtask",
		"use_touchdown_tasks", 
		};
	
	static final String[] OBSERVABLE_TASK_APP_URIS = { 	"content://com.timsu.astrid.tasksprovider/tasks",
			TaskProvider.GOT_TO_DO.getProviderUri(),
			TaskProvider.GTO.getProviderUri(),
			TaskProvider.DATO_GTASK.getProviderUri(),
			TaskProvider.SSI_GTASK.getProviderUri(),
			TaskProvider.TOUCHDOWN.getProviderUri(), };
	

	/**
	 * Start service to update agenda appwidget
	 * @param context
	 * @param appWidgetId
	 */	
	public static void startUpdateService(final Context context, final int appWidgetId) {
		Log.d(TAG, "startUpdateService:" + appWidgetId);
		// A single id means only that widget is queued, and the service is started with the
		// queued-widgets action.
		startUpdating(context, null, new int[] {appWidgetId});
	}

	/**
	 * The wake lock is taken here, before startService, so the device cannot sleep between this
	 * call and the update thread; onStartCommand either hands that count to the thread or releases
	 * it.
	 */
	public static void startUpdating(final Context context,
			final Intent updateAllWidgets, final int[] appWidgetIds)
			throws InvalidParameterException {
		PowerManager.WakeLock lock = getLock(context);
		SDLogWriter.writeMessage(AWPreferenceUtils.fetchPreferences(context,
				-9), "startUpdating, WakeLock isHeld:" + lock.isHeld());	
		lock.acquire();
		if (!lock.isHeld()) {
			lock.acquire();
		}

		Intent updateIntent = updateAllWidgets;

		if (updateIntent == null) {
			updateIntent = new Intent();
		}
		
		// A null or empty id array overrides any action on the supplied intent with the
		// all-widgets action; with ids, an action already on the intent is kept.
		if (appWidgetIds != null && appWidgetIds.length > 0) {

			//only queue the given appWidgetIds for refresh.
			requestUpdate(appWidgetIds);
			if (updateIntent.getAction() == null) {
				updateIntent.setAction("com.fenrevel.agenda.ACTION_UPDATE_QUEUED_WIDGETS");
			}
		} else {

			//no ids given, so update all widgets.
			updateIntent.setAction("com.fenrevel.agenda.ACTION_UPDATE_ALL_WIDGETS");
		}
		
		// Setting the class makes the intent explicit, so only this service receives it, whatever
		// its action.
		updateIntent.setClass(context, UpdateService.class);
		
		context.startService(updateIntent);
	}

	public UpdateService() {

	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Returns null, so the service can only be started and never bound.
		return null;
	}

	/**
	 * Adds ids in order and skips any already queued: queue [5] plus request [5,7,5] becomes
	 * [5,7].
	 */
	public static void requestUpdate(final int[] appWidgetIds) {
		synchronized (sLock) {
			for (int appWidgetId : appWidgetIds) {
				if (!sAppWidgetIds.contains(appWidgetId)) {

					sAppWidgetIds.add(appWidgetId);
				}
			}
		}
	}

	/**
	 * Update queued widgets, healing their layout or recaching scrollable items where required.
	 */
	private void processWidgetUpdate() {

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(this);
		
		// When the double_refresh toggle is on, scrolling widgets on API 11–13 are queued for a
		// second pass after this loop.
		boolean doubleRefresh = AgendaWidgetPreferenceHelper.isToggleOn(this, "double_refresh");
		
		List<Integer> doubleUps = new ArrayList<Integer>();
		
		// honeycombAPI holds from API 11; updateNewScrollViews holds only for API 11–13.
		final boolean honeycombAPI = (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB);
		final boolean updateNewScrollViews = (honeycombAPI && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH));
		// Layouts are rebuilt when the should_refresh_layout toggle is set or the stored
		// lastUpdate falls on an earlier day; a missing lastUpdate defaults to now and counts as
		// today.
		boolean shouldReloadLayout = (AgendaWidgetPreferenceHelper.isToggleOn(this, "should_refresh_layout")
				|| !lastUpdateWasToday());
		
		d ("processWidgetUpdate doubleRefresh " + doubleRefresh);
		// hasMoreUpdates clears sThreadRunning once the queue is empty, so ids queued by other
		// starts while this loop runs are still processed here.
		while (hasMoreUpdates()) {
			int appWidgetId = getNextUpdate();
			// 0 is AppWidgetManager.INVALID_APPWIDGET_ID, and getNextUpdate also returns it for an
			// empty queue, so it is skipped.
			if (appWidgetId == 0) {
				continue;
			}

			SharedPreferences widgetPreferences = AWPreferenceUtils
					.fetchPreferences(this, appWidgetId);

			boolean useScrolling = widgetPreferences.getBoolean(
					getString(R.string.use_scrolling_uri), false);

			// The layout is healed first, so the content update below lands on the rebuilt layout.
			if (shouldReloadLayout) {
				reloadLayout(appWidgetManager, appWidgetId, useScrolling);
			} 
			
			boolean gridMode = AgendaWidgetPreferenceHelper.isGridMode(this, 
					AWPreferenceUtils.fetchPreferences(this, appWidgetId), 
					SharedPreferencesManager.preferences(this, appWidgetId));
			Log.d(TAG, ""+appWidgetId+" reloadLayout:"+shouldReloadLayout+" grid:"+gridMode);
			// Grid-mode widgets, unconfigured widgets and widgets without scrolling all take the
			// plain update path.
			if (useScrolling && !gridMode && AgendaWidgetPreferenceHelper.isWidgetConfigured(this, appWidgetId)) {	
				
				if (honeycombAPI) {
					//native scrolling APIs are wrapped in HoneycombAPIWrapper
					
					HoneycombAPIWrapper.updateScrollingView(this, appWidgetId, appWidgetManager);
					if (updateNewScrollViews && doubleRefresh) {
						doubleUps.add(appWidgetId);
					}
				} else {
					
					// apply 2.3.* and below scrolling API
					updateScrollingWidget8(appWidgetManager, appWidgetId,
							widgetPreferences);
				}
			} else {

				//standard update that is compatible with any widget or API version.
				updateWidget(appWidgetManager, appWidgetId);
			}
		}
		
		d ("processWidgetUpdate doubleUps.size()" + doubleUps.size());
		// These ids are queued after the loop has ended and cleared sThreadRunning, so they wait
		// for the next service start.
		if (doubleUps.size() > 0) {
			
			int [] appWidgetIds = new int[doubleUps.size()];
			for (int i = 0; i < doubleUps.size(); i ++) {
				appWidgetIds[i] = doubleUps.get(i).intValue();
			}
			requestUpdate(appWidgetIds);
		}	
	}
	
	private boolean lastUpdateWasToday() {
		long lastUpdate = SharedPreferencesManager.globalPreferences(this)
				.getLong("lastUpdate", System.currentTimeMillis());
		// lastUpdate is written at the end of performStartActions.
		return DateUtils.isToday(lastUpdate);
	}
	/**
	 * Resets a widget to the loading view so its cached layout is dropped. On API 11+, a scrolling
	 * widget is then rebuilt with the native list, after an extra scrolling-view update on API
	 * 11–13. Before API 11, the list service's cache for the widget's scrolling URI is closed
	 * first. A non-scrolling widget only gets the loading view; the update that follows in
	 * processWidgetUpdate replaces it.
	 */
	private void reloadLayout(AppWidgetManager appWidgetManager,
			int appWidgetId, boolean originalScrolling) {

		boolean updateNewScrollViews = (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB);
				
		if (originalScrolling) {
			
			if (updateNewScrollViews) {
				
				// update honeycomb implementations
				
				if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					HoneycombAPIWrapper.updateScrollingView(this, appWidgetId,
							AppWidgetManager.getInstance(this));
				}
				clearWidgetCache(appWidgetManager, appWidgetId);
				initNativeScrollableWidget(appWidgetManager, appWidgetId);
			} else {

				// apply 2.3.* and below scrolling API
					
				// initial setup of widget layout requires pre-honeycomb compatible API
				Uri uri = WidgetHelper.getScrollingUri(getPackageName(),
						appWidgetId);

				/*
				 * clean up previously associated caches and fool the RemoteViewService
				 * to cache a new layout.
				 */
				AbstractWidgetListViewService.onClose(this, appWidgetId, uri.toString());
				clearWidgetCache(appWidgetManager, appWidgetId);
			}
		} else {

			// Layout is currently not scrollable but
			// may have been originally. Update remoteviews and heal layout
			clearWidgetCache(appWidgetManager, appWidgetId);
		}	
	}


	
	/**
	 * Scrolling widget update method for API versions before Honeycomb.
	 * Rebuilds the widget layout and sends the list items through the
	 * configured list view service.
	 * 
	 * @param appWidgetManager
	 * @param appWidgetId
	 * @param widgetPreferences
	 */
	private void updateScrollingWidget8(
			final AppWidgetManager appWidgetManager, final int appWidgetId,
			final SharedPreferences widgetPreferences) {
		// An icon date display selects IconWidgetListViewService; any other value, including the
		// default day-date-row, selects the inline service.
		String dateDisplay = widgetPreferences.getString(
				this.getString(R.string.date_display_uri),
				getResources().getString(R.string.array_day_date_row));


		AppWidgetProviderInfo appWidgetInfo = appWidgetManager
				.getAppWidgetInfo(appWidgetId);
		// getAppWidgetInfo returns null for an id that is not bound to a provider, and such ids
		// are skipped.
		if (appWidgetInfo != null) {
		
			Uri uri = WidgetHelper.getScrollingUri(getPackageName(),
					appWidgetId);

			/*
			 * clean up previously associated caches and fool the RemoteViewService
			 * to cache a new layout.
			 */
			AbstractWidgetListViewService.onClose(this, appWidgetId, uri.toString());
			
			
			// Holds the provider's class name, which buildRemoteView compares against the widget
			// classes to choose the layout builder.
			String packageName = appWidgetInfo.provider.getClassName();
			RemoteViews scrollableViewIntent = buildRemoteView(packageName,
							appWidgetId);
					
			appWidgetManager.updateAppWidget(appWidgetId,
					scrollableViewIntent);

			// The list service reads the widget id from this intent's EXTRA_APPWIDGET_ID.
			Intent intent = new Intent();
			intent.putExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			
			AbstractWidgetListViewService widgetListViewService;		
		
			// process the currently configured widget
			
			if (dateDisplay.equals(this
					.getString(R.string.array_day_date_icon))) {
				widgetListViewService =
						new IconWidgetListViewService(
								getApplicationContext(), intent);	
			} else {
				widgetListViewService =
						new InlineWidgetListViewService(
								getApplicationContext(), intent);
						
			}
			widgetListViewService.sendAPI1Mapping();
		}
	}

	private void updateWidget(final AppWidgetManager appWidgetManager,
			int appWidgetId) {
		AppWidgetProviderInfo appWidgetInfo = appWidgetManager
				.getAppWidgetInfo(appWidgetId);
		
		if (appWidgetInfo != null) {
			String packageName = appWidgetInfo.provider.getClassName();
			RemoteViews scrollableViewIntent = buildRemoteView(packageName,
							appWidgetId);
			
			// buildRemoteView returns null for provider classes it does not list; the widget is
			// then left unchanged.
			if (scrollableViewIntent != null) {
				appWidgetManager.updateAppWidget(appWidgetId,
						scrollableViewIntent);
			}
		}
	}
	
	private void clearWidgetCache(final AppWidgetManager appWidgetManager,
			int appWidgetId) {
		
		// Pushing the loading layout replaces whatever layout the host has cached for the widget.
		RemoteViews loadingView = new RemoteViews(getPackageName(),
				R.layout.loading_widget);
		
		//reset the layout to the loading view
		//to clear the cache and force the new widget layout to be reloaded.
		appWidgetManager.updateAppWidget(appWidgetId,
				loadingView);
	}
	
	private void initNativeScrollableWidgets() {
		//setup scrolling for all queued widgets
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

		// Drains the same shared queue as processWidgetUpdate, so ids are handled by whichever
		// path the thread was started for.
		while (hasMoreUpdates()) {
			int appWidgetId = getNextUpdate();
			initNativeScrollableWidget(appWidgetManager, appWidgetId);
			
		}
		
	}
	
	private void initNativeScrollableWidget(final AppWidgetManager appWidgetManager, int appWidgetId) {
		// setup scrolling for specified appWidgetId
		AppWidgetProviderInfo appWidgetInfo = appWidgetManager
				.getAppWidgetInfo(appWidgetId);
		if (appWidgetInfo != null) {
		
			String packageName = appWidgetInfo.provider.getClassName();
			RemoteViews updateViews = buildRemoteView(packageName, appWidgetId);
						
			RemoteViews scrollableView = new RemoteViews(getPackageName(),
					R.layout.listview);
			
			// The container is emptied first so repeated calls do not stack lists; the list view
			// is added before the empty view, then setupScrolling wires both before the single
			// updateAppWidget call.
			updateViews.removeAllViews(R.id.list_container);
			updateViews.addView(R.id.list_container, scrollableView);
		
			updateViews.addView(R.id.list_container, getEmptyView(appWidgetId));
			
			HoneycombAPIWrapper.setupScrolling(this, updateViews, appWidgetId, packageName);
		
			appWidgetManager.updateAppWidget(appWidgetId,
					updateViews);
		}
	}
	
	private RemoteViews getEmptyView(int appWidgetId) {
		SharedPreferences mSharedPreferences = AWPreferenceUtils.fetchPreferences(this, appWidgetId);
		String emptyCalendarUri = this.getString(R.string.no_events_text_uri);
		String emptyDefault = this.getString(R.string.no_events_text_default);
		// Uses the widget's own no-events text if set, else the default string.
		String noEventsText = mSharedPreferences.getString(emptyCalendarUri, emptyDefault);
		RemoteViews emptyRemoteView = new RemoteViews(this.getPackageName(), R.layout.empty_view);
		emptyRemoteView.setTextViewText(R.id.empty_view, noEventsText);
		return emptyRemoteView;
			
	}

	/**
	 * prepares Widget's initial layout
	 * @param packageClassName
	 * @param appWidgetId
	 * @return
	 */
	private RemoteViews buildRemoteView(String packageClassName,
			int appWidgetId) {
		// Stays null when the class name matches none of the provider classes below.
		RemoteViews scrollableViewIntent = null;
		if (packageClassName.equals(AgendaWidget_2_2.class.getName())) {
			scrollableViewIntent = (AgendaWidget_2_2.buildUpdate(this, appWidgetId));
		} else if (packageClassName.equals(AgendaWidget_2_3.class.getName())) {
			scrollableViewIntent = (AgendaWidget_2_3.buildUpdate(this, appWidgetId));
		} else if (packageClassName.equals(AgendaWidget_2_4.class.getName())) {
			scrollableViewIntent = (AgendaWidget_2_4.buildUpdate(this, appWidgetId));
		} else if (packageClassName.equals(AgendaWidget_2_5.class.getName())) {
			scrollableViewIntent = (AgendaWidget_2_5.buildUpdate(this, appWidgetId));
		} else if (packageClassName.equals(AgendaWidget_3_1.class.getName())) {
			scrollableViewIntent = (AgendaWidget_3_1.buildUpdate(this, appWidgetId));
		} else if (packageClassName.equals(AgendaWidget_3_2.class.getName())) {
			scrollableViewIntent = (AgendaWidget_3_2.buildUpdate(this, appWidgetId));
		} else if (packageClassName.equals(AgendaWidget_3_3.class.getName())) {
			scrollableViewIntent = (AgendaWidget_3_3.buildUpdate(this, appWidgetId));
		} else if (packageClassName.equals(AgendaWidget_3_4.class.getName())) {
			scrollableViewIntent = (AgendaWidget_3_4.buildUpdate(this, appWidgetId));
		} else if (packageClassName.equals(AgendaWidget_3_5.class.getName())) {
			scrollableViewIntent = (AgendaWidget_3_5.buildUpdate(this, appWidgetId));
		} else if (packageClassName.equals(AgendaWidget_4_1.class.getName())) {
			scrollableViewIntent = (AgendaWidget_4_1.buildUpdate(this, appWidgetId));
		} else if (packageClassName.equals(AgendaWidget_4_2.class.getName())) {
			scrollableViewIntent = (AgendaWidget_4_2.buildUpdate(this, appWidgetId));
		} else if (packageClassName.equals(AgendaWidget_4_3.class.getName())) {
			scrollableViewIntent = (AgendaWidget_4_3.buildUpdate(this, appWidgetId));
		} else if (packageClassName.equals(AgendaWidget_4_4.class.getName())) {
			scrollableViewIntent = (AgendaWidget_4_4.buildUpdate(this, appWidgetId));
		} else if (packageClassName.equals(AgendaWidget_4_5.class.getName())) {
			scrollableViewIntent = (AgendaWidget_4_5.buildUpdate(this, appWidgetId));
		} else if (packageClassName.equals(AgendaWidget_5_3.class.getName())) {
			scrollableViewIntent = (AgendaWidget_5_3.buildUpdate(this, appWidgetId));
		} else if (packageClassName.equals(AgendaWidget_5_4.class.getName())) {
			scrollableViewIntent = (AgendaWidget_5_4.buildUpdate(this, appWidgetId));
		} else if (packageClassName.equals(AgendaWidget_5_5.class.getName())) {
			scrollableViewIntent = (AgendaWidget_5_5.buildUpdate(this, appWidgetId));
		} else if (packageClassName
				.equals(AgendaWidgetLockScreen.class.getName())) {
			scrollableViewIntent = (AgendaWidgetLockScreen.buildUpdate(this,
					appWidgetId));
		}
		
		return scrollableViewIntent;
	}
	
	/**
	 * The emptiness test and the flag reset share one lock, so an id queued before a new start
	 * checks sThreadRunning is still taken by the running loop.
	 */
	private static boolean hasMoreUpdates() {
		synchronized (sLock) {
			boolean hasMoreUpdates = !sAppWidgetIds.isEmpty();
			if (!hasMoreUpdates) {
				sThreadRunning = false;
			}
			return hasMoreUpdates;
		}
	}

	private static int getNextUpdate() {
		synchronized (sLock) {
			// The peek check avoids unboxing the null that poll returns on an empty queue.
			if (sAppWidgetIds.peek() == null) {
				return 0;
			} else {
				return sAppWidgetIds.poll();
			}
			
		}
	}

	/**
	 * Runs on each start before any thread is chosen. It stamps last_update_time, queues every
	 * current widget for the all-widgets action, registers calendar and task observers when
	 * refresh-on-change is enabled, and finally records lastUpdate.
	 */
	private void performStartActions(final Intent intent) {
		
		SharedPreferences globalPreferences = 
				AWPreferenceUtils.fetchPreferences(this, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
		
		//reset update wait counter.
		
		globalPreferences
				.edit()
				.putLong("last_update_time",
						System.currentTimeMillis()).commit();
		
		//a null intent or one without action updates all widgets
		
		String action = "com.fenrevel.agenda.ACTION_UPDATE_ALL_WIDGETS";
		
		//an action was given from intent
		if (intent != null && intent.getAction() != null) {
			// Any other action, such as the queued-widgets one, leaves the queue as startUpdating
			// filled it.
			action = intent.getAction();
		}
		
		//either a null/blank intent was given or a specific action was set
		if (action.equals("com.fenrevel.agenda.ACTION_UPDATE_ALL_WIDGETS")) {
			int[] appWidgetIds = WidgetHelper.getCurrentWidgetIds(this);
			if (appWidgetIds.length > 0) {				
				UpdateService.requestUpdate(appWidgetIds);
			}
		} 

		//reset time for last update to elapse.
		long currentTime = System.currentTimeMillis();
		

		//add Observers for calendar/task changes
		
		if (globalPreferences.getBoolean(this.getString(R.string.refresh_on_calendar_change_uri), false)) {
			ContentResolver cr = this.getContentResolver();
			addCalendarObservers(cr);
			addTaskObservers(cr, globalPreferences);
		}
		// lastUpdate is stamped with the time taken before the observers were registered.
		globalPreferences.edit()
		.putLong("lastUpdate",
				currentTime).commit();
	}

	/**
	 * Synchronized so concurrent first callers create only one lock. It is built from the
	 * application context.
	 */
	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager mgr = (PowerManager) context.getApplicationContext()
					.getSystemService(Context.POWER_SERVICE);

			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					LOCK_NAME_STATIC);
			lockStatic.setReferenceCounted(true);
		}
		return (lockStatic);
	}

	/**
	 * Executes periodic updates of all placed agenda widgets.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		// Only looked up here; the count was already acquired in startUpdating.
		PowerManager.WakeLock lock = getLock(this.getApplicationContext());
		
		//setup this service for receiving events from calendar changes
		//and record the last update time.
		this.performStartActions(intent);
		d("onStartCommand");
		boolean initialUpdate = false;

		// An initial update runs initNativeScrollableWidgets instead of processWidgetUpdate.
		if (intent != null && intent.hasExtra("com.fenrevel.agenda.EXTRA_INITIAL_UPDATE")) {
			 initialUpdate	= intent.getBooleanExtra("com.fenrevel.agenda.EXTRA_INITIAL_UPDATE", false);
		} 
		
		AlarmHelper.registerAlarm(this.getApplicationContext());
		SDLogWriter
				.writeMessage(AWPreferenceUtils.fetchPreferences(this,
								-9),
						"started UpdateService, WakeLock isHeld:"
								+ lock.isHeld());

		boolean startThread;
		// Test-and-set under the lock, so at most one update thread is started at a time.
		synchronized (sLock) {
			startThread = !sThreadRunning;
			sThreadRunning = true;
		}
		// The queued ids will be drained by the thread already running.
		if (!startThread) {
			// The running thread picks up the queued ids; give back this start's lock count.
			if (lock.isHeld()) {
				lock.release();
			}
			// Asks Android to redeliver the last intent if the process is killed.
			return START_REDELIVER_INTENT;
		}

		// Start the update thread
		UpdateThread pollerThread = new UpdateThread(lock, initialUpdate);
        // The thread now owns this start's wake-lock count.
        pollerThread.start();

        // Redeliver the intent if the service gets killed.
        return START_REDELIVER_INTENT;
	}

	private void addCalendarObservers(final ContentResolver contentResolver) {
		List<CalendarProvider> providers = AgendaWidgetPreferenceHelper
				.getCalendarProvidersFromPreferences(this
						.getApplicationContext());

		for (CalendarProvider provider : providers) {
			// ContentObserverMap keeps repeated starts from registering a second observer for the
			// same URI.
			if (!ContentObserverMap.isRegistered(provider.getEventUri())) {
				ContentObserverMap.addObserver(contentResolver, new CalendarObserver(
						new Handler()), provider.getEventUri());
			}
		}
	}

	private void addTaskObservers(final ContentResolver contentResolver,
			SharedPreferences sharedPreferences) {
		for (int i = 0; i < OBSERVABLE_TASK_APP_URIS.length; i++) {
			// Each task provider is observed only when its task switch (same index) is on.
			if (sharedPreferences.getBoolean(OBSERVABLE_TASK_APPS_RESOURCE_IDS[i], false)
					&& !ContentObserverMap.isRegistered(OBSERVABLE_TASK_APP_URIS[i])) {
				// Task URIs reuse CalendarObserver, so a task change also triggers a throttled
				// all-widgets update.
				ContentObserverMap.addObserver(contentResolver, new CalendarObserver(
						new Handler()), OBSERVABLE_TASK_APP_URIS[i]);
			}
		}
	}

	private class UpdateThread extends WakefulThread {
		/**
		 * Chosen once from the start intent's initial-update extra.
		 */
		boolean mInitialUpdate = false;
		UpdateThread(final PowerManager.WakeLock lock, boolean initialUpdate) {
			super(lock, "AgendaWidget-UpdateThread");
			mInitialUpdate = initialUpdate;
		}

		/**
		 * Performs the actual service execution. Runs asynchronously from
		 * other components. After finishing, call onPostExecute() to release
		 * the lock on the PowerManager.WakeLock.
		 */
		@Override
		public void run() {
			try {
				d("mInitialUpdate:"+mInitialUpdate);
				if (mInitialUpdate) {
					initNativeScrollableWidgets();
				} else {					
					processWidgetUpdate();
					boolean doubleUp = AgendaWidgetPreferenceHelper.isToggleOn(UpdateService.this, "double_refresh");
					d("run doubleUp" +doubleUp);
					// The double refresh applies only on API 11–13; the toggle is cleared before
					// the broadcast so only one extra round is requested.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && doubleUp) {
						AgendaWidgetPreferenceHelper.setToggle(UpdateService.this, "double_refresh", false);
						
						sendBroadcast(new Intent ("com.fenrevel.agenda.ACTION_UPDATE_ALL_WIDGETS"));
						
					}
				}
				
				//reset flag after update is complete to prevent heavy updating.
				AgendaWidgetPreferenceHelper.setToggle(UpdateService.this, 
						"should_refresh_layout",  false);

			} catch (RuntimeException e) {
				// An update that throws leaves the queue undrained; the next start runs again.
				synchronized (sLock) {
					sThreadRunning = false;
				}
				// The exception is rethrown after the flag is cleared, and the finally block still
				// runs onPostExecute.
				throw e;
			} finally {
				this.onPostExecute();
			}
		}
		/**
		 * Stops this service.
		 */
		@Override
		protected void onUnlocked() {
			SDLogWriter
					.writeMessage(AWPreferenceUtils.fetchPreferences(
									UpdateService.this,
									-9),
							"onUnlocked WakeLock isHeld:"
									+ UpdateService.getLock(
											UpdateService.this).isHeld());

			// Stops the service as a whole, without a start id.
			UpdateService.this.stopSelf();

		}
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that registered the
	 * observer, so onChange runs there.
	 */
	public class CalendarObserver extends ContentObserver {

		public CalendarObserver(final Handler handle) {
			super(handle);
		}

		@Override
		public void onChange(final boolean selfChange) {
			// Changes flagged as self-changes are ignored.
			if (!selfChange) {

				synchronized (sLock) {

					// only accept one event every 10 seconds.
					if (!sThreadRunning
							&& (lastUpdateTime + 10000) < System
									.currentTimeMillis()) {
						// lastUpdateTime belongs to the service instance that registered this
						// observer. Example: an event at t=0 starts an update; one at t=4000 is
						// dropped because 0+10000 is not less than 4000; one at t=10001 is
						// accepted if no thread is running.
						lastUpdateTime = System.currentTimeMillis();
						// A null id array makes startUpdating use the all-widgets action, and it
						// takes a new wake-lock count.
						UpdateService.startUpdating(
								UpdateService.this.getApplicationContext(),
								new Intent("com.fenrevel.agenda.ACTION_UPDATE_ALL_WIDGETS"), null);
					}
				}
			}
		}
	}
}
