/*
 * Shows a generic preference screen as a dialog. It hides the window title, uses a tablet dialog
 * layout, skips action bar setup, and lets callers set a localized title.
 */
package com.fenrevel.agenda.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.fenrevel.agenda.AgendaWidget;
import com.fenrevel.agenda.R;

public class AWDialogPreferenceActivity extends AWGenericPreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Window features have to be requested before any content is set, so this comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void overrideContentView(){
        setContentView(R.layout.tablet_dialog_preferences);
    }

    @Override
    protected void initActionBar(){
    }
    public void setDialogTitle(String title){
        ((TextView) this.findViewById(android.R.id.title)).setText(title);
    }

    public void setDialogTitle(int title){
        String localizedTitle = ((AgendaWidget) getApplication()).localize(title);
        setDialogTitle( localizedTitle );
    }
}
