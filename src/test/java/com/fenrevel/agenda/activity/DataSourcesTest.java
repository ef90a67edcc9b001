/*
 * Exercises a widget's data-source settings end to end in Robolectric. Preference screens are
 * built with buildActivity, taps are simulated through onPreferenceTreeClick, and started
 * activities and their results are read from shadows. Effects are checked either in the widget's
 * own shared preferences or in the rows that the widget's content provider returns through the
 * rows helper. Task and birthday sources are fed by inserting into content providers, after
 * Hosts.register runs in setUp; one test instead sets up the nested TaskSyncApp provider. Two
 * tests call the services' date and tag logic directly.
 */
package com.fenrevel.agenda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.text.format.Time;
import android.widget.ListView;

import com.att.preference.colorpicker.ColorPickerPreference;
import com.evvefen.android.agenda.activity.CalendarListActivity;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.provider.AbstractContactEventService;
import com.evvefen.android.provider.ContactBirthdaysService;
import com.evvefen.android.provider.task.TaskProviderUtils;
import com.evvefen.android.provider.task.impl.GTOTask;
import com.evvefen.android.provider.task.service.impl.TaskSyncTaskProviderService;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.activity.compatibility.AWDataSourceSettingsActivity;
import com.fenrevel.agenda.provider.ScrollingInlineDataProvider;
import com.fenrevel.agenda.util.AWPreferenceUtils;
import com.fenrevel.agenda.widget.AgendaWidget_4_4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import standin.Hosts;
import standin.TablesStandIn;

