/*
 * Picks a contact event service by an integer selection code and builds it with the given context
 * and preferences; each call returns a new instance.
 */
package com.evvefen.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvefen.android.provider.AbstractContactEventService;
import com.evvefen.android.provider.ContactAnniversaryService;
import com.evvefen.android.provider.ContactBirthdaysService;
import com.evvefen.android.provider.CustomContactAnniversaryService;

public class ContactEventServiceFactory {

    /**
     * Selection codes accepted by getContactEventService.
     */
    public static final int BIRTHDAY = 0;

    public static final int ANNIVERSARY = 1;

    public static final int CUSTOM = 2;

    public static AbstractContactEventService getContactEventService(
            final Context context, final SharedPreferences preferences,
            final int selection) {
        AbstractContactEventService service;
        switch (selection) {
        case BIRTHDAY:
            service = new ContactBirthdaysService(context, preferences);
            break;
        case ANNIVERSARY:
            service = new ContactAnniversaryService(context, preferences);
            break;
        case CUSTOM:
            service = new CustomContactAnniversaryService(context, preferences);
            break;
        // Any unknown selection, e.g. 5 or -1, falls back to the birthday service, so the method
        // never returns null.
        default:
            service = new ContactBirthdaysService(context, preferences);
        }

        return service;
    }

}
