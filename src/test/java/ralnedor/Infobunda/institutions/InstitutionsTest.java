package ralnedor.Infobunda.institutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.Screens.follow;
import static ralnedor.Infobunda.Screens.shown;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Server;
import ralnedor.Infobunda.Infobunda_all;
import ralnedor.Infobunda.Maps;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.Screens;
import ralnedor.Infobunda.support.Global;

// hospitals (home tile "Rumah Sakit"): city, region, list, then a hospital with its options: map, call, rating
@RunWith(RobolectricTestRunner.class)
public class InstitutionsTest {
	/**
	 * Global fields are static and outlive a test, so each test resets the backend and signs out
	 * before it starts.
	 */
	@Before
	public void setUp() {
		Server.start();
		Server.reset();
		Global.login = false;
		Global.userID = 0;
		System.setProperty("facebook.member.id", "1001");
	}

	/**
	 * Opens the detail's option popup and returns the newest popup's content, so it has to be
	 * called again before each option is tapped.
	 */
	private static View options(View detail) {
		detail.findViewById(R.id.binderOpt).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void cityRegionHospitalMapCallAndRating() {
		Infobunda_all home = Robolectric.buildActivity(Infobunda_all.class).setup().get();
		Screens.tap(home.getWindow().getDecorView(), "Rumah Sakit");
		CityInstitutions city = follow(home, CityInstitutions.class);
		Screens.tap(shown(city, "Bandung"), "Jakarta");
		RegionalInstitutions regional = follow(city, RegionalInstitutions.class);
		Screens.tap(shown(regional, "Jakarta Selatan"), "Jakarta Selatan");
		Institutions list = follow(regional, Institutions.class);
		Screens.tap(shown(list, "RS Bunda Sehat"), "RS Bunda Sehat");
		InstitutionDetail detail = follow(list, InstitutionDetail.class);
		View d = shown(detail, "Jl. Sudirman 1");
		assertTrue(Screens.texts(d).contains("021-5550001\n021-5550002\nhttp://www.rsbunda.example"));

		// no Google Maps: the store is offered; with it the map opens at the hospital
		Screens.tap(options(d), "Lihat Peta");
		// Without the maps package, the first tap asks first. Accepting with "Ijinkan" is what
		// starts the store link.
		Screens.tap(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), "Ijinkan");
		assertEquals("market://details?id=com.google.android.apps.maps", shadowOf(detail).getNextStartedActivity().getDataString());
		// Registering this package with the shadow package manager makes the app see Google Maps
		// as installed, so the same tap now takes the other branch.
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
		Screens.tap(options(d), "Lihat Peta");
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(Maps.class.getName(), map.getComponent().getClassName());
		// A missing extra would read as the default 0.0, so the joined string fails if any of the
		// three is absent.
		assertEquals("RS Bunda Sehat -6.2297 106.8", map.getStringExtra("title") + " " + map.getDoubleExtra("latitude", 0) + " " + map.getDoubleExtra("longitude", 0));

		Screens.tap(options(d), "No Telp: 021-5550001");
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:021-5550001", call.getAction() + " " + call.getDataString());

		// a signed-in member rates once: thanked, and the option is gone on the next visit
		Screens.tap(options(d), "Berikan Rating");
		// The rating choices appear only after the app has heard back from the backend, hence the
		// wait.
		Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Index 4 is the fifth choice in the list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		Screens.idleUntil(() -> Screens.dialog().contains("Terima kasih telah memberikan rating"));
		// A fresh activity for hospital 1 loads again, so the missing option shows that the rating
		// was kept, not merely hidden on the first screen.
		InstitutionDetail again = Robolectric.buildActivity(InstitutionDetail.class, new Intent().putExtra("id", 1)).setup().get();
		assertFalse(Screens.texts(options(shown(again, "Jl. Sudirman 1"))).contains("Berikan Rating"));
	}
}
