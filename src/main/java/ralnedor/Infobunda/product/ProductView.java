/*
 * Shows a paged, sortable list of products for one category id and title taken from the launching
 * intent, or 2 and "Produk" when there are no extras. pageReload clears the list and shows a
 * loading view, then fetches and parses the page on a worker thread through getProd_ex. Back on
 * the UI thread it applies the result only if no later load has started. fetchProduk then rebuilds
 * the content area with one bubble per product and a pagination row. The sort spinner and the back
 * and next buttons change order or page and call pageReload again. openDetail starts the comment,
 * advertise and detail screens with the same id and title extras this screen reads.
 */
package ralnedor.Infobunda.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.Bubbles;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class ProductView extends BaseScreen {
	/**
	 * Base address of the API; pageReload appends the getproductView.php query to it.
	 */
	private static String urlTarget = "http://www.mompages.example/api/";
	private ProductView me;
	/**
	 * Replaced as a whole by the parser's vector in pageReload's UI callback and read by
	 * fetchProduk.
	 */
	public Vector<Product_Content> produk = new Vector<Product_Content>();
	public Product_Content pd = null;
	private getProd_ex xml;
	private SupportClass _support;
	private static Bundle data = null;

	public int pro_id = 2;
	public String pro_title = "Produk";
	private boolean initem = false;
	/**
	 * Zero-based page sent as the p parameter; total_page from the response bounds it in
	 * fetchProduk.
	 */
	private int page = 0;
	/**
	 * Spinner position of the sort choice, sent as the order parameter.
	 */
	private int order = 0;
	private int total = 0;
	private int total_page = 0;
	/**
	 * Generation counter: each pageReload takes the next value, and a finished fetch is drawn only
	 * if its value is still the latest.
	 */
	private int load = 0;

	@Override
	public Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		setOption();
		addContentView(R.layout.new_ring_binder);

		View titleBox = findContentViewById(R.id.binderTitleBox);
		TextView title = (TextView) findContentViewById(R.id.binderTitle);

		titleBox.setVisibility(View.VISIBLE);
		final Button button = (Button) findContentViewById(R.id.binderButton);
		button.setVisibility(View.VISIBLE);
		// This header button opens the latest comments screen.
		button.setText("Komentar Terbaru");

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(me, ProductComments.class);
				startActivity(intent);
			}
		});

		Bundle params = null;

		// Any exception while reading the extras leaves params null, so the default id and title
		// stay.
		try {
			params = getIntent().getExtras();
		} catch (Exception e) {
			params = null;
		}

		if (params != null) {
			// Bundle.getInt gives 0 when the key is absent, so extras without pro_id query
			// category 0.
			pro_id = params.getInt("pro_id");
			pro_title = params.getString("pro_title");

		}

		title.setText(pro_title);
		
		// The first load uses page 0 and order 0.
		pageReload();

		return this;
	}

	private void setOption()
	{
		// Sort order selector; changing it reloads from the first page
		View v = addContentView(R.layout.new_product_option);
		Spinner opt = (Spinner) v.findViewById(R.id.option);

		opt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == order) return; // the first call comes on layout, while onCreated's load runs
				order = position;
				page = 0;
				pageReload();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void pageReload() {
		produk.removeAllElements();
		// Incremented on the UI thread before the worker starts, so a callback from any earlier
		// load sees a mismatch and returns.
		final int thisLoad = ++load;
		final ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		// Removes the old bubbles and pagination row before the loading indicator is added.
		mainMenu.removeAllViews();
		Util.Loading(me, mainMenu, "Silahkan tunggu");

		new Thread(new Runnable() {
			public void run() {
				// With pro_id 2, page 1 and order 0 this gives
				// "...getproductView.php?proc=2&p=1&order=0"; page and order are read when the
				// worker runs.
				String url = urlTarget + "getproductView.php?proc=" + pro_id
						+ "&p=" + String.valueOf(page) + "&order="
						+ String.valueOf(order);
				Util.Log("Request", url);
				// The constructor fetches and parses, so the network wait happens on this worker
				// thread, not the UI thread.
				final getProd_ex xml = new getProd_ex(url);

				// View changes must happen on the UI thread, so the result is posted there.
				me.runOnUiThread(new Runnable() {
					public void run() {
						if (thisLoad != load) return; // a later sort or page load replaced this one
						try {

							// Results are copied only when the connection succeeded; otherwise the
							// loading view stays and the alert below is shown.
							if (xml.connect) {
								me.total = xml.total;
								me.total_page = xml.total_page;
								me.produk = xml.produk;
								fetchProduk();
							}

						} catch (Exception e) {
							// An exception while copying or drawing is shown to the user with its
							// message.
							DialogWindow.Alert(me, "error " + e.getMessage());
						}

						if (!xml.connect)
							DialogWindow.Alert(me,
									"Tidak terkoneksi dengan internet.");
					}
				});
			}
		}).start();
	}

	/**
	 * Clears the content area, shows the footer button that opens the advertise screen for this
	 * category, then adds one bubble per product and finally the pagination row.
	 */
	private void fetchProduk() {
		final ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);

		View footer = findContentViewById(R.id.ringFooter);
		Button button = (Button) footer.findViewById(R.id.button);

		mainMenu.removeAllViews();
		footer.setVisibility(View.VISIBLE);
		button.setText("Pasang produk Anda disini?");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDetail(ProductAdvertise.class, pro_id, pro_title);
			}
		});

		// With an empty list only the pagination row is added.
		if (produk.size() > 0) {

			for (int i = 0; i < produk.size(); i++) {
				final Product_Content item = produk.elementAt(i);
				View bubbleContent = inflater.inflate(
						R.layout.new_product_bubble, null);

				TextView dataTitle = (TextView) bubbleContent
						.findViewById(R.id.title);
				ViewGroup dataContent = (ViewGroup) bubbleContent
						.findViewById(R.id.content);
				Bubbles bubble = new Bubbles(me);
				bubble.setContentPadding(0, 0, 0, 0);
				bubble.setImage(R.drawable.no_image);
				bubble.addContent(bubbleContent);

				// The no_image placeholder set above stays unless the product has an image name;
				// spaces in it were already encoded by the parser.
				if (item.image.length() > 0) {
					bubble.setImage("http://www.mompages.example/lib/imageresize.php?width=50&product&picture="
							+ item.image);
				}

				mainMenu.addView(bubble);

				// Every bubble after the first gets a 7dp left margin.
				if (i > 0) {
					bubble.setMargin(
							(int) Util.convertDpToPixel(activity, 7f), 0, 0, 0);
				}

				bubble.setOnContentClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openDetail(ProductDetail.class, item.product_id,
								item.title);
					}
				});

				// The image and the text area both open the same detail screen.
				bubble.setOnImageClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openDetail(ProductDetail.class, item.product_id,
								item.title);
					}
				});
				dataTitle.setText(item.title);

				TextView kat = new TextView(me);
				kat.setLayoutParams(new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				kat.setFocusable(true);
				kat.setTextColor(getResources().getColor(R.color.x7b7674));
				kat.setText("Kategori : " + item.kategori);

				TextView price = new TextView(me);
				price.setLayoutParams(new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				price.setTextColor(getResources().getColor(R.color.x7b7674));
				String kisaran = "harga belum ditentukan";
				// A range is shown only when both bounds are non-empty: price_from "10000" with an
				// empty price_to still shows the undecided text.
				if (item.price_from.length() > 0 && item.price_to.length() > 0) {
					kisaran = item.price_from + " - " + item.price_to;
				}
				price.setText("Kisaran Harga : " + kisaran);

				TextView desc = new TextView(me);
				desc.setLayoutParams(new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				desc.setTextColor(getResources().getColor(R.color.x7b7674));

				desc.setText(item.description);

				dataContent.addView(kat);
				dataContent.addView(price);
				dataContent.addView(desc);
			}
		}

		View root = inflater.inflate(R.layout.new_pagination, null);
		Button back = (Button) root.findViewById(R.id.back);
		Button next = (Button) root.findViewById(R.id.next);

		mainMenu.addView(root);

		// Back is made visible only on pages after the first.
		if (page > 0) {
			back.setVisibility(View.VISIBLE);
		}

		// With total_page 3 the pages are 0 to 2: on page 1, 2 < 3 shows next; on page 2, 3 < 3
		// does not.
		if (page + 1 < total_page) {
			next.setVisibility(View.VISIBLE);
		}

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Step the page and reload; the new page is used when the reload's worker builds
				// the URL.
				page = page - 1;
				pageReload();
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = page + 1;
				pageReload();
			}
		});

	}

	/**
	 * Puts the id and title under "pro_id" and "pro_title", the same keys onCreated reads.
	 */
	private void openDetail(Class _class, int id, String title) {
		Intent prc = new Intent(me, _class);
		prc.putExtra("pro_id", id);
		prc.putExtra("pro_title", title);
		startActivity(prc);
	}

	/**
	 * Parser for one page of products: itemvalue fills a Product_Content key by key, closeitem
	 * appends it, and optionvalue keeps the totals.
	 */
	protected class getProd_ex extends getxml {
		public int total = 0;
		public int total_page = 0;
		// each load collects its own products, so loads running at once do not mix
		public Vector<Product_Content> produk = new Vector<Product_Content>();
		private Product_Content pd = null;
		private boolean initem = false;

		public getProd_ex(String url) {
			// Set before parse, which runs inside this constructor.
			realcompress = true;
			parse(url);
		}

		@Override
		protected void closeitem() {
			// An item that gave no values is never appended, because initem is still false.
			if (initem) {
				produk.addElement(pd);
				initem = false;
			}
		}

		@Override
		protected void itemvalue(String key, String value) {
			// The first value after a close starts a new product, so every key until the next
			// closeitem goes into the same object.
			if (!initem) {
				initem = true;
				pd = new Product_Content();
			}
			if (key.equals("product_id")) {
				// Integer.parseInt throws NumberFormatException on a non-numeric id.
				pd.product_id = Integer.parseInt(value);
			}
			if (key.equals("title")) {
				pd.title = value;
			}
			if (key.equals("price_from")) {
				pd.price_from = value;
			}
			if (key.equals("price_to")) {
				pd.price_to = value;
			}
			if (key.equals("image")) {
				// Spaces become %20 so the name can be appended to the image resize URL.
				pd.image = Util.replaceAll(value, " ", "%20");
			}
			if (key.equals("description")) {
				pd.description = value;
			}
			if (key.equals("views")) {
				// Integer.valueOf also throws NumberFormatException on a non-numeric value; the
				// result is unboxed into the int field.
				pd.views = Integer.valueOf(value);
			}
			if (key.equals("kategori")) {
				pd.kategori = value;
			}
		}

		@Override
		protected void optionvalue(String key, String value) {
			// Only total and total_page are kept; any other option key is ignored.
			if (key.equals("total")) {
				total = Integer.valueOf(value);
			}
			if (key.equals("total_page")) {
				total_page = Integer.valueOf(value);
			}
		}
	}

}
