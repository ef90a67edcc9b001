/*
 * Queries the GTO task provider once for uncompleted tasks and turns each row into a GTOTask. The
 * where clause joins a completed test, a clause generated from the selected lists for list_id,
 * and, when undated tasks are turned off, a positive task_date test. Rows come back ordered by
 * list and then by server order.
 */
package com.evvefen.android.provider.task.service.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.service.TaskProviderService;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.impl.GTOTask;

import java.util.ArrayList;
import java.util.List;

public class GTOTaskProviderService extends TaskProviderService {

	private static final String TAG = GTOTaskProviderService.class.getName();

	private static final int ID_INDEX = 0;
	private static final int NAME_INDEX = 1;
	private static final int COMPLETED_INDEX = 2;
	private static final int DATE_INDEX = 3;
	private static final int PARENT_INDEX = 4;
	private static final int INDENT_INDEX = 5;
	private static final int REMINDER_INDEX = 6;

	public GTOTaskProviderService(Context context) {
		super(context);
	}

	@Override
	protected TaskProvider getTaskProvider() {	
		return TaskProvider.GTO;
	}

	
	@Override
	public List<DateRow> getTasks(String[] lists) {

		List<DateRow> tasks = new ArrayList<DateRow>();
		StringBuilder whereString = new StringBuilder();
		
		// Add the uncompleted task selector
		String[] args = { "0" };
		// The single placeholder is bound to "0" from args, so only rows with completed = 0 are
		// returned.
		whereString.append(" completed = ? ");		
		
		Uri.Builder builder = Uri.parse(getTaskProvider().getProviderUri()).buildUpon();

		// Add the lists
		whereString.append(generateListInClause(lists, "list_id"));

		// If we are not using undated tasks, add that to the where clause
		if (!useNoDateTasks()) {
			whereString.append(" AND task_date > 0 ");
		}
		
		Cursor cursor;
		try {
			// Sorting by list_id and then server_order groups each list's tasks in the order the
			// provider stores them.
			String order = " list_id asc, server_order asc ";
			cursor = getContentResolver().query(builder.build(), getTaskProvider().getProjection(), whereString.toString(), args, order);
			try {
				while (cursor != null && cursor.moveToNext()) {
	
					GTOTask task = new GTOTask(
							cursor.getString(NAME_INDEX),
							getColor(),
							cursor.getLong(DATE_INDEX),
							cursor.getInt(ID_INDEX),
							cursor.getInt(COMPLETED_INDEX) != 0,
							cursor.getInt(INDENT_INDEX),
							cursor.getInt(PARENT_INDEX),
							cursor.getLong(REMINDER_INDEX));
	
					tasks.add(task);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			// Any failure is logged and the tasks collected before it are still returned; the
			// inner finally has already closed the cursor.
			Log.d(TAG, "Could not fetch GTO tasks");
		}
		
		return tasks;
	}

}
