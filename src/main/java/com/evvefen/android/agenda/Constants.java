package com.evvefen.android.agenda;

public final class Constants {

    /**
     * Base of the data Uri that carries a widget id, e.g. APP_WIDGET_URI + 12, so that the pending
     * intents of two widgets never match each other.
     */
    public static final String APP_WIDGET_URI = "agendawidget://widget/id/";

    private Constants() {
    }
}
