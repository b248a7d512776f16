package ralnedor.Infobunda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.Screens.follow;
import static ralnedor.Infobunda.Screens.texts;
import static ralnedor.Infobunda.specialis.SpecialisTest.tap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Server;
import ralnedor.Infobunda.support.Global;

// premium membership is a purchase: the registration is only a request; the status is the backend's word
@RunWith(RobolectricTestRunner.class)
public class PremiumRegisterTest {
	@Before
	public void setUp() {
		Server.start();
		Server.reset();
		Global.login = false;
		Global.userID = 0;
		Global.premium = false;
		// The login under this member id gives the backend member with id 1, which the checks
		// below look up.
		System.setProperty("facebook.member.id", "1001");
	}

	@After
	public void tearDown() {
		System.clearProperty("facebook.member.id");
		Global.premium = false; // a purchase stays in this test
	}

	@Test
	public void registeringLeavesTheMemberNotPremium() {
		PremiumRegister page = Robolectric.buildActivity(PremiumRegister.class).setup().get();
		Screens.idleUntil(() -> texts(page).contains("Bunda belum terdaftar sebagai premium member."));
		tap(page, "Daftar Premium");
		Screens.idleUntil(() -> Screens.dialog().contains("Pendaftaran premium Bunda sudah kami terima"));
		// The registration request leaves the backend's premium flag at "0".
		assertEquals("0", Server.find("member", "id", "1").get("premium"));
		// Clearing login makes the next page log in again and read the status from the backend
		// anew.
		Global.login = false;
		PremiumRegister again = Robolectric.buildActivity(PremiumRegister.class).setup().get();
		Screens.idleUntil(() -> Global.login);
		// Runs what the login posted, so the premium status is applied before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Global.premium);
		assertTrue(texts(again).contains("Bunda belum terdaftar sebagai premium member."));
	}

	@Test
	public void premiumMemberSeesPlanEndAndConsultationsLeft() {
		// Member 1 becomes a Gold member until that date, with 3 consultations left.
		Server.makePremium(1, "Gold", "31 Desember 2027", 3);
		PremiumRegister page = Robolectric.buildActivity(PremiumRegister.class).setup().get();
		Screens.idleUntil(() -> texts(page).contains("Bunda terdaftar sebagai Gold member sampai 31 Desember 2027\nSisa konsultasi: 3"));
		assertFalse(texts(page).contains("Daftar Premium"));
		Bundle me = new Bundle();
		// Profiles reads the user id from a Bundle stored under the extra "bundle".
		me.putInt("userid", Global.userID);
		Profiles profile = Robolectric.buildActivity(Profiles.class, new Intent().putExtra("bundle", me)).setup().get();
		assertTrue(texts(profile).contains("Anda sudah terdaftar sebagai Gold member sampai 31 Desember 2027.\nJumlah sisa Konsultasi Dokter 3"));
	}
}
