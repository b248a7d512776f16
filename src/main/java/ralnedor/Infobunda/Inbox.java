/*
 * Lists the signed-in user's messages and opens InboxDetail for the tapped one. pageReload fetches
 * through GetDataInbox on a worker thread, and DrawData builds one row per message on the UI
 * thread, loading each sender's avatar separately. The static me reference lets InboxDetail
 * refresh this list after a message is deleted. GetDataInbox has three query forms: by user, by
 * user and message id, and by device identity. The detail screen uses the last two.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.data.DataInbox;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.Util;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.util.Statics;

public class Inbox extends BaseScreen {
	/**
	 * Set on each onCreated and never cleared here, so it points at the most recently created
	 * Inbox.
	 */
	public static Inbox me = null;
	private Vector<DataInbox> data = new Vector<DataInbox>();

	@Override
	protected Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		addContentView(R.layout.new_ring_binder);
		View titleBox = findContentViewById(R.id.binderTitleBox);
		TextView title = (TextView) findContentViewById(R.id.binderTitle);
		titleBox.setVisibility(View.VISIBLE);
		title.setText("Inbox");

		pageReload();
		return this;
	}

	/**
	 * Public because InboxDetail calls it through me after a deletion.
	 */
	public void pageReload() {
		data.removeAllElements();
		final ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		Util.Loading(me, mainMenu, "Silahkan tunggu");
		new Thread(new Runnable() {
			public void run() {
				// The list is requested for Global.userID, so it depends on that value already
				// holding the signed-in user.
				final GetDataInbox xml = new GetDataInbox(Global.userID);
				runOnUiThread(new Runnable() {
					public void run() {
						if (!xml.connect)
							DialogWindow.Alert(me, R.string.no_internet_connection);
						else {
							data = xml.getData();
							DrawData();
						}
					}
				});
			}
		}).start();
	}

	private void DrawData() {
		final ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		// An empty result leaves the content area blank, with no empty-state message.
		if (data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				final DataInbox item = data.elementAt(i);
				View root = inflater.inflate(R.layout.new_fetch_data, null);
				final ImageView avatar = (ImageView) root.findViewById(R.id.avatar);
				final TextView title = (TextView) root.findViewById(R.id.title);
				final TextView desc = (TextView) root.findViewById(R.id.desc);
				final TextView when = (TextView) root.findViewById(R.id.when);
				// Messages whose read value is 0 or less are shown in bold as unread.
				title.setTypeface(null, item.read > 0 ? Typeface.NORMAL : Typeface.BOLD);
				avatar.setVisibility(View.VISIBLE);
				title.setText(item.senderName);
				desc.setText(item.subject);
				// A posttime of 0 or less is treated as having no timestamp and is shown as a
				// dash.
				when.setText(item.posttime > 0 ? Util.niceDate(item.posttime) : "-");
				// The avatar image is named after the numeric sender id; onResult fills this row's
				// captured avatar view once the bitmap is delivered.
				new Util.getImageFromWeb(me, "http://www.momguide.example/lib/imageresize.php?width=80&prf&picture=" + String.valueOf(item.sender) + ".jpg") {
					protected void onResult(Bitmap bitmap) {
						avatar.setImageBitmap(bitmap);
						avatar.invalidate();
					}
				};
				if (i > 0) {
					ImageView line = new ImageView(me);
					line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					line.setImageResource(R.drawable.dashed);
					mainMenu.addView(line);
				}

				root.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Unbolds the row right away; marking the message as read on the server is
						// done by InboxDetail.
						title.setTypeface(null, Typeface.NORMAL);
						Intent intent = new Intent(me, InboxDetail.class);
						intent.putExtra("id", item.id);
						startActivity(intent);
					}
				});
				mainMenu.addView(root);
			}
		}
	}

	public static class GetDataInbox extends getxml implements Appconfig {
		private Vector<DataInbox> data = new Vector<DataInbox>();
		private DataInbox item;

		public GetDataInbox(int userID) {
			realcompress = true;
			parse("http://www.momguide.example/api/inbox.php?userid=" + String.valueOf(userID));
		}

		public GetDataInbox(int userID, int id) {
			realcompress = true;
			// userid carries the value passed in, while myid always carries the signed-in user.
			String url = "http://www.momguide.example/api/inbox.php?userid=" + String.valueOf(userID) + "&myid=" + String.valueOf(Global.userID) + "&id=" + String.valueOf(id);
			Util.Log("URL", url);
			parse(url);
		}

		public GetDataInbox(Context c, String imei, int id) {
			realcompress = true;
			// This device-identity form is used by InboxDetail when it is opened with the push
			// flag; the caller's own identity goes in myimei.
			String url = "http://www.momguide.example/api/inbox.php?imei=" + imei + "&myimei=" + Statics.getidentity(c) + "&id=" + String.valueOf(id);
			Util.Log("URL", url);
			parse(url);
		}

		public Vector<DataInbox> getData() {
			return data;
		}

		public DataInbox getFirstData() {
			// Returns null on an empty result, which InboxDetail reports as empty data.
			return data.size() > 0 ? data.elementAt(0) : null;
		}

		protected void closeitem() {
			if (initem) {
				data.addElement(item);
				initem = false;
			}
		}

		protected void itemvalue(String key, String value) {
			if (!initem) {
				initem = true;
				item = new DataInbox();
			}
			// Numbers are parsed without trimming, so surrounding whitespace or non-numeric text
			// throws NumberFormatException.
			if (key.equals("id"))
				item.id = Integer.parseInt(value);
			if (key.equals("sender_name"))
				item.senderName = value;
			if (key.equals("sender"))
				item.sender = Integer.parseInt(value);
			if (key.equals("subject"))
				item.subject = value;
			if (key.equals("message"))
				item.message = value;
			if (key.equals("read"))
				item.read = Integer.parseInt(value);
			if (key.equals("posttime"))
				item.posttime = Integer.parseInt(value);
		}

		/**
		 * Empty, so any value the base parser routes here is dropped.
		 */
		protected void optionvalue(String key, String value) {
		}
	}
}
