/*
 * Loads the toolbar preference screen and keeps each toolbar button's chosen click action mirrored
 * as an integer icon setting. onCreate names the preference resource in the fragment's arguments,
 * onActivityCreated attaches one shared change listener to six action preferences, and that
 * listener maps the changed key to its icon key and writes the new value there.
 */
package com.fenrevel.agenda.activity.tablet;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.fenrevel.agenda.R;

public class ToolbarSettingsFragment extends AgendaGenericPreferenceFragment {
    private static final String TAG = "ToolbarSettingsFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must not be null: the fragment has to be created with an arguments
        // bundle, or the put below throws a NullPointerException.
        Bundle args = getArguments();
        // preference resource to load for the toolbar settings
        args.putString("resource", getString(R.string.resource_toolbars));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
       // findPreference returns null for a key missing from the loaded resource, so each of these
       // six keys must exist in the toolbar preference XML or this line throws.
       findPreference(getText(R.string.toolbar_button_1_click_action_uri)).setOnPreferenceChangeListener(toolbarActionChangeListener);
       findPreference(getText(R.string.toolbar_button_2_click_action_uri)).setOnPreferenceChangeListener(toolbarActionChangeListener);
       findPreference(getText(R.string.toolbar_button_3_click_action_uri)).setOnPreferenceChangeListener(toolbarActionChangeListener);
       findPreference(getText(R.string.top_toolbar_button_1_click_action_uri)).setOnPreferenceChangeListener(toolbarActionChangeListener);
       findPreference(getText(R.string.top_toolbar_button_2_click_action_uri)).setOnPreferenceChangeListener(toolbarActionChangeListener);
       findPreference(getText(R.string.top_toolbar_button_3_click_action_uri)).setOnPreferenceChangeListener(toolbarActionChangeListener);
    }

    /**
     * Registered above for the three bottom and three top toolbar action preferences; any key not
     * matched in the chain falls back to the first toolbar icon key.
     */
    public Preference.OnPreferenceChangeListener toolbarActionChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object objValue) {
            // The new value must be a string of digits; for example, picking "5" for top toolbar
            // button 2 stores int 5 under the top toolbar icon 2 key, while a non-numeric value
            // makes Integer.parseInt throw.
            String iconUriString = (String) objValue;
            String key = preference.getKey();
            String iconUri;

            if (key.equals(getString(R.string.toolbar_button_1_click_action_uri))) {
                iconUri = getString(R.string.custom_skin_toolbar_button_icon_1_uri);
            } else if (key.equals(getString(R.string.toolbar_button_2_click_action_uri))) {
                iconUri = getString(R.string.custom_skin_toolbar_button_icon_2_uri);
            } else if (key.equals(getString(R.string.toolbar_button_3_click_action_uri))) {
                iconUri = getString(R.string.custom_skin_toolbar_button_icon_3_uri);
            } else if (key.equals(getString(R.string.top_toolbar_button_1_click_action_uri))) {
                iconUri = getString(R.string.custom_skin_top_toolbar_button_icon_1_uri);
            } else if (key.equals(getString(R.string.top_toolbar_button_2_click_action_uri))) {
                iconUri = getString(R.string.custom_skin_top_toolbar_button_icon_2_uri);
            } else if (key.equals(getString(R.string.top_toolbar_button_3_click_action_uri))) {
                iconUri = getString(R.string.custom_skin_top_toolbar_button_icon_3_uri);
            } else if (key.equals(getString(R.string.right_button_one_click_action_uri))) {
                iconUri = getString(R.string.custom_skin_right_button_background_uri) + "_toolbar_icon";
            } else if (key.equals(getString(R.string.right_button_two_click_action_uri))) {
                iconUri = getString(R.string.custom_skin_right_button_background_uri);
            } else {
                iconUri = getString(R.string.custom_skin_toolbar_button_icon_1_uri);
            }

            // The icon value is committed through the preference's own editor, so it lands in the
            // same SharedPreferences file as the action.
            SharedPreferences.Editor editor = preference.getEditor();
            editor.putInt(iconUri, Integer.parseInt(iconUriString));
            editor.commit();
            // Returning true lets the preference also save its own string value.
            return true;
        }
    };
}
