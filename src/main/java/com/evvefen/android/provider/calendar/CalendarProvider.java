/*
 * Describes each supported calendar source as an enum constant holding the content URIs for its
 * calendars, events and instances, a column projection, the event MIME type, the app package with
 * its month and agenda activity classes, and a display title. CalendarUtils probes these URIs and
 * packages to decide which constants are usable on a device, and offers their ordinals as
 * selectable values. Event builds view and edit intents from the event URI. Every getter returns
 * the value given to the constructor, unchanged.
 */
package com.evvefen.android.provider.calendar;

/**
 * NOTE: ordinals are stored in widget preferences so don't change what they represent
 */
public enum CalendarProvider {
    GOOGLE(
            "content://calendar/calendars",
            "content://calendar/events",
            "content://calendar/instances/when",
            new String[] { "title", "begin", "end", "color", "event_id", "allDay", "eventLocation", "duration", "rrule", "_id", "startDay", "endDay", "calendar_id" },
            "vnd.android.cursor.item/event",
            "com.android.calendar", 
            ".LaunchActivity",
            ".AgendaActivity",
            "Google"), 
    /**
     * Uses its own calendarEx authority and an eventEx MIME type, and its agenda slot holds a day
     * activity.
     */
    DROID(
            "content://calendarEx/calendars",
            "content://calendarEx/events",
            "content://calendarEx/instances/when",
            new String[] { "title", "begin", "end", "color", "event_id", "allDay", "eventLocation", "duration", "rrule", "_id", "startDay", "endDay", "calendar_id"},
            "vnd.android.cursor.item/eventEx",
            "com.motorola.calendar", 
            ".LaunchActivity",
            ".DayActivity",
            "Droid Corporate"), 
    HTC(
            "content://calendar/calendars",
            "content://calendar/events",
            "content://calendar/instances/when",
            new String[] { "title", "begin", "end", "color", "event_id", "allDay", "eventLocation", "duration", "rrule", "_id", "startDay", "endDay", "calendar_id" },
            "vnd.android.cursor.item/event",
            "com.htc.calendar",
            ".MonthActivity",
            ".DayEventListActivity",
            "HTC Google"), 
    /**
     * Same projection as GOOGLE but under the com.android.calendar authority. CalendarUtils builds
     * its click component from this package, with GOOGLE's package as the prefix of the class
     * name.
     */
    GOOGLE_8_PLUS(
            "content://com.android.calendar/calendars",
            "content://com.android.calendar/events",
            "content://com.android.calendar/instances/when",
            new String[] { "title", "begin", "end", "color", "event_id", "allDay", "eventLocation", "duration", "rrule", "_id", "startDay", "endDay", "calendar_id" },
            "vnd.android.cursor.item/event",
            "com.google.android.calendar",
            ".LaunchActivity",
            ".AgendaActivity",
            "Google (API 2.2+)"), 
    LG(
            "content://com.lge.calendar/calendars",
            "content://com.lge.calendar/events",
            "content://com.lge.calendar/instances/when",
            new String[] { "title", "begin", "end", "color", "event_id", "allDay", "eventLocation", "duration", "rrule", "_id", "startDay", "endDay", "calendar_id" },
            "vnd.android.cursor.item/event",
            "com.lge.calendar",
            ".LaunchActivity",
            ".AgendaActivity",
            "LG"), 
    TOUCHDOWN(
            "content://com.nitrodesk.dataproviders.TouchDownExt/calendars",
            "content://com.nitrodesk.dataproviders.TouchDownExt",
            "content://com.nitrodesk.dataproviders.TouchDownExt/allevents",
            new String[] { "event_uid", "endDay", "originalEvent", "description", "visibility", "eventStatus", "eventLocation", "startDay", "rrule", "rdate", "allDay", "color", "dtend", "title", "calendar_id", "originalAllDay", "begin", "dtstart", "duration", "End", "exrule", "exdate", "originalInstanceTime" },
            "vnd.android.cursor.item/event",
            "com.nitrodesk.nitroid",
            ".calendar.CalendarView",
            ".calendar.CalendarView",
            "Touchdown"), 
    /**
     * Has an empty instance URI and a null projection, so getInstanceUri returns "" and
     * getProjection returns null for this constant. CalendarUtils queries its calendars with a
     * separate column set.
     */
    GOOGLE_14(
            "content://com.android.calendar/calendars",
            "content://com.android.calendar/events",
            "",
            null,
            "vnd.android.cursor.item/event",
            "com.google.android.calendar",
            ".LaunchActivity",
            ".AgendaActivity",
            "Google API 4.0"),
    /**
     * Shares every URI, the projection and the title with TOUCHDOWN. Only the package name
     * differs, and that package is what CalendarUtils checks for installation.
     */
    TOUCHDOWN_2(
            "content://com.nitrodesk.dataproviders.TouchDownExt/calendars",
            "content://com.nitrodesk.dataproviders.TouchDownExt",
            "content://com.nitrodesk.dataproviders.TouchDownExt/allevents",
            new String[] { "event_uid", "endDay", "originalEvent", "description", "visibility", "eventStatus", "eventLocation", "startDay", "rrule", "rdate", "allDay", "color", "dtend", "title", "calendar_id", "originalAllDay", "begin", "dtstart", "duration", "End", "exrule", "exdate", "originalInstanceTime" },
            "vnd.android.cursor.item/event",
            "com.nitrodesk.droid20.nitroid",
            ".calendar.CalendarView",
            ".calendar.CalendarView",
            "Touchdown"),
    /**
     * Same as TOUCHDOWN_2 with a third package name. The three Touchdown titles are equal, so only
     * their ordinals tell them apart in a picker list.
     */
    TOUCHDOWN_TAB(
            "content://com.nitrodesk.dataproviders.TouchDownExt/calendars",
            "content://com.nitrodesk.dataproviders.TouchDownExt",
            "content://com.nitrodesk.dataproviders.TouchDownExt/allevents",
            new String[] { "event_uid", "endDay", "originalEvent", "description", "visibility", "eventStatus", "eventLocation", "startDay", "rrule", "rdate", "allDay", "color", "dtend", "title", "calendar_id", "originalAllDay", "begin", "dtstart", "duration", "End", "exrule", "exdate", "originalInstanceTime" },
            "vnd.android.cursor.item/event",
            "com.nitrodesk.honey.nitroid",
            ".calendar.CalendarView",
            ".calendar.CalendarView",
            "Touchdown"),
    ;
    
