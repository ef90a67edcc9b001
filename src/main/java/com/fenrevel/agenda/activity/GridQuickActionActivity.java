/*
 * Popup activity that offers calendar and task shortcuts for a widget cell. initQuickAction reads
 * the launch extras, turns the preference name into a widget id and builds the click helper.
 * prepareQuickAction then fills a QuickAction with add and open items, the task pair when a task
 * provider exists, and in day mode a date header plus one item per DateRow. A single listener
 * dispatches on the action id to intents from the click helper. The popup is built in onCreate but
 * only shown in onAttachedToWindow, once the window exists.
 */
package com.fenrevel.agenda.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.style.StyleSpan;
import android.widget.Toast;

import com.evvefen.android.agenda.util.MoreDateUtils;
import com.evvefen.android.commons.activity.AbstractQuickActionActivity;
import com.evvefen.android.commons.quickaction.ActionItem;
import com.evvefen.android.commons.quickaction.QuickAction;
import com.evvefen.android.domain.DateRow;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.layout.format.SimpleEventFormatter;
import com.fenrevel.agenda.layout.util.AgendaWidgetClickHelper;
import com.fenrevel.agenda.util.AWPreferenceUtils;

import java.util.ArrayList;

public class GridQuickActionActivity extends AbstractQuickActionActivity {
	
    private static final String TAG = GridQuickActionActivity.class.getSimpleName();
    
    /**
     * Start time handed to the add-event intent; 0 when the extras lack beginTime.
     */
    private long mStartTime;
    String mPreferencesName;
    int mAppWidgetId;
    AgendaWidgetClickHelper mClickHelper;
    /**
     * Null unless the date-rows extra is present; non-null switches prepareQuickAction into day
     * mode.
     */
    ArrayList<DateRow> mRows;
    /**
     * Julian day number; only values above 0 add the bold date header.
     */
    int mDay;
    SimpleEventFormatter mWidgetFormatter;
    
