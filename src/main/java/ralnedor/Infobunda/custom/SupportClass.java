/*
 * Builds shared screen parts for the app's activities: a logo header that opens a website, a
 * footer of forum buttons chosen by the preg and bayi flags, and a list of suggested articles that
 * is fetched on a background thread and appended to the footer. It also loads remote images into
 * ImageViews through a static cache keyed by URL, and converts between dp and pixels. The Context
 * given to the constructor is kept in a static field, so every instance and the static converters
 * use the context of the most recently built instance. header() and footer() cast that context to
 * Activity.
 */
package ralnedor.Infobunda.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.articles.ShowArticle;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import elvolia.lib.datadefinition.Article;
import elvolia.lib.datatransport.Getartlist;
import elvolia.lib.util.Statics;

public class SupportClass implements Appconfig{
	private static Context mContext;
	
	/**
	 * Filled by suggested() from the server reply. reading() and its row click handler both index
	 * into it, so each table row position matches a vector position.
	 */
	private Vector<Article> myarticles;
	public boolean preg=false;
	public boolean bayi=false;
	public int pregweek=0;
	public int babyweek=0;
	/**
	 * Written by the loader thread and read in the UI callback that the thread posts. False means
	 * the list fetch failed, and no article list is shown.
	 */
	private boolean lastconnected=false;
	int maxart=0;
	/**
	 * Cache from URL to Drawable, shared by all instances. Entries are added only after a
	 * successful download in ImageOperations and are never removed.
	 */
	private static volatile Map drawableMap = new HashMap();
	
	public SupportClass(Context context){
		mContext = context;
	}

