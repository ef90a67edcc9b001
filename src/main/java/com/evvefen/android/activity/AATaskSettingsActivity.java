/*
 * Extends the task settings screen so two features depend on whether the separate full-version
 * package is installed: the independent tasks option and the tag list preference are disabled with
 * a "Full version required" summary when it is not. mPaid is set only by setPaid, which runs after
 * super.onCreate, so any tag list created before that point sees false and is disabled.
 */
package com.evvefen.android.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;

import com.evvefen.android.agenda.ActivityHelper;
import com.evvefen.android.provider.task.TaskProvider;

public class AATaskSettingsActivity extends TaskSettingsActivity {

    private ActivityHelper mActivityHelper;

    private boolean mPaid = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPaid();
        // disable independent tasks
        if (!mPaid) {
            Preference p = findPreference(getString(R.string.independent_tasks_uri));
            p.setEnabled(false);
            // Prefixes the existing summary, e.g. "Sync tasks" becomes "Full version required Sync
            // tasks"; an empty or null summary leaves just the prefix and a trailing space.
            p.setSummary("Full version required "
                    + (TextUtils.isEmpty(p.getSummary()) ? "" : p.getSummary()));

        }

        this.mActivityHelper = new ActivityHelper(this, getLocalizer());
        this.mActivityHelper.initSupportActionBar(getSupportActionBar(),
                getPreferencesName());
    }

    private void setPaid() {

        PackageManager packageManager = getPackageManager();
        try {
            // Only installation is checked here; unlike the main settings screen, no purchase
            // record is consulted.
            ApplicationInfo info = packageManager.getApplicationInfo(
                    "com.exampledev.agenda.plus", 0);
            if (info != null) {
                // Paid app is installed
                this.mPaid = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Paid app not installed
        }
    }

    @Override
    protected Preference createTagListPreference(TaskProvider provider) {

        final Preference p = super.createTagListPreference(provider);
        // disable tag list
        if (!mPaid) {
            p.setEnabled(false);
            p.setSummary("Full version required");
        }

        return p;
    }

    @Override
    protected void restartActivity() {
        final Intent i = new Intent(getApplicationContext(),
                AATaskSettingsActivity.class);
        i.putExtra("com.evvefen.android.preference.PREFERENCE_NAME",
                getPreferencesName());

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The current instance is finished and a new one is started with the same preferences
        // name, so the screen reopens on the same file.
        finish();
        startActivity(i);
    }

}
