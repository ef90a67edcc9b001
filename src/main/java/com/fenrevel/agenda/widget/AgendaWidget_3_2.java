/*
 * Size-variant provider; only onUpdate is overridden, and only to supply missing widget ids.
 */
package com.fenrevel.agenda.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

public class AgendaWidget_3_2 extends AbstractAgendaWidget {

    static final String URI_SCHEME = "agenda_widget_3_2";    
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null array means every widget bound to AgendaWidget_3_2 is refreshed.
        if (appWidgetIds == null) {
 			ComponentName compName = new ComponentName(context, AgendaWidget_3_2.class);
			appWidgetIds = appWidgetManager.getAppWidgetIds(compName);     
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
