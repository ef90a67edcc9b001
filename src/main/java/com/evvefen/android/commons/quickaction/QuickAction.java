/*
 * Builds its popup anew on each show. Items are added first; show then inflates one view per item
 * into a row or column inside a scroll view. It opens a focusable PopupWindow at the tap location
 * or centered. mChosen is reset on show and set by a tap before the dismiss listener runs, which
 * lets that listener tell a choice from a plain dismissal.
 */
package com.evvefen.android.commons.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvefen.android.commons.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup that lists ActionItems (icon and title) at a screen location. A tap on an item tells
 * the listener the item's position and action id and closes the popup.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context mContext;
	private final int mOrientation;
	private final List<ActionItem> mItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mListener;
	private PopupWindow.OnDismissListener mDismissListener;
	private PopupWindow mWindow;
	private int mAnimStyle;
	/**
	 * True once an item is tapped during the current showing.
	 */
	private boolean mChosen;

	public QuickAction(Context context) {
		this(context, 1);
	}

	/**
	 * @param orientation 0 lays the items out in a row; 1 and 2 in a column
	 */
	public QuickAction(Context context, int orientation) {
		mContext = context;
		mOrientation = orientation;
	}

	public void addActionItem(ActionItem item) {
		mItems.add(item);
	}

	public ActionItem getActionItem(int pos) {
		return mItems.get(pos);
	}

	public void setAnimStyle(int animStyle) {
		mAnimStyle = animStyle;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Told when the popup closes; {@link #isChosen()} says whether an item was tapped.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mDismissListener = listener;
	}

	public boolean isChosen() {
		return mChosen;
	}

	public void show(View anchor, Rect location) {
		// Reset so that a dismissal after an earlier choice is not read as a choice.
		mChosen = false;
		LinearLayout list = new LinearLayout(mContext);
		// Only 0 gives a row; any other value, 2 included, gives a column.
		list.setOrientation(mOrientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < mItems.size(); i++) {
			final ActionItem item = mItems.get(i);
			// A final copy of i for the click listener.
			final int pos = i;
			View view = inflater.inflate(R.layout.quick_action_item, list, false);
			ImageView icon = (ImageView) view.findViewById(R.id.quick_action_icon);
			TextView title = (TextView) view.findViewById(R.id.quick_action_title);
			if (item.getIcon() != null) {
				icon.setImageDrawable(item.getIcon());
			} else {
				icon.setVisibility(View.GONE);
			}
			if (item.getTitle() != null) {
				// Titles are parsed as HTML, so markup such as <b> renders, and a literal < must
				// be escaped.
				title.setText(Html.fromHtml(item.getTitle()));
			} else {
				title.setVisibility(View.GONE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Set before the listener and dismiss so that the dismiss listener, which
					// dismiss triggers, sees the choice.
					mChosen = true;
					if (mListener != null) {
						mListener.onItemClick(QuickAction.this, pos, item.getActionId());
					}
					// Runs after the item listener, so the popup closes once the choice is
					// handled.
					dismiss();
				}
			});
			list.addView(view);
		}
		ScrollView content = new ScrollView(mContext);
		content.addView(list);
		// The last argument makes the window focusable, so it takes touches and the back key. With
		// a background and outside touch enabled, a touch outside closes it.
		mWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(0xFF303030));
		mWindow.setOutsideTouchable(true);
		// Taken at each show, so setOnDismissListener must come before show to apply to that
		// showing.
		mWindow.setOnDismissListener(mDismissListener);
		if (location != null) {
			// The popup's top-left goes to the tapped area's left edge and bottom, just below it.
			// Without a location it is centered in the anchor's window.
			mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location.left, location.bottom);
		} else {
			mWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		}
	}

	public void dismiss() {
		// Does nothing before the first show or after the window has closed.
		if (mWindow != null && mWindow.isShowing()) {
			mWindow.dismiss();
		}
	}
}
