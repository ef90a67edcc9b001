/*
 * Shared app-widget provider for the agenda widgets. Updates start UpdateService, and getBuilder
 * picks a layout builder from each widget's preferences so initSampleUpdate can render
 * RemoteViews, or a loading view when no layout matches. Click and scrolling-host broadcasts are
 * turned into activity launches: an intent URI string is parsed, FLAG_ACTIVITY_NEW_TASK is set,
 * and the launch goes ahead only if isLaunchable allows it. onDeleted removes each widget's stored
 * content entry, its update alarm and its settings file.
 */
package com.fenrevel.agenda.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evvefen.android.agenda.compat.APIHelper;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.data.Agenda;
import com.fenrevel.agenda.layout.AppWidgetLayoutBuilder;
import com.fenrevel.agenda.layout.AppWidgetLayoutBuilderFactory;
import com.fenrevel.agenda.layout.impl.ScrollingAppWidgetLayoutBuilder;
import com.fenrevel.agenda.layout.impl.StaticGridAppWidgetLayoutBuilder;
import com.fenrevel.agenda.layout.impl.StaticIconAppWidgetLayoutBuilder;
import com.fenrevel.agenda.layout.impl.StaticInlineAppWidgetLayoutBuilder;
import com.fenrevel.agenda.layout.impl.StaticRowViewAppWidgetLayoutBuilder;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.preference.util.PreferencesFileHelper;
import com.fenrevel.agenda.service.UpdateService;
import com.fenrevel.agenda.util.AWPreferenceUtils;
import com.fenrevel.agenda.util.HoneycombAPIWrapper;

import java.net.URISyntaxException;

abstract public class AbstractAgendaWidget extends AppWidgetProvider {
	protected static final String TAG = AbstractAgendaWidget.class.getName();
	private static final boolean TRACE = false;

	public static String ACTION_AGENDA_CLICK = "com.fenrevel.agenda.widget.CLICK";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.d(TAG, "onUpdate");
		
