/*
 * Rebuilds agenda rows from comma-separated strings and reports whether a widget has anything to
 * show. unflattenRow reads the RowType from the first field. It then picks a provider name at an
 * index that depends on the type and dispatches to getTask or getEvent, or it passes the whole
 * string to Birthday.unpackString. The rebuilt tasks and events carry only the day, times and
 * color found in the string. Titles are passed as null and the other constructor fields get zeros,
 * false or null. calendarsSelected combines a calendar query scoped to the widget id with useTasks
 * and a contact-birthday preference.
 */
package com.evvefen.android.agenda.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvefen.android.agenda.Agenda;
import com.evvefen.android.agenda.LocalCalendarService;
import com.evvefen.android.agenda.R;
import com.evvefen.android.domain.Birthday;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.Event;
import com.evvefen.android.provider.calendar.model.TouchdownEvent;
import com.evvefen.android.provider.calendar.model.UserCalendar;
import com.evvefen.android.provider.task.Task;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.TaskProviderUtils;
import com.evvefen.android.provider.task.impl.AstridTask;
import com.evvefen.android.provider.task.impl.CalengooTask;
import com.evvefen.android.provider.task.impl.DTGGTDTask;
import com.evvefen.android.provider.task.impl.DatoGtaskTask;
import com.evvefen.android.provider.task.impl.DueTodayTask;
import com.evvefen.android.provider.task.impl.GTOTask;
import com.evvefen.android.provider.task.impl.GotToDoTask;
import com.evvefen.android.provider.task.impl.NotePadTask;
import com.evvefen.android.provider.task.impl.PocketInformantTask;
import com.evvefen.android.provider.task.impl.SSIgTaskTask;
import com.evvefen.android.provider.task.impl.TaskSyncTask;
import com.evvefen.android.provider.task.impl.TouchdownTask;
import com.evvefen.android.provider.task.impl.UltimateTodoTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method here is static and keeps no state between calls.
 */
public class AgendaCommonHelpers {

    /**
     * Turns one flat row back into a DateRow, or returns null when the RowType or provider has no
     * case here. The field layout depends on the row type: for TASK the provider name sits at
     * index 3, for EVENT at index 4. For example, a task row that splits into four fields with
     * ASTRID last yields provider ASTRID and reaches getTask. An unknown name makes valueOf throw
     * IllegalArgumentException, and a row too short for the index read throws
     * ArrayIndexOutOfBoundsException.
     */
    public static DateRow unflattenRow(String flatRow) {
        // split keeps trailing empty fields, so a row ending in empty values keeps its full
        // length. A comma inside a field would shift every later
        // index.
        String[] expandedRow = flatRow.split(",", -1);
        if(expandedRow.length > 0) {
            // every flat row starts with the RowType
        }
        // The first field must exactly match a RowType constant name, since valueOf is
        // case-sensitive and throws on anything else.
        RowType type = RowType.valueOf(expandedRow[0]);
        switch(type) {
            case TASK:
                TaskProvider provider = TaskProvider.valueOf(expandedRow[3]);
                return getTask(provider, expandedRow);
            case EVENT:
                CalendarProvider calendarProvider = CalendarProvider.valueOf(expandedRow[4]);
                return getEvent(calendarProvider, expandedRow);
            case BIRTHDAY:
            case ANNIVERSARY:
            case USER_ANNIVERSARY:
                // Anniversary-like rows are parsed from the unsplit string, so
                // Birthday.unpackString handles their layout itself.
                return Birthday.unpackString(flatRow);
            default:
                return null;
        }
    }

