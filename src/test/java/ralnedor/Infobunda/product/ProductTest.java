package ralnedor.Infobunda.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.Screens.find;
import static ralnedor.Infobunda.Screens.follow;
import static ralnedor.Infobunda.Screens.shown;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Server;
import ralnedor.Infobunda.Infobunda_all;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.Screens;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;

// the product catalogue: categories, a sub-category's products, a product with rating and comments, latest comments, advertising
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
	@Before
	public void setUp() {
		Server.start();
		Server.reset();
		Global.login = false;
		Global.userID = 0;
		System.setProperty("facebook.member.id", "1001");
	}

	/** Taps the view that shows this text, or the row around it. */
	public static View tap(View root, String text) {
		// Walks up from the matched view to the first ancestor with a click listener. With none up
		// to the root, the cast or the null parent ends in an exception rather than a silent miss.
		View v = find(root, text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		return v;
	}

	// the text of the alert a screen shows (other than an earlier one)
	public static String alert(final Dialog before) {
		// Waits for a showing DialogWindow that is not the same object as before; null accepts the
		// first one. Comparing identity keeps an alert left from an earlier step from being read
		// again.
		Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof DialogWindow
				&& ShadowDialog.getLatestDialog().isShowing());
		return Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * The xhdpi qualifier fixes the density at 2, which the pixel text size asserted below depends
	 * on.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void homeOpensCategoriesAndTheirSubProducts() {
		Infobunda_all home = Robolectric.buildActivity(Infobunda_all.class).setup().get();
		tap(home.getWindow().getDecorView(), "Produk");
		final ProductList list = follow(home, ProductList.class);
		Screens.idleUntil(() -> shown(list).contains("Vitamin Hamil"));
		assertTrue(shown(list).contains("Perlengkapan Bayi\nKereta Bayi\nBotol Susu\nKesehatan Ibu\nVitamin Hamil"));
		assertEquals(32f, ((TextView) find(list.getWindow().getDecorView(), "Botol Susu")).getTextSize(), 0.01f); // 16sp at density 2
		tap(list.getWindow().getDecorView(), "Botol Susu");
		Intent view = shadowOf(list).getNextStartedActivity();
		// The tapped sub-category's id and title are what ProductView is started with.
		assertEquals(4, view.getIntExtra("pro_id", 0));
		assertEquals("Botol Susu", view.getStringExtra("pro_title"));
	}

	@Test
	public void productsPageAndSort() {
		Intent in = new Intent().putExtra("pro_id", 4).putExtra("pro_title", "Botol Susu");
		final ProductView view = Robolectric.buildActivity(ProductView.class, in).setup().get();
		Screens.idleUntil(() -> shown(view).contains("Berikutnya"));
		String first = shown(view);
		assertTrue(first.contains("Botol Silikon Lembut\nKategori : Botol Susu\nKisaran Harga : 80000 - 110000"));
		assertFalse(first.contains("Botol Susu Anti Kolik"));
		// The two indexes are equal only if the product shows at most once on the first page.
		assertEquals(first.indexOf("Botol Kaca Bayi"), first.lastIndexOf("Botol Kaca Bayi"));

		// The next page replaces the list: "Sebelumnya" appears and a product of the second page
		// shows.
		view.findViewById(R.id.next).performClick();
		Screens.idleUntil(() -> shown(view).contains("Sebelumnya"));
		assertTrue(shown(view).contains("Botol Susu Anti Kolik\nKategori : Botol Susu\nKisaran Harga : 65000 - 90000\nBotol dengan katup anti kolik."));

		((Spinner) view.findViewById(R.id.option)).setSelection(1);
		Screens.idleUntil(() -> shown(view).contains("Berikutnya"));
		assertTrue(shown(view).startsWith("Terpopuler\nBotol Susu\nKomentar Terbaru\nBotol Susu Lebar\n"));
		tap(view.getWindow().getDecorView(), "Botol Susu Lebar");
		assertEquals(5, shadowOf(view).getNextStartedActivity().getIntExtra("pro_id", 0));

		// the next page is asked for and the sort changed while it loads: the list is the new sort's first page, each product once
		view.findViewById(R.id.next).performClick();
		((Spinner) view.findViewById(R.id.option)).setSelection(0);
		Screens.idleUntil(() -> shown(view).contains("Berikutnya"));
		String sorted = shown(view);
		assertTrue(sorted.startsWith("Terbaru\nBotol Susu\nKomentar Terbaru\nBotol Silikon Lembut\n"));
		// Each product row holds one "Kategori : ", so this counts five rows. A second page
		// appended to the new sort would raise the count.
		assertEquals(5, sorted.split("Kategori : ").length - 1);
	}

	@Test
	public void memberRatesAndCommentsAfterSignIn() {
		Intent in = new Intent().putExtra("pro_id", 1).putExtra("pro_title", "Kereta Bayi Lipat Ringan");
		final ProductDetail detail = Robolectric.buildActivity(ProductDetail.class, in).setup().get();
		Screens.idleUntil(() -> shown(detail).contains("Ringan dan kokoh"));
		assertTrue(shown(detail).contains("Kategori : Kereta Bayi\nKisaran harga : 850000 - 1200000\nDigunakan oleh 1 member\n"
				+ "Kereta bayi ringan, mudah dilipat satu tangan."));

		detail.findViewById(R.id.pro_rating).performClick();
		Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Item index 1 is stored as rate "2".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The rating is sent in the background, so the backend record is awaited.
		Screens.idleUntil(() -> Server.find("productrate", "rate", "2") != null);
		assertEquals("1", Server.find("productrate", "rate", "2").get("product"));

		// The current dialog is kept so that alert waits for a new one, not this one.
		Dialog before = ShadowDialog.getLatestDialog();
		detail.findViewById(R.id.btn_comment).performClick();
		assertTrue(alert(before).contains("Komentar masih kosong."));
		// Dismissed and remembered, so the next alert call waits past it.
		before = ShadowDialog.getLatestDialog();
		before.dismiss();
		((EditText) detail.findViewById(R.id.txt_comment)).setText("Roda depannya lincah.");
		detail.findViewById(R.id.btn_comment).performClick();
		assertTrue(alert(before).contains("komentar Bunda sudah disimpan"));
		ShadowDialog.getLatestDialog().dismiss();
		Screens.idleUntil(() -> shown(detail).contains("Roda depannya lincah."));
	}

	@Test
	public void latestCommentOpensItsProduct() {
		final ProductComments comments = Robolectric.buildActivity(ProductComments.class).setup().get();
		Screens.idleUntil(() -> shown(comments).contains("Dari: Bunda Dewi"));
		tap(comments.getWindow().getDecorView(), "Kereta Bayi Lipat Ringan");
		Intent detail = shadowOf(comments).getNextStartedActivity();
		assertEquals(ProductDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("pro_id", 0));
	}

	@Test
	public void advertiseChecksTheFieldsThenSends() {
		Intent in = new Intent().putExtra("pro_id", 2).putExtra("pro_title", "Botol Susu Anti Kolik");
		ProductAdvertise advertise = Robolectric.buildActivity(ProductAdvertise.class, in).setup().get();
		((EditText) advertise.findViewById(R.id.txt_nama)).setText("Ani");
		advertise.findViewById(R.id.btn_kirim).performClick();
		// With null, the first alert shown is accepted.
		String error = alert(null);
		// Each empty field gets its own line. The name was filled in, so it is not listed.
		assertTrue(error.contains("- Silahkan isikan email Bunda.\n- Silahkan isikan No HP Bunda.\n- Silahkan isikan pesan Bunda."));
		assertFalse(error.contains("nama"));

		Dialog before = ShadowDialog.getLatestDialog();
		((EditText) advertise.findViewById(R.id.txt_email)).setText("ani@mail.example");
		((EditText) advertise.findViewById(R.id.txt_nohp)).setText("08123456789");
		((EditText) advertise.findViewById(R.id.txt_pesan)).setText("Kami distributor botol susu.");
		advertise.findViewById(R.id.btn_kirim).performClick();
		assertTrue(alert(before).startsWith("Terimakasih! Pesan Anda akan segera kami proses."));
		assertNotNull(Server.find("advertise", "pesan", "Kami distributor botol susu."));
		// The advert is stored with the pro_id the screen was opened with, as a string.
		assertEquals("2", Server.find("advertise", "pesan", "Kami distributor botol susu.").get("product"));
	}
}
