/*
 * Loads DueToday tasks from their content provider and maps each row to a DueTodayTask. getTasks
 * runs one unfiltered query and passes the cursor to getAllTasks, or, when lists are selected, to
 * getTasksFromLists, which keeps rows whose list id column matches. The cursor is closed in
 * finally, and clearNoDeadline trims the result.
 */
package com.evvefen.android.provider.task.service.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.service.TaskProviderService;
import com.evvefen.android.provider.task.R;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.impl.DueTodayTask;

import java.util.ArrayList;
import java.util.List;

public class DueTodayTaskProviderService extends TaskProviderService {

	private static final String TAG = DueTodayTaskProviderService.class.getName();

	/**
	 * Column positions in the provider's projection; both task-building loops read the cursor by
	 * these indices.
	 */
	private static final int ID_INDEX = 0;
	private static final int NAME_INDEX = 1;
	private static final int START_DATE_INDEX = 2;
	private static final int END_DATE_INDEX = 3;
	private static final int PRIORITY_INDEX = 4;
	private static final int LIST_ID_INDEX = 5;
	private static final int SUBTASK_PARENT_INDEX = 6;
	private static final int SUBTASK_LEVEL_INDEX = 7;
	private static final int COLOR_INDEX = 7;
	
	public DueTodayTaskProviderService(Context context) {
		super(context);
	}

	@Override
	public List<DateRow> getTasks(String[] lists) {
		List<DateRow> tasks = new ArrayList<DateRow>();

		Uri.Builder builder = Uri.parse(getTaskProvider().getProviderUri()).buildUpon();
		Cursor cursor = getContentResolver().query(builder.build(), getTaskProvider().getProjection(), null, null, null);

		try {
			// A null cursor skips both branches and leaves an empty list; an exception while
			// building discards that batch, because addAll is not reached.
			if (cursor != null && lists != null && lists.length > 0) {
				tasks.addAll(getTasksFromLists(cursor, lists));				
			} else if (cursor != null) {
				tasks.addAll(getAllTasks(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}		        
		
		clearNoDeadline(tasks);
		
        return tasks;
	}

	@Override
	protected TaskProvider getTaskProvider() {
		return TaskProvider.DUE_TODAY;
	}

	
	
	private List<DateRow> getAllTasks(Cursor cursor) {
		List<DateRow> tasks = new ArrayList<DateRow>();
		
		while (cursor.moveToNext()) {

			// Logs the name of every row read, at debug level.
			Log.d(TAG, "adding:" + cursor.getString(NAME_INDEX));

			// Create the task
			DueTodayTask task = new DueTodayTask(
					cursor.getString(NAME_INDEX),
					cursor.getInt(COLOR_INDEX),
					cursor.getInt(PRIORITY_INDEX),
					cursor.getLong(END_DATE_INDEX),
					cursor.getLong(START_DATE_INDEX),
					cursor.getInt(ID_INDEX),
					cursor.getInt(LIST_ID_INDEX),
					cursor.getInt(SUBTASK_PARENT_INDEX), 
					cursor.getInt(SUBTASK_LEVEL_INDEX));

			tasks.add(task);			
		}
		
		return tasks;
	}
	
	
	
	
	public List<DateRow> getTasksFromLists(Cursor cursor, String[] lists) {
		
		List<DateRow> tasks = new ArrayList<DateRow>();
		
		// noTag is set when the selection includes the no_tag string, which admits tasks whose
		// list id column is empty.
		boolean noTag = false;
		List<String> listNames = new ArrayList<String>();
		for (String list : lists) {
			listNames.add(list);
			
			// Get out the 'no tag' option
			if (list.equals(getContext().getString(R.string.no_tag))) {
				noTag = true;
			}			
		}

		while (cursor != null && cursor.moveToNext()) {
			if (listNames.size() > 0) {

				// Create the task
				DueTodayTask task = new DueTodayTask(
						cursor.getString(NAME_INDEX),
						cursor.getInt(COLOR_INDEX),
						cursor.getInt(PRIORITY_INDEX),
						cursor.getLong(END_DATE_INDEX),
						cursor.getLong(START_DATE_INDEX),
						cursor.getInt(ID_INDEX),
						cursor.getInt(LIST_ID_INDEX),
						cursor.getInt(SUBTASK_PARENT_INDEX), 
						cursor.getInt(SUBTASK_LEVEL_INDEX));
								
				// Process the current task tags
				String currentTaskTagsRaw = cursor.getString(LIST_ID_INDEX);
				if (TextUtils.isEmpty(currentTaskTagsRaw)) {
					if (noTag) {
						tasks.add(task);
					}
					continue;
				}

				// The list id column can hold several ids joined by '|': "3|7" with "7" selected
				// splits into 3 and 7, and the task is kept.
				String currentTaskTags[] = currentTaskTagsRaw.split("\\|");

				// The loop does not stop at the first match; one match is enough to add the task
				// once.
				boolean found = false;
				for (String currentTag : currentTaskTags) {
					if (listNames.contains(currentTag)) {
						found = true;
					}
				}

				if (found) {
					tasks.add(task);
				}
			}
		}

		return tasks;
	}
	
	
}
