/*
 * Feeds a sectioned, paged list of DateRows. The rows live in an AgendaActivityEventArrayAdapter,
 * and a DateRowCalculator maps each list position to an event row (type 1), an add item (type 2)
 * or a day header (type 0). Page 0 loads synchronously from a look-behind window. Later pages run
 * fetchRows in an AsyncTask starting a day before the last loaded row. New rows are then appended,
 * positions are recalculated from the first new index, and paging is told whether more may follow.
 * Headers show their section's start time as a date, or the tasks label when that time is 0.
 */
package com.evvefen.android.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvefen.android.agenda.RowLoader;
import com.evvefen.android.agenda.adapter.DateRowCalculator;
import com.evvefen.android.agenda.adapter.EventArrayAdapter;
import com.evvefen.android.agenda.model.RowFilter;
import com.evvefen.android.agenda.model.SortFlags;
import com.evvefen.android.domain.DateRow;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.obvator.icsbot.R;

/**
 * Adapter to manage events within a day. 
 *
 */
public class  EventDayAdapter extends AmazingAdapter {
	private final String TAG = getClass().getSimpleName();
	private final LayoutInflater mInflater;
	private final EventArrayAdapter mEventArrayAdapter;
	private final Context mContext;
	private RowLoader mRowLoader;
	protected Time mTime;
	DateRowCalculator mDateRowCalculator;
	OnHeaderClickListener mOnHeaderClickedListener;
	private SharedPreferences mAgendaPreferences;
	/**
	 * At most one page load is kept; a new page request or reset() cancels the previous one before
	 * its result is applied.
	 */
	private AsyncTask<Long, Void, List<DateRow>> backgroundTask;
	private int mEventLookBehind;

	/** Whether to show deadline-less tasks */
	private boolean mNoDeadlineTasks;

	public EventDayAdapter(Context context, List<DateRow> eventObjects, RowLoader rowLoader, 
			SharedPreferences agendaPrefs, SharedPreferences activePreferences) {
		mContext = context;
		mEventArrayAdapter = new AgendaActivityEventArrayAdapter(context, eventObjects, activePreferences);

		this.mRowLoader = rowLoader;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mAgendaPreferences = agendaPrefs;
		
		// The look-behind is stored as a day-count string with a default of "14", and parseInt
		// throws on a non-numeric value. The 24L keeps the product in long: 14 days gives
		// 1,209,600,000 ms before now.
		String eventLookBehindText = activePreferences.getString(mContext.getString(R.string.past_refresh_uri), "14");
		this.mEventLookBehind = Integer.parseInt(eventLookBehindText);
		long lookBackDate = System.currentTimeMillis() - mEventLookBehind * 24L * 60 * 60 * 1000;
		this.mDateRowCalculator = new DateRowCalculator(mEventArrayAdapter, agendaPrefs, lookBackDate);

		this.mTime = new Time();
		mTime.set(System.currentTimeMillis());

		this.mNoDeadlineTasks = activePreferences.getBoolean(mContext.getString(R.string.show_tasks_with_no_date_uri), true);
	}

	@Override
	public int getCount() {
		return mDateRowCalculator.getRowInfoCount();
	}

	@Override
	public Object getItem(int position) {
		DateRowCalculator.RowInfo rowInfoItem = mDateRowCalculator.getRowInfoItem(position);
		// Add items (type 2) have no backing DateRow, so the RowInfo itself is returned; other
		// types return the row at mAdapterPosition.
		return (rowInfoItem.mType != 2) ? mEventArrayAdapter.getItem(rowInfoItem.mAdapterPosition)
				: rowInfoItem;
	}

	@Override
	public long getItemId(int position) {
		// Positions past the end fall back to the id of the last mapped row.
		if (position >= mDateRowCalculator.getRowInfoCount()) {
			return mEventArrayAdapter.getItemId(mDateRowCalculator.getRowInfoItem(mDateRowCalculator.getRowInfoCount()-1).mAdapterPosition);
		} else {
			return mEventArrayAdapter.getItemId(mDateRowCalculator.getRowInfoItem(position).mAdapterPosition);
		}
	}

