/*
 * Dialog preference that edits one colour as separate red, green, blue and optional alpha
 * components, each with its own seek bar, under a preview swatch. The four component fields are
 * shared state: onSetInitialValue, setProgress and onCreateDialogView load them from a packed
 * colour int, onProgressChanged updates them while dragging, and onStopTrackingTouch repaints the
 * preview. Pressing OK packs them with Color.argb or Color.rgb, stores the result and reports it
 * to the change listener. Seek bar ids 0 to 3 route each bar's events to its component.
 */
package com.evvefen.android.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorSeekBarPreference extends DialogPreference implements
 SeekBar.OnSeekBarChangeListener {
	/**
	 * Attribute namespaces: standard attributes are read from the first, and "useAlpha" is read
	 * from the second.
	 */
	private final static String androidns = "http://schemas.android.com/apk/res/android";
	private final static String myns = "http://schemas.android.com/apk/res/";
	private SeekBar mAlphaSeekBar;
	private SeekBar mRedSeekBar;
	private SeekBar mGreenSeekBar;
	private SeekBar mBlueSeekBar;
	private TextView mSplashText;
	/**
	 * Maximum for every bar, read from "max" with 255 as the default, which matches the 0–255
	 * range of a colour channel.
	 */
	private int mMax;
	private int mValue = 0;
	private int mRedValue;
	private int mGreenValue;
	private int mBlueValue;
	/**
	 * Starts opaque, so without an alpha bar the preview is drawn at full alpha.
	 */
	private int mAlphaValue = 255;
	private int mColorDefault;
	
	private Context mContext;
	private boolean mUseAlpha;
	private String mDialogMessage;
	private String mSuffix;
	/**
	 * Assigned with setId so onProgressChanged can tell the bars apart.
	 */
	private final static int RED_SEEKBAR = 0;
	private final static int GREEN_SEEKBAR = 1;
	private final static int BLUE_SEEKBAR = 2;
	private final static int ALPHA_SEEKBAR = 3;
	private ImageView mImageView;

	public ColorSeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mUseAlpha = attrs.getAttributeBooleanValue(myns, "useAlpha", false);
		mDialogMessage = attrs.getAttributeValue(androidns, "dialogMessage");
		mSuffix = attrs.getAttributeValue(androidns, "text");
		// The android:defaultValue is read as an int, falling back to Color.TRANSPARENT.
		mColorDefault = attrs.getAttributeIntValue(androidns, "defaultValue", Color.TRANSPARENT);
		mMax = attrs.getAttributeIntValue(androidns, "max", 255);
		
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		layout.setPadding(6, 6, 6, 6);
		
		mSplashText = new TextView(mContext);
		if (mDialogMessage != null) {
			mSplashText.setText(mDialogMessage);
		}
		layout.addView(mSplashText);
		
		mImageView = new ImageView(mContext);
		mImageView.setMaxHeight(50);
		mImageView.setMaxWidth(200);
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		layout.addView(mImageView,params);
		
		// The alpha row exists only with useAlpha; otherwise mAlphaSeekBar stays null, so each use
		// is guarded by mUseAlpha or a null check.
		if (mUseAlpha) {
		  LinearLayout alphaLayout = new LinearLayout(mContext);
	    alphaLayout.setPadding(5, 10, 5, 0);
	    alphaLayout.setGravity(Gravity.CENTER_VERTICAL);
	    
	    TextView alphaTextView = new TextView(mContext);
	    alphaTextView.setText("A");
	    alphaTextView.setPadding(0, 0, 5, 0);
	    
	    mAlphaSeekBar = new SeekBar(mContext);
      mAlphaSeekBar.setOnSeekBarChangeListener(this);
      mAlphaSeekBar.setId(ALPHA_SEEKBAR);
      
      alphaLayout.addView(alphaTextView, new LinearLayout.LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      // The same FILL_PARENT by WRAP_CONTENT params object is reused for the preview and for every
      // bar.
      alphaLayout.addView(mAlphaSeekBar, params);
	    
	    layout.addView(alphaLayout);
		}
		
		
		LinearLayout redLayout = new LinearLayout(mContext);
		redLayout.setPadding(5, 10, 5, 0);
		redLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView redTextView = new TextView(mContext);
		redTextView.setText("R");
		redTextView.setPadding(0, 0, 5, 0);
		
		mRedSeekBar = new SeekBar(mContext);
		mRedSeekBar.setOnSeekBarChangeListener(this);
		mRedSeekBar.setId(RED_SEEKBAR);
		
		redLayout.addView(redTextView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		redLayout.addView(mRedSeekBar, params);
		
		layout.addView(redLayout);
		
		LinearLayout greenLayout = new LinearLayout(mContext);
		greenLayout.setPadding(5, 10, 5, 0);
		greenLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView greenTextView = new TextView(mContext);
		greenTextView.setText("G");
		greenTextView.setPadding(0, 0, 5, 0);
		
		mGreenSeekBar = new SeekBar(mContext);
		mGreenSeekBar.setOnSeekBarChangeListener(this);
		mGreenSeekBar.setId(GREEN_SEEKBAR);
		
		greenLayout.addView(greenTextView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		greenLayout.addView(mGreenSeekBar, params);
		
		layout.addView(greenLayout);
		
		LinearLayout blueLayout = new LinearLayout(mContext);
		blueLayout.setPadding(5, 10, 5, 0);
		blueLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView blueTextView = new TextView(mContext);
		blueTextView.setText("B");
		blueTextView.setPadding(0, 0, 5, 0);
		
		mBlueSeekBar = new SeekBar(mContext);
		mBlueSeekBar.setOnSeekBarChangeListener(this);
		mBlueSeekBar.setId(BLUE_SEEKBAR);
		
		blueLayout.addView(blueTextView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		blueLayout.addView(mBlueSeekBar, params);
		
		layout.addView(blueLayout);
		
		// Each channel is split out of the stored int; 0x80FF4000 gives alpha 128, red 255, green
		// 64 and blue 0. Without useAlpha, mAlphaValue keeps its current value.
		if (shouldPersist()) {
		  if (mUseAlpha) {
		    mAlphaValue = Color.alpha(getPersistedInt(mColorDefault));
		  }
		  
			mRedValue = Color.red(getPersistedInt(mColorDefault));
			mGreenValue = Color.green(getPersistedInt(mColorDefault));
			mBlueValue = Color.blue(getPersistedInt(mColorDefault));
		}

		// The max is set before the progress because SeekBar clamps progress to its current max,
		// which defaults to 100.
		if (mUseAlpha) {
		  mAlphaSeekBar.setMax(mMax);
  		mAlphaSeekBar.setProgress(mAlphaValue);
		}
		
		mRedSeekBar.setMax(mMax);
		// setProgress fires onProgressChanged, which writes the same value back into the field.
		mRedSeekBar.setProgress(mRedValue);
		mBlueSeekBar.setMax(mMax);
		mBlueSeekBar.setProgress(mBlueValue);
		mGreenSeekBar.setMax(mMax);
		mGreenSeekBar.setProgress(mGreenValue);
		
		Canvas mCanvas = new Canvas();
		// A 200×50 bitmap filled with the current colour serves as the preview swatch.
		Bitmap mBitmap = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
		
		mCanvas.setBitmap(mBitmap);
		mImageView.setImageBitmap(mBitmap);
		mImageView.setAlpha(255);
		mCanvas.drawARGB(mAlphaValue, mRedValue, mGreenValue, mBlueValue);
		mImageView.invalidate(); 
		
		return layout;
	}

	@Override
	/*
	 * When the user presses ok, it calls onClick() to be activated.
	 */
	public void onClick(DialogInterface dialog, int which) {
		// Only OK stores the colour; Cancel leaves the stored value, and the fields are reloaded
		// from it when the dialog view is next built.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (shouldPersist()) {
				if (mUseAlpha) {
  				persistInt(Color.argb(mAlphaValue, mRedValue, mGreenValue, mBlueValue));
          callChangeListener(new Integer(Color.argb(mAlphaValue, mRedValue, mGreenValue, mBlueValue)));
				} else {
          // Color.rgb forces alpha to 255, so red 255, green 64 and blue 0 are stored as
          // 0xFFFF4000.
          persistInt(Color.rgb(mRedValue, mGreenValue, mBlueValue));
          callChangeListener(new Integer(Color.rgb(mRedValue, mGreenValue, mBlueValue)));				  
				}
			}
		}
		// The superclass still receives the click so the dialog preference can handle the button
		// normally.
		super.onClick(dialog, which);
	}
	
	
  @Override
  protected void onBindDialogView(View v) {
    super.onBindDialogView(v);
    
    // The bars are re-synced with the fields each time the dialog view is bound.
    if (mUseAlpha) {
      mAlphaSeekBar.setMax(mMax);
      mAlphaSeekBar.setProgress(mAlphaValue);
    }
    
    mRedSeekBar.setMax(mMax);
    mRedSeekBar.setProgress(mRedValue);
    mBlueSeekBar.setMax(mMax);
    mBlueSeekBar.setProgress(mBlueValue);
    mGreenSeekBar.setMax(mMax);
    mGreenSeekBar.setProgress(mGreenValue);
      
    
  } 
  
  @Override
  protected void onSetInitialValue(boolean restore, Object defaultValue) {
      super.onSetInitialValue(restore, defaultValue);
      // Restore reads the stored colour with yellow as the fallback, or zeros every channel when
      // not persisting; otherwise defaultValue must be an Integer.
      if (restore) { 
        mAlphaValue = shouldPersist() ? Color.alpha(getPersistedInt(Color.YELLOW)) : 0; 
        mRedValue = shouldPersist() ? Color.red(getPersistedInt(Color.YELLOW)) : 0; 
        mBlueValue =  shouldPersist() ? Color.blue(getPersistedInt(Color.YELLOW)) : 0; 
        mGreenValue =  shouldPersist() ? Color.green(getPersistedInt(Color.YELLOW)) : 0; 
      } else {
        mAlphaValue = Color.alpha(((Integer) defaultValue).intValue()); 
        mRedValue = Color.red(((Integer) defaultValue).intValue()); 
        mBlueValue = Color.blue(((Integer) defaultValue).intValue()); 
        mGreenValue = Color.green(((Integer) defaultValue).intValue());       
      }
  }

	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		
		// Any id outside 0–3 is ignored, and no field changes.
		switch (seek.getId())
		{
			case ALPHA_SEEKBAR:
				mAlphaValue = value;
				break;
			case RED_SEEKBAR:
				mRedValue = value;
				break;
			case GREEN_SEEKBAR:
				mGreenValue = value;
				break;
			case BLUE_SEEKBAR:
				mBlueValue = value;
		}
	}

	public void onStartTrackingTouch(SeekBar seek) {
	}

	/**
	 * The preview is repainted only when a drag ends, not on every progress step.
	 */
	public void onStopTrackingTouch(SeekBar seek) {
		Canvas c = new Canvas();
		Bitmap mBitmap = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
		c.setBitmap(mBitmap);
		
		c.drawARGB(mAlphaValue, mRedValue, mGreenValue, mBlueValue);
		mImageView.setImageBitmap(mBitmap);
		mImageView.setAlpha(255);
		mImageView.invalidate();
	}
	/**
	 * A new max reaches the bars only when they are next set up in onCreateDialogView or
	 * onBindDialogView.
	 */
	public void setMax(int max) {
		mMax = max;
	}

	public int getMax() {
		return mMax;
	}

	/**
	 * The argument is a packed colour, not a bar position; 0xFF00FF00 sets alpha 255, red 0, green
	 * 255 and blue 0, and alpha is taken even without useAlpha.
	 */
	public void setProgress(int progress) {
		
		
		mAlphaValue = Color.alpha(progress);
    if (mAlphaSeekBar != null) {
      mAlphaSeekBar.setProgress(Color.alpha(progress));
    }
		
		
		mRedValue = Color.red(progress);
		if (mRedSeekBar != null) {
			mRedSeekBar.setProgress(Color.red(progress));
		}
		
		mBlueValue = Color.blue(progress);
		if (mBlueSeekBar != null) {
			mBlueSeekBar.setProgress(Color.blue(progress));
		}
		
		mGreenValue = Color.green(progress);
		if (mGreenSeekBar != null) {
			mGreenSeekBar.setProgress(Color.green(progress));
		}
	}

	/**
	 * The reverse of setProgress: without useAlpha the colour is always returned opaque.
	 */
	public int getProgress() {
	  if (mUseAlpha) {
	    return Color.argb(mAlphaValue, mRedValue, mGreenValue, mBlueValue);
	  } else {
	    return Color.rgb(mRedValue, mGreenValue, mBlueValue);
	  }
		
	}
}
