package ralnedor.Infobunda.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Server;
import ralnedor.Infobunda.support.Global;

/**
 * FBLogin.getUID driven by the facebook.member.* properties, with the backend Server behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class FBLoginTest {
	private Activity activity;
	private final String[] answer = new String[1];
	private boolean answered;

	@Before
	public void setUp() {
		Server.start();
		Server.reset();
		Global.login = false;
		Global.userID = 0;
		Global.premium = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		System.setProperty("facebook.member.id", "100000000000777");
		System.setProperty("facebook.member.name", "Bunda Tes");
		System.setProperty("facebook.member.picture", "http://www.momnet.example/members/image/tes.jpg");
	}

	@After
	public void tearDown() {
		for (String k : new String[] { "id", "name", "picture", "refuse" }) System.clearProperty("facebook.member." + k);
	}

	private void getUID() {
		// Reset before each call so waitAnswer waits for this call's answer and not an earlier
		// one.
		answered = false;
		FBLogin.getinstance().getUID(activity, new FBLogin.Callback() {
			public void onResult(FBLogin fbLogin, String facebookId) {
				answer[0] = facebookId;
				answered = true;
			}
		});
	}

	private void waitAnswer() throws InterruptedException {
		// Up to 400 turns of 25 ms, about ten seconds, idling the main looper each turn so
		// callbacks posted there can run.
		for (int i = 0; i < 400 && !answered; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(answered);
	}

	@Test
	public void refusedSignInAnswersNullAndSignsNobodyIn() throws Exception {
		System.setProperty("facebook.member.refuse", "true");
		getUID();
		waitAnswer();
		assertNull(answer[0]);
		assertEquals(0, Global.userID);
		// A refused sign-in leaves no Facebook id stored on the device.
		assertEquals("", FacebookConnect.getuid(activity));
	}

	@Test
	public void signInReachesBackendWithMembersIdOnce() throws Exception {
		getUID();
		waitAnswer();
		assertEquals("100000000000777", answer[0]);
		assertTrue(Global.userID > 0);
		assertEquals("100000000000777", Global.Facebookuid);
		assertEquals("Bunda Tes", Global.Facebookname);
		assertEquals("http://www.momnet.example/members/image/tes.jpg", Global.Facebookpicurl);
		assertNotNull(Global.ChatUser);
		assertFalse(Global.premium);

		// signed in: answers at once, even though a new sign-in would now be refused
		System.setProperty("facebook.member.refuse", "true");
		getUID();
		// No waitAnswer here: once signed in, the callback runs before getUID returns.
		assertTrue(answered);
		assertEquals("100000000000777", answer[0]);

		// premium is the backend's word, read again on a new run
		Server.makePremium(Global.userID, "Gold", "2030-01-01", 3);
		// Clearing login forces a full sign-in, which fetches premium and appointments anew.
		Global.login = false;
		getUID();
		waitAnswer();
		assertEquals("100000000000777", answer[0]);
		assertTrue(Global.premium);
		// The 3 given to makePremium comes back as the appointments left.
		assertEquals(3, Global.appointmentLeft);
	}
}
