package ralnedor.Infobunda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Map;

import backend.Server;
import elvolia.lib.util.Statics;
import ralnedor.Infobunda.articles.ShowBeritaList;
import ralnedor.Infobunda.club.ForumUi;
import ralnedor.Infobunda.information_desk.InformationDesk;
import ralnedor.Infobunda.specialis.doctor.TanyaDokterSections;
import ralnedor.Infobunda.support.Global;

// the home, its tiles and the options menu; the pregnancy/birth dates of Settings; the newsletter
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void setUp() {
		Server.start();
		Server.reset();
		Infobunda_all.me = null;
	}

	/**
	 * Returns the class of the next screen this one started, or null when none.
	 * getNextStartedActivity takes the intent off the queue, so each call sees a start only once.
	 */
	static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void homeTilesOpenTheirScreensAndHomeComesBack() {
		// the first start loads the banners, the next shows them
		Robolectric.buildActivity(Infobunda_all.class).setup();
		// The first home loads the banners into Global.banners in the background. Waiting here
		// means the second home is built with banners to show.
		Screens.idleUntil(() -> Global.banners.size() > 0);
		Infobunda_all home = Robolectric.buildActivity(Infobunda_all.class).setup().get();
		// every tile of every row of the menu is laid out wide enough to see and tap
		ViewGroup menu = (ViewGroup) home.findViewById(R.id.content_menu);
		// The last child of content_menu holds the rows of tiles.
		ViewGroup rows = (ViewGroup) menu.getChildAt(menu.getChildCount() - 1);
		// A width of 0 would mean a tile was never laid out or was squeezed away.
		for (int r = 0; r < rows.getChildCount(); r++)
			for (int t = 0; t < ((ViewGroup) rows.getChildAt(r)).getChildCount(); t++)
				assertTrue(((ViewGroup) rows.getChildAt(r)).getChildAt(t).findViewById(R.id.label).getWidth() > 0);
		// the banner lies below the home's scroll, not over its last tiles
		View banner = home.getWindow().getDecorView().findViewWithTag("banner"), scroll = (View) menu.getParent().getParent();
		// The banner gets its height only once it is filled, so its position means nothing before
		// then.
		Screens.idleUntil(() -> banner.getHeight() > 0);
		int[] scrollAt = new int[2], bannerAt = new int[2];
		scroll.getLocationInWindow(scrollAt);
		banner.getLocationInWindow(bannerAt);
		// The scroll's bottom edge must not pass the banner's top. For example, a scroll at y 0
		// with height 700 needs the banner at y 700 or lower.
		assertTrue(scrollAt[1] + scroll.getHeight() <= bannerAt[1]);
		// Each check below takes its intent off the queue, so each tap is checked against only the
		// screen it started.
		Screens.tap(home.getWindow().getDecorView(), "Artikel");
		assertEquals(InfobundaReader.class.getName(), started(home));
		Screens.tap(home.getWindow().getDecorView(), "Pengaturan");
		assertEquals(Settings.class.getName(), started(home));
		Screens.tap(home.getWindow().getDecorView(), "Club");
		assertEquals(clubInfobunda.class.getName(), started(home));

		InfobundaReader reader = Robolectric.buildActivity(InfobundaReader.class).setup().get();
		// Menu id 111 is the home entry, as in the table of the next test.
		shadowOf(reader).clickMenuItem(111);
		assertEquals(Infobunda_all.class.getName(), started(reader));
	}

	@Test
	public void optionsMenuOpensEachTarget() {
		// ids[i] pairs with targets[i], 14 of each. The two arrays must stay the same length and
		// in the same order.
		int[] ids = { 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 200, 3853 };
		Class<?>[] targets = { InfobundaReader.class, Kelahiran.class, TanyaDokterSections.class, namaBayi.class, FaseKehamilan.class,
				Newsletter.class, faseBalita.class, ZodiakList.class, InformationDesk.class, myBabyNow.class, ShowBeritaList.class,
				Infobunda_all.class, ForumUi.class, clubInfobunda.class };
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		for (int i = 0; i < ids.length; i++) {
			shadowOf(settings).clickMenuItem(ids[i]);
			Intent next = shadowOf(settings).getNextStartedActivity();
			assertEquals(targets[i].getName(), next.getComponent().getClassName());
			// The target is started with the very intent the menu sent, so it gets the same
			// extras. It must not finish itself on them.
			assertFalse(Robolectric.buildActivity((Class<? extends Activity>) targets[i], next).setup().get().isFinishing());
		}
		// the list screens have the same menu
		ShowBeritaList news = Robolectric.buildActivity(ShowBeritaList.class).setup().get();
		shadowOf(news).clickMenuItem(111);
		assertEquals(Infobunda_all.class.getName(), started(news));
	}

	/**
	 * xhdpi has a density of 2, so a text size given in sp comes out doubled in pixels.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void settingsStoresTheDatesAndReloadsTheHome() {
		Infobunda_all home = Robolectric.buildActivity(Infobunda_all.class).setup().get();
		// No pregnancy has been saved yet on this fresh start.
		assertFalse(Infobunda_all.ispreg);
		final Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		Calendar period = Calendar.getInstance();
		// 72 days back is 10 whole weeks and 2 days, so the current week is 72 / 7 = 10.
		period.add(Calendar.DAY_OF_MONTH, -72);
		((CheckBox) settings.findViewById(R.id.checkBoxpreg)).setChecked(true);
		((DatePicker) settings.findViewById(R.id.firstdaylastperiod)).updateDate(period.get(Calendar.YEAR), period.get(Calendar.MONTH),
				period.get(Calendar.DAY_OF_MONTH));
		settings.findViewById(R.id.savesettings).performClick();
		// Saving ends the Settings screen once the dates are stored.
		Screens.idleUntil(() -> settings.isFinishing());
		assertTrue(Infobunda_all.ispreg);
		assertEquals(10, Infobunda_all.curweek);
		// the home now suggests the articles of the 10th week
		Screens.idleUntil(() -> Screens.texts(home.getWindow().getDecorView()).contains("Bacaan yang lain:\nAsupan Asam Folat"));
		// its heading in 16sp on this 2x screen
		assertEquals(32f, ((android.widget.TextView) Screens.find(home.getWindow().getDecorView(), "Bacaan yang lain:")).getTextSize(), 0.5f);
		// setpushid.php answered, then the week's notice was given
		final NotificationManager notices = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		Screens.idleUntil(() -> shadowOf(notices).size() == 1);
		assertEquals(10, shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent().getIntExtra("weeknr", 0));

		// a baby over 52 weeks is refused, the screen stays
		final Settings again = Robolectric.buildActivity(Settings.class).setup().get();
		// The new Settings screen shows the saved pregnancy only after it has loaded it. The form
		// is changed only after that.
		Screens.idleUntil(() -> ((CheckBox) again.findViewById(R.id.checkBoxpreg)).isChecked());
		((CheckBox) again.findViewById(R.id.checkBoxborn)).setChecked(true);
		((DatePicker) again.findViewById(R.id.born)).updateDate(period.get(Calendar.YEAR) - 2, 0, 1);
		again.findViewById(R.id.savesettings).performClick();
		// dialog() gives "" until a dialog has been shown.
		Screens.idleUntil(() -> Screens.dialog().length() > 0);
		assertTrue(Screens.dialog().contains("hanya berlaku untuk bayi dengan usia 1 tahun"));
		assertFalse(again.isFinishing());
	}

	@Test
	public void newsletterSubscribesAndUnsubscribes() {
		Newsletter newsletter = Robolectric.buildActivity(Newsletter.class).setup().get();
		// The backend keeps one device record under this identity.
		String imei = Statics.getidentity(newsletter);
		// the device's record at the backend: its pregnancy flag, then whether weekly notices are sent
		Screens.tap(newsletter.getWindow().getDecorView(), "Langganan Kehamilan");
		// notices() gives "preg push", so "1 1" is pregnancy set and weekly notices on.
		Screens.idleUntil(() -> "1 1".equals(notices(imei)));
		Screens.tap(newsletter.getWindow().getDecorView(), "Berhenti Bayi");
		Screens.idleUntil(() -> "0 0".equals(notices(imei)));
	}

	/**
	 * Gives "" until the backend has a record for the device, so a wait on it keeps polling until
	 * then.
	 */
	private static String notices(String imei) {
		Map<String, String> device = Server.find("device", "imei", imei);
		return device == null ? "" : device.get("preg") + " " + device.get("push");
	}
}
