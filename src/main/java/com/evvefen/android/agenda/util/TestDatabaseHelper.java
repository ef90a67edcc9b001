/*
 * Builds a fixed SQLite fixture for agenda tests: a single shared instance opens the database,
 * creates the events, birthday and tasks tables, and fills them with rows. The public factory
 * methods turn date strings into Event, Birthday and AstridTask objects, and the private insert
 * methods copy those objects' fields into ContentValues for the matching table. Insertion runs
 * once, in the constructor, in the order events, birthdays, tasks. The mTime passed to the first
 * getInstance call decides the Julian day numbers stored for events. The nested table classes hold
 * the column names and projections shared by the schema, the inserts and any queries.
 */
package com.evvefen.android.agenda.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.evvefen.android.domain.Birthday;
import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.SyncType;
import com.evvefen.android.provider.calendar.CalendarProvider;
import com.evvefen.android.provider.calendar.model.Event;
import com.evvefen.android.provider.task.TaskProvider;
import com.evvefen.android.provider.task.impl.AstridTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestDatabaseHelper {
	
	/**
	 * Supplies the gmtoff that getEvent uses to turn instants into Julian days; it is set once,
	 * from the first getInstance call.
	 */
	Time mTime;
	SQLiteDatabase testDB;
	private static TestDatabaseHelper _instance;

	/**
	 * Creates the helper, and with it the database and all its rows, on the first call only. Later
	 * calls return that same instance and ignore their time argument, so the first caller's offset
	 * fixes the stored day numbers.
	 */
	public static TestDatabaseHelper getInstance(Time time){
		if (_instance == null){
			 _instance = new TestDatabaseHelper(time);
		}
		return _instance;
	}
	
	private TestDatabaseHelper(Time time){
		this.mTime = time;
		this.testDB = createDatabase();
		
		// A ParseException from any factory stops the remaining inserts. A failure among the
		// events leaves the birthday and task tables empty, although all three tables already
		// exist by then.
		try {
			this.insertTestEvents();
			this.insertTestBirthdays();
			this.insertTestTasks();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Returns the database opened in the constructor, so every user of the shared instance sees
     * the same connection and the same rows.
     */
    public SQLiteDatabase getDatabaseHelper(){
    	return testDB;
    }
    
    private SQLiteDatabase createDatabase(){
    	 // Column order matches EventTable.PROJECTION. _id is a plain INTEGER, not a primary key,
    	 // and no insert method sets it, so it stays NULL in every inserted row.
    	 final String CREATE_EVENT_RESOLUTION_TABLE =
		            "CREATE TABLE " + EventTable.TABLE_NAME + " (" 
				    + EventTable.TITLE + " TEXT, "
				    + EventTable.BEGIN + " INTEGER, "
				    + EventTable.END + " INTEGER, "
				    + EventTable.EVENT_COLOR + " INTEGER, "
				    + EventTable.ORIGINAL_ID + " INTEGER, "
				    + EventTable.ALL_DAY + " INTEGER, "
				    + EventTable.EVENT_LOCATION + " TEXT, "
				    + EventTable.DURATION + " TEXT, "
				    + EventTable.RRULE + " TEXT, "
				    + EventTable.CALENDAR_ID + " INTEGER, "
				    + EventTable.START_DAY + " INTEGER, "
				    + EventTable.END_DAY + " INTEGER, "
				    + EventTable.EVENT_ID + " INTEGER, "
				    + EventTable._ID + " INTEGER "
				    + ");";

		// Opened read-write, creating the file if it is missing. CREATE TABLE has no IF NOT EXISTS,
		// so each statement throws if that table already exists in this file.
		SQLiteDatabase testDb = SQLiteDatabase.openDatabase("path", null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
		testDb.execSQL(CREATE_EVENT_RESOLUTION_TABLE);
		
	    final String CREATE_BIRTHDAY_TABLE =
	            "CREATE TABLE " + BirthdayTable.TABLE_NAME + " (" 
			    + BirthdayTable.TITLE + " TEXT, "
			    + BirthdayTable.BEGIN + " INTEGER, "
			    + BirthdayTable.EVENT_COLOR + " INTEGER, "
			    + BirthdayTable.EVENT_DATE + " TEXT, "
			    + BirthdayTable.LOOKUP_KEY + " TEXT, "
			    + BirthdayTable._ID + " INTEGER "
			    + ");";
	    	testDb.execSQL(CREATE_BIRTHDAY_TABLE);
			
	    // The tasks table stores only a begin instant and has no end or day columns, unlike the
	    // events table.
	    final String CREATE_ASTRID_TASK_TABLE =
	            "CREATE TABLE " + TaskTable.TABLE_NAME + " (" 
			    + TaskTable.TITLE + " TEXT, "
			    + TaskTable.BEGIN + " INTEGER, "
			    + TaskTable.EVENT_COLOR + " INTEGER, "
			    + TaskTable.PROVIDER + " TEXT, "
			    + TaskTable._ID + " INTEGER "
			    + ");";
	    testDb.execSQL(CREATE_ASTRID_TASK_TABLE);
	    
	    return testDb;
    }
    
	/**
	 * Uses the same pattern as TestUtils.parseDate, in which the trailing Z is a quoted literal,
	 * so both strings are read in the JVM's default time zone rather than as UTC. The Julian days
	 * are then taken with mTime.gmtoff, so the day an instant lands on depends on that offset.
	 * Throws ParseException if either string does not match the pattern.
	 */
	public DateRow getEvent(String title, String startDate, String endDate) throws ParseException{
		// Color, id, calendar id, location and duration are the same for every event built here,
		// so the rows differ only in title, times and days.
		final int color = 0xFFFFFF00;
		final int id = 1;
		final int calendarId = 0;
		final String location = "Work";
		final String duration = "0";
		
		DateFormat inputDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		Date sDate = inputDateFormatter.parse(startDate);
		Date eDate = inputDateFormatter.parse(endDate);
		long startTime = sDate.getTime();
		long endTime = eDate.getTime();
		int startDay = Time.getJulianDay(startTime, mTime.gmtoff);
		int endDay = Time.getJulianDay(endTime, mTime.gmtoff);
		// An event ending exactly on a day boundary does not occupy the following day
		if (endTime != startTime && (endTime - startTime) % DateUtils.DAY_IN_MILLIS == 0){
			// Example: 01/08 allday runs from 2012-08-01T00:00 to 2012-08-02T00:00, exactly one
			// day, so endDay drops to equal startDay. The endTime != startTime test matters for
			// zero-length events such as 10/08 zero time. Their 0 ms duration is also divisible by
			// a day, and without the test they would get an endDay before their startDay.
			--endDay;
		}
		Event e = new Event(title, startTime, Long.valueOf(endTime), color, id, calendarId, location, duration, startDay, endDay, 
				CalendarProvider.GOOGLE, SyncType.GOOGLE);
		return e;
	}
	

	/**
	 * Parses the date through TestUtils.parseDate and keeps the original string as the birthday's
	 * event date, alongside the parsed instant.
	 */
	public DateRow getBirthday(String title, String startDate) throws ParseException{
		final int color = 0xFFFFFF00;
		final int id = 1;
		final String lookupKey = "";
		
		Date sDate = TestUtils.parseDate(startDate);
		long startTime = sDate.getTime();
		
		Birthday e = new Birthday(title, color, startTime, id, startDate, lookupKey);
		return e;
	}

	/**
	 * Builds a task whose begin is the parsed instant; the type id and the last constructor
	 * argument are 0 for every task built here.
	 */
	public DateRow getTask(String title, String startDate) throws ParseException{
		final int color = 0xFFFFFF00;
		final int taskId = 1;
		final int typeId = 0;
		
		
		Date sDate = TestUtils.parseDate(startDate);
		long startTime = sDate.getTime();
		
		AstridTask e = new AstridTask(title, color, typeId, startTime, taskId, 0);
		return e;
	}

	/**
	 * The begin is 0 ms, the epoch instant, which equals TestUtils.EPOCH. No string is parsed, so
	 * the declared ParseException cannot arise here.
	 */
	public DateRow getZeroTimeTask(String title) throws ParseException{
		final int color = 0xFFFFFF00;
		final int taskId = 1;
		final long startTime = 0L;
		final int typeId = 0;
		
		AstridTask e = new AstridTask(title, color, typeId, startTime, taskId, 0);
		return e;
	}

	public DateRow getAstridAllDayTask(String title, String startDate) throws ParseException{
		final int color = 0xFFFFFF00;
		final int taskId = 1;
		final int typeId = 0;
		
		Date sDate = TestUtils.parseDate(startDate);
		// Adds 100 ms to the parsed instant. As a result, 04/08 Task 2 begins 100 ms after 04/08
		// Task 1, although both come from 2012-08-04T00:00:00Z.
		long startTime = sDate.getTime() + 100L;
		
		AstridTask e = new AstridTask(title, color, typeId, startTime, taskId, 0);
		return e;
	}
	
	/**
	 * Casts to Birthday, so passing an Event or a task throws ClassCastException. Only the title,
	 * begin, color, lookup key and event date are written.
	 */
	private void insertTestBirthday(DateRow inEvent){
		Birthday event = (Birthday)inEvent;
	    ContentValues contentValues = new ContentValues();
	    contentValues.put(BirthdayTable.TITLE, event.description);
	    contentValues.put(BirthdayTable.BEGIN, event.date);
	    contentValues.put(BirthdayTable.EVENT_COLOR, event.color);
	    contentValues.put(BirthdayTable.LOOKUP_KEY, event.lookupKey);
	    contentValues.put(BirthdayTable.EVENT_DATE, event.eventDate);
		testDB.insert(BirthdayTable.TABLE_NAME, null, contentValues);
	}
	
	/**
	 * Casts to AstridTask, writes the title, begin and color, and stores the ASTRID enum name as
	 * the provider of every task row.
	 */
	private void insertTestTask(DateRow inEvent){
		AstridTask event = (AstridTask)inEvent;
	    ContentValues contentValues = new ContentValues();
	    contentValues.put(TaskTable.TITLE, event.description);
	    contentValues.put(TaskTable.BEGIN, event.date);
	    contentValues.put(TaskTable.EVENT_COLOR, event.color);
	    contentValues.put(TaskTable.PROVIDER, TaskProvider.ASTRID.name());
		testDB.insert(TaskTable.TABLE_NAME, null, contentValues);
	}
	
	/**
	 * Casts to Event and writes one events row. The original id, calendar id, duration and rrule
	 * are fixed values rather than taken from the event. The boolean allDay is stored as 1 or 0 to
	 * fit the INTEGER column.
	 */
	private void insertTestEvent(DateRow inEvent){
		Event event = (Event)inEvent;
	    ContentValues contentValues = new ContentValues();
	    contentValues.put(EventTable.TITLE, event.description);
	    contentValues.put(EventTable.BEGIN, event.date);
	    contentValues.put(EventTable.END, event.endDate);
	    contentValues.put(EventTable.EVENT_COLOR, event.color);
	    contentValues.put(EventTable.ORIGINAL_ID, 0);
	    contentValues.put(EventTable.ALL_DAY, event.allDay ? 1 : 0);
	    contentValues.put(EventTable.EVENT_LOCATION, event.location);
	    contentValues.put(EventTable.DURATION, "");
	    contentValues.put(EventTable.RRULE, "");
	    contentValues.put(EventTable.CALENDAR_ID, 0);
	    contentValues.put(EventTable.START_DAY, event.startDay);
	    contentValues.put(EventTable.END_DAY, event.endDay);
	    contentValues.put(EventTable.EVENT_ID, event.id);
		testDB.insert(EventTable.TABLE_NAME, null, contentValues);
	}
	
	/**
	 * Inserts 13 task rows. Two begin at 0 ms and three fall in June and July 2012. The rest fall
	 * between 4 and 15 August 2012, and two of those are built by getAstridAllDayTask. Titles give
	 * the day before the month.
	 */
	private void insertTestTasks() throws ParseException{
		insertTestTask(getZeroTimeTask("Zero time task 1"));
		insertTestTask(getZeroTimeTask("Zero time task 2"));
		insertTestTask(getTask ("04/06 Overdue Task 1", "2012-06-04T00:00:00Z"));
		insertTestTask(getTask ("01/07 Overdue Task 2", "2012-07-01T00:00:00Z"));
		insertTestTask(getTask ("31/07 Overdue Task 3", "2012-07-31T00:00:00Z"));
		insertTestTask(getTask ("04/08 Task 1", "2012-08-04T00:00:00Z"));
		insertTestTask(getAstridAllDayTask ("04/08 Task 2", "2012-08-04T00:00:00Z"));
		insertTestTask(getTask ("04/08 Timed Task 1", "2012-08-04T12:00:00Z"));
		insertTestTask(getTask ("06/08 Timed Task 1", "2012-08-06T10:00:00Z"));
		insertTestTask(getTask ("06/08 Timed Task 2", "2012-08-06T13:00:00Z"));
		insertTestTask(getTask ("06/08 Timed Task 3", "2012-08-06T23:30:00Z"));
		insertTestTask(getAstridAllDayTask ("11/08 Astrid allday task 1", "2012-08-11T00:00:00Z"));
		insertTestTask(getTask ("15/08 Task 2", "2012-08-15T00:00:00Z"));
	}
	
	/**
	 * Inserts three birthdays, on 9, 12 and 18 August 2012.
	 */
	private void insertTestBirthdays() throws ParseException{
		insertTestBirthday(getBirthday ("Birthday 1 9/08", "2012-08-09T00:00:00Z"));
		insertTestBirthday(getBirthday ("Birthday 2 12/08", "2012-08-12T00:00:00Z"));
		insertTestBirthday(getBirthday ("Birthday 3 18/08", "2012-08-18T00:00:00Z"));
	}
	
	/**
	 * Inserts 29 event rows, including multi-day spans, one event crossing midnight, whole-day
	 * events ending at the next midnight, one zero-length event and many short timed ones. The
	 * last two calls are identical, and nothing in the schema forbids duplicates, so both rows are
	 * stored.
	 */
	private void insertTestEvents() throws ParseException{
	insertTestEvent(getEvent("20/07 - 28/07", "2012-07-20T00:00:00Z", "2012-07-28T00:00:00Z"));
	insertTestEvent(getEvent("27/07, 3pm", "2012-07-27T15:00:00Z", "2012-07-27T17:00:00Z"));
	insertTestEvent(getEvent("29/07 - 12/08", "2012-07-29T00:00:00Z", "2012-08-13T00:00:00Z"));
	insertTestEvent(getEvent("01/08 11pm - 02/08 1am", "2012-08-01T23:00:00Z", "2012-08-02T01:00:00Z"));
	insertTestEvent(getEvent("01/08, 3pm", "2012-08-01T15:00:00Z", "2012-08-01T17:00:00Z"));
	insertTestEvent(getEvent("01/08 allday", "2012-08-01T00:00:00Z", "2012-08-02T00:00:00Z"));
	insertTestEvent(getEvent("02/08 - 03/08", "2012-08-02T00:00:00Z", "2012-08-04T00:00:00Z"));
	insertTestEvent(getEvent("02/08, 1pm", "2012-08-02T13:00:00Z", "2012-08-02T16:00:00Z"));
	insertTestEvent(getEvent("02/08, 2pm", "2012-08-02T14:00:00Z", "2012-08-02T15:00:00Z"));
	insertTestEvent(getEvent("03/08, 9am", "2012-08-03T09:00:00Z", "2012-08-03T11:00:00Z"));
	insertTestEvent(getEvent("03/08, 1pm", "2012-08-03T13:00:00Z", "2012-08-03T13:30:00Z"));
	insertTestEvent(getEvent("04/08, 1pm", "2012-08-04T13:00:00Z", "2012-08-04T13:30:00Z"));
	insertTestEvent(getEvent("04/08, 2pm", "2012-08-04T14:00:00Z", "2012-08-04T14:30:00Z"));
	insertTestEvent(getEvent("05/08, 1pm", "2012-08-05T13:00:00Z", "2012-08-05T13:30:00Z"));
	insertTestEvent(getEvent("05/08, 10am", "2012-08-05T10:00:00Z", "2012-08-05T10:30:00Z"));
	insertTestEvent(getEvent("06/08, 1pm", "2012-08-06T13:00:00Z", "2012-08-06T13:30:00Z"));
	insertTestEvent(getEvent("07/08, 2pm", "2012-08-07T14:00:00Z", "2012-08-07T14:30:00Z"));
	insertTestEvent(getEvent("07/08, midnight", "2012-08-07T00:00:00Z", "2012-08-07T01:00:00Z"));
	insertTestEvent(getEvent("07/08, 10am", "2012-08-07T10:00:00Z", "2012-08-07T10:30:00Z"));
	insertTestEvent(getEvent("09/08, 1pm", "2012-08-09T13:00:00Z", "2012-08-09T13:30:00Z"));
	insertTestEvent(getEvent("09/08, 2pm", "2012-08-09T14:00:00Z", "2012-08-09T14:30:00Z"));
	insertTestEvent(getEvent("10/08, zero time", "2012-08-10T00:00:00Z", "2012-08-10T00:00:00Z"));
	insertTestEvent(getEvent("10/08, 1pm", "2012-08-10T13:00:00Z", "2012-08-10T13:30:00Z"));
	insertTestEvent(getEvent("12/08, 2pm", "2012-08-12T14:00:00Z", "2012-08-12T14:30:00Z"));
	insertTestEvent(getEvent("12/08, midnight", "2012-08-12T07:00:00Z", "2012-08-12T09:00:00Z"));
	insertTestEvent(getEvent("13/08, 10am", "2012-08-13T10:00:00Z", "2012-08-13T10:30:00Z"));
	insertTestEvent(getEvent("18/08 - 19/08", "2012-08-18T10:00:00Z", "2012-08-19T10:30:00Z"));
	insertTestEvent(getEvent("19/08, allday", "2012-08-19T00:00:00Z", "2012-08-20T00:00:00Z"));
	insertTestEvent(getEvent("19/08, allday", "2012-08-19T00:00:00Z", "2012-08-20T00:00:00Z"));
	}

	/**
	 * Column names and projection for the birthday table; PROJECTION lists the columns in the
	 * order createDatabase declares them.
	 */
	public static class BirthdayTable{
		public static final String TITLE = "title";
		public static final String BEGIN = "begin";
		public static final String EVENT_COLOR = "eventColor";
		public static final String LOOKUP_KEY = "lookup_key";
		public static final String EVENT_DATE = "event_date";
		public static final String _ID = "_id";
	
		public static final String PROJECTION[] = {
				    TITLE,
				    BEGIN,
				    EVENT_COLOR,
				    EVENT_DATE,
				    LOOKUP_KEY,
				    _ID,
				    };
	
		public static final String TABLE_NAME = "birthday";
	}
	
	/**
	 * PROJECTION matches the 14 columns that createDatabase declares for the events table, in the
	 * same order.
	 */
	public static class EventTable{
		public static final String TITLE = "title";
		public static final String BEGIN = "begin";
		public static final String END = "end";
		public static final String EVENT_COLOR = "eventColor";
		public static final String ORIGINAL_ID = "original_id";
		public static final String ALL_DAY = "allDay";
		public static final String EVENT_LOCATION = "eventLocation";
		public static final String DURATION = "duration";
		public static final String RRULE = "rrule";
		public static final String CALENDAR_ID = "calendar_id";
		public static final String START_DAY = "startDay";
		public static final String END_DAY = "endDay";
		public static final String EVENT_ID = "event_id";
		public static final String EVENT_DATE = "event_date";
		public static final String LOOKUP_KEY = "lookup_key";
		public static final String _ID = "_id";
	
		public static final String PROJECTION[] = {
				    TITLE,
				    BEGIN,
				    END,
				    EVENT_COLOR,
				    ORIGINAL_ID,
				    ALL_DAY,
				    EVENT_LOCATION,
				    DURATION,
				    RRULE,
				    CALENDAR_ID,
				    START_DAY,
				    END_DAY,
				    EVENT_ID,
				    _ID};
	
		public static final String TABLE_NAME = "events";
	}
	
	/**
	 * Column names and projection for the tasks table, in the order createDatabase declares them.
	 */
	public static class TaskTable{
		public static final String TITLE = "title";
		public static final String BEGIN = "begin";
		public static final String EVENT_COLOR = "eventColor";
		public static final String PROVIDER = "provider";
		public static final String _ID = "_id";
	
		public static final String PROJECTION[] = {
				    TITLE,
				    BEGIN,
				    EVENT_COLOR,
				    PROVIDER,
				    _ID,
				    };
	
		public static final String TABLE_NAME = "tasks";
	}
}
