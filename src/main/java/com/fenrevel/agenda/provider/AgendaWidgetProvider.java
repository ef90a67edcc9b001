/*
 * Registers the calendars and calendars/# paths under this authority on the inherited sUriMatcher
 * when the class loads.
 */
package com.fenrevel.agenda.provider;

import com.evvefen.android.agenda.AgendaProvider;

public class AgendaWidgetProvider extends AgendaProvider {
    static {
        sUriMatcher.addURI("com.fenrevel.agenda", "calendars", 1);
        sUriMatcher.addURI("com.fenrevel.agenda", "calendars/#", 2);
    }
}
