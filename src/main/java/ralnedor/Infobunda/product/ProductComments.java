/*
 * Lists the latest product comments fetched from the server and opens a product's detail screen
 * when one is tapped. pageReload empties the list, shows a loading indicator, and builds a
 * GetProductComments on a worker thread, whose constructor fetches and parses the feed. Back on
 * the UI thread it shows a no-connection alert and notice, or swaps in the parsed items and calls
 * drawData. drawData inflates one row per item, with a dashed separator before every row except
 * the first. GetProductComments builds ProductCommentsData records from the key/value callbacks of
 * its base parser.
 */
package ralnedor.Infobunda.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class ProductComments extends BaseScreen{
	/**
	 * Replaced wholesale by the parser's vector after a successful load, and drawData reads only
	 * this field.
	 */
	private Vector<ProductCommentsData> data = new Vector<ProductCommentsData>();
	
	private ProductComments me;
	
	@Override
	protected Activity onCreated() {
		me = this;
		
        setBackground(R.drawable.bg_hamil);
        
		addContentView(R.layout.new_ring_binder);
        View titleBox = findContentViewById(R.id.binderTitleBox);
        TextView title = (TextView)findContentViewById(R.id.binderTitle);
        titleBox.setVisibility(View.VISIBLE);
        title.setText("Produk - Komentar Terbaru");
        
        pageReload();
        
        return this;
	}
	
	private void pageReload()
	{
		// Emptying here matters only when the load fails, since a successful load swaps in a new
		// vector.
		data.removeAllElements();
		
		final ViewGroup mainMenu = (ViewGroup)findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		
        Util.Loading(me, mainMenu, "Silahkan tunggu");
        
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The constructor performs the download and parse, so it runs off the UI thread,
				// and connect and getData are read only after it returns.
				final GetProductComments xml = new GetProductComments();
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Removes the loading indicator before either the results or the empty
						// notice are drawn.
						mainMenu.removeAllViews();
						
						if(xml.connect == false)
                        {
                        	DialogWindow.Alert(me, getString(R.string.no_internet_connection));
                            
                            Util.setEmptyInfo(
                                mainMenu,
                                getString(R.string.no_internet_connection));
                        }
                        else
                        {
                        	data = xml.getData();
                        	
                        	drawData();
                        }
					}
				});
			}
		}).start();
	}
	
	private void drawData()
	{
		final ViewGroup mainMenu = (ViewGroup)findContentViewById(R.id.content_menu);
		
		// A connected but empty result shows a text notice instead of rows.
		if(data.size() < 1)
			Util.setEmptyInfo(mainMenu, "Data masih kosong.");
		else
		{
			for(int i=0;i<data.size();i++)
			{
				final ProductCommentsData item = data.elementAt(i);
				
				View root = inflater.inflate(R.layout.new_fetch_data, null);
				final ImageView avatar = (ImageView)root.findViewById(R.id.avatar);
				TextView title = (TextView)root.findViewById(R.id.title);
				TextView desc = (TextView)root.findViewById(R.id.desc);
				TextView when = (TextView)root.findViewById(R.id.when);
				
				avatar.setVisibility(View.VISIBLE);
				
				title.setText(item.product_title);
				desc.setText("Dari: "+item.username);
				// A date of 0, the default when the feed gives none, is shown as a dash.
				when.setText(item.date > 0?Util.niceDate(item.date):"-");
				
				// The image loads asynchronously, and onResult may run after the row is attached,
				// so it sets the bitmap on the captured ImageView and invalidates it.
				if(item.product_image.length() > 0)
				{
					new Util.getImageFromWeb(me, "http://www.portal.example/images/product/"+item.product_image) {
						
						@Override
						protected void onResult(Bitmap bitmap) {
							try{
								avatar.setImageBitmap(bitmap);
								avatar.invalidate();
							}catch(Exception e){}
						}
					};
				}
				
				// Dashed separator between entries
				if(i > 0)
				{
					ImageView line = new ImageView(me);
					line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					line.setImageResource(R.drawable.dashed);
					
					mainMenu.addView(line);
				}
				
				// item is captured per iteration, so each row opens ProductDetail with its own id
				// and title as the pro_id and pro_title extras.
				root.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(me, ProductDetail.class);
                        
                        intent.putExtra("pro_id", item.product_id);
                        intent.putExtra("pro_title", item.product_title);
                        
                        startActivity(intent);
					}
				});
				
				mainMenu.addView(root);
			}
		}
	}
	
	public static class GetProductComments extends getxml implements Appconfig
	{
		private ProductCommentsData item;
	    private Vector<ProductCommentsData> data = new Vector<ProductCommentsData>();
		
	    public GetProductComments()
	    {
	    	// Set before parse, which the constructor calls right away, so the flag is in effect
	    	// for this fetch.
	    	realcompress = true;
	        parse("http://www.portal.example/api/product-latest-comments.php");
	    }
	
	    public Vector<ProductCommentsData> getData()
	    {
	        return data;
	    }
	
	    @Override
	    protected void closeitem()
	    {
	        // Ends the current record: only an item opened by itemvalue is added, and resetting
	        // initem makes the next value start a new object.
	        if(initem)
	        {
	            data.addElement(item);
	
	            initem = false;
	        }
	    }
	
	    @Override
	    protected void itemvalue(String key, String value)
	    {
	        // The first value after a close creates a fresh record, and later values fill that
	        // same object until closeitem runs.
	        if(!initem)
	        {
	            initem = true;
	
	            item = new ProductCommentsData();
	        }
	
	        // Keys are matched independently, so unknown keys are ignored and a repeated key
	        // overwrites the earlier value.
	        if(key.equals("date"))
	        {
	        	// Integer.valueOf throws NumberFormatException on non-numeric text, and the same
	        	// holds for product_id and userid.
	        	item.date = Integer.valueOf(value);
	        }
	        if(key.equals("product_id"))
	        {
	        	item.product_id = Integer.valueOf(value);
	        }
	        if(key.equals("product_title"))
	        {
	        	item.product_title = value;
	        }
	        if(key.equals("product_image"))
	        {
	        	item.product_image = value;
	        }
	        if(key.equals("userid"))
	        {
	        	item.userid = Integer.valueOf(value);
	        }
	        if(key.equals("username"))
	        {
	        	item.username = value;
	        }
	        if(key.equals("avatar"))
	        {
	        	item.avatar = value;
	        }
	    }
	
	    @Override
	    protected void optionvalue(String key, String value) {
	
	    }
	}
	
	/**
	 * Fields keep these defaults when the feed omits a key, so drawData can call length on
	 * product_image and can treat a date of 0 as no date.
	 */
	public static class ProductCommentsData
	{
		public int date = 0;
		public int product_id = 0;
		public String product_title = "";
		public String product_image = "";
		public int userid = 0;
		public String username = "";
		public String avatar = "";
	}
}
