package ralnedor.Infobunda.specialis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.Screens.follow;
import static ralnedor.Infobunda.Screens.texts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Server;
import elvolia.lib.datatransport.httpget;
import ralnedor.Infobunda.Infobunda_all;
import ralnedor.Infobunda.PremiumRegister;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.Screens;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.specialis.bidan.TanyaBidan;
import ralnedor.Infobunda.specialis.bidan.TanyaBidanDetail;
import ralnedor.Infobunda.specialis.bidan.TanyaBidanPost;
import ralnedor.Infobunda.specialis.bidan.TanyaBidanSections;
import ralnedor.Infobunda.specialis.doctor.TanyaDokter;
import ralnedor.Infobunda.specialis.doctor.TanyaDokterDetail;
import ralnedor.Infobunda.specialis.doctor.TanyaDokterSections;
import ralnedor.Infobunda.specialis.doctor.tanyaPost;
import ralnedor.Infobunda.specialis.pharmacist.TanyaApoteker;
import ralnedor.Infobunda.specialis.pharmacist.TanyaApotekerDetail;
import ralnedor.Infobunda.specialis.pharmacist.TanyaApotekerPost;
import ralnedor.Infobunda.specialis.pharmacist.TanyaApotekerSections;
import ralnedor.Infobunda.support.Global;

// ask a doctor, a pharmacist, a midwife: the hub, the questions by category, a question's answer, a new question
@RunWith(RobolectricTestRunner.class)
public class SpecialisTest {
	/**
	 * The reset leaves no latest alert dialog; the send helpers wait for one to appear.
	 */
	@Before
	public void setUp() {
		Server.start();
		Server.reset();
		Global.login = false;
		Global.userID = 0;
		System.setProperty("facebook.member.id", "1001");
		ShadowAlertDialog.reset();
	}

	@After
	public void tearDown() {
		// The property is process-wide; it is cleared so it does not reach other test classes.
		System.clearProperty("facebook.member.id");
	}

	// taps the last view showing the label (a section's ask button comes after its title)
	public static void tap(Activity a, String label) {
		tap(a.getWindow().getDecorView(), label);
	}

