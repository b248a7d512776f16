package ralnedor.Infobunda.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.Screens.find;
import static ralnedor.Infobunda.Screens.shown;
import static ralnedor.Infobunda.product.ProductTest.tap;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Server;
import ralnedor.Infobunda.Infobunda_all;
import ralnedor.Infobunda.Profiles;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.Screens;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;

// chat rooms: the room list from the home, a room over the loopback XMPP server (stubs/xmpp) with another member in it
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Static so the XMPP server is started once per JVM, not once per test.
	 */
	private static boolean xmpp;
	/**
	 * The second member's own connection; tearDown disconnects it after every test.
	 */
	private XMPPConnection other;

	@Before
	public void setUp() throws Exception {
		Server.start();
		Server.reset();
		if (!xmpp) { // the XMPP server of this network namespace, stopped when this JVM ends
			// The script is given this JVM's pid so it can stop the server when the JVM ends.
			Process p = new ProcessBuilder("bash", "stubs/xmpp/start.sh", String.valueOf(ProcessHandle.current().pid())).inheritIO().start();
			// A non-zero exit fails setUp and leaves the flag false, so the next test tries to
			// start the server again.
			assertEquals(0, p.waitFor());
			xmpp = true;
		}
		Global.login = false;
		Global.userID = 0;
		System.setProperty("facebook.member.id", "100000000000913");
		// This name must come back in the name field of the JSON the member sends.
		System.setProperty("facebook.member.name", "Bunda Chat");
	}

	@After
	public void tearDown() {
		if (other != null) other.disconnect();
		// Clears both properties that setUp set.
		for (String k : new String[] { "id", "name" }) System.clearProperty("facebook.member." + k);
	}

	/**
	 * Walks from home through the room list, checks that a closed room only shows its refusal,
	 * then taps the open room and returns the intent that tap starts.
	 */
	private Intent openRoomFromHome() {
		Activity home = Robolectric.buildActivity(Infobunda_all.class).setup().get();
		tap(home.getWindow().getDecorView(), "Chat");
		ChatRooms rooms = Robolectric.buildActivity(ChatRooms.class, shadowOf(home).getNextStartedActivity()).setup().get();
		Screens.idleUntil(() -> shown(rooms).contains("Ruang Bunda"));
		assertTrue(shown(rooms).contains("Topik: Jadwal konsultasi\nOpen: Senin - Jumat 19:00\n\nKonsultasi langsung dengan dokter."));
		tap(rooms.getWindow().getDecorView(), "Tanya Dokter Live");
		// Waits for the app's DialogWindow specifically, since an earlier dialog can still be the
		// latest one.
		Screens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogWindow);
		assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Maaf, Chat Room belum dibuka."));
		tap(rooms.getWindow().getDecorView(), "Ruang Bunda");
		return Screens.started(rooms);
	}

	@Test
	public void roomListOpensAnOpenRoomAfterSignIn() {
		Intent open = openRoomFromHome();
		assertEquals(ChatPage.class.getName(), open.getComponent().getClassName());
		assertEquals("bunda", ((Chat.Room) open.getSerializableExtra("data")).name);
		assertEquals("member" + Global.userID, Global.ChatUser);

		// a push names the room: the list opens it at once
		ChatRooms rooms = Robolectric.buildActivity(ChatRooms.class, new Intent().putExtra("gotoroom", 1)).setup().get();
		// Peeks first so the wait does not consume the intent that the next line reads.
		Screens.idleUntil(() -> shadowOf(rooms).peekNextStartedActivity() != null);
		assertEquals("Ruang Bunda", ((Chat.Room) shadowOf(rooms).getNextStartedActivity().getSerializableExtra("data")).naturalName);
	}

	@Test
	public void chatWithAnotherMemberInTheRoom() throws Exception {
		ActivityController<ChatPage> c = Robolectric.buildActivity(ChatPage.class, openRoomFromHome()).setup();
		View root = c.get().getWindow().getDecorView();
		// The loading label hides once the page is in the room; a refused login leaves it showing
		// "Tidak Terkoneksi".
		Screens.idleUntil(() -> root.findViewById(R.id.chatLoading).getVisibility() == View.GONE);
		Screens.idleUntil(() -> Server.find("chatonline", "userid", String.valueOf(Global.userID)) != null);
		// The member is recorded online in room 1, the same room that gotoroom 1 opens.
		assertEquals("1", Server.find("chatonline", "userid", String.valueOf(Global.userID)).get("room"));

		// another member joins: the occupant panel lists both
		MultiUserChat her = join("member1", "chat1");
		ViewGroup users = (ViewGroup) root.findViewById(R.id.chatUsers);
		Screens.idleUntil(() -> Screens.texts(users).contains("member1"));
		assertTrue(Screens.texts(users).contains(Global.ChatUser));

		// her messages: JSON with her name (an unknown colour is ignored) and the smiley as a picture, or plain text
		her.sendMessage("{\"userid\":\"1\",\"name\":\"Bunda Ani\",\"message\":\"Halo semua :)\",\"date\":\"1700000000\",\"color\":\"ungu\"}");
		// The JSON date is in seconds since the epoch and is shown as a calendar date under her
		// message.
		her.sendMessage("Apa kabar?");
		Screens.idleUntil(() -> shown(c.get()).contains("Apa kabar?"));
		// A JSON message shows name, text and date; a plain-text one shows the sender's nickname
		// instead.
		assertTrue(shown(c.get()).contains("Bunda Ani\nHalo semua :)\n14 November 2023\nmember1\nApa kabar?"));
		EditText text = (EditText) find(root.findViewById(R.id.content), "Halo semua :)");
		// The ":)" text stays in the field but is drawn with exactly one picture span.
		assertEquals(1, text.getText().getSpans(0, text.length(), ImageSpan.class).length);

		// she gets the member's text with a smiley from the picker, in a JSON body
		EditText input = (EditText) root.findViewById(R.id.chatMessage);
		input.setText("Hai Bunda ");
		// The caret at the end makes the picked ":D" append, giving "Hai Bunda " + ":D" = "Hai
		// Bunda :D".
		input.setSelection(input.length());
		root.findViewById(R.id.chatSmiley).performClick();
		tap(shadowOf(c.get().getApplication()).getLatestPopupWindow().getContentView(), ":D");
		root.findViewById(R.id.chatSubmit).performClick();
		Message got;
		// Room messages come from room/nickname, so only messages whose nickname is the member's
		// ChatUser are kept; her own echoes are skipped.
		do got = her.nextMessage(5000); while (!got.getFrom().endsWith("/" + Global.ChatUser));
		JSONObject body = new JSONObject(got.getBody());
		assertEquals("Hai Bunda :D", body.getString("message"));
		assertEquals(Global.userID, body.getInt("userid"));
		assertEquals("Bunda Chat", body.getString("name"));
		Screens.idleUntil(() -> shown(c.get()).contains("Hai Bunda :D"));
		// The input is emptied once the message is sent.
		assertEquals("", input.getText().toString());

		// her name in the occupant panel opens her profile
		tap(users, "member1");
		View action = shadowOf(c.get().getApplication()).getLatestPopupWindow().getContentView();
		Screens.idleUntil(() -> Screens.texts(action).contains("Kirim Pesan"));
		tap(action, "Lihat Profil");
		Intent profile = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Profiles.class.getName(), profile.getComponent().getClassName());
		assertEquals(1, profile.getBundleExtra("bundle").getInt("userid"));

		// Pausing the page must take the member out of chatonline.
		c.pause();
		Screens.idleUntil(() -> Server.find("chatonline", "userid", String.valueOf(Global.userID)) == null);

		// closed: no re-login eight minutes later
		c.stop().destroy();
		// Nine minutes of main-looper time is enough to run any eight-minute re-login timer; the
		// page is destroyed first, so none may fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
		assertFalse(Screens.dialog().contains("Proses login ulang"));
	}

	@Test
	public void refusedLoginSaysNotConnectedAndTheRoomPanelRetries() {
		Intent open = openRoomFromHome();
		// The wrong password is set after the room was opened, so only the page's own login is
		// refused.
		Global.ChatPassword = "salah";
		ChatPage page = Robolectric.buildActivity(ChatPage.class, open).setup().get();
		View root = page.getWindow().getDecorView();
		TextView loading = (TextView) root.findViewById(R.id.chatLoading);
		Screens.idleUntil(() -> loading.getText().toString().equals("Tidak Terkoneksi"));

		// Restored to "chat" plus the userid, the same pattern that member1 logs in with, before
		// the retry.
		Global.ChatPassword = "chat" + Global.userID;
		root.findViewById(R.id.slideLeft).performClick();
		tap(root.findViewById(R.id.rooms), "Ruang Bunda");
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Join");
		Screens.idleUntil(() -> loading.getVisibility() == View.GONE);
	}

	/**
	 * Logs the other member in without SASL on chat.example:5222 and joins room bunda with the
	 * user name as nickname, so the occupant panel lists her by that name.
	 */
	private MultiUserChat join(String user, String password) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("chat.example", 5222);
		config.setSASLAuthenticationEnabled(false);
		other = new XMPPConnection(config);
		other.connect();
		other.login(user, password);
		MultiUserChat muc = new MultiUserChat(other, "bunda@conference.chat.example");
		muc.join(user);
		return muc;
	}
}
