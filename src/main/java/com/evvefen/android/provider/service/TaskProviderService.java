package com.evvefen.android.provider.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.task.Task;
import com.evvefen.android.provider.task.TaskProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.obvator.icsbot.R;

public abstract class TaskProviderService {
    private static final String TAG = "TaskProviderService";
    protected Context mContext;
    private ContentResolver mContentResolver;
    /**
     * Stays 0 until setColor is called.
     */
    private int mColor;
    protected boolean mNoDateTasks = true;

    public TaskProviderService(Context context) {
        this.mContext = context.getApplicationContext();
        this.mContentResolver = mContext.getContentResolver();
    }

    public abstract List<DateRow> getTasks(String[] lists);

    /**
     * Replaces the content resolver used for queries.
     */
    public void setContentResolver(ContentResolver contentResolver) {
        // All later queries, including getTaskTags, go through the new resolver.
        this.mContentResolver = contentResolver;
    }

    /**
     * Returns the color set for this task provider.
     */
    protected int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public boolean useNoDateTasks() {
        return mNoDateTasks;
    }

    public void setNoDateTasks(boolean noDateTasks) {
        this.mNoDateTasks = noDateTasks;
    }

    protected ContentResolver getContentResolver() {
        return mContentResolver;
    }

    protected abstract TaskProvider getTaskProvider();

    protected Context getContext() {
        return mContext;
    }

    /**
     * Remove tasks without a deadline unless no-date tasks are used.
     */
    protected void clearNoDeadline(List<DateRow> entries) {
        // The iterator's remove is used so entries can be dropped while looping. The list must be
        // modifiable, and every entry must be a Task or the cast throws. Nothing is removed while
        // useNoDateTasks is true, which is the default.
        for (Iterator<DateRow> dateRow=entries.iterator(); dateRow.hasNext(); ) {
            DateRow r = dateRow.next();
            // if task does not have deadline, and we are not using no date tasks remove it
            if (!((Task) r).hasDeadline() && !useNoDateTasks()) {
                dateRow.remove();
            }
        }
    }

    /**
     * Returns an empty string for a null or empty array. Otherwise the result starts with " AND "
     * and must be appended to an existing condition. For example, {"Work", no_tag} with listType
     * "tag" gives " AND  (  tag IN ( 'Work') OR tag is NULL  ) ".
     */
    protected String generateListInClause(String[] lists, String listType) {
        // get list of task/data list (lists that are selected)
        StringBuilder where = new StringBuilder();
        if (lists != null && lists.length > 0) {
            where.append(" AND ");
            where.append(" ( "); // opening paren
            List<String> selectedLists = new ArrayList<String>(Arrays.asList(lists));
            String _NO_LIST_ = mContext.getString(R.string.no_tag);
            boolean contains_NO_LIST = selectedLists.contains(getContext().getString(R.string.no_tag));

            if (contains_NO_LIST && selectedLists.size() == 1) {
                // only get the no LIST_TYPE tasks
                where.append(listType).append(getNoTagClause());
            } else {
                // need to get the no list tasks plus the list types selected
                where.append(" ").append(listType).append(" IN ( ")
                        .append(argsToString(lists, _NO_LIST_))
                        .append(")");

                if (contains_NO_LIST) {
                    where.append(" OR ")
                            .append(listType).append(getNoTagClause());
                }
            }
            where.append(" ) "); //closing paren
        }
        return where.toString();
    }

    /**
     * Subclasses can override this when untagged rows are marked some other way than NULL.
     */
    protected String getNoTagClause() {
        return " is NULL ";
    }

    /**
     * Concat arrays.
     */
    protected static String[] concat(String[]... arrays) {
        // calculate size of target array
        int size = 0;
        // A null array argument throws NullPointerException here.
        for (String[] array : arrays) {
            size += array.length;
        }

        // create list of appropriate size
        String[] mergedArray = new String[size];

        // add the elements
        int j = 0;
        // Elements keep argument order: {"a"}, {"b","c"} gives {"a","b","c"}.
        for (String[] array : arrays) {
            for (String s : array) {
                mergedArray[j++] = s;
            }
        }

        return mergedArray;
    }

    /**
     * Entries equal to skipArg are left out, and the rest are joined as 'a' ,'b'. A null entry
     * throws, and if every entry is skipped the result is empty.
     */
    protected String argsToString(String[] args, String skipArg) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals(skipArg)) continue;
            // escape single quotes for the SQL string literal
            String escaped = args[i].replace("'", "''");
            if (first) {
                result.append("'").append(escaped).append("'");
                first = false;
            } else {
                result.append(" ,'").append(escaped).append("'");
            }
        }

        return result.toString();
    }


    /**
     * Get tags from the task provider's tag URI.
     *
     * @return a map of the first column to the second column of each tag row
     */
    public Map<String, String> getTaskTags() {
        Map<String, String> result = new HashMap<String, String>();

        Uri.Builder builder = Uri.parse(getTaskProvider().getTagUri()).buildUpon();
        try {
            // A failure while querying or reading is printed and swallowed. Whatever rows were
            // already read are still returned.
            Cursor cursor = mContentResolver.query(builder.build(), getTaskProvider().getTagProjection(), null, null, null);
            try {
                while (cursor != null && cursor.moveToNext()) {
                    // When a key appears more than once, the later row overwrites the earlier one.
                    result.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
