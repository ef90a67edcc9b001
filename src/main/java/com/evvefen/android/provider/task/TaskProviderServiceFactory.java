/*
 * Maps a TaskProvider constant to a newly built TaskProviderService for that source through a
 * single static switch. Most cases pass only the Context; the two entries with ids 0 and 10 also
 * read a boolean preference, and a constant without a case yields null.
 */
package com.evvefen.android.provider.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvefen.android.provider.service.TaskProviderService;
import com.evvefen.android.provider.task.service.impl.AstridTaskProviderService;
import com.evvefen.android.provider.task.service.impl.CalengooTaskProviderService;
import com.evvefen.android.provider.task.service.impl.DTGGTDTaskProviderService;
import com.evvefen.android.provider.task.service.impl.DatoGTaskTaskProviderService;
import com.evvefen.android.provider.task.service.impl.DueTodayTaskProviderService;
import com.evvefen.android.provider.task.service.impl.GTOTaskProviderService;
import com.evvefen.android.provider.task.service.impl.GotToDoTaskProviderService;
import com.evvefen.android.provider.task.service.impl.NotePadTaskProviderService;
import com.evvefen.android.provider.task.service.impl.PocketInformantTaskProviderService;
import com.evvefen.android.provider.task.service.impl.SSIGTaskTaskProviderService;
import com.evvefen.android.provider.task.service.impl.TaskSyncTaskProviderService;
import com.evvefen.android.provider.task.service.impl.Touchdown2TaskProviderService;
import com.evvefen.android.provider.task.service.impl.TouchdownTabTaskProviderService;
import com.evvefen.android.provider.task.service.impl.TouchdownTaskProviderService;
import com.evvefen.android.provider.task.service.impl.UltimateTodoTabTaskProviderService;
import com.evvefen.android.provider.task.service.impl.UltimateTodoTaskProviderService;

public class TaskProviderServiceFactory {

    /**
     * Builds a new instance on each call with no caching. A null taskProvider makes the enum
     * switch throw NullPointerException, and sharedPreferences is dereferenced only for ids 0 and
     * 10, so other calls never touch it.
     */
    public static TaskProviderService getTaskProviderService (Context context, SharedPreferences sharedPreferences, TaskProvider taskProvider) {

        TaskProviderService mTaskProviderService = null;

        // Each enum value is matched by name, so the cases need not follow declaration order.
        switch (taskProvider) {

            case GTO:
                mTaskProviderService = new GTOTaskProviderService(context);
                break;
    
            case GOT_TO_DO:
                mTaskProviderService = new GotToDoTaskProviderService(context);
                break;
    
            case DATO_GTASK:
                mTaskProviderService = new DatoGTaskTaskProviderService(context);
                break;
    
            case SSI_GTASK:
                mTaskProviderService = new SSIGTaskTaskProviderService(context);
                break;
    
            case ASTRID:
                // The preference key is the text of a string resource, and getBoolean returns
                // false when the key is unset; the result is handed to the service constructor as
                // its only option.
                mTaskProviderService = new AstridTaskProviderService(context, sharedPreferences.getBoolean(context.getResources().getString(R.string.astrid_old_version_uri), false));
                break;
            
            case DUE_TODAY:
                mTaskProviderService = new DueTodayTaskProviderService(context);
                break;
            
            case TOUCHDOWN:
                mTaskProviderService = new TouchdownTabTaskProviderService(context);
                break;
            
            case TOUCHDOWN_2:
                mTaskProviderService = new Touchdown2TaskProviderService(context);
                break;
            
            case TOUCHDOWN_TAB:
                mTaskProviderService = new TouchdownTaskProviderService(context);
                break;
            
            case CALENGOO:
                mTaskProviderService = new CalengooTaskProviderService(context);
                break;
            
            case ASTRID_3:
                // Same construction as the id 0 case, so both constants yield the same service
                // class with the same preference value.
                mTaskProviderService = new AstridTaskProviderService(context, sharedPreferences.getBoolean(context.getResources().getString(R.string.astrid_old_version_uri), false));
                break;
            
            case POCKET_INFORMANT:
                mTaskProviderService = new PocketInformantTaskProviderService(context);
                break;

            case ULTIMATE_TODO:
                mTaskProviderService = new UltimateTodoTaskProviderService(context);
                break;
            
            case ULTIMATE_TODO_TAB:
                mTaskProviderService = new UltimateTodoTabTaskProviderService(context);
                break;
            
            case TASK_SYNC:
                mTaskProviderService = new TaskSyncTaskProviderService(context);
                break;
            
            case DTG_GTD:
                mTaskProviderService = new DTGGTDTaskProviderService(context);
                break;

            // Case fall-through lets ids 17 and 18 share one service class.
            case NOTEPAD:
            case NOTEPAD_DONATE:
                mTaskProviderService = new NotePadTaskProviderService(context);
                break;
            
            // Reached only by the id 8 constant, the single enum value without a case above, so
            // the method returns null for it and callers must check before use.
            default:
                mTaskProviderService = null;
                break;
        }
        return mTaskProviderService;
    }
}
