package com.fenrevel.agenda.activity.tablet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.preference.ThemePreferenceClickListener;
import com.fenrevel.agenda.util.AWPreferenceUtils;

/**
 * Theme chooser. A click applies the theme to the separate "-2" preference set. The Apply button
 * copies the chosen theme into the widget's own preferences.
 */
public class ThemePickerFragment extends WidgetPreviewPreferenceFragment {

    /**
     * Name of the preference set the theme choices are written to. It is also parsed with
     * Integer.parseInt in updateAppWidget, so it must stay a decimal integer string.
     */
    private static final String THEME_SETTINGS = "-2";
    private static final String TAG = "ThemePickerActivity";
    private String mCurrent;
    ThemePreferenceClickListener themePreferenceClickListener;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        SharedPreferences themeSettings = SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(getActivity(), THEME_SETTINGS);

        if(mCurrent == null) {
            themeSettings.edit().clear().commit();
        }
        // Committed straight away, before the click listener below takes its own editor on the
        // same preference set.
        themeSettings.edit().putBoolean(getString(R.string.global_preferences_uri), false).commit();
        //instantiate our click listener with the resulting preferences
        themePreferenceClickListener = new ThemePreferenceClickListener(getActivity(), themeSettings.edit());
        // Must run before addPreferencesFromResource so the inflated theme preferences read and
        // write the "-2" set, not the default one.
        getPreferenceManager().setSharedPreferencesName(THEME_SETTINGS);

