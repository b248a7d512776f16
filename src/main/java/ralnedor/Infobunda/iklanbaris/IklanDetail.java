/*
 * Shows one ad in full. onCreated takes the ad id and name from the launching intent, titles the
 * screen with the name and calls pageReload, which fetches the detail feed on a background thread.
 * The parser's optionvalue callback writes the ad's values straight into this activity's string
 * fields rather than into a record, and itemvalue ignores item values. On the UI thread,
 * fetchIklan fills the detail layout from those fields, and addFacebookSystem appends a like box
 * keyed to the same ad id.
 */
package ralnedor.Infobunda.iklanbaris;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.FotoFrameView;
import ralnedor.Infobunda.support.views.fb.Like;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class IklanDetail extends BaseScreen {

	@Override
	protected Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		addContentView(R.layout.new_ring_binder);
		
		View titleBox = findContentViewById(R.id.binderTitleBox);

		TextView title = (TextView) findContentViewById(R.id.binderTitle);
		
		Bundle params = null;
		
		try {
			params = this.getIntent().getExtras();
		}
		catch (Exception e) {
		}
		
		if (params!=null) {
			// getInt yields 0 when the key is missing. IklanLists supplies both keys.
			ikn_id = params.getInt("ikn_id");

			ikn_name = params.getString("ikn_name");
		}

		titleBox.setVisibility(View.VISIBLE);
		// The title is set from the extra before loading. A name from the feed later updates
		// ikn_name but not this view.
		title.setText(ikn_name);
		
		pageReload();
		
		return this;
	}
	
	private void pageReload() {
		final ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		
		mainMenu.removeAllViews();

		Util.Loading(me, mainMenu, "Silahkan tunggu");

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The ad id chosen in IklanLists selects the record to fetch.
				String url = urlTarget+"Iklan.php?detail&id="+ikn_id+"&start=0";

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
		
		View ikn_layout = inflater.inflate(R.layout.iklan_detail, null);
		
		ViewGroup frame = (ViewGroup) ikn_layout.findViewById(R.id.frame);
		TextView t_harga = (TextView) ikn_layout.findViewById(R.id.harga);
		TextView t_lastpost = (TextView) ikn_layout.findViewById(R.id.lastpost);
		TextView desc = (TextView) ikn_layout.findViewById(R.id.description);
		ImageView view = (ImageView) ikn_layout.findViewById(R.id.pro_rating);
		
		t_harga.setText(harga);
		t_lastpost.setText(lastpost);
		desc.setText(description);
		
		FotoFrameView photo = new FotoFrameView(me);
		// The photo frame is 40% of the display width, for example 288 px on a 720 px wide screen.
		// The placeholder image stays when the feed gives no picture.
		photo.setWidth((int)(Util.getDisplayWidth(me) * 0.4));
		photo.setImage(R.drawable.no_image);
		
		frame.addView(photo);
		
		Util.Log("image", urllogo);
		// urllogo starts as an empty string, so an ad without a urllogo value skips the remote
		// load.
		if (urllogo.length()>0) {
			photo.setImage("http://www.mompages.example/lib/imageresize.php?width=400&iklan&picture="+urllogo);
		}

		mainMenu.addView(ikn_layout);
		
		// Called after the detail view is added, so the like box appears below it.
		addFacebookSystem();
	}
	
	
	private void addFacebookSystem() {
		final ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		
		// facebook like box
		View root = inflater.inflate(R.layout.new_facebook_box, null);

		Like fbLike = (Like) root.findViewById(R.id.fbRealLike);

		// init the like button first
		Util.fbLikeInit(fbLike, "http://www.mompages.example/pages/iklanbaris/detail.php?id="+String.valueOf(ikn_id));
		
		mainMenu.addView(root);
		// A 7 dp top padding separates the like box from the details above.
		root.setPadding(0, (int) Util.convertDpToPixel(me, 7), 0, 0);

		fbLike.setVisibility(View.VISIBLE);
	}
	
	public Vector<Iklan_Data> iklan = new Vector<Iklan_Data>();

	public Iklan_Data pd = null;

	private boolean initem = false;
	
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
		protected void itemvalue(String name, String value) {
		}

		/**
		 * Each recognised name sets the matching field, and a later value for the same name
		 * replaces an earlier one. Unknown names are ignored.
		 */
		@Override
		protected void optionvalue(String name, String value) {
			if (!initem) {
				initem = true;
				pd = new Iklan_Data();
			}
			
			if (name.equals("name"))
				ikn_name = value;
			if (name.equals("urllogo"))
				urllogo = Util.replaceAll(value, " ", "%20"); 
			if (name.equals("description"))
				description = value;
			if (name.equals("harga"))
				harga = value;
			if (name.equals("see"))
				see = value;
			if (name.equals("lastpost"))
				lastpost = value;
			if (name.equals("prf_name"))
				prf_name = value;
		}
	}

	
	/**
	 * Stays 0 when the intent carries no extras.
	 */
	private int ikn_id;

	public String ikn_name = "";

	public String description = "";

	public String harga = "";

	public String urllogo = "";

	public String see = "";

	public String lastpost = "";

	public String prf_name = "";

	private getIklan_ex xml;

	private static String urlTarget = "http://www.mompages.example/api/";

	private SupportClass _support;
	
	private IklanDetail me;
}
