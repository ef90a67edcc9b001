/*
 * Picks a theme for a widget using a separate scratch preference set named THEME_SETTINGS.
 * Clicking a theme highlights its row, and a background task lets ThemePreferenceClickListener
 * write that theme's values into the scratch set; the preview is then redrawn from a sample URI
 * built from the same id. applyTheme asks whether text styling is included, points the listener's
 * editor at the widget's own preferences and applies the theme there. postThemeApplied then points
 * the editor back at the scratch set, sets a layout-refresh toggle and closes the screen. mCurrent
 * carries the selected key between these steps.
 */
package com.fenrevel.agenda.activity.compatibility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.preference.ThemePreferenceClickListener;
import com.fenrevel.agenda.util.AWPreferenceUtils;
import com.fenrevel.agenda.widget.AbstractAgendaWidget;

public class ThemePickerActivity extends WidgetPreviewPreferenceActivity {


	/**
	 * Serves as the preferences name of the scratch set and, parsed to -2, as the id appended to
	 * the sample widget URI.
	 */
	private static final String THEME_SETTINGS = "-2";
	private static final String TAG = "ThemePickerActivity";
	ThemePreferenceClickListener themePreferenceClickListener;
	/**
	 * Key of the highlighted theme; it is null until onCreate sets the default, and applyTheme and
	 * postThemeApplied read it.
	 */
	private String mCurrent;

	

	@Override
	protected void restartActivity(){
		Intent intent=new Intent(getApplicationContext(), com.fenrevel.agenda.activity.compatibility.ThemePickerActivity.class);
		// The preferences name is carried over so the restarted screen targets the same widget.
		intent.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", getPreferencesName());
		startActivity(intent);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first creation the default theme is highlighted and the scratch set's global flag is
		// stored as false. The listener is then built with an editor on that set, so its writes go
		// to the scratch preferences.
		if(mCurrent==null){
			mCurrent = getString(R.string.theme_default_uri);
			highlightSelection(null, mCurrent);
			SharedPreferences themeSettings=SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(getApplicationContext(), THEME_SETTINGS);
			themeSettings.edit().putBoolean(getString(R.string.global_preferences_uri), false).commit();
			themePreferenceClickListener = new ThemePreferenceClickListener(getApplicationContext(),themeSettings.edit());

			//loading the preview lags, so it is done asynchronously
			if(!hidePreview())
				new SetPreviewPreferencesTask().execute(findPreference(getString(R.string.theme_default_uri)));

		}
	}
	@Override
	protected void addPreferences() {
		// The name is set before inflating so the theme rows bind to the scratch set; no
		// superclass preferences are added.
		getPreferenceManager().setSharedPreferencesName(THEME_SETTINGS);
		addPreferencesFromResource(R.xml.prefs_themes_aw);	
	}

