package ralnedor.Infobunda.professional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.Screens.follow;
import static ralnedor.Infobunda.Screens.shown;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Server;
import ralnedor.Infobunda.Infobunda_all;
import ralnedor.Infobunda.Profiles;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.Screens;
import ralnedor.Infobunda.support.Global;

// professionals (home tile "Profesional"): a member registers, is read back, listed, ordered, and opens a profile
@RunWith(RobolectricTestRunner.class)
public class ProfessionalTest {
	@Before
	public void setUp() {
		Server.start();
		Server.reset();
		Global.login = false;
		Global.userID = 0;
		System.setProperty("facebook.member.id", "1002");
	}

	private static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	@Test
	public void registerThenListedInOrder() {
		Infobunda_all home = Robolectric.buildActivity(Infobunda_all.class).setup().get();
		Screens.tap(home.getWindow().getDecorView(), "Profesional");
		Professional list = follow(home, Professional.class);
		// The list's submit button opens the registration screen.
		shown(list, "Dokter Umum - dr. Rina Hapsari, SpOG").findViewById(R.id.submit).performClick();
		RegisterProfessional reg = follow(list, RegisterProfessional.class);
		View r = reg.getWindow().getDecorView();
		// A dialog has to have been shown and closed again before the empty form is submitted.
		Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		r.findViewById(R.id.submit).performClick();
		// An empty form reports name, email and city together in one dialog.
		assertTrue(Screens.dialog().contains("nama Anda.\nSilahkan masukkan email Anda.\nSilahkan masukkan kota Anda."));

		type(r, R.id.name, "Dewi Lestari");
		((Spinner) r.findViewById(R.id.category)).setSelection(5);
		Screens.idleUntil(() -> r.findViewById(R.id.other).getVisibility() == View.VISIBLE);
		type(r, R.id.category_name, "Doula");
		type(r, R.id.email, "dewi@mail.example");
		type(r, R.id.city, "Bandung");
		type(r, R.id.address, "Jl. Mawar 3");
		((CheckBox) r.findViewById(R.id.agrement)).setChecked(true);
		r.findViewById(R.id.submit).performClick();
		Screens.idleUntil(() -> Screens.dialog().contains("Request Anda berhasil diproses."));
		ShadowDialog.getLatestDialog().dismiss();
		// Dismissing the success dialog finishes the screen, and the next one is started with
		// userid 2 in its bundle.
		Screens.idleUntil(() -> reg.isFinishing());
		assertEquals(2, shadowOf(reg).getNextStartedActivity().getBundleExtra("bundle").getInt("userid"));

		// the address comes back under the name the app reads
		View a = Robolectric.buildActivity(RegisterProfessional.class).setup().get().getWindow().getDecorView();
		Screens.idleUntil(() -> ((TextView) a.findViewById(R.id.address)).getText().toString().equals("Jl. Mawar 3"));
		assertEquals("Doula", ((TextView) a.findViewById(R.id.category_name)).getText().toString());

		Professional listed = Robolectric.buildActivity(Professional.class).setup().get();
		View n = shown(listed, "Doula - Dewi Lestari");
		n.findViewById(R.id.urutan).performClick();
		Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Kota");
		// (?s) lets . cross the newlines between rows. After sorting by Kota, the cities must
		// appear in this order.
		Screens.idleUntil(() -> Screens.texts(n).matches("(?s).*Kota: Bandung.*Kota: Jakarta.*Kota: Surabaya.*"));
		Screens.tap(n, "Dokter Umum - dr. Rina Hapsari, SpOG");
		// The tapped row opens Profiles with that professional's userid, 4.
		assertEquals(4, follow(listed, Profiles.class).getIntent().getBundleExtra("bundle").getInt("userid"));
	}
}
