/*
 * Lock-screen variant of the agenda widget provider. onUpdate fills in this provider's own widget
 * ids when the host passes none, then defers to the shared base logic.
 */
package com.fenrevel.agenda.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.layout.AppWidgetLayoutBuilder;
import com.fenrevel.agenda.layout.impl.LockScreenScrollingAppWidgetLayoutBuilder;

public class AgendaWidgetLockScreen extends AbstractAgendaWidget {
	
	static final String URI_SCHEME = "agenda_widget_lockscreen";    

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (appWidgetIds == null) {
 			ComponentName compName = new ComponentName(context, AgendaWidgetLockScreen.class);
			appWidgetIds = appWidgetManager.getAppWidgetIds(compName);     
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
    /**
     * Hides the base class's static buildUpdate instead of overriding it, so callers get this
     * version only when they name this class. It always uses the lock-screen scrolling builder,
     * whatever layout is stored, and loads preferences through SharedPreferencesManager.
     */
    public static RemoteViews buildUpdate(Context context, int appWidgetId) {
		SharedPreferences prefs = SharedPreferencesManager.preferences(context, appWidgetId);
		AppWidgetLayoutBuilder alb = new LockScreenScrollingAppWidgetLayoutBuilder(context, appWidgetId, prefs);
		if (alb.prepare()) {
			return alb.build();
		} else {
			return alb.getViews();
		}
	}
}
