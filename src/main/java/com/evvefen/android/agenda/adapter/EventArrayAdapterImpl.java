package com.evvefen.android.agenda.adapter;

import android.content.Context;

import com.evvefen.android.domain.DateRow;

import java.util.List;

/**
 * Concrete adapter that adds nothing; all behaviour comes from EventArrayAdapter.
 */
public class EventArrayAdapterImpl extends EventArrayAdapter {

    /**
     * Constructor
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     * @param objects  The objects to represent in the ListView.
     */
    public EventArrayAdapterImpl(Context context, int resource, List<DateRow> objects) {
        super(context, resource, objects);
    }
}
