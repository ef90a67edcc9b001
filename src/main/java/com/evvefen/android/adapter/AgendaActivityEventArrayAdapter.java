/*
 * Renders each DateRow as an event row with a title, an optional time line and a strip tinted with
 * the row's color. The formatter is built from the parent settings passed in, and row views are
 * reused through a ViewHolder kept in each view's tag.
 */
package com.evvefen.android.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvefen.android.agenda.adapter.EventArrayAdapter;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.util.AgendaActivityEventFormatter;

import java.util.List;

import org.obvator.icsbot.R;

public class AgendaActivityEventArrayAdapter extends EventArrayAdapter {

	AgendaActivityEventFormatter mAgendaActivityEventFormatter;
	private final LayoutInflater mInflater;

	public AgendaActivityEventArrayAdapter(Context context, List<DateRow> objects, SharedPreferences parentsSettings) {
		super(context, R.layout.agendaactivity_list_item_event, objects);
		mAgendaActivityEventFormatter = new AgendaActivityEventFormatter(context, parentsSettings);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder; 
		// One timestamp per row, so the time text and the title description are both computed
		// against the same instant.
		long now = System.currentTimeMillis();
		DateRow row = getItem(position);

		View eventRowView = convertView;
		// A recycled view without a holder tag is inflated fresh instead of cast, and the three
		// view lookups then happen once per inflation rather than on every bind.
		if ((convertView == null) || (convertView.getTag() == null)) {			
			holder = new ViewHolder();
			eventRowView = mInflater.inflate(R.layout.agendaactivity_list_item_event, parent, false);
			holder.titleView = (TextView) eventRowView.findViewById(R.id.event_row_text);
			holder.timeView = (TextView) eventRowView.findViewById(R.id.event_row_time);
			holder.eventRowColor = (TextView) eventRowView.findViewById(R.id.event_row_color);
			eventRowView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();				
		}

		CharSequence timeString = mAgendaActivityEventFormatter.getTime(row, now, true, true);
		// An empty time string hides the time view with GONE so it takes no space. VISIBLE must be
		// set again in the other branch because a recycled view may have been hidden for an
		// earlier row.
		if (timeString.length() > 0){
			holder.timeView.setText(timeString);
			holder.timeView.setVisibility(View.VISIBLE);
		}else{
			holder.timeView.setVisibility(View.GONE);
		}

		holder.titleView.setText(mAgendaActivityEventFormatter.createRowTimeDescription(row, now, true, true));

		holder.eventRowColor.setBackgroundColor(row.color);

		return eventRowView;
	}

	private static class ViewHolder {
		TextView titleView;
		TextView eventRowColor;
		TextView timeView;
	}
}
