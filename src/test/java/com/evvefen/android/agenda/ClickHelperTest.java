/*
 * Checks the intents ClickHelper builds for taps on agenda rows and on the add button, using the
 * Robolectric application and one private preferences file named "7". A row tap views the calendar
 * event by default. Once the event click preference holds "0", a row tap launches the quick action
 * instead, carrying the flattened row and the preference name as extras. The add button opens the
 * event editor for a one-hour slot. When the task-app preference is true, it opens a chooser whose
 * rows travel as a parcelable list.
 */
package com.evvefen.android.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.text.format.DateUtils;

import com.evvefen.android.agenda.model.ButtonRow;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.Event;
import com.evvefen.android.provider.task.TaskProviderUtils;
import com.evvefen.android.provider.task.impl.AstridTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ClickHelperTest {

	private Context mContext;
	private SharedPreferences mPrefs;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		// The same name "7" is passed to ClickHelper and expected back in the quick action's
		// preference-name extra.
		mPrefs = mContext.getSharedPreferences("7", Context.MODE_PRIVATE);
	}

	@Test
	public void rowClickViewsTheEventOrOpensTheQuickActionWhenAskedFor() {
		Event event = new Event("Dentist", 1000L, 2000L, 0, 42, CalendarProvider.GOOGLE_14);
		Intent view = new ClickHelper(mContext, mPrefs, "7").getRowClickIntent(event);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The event id 42 ends the content URI, and beginTime carries the start of 1000. The
		// default of 0 makes a missing extra fail the check.
		assertEquals("content://com.android.calendar/events/42", view.getDataString());
		assertEquals(1000L, view.getLongExtra("beginTime", 0));

		// commit writes synchronously, so the ClickHelper built next reads the new click action.
		mPrefs.edit().putString(mContext.getString(R.string.pref_event_click_action_uri), "0").commit();
		Intent menu = new ClickHelper(mContext, mPrefs, "7").getRowClickIntent(event);
		assertEquals("com.evvefen.android.agenda.QUICK_ACTION", menu.getAction());
		assertEquals(event.flattenToString(), menu.getStringExtra("com.evvefen.android.agenda.EXTRA_DATE_ROW"));
		assertEquals("7", menu.getStringExtra("com.evvefen.android.preference.PREFERENCE_NAME"));
		// The quick action's own "view" item still views the event.
		assertEquals(Intent.ACTION_VIEW, new ClickHelper(mContext, mPrefs).getRowClickIntent(event, Intent.ACTION_VIEW).getAction());
	}

	@Test
	public void taskRowOpensItsTaskApplication() {
		AstridTask task = new AstridTask("Buy milk", 0, 1, 5000L, 0L, 3);
		Intent intent = new ClickHelper(mContext, mPrefs).getRowClickIntent(task);
		assertEquals("com.timsu.astrid", intent.getComponent().getPackageName());
	}

	@Test
	public void addOpensTheEventEditorOrAChoiceWithTheTaskApplication() {
		ClickHelper helper = new ClickHelper(mContext, mPrefs);
		Intent add = helper.getAddIntent(10000L);
		assertEquals(Intent.ACTION_EDIT, add.getAction());
		assertEquals(10000L, add.getLongExtra("beginTime", 0));
		// The end is the start plus one hour: 10000 + 3600000 = 3610000 ms.
		assertEquals(10000L + DateUtils.HOUR_IN_MILLIS, add.getLongExtra("endTime", 0));

		// Setting this key switches the add button from the editor to a two-row chooser.
		mPrefs.edit().putBoolean(TaskProviderUtils.use_astrid_uri, true).commit();
		Intent choice = helper.getAddIntent(10000L);
		assertEquals("com.fenrevel.UberButton", choice.getAction());

		// The rows travel in the intent as a parcelable list.
		Parcel parcel = Parcel.obtain();
		// The intent is written to a parcel and read back, which checks that the ButtonRow list
		// survives marshalling and not only that it was put in the extras.
		choice.writeToParcel(parcel, 0);
		// The read position must be rewound to 0, or createFromParcel would start after the
		// written data.
		parcel.setDataPosition(0);
		ArrayList<ButtonRow> rows = Intent.CREATOR.createFromParcel(parcel)
				.getParcelableArrayListExtra("com.fenrevel.agenda.EXTRA_BUTTON_ARRAY");
		parcel.recycle();
		// Row 0 is the add-event entry with an edit intent. Row 1 carries the add icon and targets
		// a component of the task app.
		assertEquals(2, rows.size());
		assertEquals(mContext.getString(R.string.text_add_event), rows.get(0).title);
		assertEquals(Intent.ACTION_EDIT, rows.get(0).intent.getAction());
		assertEquals(R.drawable.ic_menu_add, rows.get(1).iconResourceId);
		assertTrue(rows.get(1).intent.getComponent().getClassName().startsWith("com.todoroo.astrid"));
	}
}
