package com.att.preference.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Stand-in for the outside colour picker library, which no registry serves: a preference that
 * keeps an int colour and picks it in a ColorPickerDialog.
 */
public class ColorPickerPreference extends Preference implements ColorPickerDialog.OnColorChangedListener {

	private int mValue;
	private boolean mAlphaSliderEnabled = true;

	public ColorPickerPreference(Context context) {
		super(context);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		mValue = restoreValue ? getPersistedInt(mValue) : (defaultValue == null ? 0 : (Integer) defaultValue);
		if (!restoreValue) {
			persistInt(mValue);
		}
	}

	@Override
	protected void onClick() {
		ColorPickerDialog dialog = new ColorPickerDialog(getContext(), mValue);
		dialog.setAlphaSliderVisible(mAlphaSliderEnabled);
		dialog.setOnColorChangedListener(this);
		dialog.show();
	}

	/**
	 * Keeps and persists the colour, and reports it as an Integer to the change listener.
	 */
	@Override
	public void onColorChanged(int color) {
		mValue = color;
		if (isPersistent()) {
			persistInt(color);
		}
		callChangeListener(Integer.valueOf(color));
	}

	public int getValue() {
		return mValue;
	}

	public void setAlphaSliderEnabled(boolean enabled) {
		mAlphaSliderEnabled = enabled;
	}
}