        addPreferencesFromResource(R.xml.prefs_themes_aw);
    }

    @Override
    public void onStart(){
        super.onStart();
        // mCurrent is null only until a theme has been chosen, so later starts keep the user's
        // selection.
        if(mCurrent == null){
            mCurrent=getString(R.string.theme_default_uri);
            // No old selection is passed because nothing is highlighted yet.
            highlightSelection(null, mCurrent);
            if(!hidePreview()) {
                new SetPreviewPreferencesTask().execute(findPreference(getString(R.string.theme_default_uri)));
                // This updateAppWidget() call is redundant,
                // because the new SetPreviewPreferencesTask().execute()
                // call also updates the widget at the end
                updateAppWidget();
            }
        }
    }

    /**
     * when we get a preference click we launch an async task to apply it and update the preview.
     * We also then highlight the selection with a visual cue.
     * @param preferenceScreen
     * @param preference
     * @return
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference){

        if(!hidePreview()) {
            new SetPreviewPreferencesTask().execute(preference);
        }
        // Runs before mCurrent is overwritten, because the old key is needed to clear its
        // highlight.
        highlightSelection(mCurrent, preference.getKey());
        mCurrent = preference.getKey();
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * remove the previous selection, and mark the passed in selection
     * with visual cue
     * @param oldSelection
     * @param newSelection
     */
    private void highlightSelection(String oldSelection, String newSelection){
        // Both keys must exist in the loaded hierarchy; otherwise findPreference returns null and
        // the calls below throw.
        if(oldSelection != null){
          findPreference(oldSelection).setLayoutResource(R.layout.preference);
          findPreference(oldSelection).setSummary("");
          // Setting enabled to false and then true changes state twice, which makes the preference
          // notify its list and redraw with the new layout resource.
          findPreference(oldSelection).setEnabled(false);
            findPreference(oldSelection).setEnabled(true);
        }
        if(newSelection != null){
            findPreference(newSelection).setLayoutResource(R.layout.preference_selected);
            findPreference(newSelection).setSummary("");
            findPreference(newSelection).setEnabled(false);
            findPreference(newSelection).setEnabled(true);
        }
    }


    /**
     * show the loading layout in the preview widget
     */
    @Override
    protected void updateAppWidget() {
        mAppWidgetManager.getAppWidgetInfo(mAppWidgetId);
        ContentUris.withAppendedId(Uri.parse("content://com.fenrevel.agenda/samplewidget"), Integer.parseInt(THEME_SETTINGS));
        // The host view exists only after the preview widget has been added, so updates before
        // that are skipped.
        if(mAppWidgetHostView != null){
            mAppWidgetHostView.post(new Runnable() {
                @Override
                public void run() {
                    RemoteViews tempView = new RemoteViews(getActivity().getPackageName(), R.layout.loading_widget);
                    mAppWidgetHostView.updateAppWidget(tempView);
                }
            });
        }
    }

    @Override
    void onPreferenceBind(PreferenceScreen screen) {}

    /**
     * load the layout with the apply button
     * @param inflater
     * @param container
     * @return
     */
    @Override
    protected ViewGroup initLayout(LayoutInflater inflater, ViewGroup container) {

        View rootView = inflater.inflate(R.layout.fragment_theme_no_preview, null);
        rootView.findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTheme();
            }
        });
        return (ViewGroup) rootView;
    }

    /**
     * after the user selects a theme, we apply it
     * ask if they want the text changes applied too.
     */
    public void applyTheme() {
        //do nothing if current isn't set.
        if(mCurrent != null){

            //ask the user if they want to change the text, font, etc.
            AlertDialog.Builder applyTextTheme = new AlertDialog.Builder(getActivity());
            applyTextTheme.setMessage(R.string.apply_text_theme);

            //if they do apply
            applyTextTheme.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // This editor targets the real widget's preferences for mAppWidgetId, not the
                    // "-2" preview set. The listener writes the theme into it, and the commit
                    // persists the change.
                    SharedPreferences.Editor editor = AWPreferenceUtils.fetchPreferences(getActivity(), mAppWidgetId).edit();
                    themePreferenceClickListener.setEditor(editor);
                    themePreferenceClickListener.applyTheme(mCurrent);
                    editor.commit();
                    postThemeApplied();
                }
            });

            //if they do not apply the text changes
            applyTextTheme.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SharedPreferences.Editor editor = AWPreferenceUtils.fetchPreferences(getActivity(), mAppWidgetId).edit();
                    // Text theming is switched off only for this apply. It is switched back on
                    // below so later previews and applies include text changes again.
                    themePreferenceClickListener.setApplyTextTheme(false);
                    themePreferenceClickListener.setEditor(editor);
                    themePreferenceClickListener.applyTheme(mCurrent);
                    editor.commit();
                    // restore the default of applying text changes
                    themePreferenceClickListener.setApplyTextTheme(true);
                    postThemeApplied();
                }
            });

            //show the dialog
            applyTextTheme.create().show();
        }
    }

    /**
     * Runs after either dialog answer, once the widget's preferences have been committed.
     */
    private void postThemeApplied() {
        //send them a nice toast saying it save successfully
        Toast.makeText(getActivity(), R.string.theme_applied, Toast.LENGTH_SHORT).show();
        AgendaWidgetPreferenceHelper.setToggle(getActivity(), "should_refresh_layout", true);
        themePreferenceClickListener.setEditor(SharedPreferencesManager.getSharedPreferencesManager().getSharedPreferences(getActivity(), THEME_SETTINGS).edit());
    }

    /**
     * applies the clicked theme to the preview settings in the background, then refreshes the preview.
     */
    private class SetPreviewPreferencesTask extends AsyncTask<Preference, Void, Void> {

        /**
         * Built when the task is constructed, so the task must be created while the fragment is
         * attached to an activity.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            // The listener is detached while the theme writes many keys, so each write does not
            // trigger its own preview update. onPostExecute reattaches it and refreshes once.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(ThemePickerFragment.this);
            dialog.setMessage("Updating preview...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Preference... args) {
            // Only the first argument is used, so execute is called with exactly one preference.
            Preference preference = args[0];
            // Runs on the background thread, so the preference writes happen off the UI thread.
            themePreferenceClickListener.onPreferenceClick(preference);
            //we do something with the settings that will result in new looks in our widget
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(ThemePickerFragment.this);
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            if(!hidePreview()) {
                updateAppWidget();
            }
        }
    }

}
