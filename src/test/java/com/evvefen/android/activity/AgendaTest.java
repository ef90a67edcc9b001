/*
 * Robolectric tests that open AgendaActivity and a few related screens through real intents, then
 * read back list rows, result codes, started activities, broadcasts, dialogs and written files.
 * Each test first puts calendars and events in place through Hosts, then opens the screen. setUp
 * sends AsyncTask work into a paused executor, so the agenda's paged loads run only when settle
 * drives them, one pass at a time. Rows are compared as strings: texts renders every adapter
 * position, index finds the first row holding a title, and tap clicks a laid-out row. A test must
 * settle an agenda before it reads or taps rows, because rows arrive in pages.
 */
package com.evvefen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvelio.android.picker.NumberPickerDialog;
import com.belvelio.android.picker.Picker;
import com.evvefen.android.adapter.AmazingListView;
import com.evvefen.android.agenda.AgendaActivityClickHelper;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.SyncType;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.Event;
import com.evvefen.android.provider.task.TaskProviderUtils;
import com.evvefen.android.util.AAPreferenceUtils;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.layout.util.AgendaWidgetClickHelper;
import com.fenrevel.agenda.util.AWPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

	private Application mContext;
	/** Where the agenda's later pages (AsyncTasks) wait until settle runs them. */
	private final PausedExecutorService mPages = new PausedExecutorService();

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		Hosts.register();
		// From here on, AsyncTasks queue in mPages instead of running, so no page appears until
		// settle calls runAll; this has to happen before any activity opens.
		ShadowPausedAsyncTask.overrideExecutor(mPages);
	}

	/**
	 * Naming the class makes action-only intents such as ACTION_CREATE_SHORTCUT reach
	 * AgendaActivity; setup takes the activity through create, start and resume before it is
	 * returned.
	 */
	private static AgendaActivity open(Intent intent) {
		intent.setClassName(RuntimeEnvironment.getApplication(), AgendaActivity.class.getName());
		return Robolectric.buildActivity(AgendaActivity.class, intent).setup().get();
	}

	/**
	 * Lets the agenda's loads finish: waits for its loader's task, runs the pages that the laid
	 * out list asks for, and delivers their results on the main looper, until none is left.
	 */
	private ListView settle(AgendaActivity agenda) throws Exception {
		ListView list = (ListView) agenda.findViewById(android.R.id.list);
		Fragment fragment = agenda.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		boolean busy = true;
		while (busy) {
			ShadowLooper.idleMainLooper();
			// The loader's private mTask field is non-null while a background load is pending;
			// calling get on it waits for that work, and the next pass idles the main looper to
			// deliver the result.
			Object load = ReflectionHelpers.getField(fragment.getLoaderManager().getLoader(0), "mTask");
			if (load != null) {
				ReflectionHelpers.callInstanceMethod(load, "get");
			}
			// A 480x5000 frame lets the list lay out many rows at once, so the rows it shows can
			// ask for the later pages that a real scroll would ask for.
			list.measure(0, 0);
			list.layout(0, 0, 480, 5000);
			// Loop while this pass either ran a queued page or found a pending load. For example,
			// pass one finds the load (busy), pass two runs one page (busy), and pass three finds
			// neither, so the loop ends.
			busy = mPages.runAll() > 0 || load != null;
		}
		return list;
	}

	/**
	 * getView with a null convertView builds every position afresh, including rows that are not
	 * laid out; each row becomes the string form of its texts, so a row that opens a day also
	 * carries that day's number.
	 */
	private static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(Hosts.texts(list.getAdapter().getView(i, null, list)).toString());
		}
		return texts;
	}

	/**
	 * Builds a one-hour event tomorrow from 10 to 11 directly, without the calendar provider; its
	 * start and end Julian days are the same local day, and its id 42 is the UID that the ics test
	 * expects.
	 */
	private static Event event(String title) {
		int day = Time.getJulianDay(Hosts.tomorrowAt(10), new Time().gmtoff);
		return new Event(title, Hosts.tomorrowAt(10), Hosts.tomorrowAt(11), 0xFF0000FF, 42, 0, null, null, day, day,
				CalendarProvider.GOOGLE_14, SyncType.GOOGLE);
	}

	@Test
	public void theWidgetsQuickAgendaListsTheEventsUnderTheirDays() throws Exception {
		String home = Hosts.addCalendar(mContext, "Home", 0xFF0000FF);
		Hosts.addEvent(mContext, home, "Dentist", Hosts.tomorrowAt(10), Hosts.tomorrowAt(11));
		// Twenty days ahead, so the event falls outside the first week's page.
		Hosts.addEvent(mContext, home, "Holiday", Hosts.tomorrowAt(10) + 20 * 86400000L, Hosts.tomorrowAt(11) + 20 * 86400000L);
		// Two hundred days ahead, beyond the gap at which paging stops.
		Hosts.addEvent(mContext, home, "Far off", Hosts.tomorrowAt(10) + 200 * 86400000L, Hosts.tomorrowAt(11) + 200 * 86400000L);
		Hosts.chooseAllCalendars(0);
		// Widget 7's click helper builds the quick-agenda intent, and the next line checks that
		// the manifest resolves it to AgendaActivity.
		Intent quick = new AgendaWidgetClickHelper(mContext, AWPreferenceUtils.fetchPreferences(mContext, 7), 7)
				.getQAIntent("com.fenrevel.QuickCalendar");
		assertEquals(AgendaActivity.class.getName(),
				mContext.getPackageManager().resolveActivity(quick, 0).activityInfo.name);
		ListView list = settle(open(quick));
		assertTrue(list instanceof AmazingListView);
		List<String> texts = texts(list);
		int dentist = index(texts, "Dentist");
		Time tomorrow = new Time();
		tomorrow.set(Hosts.tomorrowAt(10));
		// Dentist is the first event of its day, so its row carries tomorrow's day number.
		assertTrue(texts.toString(), texts.get(dentist).contains(String.valueOf(tomorrow.monthDay)));
		// The holiday lies past the first week, so it came with the next page; a gap longer than
		// the ten weeks' look-ahead ends the paging.
		assertTrue(texts.toString(), index(texts, "Holiday") > dentist);
		assertFalse(texts.toString().contains("Far off"));
	}

	/** Taps the middle of the row at a position, as a finger does. */
	private static void tap(ListView list, int position) {
		// getChildAt counts only attached children, so the position is made relative to the first
		// visible one; a position that is not on screen gives null here.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		// A down and an up at the same point 10 ms apart count as a tap, far shorter than a long
		// press.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/**
	 * Substring match, so the first row that mentions the title wins, whatever else that row
	 * holds; -1 means no row mentions it.
	 */
	private static int index(List<String> texts, String title) {
		for (int i = 0; i < texts.size(); i++) {
			if (texts.get(i).contains(title)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void aShortcutComesBack() {
		// For a shortcut request the activity sets RESULT_OK with the launch intent right away;
		// nothing else is loaded for it.
		AgendaActivity agenda = open(new Intent(Intent.ACTION_CREATE_SHORTCUT));
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(agenda).getResultCode());
		Intent shortcut = Shadows.shadowOf(agenda).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(AgendaActivity.class.getName(), shortcut.getComponent().getClassName());
	}

	@Test
	public void choosingAnEventBroadcastsIt() throws Exception {
		String home = Hosts.addCalendar(mContext, "Home", 0xFF0000FF);
		Hosts.addEvent(mContext, home, "Dentist", Hosts.tomorrowAt(10), Hosts.tomorrowAt(11));
		// Checkup is a day after Dentist, so the tap lands on a row other than the first.
		Hosts.addEvent(mContext, home, "Checkup", Hosts.tomorrowAt(10) + 86400000L, Hosts.tomorrowAt(11) + 86400000L);
		Hosts.chooseAllCalendars(0);
		AgendaActivity agenda = open(new Intent("com.evvefen.android.agenda.CHOOSE_EVENT"));
		ListView list = settle(agenda);
		tap(list, index(texts(list), "Checkup"));
		List<Intent> sent = Shadows.shadowOf(mContext).getBroadcastIntents();
		// Other broadcasts may come earlier, so only the last one is checked.
		Intent chosen = sent.get(sent.size() - 1);
		assertEquals("com.evvefen.android.agenda.ACTION_BROADCAST_EVENT", chosen.getAction());
		assertEquals("Checkup", ((DateRow) chosen.getParcelableExtra("com.evvefen.android.agenda.EXTRA_DATE_ROW")).description);
		assertTrue(agenda.isFinishing());
	}

	@Test
	public void aTapOnTheFirstRowOpensItsEvent() throws Exception {
		Hosts.addEvent(mContext, Hosts.addCalendar(mContext, "Home", 0xFF0000FF), "Standup", Hosts.tomorrowAt(9), Hosts.tomorrowAt(10));
		Hosts.chooseAllCalendars(0);
		AgendaActivity agenda = open(new Intent());
		ListView list = settle(agenda);
		// With a single event, its row is position 0 even though that row also opens the day.
		assertEquals(0, index(texts(list), "Standup"));
		tap(list, 0);
		Intent view = Shadows.shadowOf(agenda).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith("content://com.android.calendar/events/"));
	}

	@Test
	public void aMultiDayEventShowsOnceADay() throws Exception {
		String home = Hosts.addCalendar(mContext, "Home", 0xFF0000FF);
		// The conference began before the list's first day, the trip begins today and lasts three
		// days, and a later dinner keeps the days coming.
		Hosts.addEvent(mContext, home, "Conference", Hosts.tomorrowAt(9) - 20 * 86400000L, Hosts.tomorrowAt(9));
		// The trip starts 24 hours before tomorrow at 9 and ends 24 hours after it, so it spans
		// three calendar days.
		Hosts.addEvent(mContext, home, "Trip", Hosts.tomorrowAt(9) - 86400000L, Hosts.tomorrowAt(9) + 86400000L);
		Hosts.addEvent(mContext, home, "Dinner", Hosts.tomorrowAt(19) + 2 * 86400000L, Hosts.tomorrowAt(21) + 2 * 86400000L);
		Hosts.chooseAllCalendars(0);
		List<String> texts = texts(settle(open(new Intent())));
		assertTrue(texts.toString(), index(texts, "Trip") >= 0);
		// A row without a header of its own belongs to the day above it.
		for (int i = 1; i < texts.size(); i++) {
			// A row whose text list opens with an empty entry has no day header of its own; the
			// check fails if such a row repeats Trip directly under a row that already holds Trip.
			boolean sameDay = texts.get(i).startsWith("[, ");
			assertFalse(texts.toString(), sameDay && texts.get(i - 1).contains("Trip") && texts.get(i).contains("Trip"));
		}
	}

	@Test
	public void theDeleteActionAsksAndDeletesTheEvent() throws Exception {
		String home = Hosts.addCalendar(mContext, "Home", 0xFF0000FF);
		Hosts.addEvent(mContext, home, "Standup", Hosts.tomorrowAt(9), Hosts.tomorrowAt(10));
		Hosts.addEvent(mContext, home, "Dentist", Hosts.tomorrowAt(10), Hosts.tomorrowAt(11));
		Hosts.chooseAllCalendars(0);
		// Sets the click action in the settings of agenda "0", so a tap asks to delete instead of
		// opening the event.
		SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(mContext, AAPreferenceUtils.getSettingsName(mContext, "0"))
				.edit().putString(mContext.getString(R.string.pref_event_click_action_uri), String.valueOf(AgendaActivityClickHelper.ACTION_DELETE_EVENT)).commit();
		AgendaActivity agenda = open(new Intent());
		ListView list = settle(agenda);
		tap(list, index(texts(list), "Dentist"));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(mContext.getString(android.R.string.no), confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// The positive button deletes; a second settle reloads the list, after which Dentist must
		// be gone while Standup stays.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		List<String> texts = texts(settle(agenda));
		assertEquals(-1, index(texts, "Dentist"));
		assertTrue(texts.toString(), index(texts, "Standup") >= 0);
	}

	@Test
	public void aDaysIntentShowsThatDaysRows() {
		ArrayList<DateRow> rows = new ArrayList<DateRow>();
		rows.add(event("Dentist"));
		// The rows travel in the intent and a SingleDayAgendaFragment shows them without a loader,
		// so idling the looper is enough here and settle is not needed.
		AgendaActivity agenda = open(new Intent("com.evvefen.android.agenda.DATEROWS")
				.putParcelableArrayListExtra(AgendaActivity.EXTRA_DATEROWS, rows).putExtra(AgendaActivity.EXTRA_DAY, 2461391));
		ShadowLooper.idleMainLooper();
		Fragment day = agenda.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(day instanceof SingleDayAgendaFragment);
		ListView list = ((ListFragment) day).getListView();
		assertTrue(texts(list).toString().contains("Dentist"));
	}

	@Test
	public void aNewThemeAsksTheAgendaToRestart() {
		AASettingsActivity settings = Robolectric.buildActivity(AASettingsActivity.class).setup().get();
		android.preference.ListPreference theme = (android.preference.ListPreference) settings
				.findPreference(mContext.getString(R.string.agendaactivity_theme_uri));
		// Preference.setValue does not call the change listener, so the test calls it first and
		// stores the value only when the listener accepts it, as a real choice would.
		if (theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "light")) {
			theme.setValue("light");
		}
		assertEquals(AASettingsActivity.RESULT_RESTART, Shadows.shadowOf(settings).getResultCode());
	}

	@Test
	public void independentTasksAndTagListsNeedTheFullVersion() {
		AATaskSettingsActivity tasks = Robolectric.buildActivity(AATaskSettingsActivity.class).setup().get();
		// Both task preferences are shown but disabled in this build.
		assertFalse(tasks.findPreference(mContext.getString(R.string.independent_tasks_uri)).isEnabled());
		assertFalse(tasks.findPreference(TaskProviderUtils.calengoo_tags_uri).isEnabled());
	}

	@Test
	public void sharingAnEventWritesItsIcsAndOffersIt() throws Exception {
		Event dentist = event("Dentist");
		// External storage has to be mounted before the sender starts, since it writes event.ics
		// there during setup.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		org.obvator.icsbot.IcsSenderActivity sender = Robolectric.buildActivity(org.obvator.icsbot.IcsSenderActivity.class,
				new Intent("com.evvefen.android.agenda.ACTION_SHARE_EVENT").putExtra("com.evvefen.android.agenda.EXTRA_DATE_ROW", dentist))
				.setup().get();
		File ics = new File(Environment.getExternalStorageDirectory(), "Android/data/com.fenrevel.agenda/files/event.ics");
		// The \A delimiter makes the whole file a single token, so one next() reads all of it.
		Scanner scanner = new Scanner(new FileInputStream(ics), "UTF-8").useDelimiter("\\A");
		String text = scanner.next();
		scanner.close();
		Time start = new Time();
		start.set(dentist.date);
		Time end = new Time();
		end.set(dentist.endDate);
		assertTrue(text, text.startsWith("BEGIN:VCALENDAR\r\nVERSION:2.0\r\n"));
		// Start and end are written with the local time zone as TZID in RFC 2445 form, lines end
		// in CRLF, and the UID is the event id 42.
		assertTrue(text, text.contains("BEGIN:VEVENT\r\nDTSTART;TZID=" + start.timezone + ":" + start.format2445() + "\r\nDTEND;TZID="
				+ end.timezone + ":" + end.format2445() + "\r\nSUMMARY:Dentist\r\nUID:42\r\n"));
		assertTrue(text.endsWith("END:VEVENT\r\nEND:VCALENDAR\r\n"));
		Intent chooser = Shadows.shadowOf(sender).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("text/calendar", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}

	@Test
	public void thePickersDialogSetsANumber() {
		Picker picker = Robolectric.buildActivity(Picker.class).setup().get();
		// The menu item opens the NumberPickerDialog; idling the looper lets it show before it is
		// read.
		Shadows.shadowOf(picker).clickMenuItem(R.id.menu_dialog_item);
		ShadowLooper.idleMainLooper();
		NumberPickerDialog dialog = (NumberPickerDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		// A number typed into the field and confirmed at once is the one set.
		EditText field = (EditText) dialog.findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
		field.requestFocus();
		field.setText("77");
		// The one-element array lets the anonymous listener hand back the number; the starting
		// value -1 shows whether the listener ran at all.
		final int[] set = { -1 };
		dialog.setOnNumberSetListener(new NumberPickerDialog.OnNumberSetListener() {
			public void onNumberSet(int number) {
				set[0] = number;
			}
		});
		// Confirming straight after typing must take "77" from the field, not the picker's earlier
		// value.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(77, set[0]);
	}
}
