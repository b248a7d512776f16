/*
 * Shows one image with its title, description, album link and owner link. onCreated takes img_id
 * and an image path from the bundle extra and shows a placeholder or the resized image in a
 * FotoFrameView. pageReload then requests singleImage.php on a worker thread. getSingleImage_ex is
 * an inner class whose option callbacks write directly into this activity's fields, and setData
 * copies those fields into the views and click handlers on the UI thread.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.FotoFrameView;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.uicomponents.LibDialog;

public class ShowImage extends BaseScreen {
	private static String urlTarget = "http://www.app-host.example/api/singleImage.php";
	/**
	 * Because this field is static, a bundle from an earlier launch stays in place when a later
	 * intent carries none.
	 */
	private static Bundle data = null;
	//--
	private SupportClass _support;
	private ShowImage me;
	public int img_id=0,albumid=0;
	/**
	 * Sent as the width query parameter; this class never assigns it, so it stays 0 here.
	 */
	public Integer dev_width = 0;
	private Thread dialog;
	protected getSingleImage_ex xml;
	//--

	public String title, description, albumtitle;
	public String prf_name;
	public String path, prf_path;
	public Integer prf_id;
	//--
	private String image = "";
	private FotoFrameView photoFrame;
	private View root;
	
	@Override
	public Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
    	addContentView(R.layout.new_ring_binder);
    	//--
		try {
			Bundle params = getIntent().getExtras();
			if (params != null) {
				data = params.getBundle("bundle");
			}
		} catch (Exception e) {}
		//--
   	 	if (data != null) {
   	 		img_id = data.getInt("img_id");
   	 		image = data.getString("image");
   	 	}
	 	// A missing or non-positive id falls back to a fixed default, so the request always names
	 	// an image.
	 	if (img_id <= 0) {
	 		img_id = 12;
	 	}   	 	
   		setTitleBinder("Image Detail");
		//--
		ViewGroup mainMenu = (ViewGroup)findContentViewById(R.id.content_menu);
		root = inflater.inflate(R.layout.new_image_detail, null);

		ViewGroup photoBox = (ViewGroup)root.findViewById(R.id.photoFrame);
		photoFrame = new FotoFrameView(me);
		// The frame is half the display width, for example 360 pixels on a 720-pixel display.
		photoFrame.setWidth((int)(Util.getDisplayWidth(me) * 0.5));
		photoFrame.setImage(R.drawable.no_image);
		photoBox.addView(photoFrame);
		
		// Only a non-empty path from the bundle replaces the placeholder, using the resize URL
		// with a width of 200.
		if (image.length() > 0) {
			photoFrame.setImage("http://www.app-host.example/lib/imageresize.php?width=200&picture=" + image);
		}
		mainMenu.addView(root);
		//--
		pageReload();
		//--
		return me;
	}

	private void pageReload() {
	   LibDialog.loading(this);
		//--
		new Thread(new Runnable() {
			public void run() {
				Log.i("Send URL", urlTarget + "?id=" + img_id + "&width=" + dev_width);
				// The parser fills img_id, title and the other fields during this constructor,
				// before setData reads them.
				xml = new getSingleImage_ex(urlTarget + "?id=" + img_id + "&width=" + dev_width);
				
				runOnUiThread(new Runnable() {
					public void run() {
						LibDialog.loadingOff();
						// If the response lacks a description, description.length() throws; the
						// stack trace is printed and the album and owner setup is skipped.
						if (xml.connect) {
							try {
								setData();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// This is a separate check from the branch above, so a failed setData does
						// not raise the connection alert.
						if (!xml.connect) {
							DialogWindow.Alert(me, "Tidak terkoneksi dengan internet.");
						}
					}
				});
			}
		}).start();			
	}
	
	private void setTitleBinder(String text)    {
		View titleBox = findContentViewById(R.id.binderTitleBox);
   	 	TextView title = (TextView)findContentViewById(R.id.binderTitle);
   	 	titleBox.setVisibility(View.VISIBLE);
   	 	title.setText(text);			
	}   	 
	
	private void setData() throws Exception {
		//--
   		setTitleBinder(title);
		
		TextView labelKisah = 	(TextView)root.findViewById(R.id.labelKisah);
		TextView valueKisah = 	(TextView)root.findViewById(R.id.valueKisah);
		Button valueRelated = 	(Button)root.findViewById(R.id.valueRelatedAlbum);
		Button valueOwner = 	(Button)root.findViewById(R.id.valueOwner);
		//--
		if (description.length() > 0) {
			labelKisah.setVisibility(View.VISIBLE);
			valueKisah.setVisibility(View.VISIBLE);
			valueKisah.setText(description);
		}
		//--
		valueRelated.setText(albumtitle);
		valueRelated.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    			// Opens the gallery for the owner's album, using prf_id and albumid from the
    			// response.
    			Intent album = new Intent(me, ImageGallery.class);
    			album.putExtra("userid", prf_id);
    			album.putExtra("albumid", albumid);
    			startActivity(album);
			}
		});
		//--
		valueOwner.setText(prf_name);
		valueOwner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Profiles receives its user id inside a nested "bundle" extra, the same form this
				// screen reads its own input in.
				Intent prf = new Intent(me, Profiles.class);
				Bundle p=new Bundle();
					p.putInt("userid", prf_id);
				prf.putExtra("bundle", p);
				startActivity(prf);
			}
		});
	}
	
	//--
	protected class getSingleImage_ex extends getxml {
		public getSingleImage_ex(String url){
			realcompress = true;
			parse(url);
		}
		@Override
		protected void closeitem() {		
		}
		@Override
		protected void itemvalue(String key, String value) {	
		}
		/**
		 * Only option values are used; closeitem and itemvalue ignore their input.
		 */
		@Override
		protected void optionvalue(String key, String value) {
			//--album
			if (key.equals("img_id")) img_id = Integer.parseInt(value);
			if (key.equals("albumid")) albumid = Integer.parseInt(value);
			if (key.equals("albumtitle")) albumtitle = value;
			if (key.equals("path")) path = value;
			if (key.equals("title")) title = value;
			if (key.equals("description")) description = value;
			if (key.equals("prf_id")) prf_id = Integer.parseInt(value);
			if (key.equals("prf_name")) prf_name = value;
			if (key.equals("prf_img")) prf_path = value;
		}
	}
}
