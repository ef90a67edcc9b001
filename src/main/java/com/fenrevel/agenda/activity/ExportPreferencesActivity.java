/*
 * Dialog-style activity that copies one widget's stored preferences, or the global ones, into an
 * XML file. onCreate reads the widget id from the intent extras, binds the views and wires the
 * checkbox and the three buttons. saveSettings finds the source file through PreferencesFileHelper
 * and builds the destination. In simple mode the destination comes from fixed directory constants;
 * otherwise it is built from the path and filename fields. The mSaved flag allows one export per
 * pick: saving sets it, and choosing a new location through the browse button clears it.
 */
package com.fenrevel.agenda.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevel.agenda.AgendaConstants;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.preference.util.PreferencesFileHelper;
import com.fenrevel.agenda.util.AWPreferenceUtils;
import com.fenrevel.agenda.util.WidgetHelper;

import java.io.File;

/**
 * Exports widget preferences to an XML file.
 */
public class ExportPreferencesActivity extends AWDialogActivity
{
    /**
     * Request code that onActivityResult matches so it only reacts to the directory picker's
     * reply.
     */
    static final int ACTION_REQUEST_FILENAME = 102;

    private static final String TAG = "ExportPreferencesActivity";

    /**
     * Stays INVALID_APPWIDGET_ID when no preference-name extra arrives, and saveSettings then
     * fetches preferences for that value.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    CheckBox simpleExport;
    EditText path;
    EditText filename;
    TextView statusText;
    Button okButton;
    Button cancelButton;
    Button browseButton;
    /**
     * Set after any export attempt, whether it succeeded or failed, so later saveSettings calls do
     * nothing until the browse button clears it.
     */
    private boolean mSaved = false;

    @SuppressWarnings("boxing")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
        	// The extra carries the widget id as a decimal string, so "17" becomes widget id 17.
        	String preferencesName = extras.getString("com.evvefen.android.preference.PREFERENCE_NAME");
        	if (preferencesName != null)
        		mAppWidgetId = Integer.parseInt(preferencesName);
        }

        Toast.makeText(this, "Will export global preferences", Toast.LENGTH_SHORT).show();
        
        // hide the soft keyboard when the dialog opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.export_preference_main);

        simpleExport = (CheckBox) findViewById(R.id.simple_export);
        path = (EditText) findViewById(R.id.path_text);
        filename = (EditText) findViewById(R.id.filename_text);
        statusText = (TextView) findViewById(R.id.status_text);
        okButton = (Button) findViewById(R.id.save_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        browseButton = (Button) findViewById(R.id.browse_button);

        // Applies the checkbox's initial state before the listener is attached, so the fields
        // match whatever state the layout starts in.
        toggleSimpleMode(simpleExport.isChecked());
        simpleExport.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                toggleSimpleMode(isChecked);               
            }
        });
        okButton.setOnClickListener(saveButtonClick);
        browseButton.setOnClickListener(browseButtonClick);
        cancelButton.setOnClickListener(cancelButtonClick);

        setDialogTitle(R.string.export_settings_title);
    }
    
    /**
     * In simple mode the destination is derived automatically, so the path field, the filename
     * field and the browse button are disabled while the box is checked and enabled again when it
     * is cleared.
     */
    private void toggleSimpleMode(boolean checked) {
        if (checked) {
            path.setEnabled(false);
            filename.setEnabled(false);
            browseButton.setEnabled(false);            
        }
        else {
            path.setEnabled(true);
            filename.setEnabled(true);
            browseButton.setEnabled(true);            
        }       
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Ignores other request codes and cancelled picks.
        if ((requestCode == ACTION_REQUEST_FILENAME) && (resultCode == RESULT_OK)) {
            String url = data.getData().getPath();
            File f = new File(url);
            
            // The trailing separator is needed because saveSettings joins the path text and the
            // filename with nothing between them. For example, "/sdcard/x/a.xml" gives the path
            // "/sdcard/x/" and the filename "a", and ".xml" is appended again on save.
            path.setText(f.getParent() + File.separator);
            filename.setText(f.getName().replace(".xml", ""));
            // The browse click cleared mSaved, so this exports straight away with the picked
            // location.
            saveSettings();       
        } 
    }
    
    Button.OnClickListener saveButtonClick = new Button.OnClickListener()
    {
        public void onClick(View v)
        {
            // The dialog closes whether or not saveSettings actually wrote anything.
            saveSettings();
            finish();
        }
    };
    
    private void saveSettings() {
        // An empty filename field skips the export entirely, even when simple mode is checked.
        if (!mSaved && filename.getText().length() > 0) {            
            SharedPreferences sp = AWPreferenceUtils.fetchPreferences(getApplicationContext(), mAppWidgetId);
            // Source path of the preferences file behind sp for this widget id.
            String settingsPath = PreferencesFileHelper.getPreferencesFileName(getApplicationContext(), sp, mAppWidgetId);
            StringBuilder destinationPath = new StringBuilder();
            
            if (simpleExport.isChecked()) {
                destinationPath.append(AgendaConstants.SD_CARD_DIR)
                    .append(AgendaConstants.SETTINGS_DIR);
                // When the global flag is set, or absent (it defaults to true), the file is named
                // global.xml under the settings directory.
                if (sp.getBoolean(getString(R.string.global_preferences_uri), true))
                	destinationPath.append("global");
                else {
            		AppWidgetManager awm = AppWidgetManager.getInstance(getApplicationContext());
	        		// Per-widget files are named from the provider class passed through
	        		// WidgetHelper, then "_id_" and the id; for id 42 the name ends in
	        		// "_id_42.xml".
	        		String className = WidgetHelper.getWidgetDimensionsFromClassName(awm.getAppWidgetInfo(mAppWidgetId).provider.getClassName());
	        		destinationPath.append(className).append("_id_").append(mAppWidgetId); 
                }
                destinationPath.append(".xml");
            }
            else {
                // The path text must already end with a separator, which onActivityResult ensures
                // when it fills the field.
                destinationPath.append(path.getText() + filename.getText().toString() + ".xml");   
            }
            
            // save file
            boolean exported = PreferencesFileHelper.exportSettingsFile(settingsPath, destinationPath.toString());
            // The toast reports whatever PreferencesFileHelper.exportSettingsFile returned for
            // this copy.
            if (exported) {
                Toast.makeText(this, R.string.export_complete, Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(this, R.string.export_failed, Toast.LENGTH_LONG).show();
            }
                      
            mSaved = true;
        }
    }

    Button.OnClickListener browseButtonClick = new Button.OnClickListener()
    {
        public void onClick(View v)
        {
            // Clearing the flag lets the picker result in onActivityResult trigger a fresh export.
            mSaved = false;
            Intent fileExplorerIntent = new Intent("org.openintents.action.PICK_DIRECTORY");
            startActivityForResult(fileExplorerIntent, ACTION_REQUEST_FILENAME);      
        }
    };
    
    Button.OnClickListener cancelButtonClick = new Button.OnClickListener()
    {
        public void onClick(View v)
        {
            finish();
        }
    };

}
