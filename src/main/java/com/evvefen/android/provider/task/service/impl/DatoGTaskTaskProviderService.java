/*
 * Fetches tasks from the DatoGTask provider, one query per selected list, and converts the rows to
 * DatoGtaskTask items. getTasks fills a two-element args array with the list id and "false" and
 * passes it to addTasks, which runs the query and reads each row. clearNoDeadline then runs on the
 * combined list.
 */
package com.evvefen.android.provider.task.service.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.service.TaskProviderService;
import com.evvefen.android.provider.task.R;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.impl.DatoGtaskTask;

import java.util.ArrayList;
import java.util.List;

public class DatoGTaskTaskProviderService extends TaskProviderService {

	private static final String TAG = DatoGTaskTaskProviderService.class
			.getName();

	/**
	 * Positions in the projection, which puts name first and id fourth.
	 */
	private static final int ID_INDEX = 3;
	private static final int NAME_INDEX = 0;
	private static final int COMPLETED_INDEX = 2;
	private static final int DUEDATE_INDEX = 1;
	private static final int INDENT_INDEX = 4;
	
	public DatoGTaskTaskProviderService(Context context) {
		super(context);
	}

	@Override
	public List<DateRow> getTasks(String[] taskLists) {
		List<DateRow> tasks = new ArrayList<DateRow>();
		String[] args = new String[2];

		if (taskLists != null && taskLists.length > 0) {
			for (String listId : taskLists) {
				// The no_tag entry is not a list id, so no query is issued for it.
				if (!listId.equals(getContext().getString(R.string.no_tag))) {
					args[0] = String.valueOf(listId);
					args[1] = "false";
					tasks.addAll(addTasks(args));					
				}
			}
		} else {
			// With no lists chosen, "-1" is passed as the list id argument.
			args[0] = "-1";
			args[1] = "false";
			tasks.addAll(addTasks(args));		
		}		
		
		clearNoDeadline(tasks);
		return tasks;
	}

	
	private List<DateRow> addTasks(String[] args) {
		
		List<DateRow> tasks = new ArrayList<DateRow>();

		Uri.Builder builder = Uri.parse(getTaskProvider().getProviderUri())
				.buildUpon();
		Cursor cursor = null;
		try {
			// The selection is null, so the provider receives only the args; a
			// NullPointerException from the query yields an empty list.
			cursor = getContentResolver().query(builder.build(),
					getTaskProvider().getProjection(), null, args, null);
		} catch (NullPointerException e) {
			Log.d(TAG, "caught exception fetching dato gtasks, e:"
					+ e.getLocalizedMessage());				
			return tasks;
		}

		try {
			while (cursor != null && cursor.moveToNext()) {
				DatoGtaskTask task = new DatoGtaskTask(
						cursor.getString(NAME_INDEX),
						getColor(), cursor.getLong(DUEDATE_INDEX),
						cursor.getInt(ID_INDEX),						
						0, // no parent id at this point
						cursor.getInt(INDENT_INDEX));
			
				tasks.add(task);

			}
		} catch (Exception e) {
			// A failure while reading returns the tasks built so far, after finally has closed the
			// cursor.
			return tasks;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return tasks;
	}

	@Override
	protected TaskProvider getTaskProvider() {	
		return TaskProvider.DATO_GTASK;
	}
}
