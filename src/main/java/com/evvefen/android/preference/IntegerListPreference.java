package com.evvefen.android.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A ListPreference whose entry values are numbers, stored as an int so that readers can use
 * getInt.
 */
public class IntegerListPreference extends ListPreference {

	public IntegerListPreference(Context context) {
		super(context);
	}

	public IntegerListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		return value != null && persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		if (!getSharedPreferences().contains(getKey())) {
			return defaultReturnValue;
		}
		return String.valueOf(getPersistedInt(0));
	}
}