	/**
	 * Appends a caption and an article table to foot. Rows are added in myarticles order, so the
	 * index passed to onClick picks the same article, whose id is sent to ShowArticle with nolog
	 * set to 1. The table is committed only when it has rows, but it is added to foot in either
	 * case.
	 */
	private void reading(LinearLayout foot,final Activity act) throws Exception{
		TextView tv=new TextView(mContext);
		tv.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setTextSize(16);
        tv.setText("Bacaan yang lain:");
        tv.setPadding((int) convertDpToPixel(16), (int) convertDpToPixel(16), 0, 0);
        foot.addView(tv);
     
		final UITableView ut= new UITableView(mContext, null);
		for(int i=0;i<myarticles.size();i++){
		   ut.addBasicItem(myarticles.elementAt(i).title,"",Color.parseColor("#FFE6EF"));
		}
		
			ut.setClickListener(new UITableView.ClickListener() {
		   @Override
		   public void onClick(int index) {
				Intent result=new Intent(act, ShowArticle.class);
				result.putExtra("artid", myarticles.elementAt(index).id);  
				result.putExtra("nolog", 1); 
				act.startActivity(result);
		   }
		 
		   });
			if(myarticles.size()>0) {
				ut.commit();
			}
	
				foot.addView(ut);
	}
	/**
	 * Starts a thread that downloads the suggested-article list for curweek and then appends it to
	 * the activity's R.id.footer view on the UI thread. The preg argument, not the preg field,
	 * picks which of two list URLs is used. Both URLs carry the week and the device identity from
	 * Statics.getidentity.
	 */
	public void suggested(final int curweek,final Activity myActivity, final boolean preg){
		pregweek=curweek;
		
		Thread loaderThread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				String artlisturl = "https://www.portal.example/api/getartpreglist.php?preg="+curweek+"&imei="+Statics.getidentity(mContext);
				if (!preg) 
					artlisturl = "https://www.portal.example/api/getartbabylist.php?preg="+curweek+"&imei="+Statics.getidentity(mContext);
				
    			Getartlist gt=null;
    			try {
					gt = new Getartlist(artlisturl);
				} catch (Exception e) {
	    			}
    			
    			// If the Getartlist constructor throws, gt stays null, which clears lastconnected,
    			// so the UI callback adds nothing.
    			if (gt != null) {
    				myarticles=gt.f;
    				maxart=gt.maxart;
    				lastconnected=true;
    			}
    			else {
    				lastconnected=false;
    			}
    		
			// Views may only be changed on the UI thread, so the footer is filled through
			// runOnUiThread.
			myActivity.runOnUiThread(new Runnable() {
		          @Override
		          public void run() {
		      		LinearLayout footer=(LinearLayout)myActivity.findViewById(R.id.footer);
		    		if (lastconnected) {
		    			try {
		    				reading(footer,myActivity);
		    			}
		    			catch (Exception e) {
		    			}
		    		}
		          }});
			  }
		});
		loaderThread.start();
	}
	/**
	 * Builds a 40dp-high horizontal bar with the header background and a clickable 125x30dp logo,
	 * then adds it to the given layout. The padding here is in raw pixels, not dp.
	 */
	public void header(LinearLayout header){
		LinearLayout _header=new LinearLayout(mContext);
		ImageView _logo=new ImageView(mContext);
		
		_header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) convertDpToPixel(40)));
		_header.setBackgroundResource(R.drawable.header);
		_header.setOrientation(LinearLayout.HORIZONTAL);
		_header.setPadding(7, 10, 0, 0);
		
		_logo.setImageResource(R.drawable.logo_new);
		_logo.setLayoutParams(new LinearLayout.LayoutParams((int) convertDpToPixel(125),(int) convertDpToPixel(30)));
		_logo.setFocusable(true);
		_logo.setClickable(true);
		_logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			    // Opens the site in whichever app handles ACTION_VIEW for that URI, started from
			    // the stored context.
			    Intent browserIntent = new Intent("android.intent.action.VIEW", android.net.Uri.parse("http://portal.example"));
		         mContext.startActivity(browserIntent);
			}
		});
		
		_header.addView(_logo);
		
		header.addView(_header);
		
	}
	
	/**
	 * Looks up R.id.header in the stored context, which must be an Activity, and fills it.
	 */
	public void header() {
		LinearLayout header;
			header=(LinearLayout) ((Activity)mContext).findViewById(R.id.header);
	
	header(header);	
	}
	
	/**
	 * Makes R.id.footer visible and fills it. Any exception, such as a non-Activity context or a
	 * missing view, is caught and ignored.
	 */
	public void footer() {
		LinearLayout footer;
        try {
		footer=(LinearLayout) ((Activity)mContext).findViewById(R.id.footer);
		footer.setVisibility(View.VISIBLE);
		footer(footer);		
        }
        catch (Exception e) {
		}
	}
	
	/**
	 * Wraps the forum buttons in a vertical container. If preg and bayi are both true, both
	 * buttons appear; if neither is, the container is added empty. The flags must be set before
	 * this runs.
	 */
	void footer(LinearLayout foot) {
        try {
		LinearLayout _footer=new LinearLayout(mContext);
		_footer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_footer.setOrientation(LinearLayout.VERTICAL);
		_footer.setPadding(7, 10, 0, 0);
		if(preg)addpreg(_footer);
		if(bayi)addbayi(_footer);
		
		
		foot.addView(_footer);
        }
        catch(Exception pex1) {
        	
        }
	}
	/**
	 * Shared look for the footer buttons: 16sp text with the forum4 icon drawn to the left of the
	 * label.
	 */
	private Button makebasebutton(String mes) {
		Button forum;
		
		forum=new Button(mContext);
		forum.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		forum.setFocusable(true);
		forum.setTextSize(16);
		forum.setClickable(true);
		forum.setText(mes);
		forum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.forum4, 0, 0, 0);
		return forum;
	}
	/**
	 * Adds a button that opens TopicUi with forum id 64 and its title.
	 */
	private void addpreg(LinearLayout foot) {
		Button forum;
		
		forum=makebasebutton(" Forum kehamilan");
		forum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                Intent result=new Intent(mContext, ralnedor.Infobunda.club.TopicUi.class);
				    result.putExtra("title", " Kehamilan");
                    result.putExtra("forumid", 64); 
					mContext.startActivity(result);			
			}
		});
		foot.addView(forum);
	}
	/**
	 * Adds a button that opens TopicUi with forum id 65 and its title.
	 */
	private void addbayi(LinearLayout foot) {
		Button forum;
		
		forum=makebasebutton(" Forum bayi");
		forum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                Intent result=new Intent(mContext, ralnedor.Infobunda.club.TopicUi.class);
					result.putExtra("title", " Bayi");
					result.putExtra("forumid", 65);
					mContext.startActivity(result);			
			}
		});
		foot.addView(forum);
	}
	/**
	 * Shows the image at imageURL in img. A cached Drawable is set at once. Otherwise a new thread
	 * downloads the image and posts setImageDrawable to img's UI thread. Only successful downloads
	 * are cached, so a later call for the same URL after a failure downloads again.
	 */
	public void setImage(final String imageURL, final ImageView img)
	  {
			try {
				if (drawableMap.containsKey(imageURL)) {
					img.setImageDrawable((Drawable)drawableMap.get(imageURL));
					img.invalidate();
				}
            else {
            	    Thread imageThread=new Thread(new Runnable() {
						
						@Override
						public void run() {
			                final Drawable image = ImageOperations(imageURL, "image.png",drawableMap);
			                img.post(new Runnable() {
			                    public void run() {
				            		try {
				            			img.setImageDrawable(image);
						            }
				            		catch (Exception ex) {
				            			Log.i("forum",ex.getMessage());
				            		}
			                    }
			                });
						}
            		});
            	    imageThread.start();
                }
			}
	        catch (Exception ex) {
	        	
	        }
	  }
	
	/**
	 * Delegates to Util with the static context, so a SupportClass must have been constructed
	 * first.
	 */
	public static float convertDpToPixel(float dp) {
		return Util.convertDpToPixel(mContext, dp);
	}

	public static float convertPixelsToDp(float px) {
		Resources resources = mContext.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Divides by densityDpi/160, the number of pixels per dp. For example, 720 px at 320 dpi
		// gives 720 / 2 = 360 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
	
    /**
     * Decodes the stream returned by fetch into a Drawable, stores it in cache under url and
     * returns it. On a URL or I/O error it returns null and caches nothing.
     */
    private Drawable ImageOperations(String url, String saveFilename, Map cache) {
        Drawable d;
		try {
			d = Drawable.createFromStream((InputStream) fetch(url), "src");
	        cache.put(url,d);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			d=null;
		} catch (IOException e) {
			e.printStackTrace();
			d=null;
		}
        return d;
     }
     /**
      * Returns URL.getContent() for the address, which ImageOperations casts to InputStream. Any
      * exception is printed and null is returned.
      */
     private Object fetch(String address) throws MalformedURLException, IOException {
		try {
			URL url = new URL(address);
			Object content = url.getContent();
			return content;
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return null;
			
	}
}
