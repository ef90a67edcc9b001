package com.fenrevel.agenda.preference;

import android.content.Context;
import android.preference.Preference;

/**
 * Plain stand-in for the ad row of the free package's settings (ad services are not rebuilt): a
 * preference that shows a fixed placeholder in the layout its caller sets.
 */
public class AdPreference extends Preference {

	public AdPreference(Context context) {
		super(context);
		setTitle("Advertisement");
		setSelectable(false);
	}
}
