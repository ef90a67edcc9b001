package com.evvefen.android.preference.fragment;

import android.os.Bundle;

/**
 * Shows the xml screen that its argument "resource" names. It is loaded once the activity exists,
 * so that a subclass may still set the argument in its onCreate.
 */
public class GenericPreferenceFragment extends AbstractBasePreferenceFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getPreferenceScreen() == null) {
			addPreferencesFromResource(getResources().getIdentifier(getArguments().getString("resource"), "xml",
					getActivity().getPackageName()));
		}
	}
}
