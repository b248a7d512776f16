/*
 * Shows a paged list of articles fetched from a server, each row with its title and an optional
 * picture, and opens the tapped article in ShowArticle. onCreate and refresh each start a
 * background thread that builds the request from curstart and nrarts, and stores the returned
 * article vector and total count. The thread then copies them into the parallel arrays data, title
 * and picurl, and switches to the UI thread to update the page label, hide the loading dialog and
 * install a fresh adapter. The back and next buttons shift curstart by one page and then call
 * refresh. The adapter reads title and picurl directly, so setdata has to finish before
 * setListAdapter runs, and the thread keeps that order.
 */
package ralnedor.Infobunda.articles;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoListActivity;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Util;

import java.util.Vector;

import elvolia.lib.datadefinition.Article;
import elvolia.lib.datatransport.Getartlist;
import elvolia.lib.uicomponents.LibDialog;
import elvolia.lib.util.EasyTrackerCompat;
import elvolia.lib.util.ImageUtils;

public class ShowBeritaList extends InfoListActivity implements Appconfig {       
    public ListActivity la;
    
    /**
     * title, picurl and data are filled together by setdata, so index i in each refers to the same
     * article; the adapter's row count comes from title.length.
     */
    public  String [] title;    
    public  String [] postings; 
    public  String [] lastpost; 
    private String [] picurl; 
    
    public Article [] data;
    private static SupportClass _support;
    
    /**
     * Set to true when a fetch reports a connection and never reset here, so the not-connected
     * dialog appears only while no load has yet connected.
     */
    private boolean canremember = false;
    
    private Bundle params;
        
    /**
     * curstart is the zero-based offset of the first article requested, nrarts the page size and
     * maxart the total count reported by the server; curpage is derived from them in setpages.
     */
    private int curpage = 1;
    public int curstart = 0;
    private int maxart = 20;
    public int nrarts = 30;    
    private ImageView _back;
    private ImageView _next;
    
    private Vector<Article> myarticles;
    private Thread loadThread = null;
    
    /**
     * Static reference to the most recently created instance, set in onCreate and used as the
     * context for SupportClass and the banner.
     */
    static ShowBeritaList me = null;
    /**
     * When zero or more, the next completed load opens that row automatically once the adapter is
     * installed, then resets it to -1.
     */
    private int gopos  = -1;
    
