/*
 * Reads incomplete tasks from the content provider chosen by getTaskProvider, limited to the
 * requested folders and, optionally, to dated tasks. Each cursor row becomes an UltimateTodoTask.
 * Subclasses change only the provider. The column indices below must match the order of that
 * provider's projection.
 */
package com.evvefen.android.provider.task.service.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.service.TaskProviderService;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.impl.UltimateTodoTask;

import java.util.ArrayList;
import java.util.List;

public class UltimateTodoTaskProviderService extends TaskProviderService {

	private static final String TAG = UltimateTodoTaskProviderService.class.getName();
	
	/**
	 * Positions in getProjection()'s array. Column 4 is never read, and color sits at 7 after
	 * parent and indent.
	 */
	private static final int ID_INDEX = 0;
	private static final int NAME_INDEX = 1;
	private static final int COMPLETED_INDEX = 2;
	private static final int DATE_INDEX = 3;
	private static final int COLOR_INDEX = 7;
	private static final int PARENT_INDEX = 5;
	private static final int INDENT_INDEX = 6;

	public UltimateTodoTaskProviderService(Context context) {
		super(context);
	}

	@Override
	public List<DateRow> getTasks(String[] taskSources) {
        List<DateRow> results = new ArrayList<DateRow>();

		Uri.Builder builder = Uri.parse(getTaskProvider().getTaskUri()).buildUpon();

    	StringBuilder whereString = new StringBuilder();
    	// The single bind argument fills "completed = ?", so only rows with completed equal to 0
    	// are returned.
    	String[] args = new String[] { "0"};
		
		whereString.append(" completed = ? ");

		// Appends the folder filter built from taskSources against folder_id.
		whereString.append(generateListInClause(taskSources, "folder_id"));
			
			if (!useNoDateTasks()) {
				// Exclude null dates.
				whereString.append("  AND due_date > 0 ");
			}

			Cursor cursor;

			try {
						cursor = getContentResolver().query(builder.build(), getTaskProvider().getProjection(), whereString.toString(), args, null);
			
				try {
					// query may return null; the null check then skips the loop and yields an
					// empty list.
					while (cursor != null && cursor.moveToNext()) {
						UltimateTodoTask task = new UltimateTodoTask(cursor.getString(NAME_INDEX), 
								cursor.getInt(COLOR_INDEX), 
								cursor.getLong(DATE_INDEX), 
								cursor.getInt(ID_INDEX),
								cursor.getInt(COMPLETED_INDEX) != 0,
								cursor.getInt(PARENT_INDEX),
								cursor.getInt(INDENT_INDEX));
						
						results.add(task);
					}
				} finally {
					// The cursor is closed even if building a task throws.
					if (cursor != null) {
						cursor.close();
					}
				}										
			} catch (Exception e) {
				Log.e(TAG, "Failed to read tasks from provider", e);
			}

		return results;
	}

	@Override
	protected TaskProvider getTaskProvider() {
		return TaskProvider.ULTIMATE_TODO;
	}

	@Override
	public String getNoTagClause() {
		return " = 0 ";
	}
}
