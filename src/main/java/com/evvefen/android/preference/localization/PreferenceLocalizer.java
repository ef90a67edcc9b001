/*
 * Replaces preference and header titles and summaries with strings taken by name from another
 * package's Resources. Each lookup builds a "package:type/entry" name with createQualifiedId and
 * resolves it with getIdentifier. Preference keys map to "<key>_title" and "<key>_summary". The
 * constructor may switch the remote Resources, and the process default Locale, to the requested
 * language before any lookup.
 */
package com.evvefen.android.preference.localization;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Adapter;

import java.util.Locale;

/**
 * Localizes a PreferenceScreen, assuming that the local resources lack translations and the remote resources have them.
 * Use fetchTranslation to localize single strings.
 *
 * @see PreferenceActivity
 */
public class PreferenceLocalizer {
    private static final String TAG = PreferenceLocalizer.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static final int TRANSLATION_TITLE = 0;
    public static final int TRANSLATION_SUMMARY = 1;

    public static final String EXTRA_LANGUAGE_PACKAGE = "com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE";
    /**
     * The package whose resources hold the translations. It forms the first part of every
     * qualified name.
     */
    private String mLocalizationPackageName;
    private Resources mRemoteResources;
    /**
     * Set only when setupLanguage switches the language; otherwise it stays null.
     */
    private Locale mLocale;

    public PreferenceLocalizer(String localizationPackageName, Resources resources, String applicationLanguage) {
        mLocalizationPackageName = localizationPackageName;
        mRemoteResources = resources;
        setupLanguage(applicationLanguage);
    }

    public void localizePreferenceScreen(PreferenceScreen preferenceScreen) {
        Adapter preferenceScreenAdapter = preferenceScreen.getRootAdapter();
        // Goes through the adapter's items and recurses into nested screens, so every level is
        // handled.
        for (int j = 0; j < preferenceScreenAdapter.getCount(); j++) {
            Preference preference = (Preference) preferenceScreenAdapter.getItem(j);
            if (preference.hasKey()) {
                String localizedTitle = fetchTranslation(preference.getKey(), TRANSLATION_TITLE);
                String localizedSummary = null;
                // A summary is looked up only if the preference already shows one, so no summary
                // is added to items that have none.
                if (!TextUtils.isEmpty(preference.getSummary())) {
                    localizedSummary = fetchTranslation(preference.getKey(), TRANSLATION_SUMMARY);
                }
                if (!TextUtils.isEmpty(localizedTitle)) {
                    preference.setTitle(localizedTitle);
                }
                if (!TextUtils.isEmpty(localizedSummary)) {
                    preference.setSummary(localizedSummary);
                }
            }
            if (preference instanceof PreferenceScreen) {
                localizePreferenceScreen((PreferenceScreen) preference);
            }
        }
    }

    public CharSequence[] localizeResourceArray(Resources resources, int resourceArrayId) {
        String entryName = resources.getResourceEntryName(resourceArrayId);
        String resource = createQualifiedId(entryName, "array");
        int remoteArray = mRemoteResources.getIdentifier(resource, null, null);
        // getIdentifier returns 0 when the name is not found, and then the local array is used.
        if (remoteArray > 0) {
            return mRemoteResources.getTextArray(remoteArray);
        } else {
            return resources.getTextArray(resourceArrayId);
        }
    }

    public void localizePreferenceHeader(Resources resources, PreferenceActivity.Header header) {
        // An unknown titleRes gives a null entry name, so the lookup name ends in "null" and
        // fails. The result is null and the header stays unchanged.
        String localizedTitle = fetchTranslation(fetchEntryName(resources, header.titleRes));
        String localizedSummary = null;
        if (header.summaryRes != 0) {
            localizedSummary = fetchTranslation(fetchEntryName(resources, header.summaryRes));
        }
        if (!TextUtils.isEmpty(localizedTitle)) {
            header.title = localizedTitle;
            // titleRes is cleared so the header shows the translated text instead of reading its
            // resource again.
            header.titleRes = 0;
        }
        if (!TextUtils.isEmpty(localizedSummary)) {
            header.summary = localizedSummary;
            header.summaryRes = 0;
        }
    }

    public String fetchTranslation(String resourceEntryName) {
        String targetTranslation = null;
        try {
            String resource = createQualifiedId(resourceEntryName, "string");
            // A missing name gives identifier 0, getString(0) throws NotFoundException, and the
            // result stays null.
            targetTranslation = mRemoteResources.getString(mRemoteResources.getIdentifier(resource, null, null));
        } catch (Resources.NotFoundException e) {
            // no translation available
        }
        return targetTranslation;
    }

    public String fetchTranslation(Resources resources, int resourceId) {
        String targetTranslation = null;
        try {
            String resourceName = fetchEntryName(resources, resourceId);
            String resource = createQualifiedId(resourceName, "string");
            targetTranslation = mRemoteResources.getString(mRemoteResources.getIdentifier(resource, null, null));
        } catch (Resources.NotFoundException e) {
            // Unlike the single-argument overload, this one falls back to the local string and
            // does not return null.
            targetTranslation = resources.getString(resourceId);
        }
        return targetTranslation;
    }

    public String fetchEntryName(Resources resources, int resId) {
        String resourceEntryName = null;
        try {
            resourceEntryName = resources.getResourceEntryName(resId);
        } catch (Resources.NotFoundException e) {
            // unknown resource id
        }
        return resourceEntryName;
    }

    /**
     * Example: key "sound" with TRANSLATION_TITLE looks up "sound_title". Any other type number
     * returns null.
     */
    public String fetchTranslation(String preferenceKey, int translationType) {
        String stringName = "";
        switch (translationType) {
            case TRANSLATION_TITLE: {
                stringName = "_title";
                break;
            }
            case TRANSLATION_SUMMARY: {
                stringName = "_summary";
                break;
            }
        }
        return TextUtils.isEmpty(stringName) ? null :
                fetchTranslation(preferenceKey + stringName);
    }

    private void setupLanguage(String applicationLanguage) {
        Configuration configuration = null;
        if (mRemoteResources != null) {
            configuration = mRemoteResources.getConfiguration();
        }
        // The configuration changes only when remote resources exist, a language is given, and it
        // differs from the current locale language. Locale.setDefault changes the default for the
        // whole process.
        if (configuration != null && !TextUtils.isEmpty(applicationLanguage)
                && !configuration.locale.getLanguage().equals(applicationLanguage)) {
            mLocale = new Locale(applicationLanguage);
            Locale.setDefault(mLocale);
            configuration.locale = mLocale;
            mRemoteResources.updateConfiguration(configuration, mRemoteResources.getDisplayMetrics());
        }
    }

    protected String createQualifiedId(String resourceEntryName, String keyPackage) {
        // Example: package "p", type "string" and entry "x_title" give "p:string/x_title".
        return mLocalizationPackageName
                + ":"
                + keyPackage
                + "/"
                + resourceEntryName;
    }

}
