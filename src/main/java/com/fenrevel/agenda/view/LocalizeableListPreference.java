/*
 * Gives a standard ListPreference localized entry labels. When AgendaWidget supplies a localizer,
 * the attribute constructor rebuilds the array named by android:entries through it. Otherwise the
 * entries loaded by ListPreference stay unchanged.
 */
package com.fenrevel.agenda.view;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.evvefen.android.preference.localization.PreferenceLocalizer;
import com.fenrevel.agenda.AgendaWidget;

public class LocalizeableListPreference extends ListPreference {
	
	PreferenceLocalizer mPreferenceLocalizer;
	
	public LocalizeableListPreference(Context context) {
		super(context);
		mPreferenceLocalizer = AgendaWidget.getLocalizer(context);
	}
	
	public LocalizeableListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPreferenceLocalizer = AgendaWidget.getLocalizer(context);

		// now the code to fix the localization of the entries
		if (mPreferenceLocalizer != null) {
			int resourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0);
			CharSequence[] array = mPreferenceLocalizer.localizeResourceArray(context.getResources(), resourceId);
			if (array != null) {
				// Only the labels shown to the user change; the entry values stay as
				// ListPreference loaded them.
				setEntries(array);
					
			}
		}		
	}
}
