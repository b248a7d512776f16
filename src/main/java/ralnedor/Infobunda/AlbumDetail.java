package ralnedor.Infobunda;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoListActivity;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.Util;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.uicomponents.LibDialog;

/**
 * Shows one album as a list of rows with a description and a thumbnail, read from albumdetail.php
 * for the album id passed in the "bundle" extra.
 */
public class AlbumDetail extends InfoListActivity implements Appconfig{
	
	private static String urlTarget = "http://www.babyportal.example/api/";
	/**
	 * This is static, so all instances share it: a launch without a "bundle" extra reuses the
	 * album id and title from the previous launch.
	 */
	private static Bundle data = null;
	private SupportClass _support;
	private AlbumDetail me;
	private Thread dia;
	
		private ExpandableHeightGridView expanded;
		private Integer albumid = 0;
		private String title = null;
		private getAlbum_ex xml;
		
		public Vector<AlbumDetail_data> album = new Vector<AlbumDetail_data>();
		public AlbumDetail_data fd = null;
		private boolean initem = false; 
		
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) 
	{  
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.albumdetail);
    	me = this;
    	_support = new SupportClass(me);
    	
        // Any failure reading the extras is ignored, and data keeps its current value.
        try {
          Bundle params = getIntent().getExtras();
           if (params != null)
             data = params.getBundle("bundle");
        }
        catch (Exception ex) { }
     
     if (data != null)
     {
      albumid = data.getInt("albumid");
  	  title = data.getString("title");
     }
     
     // getInt gives 0 when "albumid" is absent, so a missing or non-positive id falls back to
     // album 9554.
     if (albumid <= 0) 
     {
      albumid = 9554;
     } 
     
     TextView _title = (TextView) findViewById(R.id.alb_title);
     _title.setText(title);
     getAlbum(albumid);
	}

	
    public void setExpand() {
        expanded.setExpanded(true);
    }
	
	/**
	 * The download and parse run on a worker thread. getAlbum_ex parses inside its constructor, so
	 * the album vector is already filled when the UI callback runs.
	 */
	private void getAlbum(final Integer albumid)
	{
		LibDialog.loading(this);
		dia = new Thread(new Runnable() 
		{	
			@Override
			public void run() 
			{
				Log.i("Send URL", urlTarget + "albumdetail.php?albumid="+String.valueOf(albumid));
				xml = new getAlbum_ex(urlTarget + "albumdetail.php?albumid="+String.valueOf(albumid));
				
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run()
					{	
						try
						{
							// Rows are built only after a successful connection. An exception
							// while building them shows its message, and the loading dialog is
							// closed in every case.
							if (xml.connect)
							{
								fetchAlbumDetail();
							}
						}
						catch(Exception e)
						{
							LibDialog.inform("error " + e.getMessage(), me);
						}
						LibDialog.loadingOff();
						if (!xml.connect) LibDialog.notconnected(me);
					}
				});
			}
		});
		dia.start();
	}
	
	/**
	 * Appends one inflated row per entry to album_list without clearing it first, so each call
	 * adds a full set of rows.
	 */
	private void fetchAlbumDetail()
	{
		ViewGroup albumList = (ViewGroup) findViewById(R.id.album_list);
		
		if(album.size() > 0)
		{
			

			for(int i=0; i<album.size(); i++) {
				
				
				final AlbumDetail_data item = album.elementAt(i);
				
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View root = inflater.inflate(R.layout.albumdetailitem, null);

				TextView desc = (TextView) root.findViewById(R.id.alb_total);
				final ImageView img_thumb = (ImageView) root.findViewById(R.id.img_detail);
				
				albumList.addView(root);
				
				desc.setText(item.description);
				// An image is requested only for a non-empty path, resized to width 300, and set
				// on this row's own ImageView.
				if(item.path.length() > 0) {
					new Util.getImageFromWeb(me, "http://www.babyportal.example/lib/imageresize.php?width=300&picture="	+ item.path) {
						@Override
						protected void onResult(Bitmap bitmap) 
						{
							// If setting the bitmap fails, the row is left without an image and no
							// error is shown.
							try {
								img_thumb.setImageBitmap(bitmap);
								img_thumb.invalidate();
							} catch (Exception e) {
							}
						}
					};
				}
				
				// Every row opens ImageGallery without passing which entry was tapped.
				root.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent imgGal = new Intent(me, ImageGallery.class);
		                startActivity(imgGal);
					}
				});									
			}
		}	
	}
	
	//============================================= fetch xml
	protected class getAlbum_ex extends getxml
	{	
		public getAlbum_ex(String url)
		{
			// This is set before parse(url) because parsing starts in the constructor.
			realcompress = true;
			parse(url);
		}
		
		/**
		 * Called once per field. The first field of an item starts a new record. Only the five
		 * known names are kept, and a non-numeric id throws NumberFormatException.
		 */
		@Override
		protected void itemvalue(String str, String value)
		{
			if (!initem)
			{
				initem = true;
				fd = new AlbumDetail_data();
			}
			
			if (str.equals("id"))	fd.id = Integer.parseInt(value);
			if (str.equals("title"))fd.title = value;
			if (str.equals("album"))fd.album = value;
			if (str.equals("description"))fd.description = value;
			if (str.equals("path"))fd.path = value;
			
		}
		
		@Override
		protected void optionvalue(String str, String value)
		{

		}
		
		@Override
		protected void closeitem()
		{
			// An item that gave no fields is not added. Resetting initem makes the next field
			// start a fresh record.
			if (initem)
			{
				album.addElement(fd);	
				initem = false;
			}
		}
	}
//============================================= end of fetch
}
