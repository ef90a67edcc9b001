package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stands in for the system contacts provider (authority com.android.contacts), which the
 * Robolectric host lacks. It keeps the "data" rows that the caller inserts (contact events among
 * them: mimetype, data1 = start date, data2 = type, data3 = label) in an in-memory SQLite table,
 * with the contact and raw-contact columns beside them, and answers queries of "data" from it.
 * Register it with Robolectric.setupContentProvider(ContactsProviderStandIn.class,
 * "com.android.contacts").
 */
public class ContactsProviderStandIn extends ContentProvider {

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
						+ "raw_contact_id INTEGER, lookup TEXT, display_name TEXT, mimetype TEXT, data1 TEXT, "
						+ "data2 TEXT, data3 TEXT, account_name TEXT, account_type TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		if (!"data".equals(uri.getPathSegments().get(0))) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return "data";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mOpenHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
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
