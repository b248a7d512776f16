/*
 * Lists questions put to midwives, fetched page by page from a web API and filtered by category or
 * search keyword. onCreate picks the starting category from the intent extra and the static
 * vectorCategories, then calls refresh. refresh downloads a page on a background thread through
 * GetTanyaDokterData and redraws the list on the UI thread. The category dialog, search dialog,
 * options menu and prev/next buttons only change the static urlParam and onPage and call refresh
 * again. Tapping an item opens TanyaBidanDetail. GetCategories must fill vectorCategories before
 * this activity is created.
 */
package ralnedor.Infobunda.specialis.bidan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.CustomDialog;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoActivity;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.data.TanyaDokterData;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.uicomponents.LibDialog;

public class TanyaBidan extends InfoActivity implements Appconfig {

	private Vector<TanyaDokterData> data;
	/**
	 * Static, so these values outlive a single instance. A new screen starts with the last
	 * urlParam until onCreate overwrites it.
	 */
	private static TanyaBidan me;
	private LinearLayout box_place;
	private CustomDialog _dialog;
	private Thread dia;
	private static String urlTarget = "http://www.health-app.example/api/tanya-bidan.php";
	private static String urlParam = "";
	/**
	 * Zero-based page index sent as "start". It is replaced by the server's onpage value after
	 * each successful load.
	 */
	private static int onPage = 0;
	/**
	 * Total page count reported by the server, used for the "Page x/y" label and to decide whether
	 * next is shown.
	 */
	private static int fromPage = 0;
	private static SupportClass _support;
	/**
	 * Shared category list filled by GetCategories. Each entry's value goes into the "cat" query
	 * parameter and its category text is shown as the label.
	 */
	public static Vector<Categories> vectorCategories = new Vector<Categories>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tanya_bidan);
		BaseScreen.setUpBanner(this);

		Toast.makeText(this, "Tab menu for show the menu.",
				Toast.LENGTH_LONG).show();

		Button cari = (Button) findViewById(R.id.caribidan);
		cari.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});

		// Defaults to index 1 when no "cat" extra is given. If getExtras returns null, the NPE is
		// swallowed and this default is kept. Either way, vectorCategories must hold at least
		// sel+1 entries or get throws.
		int sel = 1;
		try {
			Bundle params = getIntent().getExtras();
			if (params.containsKey("cat"))
				sel = params.getInt("cat");
		} catch (Exception e) {

		}

		urlParam = "cat=" + vectorCategories.get(sel).value;
		String pilih = vectorCategories.get(sel).category;
		// The label text is replaced only when the category name is non-empty.
		if (pilih.compareTo("") != 0) {
			TextView selopt = (TextView) findViewById(R.id.select_opt);
			selopt.setText(pilih);
		}
		
		me = this;
		box_place = (LinearLayout) findViewById(R.id.box_place);
		_dialog = new CustomDialog(me);
		_support = new SupportClass(me);
		_support.header();

		TextView cat = (TextView) findViewById(R.id.select_opt);
		cat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openCategory();
			}
		});

		// Reset because onPage is static and may still hold the page from an earlier visit.
		onPage = 0;
		refresh();
	}

	private void openCategory() {

		final RadioGroup category = new RadioGroup(me);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		if (vectorCategories.size() > 0) {
			for (int i = 0; i < vectorCategories.size(); i++) {
				Categories item = vectorCategories.elementAt(i);
				RadioButton opt = new RadioButton(me);
				// The first option is pre-checked whatever category is active, so
				// getCheckedRadioButtonId below never returns -1 unless the list is empty.
				if (i == 0)
					opt.setChecked(true);
				opt.setTextColor(0xff333333);
				opt.setTextSize(14);
				// option ids are offset by 77770 so the chosen index can be recovered
				opt.setId(77770 + i);
				opt.setLayoutParams(layoutParams);

				opt.setText(item.category);
				// Zebra striping: the odd indices (second, fourth, ...) get a light grey
				// background.
				if ((i + 1) % 2 == 0) {
					opt.setBackgroundColor(0xfff2f2f2);
				}

				category.addView(opt);
			}
		}

		// The ids 212777211 and 212777213 are the ones looked up below with _dialog.findViewById.
		// If parsing fails, an empty array is passed on.
		JSONArray buttons = new JSONArray();
		try {
			buttons = new JSONArray(
					"[{\"id\": 212777211, \"icon\": "
							+ String.valueOf(R.drawable.ico_ok)
							+ ", \"label\": \"OK\"}, "
							+ "{\"id\": 212777213, \"icon\": "
							+ String.valueOf(R.drawable.ico_cancel)
							+ ", \"label\": \"Cancel\"}]");
		} catch (Exception e) {
		}
		_dialog.openDialog("Pilih Pertanyaan", category, buttons);

		LinearLayout ok = (LinearLayout) _dialog.findViewById(212777211);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("TanyaBidan", "Dialog Button Ok Pressed");
				// Worked example: option id 77772 gives index 77772-77770 = 2, so that category's
				// value becomes the filter.
				int selectedId = category.getCheckedRadioButtonId();
				Log.i("Tanya Bidan", "Option : " + String.valueOf(selectedId));
				urlParam = "cat="
						+ vectorCategories.get(selectedId - 77770).value;
				// A new category starts again from the first page.
				onPage = 0;
				refresh();
				_dialog.dismiss();
			}
		});

		LinearLayout cancel = (LinearLayout) _dialog.findViewById(212777213);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("TanyaBidan", "Dialog Cancel Cari Pressed");
				_dialog.dismiss();
			}
		});
	}

	private void refresh() {
		LibDialog.loading(this);
		dia = new Thread(new Runnable() {
			public void run() {
				// Example: onPage 2 and urlParam "cat=x" give "?start=2&imei=<imei>&cat=x". An
				// empty urlParam adds nothing.
				String get = "?start=" + String.valueOf(onPage) + "&imei="
						+ Global.imei;
				if (!urlParam.equals(""))
					get += "&" + urlParam;
				Log.i("Send URL", urlTarget + get);
				// Creating this object runs parse on the URL, so the network fetch happens here on
				// the worker thread, not the UI thread.
				final GetTanyaDokterData xmlData = new GetTanyaDokterData(
						urlTarget + get);
				// Views may only be touched on the UI thread, so the results are applied there.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (xmlData.connect == true) {
								box_place.removeAllViews();
								// Paging comes from the server's option values, not from the page
								// that was requested.
								onPage = xmlData.onPage;
								fromPage = xmlData.fromPage;
								data = xmlData.data;
								if (data.size() < 1)
									emptyData();
								else
									setData();
							}
							LibDialog.loadingOff();
						} catch (Exception e) {
						}
						// On a failed connection the old list stays in place and a not-connected
						// notice is shown.
						if (xmlData.connect == false)
							LibDialog.notconnected(me);
					}
				});
			}
		});
		dia.start();
	}

	private void emptyData() {
		LinearLayout item = (LinearLayout) ((LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.empty, null);
		box_place.addView(item);
	}

	private void setData() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (data.size() > 0) {
			ImageButton prev = (ImageButton) findViewById(R.id.prev);
			ImageButton next = (ImageButton) findViewById(R.id.next);
			TextView pageText = (TextView) findViewById(R.id.pageText);

			// Both buttons are hidden first and then shown only where a neighbouring page exists.
			prev.setVisibility(View.INVISIBLE);
			next.setVisibility(View.INVISIBLE);

			// Listeners are re-set on every load. They step the static onPage and reload with the
			// current urlParam.
			prev.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onPage--;
					refresh();
				}
			});

			next.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onPage++;
					refresh();
				}
			});

			// Shown 1-based. Example: onPage 0 and fromPage 5 give "Page 1/5"; prev stays hidden
			// and next is shown because 1 < 5.
			pageText.setText("Page " + String.valueOf(onPage + 1) + "/"
					+ String.valueOf(fromPage));

			if (onPage > 0)
				prev.setVisibility(View.VISIBLE);

			if (onPage + 1 < fromPage)
				next.setVisibility(View.VISIBLE);

			for (int i = 0; i < data.size(); i++) {
				TanyaDokterData val = data.elementAt(i);

				String shortSubject = val.subject;

				// Subjects longer than 27 characters are cut to 24 characters plus "...", which is
				// 27 characters in total. A 30-character subject becomes its first 24 characters
				// followed by "...".
				if (shortSubject.length() > 27) {
					shortSubject = shortSubject.substring(0, 24) + "...";
				}

				LinearLayout item = (LinearLayout) inflater.inflate(
						R.layout.tanya_dokter_item, null);
				final LinearLayout line = (LinearLayout) item
						.findViewById(R.id.line);
				TextView _subject = (TextView) item
						.findViewById(R.id.tanya_dokter_subject);
				TextView _person = (TextView) item.findViewById(R.id.person);
				TextView _date = (TextView) item
						.findViewById(R.id.tanya_dokter_date);
				TextView _question = (TextView) item
						.findViewById(R.id.question);
				TextView _answer = (TextView) item.findViewById(R.id.answer);

				final ImageButton _avatar = (ImageButton) item
						.findViewById(R.id.avatar);

				box_place.addView(item);

				// The divider is shown above every item except the first.
				if (i > 0) {
					line.setVisibility(View.VISIBLE);
				}
				
				if (val.username.length() > 0) {
					_person.setText(val.username);
				}
				
				if (val.avatar.length() > 0) {
					// An anonymous subclass of Util.getImageFromWeb; its onResult callback puts
					// the downloaded thumbnail into this row's avatar. Any error while setting the
					// bitmap is ignored.
					new Util.getImageFromWeb(me,
							"http://www.health-app.example/lib/thumb.php?wil=/home/appuser/public_html/members/image/"
									+ val.avatar) {

						protected void onResult(Bitmap bitmap) {
							try {
								_avatar.setImageBitmap(bitmap);
								_avatar.invalidate();
							} catch (Exception e) {
							}
						}
					};
				}
				
				_subject.setText(shortSubject);
				_date.setText(val.posted);
				_question.setText(val.question);

				// Subject, avatar, name and answer views all open the same detail screen for this
				// entry.
				actionDetail(_subject, val);
				actionDetail(_avatar, val);
				actionDetail(_person, val);
				actionDetail(_subject, val);
				actionDetail(_answer, val);
			}
		}
	}

	/**
	 * Passes the entry's fields to TanyaBidanDetail inside a nested Bundle stored under the extra
	 * key "bundle", not as top-level extras.
	 */
	private void actionDetail(View view, TanyaDokterData data) {
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(me, TanyaBidanDetail.class);
				Bundle p = new Bundle();
				p.putInt("id", data.id);
				p.putString("posted", data.posted);
				p.putString("subject", data.subject);
				p.putString("question", data.question);
				p.putString("username", data.username);
				p.putString("avatar", data.avatar);
				intent.putExtra("bundle", p);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds a dialog with a label and a text field, reusing the same two button ids as the
	 * category dialog.
	 */
	private void search() {
		LinearLayout box = new LinearLayout(me);
		box.setOrientation(LinearLayout.VERTICAL);

		TextView _label = new TextView(me);
		_label.setText("Cari pertanyaan: ");
		_label.setTextColor(0xff333333);
		_label.setTextSize(14);
		box.addView(_label);

		final EditText _field = new EditText(me);
		_field.setTextColor(0xff333333);
		_field.setTextSize(14);
		_field.setBackgroundResource(android.R.drawable.editbox_background_normal);
		box.addView(_field);

		JSONArray buttons = new JSONArray();
		try {
			buttons = new JSONArray(
					"[{\"id\": 212777211, \"icon\": "
							+ String.valueOf(R.drawable.ico_search)
							+ ", \"label\": \"Cari\"}, "
							+ "{\"id\": 212777213, \"icon\": "
							+ String.valueOf(R.drawable.ico_cancel)
							+ ", \"label\": \"Cancel\"}]");
		} catch (Exception e) {
		}
		_dialog.openDialog("Cari Pertanyaan", box, buttons);

		LinearLayout cari = (LinearLayout) _dialog.findViewById(212777211);
		cari.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("TanyaDokter", "Dialog Button Cari Pressed");
				String keyword = _field.getText().toString();
				try {
					// URL-encoding keeps spaces and '&' from breaking the query; for example "ibu
					// hamil" becomes "ibu+hamil".
					keyword = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				// The search replaces urlParam, so any category filter is dropped while searching.
				urlParam = "search=" + keyword;
				onPage = 0;
				refresh();
				_dialog.dismiss();
			}
		});

		LinearLayout cancel = (LinearLayout) _dialog.findViewById(212777213);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("TanyaDokter", "Dialog Cancel Cari Pressed");
				_dialog.dismiss();
			}
		});
	}

	/*
	 * menu
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tanyadokter, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search:
			// The page is reset before the dialog opens, so it stays 0 even if the search is
			// cancelled.
			onPage = 0;
			search();
			return true;
		case R.id.menu_reload:
			// Reload keeps the current page and filter.
			refresh();
			return true;
		case R.id.menu_post:
			Toast.makeText(me, "Menu Tanya Apoteker", Toast.LENGTH_SHORT).show();
			return true;
		// These submenu entries set fixed cat values directly instead of going through
		// vectorCategories.
		case R.id.submenu_umum:
			onPage = 0;
			urlParam = "cat=umum";
			refresh();
			return true;
		case R.id.submenu_pregnan:
			onPage = 0;
			urlParam = "cat=hamil";
			refresh();
			return true;
		case R.id.submenu_childgrow:
			onPage = 0;
			urlParam = "cat=bayi";
			refresh();
			return true;
		case R.id.submenu_kontrasepsi:
			onPage = 0;
			urlParam = "cat=menyusui";
			refresh();
			return true;
		case R.id.submenu_imunitas:
			onPage = 0;
			urlParam = "cat=suplemen";
			refresh();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Parser for the question list. itemvalue starts a new record on the first key it sees,
	 * closeitem stores the finished record, and optionvalue reads paging metadata. Parsing runs
	 * inside the constructor, so the fields are ready once it returns.
	 */
	private class GetTanyaDokterData extends elvolia.lib.datatransport.getxml {
		public Vector<TanyaDokterData> data;

		private boolean initem;
		public TanyaDokterData td;
		public int maxData;
		public int onPage;
		public int fromPage;

		public GetTanyaDokterData(String url) {
			data = new Vector<TanyaDokterData>();
			td = null;
			initem = false;
			// Defaults used when the response has no matching option keys.
			maxData = 20;
			onPage = 0;
			fromPage = 0;
			realcompress = true;
			parse(url);
		}

		protected void closeitem() {

			if (initem == true) {
				data.addElement(td);
				initem = false;
			}

		}

		protected void itemvalue(String key, String value) {
			if (initem == false) {
				initem = true;
				td = new TanyaDokterData();
			}
			if (key.equals("id"))
				td.id = Integer.parseInt(value);
			if (key.equals("subject"))
				td.subject = value;
			if (key.equals("posted"))
				td.posted = value;
			if (key.equals("question"))
				td.question = value
						.replace("[0026]", "&");
			if (key.equals("username"))
				td.username = value;
			if (key.equals("avatar"))
				td.avatar = value;
		}

		protected void optionvalue(String key, String value) {
			if (key.compareTo("maxart") == 0)
				maxData = Integer.parseInt(value);
			if (key.equals("onpage"))
				onPage = Integer.parseInt(value);
			if (key.equals("frompage"))
				fromPage = Integer.parseInt(value);
		}

	}

	/**
	 * Clears the shared vectorCategories and refills it from the category endpoint during
	 * construction. itemvalue creates a new Categories on the first key of an item and forwards
	 * every key to optionvalue, which fills its fields. closeitem then appends it.
	 */
	public static class GetCategories extends elvolia.lib.datatransport.getxml
			implements Appconfig {

		private Categories item;

		public GetCategories() {
			vectorCategories.removeAllElements();
			realcompress = true;
			parse("http://www.health-app.example/api/ask-categories.php?type=bidan");
		}

		protected void closeitem() {

			if (initem == true) {
				vectorCategories.addElement(item);
				initem = false;
			}

		}

		protected void itemvalue(String key, String value) {
			if (initem == false) {
				initem = true;
				item = new Categories();
			}
			optionvalue(key, value);
		}

		protected void optionvalue(String key, String value) {
			if (key.equals("id"))
				item.id = Integer.parseInt(value.trim());
			if (key.equals("icon"))
				item.icon = value;
			if (key.equals("value"))
				item.value = value;
			if (key.equals("category"))
				item.category = value;
		}

	}

	/**
	 * One selectable category: value is the query value sent as "cat", and category is the text
	 * shown to the user.
	 */
	public static class Categories {
		public int id = 0;
		public String icon = "";
		public String value = "";
		public String category = "";
	}
}
