package elvolia.lib.util;

import android.content.Context;
import android.util.Log;

// Analytics events: no analytics library is in the app, so an event goes no further than the log.
public class EasyTrackerCompat {

	public static void trackEvent(Context context, String category, String action, String label, long value) {
		Log.i("EasyTracker", category + "/" + action + "/" + label + "/" + value);
	}
}
