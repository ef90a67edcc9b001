package com.fenrevel.agenda.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class UIUtils {

	/**
	 * API 11 or later on a large or xlarge screen.
	 */
	public static boolean isHoneycombTablet(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& (context.getResources().getConfiguration().screenLayout
						& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
