/*
 * Serves task rows for the agenda from the "tasks" table of the local test database. getRows
 * selects tasks whose begin time lies in the half-open range [startMillis, endMillis). It then
 * wraps each row in an AstridTask, in cursor order.
 */
package com.evvefen.android.agenda.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.format.Time;

import com.evvefen.android.agenda.util.TestDatabaseHelper;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.task.impl.AstridTask;

import java.util.ArrayList;

/**
 * Sample provider service that reads its tasks from the local test database.
 */
public class SampleTaskProviderService extends SampleEventProviderService {
    
    private static final boolean LOG = false;
    static final String TAG = "SampleTaskProviderService";

    Time mTime = new Time();
    
    /**
     * Obtained for the construction time in the constructor; getRows needs it to reach the
     * database.
     */
    TestDatabaseHelper mTestDatabaseHelper;

    public SampleTaskProviderService(Context context, SharedPreferences prefs) {
        super(context, prefs);
        mTime.set(System.currentTimeMillis());
        mTestDatabaseHelper = TestDatabaseHelper.getInstance(mTime);
    }
    
    /**
     * whereStr and maxNumDays are not used; only the begin column decides which tasks are
     * returned.
     */
    @Override
    public ArrayList<DateRow> getRows(long startMillis, long endMillis, int maxNumDays,
            String whereStr) {
        StringBuilder whereBuilder = new StringBuilder();
        String startMillisStr = String.valueOf(startMillis);
        String endMillisStr = String.valueOf(endMillis);
        // Parameter order matches the placeholders: the start bound is inclusive and the end bound
        // exclusive, so a task beginning exactly at endMillis is left out.
        String[] params = {startMillisStr, endMillisStr};
        whereBuilder.append("begin >= ? AND ");
        whereBuilder.append("begin < ? ");

        Cursor cursor = getCursor(mTestDatabaseHelper.getDatabaseHelper(),
                TestDatabaseHelper.TaskTable.PROJECTION, whereBuilder.toString(),
                params, "tasks");

        ArrayList<DateRow> tasks = new ArrayList<DateRow>();
        try {
            // Column indexes in the task projection
            int indexOfBeginDate = 1;
            int indexOfAllDay = 2;
            int indexOfCompleted = 4;
        
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The allDay flag, begin time and completed flag come from the cursor, while
                    // the other numeric arguments are fixed at 0 and 0L.
                    AstridTask task = new AstridTask(cursor.getString(0),
                            cursor.getInt(indexOfAllDay),
                            0,
                            cursor.getLong(indexOfBeginDate), 
                            0L,
                            cursor.getInt(indexOfCompleted));
                    tasks.add(task);
                }
            }
        } finally {
            // The finally block closes the cursor whether or not building a task throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return tasks;
    }

    @Override
    protected CalendarProvider getCalendarProvider() {
        return CalendarProvider.GOOGLE_14;
    }
}
