package com.evvefen.android.agenda.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvefen.android.provider.calendar.CalendarProvider;

/**
 * Provides access to the specific AbstractEventProviderService classes that are
 * tailored for specific providers.
 */
public class EventProviderServiceFactory {

    /**
     * Get the service that retrieves the events for the given provider
     * 
     * @param context Context of the application or activity, this needs to be provided to the service
     * @param prefs The shared preferences for the widget
     * @param appWidgetId Is the widget id used to store preferences
     * @param cp Reference to the calendar provider
     * @return EventProviderService that points to the correct provider
     */
    public static AbstractEventProviderService getEventProviderService(
            Context context, SharedPreferences prefs, int appWidgetId,
            CalendarProvider cp) {
        // Never null after the switch, because the default branch covers every provider not
        // listed.
        AbstractEventProviderService service = null;
        switch (cp) {
            case GOOGLE_14:
                service = new Google4EventProviderService(context, prefs,
                        appWidgetId);
                break;

                /*
                 * Specific objects to implement the Touchdown providers
                 */
            case TOUCHDOWN:
                service = new TouchdownEventProviderService(context, prefs,
                        appWidgetId);
                break;

            case TOUCHDOWN_2:
                service = new Touchdown2EventProviderService(context, prefs,
                        appWidgetId);
                break;

            case TOUCHDOWN_TAB:
                service = new TouchdownTabEventProviderService(context, prefs, appWidgetId);
                break;

            default:
                // Only this branch passes cp on, so one class serves all remaining providers.
                service = new GoogleEventProviderService(context, cp, prefs,
                        appWidgetId);
        }
        return service;
    }

}
