/*
 * Reuses the agenda list, but turns every item tap, long press and swipe into a choose intent for
 * the touched row. The intent is tagged with the widget id and sent through performIntent. Loading
 * works as in the base fragment.
 */
package com.evvefen.android.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.BaseAdapter;

import com.evvefen.android.adapter.DateRowAsyncLoader;
import com.evvefen.android.domain.DateRow;

/**
 * Fragment for returning the values in an event to a calling app.
 */
public class AgendaPickerFragment extends AgendaFragment {

    public static AgendaPickerFragment getInstance() {
        AgendaPickerFragment f = new AgendaPickerFragment();
        return f;
    }

    @Override
    protected void resolveItemAction(View view, Object obj, int method) {
        Intent intent;
        // The gesture code is ignored, and the item is cast to DateRow.
        intent = mClickHelper.getChooseIntent((DateRow) obj);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        performIntent(intent);
    }

    @Override
    public Loader<BaseAdapter> onCreateLoader(int id, Bundle args) {
        return new DateRowAsyncLoader(getActivity(), mAppWidgetId, false);
    }

}
