/*
 * Keeps the agenda's DateRow list behind an ArrayAdapter, adds batches of rows with or without
 * dropping ones already present, and finds the nearest earlier single-day row. Rows added to
 * mDateRows appear through the adapter's getItem and getCount, and each add calls
 * notifyDataSetChanged.
 */
package com.evvefen.android.agenda.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.provider.calendar.model.Event;

import java.util.Iterator;
import java.util.List;

public abstract class EventArrayAdapter extends ArrayAdapter<DateRow> {
    private final String TAG = getClass().getSimpleName();
    private List<DateRow> mDateRows;

    public EventArrayAdapter(Context context, int layoutResourceId, List<DateRow> objects) {
        super(context, layoutResourceId, objects);
        // Holds the same list handed to the superclass, so adding here changes what the adapter
        // shows.
        mDateRows = objects;
    }

    public boolean contains(DateRow dateRow) {
        return mDateRows.contains(dateRow);
    }

    /**
     * Adds all {@link DateRow}s except duplicates
     */
    public void addAllNoDuplicates(List<DateRow> dates) {

        // Filter out any existing rows
        Iterator<DateRow> i = dates.iterator();
        // Removes matches from the caller's list itself; duplicates inside the new batch are kept.
        while (i.hasNext()) {
            DateRow row = i.next();
            if (contains(row)) {
                i.remove();
            }
        }

        mDateRows.addAll(dates);
        notifyDataSetChanged();
    }

    /**
     * Adds all {@link DateRow}s even if duplicates
     */
    public void addAll(List<DateRow> dates) {

        mDateRows.addAll(dates);
        notifyDataSetChanged();
    }

    public int getPreviousSingleDayPosition(int checkedPosition) {

        if (checkedPosition == 0) {
            return 0;
        }

        if (checkedPosition >= mDateRows.size()) {
            return mDateRows.size();
        }

        // Walks backward, returning the first non-event row or one-day event; index 0 is never
        // tested and is the fallback.
        for (int i = checkedPosition; i > 0; i--) {
            if (mDateRows.get(i).type == RowType.EVENT) {
                Event event = (Event) mDateRows.get(i);
                if (event.endDay == event.startDay) {
                    System.out.println("result:" + i);
                    return i;
                }
            } else {
                return i;
            }

        }
        return 0;

    }

}
