/*
 * Lets the user choose a saved preferences XML file and replaces the widget's SharedPreferences
 * with its contents. A path reaches the filename field in one of three ways: the launching
 * intent's data URI, the result of an external file picker, or a chooser listing the files in the
 * settings directory on external storage. Each of these enables the import button. Import parses
 * the file, clears the current preferences, copies the values, restores the previous global flag,
 * marks the widget configured and closes the activity. mAppWidgetId, set in onCreate from an
 * intent extra, selects which preferences object is read and written.
 */
package com.fenrevel.agenda.activity;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrevel.agenda.AgendaConstants;
import com.fenrevel.agenda.AgendaWidget;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.preference.util.PreferenceXMLParser;
import com.fenrevel.agenda.util.AWPreferenceUtils;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class ImportPreferencesActivity extends AWDialogActivity {
	private static final String TAG = "ImportPreferencesActivity";
	
	/**
	 * Stays INVALID_APPWIDGET_ID unless onCreate finds a non-empty id string in the extras; it is
	 * passed to both fetchPreferences and setWidgetConfigured.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	private Button importButton;
	private Button simpleImportButton;
	private Button browseButton;
	private Button cancelButton;
	private EditText filename;
	
	/**
	 * Matched in onActivityResult to recognise the file picker's reply.
	 */
	static final int ACTION_REQUEST_FILENAME = 102;  // The request code
	
	OnClickListener simpleImportButtonClick = new OnClickListener() {
		public void onClick(View v) {
			File path = new File(AgendaConstants.SD_CARD_DIR+AgendaConstants.SETTINGS_DIR);
			// Holds only the entry names in the settings directory, so the click handler joins
			// each one to the directory path to form a full filename.
			final CharSequence files[] = path.list();
			AlertDialog.Builder builder = new AlertDialog.Builder(ImportPreferencesActivity.this);
			builder.setTitle(((AgendaWidget) getApplicationContext()).localize(R.string.choose_file));
			// Passing -1 leaves no entry checked at first; picking one fills the filename field,
			// enables import and closes the chooser.
			builder.setSingleChoiceItems(files, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					filename.setText(path.getPath()+File.separator+String.valueOf(files[item]));
					importButton.setEnabled(true);
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	};

	OnClickListener importButtonClick = new OnClickListener() {
		public void onClick(View v) {
			// Which type of preferences URI should we use? Per widget Id or global?
			SharedPreferences preferences = AWPreferenceUtils.fetchPreferences(
                    getApplicationContext(), mAppWidgetId );
			// Read before the preferences are cleared so the current value can be written back
			// after the import; it defaults to true when the key is absent.
			boolean global =
			preferences.getBoolean( getString(R.string.global_preferences_uri), true);
			SharedPreferences.Editor spe = preferences.edit();

			Map<String,Object> incomingPrefs = null;
			try {
				File path = new File(Uri.parse(filename.getText().toString()).toString());
				incomingPrefs = new PreferenceXMLParser(path.getAbsolutePath()).parse();		
			}
			catch (Exception e) {
				e.printStackTrace();
				AlertDialog.Builder builder = new AlertDialog.Builder(ImportPreferencesActivity.this);
				builder.setMessage(R.string.corrupt_file)
				.setCancelable(true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			
			if(incomingPrefs != null) {
				// Committing the clear before writing removes keys that are absent from the
				// imported file, rather than merging with them.
				spe.clear();
				spe.commit();
				Set<Map.Entry<String, Object>> entrySet = incomingPrefs.entrySet();
				for(Map.Entry<String, Object> entry : entrySet){
					if(entry.getValue()!=null) {
						// Values are dispatched by exact class name: String and Integer are
						// handled explicitly, and every other non-null value is cast to Boolean.
						if(entry.getValue().getClass().getName().equals(String.class.getName())) {
							spe.putString(entry.getKey(), (String) entry.getValue());
						} else if(entry.getValue().getClass().getName().equals(Integer.class.getName())) {
							spe.putInt(entry.getKey(),(Integer) entry.getValue());
						} else {
							// The file's own global flag is skipped so that the value captured
							// before the clear wins.
							if (!entry.getKey().equals(getString(R.string.global_preferences_uri))) {
								spe.putBoolean(entry.getKey(),(Boolean) entry.getValue());
							}
						}
					}
				}
				//Here we set global back to what it was
				spe.putBoolean( getString(R.string.global_preferences_uri), global ).commit();
				//And we should ensure the widget is "configured"
				AgendaWidgetPreferenceHelper.setWidgetConfigured(ImportPreferencesActivity.this, mAppWidgetId, true);
				spe.commit();

				Toast.makeText(getApplicationContext(), R.string.import_completed, Toast.LENGTH_LONG).show(); 
				finish();
			}
		}
	};

	/**
	 * Starts an external picker for a result; its reply arrives in onActivityResult under
	 * ACTION_REQUEST_FILENAME.
	 */
	OnClickListener browseButtonClick = new OnClickListener() {
		public void onClick(View v) {
			// Make an intent to launch explorer 
			Intent fileExplorerIntent = new Intent( "org.openintents.action.PICK_FILE" );
	        // Make the explorer launch for result
			startActivityForResult( fileExplorerIntent, ACTION_REQUEST_FILENAME );
		}
	};

	OnClickListener cancelButtonClick = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get the intent that started this Activity
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The extra carries the widget id as a decimal string; when it is missing or empty,
		// mAppWidgetId keeps its invalid default.
		if( extras != null ) {
        	String appWidgetId = extras.getString( "com.evvefen.android.preference.PREFERENCE_NAME" );
        	if( !TextUtils.isEmpty( appWidgetId ) ) {
        		mAppWidgetId = Integer.parseInt( appWidgetId );
        	}
        }

		setContentView(R.layout.import_preference_main);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 

		filename = (EditText) findViewById(R.id.filename_text);
		importButton  = (Button) findViewById(R.id.import_button);
		simpleImportButton = (Button) findViewById(R.id.simple_import_button);
		cancelButton  = (Button) findViewById(R.id.cancel_button);

		// Both controls start disabled until one of the three sources supplies a path.
		filename.setEnabled(false);
		importButton.setEnabled(false);
		
		// When the activity was opened on a file, its path is prefilled so the user can import
		// straight away.
		Uri data = intent.getData();
		if (data != null) {
			filename.setText(data.getPath());
			filename.setEnabled(true);
			importButton.setEnabled(true);
		}
		
		browseButton = (Button) findViewById(R.id.browse_button);
		simpleImportButton.setOnClickListener(simpleImportButtonClick);
		importButton .setOnClickListener(importButtonClick);
		browseButton.setOnClickListener(browseButtonClick);
		cancelButton.setOnClickListener(cancelButtonClick);

		setDialogTitle(R.string.import_settings_title);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other outcome, including a cancelled pick, replaces the field with the prompt text
		// and disables import, discarding any path chosen earlier.
		if (requestCode == ACTION_REQUEST_FILENAME && resultCode == RESULT_OK) {
			filename.setText(data.getData().getPath()); // Set the file path and name to the text box
			importButton.setEnabled(true);
			filename.setEnabled(true);
		} else {
			filename.setText(R.string.select_file);
			filename.setEnabled(false);
			importButton.setEnabled(false);
		}
	}
}
