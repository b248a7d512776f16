package ralnedor.Infobunda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.PregnancyToolsTest.daysAgo;
import static ralnedor.Infobunda.PregnancyToolsTest.tap;
import static ralnedor.Infobunda.Screens.dialog;
import static ralnedor.Infobunda.Screens.follow;
import static ralnedor.Infobunda.Screens.texts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import backend.Server;
import elvolia.lib.localdata.Basedb;
import ralnedor.Infobunda.PottyTraining.PottyTraining;
import ralnedor.Infobunda.PottyTraining.PottyTrainingDetail;
import ralnedor.Infobunda.articles.ShowArticle;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.views.GifView;

// the baby tools: baby this week, toddler pages, breastfeeding, immunisation notes, baby names
@RunWith(RobolectricTestRunner.class)
public class BabyToolsTest {

	/**
	 * Each test starts from fresh server records with nobody signed in, and the facebook member id
	 * property set for this class.
	 */
	@Before
	public void setUp() {
		Server.start();
		Server.reset();
		Global.login = false;
		Global.userID = 0;
		System.setProperty("facebook.member.id", "100000000009201");
	}

	@After
	public void tearDown() {
		// Cleared so another test class that sets its own facebook member id does not see this
		// one.
		System.clearProperty("facebook.member.id");
	}

