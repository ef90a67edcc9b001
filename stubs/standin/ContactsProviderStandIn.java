package standin;

/**
 * Stands in for the system contacts provider (authority com.android.contacts), which the
 * Robolectric host lacks. It keeps the "data" rows that the caller inserts (contact events among
 * them: mimetype, data1 = start date, data2 = type, data3 = label) in an in-memory SQLite table,
 * with the contact and raw-contact columns beside them, and answers queries of "data" from it.
 * Register it with Robolectric.setupContentProvider(ContactsProviderStandIn.class,
 * "com.android.contacts").
 */
public class ContactsProviderStandIn extends TablesStandIn {

	public ContactsProviderStandIn() {
		super(new String[] { "data" }, "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
				+ "raw_contact_id INTEGER, lookup TEXT, display_name TEXT, mimetype TEXT, data1 TEXT, "
				+ "data2 TEXT, data3 TEXT, account_name TEXT, account_type TEXT)");
	}
}
