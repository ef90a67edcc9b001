package com.fenrevel.agenda.activity.compatibility;

import com.fenrevel.agenda.activity.AWGenericPreferenceActivity;

/**
 * The application settings (xml resource_application), shown like any generic screen.
 */
public class ApplicationSettingsActivity extends AWGenericPreferenceActivity {
}
