package standin;

/**
 * Stands in for the task provider of the Calengoo task app (authority
 * com.calengoo.android.tasksprovider), another program that the host does not have. It keeps the
 * tasks and task lists the caller inserts in an in-memory SQLite database and answers the
 * projection of TaskProvider.CALENGOO ("tasks") and of its lists ("tasklists"), selection
 * honoured. Register it with Robolectric.setupContentProvider(TaskAppStandIn.class,
 * "com.calengoo.android.tasksprovider").
 */
public class TaskAppStandIn extends TablesStandIn {

	public TaskAppStandIn() {
		super(new String[] { "tasks", "tasklists" },
				"CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, completed INTEGER DEFAULT 0, "
						+ "title TEXT, notes TEXT, dueDate TEXT, tasklist_id INTEGER, tasklist_name TEXT, "
						+ "indent INTEGER DEFAULT 0, parent_id INTEGER DEFAULT 0)",
				"CREATE TABLE tasklists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
	}
}
