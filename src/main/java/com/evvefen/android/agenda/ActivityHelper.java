/*
 * Shared screen setup for preference activities: launches a preference screen with the extras it
 * expects, configures an ActionBarSherlock bar, and builds that bar's subtitle from the preference
 * name and the global-or-independent setting. Every user-facing string goes through localize,
 * which prefers the optional PreferenceLocalizer over the app's own resources.
 */
package com.evvefen.android.agenda;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.actionbarsherlock.app.ActionBar;
import com.evvefen.android.agenda.util.PreferenceUtils;
import com.evvefen.android.preference.localization.PreferenceLocalizer;

public class ActivityHelper {

    Context mContext;
    PreferenceLocalizer mPreferenceLocalizer;
    Resources mResources;

    /**
     * Without a localizer, localize falls back to plain Context.getString.
     */
    public ActivityHelper(Context activity) {
        this(activity, null);
    }

    public ActivityHelper(Context activity, PreferenceLocalizer preferenceLocalizer) {
        mContext = activity;
        mPreferenceLocalizer = preferenceLocalizer;
        mResources = mContext.getResources();
    }

    /**
     * The resource id is resolved to its string before it is sent, so the receiving activity gets
     * text rather than an id; preferenceName is attached only when global is true.
     */
    public void startSpecificGenericPreferenceActivity(
            String preferenceName,
            Class aClass,
            int preferenceResourceId,
            boolean global,
            String languagePackage) {
        Intent i = new Intent(mContext, aClass);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("com.evvefen.android.preference.EXTRA_LANGUAGE_PACKAGE", languagePackage);
        i.putExtra("com.fenrevel.agenda.activity.preference.EXTRA_PREFERENCE_RESOURCE", mContext.getString(preferenceResourceId));
        if (global) {
            i.putExtra("com.evvefen.android.preference.PREFERENCE_NAME", preferenceName);
        }
        mContext.startActivity(i);
    }

    /**
     * The int overload sets the title from a string resource; both overloads turn off the icon and
     * logo and show the up affordance.
     */
    public void initSupportActionBar(ActionBar supportActionBar, String preferencesName, int period) {
        supportActionBar.setTitle(period);
        supportActionBar.setSubtitle(getSummary(preferencesName));
        supportActionBar.setDisplayShowHomeEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayUseLogoEnabled(false);
    }

    public void initSupportActionBar(ActionBar supportActionBar, String preferencesName) {
        supportActionBar.setSubtitle(getSummary(preferencesName));
        supportActionBar.setDisplayShowHomeEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayUseLogoEnabled(false);
    }
    
    /**
     * A missing localizer is checked on each call, so a helper built with null simply uses the
     * app's own strings.
     */
    public String localize(int resourceTranslationId){
        return mPreferenceLocalizer != null ? mPreferenceLocalizer.fetchTranslation(mResources, resourceTranslationId) : mContext.getString(resourceTranslationId);
    }
    
    /**
     * An empty or null name returns the common summary before PreferenceUtils is consulted;
     * otherwise a name that uses global settings also gets the common summary and any other name
     * gets the independent one.
     */
    protected String getSummary(String preferencesName) {
        if (TextUtils.isEmpty(preferencesName)) return localize(R.string.common_preferences);
        boolean global = PreferenceUtils.useGlobal(mContext, preferencesName);
        return localize(TextUtils.isEmpty(preferencesName) || global
                        ? R.string.common_preferences
                        : R.string.independent_preferences);
    }

}
