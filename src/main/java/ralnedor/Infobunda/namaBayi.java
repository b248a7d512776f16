/*
 * Lists baby names from a paged server query. The list is filtered either by a single letter,
 * chosen from the spinner or the options menu, or by a keyword entered in a search dialog. reload
 * runs requestData on a background thread, whose parse callbacks collect namaBayiData entries plus
 * total, page and page-size values. On the UI thread these replace the paging state, and setData
 * redraws the rows and pagination. All state is held in static fields, so filters, page and
 * results carry over to later instances of the screen; reset clears the filter and page before
 * each new filter is applied.
 */
package ralnedor.Infobunda;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ralnedor.Infobunda.admob.admobStuff;
import ralnedor.Infobunda.custom.CustomDialog;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoActivity;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.data.namaBayiData;
import ralnedor.Infobunda.support.BaseScreen;

import java.util.Vector;

import org.json.JSONArray;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.uicomponents.LibDialog;

public class namaBayi extends InfoActivity implements Appconfig {

	private static namaBayi me;
	private static CustomDialog _dialog;
	private static SupportClass _support;

	/**
	 * Path appended after the api base in every request.
	 */
	private static String urlTarget = "nama_bayi.php";

	/**
	 * An empty string means no filter. When both key and alphabet are set, only key reaches the
	 * query.
	 */
	private static String key = "";
	private static String alphabet = "";
	private static Thread thread;
	/**
	 * p is the zero-based page, offset is the page size, and totalData is the total count. All
	 * three are overwritten by each successful response.
	 */
	private static int totalData = 0;
	private static int p = 0;
	private static int offset = 25;
	private static Vector<namaBayiData> data = new Vector<namaBayiData>();
	/**
	 * Static, so the menu hint toast appears only once per process.
	 */
	private static boolean toastShow = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nama_bayi);
		me = this;
		admobStuff.init(me);
		_support = new SupportClass(me);
		_dialog = new CustomDialog(me);

		_support.header();
		BaseScreen.setUpBanner(me);

		if (toastShow) {
			Toast.makeText(me,
					"Pencel tombol menu pada android Anda.",
					Toast.LENGTH_LONG).show();
			toastShow = false;
		}

		reload();

		Button button_search = (Button) findViewById(R.id.button_search);
		Spinner button_alphabet = (Spinner) findViewById(R.id.button_alphabet);

		button_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		button_alphabet
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {

						String alphabetSelected = parent
								.getItemAtPosition(pos).toString();
						// Only single-character entries act as a letter filter; longer entries are
						// ignored.
						if (alphabetSelected.length() == 1) {
							Log.i("Alphabet", alphabetSelected);
							reset();
							alphabet = alphabetSelected;
							reload();
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
	}

	/**
	 * Clears the shared list and shows the loading dialog before the request starts.
	 */
	private void reload() {
		data.removeAllElements();
		LibDialog.loading(me);
		thread = new Thread(new Runnable() {

			@Override
			public void run() {

				String other = "";
				if (!alphabet.equals("")) {
					other = "&alphabet=" + alphabet;
				}

				// Replaces rather than adds to the alphabet part. With alphabet "A" and key "ri",
				// only &key=ri is sent.
				if (!key.equals("")) {
					other = "&key=" + Uri.encode(key);
				}

				// With the defaults the query carries p=0 and offset=25. The constructor performs
				// the request before returning.
				final requestData xmlData = new requestData("http://www.babyportal.example/"
						+ "api/" + urlTarget + "?p=" + String.valueOf(p)
						+ "&offset=" + String.valueOf(offset) + other);

				me.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any exception while drawing is swallowed; the not-connected dialog below
						// still runs.
						try {
							LibDialog.loadingOff();

							if (xmlData.connect) {
								LinearLayout items = (LinearLayout) me
										.findViewById(R.id.items);
								items.removeAllViews();

								totalData = xmlData.totalData;
								p = xmlData.p;
								offset = xmlData.offset;
								data = xmlData.data;

								// An empty result shows the empty layout instead of rows.
								if (data.size() < 1) {
									emptyData();
								} else {									
									setData();
								}
							}
						} catch (Exception e) {
						}
						if (xmlData.connect == false)
							LibDialog.notconnected(me);
					}
				});
			}
		});
		thread.start();

		// Runs right away on the just-cleared list, so only the label and pagination update. The
		// old rows stay until the response clears the items container.
		setData();
	}

	private void emptyData() {
		LayoutInflater inflater = (LayoutInflater) me
				.getSystemService(me.LAYOUT_INFLATER_SERVICE);
		LinearLayout items = (LinearLayout) me.findViewById(R.id.items);
		LinearLayout item = (LinearLayout) inflater.inflate(R.layout.empty,
				null);

		items.addView(item);
	}

	/**
	 * The label reflects the active filter. Key takes precedence over alphabet, matching the query
	 * built in reload.
	 */
	private void setData() {

		LayoutInflater inflater = (LayoutInflater) me
				.getSystemService(me.LAYOUT_INFLATER_SERVICE);
		LinearLayout items = (LinearLayout) me.findViewById(R.id.items);
		TextView label = (TextView) findViewById(R.id.label);

		label.setText("Daftar Nama bayi Berdasarkan Alphabet");

		if (!alphabet.equals("")) {
			label.setText("Daftar Nama bayi Berdasarkan Alphabet \""
					+ alphabet + "\"");
		}

		if (!key.equals("")) {
			label.setText("Pencarian daftar Nama bayi berdasarkan kata kunci \""
					+ key + "\"");
		}

		for (int i = 0; i < data.size(); i++) {
			namaBayiData val = data.elementAt(i);
			String _gender = "Laki-Laki";
			// Only "G" gives the girl label; any other value shows the boy label.
			if (val.boygirl.equals("G")) {
				_gender = "Perempuan";
			}

			LinearLayout item = (LinearLayout) inflater.inflate(
					R.layout.nama_bayi_item, null);
			LinearLayout box = (LinearLayout) item.findViewById(R.id.itemBox);
			LinearLayout header = (LinearLayout) item
					.findViewById(R.id.itemHeader);
			TextView name = (TextView) item.findViewById(R.id.itemName);
			TextView gender = (TextView) item.findViewById(R.id.itemGender);
			TextView comes = (TextView) item.findViewById(R.id.itemFrom);
			TextView trans = (TextView) item.findViewById(R.id.itemOther);

			name.setText(val.name);
			gender.setText(_gender);
			comes.setText(val.comes);
			trans.setText(val.trans);

			items.addView(item);

			// Every second row (i = 1, 3, …) gets the ocean styling.
			if ((i + 1) % 2 == 0) {
				box.setBackgroundResource(R.xml.bg_oval_ocean);
				header.setBackgroundResource(R.xml.bg_header_ocean);
				name.setTextColor(0xff415d67);
				gender.setTextColor(0xff415d67);
			}
		}

		pagination();
	}

	/**
	 * Listeners are attached again on each call; each click changes the static page and reloads
	 * with the same filters.
	 */
	private void pagination() {
		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		ImageButton next = (ImageButton) findViewById(R.id.next);
		TextView pageText = (TextView) findViewById(R.id.pageText);

		// For example, totalData 60 and offset 25 give ceil 3. Page p=0 then shows "Page 1/3",
		// with next visible and prev hidden.
		int ceil = (int) Math.ceil((double) totalData / offset);

		prev.setVisibility(View.INVISIBLE);
		next.setVisibility(View.INVISIBLE);

		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				p -= 1;
				reload();
			}
		});

		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				p += 1;
				reload();
			}
		});

		pageText.setText("Page " + String.valueOf(p + 1) + "/"
				+ String.valueOf(ceil));

		if (p > 0)
			prev.setVisibility(View.VISIBLE);

		if ((p + 1) < ceil)
			next.setVisibility(View.VISIBLE);
	}

	/**
	 * The page size is left as the server last set it.
	 */
	private void reset() {
		totalData = 0;
		p = 0;
		key = "";
		alphabet = "";
	}

	private void search() {
		LinearLayout box = new LinearLayout(me);
		box.setOrientation(LinearLayout.VERTICAL);

		TextView _label = new TextView(me);
		_label.setText("Cari Nama Bayi: ");
		_label.setTextColor(0xff333333);
		_label.setTextSize(14);
		box.addView(_label);

		final EditText _field = new EditText(me);
		_field.setTextColor(0xff333333);
		_field.setTextSize(14);
		_field.setBackgroundResource(android.R.drawable.editbox_background_normal);
		box.addView(_field);

		// The ids in this JSON are the same ones looked up with findViewById after openDialog, so
		// they must match.
		JSONArray buttons = new JSONArray();
		try {
			buttons = new JSONArray("[{\"id\": 212777211, \"icon\": "
					+ String.valueOf(R.drawable.ico_search)
					+ ", \"label\": \"Cari\"}"
					+ ", {\"id\": 212777213, \"icon\": "
					+ String.valueOf(R.drawable.ico_cancel)
					+ ", \"label\": \"Cancel\"}]");
		} catch (Exception e) {
		}

		_dialog.openDialog("Cari Nama Bayi", box, buttons);

		LinearLayout cari = (LinearLayout) _dialog
				.findViewById(212777211);
		cari.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("TanyaDokter", "Dialog Button Cari Pressed");
				reset();
				// The key is set after reset, so the keyword search drops any letter filter and
				// starts at page 0.
				key = _field.getText().toString();
				SpinnerPosition(0);
				reload();
				_dialog.dismiss();
			}
		});

		LinearLayout cancel = (LinearLayout) _dialog
				.findViewById(212777213);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("TanyaDokter", "Dialog Cancel Cari Pressed");
				_dialog.dismiss();
			}
		});

	}

	private void SpinnerPosition(int pos) {
		Spinner button_alphabet = (Spinner) findViewById(R.id.button_alphabet);
		button_alphabet.setSelection(pos);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.namabalita, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.menu_search:
			search();
			break;
		case R.id.menu_reload:
			reload();
			break;
		case R.id.menu_alphabet:
			SpinnerPosition(0);
			reset();
			reload();
			break;
		default:
			// Menu items without a dedicated case act as a letter filter when their title is a
			// single character.
			String alphabetSelected = item.getTitle().toString();
			if (alphabetSelected.length() == 1) {
				Log.i("Alphabet", alphabetSelected);
				reset();
				alphabet = alphabetSelected;
				reload();
			}
			break;
		}
		return true;
	}

	/**
	 * Parse callbacks collect the name rows in data and the paging values total, p and offset. The
	 * caller reads these as soon as the constructor returns.
	 */
	private class requestData extends getxml {
		public Vector<namaBayiData> data = new Vector<namaBayiData>();
		private boolean initem = false;

		public namaBayiData item = null;
		public int totalData = 0;
		public int p = 0;
		public int offset = 0;

		private String logTitle = "XML";

		public requestData(String url) {
			Log.i(logTitle + ":Request", url);
			realcompress = true;
			this.parse(url);
		}

		/**
		 * Appends the entry under construction and clears initem, so the next itemvalue begins a
		 * new namaBayiData.
		 */
		@Override
		protected void closeitem() {
			Log.i(logTitle + ":closeItem", "true");
			if (initem) {
				data.addElement(item);
				initem = false;
			}
		}

		@Override
		protected void itemvalue(String key, String value) {
			Log.i(logTitle + ":do", "Get Item");
			// The first key after a close creates a fresh entry; later keys fill it, and unknown
			// keys are ignored.
			if (!initem) {
				initem = true;
				item = new namaBayiData();
			}

			// Item Values
			if (key.equals("id")) {
				// The id must be numeric, otherwise parseInt throws.
				item.id = Integer.parseInt(value);
			}

			if (key.equals("name")) {
				item.name = value;
			}

			if (key.equals("boygirl")) {
				item.boygirl = value;
			}

			if (key.equals("comes")) {
				item.comes = value;
			}

			if (key.equals("des")) {
				item.des = value;
			}

			if (key.equals("trans")) {
				item.trans = value;
			}

		}

		/**
		 * Paging values not present in the response keep their zero defaults.
		 */
		@Override
		protected void optionvalue(String key, String value) {
			Log.i(logTitle + ":do", "Get Option Value");
			if (key.equals("total")) {
				totalData = Integer.parseInt(value);
			}

			if (key.equals("p")) {
				p = Integer.parseInt(value);
			}

			if (key.equals("offset")) {
				offset = Integer.parseInt(value);
			}
		}

	}

}
