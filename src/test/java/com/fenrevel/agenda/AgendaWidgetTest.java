/*
 * Checks that Robolectric creates AgendaWidget as the manifest's application, and that its
 * localize gives the same app name as getString in the default language, expected to be "Agenda
 * Widget".
 */
package com.fenrevel.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgendaWidgetTest {

	@Test
	public void manifestCreatesAgendaWidgetThatLocalizesInTheDefaultLanguage() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof AgendaWidget);
		AgendaWidget app = (AgendaWidget) RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.app_name), app.localize(R.string.app_name));
		assertEquals("Agenda Widget", app.localize(R.string.app_name));
	}
}
