/*
 * Runs a text search on a worker thread and shows the hits as one plain list. onCreate reads the
 * "key" extra and the optional "exclude" and "section" extras, and starts a thread that fetches
 * the hits into ts and connected. That thread then posts back to the UI thread, which wraps ts in
 * a TextResultAdapter. onListItemClick later reads the same ts by row position and opens a screen
 * chosen by the hit's kind.
 */
package ralnedor.Infobunda.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.articles.ShowArticle;
import ralnedor.Infobunda.club.PostUi;
import ralnedor.Infobunda.custom.activity.InfoListActivity;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.data.GetTextsearch;
import ralnedor.Infobunda.data.Textsearch_def;
import ralnedor.Infobunda.specialis.doctor.TanyaDokterDetail;

import java.net.URLEncoder;
import java.util.Vector;

import elvolia.lib.uicomponents.LibDialog;

public class SearchResultList extends InfoListActivity implements Appconfig {

	/**
	 * Written by the worker thread; rows exist only after the adapter is built from it, so clicks
	 * never see it unset.
	 */
	private Vector<Textsearch_def> ts;
	private boolean connected=false;
	private SearchResultList me;
	/**
	 * Empty means no section filter; a non-empty value is sent with the query and also drops the
	 * kind tags from the titles.
	 */
	private String section="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me=this;
		setContentView(R.layout.textsearchresult);
		Bundle params = getIntent().getExtras();
		// The extras must hold "key", or this line throws. The one-argument encode uses the
		// platform default charset.
		final String key=URLEncoder.encode(params.getString("key"));
		// "-1" is sent when the caller gives no exclude value.
		String exclude="-1";
		if (params.containsKey("exclude")) exclude=params.getString("exclude");
		final String fexclude=exclude;
		if (params.containsKey("section")) section=params.getString("section");
		LibDialog.loading(this);
		Thread thread=new Thread(new Runnable() { //thread starter
			@Override
			public void run() {							
				GetTextsearch gt=new GetTextsearch("http://www.parentportal.example/api/textsearch.php?forum=1&key="+key+"&imei="+elvolia.lib.util.Statics.getidentity(me)+"&exclude="+URLEncoder.encode(fexclude)+"&section="+URLEncoder.encode(section));
				connected=gt.connect;
				ts=gt.f;		
				runOnUiThread(new Runnable() { //return point
					public void run() {
						try {
							// No hits on a working connection shows a message, yet an empty
							// adapter is still set below.
							if (ts.size()==0&&connected) {
								LibDialog.inform("Maaf, Data yang Anda cari tidak ada di database parentportal", me);
								LibDialog.loadingOff();
							}							
							TextResultAdapter tra=new TextResultAdapter(me,ts); 
							if (section.compareTo("")!=0) tra.extend=false;
							setListAdapter(tra);							
							LibDialog.loadingOff();
						} catch (Exception e) { } 
						// Exceptions while building the list are swallowed, so this check still
						// runs and a failed connection is reported.
						if (!connected) LibDialog.notconnected(me);
						

					}
				});
			}
		});
		thread.start();
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {		
		// Kinds: 1 article, 2 doctor question, 3 article from the "berita" table, 4 forum topic
		// opened at start -1; other kinds do nothing.
		Textsearch_def item=ts.elementAt(position);
		if (item.kind==1) {
			Intent result=new Intent(this,ShowArticle.class);
			result.putExtra("artid", item.id);
			startActivity(result);
		}
		if (item.kind==2) {
			Intent result=new Intent(this,TanyaDokterDetail.class);
			Bundle p=new Bundle();
			p.putBoolean("getquestion", true);
			// item.id is text and must parse as an integer here and in the forum branch, or a
			// NumberFormatException is thrown.
			p.putInt("id", Integer.valueOf(item.id));
			result.putExtra("bundle", p);
			startActivity(result);
		}	
		if (item.kind==3) {
			Intent result=new Intent(this,ShowArticle.class);
			result.putExtra("artid", item.id);
			result.putExtra("table", "berita");
			startActivity(result);
		}	
		if (item.kind==4) {
			Intent result=new Intent(this,PostUi.class);
			result.putExtra("topic", Integer.parseInt(item.id));
			result.putExtra("title", item.title);
			result.putExtra("start", -1);
			startActivity(result);
		}	
	}

}
