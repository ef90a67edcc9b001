/*
 * Works out which CalendarProvider constants are usable on the device and packages the result for
 * a selection list. A content-provider source counts as available when its calendars URI returns
 * at least one row, and a Touchdown source when its package is installed. A click target counts
 * when its agenda activity resolves through the PackageManager. getAvailableCalendarProviderArrays
 * turns getAvailableCalendarProviders' list into parallel title and ordinal rows, indexed by KEYS
 * and VALUES.
 */
package com.evvefen.android.provider.calendar;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CalendarUtils {
    private static final String TAG = "CalendarUtils";
    /**
     * Calendar table columns for the pre-4.0 providers. providerValid uses them for every
     * provider except GOOGLE_14.
     */
    public static String[] GOOGLE_CALENDAR_PROJECTION = new String[]{
        "_id",
        "displayName",
        "selected",
        "color",
        "_sync_account",
    };
    
    /**
     * Column set for the 4.0 calendars table, used only for GOOGLE_14. calendar_displayName
     * appears twice, at positions 1 and 6.
     */
    public static String[] GOOGLE_14_CALENDAR_PROJECTION = new String[]{
        "_id",//CalendarContract.Calendars._ID,
        "calendar_displayName",//CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, 
        "visible",//CalendarContract.Calendars.VISIBLE,
        "calendar_color",//CalendarContract.Calendars.CALENDAR_COLOR,
        "account_name",//CalendarContract.Calendars.ACCOUNT_NAME,
        "name",//CalendarContract.Calendars.NAME,
        "calendar_displayName",//CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
    };
    
    /**
     * Row indices into the two-row array from getAvailableCalendarProviderArrays: KEYS holds
     * titles and VALUES holds ordinals.
     */
    public static final int KEYS = 0;
    public static final int VALUES = 1;
    
    /**
     * Queries the provider's calendars URI and reports whether at least one row comes back; a null
     * cursor gives false. Exceptions from the query are not caught here and reach the caller. The
     * cursor is closed before returning.
     */
    public static boolean providerValid(Context context, CalendarProvider provider) {
        Cursor c = context.getContentResolver().query( Uri.parse( provider.getCalendarUri() ), 
                provider == CalendarProvider.GOOGLE_14 ? GOOGLE_14_CALENDAR_PROJECTION : GOOGLE_CALENDAR_PROJECTION, 
                null,
                null,
                null);
        if(c != null){
            boolean valid = c.getCount() > 0;
            c.close();
            return valid;
        }
        return false;
    }

    public static List<CalendarProvider> getAvailableCalendarProviders(Context context){
        List<CalendarProvider> providers = new ArrayList<CalendarProvider>();
        // values() runs in declaration order, so the returned list keeps enum order.
        for(CalendarProvider provider: CalendarProvider.values()){
            
            // A constant with no case label falls to default and is never returned, so any new
            // constant must be listed here.
            switch(provider){
                case GOOGLE:
                case DROID:
                case HTC:
                case GOOGLE_8_PLUS:
                case LG:
                case GOOGLE_14:
                    Cursor c = null;
                    // A query that throws leaves c null, so that provider is logged and skipped
                    // and the loop goes on.
                    try{
                        if(provider == CalendarProvider.GOOGLE_14){
                            c = context.getContentResolver().query(Uri.parse(provider.getCalendarUri()), 
                                    GOOGLE_14_CALENDAR_PROJECTION, 
                                    null,
                                    null,
                                    null);
                        }else{
                            c = context.getContentResolver().query(Uri.parse(provider.getCalendarUri()), 
                                    GOOGLE_CALENDAR_PROJECTION, 
                                    null,
                                    null,
                                    null);
                        }
                    }catch(Exception ex){
                        Log.d(TAG, "could not find google "+ provider);
                    }
                    if(c != null){
                        if(c.getCount() > 0){
                            providers.add(provider);
                        }
                        c.close();
                    }
                    break;
                case TOUCHDOWN:
                case TOUCHDOWN_2:
                case TOUCHDOWN_TAB:
                    // Touchdown sources are not queried. getApplicationInfo throws
                    // NameNotFoundException when the package is missing, which skips the add.
                    PackageManager pkgManager = context.getPackageManager();
                    try {
                        pkgManager.getApplicationInfo(provider.getPackageName(), 0);
                        providers.add(provider);
                    } catch (PackageManager.NameNotFoundException ex) {
                        Log.d(TAG, "could not find: "+ provider);
                    }
                    break;
                default:
            }
        }
        return providers;
    }
    /**
     * Returns each provider whose agenda activity exists on the device, in enum order.
     * getActivityInfo throws NameNotFoundException for a missing component, which leaves that
     * provider out.
     */
    public static List<CalendarProvider> getAvailableClickProviders(Context context){
        List<CalendarProvider> providers = new ArrayList<CalendarProvider>();
        for(CalendarProvider provider: CalendarProvider.values()){
            ComponentName componentName;
            // For GOOGLE_8_PLUS and GOOGLE_14 the component is package com.google.android.calendar
            // with class com.android.calendar.AgendaActivity, i.e. GOOGLE's package plus the
            // agenda suffix.
            if(provider == CalendarProvider.GOOGLE_8_PLUS){
                //nasty hack for 2.2 google
                componentName = new ComponentName(
                        provider.getPackageName(),
                        CalendarProvider.GOOGLE.getPackageName().concat(provider.getAgendaClass())
                );
            }else if(provider == CalendarProvider.GOOGLE_14){
                //nasty hack for 4.0 assume google
                componentName = new ComponentName(
                        provider.getPackageName(),
                        CalendarProvider.GOOGLE.getPackageName().concat(provider.getAgendaClass())
                );
            }else{
                // Other providers use their own package for both parts, e.g. HTC gives
                // com.htc.calendar with class com.htc.calendar.DayEventListActivity.
                componentName = new ComponentName(
                        provider.getPackageName(),
                        provider.getPackageName().concat(provider.getAgendaClass())
                );
            }
            try {
                context.getPackageManager().getActivityInfo(componentName, 0);
                if(!providers.contains(provider)){
                    providers.add(provider);
                }
            } catch (PackageManager.NameNotFoundException ex) {
                //probably not installed.
            }
        }
        return providers;
    }
    
    /**
     * Builds parallel title and ordinal-string rows over the available providers. For example,
     * with GOOGLE_8_PLUS and TOUCHDOWN available, KEYS holds "Google (API 2.2+)" and "Touchdown"
     * and VALUES holds "3" and "5". With none available, both rows have length zero.
     */
    public static CharSequence[][] getAvailableCalendarProviderArrays(Context context){
        List<CalendarProvider> calendarProviders = getAvailableCalendarProviders(context);
        CharSequence[][] cp = new CharSequence[2][calendarProviders.size()];
        for(int i = 0; i < calendarProviders.size(); i++){
            cp[KEYS][i] = calendarProviders.get(i).getTitle();
            cp[VALUES][i] = String.valueOf(calendarProviders.get(i).ordinal());
        }
        return cp;
    }

}
