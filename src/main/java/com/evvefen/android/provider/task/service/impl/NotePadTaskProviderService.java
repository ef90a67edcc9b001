/*
 * Queries the notepad task provider for rows whose gtaskstatus is "needsAction", limited to the
 * requested lists through generateListInClause on the list column. Each row becomes a NotePadTask.
 * Due dates arrive as RFC 3339 strings and are parsed as UTC into epoch millis. getTaskProvider
 * chooses NOTEPAD_DONATE when that package is installed and NOTEPAD otherwise, and getTasks takes
 * its URI and projection from whichever it returns.
 */
package com.evvefen.android.provider.task.service.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.TimeFormatException;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.provider.service.TaskProviderService;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.impl.NotePadTask;

import java.util.ArrayList;
import java.util.List;

public class NotePadTaskProviderService extends TaskProviderService {

   String TAG = "NotePadTaskProviderService";
   /**
    * Positions in the chosen provider's projection; both provider variants are read with the same
    * indexes.
    */
   private static final int ID_INDEX = 0;
   private static final int NAME_INDEX = 1;
   private static final int NOTE_INDEX = 2;
   private static final int LIST_INDEX = 3;
   private static final int DUE_DATE_INDEX = 4;
   private static final int GTASK_STATUS_INDEX = 5;
   
   public NotePadTaskProviderService(Context context) {
      super(context);
   }
   
   @Override
   public List<DateRow> getTasks(String[] tags) {
      List<DateRow> result = new ArrayList<DateRow>();
      Cursor cursor = null;
      StringBuilder whereString = new StringBuilder();
      TaskProvider taskProvider = getTaskProvider();
      // Bound to the single ? in the selection, so only tasks still needing action are returned.
      String[] whereClauseArgs = new String[] {"needsAction",};
      whereString.append(" gtaskstatus IS ? ");
      String uri = taskProvider.getProviderUri(); 
      Uri.Builder builder =
    		  Uri.parse(uri).buildUpon();
      whereString.append(generateListInClause(tags,
      "list"));
      
      // Rows are added to result as they are read, so if something throws partway through, the
      // tasks read so far are still returned.
      try {
			cursor = getContentResolver().query(builder.build(),
					taskProvider.getProjection(), whereString.toString(),
					whereClauseArgs, null);
			try {
			while (cursor != null && cursor.moveToNext()) {
				long dueDate = 0;
				String strDueDate = cursor.getString(DUE_DATE_INDEX);

				// A null or empty due-date string becomes 0, which marks the task as having no
				// date.
				if (strDueDate ==null || TextUtils.isEmpty(strDueDate)) {
					dueDate= 0;
				}else{
				Time time = new Time("UTC");
				// A malformed date is only logged, and the normalize and toMillis steps below
				// still run on the Time object.
				try {
					time.parse3339(strDueDate);
				} catch (TimeFormatException e) {
					Log.d(TAG, "e:" + e);
				}

				time.normalize(false);
				dueDate = time.toMillis(false);
				}
				// A due date of 0 fails the >= 1 test, so dateless tasks are kept only when
				// useNoDateTasks allows them.
				if (useNoDateTasks() || dueDate >= 1) {
					result.add(new NotePadTask(cursor.getString(NAME_INDEX),
							getColor(), dueDate, cursor.getInt(ID_INDEX),cursor.getInt(LIST_INDEX),cursor.getString(NOTE_INDEX),cursor.getString(GTASK_STATUS_INDEX),taskProvider));
				}
			}
		}finally{
			if(cursor != null)
				cursor.close();
		}
      } catch (Exception e) {
			Log.d(TAG, "Could not fetch NotePad tasks");
		}
      Log.d(TAG, "returning tasks:" + result.size());
      return result;
   }

	@Override
	protected TaskProvider getTaskProvider() {
		TaskProvider provider = TaskProvider.NOTEPAD;
		// getPackageInfo throws NameNotFoundException when the donate package is absent, which
		// leaves provider as NOTEPAD.
		try {
			getContext()
					.getPackageManager()
					.getPackageInfo(
							TaskProvider.NOTEPAD_DONATE.getPackageName(),
							PackageManager.GET_ACTIVITIES);
			provider = TaskProvider.NOTEPAD_DONATE;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return provider;
	}
   
}
