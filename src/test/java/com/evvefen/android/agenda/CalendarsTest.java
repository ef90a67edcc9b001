/*
 * Robolectric tests of calendar choice and row loading. CalendarListActivity, opened for a widget
 * id, stores each ticked calendar as a row of Agenda's local calendar table, which
 * storedCalendarIds reads back per widget. The tests also cover the popup that asks the list for a
 * result and then sends the intent it was given, RowLoader's filtering by chosen calendar,
 * provider, time window and birthdays, the sample event service, the list's preferences screen,
 * UserCalendar equality and the flatten/unflatten round trip of rows. Calendars, events and
 * birthdays are put in place through Hosts.
 */
package com.evvefen.android.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.text.format.Time;
import android.widget.ListView;

import com.evvefen.android.agenda.activity.CalendarListActivity;
import com.evvefen.android.agenda.activity.CalendarListPreferences;
import com.evvefen.android.agenda.activity.ChooseCalendarPopupActivity;
import com.evvefen.android.agenda.model.RowFilter;
import com.evvefen.android.agenda.model.SortFlags;
import com.evvefen.android.agenda.service.SampleGoogleEventProviderService;
import com.evvefen.android.agenda.util.AgendaCommonHelpers;
import com.evvefen.android.agenda.util.PreferenceUtils;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.TouchdownEvent;
import com.evvefen.android.provider.calendar.model.UserCalendar;

