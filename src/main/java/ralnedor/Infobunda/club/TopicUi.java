/*
 * Lists the topics of one forum, 30 per page, inside a ring-binder layout, and opens PostUi for a
 * tapped topic. PageReload clears the view, fetches through GetTopics on a background thread and
 * hands the static results to drawData on the UI thread. drawData builds one row per topic and
 * then appends the paging controls through setPagination. Creating a new topic first gets a
 * Facebook user id, then starts NewTopic for this forum.
 */
package ralnedor.Infobunda.club;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.club.data.GetTopics;
import ralnedor.Infobunda.club.data.Topic_data;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.GifView;

import java.util.Vector;

public class TopicUi extends BaseScreen{

	/**
	 * Static reference to the latest created instance. It is set in onCreated.
	 */
	public static TopicUi me=null;
	
	private int id=0,curpage,total;
	private String title="";
	private Vector<Topic_data> data = new Vector<Topic_data>();
	/**
	 * Guards PageReload so a reload requested while a fetch is running is ignored rather than
	 * started twice.
	 */
	private boolean onProcess=false;
	private View binder;
	private ViewGroup binderContent;
	private TextView binderTitle;
	/**
	 * start is the offset of the first topic shown and nr the page size. Both are passed to
	 * GetTopics.
	 */
	private int start=0,nr=30;
	