	/**
	 * The label must sit inside a view that has a click listener; the nearest such ancestor gets
	 * the click.
	 */
	public static void tap(View root, String label) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		assertFalse(label, found.isEmpty());
		View v = found.get(found.size() - 1);
		while (!v.hasOnClickListeners()) v = (View) v.getParent(); // a touch reaches the row holding the text
		v.performClick();
	}

	// sends the form; the server's reply as the "Message" dialog shows it
	private static String send(Activity post) {
		// Cleared so the wait below stops at this reply, not at an earlier dialog.
		ShadowAlertDialog.reset();
		post.findViewById(R.id.btn_question).performClick();
		Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	// signed in, the tap sends at once: the question reaches the server while the screen's thread stands still
	private static String sendSignedIn(Activity post, String subject) throws InterruptedException {
		// Signs in first; the callback is not needed, only the Global.login it leads to.
		FBLogin.getinstance().getUID(post, (fb, uid) -> {});
		Screens.idleUntil(() -> Global.login);
		ShadowAlertDialog.reset();
		post.findViewById(R.id.btn_question).performClick();
		// Real sleeps, up to 250 × 20 ms = 5 s, because the request runs while the main looper is
		// paused; the dialog appears only once that looper is idled afterwards.
		for (int i = 0; i < 250 && Server.find("question", "subject", subject) == null; i++) Thread.sleep(20);
		assertTrue(subject, Server.find("question", "subject", subject) != null);
		Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Runs the main looper after the click, so the screen the button starts is recorded.
	 */
	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * about is the spinner position: position 1 is sent as category "hamil" for the doctor and the
	 * midwife, position 2 as "bayi" for the pharmacist.
	 */
	private static void fill(Activity post, String subject, String question, int about) {
		((EditText) post.findViewById(R.id.txt_subject)).setText(subject);
		((EditText) post.findViewById(R.id.txt_question)).setText(question);
		((Spinner) post.findViewById(R.id.question_about)).setSelection(about);
	}

	/**
	 * Every section and its ask form are reached from the same hub, which stays open throughout.
	 */
	@Test
	public void hubOpensTheThreeSectionsAndTheirAskForms() {
		Infobunda_all home = Robolectric.buildActivity(Infobunda_all.class).setup().get();
		tap(home, "Tanya Ahli");
		Specialis hub = follow(home, Specialis.class);
		tap(hub, "Tanya Dokter");
		TanyaDokterSections dokter = follow(hub, TanyaDokterSections.class);
		tap(dokter, "Tanya dr.Rina");
		follow(dokter, tanyaPost.class);
		tap(hub, "Tanya Apoteker");
		TanyaApotekerSections apoteker = follow(hub, TanyaApotekerSections.class);
		tap(apoteker, "Tanya Apoteker");
		follow(apoteker, TanyaApotekerPost.class);
		tap(hub, "Tanya Bidan");
		TanyaBidanSections bidan = follow(hub, TanyaBidanSections.class);
		tap(bidan, "Tanya Bidan");
		follow(bidan, TanyaBidanPost.class);
	}

	@Test
	public void doctorsQuestionsPageSearchAndOpenTheAnswer() {
		// Ten more questions in "hamil", posted straight to the server, make that category run to
		// two pages.
		for (int i = 1; i <= 10; i++) {
			httpget h = new httpget("http://www.parenting-portal.example/api/tanya_post.php");
			h.addpost("subject", "Pertanyaan " + i);
			h.addpost("pertanyaan", "Isi pertanyaan " + i);
			h.addpost("type", "hamil");
			h.getit();
		}
		Specialis hub = Robolectric.buildActivity(Specialis.class).setup().get();
		shadowOf(hub).clickMenuItem(102);
		TanyaDokterSections sections = follow(hub, TanyaDokterSections.class);
		tap(sections, "Kehamilan / Persalinan");
		TanyaDokter list = follow(sections, TanyaDokter.class);
		Screens.idleUntil(() -> texts(list).contains("Page 1/2"));
		list.findViewById(R.id.next).performClick();
		Screens.idleUntil(() -> texts(list).contains("Page 2/2"));
		// Long titles are cut with "..." in the list.
		assertTrue(texts(list).contains("Flek di usia kehamilan 8..."));

		// a search starts again on its first page
		list.findViewById(R.id.caridokter).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		// The search field is the second child of the first child of the dialog's content.
		ViewGroup box = (ViewGroup) ((ViewGroup) search.findViewById(R.id.dialogContent)).getChildAt(0);
		((EditText) box.getChildAt(1)).setText("flek");
		search.findViewById(212777211).performClick();
		Screens.idleUntil(() -> texts(list).contains("Page 1/1"));
		// The results leave out the questions posted above and fit on one page.
		assertFalse(texts(list).contains("Pertanyaan 1"));
		tap(list, "Flek di usia kehamilan 8...");
		TanyaDokterDetail detail = follow(list, TanyaDokterDetail.class);
		Screens.idleUntil(() -> texts(detail).contains("Flek ringan bisa terjadi karena implantasi"));

		// from the search results only the id is known: the question is fetched too
		Bundle found = new Bundle();
		// With getquestion set, the detail screen fetches the question for this id as well as its
		// answer.
		found.putBoolean("getquestion", true);
		found.putInt("id", 2);
		TanyaDokterDetail byId = Robolectric.buildActivity(TanyaDokterDetail.class, new Intent().putExtra("bundle", found)).setup().get();
		Screens.idleUntil(() -> texts(byId).contains("Demam ringan setelah DPT wajar"));
		assertTrue(texts(byId).contains("Demam setelah imunisasi"));
		byId.findViewById(R.id.fbShare).performClick();
		// A successful share shows this toast.
		Screens.idleUntil(() -> "Posting di wall berhasil".equals(ShadowToast.getTextOfLatestToast()));

		// after paging one category, another opens on its own first page
		tap(sections, "Kehamilan / Persalinan");
		// The sections screen is still open; each tap opens a new list there, starting at page 1
		// and not where the paged list was left.
		TanyaDokter hamil = follow(sections, TanyaDokter.class);
		Screens.idleUntil(() -> texts(hamil).contains("Page 1/2"));
		hamil.findViewById(R.id.next).performClick();
		Screens.idleUntil(() -> texts(hamil).contains("Page 2/2"));
		tap(sections, "Tumbuh kembang anak");
		TanyaDokter anak = follow(sections, TanyaDokter.class);
		Screens.idleUntil(() -> texts(anak).contains("Page 1/1"));
		assertTrue(texts(anak).contains("Demam setelah imunisasi"));
	}

	@Test
	public void askingTheDoctorShowsTheServersReply() throws InterruptedException {
		TanyaDokterSections sections = Robolectric.buildActivity(TanyaDokterSections.class).setup().get();
		tap(sections, "Tanya dr.Rina");
		tanyaPost post = follow(sections, tanyaPost.class);
		assertEquals("Judul dan pertanyaan harus diisi.", send(post));
		fill(post, "Mual di pagi hari", "Apakah mual tiap pagi normal?", 1);
		assertEquals("Terima kasih, pertanyaan Bunda sudah kami terima dan akan segera dijawab.", sendSignedIn(post, "Mual di pagi hari"));
		Map<String, String> asked = Server.find("question", "subject", "Mual di pagi hari");
		// The doctor's desk and the spinner's category are stored with the question.
		assertEquals("dokter", asked.get("desk"));
		assertEquals("hamil", asked.get("cat"));
		// Confirming the reply returns to the sections screen, yet the form still reacts to its
		// premium link.
		ok();
		follow(post, TanyaDokterSections.class);
		post.findViewById(R.id.registerPremium).performClick();
		follow(post, PremiumRegister.class);
	}

	@Test
	public void pharmacistAnswersAndAPrivatePriorityQuestion() throws InterruptedException {
		TanyaApotekerSections sections = Robolectric.buildActivity(TanyaApotekerSections.class).setup().get();
		tap(sections, "Tanya Apoteker");
		TanyaApotekerPost post = follow(sections, TanyaApotekerPost.class);
		fill(post, "Vitamin untuk bayi", "Vitamin apa yang perlu untuk bayi 6 bulan?", 2);
		((CheckBox) post.findViewById(R.id.act_priority)).setChecked(true);
		((CheckBox) post.findViewById(R.id.act_private)).setChecked(true);
		// Both checked boxes are stored as "1".
		assertTrue(sendSignedIn(post, "Vitamin untuk bayi").startsWith("Terima kasih"));
		Map<String, String> asked = Server.find("question", "subject", "Vitamin untuk bayi");
		assertEquals("apoteker bayi 1 1", asked.get("desk") + " " + asked.get("cat") + " " + asked.get("priority") + " " + asked.get("private"));
		ok();
		TanyaApotekerSections back = follow(post, TanyaApotekerSections.class);
		tap(back, "Kehamilan & obat-obatan");
		TanyaApoteker list = follow(back, TanyaApoteker.class);
		Screens.idleUntil(() -> texts(list).contains("Obat batuk untuk ibu hamil"));
		tap(list, "Obat batuk untuk ibu hamil");
		TanyaApotekerDetail detail = follow(list, TanyaApotekerDetail.class);
		Screens.idleUntil(() -> texts(detail).contains("Hindari obat batuk yang mengandung kodein"));
		// The like box loads a URL carrying the question's id, URL-encoded, in its query.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.fbRealLike)).getLastLoadedUrl().endsWith("question.php%3Fqid%3D3"));
	}

	@Test
	public void midwifeCategoriesFromTheServerAndAQuestion() throws InterruptedException {
		TanyaBidanSections sections = Robolectric.buildActivity(TanyaBidanSections.class).setup().get();
		// The midwife's categories come from the server, so the tap waits for them.
		Screens.idleUntil(() -> texts(sections).contains("Menyusui"));
		tap(sections, "Menyusui");
		TanyaBidan list = follow(sections, TanyaBidan.class);
		Screens.idleUntil(() -> texts(list).contains("Puting lecet saat menyusui"));
		// Only the chosen category's questions are listed.
		assertFalse(texts(list).contains("Pijat hamil"));
		tap(list, "Puting lecet saat menyusui");
		TanyaBidanDetail detail = follow(list, TanyaBidanDetail.class);
		Screens.idleUntil(() -> texts(detail).contains("Oleskan ASI pada puting"));

		// from the id alone: the midwife's question is fetched, and shared
		Bundle found = new Bundle();
		// As with the doctor, the question for id 4 is fetched together with its answer, then
		// shared.
		found.putBoolean("getquestion", true);
		found.putInt("id", 4);
		TanyaBidanDetail byId = Robolectric.buildActivity(TanyaBidanDetail.class, new Intent().putExtra("bundle", found)).setup().get();
		Screens.idleUntil(() -> texts(byId).contains("Oleskan ASI pada puting"));
		assertTrue(texts(byId).contains("Bu bidan, puting saya lecet"));
		byId.findViewById(R.id.fbShare).performClick();
		Screens.idleUntil(() -> "Posting di wall berhasil".equals(ShadowToast.getTextOfLatestToast()));

		tap(sections, "Tanya Bidan");
		TanyaBidanPost post = follow(sections, TanyaBidanPost.class);
		fill(post, "Bengkak di kaki", "Kaki saya bengkak di bulan ke-8, normalkah?", 1);
		assertTrue(sendSignedIn(post, "Bengkak di kaki").startsWith("Terima kasih"));
		Map<String, String> asked = Server.find("question", "subject", "Bengkak di kaki");
		assertEquals("bidan hamil", asked.get("desk") + " " + asked.get("cat"));
	}
}