	public Object getSectionHeader(int position) {
		int section = getSectionForPosition(position);
		DateRowCalculator.HeaderInfo headerInfoItem = mDateRowCalculator.getHeaderInfoItem(section);
		return headerInfoItem;
	}

	public void calculateRows(int position) {
		mDateRowCalculator.calculateRows(position);
	}

	/**
	 * Compares Julian days using the given time's gmtoff, and returns at once on an exact match.
	 * Otherwise the nearest header wins, with the earlier header winning ties because the
	 * comparison is strict. Example: target day 100 and headers on days 97, 102 and 103 give
	 * distances 3, 2 and 3, so the day 102 header's start position is returned.
	 */
	public int findDayPositionNearestTime(Time time) {
		long millis = time.toMillis(false);
		int julianDay = Time.getJulianDay(millis, time.gmtoff);

		int closestDayPosition = 1000;
		int pos = 0;
		int headersCount = mDateRowCalculator.getHeaderInfoCount();
		for (int i=0;i<headersCount;i++) {
			DateRowCalculator.HeaderInfo row = mDateRowCalculator.getHeaderInfoItem(i);
			int mStartDay = Time.getJulianDay(row.mStartTime, time.gmtoff);
			int dayDistance = Math.abs(julianDay - mStartDay);
			if (dayDistance==0) {
				return mDateRowCalculator.getHeaderInfoItem(i).mPositionForSectionStart;
			} else if (dayDistance < closestDayPosition) {
				closestDayPosition = dayDistance;
				pos = i;
			}
		}
		return mDateRowCalculator.getHeaderInfoItem(pos).mPositionForSectionStart;
	}

