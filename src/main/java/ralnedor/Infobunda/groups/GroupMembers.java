/*
 * Shows one page of a group's members at a time. The group id and name come from the intent
 * extras, and a missing id shows an alert that closes the screen. pageReload clears the list,
 * shows a loading view and runs RequestData on a background thread, because that constructor
 * fetches and parses the XML before returning. It then hands the items and the page count to
 * drawData on the UI thread. drawData lists each member with name and avatar, opens Profiles for
 * that user on tap, and adds back/next buttons that change page and reload.
 */
package ralnedor.Infobunda.groups;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.Profiles;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;

import java.io.Serializable;
import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class GroupMembers extends BaseScreen 
{
	/**
	 * Root of the ring-binder layout; its content_menu container is cleared and refilled by both
	 * pageReload and drawData.
	 */
	private View binder;
	private GroupMembers me;
	private TextView title;
	private int GroupID = 0;
	private String GroupTitle = "";
	/**
	 * page is zero-based and sent with each request; TotalPage comes from the server's total_page
	 * option and decides whether next is shown.
	 */
	private int page = 0, TotalPage = 0;
	private Vector<Data> data = new Vector<GroupMembers.Data>();
	
	@Override
	protected Activity onCreated() 
	{
		(me = this).setBackground(R.drawable.bg_hamil);
		
		try 
		{ 
			// Missing extras leave GroupID at 0, which the check below turns into the not-found
			// alert.
			Bundle bundle = this.getIntent().getExtras();
			GroupID = bundle.getInt("id");
			GroupTitle = bundle.getString("name");
		} 
		catch (Exception e) {}
		
		if (GroupID < 1)
		{
			DialogWindow.PopUp alert = DialogWindow.Alert(me, "Grup tidak ditemukan.");
			alert.setOnDialogClose(new DialogWindow.onDialogClosed() { @Override public void onClosed(DialogWindow dialog) { me.finish(); }});
			// No content view is added on this path; the screen finishes only when the alert is
			// closed.
			return null;
		}
		
		binder = addContentView(R.layout.new_ring_binder);
		View titleBox = binder.findViewById(R.id.binderTitleBox);
		title = (TextView)binder.findViewById(R.id.binderTitle);
		
		titleBox.setVisibility(View.VISIBLE);
		title.setText("Member Grup "+ GroupTitle);
		
		pageReload();
		return me;
	}
	
	private void pageReload()
	{
		// The old items are dropped before the fetch; the list is replaced with the parser's own
		// vector once results arrive.
		data.removeAllElements();
		
		final ViewGroup binderContent = (ViewGroup)binder.findViewById(R.id.content_menu);
		binderContent.removeAllViews();
		Util.Loading(me, binderContent, "Silahkan Tunggu.");
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final RequestData xml = new RequestData(GroupID, page);
				runOnUiThread(new Runnable() 
				{ 
					@Override 
					public void run() 
					{
						// On a failed connection only an alert is shown, and the loading view
						// stays in the container.
						if (!xml.connect) DialogWindow.Alert(me, getString(R.string.no_internet_connection));
						else
						{
							data = xml.getData();
							me.TotalPage = xml.TotalPage;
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
		
		// An empty result shows the empty notice and no pagination row, so there is no way to move
		// to another page from it.
		if (data.size() < 1) Util.setEmptyInfo(binderContent, "Member masih kosong");
		else
		{
			for (int i = 0 ; i < data.size() ; i++)
			{
				final Data item = data.elementAt(i);
				View root = inflater.inflate(R.layout.new_fetch_data, null);
				final ImageView avatar = (ImageView)root.findViewById(R.id.avatar);
				final TextView title = (TextView)root.findViewById(R.id.title);
				final TextView desc = (TextView)root.findViewById(R.id.desc);
				final TextView when = (TextView)root.findViewById(R.id.when);

				desc.setVisibility(View.GONE);
				avatar.setVisibility(View.VISIBLE);
				
				title.setText(item.username);

				// Avatars are requested at width 80 and set asynchronously; a null bitmap leaves
				// the default image.
				if (item.avatar.length() > 0)
				{
					new Util.getImageFromWeb(me, "http://www.parenting-hub.example/lib/imageresize.php?width=80&prf&picture="+item.avatar)
					{
						@Override
						protected void onResult(Bitmap bitmap) 
						{
							if (bitmap != null)
							{
								try 
								{
									avatar.setImageBitmap(bitmap);
									avatar.invalidate();
								}
								catch(Exception e) {}
							}
						}
					};
				}
				
				Bundle bundle = new Bundle();
				bundle.putInt("userid", item.userid);
				
				root.setOnClickListener(getListener(Profiles.class, bundle));
				
				// A dashed separator goes before every row except the first, so n members get n-1
				// lines.
				if (i > 0)
				{
					ImageView line = new ImageView(me);
					line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					line.setImageResource(R.drawable.dashed);
					binderContent.addView(line);
				}
				
				binderContent.addView(root);
			}
			
			View root = inflater.inflate(R.layout.new_pagination, null);
			Button back = (Button)root.findViewById(R.id.back);
			Button next = (Button)root.findViewById(R.id.next);
			binderContent.addView(root);
			
			// For example, on page 0 of 3 only next shows, and on page 2 of 3 only back shows.
			if (page > 0) back.setVisibility(View.VISIBLE);
			if ((page + 1) < TotalPage) next.setVisibility(View.VISIBLE);
			
			// Each button shifts page by one and calls pageReload, which fetches that page again
			// from the server.
			back.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { page--; pageReload();}});
			next.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { page++; pageReload();}});
		}
		
	}

	public static class Data implements Serializable
	{
		public int userid = 0;
		public String username = "", avatar ="";
	}
	/**
	 * getxml drives parsing by calling itemvalue for each field, closeitem at the end of each item
	 * and optionvalue for page-level values. A Data object is created by the first field of an
	 * item and appended when the item closes.
	 */
	public static class RequestData extends getxml implements Appconfig
	{
		private Data item;
		private Vector<Data> data = new Vector<Data>();
		private int  TotalPage = 0;
		
		public RequestData(int GroupID, int page)
		{
			realcompress = true;
			parse("http://www.parenting-hub.example/api/group-member.php?groupid="+String.valueOf(GroupID)+"&p="+String.valueOf(page));
		}
		
		public Vector<Data> getData() { return this.data; }
		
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
				item = new Data();
			}
			// A non-numeric userid makes parseInt throw inside the parse.
			if (key.equals("userid")) item.userid = Integer.parseInt(value);
			if (key.equals("username")) item.username = value;
			// Spaces become %20 so the avatar name can be appended straight into the image URL.
			if (key.equals("avatar")) item.avatar = Util.replaceAll(value, " ", "%20");
		}
		@Override
		protected void optionvalue(String key, String value) 
		{
			if (key.equals("total_page")) TotalPage = Integer.valueOf(value);
		}
	}
	
}