    /**
     * Builds an event row from split fields: index 1 is the day, index 2 the start time and index
     * 3 the display color. End time is passed as 0 and title as null, so only enough to place and
     * color the row is restored. Providers without a case return null.
     */
    private static DateRow getEvent(CalendarProvider provider, String[] elements) {
        switch(provider) {
            case TOUCHDOWN_2:
            case TOUCHDOWN_TAB:
            case TOUCHDOWN:
                // All three Touchdown providers build the same class and pass the provider along.
                // Only they read a personal id at index 5, so their rows need at least six fields.
                return new TouchdownEvent(null,
                                          // title will be looked up
                                          Long.parseLong(elements[1]), // day
                                          Long.parseLong(elements[2]), // startTime
                                          0,                           // endTime
                                          Integer.parseInt(elements[3]), // displayColor
                                          provider,
                                          elements[5]); // personalId
            case GOOGLE:
            case DROID:
            case HTC:
            case GOOGLE_8_PLUS:
            case LG:
            case GOOGLE_14:
                // The remaining calendar providers share the plain Event constructor and read only
                // indexes 1 to 3.
                return new Event(null,                                 // title will be looked up
                                 Long.parseLong(elements[1]),    // day
                                 Long.parseLong(elements[2]),    // startTime
                                 0,                              // endTime
                                 Integer.parseInt(elements[3]),  // displayColor
                                 provider);
            default:
                return null;
        }
    }


    /**
     * Builds a task row from split fields: every case here reads the day from index 1 and the
     * display color from index 2, and the NotePad cases also read index 4. Each task gets a null
     * title, with zero, false or null for the fields the flat row does not carry. Providers
     * without a case return null.
     */
    private static DateRow getTask(TaskProvider provider, String[] elements) {
        switch(provider) {
            case ASTRID:
                return new AstridTask(null,                       // title will be looked up
                                      0,                          // dueTime
                                      0,                          // dueDateHasTime
                                      Long.parseLong(elements[1]),    // day
                                      0L,                         // created
                                      Integer.parseInt(elements[2]));  // displayColor

            case SSI_GTASK:
                return new SSIgTaskTask(null,                       // title will be looked up
                                        0,                          // dueTime
                                        Long.parseLong(elements[1]),// day
                                        Integer.parseInt(elements[2]), // displayColor
                                        0,                          // tasks
                                        0);                         // taskLists
        case DATO_GTASK:
            return new DatoGtaskTask(null,                       // title will be looked up
                                    0,                          // dueTime
                                    Long.parseLong(elements[1]),// day
                                    Integer.parseInt(elements[2]), // displayColor
                                    0,                          // tasks
                                    0);                         // taskLists
            // The three Touchdown task cases differ only in the TaskProvider constant passed last.
            case TOUCHDOWN:
                return new TouchdownTask(null,                       // title will be looked up
                                         0,                          // dueTime
                                         0,                          // dueDateHasTime
                                         Long.parseLong(elements[1]),// day
                                         Integer.parseInt(elements[2]), // displayColor
                                         null,                       // parentId
                                         null,                       // personalId
                                         TaskProvider.TOUCHDOWN);

            case TOUCHDOWN_2:
                return new TouchdownTask(null,                       // title will be looked up
                                         0,                          // dueTime
                                         0,                          // dueDateHasTime
                                         Long.parseLong(elements[1]),// day
                                         Integer.parseInt(elements[2]), // displayColor
                                         null,                       // parentId
                                         null,                       // personalId
                                         TaskProvider.TOUCHDOWN_2);

            case TOUCHDOWN_TAB:
                return new TouchdownTask(null,                       // title will be looked up
                                         0,                          // dueTime
                                         0,                          // dueDateHasTime
                                         Long.parseLong(elements[1]),// day
                                         Integer.parseInt(elements[2]), // displayColor
                                         null,                       // parentId
                                         null,                       // personalId
                                         TaskProvider.TOUCHDOWN_TAB);

            case GOT_TO_DO:
                return new GotToDoTask(null,                       // title will be looked up
                                       0,                          // dueTime
                                       0,                          // dueDateHasTime
                                       Long.parseLong(elements[1]),// day
                                       0L,                         // requestSource
                                       Integer.parseInt(elements[2]));// displayColor
            case GTO:
                // GTOTask receives the day from index 1 twice, once as the third argument and
                // again as the last one.
                return new GTOTask(null,                     // title will be looked up
                                       0,                        // dueTime
                                       Long.parseLong(elements[1]),//day
                                       Integer.parseInt(elements[2]),//displayColor
                                       false,                    // doLookup
                                       0,                        // status
                                       0,                        // completedTime
                                       Long.parseLong(elements[1])); // day
            case CALENGOO:
                return new CalengooTask(null, 0, Long.parseLong(elements[1]), Integer.parseInt(elements[2]), false, null);
            case DUE_TODAY:
                return new DueTodayTask(null, 0, 0, Long.parseLong(elements[1]), 0L, Integer.parseInt(elements[2]), 0, 0, 0);
            case POCKET_INFORMANT:
                return new PocketInformantTask(null, 0, 0, Long.parseLong(elements[1]), 0L, Integer.parseInt(elements[2]), 0, 0, 0, true);
            case ULTIMATE_TODO:
                return new UltimateTodoTask(null, 0, Long.parseLong(elements[1]), Integer.parseInt(elements[2]), false, 0, 0);
            case TASK_SYNC:
                return new TaskSyncTask(null, 0, 0, Long.parseLong(elements[1]), 0L, Integer.parseInt(elements[2]), null);
            case NOTEPAD_DONATE:
            case NOTEPAD:
                // Both NotePad providers share one constructor and pass the provider through. The
                // extra integer comes from index 4, so their rows need at least five fields.
                return new NotePadTask(null, 0, Long.parseLong(elements[1]), Integer.parseInt(elements[2]), Integer.parseInt(elements[4]), null, null, provider);
            case DTG_GTD:
                return new DTGGTDTask(null, 0, Long.parseLong(elements[1]), Integer.parseInt(elements[2]), 0L, 0, null, 0, 0, 0);
            // Builds the same UltimateTodoTask, with the same arguments, as the ULTIMATE_TODO
            // case.
            case ULTIMATE_TODO_TAB:
                return new UltimateTodoTask(null, 0, Long.parseLong(elements[1]), Integer.parseInt(elements[2]), false, 0, 0);
            default:
                return null;
        }
    }

