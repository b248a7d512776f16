/*
 * Lists pending friend requests for the signed-in member and opens RequestFriendDetail for the one
 * tapped. pageReload clears the list, shows a loading view and fetches on a worker thread; the UI
 * thread then swaps in the parsed Vector, and DrawData rebuilds the rows. GetRequestFriends is a
 * getxml parser that RequestFriendDetail also uses: each constructor builds a request_friend.php
 * URL and parses it, and the item callbacks assemble DataRequestFriends records. The static me
 * field lets RequestFriendDetail detect that this screen has been created.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.data.DataRequestFriends;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.Util;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class RequestFriendsList extends BaseScreen {
	/**
	 * Assigned in onCreated and never cleared in this class; RequestFriendDetail only tests it for
	 * null.
	 */
	public static RequestFriendsList me = null;
	private Vector<DataRequestFriends> data = new Vector<DataRequestFriends>();
	
	@Override
	protected Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		addContentView(R.layout.new_ring_binder);
		View titleBox = findContentViewById(R.id.binderTitleBox);
		TextView title = (TextView)titleBox.findViewById(R.id.binderTitle);
		titleBox.setVisibility(View.VISIBLE);
		title.setText("Permintaan Pertemanan");
		pageReload();
		return this;
	}

	private void pageReload() {
		data.removeAllElements();
		ViewGroup mainMenu = (ViewGroup)findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		Util.Loading(me, mainMenu, "Silahkan tunggu");
		new Thread(new Runnable() {
			public void run() {
				//-- Fetch URL
				final GetRequestFriends xml = new GetRequestFriends(Global.userID);
				
				//-- Plot data to screen
				runOnUiThread(new Runnable() {
					public void run() {
						if (!xml.connect) {
							DialogWindow.Alert(me, "Tidak terhubung dengan internet.");
						} else {
							// The parser's Vector replaces the field, so removeAllElements in
							// pageReload only empties the previous instance.
							data = xml.getData();
							DrawData();
						}
					}
				});
			}
		}).start();
	}

	public void DrawData() {
		ViewGroup mainMenu = (ViewGroup)findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		//--
		if (data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				final DataRequestFriends item = data.elementAt(i);
				//--
				View root = inflater.inflate(R.layout.new_fetch_data, null);
				TextView title = (TextView)root.findViewById(R.id.title);
				TextView desc = (TextView)root.findViewById(R.id.desc);
				TextView when = (TextView)root.findViewById(R.id.when);
				//--
				title.setText(item.name);
				desc.setVisibility(View.GONE);
				when.setText(item.date);
				//--
				if (i > 0) {
				    ImageView line = new ImageView(me);
				    line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				    line.setImageResource(R.drawable.dashed);
				    mainMenu.addView(line);
				}
				root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(me, RequestFriendDetail.class);
						// item is final within each iteration, so each listener carries the userid
						// of its own request.
						intent.putExtra("userid", item.userid);
						startActivity(intent);
					}
				});
				//--
				mainMenu.addView(root);
			}
		}
	}

	public static class GetRequestFriends extends getxml implements Appconfig {
		private DataRequestFriends item;
		private Vector<DataRequestFriends> data = new Vector<DataRequestFriends>();
		
		/**
		 * Parsing starts inside the constructor. Both callers create the parser on a worker thread
		 * and read connect and the data afterwards.
		 */
		public GetRequestFriends(int userid) {
			realcompress = true;
			parse("http://www.app-host.example/api/request_friend.php?userid=" + String.valueOf(userid));
		}

		public GetRequestFriends(int userid, int friendid) {
			realcompress = true;
			parse("http://www.app-host.example/api/request_friend.php?userid=" + String.valueOf(userid) + "&friendid=" + String.valueOf(friendid));
		}

		/**
		 * This variant is keyed by a device identity string instead of a user id, and it logs the
		 * URL before parsing.
		 */
		public GetRequestFriends(String imei, int friendid) {
			realcompress = true;
			String url = "http://www.app-host.example/api/request_friend.php?imei=" + imei + "&friendid=" + String.valueOf(friendid);
			Util.Log("URL Request", url);
			parse(url);
		}

		public Vector<DataRequestFriends> getData() {
			return data;
		}
		/**
		 * Throws ArrayIndexOutOfBoundsException when no item was parsed.
		 */
		public DataRequestFriends getFirstData() {
			return data.elementAt(0);
		}
		
		@Override
		protected void closeitem() {
			// initem ensures that only a record opened by itemvalue is appended, and only once.
			if (initem) {
				data.addElement(item);
				initem = false;
			}
		}

		@Override
		protected void itemvalue(String key, String value) {
			// The first value after a close starts a new record; later values fill it until
			// closeitem appends it.
			if (!initem) {
				initem = true;
				item = new DataRequestFriends();
			}
			// userid and confirmed go through Integer.parseInt, so a non-numeric value throws
			// NumberFormatException out of this callback.
			if (key.equals("userid")) 		item.userid			= Integer.parseInt(value);
			if (key.equals("name")) 		item.name			= value;
			if (key.equals("message")) 		item.message		= value;
			if (key.equals("date")) 		item.date			= value;
			if (key.equals("confirmed")) 	item.confirmed		= Integer.parseInt(value);
		}

		@Override
		protected void optionvalue(String key, String value) {
		}

	}

}
