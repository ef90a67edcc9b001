package com.fenrevel.agenda.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.evvefen.android.agenda.Agenda;
import com.fenrevel.agenda.AgendaReceiver;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.service.HoneycombWidgetService;
import com.fenrevel.agenda.util.AWPreferenceUtils;
import com.fenrevel.agenda.util.WidgetHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private static final long HOUR = 3600000L;
	private Application mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		Hosts.register();
	}

	private View viewOf(int id) {
		return Shadows.shadowOf(AppWidgetManager.getInstance(mContext)).getViewFor(id);
	}

	/**
	 * A 4x4 widget on the shared calendars, with a calendar holding the given events.
	 */
	private int configuredWidget(String... titles) {
		String calendar = Hosts.addCalendar(mContext, "Home", 0xFF0000FF);
		long now = System.currentTimeMillis();
		for (int i = 0; i < titles.length; i++) {
			Hosts.addEvent(mContext, calendar, titles[i], now + (i + 1) * HOUR, now + (i + 2) * HOUR);
		}
		Hosts.chooseAllCalendars(0);
		int id = Hosts.placeWidget(AgendaWidget_4_4.class);
		AgendaWidgetPreferenceHelper.setWidgetConfigured(mContext, id, true);
		refresh(id);
		return id;
	}

	private void refresh(int id) {
		mContext.sendBroadcast(new Intent("com.fenrevel.agenda.ACTION_UPDATE_WIDGET").setClass(mContext, AgendaReceiver.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		Hosts.runServices();
	}

	/** The texts of the rows the scrolling list's factory makes. */
	private List<String> scrollingRows(int id) {
		Intent intent = new Intent().putExtra("AgendaRemoteViewsFactory.EXTRA_URI",
				WidgetHelper.getScrollingUri(mContext.getPackageName(), id).toString());
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(HoneycombWidgetService.class).create().get()
				.onGetViewFactory(intent);
		factory.onDataSetChanged();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < factory.getCount(); i++) {
			View row = factory.getViewAt(i).apply(mContext, new FrameLayout(mContext));
			texts.add(((TextView) row.findViewById(R.id.time_description)).getText().toString());
		}
		return texts;
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static boolean anyContains(List<String> texts, String part) {
		for (String text : texts) {
			if (text.contains(part)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void anUnconfiguredWidgetShowsTheConfigurePrompt() {
		int id = Hosts.placeWidget(AgendaWidget_4_4.class);
		View view = viewOf(id);
		assertNotNull(view.findViewById(R.id.configure_button));
	}

	@Test
	public void aConfiguredWidgetScrollsTheChosenCalendarsEvents() {
		int id = configuredWidget("Dentist", "Lunch");
		assertNotNull(viewOf(id).findViewById(R.id.listview));
		List<String> rows = scrollingRows(id);
		assertEquals(3, rows.size());
		assertTrue(rows.get(1).contains("Dentist"));
		assertTrue(rows.get(2).contains("Lunch"));
	}

	@Test
	public void withoutScrollingTheDayRowDisplayDrawsTheEvents() {
		int id = configuredWidget("Dentist");
		AWPreferenceUtils.fetchPreferences(mContext, id).edit().putBoolean(mContext.getString(R.string.use_scrolling_uri), false).commit();
		refresh(id);
		List<String> texts = texts(viewOf(id).findViewById(R.id.actual_row_container));
		assertTrue(texts.toString(), anyContains(texts, "Dentist"));
	}

	@Test
	public void anUpdateRedrawsTheWidgetWithNewEvents() {
		int id = configuredWidget("Dentist");
		AWPreferenceUtils.fetchPreferences(mContext, id).edit().putBoolean(mContext.getString(R.string.use_scrolling_uri), false).commit();
		refresh(id);
		Hosts.addEvent(mContext, "1", "Cinema", System.currentTimeMillis() + 3 * HOUR, System.currentTimeMillis() + 4 * HOUR);
		refresh(id);
		assertTrue(anyContains(texts(viewOf(id).findViewById(R.id.actual_row_container)), "Cinema"));
	}

	@Test
	public void theRefreshAlarmRepeatsEveryRefreshTime() {
		AWPreferenceUtils.fetchPreferences(mContext, -9).edit().putString(mContext.getString(R.string.refresh_time_uri), "30").commit();
		Hosts.placeWidget(AgendaWidget_4_4.class);
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
		assertEquals(30 * 60 * 1000L, alarms.getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void deletingAWidgetRemovesItsCalendars() {
		Hosts.addCalendar(mContext, "Home", 0xFF0000FF);
		int id = Hosts.placeWidget(AgendaWidget_4_4.class);
		Hosts.chooseAllCalendars(id);
		Hosts.chooseAllCalendars(0);
		mContext.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(mContext, AgendaWidget_4_4.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		Hosts.runServices();
		Cursor widget = mContext.getContentResolver().query(Agenda.constructUri(mContext), null, "widget_id = ?", new String[] { String.valueOf(id) }, null);
		Cursor shared = mContext.getContentResolver().query(Agenda.constructUri(mContext), null, "widget_id = 0", null, null);
		assertEquals(0, widget.getCount());
		assertEquals(1, shared.getCount());
	}

	@Test
	public void aRowTapStartsTheEventsViewIntent() {
		int id = configuredWidget("Dentist");
		Intent intent = new Intent().putExtra("AgendaRemoteViewsFactory.EXTRA_URI",
				WidgetHelper.getScrollingUri(mContext.getPackageName(), id).toString());
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(HoneycombWidgetService.class).create().get()
				.onGetViewFactory(intent);
		factory.onDataSetChanged();
		RemoteViews row = factory.getViewAt(1);
		// The host shows the row as a list item and merges its fill-in intent into the list's
		// template, which targets the widget provider.
		row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
		View view = row.apply(mContext, new FrameLayout(mContext));
		Intent fillIn = ReflectionHelpers.getField(view.getTag(com.android.internal.R.id.fillInIntent), "mFillIntent");
		Intent click = new Intent(mContext, AgendaWidget_4_4.class);
		click.fillIn(fillIn, 0);
		mContext.sendBroadcast(click);
		Hosts.runServices();
		Intent started = Shadows.shadowOf(mContext).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertTrue(started.getDataString().startsWith("content://com.android.calendar/events/"));
	}

	@Test
	public void aWidgetWithNoEventsSaysSo() {
		int id = configuredWidget();
		assertEquals(1, scrollingRows(id).size());
		assertTrue(scrollingRows(id).get(0).length() > 0);
	}
}
