/*
 * Shows a group's album pictures as a menu of thumbnails. It reads the group id and name from the
 * intent extras, then pageReload fetches the list on a background thread through RequestData and
 * passes the result to drawData on the UI thread. Unlike the member list there is one request with
 * no paging. Tapping a picture opens ShowImage with the picture's id and path.
 */
package ralnedor.Infobunda.groups;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ralnedor.Infobunda.AlbumDetail_data;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.ShowImage;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.MenuGroups;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class GroupPictures extends BaseScreen
{
	/**
	 * Stays -1 when the extras are missing; there is no check, so the request is still made with
	 * that value.
	 */
	private int GroupID = -1;
	private String GroupName = "";
	private GroupPictures me;
	private TextView title;
	private View binder;


	private Vector<AlbumDetail_data> data = new Vector<AlbumDetail_data>();

	@Override
	protected Activity onCreated() 
	{
		me = this;
		setBackground(R.drawable.bg_hamil);
		
		try
		{
			Bundle bundle = this.getIntent().getExtras();
			GroupID = bundle.getInt("id");
			GroupName = bundle.getString("name");
		}
		catch (Exception e) {}
		
		binder = addContentView(R.layout.new_ring_binder);
		
		View titleBox = binder.findViewById(R.id.binderTitleBox);
		title = (TextView)binder.findViewById(R.id.binderTitle);
		
		titleBox.setVisibility(View.VISIBLE);
		// The name is appended after a space only when it is non-empty.
		title.setText("Album Grup"+(GroupName.length() > 0?" "+GroupName:""));
		
		pageReload();
		return this;
	}
	
	private void pageReload() 
	{
		final ViewGroup binderContent = (ViewGroup)binder.findViewById(R.id.content_menu);
		binderContent.removeAllViews();
		
		Util.Loading(me, binderContent, "Silahkan Tunggu.");
		
		// The old items are cleared before the background fetch; RequestData's constructor does
		// the network work, so it must not run on the UI thread.
		data.removeAllElements();
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				final RequestData xml = new RequestData(GroupID);
				runOnUiThread(new Runnable() 
				{ 
					@Override 
					public void run() 
					{
						if (!xml.connect) DialogWindow.Alert(me, R.string.no_internet_connection);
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
		final ViewGroup binderContent = (ViewGroup)binder.findViewById(R.id.content_menu);
		binderContent.removeAllViews();
		
		if (data.size() < 1) Util.setEmptyInfo(binderContent, "Data Album masih kosong.");
		else
		{
			// All pictures go into a single MenuGroups view, which is added to the container
			// before its items are filled.
			MenuGroups menuGroups = new MenuGroups(activity, binderContent);
			binderContent.addView(menuGroups);
			
			for (int i = 0 ; i < data.size() ; i++)
			{
				final AlbumDetail_data item = data.elementAt(i);
				View view = menuGroups.addItem(R.drawable.default_article, item.title, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// ShowImage's values are placed in a nested Bundle under the "bundle"
						// extra, not set directly on the intent.
						Intent alb = new Intent(me, ShowImage.class);
						Bundle bdl = new Bundle();
						bdl.putInt("img_id", item.id);
						bdl.putString("image", item.path);
						alb.putExtra("bundle", bdl);

						startActivity(alb);
					}
				});
				
				final ImageView icon = (ImageView)view.findViewById(R.id.icon);
				
				// Icons are forced to a 90dp square, converted to pixels so the size holds across
				// screen densities.
				icon.getLayoutParams().width = (int)Util.convertDpToPixel(me, 90);
				icon.getLayoutParams().height = (int)Util.convertDpToPixel(me, 90);
				
				if (item.path.length() > 0)
				{
					// Thumbnails are requested at width 100; the result is set without a null
					// check, unlike the member avatars.
					new Util.getImageFromWeb(me, "http://www.parenting-hub.example/lib/imageresize.php?width=100&picture="+item.path)
					{
						@Override
						protected void onResult(Bitmap bitmap) {
							
							icon.setImageBitmap(bitmap);
							icon.invalidate();
						}
					};
				}
			}
		}
		
	}

	/**
	 * It follows the same parse-callback pattern as the member request: the first field of an item
	 * creates an AlbumDetail_data, and closeitem appends it. There is no page option, so
	 * optionvalue ignores everything.
	 */
	public static class RequestData extends getxml implements Appconfig
	{
		private AlbumDetail_data item;
		private Vector<AlbumDetail_data> data = new Vector<AlbumDetail_data>();
		
		public RequestData(int GroupID)
		{
			realcompress = true;
			
			parse("http://www.parenting-hub.example/api/group-album.php?groupid="+String.valueOf(GroupID));
		}

		public Vector<AlbumDetail_data> getData() { return this.data; }
		
		@Override
		protected void closeitem()
		{
			if (this.initem)
			{
				data.addElement(item);
				initem = false;
			}
		}
		
		@Override
		protected void itemvalue(String key, String value) 
		{
			if (!initem) 
			{
				initem = true;
				item = new AlbumDetail_data();
			}
			// A non-numeric id makes parseInt throw during parsing.
			if (key.equals("id")) item.id = Integer.parseInt(value);
			if (key.equals("title")) item.title = value;
			if (key.equals("album")) item.album = value;
			if (key.equals("description")) item.description = value;
			if (key.equals("path")) item.path = value;
		}
		@Override
		protected void optionvalue(String key, String value) {}		
	}

}
