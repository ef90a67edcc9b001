/*
 * Widget provider for this size, with public WIDTH and HEIGHT constants; it delegates all work to
 * AbstractAgendaWidget.
 */
package com.fenrevel.agenda.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

public class AgendaWidget_3_1 extends AbstractAgendaWidget {
	public static final int WIDTH = 240;
	public static final int HEIGHT = 100;
    static final String URI_SCHEME = "agenda_widget_3_1";
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Missing ids are replaced by all ids bound to this class, so the base update covers every
        // instance.
        if (appWidgetIds == null) {
 			ComponentName compName = new ComponentName(context, AgendaWidget_3_1.class);
			appWidgetIds = appWidgetManager.getAppWidgetIds(compName);     
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
