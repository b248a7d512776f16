/*
 * Shows one pending friend request and lets the member accept it. onCreated reads the target user
 * id and a push flag from the intent, builds the binder frame and calls pageReload. pageReload
 * fetches the request on a worker thread through RequestFriendsList.GetRequestFriends and passes
 * the first record to DrawData on the UI thread. DrawData renders the name, message and avatar.
 * For an unconfirmed request it also wires a button that posts the acceptance, then either closes
 * back to an open RequestFriendsList or starts Infobunda_all.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ralnedor.Infobunda.data.DataRequestFriends;
import ralnedor.Infobunda.facebook.FacebookConnect;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.Util;

import elvolia.lib.datatransport.httpget;
import elvolia.lib.util.Statics;

public class RequestFriendDetail extends BaseScreen {
	private RequestFriendDetail me;
	private DataRequestFriends data = new DataRequestFriends();
	private int TargetID = 0;
	private boolean push = false;
	
	@Override
	protected Activity onCreated() {
		me = this;
		removeNotifications(me);
		// Without extras getExtras() returns null, and the swallowed exception leaves TargetID at
		// 0 and push at false.
		try {
			TargetID = getIntent().getExtras().getInt("userid");
		} catch (Exception e) { }
		try {
			push = getIntent().getExtras().getBoolean("push");
		} catch (Exception e) { }
		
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
		ViewGroup mainMenu = (ViewGroup)findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		Util.Loading(me, mainMenu, "Silahkan tunggu");
		new Thread(new Runnable() {
			public void run() {
				//-- Fetch URL
				final RequestFriendsList.GetRequestFriends xml;
				// When the screen is opened from a push, the request is looked up by the device
				// identity from Statics.getidentity, sent as the imei parameter, instead of by
				// Global.userID.
				if (push) {
					xml = new RequestFriendsList.GetRequestFriends(Statics.getidentity(me),TargetID);
				} else {
					xml = new RequestFriendsList.GetRequestFriends(Global.userID,TargetID);
				}
				
				//-- Plot data to screen
				runOnUiThread(new Runnable() {
					public void run() {
						if (!xml.connect) {
							DialogWindow.Alert(me, "Tidak terhubung dengan internet.");
						} else {
							// getFirstData throws on an empty result, and that exception is not
							// caught in this runnable.
							data = xml.getFirstData();
							DrawData();
						}
					}
				});
			}
		}).start();
	}

	private void DrawData() {
		ViewGroup mainMenu = (ViewGroup)findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		//--
		View root = inflater.inflate(R.layout.new_request_friend, null);
		TextView profile = (TextView)root.findViewById(R.id.profile);
		final ImageView avatar = (ImageView)root.findViewById(R.id.avatar);
		TextView message = (TextView)root.findViewById(R.id.message);
		Button confirm = (Button)root.findViewById(R.id.confirm);
		mainMenu.addView(root);
		//--
		profile.setText(data.name);
		message.setText(data.message);
		// A confirmed value of 0 or less shows the accept button; 1 or more leaves the button as
		// the layout defines it.
		if (data.confirmed < 1) {
			confirm.setVisibility(View.VISIBLE);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ProgressDialog progress = Util.Progress(me, "Please Wait");
					new Thread(new Runnable() {
						public void run() {
							//--
							httpget request = new httpget("https://www.app-host.example/api/request_accept.php");
							// The user who sent the request goes as userid and the signed-in
							// member goes as friendid.
							request.addpost("userid",String.valueOf(TargetID));
							if (push) FacebookConnect.getuserid(me); // opened from a push: the member's own id as stored on this device
							request.addpost("friendid",String.valueOf(Global.userID));
							request.getit();
							//--
							runOnUiThread(new Runnable() {
								public void run() {
									// The result of getit() is not checked, so the progress dialog
									// closes and the screen moves on after success and failure
									// alike.
									progress.dismiss();
									
									// RequestFriendsList.me is set when the list screen is
									// created. A non-null value means this screen finishes and
									// returns to the list; otherwise the main screen is started.
									if (RequestFriendsList.me != null) {
										me.finish();
									} else {
						    			Intent intent = new Intent(me, Infobunda_all.class);
						    			me.startActivity(intent);
									}
								}
							});
						}
					}).start();
				}
			});			
		}
		// The avatar loads asynchronously by the sender's userid, and onResult sets the bitmap on
		// the ImageView captured as final above.
		new Util.getImageFromWeb(me,"http://www.app-host.example/lib/imageresize.php?width=50&prf&picture=" + String.valueOf(data.userid) + ".jpg") {
			@Override
			protected void onResult(Bitmap bitmap) {
				avatar.setImageBitmap(bitmap);
				avatar.invalidate();
			}
		};
	}

}
