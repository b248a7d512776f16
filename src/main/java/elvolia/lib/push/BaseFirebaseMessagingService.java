/*
 * onMessageReceived only logs the sender, the data payload and the notification body, and shows
 * nothing. The two static helpers build and post a notification that opens an activity when
 * tapped. pendingIntentAdvanced takes an intent the caller has built, while pendingIntentSimple
 * builds one for the given activity class. Both reuse one static NotificationManager and one
 * static Random, and they set the same sound, auto-cancel and LED options.
 */
package elvolia.lib.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class BaseFirebaseMessagingService extends FirebaseMessagingService {
	private static final String TAG = "FCM";
    private static NotificationManager mNotificationManager;
	private static Random randomGenerator = new Random(); 
	public Context cont = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            Log.d(TAG, "Message data payload: " + data);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

	public static void pendingIntentAdvanced(Class clas, Intent ni,
			Context base, int icon, String shortmessage, String fullmessage) {
		mNotificationManager = (NotificationManager) base
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The notification id is random in 0 to 9999, so two posts that draw the same id replace
		// each other rather than stacking.
		int unique = randomGenerator.nextInt(10000);

		PendingIntent contentIntent;

		// A fresh action from the current milliseconds makes each intent differ under
		// Intent.filterEquals, so getActivity with request code 0 creates a new PendingIntent
		// instead of reusing an earlier one that carries stale extras.
		ni.setAction("" + System.currentTimeMillis());
		// The "notify" extra passes the notification id to the activity that gets opened.
		ni.putExtra("notify", unique);
		// NEW_TASK is needed because the activity may be started from a non-activity context such
		// as this service; CLEAR_TOP brings an existing instance forward and closes the activities
		// above it.
		ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		ni.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_ONE_SHOT lets the pending intent be sent only once.
		contentIntent = PendingIntent.getActivity(base, 0, ni,
				PendingIntent.FLAG_ONE_SHOT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				base).setSmallIcon(icon).setContentTitle(shortmessage)
				.setContentText(fullmessage);

		mBuilder.setContentIntent(contentIntent);
		Notification notification = mBuilder.build();

		// Adds the default sound and removes the notification when tapped; the LED blinks green
		// for 300 ms on and 1000 ms off.
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		mNotificationManager.notify(unique, notification);
	}

	public static void pendingIntentSimple(Class clas, Context base, int icon,
			String shortmessage, String fullmessage) {
		mNotificationManager = (NotificationManager) base
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int unique = randomGenerator.nextInt(10000);

		Intent ni;

		// Same steps as pendingIntentAdvanced, except that the intent is built here to target the
		// given activity class.
		ni = new Intent(base, clas);
		ni.putExtra("notify", unique);
		ni.setAction("" + System.currentTimeMillis());
		ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		ni.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(base, 0, ni,
				PendingIntent.FLAG_ONE_SHOT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				base).setSmallIcon(icon).setContentTitle(shortmessage)
				.setContentText(fullmessage);

		mBuilder.setContentIntent(contentIntent);
		Notification notification = mBuilder.build();

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		mNotificationManager.notify(unique, notification);
	}	


}
