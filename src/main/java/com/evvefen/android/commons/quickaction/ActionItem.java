package com.evvefen.android.commons.quickaction;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

/**
 * One entry of a QuickAction: a title and/or an icon, an action id and extras.
 */
public class ActionItem {

	private String mTitle;
	private Drawable mIcon;
	private int mActionId = -1;
	private int mOrientation;
	private Bundle mExtras;

	public void setTitle(String title) {
		mTitle = title;
	}

	String getTitle() {
		return mTitle;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	Drawable getIcon() {
		return mIcon;
	}

	public void setActionId(int actionId) {
		mActionId = actionId;
	}

	int getActionId() {
		return mActionId;
	}

	/**
	 * 0 for an icon-only item, 1 for a text item.
	 */
	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	public void setExtras(Bundle extras) {
		mExtras = extras;
	}

	public Bundle getExtras() {
		return mExtras;
	}
}
