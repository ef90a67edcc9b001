/*
 * Text-appearance preference group that swaps the inherited font-size control for a number picker,
 * but only for scrolling widgets on platforms below API 11. onAttachedToActivity reads the
 * scrolling flag from shared preferences. initSize then picks either the superclass control or the
 * picker. setSummary labels the picker with its current value, or with a default when none is set.
 */
package com.fenrevel.agenda.preference;

import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;

import com.evvefen.android.preference.impl.TextPreferenceSet;
import com.belvelio.android.picker.NumberPickerPreference;
import com.fenrevel.agenda.AgendaWidget;
import com.fenrevel.agenda.R;

public class AWTextPreferenceSet extends TextPreferenceSet {
    private static final String TAG = "AWTextPreferenceSet";

    /**
     * Suffix added to the group key to form the picker's stored key, so "event_text" becomes
     * "event_text_scrolling_size". It is also the key for the picker default in mDefaults.
     */
    public static final String SCROLLING_SIZE_KEY = "_scrolling_size";
    
    boolean mScrolling;

    public AWTextPreferenceSet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
	/**
	 * The application context must be an AgendaWidget, or the cast throws ClassCastException.
	 */
	protected void setPreferenceTitle(Preference pref, int name){
		AgendaWidget application = ((AgendaWidget) getContext().getApplicationContext());
		String string = application.localize(name);
		pref.setTitle(string);
	}

    @Override
    protected void onAttachedToActivity() {
        Log.d(TAG, " getSharedPreferences():" + getSharedPreferences());
        // The flag is read before delegating to the superclass, so any initSize call made from
        // there sees it. A missing key counts as not scrolling.
        mScrolling = getSharedPreferences().getBoolean(AgendaWidgetPreferenceHelper.PREF_USE_SCROLLING, false);
        Log.d(TAG, " mScrolling:" + mScrolling);
        super.onAttachedToActivity();
    }
    
    @Override
    protected void initAttrs(AttributeSet attrs) {
        super.initAttrs(attrs);
        // Registers the scrollingSizeDefaultValue attribute under SCROLLING_SIZE_KEY, the key that
        // initSize and setSummary read from mDefaults.
        setDefaultInt(attrs, SCROLLING_SIZE_KEY, "scrollingSizeDefaultValue");
    }

    /*
     * scrolling widgets before API 11 pick the font size with a number picker
     */
    @Override
    protected void initSize() {
        // The picker is built only when the SDK is below HONEYCOMB and scrolling is on. Every
        // other case keeps the superclass control.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                || !mScrolling) {
            super.initSize();
        } else {
            size = new NumberPickerPreference(getContext(), 1, 3);
            size.setKey(getKey() + SCROLLING_SIZE_KEY);
            size.setTitle(R.string.pref_font_size_title);
            size.setOrder(2);
            size.setOnPreferenceChangeListener(this);

            // The default comes from the attribute read in initAttrs, with 2 passed as the
            // fallback.
            setDefaultValue(size, mDefaults.get(SCROLLING_SIZE_KEY), 2);

            addPreference(size);
        }
    }

    @Override
    protected void setSummary(Preference pref, Object newValue) {
        if (pref != null) {
        	String key = pref.getKey();
            // Only the picker's key is handled here; other keys go to the superclass. With a
            // stored value of 0 and no XML default, the summary ends in "2".
            if (key.endsWith(SCROLLING_SIZE_KEY)) {
            	String summ = getContext().getString(R.string.current_value) + " ";
                if (size.getValue() != 0) {
                    pref.setSummary(summ + size.getValue());
                } else if (mDefaults.get(SCROLLING_SIZE_KEY) != null) {
                    pref.setSummary(summ + mDefaults.get(SCROLLING_SIZE_KEY));
                } else {
                    pref.setSummary(summ + "2");
                }
            } else {
                super.setSummary(pref, newValue);
            }
        }
    }
}
