/*
 * Returns one fixed language package name in place of the inherited lookup, whatever the
 * fragment's arguments hold.
 */
package com.evvefen.android.preference.activity.test;

import com.evvefen.android.preference.fragment.GenericPreferenceFragment;

public class LessGenericPreferenceFragment extends GenericPreferenceFragment{
	@Override
	protected String getLanguagePackage() {
		return "com.evvefen.android.agenda.agendawidgettranslations";
	}
}
