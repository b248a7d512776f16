/*
 * Shows one product and a paged list of its comments on two ring-binder panels built from the same
 * layout. onCreated reads the product id and title from the intent, then pageReload fetches the
 * detail URL for the current comment page on a worker thread, where getProd_ex's optionvalue fills
 * the public fields and the comments vector. The UI thread then draws the product part once
 * (fetchProduk, then addFacebookSystem) and the comment page on every reload (drawComment). Rating
 * and commenting first ask FBLogin for an ID, then post to productPost.php on a worker thread and
 * show the server's reply on the UI thread.
 */
package ralnedor.Infobunda.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ralnedor.Infobunda.Profiles;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.FotoFrameView;
import ralnedor.Infobunda.support.views.fb.Like;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.datatransport.httpget;
import elvolia.lib.util.Statics;

public class ProductDetail extends BaseScreen {
	/**
	 * Reference to this activity, used as the Context inside the anonymous listeners and
	 * runnables.
	 */
	private ProductDetail me;
	
	/**
	 * Two inflated copies of the same layout, each with its own content_menu: detail holds the
	 * product, comment holds the comment page and the comment form.
	 */
	private View detail, comment;
	private EditText txt_cmt;
	private ImageView ratingView;
	/**
	 * Written by the worker thread in pageReload and read by the UI runnable it posts afterwards.
	 */
	private getProd_ex xml;
	private static String 
		urlTarget = "http://www.mother-app.example/api/";
	
	/**
	 * The defaults stay in place when the activity is started without extras. total is the number
	 * of comment pages from total_comment_page and limits the "next" button.
	 */
	public int 
		pro_id = 133,
		total;
	/**
	 * Filled by optionvalue while parsing. pro_rate picks the star image star_<rate>.png, so its
	 * "0" default still requests an image.
	 */
	public String
		pro_title = "Lactamil Ibu Hamil",
		pro_kategori = "",
		pro_desc = "",
		pro_price_from = "",
		pro_price_to = "",
		pro_image = "",
		pro_used = "0",
		pro_rate = "0",
		pro_views;
	/**
	 * Replaced, not appended to, each time a response carries a "comments" key, so it always holds
	 * only the current page.
	 */
	public Vector<ProductCommentsData> comments = new Vector<ProductCommentsData>();
	/**
	 * Zero-based comment page, sent as the p parameter and changed by the back and next buttons.
	 */
	public int
		page = 0;
	
	/**
	 * Set when the first successful response is drawn, after which reloads redraw only the comment
	 * panel.
	 */
	private boolean drawProduct = false;
	
	/**
	 * One comment decoded from the JSON array; date is an int passed to Util.niceDate for display.
	 */
	public static class ProductCommentsData{
		public int id = 0;
		public String comment = "";
		public int date = 0;
		public int userid = 0;
		public String username = "";
		public String avatar = "";
	}
	
	@Override
	public Activity onCreated() {
		me = this;
		
		setBackground(R.drawable.bg_hamil);
		
		// Because both panels share ids, every lookup goes through detail or comment rather than
		// the activity.
		detail = addContentView(R.layout.new_ring_binder);
		comment = addContentView(R.layout.new_ring_binder);

		View titleBox = detail.findViewById(R.id.binderTitleBox);
		TextView title = (TextView) detail.findViewById(R.id.binderTitle);
		titleBox.setVisibility(View.VISIBLE);		
		
		View titleBoxC = comment.findViewById(R.id.binderTitleBox);
		TextView titleC = (TextView) comment.findViewById(R.id.binderTitle);
		titleBoxC.setVisibility(View.VISIBLE);
		
		Bundle params = null;
		// Any exception while reading the extras is swallowed and params stays null, leaving the
		// default id and title.
		try{params=getIntent().getExtras();}catch(Exception x){}
		
		if(params!=null){
			pro_id = params.getInt("pro_id");
			pro_title = params.getString("pro_title");
		}
		title.setText(pro_title);
		titleC.setText("Komentar");
		
		pageReload();
		
		return this;
	}
	
