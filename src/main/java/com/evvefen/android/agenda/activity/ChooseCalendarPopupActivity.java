/*
 * Explains which calendar set is about to be chosen, either a numbered widget's or the
 * global/agenda one. It offers a button that opens CalendarListActivity for that widget id. An
 * optional intent passed in EXTRA_INTENT is kept and broadcast only after the calendar list
 * returns RESULT_OK. The ok button just closes the activity.
 */
package com.evvefen.android.agenda.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvefen.android.agenda.R;

public class ChooseCalendarPopupActivity extends Activity {

    Intent mOnSelectedIntent;
    int mAppWidgetId;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        if (extras != null) {
           mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
                   AppWidgetManager.INVALID_APPWIDGET_ID);
           if (extras.containsKey(Intent.EXTRA_INTENT)) {
               mOnSelectedIntent = (Intent)extras.get(Intent.EXTRA_INTENT); 
           }
        }
        setContentView(R.layout.choose_calendars);
        
        final String type;
        // A missing extras bundle leaves the field at 0, which equals INVALID_APPWIDGET_ID, so the
        // global text is shown in that case too. For widget 7, type becomes the widget text
        // followed by " 7.".
        if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            type = getString(R.string.widget_number_text).concat(
                    " " + mAppWidgetId + ".");
        } else {
            type = getString(R.string.global_or_agenda_text);
        }
        final TextView explaination = (TextView)findViewById(R.id.choose_calendars);
        // The layout's own text serves as the format string, with type substituted into its
        // placeholder.
        explaination.setText(String.format((String) explaination.getText(), type));
        
        findViewById(R.id.ok).setOnClickListener(okListener);
        findViewById(R.id.select_calendars).setOnClickListener(selectListener);

    }

    /** Listener for the 'ok' button */
    View.OnClickListener okListener = new View.OnClickListener() {
        public void onClick(View view) {
            // TODO Either check if a selection was actually made and clean up preferences,
            // or leave as is
            finish();
        }
    };

    /** Listener for the 'select calendars' button */
    View.OnClickListener selectListener = new View.OnClickListener() {
        public void onClick(View view) {
            final Intent chooseCalendar = new Intent(getApplicationContext(), CalendarListActivity.class);
            chooseCalendar.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            // Request code 0 is never checked in onActivityResult, so any returning result is
            // handled the same way.
            startActivityForResult(chooseCalendar, 0);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled return, a missing extra intent or one without an action sends nothing.
        if (resultCode == Activity.RESULT_OK && mOnSelectedIntent != null && mOnSelectedIntent.getAction() != null) {
            sendBroadcast(mOnSelectedIntent);
        }
    }
}