@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {

	private Application mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		Hosts.register();
	}

	private static <T extends PreferenceActivity> T open(Class<T> activity, Intent intent) {
		// setup() drives the activity through creation to a visible, resumed state, so its
		// preference screen is inflated before findPreference is used.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	private static void click(PreferenceActivity activity, String key) {
		// Passes the activity's own root screen, as a user tap would. findPreference gives null
		// for a key with no preference.
		activity.onPreferenceTreeClick(activity.getPreferenceScreen(), activity.findPreference(key));
	}

	/** The texts of the rows that other apps read for a widget. */
	private List<String> rows(int id, String column) {
		// The widget id ends the data URI. With no selection or sort, every row comes back in the
		// provider's order.
		Cursor data = mContext.getContentResolver().query(Uri.parse("content://com.fenrevel.agenda.provider/data/" + id),
				ScrollingInlineDataProvider.PROJECTION_APPWIDGETS, null, null, null);
		List<String> texts = new ArrayList<String>();
		while (data.moveToNext()) {
			// column must be a name in PROJECTION_APPWIDGETS, because getColumnIndex returns -1
			// for any other name.
			texts.add(data.getString(data.getColumnIndex(column)));
		}
		return texts;
	}

	@Test
	public void theDataSourcesOpenTheWidgetsOwnCalendarList() {
		int id = Hosts.placeWidget(AgendaWidget_4_4.class);
		// The independent-calendars flag goes into this widget's own preferences before the screen
		// opens, so the screen sees it when it is created.
		SharedPreferencesManager.instance().getSharedPreferences(mContext, id).edit()
				.putBoolean(mContext.getString(R.string.independent_calendars_uri), true).commit();
		AWDataSourceSettingsActivity sources = open(AWDataSourceSettingsActivity.class, Hosts.forWidget(id));
		click(sources, mContext.getString(R.string.calendar_list_uri));
		Intent list = Shadows.shadowOf(sources).getNextStartedActivity();
		assertEquals(CalendarListActivity.class.getName(), list.getComponent().getClassName());
		// The default of -1 makes a missing widget id fail the check.
		assertEquals(id, list.getIntExtra("appWidgetId", -1));
	}

	@Test
	public void thePickedWholeDayCalendarIsKept() {
		// The calendar id returned here is the value expected later under the whole-day override
		// key.
		String work = Hosts.addCalendar(mContext, "Work", 0xFF00FF00);
		Hosts.chooseAllCalendars(0);
		int id = Hosts.placeWidget(AgendaWidget_4_4.class);
		AWDataSourceSettingsActivity sources = open(AWDataSourceSettingsActivity.class, Hosts.forWidget(id));
		click(sources, mContext.getString(R.string.calendar_time_override_uri));
		// The picker is started for a result, so its request is read from the for-result record in
		// order to replay it.
		Intent pick = Shadows.shadowOf(sources).getNextStartedActivityForResult().intent;
		CalendarPickerActivity picker = Robolectric.buildActivity(CalendarPickerActivity.class, pick).setup().get();
		ListView list = picker.getListView();
		// Position 1 picks the second list entry, expected to be the Work calendar.
		// performItemClick accepts the null view.
		list.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
		// The picker's result intent is fed back into the settings screen, and only after this is
		// the override expected in the widget's preferences.
		Shadows.shadowOf(sources).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
		assertEquals(work, AWPreferenceUtils.fetchPreferences(mContext, id).getString(mContext.getString(R.string.calendar_time_override_uri), null));
	}

	@Test
	public void aTaskAppSwitchedOnAddsItsOpenTasksButItsListsNeedPlus() {
		ContentValues open = new ContentValues();
		open.put("title", "Buy milk");
		Time tomorrow = new Time();
		tomorrow.set(Hosts.tomorrowAt(10));
		// The due date is formatted as year, month and day digits with no separators, for
		// tomorrow.
		open.put("dueDate", tomorrow.format("%Y%m%d"));
		mContext.getContentResolver().insert(Uri.parse("content://com.calengoo.android.tasksprovider/tasks"), open);
		open.put("title", "Paid bills");
		// The same ContentValues is reused, so the second task shares the due date and differs
		// only by its title and completed = 1.
		open.put("completed", 1);
		mContext.getContentResolver().insert(Uri.parse("content://com.calengoo.android.tasksprovider/tasks"), open);
		int id = Hosts.configuredWidget(AgendaWidget_4_4.class, "Dentist");

		AgendaTaskSettingsActivity tasks = open(AgendaTaskSettingsActivity.class, Hosts.forWidget(id));
		// Before the task app is switched on, its tag option and the independent-tasks option are
		// disabled.
		assertFalse(tasks.findPreference(TaskProviderUtils.calengoo_tags_uri).isEnabled());
		assertFalse(tasks.findPreference(mContext.getString(R.string.independent_tasks_uri)).isEnabled());
		((CheckBoxPreference) tasks.findPreference(TaskProviderUtils.use_calengoo_uri)).setChecked(true);

		// Checking the box is the only change, and the provider's rows must already reflect it.
		// The failure message prints every row text.
		List<String> texts = rows(id, "text");
		assertTrue(texts.toString(), texts.contains("Buy milk"));
		assertFalse(texts.contains("Paid bills"));
	}

	/** Stands in for the TaskSync app's provider: its tasks and its categories. */
	public static class TaskSyncApp extends TablesStandIn {
		public TaskSyncApp() {
			// Two table names are followed by the SQL that creates them. The tasks columns match
			// the values the test inserts.
			super(new String[] { "tasks", "categories" }, "CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, Subject TEXT, "
					+ "Importance INTEGER, StartDate TEXT, DueDate TEXT, Categories TEXT, Body TEXT, CompleteDate TEXT, "
					+ "sync_flag INTEGER DEFAULT 0)", "CREATE TABLE categories (name TEXT)");
		}
	}

	@Test
	public void taskSyncKeepsTheTaggedTasksOfTheChosenTagsOnly() {
		// Registers the class under the authority that the inserts below and the service use.
		Robolectric.setupContentProvider(TaskSyncApp.class, "de.cranktheory.android.tasks.provider");
		// Each pair is a subject and its category. The third task has an empty category, which is
		// inserted as a category row too.
		for (String[] task : new String[][] { { "Report", "Work" }, { "Garden", "Home" }, { "Call", "" } }) {
			ContentValues values = new ContentValues();
			values.put("Subject", task[0]);
			values.put("DueDate", "2026-12-20");
			values.put("Categories", task[1]);
			mContext.getContentResolver().insert(Uri.parse("content://de.cranktheory.android.tasks.provider/tasks"), values);
			values.clear();
			values.put("name", task[1]);
			mContext.getContentResolver().insert(Uri.parse("content://de.cranktheory.android.tasks.provider/categories"), values);
		}
		List<String> kept = new ArrayList<String>();
		// Filtering by Work plus the no-tag label keeps Report and the untagged Call and drops
		// Garden. They keep insertion order, giving "[Report, Call]".
		for (DateRow task : new TaskSyncTaskProviderService(mContext).getTasks(new String[] { "Work", mContext.getString(R.string.no_tag) })) {
			kept.add(task.description);
		}
		assertEquals("[Report, Call]", kept.toString());
	}

	@Test
	public void aTopLevelGtoTaskHasNoParent() {
		GTOTask top = new GTOTask("Top", 0, 1000L, 1, false, 0, -1, 0L);
		assertFalse(top.hasParent());
		assertEquals(0, top.indent);
	}

	@Test
	public void birthdaysShowInTheirChosenColour() {
		Time soon = new Time();
		soon.set(Hosts.tomorrowAt(10));
		// The birth year 1980 is joined to tomorrow's month and day, so the next anniversary falls
		// tomorrow on whatever day the test runs.
		Hosts.addBirthday(mContext, 7, "Ann", "1980-" + soon.format("%m-%d"));
		int id = Hosts.configuredWidget(AgendaWidget_4_4.class);
		AgendaAnniversarySettingsActivity birthdays = open(AgendaAnniversarySettingsActivity.class, Hosts.forWidget(id));
		((CheckBoxPreference) birthdays.findPreference(mContext.getString(R.string.show_contact_birthdays_uri))).setChecked(true);
		((ColorPickerPreference) birthdays.findPreference(mContext.getString(R.string.contact_birthdays_color_uri))).onColorChanged(0xFF00FF00);

		// The colour is saved through the picker's callback, and the provider is then queried
		// afresh.
		List<String> texts = rows(id, "text");
		int ann = texts.indexOf("Ann");
		assertTrue(texts.toString(), ann >= 0);
		// The colour is appended as a signed int, so 0xFF00FF00 makes the row end with
		// ",-16711936".
		assertTrue(rows(id, "img_color").get(ann).endsWith("," + 0xFF00FF00));
	}

	@Test
	public void theNextBirthdayOfALateDecemberDayIsNextYear() {
		Time now = new Time();
		// The arguments are second, minute, hour, day of month, 0-based month and year, so month
		// 11 is December.
		now.set(0, 0, 12, 30, 11, 2026);
		Time birthday = AbstractContactEventService.parseAnniversaryDate("1980-12-01");
		Time next = AbstractContactEventService.getNextAnniversary(now, birthday);
		// Day 1 of month 11 is already behind day 30, so the anniversary rolls over into the next
		// year. Day 31 is still ahead and stays in the current year.
		assertEquals(2027, next.year);
		assertEquals(11, next.month);
		assertEquals(1, next.monthDay);
		assertEquals(2026, AbstractContactEventService.getNextAnniversary(now, AbstractContactEventService.parseAnniversaryDate("1980-12-31")).year);
	}

	@Test
	public void birthdaysComeFromAllAccountsOrTheChosenOne() {
		Time soon = new Time();
		soon.set(Hosts.tomorrowAt(10));
		// The last argument is the account that the service's account filter is later matched
		// against.
		Hosts.addBirthday(mContext, 7, "Ann", "1980-" + soon.format("%m-%d"), "home@mail.example");
		Hosts.addBirthday(mContext, 8, "Bob", "1981-" + soon.format("%m-%d"), "work@mail.example");
		ContactBirthdaysService service = new ContactBirthdaysService(mContext, AWPreferenceUtils.fetchPreferences(mContext, -9));
		long from = System.currentTimeMillis();
		// The window spans three days from now, so both of tomorrow's birthdays fall inside it.
		long to = from + 3 * 86400000L;
		// With "All" as both name and type, contacts from every account are counted: 2 rows.
		service.setAccountName("All");
		service.setAccountType("All");
		assertEquals(2, service.getEvents(from, to).size());
		service.setAccountName("work@mail.example");
		// Naming one account with type "local" leaves only Bob's birthday.
		service.setAccountType("local");
		List<DateRow> work = service.getEvents(from, to);
		assertEquals(1, work.size());
		assertEquals("Bob", work.get(0).description);
	}
}