    /**
     * Returns true when the widget has at least one source of rows: a calendar selected for this
     * widget id, any checked task provider, or the contact-birthday preference set. The calendar
     * query always runs first, even when tasks or birthdays alone would make the result true.
     */
    public static boolean calendarsSelected(Context context,
                                            int appWidgetId,
                                            SharedPreferences sharedPreferences) {
        ArrayList<String> args = new ArrayList<String>();

        StringBuilder whereStr = new StringBuilder();
        // The where clause uses a placeholder bound to the widget id, so the id is passed
        // separately as a selection argument rather than written into the clause text.
        whereStr.append("widget_id = ? ");
        args.add(String.valueOf(appWidgetId));

        // The list is copied into a String array because getCalendars takes the selection
        // arguments as an array; with one clause it holds a single entry.
        String[] argArray = new String[args.size()];
        args.toArray(argArray);


        LocalCalendarService calendarService = new LocalCalendarService(context,    Agenda.constructUri(context));

        List<UserCalendar> selectedCalendars = calendarService.getCalendars(Agenda.DEFAULT_LOCAL_CALENDAR_PROJECTION,
                                                                            whereStr.toString(),
                                                                            argArray);
    // The birthday setting is keyed by a string resource and reads as false when it was never
    // stored.
    boolean showContactBirthdays = sharedPreferences.getBoolean(context.getString(R.string.show_contact_birthdays_uri), false);

    // Through short-circuiting, useTasks is called only when no calendar matched the widget id.
    return selectedCalendars.size() > 0 ||
        useTasks(sharedPreferences) ||
        showContactBirthdays;
    }

    /**
     * True when at least one task provider is checked in the given preferences; an empty list
     * gives false.
     */
    public static boolean useTasks(SharedPreferences sharedPreferences){
        //tasks
        List<TaskProvider> tasks = TaskProviderUtils.getCheckedTaskProviders(sharedPreferences);
        return tasks.size() > 0;
    }
}
