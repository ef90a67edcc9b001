/*
 * List screen of help buttons, each a ButtonRow holding an Intent that a tap launches. onCreate
 * adds rows in a fixed order: migrate and uninstall rows when the app runs under another package
 * name and that package is installed, then global settings, contact and online help. The same list
 * backs both the adapter and onListItemClick, so list positions match the rows. When no widgets
 * are placed, the installation instructions open on top. The activity finishes in onStop, so it
 * does not stay in the back stack once left.
 */
package com.fenrevel.agenda.activity;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvefen.android.agenda.model.ButtonRow;
import com.fenrevel.agenda.AgendaWidget;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.adapter.ButtonArrayAdapter;
import com.fenrevel.agenda.layout.util.AgendaWidgetClickHelper;
import com.fenrevel.agenda.util.WidgetHelper;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends ListActivity 
{

	List<ButtonRow> mButtonRows;
	
	/**
	 * Builds an ACTION_SEND intent with the rfc822 type, so the chooser offers mail apps; the
	 * subject is the app name.
	 */
	private Intent getEmailDevIntent() 
	{
		// set up contact email to developer
		Intent contactActivity = new Intent(Intent.ACTION_SEND);
		contactActivity.setType("message/rfc822");
		contactActivity.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "developer@mail.example" });
		contactActivity.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.app_name));		
		return contactActivity;		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		mButtonRows = new ArrayList<ButtonRow>();
		
		// The migrate and uninstall rows are added first, so they sit at the top of the list when
		// present.
		if (!freeVersion()) showMigrateSettings();
		
	    Intent helpActivity = new Intent(Intent.ACTION_VIEW,
	            Uri.parse("http://www.support-site.example/help"));
	    // CLEAR_WHEN_TASK_RESET drops the browser from this task when the task is reset from the
	    // launcher.
	    helpActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);	
		
		Intent settingsIntent = AgendaWidgetClickHelper.getSettingsActivityIntent(getApplicationContext(), 
				AppWidgetManager.INVALID_APPWIDGET_ID);
		
		mButtonRows.add(new ButtonRow(((AgendaWidget)getApplicationContext()).localize(R.string.global_widget_settings),
				android.R.drawable.ic_menu_preferences,
				settingsIntent));
		
		mButtonRows.add(new ButtonRow(((AgendaWidget)getApplicationContext()).localize(R.string.contact_developer),
				android.R.drawable.ic_menu_send,
				getEmailDevIntent()));
		
		mButtonRows.add(new ButtonRow(((AgendaWidget)getApplicationContext()).localize(R.string.help_text),
				android.R.drawable.ic_menu_help,
				helpActivity));
	
		setContentView(R.layout.help);		

		String text = ((AgendaWidget)getApplicationContext()).localize(R.string.help_main_text);	
		((TextView)findViewById(R.id.introduction)).setText(Html.fromHtml(text));
		
        ListAdapter adapter = new ButtonArrayAdapter(this, 	R.layout.button_row, mButtonRows);
		setListAdapter(adapter);	
		
		// No placed widgets means a new user, so the instructions screen is started over the help
		// list.
		if ( WidgetHelper.getCurrentWidgetIds(getApplicationContext()).length < 1)
		{
			Intent wizardActivity = new Intent(getApplicationContext(), InstallationInstructionsActivity.class);
			wizardActivity.setAction(Intent.ACTION_VIEW);
			wizardActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);						
			startActivity(wizardActivity);
		}
		
		// Must follow setContentView, since setDialogTitle looks up android.R.id.title in the
		// inflated layout.
		setDialogTitle(R.string.app_name);	
	}
	
    /**
     * Localizes through the application's localize method, then sets the resulting text.
     */
    public void setDialogTitle(int resourceId)
    {
        String localized = 
        	((AgendaWidget)getApplication()).localize(resourceId);
        
        setDialogTitle(localized);
    }

    public void setDialogTitle(String title)
    {
        TextView agendaTitle = (TextView) findViewById(android.R.id.title); 
        agendaTitle.setText(title);
    }
    
	private void showMigrateSettings() {
		// show Migrate Settings Button?
		try {
			
			Uri packageURI = Uri.parse("package:com.fenrevel.agenda");
					
			Intent migrateActivity = 
				new Intent(getApplicationContext(), MigrateSettingsActivity.class);
			migrateActivity.setAction(Intent.ACTION_VIEW);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
			
			// throws if the free version is not installed
			getPackageManager().getPackageInfo("com.fenrevel.agenda", 0);
			// Reached only if the package lookup did not throw; NameNotFoundException leaves the
			// list unchanged and adds no rows.
			mButtonRows.add(new ButtonRow(((AgendaWidget)getApplicationContext()).localize(R.string.howto_copy_settings),
					android.R.drawable.ic_menu_rotate,
					migrateActivity));
			mButtonRows.add(new ButtonRow(((AgendaWidget)getApplicationContext()).localize(R.string.uninstall_free),
					android.R.drawable.ic_menu_delete,
					uninstallIntent));
		} 
		catch (PackageManager.NameNotFoundException e) {}
	}
	
	private boolean freeVersion() {
		// True when this build's package name equals the one checked in showMigrateSettings, so
		// that check only runs in the other build.
		return getApplicationContext().getPackageName().equals("com.fenrevel.agenda");
	}	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)  
	{
		ButtonRow row = mButtonRows.get(position);
		String action = row.intent.getAction();
		
		try {
			// Mail rows go through a chooser. Other rows start from the application context, which
			// requires NEW_TASK.
			if (action.equals(Intent.ACTION_SEND)) {
				Intent intent = row.intent;
				// addFlags ORs into the stored intent, so adding it again on repeat taps changes
				// nothing.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, "Send Mail"));
			}

			else {					
				Intent intent = row.intent;
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);				
			}
		}
		catch (ActivityNotFoundException anf) {
			// Any row whose target app is missing falls back to this toast instead of crashing.
			Toast.makeText(getApplicationContext(), "This button is broken, please contact the developer", 
					Toast.LENGTH_LONG).show();			
		}

	     super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop keeps the help list from lingering after the user leaves or it
		// launches another app.
		finish();
	}	
	
}
