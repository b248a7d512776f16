package ralnedor.Infobunda.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.Screens.find;
import static ralnedor.Infobunda.Screens.follow;
import static ralnedor.Infobunda.Screens.shown;
import static ralnedor.Infobunda.product.ProductTest.alert;
import static ralnedor.Infobunda.product.ProductTest.tap;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Server;
import elvolia.lib.datatransport.httpget;
import ralnedor.Infobunda.Infobunda_all;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.Screens;
import ralnedor.Infobunda.support.Global;

// the shop: partner shops, a shop's products and filters, product and cart, checkout
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * The partners screen stays open for the whole test; its bar shows the cart's item count and
	 * total.
	 */
	private StorePartners partners;

	@Before
	public void setUp() {
		Server.start();
		Server.reset();
		Global.login = false;
		Global.userID = 0;
		// The cart is static and would otherwise carry rows over from earlier tests.
		StoreSupport.Chart.clear();
		System.setProperty("facebook.member.id", "1001");
		open(Robolectric.buildActivity(StorePartners.class).setup().get());
	}

	private void open(final StorePartners shops) {
		partners = shops;
		// Waits for the shop list to arrive from the server.
		Screens.idleUntil(() -> shown(shops).contains("Toko Bayi Ceria"));
	}

	private Store shop(String name) {
		tap(partners.getWindow().getDecorView(), name);
		final Store store = follow(partners, Store.class);
		// A shop shows a wait text until its products arrive.
		Screens.idleUntil(() -> !shown(store).contains("Silahkan Tunggu"));
		return store;
	}

	// opens a product of a shop, sets the quantity with + and takes it
	private ProductDetail take(String shop, String product, int plus) {
		Store store = shop(shop);
		tap(store.getWindow().getDecorView(), product);
		ProductDetail detail = follow(store, ProductDetail.class);
		// The quantity starts at 1, so n clicks take n + 1 items, capped by the stock.
		for (int i = 0; i < plus; i++) detail.findViewById(R.id.qty_plus).performClick();
		detail.findViewById(R.id.take).performClick();
		return detail;
	}

	private static String bar(Activity a) {
		// Keeps the first two lines, the item count and the total: "5\nRp 875.000,-\n..." gives
		// "5\nRp 875.000,-". Text that does not start that way comes back whole.
		return shown(a).replaceAll("(?s)^(\\d+\nRp [\\d.]+,-)\n.*", "$1");
	}

	private static void press(String button) {
		// Taps the button on the newest dialog and waits until that dialog has closed.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog.getWindow().getDecorView(), button);
		Screens.idleUntil(() -> !dialog.isShowing());
	}

	@Test
	public void shopsListTheirOwnProductsAndFilter() {
		Infobunda_all home = Robolectric.buildActivity(Infobunda_all.class).setup().get();
		tap(home.getWindow().getDecorView(), "Toko");
		open(follow(home, StorePartners.class));
		// An empty cart shows 0 items and Rp 0, followed by the shops by name.
		assertTrue(shown(partners).startsWith("0\nRp 0,-\nMama Store\nToko Bayi Ceria\n"));
		final Store store = shop("Toko Bayi Ceria");
		assertTrue(shown(store).contains("Produk Toko Toko Bayi Ceria\nPopok Bebi M 34\nPopok celana ukuran M isi 34.\nRp 89.000,-\n"
				+ "Pompa ASI Manual\nPompa ASI manual bebas BPA.\nRp 175.000,-\n"));

		((Spinner) store.findViewById(R.id.category)).setSelection(2);
		// A filtered list is headed "Pencarian".
		store.findViewById(R.id.filter).performClick();
		Screens.idleUntil(() -> shown(store).contains("Pencarian\nPompa ASI Manual"));
		assertFalse(shown(store).contains("Bantal Menyusui"));

		((Spinner) store.findViewById(R.id.category)).setSelection(0);
		((Spinner) store.findViewById(R.id.brand)).setSelection(1);
		store.findViewById(R.id.filter).performClick();
		Screens.idleUntil(() -> shown(store).contains("Pencarian\nPopok Bebi M 34"));
		assertFalse(shown(store).contains("Pompa ASI Manual"));

		((Spinner) store.findViewById(R.id.brand)).setSelection(0);
		((EditText) store.findViewById(R.id.key)).setText("asi");
		// The key matches regardless of case.
		store.findViewById(R.id.filter).performClick();
		Screens.idleUntil(() -> shown(store).contains("Pencarian\nPompa ASI Manual"));
		assertFalse(shown(store).contains("Popok Bebi M 34"));
	}

	@Test
	public void quantityStaysWithinStockAndACartHoldsOneShop() {
		Store store = shop("Toko Bayi Ceria");
		tap(store.getWindow().getDecorView(), "Pompa ASI Manual");
		final ProductDetail detail = follow(store, ProductDetail.class);
		assertTrue(shown(detail).contains("Pompa ASI Manual\nMamalove\nRp 175.000,-\n1 kg\n5\n"));
		// The quantity never drops below 1.
		detail.findViewById(R.id.qty_minus).performClick();
		assertTrue(shown(detail).contains("-\n1\n+"));
		// Seven clicks stop at the stock of 5, shown as "05"; 5 × 175.000 = 875.000.
		for (int i = 0; i < 7; i++) detail.findViewById(R.id.qty_plus).performClick();
		assertTrue(shown(detail).contains("-\n05\n+"));
		detail.findViewById(R.id.take).performClick();
		assertEquals("5\nRp 875.000,-", bar(detail));
		assertEquals("5\nRp 875.000,-", bar(store));
		// Going back closes the product page.
		press("Kembali");
		assertTrue(detail.isFinishing());

		take("Toko Bayi Ceria", "Popok Bebi M 34", 1);
		// 5 + 2 = 7 items; 875.000 + 2 × 89.000 = 1.053.000.
		assertEquals("7\nRp 1.053.000,-", bar(partners));
		press("Kembali");

		take("Mama Store", "Bantal Menyusui", 0);
		// A product from another shop asks first; declining keeps the cart's two rows.
		assertTrue(alert(null).contains("berbeda dengan Toko sebelumnya"));
		press("Tidak");
		assertEquals(2, StoreSupport.Chart.size());
		ProductDetail other = take("Mama Store", "Bantal Menyusui", 0);
		// Going on replaces the whole cart with the new product alone.
		press("Teruskan");
		assertEquals("1\nRp 150.000,-", bar(other));
		assertEquals(1, StoreSupport.Chart.size());
		assertEquals("Bantal Menyusui", StoreSupport.Chart.get(0).name);

		// a product page opened without its product says so, and closing the alert closes that page
		Dialog before = ShadowDialog.getLatestDialog();
		ProductDetail none = Robolectric.buildActivity(ProductDetail.class).setup().get();
		assertTrue(alert(before).contains("Produk tidak ditemukan."));
		press("Close");
		assertTrue(none.isFinishing());
		assertFalse(other.isFinishing());
	}

	@Test
	public void cartEditsQuantitiesAndRemovesRows() {
		take("Toko Bayi Ceria", "Pompa ASI Manual", 1);
		press("Kembali");
		take("Toko Bayi Ceria", "Popok Bebi M 34", 0);
		press("Keranjang Belanja");
		final ShopCart cart = Robolectric.buildActivity(ShopCart.class, shadowOf(partners).getNextStartedActivity()).setup().get();
		// Each row shows name, quantity, line total and a "..." menu, and the cart total follows:
		// 2 × 175.000 + 89.000 = 439.000.
		assertTrue(shown(cart).startsWith("Pompa ASI Manual\n2\nRp 350.000,-\n...\nPopok Bebi M 34\n1\nRp 89.000,-\n...\nRp 439.000,-\n"));

		EditText pompa = qty(cart, "Pompa ASI Manual");
		pompa.setText("6");
		// 6 is more than the stock of 5, so the field falls back to 2.
		assertTrue(alert(null).contains("Jumlah melebihi stok."));
		press("Close");
		assertEquals("2", pompa.getText().toString());
		pompa.setText("3");
		// 3 × 175.000 = 525.000, plus 89.000 gives 614.000 for 4 items.
		assertTrue(shown(cart).contains("Pompa ASI Manual\n3\nRp 525.000,-\n...\nPopok Bebi M 34\n1\nRp 89.000,-\n...\nRp 614.000,-\n"));
		assertEquals("4\nRp 614.000,-", bar(partners));

		Dialog before = ShadowDialog.getLatestDialog();
		// A quantity of 0 asks to remove the row.
		pompa.setText("0");
		assertTrue(alert(before).contains("Apakah Anda akan menghapus item Pompa ASI Manual?"));
		press("Iya");
		assertTrue(shown(cart).startsWith("Popok Bebi M 34\n1\nRp 89.000,-\n...\nRp 89.000,-\n"));

		// after leaving a shop, the row's product taken again from its own page adds to the row
		shop("Mama Store").finish();
		tap(cart.getWindow().getDecorView(), "...");
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Lihat Popok Bebi M 34");
		ProductDetail again = follow(cart, ProductDetail.class);
		again.findViewById(R.id.qty_plus).performClick();
		again.findViewById(R.id.take).performClick();
		// The row's 1 plus the 2 taken here gives 3; 3 × 89.000 = 267.000.
		assertEquals("3\nRp 267.000,-", bar(again));
		press("Kembali");

		tap(cart.getWindow().getDecorView(), "...");
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(menu, "Hapus Popok Bebi M 34");
		press("Iya");
		assertTrue(shown(cart).startsWith("Keranjang Belanja Masih Kosong.\nRp 0,-\n"));
		// An empty cart hides the checkout button.
		assertEquals(View.GONE, cart.findViewById(R.id.checkout).getVisibility());
		assertEquals("0\nRp 0,-", bar(partners));
	}

	// the quantity field of a cart row
	private static EditText qty(Activity cart, String product) {
		// The quantity field sits in the same row as the product's name.
		View row = (View) find(cart.getWindow().getDecorView(), product).getParent();
		return (EditText) row.findViewById(R.id.qty);
	}

	@Test
	public void checkoutSendsTheOrderAndEmptiesTheCart() {
		// Two clicks take 3 items: 3 × 175.000 = 525.000.
		take("Toko Bayi Ceria", "Pompa ASI Manual", 2);
		press("Keranjang Belanja");
		final ShopCart cart = Robolectric.buildActivity(ShopCart.class, shadowOf(partners).getNextStartedActivity()).setup().get();
		cart.findViewById(R.id.checkout).performClick();
		Screens.idleUntil(() -> cart.isFinishing());
		final Checkout checkout = follow(cart, Checkout.class);
		Screens.idleUntil(() -> shown(checkout).contains("Transfer Bank"));
		// The form comes filled from the signed-in profile.
		assertTrue(shown(checkout).startsWith("3\nRp 525.000,-\nAni Susanti\n0\nani@mail.example\nJakarta\nReguler - 3-5 hari kerja\nTransfer Bank\n"));

		((EditText) checkout.findViewById(R.id.email)).setText("ani@");
		((EditText) checkout.findViewById(R.id.phone)).setText("");
		checkout.findViewById(R.id.submit).performClick();
		// All the errors are listed together in one alert.
		assertTrue(alert(null).endsWith("Ada Kesalahan:\n- No Telepon tidak boleh kosong.\n- Email tidak valid.\n- Alamat tidak boleh kosong.\nClose\n"));
		press("Close");

		// someone else buys first: the shop answers with an error, the cart stays and the buyer goes back to it
		httpget other = new httpget("https://www.mother-store.example/api/final-order.php");
		// This order takes 3 of the 5 in stock of product 2. Only 2 are left, so the cart's 3 can
		// no longer be bought.
		for (String[] kv : new String[][] { { "name", "Dewi" }, { "phone", "0822" }, { "address", "Bandung" },
				{ "items", "[{\"productid\":\"2\",\"amount\":\"3\"}]" } }) other.addpost(kv[0], kv[1]);
		assertEquals("", other.getit().trim());
		((EditText) checkout.findViewById(R.id.email)).setText("ani@mail.example");
		((EditText) checkout.findViewById(R.id.phone)).setText("08123456789");
		((EditText) checkout.findViewById(R.id.address)).setText("Jl. Melati 3");
		checkout.findViewById(R.id.submit).performClick();
		assertTrue(alert(null).contains("Ada Kesalahan:\nStok Pompa ASI Manual tidak mencukupi."));
		press("Close");
		checkout.findViewById(R.id.cancel).performClick();
		// Confirming the cancel returns to the cart, where the quantity drops to what is left.
		press("Batalkan");
		ShopCart again = follow(checkout, ShopCart.class);
		qty(again, "Pompa ASI Manual").setText("2");
		again.findViewById(R.id.checkout).performClick();
		final Checkout second = follow(again, Checkout.class);
		Screens.idleUntil(() -> shown(second).contains("Transfer Bank"));

		((EditText) second.findViewById(R.id.phone)).setText("08123456789");
		((EditText) second.findViewById(R.id.address)).setText("Jl. Melati 3");
		((Spinner) second.findViewById(R.id.courier)).setSelection(1);
		((Spinner) second.findViewById(R.id.payment)).setSelection(0);
		// Courier position 1 and payment position 0 are sent as option ids 2 and 1.
		second.findViewById(R.id.submit).performClick();
		assertTrue(alert(null).contains("Terima kasih, Pesanan Anda akan segera kami proses."));
		assertEquals(0, StoreSupport.Chart.size());
		assertEquals("0\nRp 0,-", bar(partners));
		java.util.Map<String, String> order = Server.find("order", "address", "Jl. Melati 3");
		assertEquals("1", order.get("shopid"));
		assertEquals("1", order.get("profileid"));
		assertEquals("ani@mail.example", order.get("email"));
		// the payment (Transfer Bank) and the courier (Kilat) chosen
		assertEquals("1", order.get("paymentoptionid"));
		assertEquals("2", order.get("shippingoptionid"));
		assertEquals("2", Server.find("orderitem", "order", order.get("id")).get("amount"));
		// 5 − 3 − 2 leaves the product with 0 in stock.
		assertEquals("0", Server.find("shopproduct", "id", "2").get("instock"));
		// Closing the thank-you alert finishes checkout.
		press("Close");
		assertTrue(second.isFinishing());
	}
}
