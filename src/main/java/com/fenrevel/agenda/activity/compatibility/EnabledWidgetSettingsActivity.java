/*
 * Lists each widget provider of this package as a checkbox and lets the user enable or disable the
 * provider component. On creation, each provider's current PackageManager state is copied into the
 * global preferences and into a new checkbox whose summary holds the provider class name. A later
 * click rebuilds the ComponentName from that summary and changes the component's state directly,
 * while the superclass still stores the preference. lookupKey and lookupLabel find a class name's
 * key and label by position in parallel resource arrays.
 */
package com.fenrevel.agenda.activity.compatibility;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.AgendaWidget;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.activity.AWDialogPreferenceActivity;
import com.fenrevel.agenda.util.WidgetHelper;

import java.util.Map;
import java.util.TreeMap;

/**
 * Disables/enables the widgets, as appropriate.
 */
public class EnabledWidgetSettingsActivity extends AWDialogPreferenceActivity{
	private static final String TAG = "EnabledWidgetSettingsActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TreeMap<String,ComponentName> allWidgets = WidgetHelper.getAllWidgetComponents(getApplicationContext());
		//synch up the global widget prefences with the current component state
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		for(Map.Entry<String, ComponentName> widget : allWidgets.entrySet()) {
			ComponentName cn= widget.getValue();
			String pn =widget.getKey();
			// Providers from other packages are skipped, which keeps the summary-based
			// ComponentName in onPreferenceTreeClick valid, since that constructor uses this app's
			// package.
			if(this.getPackageName().equals(cn.getPackageName())){
				int currentState = getApplicationContext().getPackageManager().getComponentEnabledSetting(cn);
				// Both the explicit enabled state and the default state count as enabled; any
				// other state, such as disabled, gives an unchecked box.
				boolean enabled = currentState==PackageManager.COMPONENT_ENABLED_STATE_ENABLED||
						currentState==PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
				String key = lookupKey(pn);
				// The stored values are overwritten with the live component state each time the
				// screen opens, so they match what PackageManager reports at that moment.
				SharedPreferencesManager.globalPreferences(getApplicationContext()).edit().putBoolean(key, enabled).commit();
				CheckBoxPreference pref = new CheckBoxPreference(getApplicationContext());
				pref.setTitle(lookupLabel(pn));
				// The summary is read back as a class name on click, so it must not be replaced
				// with display text.
				pref.setSummary(pn);
				pref.setKey(key);
				pref.setChecked(enabled);
				getPreferenceScreen().addPreference(pref);
				
				//widgets that are in use can't be disabled
				if(appWidgetManager.getAppWidgetIds(cn).length>0){
					pref.setEnabled(false);
				}
				
				
			}
			
		}
		setDialogTitle(((AgendaWidget) getApplication()).localize(R.string.screen_enabled_widgets_settings_title));
		
	}
	/**
	 * Use the newly selected value to disable/enable the component directly.
	 * Still let parent manage prefs
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference){
		// The cast assumes every row on this screen is a CheckBoxPreference; the box has already
		// toggled when this runs, so isChecked gives the new value.
		boolean enabled =((CheckBoxPreference)preference).isChecked();
		ComponentName cn = new ComponentName(getApplicationContext(),(String)preference.getSummary());
		setComponentEnabledState(getApplicationContext(), cn, enabled);
		
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	@Override
	protected void addPreferences() {
		super.addPreferences();
		addPreferencesFromResource(R.xml.aw_blank_preferences);		
	}
	
	/**
	 * Allow a component to be enabled or disabled after application installation.
	 * @param ctx
	 * @param cn
	 * @param value
	 */
    public static void setComponentEnabledState(Context ctx, ComponentName cn, boolean value) {
    	// The component is set to an explicit enabled or disabled state and never back to the
    	// default state.
    	if(value)
    		ctx.getApplicationContext().getPackageManager()
                .setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 1); 
    	else
    		ctx.getApplicationContext().getPackageManager()
            .setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1); 
    	ctx.getPackageManager().getComponentEnabledSetting(cn);
        
    }
    
	private String lookupKey(CharSequence label){
		// Index i of the key array matches index i of the provider name list, so both must stay in
		// the same order; for example, the third provider name maps to the third key. A class name
		// that is not found yields null.
		CharSequence[] values = getResources().getTextArray(R.array.array_widget_name_values);
		String[] widgetClasses = WidgetHelper.getWidgetProviderNames().toArray(new String[0]);
		for(int i=0;i<values.length;i++){
			if(label.equals(widgetClasses[i])){
				return (String)values[i];
			}
		}
		return null;
		
	}
    
	private String lookupLabel(CharSequence label){
		// Uses the same positional mapping as lookupKey, but into the display-name array used for
		// checkbox titles.
		CharSequence[] names = getResources().getTextArray(R.array.array_widget_name_entries);
		String[] widgetClasses = WidgetHelper.getWidgetProviderNames().toArray(new String[0]);
		for(int i=0;i<names.length;i++){
			if(label.equals(widgetClasses[i])){
				return (String)names[i];
			}
		}
		return null;
		
	}
	

}
