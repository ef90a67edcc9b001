/*
 * A Robolectric shadow that stands in for NumberPickerPreference in tests. Every constructor
 * funnels into the three-argument form, which seeds the default and current value from the
 * attributes. Methods marked @Implementation replace the real getValue and setValue and add
 * setDefaultValue, keeping the value in memory, and getValue reads the persisted int first.
 */
package com.belvelio.android.picker;

import android.content.Context;
import android.util.AttributeSet;

import com.evvefen.android.preference.ShadowPreference;
import com.xtremelabs.robolectric.internal.Implementation;
import com.xtremelabs.robolectric.internal.Implements;

@Implements(NumberPickerPreference.class)
public class ShadowNumberPickerPreference extends ShadowPreference {
    
    int mDefault = 20;
    int mValue = 1;

    /**
     * startRange and endRange are dropped; the shadow keeps no range.
     */
    public void __constructor__(Context context, int startRange, int endRange) {
    	__constructor__(context, null, android.R.attr.dialogPreferenceStyle);
    }

    public void __constructor__(Context context) {
    	__constructor__(context, null, 0);
    }


    public void __constructor__(Context context, AttributeSet attrs) {
    	__constructor__(context, attrs, 0);
    }


    public void __constructor__(Context context, AttributeSet attrs, int defStyle) {
        super.__constructor__(context, attrs, defStyle);

        if (attrs != null) {
        	// The default and the in-memory value start equal, so getValue on a non-persistent
        	// preference returns the XML default.
        	mDefault = attrs.getAttributeIntValue("android", "defaultValue", 0);
        	mValue = mDefault;
        }

    }

    @Implementation
    @Override
    public void setDefaultValue(Object defaultValue) {
        // Expects an Integer; any other type throws ClassCastException before the superclass sees
        // the value.
        mDefault = ((Integer)defaultValue).intValue();
        mValue = mDefault;
        super.setDefaultValue(defaultValue);
    }

    @Implementation
    public int getValue() {
        // Same lookup as the real getValue without logging: the persisted int, else mDefault on a
        // type mismatch, else mValue when not persistent.
        int ret = mValue;
        try {
            if (isPersistent()) {
                ret = getPersistedInt(mDefault);
            }
        } catch (ClassCastException ex) {
            ret = mDefault;
        }
        return ret;
    }

    @Implementation
    public void setValue(int value) {
        // Only the in-memory value changes; a persistent preference still reports its stored value
        // from getValue.
        mValue = value;
    }
    
}