		// start update service
		Intent initialUpdateIntent = new Intent("com.fenrevel.agenda.ACTION_UPDATE_ALL_WIDGETS");
		// Only Honeycomb and later get the initial-update extra; older platforms start the same
		// action without it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			initialUpdateIntent.putExtra("com.fenrevel.agenda.EXTRA_INITIAL_UPDATE", true);
		}
		// The layout-refresh toggle is written before the service is started, so it is already
		// stored when the update pass begins.
		AgendaWidgetPreferenceHelper.setToggle(context, "should_refresh_layout", true);
		UpdateService.startUpdating(context, initialUpdateIntent, appWidgetIds);
	}
	
	
	/**
	 * Builds one widget's views: the factory picks the builder, and when prepare() returns false,
	 * the builder's current views are returned as they stand instead of a full build.
	 */
	public static RemoteViews buildUpdate(Context context, int appWidgetId) {
		AppWidgetLayoutBuilder alb = AppWidgetLayoutBuilderFactory.getAppWidgetLayoutBuilder(context, appWidgetId);
		if (alb.prepare()) {
			return alb.build();
		} else {
			return alb.getViews();
		}
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// allow extending classes to supply custom code here
	}
	
	/**
	 * Renders the builder's sample content for the given provider; initSampleUpdate then hands the
	 * result to initSampleUpdate11.
	 */
	private static RemoteViews initSampleUpdate8(AppWidgetLayoutBuilder alb, String providerName) {
        alb.setProviderName(providerName);
        alb.prepareSample();
        return alb.build();
	}
	
	/**
	 * On Honeycomb and later, when scrolling is on and the date display preference is not the
	 * grid, this puts a fresh listview into list_container and lets HoneycombAPIWrapper wire up
	 * scrolling; otherwise rv is left as it is. It reads the date display preference only, not the
	 * current_layout override that getBuilder applies.
	 */
	private static void initSampleUpdate11(Context context, RemoteViews rv, String providerName, int appWidgetId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// honeycomb code goes here
			SharedPreferences prefs = AWPreferenceUtils.fetchPreferences(context, appWidgetId);
	        String current_layout = prefs.getString(context.getString(R.string.date_display_uri), context.getResources().getString(R.string.array_day_date_row));
	        boolean useScrolling = prefs.getBoolean(context.getString(R.string.use_scrolling_uri), false);
			if ( useScrolling && ! (current_layout.equals(context.getResources().getString(R.string.array_grid)))) {				
				RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.listview); 
				rv.removeAllViews(R.id.list_container); // make sure there aren't multiple listviews here
				rv.addView(R.id.list_container, v);
				HoneycombAPIWrapper.setupScrolling(context, rv, appWidgetId, providerName);
			}					
		}
		
	}
	
	/**
	 * Maps a widget's stored layout to a builder. The current_layout key overrides the date
	 * display preference, which itself defaults to the day-date-row layout. Example: scrolling on
	 * with array_day_date_icon gives the scrolling builder on Honeycomb+, but the icon builder on
	 * an older platform. A value matching none of the four layouts returns null.
	 */
	private static AppWidgetLayoutBuilder getBuilder(Context context, int appWidgetId) {
		AppWidgetLayoutBuilder alb = null;
		SharedPreferences prefs = AWPreferenceUtils.fetchPreferences(context, appWidgetId);
        String current_layout = prefs.getString(context.getString(R.string.date_display_uri), context.getResources().getString(R.string.array_day_date_row));
        current_layout = prefs.getString("current_layout", current_layout);
        boolean useScrolling = prefs.getBoolean(context.getString(R.string.use_scrolling_uri), false);
		// A grid choice is never scrolled, so it falls through to the static grid builder even
		// when scrolling is on.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && useScrolling && ! (TextUtils.equals(current_layout, context.getString(R.string.array_grid)))) {
			alb = new ScrollingAppWidgetLayoutBuilder(context, appWidgetId, prefs);
		} else if(current_layout.equals(context.getString(R.string.array_day_date_icon))) {
			alb = new StaticIconAppWidgetLayoutBuilder(context, appWidgetId, prefs);
		} else if(current_layout.equals(context.getString(R.string.array_day_date_row))) {
			alb = new StaticRowViewAppWidgetLayoutBuilder(context, appWidgetId, prefs);
		} else if(current_layout.equals(context.getString(R.string.array_day_date_inline))) {
			alb = new StaticInlineAppWidgetLayoutBuilder(context, appWidgetId, prefs);
		} else if(current_layout.equals(context.getString(R.string.array_grid))) {
			alb = new StaticGridAppWidgetLayoutBuilder(context, appWidgetId, prefs);
		};
		return alb;
	}
	
	/**
	 * Takes the widget id from the URI's trailing numeric segment and renders a sample. With no
	 * builder, it shows the loading layout, whose text rebroadcasts the update-all action when
	 * tapped, and it also starts an update of all widgets at once.
	 */
	public static RemoteViews initSampleUpdate(Context context, Uri appWidgetUri, String providerName) {
		int appWidgetId = (int) ContentUris.parseId(appWidgetUri);
		AppWidgetLayoutBuilder alb = getBuilder(context, appWidgetId);
		RemoteViews rv;
		if (alb != null) {
			rv = initSampleUpdate8(alb, providerName);
			initSampleUpdate11(context, rv, providerName, appWidgetId);
		} else {
			Intent i = new Intent("com.fenrevel.agenda.ACTION_UPDATE_ALL_WIDGETS");
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	        rv = new RemoteViews(context.getPackageName(),R.layout.loading_widget);
	        rv.setOnClickPendingIntent(R.id.loading_text, pendingIntent);
	        UpdateService.startUpdating(context, new Intent("com.fenrevel.agenda.ACTION_UPDATE_ALL_WIDGETS"), null);
		}
        return rv;
	}

	/**
	 * Every branch falls through to super.onReceive, so the standard AppWidgetProvider dispatch
	 * still runs after the custom handling.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "onReceive ---" + action);
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			// A deletion broadcast without a widget id extra yields INVALID_APPWIDGET_ID, and
			// nothing is deleted here.
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_READY")) { // handle scrolling widget ready
			int appWidgetId = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			SharedPreferences prefs = AWPreferenceUtils.fetchPreferences(context, appWidgetId);
			boolean useScrolling = prefs.getBoolean(context.getString(R.string.use_scrolling_uri), false);
			// The scrolling host's ready signal restarts the update only for widgets whose
			// scrolling preference is on.
			if (useScrolling){
				UpdateService.startUpdateService(context, appWidgetId);
			}

		} else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_FINISH")) {
			// nothing to do when the scrolling widget finishes

		} else if (TextUtils.equals(action,"mobi.intuitit.android.hpp.ACTION_ITEM_CLICK")) {
			onItemClick(context, intent);
		} else if (TextUtils.equals(action,"mobi.intuitit.android.hpp.ACTION_VIEW_CLICK")) {
			onClick(context, intent);
		} else if (TextUtils.equals(action,"mobi.intuitit.android.hpp.ERROR_SCROLL_CURSOR")) {
			Log.d(TAG,
					""
							+ intent.getStringExtra("mobi.intuitit.android.hpp.EXTRA_ERROR_MESSAGE"));

		} else if (action.equals(ACTION_AGENDA_CLICK)) {

			Intent i = null;
			try {
				i = APIHelper.parseIntent(
						intent.getStringExtra(Intent.EXTRA_INTENT), 0);
				// Strips both URI grant flags from the parsed intent and adds
				// FLAG_ACTIVITY_NEW_TASK, which starting an activity from a non-activity context
				// requires.
				i.setFlags((i.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
						| Intent.FLAG_ACTIVITY_NEW_TASK);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

			// A URI that fails to parse leaves i null, so nothing is launched. A target that
			// resolves to no activity still reaches startActivity, where the missing-activity case
			// shows a toast.
			if (i != null && isLaunchable(context, i)) {
				try {
					context.getApplicationContext().startActivity(i);
				} catch ( android.content.ActivityNotFoundException ex) {
			        Toast.makeText(context, context.getText(R.string.error_calendar_application_missing),Toast.LENGTH_SHORT).show();
				}
			}
		} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			// A plain update broadcast refreshes every widget: both the intent and the ids are
			// passed to UpdateService as null.
			AgendaWidgetPreferenceHelper.setToggle(context, "should_refresh_layout", true);
			UpdateService.startUpdating(context, null, null);
		}

		super.onReceive(context, intent);
	}
	
	/**
	 * Launches the intent encoded in the item-position extra through the application context. If
	 * parsing fails, the blank Intent created first is used instead.
	 */
	private void onItemClick(Context context, Intent intent){
		String intentString = intent.getStringExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_POS");
		int intentViewId = intent.getIntExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_ID", -1); 
		int appWidgetId_onClick = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);		
		Intent intentOnItemClick = new Intent();

        try {
        	intentOnItemClick = APIHelper.parseIntent(intentString, 268435456);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// setFlags replaces every flag the parsed intent carried, leaving only
		// FLAG_ACTIVITY_NEW_TASK.
		intentOnItemClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!isLaunchable(context, intentOnItemClick)) {
			return;
		}
        try {
			context.getApplicationContext().startActivity(intentOnItemClick);
		} catch ( android.content.ActivityNotFoundException ex) {
	        Toast.makeText(context, context.getText(R.string.error_calendar_application_missing),Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Works like onItemClick, but also forwards the clicked view's bounds as a "rect" extra and
	 * launches through the given context rather than the application context.
	 */
	private void onClick(Context context, Intent intent) {
		String intentString = intent.getStringExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_POS");
		Intent intentOnItemClick = new Intent();
		
		Intent i = new Intent();
		try {        	
        	i = APIHelper.parseIntent(intentString, 1);

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	    Rect r = null;
	    try {
	    	// Any failure reading the bounds extra, such as a value of another type, leaves r
	    	// null, so the broadcast's own source bounds are tried next.
	    	r = (Rect) intent.getExtras().get("mobi.intuitit.android.hpp.EXTRA_ITEM_SOURCE_BOUNDS");
	    } catch ( Exception e) {
	    	// just ignore it.
	    }
	    if ( r == null && intent.getSourceBounds() != null)
	    	r = intent.getSourceBounds();
	    	
		if ( r != null && i != null)
			i.putExtra("rect", r);
		
		if (!intentString.equals(intentOnItemClick.toUri(0))) { // Do not continue unless a valid onItemClick Intent URI exists
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (!isLaunchable(context, i)) {
				return;
			}
			try {
				context.startActivity(i);
				
			} catch( android.content.ActivityNotFoundException ex) {
				Toast.makeText(context, context.getText(R.string.error_calendar_application_missing),Toast.LENGTH_SHORT).show();
			} catch( SecurityException ex) {
				Toast.makeText(context, context.getText(R.string.error_calendar_application_missing),Toast.LENGTH_SHORT).show();
			}			
		}

	}

	/**
	 * Allows a launch unless it would open a non-exported activity in this app's own package.
	 * Example: an exported activity, or any activity in another package, returns true; a
	 * non-exported activity here returns false; an intent that resolves to nothing returns true
	 * and is left to startActivity.
	 */
	private static boolean isLaunchable(Context context, Intent i) {
		ActivityInfo info = i.resolveActivityInfo(context.getPackageManager(), 0);
		if (info == null) {
			return true;
		}
		return info.exported || !TextUtils.equals(info.packageName, context.getPackageName());
	}
	/**
	 * For each id, deletes the widget's Agenda content entry, cancels the update alarm and removes
	 * its preference file, then calls the superclass.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		ContentResolver cr = context.getContentResolver();
		for (int appWidgetId : appWidgetIds) {
			Uri uri = ContentUris.withAppendedId(Agenda.getContentUri(context.getPackageName()), appWidgetId);
			cr.delete(uri, null, null);

			Intent intent = new Intent();
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			PendingIntent updateIntent = PendingIntent.getBroadcast(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(updateIntent); // this could possibly affect multiple widget instances
			// as we always pass the same intent.

			// allow the preference settings to be deleted too.
			PreferencesFileHelper.deleteSettings(context, appWidgetId);
		}
		super.onDeleted(context, appWidgetIds);
	}
}