    private static final String EXTRA_ROW = "row";
    /**
     * Action ids that the click listener switches on. ROW_CLICK is shared by every row, and the
     * row itself travels in the item's extras.
     */
    private static final int ADD_EVENT = 1;
    private static final int OPEN_EVENTS = 2;    
    private static final int ADD_TASK = 3;
    private static final int OPEN_TASKS = 4;
    private static final int ROW_CLICK = 5;
        

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Building the popup here leaves only showing it to onAttachedToWindow.
            initQuickAction();
    }   
    
    private void initQuickAction() {
        Intent launchIntent = getIntent();
        Bundle extras = launchIntent.getExtras();
        if (extras != null) {
            mPreferencesName = extras.getString("com.evvefen.android.preference.PREFERENCE_NAME");
            mStartTime = extras.getLong("beginTime");
            mRows = extras.getParcelableArrayList("com.evvefen.android.agenda.DATEROWS");
            mDay = extras.getInt("com.evvefen.android.agenda.EXTRA_DAY");
        }
        try {
            // A missing extra leaves mPreferencesName null, and parseInt then throws
            // NumberFormatException; it is caught, so mAppWidgetId keeps its field default of 0.
            mAppWidgetId = Integer.parseInt(mPreferencesName);
        }
        catch (NumberFormatException nfe) {
            // not a widget id, keep the default
        }     
        
        SharedPreferences preferences = AWPreferenceUtils.fetchPreferences(getApplicationContext(), mAppWidgetId);
        mClickHelper = new AgendaWidgetClickHelper(getApplicationContext(), preferences, mAppWidgetId);
        
        prepareQuickAction();
    }
    
    private ActionItem getOpenQAItem() {
        ActionItem action = new ActionItem();
        action.setOrientation(0);
        action.setIcon(getResources().getDrawable(R.drawable.ic_menu_agenda));   
        return action;
    }
    
    /**
     * Orientation 0 is used for the icon items, and 1 for the titled items built in addRows.
     */
    private ActionItem getOpenCalendarItem() {
        ActionItem action = new ActionItem();
        action.setOrientation(0);
        action.setIcon(getResources().getDrawable(R.drawable.ic_menu_my_calendar));
        action.setActionId(OPEN_EVENTS);
        return action;
    }
    
    /**
     * Uses the same icon as the calendar item but carries OPEN_TASKS, so the two are told apart
     * only by their id.
     */
    private ActionItem getOpenTaskItem() {
        ActionItem action = new ActionItem();
        action.setOrientation(0);
        action.setIcon(getResources().getDrawable(R.drawable.ic_menu_my_calendar));
        action.setActionId(OPEN_TASKS);
        return action;
    }
    
    private ActionItem getAddEventItem() {       
        ActionItem action = new ActionItem();
        action.setOrientation(0);
        action.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
        action.setActionId(ADD_EVENT);
        return action;
    }
    
    private ActionItem getAddTaskItem() {
        ActionItem action = new ActionItem();
        action.setOrientation(0);
        action.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
        action.setActionId(ADD_TASK);
        return action;
    }
    
    private void addRows(QuickAction quickAction) {
        
        // Only the time is shown, in 12- or 24-hour form per the formatter. mWidgetFormatter is
        // set in prepareQuickAction only when mRows is non-null, and addRows runs only in that
        // case.
        int formatFlags = DateUtils.FORMAT_SHOW_TIME;
        if (mWidgetFormatter.m24HourTime) formatFlags |= DateUtils.FORMAT_24HOUR;
        else formatFlags |= DateUtils.FORMAT_12HOUR;    
        
    	if (mDay > 0) {
        	Time t = new Time();
            // Converts the Julian day into a Time so it can be turned into milliseconds for
            // DateFormat and so monthDay can be read.
            t.setJulianDay(mDay);
            
        	long dayInMillis = t.toMillis(false);        	
        	ActionItem dateAction = new ActionItem();
        	dateAction.setOrientation(1);
            
            SpannableStringBuilder result = new SpannableStringBuilder();
            // For a Tuesday on day 5 this gives "Tuesday 05" followed by the suffix MoreDateUtils
            // returns for 5.
            result.append(DateFormat.format("EEEE dd", dayInMillis) + MoreDateUtils.getDayOfMonthSuffix(t.monthDay));
            
            result.setSpan(new StyleSpan(Typeface.BOLD), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Html.toHtml wraps the bold text in a paragraph tag, with or without a dir attribute
            // and quotes. Every such variant is stripped, so only the bold markup is left as the
            // title.
            dateAction.setTitle(Html.toHtml(result)
            		.replace("<p>", "").replace("</p>", "")
            		.replace("<p dir=ltr>", "").replace("<p dir=rtl>", "")
            		.replace("<p dir=\"ltr\">", "").replace("<p dir=\"rtl\">", ""));
            // Tapping the date header opens the calendar, the same as the calendar icon.
            dateAction.setActionId(OPEN_EVENTS);
            quickAction.addActionItem(dateAction);
        }
    	
	    for (DateRow row : mRows) {
	        Time t = new Time();
	        t.set(row.date);
	        
	        ActionItem action = new ActionItem();
	        action.setOrientation(1);
 	        
	        // Start and end are the same instant, so only the row's time is printed. If the
	        // formatter returns empty text, no ": " is added and the title is just the
	        // description.
	        StringBuilder time = new StringBuilder(mWidgetFormatter.formatDateRangeWithDateUtils(row.date, row.date,
	        		false, formatFlags, t.timezone, true, true));
	        
	        if (time.length() > 0) time.append(": ");
	        time.append(row.description);
	        action.setTitle(time.toString());
	        action.setActionId(ROW_CLICK);
	        Bundle b = new Bundle();
	        // The row is stored in the item's extras so the click handler can get it back from the
	        // clicked position.
	        b.putParcelable(EXTRA_ROW, row);
		    action.setExtras(b);
		    quickAction.addActionItem(action);
	    }   
    }

    private void prepareQuickAction() {
    	
    	QuickAction quickAction;
    	
        // Day mode passes 2 to the QuickAction constructor and the normal mode passes 0.
        if (mRows != null) {
            // Special mode for daily events            	
        	mWidgetFormatter = new SimpleEventFormatter(this, mAppWidgetId);
        	quickAction = new QuickAction(this, 2);
        }      
        else
        	quickAction = new QuickAction(this, 0);
        
        // Item order is add event, open calendar, then the task pair if present, then the date
        // header and rows.
        quickAction.addActionItem(getAddEventItem());     
        quickAction.addActionItem(getOpenCalendarItem());
        
        if (mClickHelper.hasTaskProvider()) {
        	quickAction.addActionItem(getAddTaskItem());     
            quickAction.addActionItem(getOpenTaskItem());
        }
        
        if (mRows != null)                        	
        	addRows(quickAction);
         
        //setup the action item click listener
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {	                        
                public void onItemClick(QuickAction source, int pos, int actionId) {
                	
                    if (actionId == ADD_EVENT) {
                    	// NEW_TASK and the click bounds go on the helper's intent before it
                    	// starts, and the popup finishes afterwards.
                    	Intent intent = mClickHelper.getAddEventIntent(mStartTime);
                    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    	intent.setSourceBounds(getClickLocation());
                    	startActivity(intent);
                       finish();
                    } 
                    else if (actionId == ADD_TASK){
                    	   Intent intent = mClickHelper.getAddTaskIntent();
                       	intent.setSourceBounds(getClickLocation());
                    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                       	startActivity(intent);
                    	   finish();
                    } else if (actionId == OPEN_TASKS) {
                        // If the task app is missing or refuses to start, a toast is shown
                        // instead; the popup finishes either way.
                        Intent intent = mClickHelper.getShowIntent(R.string.pref_show_task_application_uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                         startActivity(intent);
                        }
                        catch (ActivityNotFoundException anf) {
                         Toast.makeText(GridQuickActionActivity.this, R.string.cannot_open_task_activity, Toast.LENGTH_SHORT).show();
                        }
                        catch (SecurityException se) {
                        	Toast.makeText(GridQuickActionActivity.this, R.string.cannot_open_activity, Toast.LENGTH_SHORT).show();    
                        }
                        finish();
                    }
                    else if (actionId == OPEN_EVENTS) {
                        // Same handling as the task branch but for the calendar URI, with the
                        // generic cannot-open message for both exceptions.
                        Intent intent = mClickHelper.getShowIntent(R.string.pref_show_calendar_uri); 
	               	 	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	               	 	try
	               	 	{
	               	 	 startActivity(intent);
	               	 	}
	               	 	catch (ActivityNotFoundException anf)
	               	 	{
	               	 	 Toast.makeText(GridQuickActionActivity.this, R.string.cannot_open_activity, Toast.LENGTH_SHORT).show(); 
	               	 	}
	               	 	catch (SecurityException se) {
	               	 	 Toast.makeText(GridQuickActionActivity.this, R.string.cannot_open_activity, Toast.LENGTH_SHORT).show();     
	               	 	}
	               	 	finish();
                    }
                    else if (actionId == ROW_CLICK) {
                    	// Unlike the other branches, this one does not call finish, so the popup
                    	// activity stays behind the row's view intent.
                    	ActionItem i = source.getActionItem(pos);
                    	Bundle b = i.getExtras();
                    	if (b != null && b.containsKey(EXTRA_ROW)) {
                    		DateRow r = b.getParcelable(EXTRA_ROW);
                    		startActivity(mClickHelper.getRowClickIntent(r, Intent.ACTION_VIEW));
                    	}
                    }
                }
        });
        setQuickAction(quickAction);
    }   
    
    @Override
    public void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	// Showing waits until the window is attached because the popup anchors on the R.id.window
    	// view at the click location.
    	if (getQuickAction() != null) getQuickAction().show(findViewById(R.id.window), getClickLocation());
    }
}
