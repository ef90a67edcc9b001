package com.evvefen.android.preferencebundle.test;

public final class R {
    public static final class attr {
    }
    public static final class xml {
        public static final int preference_bundle_test=0x7f020000;
    }
}
