/*
 * Lists product categories as bubbles, each holding its sub products as tappable rows. pageReload
 * fetches the product list on a worker thread; getProd_ex builds one Product_Data per response
 * item through itemvalue and closeitem, and the UI thread then draws the collected list in
 * fetchProduk. Tapping a row opens ProductView with that sub product's id and title, and the
 * header button opens ProductComments.
 */
package ralnedor.Infobunda.product;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.Bubbles;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class ProductList extends BaseScreen{
	
	private ProductList me;
	private SupportClass _support;
	
	private getProd_ex xml;	
	private static String 
		urlTarget = "http://www.mother-app.example/api/";
	
	/**
	 * Filled during parsing by closeitem and read by fetchProduk; it is not cleared before a
	 * fetch.
	 */
	public Vector<Product_Data> produk = new Vector<Product_Data>();
	/**
	 * The item being filled between its first value and closeitem; initem tells whether one is
	 * open.
	 */
	public Product_Data pd = null;
	private boolean initem = false;
		
	@Override
	public Activity onCreated() {
		me = this;
		
		setBackground(R.drawable.bg_hamil);
		
		addContentView(R.layout.new_ring_binder);
		
		final View titleBox = findContentViewById(R.id.binderTitleBox);
		TextView title = (TextView) findContentViewById(R.id.binderTitle);
		Button button = (Button) findContentViewById(R.id.binderButton);		
		
		button.setVisibility(View.VISIBLE);
		button.setText("Komentar Terbaru");
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(me, ProductComments.class);				
				startActivity(intent);
			}			
		});
		
		titleBox.setVisibility(View.VISIBLE);		
		title.setText("Produk Bunda");
		
		pageReload();
		return this;
	}
	
	/**
	 * Shows a loading placeholder, fetches start=0 on a background thread, then draws or alerts on
	 * the UI thread.
	 */
	private void pageReload(){
		final ViewGroup mainMenu = (ViewGroup)findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		Util.Loading(me, mainMenu, "Silahkan tunggu");
		
		new Thread(new Runnable(){

			@Override
			public void run() {		
				String url = 
					urlTarget+
					"getproduct.php?start=0";
				Util.Log("Request",url);
				xml = new getProd_ex(url);
				
				me.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						try{
						if(xml.connect){
							fetchProduk();
						}
						}catch(Exception x){
							DialogWindow.Alert(me, "error "+x.getMessage());
						}
						
						if(!xml.connect){
			        		DialogWindow.Alert(me,"Tidak terkoneksi dengan internet.");
			        	}
					}
					
				});
			}
			
		}).start();
	}
	
	private void fetchProduk(){
		ViewGroup mainMenu = (ViewGroup)findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		
		if(produk.size()>0){
			for(int i=0;i<produk.size();i++){
				Product_Data item = produk.elementAt(i);
				
				View bubbleContent = inflater.inflate(R.layout.new_product_bubble, null);				
				TextView dataTitle = (TextView)bubbleContent.findViewById(R.id.title);
				ViewGroup dataContent = (ViewGroup)bubbleContent.findViewById(R.id.content);				
				
				Bubbles bubble = new Bubbles(me);
				bubble.setContentPadding(0, 0, 0, 0);
				bubble.setImage(R.drawable.no_image);
				bubble.addContent(bubbleContent);
								
				// With no image name, the no_image placeholder stays.
				if(item.images.length()>0){
					bubble.setImage("http://www.mother-app.example/images/categoriproduct/"+item.images);
				}
				
				mainMenu.addView(bubble);
				// Every bubble after the first gets a 7 dp left margin.
				if(i>0){
					bubble.setMargin((int)Util.convertDpToPixel(activity,7),0,0,0);
				}
				
				dataTitle.setText(item.title);
				
				// sub products come as parallel "|"-separated lists of titles and ids
				String[] sub_titles = Util.Split(item.sub_title, "|");			
				String[] sub_ids = Util.Split(item.sub_id, "|");			
				int padding = (int)Util.convertDpToPixel(me,10);			
				
				for(int st =0;st<sub_titles.length;st++){
					// Whitespace is removed before parsing, so " 7" still gives 7. Each title
					// needs an id at the same index, or the lookup throws.
					final int pro_id = Integer.parseInt(sub_ids[st].replaceAll("\\s", ""));
					final String pro_title = sub_titles[st];
					
                    TextView pro_tt = new TextView(me);
    				pro_tt.setLayoutParams(new  android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    				pro_tt.setFocusable(true);
    				pro_tt.setClickable(true);
    				pro_tt.setTextColor(getResources().getColor(R.color.x7b7674));	
    				pro_tt.setText(pro_title);
    				pro_tt.setPadding(0, padding, 0, padding);
    				pro_tt.setBackgroundResource(R.xml.bg_fetch);
    				pro_tt.setTextSize(16);
    				pro_tt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent pv = new Intent(me, ProductView.class);
							pv.putExtra("pro_id", pro_id);
							pv.putExtra("pro_title",pro_title);
							startActivity(pv);
						}
					});
    				
    				ImageView dashed = new ImageView(me);
    				dashed.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    				dashed.setImageResource(R.drawable.dashed);
    				
    				// A dashed separator goes before every row except the first, so it appears
    				// only between rows.
    				if(st>0) dataContent.addView(dashed);
    				dataContent.addView(pro_tt);
				}
			}	
		}
		// Appended after all bubbles, including when the list is empty.
		View ads = inflater.inflate(R.layout.product_mailto, null);
		
		mainMenu.addView(ads);
	}
	
	// Collects one Product_Data per item of the response
	protected class getProd_ex extends getxml {
		@Override
		protected void closeitem(){		
			// Adds the item only if one was opened, so a close with no values adds nothing.
			if(initem){
				produk.addElement(pd);
				initem = false;
			}
		}
		@Override
		protected void itemvalue(String key,String value){
			// The first value after a close opens a new Product_Data; later values fill the same
			// one.
			if(!initem){
				initem = true;
				pd = new Product_Data();
			}
			
			if(key.equals("id")) pd.id = Integer.parseInt(value);
			if(key.equals("title")) pd.title = value;
			if(key.equals("images")) pd.images = Util.replaceAll(value, " ", "%20");
			if(key.equals("sub_id")) pd.sub_id = value;
			if(key.equals("sub_title")) pd.sub_title = value;
		}
		@Override
		protected void optionvalue(String key,String value){
			
		}
		
		public getProd_ex(String url) {            
            realcompress = true;
            parse(url);
        }		
    }	
}