    private TextView page = null;
    
    
    public String type = "";
    
      
    @Override
    protected void onCreate (Bundle icicle) {   
        super.onCreate(icicle);            
        ImageUtils.emptyimgcache(false);
        
        DisplayMetrics dm = new DisplayMetrics();
   	 	getWindowManager().getDefaultDisplay().getMetrics(dm);
   	 	
   	 	me = this;
   	 	
   	 	_support = new SupportClass(me);
	    setContentView(R.layout.showarticlelist);
	    
	    _support.header();
        BaseScreen.setUpBanner(me);
        TextView tv  = (TextView) findViewById (R.id.listtopbartext);
        tv.setText("Berita");   
        
        la = this;
		
		try {
				EasyTrackerCompat.trackEvent(this, "showberitalist", "berita", "list", 1);
		} catch (Exception e) {
		}
				
        
        LibDialog.loading(this);
        
			
	    // The network fetch runs off the UI thread, and every view change is posted back through
	    // runOnUiThread.
	    loadThread = new Thread(new Runnable() {
	    	public void run() {
	    		
	    		Getartlist gt = new Getartlist(makeurl());
	    		maxart = gt.maxart;
	    		myarticles = gt.f;
	    		if (gt.connect){
	    		    canremember = true;
	    		}
	        	setdata();
	        	runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
	    				try {
	    					setpages();
	    					LibDialog.loadingOff();	
		    				setListAdapter(new EfficientAdapter(la));
		    				
		    				// onListItemClick is given null views; it only reads position, so the
		    				// row can be opened without a real click.
		    				if (gopos >= 0){
		           				onListItemClick(null, null, gopos, 0);
		           				gopos = -1;
		           			}
	    				} catch (Exception ex){}
	    				
	    				
	    				// Sits outside the try, so the warning still shows if building the page
	    				// label or adapter threw.
	    				if (!canremember){
                            LibDialog.notconnected(la);
                        }
	    				
	    			}
	    		});
	    	}
        });
        loadThread.start();
        
        try {        	
        	_back = (ImageView)findViewById(R.id.btn_back);	
        	_back.setOnClickListener(new View.OnClickListener() {				
        		@Override
        		public void onClick(View v) {
        			// Does nothing on the first page; otherwise it steps back one page and clamps
        			// at zero, e.g. nrarts 30 and curstart 10 gives -20, clamped to 0.
        			if (curstart > 0){
        				curstart = curstart - nrarts;
        				if (curstart < 0){
        					curstart = 0;
        				}
        				refresh();
        			}
        		}
        	});       
        	
        	_next = (ImageView)findViewById(R.id.btn_next);	
        	_next.setOnClickListener(new View.OnClickListener() {				
        		@Override
        		public void onClick(View v) {
        			// Steps forward one page, but a start at or past the total is undone, so on
        			// the last page refresh reloads the same page; e.g. maxart 50 and curstart 30
        			// gives 60, which is moved back to 30.
        			curstart = curstart + nrarts;
        			if (curstart >= maxart){
        				curstart = curstart - nrarts;
        			}
        			refresh();
        		}
        	});
        
        } catch (Exception ex){}
    }
    
    private String makeurl(){
    	// The query carries the offset and page size, so each request asks for at most nrarts
    	// articles starting at curstart.
    	return "http://www.appserver.example/api/getberitalist.php?&start=" + String.valueOf(curstart) + "&nr=" + String.valueOf(nrarts);
    }
    
    protected void onDestroy() {	
    	ImageUtils.emptyimgcache(false);
    	LibDialog.loadingOff();
        super.onDestroy();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {                   
        try{
        	// Tracking failures are ignored so they never stop the article from opening.
        	EasyTrackerCompat.trackEvent(this, "beritalist", "click", data[position].title, 1);
        }catch(Exception e){}
        
        Intent result = new Intent(this, ShowArticle.class);        
        result.putExtra("table", "berita");
        result.putExtra("artid", data[position].id);
        startActivity(result);      
    }   
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    }       
    
    
    /**
     * Reloads the page at the current curstart with the same sequence as onCreate: fetch on a new
     * thread, copy into the arrays, then update the label and adapter on the UI thread.
     */
    public void refresh(){
        
        LibDialog.loading(ShowBeritaList.this);
        
        loadThread = new Thread(new Runnable() {
            public void run() {
        
        Getartlist gt = new Getartlist(makeurl());
        maxart = gt.maxart;
        myarticles = gt.f;
        if (gt.connect){
			canremember = true;
		}
        setdata();
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				try {
					setpages();
				
					LibDialog.loadingOff();	
	    			setListAdapter(new EfficientAdapter(la));
	    			
	    			if (gopos >= 0){
           				onListItemClick(null, null, gopos, 0);
           				gopos = -1;
           			}
    			} catch (Exception ex){}
    			
    			if (!canremember){
                    LibDialog.notconnected(la);
                }
				
			}
		});
            }
        });
        loadThread.start();
	}    
    
      
    

    
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Activity activity;
       
        public EfficientAdapter(Activity activity) {
        	mInflater = LayoutInflater.from(activity);
        	this.activity = activity;
        }
      
        public int getCount() {
            return title.length;
        }
        
        public Object getItem(int position) {
            return position;
        }
        
        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
        	        	
        	try {
        		ViewHolder holder;
        		// A new row view is inflated on every call rather than recycling convertView.
        		convertView = mInflater.inflate(R.layout.articlelistitem, null);
        		        
        		// Creates a ViewHolder and store references to the two children
        		// views we want to bind data to.
        		holder = new ViewHolder();
        		holder.text = (TextView) convertView.findViewById(R.id.text);
        		holder.image = (ImageView) convertView.findViewById(R.id.img_profile_top);
        		
        		int listback1 = Color.parseColor("#fef0f5");
                int listback2 = Color.WHITE;
                
                convertView.setTag(holder);
                
                int nowcol = listback1;
                
                // Even positions get white and odd positions the pink tint, giving alternating row
                // colours.
                if (position % 2 == 0){
                	nowcol = listback2;
                }
                convertView.findViewById(R.id.table).setBackgroundColor(nowcol);
                
                holder.text.setText(title[position]);
                
                // Only rows with a non-empty picture address start an image download; the bitmap
                // is applied in onResult when it arrives.
                if (picurl[position].compareTo("") != 0){
                	new Util.getImageFromWeb(activity, picurl[position]){
                		protected void onResult(Bitmap bitmap) {
                			try {
                				holder.image.setImageBitmap(bitmap);
                				holder.image.invalidate();
                			} catch (Exception e){}
                		}
                	};
                } 
               
               
                
			} catch (Exception e) {}
            return convertView;
        }
        
        class ViewHolder {
            TextView text;
            ImageView image;
        }
    }
    
    /**
     * Copies myarticles into the three parallel arrays; if myarticles is null the exception is
     * swallowed and the arrays keep their previous contents.
     */
    private void setdata(){
		try {
			int nr = myarticles.size();
			data = new Article[nr];
			title = new String[nr];
			picurl = new String[nr];
			for (int i=0; i<nr; i++){
				Article t = myarticles.elementAt(i);
				title[i] = t.title;
				picurl[i] = t.foto;
				data[i] = t;			
			}  
			
		} catch (Exception ex){}
    }
    
    private void setpages(){	
    	try {
    		
    		page  = (TextView) findViewById (R.id.page);
    		// Ceiling division: maxart 61 and nrarts 30 give 60/30+1 = 3 pages, while maxart 60
    		// gives 59/30+1 = 2.
    		int pages =  (maxart - 1)/nrarts + 1;
    	
    		// For an aligned start such as 60 this gives page 3; for an unaligned one such as 45
    		// it gives 2, and since 1.5 is greater than 1 the check below raises it to 3.
    		curpage = curstart/nrarts + 1;
    		float cr2 = (float)curstart/(float)nrarts;    		
    		if (cr2 > curpage-1){
    			curpage++;
    		}
    	
    		// A negative start is replaced by the offset of the last full page; this affects only
    		// later fetches, since the label is already computed.
    		if (curstart < 0){
    			curstart = maxart-nrarts;
    		}
    	
    		page.setText("page " + curpage + " / " + pages);
    		
    	} catch(Exception ex){}
    	
	}
}
