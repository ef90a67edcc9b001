package com.evvefen.android.agenda.compat;

import android.text.style.AbsoluteSizeSpan;

/**
 * A simple class that wraps access to the AbsoluteSizeSpan constructor.
 */

public class AbsoluteFontSizeWrapper {

    private final static String TAG = "AbsoluteFontSizeWrapper";

    /**
     * When dip is true, size is read as density-independent pixels rather than raw pixels.
     */
    public static AbsoluteSizeSpan getAbsoluteSizeSpan(int size, boolean dip) {
        return new AbsoluteSizeSpan(size, dip);
    }
}
