/*
 * Shows one of three HTML string resources (change log, credits or licence) in a dialog, chosen by
 * an int extra, and closes when OK is pressed.
 */
package com.fenrevel.agenda.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrevel.agenda.R;

public class GenericTextActivity extends AWDialogActivity
{
	private static final String DIALOG_TYPE = "dialogType";
	private static final int CHANGE_LOG = 0;
	private static final int CREDITS = 1;
	private static final int LICENCE = 2;
	private static final int INVALID_TYPE = -1;			
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no extras the type stays INVALID_TYPE. With extras but no dialogType key it
        // defaults to CHANGE_LOG. Both cases fall through to the change-log resources chosen
        // below.
        int type = INVALID_TYPE;

        if (this.getIntent().getExtras() != null)
        	type = this.getIntent().getIntExtra(DIALOG_TYPE, CHANGE_LOG);

        setContentView(R.layout.generic_text_activity);
        
        int textResourceId = R.string.change_log;
        int titleResourceId = R.string.change_log_title;
        
        if (type == CREDITS) {
        	textResourceId = R.string.credits_text;
            titleResourceId = R.string.credits_title;
        }
        else if (type == LICENCE) {
        	textResourceId = R.string.licencing_text;
            titleResourceId = R.string.licencing_title;
        }
        
        TextView tv = (TextView) findViewById(R.id.text);
        // LinkMovementMethod makes links in the HTML text tappable; without it they render but do
        // not respond.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(Html.fromHtml(getString(textResourceId)));
   
        Button okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();                
            }
        });
        
        setDialogTitle(titleResourceId);

  }
    
}
