/*
 * Shows one page of posts for a forum topic and lets the user add a reply with an optional
 * attached file. onCreate reads the topic id plus either a start offset or a post total from the
 * intent extras, wires up the paging buttons, the reply footer and the attachment picker, then
 * calls refresh. refresh fetches a page through GetPosts on a background thread and builds the
 * list on the UI thread. Sending needs a Facebook user id. It is sent through HttpRequest in
 * post(), which clears the form and calls refresh again with start reset to -1 so that the newest
 * page is shown.
 */
package ralnedor.Infobunda.club;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.club.adapters.PostAdapter;
import ralnedor.Infobunda.club.data.GetPosts;
import ralnedor.Infobunda.club.data.Post_data;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoListActivity;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.facebook.FacebookConnect;
import ralnedor.Infobunda.facebook.Utility;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.MediaFile.Gallery;
import ralnedor.Infobunda.support.Util;

import java.util.Vector;

import elvolia.lib.uicomponents.LibDialog;
import elvolia.lib.util.EasyTrackerCompat;
import elvolia.lib.util.Statics;

public class PostUi extends InfoListActivity implements Appconfig {
	
	/**
	 * Page size, in posts, used both for fetching and for the page arithmetic in setpages.
	 */
	public static final int nr = 10;
	private SupportClass _support;
	private GetPosts getpost;
	private Vector<Post_data> items;
	private PostAdapter adapt;
	private EditText input;
	private CheckBox postFB;
	private Button post;
	private PostUi me;
	private int topicid=0;
	/**
	 * Offset of the first post on the page. -1 means the last page, and setpages turns it into
	 * total - nr once total is known.
	 */
	private int start = -1;
	private boolean isloggedin = false;
	/**
	 * Total post count. It is overwritten after every fetch by GetPosts.maxart and bounds the next
	 * button.
	 */
	private int total=0;
	/**
	 * Ensures the first focus change clears the input only once, so the placeholder text is
	 * removed but later typing is kept.
	 */
	private boolean alreadyemptied=false;
	private int curpage=0;
	private String title ="";
	private Button _back = null,_next = null;
	/**
	 * Set on the first focus of the input. The keyboard listener uses it so pagination is hidden
	 * only while the reply box is in use.
	 */
	private boolean edithasfocus=false;
	private FacebookConnect fb;
	/**
	 * Bytes of the picked file, sent with the next post. Together with attachmentLabel it is reset
	 * to null after a successful post or a cleared pick.
	 */
	private byte[] attachment=null;
	private String attachmentLabel=null;
	private Button file;
	private TextView fileLabel;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.me=this;
		this._support = new SupportClass(this.me);
		Bundle params = getIntent().getExtras();
		
		topicid = params.getInt("topic");
		// A "start" extra takes precedence. Without it, start stays -1 so the last page opens.
		// "total" only seeds the count until the first fetch replaces it.
		if (params.containsKey("start"))start = params.getInt("start");
		else if(params.containsKey("total"))total = params.getInt("total");
		
		setContentView(R.layout.postlist);
		BaseScreen.setUpBanner(this.me);
		LayoutInflater li = (LayoutInflater) this.me.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = li.inflate(R.layout.postfooter, null, false);
		ListView l = (ListView) findViewById(android.R.id.list);
		// The footer holds the reply controls, so it must be added before their views are looked
		// up through footerView below.
		l.addFooterView(footerView);
		_next = (Button) findViewById(R.id.next_post);
		_back = (Button) findViewById(R.id.prev_post);
		postFB= (CheckBox) footerView.findViewById(R.id.postFB);
		file = (Button) footerView.findViewById(R.id.attachment);
		fileLabel = (TextView) footerView.findViewById(R.id.attachmentLabel);
		// 26497 is the request code passed to the gallery picker.
		file.setOnClickListener(new Gallery.OnClickListener(this.me,26497,new Gallery.OnResultListener(){
			@Override
			protected void OnResult(byte[] bytes, String fileName) {
				attachment=bytes;
				// A null byte array means nothing was picked, so both the label and the displayed
				// name fall back to their empty state.
				attachmentLabel=(bytes!=null)?fileName:null;
				fileLabel.setText((bytes==null)?"Tidak ada file":fileName);
			}
			@Override
			protected void OnCanceled() {
				Util.Toast(me, "Proses dibatalkan", Toast.LENGTH_SHORT);
			}}
		));
		
