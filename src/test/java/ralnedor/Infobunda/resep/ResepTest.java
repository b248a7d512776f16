package ralnedor.Infobunda.resep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.Screens.follow;
import static ralnedor.Infobunda.Screens.shown;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Server;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.Screens;
import ralnedor.Infobunda.clubInfobunda;
import ralnedor.Infobunda.support.Global;

// recipes (club tile "Resep"): a category's list, another category, a recipe with its comments, a new comment
@RunWith(RobolectricTestRunner.class)
public class ResepTest {
	/**
	 * Each test starts signed out on a freshly reset server; the member name set here is the
	 * author shown on a new comment.
	 */
	@Before
	public void setUp() {
		Server.start();
		Server.reset();
		Global.login = false;
		Global.userID = 0;
		System.setProperty("facebook.member.id", "1001");
		System.setProperty("facebook.member.name", "Bunda Ani");
	}

	@Test
	public void categoryRecipeAndComment() {
		clubInfobunda club = Robolectric.buildActivity(clubInfobunda.class).setup().get();
		Screens.tap(club.getWindow().getDecorView(), "Resep");
		ResepHome home = follow(club, ResepHome.class);
		Screens.tap(home.getWindow().getDecorView(), "Keluarga");
		Resep list = follow(home, Resep.class);
		View l = shown(list, "Sayur Bening Bayam");
		l.findViewById(R.id.option).performClick();
		// Item 1 of the row's option dialog switches the row to another category, whose first
		// recipe then fills the row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Screens.idleUntil(() -> Screens.texts(l).contains("Bayi\nBubur Labu Kuning\nMPASI pertama yang manis alami."));
		l.findViewById(R.id.list).findViewById(R.id.button).performClick();

		ResepDetail detail = follow(list, ResepDetail.class);
		View d = shown(detail, "Raka suka sekali, terima kasih resepnya!");
		assertTrue(Screens.texts(d).contains("Resep: Bubur Labu Kuning\nOleh: Bunda Sari"));
		// The ingredients are HTML loaded into a WebView, so they are checked as the data last
		// loaded, not as shown text.
		assertEquals("<ul><li>100 g labu kuning</li><li>ASI secukupnya</li></ul>", shadowOf((WebView) d.findViewById(R.id.bahan)).getLastLoadDataWithBaseURL().data);

		Screens.tap(d, "Tulis Komentar");
		Screens.idleUntil(() -> Screens.dialog().contains("Kirim"));
		View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// An empty comment is refused inside the form, which stays open.
		Screens.tap(form, "Kirim");
		assertTrue(Screens.texts(form).contains("Isi komentar tidak boleh kosong."));
		((TextView) form.findViewById(R.id.comment)).setText("Sudah dicoba, enak!");
		Screens.tap(form, "Kirim");
		Screens.idleUntil(() -> Screens.texts(d).contains("Bunda Ani\nSudah dicoba, enak!"));

		// cancelled, then not: the form comes back with what was typed
		Screens.tap(d, "Tulis Komentar");
		Screens.idleUntil(() -> Screens.dialog().contains("Kirim"));
		View again = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((TextView) again.findViewById(R.id.comment)).setText("Boleh pakai gula?");
		// Cancelling asks for confirmation; the idle lets the form fade out, so the latest dialog
		// is the question.
		Screens.tap(again, "Batal");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the form fades out
		// Answering no brings the form back.
		Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tidak");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Boleh pakai gula?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.comment)).getText().toString());
	}
}
