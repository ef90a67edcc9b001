/*
 * Reads incomplete tasks from the TaskSync provider and builds TaskSyncTask objects. The start and
 * end date strings are converted to local millis through convertUTCtoLocal. A row is kept if its
 * comma-separated tag field is empty, or if it shares a value with the requested tags after they
 * are mapped through getTaskTags. getTaskTags queries the tag URI once per getTasks call, and the
 * final list goes through clearNoDeadline.
 */
package com.evvefen.android.provider.task.service.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.service.TaskProviderService;
import com.evvefen.android.provider.task.R;
import com.evvefen.android.provider.task.Task;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.impl.TaskSyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskSyncTaskProviderService extends TaskProviderService {

    private static final String TAG = TaskSyncTaskProviderService.class.getName();
    private static final int SUBJECT_INDEX = 0;
    private static final int PRIORITY_INDEX = 1;
    private static final int START_DATE_INDEX = 2;
    private static final int END_DATE_INDEX = 3;
    private static final int ID_INDEX = 4;
    private static final int LIST_ID_INDEX = 5;
    private static final int BODY_INDEX = 6;

    public TaskSyncTaskProviderService(Context context) {
        super(context);
    }

    
    /**
     * Key and value are both read from column 0 of the tag projection, so each entry maps a value
     * to itself.
     */
    @Override
    public Map<String, String> getTaskTags() {
    	Map<String, String> result = new HashMap<String, String>();
    	Uri.Builder builder = Uri.parse(getTaskProvider()
        .getTagUri()).buildUpon();
    	Cursor cursor;
		try {
			cursor = getContentResolver().query(builder.build(),
					getTaskProvider().getTagProjection(), null, null, null);
			try {
				while (cursor != null && cursor.moveToNext()) {
					String id = cursor.getString(0);
					String name = cursor.getString(0);
					result.put(id, name);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			// A failed tag query is printed, and whatever entries were read before the failure are
			// returned.
			e.printStackTrace();
		}
    	return result;
    }
    
	/**
	 * Parses an RFC 3339 string as UTC, moves the Time to the device's current zone and returns
	 * epoch millis; null gives 0. A malformed string throws TimeFormatException, which getTasks
	 * catches after keeping the rows added so far.
	 */
	public long convertUTCtoLocal(String strDueDate){
        long dueDate = 0L;
        if(strDueDate != null){
            Time time = new Time("UTC");
            time.parse3339(strDueDate);
            time.switchTimezone(Time.getCurrentTimezone());
            dueDate = time.toMillis(false);        	        	
        }
        
        return dueDate;
    }
    
   @Override
   public List<DateRow> getTasks(String[] tags) {
      List<DateRow> result = new ArrayList<DateRow>();
      Uri.Builder builder = Uri.parse(getTaskProvider()
            .getProviderUri()).buildUpon();
      Cursor cursor = null;
      StringBuilder whereString = new StringBuilder();
      // Bound to sync_flag != ?, which excludes rows whose sync_flag is 3, along with any row that
      // has a CompleteDate.
      String[] whereClauseArgs = new String[] {"3",};
      whereString.append(" CompleteDate IS NULL AND sync_flag != ? ");
	  boolean noTagTasks = false;
     
      Map<String,String> taskTags = getTaskTags();
      List<String> tagList= new ArrayList<String>();
      // Each requested tag is translated through taskTags. A tag missing from the map adds null to
      // tagList.
      if(tags != null){
    	  for(String tag : tags){
    		  tagList.add(taskTags.get(tag));
    		  if(tag.equals(getContext().getString(R.string.no_tag)))
    	      noTagTasks = true;
    	  }
    	 
      }
      try {
    	  
         cursor = getContentResolver().query(builder.build(), getTaskProvider().getProjection(), whereString.toString(), whereClauseArgs, null);
         try{
        	 while (cursor != null && cursor.moveToNext()) {
        		 Task task = new TaskSyncTask(cursor.getString(SUBJECT_INDEX), getColor(),
        				 cursor.getInt(PRIORITY_INDEX), convertUTCtoLocal(cursor.getString(START_DATE_INDEX)), convertUTCtoLocal(cursor.getString(END_DATE_INDEX)),
        				 cursor.getInt(ID_INDEX),cursor.getString(BODY_INDEX));
        		 String currentTaskTagsRaw = cursor.getString(LIST_ID_INDEX);
        		 // Untagged rows are added no matter which tags were requested.
        		 if (TextUtils.isEmpty(currentTaskTagsRaw)) {
        			 result.add(task);
        		 } else {
        			 // Example: a raw value of "a,b" splits into ["a","b"], and the row is kept if
        			 // tagList contains either value. With null tags, tagList is empty, so only
        			 // untagged rows are returned.
        			 String[] currentTaskTags = currentTaskTagsRaw.split(",");

        			 if (currentTaskTags != null) {
        				 boolean tagFound = false;
        				 for (String currentTag : currentTaskTags) {
        					 if (tagList.contains(currentTag)) {
        						 tagFound= true;
        					 }
        				 }
    					if (tagFound) {
    						result.add(task);
    					}
        			 }
        		 }
        	 }
         }finally{
        	 if(cursor!= null)
        		 cursor.close();
         }
      } catch (Exception e) {
    	 e.printStackTrace();
      }
      // Runs even when reading stopped on an exception, over whatever rows were collected.
      clearNoDeadline(result);
      return result;
   }

   @Override
   protected TaskProvider getTaskProvider() {
      return TaskProvider.TASK_SYNC;
   }
}
