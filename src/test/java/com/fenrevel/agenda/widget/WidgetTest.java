/*
 * Robolectric tests of the widget's life cycle: setup prompts, the scrolling list, the static row
 * display, deletion, row taps and the empty case. Widgets are placed and configured through Hosts,
 * and the rows the scrolling list would show are read back through Hosts.scrollingRowTexts.
 * Broadcasts and service runs through Hosts drive each change before its result is checked.
 */
package com.fenrevel.agenda.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetManager;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private Application mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		Hosts.register();
	}




	/**
	 * Converts the scrolling rows to strings so they can be compared and searched.
	 */
	private static List<String> scrollingRows(int id) {
		List<String> texts = new ArrayList<String>();
		for (CharSequence text : Hosts.scrollingRowTexts(id)) {
			texts.add(text.toString());
		}
		return texts;
	}


	/**
	 * Returns on the first entry holding the part, and false for an empty list.
	 */
	private static boolean anyContains(List<String> texts, String part) {
		for (String text : texts) {
			if (text.contains(part)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void eachUnconfiguredWidgetsPromptSetsUpThatWidget() {
		int first = Hosts.placeWidget(AgendaWidget_4_4.class);
		int second = Hosts.placeWidget(AgendaWidget_4_4.class);
		// Each configure button must carry its own widget's id, so two unset widgets never open
		// setup for each other; the default -1 catches a missing extra.
		for (int id : new int[] { first, second }) {
			Hosts.viewOf(id).findViewById(R.id.configure_button).performClick();
			assertEquals(id, Shadows.shadowOf(mContext).getNextStartedActivity().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		}
	}

	@Test
	public void aConfiguredWidgetScrollsTheChosenCalendarsEvents() {
		int id = Hosts.configuredWidget(AgendaWidget_4_4.class, "Dentist", "Lunch");
		assertNotNull(Hosts.viewOf(id).findViewById(R.id.listview));
		List<String> rows = scrollingRows(id);
		// Three rows: position 0 comes first, then Dentist and Lunch at positions 1 and 2.
		assertEquals(3, rows.size());
		assertTrue(rows.get(1).contains("Dentist"));
		assertTrue(rows.get(2).contains("Lunch"));
	}

	@Test
	public void withoutScrollingTheDayRowDisplayDrawsTheEventsAndRedrawsThemOnUpdate() {
		int id = Hosts.configuredWidget(AgendaWidget_4_4.class, "Dentist");
		// Scrolling off makes the update draw rows into actual_row_container instead of the list.
		AWPreferenceUtils.fetchPreferences(mContext, id).edit().putBoolean(mContext.getString(R.string.use_scrolling_uri), false).commit();
		Hosts.send(new Intent("com.fenrevel.agenda.ACTION_UPDATE_WIDGET").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		List<String> texts = Hosts.texts(Hosts.viewOf(id).findViewById(R.id.actual_row_container));
		assertTrue(texts.toString(), anyContains(texts, "Dentist"));
		// The new event shows only after a second update, which checks that each update redraws
		// from the current calendar data.
		Hosts.addEvent(mContext, "1", "Cinema", Hosts.tomorrowAt(14), Hosts.tomorrowAt(15));
		Hosts.send(new Intent("com.fenrevel.agenda.ACTION_UPDATE_WIDGET").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertTrue(anyContains(Hosts.texts(Hosts.viewOf(id).findViewById(R.id.actual_row_container)), "Cinema"));
	}

	@Test
	public void deletingAWidgetRemovesItsCalendars() {
		Hosts.addCalendar(mContext, "Home", 0xFF0000FF);
		int id = Hosts.placeWidget(AgendaWidget_4_4.class);
		// Calendars are chosen both for the widget and for widget_id 0, so deletion can be seen to
		// remove only the widget's rows.
		Hosts.chooseAllCalendars(id);
		Hosts.chooseAllCalendars(0);
		mContext.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(mContext, AgendaWidget_4_4.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		// The deletion is handled only once Hosts.runServices() runs the work the broadcast
		// started.
		Hosts.runServices();
		Cursor widget = mContext.getContentResolver().query(Agenda.constructUri(mContext), null, "widget_id = ?", new String[] { String.valueOf(id) }, null);
		Cursor shared = mContext.getContentResolver().query(Agenda.constructUri(mContext), null, "widget_id = 0", null, null);
		assertEquals(0, widget.getCount());
		// The single "Home" calendar row for widget_id 0 must survive.
		assertEquals(1, shared.getCount());
	}

	@Test
	public void aRowTapStartsTheEventsViewIntent() {
		int id = Hosts.configuredWidget(AgendaWidget_4_4.class, "Dentist");
		Intent intent = new Intent().putExtra("AgendaRemoteViewsFactory.EXTRA_URI",
				WidgetHelper.getScrollingUri(mContext.getPackageName(), id).toString());
		// The factory is built from a real HoneycombWidgetService and pointed at this widget's
		// scrolling URI by the extra.
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(HoneycombWidgetService.class).create().get()
				.onGetViewFactory(intent);
		// onDataSetChanged loads the rows; getViewAt needs them, and position 1 is the first event
		// row.
		factory.onDataSetChanged();
		RemoteViews row = factory.getViewAt(1);
		// The host shows the row as a list item and merges its fill-in intent into the list's
		// template, which targets the widget provider.
		row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
		View view = row.apply(mContext, new FrameLayout(mContext));
		// The fill-in intent sits in the view's tag under an internal id, and its intent is read
		// by reflection from the mFillIntent field.
		Intent fillIn = ReflectionHelpers.getField(view.getTag(com.android.internal.R.id.fillInIntent), "mFillIntent");
		Intent click = new Intent(mContext, AgendaWidget_4_4.class);
		// With flags 0, fillIn copies only fields that click lacks and merges extras, so the
		// component stays the widget provider.
		click.fillIn(fillIn, 0);
		mContext.sendBroadcast(click);
		Hosts.runServices();
		Intent started = Shadows.shadowOf(mContext).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertTrue(started.getDataString().startsWith("content://com.android.calendar/events/"));
	}

	@Test
	public void aWidgetWithNoEventsSaysSo() {
		int id = Hosts.configuredWidget(AgendaWidget_4_4.class);
		// With no events the list holds a single placeholder row, shown here in the list's
		// toString form.
		assertEquals("[No events or no calendars selected]", scrollingRows(id).toString());
	}
}
