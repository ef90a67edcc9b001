/*
 * Checks the settings screens and their side effects in Robolectric. These cover the main widget
 * settings and the alarm set when they pause, first configuration of a placed widget, themes, and
 * the refresh interval. They also cover the about and licence screens, enabling widget sizes,
 * advanced appearance, the left-date screen, and how a widget reads global settings until it is
 * toggled to its own. alarms reads the shadow AlarmManager, so tests can check the next scheduled
 * alarm's repeat interval, or that none is set. Values are changed through the preference objects
 * so their listeners run as they would for a user.
 */
package com.fenrevel.agenda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.att.preference.colorpicker.ColorPickerPreference;
import com.evvefen.android.preference.PreferenceTest;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.activity.compatibility.AdvancedCustomizationSettings;
import com.fenrevel.agenda.activity.compatibility.EnabledWidgetSettingsActivity;
import com.fenrevel.agenda.activity.compatibility.LeftDateSettingsActivity;
import com.fenrevel.agenda.activity.compatibility.ThemePickerActivity;
import com.fenrevel.agenda.layout.util.AgendaWidgetClickHelper;
import com.fenrevel.agenda.preference.AdPreference;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.util.AWPreferenceUtils;
import com.fenrevel.agenda.widget.AgendaWidget_2_2;
import com.fenrevel.agenda.widget.AgendaWidget_4_4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		Hosts.register();
	}

	private ShadowAlarmManager alarms() {
		return Shadows.shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
	}

	private static Preference last(PreferenceScreen screen) {
		// Gives the last preference of a screen. On the main settings this is expected to be the
		// ad.
		return screen.getPreference(screen.getPreferenceCount() - 1);
	}

	@Test
	public void theLibrarysPreferenceTestScreenOpens() {
		// Only checks that the library's preference screen inflates.
		assertNotNull(Robolectric.buildActivity(PreferenceTest.class).setup().get().getPreferenceScreen());
	}

	@Test
	public void widgetSettingsListTheScreensAndTheAdAndLeavingSetsTheAlarm() {
		ActivityController<Settings2> controller = Robolectric.buildActivity(Settings2.class,
				AgendaWidgetClickHelper.getSettingsActivityIntent(mContext, 7)).setup();
		PreferenceScreen screen = controller.get().getPreferenceScreen();
		for (int key : new int[] { R.string.screen_theme_aw_uri, R.string.screen_data_sources_uri, R.string.screen_refresh_settings_uri,
				R.string.screen_current_widget_uri, R.string.advanced_customization_uri, R.string.upgrade_uri }) {
			assertNotNull(screen.findPreference(mContext.getString(key)));
		}
		assertTrue(last(screen) instanceof AdPreference);
		// No alarm exists until the screen pauses. With nothing set, pausing schedules a repeat of
		// 15 × 60 × 1000 = 900000 ms.
		assertNull(alarms().getNextScheduledAlarm());
		controller.pause();
		assertEquals(15 * 60 * 1000L, alarms().getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void firstConfigurationTurnsThePromptIntoTheAgenda() throws Exception {
		Hosts.addEvent(mContext, Hosts.addCalendar(mContext, "Home", 0xFF0000FF), "Dentist", Hosts.tomorrowAt(10), Hosts.tomorrowAt(11));
		Hosts.chooseAllCalendars(0);
		int id = Hosts.placeWidget(AgendaWidget_4_4.class);
		// An unconfigured widget shows a configure button in place of the list.
		View prompt = Hosts.viewOf(id).findViewById(R.id.configure_button);
		prompt.performClick();
		Intent configure = Shadows.shadowOf(mContext).getNextStartedActivity();
		assertEquals(WidgetConfigurationActivity.class.getName(), configure.getComponent().getClassName());
		// Pausing the configuration screen is what marks the widget as configured.
		Robolectric.buildActivity(WidgetConfigurationActivity.class, configure).setup().pause();
		assertTrue(AgendaWidgetPreferenceHelper.isWidgetConfigured(mContext, id));
		// Running the queued services redraws the widget, so the prompt is gone and the list view
		// is present.
		Hosts.runServices();
		assertNull(Hosts.viewOf(id).findViewById(R.id.configure_button));
		assertNotNull(Hosts.viewOf(id).findViewById(R.id.listview));
	}

	@Test
	public void applyingAThemeWritesItIntoTheWidgetsSettings() {
		int id = Hosts.placeWidget(AgendaWidget_4_4.class);
		AWPreferenceUtils.fetchPreferences(mContext, -9).edit().putBoolean(mContext.getString(R.string.simple_appearance_settings_uri), true).commit();
		ThemePickerActivity picker = Robolectric.buildActivity(ThemePickerActivity.class,
				new Intent().putExtra("com.evvefen.android.preference.PREFERENCE_NAME", String.valueOf(id))).setup().get();
		// theme_large is selected first. applyTheme with a null view then shows a confirmation,
		// and its positive button writes the theme's values.
		picker.onPreferenceTreeClick(picker.getPreferenceScreen(), picker.findPreference("theme_large"));
		picker.applyTheme(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		SharedPreferences widget = AWPreferenceUtils.fetchPreferences(mContext, id);
		// The large theme sets tall rows and the day date icon in the widget's own preferences,
		// and the picker then finishes.
		assertEquals(mContext.getString(R.string.array_row_height_tall), widget.getString(mContext.getString(R.string.row_height_uri), null));
		assertEquals(mContext.getString(R.string.array_day_date_icon), widget.getString(mContext.getString(R.string.date_display_uri), null));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void theRefreshScreenRearmsOrCancelsTheAlarm() {
		Intent refresh = new Intent(mContext, AWGenericPreferenceActivity.class).putExtra("com.evvefen.android.preference.PREFERENCE_NAME", -9)
				.putExtra("com.fenrevel.agenda.activity.preference.EXTRA_PREFERENCE_RESOURCE", mContext.getString(R.string.resource_refresh));
		AWGenericPreferenceActivity screen = Robolectric.buildActivity(AWGenericPreferenceActivity.class, refresh).setup().get();
		ListPreference time = (ListPreference) screen.findPreference(mContext.getString(R.string.refresh_time_uri));
		// Storing 60 rearms the repeat at 60 × 60 × 1000 = 3600000 ms. Storing 0 cancels the
		// alarm.
		time.setValue("60");
		assertEquals(60 * 60 * 1000L, alarms().getNextScheduledAlarm().getIntervalMs());
		time.setValue("0");
		assertNull(alarms().getNextScheduledAlarm());
		// Calling the change listener directly with "30" also rearms, at 1800000 ms.
		time.getOnPreferenceChangeListener().onPreferenceChange(time, "30");
		assertEquals(30 * 60 * 1000L, alarms().getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void aboutOpensTheLicence() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The licence preference carries its own intent, which is replayed to start the text
		// screen.
		Intent licence = about.findPreference("licence").getIntent();
		GenericTextActivity text = Robolectric.buildActivity(GenericTextActivity.class, licence).setup().get();
		assertTrue(((TextView) text.findViewById(R.id.text)).getText().toString().startsWith("Licence"));
		// The title is looked up inside the window content.
		TextView title = (TextView) text.findViewById(android.R.id.content).findViewById(android.R.id.title);
		assertEquals(mContext.getString(R.string.licencing_title), title.getText().toString());
	}

	@Test
	public void aSizeNotInUseCanBeDisabled() {
		Hosts.placeWidget(AgendaWidget_4_4.class);
		EnabledWidgetSettingsActivity sizes = Robolectric.buildActivity(EnabledWidgetSettingsActivity.class).setup().get();
		PreferenceScreen screen = sizes.getPreferenceScreen();
		// The placed 4x4 size is expected to be disabled. The 2x2 size is found by matching its
		// class name in the summary.
		CheckBoxPreference small = null;
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference p = screen.getPreference(i);
			if (AgendaWidget_2_2.class.getName().equals(p.getSummary())) {
				small = (CheckBoxPreference) p;
			} else if (AgendaWidget_4_4.class.getName().equals(p.getSummary())) {
				assertTrue(!p.isEnabled());
			}
		}
		small.setChecked(false);
		// Unchecked and then clicked, the entry sets the 2x2 receiver component's state to
		// disabled in the package manager.
		sizes.onPreferenceTreeClick(screen, small);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				mContext.getPackageManager().getComponentEnabledSetting(new ComponentName(mContext, AgendaWidget_2_2.class)));
	}

	@Test
	public void aTextColourSetInAdvancedAppearanceReachesTheWidgetsRows() {
		int id = Hosts.configuredWidget(AgendaWidget_4_4.class, "Dentist");
		AWPreferenceUtils.fetchPreferences(mContext, -9).edit().putBoolean(mContext.getString(R.string.simple_appearance_settings_uri), true).commit();
		AdvancedCustomizationSettings appearance = Robolectric.buildActivity(AdvancedCustomizationSettings.class,
				new Intent().putExtra("com.evvefen.android.preference.PREFERENCE_NAME", String.valueOf(id))).setup().get();
		((ColorPickerPreference) appearance.findPreference("event_text_color")).onColorChanged(0xFFFF0000);
		// Row 1 is expected to hold the event's text, as a Spanned whose first foreground span
		// carries the chosen colour.
		CharSequence row = Hosts.scrollingRowTexts(id).get(1);
		ForegroundColorSpan[] colours = ((Spanned) row).getSpans(0, row.length(), ForegroundColorSpan.class);
		assertTrue(colours.length > 0);
		assertEquals(0xFFFF0000, colours[0].getForegroundColor());
	}

	@Test
	public void theLeftDateScreenEditsTheWidgetsOwnSettings() {
		// Widget 7 is first toggled off the global settings, so the left-date screen reached
		// through the appearance screen edits widget 7's own values.
		AgendaWidgetPreferenceHelper.toggleGlobal(mContext, "7");
		AdvancedCustomizationSettings appearance = Robolectric.buildActivity(AdvancedCustomizationSettings.class, Hosts.forWidget(7)).setup().get();
		Intent leftDate = appearance.findPreference("left_date").getIntent();
		LeftDateSettingsActivity screen = Robolectric.buildActivity(LeftDateSettingsActivity.class, leftDate).setup().get();
		((CheckBoxPreference) screen.findPreference(mContext.getString(R.string.indent_date_icon_uri))).setChecked(false);
		// The default of true makes a missing key fail the check.
		assertFalse(AWPreferenceUtils.fetchPreferences(mContext, 7).getBoolean(mContext.getString(R.string.indent_date_icon_uri), true));
	}

	@Test
	public void aWidgetUsesTheGlobalSettingsUntilItIsMadeIndividual() {
		SharedPreferences global = AWPreferenceUtils.fetchPreferences(mContext, -9);
		global.edit().putString(mContext.getString(R.string.row_height_uri), "tall").commit();
		// Before the toggle, widget 7 reads the value written to the -9 set. After the toggle, its
		// own set has no row height.
		assertEquals("tall", AWPreferenceUtils.fetchPreferences(mContext, 7).getString(mContext.getString(R.string.row_height_uri), null));
		AgendaWidgetPreferenceHelper.toggleGlobal(mContext, "7");
		assertNull(AWPreferenceUtils.fetchPreferences(mContext, 7).getString(mContext.getString(R.string.row_height_uri), null));
	}
}
