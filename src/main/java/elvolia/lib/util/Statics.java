package elvolia.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;
import java.util.Vector;

public class Statics {

	// the id this device is known by at the server (sent as "imei")
	public static String getidentity(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		if (id == null || id.length() < 1) {
			// no device id: one made once and kept for this install
			SharedPreferences preferences = context.getSharedPreferences("statics", Context.MODE_PRIVATE);
			id = preferences.getString("identity", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				preferences.edit().putString("identity", id).commit();
			}
		}
		return id;
	}

	// splits on the literal delimiter (no regex)
	public static String[] split(String source, String delimiter) {
		Vector<String> parts = new Vector<String>();
		int start = 0;
		int found;
		while ((found = source.indexOf(delimiter, start)) >= 0) {
			parts.addElement(source.substring(start, found));
			start = found + delimiter.length();
		}
		parts.addElement(source.substring(start));
		return parts.toArray(new String[parts.size()]);
	}
}
