/*
 * Maps the gestures on an agenda row (click, long click, left and right swipe) to one of six
 * action codes read from shared preferences, then builds the intent for that code. The four fields
 * are filled once in the constructor, so preference changes apply only to a new helper.
 * Action-specific intents carry the DateRow, and the tapped view's bounds are added when a view is
 * given.
 */
package com.evvefen.android.agenda;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.evvefen.android.domain.DateRow;

public class AgendaActivityClickHelper extends ClickHelper {

    /**
     * These codes are the values stored as strings in the preferences; parsing with
     * Integer.parseInt throws NumberFormatException if a stored value is not numeric.
     */
    public static final int ACTION_SHOW_MENU = 0;
    public static final int ACTION_VIEW_EVENT = 1;
    public static final int ACTION_EDIT_EVENT = 2;
    public static final int ACTION_SHARE_EVENT = 3;
    public static final int ACTION_CHOOSE_EVENT = 4;
    public static final int ACTION_DELETE_EVENT = 5;

    public int eventClickAction;
    public int eventLongClickAction;
    public int eventSwipeLeftAction;
    public int eventSwipeRightAction;

    public AgendaActivityClickHelper(Context context, SharedPreferences prefs) {
        super(context, prefs);
        initializePreferences();
    }

    private void initializePreferences() {
        // The defaults are click 1 (view), long click 0 (show menu), swipe right 2 (edit) and
        // swipe left 3 (share).
        eventClickAction = Integer.parseInt(getPreferences().getString(getContext().getString(R.string.pref_event_click_action_uri), "1"));
        eventLongClickAction = Integer.parseInt(getPreferences().getString(getContext().getString(R.string.pref_event_long_click_action_uri), "0"));
        eventSwipeRightAction = Integer.parseInt(getPreferences().getString(getContext().getString(R.string.pref_swipe_right_action_uri), "2"));
        eventSwipeLeftAction = Integer.parseInt(getPreferences().getString(getContext().getString(R.string.pref_swipe_left_action_uri), "3"));
    }

    public Intent getChooseIntent(final DateRow row) {
        Intent i = new Intent("com.evvefen.android.agenda.ACTION_BROADCAST_EVENT");
        i.putExtra("com.evvefen.android.agenda.EXTRA_DATE_ROW", row);
        return i;
    }

    /**
     * An unknown code such as 9 falls to the default branch, which uses the one-argument
     * getRowClickIntent instead of failing.
     */
    public Intent resolveActivityAction(final View v, final DateRow row, int action) {
        Intent i;
        switch (action) {
            case ACTION_SHOW_MENU:
                i = new Intent("com.evvefen.android.agenda.ACTION_SHOW_MENU");
                break;
            case ACTION_VIEW_EVENT:
                i = getRowClickIntent(row, Intent.ACTION_VIEW);
                break;
            case ACTION_EDIT_EVENT:
                i = getRowClickIntent(row, Intent.ACTION_EDIT);
                break;
            case ACTION_SHARE_EVENT:
                i = getShareIntent(row);
                break;
            case ACTION_CHOOSE_EVENT:
                i = getChooseIntent(row);
                break;
            case ACTION_DELETE_EVENT:
                // Unlike the share and choose intents, this one carries no date row extra.
                i = new Intent(Intent.ACTION_DELETE);
                break;
            default:
                i = getRowClickIntent(row);
        }
        // A null view leaves the intent without source bounds; otherwise the rectangle from
        // getRect is attached so the receiver knows where on screen the gesture happened.
        if (v != null) i.setSourceBounds(getRect(v));
        return i;
    }

    public Intent getShareIntent(DateRow row) {
        Intent i = new Intent("com.evvefen.android.agenda.ACTION_SHARE_EVENT");
        i.putExtra("com.evvefen.android.agenda.EXTRA_DATE_ROW", row);
        return i;
    }

}
