package ralnedor.Infobunda.iklanbaris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.Screens.follow;
import static ralnedor.Infobunda.Screens.shown;
import static ralnedor.Infobunda.product.ProductTest.alert;
import static ralnedor.Infobunda.product.ProductTest.tap;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import backend.Server;
import elvolia.lib.datatransport.httpget;
import ralnedor.Infobunda.Infobunda_all;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.Screens;
import ralnedor.Infobunda.support.Global;

// classified ads: categories, a category's ads page by page, one ad, posting an ad
@RunWith(RobolectricTestRunner.class)
public class IklanTest {
	@Before
	public void setUp() {
		Server.start();
		Server.reset();
		Global.login = false;
		Global.userID = 0;
		// Only the id is set. Sign-ins in this test run without a name or picture.
		System.setProperty("facebook.member.id", "1001");
	}

	@Test
	public void categoriesAdsPageByPageAndOneAd() {
		// An empty body means the backend stored the ad.
		for (int i = 1; i <= 10; i++) {
			httpget post = new httpget("http://www.mompages.example/api/iklan_post.php");
			post.addpost("catid", "2");
			post.addpost("userid", "1");
			post.addpost("name", "Mainan bayi " + i);
			post.addpost("description", "Bekas, bersih.");
			assertEquals("", post.getit().trim());
		}
		Infobunda_all home = Robolectric.buildActivity(Infobunda_all.class).setup().get();
		tap(home.getWindow().getDecorView(), "Iklan Baris");
		final IklanCat cat = follow(home, IklanCat.class);
		Screens.idleUntil(() -> shown(cat).contains("Lain-lain"));
		// A category row ends with the name of its newest ad.
		assertTrue(shown(cat).contains("Perlengkapan Bayi\nJual beli perlengkapan bayi.\nMainan bayi 10\n"));

		tap(cat.getWindow().getDecorView(), "Perlengkapan Bayi");
		final IklanLists list = follow(cat, IklanLists.class);
		Screens.idleUntil(() -> shown(list).contains("Berikutnya"));
		assertTrue(shown(list).contains("Mainan bayi 10\nBunda Ani\n0\nbaru saja\n"));
		// The ten new ads, newest first, keep the older seed ad off page one.
		assertFalse(shown(list).contains("Box bayi kayu jati"));
		list.findViewById(R.id.next).performClick();
		Screens.idleUntil(() -> shown(list).contains("Sebelumnya"));
		assertTrue(shown(list).contains("Box bayi kayu jati\nBunda Dewi\n14\n3 hari yang lalu\n"));

		tap(list.getWindow().getDecorView(), "Box bayi kayu jati");
		final IklanDetail ad = follow(list, IklanDetail.class);
		Screens.idleUntil(() -> shown(ad).contains("Rp 750.000"));
		// The date part is any day, month word, year in 20xx and hh:mm.
		assertTrue(shown(ad).matches("(?s)Box bayi kayu jati\nRp 750\\.000\n\\d+ \\w+ 20\\d\\d \\d\\d:\\d\\d\nBox bayi kayu jati, masih bagus, lokasi Bandung\\..*"));
	}

	@Test
	public void memberPostsAnAdAfterSignIn() {
		Intent in = new Intent().putExtra("ikn_id", Integer.valueOf(8)).putExtra("ikn_name", "Jasa");
		IklanLists list = Robolectric.buildActivity(IklanLists.class, in).setup().get();
		tap(list.getWindow().getDecorView(), "Pasang Iklan");
		final IklanPost post = follow(list, IklanPost.class);

		((Spinner) post.findViewById(R.id.iklan_kategori)).setSelection(6);
		// This choice is stored as type "2".
		post.findViewById(R.id.rad_beli).performClick();
		post.findViewById(R.id.btn_kirim).performClick();
		// An empty title and description are refused before sending, and the form stays open.
		assertTrue(alert(null).contains("Judul dan keterangan iklan harus diisi."));
		assertFalse(post.isFinishing());

		((EditText) post.findViewById(R.id.txt_nama)).setText("Cari pengasuh bayi");
		((EditText) post.findViewById(R.id.txt_harga)).setText("Rp 2.000.000");
		((EditText) post.findViewById(R.id.txt_description)).setText("Untuk bayi 6 bulan di Jakarta.");
		post.findViewById(R.id.btn_kirim).performClick();
		// Sending signs the member in first, then finishes the form.
		Screens.idleUntil(() -> post.isFinishing());
		Map<String, String> stored = Server.find("iklan", "name", "Cari pengasuh bayi");
		assertEquals("8", stored.get("catid"));
		assertEquals("2", stored.get("type"));
		assertEquals(String.valueOf(Global.userID), stored.get("userid"));

		final IklanLists again = Robolectric.buildActivity(IklanLists.class, in).setup().get();
		Screens.idleUntil(() -> shown(again).contains("Cari pengasuh bayi"));
		// The new ad is listed before the older seed ad of the same category.
		assertTrue(shown(again).indexOf("Cari pengasuh bayi") < shown(again).indexOf("Jasa pijat bayi panggilan"));
	}
}
