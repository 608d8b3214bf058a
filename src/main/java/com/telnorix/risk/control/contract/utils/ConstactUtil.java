package com.telnorix.risk.control.contract.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.Map;

/**
 * 读取手机通讯录。Reads the phone's contacts.
 */
public class ConstactUtil {

	/**
	 * Every phone number of the contacts, keyed by the contact's display name. A name with several
	 * numbers keeps the last one read; entries without a name are left out. Spaces and dashes are
	 * taken out of the numbers ("138 0013-8000" gives "13800138000"). Blocking: call it off the
	 * main thread.
	 */
	public static Map<String, String> getAllCallRecords(Context context) {
		Map<String, String> records = new HashMap<String, String>();
		ContentResolver resolver = context.getContentResolver();
		// No selection and no sort order: every phone row of every contact, in the provider's
		// default order.
		Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			return records;
		}
		try {
			int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			while (cursor.moveToNext()) {
				String name = cursor.getString(nameIndex);
				String number = cursor.getString(numberIndex);
				// A row lacking either the name or the number is skipped, not stored with a blank.
				if (name == null || number == null) {
					continue;
				}
				// put replaces any earlier number under the same name. [\s-] takes out every
				// whitespace character, tabs included, not only spaces.
				records.put(name, number.replaceAll("[\\s-]", ""));
			}
		} finally {
			// Closed in finally so a failing read still releases the cursor.
			cursor.close();
		}
		return records;
	}
}
