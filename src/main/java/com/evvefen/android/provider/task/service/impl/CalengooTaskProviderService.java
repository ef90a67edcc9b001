/*
 * Reads Calengoo tasks through its content provider and turns each row into a CalengooTask for the
 * agenda. getTasks builds one query that leaves out completed rows, and also undated rows when
 * undated tasks are turned off. It then hands the cursor to getAllTasks when no lists are chosen,
 * or to getTasksFromLists to keep only rows whose list id was selected. Due dates come back as
 * digit strings and decodeDate turns them into milliseconds.
 */
package com.evvefen.android.provider.task.service.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.service.TaskProviderService;
import com.evvefen.android.provider.task.R;
import com.evvefen.android.provider.task.Task;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.impl.CalengooTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalengooTaskProviderService extends TaskProviderService {

	private static final String TAG = CalengooTaskProviderService.class.getName();

	/**
	 * Column positions in the projection the provider returns; the cursor is read by these
	 * indices, so they must follow that projection's order.
	 */
	private static final int ID_INDEX = 0;
	private static final int COMPLETED_INDEX = 1;
	private static final int NAME_INDEX = 2;
	private static final int NOTES_INDEX = 3;
	private static final int DATE_INDEX = 4;
	private static final int LIST_ID_INDEX = 5;
	private static final int INDENT_INDEX = 6;
	private static final int PARENT_INDEX = 7;
	
	public CalengooTaskProviderService(Context context) {
		super(context);
	}

	/**
	 * Parses a due date string of four year digits, two month digits (1-12) and the remaining
	 * digits as the day into local milliseconds; null or one-character strings give 0.
	 */
	private long decodeDate(String date) {

		long currentTime = 0;
		
		if (date != null && date.length() > 1) {
			
	    	Time time = new Time();
	    	time.year = Integer.parseInt(date.substring(0, 4));
	    	time.month = Integer.parseInt(date.substring(4, 6)) - 1; // month is
																	// from
																	// 0-11.
	    	time.monthDay = Integer.parseInt(date.substring(6,date.length()));
	    	currentTime = time.toMillis(true);

		}
		
		return currentTime;
	}


	@Override
	public List<DateRow> getTasks(String[] lists) {
		List<DateRow> tasks = new ArrayList<DateRow>();

		StringBuilder whereString = new StringBuilder();

		// Don't show completed tasks
		whereString.append(" completed = ? ");

		// If we are not using undated tasks, add that to the where clause
		if (!useNoDateTasks()) {
			whereString.append("  AND dueDate > 0 ");
		}
		
		Uri.Builder builder = Uri
				.parse(getTaskProvider().getProviderUri()).buildUpon();
		// The " completed = ? " placeholder is bound to "0" here, so only rows whose completed
		// column is 0 come back.
		Cursor cursor = getContentResolver().query(builder.build(),
				getTaskProvider().getProjection(), whereString.toString(),
				new String[] { "0" }, null);
		
		try {
			// A null cursor gives an empty list, and an exception while building either list adds
			// nothing because addAll is never reached.
			if (cursor != null && lists != null && lists.length > 0) {
				tasks.addAll(getTasksFromLists(cursor, lists));				
			} else if (cursor != null) {
				tasks.addAll(getAllTasks(cursor));
			}
		} catch (Exception e) {
			Log.d(TAG, "Could not fetch Calengoo tasks");
		} finally {
			if (cursor != null)
				cursor.close();
		}		
		
		return tasks;
	}

	
	private List<DateRow> getAllTasks(Cursor cursor) {
		List<DateRow> tasks = new ArrayList<DateRow>();
		
		while (cursor.moveToNext()) {
			
			// Check to see if the task is completed (do not return those)
    		if (cursor.getInt(COMPLETED_INDEX) == 0) {				
    	    	// Completed rows are skipped again here, so the completed flag passed below is
    	    	// false for every task built.
    	    	CalengooTask task = new CalengooTask(
    	    			cursor.getString(NAME_INDEX),
    	    			getColor(),
    	    			decodeDate(cursor.getString(DATE_INDEX)),
    	    			cursor.getInt(ID_INDEX),
    	    			cursor.getInt(COMPLETED_INDEX) != 0,
    	    			cursor.getString(NOTES_INDEX));	
    	    	
    	    	tasks.add(task);
    		}
			
		}
		
		return tasks;
	}
	
	@Override
	protected TaskProvider getTaskProvider() {	
		return TaskProvider.CALENGOO;
	}
		
	public ArrayList<DateRow> getTasksFromLists(Cursor cursor, String[] lists) {
		
		ArrayList<DateRow> tasks = new ArrayList<DateRow>();
		
		List<String> listNames = new ArrayList<String>(Arrays.asList(lists));
		// Choosing the no_tag entry lets tasks without a list id through.
		boolean noTag = listNames.contains(getContext().getString(R.string.no_tag));

		while (cursor.moveToNext()) {
			if (listNames.size() > 0) {

				// Create the task
				Task task = new CalengooTask(
						cursor.getString(NAME_INDEX),
						getColor(),
						decodeDate(cursor.getString(DATE_INDEX)),
						cursor.getInt(ID_INDEX),
						cursor.getInt(COMPLETED_INDEX) != 0,
						cursor.getString(NOTES_INDEX));

				String currentTaskListId = cursor.getString(LIST_ID_INDEX);

				// If there is no list id, only keep it when 'no tag' is selected
				if (TextUtils.isEmpty(currentTaskListId)) {
					if (!noTag) {
						continue;
					}
					tasks.add(task);
				} 
				
				// If the task is not checked and has a list name, go ahead and add it
				if (cursor.getInt(COMPLETED_INDEX) == 0
						&& listNames.contains(currentTaskListId)) {
					// Tasks with a list id are kept only while uncompleted and when that id
					// appears among the selected list names.
					tasks.add(task);
				}
			}		
		}

		return tasks;
	}	
}