	/**
	 * Force an update.
	 */
	public  void reset() {
		if (backgroundTask!=null) {
			// cancel(false) lets a running fetch finish, but AsyncTask then skips onPostExecute,
			// so its rows are never added.
			backgroundTask.cancel(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Toggle values 1, 2 and 3 select events, tasks or birthdays alone; any other value, including
	 * the default 0, selects all three.
	 */
	private EnumSet<RowFilter> createRowFilter() {
		EnumSet<RowFilter> rowFilter = EnumSet.noneOf(RowFilter.class); 
		final int showToggle = mAgendaPreferences.getInt("toggle_contents", 0); 
		if (showToggle == 1) {
			rowFilter.add(RowFilter.SHOW_EVENTS);
		} else if (showToggle == 2) {					
			rowFilter.add(RowFilter.SHOW_TASKS);
		} else if (showToggle == 3) {
			rowFilter.add(RowFilter.SHOW_BIRTHDAYS);
		} else {
			rowFilter.addAll(EnumSet.of(RowFilter.SHOW_EVENTS,RowFilter.SHOW_TASKS,RowFilter.SHOW_BIRTHDAYS));
		}
		return rowFilter;
	}

	private long initWindow(){
		long startTime = System.currentTimeMillis();

		boolean mPicking = false;
		// With mPicking fixed to false, the start always moves back by the look-behind days.
		if (!mPicking) {
			startTime -= mEventLookBehind * 24L * 60 * 60 * 1000;
		}
		return startTime;
	}

	private List<DateRow> fetchRows(long startTime){
		// The window ends one week after now when the start is in the past, otherwise one week
		// after the start. 604,800,000 ms fits in an int. Example: a start 14 days back gives a
		// window from start+1 to now plus 7 days.
		long endTime = startTime < System.currentTimeMillis() ? System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000 : startTime + 7 * 24 * 60 * 60 * 1000;		

		EnumSet<RowFilter> rowFilter = createRowFilter();
		if (mNoDeadlineTasks) { rowFilter.add(RowFilter.NO_DEADLINE_TASKS); }
		EnumSet<SortFlags> sortFlags = EnumSet.noneOf(SortFlags.class);

		final long start = System.currentTimeMillis();

		List<DateRow> rows = mRowLoader.getRowsForTimePeriod( startTime + 1, endTime, null , rowFilter, sortFlags);

		int pageCount = 0;

		// remove all rows that are already in the adapter
		for(Iterator<DateRow> itr = rows.iterator(); itr.hasNext();){
			final DateRow current = itr.next();
			if(mEventArrayAdapter.contains(current))
				itr.remove();
		}

		// look further ahead, a week at a time, until something is found
		while (rows.size() < 1 && pageCount < 10) {
			long newStartTime = endTime;
			endTime = endTime + 7 * 24 * 60 * 60 * 1000;
			rows = mRowLoader.getRowsForTimePeriod( newStartTime, endTime, null , rowFilter, sortFlags);
			pageCount++;
		}

		// Rows found by the look-ahead loop have not been deduplicated yet. Filtering them can
		// still leave an empty list.
		if(pageCount > 0){
			for(Iterator<DateRow> itr = rows.iterator(); itr.hasNext();){
				final DateRow current = itr.next();
				if(mEventArrayAdapter.contains(current))
					itr.remove();
			}
		}

		Log.d(TAG, "fetch rows:"+(System.currentTimeMillis()-start));

		return rows;
	}

	@Override
	protected void onNextPageRequested(int page) {

		// The first page runs on the caller's thread and builds the whole position map from index
		// 0, and the list is notified only if rows were found.
		if(page == 0){
			// fetch some rows for initial fetch
			long startTime = initWindow();
			List<DateRow> rows = fetchRows(startTime);

			if(rows.size() > 0){
				mEventArrayAdapter.addAll(rows);
				calculateRows(0);
				notifyDataSetChanged();
			}
		}else{ 

			if(backgroundTask!=null){
				backgroundTask.cancel(false);
			}
			if(mEventArrayAdapter.getCount() > 0){
				// Starting one day before the last row's date refetches rows sharing that day, and
				// fetchRows then drops them as already present.
				long startTime = mEventArrayAdapter.getItem(mEventArrayAdapter.getCount() - 1).date - DateUtils.DAY_IN_MILLIS;
				backgroundTask = new AsyncTask<Long, Void, List<DateRow>>(){

					@Override
					protected List<DateRow> doInBackground(Long... start) {
						long startTime = start[0];				
						return fetchRows(startTime);
					}

					@Override
					protected void onPostExecute(List<DateRow> rows) {
						if(!isCancelled()){
							final long t1 = System.currentTimeMillis();
							// startPos is taken before addAll, so calculateRows only extends the
							// map from the first new row.
							int startPos = mEventArrayAdapter.getCount();
							boolean recalculate = false;
							if(rows.size() > 0){
								mEventArrayAdapter.addAll(rows);
								mEventArrayAdapter.notifyDataSetChanged();
								if(startPos < mEventArrayAdapter.getCount()){
									calculateRows(startPos);
									recalculate = true;
								}
								Log.d(TAG, "process rows:"+(System.currentTimeMillis()-t1));

								nextPage();
								notifyDataSetChanged();
							}

							// recalculate is true only when the count grew. An empty or fully
							// duplicate page calls notifyNoMorePages, which ends paging.
							if(recalculate)	notifyMayHaveMorePages();
							else notifyNoMorePages();


							Log.d(TAG, "page load finished:"+page);
						}
					}	
				};

				backgroundTask.execute(startTime);

			}
		}		
	}

	public interface OnHeaderClickListener {
		void onHeaderClick(View header, int position);
	}

	/**
	 * Listener that will be called when the user clicks on the section header.
	 * 
	 * @param onHeaderClickedListener
	 */
	public void setOnHeaderClickedListener(
			OnHeaderClickListener onHeaderClickedListener) {
		mOnHeaderClickedListener = onHeaderClickedListener;
	}

	@Override
	public View getAmazingView(int position, View convertView,
			ViewGroup parent) {
		DateRowCalculator.RowInfo row = mDateRowCalculator.getRowInfoItem(position);
		View view;
		// Event rows reuse the event adapter's view recycling, while add and header rows are
		// inflated fresh each time and ignore convertView. Any other type throws.
		if (row.mType == 1) {
			view = mEventArrayAdapter.getView(row.mAdapterPosition,
					convertView, parent);
		} else if (row.mType == 2) {
			view = mInflater
					.inflate(R.layout.agendaactivity_list_item_add, parent,
							false);
		} else if (row.mType == 0){
			view = mInflater.inflate(R.layout.agendaactivity_list_item_header, parent, false);
		} else {
			throw new IllegalStateException("Unknown event type:" + row.mType);
		}
		return view;
	}

	@Override
	protected void bindSectionHeader(final View view, final int position, final boolean displaySectionHeader) {
		TextView textView = (TextView) view.findViewById(R.id.day_header_row_text);
		textView.setId(R.id.day_header_row_text);
		if(displaySectionHeader){
			// The header text comes from the row's section, and a section index beyond the header
			// count leaves the view unchanged. A start time of 0 gets the tasks label instead of a
			// date.
			int i = mDateRowCalculator.getRowInfoItem(position).mRowSection;
			if (i < mDateRowCalculator.getHeaderInfoCount()) {
				final DateRowCalculator.HeaderInfo item = mDateRowCalculator.getHeaderInfoItem(i);
				textView.setVisibility(View.VISIBLE);
				int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR;
				if (item.mStartTime == 0) {
					textView.setText(mContext.getApplicationContext().getString(R.string.tasks));
				} else {
					textView.setText(DateUtils.formatDateRange(mContext, item.mStartTime,item.mStartTime, flags));
				}	
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click is forwarded with the bound position only when a listener has
						// been set.
						if (mOnHeaderClickedListener != null) {
							mOnHeaderClickedListener.onHeaderClick(v, position);
						}
					}
				});
			}
		}else {
			textView.setVisibility(View.GONE);
		}

	}

