package com.evvefen.android.agenda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.evvefen.android.agenda.R;
import com.evvefen.android.agenda.view.CheckableRelativeLayout;
import com.evvefen.android.provider.calendar.model.UserCalendar;

import java.util.List;

/**
 * Adapter that shows the user's calendars as checkable rows with their title
 * and color.
 */
public class CalendarAdapter extends ArrayAdapter<UserCalendar> {
    private static final String TAG = "CalendarAdapter";
    LayoutInflater mLayoutInflater;


    /**
     * Constructs a new <code>ArrayAdapter</code> for the user's calendars.
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file containing a layout to use when
     *                 instantiating views.
     * @param id       The id of the TextView within the layout resource to be populated
     * @param calendars A list of UserCalendar objects to represent the data.
     */
    public CalendarAdapter(final Context context, final int resource, final int id,
                           final List<UserCalendar> calendars) {
        // The id names the TextView that ArrayAdapter fills by default. getView below inflates and
        // fills its own rows, so this id and the resource are not used for display.
        super(context, resource, id, calendars);
        mLayoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // The root of calendar_list_item must be a CheckableRelativeLayout, or this cast throws
        // ClassCastException.
        final CheckableRelativeLayout v = (CheckableRelativeLayout) mLayoutInflater.inflate(R.layout.calendar_list_item, null);
        UserCalendar userCalendar = getItem(position);
        // The layout must contain a CheckedTextView with id android.R.id.text1.
        CheckedTextView calendarName = (CheckedTextView) v.findViewById(android.R.id.text1);
        calendarName.setText(userCalendar.getTitle());

        ImageView color = (ImageView) v.findViewById(R.id.calendar_color);
        // The calendar color is applied as an ARGB int without changes.
        color.setBackgroundColor(userCalendar.getColor());

        return v;
    }
}