	/**
	 * Shows loading placeholders, fetches on a background thread, then draws on the UI thread. The
	 * comment panel is cleared every time.
	 */
	private void pageReload(){
		final ViewGroup mainMenu = (ViewGroup)detail.findViewById(R.id.content_menu);
		final ViewGroup mainCmt = (ViewGroup)comment.findViewById(R.id.content_menu);
		mainCmt.removeAllViews();
		Util.Loading(me, mainCmt, "Silahkan tunggu");
		
		// the product part is only drawn once; later reloads refresh the comments
		if(!drawProduct){
			mainMenu.removeAllViews();
			Util.Loading(me, mainMenu, "Silahkan tunggu");
		}
		
		new Thread(new Runnable(){

			@Override
			public void run() {		
				String url = 
					urlTarget+
					"getproductDetail.php?pro_id="+String.valueOf(pro_id)+
					"&p="+String.valueOf(page);
				Util.Log("Request",url);
				// The constructor calls parse before returning, and only after that is the UI
				// runnable posted, so the drawing code sees the parsed fields.
				xml = new getProd_ex(url);
				
				me.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						try{
						if(xml.connect){
							if(!drawProduct){
								// The flag is set before fetchProduk, so a failure while drawing
								// the product is not retried on the next reload.
								drawProduct=true;
								fetchProduk();
							}
							drawComment();
						}
						}catch(Exception x){
							// An exception in either draw step is shown as an alert instead of
							// ending the activity.
							DialogWindow.Alert(me, "error "+x.getMessage());
						}
						
						// Checked outside the try so a failed connection still produces its own
						// alert.
						if(!xml.connect){
			        		DialogWindow.Alert(me,me.getString(R.string.no_internet_connection));
			        	}
					}
					
				});
			}
			
		}).start();
	}
	
	private void fetchProduk(){
		ViewGroup mainMenu = (ViewGroup)detail.findViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		
		View prod = inflater.inflate(R.layout.product, null);
		final ViewGroup frame = (ViewGroup)prod.findViewById(R.id.frame);
		TextView kat = (TextView)prod.findViewById(R.id.pro_kategori);
		TextView price = (TextView)prod.findViewById(R.id.pro_price);
		TextView used = (TextView) prod.findViewById(R.id.pro_used);
		TextView desc = (TextView)prod.findViewById(R.id.pro_description);
		final ImageView rating = (ImageView) prod.findViewById(R.id.pro_rating);
		// Kept so startRate can swap the star image later; it stays null until fetchProduk has
		// run.
		ratingView = rating;
		
		rating.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The rating dialog opens only when FBLogin returns a non-null Facebook ID.
				FBLogin.getinstance().getUID(me,new FBLogin.Callback(){

					@Override
					public void onResult(FBLogin fbLogin, String FacebookID) {						
						if(FacebookID != null)
							ratingDialog();
					}
					
				});
			}
		});			
		
		FotoFrameView photoFrame = new FotoFrameView(me);
		// The photo is 30% of the display width, e.g. 720 px gives 216 px.
		photoFrame.setWidth((int)(Util.getDisplayWidth(me)*0.30));
		photoFrame.setImage(R.drawable.no_image);
		frame.addView(photoFrame);
		
		Util.Log("image",pro_image);
		// With no image name, the no_image placeholder stays.
		if(pro_image.length()>0){
			photoFrame.setImage("http://www.mother-app.example/lib/imageresize.php?width=400&product&picture="+pro_image);
		}
		
		kat.setText("Kategori : "+pro_kategori);
		// A range is shown only when both ends are present, e.g. "10" and "" falls back to the
		// no-price text.
		if(pro_price_from.length()>0 && pro_price_to.length()>0){
			price.setText("Kisaran harga : "+pro_price_from+" - "+pro_price_to);
		}else {
			price.setText("Kisaran harga : tidak ada informasi harga");
		}
		used.setText("Digunakan oleh "+pro_used+" member");
		
		if(pro_desc.length()>0){
			desc.setText(Html.fromHtml(pro_desc));
		}
		
		if(pro_rate.length()>0){
			new Util.getImageFromWeb(me, "http://www.mother-app.example/images/stars/star_"+pro_rate+".png"){
					protected void onResult(android.graphics.Bitmap bitmap) {
						// Failures while setting the downloaded bitmap are ignored.
						try{
							rating.setImageBitmap(bitmap);
							rating.invalidate();
						}catch(Exception x){}
					};
				};			
		}		
		mainMenu.addView(prod);
		
		// Added after the product view, so the like box appears below it.
		addFacebookSystem();
	}
	
	private void addFacebookSystem(){
		final ViewGroup mainMenu = (ViewGroup)detail.findViewById(R.id.content_menu);
	    View root = inflater.inflate(R.layout.new_facebook_box, null);
	    
	    Like fbLike = (Like)root.findViewById(R.id.fbRealLike);
	    
	    Util.fbLikeInit(fbLike,"http://www.mother-app.example/pages/product/product.php?act=sub&sn="+String.valueOf(pro_id));
	    
	    mainMenu.addView(root);
	    root.setPadding(0, (int)Util.convertDpToPixel(me, 7), 0, 0);
	    
	    fbLike.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Rebuilds the comment panel: one row per comment with a dashed separator, then the pagination
	 * bar, another separator and the comment form.
	 */
	private void drawComment(){
		final ViewGroup mainCmt = (ViewGroup)comment.findViewById(R.id.content_menu);
		mainCmt.removeAllViews();		
		
		if(comments.size()>0){
			for(int i=0;i<comments.size();i++){
				final ProductCommentsData item = comments.elementAt(i); 
				
				View root = inflater.inflate(R.layout.new_fetch_data, null);				
				final ImageView avatar = (ImageView)root.findViewById(R.id.avatar);
				TextView title = (TextView)root.findViewById(R.id.title);
				TextView when = (TextView)root.findViewById(R.id.when);
				TextView desc = (TextView)root.findViewById(R.id.desc);
				
				title.setText(item.username);
				when.setText(Util.niceDate(item.date));
				desc.setText(item.comment);				
				
				avatar.setVisibility(View.VISIBLE);
				// With an empty avatar name no download starts and the layout's default image
				// stays.
				if(item.avatar.length()>0){						
					new Util.getImageFromWeb(me, "http://www.mother-app.example/lib/imageresize.php?width=80&prf&picture="+item.avatar){
					protected void onResult(android.graphics.Bitmap bitmap) {
						avatar.setImageBitmap(bitmap);
						avatar.invalidate();
					};
				};
					
				}
				
				// Opens Profiles with the commenter's userid inside a nested Bundle stored under
				// "bundle".
				root.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(me, Profiles.class);
						Bundle bundle = new Bundle();
						bundle.putInt("userid", item.userid);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}					
				});
				
				mainCmt.addView(root);
				ImageView line = new ImageView(me);
				line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				line.setImageResource(R.drawable.dashed);
				mainCmt.addView(line);
			}
		}
		
		View root = inflater.inflate(R.layout.new_pagination, null);
		Button back = (Button)root.findViewById(R.id.back);
		Button next = (Button)root.findViewById(R.id.next);
		mainCmt.addView(root);
		
		// Back is made visible only after the first page.
		if(page>0){
			back.setVisibility(View.VISIBLE);			
		}
		
		// Next is made visible only while another page exists, e.g. total 3 shows it on pages 0
		// and 1 but not on page 2.
		if((page+1)<total){
			next.setVisibility(View.VISIBLE);
		}
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because drawProduct is already true, the reload redraws only the comments for
				// the new page.
				page--;
				pageReload();
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page++;
				pageReload();
			}
		});
		
		ImageView line = new ImageView(me);
		line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		line.setImageResource(R.drawable.dashed);
		mainCmt.addView(line);		
		
		View cmt = inflater.inflate(R.layout.product_comment, null);
		Button btn_cmt = (Button)cmt.findViewById(R.id.btn_comment);
		// Replaced on every redraw; SendToServer reads whichever field was created last.
		txt_cmt = (EditText)cmt.findViewById(R.id.txt_comment);
		
		btn_cmt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				FBLogin.getinstance().getUID(me,new FBLogin.Callback(){

					@Override
					public void onResult(FBLogin fbLogin, String FacebookID) {						
						if(FacebookID != null)
							SendToServer();
					}
					
				});				
			}
		});		
						
		mainCmt.addView(cmt);
	}
	
	// Reads the product fields and the current comment page from the response
	protected class getProd_ex extends getxml {
		
		/**
		 * Items are not used; every value in this response is handled as an option.
		 */
		@Override
		protected void closeitem(){		
		}
		
		@Override
		protected void itemvalue(String key, String value) {
			
		}
		/**
		 * Every key is compared against each name in turn, so an unknown key is ignored.
		 * Integer.parseInt throws on a non-numeric pro_id or total_comment_page.
		 */
		@Override
		protected void optionvalue(String key,String value){
			if(key.equals("pro_id")) pro_id = Integer.parseInt(value);	
			if(key.equals("pro_title")) pro_title = value;
			if(key.equals("pro_kategori")) pro_kategori = value;
			if(key.equals("pro_price_from")) pro_price_from = value;
			if(key.equals("pro_price_to")) pro_price_to = value;
			if(key.equals("pro_desc")) pro_desc = value;
			if(key.equals("pro_rate")) pro_rate = value;
			if(key.equals("pro_used")) pro_used = value;
			if(key.equals("pro_views")) pro_views = value;
			// Spaces become %20 because the name is appended to the image URL in fetchProduk.
			if(key.equals("pro_image")) pro_image = Util.replaceAll(value, " ", "%20");
			if(key.equals("total_comment_page")) total = Integer.parseInt(value);
			if(key.equals("comments")){
				try{						
					// Cleared before parsing, so a malformed array leaves the page empty rather
					// than showing the previous page.
					comments.removeAllElements();
					
					JSONArray arr = new JSONArray(value);
					if(arr.length()>0){
						for(int i=0;i<arr.length();i++){
							// A comment missing any field is skipped alone, without dropping the
							// rest of the array.
							try{
								JSONObject data = arr.getJSONObject(i);
								ProductCommentsData item = new ProductCommentsData();
								
								item.id = data.getInt("id");
								item.comment = data.getString("comment");
								item.date = data.getInt("date");
								item.userid = data.getInt("userid");
								item.username = data.getString("username");
								item.avatar = data.getString("avatar");
								
								comments.addElement(item);
							}catch(Exception x){}
						}						
					}
				}catch(Exception x){}
			}
		}
		
		public getProd_ex(String url) {
            // Set before parse so the parse runs with this option.
            realcompress = true;
            parse(url);
        }		
    }
 
	/**
	 * Posts a fixed rating of 5 through RateProduct.
	 */
	protected void popupRating() {
		RateProduct(5);
	}
	
	private void ratingDialog(){
		
		final CharSequence[] items = {"1","2","3","4","5"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(me);
		builder.setTitle("Berikan rating pada produk ini");
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {		    	
				    dialog.dismiss();				    
	                // The chosen index is zero-based, so tapping "3" (index 2) sends rate 3.
	                startRate(item+1);
	                Util.Toast(me,"Terimakasih..!");
	           }
	       });
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	/**
	 * Posts the rating on a worker thread. A reply of one or two characters is treated as the new
	 * rating and reloads the star image; any other reply is shown as a toast.
	 */
	public void startRate(final int rate){		
		new Thread(new Runnable(){
			@Override
			public void run() {				
				httpget h = new httpget("https://www.mother-app.example/api/productPost.php?rate=yes");
				h.addpost("pro_id",String.valueOf(pro_id));
				h.addpost("imei", Statics.getidentity(me));				
				h.addpost("rate", String.valueOf(rate));
				final String rate_point = h.getit();
				
				me.runOnUiThread(new Runnable(){
					@Override
					public void run(){
				    
					// a short answer is the new rating, anything else is a message
					if (rate_point.length()>0 && rate_point.length()<3){					
						// ratingView is null if the product part was never drawn, in which case
						// the star image is not updated.
						final ImageView rating = ratingView;
						
						if(rating != null){
						new Util.getImageFromWeb(me, "http://www.mother-app.example/images/stars/star_"+rate_point+".png"){
							
								protected void onResult(android.graphics.Bitmap bitmap) {
									rating.setImageBitmap(bitmap);
									rating.invalidate();
								};
							};
						}
					}else{
						Util.Toast(me, rate_point);
					}
					}
				});
			}
		}).start();
	}

	/**
	 * Posts the product id, the device identity and the typed comment, and shows the reply in an
	 * alert. Closing the alert reloads the page so the new comment can appear.
	 */
	private void SendToServer(){		
		new Thread(new Runnable(){
			@Override
			public void run() {				
				final httpget h = new httpget("https://www.mother-app.example/api/productPost.php");
				h.addpost("pro_id",String.valueOf(pro_id));
				h.addpost("imei", Statics.getidentity(me));
				// The EditText is read on the worker thread, from the form created by the latest
				// drawComment.
				h.addpost("txt_cmt", txt_cmt.getText().toString());
				
				final String hasil = h.getit();
				me.runOnUiThread(new Runnable(){
					@Override
					public void run() {		
						try{
							DialogWindow.PopUp Alert = DialogWindow.Alert(me, hasil);		
							Alert.setOnDialogClose(new DialogWindow.onDialogClosed() {									
									@Override
									public void onClosed(DialogWindow dialog) {
										pageReload();
									}
							});
						}catch(Exception x){}
					// Runs even when the alert could not be shown, so a failed request still gives
					// feedback.
					if(!h.res){
						Toast.makeText(me, "Not connect", Toast.LENGTH_LONG).show();
					}
					}
				});
			}
			
		}).start();
	}
	
	/**
	 * Posts the rating like startRate but shows the reply in an alert. Closing it starts a new
	 * ProductDetail with the same id and title instead of updating this one.
	 */
	private void RateProduct(final Integer rate){		
		new Thread(new Runnable(){
			@Override
			public void run() {				
				final httpget h = new httpget("https://www.mother-app.example/api/productPost.php?rate=yes");
				h.addpost("pro_id",String.valueOf(pro_id));
				h.addpost("imei", Statics.getidentity(me));
				h.addpost("rate", String.valueOf(rate));				
				final String hasil = h.getit();
				
				me.runOnUiThread(new Runnable(){
					@Override
					public void run() {		
						try{
							DialogWindow.PopUp Alert = DialogWindow.Alert(me, hasil);		
							Alert.setOnDialogClose(new DialogWindow.onDialogClosed() {									
									@Override
									public void onClosed(DialogWindow dialog) {
										Intent prod = new Intent(me, ProductDetail.class);
										prod.putExtra("pro_id", pro_id);
										prod.putExtra("pro_title", pro_title);
						 				startActivity(prod);
									}
							});
						}catch(Exception x){}
					if(!h.res){
						Toast.makeText(me, "Not connect", Toast.LENGTH_LONG).show();
					}
					}
				});
			}
			
		}).start();
	}
}
