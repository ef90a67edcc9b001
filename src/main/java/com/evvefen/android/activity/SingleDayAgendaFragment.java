/*
 * Shows one day's agenda rows as a list. getInstance puts a copy of the rows into the fragment's
 * arguments bundle as parcelables. onActivityCreated reads them back and wraps them in an
 * AgendaActivityEventArrayAdapter with the host activity's agenda preferences.
 */
package com.evvefen.android.activity;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.evvefen.android.adapter.AgendaActivityEventArrayAdapter;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.util.AAPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one day, as a plain list.
 */
public class SingleDayAgendaFragment extends ListFragment {

    private static final String ARG_ROWS = "rows";

    public static SingleDayAgendaFragment getInstance(List<DateRow> rows, int julianDay) {
        SingleDayAgendaFragment fragment = new SingleDayAgendaFragment();
        Bundle args = new Bundle();
        // The rows are copied into a new ArrayList because the bundle stores an ArrayList of
        // parcelables. Keeping them in the arguments lets the list be rebuilt when the system
        // recreates the fragment.
        args.putParcelableArrayList(ARG_ROWS, new ArrayList<DateRow>(rows));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads back the list that getInstance stored under the same key.
        List<DateRow> rows = getArguments().getParcelableArrayList(ARG_ROWS);
        setListAdapter(new AgendaActivityEventArrayAdapter(getActivity(), rows,
                AAPreferenceUtils.getAgendaPreferences(getActivity())));
    }
}
