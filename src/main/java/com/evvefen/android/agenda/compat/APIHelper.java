package com.evvefen.android.agenda.compat;

import android.content.Intent;
import android.os.Build;

import java.net.URISyntaxException;

/**
 * A simple class to let us determine which method to call based on the version
 * of the API. This works well if the only difference in the API calls is the
 * method name
 */
public class APIHelper {

    /**
     * Picks the Intent parser by platform version. The flags only take effect on DONUT and later.
     */
    public static Intent parseIntent(String uri, int flags)
            throws URISyntaxException {

        // Intent.parseUri is reached only on DONUT or newer. Older releases use Intent.getIntent,
        // which takes no flags.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT ? APIWrapper
                .parseUri(uri, flags) : Intent.getIntent(uri);
    }
}
