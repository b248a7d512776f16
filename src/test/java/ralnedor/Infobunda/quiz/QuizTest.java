package ralnedor.Infobunda.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.Screens.started;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import backend.Server;
import elvolia.lib.datatransport.httpget;
import ralnedor.Infobunda.Infobunda_all;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.Screens;
import ralnedor.Infobunda.clubInfobunda;
import ralnedor.Infobunda.support.Global;

// the quiz: list, intro, the exam page by page with its countdown, the score, the top 10, the member's history
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
	@Before
	public void setUp() {
		Server.start();
		Server.reset();
		Global.login = false;
		Global.userID = 0;
		System.setProperty("facebook.member.id", "1001");
	}

	/**
	 * Starts an exam straight at page 1. periode is in minutes, so 5 gives the 300 seconds stored
	 * on time out.
	 */
	static Quiz_exam exam(String task, int num, double periode) {
		return Robolectric.buildActivity(Quiz_exam.class, new Intent().putExtra("task_id", task).putExtra("num_soal", num)
				.putExtra("title", "Kuis").putExtra("periode", periode).putExtra("page", 1)).setup().get();
	}

	// lets the countdown run second by second until it shows the time left
	static void tickUntil(View root, String left) {
		Screens.idleUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); return Screens.texts(root).contains(left); });
	}

	@Test
	public void clubQuizListsQuizzesAndIntroStartsTheExam() {
		Infobunda_all home = Robolectric.buildActivity(Infobunda_all.class).setup().get();
		Screens.tap(Screens.shown(home, "Club"), "Club");
		clubInfobunda club = Screens.follow(home, clubInfobunda.class);
		Screens.tap(Screens.shown(club, "Quiz"), "Quiz");
		Quiz_task list = Screens.follow(club, Quiz_task.class);
		View shown = Screens.shown(list, "Kuis Gizi Kehamilan");
		assertTrue(Screens.texts(shown).contains("Kuis Tumbuh Kembang Bayi\nUji pengetahuan Bunda tentang tahapan tumbuh kembang.\n"
				+ "Kuis Gizi Kehamilan\nSeberapa paham Bunda tentang gizi selama hamil?\n"));

		Screens.tap(shown, "Kuis Gizi Kehamilan");
		Quiz_pre_exam pre = Screens.follow(list, Quiz_pre_exam.class);
		assertTrue(Screens.texts(Screens.shown(pre, "10 menit")).contains("Kuis Gizi Kehamilan\n10 menit\nSeberapa paham Bunda tentang gizi selama hamil?\n2\n"));
		pre.findViewById(R.id.num_soal_ex).performClick();
		// Choosing 5 in the popup is what is passed on as num_soal.
		Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "5");
		pre.findViewById(R.id.btn_mulai).performClick();
		Intent exam = started(pre);
		assertEquals(Quiz_exam.class.getName(), exam.getComponent().getClassName());
		assertEquals("1", exam.getStringExtra("task_id"));
		assertEquals(5, exam.getIntExtra("num_soal", 0));
		// periode carries the intro's 10 minutes.
		assertEquals(10.0, exam.getDoubleExtra("periode", 0), 0);
		assertEquals("Kuis Gizi Kehamilan", exam.getStringExtra("title"));
		pre.findViewById(R.id.top10).performClick();
		// Top 10 opens the winners for the same task id.
		assertEquals("1", started(pre).getStringExtra("id"));
	}

	@Test
	public void examGoesPageByPageAsksEveryAnswerAndSendsEveryPick() {
		Quiz_exam exam = exam("1", 2, 10);
		View root = Screens.shown(exam, "Teh manis");
		// "1/3" is page 1 of 3.
		assertTrue(Screens.texts(root).contains("1/3"));
		Screens.tap(root, "Asam folat");
		Screens.tap(root, "Selanjutnya");
		// With a question on the page still unanswered, "Selanjutnya" warns and stays on the page.
		assertTrue(Screens.dialog().contains("Silahkan Bunda melengkapi pertanyaan yang belum dijawab."));
		Screens.tap(root, "Teh manis");
		Screens.tap(root, "Selanjutnya");
		Screens.shown(exam, "8-12 gelas");
		Screens.tap(root, "8-12 gelas");

		exam.finish(); // Back (what the platform calls; Robolectric's onBackPressed skips the override): a page back, its picks kept
		Screens.shown(exam, "Asam folat");
		assertFalse(exam.isFinishing());
		Screens.tap(root, "Selanjutnya");
		Screens.shown(exam, "Daging setengah matang");
		Screens.tap(root, "Daging setengah matang");
		Screens.tap(root, "Selanjutnya");
		Screens.shown(exam, "Rambut ibu");
		assertTrue(Screens.texts(root).contains("3/3"));
		Screens.tap(root, "Rambut ibu");
		Screens.tap(root, "Kirim");

		Intent score = started(exam); // after sign-in
		assertTrue(exam.isFinishing());
		Map<String, String> stored = Server.find("quizresult", "userid", "1");
		// The score screen is given the id of the stored result.
		assertEquals(stored.get("id"), score.getStringExtra("id"));
		assertTrue(score.getBooleanExtra("postfeed", false));
		assertEquals("30", stored.get("score"));
		assertEquals("2", stored.get("wrong"));
	}

	@Test
	public void countdownTurnsRedAtNinetyPercentAndSendsAtTheEnd() {
		Quiz_exam exam = exam("2", 2, 5);
		View root = Screens.shown(exam, "6-8 bulan");
		Screens.tap(root, "6-8 bulan");
		// 260 seconds pass in one step, then the clock is ticked so each second is seen. Of 300
		// seconds, 270 gone (90%) leaves 00:30, the first value shown on red.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(260));
		tickUntil(root, "00:31");
		View percent = exam.findViewById(R.id.percent);
		// At 00:31 the background is not red yet.
		assertFalse(shadowOf(percent.getBackground()).getCreatedFromResId() == R.drawable.xml_oval_red);
		tickUntil(root, "00:30");
		assertEquals(R.drawable.xml_oval_red, shadowOf(percent.getBackground()).getCreatedFromResId());
		// Running out of time shows "Time Out" and sends the answers given so far.
		Screens.idleUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); return Screens.dialog().contains("Time Out"); });
		assertEquals(Quiz_score.class.getName(), started(exam).getComponent().getClassName());
		Map<String, String> stored = Server.find("quizresult", "userid", "1");
		assertEquals("10", stored.get("score"));
		// The duration is the whole 5 minutes, in seconds.
		assertEquals("300", stored.get("duration"));
	}

	@Test
	public void backOnTheFirstPageAsksBeforeCancelling() {
		Quiz_exam exam = exam("2", 2, 5);
		Screens.shown(exam, "6-8 bulan");
		exam.finish(); // Back
		// On page 1, Back asks instead of stepping back.
		assertTrue(Screens.dialog().contains("Apakah Bunda ingin membatalkan kuis ini?"));
		Screens.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tidak");
		// "Tidak" keeps the exam open.
		assertFalse(exam.isFinishing());
		exam.finish();
		Screens.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Batalkan");
		assertTrue(exam.isFinishing());
		// Cancelling stores no result.
		assertTrue(Server.find("quizresult", "userid", "1") == null);
	}

	@Test
	public void scoreShowsTheResultAndOpensWinnersAndHistory() {
		Quiz_score score = Robolectric.buildActivity(Quiz_score.class, new Intent().putExtra("id", "1")).setup().get();
		View root = Screens.shown(score, "Lihat Pemenang");
		assertTrue(Screens.texts(root).contains("Kuis Gizi Kehamilan\n20\n1 Menit 35 Detik\n5 Pertanyaan\n3 Pertanyaan\n"));
		Screens.tap(root, "Lihat Pemenang");
		assertEquals("1", started(score).getStringExtra("id"));
		Screens.tap(root, "Lihat Nilai");
		assertEquals(Quiz_daftar_nilai.class.getName(), started(score).getComponent().getClassName());

		// Without an id the score screen refuses to open, even when other extras are present.
		Robolectric.buildActivity(Quiz_score.class, new Intent()).setup();
		assertTrue(Screens.dialog().contains("Halaman ini tidak bisa dibuka."));
		Robolectric.buildActivity(Quiz_score.class, new Intent().putExtra("postfeed", true)).setup(); // extras, no id
		assertTrue(Screens.dialog().contains("Halaman ini tidak bisa dibuka."));
	}

	@Test
	public void winnersListBestScoreFirst() {
		Quiz_winner top = Robolectric.buildActivity(Quiz_winner.class, new Intent().putExtra("id", "1")).setup().get();
		View root = Screens.shown(top, "Bunda Dewi");
		assertTrue(Screens.texts(root).contains("\"Kuis Gizi Kehamilan\" Top 10\n1\nBunda Sari\n40\n2\nBunda Dewi\n20\n"));

		Quiz_winner none = Robolectric.buildActivity(Quiz_winner.class, new Intent().putExtra("id", "9")).setup().get();
		// An unknown quiz id shows an error in place of the list.
		Screens.shown(none, "Ada Kesalahan:\nKuis tidak ditemukan.");
	}

	@Test
	public void historyListsTheMembersQuizzes() {
		Quiz_daftar_nilai empty = Robolectric.buildActivity(Quiz_daftar_nilai.class).setup().get();
		// A member with no results sees the empty message.
		Screens.shown(empty, "Data kosong.");

		// One answer to quiz 2 is posted straight to the backend under whatever Global.userID
		// holds now, so the next history lists that quiz.
		httpget post = new httpget("http://www.parentportal.example/api/quiz.php?task_id=2");
		post.addpost("task_id", "2");
		post.addpost("answer", "[{\"exam_id\":\"3\",\"answer_id\":\"6\"}]");
		post.addpost("submit", "submit");
		post.addpost("userid", String.valueOf(Global.userID));
		post.getit();
		Quiz_daftar_nilai history = Robolectric.buildActivity(Quiz_daftar_nilai.class).setup().get();
		assertTrue(Screens.texts(Screens.shown(history, "Kuis Tumbuh Kembang Bayi")).contains("Kuis Tumbuh Kembang Bayi\n10\n"));
	}
}
