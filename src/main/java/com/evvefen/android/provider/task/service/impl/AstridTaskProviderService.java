package com.evvefen.android.provider.task.service.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvefen.android.agenda.util.MoreDateUtils;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.service.TaskProviderService;
import com.evvefen.android.provider.task.R;
import com.evvefen.android.provider.task.Task;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.impl.AstridTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AstridTaskProviderService extends TaskProviderService {

	private static final String TAG = AstridTaskProviderService.class.getName();

	// Column names
	// 0 - description
	// 1 - color
	// 2 - importance
	// 3 - date
	// 4 - absolute deadline
	// 5 - id
	// 6 - tag_list
	int DESCRIPTION = 0;
	/**
	 * These indices must follow the order of the provider's projection.
	 */
	int COLOR = 1;
	int IMPORTANCE = 2;
	int DATE = 3;
	int ABSOLUTE_DEADLINE = 4;
	int ID = 5;
	int TAG_LIST = 6;
	
	private boolean mOldVersion = false;
	
	
	public AstridTaskProviderService(Context context, boolean oldVersion) {
		super(context);
		mOldVersion = oldVersion;
	}

	@Override
	protected TaskProvider getTaskProvider() {
		return TaskProvider.ASTRID;
	}

	
	@Override
	public List<DateRow> getTasks(String[] lists) {
		List<DateRow> tasks = new ArrayList<DateRow>();

		Uri.Builder builder = Uri.parse(getTaskProvider().getTaskUri())
				.buildUpon();
		Cursor cursor = getContentResolver().query(builder.build(),
				getTaskProvider().getProjection(), null, null, null);

		try {
			// A null cursor falls through to getAllTasks, whose loop guard then returns an empty
			// list.
			if (cursor != null && lists != null && lists.length > 0) {
				tasks.addAll(getTasksFromLists(cursor, lists));				
			} else {
				tasks.addAll(getAllTasks(cursor));
			}
		} catch (Exception e) {
			Log.d(TAG, "Could not fetch Astrid tasks");
		} finally {
			if (cursor != null)
				cursor.close();
		}		
		// Need to do this every time... slow...
		clearNoDeadline(tasks);
		
		return tasks;
	}

	
	/**
	 * Only for a new Astrid version, a date or deadline without a due time is moved to midnight.
	 * For an old version, both pass through unchanged.
	 */
	private Task getTask(Cursor cursor) {
		long date = cursor.getLong(DATE);
		long ad = cursor.getLong(ABSOLUTE_DEADLINE);

		if (!mOldVersion) {			
			// If on a new version of Astrid, if the cursor has a date with no time, make sure it is midnight
			if (!AstridTask.hasDueTime(date)) {
				date = MoreDateUtils.toMidnight(date);
			}
			
			// Fix up the logic in Astrid to make sure that non-time dates and deadlines go to midnight
			if (!AstridTask.hasDueTime(ad)) {
				ad = MoreDateUtils.toMidnight(ad);
			}
		} 
		
		Task task = new AstridTask(cursor.getString(DESCRIPTION),
				cursor.getInt(COLOR), cursor.getInt(IMPORTANCE), date,
				ad, cursor.getInt(ID));

		return task;
	}
	
	private List<DateRow> getAllTasks(Cursor cursor) {
		
		ArrayList<DateRow> result = new ArrayList<DateRow>();
		
		while (cursor != null && cursor.moveToNext()) {
			
			Task task = getTask(cursor);
			result.add(task);
		}
		
		return result;
	}
	

	/**
	 * Keeps cursor rows whose pipe-separated TAG_LIST shares an entry with the selected lists;
	 * untagged rows are kept only when 'no tag' is selected.
	 */
	public ArrayList<DateRow> getTasksFromLists(Cursor cursor, String[] lists) {

		// Go through and map all of the astrid tags to a hashtable with the id
		// mapped to the name
		Map<String, String> taskTags = getTaskTags();

		boolean noTag = false;
		List<String> tags = new ArrayList<String>();
		for (String tag : lists) {
			// Each selection is looked up in taskTags, and the mapped value is what gets compared
			// against the task's tags. A selection with no mapping adds null, which no split tag
			// ever equals.
			tags.add(taskTags.get(tag));

			// Get out the 'no tag' option
			if (tag.equals(getContext().getString(R.string.no_tag))) {
				noTag = true;
			}
		}

		ArrayList<DateRow> result = new ArrayList<DateRow>();
		while (cursor != null && cursor.moveToNext()) {
			
			// Always true here, since every entry in lists adds one element, even a null.
			if (tags.size() > 0) {
				Task task = getTask(cursor);
								
				String currentTaskTagsRaw = cursor.getString(TAG_LIST);
				if (TextUtils.isEmpty(currentTaskTagsRaw)) {
					if (noTag) {
						result.add(task);
					}
					continue;
				}

				// Get the raw task list
				String currentTaskTags[] = currentTaskTagsRaw.split("\\|");
				
				// loop through and add if one of the tags match the currently selected tags
				boolean found = false;
				for (String currentTag : currentTaskTags) {
					if (tags.contains(currentTag)) {
						found = true;
					}
				}

				if (found) {
					result.add(task);
				}
			}

		}

		return result;
	}
	

}
