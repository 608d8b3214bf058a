/*
 * Stand-in for the phone's contacts (the device's part, which can't be had here): a content
 * provider under the contacts authority that answers a query of the phone numbers
 * (ContactsContract.CommonDataKinds.Phone) from the entries added to it. Tests and the start
 * command register it with Robolectric.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactsStandIn extends ContentProvider {

    private static final List<String[]> CONTACTS = new ArrayList<String[]>();

    /** Adds a contact with one phone number. */
    public static synchronized void add(String name, String number) {
        CONTACTS.add(new String[] { name, number });
    }

    public static synchronized void clear() {
        CONTACTS.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Ignores the Uri, selection and sortOrder, which the real contacts provider applies.
        String[] columns = projection != null ? projection : new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
        MatrixCursor cursor = new MatrixCursor(columns);
        synchronized (ContactsStandIn.class) {
            for (String[] contact : CONTACTS) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    if (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME.equals(columns[i])) {
                        row[i] = contact[0];
                    } else if (ContactsContract.CommonDataKinds.Phone.NUMBER.equals(columns[i])) {
                        row[i] = contact[1];
                    }
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
