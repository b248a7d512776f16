/*
 * Lists one week's articles as rows, and tapping a row opens ShowArticle with that article's id.
 * onCreated shows a loading view and starts a worker thread. The thread picks the week and the
 * pregnancy or baby list from the static Infobunda_all fields, then fetches the list through
 * Getartlist. It then switches to the UI thread to replace the loading view with an alert, an
 * empty notice or the rows. The screen therefore uses whatever pregnancy state Infobunda_all last
 * computed.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ralnedor.Infobunda.articles.ShowArticle;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;

import elvolia.lib.datatransport.Getartlist;
import elvolia.lib.localdata.Basedb;
import elvolia.lib.util.Statics;

// the articles of the current week: pregnancy articles when a last period is stored, else baby articles
public class InfobundaReader extends BaseScreen {
	private InfobundaReader me;
	private ViewGroup content;

	@Override
	protected Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		View binder = addContentView(R.layout.new_ring_binder);
		View titleBox = binder.findViewById(R.id.binderTitleBox);
		((TextView) titleBox.findViewById(R.id.binderTitle)).setText("Artikel");
		titleBox.setVisibility(View.VISIBLE);
		content = (ViewGroup) binder.findViewById(R.id.content_menu);
		Util.Loading(me, content, "Silahkan tunggu.");
		new Thread(new Runnable() {
			public void run() {
				int week = Infobunda_all.curweek;
				// For baby articles, the week is counted from the birth date stored in Basedb. A
				// missing or non-numeric date gives week 0.
				if (!Infobunda_all.ispreg) try {
					Basedb db = new Basedb(me);
					week = myBabyNow.weeknr(Integer.parseInt(db.getByKey("birthyear")), Integer.parseInt(db.getByKey("birthmonth")),
							Integer.parseInt(db.getByKey("birthday")));
					db.close();
				} catch (Exception e) { week = 0; }
				// Only gt.connect and gt.f are read afterwards, on the UI thread.
				final Getartlist gt = new Getartlist("http://www.portal.example/api/"
						+ (Infobunda_all.ispreg ? "getartpreglist.php" : "getartbabylist.php")
						+ "?preg=" + week + "&imei=" + Statics.getidentity(me));
				me.runOnUiThread(new Runnable() {
					public void run() {
						content.removeAllViews();
						if (!gt.connect) DialogWindow.Alert(me, R.string.no_internet_connection);
						else if (gt.f.size() == 0) Util.setEmptyInfo(content, "Artikel kosong.");
						for (int i = 0; i < gt.f.size(); i++) {
							// The id is copied into a final local so that each row's listener
							// keeps its own article id instead of reading the loop index later.
							final String id = gt.f.elementAt(i).id;
							TextView row = new TextView(me);
							row.setText(gt.f.elementAt(i).title);
							row.setPadding(16, 16, 16, 16);
							row.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Intent result = new Intent(me, ShowArticle.class);
									result.putExtra("artid", id);
									startActivity(result);
								}
							});
							content.addView(row);
						}
					}
				});
			}
		}).start();
		return me;
	}
}
