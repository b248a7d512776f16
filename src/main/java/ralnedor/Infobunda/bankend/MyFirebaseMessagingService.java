/*
 * Routes each incoming push by its data "type" after the base service has handled it. Forum
 * payloads go to ForumMessage. Survey, chat and imunisasi payloads become notifications whose
 * intents open the matching screen, with the "message" field passed as extras. Any other type gets
 * nothing beyond the base handling.
 */
package ralnedor.Infobunda.bankend;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import ralnedor.Infobunda.AndroidSurvey;
import ralnedor.Infobunda.Chat.ChatRooms;
import ralnedor.Infobunda.Imunisasi;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.Global;

import java.util.Map;

import elvolia.lib.push.BaseFirebaseMessagingService;
import elvolia.lib.util.Statics;

// hands each push to the code written for it: a forum topic ("topic~title"), a survey (JSON), a chat room (its id),
// an immunisation notice ("month~child", kept in the history the profile shows)
public class MyFirebaseMessagingService extends BaseFirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		Map<String, String> data = remoteMessage.getData();
		String type = data.get("type");
		// The shown text is the notification body when the message carries a notification payload;
		// otherwise it is the data "title" field.
		String title = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : data.get("title");
		if ("forum".equals(type)) {
			ForumMessage.getInstance(this).doit(data.get("message"));
		} else if ("survey".equals(type)) {
			Intent result = new Intent(this, AndroidSurvey.class);
			result.putExtra("data", data.get("message"));
			pendingIntentAdvanced(AndroidSurvey.class, result, this, R.drawable.icon96, "Survei", title);
		} else if ("chat".equals(type)) {
			Intent result = new Intent(this, ChatRooms.class);
			// The message must be a number, with surrounding spaces trimmed; anything else makes
			// parseInt throw.
			result.putExtra("gotoroom", Integer.parseInt(data.get("message").trim()));
			pendingIntentAdvanced(ChatRooms.class, result, this, R.drawable.icon96, "Chat", title);
		} else if ("imunisasi".equals(type)) {
			// Example: "6~" followed by the child's name gives month 6 and that name. The history
			// entry is written before the notification is posted, so it exists even if the
			// notification is never tapped.
			String[] notice = Statics.split(data.get("message"), "~");
			int month = Integer.parseInt(notice[0].trim());
			Global.addImunisasiHistory(this, month, notice[1]);
			Intent result = new Intent(this, Imunisasi.class);
			result.putExtra("month", month);
			result.putExtra("childname", notice[1]);
			pendingIntentAdvanced(Imunisasi.class, result, this, R.drawable.icon96, "Imunisasi", title);
		}
	}
}