		post = (Button) findViewById(R.id.post_now);
		post.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty text, or one still equal to the placeholder, is rejected before any
                // login or network work.
                if (input.getText().toString().compareTo("") == 0 ) {
                	LibDialog.inform("Please type a text first",me);
                } else if (input.getText().toString().compareTo("Teks Anda") == 0) {
                	LibDialog.inform("Please type a text first",me);
                }
                else {
                	boolean already = false;
      				try {
      					FBLogin.getinstance().getFacebookInformation();
      					// When a Facebook uid is already cached, the post goes out at once and the
      					// login flow below is skipped. Any exception from the lookup just falls
      					// through to that flow.
      					if (Global.Facebookuid!=null && !Global.Facebookuid.isEmpty() ) {
      						already = true;
      						post();
      					}
      				}
      				catch (Exception e) {
      				}
      				
      				if (!already) {
                    	FBLogin.getinstance().getUID(me, new FBLogin.Callback(){	
                    		public void onResult(FBLogin fbLogin, String FacebookID)
                    		{
                				// The post is sent only when login returns a non-null id. A
                				// cancelled login sends nothing.
                				if (FacebookID!=null) post();
                    		}
                    	});
      				}
                }
            }
        });
           
        input = (EditText) findViewById(R.id.input_post);
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
		    public void onFocusChange(View v, boolean hasFocus) {
		    	if (!alreadyemptied) input.setText("");
		    	alreadyemptied=true;
		    	edithasfocus=true;
		    }
		});
		
        setListnerToRootView();
        if (params.containsKey("title")){
			TextView tit = (TextView) findViewById(R.id.postheader);
			tit.setText(params.getString("title"));
			title = params.getString("title");
		}
	    if (params.containsKey("frompush")){
	    	EasyTrackerCompat.trackEvent(this, "forum", "frompush", title, 1);
	    }
	    
	    try{
	    _back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Moving back is clamped at 0. For example, start 5 with nr 10 becomes -5 and then
				// 0.
				if (start>0) {
					start = start - nr;
					if (start<0) start = 0;
					refresh(true);
				}
			}});
			
	    _next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (start<total) {
					start = start + nr;
					// Moving past total pulls start back to the final full page. With total 25 and
					// start 20, start becomes 30, which is over total, so it is set to 15.
					if (start>total) start = total - nr;
					refresh(true);
				}
			}});
	    }catch(Exception e){}
		_support.header();
		refresh(false); 
	}
	protected boolean showbanner=true;
	protected void refresh(final boolean alreadyposted) {
		LibDialog.loading(this);
		// The flag is copied into a local so the adapter gets the value it had when refresh was
		// called, not a later one.
		final boolean showbanner = this.showbanner;
		Thread dia = new Thread(new Runnable() {
			public void run() {
				getpost = new GetPosts(topicid,start, nr,me);
				// total is written from the worker thread, before setpages reads it on the UI
				// thread.
				total = getpost.maxart;
				runOnUiThread(new Runnable() {
					public void run() {
						if (getpost.connect) {
							// The server's topic title is used only when no title came in through
							// the intent extras.
							if (title.length() < 1) 
								try
								{ setPageTitle(getpost.topictitle); }
								catch(Exception e){
									e.printStackTrace();
								}
							setpages();
							items = getpost.topic;
							adapt = new PostAdapter(me,items);
							adapt.showbanner=showbanner;
							setListAdapter(adapt);
							// Scrolls to the newest post on the page. The reply controls in the
							// footer sit just below it.
							setSelection(items.size()-1);
							post.requestFocus();
						}
						else LibDialog.inform("Tidak terhubung", me);
						LibDialog.loadingOff();
					}
				});
			}
		});
		dia.start();
	}
	
	private void setPageTitle(String title) throws Exception {
		TextView tit = (TextView) findViewById(R.id.postheader);
		tit.setText(title);
		this.title = title;
		
	}
	
	
	private void post() {
		
		HttpRequest request = new HttpRequest(me,"http://www.forum-site.example/api/forumpost.php"){
			private ProgressDialog progress=null;
			protected void success(String data){
				if (progress!=null)try{progress.dismiss();}catch(Exception e){}
				// Any response containing "error" is treated as a failure and shown verbatim.
				// Everything else counts as a successful post.
				if (data.indexOf("error")>=0) DialogWindow.Alert(PostUi.this.me, "Ada Kesalahan:\n"+data);
				else {
					// The text is captured before the UI-thread block below clears the input, so
					// the optional Facebook feed post still has it.
					final String text = input.getText().toString();
					Thread pt = new Thread(){
						 public void run(){
							try{
								FBLogin.getinstance().PostFeed(me, text, "http://www.forum-site.example/pages/newforum/posts.php?topic="+String.valueOf(topicid));
							}catch(Exception e){}
						}
					};
					// The feed post runs on its own thread, only when the checkbox is ticked. Its
					// failures are ignored.
					if (postFB.isChecked()) pt.start();
					runOnUiThread(new Runnable() {
						public void run() {
							input.setText("");
							attachment=null;
							attachmentLabel=null;
							fileLabel.setText("Tidak ada file");
						}
					});
					// Resetting to -1 makes the next setpages jump to the last page, where the new
					// post appears.
					start = -1;
					refresh(true);
			}}
			protected void error(String message){
				if (progress!=null)try{progress.dismiss();}catch(Exception e){}
				DialogWindow.Alert(PostUi.this.me, R.string.no_internet_connection);
			}
			protected void beforeLoad() {
				runOnUiThread(new Runnable() {
					public void run() {
						progress=Util.Progress(PostUi.this.me,"Request Bunda sedang diproses.\nSilahkan tunggu.");
					}
				});
			}
		};
		// If no IMEI is stored, the identity from Statics.getidentity is sent instead.
		request.addPost("imei", (Global.imei.length()>0)?Global.imei:Statics.getidentity(me));
		request.addPost("post", input.getText().toString());
		request.addPost("topicid", String.valueOf(topicid));
		if (attachment!=null) request.addfileByBytes(attachment, attachmentLabel);
		try{
			request.addPost("facebookuid", Global.Facebookuid);
			request.addPost("facebookpicurl", Global.Facebookpicurl);
			request.addPost("facebookname", Global.Facebookname);
			}catch(Exception e){}
		request.connect();
		
	}
	
	private void setpages() {
		try{
    	 	TextView page = (TextView) findViewById(R.id.pageText_post);
    	 	// pages is rounded up and curpage is derived from start. With total 25 and nr 10,
    	 	// pages is 3; start -1 becomes 15, and ceil(1.5)+1 gives page 3.
    	 	int pages = (int) Math.ceil((double)total/nr);
      		if (start<0) start = total - nr;
      		curpage = (int) Math.ceil((double)(start)/nr)+1;
	     	
	     	page.setText("page "+curpage+" / "+pages);
	     	
	     	// Next shows only before the last page and back only after the first, so both stay
	     	// hidden on a single page.
	     	if (curpage<pages) _next.setVisibility(View.VISIBLE);
	        else _next.setVisibility(View.INVISIBLE);
	       
	     	if (curpage>1) _back.setVisibility(View.VISIBLE);
 	        else _back.setVisibility(View.INVISIBLE);
	     }catch(Exception e){}
	}
	
	/**
	 * Hides or restores the pagination bar, the header box and the title together, to free space
	 * while the keyboard is up.
	 */
	private void setpagination(boolean visible){
		try{
			LinearLayout l= (LinearLayout) findViewById(R.id.pagination);
			if (visible)l.setVisibility(View.VISIBLE);
			else l.setVisibility(View.GONE);
			
			RelativeLayout lr = (RelativeLayout) findViewById(R.id.new_header_top);
			if (visible)lr.setVisibility(View.VISIBLE);
			else lr.setVisibility(View.GONE);
			
			TextView t = (TextView) findViewById(R.id.postheader);
			if (visible)t.setVisibility(View.VISIBLE);
			else t.setVisibility(View.GONE);
			
		}catch(Exception e){}
	}
	
	private boolean isOpened =false;
	public void setListnerToRootView(){
		try{
		final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
	    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
	        @Override
	        public void onGlobalLayout() {
	            // The gap between the decor root height and the content height grows when the soft
	            // keyboard shrinks the content.
	            int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
	            if (heightDiff>100) { // if more than 100 pixels, its probably a keyboard...
	            	// Pagination is hidden only on the change from closed to open, and only once
	            	// the reply box has had focus. The else branch restores it once when the
	            	// keyboard goes away.
	            	if (!isOpened&& edithasfocus)setpagination(false);
	            	isOpened=true;
	            }else if(isOpened){
	            	setpagination(true);
	            	isOpened =false;
	            }
	        }
	    });
	}catch(Exception e){}}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    // Results are passed to the Facebook session for its login flow. Any exception here is
	    // swallowed.
	    try{Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);}catch(Exception e){}
	}
}
