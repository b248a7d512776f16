package ralnedor.Infobunda.bankend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import backend.Server;
import elvolia.lib.localdata.Basedb;
import ralnedor.Infobunda.AndroidSurvey;
import ralnedor.Infobunda.Imunisasi;
import ralnedor.Infobunda.InboxDetail;
import ralnedor.Infobunda.Infobunda_all;
import ralnedor.Infobunda.Kelahiran_answer;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.Screens;
import ralnedor.Infobunda.club.PostUi;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.Global;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The application context gives the one NotificationManager all checks read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Server.start();
		Server.reset();
	}

	@After
	public void tearDown() {
		System.clearProperty("facebook.member.id");
	}

	private Notification onlyNotification() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A push must give exactly one notice, and it must clear itself when tapped.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		return n;
	}

	private void push(String type, String message) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("type", type);
		data.put("message", message);
		// "type" picks the screen the notice opens; "message" carries its data.
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender", data, "Pesan baru"));
	}

	@Test
	public void tokenIsStoredAndPostedToTheBackend() {
		// The token the refresh reads.
		FirebaseInstanceId.token = "token-1";
		Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
		// The token is stored locally before the call returns. The post to the backend happens in
		// the background, so it is waited for.
		assertEquals("token-1", new Basedb(context).getByKey("pushid"));
		Screens.idleUntil(() -> Server.find("device", "pushid", "token-1") != null);
	}

	@Test
	public void forumPushOpensTheTopicsLastPage() {
		// The part before "~" is the topic id: "1~Susah tidur" opens topic 1, with start -1.
		push("forum", "1~Susah tidur");
		Intent opens = shadowOf(onlyNotification().contentIntent).getSavedIntent();
		assertEquals(PostUi.class.getName(), opens.getComponent().getClassName());
		assertEquals(1, opens.getIntExtra("topic", 0));
		assertEquals(-1, opens.getIntExtra("start", 0));
	}

	@Test
	public void surveyPushOpensTheSurveyWhoseAnswerIsStored() {
		// The survey's JSON id 7 becomes the campaign the answer is stored under.
		push("survey", "{\"id\":7,\"name\":\"Survei ASI\",\"text\":\"Apakah Bunda menyusui?\"}");
		Intent opens = shadowOf(onlyNotification().contentIntent).getSavedIntent();
		assertEquals(AndroidSurvey.class.getName(), opens.getComponent().getClassName());
		Activity survey = Robolectric.buildActivity(AndroidSurvey.class, opens).setup().get();
		ViewGroup footer = (ViewGroup) survey.findViewById(R.id.ringFooter);
		// The first footer button answers "yes".
		footer.getChildAt(0).performClick();
		Screens.idleUntil(() -> Server.find("survey", "campaign", "7") != null);
		assertEquals("yes", Server.find("survey", "campaign", "7").get("answer"));
	}

	@Test
	public void immunisationPushIsKeptInTheHistoryAndOpensTheMonth() {
		// "2~Nadia" gives month 2 and the child "Nadia".
		push("imunisasi", "2~Nadia");
		Intent opens = shadowOf(onlyNotification().contentIntent).getSavedIntent();
		assertEquals(Imunisasi.class.getName(), opens.getComponent().getClassName());
		assertEquals(2, opens.getIntExtra("month", 0));
		assertEquals("Nadia", Global.getImunisasiHistory(context).lastElement().child);
	}

	@Test
	public void serviceStartsAndPostsTheWeekNoticeWhenTheWeekMovesOn() {
		Robolectric.buildService(BackendServer.class).create().startCommand(0, 1);
		assertTrue(BackendServer.started);
		Calendar lastPeriod = Calendar.getInstance();
		// Exactly 10 weeks back, so the week number is 10.
		lastPeriod.add(Calendar.DAY_OF_MONTH, -10 * 7);
		Basedb db = new Basedb(context);
		db.setByKey("lastperiodyear", lastPeriod.get(Calendar.YEAR));
		db.setByKey("lastperiodmonth", lastPeriod.get(Calendar.MONTH));
		db.setByKey("lastperiodday", lastPeriod.get(Calendar.DAY_OF_MONTH));
		// With 0 stored as the last week sent, week 10 counts as new.
		db.setByKey("lastweeksend", 0);
		assertTrue(BackendServer.checkpreg(context));
		Intent opens = shadowOf(onlyNotification().contentIntent).getSavedIntent();
		assertEquals(Kelahiran_answer.class.getName(), opens.getComponent().getClassName());
		assertEquals(10, opens.getIntExtra("weeknr", 0));
		// The sent week is stored and read back as a string.
		assertEquals(String.valueOf(10), db.getByKey("lastweeksend"));
		// A second check in the same week gives no notice.
		assertTrue(!BackendServer.checkpreg(context));
	}

	@Test
	public void bootStartsTheServiceExplicitly() {
		new StartupReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The boot receiver may start other services too. Only the one whose action is
		// BackendServer's class name is checked.
		while (started != null && !BackendServer.class.getName().equals(started.getAction()))
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(started);
		// The intent names the app's package, which makes it explicit.
		assertEquals(context.getPackageName(), started.getPackage());
	}

	@Test
	public void homeBellListsAMessageThatOpensIt() {
		// The home's bell loads the member's messages only once logged in, so the login runs
		// first.
		System.setProperty("facebook.member.id", "1001");
		Global.login = false;
		final boolean[] in = new boolean[1];
		FBLogin.getinstance().getUID(Robolectric.buildActivity(Activity.class).setup().get(), new FBLogin.Callback() {
			public void onResult(FBLogin f, String id) { in[0] = id != null; }
		});
		Screens.idleUntil(() -> in[0]);
		Activity home = Robolectric.buildActivity(Infobunda_all.class).setup().get();
		final ViewGroup bell = (ViewGroup) home.findViewById(R.id.notifications);
		// The bell is filled after a background load.
		Screens.idleUntil(() -> bell.getChildCount() > 0);
		bell.getChildAt(0).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup tracks = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		assertTrue(Screens.texts(tracks).contains("Salam kenal"));
		tracks.getChildAt(0).performClick();
		Intent opens = shadowOf(home).getNextStartedActivity();
		assertEquals(InboxDetail.class.getName(), opens.getComponent().getClassName());
		// The message opens with push set to true.
		assertTrue(opens.getBooleanExtra("push", false));
	}
}
