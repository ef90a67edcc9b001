package com.evvefen.android.agenda.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;

import com.evvefen.android.agenda.Agenda;
import com.evvefen.android.agenda.LocalCalendarService;
import com.evvefen.android.agenda.R;
import com.evvefen.android.agenda.activity.ChooseCalendarPopupActivity;
import com.evvefen.android.agenda.util.AgendaCommonHelpers;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.Event;
import com.evvefen.android.provider.calendar.model.UserCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Provides an abstraction to retrieve events for the widget from a calendar
 * provider.
 */
public abstract class AbstractEventProviderService {
    
    private static final boolean LOG = true;
    
    static final String TAG = "AbstractEventProviderService";
    
    /*
     * The current time when the service was created.
     */
    private Time mTime;
    
    private Context mContext;
    
    private ContentResolver mContentResolver;
    
    private SharedPreferences mSharedPreferences;
    
    protected boolean mShowAllDay;
    
    protected boolean mShowDeclined;

    protected boolean mExchangeAllday;
    
    // WidgetId to use to return the calendar list
    private int mInstanceId;
    
    /*
     * SyncType
     */
    public static final String SYNC_TYPE_GOOGLE = "com.google";
    public static final String SYNC_TYPE_EXCHANGE = "com.android.exchange";
    public static final String SYNC_TYPE_FACEBOOK = "com.sec.android.app.snsaccountfacebook.account_type";
    
    public AbstractEventProviderService(Context context, SharedPreferences prefs,
            int instanceId)  {
        // The application context is kept so this service never holds on to an Activity.
        mContext = context.getApplicationContext();
        mInstanceId  = instanceId;
        mContentResolver = mContext.getContentResolver();
        mSharedPreferences = prefs;
        mTime = new Time();
        // The time is captured once here. getTime keeps returning this creation instant, not the
        // current time.
        initTime();
        initPrefs();
    }
    
    private void initPrefs() {
        // When unset, all-day events and the Exchange all-day option default to on, and declined
        // events default to hidden.
        mShowAllDay = getPreferences().getBoolean(
                getContext().getResources().getString(R.string.show_all_day_uri), true);
        
        mShowDeclined = getPreferences().getBoolean(
                getContext().getResources().getString(
                        R.string.show_declined_events_uri), false);
        
        mExchangeAllday = getPreferences().getBoolean(
                getContext().getString(R.string.exchange_all_day_event_uri), true);
    }
    
    private void initTime() {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        mTime.set(now);
    }
        
    protected Context getContext() {
        return mContext;
    }
    
    protected ContentResolver getContextResolver() {
        return mContentResolver;
    }
    
    protected SharedPreferences getPreferences(){
        return mSharedPreferences;
    }
    
    protected Time getTime() {
        return mTime;
    }
    
    
    /**
     * Retrieves the Id used for overriding the time
     * 
     * @return Database id for the calendar used to get the time, -1 if not set
     */
    protected int getOffsetCalendarId() {
         // The value is stored as a string. Unset gives -1, and a non-numeric value throws
         // NumberFormatException.
         return Integer.parseInt(mSharedPreferences.getString(
                        mContext.getString(
                                R.string.calendar_time_override_uri), "-1"));
    }
    

    /**
     * @return True if the use calendar time has been checked
     */
    protected boolean useOffsetCalendar() {
        return mSharedPreferences.getBoolean( mContext
                .getString(R.string.use_calendar_time_override_uri), false);
    }
    
    /**
     * Returns the calendar provider this service serves
     */
    protected abstract CalendarProvider getCalendarProvider(); 
    
