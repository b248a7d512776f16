/*
 * Finds the owner's e-mail in the first device account whose name is an e-mail address. The phone
 * comes from the first phone-number row of the owner's profile contact.
 */
package ralnedor.Infobunda.support;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Patterns;

// phone number and e-mail of the device owner; null when unknown
public class OwnerInfo {
	public String phone = null;
	public String email = null;

	public OwnerInfo(Context context) {
		// Any failure, such as a missing permission, is swallowed and leaves the field null.
		try {
			for (Account account : AccountManager.get(context).getAccounts()) {
				if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
					email = account.name;
					break;
				}
			}
		} catch (Exception e) { }

		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.Contacts.Data.MIMETYPE + "=?",
					new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, null);
			if (c != null && c.moveToFirst()) phone = c.getString(0);
		} catch (Exception e) {
		} finally {
			// The cursor is closed whether or not the query or the read failed.
			if (c != null) c.close();
		}
	}
}
