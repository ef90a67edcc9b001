/*
 * Adds two URI patterns to the matcher inherited from AgendaProvider at class load: "calendars"
 * maps to 1 and "calendars/#", a numeric id, maps to 2.
 */
package com.evvefen.android.activity;

import com.evvefen.android.agenda.AgendaProvider;

public class AgendaActivityProvider extends AgendaProvider {

    static {
        sUriMatcher
                .addURI("com.evvefen.android.activity",
                        "calendars",
                        1);

        sUriMatcher
                .addURI("com.evvefen.android.activity",
                        "calendars/#",
                        2);
    }

}
