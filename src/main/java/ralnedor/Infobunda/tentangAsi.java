/*
 * Shows an article screen backed by one XML record from the server. The parser's option callbacks
 * fill a single asiData holder. pageReload drives the cycle: beforeLoad clears the view and data,
 * request runs the parser, and success or error rebuilds the content area. On success the area
 * gets a Facebook like/share box and a WebView of the article HTML. The share button posts the
 * article's first 150 plain-text characters once a Facebook id is available.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.custom.requestDataServer;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.fb.Like;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.util.EasyTrackerCompat;

public class tentangAsi extends BaseScreen implements Appconfig{

	private View root;
	private ViewGroup content;
	/**
	 * Path appended to the API base address in request().
	 */
	private String urlTarget = "asi.php";
	private tentangAsi me = this;
	private TextView binderTitle;
	/**
	 * Single record shared by the parser, success and the share callback; reset clears it before
	 * each load.
	 */
	private asiData data = new asiData();

	private static class asiData
	{
		public int id = 0;
		public String title = "";
		public String shortDesc = "";
		public String content = "";
		
	};

	@Override
	protected Activity onCreated() {
		setBackground(R.drawable.bg_hamil);
		root = this.addContentView(R.layout.new_ring_binder);
		content = (ViewGroup) root.findViewById(R.id.content_menu);
		
		View title_box = root.findViewById(R.id.binderTitleBox);
		binderTitle = (TextView) root.findViewById(R.id.binderTitle);
		title_box.setVisibility(View.VISIBLE);
		binderTitle.setText("Tentang Asi");
		
		// Loading starts only after content and binderTitle are bound, since the callbacks write
		// into both.
		pageReload();
		
		return me;
	}
	
	private void reset()
	{
		data.id = 0;
		data.title = "";
		data.shortDesc = "";
		data.content = "";
	}

	private void pageReload()
	{
		new requestDataServer(me)
		{
			@Override
			protected void beforeLoad()
			{
				// Old views and data are cleared and a loading message is shown, so a failed load
				// does not leave stale text behind.
				content.removeAllViews();
				Util.Loading(me, content, "Silahkan Tunggu");
				reset();
			}
			
			@Override
			protected getxml request()
			{
				return new requestData("http://www.babycare.example/api/" + urlTarget);
			}
			
			@Override
			protected void success(getxml data)
			{
				// tentangAsi.this.data is the record filled by the parser; the getxml parameter
				// named data is a different object.
				binderTitle.setText(tentangAsi.this.data.title);
				content.removeAllViews();
				fetchFB(); 
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
				param.setMargins(0, (int)Util.convertDpToPixel(me, 7), 0, 0);  
				WebView web = new WebView(me);   
				web.setLayoutParams(param); 
				// Short and full text are joined, and white rgb backgrounds become transparent so
				// the page shows over the screen background, together with the transparent WebView
				// colour set next.
				web.loadDataWithBaseURL("http://www.babycare.example",tentangAsi.this.data.shortDesc+tentangAsi.this.data.content.replace("rgb(255, 255, 255)", "transparent"), "text/html", "UTF-8", null); 
				web.setBackgroundColor(0x00000000);
				content.addView(web);
			}
			
			@Override
			protected void error(String error)
			{
				content.removeAllViews();
				Util.setEmptyInfo(content, error);
			}
			
		};
	}

	/**
	 * Starts parsing from its constructor; only option values are used and the item callbacks do
	 * nothing.
	 */
	private class requestData extends getxml
	{
	
		private boolean initem = false;
		private String logTitle = "XML";
		
		public requestData(String url)
		{
			Util.Log(logTitle + ":Request", url);
			parse(url);
		}
		
		@Override
		protected void closeitem() { }
		
		@Override
		protected void itemvalue(String key, String value) { }
		
		@Override
		protected void optionvalue(String key, String value)
		{
			// Unknown keys are ignored, and a non-numeric id makes parseInt throw
			// NumberFormatException. Font sizes of 12px in the HTML are raised to 16px.
			if(key.equals("id")){ tentangAsi.this.data.id = Integer.parseInt( value.trim() );}
			if(key.equals("Title")){ tentangAsi.this.data.title = String.valueOf( value ); }
			if(key.equals("short_des")){ tentangAsi.this.data.shortDesc = value.replaceAll("font-size: 12px", "font-size: 16px") ; }
			if(key.equals("full")){ tentangAsi.this.data.content = value.replaceAll("font-size: 12px", "font-size: 16px") ; }
		}	

	};
	
	private void fetchFB()
	{
		View root = inflater.inflate(R.layout.new_facebook_box, null); 
		View fbShare = root.findViewById(R.id.fbShare);
		Like fbLike = (Like) root.findViewById(R.id.fbRealLike);
		content.addView(root);
		fbShare.setVisibility(View.VISIBLE);
		fbLike.setVisibility(View.VISIBLE);
		Util.fbLikeInit(fbLike, "http://www.babycare.example/pages/asi/index.php");
		
		fbShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FBLogin.getinstance().getUID(me, new FBLogin.Callback()
				{
					@Override
					public void onResult(FBLogin login, String FacebookID)
					{
						// A null id means no Facebook login was obtained, so nothing is tracked or
						// posted.
						if(FacebookID != null)
						{
							EasyTrackerCompat.trackEvent(tentangAsi.this, "facebook", "Tentang ASI", "Tentang ASI", 1);
							String actionUrl = "http://www.babycare.example/pages/asi/index.php";
							// The HTML is stripped to plain text and cut to at most 150 characters
							// for the post description.
							String desc = Html.fromHtml(data.shortDesc+data.content).toString();
							if(desc.length() > 150)
							{
								desc = desc.substring(0, 150);
							}
							login.PostFeed(me, null, "Tentang Asi", desc, actionUrl, "http://www.babycare.example/members/image/no.jpg", true);  
						}
						
					}
				});
			}
		});
			
	}
	

}
