/*
 * Builds a SQL selection that excludes deleted, cleared and completed tasks, restricts it to the
 * requested lists on the lid column, and adds due > 0 when dateless tasks are unwanted. It then
 * queries the task URI and maps each row by position into an SSIgTaskTask. Any exception is
 * swallowed, and the rows collected so far are returned.
 */
package com.evvefen.android.provider.task.service.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.service.TaskProviderService;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.impl.SSIgTaskTask;

import java.util.ArrayList;
import java.util.List;

public class SSIGTaskTaskProviderService extends TaskProviderService {

    private static final String TAG = SSIGTaskTaskProviderService.class.getName();

    public SSIGTaskTaskProviderService(Context context) {
        super(context);
    }

   @Override
   public List<DateRow> getTasks(String[] lists) {
      List<DateRow> result = new ArrayList<DateRow>();
      Uri.Builder builder =
        Uri.parse(getTaskProvider().getTaskUri()) .buildUpon();
      Cursor cursor = null;
      StringBuilder whereString = new StringBuilder();
      // not clear completed and not completed and not deleted
      String[] whereClauseArgs = null;
      whereString.append(" NOT ( deleted = 1 ) AND NOT ( clearcompleted = 1) AND completed = 0");
      whereString.append(generateListInClause(lists,"lid"));
      
      // Dateless tasks are filtered in the query itself here, instead of afterwards through
      // clearNoDeadline.
      if(!useNoDateTasks())
         whereString.append("  AND due > 0 ");
      
      try {
     
         cursor = getContentResolver().query(builder.build(),  
            getTaskProvider().getProjection(), 
            whereString.toString(), whereClauseArgs, null);
          
         try {
            while (cursor != null && cursor.moveToNext()) {
               // Columns 0 to 4 are read by position, so they must match the order of the
               // provider's projection.
               result.add(new SSIgTaskTask(cursor.getString(0), getColor(),
                     cursor.getLong(1), cursor.getInt(2),
                     cursor.getInt(3), cursor.getInt(4)));
            }
         }finally{
            if(cursor != null)
               cursor.close();
         }
      }catch (Exception e) {
      }
      return result;
   }
   
	@Override
	protected TaskProvider getTaskProvider() {
		return TaskProvider.SSI_GTASK;
	}

}
