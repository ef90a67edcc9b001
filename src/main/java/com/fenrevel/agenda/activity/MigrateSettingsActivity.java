/*
 * Shows migration steps as HTML and holds an export handler that copies each current widget's
 * preferences XML file into the settings directory on external storage, then reports the result in
 * a status line. For each widget, the source file and destination name depend on whether that
 * widget uses the global preferences. The export button and the status text are hidden when the
 * activity is created.
 */
package com.fenrevel.agenda.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrevel.agenda.AgendaConstants;
import com.fenrevel.agenda.AgendaWidget;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.preference.util.PreferencesFileHelper;
import com.fenrevel.agenda.util.AWPreferenceUtils;
import com.fenrevel.agenda.util.WidgetHelper;

import java.io.File;

public class MigrateSettingsActivity extends Activity {

	Button exportButton;

	TextView statusText;

	View.OnClickListener exportButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			int widgets[] = WidgetHelper.getCurrentWidgetIds( getApplicationContext() );
			boolean success = true;
			// The loop stops at the first failed export; with no widgets at all, success stays
			// true and "complete" is shown.
			for (int i = 0; i < widgets.length && success; i++) {
				String packageName = "com.fenrevel.agenda";
				// Turns the widget provider's class name into a size string that becomes part of
				// the destination filename.
				String widgetClass = WidgetHelper.getWidgetDimensionsFromClassName( AppWidgetManager.getInstance(getApplicationContext())
						.getAppWidgetInfo(widgets[i]).provider.getClassName());
				SharedPreferences sp = AWPreferenceUtils.fetchPreferences(
						MigrateSettingsActivity.this.getApplicationContext(), widgets[i]);
				// The parent of the files directory is the app's data directory; when it does not
				// exist, a fixed /dbdata/databases path is used instead.
				String filesDir = MigrateSettingsActivity.this.getFilesDir().getParent();
				if (!new File(filesDir).exists()) {
					filesDir = "/dbdata/databases/"+packageName;
				}
				String destination = AgendaConstants.SD_CARD_DIR + AgendaConstants.SETTINGS_DIR;
				String fileName;
				// A global widget exports the package's default preferences file as global.xml;
				// otherwise, for widget 42, the file named 42.xml is exported as
				// <sizeString>_id_42.xml.
				if (sp.getBoolean(
						MigrateSettingsActivity.this.getString(R.string.global_preferences_uri),
						true)) {

					fileName = AgendaConstants.SHARED_PREFS_DIR+packageName+"_preferences.xml";
					destination += "global.xml";
				} else {
					fileName = AgendaConstants.SHARED_PREFS_DIR+widgets[i]+".xml";
					destination += widgetClass+"_id_"+widgets[i]+".xml";
				}
				// filesDir is recomputed at the top of each iteration, so appending here never
				// accumulates across widgets.
				filesDir += fileName;
				// The full file path is checked again and falls back to the /dbdata location if
				// the file is missing.
				if (!new File(filesDir).exists()) {
					filesDir = "/dbdata/databases/"+packageName+fileName;
				}
				success = PreferencesFileHelper.exportSettingsFile(filesDir,destination);
			}
			if (success) { 
				statusText.setText(((AgendaWidget)getApplicationContext()).localize(R.string.export_complete));
				statusText.setVisibility(View.VISIBLE);
			} 
			else {
				statusText.setText(((AgendaWidget)getApplicationContext()).localize(R.string.export_failed));
				statusText.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.migrate_activity);
		
		String htmlText = "<h2>To migrate settings</h2>"+
		"<p>For each of your existing widgets:</p>" +
		"<b>Go to</b> Tools->Export Preferences and click \"Export\" (leave simple ticked)<br/>" +
		"<b>Add</b> an Agenda Widget Plus widget to the homescreen (the ones with a \"+\" on the icon)<br/>" +
		"<b>Go to</b> Settings->Tools->Import Preferences and click \"Simple Import\"<br/>" +
		"<b>Choose</b> your calendars<br/>" +
		"<p>When all settings are copied, remove the old widgets and un-install \"Agenda Widget\", there is a link for this on the previous page!</p>";
		
		TextView mainText = (TextView) findViewById(R.id.migrate_text);
		mainText.setText(Html.fromHtml(htmlText));
		
		exportButton = (Button) findViewById(R.id.export_button);
		// Both views start hidden; the handler makes the status text visible once an export has
		// run.
		exportButton.setVisibility(View.GONE);
		
		statusText = (TextView) findViewById(R.id.status_text);
		statusText.setVisibility(View.GONE);
		
		exportButton.setOnClickListener(exportButtonClick);
	}
}