    private final String packageName;
    /**
     * Activity class names are relative and start with a dot. Callers append them to a package
     * name to form a full class name.
     */
    private final String monthClass;
    /**
     * Filled from the constructor's dayActivityClass argument.
     */
    private final String agendaClass;
    private final String mimeType;
    private final String calendarUri;
    private final String instanceUri;
    private final String eventUri;
    private final String title;
    private final String[] projection;
    
    
    /**
     * The argument order differs from the field order: calendar, event and instance URIs come
     * first, then projection, MIME type, package, month class, day class and title.
     */
    private CalendarProvider(
            String calendarUri, 
            String eventUri, 
            String instanceUri, 
            String[] projection,
            String mimeType,
            String packageName,
            String monthActivityClass,
            String dayActivityClass,
            String title) {
        
        this.calendarUri = calendarUri;
        this.eventUri = eventUri;
        this.instanceUri = instanceUri;
        this.projection = projection;
        this.mimeType = mimeType;
        this.packageName = packageName;
        this.monthClass = monthActivityClass;
        this.agendaClass = dayActivityClass;
        this.title = title;
    }
    
    public String getMimeType() {
        return mimeType;
    }

    public String getPackageName() {
        return packageName;
    }
    
    public String getMonthClass() {
        return monthClass;
        
    }
    /**
     * Example: LG yields ".AgendaActivity", which CalendarUtils appends to "com.lge.calendar" to
     * name com.lge.calendar.AgendaActivity.
     */
    public String getAgendaClass() {
        return agendaClass;
    }

    public String getCalendarUri() {
        return calendarUri;
    }

    /**
     * Returns the constant's own array rather than a copy, and null for GOOGLE_14.
     */
    public String[] getProjection() {
        return projection;
    }

    public String getEventUri() {
        return eventUri;
    }

    public String getInstanceUri() {
        return instanceUri;
    }

    /**
     * Display label for the provider list. It is not unique: all three Touchdown constants return
     * "Touchdown".
     */
    public String getTitle() {
        return title;
    }
}
