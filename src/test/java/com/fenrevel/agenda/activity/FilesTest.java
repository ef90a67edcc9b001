/*
 * Covers the app's file and launcher screens under Robolectric. These are the help list and its
 * mail chooser, the bundled installation guide, exporting one widget's preferences to XML and
 * importing them into another, the file browser's pick result, and the list of stale preference
 * files. A JUnit TemporaryFolder gives each test its own directory, removed afterwards.
 * Confirmation dialogs are answered through confirm, which clicks the latest dialog's positive
 * button.
 */
package com.fenrevel.agenda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.evvefen.android.filebrowser.FileBrowserActivity;
import com.evvefen.android.preference.PreferenceListActivity;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.AgendaConstants;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.layout.util.AgendaWidgetClickHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private Application mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		Hosts.register();
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted, before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theLauncherListsItsRowsAndShowsTheGuideWithoutAWidget() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < help.getListAdapter().getCount(); i++) {
			// Hosts.texts gathers a row view's texts, and each list is stringified so the three
			// rows compare as one string.
			rows.add(Hosts.texts(help.getListAdapter().getView(i, null, help.getListView())).toString());
		}
		assertEquals("[[" + mContext.getString(R.string.global_widget_settings) + "], [" + mContext.getString(R.string.contact_developer)
				+ "], [" + mContext.getString(R.string.help_text) + "]]", rows.toString());
		// With no widget placed, opening the launcher also starts the installation guide.
		Intent guide = Shadows.shadowOf(help).getNextStartedActivity();
		assertEquals(InstallationInstructionsActivity.class.getName(), guide.getComponent().getClassName());

		// Position 1 is the contact-developer row, which opens a chooser wrapped around a send
		// intent.
		help.getListView().performItemClick(null, 1, 1);
		Intent chooser = Shadows.shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// No component is set on the send intent, so the chooser is left to offer any app that
		// handles it.
		assertEquals(null, mail.getComponent());
	}

	@Test
	public void theGuideShowsItsPageAndDoneReturnsOk() throws Exception {
		InstallationInstructionsActivity guide = Robolectric.buildActivity(InstallationInstructionsActivity.class).setup().get();
		WebView page = (WebView) guide.findViewById(R.id.instructions);
		// The guide loads an HTML page from the app's assets, and the same file is read directly
		// to check its content.
		assertEquals("file:///android_asset/wizard/Adding_the_widget_ics.html", Shadows.shadowOf(page).getLastLoadedUrl());
		// The \A delimiter makes Scanner return the whole stream as one token.
		assertTrue(new Scanner(guide.getAssets().open("wizard/Adding_the_widget_ics.html"), "UTF-8").useDelimiter("\\A").next().contains("Adding the widget"));
		guide.findViewById(R.id.action_done).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(guide).getResultCode());
	}

	@Test
	public void exportedSettingsImportIntoAnotherWidgetWithTheirTypes() {
		SharedPreferences five = SharedPreferencesManager.instance().getSharedPreferences(mContext, 5);
		// A boolean, an int and a string are written, so the round trip can check that each comes
		// back with its own type.
		five.edit().putBoolean(mContext.getString(R.string.global_preferences_uri), false).putBoolean("use_scrolling", true)
				.putInt("row_divider_color", -5).putString("date_display", "grid").commit();
		// Simple export is switched off so the typed folder and name are used. The folder gets a
		// trailing separator, and the file is expected as five.xml inside it.
		ExportPreferencesActivity export = Robolectric.buildActivity(ExportPreferencesActivity.class, Hosts.forWidget(5)).setup().get();
		((CheckBox) export.findViewById(R.id.simple_export)).setChecked(false);
		((EditText) export.findViewById(R.id.path_text)).setText(mFolder.getRoot().getPath() + File.separator);
		((EditText) export.findViewById(R.id.filename_text)).setText("five");
		export.findViewById(R.id.save_button).performClick();
		File file = new File(mFolder.getRoot(), "five.xml");
		assertTrue(file.exists());

		// Widget 6 gets the same global flag as widget 5 before its import screen opens.
		SharedPreferencesManager.instance().getSharedPreferences(mContext, 6).edit()
				.putBoolean(mContext.getString(R.string.global_preferences_uri), false).commit();
		ImportPreferencesActivity in = Robolectric.buildActivity(ImportPreferencesActivity.class, Hosts.forWidget(6)).setup().get();
		((EditText) in.findViewById(R.id.filename_text)).setText(file.getPath());
		in.findViewById(R.id.import_button).performClick();
		// getAll keeps the stored types, so -5 must return as an Integer and use_scrolling as a
		// Boolean.
		Map<String, ?> six = SharedPreferencesManager.instance().getSharedPreferences(mContext, 6).getAll();
		assertEquals(Boolean.TRUE, six.get("use_scrolling"));
		assertEquals(Integer.valueOf(-5), six.get("row_divider_color"));
		assertEquals("grid", six.get("date_display"));
		assertEquals(Boolean.FALSE, six.get(mContext.getString(R.string.global_preferences_uri)));
	}

	@Test
	public void saveOnTheExportScreenAsItOpensWritesTheSimpleFile() {
		// The value goes into the global preferences. The export opened from the settings menu
		// writes these as global.xml under AgendaConstants' SD card and settings directories.
		SharedPreferencesManager.globalPreferences(mContext).edit().putBoolean("use_scrolling", true).commit();
		Settings2 settings = Robolectric.buildActivity(Settings2.class, AgendaWidgetClickHelper.getSettingsActivityIntent(mContext, 5)).setup().get();
		// The menu listener is called directly with a null item, and it starts the export screen.
		settings.exportClick.onMenuItemClick(null);
		Intent open = Shadows.shadowOf(settings).getNextStartedActivity();
		ExportPreferencesActivity export = Robolectric.buildActivity(ExportPreferencesActivity.class, open).setup().get();
		// Saving at once, without touching any field, takes the simple export path.
		export.findViewById(R.id.save_button).performClick();
		assertEquals(mContext.getString(R.string.export_complete), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(AgendaConstants.SD_CARD_DIR + AgendaConstants.SETTINGS_DIR + "global.xml").exists());
	}

	@Test
	public void anEmptyFileNameExportsNothing() {
		ExportPreferencesActivity export = Robolectric.buildActivity(ExportPreferencesActivity.class, Hosts.forWidget(5)).setup().get();
		((CheckBox) export.findViewById(R.id.simple_export)).setChecked(false);
		((EditText) export.findViewById(R.id.path_text)).setText(mFolder.getRoot().getPath() + File.separator);
		((EditText) export.findViewById(R.id.filename_text)).setText("");
		export.findViewById(R.id.save_button).performClick();
		// An empty name must leave the temporary folder with no files at all.
		assertEquals(0, mFolder.getRoot().list().length);
	}

	@Test
	public void theFileBrowserReturnsThePickedFile() throws Exception {
		File picked = mFolder.newFile("five.xml");
		FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class,
				new Intent(FileBrowserActivity.ACTION_PICK_FILE).putExtra(FileBrowserActivity._INTENT_START_PATH_, mFolder.getRoot().getPath()))
				.setup().get();
		ListView files = (ListView) browser.findViewById(R.id.file_list);
		// The file's position is searched for by name rather than assumed. at stays -1 if the file
		// is not listed.
		int at = -1;
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if (picked.getName().equals(((File) files.getAdapter().getItem(i)).getName())) {
				at = i;
			}
		}
		files.performItemClick(null, at, at);
		// Picking a file asks for confirmation before the result is set.
		confirm();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(browser).getResultCode());
		// The result's path is canonicalised before it is compared with the picked file's path.
		assertEquals(Uri.fromFile(picked).getPath(), new File(Shadows.shadowOf(browser).getResultIntent().getData().getPath()).getCanonicalPath());
	}

	@Test
	public void aStalePreferencesFileIsListedAndDeletedOnConfirmation() {
		// Preferences are written for id 42, and no widget with that id is placed. The list
		// reports this file as stale.
		SharedPreferencesManager.instance().getSharedPreferences(mContext, 42).edit().putBoolean("use_scrolling", true).commit();
		PreferenceListActivity list = Robolectric.buildActivity(PreferenceListActivity.class).setup().get();
		assertEquals(1, list.getListAdapter().getCount());
		assertTrue(Hosts.texts(list.getListAdapter().getView(0, null, list.getListView())).toString().contains("Stale"));
		list.getListView().performItemClick(null, 0, 0);
		confirm();
		assertEquals(0, list.getListAdapter().getCount());
		// Confirming deletes the XML from shared_prefs beside the files directory and empties the
		// list.
		assertFalse(new File(mContext.getFilesDir().getParent(), "shared_prefs/42.xml").exists());
	}

}
