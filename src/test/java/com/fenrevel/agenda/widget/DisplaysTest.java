/*
 * Robolectric tests of the widget's display modes and of the data it offers through content
 * providers. Each test places a widget through Hosts, sets its preferences, and sends an update
 * broadcast. It then reads the drawn views through Hosts.viewOf and Hosts.texts, or queries the
 * provider URIs. staticWidget and update carry the shared setup: scrolling off, a chosen date
 * display, and a redraw. Preferences are always committed before the update broadcast so the
 * redraw sees them.
 */
package com.fenrevel.agenda.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.provider.ScrollingInlineDataProvider;
import com.fenrevel.agenda.theme.ClassicThemeProvider;
import com.fenrevel.agenda.util.AWPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Calendar;
import java.util.List;

import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class DisplaysTest {

	private Application mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		Hosts.register();
	}

	/** A configured widget with one event, drawn without scrolling in the given display. */
	private int staticWidget(int displayResId) {
		int id = Hosts.configuredWidget(AgendaWidget_4_4.class, "Dentist");
		// With scrolling off the widget draws its rows into its own layout, where the chosen date
		// display applies.
		AWPreferenceUtils.fetchPreferences(mContext, id).edit().putBoolean(mContext.getString(R.string.use_scrolling_uri), false)
				.putString(mContext.getString(R.string.date_display_uri), mContext.getString(displayResId)).commit();
		update(id);
		return id;
	}

	private void update(int id) {
		Hosts.send(new Intent("com.fenrevel.agenda.ACTION_UPDATE_WIDGET").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
	}

	private static boolean shows(View view, String text) {
		// The check runs on the list's joined string, so it finds the text inside any single
		// entry.
		return Hosts.texts(view).toString().contains(text);
	}

	@Test
	public void iconAndInlineDisplaysShowTheEvents() {
		View icon = Hosts.viewOf(staticWidget(R.string.array_day_date_icon));
		assertTrue(shows(icon, "Dentist"));
		// Tapping the icon text must open the event's calendar content URI.
		icon.findViewById(R.id.icon_text).performClick();
		assertTrue(Shadows.shadowOf(mContext).getNextStartedActivity().getDataString().startsWith("content://com.android.calendar/events/"));
		assertTrue(shows(Hosts.viewOf(staticWidget(R.string.array_day_date_inline)), "Dentist"));
	}

	@Test
	public void oneDatePerDayLeavesItOffTheDaysLaterRowsWithoutIndenting() {
		int id = Hosts.configuredWidget(AgendaWidget_4_4.class, "Dentist", "Checkup");
		AWPreferenceUtils.fetchPreferences(mContext, id).edit().putBoolean(mContext.getString(R.string.use_scrolling_uri), false)
				.putString(mContext.getString(R.string.date_display_uri), mContext.getString(R.string.array_day_date_inline))
				.putBoolean(mContext.getString(R.string.indent_date_icon_uri), false).commit();
		update(id);
		// Below the widget's title, the day's first row starts with the date and the next one with
		// its title.
		List<String> texts = Hosts.texts(Hosts.viewOf(id));
		// Index 0 is the widget's title; Dentist must follow the date text, so its index is above
		// 0, while Checkup's row has no date and no indent. The message prints all texts when the
		// check fails.
		assertTrue(texts.toString(), texts.get(1).indexOf("Dentist") > 0 && texts.get(2).startsWith("Checkup"));
	}

	@Test
	public void theGridMarksTheEventsDay() {
		int id = staticWidget(R.string.array_grid);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTimeInMillis(Hosts.tomorrowAt(10));
		// The grid's month and year are pinned to tomorrow's, so the event stays in the shown
		// month even when tomorrow starts a new month.
		SharedPreferencesManager.instance().getSharedPreferences(mContext, id).edit()
				.putInt("selected_grid_month", tomorrow.get(Calendar.MONTH)).putInt("selected_grid_year", tomorrow.get(Calendar.YEAR)).commit();
		update(id);
		View grid = Hosts.viewOf(id).findViewById(R.id.row_content);
		// This holds tomorrow's day of the month, the event's day.
		int today = tomorrow.get(Calendar.DAY_OF_MONTH);
		int marked = 0;
		boolean todayMarked = false;
		ViewGroup rows = (ViewGroup) grid;
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				View cell = row.getChildAt(c);
				// A cell counts as marked when its background image has a drawable.
				if (((ImageView) cell.findViewById(R.id.cell_background)).getDrawable() != null) {
					marked++;
					todayMarked |= ((TextView) cell.findViewById(R.id.cell_text)).getText().toString().equals(String.valueOf(today));
				}
			}
		}
		// Exactly one cell may be marked, and it must be the event's day.
		assertEquals(1, marked);
		assertTrue(todayMarked);
	}

	@Test
	public void theMonthButtonsMoveTheGrid() {
		int id = staticWidget(R.string.array_grid);
		SharedPreferences widget = SharedPreferencesManager.instance().getSharedPreferences(mContext, id);
		widget.edit().putInt("selected_grid_month", 11).putInt("selected_grid_year", 2030).commit();
		// From December 2030 (month 11), DOWN_MONTH moves forward and wraps the year, to month 0
		// of 2031.
		Hosts.send(new Intent("com.fenrevel.agenda.action.ACTION_DOWN_MONTH").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals(0, widget.getInt("selected_grid_month", -1));
		assertEquals(2031, widget.getInt("selected_grid_year", -1));
		// 10 is DateUtils.LENGTH_LONG, so the header must show the full name of month 0.
		assertEquals(DateUtils.getMonthString(0, 10), ((TextView) Hosts.viewOf(id).findViewById(R.id.current_month)).getText());

		// UP_MONTH moves back across the year, from January 2031 to December 2030.
		Hosts.send(new Intent("com.fenrevel.agenda.action.ACTION_UP_MONTH").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals(11, widget.getInt("selected_grid_month", -1));
		assertEquals(2030, widget.getInt("selected_grid_year", -1));

		Hosts.send(new Intent("com.fenrevel.agenda.action.ACTION_NOW_MONTH").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		// NOW_MONTH removes the stored month rather than writing the current one, so the grid
		// falls back to the current month.
		assertTrue(!widget.contains("selected_grid_month"));
		assertEquals(DateUtils.getMonthString(Calendar.getInstance().get(Calendar.MONTH), 10),
				((TextView) Hosts.viewOf(id).findViewById(R.id.current_month)).getText());
	}

	@Test
	public void switchLayoutTurnsTheListIntoTheGridAndBack() {
		int id = Hosts.configuredWidget(AgendaWidget_4_4.class, "Dentist");
		Intent doSwitch = new Intent("com.fenrevel.agenda.action.ACTION_SWITCH_LAYOUT").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// The same intent toggles the layout: the first send shows the grid, which has
		// current_month, and the second brings back the list, which has listview.
		Hosts.send(doSwitch);
		assertNotNull(Hosts.viewOf(id).findViewById(R.id.current_month));
		Hosts.send(doSwitch);
		assertNotNull(Hosts.viewOf(id).findViewById(R.id.listview));
	}

	@Test
	public void theLockScreenWidgetShowsItsList() {
		int id = Hosts.configuredWidget(AgendaWidgetLockScreen.class, "Dentist");
		assertNotNull(Hosts.viewOf(id).findViewById(R.id.listview));
	}

	@Test
	public void otherAppsReadTheWidgetsRowsAndLiveView() throws Exception {
		int id = Hosts.configuredWidget(AgendaWidget_4_4.class, "Dentist", "Lunch");
		Cursor data = mContext.getContentResolver().query(Uri.parse("content://com.fenrevel.agenda.provider/data/" + id),
				ScrollingInlineDataProvider.PROJECTION_APPWIDGETS, null, null, null);
		// Two events give three rows; position 0 is not an event row, which is why the launcher
		// test below reads position 1.
		assertEquals(3, data.getCount());
		Cursor live = mContext.getContentResolver().query(Uri.parse("content://com.fenrevel.agenda.provider/liveview/" + id),
				null, null, null, null);
		// With a null projection the live view still returns every column of PROJECTION_LIVE_VIEW.
		assertEquals(ScrollingInlineDataProvider.PROJECTION_LIVE_VIEW.length, live.getColumnCount());
		// The live view has one row per event, without the extra row the data URI has.
		assertEquals(2, live.getCount());
		live.moveToFirst();
		assertEquals("Dentist", live.getString(live.getColumnIndex("DESCRIPTION")));
		assertEquals(0xFF0000FF, live.getInt(live.getColumnIndex("COLOR")));
		// The INTENT column holds an intent URI string, parsed back with URI_INTENT_SCHEME before
		// its data is checked.
		assertTrue(Intent.parseUri(live.getString(live.getColumnIndex("INTENT")), Intent.URI_INTENT_SCHEME).getDataString()
				.startsWith("content://com.android.calendar/events/"));
	}

	@Test
	public void theClassicThemeListsItsImages() {
		Cursor items = mContext.getContentResolver().query(ClassicThemeProvider.CONTENT_URI, null, null, null, null);
		items.moveToFirst();
		// Column 0 holds the theme's name.
		assertEquals("Classic", items.getString(0));
		// Image columns hold android.resource URIs into the app's raw resources.
		assertEquals("android.resource://com.fenrevel.agenda/raw/header_classic", items.getString(items.getColumnIndex("header_classic")));
	}

	@Test
	public void aLauncherItemClickStartsTheRowsIntent() {
		int id = Hosts.configuredWidget(AgendaWidget_4_4.class, "Dentist");
		Cursor data = mContext.getContentResolver().query(Uri.parse("content://com.fenrevel.agenda.provider/data/" + id),
				ScrollingInlineDataProvider.PROJECTION_APPWIDGETS, null, null, null);
		// Position 1 is the first event row; its column 0 value goes into the click as the item
		// position.
		data.moveToPosition(1);
		mContext.sendBroadcast(new Intent("mobi.intuitit.android.hpp.ACTION_ITEM_CLICK").setClass(mContext, AgendaWidget_4_4.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_POS", data.getString(0)));
		// The activity start is only observed after Hosts.runServices(), so the click is not
		// handled in the broadcast alone.
		Hosts.runServices();
		Intent started = Shadows.shadowOf(mContext).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertTrue(started.getDataString().startsWith("content://com.android.calendar/events/"));
	}
}
