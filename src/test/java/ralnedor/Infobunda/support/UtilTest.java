package ralnedor.Infobunda.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ralnedor.Infobunda.Screens;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilTest {
	@Test
	public void splitAndReplaceAreLiteral() {
		// ProductList splits sub ids on "|", Profiles birthdates on " "
		assertArrayEquals(new String[] { "3", "", "7" }, Util.Split("3||7", "|"));
		// Empty parts between adjacent separators are kept. The "|" on the line above is taken
		// literally, not as the regex alternation String.split would apply.
		assertArrayEquals(new String[] { "5", "Maret", "2013" }, Util.Split("5 Maret 2013", " "));
		// Neither "." nor "$1" acts as a pattern or a group reference here.
		assertEquals("a%20b.c$1", Util.replaceAll("a b.c$1", " ", "%20"));
		assertEquals("1_2", Util.replaceAll("1.2", ".", "_"));
	}

	@Test
	public void datesAndMoney() {
		// niceDate takes seconds since the epoch, so 300 seconds back reads as five minutes ago.
		int now = (int) (System.currentTimeMillis() / 1000);
		assertEquals("5 menit yang lalu", Util.niceDate(now - 300));
		assertEquals("15 Januari 2013", Util.niceDate(1358251200));
		assertEquals("7 Maret 2012", Util.indoDate("2012-03-07 10:00:00", "-"));
		assertEquals("-", Util.indoDate("", "-"));
		// Thousands are grouped with dots. 999 needs no dot, and 0 still gets the "Rp" prefix and
		// the ",-" suffix.
		assertEquals("Rp 0,-", Util.FormatCurrency(0));
		assertEquals("Rp 1.250.000,-", Util.FormatCurrency(1250000));
		assertEquals("Rp 999,-", Util.FormatCurrency(999));
	}

	@Test
	public void bitmapFromAFolderPathIsTheAppsDrawable() {
		// the documented form "res/drawable/name.png"
		assertNotNull(Util.getBitmapFromPath(RuntimeEnvironment.getApplication(), "res/drawable/ib.png"));
	}

	@Test
	public void requestsEndWithAnAnswerOnTheMainThread() throws Exception {
		// a list with no rows and an empty body, then an address that is no URL
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Port 0 above lets the system pick a free port. "/none" answers an empty JSON array and
		// any other path answers an empty body.
		server.createContext("/", ex -> {
			byte[] b = ex.getRequestURI().getPath().equals("/none") ? "[]".getBytes() : new byte[0];
			// A length of -1 tells HttpServer there is no body at all.
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		for (String path : new String[] { "/none", "/empty" })
			new GetData(activity, "http://127.0.0.1:" + server.getAddress().getPort() + path) {
				protected void beforeLoad() {}
				public void setItem(JSONObject item) {}
				public void result() { seen.add("result"); }
				protected void error(String message) { seen.add("error"); }
			}.connect();
		new HttpRequestAsyncTask("no url") {
			protected void onBeforeLoad() {}
			protected void onSuccess(String result) {}
			protected void onError(String message) { seen.add("error on main " + (Looper.myLooper() == Looper.getMainLooper())); }
		}.execute();
		try {
			// This waits for all three callbacks: one GetData ends in result, the other in error,
			// and the bad URL ends in error. The finally stops the server even when the wait
			// fails.
			Screens.idleUntil(() -> seen.size() == 3);
		} finally {
			server.stop(0);
		}
		// The callbacks can arrive in any order, so the list is sorted before comparing.
		Collections.sort(seen);
		assertEquals("[error, error on main true, result]", seen.toString());
	}
}
