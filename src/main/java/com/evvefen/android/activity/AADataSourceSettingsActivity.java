/*
 * Specializes the data source settings screen to launch the calendar list, task settings and
 * anniversary settings screens with agenda-specific extras. onCreate parses the widget id from the
 * preferences name and reads the parent data sources flag, and startWidgetCalendarListActivity
 * uses both to choose which widget id the calendar list edits. Each launch adds the translations
 * package extra and FLAG_ACTIVITY_NEW_TASK.
 */
package com.evvefen.android.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evvefen.android.AgendaConstants;
import com.evvefen.android.agenda.activity.AnniversarySettingsActivity;
import com.evvefen.android.agenda.activity.CalendarListActivity;
import com.evvefen.android.agenda.activity.DataSourceSettingsActivity;
import com.evvefen.android.util.AAPreferenceUtils;

public class AADataSourceSettingsActivity extends DataSourceSettingsActivity {

    private static final String TAG = "AADataSourceSettingsActivity";

    int mAppWidgetId;

    private boolean mParentDateSources;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences name must be the widget id in decimal, e.g. "42" gives 42; a non-numeric
        // name makes parseInt throw NumberFormatException, and a null name leaves the id at 0.
        if (getPreferencesName() != null)
            this.mAppWidgetId = Integer.parseInt(getPreferencesName());

        // Read only once here, so a change to this setting while the screen is open is not seen
        // until the activity is created again.
        mParentDateSources = AAPreferenceUtils.useParentDataSources(this);
    }

    private void outputSettingsValues() {
        Log.d(TAG, "preferencesName:" + getPreferencesName());
        Log.d(TAG, "mAppWidgetId:" + mAppWidgetId);
    }

    @Override
    protected void startWidgetCalendarListActivity() {
        final boolean independent = AAPreferenceUtils.useIndependentCalendars(
                this, AAPreferenceUtils.getAgendaPreferences(this));

        final Intent i = new Intent(getApplicationContext(),
                CalendarListActivity.class);

        i.putExtra("com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE",
                AgendaConstants.LANGUAGE_PACKAGE);

        // Widget id choice in priority order: independent calendars use the shared agenda id,
        // parent data sources use this widget's id, and otherwise INVALID_APPWIDGET_ID is passed.
        if (independent) {
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AAPreferenceUtils.getAgendaId());
        } else if (mParentDateSources) {
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        } else {
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    protected void startTaskActivity() {
        final Intent i = new Intent(getApplicationContext(),
                AATaskSettingsActivity.class);
        // Passing the same preferences name makes the task screen edit the same preference file as
        // this screen.
        i.putExtra("com.evvefen.android.preference.PREFERENCE_NAME",
                getPreferencesName());

        i.putExtra("com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE",
                AgendaConstants.LANGUAGE_PACKAGE);

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
    
    @Override
    protected void startAnniversaryActivity() {
        final Intent i = new Intent(getApplicationContext(),
                AnniversarySettingsActivity.class);
        i.putExtra("com.evvefen.android.preference.PREFERENCE_NAME",
                getPreferencesName());

        i.putExtra("com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE",
                AgendaConstants.LANGUAGE_PACKAGE);

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

}
