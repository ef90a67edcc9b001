/*
 * Maps each DateRow to one cursor row for the LiveView column set, matching columns by name so any
 * projection order works. Date and time text come from an IconEventFormatter built for this widget
 * id, and click URIs come from the inherited getRowClick. An exception while filling ends the
 * loop, but the rows added so far are still returned.
 */
package com.fenrevel.agenda.scrolling;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.Spannable;
import android.util.Log;

import com.evvefen.android.domain.DateRow;
import com.fenrevel.agenda.layout.format.IconEventFormatter;
import com.fenrevel.agenda.provider.ScrollingInlineDataProvider.LiveViewColumns;

import java.util.List;

public class LiveViewCursorMap extends AbstractScrollingCursorMap {
  
  IconEventFormatter mFormatter;

  public LiveViewCursorMap(Context context, SharedPreferences preferences, int appWidgetId, String[] mProjection) {
    super(context, preferences, appWidgetId, mProjection);
    mFormatter = new IconEventFormatter(mContext, this.getAppWidgetId());
  }

  @Override
  public Cursor loadCursor(List<DateRow> rows) {
    long dt = System.currentTimeMillis();
    ScrollingWidgetMatrixCursor ret = new ScrollingWidgetMatrixCursor(mProjection);
    try {
      // Any exception aborts the remaining rows; the partly filled cursor is still returned after
      // the stack trace.
      for (int j = 0; j < rows.size(); j++) {
        Object[] values = new Object[mProjection.length];
        DateRow row =  rows.get(j);
        int i = 0;
        int count = mProjection.length;
        for (; i < count; i++) {
          String name = mProjection[i];
          // Each projection name is compared against the LiveViewColumns constants; a name
          // matching none of them leaves its slot null.
          if (LiveViewColumns._ID.toString().equals(name)) {
            values[i] = row.id;
          }
          else if (LiveViewColumns.DESCRIPTION.toString().equals(name)) {
            values[i] = row.description;
          }
          else if (LiveViewColumns.DATE.toString().equals(name)) {
            values[i] = getDate(row);
          }
          else if (LiveViewColumns.TIME.toString().equals(name)) {
            values[i] = getTime(row);
          }
          else if (LiveViewColumns.COLOR.toString().equals(name)) {
            values[i] = row.color;
          }
          else if (LiveViewColumns.INTENT.toString().equals(name)) {
            // Holds the base class's intent URI string, or null when the row has no click intent.
            values[i] = getRowClick(row);
          }
        }
        ret.addRow(values);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Logs the elapsed milliseconds since dt, the start of loadCursor.
    Log.d(TAG, "query data refreshed in " + (System.currentTimeMillis() - dt) + "ms");
    return ret;
  }

  private String getDate(DateRow row) {
    // Icon-style date text for the row's date, delegated to the formatter.
    return mFormatter.getIconDate(row.date);
  }
  
  private CharSequence getTime(DateRow row) {
    return mFormatter.getRowTime(row, true, true);
  }
  
  private Spannable getDescription(DateRow row) {
    return mFormatter.createRowTimeDescription(row, mNow, true, true);
  }

}
