/*
 * Builds the placeholder widget shown before a widget is configured. Four click areas each open
 * WidgetConfigurationActivity for this widget id on the first-configuration preference screen.
 * build clears the row container and then lets buildView add a freshly inflated configure layout.
 * prepare only sets the background.
 */
package com.fenrevel.agenda.layout.impl;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import com.evvefen.android.agenda.Constants;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.activity.WidgetConfigurationActivity;

public class ConfigurationLayoutBuilder extends StaticAppWidgetLayoutBuilder {

  public ConfigurationLayoutBuilder(Context context, int appwidgetId, SharedPreferences prefs) {
    super(context, appwidgetId, prefs);
  }

  @Override
  public RemoteViews build() {
    // buildView adds rather than replaces, so without this clear each rebuild would stack another
    // copy of the configure layout.
    views.removeAllViews(R.id.actual_row_container);
    buildView();
    return views;
  }

  @Override
  protected void buildView() {
    RemoteViews container = new RemoteViews(mContext.getPackageName(), R.layout.configure_widget);

    Intent intent = new Intent(mContext, WidgetConfigurationActivity.class);
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
    intent.setData(Uri.parse(Constants.APP_WIDGET_URI + mAppWidgetId));
    // Tells the activity which preference screen to open.
    intent.putExtra("com.fenrevel.agenda.activity.preference.EXTRA_PREFERENCE_RESOURCE", "prefs_first_config_aw");

    // Request codes 1–4 keep the four PendingIntents distinct, and the widget's data URI keeps
    // each widget's own, so FLAG_UPDATE_CURRENT merges none of them; extras alone would not.
    container.setOnClickPendingIntent(R.id.toolbar_1_button_1, PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    container.setOnClickPendingIntent(R.id.toolbar_1_current_date_button, PendingIntent.getActivity(mContext, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    container.setOnClickPendingIntent(R.id.configure_button, PendingIntent.getActivity(mContext, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    container.setOnClickPendingIntent(R.id.configure_text, PendingIntent.getActivity(mContext, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    views.addView(R.id.actual_row_container, container);
  }
  
  @Override
  public boolean prepare(){
    prepareBackground();
    // Always reports success; there is no data to load for this placeholder.
    return true;
  }

}
