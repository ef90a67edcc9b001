/*
 * Holds one calendar's ids, title, provider, selection, colour, sync flag and widget id. Instances
 * are made only through the nested Builder, whose build hands the builder to the private
 * constructor, which copies every field. Only the colour can change afterwards, through setColor.
 * equals and hashCode read only the database id and the provider, so a calendar kept in a HashSet
 * or used as a HashMap key stays findable after its colour changes.
 */
package com.evvefen.android.provider.calendar.model;

import com.evvefen.android.provider.calendar.CalendarProvider;

/**
 * One calendar of a calendar provider, as listed from the device or as stored for a widget.
 * Two calendars are equal when they are the same calendar of the same provider: the local id,
 * colour, selection and widget id do not take part.
 */
public class UserCalendar {

    private String mId;
    private String mDatabaseId;
    private String mTitle;
    private CalendarProvider mProvider;
    private boolean mSelected;
    private int mColor;
    private boolean mSync;
    private int mWidgetId;

    /**
     * Copies the fields rather than keeping the builder, so setting a field on the same Builder
     * later does not change calendars it has already built.
     */
    private UserCalendar(Builder builder) {
        mId = builder.mId;
        mDatabaseId = builder.mDatabaseId;
        mTitle = builder.mTitle;
        mProvider = builder.mProvider;
        mSelected = builder.mSelected;
        mColor = builder.mColor;
        mSync = builder.mSync;
        mWidgetId = builder.mWidgetId;
    }

    public String getDatabaseId() {
        return mDatabaseId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * The colour takes no part in equals or hashCode, so changing it on a calendar that is already
     * stored in a hash collection is harmless.
     */
    public void setColor(int color) {
        mColor = color;
    }

    public CalendarProvider getProvider() {
        return mProvider;
    }

    public int getWidgetId() {
        return mWidgetId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserCalendar)) {
            return false;
        }
        UserCalendar other = (UserCalendar) o;
        // Database ids are compared null-safely, so two calendars that both have a null database
        // id and the same provider are equal. Providers are compared by reference.
        return (mDatabaseId == null ? other.mDatabaseId == null : mDatabaseId.equals(other.mDatabaseId))
                && mProvider == other.mProvider;
    }

    @Override
    public int hashCode() {
        // Mixes only the two fields that equals compares, so equal calendars hash alike; a null
        // field counts as 0. For example, a null database id with a null provider gives 0.
        return 31 * (mDatabaseId == null ? 0 : mDatabaseId.hashCode())
                + (mProvider == null ? 0 : mProvider.hashCode());
    }

    /**
     * The title, as list adapters show it.
     */
    @Override
    public String toString() {
        return mTitle;
    }

    /**
     * Any field whose setter is never called keeps the Java default: null, false or 0, so the
     * widget id is 0. Each setter returns this for chaining, and each build call makes a new
     * calendar.
     */
    public static class Builder {
        private String mId;
        private String mDatabaseId;
        private String mTitle;
        private CalendarProvider mProvider;
        private boolean mSelected;
        private int mColor;
        private boolean mSync;
        private int mWidgetId;

        public Builder id(String id) {
            mId = id;
            return this;
        }

        public Builder databaseId(String databaseId) {
            mDatabaseId = databaseId;
            return this;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder provider(CalendarProvider provider) {
            mProvider = provider;
            return this;
        }

        public Builder selected(boolean selected) {
            mSelected = selected;
            return this;
        }

        public Builder color(int color) {
            mColor = color;
            return this;
        }

        public Builder sync(boolean sync) {
            mSync = sync;
            return this;
        }

        public Builder widgetId(int widgetId) {
            mWidgetId = widgetId;
            return this;
        }

        public UserCalendar build() {
            return new UserCalendar(this);
        }
    }
}
