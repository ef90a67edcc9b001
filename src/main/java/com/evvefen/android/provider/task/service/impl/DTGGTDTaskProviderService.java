/*
 * Loads tasks from the DTGGTD content provider into DTGGTDTask rows. getTasks asks for every
 * column, then builds either all tasks or only those whose folder id is among the selected lists,
 * or that have no folder when no_tag is chosen. It finally runs clearNoDeadline over the result.
 * The column constants give each field's position in that unprojected cursor.
 */
package com.evvefen.android.provider.task.service.impl;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.service.TaskProviderService;
import com.evvefen.android.provider.task.R;
import com.evvefen.android.provider.task.Task;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.impl.DTGGTDTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DTGGTDTaskProviderService extends TaskProviderService {

	private static final String TAG = "DTGGTDTaskProviderService"; 

	/**
	 * Indices into the cursor returned for a null projection, so they depend on the provider's own
	 * column order.
	 */
	int ID = 0;
	int NAME = 1;
	int DUE_DATE_AND_TIME = 2;
	int PRIORITY = 3;
	int PRIORITY_COLOR  = 4;
	int FOLDER_ID = 5;
	int SUBTASK_PARENT_ID = 6;
	int SUBTASK_LEVEL = 7;
	int IMPORTANCE = 8;
	int IMPORTANCE_COLOR = 9;
	int TAG_ID = 10;
	int NOTE = 11;
	
	public DTGGTDTaskProviderService(Context context) {
		super(context);
	}

	
	@Override
	public List<DateRow> getTasks(String[] lists) {
		
		List<DateRow> tasks = new ArrayList<DateRow>();

		Cursor cursor = null;
		try {
			Uri.Builder builder = Uri
					.parse(getTaskProvider().getProviderUri()).buildUpon();
			// A failed query is printed and leaves cursor null; the later getAllTasks call then
			// loops zero times and returns an empty list.
			cursor = getContentResolver().query(builder.build(),
					null, null, null,
					null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (cursor != null && lists != null && lists.length > 0) {
				tasks.addAll(getTasksFromLists(cursor, lists));				
			} else {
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

	
	private List<DateRow> getAllTasks(Cursor cursor) {

        List<DateRow> tasks = new ArrayList<DateRow>();
        
        while (cursor != null && cursor.moveToNext()) {

        	// Grey fallback used when the stored priority color cannot be parsed.
        	int color = 0xFF444444;
        	try {
        		// The stored int is written as uppercase hex, so 0xFF00FF00 (negative as an int)
        		// becomes "#FF00FF00" and parses as ARGB, while 0 becomes "#0", which parseColor
        		// rejects, and the grey stays.
        		color = Color.parseColor(String.format("#%X", cursor.getInt(PRIORITY_COLOR)));
        	} catch (IllegalArgumentException exception) {
        	}
 
        	// Same hex parsing and grey fallback for the importance color.
        	int importanceColor = 0xFF444444;
        	try {
        		importanceColor = Color.parseColor(String.format("#%X", cursor.getInt(IMPORTANCE_COLOR)));
        	} catch (IllegalArgumentException exception) {
        	}

        	// Create the task
			DTGGTDTask task = new DTGGTDTask(
					cursor.getString(NAME),
					color,
					cursor.getLong(DUE_DATE_AND_TIME),
					cursor.getLong(ID),
					cursor.getLong(SUBTASK_PARENT_ID),
					cursor.getInt(SUBTASK_LEVEL),
					cursor.getString(NOTE),
					cursor.getInt(PRIORITY),
					cursor.getInt(IMPORTANCE),
					importanceColor
					);
			
    		tasks.add(task);		
		}
        
        return tasks;	
	}
	

	public ArrayList<DateRow> getTasksFromLists(Cursor cursor, String[] lists) {

		List<String> listNames = new ArrayList<String>(Arrays.asList(lists));
		boolean noTag = listNames.contains(getContext().getString(R.string.no_tag));

		ArrayList<DateRow> result = new ArrayList<DateRow>();
		while (cursor != null && cursor.moveToNext()) {
			
			if (listNames.size() > 0) {
				// Here both color columns are passed as raw ints, without the hex parsing done in
				// getAllTasks.
				Task task = new DTGGTDTask(cursor.getString(NAME),
						cursor.getInt(PRIORITY_COLOR),
						cursor.getLong(DUE_DATE_AND_TIME), 
						cursor.getLong(ID),
						cursor.getLong(SUBTASK_PARENT_ID),
						cursor.getInt(SUBTASK_LEVEL),
						cursor.getString(NOTE),
						cursor.getInt(PRIORITY),
						cursor.getInt(IMPORTANCE),
						cursor.getInt(IMPORTANCE_COLOR));
								
				String currentTaskListId = cursor.getString(FOLDER_ID);
				
				// If there is no list id, only keep it when 'no tag' is selected
				if (TextUtils.isEmpty(currentTaskListId) || TextUtils.equals(currentTaskListId, "0")) {
					if (!noTag) {
						continue;
					}
					result.add(task);
				} 
				
				// A folder id that is empty or "0" counts as no folder; any other id keeps the
				// task only when it is one of the selected list names.
				if (listNames.contains(currentTaskListId)) {
					result.add(task);
				}
			}
		}

		return result;
	}

	
	@Override
	protected TaskProvider getTaskProvider() {	
		return TaskProvider.DTG_GTD;
	}

}