	@Override
	protected Activity onCreated() {
		me = this;
		
		Bundle extras = getIntent().getExtras();
		
		// Missing extras leave id at 0 and title empty. A null title from getString would make the
		// length checks below throw.
		try{ 
			id = extras.getInt("forumid"); 
			title  = extras.getString("title");
			}
		catch(Exception e){}
		
		BaseScreen.removeNotifications(this);
		
		setBackground(R.drawable.bg_hamil);
		
		binder = addContentView(R.layout.new_ring_binder);
		View titleBox = findContentViewById(R.id.binderTitleBox);
		binderTitle = (TextView) findContentViewById(R.id.binderTitle);
		Button newTopic = (Button) titleBox.findViewById(R.id.binderButton);
		
		binderContent = (ViewGroup) binder.findViewById(R.id.content_menu);
		
		titleBox.setVisibility(View.VISIBLE);
		binderTitle.setText((title.length()>0)? title:"Topik");
		
		// A negative forum id hides the new-topic button.
		if (id<0) newTopic.setVisibility(View.GONE);
		else newTopic.setVisibility(View.VISIBLE);
		newTopic.setText("Buat Topik Baru");
		newTopic.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
		
				FBLogin.getinstance().getUID(TopicUi.this, new FBLogin.Callback(){	
        		public void onResult(FBLogin fbLogin, String FacebookID)
        		{
    				if (FacebookID!=null) {
    					Intent intent = new Intent(TopicUi.this, NewTopic.class);
						intent.putExtra("forum",id); 
						// An empty title is passed as null, so NewTopic receives no title.
						intent.putExtra("title",(title.length()>0)? title:null);
						TopicUi.this.startActivity(intent);
    					}
					
        		}
        		});	
			}});
		
		PageReload();
		return this;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		setIconReload(new View.OnClickListener() {
			public void onClick(View v) { PageReload(); }
		});
		return true;
	}
	
	public void PageReload(){
		if (!onProcess){
			onProcess = true;
			int padding = (int) Util.convertDpToPixel(this, 7);
			binderContent.removeAllViews();
			binderContent.setPadding(padding, padding, padding, padding);
			// The container is emptied and given padding for the loading indicator. drawData later
			// removes that padding when there are rows to show.
			Util.Loading(this, binderContent, "Silahkan Tunggu.");
			data.removeAllElements();
			new Thread(new Runnable(){ 
				public void run()
				{
					final GetTopics xml = new GetTopics(id,start,nr,TopicUi.this);
					runOnUiThread(new Runnable(){
						public void run()
						{
							onProcess=false;
							if (!xml.connect) DialogWindow.Alert(TopicUi.this, R.string.no_internet_connection);
							else { 
								// The results are read from static fields of GetTopics rather than
								// from the xml instance. Only the connect flag is taken from the
								// instance.
								total = GetTopics.maxart;
								data = GetTopics.topic; 
								drawData(); 
								}
						}
					});
				}
			}).start();
		}
	}
	
	private void drawData(){
		binderContent.removeAllViews();
		if (data.size()<1) Util.setEmptyInfo(binderContent, "Data Forum masih kosong.");
		else {
			binderContent.setPadding(0,0,0,0);
			for(int c=0; c<data.size(); c++)
			{
				final Topic_data item = data.elementAt(c);
				View root = inflater.inflate(R.layout.new_fetch_data, null);
				final ImageView avatar = (ImageView) root.findViewById(R.id.avatar);
				TextView title = (TextView) root.findViewById(R.id.title);
				TextView desc = (TextView) root.findViewById(R.id.desc);
				TextView when = (TextView) root.findViewById(R.id.when);
				ViewGroup itemContent = (ViewGroup) root.findViewById(R.id.itemContent);
				
				View foot =inflater.inflate(R.layout.new_flame_date, null);
				GifView flame = (GifView) foot.findViewById(R.id.flame);
				TextView lastPost = (TextView) foot.findViewById(R.id.when);
				TextView posts = (TextView) foot.findViewById(R.id.posts);
				itemContent.addView(foot);
				Display display = getWindowManager().getDefaultDisplay(); 
				Point size = new Point();
				display.getSize(size);
				int width = size.x;
				@SuppressWarnings("unused")
				int height = size.y;
				// The post count is shown only when it is positive and the display is wider than
				// 470 pixels.
				if (item.postcount>0 && width>470){
					posts.setVisibility(View.VISIBLE);
					posts.setText(String.valueOf(item.postcount)+" Posts");
				}
				when.setVisibility(View.GONE);
				if (item.username.length()<1) desc.setVisibility(View.GONE);
				avatar.setVisibility(View.VISIBLE);
				
				title.setText(item.title);
				desc.setText(item.username);
				
				if (item.when>0){
					lastPost.setText("Last: "+Util.niceDate(item.when));
				}
				
				if(item.hot==1){
					flame.setVisibility(View.VISIBLE);
					
				}
				
				// Odd-indexed rows get the pink background, which alternates the rows.
				if(c%2!=0){
					root.setBackgroundResource(R.xml.bg_fetch_pink);
				}
				
				// The avatar is fetched only when item.avatar is non-empty, but the image is
				// loaded from item.fbimg. The bitmap is set on the row's captured ImageView when
				// it arrives.
				if (item.avatar.length() > 0) {
					new Util.getImageFromWeb(this,item.fbimg){
						protected void onResult(Bitmap bitmap) {
							try{
								avatar.setImageBitmap(bitmap);
								avatar.invalidate();
							}
							catch(Exception e){
							}
						}
				};}
			
				// A dashed separator goes before every row except the first, so separators appear
				// only between rows.
				if (c>0){
					ImageView line = new ImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					line.setLayoutParams(params);
					line.setImageResource(R.drawable.dashed);
					binderContent.addView(line);
				}
				root.setOnClickListener(new View.OnClickListener(){
					public void onClick(View arg0){
						Intent intent = new Intent(TopicUi.this, PostUi.class);
						intent.putExtra("title", item.title);
						// item.id must hold a decimal integer, because Integer.parseInt throws
						// otherwise. Only title and total are passed, with no start, so PostUi
						// opens on the last page of posts.
						intent.putExtra("topic", Integer.parseInt(item.id));
						intent.putExtra("total", item.postcount);
						TopicUi.this.startActivity(intent);
					}
				});
				binderContent.addView(root);
			}
			setPagination();
		}		
	}
	
	private void setPagination(){
		// The dashed line between the rows and the pagination starts hidden. It is shown at the
		// end only if a paging button is visible.
		ImageView line = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		line.setLayoutParams(params);
		line.setImageResource(R.drawable.dashed);
		line.setVisibility(View.GONE);
		binderContent.addView(line);
		
		View root = inflater.inflate(R.layout.new_pagination, null);
		Button back = (Button) root.findViewById(R.id.back);
		Button next = (Button) root.findViewById(R.id.next);
		binderContent.addView(root);
		
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (start>0) {
					start = start - nr;
					if (start<0) start = 0;
					PageReload();
				}
			}});
		
		next.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) { 
				// Unlike back, next has no lower guard. An offset past total is pulled back to
				// total - nr.
				start = start + nr;
				if (start>total) start = total - nr;
				PageReload();
			}});
			
		try{
	    	// pages is total/nr+1, so an exact multiple counts one extra page. With total 65 and
	    	// nr 30, pages is 3, start 30 gives curpage 2, and the ratio 30/65 is not over 1, so
	    	// curpage stays 2.
	    	int pages = total/nr+1;
	    	curpage = start/nr + 1;
	    	float cr2 = (float)start/(float)total;
	    	if (cr2>(float)(curpage-1)) curpage++;
		    
	    	if (start<0) start = total - nr;
		     
	    	// The buttons are only switched to visible here. When the condition fails, they keep
	    	// the visibility set by the layout.
	    	if (curpage<pages) next.setVisibility(View.VISIBLE);
		    if (curpage>1) back.setVisibility(View.VISIBLE);
		      
		      }catch(Exception e){}
		if (next.getVisibility()==View.VISIBLE||back.getVisibility()==View.VISIBLE) line.setVisibility(View.VISIBLE);
	}
}
