/*
 * A process-wide singleton that hands out SharedPreferences by name. It keeps soft references to
 * them in a map so that repeat lookups skip the platform call. Integer ids are converted to
 * decimal strings. The name "-9", or an empty or null name, selects the context's default
 * preferences. The static helpers all go through instance(), so every caller shares one cache.
 */
package com.evvefen.android.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class SharedPreferencesManager {

	private static final String TAG = "SharedPreferencesManager";
	/**
	 * Soft references let the runtime reclaim entries under memory pressure; a cleared reference
	 * is treated as a miss and filled again.
	 */
	private final HashMap<String, SoftReference<SharedPreferences>> mCacheForSharedPreferencesByPreferenceId = new HashMap<String, SoftReference<SharedPreferences>>();

	public static final String EXTRA_PREFERENCE_NAME = "com.evvefen.android.preference.PREFERENCE_NAME";
	public final static String EXTRA_GLOBAL_PREFERENCES = "com.evvefen.android.preference.EXTRA_GLOBAL_PREFERENCE";
	public static final String EXTRA_PREFERENCE_RESOURCE = "com.fenrevel.agenda.activity.preference.EXTRA_PREFERENCE_RESOURCE";
	public final static String GLOBAL_PREFERENCES_NAME = "global";

	/**
	 * Id whose string form "-9" maps to the default shared preferences rather than to a file named
	 * "-9".
	 */
	public final static int DEFAULT_SHARED_PREFERENCES_ID = -9;


	/**
	 * @deprecated
	 * Use {@link #instance()} instead.
	 */
	@Deprecated
	public static SharedPreferencesManager getSharedPreferencesManager() {
		return instance();
	}
	
	private static SharedPreferencesManager _instance;
	
	/**
	 * Lazily created without synchronization; the first call creates the instance and later calls
	 * reuse it.
	 */
	public static SharedPreferencesManager instance() {
		if (_instance == null) {
			_instance = new SharedPreferencesManager();
		}
		
		return _instance;
	
	}

	public SharedPreferences getSharedPreferences(Context context,
			int preferenceId) {
		return getSharedPreferences(context, String.valueOf(preferenceId));
	}

	
	public SharedPreferences getSharedPreferences(Context context,
			String preferencesName) {
		SharedPreferences sharedPreferences = null;
		// HashMap accepts a null key and TextUtils.isEmpty(null) is true, so a null name resolves
		// to the default preferences and is cached under the null key.
		if (mCacheForSharedPreferencesByPreferenceId.get(preferencesName) != null) {
			SoftReference<SharedPreferences> sharedPreferencesReference = mCacheForSharedPreferencesByPreferenceId
					.get(preferencesName);
			if (sharedPreferencesReference != null) {
				sharedPreferences = sharedPreferencesReference.get();
			}
		}
		if (sharedPreferences == null) {
			if (TextUtils.isEmpty(preferencesName) || preferencesName.equals(String.valueOf(DEFAULT_SHARED_PREFERENCES_ID))) {
				sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
			} else {
				Log.d(TAG, "preferencesName:" + preferencesName);
				// The context is used only on a cache miss, so a cached entry is returned
				// whichever context asks.
				sharedPreferences = context.getSharedPreferences(
						preferencesName, Context.MODE_PRIVATE);
			}
			mCacheForSharedPreferencesByPreferenceId
					.put(preferencesName,
							new SoftReference<SharedPreferences>(
									sharedPreferences));
		}

		return sharedPreferences;
	}

	/**
	 * Drops all references so the next lookups call the context again.
	 */
	public void clearCache() {
		mCacheForSharedPreferencesByPreferenceId.clear();
	}

	public static SharedPreferences globalPreferences(Context context) {
		return preferences(context, String.valueOf(DEFAULT_SHARED_PREFERENCES_ID));
	}

	public static SharedPreferences preferences(Context context, int preferencesName) {
		return preferences(context, String.valueOf(preferencesName));
	}

	public static SharedPreferences preferences(Context context, String preferencesName) {
		return SharedPreferencesManager.instance().getSharedPreferences(context, preferencesName);
	}

}
