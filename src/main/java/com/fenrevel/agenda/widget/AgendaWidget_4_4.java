/*
 * Thin provider subclass that supplies widget ids to AbstractAgendaWidget's update and relies on
 * the superclass for building and pushing the views.
 */
package com.fenrevel.agenda.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

public class AgendaWidget_4_4 extends AbstractAgendaWidget {
    static final String URI_SCHEME = "agenda_widget_4_4";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // If no ids came with the call, the manager is asked for every instance bound to this
        // exact class, keeping other providers' widgets out.
        appWidgetIds = appWidgetIds != null
                ? appWidgetIds
                : appWidgetManager.getAppWidgetIds(new ComponentName(context, AgendaWidget_4_4.class));
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
