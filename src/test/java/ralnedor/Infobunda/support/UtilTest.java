package ralnedor.Infobunda.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilTest {
	@Test
	public void splitAndReplaceAreLiteral() {
		// ProductList splits sub ids on "|", Profiles birthdates on " "
		assertArrayEquals(new String[] { "3", "", "7" }, Util.Split("3||7", "|"));
		assertArrayEquals(new String[] { "5", "Maret", "2013" }, Util.Split("5 Maret 2013", " "));
		assertEquals("a%20b.c$1", Util.replaceAll("a b.c$1", " ", "%20"));
		assertEquals("1_2", Util.replaceAll("1.2", ".", "_"));
	}

	@Test
	public void datesAndMoney() {
		int now = (int) (System.currentTimeMillis() / 1000);
		assertEquals("5 menit yang lalu", Util.niceDate(now - 300));
		assertEquals("15 Januari 2013", Util.niceDate(1358251200));
		assertEquals("7 Maret 2012", Util.indoDate("2012-03-07 10:00:00", "-"));
		assertEquals("-", Util.indoDate("", "-"));
		assertEquals("Rp 0,-", Util.FormatCurrency(0));
		assertEquals("Rp 1.250.000,-", Util.FormatCurrency(1250000));
		assertEquals("Rp 999,-", Util.FormatCurrency(999));
	}

	@Test
	public void bitmapFromAFolderPathIsTheAppsDrawable() {
		// the documented form "res/drawable/name.png"
		assertNotNull(Util.getBitmapFromPath(RuntimeEnvironment.getApplication(), "res/drawable/ib.png"));
	}
}
