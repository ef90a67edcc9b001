/*
 * Picks the list container for a scrolling widget in the constructor and fills it in prepare or
 * prepareSample. Both run the same steps: header and footer, skin, skin element toggling, hiding
 * the empty-calendar view, then buttons. build returns the views unchanged, so one of the prepare
 * methods must run first for the container to be filled.
 */
package com.fenrevel.agenda.layout.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.fenrevel.agenda.R;
import com.fenrevel.agenda.layout.AppWidgetLayoutBuilder;
import com.fenrevel.agenda.util.HoneycombAPIWrapper;

public class ScrollingAppWidgetLayoutBuilder extends AppWidgetLayoutBuilder {

  private String TAG = "ScrollingAppWidget";

  public ScrollingAppWidgetLayoutBuilder(Context context, int appwidgetId, SharedPreferences prefs) {
    super(context, appwidgetId, prefs);
    // Gives four layouts: margin or none, crossed with the h_ variant for API 11 and up or the
    // older variant below it.
    boolean useMargin = HoneycombAPIWrapper.useMargin(context, appwidgetId);
    if(useMargin){
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        views = new RemoteViews(mContext.getPackageName(), R.layout.h_widget_list_container_with_margin);
      } else {
        views = new RemoteViews(mContext.getPackageName(), R.layout.widget_list_container_with_margin);
      }
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        views = new RemoteViews(mContext.getPackageName(), R.layout.h_widget_list_container_no_margin);
      } else {
        views = new RemoteViews(mContext.getPackageName(), R.layout.widget_list_container_no_margin);
      }
    }
  }


  @Override
  public RemoteViews build() {
    return views;
  }

  @Override
  public boolean prepareSample() {
    // Same sequence as prepare.
    generateHeaderAndFooter();
    setSkin();
    toggleSkinElements();
    views.setViewVisibility(R.id.no_calendar, View.GONE);
    generateButtons();
    return true;
  }

  @Override
  public boolean prepare() {
    generateHeaderAndFooter();
    setSkin();
    toggleSkinElements();
    views.setViewVisibility(R.id.no_calendar, View.GONE);
    generateButtons();
    return true;
  }


}
