/*
 * Sets up and refreshes an app widget's scrolling list through the collection-widget RemoteViews
 * calls. setupScrolling binds a HoneycombWidgetService intent as the list's remote adapter, sets
 * the empty view, and installs a broadcast click template that targets the given class.
 * updateScrollingView notifies that the list's data has changed. setupScrolling and
 * updateScrollingView both derive the list view id from the widget's default display type, so they
 * address the same view as long as that type is unchanged. useMargin decides whether a widget uses
 * a margin, taking the value from its own preferences or from the global ones.
 */
package com.fenrevel.agenda.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import com.evvefen.android.agenda.compat.APIWrapper;
import com.evvefen.android.preference.SharedPreferencesManager;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.service.HoneycombWidgetService;

public class HoneycombAPIWrapper extends APIWrapper
{
    public static void setupScrolling(Context context, RemoteViews rv, int appWidgetId, String className)
    {
        // Specify the service to provide data for the collection widget.  Note that we need to
        // embed the appWidgetId via the data otherwise it will be ignored.
        String type = AgendaWidgetPreferenceHelper.getDefaultDisplayType(context, appWidgetId);
        int viewId = WidgetHelper.getScrollingListViewId(context, type);
        Intent serviceIntent = getScrollingServiceIntent(context, appWidgetId);
        // The data source is the service intent below, which carries the widget id and the refresh
        // URI.
        rv.setRemoteAdapter(appWidgetId, viewId, serviceIntent);
        rv.setEmptyView(viewId, R.id.empty_view);
        rv.setPendingIntentTemplate(viewId, getPendingIntentTemplate(context, className, appWidgetId));
    }

    private static Intent getScrollingServiceIntent(Context context, int appWidgetId)
    {
        Uri updateUri = WidgetHelper.getScrollingUri(context.getPackageName(), appWidgetId);

        Intent serviceIntent = new Intent(context, HoneycombWidgetService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent equality ignores extras, so without this data the intents for different widgets
        // would compare equal and could share one adapter. The widget id extra is added before
        // toUri so that it is part of the data string, while the EXTRA_URI extra added afterwards
        // is not.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        serviceIntent.putExtra("AgendaRemoteViewsFactory.EXTRA_URI", updateUri.toString());
        return serviceIntent;
    }

    private static PendingIntent getPendingIntentTemplate(Context context, String className, int appWidgetId)
    {
        // Set up the TemplateIntent for updating the specific content (ListViews) within the Widget
        Intent onClickIntent = new Intent();
        onClickIntent.setComponent(new ComponentName(context.getApplicationContext(), className));
        onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Distinct data per widget gives each widget its own PendingIntent despite the shared
        // request code 0, and FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return onClickPendingIntent;
    }

    public static void updateScrollingView(Context context, int appWidgetId, AppWidgetManager appWidgetManager)
    {
        String type = AgendaWidgetPreferenceHelper.getDefaultDisplayType(context, appWidgetId);
        int viewId = WidgetHelper.getScrollingListViewId(context, type);
        // This triggers the adapter bound in setupScrolling to reload its data for this widget.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, viewId);
    }

    public static boolean useMargin(Context context, int widgetId)
    {
        // retrieve global preferences
        SharedPreferences global = AWPreferenceUtils.fetchPreferences(context, SharedPreferencesManager.DEFAULT_SHARED_PREFERENCES_ID);

        // retrieve possible custom preferences
        SharedPreferences custom = AWPreferenceUtils.fetchPreferences(context, widgetId);

        // The widget's value for the global_preferences_uri key defaults to true when absent, so
        // only an explicit false reads the margin from the widget's own set. For example, widget 7
        // with that key false and margin true gives true. Note that the widget's set may itself
        // already be the global one, because fetchPreferences falls back to it.
        boolean isCustom = custom.getBoolean(context.getString(R.string.global_preferences_uri), true);
        boolean useMargin = false;

        if (!isCustom)
            useMargin = custom.getBoolean(context.getString(R.string.widget_margin_uri), false);
        else
            useMargin = global.getBoolean(context.getString(R.string.widget_margin_uri), false);

        return useMargin;
    }
}
