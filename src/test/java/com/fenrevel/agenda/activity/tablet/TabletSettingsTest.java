/*
 * Robolectric tests on a tablet-size screen that open a widget's settings the way its settings
 * button does and check what those settings change. openSettings expects Settings2 to finish at
 * once and forward to FragmentSettings with the widget id, then starts FragmentSettings from that
 * forwarded intent. show then switches FragmentSettings to one header's fragment and returns it.
 * The tests cover three results: a toolbar choice written to the widget's preferences and used by
 * the rebuilt widget, an update service and alarm on pause, and a theme that sets the row height.
 */
package com.fenrevel.agenda.activity.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenrevel.agenda.R;
import com.fenrevel.agenda.activity.Settings2;
import com.fenrevel.agenda.layout.util.AgendaWidgetClickHelper;
import com.fenrevel.agenda.util.AWPreferenceUtils;
import com.fenrevel.agenda.widget.AgendaWidget_4_4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge")
public class TabletSettingsTest {

	private Application mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		Hosts.register();
	}

	/** Settings2 as the widget's settings button opens it, handing over to FragmentSettings. */
	private FragmentSettings openSettings(int id) {
		// The intent comes from the same helper the widget's settings button uses, so the widget
		// id reaches Settings2 exactly as it would from a real tap.
		Settings2 phone = Robolectric.buildActivity(Settings2.class, AgendaWidgetClickHelper.getSettingsActivityIntent(mContext, id))
				.setup().get();
		assertTrue(phone.isFinishing());
		Intent tablet = Shadows.shadowOf(phone).getNextStartedActivity();
		assertEquals(FragmentSettings.class.getName(), tablet.getComponent().getClassName());
		// The preference name is the widget id as a string, e.g. id 7 gives "7", so
		// FragmentSettings edits that widget's own preference set.
		assertEquals(String.valueOf(id), tablet.getStringExtra("com.evvefen.android.preference.PREFERENCE_NAME"));
		return Robolectric.buildActivity(FragmentSettings.class, tablet).setup().get();
	}

	/**
	 * If no header matches, nothing is switched and whatever fragment already fills the pane is
	 * returned; if several matched, the last one would win.
	 */
	private static PreferenceFragment show(FragmentSettings settings, String fragment) {
		List<PreferenceActivity.Header> headers = new ArrayList<PreferenceActivity.Header>();
		settings.onBuildHeaders(headers);
		for (PreferenceActivity.Header header : headers) {
			if (fragment.equals(header.fragment)) {
				settings.switchToHeader(header);
			}
		}
		// switchToHeader only posts the fragment transaction; without idling the main looper,
		// findFragmentById would still return the previous fragment.
		ShadowLooper.idleMainLooper();
		return (PreferenceFragment) settings.getFragmentManager().findFragmentById(com.android.internal.R.id.prefs);
	}

	@Test
	public void theTabletSettingsSetTheWidgetsToolbarButtons() {
		int id = Hosts.configuredWidget(AgendaWidget_4_4.class, "Dentist");
		FragmentSettings settings = openSettings(id);
		List<PreferenceActivity.Header> headers = new ArrayList<PreferenceActivity.Header>();
		settings.onBuildHeaders(headers);
		// Adding or removing a settings header breaks this count of six.
		assertEquals(6, headers.size());

		PreferenceFragment toolbars = show(settings, ToolbarSettingsFragment.class.getName());
		ListPreference button = (ListPreference) toolbars.findPreference(mContext.getString(R.string.top_toolbar_button_1_click_action_uri));
		// setValue alone skips the change listener, so the listener is called first as a real
		// click would, and the value is stored only if the listener accepts it.
		if (button.getOnPreferenceChangeListener().onPreferenceChange(button, "4")) {
			button.setValue("4");
		}
		// The value must land in the preferences fetched for this widget's id, not in a shared
		// set.
		assertEquals("4", AWPreferenceUtils.fetchPreferences(mContext, id).getString(mContext.getString(R.string.top_toolbar_button_1_click_action_uri), null));

		// The widget's refresh button rebuilds its layout.
		Hosts.send(new AgendaWidgetClickHelper(mContext, AWPreferenceUtils.fetchPreferences(mContext, id), id).getRefreshIntent());
		// After the refresh rebuilds the layout, toolbar button 1 must start the action that
		// choice "4" maps to.
		Hosts.viewOf(id).findViewById(R.id.toolbar_1_button_1).performClick();
		assertEquals("com.fenrevel.QuickCalendar", Shadows.shadowOf(mContext).getNextStartedActivity().getAction());
	}

	@Test
	public void leavingTheTabletSettingsUpdatesTheWidgetsAndSetsTheAlarm() {
		// No widget is placed for id 7; the pause path does not need one.
		FragmentSettings settings = openSettings(7);
		// Only onPause is driven here, so the update-all service start and the alarm must both
		// come from that callback; the alarm's time is not checked.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings);
		assertEquals("com.fenrevel.agenda.ACTION_UPDATE_ALL_WIDGETS", Shadows.shadowOf(mContext).getNextStartedService().getAction());
		assertNotNull(Shadows.shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void theThemeFragmentAppliesATheme() {
		int id = Hosts.placeWidget(AgendaWidget_4_4.class);
		// The simple appearance flag goes into the preference set fetched for -9, not into the
		// widget's own set, before the theme picker opens.
		AWPreferenceUtils.fetchPreferences(mContext, -9).edit().putBoolean(mContext.getString(R.string.simple_appearance_settings_uri), true).commit();
		ThemePickerFragment themes = (ThemePickerFragment) show(openSettings(id), ThemePickerFragment.class.getName());
		Preference large = themes.findPreference("theme_large");
		// Selecting the large theme goes through onPreferenceTreeClick, as a tap on that entry
		// would.
		themes.onPreferenceTreeClick(themes.getPreferenceScreen(), large);
		themes.getView().findViewById(R.id.apply).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The write that follows the dialog's confirm button is posted, so the looper is idled
		// before the row height is read.
		ShadowLooper.idleMainLooper();
		assertEquals(mContext.getString(R.string.array_row_height_tall),
				AWPreferenceUtils.fetchPreferences(mContext, id).getString(mContext.getString(R.string.row_height_uri), null));
	}
}
