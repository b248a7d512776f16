package ralnedor.Infobunda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.Screens.texts;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import backend.Server;
import elvolia.lib.localdata.Basedb;
import ralnedor.Infobunda.bankend.BackendServer;
import ralnedor.Infobunda.club.TopicUi;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Global;

// the pregnancy tools: due date, pregnancy phases, baby astrology, and the date rules under them
@RunWith(RobolectricTestRunner.class)
public class PregnancyToolsTest {

	@Before
	public void setUp() {
		Server.start();
		Server.reset();
		// Login state lives in statics of Global, so each test starts logged out.
		Global.login = false;
		Global.userID = 0;
	}

	@After
	public void tearDown() {
		// The member id some tests set would otherwise carry into the next test.
		System.clearProperty("facebook.member.id");
	}

	static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	// taps the row or button that shows the text
	static void tap(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches any TextView that contains the text, ignoring case.
		// found.get(0) throws when nothing matches.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View v = found.get(0);
		// An exact match is preferred over one that only contains the text. Of several exact
		// matches, the last one found wins.
		for (View f : found) if (((android.widget.TextView) f).getText().toString().equals(text)) v = f;
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	/**
	 * A negative n gives a date in the future. Calendar.add carries the change over month and year
	 * ends.
	 */
	static Calendar daysAgo(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -n);
		return c;
	}

	@Test
	public void dueDateIsStoredAndShownAsTheBackendServiceComputesIt() {
		Kelahiran k = Robolectric.buildActivity(Kelahiran.class).setup().get();
		// 70 days back is exactly 10 weeks and 0 days, which the answer text below must show.
		Calendar last = daysAgo(70);
		int y = last.get(Calendar.YEAR), m = last.get(Calendar.MONTH), d = last.get(Calendar.DAY_OF_MONTH);
		((DatePicker) k.findViewById(R.id.datePicker1)).updateDate(y, m, d);
		((CheckBox) k.findViewById(R.id.newsletter)).setChecked(true);
		k.findViewById(R.id.kalkulasi).performClick();
		// The device record appears once the backend has the newsletter sign-up.
		Screens.idleUntil(() -> Server.find("device", "curweek", "10") != null);
		assertEquals("1", Server.find("device", "curweek", "10").get("preg"));

		Basedb db = new Basedb(k);
		// The month is stored 0-based, as Calendar.MONTH gives it.
		assertEquals(y + "-" + m + "-" + d, db.getByKey("lastperiodyear") + "-" + db.getByKey("lastperiodmonth") + "-" + db.getByKey("lastperiodday"));
		db.setByKey("lastweeksend", 9);
		db.close();
		Intent answer = shadowOf(k).getNextStartedActivity();
		Kelahiran_answer a = Robolectric.buildActivity(Kelahiran_answer.class, answer).setup().get();
		// The due date is the last period plus 9 months and 7 days. For example, January 1st gives
		// October 8th. bulans is indexed by the 0-based month.
		Calendar due = new GregorianCalendar(y, m, d);
		due.add(Calendar.MONTH, 9);
		due.add(Calendar.DAY_OF_MONTH, 7);
		assertTrue(texts(a), texts(a).contains("Perkiraan kelahiran: " + due.get(Calendar.DAY_OF_MONTH) + " "
				+ BaseScreen.bulans[due.get(Calendar.MONTH)] + " " + due.get(Calendar.YEAR) + "\nUsia kehamilan: 10 minggu 0 hari"));

		// the weekly "Pregnancy update!" works the same values out of the stored date
		Context app = k.getApplicationContext();
		assertTrue(BackendServer.checkpreg(app));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent update = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// The different defaults (-1 and -2) make a key missing from both intents fail instead of
		// comparing equal.
		for (String key : new String[] { "calyear", "calmonth", "calday", "weeknr", "days" })
			assertEquals(key, answer.getIntExtra(key, -1), update.getIntExtra(key, -2));
	}

	@Test
	public void firtilDaysCountsFromTheDateToToday() {
		// 40 days past, today, and 5 days ahead; a date ahead counts as a negative number.
		for (int n : new int[] { 40, 0, -5 }) {
			Calendar c = daysAgo(n);
			assertEquals(n, Firtil.days(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
		}
		// weeks are whole weeks since the date, so that "weeknr minggu days hari" adds up to the days
		for (int n : new int[] { 69, 70 }) {
			Calendar c = daysAgo(n);
			// 69 days is 9 weeks and 70 days is 10. This is the boundary of integer division by 7.
			assertEquals(n / 7, Kelahiran.weeknr(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
		}
	}

	@Test
	public void pregnancyPhasesShowPageForumAndShare() {
		System.setProperty("facebook.member.id", "100000000009104");
		FaseKehamilan f = Robolectric.buildActivity(FaseKehamilan.class).setup().get();
		assertEquals("http://www.momsite.example/pages/fasekehamilan/android.php",
				shadowOf((WebView) f.findViewById(R.id.webView)).getLastLoadedUrl());
		tap(f, "Forum kehamilan");
		Intent forum = shadowOf(f).getNextStartedActivity();
		assertEquals(TopicUi.class.getName(), forum.getComponent().getClassName());
		assertEquals(64, forum.getIntExtra("forumid", 0));

		f.findViewById(R.id.facebook_con).performClick();
		// The toast comes after background work, so it is polled for.
		Screens.idleUntil(() -> "Also visit portal.example!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void zodiacListOpensTheSignInTheAppsTheme() {
		ZodiakList list = Robolectric.buildActivity(ZodiakList.class).setup().get();
		Screens.idleUntil(() -> texts(list).contains("Gemini"));
		// "next" on the only page stays on it
		for (int i = 0; i < 2; i++) {
			final android.widget.ListAdapter before = list.getListAdapter();
			list.findViewById(R.id.btn_next).performClick();
			// Each "next" puts in a new adapter even on the only page. Waiting on the adapter's
			// identity shows the reload has happened.
			Screens.idleUntil(() -> list.getListAdapter() != before);
		}
		assertTrue(texts(list).contains("Gemini"));
		ListView lv = list.getListView();
		// The row at position 1 must open the item with id "2".
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("2", open.getStringExtra("id"));

		ShowZodiakItem item = Robolectric.buildActivity(ShowZodiakItem.class, open).setup().get();
		Screens.idleUntil(() -> texts(item).contains("Taurus"));
		// The sign screen is shown without an action bar.
		assertFalse(item.getWindow().hasFeature(Window.FEATURE_ACTION_BAR));
	}
}
