/*
 * Reuses the Touchdown event query and filtering unchanged, reporting CalendarProvider.TOUCHDOWN_2
 * so that the inherited code uses that provider's instance URI, projection and calendar list.
 */
package com.evvefen.android.agenda.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.Event;

import java.util.ArrayList;

/**
 * Provider service which in turn obtains data from the Touchdown providers.
 */
public class Touchdown2EventProviderService extends TouchdownEventProviderService {

    public Touchdown2EventProviderService(Context context, SharedPreferences prefs, int appWidgetId) {
        super(context, prefs, appWidgetId);
    }
    
    /**
     * Delegates straight to the parent, which calls getCalendarProvider and so uses this class's
     * provider.
     */
    @Override
    public ArrayList<Event> getEvents(long startMillis, long endMillis, int maxNumDays,
            String whereStr) {
        return super.getEvents(startMillis, endMillis, maxNumDays, whereStr);
    }

    /**
     * The parent's field initializer calls this override too, so the calendar list is loaded for
     * TOUCHDOWN_2.
     */
    @Override
    protected CalendarProvider getCalendarProvider() {
        return CalendarProvider.TOUCHDOWN_2;
    }
}
