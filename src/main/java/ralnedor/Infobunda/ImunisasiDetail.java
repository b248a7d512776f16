/*
 * Shows one immunisation entry, fetched by the id passed from Imunisasi, with the subject in the
 * binder title and the text as the body. It reuses Imunisasi.getData in its id mode, fetches on a
 * worker thread and draws on the UI thread.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.Util;

public class ImunisasiDetail extends BaseScreen {
	private View binder;
	private ViewGroup content;
	private TextView titleBinder;
	private ImunisasiDetail me;

	private int id = 0;
	private int month = 0;
	private String childName = "";
	private Imunisasi.Data data = null;

	@Override
	protected Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);

		// If the extras are missing, id and month stay 0 and the child name stays empty.
		try {
			Bundle bundle = getIntent().getExtras();
			id = bundle.getInt("id");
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
		data = null;
		content.removeAllViews();
		Util.Loading(me, content, "Silahkan Tunggu.");

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The boolean only selects the id-based constructor; its value is not read.
				final Imunisasi.getData xml = new Imunisasi.getData(id, true);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!xml.connect)
							DialogWindow.Alert(me, getString(R.string.no_internet_connection));
						else {
							// In id mode this is never null, so drawData can read subject and text
							// directly.
							data = xml.getItemData();
							drawData();
						}
					}
				});
			}
		}).start();
	}

	private void drawData() {
		content.removeAllViews();
		// Only both fields being empty counts as no data; either one alone is enough to draw.
		if (data.subject.length() < 1 && data.text.length() < 1) {
			Util.setEmptyInfo(content, "Data imunisasi kosong");
		} else {
			if (data.subject.length() > 0) {
				// The "Imunisasi " prefix is skipped when the subject already contains "imunisasi"
				// in any letter case, so "Campak" becomes "Imunisasi Campak" while "Imunisasi BCG"
				// stays as it is.
				titleBinder.setText((data.subject.toLowerCase().indexOf("imunisasi") >= 0 ? "" : "Imunisasi ") + Util.replaceAll(data.subject, "<childname>", childName.length() > 0 ? " " + childName : ""));
			}
			TextView text = new TextView(me);
			text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			text.setTextColor(getResources().getColor(R.color.x7b7674));
			text.setText(Util.replaceAll(data.text, "<realname>", Global.UserName.length() > 0 ? " " + Global.UserName : ""));
			content.addView(text);
		}
	}
}
