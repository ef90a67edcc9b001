/*
 * Sets up a lock-screen variant of the scrolling widget. The constructor marks the widget as not
 * global and overwrites its saved display preferences with fixed values: scrolling on API 11 and
 * up, day/date rows, global colour symbol 7, bold time and date text, and no row skin or divider.
 * It commits these, then replaces the parent's container with the lock-screen layout. prepare and
 * prepareSample only hide the empty-calendar view and both background views, skipping the parent's
 * header, skin and button setup.
 */
package com.fenrevel.agenda.layout.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.fenrevel.agenda.R;
import com.fenrevel.agenda.util.AWPreferenceUtils;

public class LockScreenScrollingAppWidgetLayoutBuilder extends ScrollingAppWidgetLayoutBuilder {

  private String TAG = LockScreenScrollingAppWidgetLayoutBuilder.class.getSimpleName();

  public LockScreenScrollingAppWidgetLayoutBuilder(Context context, int appwidgetId, SharedPreferences prefs) {
    super(context, appwidgetId, prefs);
    AWPreferenceUtils.setGlobal(mContext, String.valueOf(appwidgetId), false);
    
    SharedPreferences.Editor edit = prefs.edit();
    // Scrolling is switched on only from API 11 (HONEYCOMB) up; older devices keep their existing
    // setting.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
      edit.putBoolean(context.getString(R.string.use_scrolling_uri), true);
    }
    edit.putString(mContext.getString(R.string.date_display_uri), context.getResources().getString(R.string.array_day_date_row));
    edit.putInt(mContext.getString(R.string.row_header_transparency_uri), 0);
    edit.putBoolean(mContext.getString(R.string.use_global_color_symbol_uri), true);
    edit.putInt(context.getString(R.string.global_color_symbol_uri), 7);
    edit.putString("event_text_style", "0");
    edit.putString("allday_event_text_style", "0");
    edit.putString("row_time_text_style", "1");
    edit.putBoolean("row_time_text_enabled", true);
    edit.putString("row_date_text_style", "1");
    edit.putBoolean("row_date_text_enabled", true);

    edit.putBoolean(mContext.getString(R.string.use_row_background_skin_uri), false);
    edit.putBoolean(mContext.getString(R.string.use_row_divider_uri), false);
    // commit writes synchronously, so anything reading these preferences later in the same build
    // sees the forced values.
    edit.commit();
    // Assigned after super() returns, so it discards the margin or no-margin container the parent
    // constructor picked.
    views = new RemoteViews(mContext.getPackageName(), R.layout.lockscreen_widget_list_container_with_margin);
  }


  @Override
  public RemoteViews build() {
    // Returns the container as prepared; unlike the configuration builder, nothing is added here.
    return views;
  }

  @Override
  public boolean prepareSample() {
    views.setViewVisibility(R.id.no_calendar, View.GONE);
    views.setViewVisibility(R.id.row_container_background_port, View.GONE);
    views.setViewVisibility(R.id.row_container_background_land, View.GONE);
    return true;
  }

  @Override
  public boolean prepare() {
    views.setViewVisibility(R.id.no_calendar, View.GONE);
    views.setViewVisibility(R.id.row_container_background_port, View.GONE);
    views.setViewVisibility(R.id.row_container_background_land, View.GONE);
    return true;
  }


}
