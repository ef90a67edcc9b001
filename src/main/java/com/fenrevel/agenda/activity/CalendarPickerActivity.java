/*
 * Lets the user pick a calendar from the providers enabled in preferences, with a "None" entry
 * first. The calendar passed in the extras is highlighted. A click returns the chosen database id
 * under CALENDAR_ID with RESULT_OK and closes the list. Every time the screen stops, an update of
 * all widgets is started, whether or not a calendar was picked.
 */
package com.fenrevel.agenda.activity;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.UserCalendar;
import com.evvefen.android.provider.calendar.service.UserCalendarProviderService;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.service.UpdateService;

import java.util.ArrayList;
import java.util.List;

public class CalendarPickerActivity extends ListActivity {

    private static final String TAG = "CalendarPickerActivity";
    /**
     * Defaults to the invalid id, so the "None" row is highlighted when no extras arrive.
     */
    private String currentCalendarId = INVALID_CALENDAR_ID;
    public static final String INVALID_CALENDAR_ID = "-1";

    static final String EXTRA_CALENDAR_ID = "CALENDAR_ID";
    /**
     * Read from the launching intent's extras, and left as INVALID_APPWIDGET_ID if absent.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);


        // Return the chosen calendar ID to the caller
        Intent resultValue = new Intent();
        // Items are UserCalendar objects; position 0 returns "-1", which the caller receives as
        // "no calendar".
        resultValue.putExtra(EXTRA_CALENDAR_ID, ((UserCalendar) l.getItemAtPosition(position)).getDatabaseId());
        setResult(RESULT_OK, resultValue);
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);


        // Get the calendar id for the current widget
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if(extras != null){
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // If extras exist but lack this key, getString gives null, and then no row matches for
            // highlighting.
            currentCalendarId = extras.getString(EXTRA_CALENDAR_ID);
        }

        List<CalendarProvider> holders = AgendaWidgetPreferenceHelper.getCalendarProvidersFromPreferences(getApplicationContext());


        ArrayList<UserCalendar> cals = new ArrayList<UserCalendar>();
        // Placed first so the top row always offers clearing the choice with the invalid id.
        cals.add(new UserCalendar.Builder().title("None").databaseId(INVALID_CALENDAR_ID).build());
        cals.addAll(getCalendarList(getApplicationContext(), holders));
        ListAdapter adapter = new ArrayAdapter<UserCalendar>(this, android.R.layout.simple_list_item_1, android.R.id.text1, cals){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView tv = (TextView)view.findViewById(android.R.id.text1);

                String selected = getItem(position).getDatabaseId();

                // Highlight the currently selected calendar
                if(selected.equals(currentCalendarId)){
                    view.setBackgroundColor(Color.LTGRAY);
                    tv.setBackgroundColor(Color.LTGRAY);
                    tv.setTextColor(Color.WHITE);
                } else {
                    // Rows are recycled through convertView, so a non-matching row's background is
                    // reset to transparent; otherwise a reused highlighted row would stay gray.
                    // Text is white in both branches.
                    view.setBackgroundColor(Color.TRANSPARENT);
                    tv.setTextColor(Color.WHITE);
                }


                return view;
            }
        };
        setListAdapter(adapter);
    }

    private List<UserCalendar> getCalendarList(Context applicationContext, List<CalendarProvider> availableProviders ) {
        UserCalendarProviderService helper = new UserCalendarProviderService(applicationContext);
        return helper.getAvailableCalendars(availableProviders, true);
    }

    @Override
    public void onStop(){
        // onStop runs whenever the picker leaves the screen, including after a pick or a back
        // press, so all widgets are asked to update each time.
        UpdateService.startUpdating(getApplicationContext(), new Intent("com.fenrevel.agenda.ACTION_UPDATE_ALL_WIDGETS"), null);
        super.onStop();
    }
}
