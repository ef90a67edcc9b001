/*
 * Drives the app's popup activities in Robolectric and checks what their items do. The popups are
 * the widget's menu button list, a grid day's list of rows, and the quick actions for an event and
 * for a task. Each popup is opened from an intent built as the widget would build it. items then
 * reads the child views under the latest PopupWindow, titles turns each item into its texts, and
 * broadcastActions collects every broadcast the application sent. Taps are simulated with
 * performClick on those item views.
 */
package com.fenrevel.agenda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evvefen.android.agenda.activity.AgendaQuickActionActivity;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.Event;
import com.evvefen.android.provider.task.impl.GTOTask;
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

import java.util.ArrayList;
import java.util.List;

import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

	private Application mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		Hosts.register();
	}

	private static <T extends Activity> T open(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** The items of the popup on screen. */
	private static List<View> items() {
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Relies on the popup content being a group whose first child holds one view per item.
		ViewGroup list = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
		List<View> items = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			items.add(list.getChildAt(i));
		}
		return items;
	}

	private static List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (View item : items()) {
			// Each title is the list of an item's texts, so an item with one text reads as
			// "[text]".
			titles.add(Hosts.texts(item).toString());
		}
		return titles;
	}

	private List<String> broadcastActions() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : Shadows.shadowOf(mContext).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	@Test
	public void theMenuButtonListsItsRowsAndRefreshesItsWidget() {
		// 7 is both the widget id and the preferences set the menu list is built for.
		Intent menu = new AgendaWidgetClickHelper(mContext, AWPreferenceUtils.fetchPreferences(mContext, 7), 7).getUberButtonList();
		UberButtonActivity popup = open(UberButtonActivity.class, menu);
		List<String> titles = titles();
		// The refresh entry comes first, and the popup must show one item per button row carried
		// in the intent.
		assertEquals("[" + mContext.getString(R.string.text_refresh_widget) + "]", titles.get(0));
		assertEquals(menu.getParcelableArrayListExtra("com.fenrevel.agenda.EXTRA_BUTTON_ARRAY").size(), titles.size());
		items().get(0).performClick();
		// Tapping refresh sends the update broadcast for widget 7 and finishes the popup.
		Intent refresh = Shadows.shadowOf(mContext).getBroadcastIntents().get(0);
		assertEquals("com.fenrevel.agenda.ACTION_UPDATE_WIDGET", refresh.getAction());
		assertEquals(7, refresh.getIntExtra("appWidgetId", 0));
		assertTrue(popup.isFinishing());
	}

	@Test
	public void switchLayoutNeedsThePlusPackage() {
		Intent menu = new AgendaWidgetClickHelper(mContext, AWPreferenceUtils.fetchPreferences(mContext, 7), 7).getUberButtonList();
		open(UberButtonActivity.class, menu);
		// indexOf gives -1 if the entry is missing, and get(-1) then fails the test.
		int at = titles().indexOf("[" + mContext.getString(R.string.array_button_switch_layout) + "]");
		items().get(at).performClick();
		// In this setup, tapping the switch entry sends no broadcast at all.
		assertTrue(broadcastActions().isEmpty());
	}

	@Test
	public void aGridDayListsItsRowsAndATapViewsTheRow() {
		Event event = new Event("Dentist", 1000L, 2000L, 0xFF0000FF, 42, CalendarProvider.GOOGLE_14);
		ArrayList<DateRow> rows = new ArrayList<DateRow>();
		rows.add(event);
		// The preference name, the start time, the day and the rows are all passed as extras. The
		// row list goes in as Parcelable.
		Intent day = new Intent(mContext, GridQuickActionActivity.class).putExtra("com.evvefen.android.preference.PREFERENCE_NAME", "7")
				.putExtra("beginTime", 1000L).putExtra("com.evvefen.android.agenda.EXTRA_DAY", 2440588)
				.putParcelableArrayListExtra("com.evvefen.android.agenda.DATEROWS", rows);
		GridQuickActionActivity popup = open(GridQuickActionActivity.class, day);
		List<String> titles = titles();
		// The event is expected as the popup's last item.
		assertTrue(titles.toString(), titles.get(titles.size() - 1).contains("Dentist"));
		items().get(titles.size() - 1).performClick();
		Intent started = Shadows.shadowOf(popup).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("content://com.android.calendar/events/42", started.getDataString());
	}

	@Test
	public void anEventsQuickActionViewsIt() {
		Event event = new Event("Dentist", 1000L, 2000L, 0xFF0000FF, 42, CalendarProvider.GOOGLE_14);
		AgendaQuickActionActivity popup = open(AgendaQuickActionActivity.class, new Intent("com.evvefen.android.agenda.QUICK_ACTION")
				.putExtra("com.evvefen.android.agenda.EXTRA_DATE_ROW", event.flattenToString())
				.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", "7"));
		// Item 0 of an event's quick action views the event.
		items().get(0).performClick();
		Intent started = Shadows.shadowOf(popup).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("content://com.android.calendar/events/42", started.getDataString());
	}

	@Test
	public void completingATaskTellsTheWidgets() {
		// A task with a null title still gets a quick action with four items.
		GTOTask task = new GTOTask(null, 0, 5000L, 3, false, 0, 0, 0);
		open(AgendaQuickActionActivity.class, new Intent("com.evvefen.android.agenda.QUICK_ACTION")
				.putExtra("com.evvefen.android.agenda.EXTRA_DATE_ROW", task.flattenToString()));
		assertEquals(4, items().size());
		// The fourth item completes the task, which broadcasts TASK_COMPLETED.
		items().get(3).performClick();
		assertTrue(broadcastActions().contains("com.evvefen.android.agenda.TASK_COMPLETED"));
	}
}
