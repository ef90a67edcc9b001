/*
 * Robolectric tests of three small widget helpers. WidgetHelper turns a widget class name into its
 * grid size and builds the scrolling data URI for a widget id. NativeRowScrollingCursorMap expands
 * an event that spans several days into a header row and an event row for each day.
 * IntegerListPreference takes a string value but persists it as an int.
 */
package com.fenrevel.agenda.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.preference.IntegerListPreference;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.Event;
import com.evvefen.android.domain.SyncType;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.provider.ScrollingInlineDataProvider;
import com.fenrevel.agenda.scrolling.NativeRowScrollingCursorMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetPartsTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void sizeAndScrollingUriOfAWidget() {
		// The size comes from the class name's trailing numbers, with or without a package prefix:
		// "AgendaWidget_3_1" gives "3x1".
		assertEquals("4x4", WidgetHelper.getWidgetDimensionsFromClassName("com.fenrevel.agenda.widget.AgendaWidget_4_4"));
		assertEquals("3x1", WidgetHelper.getWidgetDimensionsFromClassName("AgendaWidget_3_1"));
		// The widget id becomes the last path segment under the provider's authority, so id 12 can
		// be parsed back out of the URI.
		android.net.Uri uri = WidgetHelper.getScrollingUri(mContext.getPackageName(), 12);
		assertEquals(ScrollingInlineDataProvider.AUTHORITY, uri.getAuthority());
		assertEquals(12, Integer.parseInt(uri.getLastPathSegment()));
	}

	@Test
	public void aThreeDayEventIsShownUnderEachOfItsDays() {
		Time time = new Time();
		// Only the hour is reset, so minutes and seconds keep the current time; start is tomorrow
		// at 10 and some minutes.
		time.set(System.currentTimeMillis());
		time.hour = 10;
		long start = time.toMillis(false) + DateUtils.DAY_IN_MILLIS;
		// Two days past a start tomorrow touches three calendar days, Julian days startDay to
		// startDay + 2.
		long end = start + 2 * DateUtils.DAY_IN_MILLIS;
		int startDay = Time.getJulianDay(start, time.gmtoff);
		Event event = new Event("Trip", start, end, 0xFF00FF00, 5, 0, null, null, startDay, startDay + 2,
				CalendarProvider.GOOGLE_14, SyncType.GOOGLE);
		// The cursor is built for widget id 5 with its own preferences named "5", and
		// buildMultiDay expands the single event.
		Cursor cursor = new NativeRowScrollingCursorMap(mContext, mContext.getSharedPreferences("5", 0), 5,
				ScrollingInlineDataProvider.PROJECTION_APPWIDGETS).buildMultiDay(Arrays.<DateRow>asList(event));
		int header = cursor.getColumnIndex("row_background_header");
		int text = cursor.getColumnIndex("text");
		// Three days, each with a header row and an event row, give 6 rows.
		assertEquals(6, cursor.getCount());
		for (int i = 0; i < 6; i++) {
			cursor.moveToPosition(i);
			// Even positions are day headers with a background value; odd positions are the event
			// rows, with no header background and the event's title.
			if (i % 2 == 0) {
				assertTrue(cursor.getString(header) != null);
			} else {
				assertNull(cursor.getString(header));
				assertEquals("Trip", cursor.getString(text));
			}
		}
	}

	@Test
	public void integerListPreferenceStoresAnInt() {
		IntegerListPreference preference = new IntegerListPreference(mContext);
		// PreferenceManager's constructor is not public, so ReflectionHelpers calls it with the
		// context.
		android.preference.PreferenceManager manager = ReflectionHelpers.callConstructor(
				android.preference.PreferenceManager.class, ReflectionHelpers.ClassParameter.from(Context.class, mContext));
		android.preference.PreferenceScreen screen = manager.createPreferenceScreen(mContext);
		preference.setKey(mContext.getString(R.string.global_color_symbol_uri));
		// Adding the preference to the screen attaches it to the manager, and only then does
		// setValue persist to the manager's SharedPreferences.
		screen.addPreference(preference);
		preference.setValue("7");
		// "7" is read back as the int 7; the default 0 would show that nothing was stored.
		assertEquals(7, manager.getSharedPreferences().getInt(mContext.getString(R.string.global_color_symbol_uri), 0));
		// The string form is still what getValue returns.
		assertEquals("7", preference.getValue());
	}
}
