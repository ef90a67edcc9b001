/*
 * Stores the checked entry values as one comma-joined string. When the dialog opens, it checks the
 * entries found in the stored value, and each tap sets its flag. A positive close joins the
 * checked values in entry order and saves them if the change listener accepts.
 */
package com.threefiftynice.android.preference;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the outside ListPreferenceMultiSelect library, which no registry serves: a
 * ListPreference whose dialog lets several entries be checked. The chosen values are stored as
 * one string, joined by SEPARATOR (see the README).
 */
public class ListPreferenceMultiSelect extends ListPreference {

	private static final String SEPARATOR = ",";

	private boolean[] mClickedDialogEntryIndices;

	public ListPreferenceMultiSelect(Context context) {
		super(context);
	}

	public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static String generateEncodedValue(String[] values) {
		return TextUtils.join(SEPARATOR, values);
	}

	/**
	 * @return the stored values, or null for an empty value
	 */
	public static String[] parseStoredValue(String value) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		return value.split(SEPARATOR);
	}

	/**
	 * Checks the entries whose values are given, and only those.
	 */
	public void setCheckedValues(String[] values) {
		CharSequence[] entryValues = getEntryValues();
		List<String> checked = values == null ? new ArrayList<String>() : Arrays.asList(values);
		mClickedDialogEntryIndices = new boolean[entryValues == null ? 0 : entryValues.length];
		for (int i = 0; i < mClickedDialogEntryIndices.length; i++) {
			mClickedDialogEntryIndices[i] = checked.contains(entryValues[i].toString());
		}
	}

	@Override
	protected void onPrepareDialogBuilder(Builder builder) {
		CharSequence[] entries = getEntries();
		if (entries == null || getEntryValues() == null || entries.length != getEntryValues().length) {
			throw new IllegalStateException("ListPreferenceMultiSelect needs entries and entry values of equal length");
		}
		setCheckedValues(parseStoredValue(getValue()));
		builder.setMultiChoiceItems(entries, mClickedDialogEntryIndices,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						mClickedDialogEntryIndices[which] = isChecked;
					}
				});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (!positiveResult || mClickedDialogEntryIndices == null) {
			return;
		}
		CharSequence[] entryValues = getEntryValues();
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < mClickedDialogEntryIndices.length; i++) {
			if (mClickedDialogEntryIndices[i]) {
				values.add(entryValues[i].toString());
			}
		}
		String value = generateEncodedValue(values.toArray(new String[values.size()]));
		if (callChangeListener(value)) {
			setValue(value);
		}
	}
}