	@Override
	public void configurePinnedHeader(View header, int pos, int alpha) {


		int sectionForPosition;
		// A position past the end uses the last row's section, so the pinned header keeps showing
		// the final day.
		if (pos >= mDateRowCalculator.getRowInfoCount()) {
			sectionForPosition = mDateRowCalculator.getRowInfoItem(mDateRowCalculator.getRowInfoCount()-1).mRowSection;
		} else {
			sectionForPosition = mDateRowCalculator.getRowInfoItem(pos).mRowSection;
		}

		DateRowCalculator.HeaderInfo scrollerRow = mDateRowCalculator.getHeaderInfoItem(sectionForPosition);
		TextView textView = (TextView) header.findViewById(R.id.day_header_row_text);
		int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR;
		if (scrollerRow.mStartTime == 0) {
			textView.setText(mContext.getApplicationContext().getString(R.string.tasks));
		} else {
			textView.setText(DateUtils.formatDateRange(mContext, scrollerRow.mStartTime, scrollerRow.mStartTime, flags));
		}
	}

	@Override
	public int getPositionForSection(int section) {
		// Clamps the section into the header range, so section 7 with 5 headers maps to section 4.
		if (section<0) { section = 0;}
		if (section >= mDateRowCalculator.getHeaderInfoCount()) { section = mDateRowCalculator.getHeaderInfoCount()-1;}
		return mDateRowCalculator.getHeaderInfoItem(section).mPositionForSectionStart;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position >= mDateRowCalculator.getRowInfoCount()) {
			return mDateRowCalculator.getRowInfoItem(mDateRowCalculator.getRowInfoCount()-1).mRowSection;
		} else {
			return mDateRowCalculator.getRowInfoItem(position).mRowSection;
		}
	}

	@Override
	public Object[] getSections() {
		return mDateRowCalculator.getHeaders();
	}
}
