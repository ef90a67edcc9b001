package com.evvefen.android.agenda.model;

/**
 * A enumeration for the sort flags in the EventProvider
 */

public enum SortFlags {
    NO_DATE_TO_BOTTOM; // tasks without a date are moved to the bottom
}
