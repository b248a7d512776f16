/*
 * Shows a child-development entry fetched for the current user. Once the Facebook login lookup
 * yields an ID, PageReload clears the binder, shows a loading message and fetches on a background
 * thread through RequestData, whose parse callbacks fill a Data object. Back on the UI thread the
 * result goes to DrawData. DrawData either offers to update the child list when the age in days
 * falls outside 1 to 365, or shows the age in weeks, the content, share and like controls, a forum
 * button and the related articles drawn by DrawRelated. The onProgress flag is shared by the
 * loader, the reload icon and the share button.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import ralnedor.Infobunda.admob.admobStuff;
import ralnedor.Infobunda.articles.ShowArticle;
import ralnedor.Infobunda.club.TopicUi;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.fb.Like;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class myBabyNow_answer extends BaseScreen {
	private myBabyNow_answer me;
	private View binder;
	private ViewGroup binderContent;
	private TextView binderTitle;
	
	/**
	 * Last parsed result. It is null before the first load and during a reload, and in that state
	 * DrawData shows the empty notice.
	 */
	private Data data = null;
	/**
	 * True from the start of PageReload until its result reaches the UI thread; the reload icon
	 * and the share button ignore clicks meanwhile.
	 */
	private boolean onProgress=false;
	@Override
	protected Activity onCreated() {
		me=this;
		admobStuff.init(me);
		setBackground(R.drawable.bg_hamil);
		removeNotifications(this);
		binder=addContentView(R.layout.new_ring_binder);
		View titleBox=binder.findViewById(R.id.binderTitleBox);
		binderTitle=(TextView)titleBox.findViewById(R.id.binderTitle);
		binderContent=(ViewGroup)binder.findViewById(R.id.content_menu);
		titleBox.setVisibility(View.VISIBLE);
		binderTitle.setText("Perkembangan Anak");
		// Loading starts only after a Facebook ID is available; with a null ID the binder keeps
		// only its title.
		FBLogin.getinstance().getUID(me,new FBLogin.Callback(){

			@Override
			public void onResult(FBLogin fbLogin, String FacebookID) {
				if (FacebookID!=null) {
					PageReload();
				}
				
			}});
		
		return me;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		setIconReload(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The guard stops a second request from starting while one is already running.
				if(!onProgress)PageReload();
				
			}
		});
		return true;
	}
	
	private void PageReload(){
		onProgress=true;
		// Clears old rows and the previous result first, so a failed request leaves only the
		// loading view behind.
		binderContent.removeAllViews();
		data=null;
		Util.Loading(me, binderContent, "Silahkan tunggu.");
		new Thread(new Runnable(){

			@Override
			public void run() {
				// Building RequestData runs the whole request and parse on this worker thread,
				// because connect and data are read right after construction.
				final RequestData xml = new RequestData();
				
				// Views may only be changed on the UI thread, so the result is handed over here.
				me.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						// Cleared before the branch, so both a failed and a successful request
						// re-enable reload.
						onProgress=false;
						if (xml.connect == false){
							DialogWindow.Alert(me, R.string.no_internet_connection);
						}else{  
							data=xml.data;
							String url="http://www.babyportal.example/";
							// When the server sends auto=1, the entry is posted to the feed
							// without user action, with the final flag false; the share button
							// passes true instead.
							if(data.auto==1){
								FBLogin.getinstance().PostFeed(me,null, data.title, data.content, url,"http://www.babyportal.example/members/image/no.jpg", false);
							}
							DrawData();
						}
					}});
				
			}}).start();
		
		
	}
	
	private void DrawData(){
		binderContent.removeAllViews();
		if (data==null){
			Util.setEmptyInfo(binderContent, "Data Kembang Bayi Kosong.");
		}else{
			// A days value of 0, which is the Data default when the key is missing, also takes
			// this branch and shows the update-children popup.
			if (data.days < 1 || data.days > 365){
				// Any exception while building or showing the popup is swallowed, leaving the
				// binder empty.
				try{
					DialogWindow.PopUp dialog = new DialogWindow.PopUp(me, "Bunda tidak memiliki anak dengan umur dibawah 1 tahun.\nJika Bunda ingin memperbarui data anak, silahkan tekan tombol \"Daftar Anak\" dibawah ini.");
					dialog.addButton(new DialogWindow.DialogButton("Daftar Anak") {
			
						@Override
						protected void onClick(DialogWindow dialog) {
							dialog.dismiss();
							// Login is checked again before BiodataAnak is opened with
							// Global.userID.
							FBLogin.getinstance().getUID(me,new FBLogin.Callback(){
								
								@Override
								public void onResult(FBLogin fbLogin, String FacebookID) {
									if (FacebookID != null){
										Intent intent = new Intent(me, BiodataAnak.class);
										intent.putExtra("userid",Global.userID);
										me.startActivity(intent);
									}
								}
							});
						}
					});
					dialog.addButton(new DialogWindow.DialogButton("batal") {
						@Override
						protected void onClick(DialogWindow dialog) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}catch(Exception e){}
			}else{
				// For example, days 17 gives 2 weeks and daysLeft 3, since integer division
				// already floors. Days 14 gives daysLeft 0 and takes the exact-weeks message.
				int daysLeft = data.days % 7;
				if (daysLeft > 0){
					DialogWindow.Alert(me, "Bayi Anda saat ini berusia "+String.valueOf((int)Math.floor(data.days/7))+" minggu "+String.valueOf(daysLeft)+" hari");
				}else{
					DialogWindow.Alert(me, "Tepatnya bayi Anda saat ini berusia "+String.valueOf((int)Math.floor(data.days/7))+" minggu");
				}
				binderTitle.setText(data.title);
				
				
				TextView content = new TextView(me);
				content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				content.setTextColor(me.getResources().getColor(R.color.x333333));
				// The text size is converted from 14 dp before it is set.
				content.setTextSize(Util.convertDpToPixel(me, 14));
				content.setText(data.content);
				
				binderContent.addView(content);
				
				
				View fbBox = inflater.inflate(R.layout.new_facebook_box, null);
				View fbShare = fbBox.findViewById(R.id.fbShare);
				Like fbLike = (Like) fbBox.findViewById(R.id.fbRealLike);
				binderContent.addView(fbBox);
				Util.fbLikeInit(fbLike, "http://www.babyportal.example/");
				fbBox.setPadding(0, 7, 0, 0);
				
				fbShare.setVisibility(View.VISIBLE);
				fbLike.setVisibility(View.VISIBLE);
				
				fbShare.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Sharing is ignored while a reload is running.
						if(!onProgress){
							FBLogin.getinstance().PostFeed(me,null, data.title, data.content, "http://www.babyportal.example/","http://www.babyportal.example/members/image/no.jpg", true);
						}
						
					}
				});
				
				
				
				
				
				View forumButton = inflater.inflate(R.layout.new_icon_button,null);
				ImageView icon = (ImageView)forumButton.findViewById(R.id.icon);
				TextView label = (TextView)forumButton.findViewById(R.id.label);
				
				binderContent.addView(forumButton);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.gravity=Gravity.LEFT;
				params.setMargins(0, 10, 0, 0);
				forumButton.setLayoutParams(params);
				
				icon.setImageResource(R.drawable.forum);
				label.setText("Forum Bayi");
				forumButton.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(me, TopicUi.class);
						intent.putExtra("title", "Forum Bayi");
						intent.putExtra("forumid", 65);
		    			me.startActivity(intent);					
					}
				});
				
				TextView related = new TextView(me);
				related.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				related.setTextColor(me.getResources().getColor(R.color.x666666));
				related.setPadding(0, 7, 0, 0);
				related.setText("Artikel Terkait:");
				binderContent.addView(related);
				// Related articles are appended below the "Artikel Terkait" label just added.
				DrawRelated();
				
			}
		}
	}
	
	/**
	 * Fields start at empty or zero, so a key missing from the response keeps that default.
	 */
	public static class Data {
		public String title = "";
		public String content = "";
		public int days = 0;
		public int auto=0;
		public Vector<RelatedData> related = new Vector<RelatedData>();
	}
	
	/**
	 * One related-article entry, assembled from the item keys of the response.
	 */
	public static class RelatedData{
		public String id = "";
		public String title = "";
		public String image = "";
	}
	
	
	
	private void DrawRelated() {
		// Nothing is drawn, not even a separator, when the list is empty.
		if(data.related.size()>=1){
		ImageView line=new ImageView(me);
		line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		line.setImageResource(R.drawable.dashed);
		binderContent.addView(line);
		for(int i = 0;i<data.related.size(); i++){
			final RelatedData item = data.related.elementAt(i);
			View root = inflater.inflate(R.layout.new_fetch_data,null);
			ImageView view = (ImageView)root.findViewById(R.id.avatar);
			TextView title = (TextView)root.findViewById(R.id.title);
			TextView desc = (TextView)root.findViewById(R.id.desc);
			TextView when = (TextView)root.findViewById(R.id.when);
			ViewGroup group = (ViewGroup)root.findViewById(R.id.itemContent);
			when.setVisibility(View.GONE);
			desc.setVisibility(View.GONE);
			// Odd-indexed rows get the pink background, so rows alternate.
			if(!(i%2==0)){
				root.setBackgroundResource(R.xml.bg_fetch_pink);
			}
		
			title.setText(item.title);
			title.setTextSize(Util.convertDpToPixel(me, 14));
			// A dashed line goes before the first row (added above the loop) and before each later
			// row.
			if (i>0){
				ImageView line2=new ImageView(me);
				line2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				line2.setImageResource(R.drawable.dashed);
				binderContent.addView(line2);
			}
			root.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(me, ShowArticle.class);
		    		// The article id travels as a String extra, exactly as parsed.
		    		intent.putExtra("artid", item.id);
		    		intent.putExtra("nolog", 1);
		    		me.startActivity(intent);	
					
				}
			});

			binderContent.addView(root);
		}
	 }
	}
	
	
	/**
	 * Parse callbacks fill data: optionvalue sets top-level fields, and itemvalue and closeitem
	 * build the related list.
	 */
	public static class RequestData extends getxml implements Appconfig{
		public Data data = new Data();
		private RelatedData item = new RelatedData();
		
		public RequestData(){
			realcompress = true;
			data.related.removeAllElements();
			this.parse("http://www.babyportal.example/api/babies.php?userid="+String.valueOf(Global.userID));
		}

		/**
		 * Appends the item under construction if any key was seen, then clears initem so the next
		 * itemvalue starts a fresh object; a close with no keys adds nothing.
		 */
		@Override
		protected void closeitem() {
			if(initem){
				data.related.addElement(item);
				initem = false;
			}
			
		}

		/**
		 * The first key after a close creates a new RelatedData. Later keys fill it. Unknown keys
		 * are ignored.
		 */
		@Override
		protected void itemvalue(String key, String value) {
			if(!initem){
				initem = true;
				item = new RelatedData();
			}
			if (key.equals("id")){
				item.id = value;
			}
			if (key.equals("title")){
				item.title = value;
			}
			if (key.equals("image")){
				item.image = value;
			}
			
		}

		@Override
		protected void optionvalue(String key, String value) {
			if (key.equals("title")){
				data.title = value;
				
			}
			if (key.equals("content")){
				// HTML markup is reduced to plain text before display.
				data.content = Html.fromHtml(value).toString();
			}
			if (key.equals("days")){
				
				data.days = Integer.parseInt(value);
			}
			// A non-numeric auto value is swallowed and auto stays 0, so no automatic post
			// happens.
			try{
				if(key.equals("auto")){
					 data.auto = Integer.parseInt(value);
				}
				} catch (Exception e){}
			
		}
			

		
	}
	
	}
