/*
 * Same action-bar setup as the parent class, but for the platform's native android.app.ActionBar
 * instead of the ActionBarSherlock one; it reuses the inherited getSummary and localizer, so
 * subtitles follow the same global-or-independent rule.
 */
package com.evvefen.android.agenda;

import android.app.ActionBar;
import android.content.Context;

import com.evvefen.android.preference.localization.PreferenceLocalizer;

public class ActivityHelper11 extends ActivityHelper {

    public ActivityHelper11(Context activity, PreferenceLocalizer preferenceLocalizer) {
        super(activity, preferenceLocalizer);
    }

    /**
     * Shows the up affordance and hides the icon and logo, as the parent class does.
     */
    public void initActionBar(ActionBar supportActionBar, String preferencesName, int period) {
        supportActionBar.setTitle(period);
        supportActionBar.setSubtitle(getSummary(preferencesName));
        supportActionBar.setDisplayShowHomeEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayUseLogoEnabled(false);
    }

    public void initActionBar(ActionBar supportActionBar, String preferencesName) {
        supportActionBar.setSubtitle(getSummary(preferencesName));
        supportActionBar.setDisplayShowHomeEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayUseLogoEnabled(false);
    }

    /**
     * Recomputes only the subtitle, for use after the global setting for this preference name
     * changes.
     */
    public void updateSummary(ActionBar supportActionBar, String preferencesName) {
        supportActionBar.setSubtitle(getSummary(preferencesName));
    }

}
