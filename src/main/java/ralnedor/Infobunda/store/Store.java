/*
 * Lists one partner's products, page by page, with a keyword, category and brand filter. The
 * partner comes from the launching intent's "data" extra. onCreated stacks the cart layout, a
 * header, the filter bar and the product list, then DrawHead shows the partner logo and PageReload
 * requests products through StoreSupport.RequestShop using the current filter fields. On success
 * the fetched vector replaces data and DrawData rebuilds the list, where each row opens
 * ProductDetail. The filter button resets page to 0, stores the criteria and reloads.
 */
package ralnedor.Infobunda.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.FotoFrameView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Store extends BaseScreen {
	/**
	 * Set in onCreated, so it points to the most recently created Store; the listeners in this
	 * class use it.
	 */
	public static 	Store			me		= null;
	
	private ViewGroup				content;
	
	private View					binderHead;
	private View					binderContent;
	private View					binderCat;

	private StoreSupport.PartnerData 			partner = null;

	private Vector<StoreSupport.ShopData>		data = new Vector<StoreSupport.ShopData>();
	
	/* Load Data */
	private String					search 	= "";
	private int 					category= 0;
	private int 					brand 	= 0;
	private int						page 	= 0;
	private int 					limit 	= 25;
	private int 					TotalPage=0;

	@Override
	protected Activity onCreated() {
		setBackground(R.drawable.bg_hamil);
		
		try{
			// Any failure reading the extra, such as an intent without extras, is caught and
			// leaves partner null.
			partner = (StoreSupport.PartnerData)getIntent().getExtras().getSerializable("data");
		} catch(Exception e){}
		if(partner==null){
			DialogWindow alert = DialogWindow.Alert(me, "Toko tidak ditemukan.");
			alert.setOnDialogClose(new DialogWindow.onDialogClosed() {
				@Override
				public void onClosed(DialogWindow dialog) {
					me.finish();
				}
			});					
		}
		
		me = this;
		
		addContentView(R.layout.new_shop_chart);
		
		binderHead	= addContentView(R.layout.new_binder);
		binderCat	= addContentView(R.layout.new_store_filter);
		binderContent= addContentView(R.layout.new_binder);
		content = (ViewGroup)binderContent.findViewById(R.id.content);

		DrawCategories();
		
		setHeadTitle(binderHead, R.drawable.shop, partner.name);
		setHeadTitle(binderContent, R.drawable.shop, "Produk Toko " + partner.name);

		// The common view in the cart layout opens ShopCart.
		View common = me.findViewById(R.id.common);
		common.setOnClickListener(getListener(ShopCart.class));
		StoreSupport.DrawChart();

		DrawHead();
		PageReload();
		return me;
	}

	
	/**
	 * Each spinner gets an "all" entry at position 0, so spinner position p maps to element p − 1
	 * of StoreSupport.Categories or StoreSupport.Brands.
	 */
	private void DrawCategories() {
		final EditText key = (EditText)binderCat.findViewById(R.id.key);
		final Spinner category = (Spinner)binderCat.findViewById(R.id.category);
		final Spinner brand = (Spinner)binderCat.findViewById(R.id.brand);
		final View filter = binderCat.findViewById(R.id.filter);
		

		List<String> listCat = new ArrayList<String>();
		List<String> listBrand = new ArrayList<String>();
		listCat.add("Semua Kategori");
		listBrand.add("Semua Brand");
		if(StoreSupport.Categories.size() > 0) {
			for(int i = 0 ; i < StoreSupport.Categories.size() ; i++) {
				final StoreSupport.Categories item = StoreSupport.Categories.elementAt(i);
				listCat.add(item.name);
			}
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(me, android.R.layout.simple_spinner_item, listCat);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		category.setAdapter(dataAdapter);

		if(StoreSupport.Brands.size() > 0) {
			for(int i = 0 ; i < StoreSupport.Brands.size() ; i++) {
				final StoreSupport.Categories item = StoreSupport.Brands.elementAt(i);
				listBrand.add(item.name);
			}
		}
		
		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(me, android.R.layout.simple_spinner_item, listBrand);
		dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		brand.setAdapter(dataAdapter2);
		
		filter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A filter applies only with a keyword of at least 2 characters or a real category
				// or brand selected; "a" with both spinners on "all" does nothing.
				if(key.getText().toString().length()>=2 || category.getSelectedItemPosition()>=1 || brand.getSelectedItemPosition()>=1) {
					page = 0;
					search = key.getText().toString();
					try {
						// Position 0 gives index −1, so elementAt throws and the catch resets the
						// field to 0, meaning no filter.
						me.category = StoreSupport.Categories.elementAt(category.getSelectedItemPosition()-1).id;
					}
					catch (Exception e) { me.category = 0; }
					try {
						me.brand = StoreSupport.Brands.elementAt(brand.getSelectedItemPosition()-1).id;
					}
					catch (Exception e) { me.brand = 0; }					
					
					// Search results hide the partner header and are retitled.
					binderHead.setVisibility(View.GONE);
					setHeadTitle(binderContent, R.drawable.shop, "Pencarian");
					PageReload();
				}
			}
		});
	}
	
	
	private void setHeadTitle(View root, int icon, String title) {
		ImageView viewIcon = (ImageView)root.findViewById(R.id.icon);
		TextView viewTitle = (TextView)root.findViewById(R.id.title);
		viewIcon.setImageResource(icon);
		viewTitle.setText(title);
	}

	/**
	 * The logo frame is 30% of the display width; the placeholder image is set first, then
	 * replaced by the partner logo loaded from the web.
	 */
	private void DrawHead() {
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		ViewGroup contentHead = (ViewGroup)binderHead.findViewById(R.id.content);
		
		LinearLayout head = new LinearLayout(me);
		head.setLayoutParams(params);
		head.setGravity(Gravity.CENTER);
		contentHead.addView(head);
		
		FotoFrameView photoFrame = new FotoFrameView(me);
		photoFrame.setWidth((int) (Util.getDisplayWidth(me) * 0.30));
		photoFrame.setImage(R.drawable.no_image);
		head.addView(photoFrame);
		photoFrame.setImage("http://www.shop-images.example/lib/imageresize.php?width=200&picture="+partner.logo+"&commerce");
	}

	/**
	 * Each call issues a new request with the current filter fields; beforeLoad swaps the list for
	 * a loading message.
	 */
	private void PageReload() {
		(new StoreSupport.RequestShop(me, partner.id, search, category, brand, page, limit) {
			
			@Override
			protected void beforeLoad() {
				content.removeAllViews();
				Util.Loading(me, content, "Silahkan Tunggu.");
			}
			
			@Override
			protected void success(String message) {
				// vectorData is read only after super.success has run.
				super.success(message);
				me.data = vectorData;
				DrawData();
			}
			
			@Override
			protected void error(String message) {
				// On failure the list shows the message as empty info and an alert repeats it.
				content.removeAllViews();
				Util.setEmptyInfo(content, message);
				DialogWindow.Alert(me, "Ada Kesalahan:\n"+message);	
			}

		}).connect();
	}
	
	/**
	 * Rebuilds the list from data, drawing a dashed divider before every row except the first. A
	 * product image is fetched only when its logo name is non-empty, and the price is shown in red
	 * in the row's date slot.
	 */
	private void DrawData() {
		content.removeAllViews();
		if(data.size()<1) {
			Util.setEmptyInfo(content, "Data Produk Kosong.");
		} else {
			for (int i=0; i<data.size(); i++) {
				final StoreSupport.ShopData	item 	= data.elementAt(i);
				
				View view = inflater.inflate(R.layout.new_fetch_data, null);
				final ImageView avatar = (ImageView)view.findViewById(R.id.avatar);
				TextView title = (TextView)view.findViewById(R.id.title);
				TextView desc = (TextView)view.findViewById(R.id.desc);
				TextView when = (TextView)view.findViewById(R.id.when);
				
				avatar.setVisibility(View.VISIBLE);
				title.setText(item.name);
				desc.setText(item.description);
				when.setText(Util.FormatCurrency(item.price));
				when.setTextColor(getResources().getColor(R.color.xFF0000));
				if(item.logo.length()>0) {
					new Util.getImageFromWeb(me, "http://www.shop-images.example/lib/imageresize.php?width=90&picture="+item.logo+"&commerce") {
						
						@Override
						protected void onResult(Bitmap bitmap) {
							avatar.setImageBitmap(bitmap);
							avatar.invalidate();
						}
					};
				}
				
				if(i>0){
					ImageView line = new ImageView(me);
					line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					line.setImageResource(R.drawable.dashed);
					content.addView(line);
				}
				
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(me, ProductDetail.class);
						intent.putExtra("data", item);
						me.startActivity(intent);		
					}
				});
				
				content.addView(view);
			}	
		}
	}
	
	
}