	@Test
	public void babyThisWeekPostsTheBirthDateAndShowsThatWeek() {
		myBabyNow b = Robolectric.buildActivity(myBabyNow.class).setup().get();
		// Forty-five days is 6 weeks and 3 days (6 × 7 + 3), which is the age the dialog below
		// must show.
		Calendar born = daysAgo(45);
		((DatePicker) b.findViewById(R.id.datePicker1)).updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
		((CheckBox) b.findViewById(R.id.newsletter)).setChecked(true);
		b.findViewById(R.id.kalkulasi).performClick();
		myBabyNow_answer a = follow(b, myBabyNow_answer.class);
		Screens.idleUntil(() -> texts(a).contains("Senyum Pertama"));
		assertTrue(dialog().contains("Bayi Anda saat ini berusia 6 minggu 3 hari"));
		// Only the day of the month is stored under "birthday", so this compares it with the
		// day-of-month field of the picked date.
		assertEquals(String.valueOf(born.get(Calendar.DAY_OF_MONTH)), new Basedb(a).getByKey("birthday"));

		tap(a, "Forum Bayi");
		// The baby forum is opened with forum id 65.
		assertEquals(65, shadowOf(a).getNextStartedActivity().getIntExtra("forumid", 0));
		tap(a, "Pola Tidur Bayi 2 Bulan");
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowArticle.class.getName(), article.getComponent().getClassName());
		assertEquals("7", article.getStringExtra("artid"));
	}

	@Test
	public void babyThisWeekWithoutABabyOffersTheChildrensData() {
		// Started directly, with no birth date entered, so the screen asks for the children's data
		// instead.
		myBabyNow_answer a = Robolectric.buildActivity(myBabyNow_answer.class).setup().get();
		Screens.idleUntil(() -> dialog().contains("Daftar Anak"));
		Dialog popup = ShadowDialog.getLatestDialog();
		tap(popup.getWindow().getDecorView(), "Daftar Anak");
		Intent children = shadowOf(a).getNextStartedActivity();
		assertEquals(BiodataAnak.class.getName(), children.getComponent().getClassName());
		// Equality alone would pass with both ids at 0; the next line also requires that the
		// screen signed a member in.
		assertEquals(Global.userID, children.getIntExtra("userid", 0));
		assertTrue(Global.userID > 0);
	}

	@Test
	public void toddlerPageLeadsToPhasesAndPottyTraining() {
		BalitaPage home = Robolectric.buildActivity(BalitaPage.class).setup().get();
		tap(home, "Fasa Balita");
		assertTrue(texts(follow(home, faseBalita.class)).contains("mulai siap toilet training"));
		tap(home, "Potty Training");
		PottyTraining list = follow(home, PottyTraining.class);
		Screens.idleUntil(() -> texts(list).contains("Langkah-Langkah Toilet Training"));
		tap(list, "Langkah-Langkah Toilet Training");
		PottyTrainingDetail detail = follow(list, PottyTrainingDetail.class);
		// The WebView is added to content_menu after the article loads, so wait for it before
		// reading its data.
		Screens.idleUntil(() -> findWebView(detail) != null);
		assertTrue(shadowOf(findWebView(detail)).getLastLoadDataWithBaseURL().data.contains("pispot"));
		GifView picture = (GifView) ((ViewGroup) detail.findViewById(R.id.content_menu)).getChildAt(0);
		// The picture is filled in asynchronously, so wait until it has a drawable.
		Screens.idleUntil(() -> picture.getDrawable() != null);
		// opened with no title: the article still loads
		PottyTrainingDetail untitled = Robolectric.buildActivity(PottyTrainingDetail.class, new Intent().putExtra("id", detail.getIntent().getIntExtra("id", 0))).setup().get();
		Screens.idleUntil(() -> findWebView(untitled) != null);
	}

	/**
	 * Returns the first direct WebView child of content_menu, or null while none has been added
	 * yet.
	 */
	static WebView findWebView(Activity a) {
		ViewGroup content = (ViewGroup) a.findViewById(R.id.content_menu);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof WebView) return (WebView) content.getChildAt(i);
		return null;
	}

	@Test
	public void breastfeedingArticleWithShare() {
		tentangAsi asi = Robolectric.buildActivity(tentangAsi.class).setup().get();
		Screens.idleUntil(() -> findWebView(asi) != null);
		assertTrue(texts(asi).contains("Tentang ASI"));
		// The article body must carry the 16px font style inline, just before the first sentence.
		assertTrue(shadowOf(findWebView(asi)).getLastLoadDataWithBaseURL().data.contains("font-size: 16px\">Berikan ASI eksklusif"));
		asi.findViewById(R.id.fbShare).performClick();
		// Sharing is confirmed only through the toast, so wait for that exact text.
		Screens.idleUntil(() -> "Posting di wall berhasil".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void immunisationNotesOfTheMonthOpenTheirDetail() {
		// Notes are stored for month 2 only, for member 2's child Raka.
		Global.addImunisasiHistory(RuntimeEnvironment.getApplication(), 2, "Raka");
		Bundle own = new Bundle();
		own.putInt("userid", 2);
		Profiles profile = Robolectric.buildActivity(Profiles.class, new Intent().putExtra("bundle", own)).setup().get();
		Screens.idleUntil(() -> texts(profile).contains("Imunisasi Bulan ke 2\nNama anak: Raka"));
		// Set before the list opens; the list's greeting is expected to carry this name.
		Global.UserName = "Dewi";
		tap(profile, "Imunisasi Bulan ke 2");
		Imunisasi list = follow(profile, Imunisasi.class);
		Screens.idleUntil(() -> texts(list).contains("DPT-HB-Hib 1 dan Polio 2 untuk Raka\nBunda Dewi, imunisasi ini"));
		tap(list, "untuk Raka");
		ImunisasiDetail detail = follow(list, ImunisasiDetail.class);
		Screens.idleUntil(() -> texts(detail).contains("Imunisasi DPT-HB-Hib 1 dan Polio 2 untuk Raka"));

		// Month 5 has no notes, since only month 2 was added above, so the list shows the empty
		// message.
		Imunisasi none = Robolectric.buildActivity(Imunisasi.class, new Intent().putExtra("month", 5)).setup().get();
		Screens.idleUntil(() -> texts(none).contains("Data imunisasi kosong"));
	}

	@Test
	public void babyNamesByPageLetterAndSearch() {
		namaBayi n = Robolectric.buildActivity(namaBayi.class).setup().get();
		// Names come in two pages: Aditya is on page 1 and Zahra only on page 2.
		Screens.idleUntil(() -> texts(n).contains("Page 1/2"));
		assertTrue(texts(n).contains("Aditya") && !texts(n).contains("Zahra"));
		n.findViewById(R.id.next).performClick();
		Screens.idleUntil(() -> texts(n).contains("Page 2/2") && texts(n).contains("Zahra"));

		((Spinner) n.findViewById(R.id.button_alphabet)).setSelection(2);
		// Spinner position 2 is the letter "B", as the header checked here shows; the filter drops
		// names outside that letter.
		Screens.idleUntil(() -> texts(n).contains("Alphabet \"B\"") && texts(n).contains("Bayu"));
		assertTrue(texts(n).contains("Bima") && !texts(n).contains("Aditya"));

		n.findViewById(R.id.button_search).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		ArrayList<View> label = new ArrayList<View>();
		// The search field is the second child of the label's parent, so the dialog must keep the
		// label first and the field second.
		search.getWindow().getDecorView().findViewsWithText(label, "Cari Nama Bayi: ", View.FIND_VIEWS_WITH_TEXT);
		((EditText) ((ViewGroup) label.get(0).getParent()).getChildAt(1)).setText("bunga");
		search.findViewById(212777211).performClick();
		Screens.idleUntil(() -> texts(n).contains("kata kunci \"bunga\"") && texts(n).contains("Sekar"));
		// The search replaces the letter filter: Bayu is gone, and names from other letters that
		// do not contain the keyword still appear.
		assertTrue(texts(n).contains("Hana") && texts(n).contains("Zahra") && !texts(n).contains("Bayu"));
	}
}
