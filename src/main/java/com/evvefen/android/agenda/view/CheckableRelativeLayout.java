package com.evvefen.android.agenda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

/**
 * A list row that a ListView in multiple-choice mode can check. The state shows on the
 * CheckedTextView android.R.id.text1 inside it.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

	private boolean mChecked;

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		CheckedTextView text = (CheckedTextView) findViewById(android.R.id.text1);
		if (text != null) {
			text.setChecked(checked);
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}
}
