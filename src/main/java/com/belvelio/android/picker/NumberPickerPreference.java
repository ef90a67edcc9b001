/*
 * A preference that stores one int chosen in a NumberPickerDialog. Binding the view registers the
 * preference as its own click listener. A click opens the dialog seeded with getValue() and the
 * start/end range. The dialog calls back onNumberSet, which persists the number, caches it in
 * mValue and notifies any change listener. getValue reads the persisted int and falls back to
 * mDefault, and onSetInitialValue feeds the initial value through the same onNumberSet path.
 */
package com.belvelio.android.picker;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/***
 * A preference should have the following:
 * key, title, defaultValue, startRange, endRange
 */
public class NumberPickerPreference extends Preference implements NumberPickerDialog.OnNumberSetListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "NumberPickerPreference";
    private static final String pickerns = "http://schemas.evvefen.com/apk/res/android";
    private static final String androidns = "http://schemas.android.com/apk/res/android";

    private int mStartRange = 1;
    private int mEndRange = 200;
    private int mDefault = 10;
    private int mValue = 1;

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Log.d(TAG,"NumberPickerPreference constructor");
        if (attrs != null) {
            // When XML attributes are present, all three values are replaced by the attributes:
            // defaultValue comes from the android namespace and the ranges from the picker
            // namespace. A missing attribute yields the literal fallback in each call, not the
            // field initializer.
            mDefault = attrs.getAttributeIntValue(androidns, "defaultValue", 0);
            mStartRange = attrs.getAttributeIntValue(pickerns, "startRange", 30);
            mEndRange = attrs.getAttributeIntValue(pickerns, "endRange", 0);
        }

    }

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    /**
     * Passing null attrs keeps the field initializers for mDefault and mValue; only the range is
     * replaced.
     */
    public NumberPickerPreference(Context context, int startRange, int endRange) {
        this(context, null, android.R.attr.dialogPreferenceStyle);
        mStartRange = startRange;
        mEndRange = endRange;
    }

    public boolean onPreferenceClick(Preference preference) {
        int value = getValue();
        final NumberPickerDialog picker = new NumberPickerDialog(getContext(), -1, value, mStartRange, mEndRange); 
        Log.w("app", "used: " + value);
        picker.setOnNumberSetListener(this);
        picker.show();

        // Returning false lets the framework go on with its own click handling after the dialog is
        // shown.
        return false;
    }

    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        int value;

        if (restoreValue) {
            value = getValue();
        } else {
            value = ((Integer)defaultValue);
        }

        // Both branches go through onNumberSet, so the initial value is persisted, cached and
        // reported to the change listener like a user choice.
        onNumberSet(value);        
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The listener is set on every bind and replaces any click listener assigned elsewhere.
        this.setOnPreferenceClickListener(this);
    }

    public int getValue() {
        int ret = mValue;
        try {
            if (this.isPersistent()) {
                // getPersistedInt returns mDefault when nothing is stored. A stored non-int value
                // raises ClassCastException, which also falls back to mDefault. mValue is used
                // only for non-persistent preferences.
                ret = getPersistedInt(mDefault);
            }
        } catch (ClassCastException ex) {
            ret = mDefault;
        }
        Log.w("app", "returning: " + ret);
        return ret;
    }

    @Override
    public void onNumberSet(int selectedNumber) {
        // shouldPersist also needs a key and an attached preference manager. The warning covers a
        // persistent preference that cannot be written.
        if (shouldPersist())
            persistInt(selectedNumber);
        else if (isPersistent())
            Log.w("myapp", "shouldPersist() returned false. Check if this preference has a key.");

        // The value is cached even when it could not be persisted, so getValue still sees it for
        // non-persistent preferences.
        mValue = selectedNumber;

        // The listener's boolean result is ignored; the value has already been stored at this
        // point.
        if (getOnPreferenceChangeListener() != null)
            getOnPreferenceChangeListener().onPreferenceChange(this, selectedNumber);
    }
}
