/*
 * Base for dialog-styled activities whose title is written to the android.R.id.title view, either
 * directly or from a resource id localized by the application object.
 */
package com.fenrevel.agenda.activity;

import android.app.Activity;
import android.widget.TextView;

import com.fenrevel.agenda.AgendaWidget;

public class AWDialogActivity extends Activity {

    public void setDialogTitle(String title){
        ((TextView) this.findViewById(android.R.id.title)).setText(title);
    }

    public void setDialogTitle(int title){
        String localizedTitle = ((AgendaWidget) getApplication()).localize(title);
        setDialogTitle( localizedTitle );
    }
}
