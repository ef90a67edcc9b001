/*
 * Uses AgendaEventFormatter unchanged, passing it the context and widget id.
 */
package com.fenrevel.agenda.layout.format;

import android.content.Context;

public class GridEventFormatter extends AgendaEventFormatter {

    public GridEventFormatter(Context c, int appWidgetId) {
        super(c, appWidgetId);
    }


}
