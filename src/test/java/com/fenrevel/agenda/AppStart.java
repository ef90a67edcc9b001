package com.fenrevel.agenda;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.service.HoneycombWidgetService;
import com.fenrevel.agenda.util.WidgetHelper;
import com.fenrevel.agenda.widget.AgendaWidget_4_4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Hosts;

/**
 * The start example: Robolectric creates the application named in the manifest, so
 * AgendaWidget.onCreate runs with ACRA.init and the localizer. Then a 4x4 widget is placed and
 * set up on a stand-in calendar with two events, and the rows it shows are printed. Run it with
 * {@code mvn -B -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AgendaWidget app = (AgendaWidget) RuntimeEnvironment.getApplication();
		System.out.println("Label: " + app.getApplicationInfo().loadLabel(app.getPackageManager()));
		System.out.println("localize(R.string.app_name): " + app.localize(R.string.app_name));

		Hosts.register();
		String calendar = Hosts.addCalendar(app, "Home", 0xFF1E88E5);
		long now = System.currentTimeMillis();
		Hosts.addEvent(app, calendar, "Dentist", now + 3600000L, now + 7200000L);
		Hosts.addEvent(app, calendar, "Team lunch", now + 86400000L, now + 90000000L);
		Hosts.chooseAllCalendars(0);
		int id = Hosts.placeWidget(AgendaWidget_4_4.class);
		AgendaWidgetPreferenceHelper.setWidgetConfigured(app, id, true);
		app.sendBroadcast(new Intent("com.fenrevel.agenda.ACTION_UPDATE_WIDGET").setClass(app, AgendaReceiver.class)
				.putExtra("appWidgetId", id));
		Hosts.runServices();

		Intent intent = new Intent().putExtra("AgendaRemoteViewsFactory.EXTRA_URI",
				WidgetHelper.getScrollingUri(app.getPackageName(), id).toString());
		RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(HoneycombWidgetService.class).create().get()
				.onGetViewFactory(intent);
		rows.onDataSetChanged();
		System.out.println("Widget " + id + " (4x4) shows " + rows.getCount() + " rows:");
		for (int i = 0; i < rows.getCount(); i++) {
			android.view.View row = rows.getViewAt(i).apply(app, new android.widget.FrameLayout(app));
			System.out.println("  " + ((android.widget.TextView) row.findViewById(R.id.time_description)).getText());
		}
	}
}
