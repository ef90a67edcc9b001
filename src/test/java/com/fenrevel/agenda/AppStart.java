package com.fenrevel.agenda;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example: Robolectric creates the application named in the manifest, so
 * AgendaWidget.onCreate runs with ACRA.init and the localizer. Run it with
 * {@code mvn -B -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		AgendaWidget app = (AgendaWidget) RuntimeEnvironment.getApplication();
		System.out.println("Label: " + app.getApplicationInfo().loadLabel(app.getPackageManager()));
		System.out.println("localize(R.string.app_name): " + app.localize(R.string.app_name));
	}
}
