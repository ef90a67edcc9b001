/*
 * Queries a Touchdown task URI with no selection and turns each row into a TouchdownTask. Each
 * task carries its tags column split on commas and, when present, the task_uid column. With no
 * lists requested, getAllTasks keeps every row. Otherwise getTasksFromList translates each
 * requested key through getTaskTags and keeps rows whose tags overlap, plus untagged rows when
 * no_tag was requested. getTaskProvider supplies the URI, the projection and the provider stored
 * in each task, so subclasses change only that method.
 */
package com.evvefen.android.provider.task.service.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.service.TaskProviderService;
import com.evvefen.android.provider.task.R;
import com.evvefen.android.provider.task.Task;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.impl.TouchdownTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TouchdownTaskProviderService extends TaskProviderService {

   private static final String TAG = TouchdownTaskProviderService.class.getName();
   
   /**
    * Positions in TaskProvider.TOUCHDOWN's projection; UID is read only when the cursor has a
    * task_uid column.
    */
   int DESCRIPTION = 0, COLOR = 1, IMPORTANCE = 4, DATE = 2, ID = 3, TAGS = 4, UID = 6;
   
   public TouchdownTaskProviderService(Context context) {
      super(context);
   }

   @Override
   protected TaskProvider getTaskProvider() {
      return TaskProvider.TOUCHDOWN;
   }

   @Override
   public List<DateRow> getTasks(String[] lists) {
      List<DateRow> result = new ArrayList<DateRow>();
      Uri.Builder builder =
        Uri.parse(getTaskProvider().getTaskUri()) .buildUpon();
      // The query is outside the try, so its exceptions reach the caller; a null cursor is handled
      // by the helpers' null checks and yields an empty list.
      Cursor cursor = getContentResolver().query(builder.build(),  
                  getTaskProvider().getProjection(), null, null, null);

      try {
          // Null or empty lists return every row without tag matching.
          if(lists != null && lists.length >0)
              result.addAll(getTasksFromList(cursor, lists));
           else
              result.addAll(getAllTasks(cursor));
          
       }catch (Exception e) {
           e.printStackTrace();
       }finally{
          if(cursor != null)
            cursor.close();
       }

      clearNoDeadline(result);
      return result;
   }

   private List<DateRow> getAllTasks(Cursor cursor){
     List<DateRow> result = new ArrayList<DateRow>();
     
       // A null tags column gives a null tag array. A cursor without task_uid gives "" instead of
       // reading position UID.
       while(cursor != null &&  cursor.moveToNext()){
          result.add(new TouchdownTask(cursor.getString(DESCRIPTION),
                cursor.getInt(COLOR),
                cursor.getInt(IMPORTANCE), 
                cursor.getLong(DATE), cursor.getInt(ID), 
                cursor.isNull(TAGS) ? null: cursor.getString(TAGS).split(","),
                         cursor.getColumnIndex("task_uid") == -1 ? ""
                         : cursor.getString(UID), getTaskProvider()));
       }   
       
      return result;
   }
   
   public List<DateRow> getTasksFromList(Cursor cursor, String[] lists) {
      ArrayList<DateRow> result = new ArrayList<DateRow>();
      // The tag map is fetched once per call and shared by all rows.
      Map<String,String> taskTags = getTaskTags();
      List<String> tagList= new ArrayList<String>();
      boolean noTagTasks = false;
      
      for(String tag : lists){
    	  // A key not present in taskTags adds null. The no_tag entry only sets the flag used for
    	  // untagged rows.
    	  tagList.add(taskTags.get(tag));
          if(tag.equals(getContext().getString(R.string.no_tag)))
              noTagTasks = true;
      }
      
       while(cursor != null && cursor.moveToNext()){
           
           // When called from getTasks, lists is non-empty and tagList has the same size, so every
           // row is considered.
           if(tagList.size() >0 ){     
        	   Task task = new TouchdownTask(cursor.getString(DESCRIPTION),
                       cursor.getInt(COLOR),
                       cursor.getInt(IMPORTANCE), 
                       cursor.getLong(DATE), cursor.getInt(ID), 
                       cursor.isNull(TAGS) ? null: cursor.getString(TAGS).split(","), 
                               cursor.getColumnIndex("task_uid") == -1 ? ""
                               : cursor.getString(UID), getTaskProvider());
               // Matching uses the tags column, split on commas. An empty value counts as untagged.
               String currentTaskTagsRaw = cursor.getString(TAGS);
               
               // Untagged rows are added only when no_tag was requested, and continue skips the
               // overlap check for them.
               if(TextUtils.isEmpty(currentTaskTagsRaw)){
            	   if (noTagTasks) {
            		   result.add(task);
            	   }
            	   continue;
            		   
               } else {
            		// Example: a tags column of "3,7", with requested lists that map to ["7"],
            		// sets tagFound and keeps the row; a row tagged only "3" is dropped.
            		String[] currentTaskTags = currentTaskTagsRaw.split(","); 
            		boolean tagFound = false;
                    for (String currentTag: currentTaskTags){
                        if (tagList.contains(currentTag)) {
                        	tagFound= true;
                        }
                    }
                    if(tagFound)
                    	result.add(task);
               }
                
            }
        }   
           
       return result;
   }

}
