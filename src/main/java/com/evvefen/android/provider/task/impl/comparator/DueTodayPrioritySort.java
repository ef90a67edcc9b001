/*
 * Orders DueToday tasks by ascending priority, returning the difference of the two priority values
 * as the comparison result.
 */
package com.evvefen.android.provider.task.impl.comparator;

import com.evvefen.android.provider.task.impl.DueTodayTask;

import java.util.Comparator;

public class DueTodayPrioritySort implements Comparator<DueTodayTask> {

	@Override
	public int compare(DueTodayTask task1, DueTodayTask task2) {
		return task1.priority - task2.priority;
	}

	
}
