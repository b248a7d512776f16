/*
 * Lists the ads of one category, page by page. onCreated reads the category id and name from the
 * intent, wires the title button to open IklanPost and calls pageReload. pageReload empties the
 * shared iklan vector, shows a loading indicator and fetches the current page on a background
 * thread, where the parser fills iklan from item values and totalPage from the totalpage option.
 * On the UI thread, fetchIklan renders one row per ad, each of which opens IklanDetail, then a
 * pagination bar whose buttons change the page and call pageReload again.
 */
package ralnedor.Infobunda.iklanbaris;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class IklanLists extends BaseScreen {

	@Override
	public Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		addContentView(R.layout.new_ring_binder);
		
		View titleBox = findContentViewById(R.id.binderTitleBox);

		TextView title = (TextView) findContentViewById(R.id.binderTitle);
		Button button = (Button)titleBox.findViewById(R.id.binderButton);
		
		button.setVisibility(View.VISIBLE);
		button.setText("Pasang Iklan");
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ik_post = new Intent(me, IklanPost.class);
				startActivity(ik_post);
			}
		});
		
		Bundle params = null;
		
		try {
			params = this.getIntent().getExtras();
		}
		catch (Exception e) {
		}
		
		if (params!=null) {
			// The extras come from a category click in IklanCat. Without them, ikn_id stays 0.
			ikn_id = params.getInt("ikn_id");

			ikn_name = params.getString("ikn_name");
		}

		titleBox.setVisibility(View.VISIBLE);
		title.setText(ikn_name);
		
		pageReload();
		
		return this;
	}
	
	private void pageReload() {
		final ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		
		mainMenu.removeAllViews();

		Util.Loading(me, mainMenu, "Silahkan tunggu");
		// Cleared before every fetch, so moving between pages shows only the new page's ads
		// instead of adding them to the previous ones.
		iklan.removeAllElements();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// page is zero-based and sent as the p parameter. For example, page 2 of category
				// 5 requests catid=5&p=2.
				String url = urlTarget+"Iklan.php?catid="+String.valueOf(ikn_id)+"&p="+String.valueOf(page);

				Util.Log("Request", url);
				
				xml = new getIklan_ex(url);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if(xml.connect) {
								fetchIklan();
							}
						} catch (Exception e) {
							DialogWindow.Alert(me, "error " + e.getMessage());
						}

						if (!xml.connect) {
							DialogWindow
									.Alert(me, "Tidak terkoneksi dengan internet.");
						}
					}
				});
						
			}
		}).start();

	}
	private void fetchIklan() {
		final ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		
		if(iklan.size()>0){
			for(int i=0; i<iklan.size(); i++) {
				final Iklan_Data item = iklan.elementAt(i);
				View ikn = inflater.inflate(R.layout.iklan_item, null);
				TextView title = (TextView)ikn.findViewById(R.id.ikn_title);
				TextView prf_name = (TextView)ikn.findViewById(R.id.prf_name);
				TextView views = (TextView)ikn.findViewById(R.id.views);
				TextView lastpost = (TextView)ikn.findViewById(R.id.lastPost);
				final ImageView ikn_image = (ImageView)ikn.findViewById(R.id.ikn_image);
				
				title.setText(item.name);
				prf_name.setText(item.prf_name);
				views.setText(item.see);
				// lastpost holds the integer parsed from the feed and is formatted for display by
				// Util.niceDate.
				lastpost.setText(Util.niceDate(item.lastpost));
				
				// Only ads with a picture name trigger a thumbnail fetch at 50 px width. Other
				// rows keep the layout's default image.
				if (item.urllogo.length()>0) {
					new Util.getImageFromWeb(
							me,
							"http://www.mompages.example/lib/imageresize.php?width=50&iklan&picture="+item.urllogo){

						@Override
						protected void onResult(Bitmap bitmap) {
							// Exceptions while setting the bitmap are swallowed, which leaves that
							// row without its thumbnail.
							try {
								ikn_image.setImageBitmap(bitmap);
								ikn_image.invalidate();
							}
							catch (Exception e) {
							}
						}
						};
				}
				// A dashed divider goes before every row except the first, so n rows get n−1
				// dividers.
				if(i>0) {
					ImageView line = new ImageView(me);
					line.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					line.setImageResource(R.drawable.dashed);
					mainMenu.addView(line);
				}
				
				ikn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent itn = new Intent(me, IklanDetail.class);
						itn.putExtra("ikn_id", item.id);
						itn.putExtra("ikn_name", item.name);
						
						startActivity(itn);
					}
				});
				
				mainMenu.addView(ikn);
			}

		}
		// The pagination bar is added even when the page has no ads.
		View root = inflater.inflate(R.layout.new_pagination, null);
		Button back = (Button) root.findViewById(R.id.back);
		Button next = (Button) root.findViewById(R.id.next);
		
		mainMenu.addView(root);
		
		// These buttons are only ever made visible here. With totalPage 3, page 0 shows next only,
		// page 1 shows both, and page 2 shows back only because 3 < 3 fails. When totalPage is 0,
		// next stays hidden.
		if (page > 0) back.setVisibility(View.VISIBLE);
		if ((page + 1) < totalPage) next.setVisibility(View.VISIBLE);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page counter changes before the reload, so the new request uses the updated
				// value.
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
	}
	
	public Vector<Iklan_Data> iklan = new Vector<Iklan_Data>();

	public Iklan_Data pd = null;

	private boolean initem = false;
	
	private int page = 0;
	private int totalPage = 0;
	
	protected class getIklan_ex extends getxml {
		public getIklan_ex(String url) {
			realcompress = true;
			parse(url);
		}

		@Override
		protected void closeitem() {
			if (initem) {
				iklan.addElement(pd);
				initem = false;
			}
		}

		@Override
		protected void optionvalue(String name, String value) {
			// totalPage keeps its previous value when a response has no totalpage option.
			if (name.equals("totalpage"))
				totalPage = Integer.parseInt(value);
		}

		@Override
		protected void itemvalue(String name, String value) {

			if (!initem) {
				initem = true;
				pd = new Iklan_Data();
			}
			
			if (name.equals("id"))
				pd.id = Integer.parseInt(value);
			if (name.equals("name"))
				pd.name = value;
			if (name.equals("urllogo"))
				pd.urllogo = Util.replaceAll(value, " ", "%20");
			if (name.equals("description"))
				pd.description = value;
			if (name.equals("harga"))
				pd.harga = value;
			if (name.equals("see"))
				pd.see = value;
			if (name.equals("lastpost"))
				pd.lastpost = Integer.parseInt(value);
			if (name.equals("prf_name"))
				pd.prf_name = value;
		}
	}

	
	private int ikn_id;

	private String ikn_name;

	private getIklan_ex xml;

	private static String urlTarget = "http://www.mompages.example/api/";

	private SupportClass _support;
	
	private IklanLists me;
}
