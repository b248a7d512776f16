/*
 * Runs the same text search on a worker thread, but lays the hits out in grouped sections instead
 * of a flat list. onCreated reads the extras, shows the key as the header and starts a thread that
 * fills ts. Back on the UI thread, additems walks ts once per kind, inflates a row into that
 * kind's section, and shows only the sections that got rows. Each row's views get listeners
 * through addlisten, and all of them route to onClick, where the hit's kind picks the screen to
 * open. me is set first because the worker, the image callbacks and the listeners all use it.
 */
package ralnedor.Infobunda.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.articles.ShowArticle;
import ralnedor.Infobunda.club.PostUi;
import ralnedor.Infobunda.data.GetTextsearch;
import ralnedor.Infobunda.data.Textsearch_def;
import ralnedor.Infobunda.information_desk.InformationDetail;
import ralnedor.Infobunda.specialis.doctor.TanyaDokterDetail;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Util;

import java.net.URLEncoder;
import java.util.Vector;

import elvolia.lib.uicomponents.LibDialog;

public class SearchResultNice extends BaseScreen {
	
	private TextView title;
	@Override
	protected Activity onCreated() {
		me=this;
		setContentView(R.layout.searchresultnice);
		this.title=(TextView) findViewById(R.id.searchresultnice_header);
		Bundle params = getIntent().getExtras();
		final String key=URLEncoder.encode(params.getString("key"));
		// The header shows the encoded key with '+', '_' and '-' turned into spaces. For example
		// "tumbuh kembang" encodes to "tumbuh+kembang" and shows as "tumbuh kembang". Other
		// escaped characters stay escaped, so '?' shows as "%3F".
		this.title.setText(key.replace("+", " ").replace("_"," ").replace("-"," "));
		// Without this extra, exclude keeps its field default "", not the "-1" that
		// SearchResultList sends.
		if (params.containsKey("exclude")) exclude=params.getString("exclude");
		final String fexclude=exclude;
		if (params.containsKey("section")) section=params.getString("section");
		LibDialog.loading(this);
		showbanner=getIntent().getBooleanExtra("showbanner", true);
		BaseScreen.BannerInvisible(me);
		Thread thread=new Thread(new Runnable() { //thread starter
			// This flag belongs to the Runnable, not the activity, so only the worker and the UI
			// callback it posts share it.
			private boolean connected;
			@Override
			public void run() {							
				GetTextsearch gt=new GetTextsearch("http://www.parentportal.example/api/textsearch_new.php?key="+key+"&imei="+elvolia.lib.util.Statics.getidentity(me)+"&exclude="+URLEncoder.encode(fexclude)+"&section="+URLEncoder.encode(section));
				connected=gt.connect;
				ts=gt.f;		
				runOnUiThread(new Runnable() { //return point
					public void run() {
						try {
							// additems runs when there are hits or when the fetch failed; with no
							// hits it adds nothing. loadingOff runs in both branches.
							if (ts.size()==0&&connected) {
								LibDialog.inform("Maaf, Data yang Anda cari tidak ada di database parentportal", me);
								LibDialog.loadingOff();
							} else additems();
							LibDialog.loadingOff();
						} catch (Exception e) { } 
						if (!connected) LibDialog.notconnected(me);
						
					}
				});
			}
		});
		thread.start();		
		return null;
	}
	/**
	 * Written by the worker thread, then read by additems and by the click handlers through the
	 * row listeners.
	 */
	private Vector<Textsearch_def> ts;
	private SearchResultNice me=null;
	private String exclude="";
	private String section="";
	private boolean showbanner=true;
	/**
	 * The kind codes here differ from SearchResultList's. 1 is an article, 2 a doctor question, 3
	 * a forum topic opened at start -1, 4 an article from the "berita" table and 5 an information
	 * entry. Any other kind does nothing. item.id must be numeric text for kinds 2, 3 and 5, or
	 * parsing throws.
	 */
	protected void onClick(Textsearch_def item) {
		if (item.kind==1) {
			Intent result=new Intent(this,ShowArticle.class);
			result.putExtra("artid", item.id);
			startActivity(result);
		}
		if (item.kind==2) {
			Intent result=new Intent(this,TanyaDokterDetail.class);
			Bundle p=new Bundle();
			p.putBoolean("getquestion", true);
			p.putInt("id", Integer.valueOf(item.id));
			result.putExtra("bundle", p);
			startActivity(result);
		}	
		if (item.kind==3) {
			Intent result=new Intent(this,PostUi.class);
			result.putExtra("topic", Integer.parseInt(item.id));
			result.putExtra("title", item.title);
			result.putExtra("start", -1);
			startActivity(result);
		}	
		if (item.kind==4) {
			Intent result=new Intent(this,ShowArticle.class);
			result.putExtra("artid", item.id);
			result.putExtra("table", "berita");
			startActivity(result);
		}
		if (item.kind==5) {
			Intent result=new Intent(this,InformationDetail.class);
			result.putExtra("id",Integer.parseInt( item.id));
			startActivity(result);
		}
		
	}
	/**
	 * Makes four passes over ts, one each for kinds 2, 1, 3 and 5, and fills that kind's section
	 * in result order. A section is made visible only if at least one row went into it. For hits
	 * of kinds [1, 2, 1], the doctor section gets one row and the article section gets two rows at
	 * positions 0 and 1. Hits of any other kind get no row here.
	 */
	private void additems() {
		int added=0;
		for (int i=0;i<ts.size();i++){
			Textsearch_def current=ts.get(i);
			if (current.kind==2) {  //dokter
				adddokitem(current);
				added++;  
			}
		}
		LinearLayout body=(LinearLayout)findViewById(R.id.tanya);
		if (added>0) body.setVisibility(View.VISIBLE);		
		int addedart=0;
		for (int i=0;i<ts.size();i++){
			Textsearch_def current=ts.get(i);
			if (current.kind==1) { //stories
				addartitem(current,addedart);
				addedart++;  
			}
		}
		LinearLayout body1 = (LinearLayout)findViewById(R.id.artsearch);
		if (addedart>0) body1.setVisibility(View.VISIBLE);
		int addedtopic=0;
		for (int i=0;i<ts.size();i++){
			Textsearch_def current=ts.get(i);
			if (current.kind==3) { //topic
				addtopicitem(current,addedtopic);
				addedtopic++;  
			}
		}
		LinearLayout body2 = (LinearLayout)findViewById(R.id.topicsearch);
		if (addedtopic>0) body2.setVisibility(View.VISIBLE);
		int addedinfo=0;
		for (int i=0;i<ts.size();i++){
			Textsearch_def current=ts.get(i);
			if (current.kind==5) { //info
				addinfoitem(current);
				addedinfo++;  
			}
		}
		LinearLayout body3 = (LinearLayout)findViewById(R.id.infor);
		if (addedinfo>0) body3.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Inflates a topic row into the topic body and fills the title, name and posted time. A
	 * thumbnail is requested when the hit has a picture.
	 */
	private void addtopicitem(final Textsearch_def item,int position) {
		View row = View.inflate(this, R.layout.new_fetch_data, null);
		LinearLayout body = (LinearLayout)findViewById(R.id.topicbody);
		body.addView(row);
		
		
		int listback1 = Color.parseColor("#fef0f5");
		int listback2 = Color.WHITE;
		// Every topic row gets the white background; position plays no part in it.
		int nowcol=listback2;

		row.findViewById(R.id.itemContent).setBackgroundColor(nowcol);

		TextView subject = (TextView) row.findViewById(R.id.title);
		subject.setText(item.title);
		TextView desc = (TextView) row.findViewById(R.id.desc);
		desc.setText(item.name);
		TextView last = (TextView) row.findViewById(R.id.when);
		last.setText(item.posted);
		final ImageView img = (ImageView) row.findViewById(R.id.avatar);
		
		addlisten(row,item,R.id.avatar);
		addlisten(row,item,R.id.when);
		addlisten(row,item,R.id.title);
		addlisten(row,item,R.id.itemContent);


		subject.setText(item.title);
		img.setVisibility(View.VISIBLE);
		try {
			// The picture path is appended to the server's thumbnail address. onResult puts the
			// bitmap on this row's ImageView. A null picurl throws inside this try and is ignored,
			// which leaves the row without a picture.
			if (item.picurl.length() > 0) {
				new Util.getImageFromWeb(
						me, "http://www.parentportal.example/lib/thumb.php?wil=/home/appuser/public_html/members/image/" + item.picurl ) {
					@Override
					protected void onResult(Bitmap bitmap) {
						try {
							img.setImageBitmap(bitmap);
							img.invalidate();		
						} catch (Exception e) {}
					}
				};
			}
			
		} catch (Exception e) { // don't really care
		}
		
	}	
	
	private void addartitem(final Textsearch_def item,int position) {
		View row = View.inflate(this, R.layout.generallistitem, null);
		LinearLayout body = (LinearLayout)findViewById(R.id.artbody);
		body.addView(row);
		
		
		int listback1 = Color.parseColor("#fef0f5");
		int listback2 = Color.WHITE;
		int nowcol=listback1;
		// Article rows alternate backgrounds by position within the article section: 0 white, 1
		// tinted, 2 white.
		if (position % 2 ==0) nowcol = listback2;
		else nowcol = listback1;

		row.findViewById(R.id.generallistitemtop).setBackgroundColor(nowcol);
		final TextView subject = (TextView) row.findViewById(R.id.text);
		final ImageView img = (ImageView) row.findViewById(R.id.img);
		
		subject.setText(item.title);
		try {
			if (item.picurl.length() > 0) {
				new Util.getImageFromWeb(
						me, "http://www.parentportal.example/" + item.picurl ) {
					@Override
					protected void onResult(Bitmap bitmap) {
			
						try {
							img.setImageBitmap(bitmap);
							img.invalidate();		
						} catch (Exception e) {}
					}
				};
			}
		} catch (Exception e) {} 
		addlisten(row,item,R.id.text);
		addlisten(row,item,R.id.img);
		addlisten(row,item,R.id.generallistitemtop);
		
	}
	
	/**
	 * Uses the question-item layout. Subject, date and avatar are hidden, so the row shows the
	 * question text, with the subject in the person field.
	 */
	private void adddokitem(final Textsearch_def item) {
		View tanya = View.inflate(this, R.layout.tanya_dokter_item, null);
		LinearLayout body = (LinearLayout)findViewById(R.id.tanyabody);
		body.addView(tanya);

		TextView subject = (TextView) tanya.findViewById(R.id.tanya_dokter_subject);
		subject.setText(item.subject);
		subject.setVisibility(View.GONE);
		TextView question = (TextView) tanya.findViewById(R.id.question);
		question.setText(item.question);
		TextView date = (TextView) tanya.findViewById(R.id.tanya_dokter_date);		
		date.setText(item.posted);
		date.setVisibility(View.GONE);

		
		ImageButton avatar=(ImageButton) tanya.findViewById(R.id.avatar);
		TextView person=(TextView) tanya.findViewById(R.id.person);
		person.setText(item.subject);
		avatar.setVisibility(View.GONE);
				
		
		addlisten(tanya,item,R.id.answer);
		addlisten(tanya,item,R.id.person);
		addlisten(tanya,item,R.id.avatar);
		addlisten(tanya,item,R.id.question);
		addlisten(tanya,item,R.id.tanya_dokter_subject);
		addlisten(tanya,item,R.id.tanyabody);
	}

	/**
	 * Same layout and fields as a doctor row, but it goes into the info section, which is the
	 * container that additems then makes visible.
	 */
	private void addinfoitem(final Textsearch_def item) {
		View tanya = View.inflate(this, R.layout.tanya_dokter_item, null);
		LinearLayout body = (LinearLayout)findViewById(R.id.infor);
		body.addView(tanya);

		TextView subject = (TextView) tanya.findViewById(R.id.tanya_dokter_subject);
		subject.setText(item.subject);
		subject.setVisibility(View.GONE);
		TextView question = (TextView) tanya.findViewById(R.id.question);
		question.setText(item.question);
		TextView date = (TextView) tanya.findViewById(R.id.tanya_dokter_date);		
		date.setText(item.posted);
		date.setVisibility(View.GONE);

		
		ImageButton avatar=(ImageButton) tanya.findViewById(R.id.avatar);
		TextView person=(TextView) tanya.findViewById(R.id.person);
		person.setText(item.subject);
		avatar.setVisibility(View.GONE);
				
		
		addlisten(tanya,item,R.id.answer);
		addlisten(tanya,item,R.id.person);
		addlisten(tanya,item,R.id.avatar);
		addlisten(tanya,item,R.id.question);
		addlisten(tanya,item,R.id.tanya_dokter_subject);
		addlisten(tanya,item,R.id.tanyabody);
	}
	/**
	 * Routes a click on view id inside v to onClick for this hit. If the id isn't found in v, the
	 * resulting exception is swallowed and no listener is set.
	 */
	private void addlisten(View v,final  Textsearch_def ts,int id) {
		try {
		View n=v.findViewById(id);
		n.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				me.onClick(ts);
			}
		});
		} catch (Exception e) {}
	}

}
