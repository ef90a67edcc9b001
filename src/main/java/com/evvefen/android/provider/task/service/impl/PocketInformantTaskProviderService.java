/*
 * Reads open tasks (status = 0) from the Pocket Informant provider into PocketInformantTask rows,
 * with optional filtering by category. getTasks first queries with the provider's full projection.
 * If that throws, it retries with OLD_PROJECTION and sets mOldProvider, which getTask checks
 * because the older column set has no start-time column. The cursor then goes to getAllTasks or
 * getTasksFromList and is closed in finally. The resulting list is passed through clearNoDeadline.
 */
package com.evvefen.android.provider.task.service.impl;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.service.TaskProviderService;
import com.evvefen.android.provider.task.R;
import com.evvefen.android.provider.task.Task;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.impl.PocketInformantTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PocketInformantTaskProviderService extends TaskProviderService {

    private static final String TAG = PocketInformantTaskProviderService.class.getName();
    /**
     * Eight columns that cover indexes 0 through 7 below; reading START_TIME_INDEX against this
     * projection is avoided through mOldProvider.
     */
    static final String[] OLD_PROJECTION = {"task_id",
    	"subject",
    	"date_start",
    	"date_end",
    	"importance",
    	"categories",
    	"color", "parent_id"};
    private static final int ID_INDEX = 0;
    private static final int SUBJECT_INDEX = 1;
    private static final int START_DATE_INDEX = 2;
    private static final int END_DATE_INDEX = 3;
    private static final int PRIORITY_INDEX = 4;
    private static final int LIST_ID_INDEX = 5;
    private static final int COLOR_INDEX = 6;
    private static final int PARENT_INDEX = 7;
    // Column not present in OLD_PROJECTION
    private static final int START_TIME_INDEX = 8;
    /**
     * Instance state written by each getTasks call and read by getTask, so getTask reflects
     * whichever projection the latest query used.
     */
    private boolean mOldProvider = false;
    
    public PocketInformantTaskProviderService(Context context) {
        super(context);
    }

   @Override
   public List<DateRow> getTasks(String[] tags) {
      List<DateRow> result = new ArrayList<DateRow>();
      Uri.Builder builder =
            Uri.parse(getTaskProvider().getProviderUri()).buildUpon();
      Cursor cursor = null;
      String where = " status = ? ";
      String[] selectionArgs = new String[] {"0",};

      try {
          // Reset before every attempt so that a fallback from an earlier call does not carry
          // over.
          mOldProvider = false;
         cursor = 
         getContentResolver().query(builder.build(),
               getTaskProvider().getProjection(), where, selectionArgs, null); 
      }catch (Exception e) {
          // The retry is not wrapped in a try, so a failure here propagates to the caller.
          cursor = getContentResolver().query(builder.build(),
            OLD_PROJECTION, where, selectionArgs, null);
          mOldProvider = true;
      }
         
      try {
         if(tags != null && tags.length >0)
            result.addAll(getTasksFromList(cursor, tags));
         else
            result.addAll(getAllTasks(cursor));
         
      } catch (Exception e) {
         // A failure inside a helper, including a NumberFormatException from a non-numeric tag,
         // skips addAll, so result stays empty.
         e.printStackTrace();
      }finally{
         if(cursor != null)
           cursor.close();
      }
      clearNoDeadline(result);

      return result;
   }
   
   private Task getTask(Cursor cursor){
       boolean hasDate = true;
       // A start time of 0 means the task has no date. With the old projection, hasDate stays
       // true.
       if (!mOldProvider) hasDate = cursor.getInt(START_TIME_INDEX) == 0 ? false : true;
       // The end date is passed before the start date. The ninth argument is 1 when parent_id is
       // non-zero and 0 otherwise.
       return new PocketInformantTask(cursor.getString(SUBJECT_INDEX), cursor.getInt(COLOR_INDEX),
               cursor.getInt(PRIORITY_INDEX), cursor.getLong(END_DATE_INDEX), cursor.getLong(START_DATE_INDEX), cursor.getInt(ID_INDEX), cursor.getInt(LIST_ID_INDEX),
               cursor.getInt(PARENT_INDEX), cursor.getInt(PARENT_INDEX) == 0 ? 0 : 1, hasDate);
   }
   
 private List<DateRow> getAllTasks(Cursor cursor){
   List<DateRow> result = new ArrayList<DateRow>();
   
     while(cursor != null && cursor.moveToNext()){
        result.add(getTask(cursor));   }   
     
  
    return result;
 }

    @Override
    protected TaskProvider getTaskProvider() {
        return TaskProvider.POCKET_INFORMANT;
    }

    public ArrayList<DateRow> getTasksFromList(Cursor cursor, String[] tags) {
        ArrayList<DateRow> result = new ArrayList<DateRow>();
        List<String> tagList = new ArrayList<String>();
        
        // Each tag other than no_tag must parse as a numeric id. That id is appended to the tag
        // URI, and column 1 of the returned rows is collected for matching.
        for (String tag : tags) {
        	if(!tag.equals(getContext().getString(R.string.no_tag))){
        		Uri tagUri = ContentUris.withAppendedId(Uri.parse(getTaskProvider().getTagUri()), Long.parseLong(tag));
        		 Cursor projection = getContentResolver().query(
                         tagUri, getTaskProvider().getTagProjection(),
                         null, null, null);
        		 if(projection != null){
        	           try {
                       while (projection.moveToNext()) {
                           tagList.add(projection.getString(1));
                       }
                   } finally{
                      projection.close();
                   }
        		 }
        	}
        }
        // The check uses the raw tags rather than tagList, because no_tag is never resolved
        // through the tag query.
        boolean noTagTasks = Arrays.asList(tags).contains(getContext().getString(R.string.no_tag));

        while (cursor != null && cursor.moveToNext()) {
            // Rows are considered only when at least one tag name was resolved or the no_tag
            // entry was requested. Otherwise the result stays empty.
            if(tagList.size() >0 || noTagTasks){
            	
            	Task task = getTask(cursor);
                // The category column is compared against the values collected from the tag
                // queries, not against the requested ids.
                String currentTaskListId = cursor.getString(LIST_ID_INDEX);
                // Untagged rows are kept only when no_tag was requested; any other empty value is
                // skipped with continue.
                if (TextUtils.isEmpty(currentTaskListId)) {
                    if (!noTagTasks) {
                    	continue;
                    }
                    result.add(task);
                }
                if(tagList.contains(currentTaskListId)){
                	result.add(task);
                }
            }
        }      
        return result;
    }

}
