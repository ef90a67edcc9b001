/*
 * Reuses the Touchdown event pipeline unchanged, reporting CalendarProvider.TOUCHDOWN_TAB so that
 * the inherited code queries that provider's instance URI and projection and loads its calendars.
 */
package com.evvefen.android.agenda.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.Event;

import java.util.ArrayList;

/**
 * Provider service which in turn obtains data from the Touchdown Tab provider.
 */
public class TouchdownTabEventProviderService extends TouchdownEventProviderService {

    public TouchdownTabEventProviderService(Context context, SharedPreferences prefs, int appWidgetId) {
        super(context, prefs, appWidgetId);
    }
    
    /**
     * Delegates to the parent without change; the provider it queries comes from this class's
     * getCalendarProvider.
     */
    @Override
    public ArrayList<Event> getEvents(long startMillis, long endMillis, int maxNumDays,
            String whereStr) {
        return super.getEvents(startMillis, endMillis, maxNumDays, whereStr);
    }

    /**
     * The parent's field initializer also calls this override, so the calendar list is built for
     * TOUCHDOWN_TAB.
     */
    @Override
    protected CalendarProvider getCalendarProvider() {
        return CalendarProvider.TOUCHDOWN_TAB;
    }
}
