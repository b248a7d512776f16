/*
 * Shows the chat rooms held in Chat.Rooms as a tappable list and opens ChatPage for a chosen room.
 * onCreated reads the optional "gotoroom" extra and starts PageReload, whose Chat.GetChatRooms
 * callbacks show a loading view, then either an error or the list built by DrawData. Entering a
 * room needs the room status "Available" and a Facebook UID from FBLogin; without a UID nothing
 * opens.
 */
package ralnedor.Infobunda.Chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;

public class ChatRooms  extends BaseScreen {
	private View binder;
	private ViewGroup content;
	private ChatRooms me=this;
	/**
	 * Room id to open at once after loading; 0 when the intent has no extra.
	 */
	private int gotoroom = 0;
	

	@Override
	protected Activity onCreated() {
		removeNotifications(me);
		binder=addContentView(R.layout.new_ring_binder);
		content = (ViewGroup) binder.findViewById(R.id.content_menu);
		content.setPadding(0, 0, 0, 0);
		View titleBox = binder.findViewById(R.id.binderTitleBox);	
		TextView title = (TextView) binder.findViewById(R.id.binderTitle);
		titleBox.setVisibility(View.VISIBLE);
		title.setText("Chat Room");
		
		// With no extra this stays 0, so a room whose roomID is 0 would also be opened
		// automatically.
		gotoroom = this.getIntent().getIntExtra("gotoroom", 0);
		
		PageReload(gotoroom);

		return me;
	}

	private void DrawData() {
		content.removeAllViews();	
		if(Chat.Rooms.size()<1){
			Util.setEmptyInfo(content, "Data Produk Kosong.");
		}else{
			// A dashed separator is added before every row except the first.
			for (int i=0; i<Chat.Rooms.size();i++){
				final Chat.Room item = Chat.Rooms.get(i);

				View root = inflater.inflate(R.layout.new_fetch_data,null);
				TextView title = (TextView) root.findViewById(R.id.title);
				TextView desc = (TextView) root.findViewById(R.id.desc);
				TextView when = (TextView) root.findViewById(R.id.when);
				
				if (i>0){
					ImageView line = new ImageView(me);
					line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
					line.setImageResource(R.drawable.dashed);
					content.addView(line);
				}
				content.addView(root);

				String description = "";
				// Subject and open time are each skipped when null, the literal text "null", or
				// empty.
				if (item.subject!=null && !item.subject.equals("null") && item.subject.length()>0) description+="Topik: "+item.subject+"\n";
				if (item.activeOn!=null && !item.activeOn.equals("null") && item.activeOn.length()>0) description+="Open: "+item.activeOn+"\n";
				// A blank line separates the header from the description only if a header was
				// written, e.g. subject "A" gives "Topik: A\n\n" plus the description.
				description += ((description.length()>0) ? "\n" : "")+item.description;
				
				when.setVisibility(View.GONE);
				title.setText(item.naturalName);
				desc.setText(description);
				// A very large line cap, so long descriptions are not cut off.
				desc.setMaxLines(10000);
				root.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Status must match "Available" exactly; any other value only shows the
						// alert.
						if (!item.status.equals("Available")){
							DialogWindow.Alert(me,"Maaf, Chat Room belum dibuka.");
						}else{

							FBLogin.getinstance().getUID(me,new FBLogin.Callback() {
								@Override
								public void onResult(FBLogin fbLogin, String FacebookID) {
									// A null UID means login did not give an id, so the tap does
									// nothing.
									if (FacebookID!=null){
										Intent intent=new Intent(me,ChatPage.class);
										intent.putExtra("data", item);
										me.startActivity(intent);
									} 
								}
							});
						}
					}
				});
			}
		}
	}



	private void PageReload(final int gotoroom) {
		new Chat.GetChatRooms(me){

			@Override
			protected void error(String message) {
				content.removeAllViews();
				Util.setEmptyInfo(content, message);
				DialogWindow.Alert(me, "Ada Kesalahan:\n"+message);
			}
			@Override
			protected void success(String data) {
				// Chat.Rooms is read only after the superclass handler has run.
				super.success(data);
				for (Chat.Room loop : Chat.Rooms) {
					if (loop.roomID==gotoroom){
						final Chat.Room to = loop;
						FBLogin.getinstance().getUID(me,new FBLogin.Callback() {
							@Override
							public void onResult(FBLogin fbLogin, String FacebookID) {
								if (FacebookID!=null){
									Intent intent=new Intent(me,ChatPage.class);
									intent.putExtra("data", to);
									me.startActivity(intent);
								} 
							}
						});
						// Stops at the first match, so at most one ChatPage is opened.
						break;
					}
				}
				// The list is drawn even when a room was opened, so it is there on returning.
				DrawData();
			}
			@Override
			protected void beforeLoad() {
				content.removeAllViews();
				Util.Loading(me, content, "Silahkan Tunggu.");
			}
		}.connect();
	}

}
