/*
 * Preference group whose row can carry a checkbox, with the checked state stored in shared
 * preferences under the key plus "_enabled". initAttrs loads the enabled default, and onBindView
 * wires the row and restores the checkbox from storage. setChecked is the single path that stores
 * a change, enables or disables the title and summary, and notifies dependents. Subclasses supply
 * addPreferences and setDependencies.
 */
package com.evvefen.android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class CheckablePreferenceSet extends PreferenceSet {

  private static final String TAG = "CheckablePreferenceSet";
  
  public final static String ENABLED_KEY = "_enabled";

  private static final boolean ENABLED_DEFAULT = true;
  
  private CheckBox mCheckBox;
  
  private boolean mChecked;
  
  private boolean mDisableDependentsState;  
  
  protected boolean mEnabled;
  
  private View mLeftContainer;
  
  private float mDensity;
  
  
  public CheckablePreferenceSet(Context context, AttributeSet attrs) {
    super(context, attrs);
    mDensity=0;
    init();
  }

  public CheckablePreferenceSet(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mDensity=0;
    init();
  }
  
  @Override
  protected void initAttrs(AttributeSet attrs) {
    super.initAttrs(attrs);
    // Ordering and density are set again whenever initAttrs runs.
    init();
    setDefaultBoolean(attrs, ENABLED_KEY, "enabledDefaultValue", ENABLED_DEFAULT);
    // The "_enabled" default becomes both mEnabled and the preference's own default value.
    mEnabled = (Boolean) mDefaults.get(ENABLED_KEY);
    setDefaultValue(mEnabled);
  }
  
  
  private void init() {
    setOrderingAsAdded(true);
    mDensity = getContext().getResources().getDisplayMetrics().density;
  }
  
  @Override
  protected void addPreferences() {
    // Must be overridden in sub type.
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    LinearLayout widgetFrameView = ((LinearLayout) view.findViewById(android.R.id.widget_frame));
    widgetFrameView.setVisibility(View.VISIBLE);
    
    mLeftContainer=view.findViewById(R.id.left_container);
    mLeftContainer.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // Tapping the row opens the set only when it is checked or the checkbox is hidden; an
        // unchecked row ignores taps.
        if ((hideCheckbox())||(mChecked)) {
          CheckablePreferenceSet.this.onClick();
        }
      }
    });
    
    if (!hideCheckbox()) {        
        mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
  
        // The checkbox starts from the persisted "_enabled" value and falls back to the enabled
        // default.
        boolean persisted = getSharedPreferences().getBoolean(getKey() + ENABLED_KEY, mEnabled);
        mCheckBox.setChecked(persisted);
        // mChecked is synced first, so the following setChecked sees no change; it only enables or
        // disables the title and summary and writes nothing.
        mChecked=mCheckBox.isChecked();
        setChecked(mChecked);
  
        mCheckBox.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            // The new value is computed from mChecked; if the change listener rejects it, nothing
            // is stored and mChecked stays the same.
            boolean checked = !isChecked();
            if (callChangeListener(checked)) {
              getPreferenceManager().getSharedPreferences().edit().putBoolean(getKey()+ENABLED_KEY, checked).commit();
              setChecked(checked);
            }
          }
        });
    }
  } 

  @Override
  protected void onAttachedToActivity() {
    super.onAttachedToActivity();
  }

  public boolean isChecked() {
    return mChecked;
  }
  
  @Override
  protected void onSetInitialValue(boolean restore, Object defaultValue) {
    if ((!hideCheckbox())&&(defaultValue!=null)) {
      Log.d(TAG, mKeyPrefix+" "+defaultValue);
      // On restore, the persisted "_enabled" value is used, falling back to mChecked; otherwise
      // defaultValue must be a Boolean.
      setChecked(restore ? getSharedPreferences().getBoolean(getKey() + ENABLED_KEY, mChecked) : ((Boolean) defaultValue)
              .booleanValue());
    }
  }

  public void setChecked(boolean checked) {
    // Before the first bind there is no row, so only the stored state is updated.
    if (mLeftContainer!=null) {
      mLeftContainer.findViewById(android.R.id.title).setEnabled(checked);
      mLeftContainer.findViewById(android.R.id.summary).setEnabled(checked);
    }
    // Setting the same value again writes nothing and sends no notifications.
    if (mChecked != checked) {
      mChecked = checked;
      getSharedPreferences().edit().putBoolean(getKey() + ENABLED_KEY, checked).commit();
      notifyDependencyChange(shouldDisableDependents());
      notifyChanged();
    }

  }

  public boolean getDisableDependentsState() {
    return mDisableDependentsState;
  }

  public void setDisableDependentsState(boolean disableDependentsState) {
    mDisableDependentsState = disableDependentsState;
  }
  
  @Override
  public boolean shouldDisableDependents() {
    if (hideCheckbox()) 
      return false;
    
    // With mDisableDependentsState false, an unchecked set disables dependents; with true, a
    // checked one does. For example, false and unchecked gives true.
    boolean shouldDisableDependents = mDisableDependentsState ? mChecked : !mChecked;
    return shouldDisableDependents || super.shouldDisableDependents();
  }

  @Override
  public void setDependencies() {
    // Must be overridden in sub type.
  }

}
