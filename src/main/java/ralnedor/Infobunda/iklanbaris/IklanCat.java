/*
 * Shows the list of ad categories. onCreated sets up the titled binder layout and calls
 * pageReload, which shows a loading indicator and fetches the category feed on a background
 * thread. Constructing getIklan_ex runs the parse, and its callbacks append one IklanCat_Data per
 * item to the shared iklan vector. Back on the UI thread, fetchKategori turns each record into a
 * bubble whose click opens IklanLists for that category. The parser's connect flag decides between
 * rendering the list and showing a no-connection alert.
 */
package ralnedor.Infobunda.iklanbaris;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.Bubbles;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class IklanCat extends BaseScreen {

	@Override
	public Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		addContentView(R.layout.new_ring_binder);
		
		View titleBox = findContentViewById(R.id.binderTitleBox);

		TextView title = (TextView) findContentViewById(R.id.binderTitle);

		titleBox.setVisibility(View.VISIBLE);
		title.setText("Iklan Baris");
		
		pageReload();
		
		return this;
	}

	/**
	 * Runs the network parse off the UI thread, then returns to the UI thread with runOnUiThread,
	 * because Android views may only be changed there. The xml field carries the parser, and the
	 * list it filled, from one thread to the other.
	 */
	private void pageReload() {
		final ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		
		mainMenu.removeAllViews();

		Util.Loading(me, mainMenu, "Silahkan tunggu");

		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = urlTarget+"IklanBaris.php?start=0";

				Util.Log("Request", url);
				
				xml = new getIklan_ex(url);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// An exception thrown while rendering is shown as an alert. The
							// connection check below runs whether or not that happens.
							if(xml.connect) {
								fetchKategori();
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
	private getIklan_ex xml;

	/**
	 * Replaces the loading indicator with one bubble per parsed category, in feed order. With an
	 * empty list the content area is left blank.
	 */
	private void fetchKategori() {
		final ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		if(iklan.size()>0){
			for(int i=0; i<iklan.size(); i++) {
				final IklanCat_Data item = iklan.elementAt(i);
				
				View bubbleContent = inflater.inflate(R.layout.new_product_bubble, null);

				TextView dataTitle = (TextView) bubbleContent
						.findViewById(R.id.title);

				ViewGroup dataContent = (ViewGroup) bubbleContent
						.findViewById(R.id.content);

				final Bubbles bubble = new Bubbles(me);
				bubble.setContentPadding(0, 0, 0, 0);
				bubble.setImage(R.drawable.no_image);
				bubble.addContent(bubbleContent);

				
				TextView ikn_desc = new TextView(me);
				ikn_desc.setText(item.description);
				dataContent.addView(ikn_desc);
								
				TextView ikn_nama = new TextView(me);
				ikn_nama.setText(item.iklan_nama);
				dataContent.addView(ikn_nama);
				
				TextView ikn_last = new TextView(me);
				ikn_last.setText(item.iklan_lastpost);
				dataContent.addView(ikn_last);
				
				mainMenu.addView(bubble);
				// Every bubble after the first gets a 7 dp left margin, so the first one sits
				// flush.
				if (i > 0) {
					bubble.setMargin((int) Util.convertDpToPixel(activity, 7), 0, 0, 0);
				}

				dataTitle.setText(item.name);

				// The icon is fetched asynchronously, and until it arrives the bubble keeps the
				// placeholder image set above.
				new Util.getImageFromWeb(
						activity,
						"http://www.mompages.example/templates/ibver2/images/logoiklan/"+item.icon) {
					@Override
					protected void onResult(Bitmap bitmap) {
						bubble.setImage(bitmap);
					}
				};
				
				bubble.setOnContentClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent prc = new Intent(me, IklanLists.class);

						// IklanLists reads these two extras as its category id and title.
						prc.putExtra("ikn_id", item.id);
						prc.putExtra("ikn_name", item.name);

						startActivity(prc);
					}
				});
			}
		}
		
	}

	/**
	 * Filled by the parser callbacks on the worker thread and read on the UI thread by
	 * fetchKategori.
	 */
	public Vector<IklanCat_Data> iklan = new Vector<IklanCat_Data>();

	public IklanCat_Data pd = null;

	/**
	 * True while a record is open. itemvalue creates pd on the first value after a close, and
	 * closeitem appends it and clears the flag, so all values between two closes land on one
	 * record.
	 */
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

			if (!initem) {
				initem = true;
				pd = new IklanCat_Data();
			}
			if (name.equals("id"))
				pd.id = Integer.parseInt(value);
			if (name.equals("name"))
				pd.name = value;
			// Spaces are escaped for use in the image URL, so a value of a b.png becomes
			// a%20b.png.
			if (name.equals("icon"))
				pd.icon = Util.replaceAll(value, " ", "%20"); 
			if (name.equals("description"))
				pd.description = value;
			if (name.equals("iklan_nama"))
				pd.iklan_nama = value; 
			if (name.equals("iklan_lastpost"))
				pd.iklan_lastpost = value;
			
		}

		@Override
		protected void optionvalue(String name, String value) {

		}

	}

	private IklanCat me;

	private SupportClass _support;

	private static String urlTarget = "http://www.mompages.example/api/"; 
}
