/*
 * Reads tasks from the GOT_TO_DO content provider and turns each row into a GotToDoTask. getTasks
 * runs one query with the provider's projection and no selection. When tags are given, the cursor
 * goes to getTasksFromLists, which filters rows on the tag column; otherwise getAllTasks keeps
 * every row. The cursor is closed before the list is passed through the inherited clearNoDeadline.
 */
package com.evvefen.android.provider.task.service.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.service.TaskProviderService;
import com.evvefen.android.provider.task.R;
import com.evvefen.android.provider.task.Task;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.impl.GotToDoTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GotToDoTaskProviderService extends TaskProviderService {

	   private static final String TAG = GotToDoTaskProviderService.class.getName();
	   private static final boolean LOG = false;

	   /**
	    * Fixed positions in the GOT_TO_DO projection, so they must follow its column order;
	    * position 0 is never read.
	    */
	   private static final int NAME_INDEX = 1;
	   private static final int IMPORTANCE_COLOR_INDEX = 2;
	   private static final int PREFERRED_DUE_DATE_INDEX = 4;
	   private static final int DEFINITE_DUE_DATE_INDEX = 5;
	   private static final int IMPORTANCE_INDEX = 6;
	   private static final int IDENTIFIER_INDEX = 3;
	   private static final int TAGS_ID_INDEX = 7;
	   
	   public GotToDoTaskProviderService(Context context) {
	      super(context);
	   }   
	   
		@Override
		protected TaskProvider getTaskProvider() {
		    return TaskProvider.GOT_TO_DO;
		}

		@Override
		public List<DateRow> getTasks(String[] tags) {

			List<DateRow> result = new ArrayList<DateRow>();
			Uri.Builder builder =
					Uri.parse(getTaskProvider().getProviderUri()).buildUpon();
			Cursor cursor = null;

			// The query sits outside the try, so an exception here reaches the caller instead of
			// being logged.
			cursor = getContentResolver().query(builder.build(),
					getTaskProvider().getProjection(), null, null, null);
			try {
				if (cursor != null) {
					// Null or empty tags means no filtering, and any tag switches to list
					// matching.
					if(tags != null && tags.length >0)
						result.addAll(getTasksFromLists(cursor, tags));
					else
						result.addAll(getAllTasks(cursor));
				}
			} catch (Exception e) {
				// If a helper throws, addAll is never reached, so the caller gets an empty list
				// rather than an error.
				Log.d(TAG, "Could not fetch GOT_TO_DO tasks");
			}finally{
				if(cursor != null)
					cursor.close();
			}
			
			clearNoDeadline(result);
			
			return result;
		}
		
	    private List<DateRow> getAllTasks(Cursor cursor){
	    	List<DateRow> result = new ArrayList<DateRow>();
	    	
	        while(cursor.moveToNext()){
	           result.add(new GotToDoTask(cursor.getString(NAME_INDEX), cursor.getInt(IMPORTANCE_COLOR_INDEX),
	                 cursor.getInt(IMPORTANCE_INDEX), cursor.getLong(PREFERRED_DUE_DATE_INDEX),
	                 cursor.getLong(DEFINITE_DUE_DATE_INDEX), cursor.getInt(IDENTIFIER_INDEX)));
	        }  
	        
            
	        return result;
	    }
	    
		public ArrayList<DateRow> getTasksFromLists(Cursor cursor, String[] lists) {
			ArrayList<DateRow> result = new ArrayList<DateRow>();
			List<String> tagList = new ArrayList<String>(Arrays.asList(lists));
			// The localized no_tag string in the request asks for tasks whose tag column is empty.
			boolean noTagTasks = tagList.contains(getContext().getString(R.string.no_tag));
			
			while (cursor.moveToNext()) {
				// getTasks only calls this with a non-empty array, so from there every row is
				// examined.
				if(tagList.size() >0 ){
					Task task = new GotToDoTask(cursor.getString(NAME_INDEX), cursor.getInt(IMPORTANCE_COLOR_INDEX),
							cursor.getInt(IMPORTANCE_INDEX), cursor.getLong(PREFERRED_DUE_DATE_INDEX),
							cursor.getLong(DEFINITE_DUE_DATE_INDEX), cursor.getInt(IDENTIFIER_INDEX));
					String currentTaskListId = cursor.getString(TAGS_ID_INDEX);
					// Example: for tags {"5", no_tag}, a row tagged "5" is kept by the contains
					// check below, an untagged row is kept here, and a row tagged "7" is dropped.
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
