/*
 * Shows an alert dialog with four 0–255 sliders for alpha, red, green and blue above a swatch that
 * they repaint. OK passes the combined colour to the listener, and hiding the alpha slider sets it
 * to 255.
 */
package com.att.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the outside colour picker library, which no registry serves: a plain dialog with
 * one slider for each of alpha, red, green and blue, and a swatch of the colour they make.
 */
public class ColorPickerDialog extends AlertDialog {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private final SeekBar[] mSliders = new SeekBar[4];
	private final View mSwatch;
	private OnColorChangedListener mListener;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mSwatch = new View(context);
		layout.addView(mSwatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96));
		int[] parts = { Color.alpha(initialColor), Color.red(initialColor), Color.green(initialColor),
				Color.blue(initialColor) };
		for (int i = 0; i < mSliders.length; i++) {
			mSliders[i] = new SeekBar(context);
			mSliders[i].setMax(255);
			mSliders[i].setProgress(parts[i]);
			mSliders[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					mSwatch.setBackgroundColor(getColor());
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			layout.addView(mSliders[i]);
		}
		mSwatch.setBackgroundColor(getColor());
		setView(layout);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) {
					mListener.onColorChanged(getColor());
				}
			}
		});
	}

	/**
	 * Without the alpha slider the colour is opaque.
	 */
	public void setAlphaSliderVisible(boolean visible) {
		mSliders[0].setVisibility(visible ? View.VISIBLE : View.GONE);
		if (!visible) {
			mSliders[0].setProgress(255);
		}
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	int getColor() {
		return Color.argb(mSliders[0].getProgress(), mSliders[1].getProgress(), mSliders[2].getProgress(),
				mSliders[3].getProgress());
	}
}
