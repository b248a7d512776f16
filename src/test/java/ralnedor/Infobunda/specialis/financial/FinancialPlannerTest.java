package ralnedor.Infobunda.specialis.financial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.Screens.follow;
import static ralnedor.Infobunda.Screens.texts;
import static ralnedor.Infobunda.specialis.SpecialisTest.tap;

import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.After;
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
import ralnedor.Infobunda.support.Global;

// the financial planner: the questions page by page after sign-in, a new question, a question's answer
@RunWith(RobolectricTestRunner.class)
public class FinancialPlannerTest {
	/**
	 * Starts signed out on a reset server, with a member id for the sign-in.
	 */
	@Before
	public void setUp() {
		Server.start();
		Server.reset();
		Global.login = false;
		Global.userID = 0;
		System.setProperty("facebook.member.id", "1001");
	}

	@After
	public void tearDown() {
		System.clearProperty("facebook.member.id");
	}

	@Test
	public void askPageThroughAndReadTheAnswer() {
		Infobunda_all home = Robolectric.buildActivity(Infobunda_all.class).setup().get();
		tap(home, "Perencana Keuangan");
		FinancialPlanner planner = follow(home, FinancialPlanner.class);
		Screens.idleUntil(() -> texts(planner).contains("Biaya persalinan"));
		tap(planner, "Kirim Pertanyaan");
		FinancialPlannerEntry entry = follow(planner, FinancialPlannerEntry.class);
		// An empty form is refused, and the subject is asked for first.
		entry.findViewById(R.id.submit).performClick();
		Screens.idleUntil(() -> Screens.dialog().contains("Silahkan isikan subjek terlebih dahulu."));
		((EditText) entry.findViewById(R.id.subject)).setText("Asuransi pendidikan");
		((EditText) entry.findViewById(R.id.question)).setText("Perlukah asuransi pendidikan untuk anak?");
		entry.findViewById(R.id.submit).performClick();
		Screens.idleUntil(() -> Screens.dialog().contains("Terimakasih, Pertanyaan Anda akan segera kami prosess."));
		// The question is stored under user id 1, not the 0 left by setUp.
		assertEquals("1", Server.find("financial", "subject", "Asuransi pendidikan").get("userid"));
		// Closing the thank-you dialog finishes the entry form once its fade is over.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Close");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(entry.isFinishing());

		// the new question heads the list; ten a page
		for (int i = 1; i <= 9; i++) {
			httpget h = new httpget("http://www.momcare-portal.example/api/tanya-financial.php");
			h.addpost("submit", "true");
			h.addpost("userid", "2");
			h.addpost("subject", "Tabungan " + i);
			h.addpost("question", "Pertanyaan tabungan " + i);
			h.getit();
		}
		// The nine questions above, from another user, plus the new one fill the first page of
		// ten, newest first. That pushes the seeded question to page two.
		FinancialPlanner again = Robolectric.buildActivity(FinancialPlanner.class).setup().get();
		Screens.idleUntil(() -> texts(again).contains("Tabungan 9"));
		assertTrue(texts(again).contains("Asuransi pendidikan") && !texts(again).contains("Biaya persalinan"));
		// The next page holds the older questions.
		tap(again, "Berikutnya");
		Screens.idleUntil(() -> texts(again).contains("Dana pendidikan anak"));
		tap(again, "Dana pendidikan anak");
		FinancialPlannerDetail detail = follow(again, FinancialPlannerDetail.class);
		Screens.idleUntil(() -> texts(detail).contains("Hitung perkiraan biaya dengan inflasi pendidikan"));
		// The answer screen puts the asker's name before the title.
		assertTrue(texts(detail).contains("Bunda Dewi: Dana pendidikan anak"));
	}
}
