/*
 * Adds two patterns to the inherited sUriMatcher: the calendars list as code 1 and a single
 * calendar by numeric id as code 2.
 */
package com.fenrevel.agenda.plus;

import com.evvefen.android.agenda.AgendaProvider;

public class AgendaWidgetPlusProvider extends AgendaProvider {
    static {
        sUriMatcher.addURI(Agenda.AUTHORITY, "calendars", 1);
        sUriMatcher.addURI(Agenda.AUTHORITY, "calendars/#", 2);
    }
}
