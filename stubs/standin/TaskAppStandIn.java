package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stands in for the task provider of the Calengoo task app (authority
 * com.calengoo.android.tasksprovider), another program that the host does not have. It keeps the
 * tasks and task lists the caller inserts in an in-memory SQLite database and answers the
 * projection of TaskProvider.CALENGOO ("tasks") and of its lists ("tasklists"), selection
 * honoured. Register it with Robolectric.setupContentProvider(TaskAppStandIn.class,
 * "com.calengoo.android.tasksprovider").
 */
public class TaskAppStandIn extends ContentProvider {

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, completed INTEGER DEFAULT 0, "
						+ "title TEXT, notes TEXT, dueDate TEXT, tasklist_id INTEGER, tasklist_name TEXT, "
						+ "indent INTEGER DEFAULT 0, parent_id INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE tasklists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		String table = uri.getPathSegments().get(0);
		if (!table.equals("tasks") && !table.equals("tasklists")) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return table;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mOpenHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, mOpenHelper.getWritableDatabase().insert(table(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