import com.threefiftynice.android.preference.ListPreferenceMultiSelect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class CalendarsTest {

	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		Hosts.register();
	}

	private List<String> storedCalendarIds(int widgetId) {
		// Only rows whose widget_id matches are read; column 2 of the projection holds the device
		// calendar id that Hosts.addCalendar returned, as the next test checks.
		Cursor c = mContext.getContentResolver().query(Agenda.constructUri(mContext),
				Agenda.DEFAULT_LOCAL_CALENDAR_PROJECTION, "widget_id = ?", new String[] { String.valueOf(widgetId) }, null);
		List<String> ids = new ArrayList<String>();
		while (c.moveToNext()) {
			ids.add(c.getString(2));
		}
		c.close();
		return ids;
	}

	private CalendarListActivity startList(int widgetId) {
		// The appWidgetId extra decides which widget's choice the list reads and writes.
		Intent intent = new Intent(mContext, CalendarListActivity.class).putExtra("appWidgetId", widgetId);
		return Robolectric.buildActivity(CalendarListActivity.class, intent).setup().get();
	}

	private static ListView list(CalendarListActivity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		list.measure(0, 0);
		// Laying out at 480x800 makes getChildAt return the row views that performItemClick needs.
		list.layout(0, 0, 480, 800);
		return list;
	}

	@Test
	public void tickingOneOfTwoCalendarsStoresExactlyThatOneForTheWidget() {
		Hosts.addCalendar(mContext, "Home", 0xFF0000FF);
		String work = Hosts.addCalendar(mContext, "Work", 0xFFFF0000);
		ListView list = list(startList(5));
		assertEquals(2, list.getAdapter().getCount());

		// Position 1 is Work, the second calendar added; one click ticks it and stores it at once.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

		List<String> stored = storedCalendarIds(5);
		assertEquals(1, stored.size());
		assertEquals(work, stored.get(0));
		// Widget 0 stays empty, so a choice belongs to one widget id only.
		assertTrue(storedCalendarIds(0).isEmpty());
	}

	@Test
	public void selectAllAndNoneStoreAndClearTheWidgetsCalendars() {
		Hosts.addCalendar(mContext, "Home", 0xFF0000FF);
		Hosts.addCalendar(mContext, "Work", 0xFFFF0000);
		// Two calendars share the title Home and differ only in colour.
		Hosts.addCalendar(mContext, "Home", 0xFF00FF00);
		CalendarListActivity activity = startList(5);
		activity.findViewById(R.id.select_all).performClick();
		assertEquals(3, storedCalendarIds(5).size());
		// Unticking one of two calendars of the same name keeps the other.
		ListView list = list(activity);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// From 3 stored to 2: unticking removes only the clicked calendar and not the other Home,
		// so removal goes by calendar and not by title.
		assertEquals(2, storedCalendarIds(5).size());
		activity.findViewById(R.id.select_none).performClick();
		assertTrue(storedCalendarIds(5).isEmpty());
	}

	@Test
	public void choosePopupOpensTheCalendarListOfItsWidget() {
		// The EXTRA_INTENT is what the popup broadcasts once the list reports a confirmed choice.
		Intent intent = new Intent(mContext, ChooseCalendarPopupActivity.class).putExtra("appWidgetId", 5)
				.putExtra(Intent.EXTRA_INTENT, new Intent("com.fenrevel.agenda.CALENDARS_CHOSEN"));
		ChooseCalendarPopupActivity popup = Robolectric.buildActivity(ChooseCalendarPopupActivity.class, intent).setup().get();
		popup.findViewById(R.id.select_calendars).performClick();
		ShadowActivity.IntentForResult list = Shadows.shadowOf(popup).getNextStartedActivityForResult();
		// The list is asked for a result; a plain start has request code -1.
		assertTrue(list.requestCode >= 0);
		Intent started = list.intent;
		assertEquals(CalendarListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(5, started.getIntExtra("appWidgetId", 0));
		// A confirmed choice sends the intent that came with the popup.
		Shadows.shadowOf(popup).receiveResult(started, Activity.RESULT_OK, null);
		assertEquals("com.fenrevel.agenda.CALENDARS_CHOSEN",
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void rowLoaderGivesTheChosenCalendarsEventsAndBirthdays() throws Exception {
		long now = System.currentTimeMillis();
		String home = Hosts.addCalendar(mContext, "Home", 0xFF0000FF);
		String other = Hosts.addCalendar(mContext, "Other", 0xFF00FF00);
		String shared = Hosts.addCalendar(mContext, "Shared", 0xFF00FFFF);
		Hosts.addEvent(mContext, home, "Dentist", now + 3600000L, now + 7200000L);
		Hosts.addEvent(mContext, shared, "Dentist", now + 3600000L, now + 7200000L);
		Hosts.addEvent(mContext, home, "Far away", now + 400L * 86400000L, now + 401L * 86400000L);
		Hosts.addEvent(mContext, other, "Not chosen", now + 3600000L, now + 7200000L);
		// Provider choice "6" is the value the preferences test reads back as GOOGLE_14.
		SharedPreferencesManager.instance().getSharedPreferences(mContext, "global").edit()
				.putString(mContext.getString(R.string.select_calendar_providers_uri), "6").commit();
		// Only Home and Shared are stored as chosen calendars, so Other's event must not be
		// listed.
		new LocalCalendarService(mContext, Agenda.constructUri(mContext)).insert(
				new UserCalendar.Builder().databaseId(home).title("Home").provider(CalendarProvider.GOOGLE_14).color(0xFF0000FF).build(), 0);
		new LocalCalendarService(mContext, Agenda.constructUri(mContext)).insert(
				new UserCalendar.Builder().databaseId(shared).title("Shared").provider(CalendarProvider.GOOGLE_14).color(0xFF00FFFF).build(), 0);
		SharedPreferencesManager.instance().getSharedPreferences(mContext, -9).edit()
				.putBoolean(mContext.getString(R.string.show_contact_birthdays_uri), true).commit();
		// Ann's birthday falls two days from now; the year is only part of the date format.
		Hosts.addBirthday(mContext, 7, "Ann", "1980-" + new SimpleDateFormat("MM-dd").format(now + 2 * 86400000L));

		RowLoader loader = new RowLoader(mContext, SharedPreferencesManager.instance().getSharedPreferences(mContext, 3), 3,
				Agenda.constructUri(mContext));
		List<DateRow> rows = loader.getRows(20, null, EnumSet.noneOf(RowFilter.class), EnumSet.noneOf(SortFlags.class));

		List<String> titles = new ArrayList<String>();
		for (DateRow row : rows) {
			titles.add(row.type + ":" + row.description);
		}
		// Home and Shared each hold a Dentist event at the same time, yet only one event row is
		// expected; Far away, 400 days out, and Not chosen are left out, and the birthday is
		// listed because the show_contact_birthdays preference is on.
		assertEquals("[EVENT:Dentist, BIRTHDAY:Ann]", titles.toString());

		// The agenda asks a week at a time from just after now; the window's last day counts too.
		Time lastDay = new Time();
		lastDay.set(now);
		// Midnight at the start of the seventh day after today. For example, with now at Monday
		// 15:00 this gives next Monday 00:00, inside a window that ends next Monday 15:00.
		lastDay.set(0, 0, 0, lastDay.monthDay + 7, lastDay.month, lastDay.year);
		Hosts.addEvent(mContext, home, "Next week", lastDay.normalize(false), lastDay.normalize(false) + 1800000L);
		// The window opens 1 ms after now, so nothing starting exactly at now is included.
		rows = loader.getRowsForTimePeriod(now + 1, now + 7 * 86400000L, null, EnumSet.of(RowFilter.SHOW_EVENTS),
				EnumSet.noneOf(SortFlags.class));
		// The event on the window's last day comes last in the rows.
		assertEquals("Next week", rows.get(rows.size() - 1).description);
	}

	@Test
	public void theSampleServiceReadsEachEventsCalendarAndId() throws Exception {
		Time day = new Time();
		day.set(0, 0, 0, 1, 7, 2012);
		// Midnight of a fixed day; the call below asks for exactly one day from it.
		long start = day.normalize(false);
		// Its test database is the file "path" in the working directory.
		new File("path").delete();
		try {
			List<com.evvefen.android.provider.calendar.model.Event> events = new SampleGoogleEventProviderService(mContext,
					SharedPreferencesManager.instance().getSharedPreferences(mContext, 3)).getEventBunch(start, start + 86400000L, null);
			assertFalse(events.isEmpty());
			for (com.evvefen.android.provider.calendar.model.Event event : events) {
				// Every sample event must come back with the colour of its calendar, 0xFF00FF00,
				// and id 1.
				assertEquals(event.description, 0xFF00FF00, event.color);
				assertEquals(1, event.id);
			}
		} finally {
			new File("path").delete();
		}
	}

	@Test
	public void providerChoiceAndHiddenCalendarsSetOnThePreferencesScreenReachTheList() {
		Hosts.addCalendar(mContext, "Home", 0xFF0000FF);
		ContentValues hidden = new ContentValues();
		hidden.put("calendar_displayName", "Hidden");
		// With sync_events 0 this calendar is hidden, so the list shows only Home until hidden
		// calendars are shown.
		hidden.put("sync_events", 0);
		mContext.getContentResolver().insert(Hosts.CALENDARS, hidden);
		CalendarListActivity list = startList(5);
		assertEquals(1, list(list).getAdapter().getCount());

		// The menu item starts CalendarListPreferences; building that screen from the started
		// intent ties it to the list that opened it.
		Shadows.shadowOf(list).clickMenuItem(R.id.show_preferences);
		Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
		CalendarListPreferences screen = Robolectric.buildActivity(CalendarListPreferences.class, intent).setup().get();
		((CheckBoxPreference) screen.findPreference(mContext.getString(R.string.show_hidden_calendars_uri))).setChecked(true);
		((CheckBoxPreference) screen.findPreference(mContext.getString(R.string.automatic_calendar_providers_uri))).setChecked(false);
		((ListPreferenceMultiSelect) screen.findPreference(mContext.getString(R.string.select_calendar_providers_uri)))
				.setValue(ListPreferenceMultiSelect.generateEncodedValue(new String[] { "6" }));

		// After the checkbox changes and the explicit provider choice, a new list for widget 5
		// shows both calendars, and the stored choice reads back as GOOGLE_14 alone.
		assertEquals(2, list(startList(5)).getAdapter().getCount());
		assertEquals(Arrays.asList(CalendarProvider.GOOGLE_14), PreferenceUtils.getCalendarProvidersFromPreferences(mContext));
	}

	@Test
	public void calendarsAreEqualByDatabaseIdAndProviderOnly() {
		UserCalendar device = new UserCalendar.Builder().databaseId("3").title("Home").provider(CalendarProvider.GOOGLE_14)
				.color(1).selected(true).build();
		UserCalendar stored = new UserCalendar.Builder().id("9").databaseId("3").title("Home").provider(CalendarProvider.GOOGLE_14)
				.color(2).widgetId(5).build();
		// Id, colour, selected state and widget id differ, yet the two calendars are equal and
		// hash alike because databaseId and provider match.
		assertEquals(device, stored);
		assertEquals(device.hashCode(), stored.hashCode());
		// A different provider or a different databaseId makes calendars unequal.
		assertFalse(device.equals(new UserCalendar.Builder().databaseId("3").provider(CalendarProvider.TOUCHDOWN).build()));
		assertFalse(device.equals(new UserCalendar.Builder().databaseId("4").provider(CalendarProvider.GOOGLE_14).build()));
	}

	@Test
	public void rowSurvivesFlattenAndUnflatten() {
		com.evvefen.android.provider.calendar.model.Event event = new com.evvefen.android.provider.calendar.model.Event(
				"Dentist", 1000L, 2000L, 0, 42, CalendarProvider.GOOGLE_14);
		// unflattenRow rebuilds a row from its flattened string; type, date and id must survive,
		// and flattening again must give the same string.
		DateRow back = AgendaCommonHelpers.unflattenRow(event.flattenToString());
		assertEquals(RowType.EVENT, back.type);
		assertEquals(1000L, back.date);
		assertEquals(42, back.id);
		assertEquals(event.flattenToString(), back.flattenToString());
		// A Touchdown row without its uid ends in an empty field.
		TouchdownEvent touchdown = new TouchdownEvent(null, 1000L, 2000L, 0, 42, CalendarProvider.TOUCHDOWN, "");
		// A Touchdown row with a null title and an empty uid must also survive the round trip
		// unchanged.
		assertEquals(touchdown.flattenToString(), AgendaCommonHelpers.unflattenRow(touchdown.flattenToString()).flattenToString());
	}
}

