package com.belvelio.android.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

/**
 * A dialog that picks a number in [start, end] and tells its listener on OK.
 */
public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnNumberSetListener {
		void onNumberSet(int number);
	}

	private final NumberPicker mPicker;
	private OnNumberSetListener mListener;

	/**
	 * @param theme a dialog theme, or 0 or less for the default one
	 */
	public NumberPickerDialog(Context context, int theme, int value, int start, int end) {
		super(context, theme > 0 ? theme : 0);
		mPicker = new NumberPicker(context);
		mPicker.setMinValue(start);
		mPicker.setMaxValue(end);
		mPicker.setValue(value);
		setView(mPicker);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
	}

	public void setOnNumberSetListener(OnNumberSetListener listener) {
		mListener = listener;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (mListener != null) {
			// Commits a number still being typed into the picker's field.
			mPicker.clearFocus();
			mListener.onNumberSet(mPicker.getValue());
		}
	}
}
