/*
 * Fetches this device's notification list and shows a notifications button that opens a dropdown
 * of the items. The constructor puts the instance, the target container and the activity into
 * shared static state and clears the list. On a new thread it builds the parser, whose constructor
 * calls parse, and then on the UI thread it swaps in the parsed list and builds the button.
 * Tapping the button opens a popup with one row per item. Tapping a row opens the screen for its
 * type, dismisses the popup and removes the item, and clears the button once none remain.
 */
package ralnedor.Infobunda.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import ralnedor.Infobunda.InboxDetail;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.RequestFriendDetail;
import ralnedor.Infobunda.data.Appconfig;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.util.Statics;

public class Notifications implements Appconfig {
	/**
	 * Most recently constructed instance; the button code and listeners reach the live list
	 * through it, so only the latest instance drives the UI.
	 */
	private static Notifications me = null;
	/**
	 * Container for the button and its label; removeButton empties it.
	 */
	private static ViewGroup target = null;
	/**
	 * Static, but reassigned by the UI-thread callback to the parser's own vector rather than
	 * filled in place.
	 */
	public static Vector<notificationData> data = new Vector<notificationData>();
	private Activity activity = null;
	protected PopupWindow popup = null;
	private LayoutInflater inflater;

	public Notifications(Activity parent,ViewGroup button) {
		Notifications.me = this;
		Notifications.target = button;
		Notifications.me.activity = parent;
		// Clears the static list shared by all instances, so a previous screen's items vanish
		// before the new fetch returns.
		Notifications.me.data.removeAllElements();
		
		this.inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Built here, off the UI thread, because its constructor starts the network parse.
				final getNotification xml = new getNotification(Notifications.me.activity);
				
				Notifications.me.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Notifications.me.data = xml.getData();
						setButton();
					}					
				});
			}			
		}).start();
	}

	private void setButton() {
		// Empties the container first so repeated calls never stack buttons; with an empty list it
		// stays empty.
		Notifications.target.removeAllViews();
		if(Notifications.me.data.size() >= 1) {
			ImageView button = new ImageView(this.activity);
		    // A 30 dp square, converted to pixels for the screen density.
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)Util.convertDpToPixel(this.activity,30),(int)Util.convertDpToPixel(this.activity,30));
			button.setLayoutParams(params);
			button.setBackgroundResource(R.xml.button_transparent_overlay_blue);
			button.setImageResource(R.drawable.notifications);
			button.setFocusable(true);
			button.setClickable(true);
			Notifications.target.addView(button);
			TextView label = new TextView(this.activity);
			label.setText("Notifikasi");
			Notifications.target.addView(label);
			
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View popuplayout = inflater.inflate(R.layout.popup, null);
					final ImageView _icon = (ImageView)popuplayout.findViewById(R.id.icon);
					final TextView _title = (TextView)popuplayout.findViewById(R.id.title);
					final ViewGroup tracks = (ViewGroup)popuplayout.findViewById(R.id.tracks);
					
                    _title.setText("Notifikasi");
                    _icon.setVisibility(ImageView.VISIBLE);
                    _icon.setImageResource(R.drawable.notifications);

					for(int i=0;i<Notifications.me.data.size();i++) {
						// Captured for the row listener as the item's position when this popup was
						// built.
						final int index = i;
						final notificationData item = Notifications.me.data.elementAt(i);
						final View row = inflater.inflate(R.layout.new_fetch_data, null);
						TextView title = (TextView)row.findViewById(R.id.title);
						TextView desc = (TextView)row.findViewById(R.id.desc);
						TextView when = (TextView)row.findViewById(R.id.when);
						final ImageView avatar = (ImageView)row.findViewById(R.id.avatar);
						title.setText(item.title);
						desc.setText(item.desc);
						when.setText(item.when);
						// Only a non-empty image string makes the avatar visible and starts an
						// asynchronous load whose callback sets the bitmap.
						if(item.image.length() > 0) {
							avatar.setVisibility(ImageView.VISIBLE);
							new Util.getImageFromWeb(Notifications.this.activity,item.image) {
								@Override
								protected void onResult(Bitmap bitmap) {
									avatar.setImageBitmap(bitmap);
									avatar.invalidate();
								}				
							};
						}

						// dashed separator between rows
						if(i > 0) {
							ImageView line = new ImageView(Notifications.this.activity);
						    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							line.setLayoutParams(lparams);
							line.setImageResource(R.drawable.dashed);
							tracks.addView(line);
						}
						tracks.addView(row);
						row.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// "pm" opens the message detail with the id; "invite" opens the
								// friend-request detail with the id as userid; any other type only
								// dismisses the popup and removes the item.
								if(item.type.equals("pm")) {
									Intent intent = new Intent(Notifications.this.activity,InboxDetail.class);
									intent.putExtra("id",item.id);
									intent.putExtra("push",true);
									Notifications.this.activity.startActivity(intent);
								} else if(item.type.equals("invite")) {
									Intent intent = new Intent(Notifications.this.activity,RequestFriendDetail.class);
									intent.putExtra("userid",item.id);
									intent.putExtra("push",true);
									Notifications.this.activity.startActivity(intent);
								}
								if(Notifications.this.popup != null) Notifications.this.popup.dismiss();
								// Safe to remove by the captured index because the popup is
								// rebuilt on every tap. For example, with three items, tapping row
								// 1 leaves two items, and the next opening numbers them 0 and 1.
								Notifications.me.data.removeElementAt(index);
								if(Notifications.me.data.size() < 1) Notifications.removeButton();
							}							
						});
					}
					// Wrap-content popup, made focusable by its last argument, anchored below the
					// target container.
					Notifications.this.popup = new PopupWindow(popuplayout,android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT,true);
					Notifications.this.popup.setBackgroundDrawable(new BitmapDrawable());
					Notifications.this.popup.showAsDropDown(Notifications.target);

					Notifications.this.popup.setFocusable(true);
					// Focusability was changed after showing, so update applies it to the open
					// popup.
					Notifications.this.popup.update();
				}			
			});
		}
	}
	
	/**
	 * Static so a row click can clear the button; it acts on the target set by the latest
	 * constructor.
	 */
	public static void removeButton() {
		Notifications.target.removeAllViews();
	}
	
	/**
	 * Builds items from getxml callbacks: itemvalue creates the current item on its first key and
	 * fills its fields, and closeitem appends it.
	 */
	private class getNotification extends getxml implements Appconfig {
		private Vector<notificationData> data = new Vector<notificationData>();
		private notificationData item = null;
		
		public getNotification(Activity activity) {
			parse("https://api.sample-host.example/api/notification.php?imei="+Statics.getidentity(activity));
			realcompress = true;
		}

		public Vector<notificationData> getData() {
			return data;
		}
		
		@Override
		protected void closeitem() {
			// The initem flag means a close with no preceding values adds nothing.
			if(initem) {
				data.addElement(item);
				initem = false;
			}
		}

		@Override
		protected void itemvalue(String key,String value) {
			if(!initem) {
				initem = true;
				item = new notificationData();
			}
			// Unlisted keys are ignored, and a repeated key overwrites the earlier value.
			if(key.equals("id")) item.id = Integer.parseInt(value);
			if(key.equals("type")) item.type = value;
			if(key.equals("title")) item.title = value;
			if(key.equals("desc")) item.desc = value;
			if(key.equals("when")) item.when = value;
			if(key.equals("image")) item.image = value;
		}

		/**
		 * Options in the feed are ignored.
		 */
		@Override
		protected void optionvalue(String key,String value) {
		}
	}
	
	/**
	 * Fields default to 0 or empty strings, so an item missing keys still displays and passes the
	 * image-length check.
	 */
	private class notificationData {
		public int id = 0;
		public String type,title,desc,image,when;
		{
			id = 0;
			type = title = desc = image = when = "";
		}
	}
}