    /**
     * This retrieves the events that are within the time specified, widened by
     * a day on each side.
     * @param uri Standard uri for the server in use
     * @param projection
     * @param calendars List of user calendars that are to be shown
     * @param start Start of the time period for dates
     * @param end End of the time period for dates
     * @param queryString
     * @return the cursor, or null if nothing could be fetched
     */
    public Cursor getEventCursor(Uri uri, String[] projection, List<UserCalendar> calendars, long start,
            long end, String queryString) {
        final Uri.Builder builder = uri.buildUpon();
        // Begin then end are appended as path segments, each widened by one day (86,400,000 ms).
        // E.g. start 1,000,000,000 becomes 913,600,000, and end 2,000,000,000 becomes
        // 2,086,400,000.
        ContentUris.appendId(builder, start - AlarmManager.INTERVAL_DAY);
        ContentUris.appendId(builder, end + AlarmManager.INTERVAL_DAY);

        Cursor c = null;
        // An empty list returns null without querying.
        if (!calendars.isEmpty()) {

            StringBuilder calsBuilder = new StringBuilder();
            StringBuilder searchBuilder = new StringBuilder();

            /*
             * Load the specifier of calendar ids. The rule for loading the
             * entries is that you load the starting bracket then add "'s around
             * each value separated by commas, then add the closing bracket.
             */
            int count = 0;
            // Example: database ids 3 and 7 give ` calendar_id IN ("3","7")`.
            calsBuilder.append(" calendar_id IN ");
            for (UserCalendar cal : calendars) {
                if (count == 0)
                    calsBuilder.append("(\"").append(cal.getDatabaseId())
                            .append("\"");
                else
                    calsBuilder.append(",\"").append(cal.getDatabaseId())
                            .append("\"");

                count++;
            }

            if (calsBuilder.length() > 0)
                calsBuilder.append(")");

            // Build up the constraints for the query
            searchBuilder.append(calsBuilder);
            
            if(!mShowDeclined)
                searchBuilder.append(" AND selfAttendeeStatus != ").append(2);
            
            // queryString is appended verbatim after AND, so it must be a complete SQL condition
            // on its own.
            if(queryString != null)
                searchBuilder.append(" AND " + queryString);
            
            // Any failure is logged and leaves c null. Callers must treat null as no data for this
            // update.
            try {
                    c = mContentResolver.query(builder.build(), projection, searchBuilder.
                            toString(), null, null);
                } catch (SQLiteException e) {
                    if(LOG)
                        Log.d(TAG , "possibly a database lock, this update will be skipped!");
                } catch (IllegalArgumentException e) {
                    if(LOG) {
                        Log.d(TAG, "An allday event in the database is corrupt");
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    if(LOG) {
                        Log.d(TAG, "Unknown error occurred retrieving data");
                        e.printStackTrace();
                    }
                }
            
        } else {
            if (LOG) {
                Log.d(TAG, "Calendars was null in get event cursor");
                Log.d(TAG, "Failed to fetch any events");
            }
        }
        return c;

    }

    /**
     * Should return the events based on the time that is given to it
     * 
     * @return ArrayList list of the events that were retrieved.
     */
    public abstract ArrayList<Event> getEvents(long start, long end, int sortFlags,
            String queryString);

    /**
     * @return true if anything busy was found in the time period
     */
    public abstract boolean hasBusyBits(long start, long end);
    
    
    /**
     * Performs a query to return all local calendars that are currently
     * selected for the widget and provider. The model is loaded into the
     * UserCalendar object and returned to the caller.
     * 
     * @param cp The calendar provider
     * @return the list of calendars currently selected
     */
    protected List<UserCalendar> getLocalCalendarList(CalendarProvider cp) {
        
        List<UserCalendar> cals  = null;

        // checks cal selection
        ArrayList <String> param = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();
        // provider_id is compared to the CalendarProvider ordinal, so reordering that enum changes
        // which stored calendars match.
        builder.append("selected = ? AND provider_id  = ? ");
        param.add("1");
        param.add(String.valueOf(cp.ordinal()));

        // Calendars are stored per widget id
        builder.append(" AND widget_id = ? ");
        // Scoping by widget id keeps each widget's calendar choice separate.
        param.add(String.valueOf(mInstanceId));

        String paramStr[] = new String[param.size()];
        param.toArray(paramStr);
        
        LocalCalendarService service = new LocalCalendarService(
                mContext,
                Agenda.constructUri(getContext()));
        cals = service.getCalendars(Agenda.DEFAULT_LOCAL_CALENDAR_PROJECTION,
                builder.toString(), paramStr);
        
        // first_refresh defaults to true, so the first call never notifies. It is set to false
        // after every call.
        boolean firstRefresh = mSharedPreferences.getBoolean(
                "first_refresh", true);
        
        
        /*
         * If no calendars are selected after the first refresh, send the
         * user a note that calendars have not been selected. This lets the
         * user know to configure the widget.
         */
        if (AgendaCommonHelpers
                .calendarsSelected(mContext, mInstanceId, mSharedPreferences) == false
                && firstRefresh == false)
            sendNoCalendarsNotification();
        
        // commit writes synchronously, so the next call already sees false.
        mSharedPreferences.edit().putBoolean("first_refresh",
                false).commit();

        return cals;
    }
    
    
    /**
     * Checks preferences to see if the preference has been set.
     * <p>
     * If it has, then the notification was already shown so don't show it again.
     * <p>
     * Otherwise it will send a notification asking the user to select calendars.
     */
    private void sendNoCalendarsNotification() {

        // The instance id is appended so each widget has its own shown-once flag.
        final String PREF_NO_CALENDARS = mContext.getString(
                R.string.pref_no_calendars_selected_uri)
                + "_" + mInstanceId;

        // Kept in the "global" preferences rather than the widget's own.
        SharedPreferences sp = SharedPreferencesManager
                .getSharedPreferencesManager().getSharedPreferences(mContext,
                        "global");

        if (sp.getBoolean(PREF_NO_CALENDARS, false) == false) {
            NotificationManager mNotifyManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            int icon = R.drawable.notification;
            Notification notification = new Notification(icon,
                    mContext.getString(R.string.select_calendars_short),
                    System.currentTimeMillis());
            CharSequence contentTitle = mContext
                    .getString(R.string.select_calendars_short);
            CharSequence contentText = mContext
                    .getString(R.string.select_calendars_long);

            Intent notificationIntent = new Intent(Intent.ACTION_MAIN);

            notificationIntent.setClass(mContext.getApplicationContext(),
                    ChooseCalendarPopupActivity.class);

            notificationIntent.putExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, mInstanceId);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The current time as request code keeps each PendingIntent distinct, so an older one
            // carrying a different widget id is not reused.
            PendingIntent contentIntent = PendingIntent
                    .getActivity(mContext.getApplicationContext(),
                            (int) System.currentTimeMillis(),
                            notificationIntent, 0);

            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notification.setLatestEventInfo(mContext
                    .getApplicationContext(), contentTitle, contentText,
                    contentIntent);

            // The instance id is the notification id, so a repeat for the same widget replaces the
            // earlier one.
            mNotifyManager.notify(mInstanceId, notification);

            // Set only after notify, so each widget gets this note once.
            sp.edit().putBoolean(PREF_NO_CALENDARS, true).commit();

        }
    }
    
    /**
     * Returns the number of calendars in the given calendar database.
     * 
     * @param db
     * @return the number of rows in the calendars table, 0 on error
     */
    public static int getRowCount(SQLiteDatabase db) {
        try {
            int rows = 0;
            Cursor c;
            String sql = "select count(*) from calendars";
            
            try {
                c = db.rawQuery(sql, null);
                c.moveToFirst();
                rows = c.getInt(0);
                c.close();
            } catch (SQLException ex) {
                Log.e("AbstractEventProviderService", ex.getMessage(), ex);
            }
            
            return rows;
            
        } finally {
            
        }
    }
}
