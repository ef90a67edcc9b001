/*
 * A dialog preference whose dialog shows an image above a message text inside a vertical scrolling
 * layout. The constructor reads the image and message resource ids from XML attributes, and
 * onCreateDialogView builds the layout again for each opening while reusing one image view. A
 * button click is reported to the change listener as a Boolean (true for the positive button), and
 * the preference itself stores nothing.
 */
package com.evvefen.android.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ConfirmPreference extends DialogPreference {

	private Context mContext;
	private int mImageResourceId;
	private ImageView mImageView;
	private TextView mSplashText;
	private int mDialogMessage;


	private static final String androidns="http://schemas.android.com/apk/res/android";
	private static final String myns="http://schemas.android.com/apk/res/";

	public ConfirmPreference(Context context, AttributeSet attrs) { 
		super(context,attrs); 
		mContext = context;

		// Resource id taken from the "imageResourceId" attribute in the myns namespace; it is 0
		// when the attribute is absent.
		mImageResourceId = attrs.getAttributeResourceValue(myns, 
				"imageResourceId", 0);

		// Created once and reused each time the dialog opens, which is why onCreateDialogView
		// first detaches it from any earlier parent.
		mImageView = new ImageView(mContext);

		mDialogMessage = attrs.getAttributeResourceValue(androidns, 
				"dialogMessage", 0);
	} 

	@Override 
	protected View onCreateDialogView() { 
		ScrollView scroller = new ScrollView(mContext);
		LinearLayout.LayoutParams params = 
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(params);
		layout.setScrollContainer(true);
		layout.setPadding(6, 6, 6, 6);

		ImageView iv = mImageView;
		// A view may have only one parent, and on a second opening the image view still sits in
		// the previous layout, so addView would throw IllegalStateException unless it is removed
		// first.
		ViewParent p = iv.getParent();
		if (p != null)
		{
			((ViewGroup)p).removeView(iv);
		}
		layout.addView(mImageView, params);

		// add a TextView where we can show text
		mSplashText = new TextView(mContext);
		// 0 means no dialogMessage attribute was given, and setText(int) with id 0 would fail the
		// resource lookup.
		if(mDialogMessage != 0) {
			mSplashText.setText(mDialogMessage);
		}

		layout.addView(mSplashText);

		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		mImageView.setImageResource(mImageResourceId);
		mImageView.invalidate();
		scroller.setLayoutParams(scrollParams);
		scroller.addView(layout);

		return scroller;
	} 

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Persistence is switched off on every click, so the choice only reaches callers through
		// callChangeListener and is not written to shared preferences.
		super.setPersistent(false);
		// Only the positive button maps to true; negative, neutral or any other value maps to
		// false.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			callChangeListener(true);
		} else {
			callChangeListener(false);
		}

		super.onClick(dialog, which);
	}
}
