/*
 * Shows the immunisation entries for one month as a tappable list and opens ImunisasiDetail for
 * the tapped entry. onCreated reads the month and the child name from the intent, builds the
 * ring-binder layout and calls pageReload. pageReload fetches through the nested getData parser on
 * a worker thread, and drawData then draws the result on the UI thread. getData builds Data
 * records from the parser's per-item callbacks: itemvalue starts a record on its first key,
 * optionvalue copies known keys into it, and closeitem appends it. The detail screen reuses the
 * same parser through its id constructor.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.Util;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class Imunisasi extends BaseScreen {
	private View binder;
	private ViewGroup content;
	private TextView titleBinder;
	private Imunisasi me;
	/**
	 * Cleared at the start of each reload and replaced wholesale by the parser's vector once a
	 * fetch succeeds.
	 */
	private Vector<Data> data = new Vector<Data>();
	private int month = 0;
	private String childName = "";

	@Override
	protected Activity onCreated() {
		setBackground(R.drawable.bg_hamil);
		me = this;
		// If the intent carries no extras, the exception is swallowed, month stays 0 and childName
		// stays empty.
		try {
			Bundle bundle = getIntent().getExtras();
			month = bundle.getInt("month");
			childName = bundle.getString("childname");
		} catch (Exception e) {
		}

		binder = addContentView(R.layout.new_ring_binder);
		titleBinder = (TextView) binder.findViewById(R.id.binderTitle);
		content = (ViewGroup) binder.findViewById(R.id.content_menu);
		binder.findViewById(R.id.binderTitleBox).setVisibility(View.VISIBLE);
		titleBinder.setText("Imunisasi");

		pageReload();

		return this;
	}

	private void pageReload() {
		data.removeAllElements();
		content.removeAllViews();
		Util.Loading(me, content, "Silahkan Tunggu.");

		// The parser is built on a worker thread, and the result comes back through runOnUiThread
		// because views may only be changed on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final getData xml = new getData(month);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On a failed connection only an alert is shown, and the loading view
						// stays in place.
						if (!xml.connect)
							DialogWindow.Alert(me, getString(R.string.no_internet_connection));
						else {
							data = xml.getData();
							drawData();
						}
					}
				});
			}
		}).start();
	}

	private void drawData() {
		content.removeAllViews();
		if (data.size() < 1) {
			Util.setEmptyInfo(content, "Data imunisasi kosong");
		} else {
			for (int i = 0; i < data.size(); i++) {
				final Data item = data.elementAt(i);
				View root = inflater.inflate(R.layout.new_fetch_data, null);
				TextView title = (TextView) root.findViewById(R.id.title);
				TextView desc = (TextView) root.findViewById(R.id.desc);
				TextView when = (TextView) root.findViewById(R.id.when);

				// The placeholder becomes a leading space plus the name, so "Jadwal<childname>"
				// with "Si Kecil" gives "Jadwal Si Kecil"; with no name the placeholder is
				// removed.
				title.setText(Util.replaceAll(item.subject, "<childname>", childName.length() > 0 ? " " + childName : ""));
				desc.setText(Util.replaceAll(item.text, "<realname>", Global.UserName.length() > 0 ? " " + Global.UserName : ""));
				when.setText(Util.niceDate(item.created));

				// Dividers go only before the second and later rows, so n rows get n-1 dashed
				// lines.
				if (i > 0) {
					ImageView line = new ImageView(me);
					line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					line.setImageResource(R.drawable.dashed);
					content.addView(line);
				}

				root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the same extra keys that ImunisasiDetail reads, so the detail
						// screen can fetch by id and keep the child name.
						Intent i = new Intent(me, ImunisasiDetail.class);
						i.putExtra("id", item.id);
						i.putExtra("month", month);
						i.putExtra("childname", childName);
						startActivity(i);
					}
				});

				content.addView(root);
			}
		}
	}

	public static class Data {
		public int id = 0;
		public int month = 0;
		public String text = "";
		public String subject = "";
		public int created = 0;
	}

	public static class getData extends getxml implements Appconfig {
		private Vector<Data> data = new Vector<Data>();
		/**
		 * Null in list mode until the first item value arrives. The detail constructor creates it
		 * up front, so getItemData never returns null there, even when nothing is parsed.
		 */
		private Data item = null;

		public getData(int month) {
			realcompress = true;
			parse("http://www.momguide.example/api/imunisasi.php?month=" + String.valueOf(month));
		}

		public getData(int id, boolean detail) {
			realcompress = true;
			item = new Data();
			parse("http://www.momguide.example/api/imunisasi.php?id=" + String.valueOf(id));
		}

		public Vector<Data> getData() {
			return data;
		}

		public Data getItemData() {
			return item;
		}

		@Override
		protected void closeitem() {
			if (initem) {
				data.addElement(item);
				initem = false;
			}
		}

		@Override
		protected void itemvalue(String key, String value) {
			// The first key after a closed item opens a new record, and later keys fill that
			// record until closeitem runs.
			if (!initem) {
				initem = true;
				item = new Data();
			}

			optionvalue(key, value);
		}

		@Override
		protected void optionvalue(String key, String value) {
			// Numeric fields are trimmed before Integer.parseInt, and a non-numeric value throws
			// NumberFormatException.
			if (key.equals("id")) {
				item.id = Integer.parseInt(value.trim());
			}
			if (key.equals("month")) {
				item.month = Integer.parseInt(value.trim());
			}
			if (key.equals("text")) {
				item.text = value;
			}
			if (key.equals("subject")) {
				item.subject = value;
			}
			if (key.equals("created")) {
				item.created = Integer.parseInt(value.trim());
			}
		}
	}
}
