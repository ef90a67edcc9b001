/*
 * Static preference helpers built on SharedPreferencesManager. They choose between a widget's own
 * preference set and the global set, read the scrolling flag and the refresh interval, and build
 * two dialogs. fetchPreferences does the choosing: id 0 always gives the global set, and any other
 * id gives the widget's set unless useGlobal reports the widget follows global settings.
 * getUpdateFrequency reads through fetchPreferences, and getUpdateFrequencyInMillis converts its
 * minutes into milliseconds. The warning dialog and its "don't show" button share one global key,
 * whose presence stops the dialog from being built again.
 */
package com.fenrevel.agenda.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvefen.android.agenda.util.PreferenceUtils;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.R;

public class AWPreferenceUtils extends PreferenceUtils
{
    private static final String TAG = "AWPreferenceUtils";

    /**
     * Retrieves the preferences for a given widget. If the widget does not have unique preferences,
     * returns the global preferences
     */
    public static SharedPreferences fetchPreferences(Context context,int widgetId)
    {
        SharedPreferencesManager mgr = SharedPreferencesManager.getSharedPreferencesManager();
        SharedPreferences prefs;

        if (widgetId == 0)
        {
            prefs = mgr.getSharedPreferences(context, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
        }
        else
        {
            prefs = mgr.getSharedPreferences(context, widgetId);
            // The widget's set is fetched first and then replaced when useGlobal is true, so the
            // result is the global set for any widget marked as using global settings.
            if (AWPreferenceUtils.useGlobal(context, String.valueOf(widgetId)))
                prefs = mgr.getSharedPreferences(context, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
        }

        return prefs;
    }

    /**
     * @return True if the given set of preferences contains a preference to enable scrolling.
     */
    public static boolean useScrolling(SharedPreferences prefs)
    {
        // A set without the "use_scrolling" key counts as scrolling disabled.
        boolean u = prefs.getBoolean("use_scrolling", false);

        return u;
    }

    /**
     * @return The minute interval at which we should update agenda widget
     */
    public static long getUpdateFrequency(Context context)
    {
        SharedPreferences globalPrefs = AWPreferenceUtils.fetchPreferences(context, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
        // The interval is stored as a string. A missing or empty value keeps the 15-minute
        // default, while a non-numeric value makes Long.parseLong throw NumberFormatException to
        // the caller.
        String freqStr = globalPrefs.getString(context.getString(R.string.refresh_time_uri), null);

        long frequency = 15; // default to 15 minutes
        if (freqStr != null && !TextUtils.isEmpty(freqStr))
            frequency = Long.parseLong(freqStr);

        return frequency;
    }

    public static long getUpdateFrequencyInMillis(Context context)
    {

        // For example, a stored "30" gives 30 * 60000 = 1,800,000 ms.
        long frequencyInMillis = getUpdateFrequency(context) * (60 * 1000);

        return frequencyInMillis;
    }

    /**
     * Returns null once the key exists in the global preferences, whatever its value, so callers
     * must check for null before showing the dialog. OK only dismisses it, so the warning comes
     * back next time. "Don't show" writes true under the key with a synchronous commit, which
     * suppresses all later dialogs for that key.
     */
    public static AlertDialog buildPreferenceWarningDialog(final Activity activity, int textId, final String key)
    {
        AlertDialog result = null;
        SharedPreferencesManager mgr = SharedPreferencesManager.getSharedPreferencesManager();
        SharedPreferences globalPrefs = mgr.getSharedPreferences(activity, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);

        // check that user has not already turned it off
        if (!globalPrefs.contains(key))
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(textId);

            // dismiss but leave preference
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.dismiss();
                }
            });

            // cancel and write to pref to prevent showing again
            builder.setNeutralButton(R.string.dont_show, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    SharedPreferencesManager mgr = SharedPreferencesManager.getSharedPreferencesManager();
                    SharedPreferences globalPrefs = mgr.getSharedPreferences(activity, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);
                    globalPrefs.edit().putBoolean(key, true).commit();
                    dialog.dismiss();
                }
            });

            result = builder.create();
        }

        return result;
    }

    /**
     * Gives the file name of the preference set a widget uses: "<package>_preferences", which is
     * the default SharedPreferences file name, when useGlobal is true, otherwise the widget id
     * itself, for example "42".
     */
    public static String getExpectedPreferencesName(Context context, int appWidgetId)
    {
        String result = null;
        boolean isGlobal = AWPreferenceUtils.useGlobal(context, String.valueOf(appWidgetId));
        if (isGlobal)
            result = context.getPackageName() + "_preferences";
        else
            result = String.valueOf(appWidgetId);

        return result;
    }

    /**
     * Asks for confirmation and then removes every key from the preference set that was passed in,
     * committing synchronously. Cancel and dismissing the dialog change nothing.
     */
    public static void clearPreferences(final Activity activityContext, final SharedPreferences widgetPrefs)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setMessage(R.string.clear_preferences_confirmation).setCancelable(
                true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                SharedPreferences.Editor e = widgetPrefs.edit();
                e.clear();
                e.commit();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

            }
        });
        builder.create();
        builder.show();
    }
}
