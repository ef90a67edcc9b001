/*
 * Turns a quick-action broadcast into an activity launch: intents without extras or without a
 * nested EXTRA_INTENT are dropped with a debug log, and a QUICK_ACTION intent that carries a date
 * row is re-targeted at AgendaQuickActionActivity and started.
 */
package com.evvefen.android.agenda;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evvefen.android.agenda.activity.AgendaQuickActionActivity;

public class ActionReceiver extends BroadcastReceiver {

    private static final String TAG = "ActionReceiver";

    public static final String ACTION_AGENDA_CLICK = "com.evvefen.android.scrolling.agendaplugin.ACTION_AGENDA_CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.d(TAG, "no extras");
            return;
        }
        // Both checks return early, so a quick action that has a date row but no EXTRA_INTENT
        // never reaches the activity.
        if (!extras.containsKey(Intent.EXTRA_INTENT)) {
            Log.d(TAG, "no intent");
            return;
        }
        String action = intent.getAction();
        // Forward quick actions carrying a date row to the quick action activity
        if (!TextUtils.isEmpty(action) && action.equals("com.evvefen.android.agenda.QUICK_ACTION")) {
            if (intent.hasExtra("com.evvefen.android.agenda.EXTRA_DATE_ROW")) {
                // A receiver's context has no activity task, so NEW_TASK is needed here; the same
                // intent is reused, so its action and date row reach the activity unchanged.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName(context, AgendaQuickActionActivity.class));
                context.startActivity(intent);
            }
        }
    }

}
