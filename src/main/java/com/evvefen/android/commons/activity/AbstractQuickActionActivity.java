package com.evvefen.android.commons.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.PopupWindow;

import com.evvefen.android.commons.R;
import com.evvefen.android.commons.quickaction.QuickAction;

/**
 * A see-through activity that shows a QuickAction over the spot the user tapped (the launching
 * intent's source bounds), anchored to the view "window". It finishes when the popup closes
 * without a choice.
 */
public abstract class AbstractQuickActionActivity extends Activity {

	private QuickAction mQuickAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_action_window);
	}

	public void setQuickAction(QuickAction quickAction) {
		mQuickAction = quickAction;
		quickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if (!mQuickAction.isChosen()) {
					finish();
				}
			}
		});
	}

	public QuickAction getQuickAction() {
		return mQuickAction;
	}

	public Rect getClickLocation() {
		return getIntent().getSourceBounds();
	}
}