	@Override
	protected void onRestoreInstanceState(Bundle state){
		super.onRestoreInstanceState(state);
		// Reapplied after a state restore so the preference manager keeps using the scratch set.
		getPreferenceManager().setSharedPreferencesName(THEME_SETTINGS);

	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference){

		if(!hidePreview())
			new SetPreviewPreferencesTask().execute(preference);
		
		// The old key in mCurrent must reach highlightSelection before it is overwritten.
		highlightSelection(mCurrent, preference.getKey());
		mCurrent = preference.getKey();
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	private void highlightSelection(String oldSelection, String newSelection){

		if(oldSelection!=null){
			// Each key passed in must match a preference on this screen; a null old selection, as
			// on first creation, only highlights the new row.
			findPreference(oldSelection).setLayoutResource(R.layout.preference);

			findPreference(oldSelection).setSummary("");
			//reset the highlight to the correct state
			findPreference(oldSelection).setEnabled(false);
			findPreference(oldSelection).setEnabled(true);
		}
			//high light
		if(newSelection!=null){
			findPreference(newSelection).setLayoutResource(R.layout.preference_selected);
			findPreference(newSelection).setSummary("");
			
			findPreference(newSelection).setEnabled(false);
			findPreference(newSelection).setEnabled(true);

		}		
		// Invalidating the list redraws the rows whose layout changed.
		getListView().invalidate();

	}

	


	@Override
	protected void updateAppWidget(){
		//have to handle two things, the remote views and settings
		final AppWidgetProviderInfo info=mAppWidgetManager.getAppWidgetInfo(mAppWidgetId);
		//the sample update uses the theme settings rather than those of a widget
		final Uri appWidgetUri=ContentUris.withAppendedId(Uri.parse("content://com.fenrevel.agenda/samplewidget"), 
				Integer.parseInt(THEME_SETTINGS));
		// The work is posted to the host view so both updates run on its thread; with no host view
		// nothing is drawn.
		if(mAppWidgetHostView!=null)
			mAppWidgetHostView.post( new Runnable(){

				@Override
				public void run() {
					// The loading layout appears first and is replaced by the sample views for the
					// same provider class; if the provider info is missing, the loading layout
					// stays.
					RemoteViews tempView = new RemoteViews(getPackageName(),R.layout.loading_widget);
					mAppWidgetHostView.updateAppWidget(tempView);
					if(appWidgetUri != null && info != null){
						RemoteViews updateViews = AbstractAgendaWidget.initSampleUpdate(getApplicationContext(), appWidgetUri, info.provider.getClassName());
						mAppWidgetHostView.updateAppWidget(updateViews);
					}

				}
			});

	}
	
	/**
	 * Applies the selected theme to the widget's preferences
	 * @param view
	 */
	public void applyTheme(View view){
		// Nothing happens until a theme is selected.
		if(mCurrent!=null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.apply_text_theme);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					//actually apply the absolute values, not referential
					SharedPreferences settings=AWPreferenceUtils.fetchPreferences(getApplicationContext(), mAppWidgetId);
					SharedPreferences.Editor editor=settings.edit();
					// With the editor pointed at the widget's preferences, applyTheme writes the
					// full theme values there, and they are committed in one step.
					themePreferenceClickListener.setEditor(editor);
					themePreferenceClickListener.applyTheme(mCurrent);
					editor.commit();
					postThemeApplied();


				}

			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					//actually apply the absolute values, not referential
					SharedPreferences settings=AWPreferenceUtils.fetchPreferences(getApplicationContext(), mAppWidgetId);
					SharedPreferences.Editor editor=settings.edit();
					// Text theme is turned off only for this apply and restored afterwards, so
					// later previews still include text styling.
					themePreferenceClickListener.setApplyTextTheme(false);
					themePreferenceClickListener.setEditor(editor);
					themePreferenceClickListener.applyTheme(mCurrent);
					editor.commit();
					themePreferenceClickListener.setApplyTextTheme(true);
					postThemeApplied();

				}

			});
			AlertDialog alert = builder.create();
			alert.show();

		}	
	} 
	
	private void postThemeApplied(){
		// Previews write into the theme set again, not into the widget's settings.
		themePreferenceClickListener.setEditor(SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(getApplicationContext(), THEME_SETTINGS).edit());
		Toast.makeText(this, R.string.theme_applied,Toast.LENGTH_SHORT).show();
		//we must set the refresh flag
		AgendaWidgetPreferenceHelper.setToggle(this, "should_refresh_layout", true);
		// For this one theme a warning dialog is shown and the screen closes when it is dismissed;
		// if the builder returns no dialog, the screen stays open. Every other theme closes the
		// screen at once.
		if(mCurrent.equals( getString(R.string.theme_nuthin_but_nebula_uri))){
			final AlertDialog dialog = AWPreferenceUtils.buildPreferenceWarningDialog(ThemePickerActivity.this
					, R.string.no_settings_button_warning, "no_setting_warning_"+mCurrent);
			if (dialog != null){
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

					@Override
					public void onDismiss(DialogInterface arg0) {
						ThemePickerActivity.this.finish();

					}

				});
				dialog.show();
			}

		}else{
			this.finish();
		}

	}


	@Override
	protected void initLayout() {
		// With a preview, the layout's sliding drawer is opened and focus moves to the preference
		// list; otherwise the no-preview layout is used.
		if(!hidePreview()){
			
				if(Integer.parseInt(Build.VERSION.SDK)>=Build.VERSION_CODES.HONEYCOMB)
					setContentView(R.layout.activity_theme_preview);
				else		
					setContentView(R.layout.activity_theme_preview);
				((SlidingDrawer)findViewById(R.id.drawer)).open();
				//give the list focus
				findViewById(android.R.id.list).requestFocus();
		}else{

				if(Integer.parseInt(Build.VERSION.SDK)>=Build.VERSION_CODES.HONEYCOMB)
					setContentView(R.layout.activity_theme_no_preview);
				else		
					setContentView(R.layout.activity_theme_no_preview);
				

		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		
		// Returns true without calling super, so this screen adds no menu items.
		return true;
	}
	
	/**
	 * Theme selection causes a bit of lag resulting in a 
	 * need for a progress dialog
	 *
	 */
	private class SetPreviewPreferencesTask extends AsyncTask<Preference, Void, Void> {
		private final ProgressDialog dialog = new ProgressDialog(ThemePickerActivity.this);
		
		@Override
		protected void onPreExecute() {
			// The activity stops listening to changes in the scratch set while the listener writes
			// values in the background, and listens again in onPostExecute.
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(ThemePickerActivity.this);
			this.dialog.setMessage("Updating preview...");
			this.dialog.show();
		}

		@Override
		protected Void doInBackground(final Preference... params) {
			System.currentTimeMillis();
			// params[0] is the clicked theme row; its values are written through the scratch
			// editor off the UI thread.
			themePreferenceClickListener.onPreferenceClick(params[0]);

			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(ThemePickerActivity.this);
			// The dialog is dismissed only if it is still showing, and then the preview is redrawn
			// with the newly written values.
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			if(!hidePreview())
				updateAppWidget();
		}

	}

}
