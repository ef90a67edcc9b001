/*
 * Builds a PreferenceLocalizer from another installed package's resources, but only when the
 * user's saved locale is not the default one. initializeLocalizer reads the locale stored under
 * the locale_uri key in the default shared preferences. It checks that locale through
 * isDefaultLanguage, then loads the package's Resources through getRemoteResources. If any step
 * fails, the method returns null.
 */
package com.evvefen.android.preference.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.evvefen.android.preference.R;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.preference.localization.PreferenceLocalizer;

public class LocalizationUtils {
    private static final String TAG = "LocalizationUtils";

    public static PreferenceLocalizer initializeLocalizer(Context context, String pack) {
        //load LocalizableStrings plugin package
        PreferenceLocalizer localizer = null;
        // A null or empty package name is logged and returns null without touching preferences.
        if(!TextUtils.isEmpty(pack)) {
            // The default-language check runs before the package lookup, so an empty or "en"
            // locale never loads remote resources.
            if(!isDefaultLanguage(context)) {
                Resources mRemoteRes = getRemoteResources(context, pack);
                // A null here means no installed package has that name, so the localizer stays
                // null.
                if(mRemoteRes != null) {
                    SharedPreferences globalPrefs = SharedPreferencesManager.getSharedPreferencesManager()
                       .getSharedPreferences(context, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);

                    String language = globalPrefs.getString(
                       context.getString(R.string.locale_uri),
                       "");
                    localizer = new PreferenceLocalizer(pack, mRemoteRes, language);
                }
            }
        } else {
            Log.d(TAG, "No language pack found");
        }
        return localizer;
    }

    public static boolean isDefaultLanguage(Context context) {
        SharedPreferences globalPrefs = SharedPreferencesManager.getSharedPreferencesManager()
           .getSharedPreferences(context, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
        String lang = globalPrefs.getString(
           context.getString(R.string.locale_uri),
           "");
        // Both an unset locale (read as the empty default) and exactly "en" count as default. Any
        // other string, including a regional form such as "en-US", does not match "en" and returns
        // false.
        if (TextUtils.isEmpty(lang)) {
            return true;
        } else if (lang.equals("en")) {
            return true;
        }
        return false;
    }

    public static Resources getRemoteResources(Context context, String packageName){
        Resources mRemoteRes = null;
        PackageManager pm = context.getPackageManager();

        try {
            // Throws NameNotFoundException when the package is not installed; it is caught below
            // so callers only ever see null.
            mRemoteRes = pm.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getRemoteResources " +
                              "Could not find remote resources:" + packageName);
        }
        return mRemoteRes;
    }

}
