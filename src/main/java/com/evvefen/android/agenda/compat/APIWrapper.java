package com.evvefen.android.agenda.compat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.net.URISyntaxException;

/**
 * A simple class to let us determine which method to call based on the version
 * of the API. This places all version-specific API calls in one place.
 */
public class APIWrapper {

    public static Intent parseUri(String uri, int flags)
            throws URISyntaxException {
        return Intent.parseUri(uri, flags);
    }

    public static String toUri(Intent intent, int flags)
            throws URISyntaxException {
        return intent.toUri(flags);
    }

    public static boolean isLongScreen(Context context) {
        // screenLayout packs several fields into one int. The long-screen bits are masked out and
        // must equal SCREENLAYOUT_LONG_YES exactly, so SCREENLAYOUT_LONG_NO or an undefined value
        // gives false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_YES) == Configuration.SCREENLAYOUT_LONG_YES;
    }
}
