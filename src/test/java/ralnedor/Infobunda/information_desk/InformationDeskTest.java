package ralnedor.Infobunda.information_desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.Screens.follow;
import static ralnedor.Infobunda.Screens.shown;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Server;
import elvolia.lib.datatransport.httpget;
import ralnedor.Infobunda.Infobunda_all;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.Screens;
import ralnedor.Infobunda.articles.ShowArticle;
import ralnedor.Infobunda.specialis.doctor.TanyaDokterDetail;
import ralnedor.Infobunda.support.Global;

// the information desk (menu "Pusat Informasi"): questions with search, a question's answer and suggested links,
// a new question with a category and a picture
@RunWith(RobolectricTestRunner.class)
public class InformationDeskTest {
	@Before
	public void setUp() {
		Server.start();
		Server.reset();
		Global.login = false;
		Global.userID = 0;
		// This name is shown as the asker on a posted question.
		System.setProperty("facebook.member.id", "1001");
		System.setProperty("facebook.member.name", "Bunda Ani");
	}

	@Test
	public void searchOpensAnswerAndSuggestedLinks() {
		Infobunda_all home = Robolectric.buildActivity(Infobunda_all.class).setup().get();
		// Menu item 108 opens the information desk.
		shadowOf(home).clickMenuItem(108);
		InformationDesk desk = follow(home, InformationDesk.class);
		View root = shown(desk, "Cara menjadi member premium");
		root.findViewById(R.id.searchButton).performClick();
		// An empty keyword only prompts and starts no search.
		assertTrue(Screens.dialog().contains("Silahkan masukkan kata kunci"));
		((EditText) root.findViewById(R.id.search)).setText("imunisasi");
		root.findViewById(R.id.searchButton).performClick();
		// Search results replace the list rather than add to it.
		Screens.idleUntil(() -> !Screens.texts(root).contains("Cara menjadi member premium") && Screens.texts(root).contains("Jadwal imunisasi"));
		// Opens the first row of the results.
		root.findViewById(R.id.list).findViewById(R.id.button).performClick();

		InformationDetail detail = follow(desk, InformationDetail.class);
		View d = shown(detail, "Link yang disarankan:");
		assertTrue(Screens.texts(d).contains("Jadwal imunisasi ada di menu Imunisasi"));
		Screens.tap(d, "Demam setelah imunisasi");
		Intent doctor = shadowOf(detail).getNextStartedActivity();
		assertEquals(TanyaDokterDetail.class.getName(), doctor.getComponent().getClassName());
		// The suggested doctor question opens with its id and subject in the "bundle" extra.
		assertEquals(2, doctor.getBundleExtra("bundle").getInt("id"));
		assertEquals("Demam setelah imunisasi", doctor.getBundleExtra("bundle").getString("subject"));
		Screens.tap(d, "Merawat Tali Pusat Bayi");
		Intent article = shadowOf(detail).getNextStartedActivity();
		// The article's id reaches ShowArticle as the string extra "artid".
		assertEquals(ShowArticle.class.getName() + " 6", article.getComponent().getClassName() + " " + article.getStringExtra("artid"));

		// Question 2 has no answer yet, so the empty-answer text is shown.
		shown(Robolectric.buildActivity(InformationDetail.class, new Intent().putExtra("id", 2)).setup().get(), "Jawaban dari pertanyaan diatas masih kosong.");
	}

	@Test
	public void searchResultsPageOnTheirOwn() {
		for (int i = 0; i < 9; i++) { // eleven questions: two pages
			httpget post = new httpget("http://www.portal.example/api/information-post.php");
			// An empty body means the question was stored.
			post.addpost("userid", 1);
			post.addpost("category", 1);
			post.addpost("subject", "Pertanyaan " + i);
			post.addpost("question", "Isi pertanyaan " + i);
			assertEquals("", post.getit());
		}
		InformationDesk desk = Robolectric.buildActivity(InformationDesk.class).setup().get();
		View root = shown(desk, "Pertanyaan 8");
		// The unfiltered list spans two pages, so "next" is visible.
		assertEquals(View.VISIBLE, root.findViewById(R.id.next).getVisibility());
		((EditText) root.findViewById(R.id.search)).setText("imunisasi");
		root.findViewById(R.id.searchButton).performClick();
		Screens.idleUntil(() -> !Screens.texts(root).contains("Pertanyaan 8") && Screens.texts(root).contains("Jadwal imunisasi"));
		assertEquals(View.INVISIBLE, root.findViewById(R.id.next).getVisibility()); // one page found
	}

	@Test
	public void postedQuestionReloadsDesk() throws Exception {
		InformationDesk desk = Robolectric.buildActivity(InformationDesk.class).setup().get();
		View root = shown(desk, "Jadwal imunisasi lengkap");
		desk.findViewById(R.id.addQuestion).performClick();
		InformationPost post = follow(desk, InformationPost.class);
		View p = post.getWindow().getDecorView();
		Spinner category = (Spinner) p.findViewById(R.id.category);
		// The categories load asynchronously and must exist before one can be selected.
		Screens.idleUntil(() -> category.getAdapter() != null);
		// With every field empty, the subject is the error reported.
		p.findViewById(R.id.submit).performClick();
		assertTrue(Screens.dialog().contains("Subjek tidak boleh kosong."));
		category.setSelection(1);
		((EditText) p.findViewById(R.id.subject)).setText("Ganti alamat email");
		((EditText) p.findViewById(R.id.question)).setText("Bagaimana mengganti alamat email?");

		// a picture from the phone's gallery
		File f = File.createTempFile("foto", ".jpg");
		Files.write(f.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, (byte) 0xff, (byte) 0xd9 });
		// Makes f the one picture the gallery picker lists.
		Screens.gallery(f);
		p.findViewById(R.id.attachment).performClick();
		Screens.idleUntil(() -> Screens.dialog().contains("Ambil dari file"));
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		Screens.tap(picker.getWindow().getDecorView(), "Ambil dari file");
		GridView grid = (GridView) picker.findViewById(R.id.gridGallery);
		Screens.idleUntil(() -> grid.getAdapter().getCount() > 0);
		grid.performItemClick(null, 0, 0);
		// The chosen file's name appears on the form once the pick is done.
		Screens.idleUntil(() -> Screens.texts(p).contains(f.getName()));

		p.findViewById(R.id.submit).performClick();
		// After the thanks dialog the desk reloads with the new question at the top.
		Screens.idleUntil(() -> Screens.dialog().contains("Terima kasih"));
		shown(desk, "Ganti alamat email");
		// The first row is now the question just posted.
		root.findViewById(R.id.list).findViewById(R.id.button).performClick();
		View d = shown(follow(desk, InformationDetail.class), "Gambar Lampiran:");
		assertTrue(Screens.texts(d).contains("Dari: Bunda Ani"));
		// A fresh question has no suggested links.
		assertFalse(Screens.texts(d).contains("Link yang disarankan:"));
	}
}
