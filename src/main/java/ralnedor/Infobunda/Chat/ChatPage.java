/*
 * Shows one chat room: it reads the room from the launching intent, connects a ChatEngine to it
 * and renders each incoming message as a bubble in a scrolling list, switching side and color
 * whenever the sender changes. A sliding view holds side panels with the user's own profile, the
 * list of rooms and the room's current participants. Each message or membership change restarts an
 * eight-minute timer; when it fires, the activity disconnects and logs in again. Presence is
 * reported to a web endpoint on resume and pause. Member details for the participant popup are
 * fetched once per chat name and kept in a shared static map.
 */
package ralnedor.Infobunda.Chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import ralnedor.Infobunda.ComposeMessage;
import ralnedor.Infobunda.Profiles;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.data.Members;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.EmotIcons;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.SlideView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import elvolia.lib.datatransport.httpget;
import elvolia.lib.localdata.Basedb;

public class ChatPage extends Activity implements Appconfig {

	/*
	 * cached member data, keyed by chat user name
	 */
	public static volatile Map<String, Members> Participants = new HashMap<String, Members>();

	private ChatPage me = this;
	/**
	 * Stays null when the intent carries no room, which makes onResume and onPause return early;
	 * replaced by the Join action in drawRooms.
	 */
	private Chat.Room room = null;
	private ChatEngine chat = null;
	private String supportRoom = "@conference.momportal.example" ;
	private SlideView slideView ;
	/**
	 * False until the user sends a message here; after that, every incoming message, including the
	 * echo of the user's own, plays the notification sound.
	 */
	private boolean allowPlaySound = false ;
	private ViewGroup chatUsers ;
	private ScrollView chatScroll ;
	private ViewGroup content ;
	private EditText chatMessage ;
	private View chatSubmit ;
	private View chatSmiley ;
	private TextView chatLoading ;
	private ViewPager mPager ;
	/**
	 * Sender of the last rendered bubble; consecutive messages from the same sender keep the same
	 * side and background.
	 */
	private String userActive = "";
	private int bgActive ;
	/**
	 * Starts on the right so that the first message, whose sender differs from the empty
	 * userActive, flips it to the left.
	 */
	private int itemLayout = R.layout.chat_item_right ;
	private LayoutInflater inflater = null ;
	private Runnable runnable ;
	private Handler handler = null ;
	/**
	 * Created by the re-login runnable and dismissed in setOnJoined once the new connection
	 * succeeds.
	 */
	protected ProgressDialog progress = null ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.chat_page);
		
		slideView = (SlideView) findViewById(R.id.chatPage);
		inflater = (LayoutInflater)me.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Bundle extras = getIntent().getExtras();
		// With no extras the call throws a NullPointerException, which is swallowed, so room stays
		// null and the alert branch runs.
		try{ room = (Chat.Room) extras.getSerializable("data");} 
		catch (Exception e) {}
		// Without a room nothing is wired up; the alert finishes the activity when it is closed.
		if (room == null) {
			DialogWindow alert = DialogWindow.Alert(me, "Chat Room tidak dikenali.");
			alert.setOnDialogClose(new DialogWindow.onDialogClosed() {
				
				@Override
				public void onClosed(DialogWindow dialog) {
					me.finish();
				}
			});
		}
		else {
			// init must run before StartChatService because the engine callbacks use the views and
			// the runnable that init sets.
			setGreeting();
			init();
			StartChatService();
		}
	}

	@Override
	public void onResume () {
		super.onResume();
		if (room == null) return;
		// The request runs on its own thread because Android forbids network access on the main
		// thread; it posts the user id and room id as online.
		Thread dia = new Thread(new Runnable() {
			
			@Override
			public void run() {
				final httpget ht = new httpget("http://www.momportal.example/api/chat.php?type=online");
				ht.addpost("userid", Global.userID);
				ht.addpost("room", room.roomID);
				ht.getit();
			}
		});
		dia.start();
	}
	@Override
	public void onPause () {
		super.onPause();
		if (room == null) return;
		// Mirrors onResume, marking the user offline in this room.
		Thread dia = new Thread(new Runnable() {
			
			@Override
			public void run() {
				final httpget ht = new httpget("http://www.momportal.example/api/chat.php?type=offline");
				ht.addpost("userid", Global.userID);
				ht.addpost("room", room.roomID);
				ht.getit();
			}
		});
		dia.start();
	}
	
	private void setGreeting () {
		// show the greeting once, then remember it was shown
		String greeting = "";
		
		try{
			// An empty value means the greeting was never shown; the stored value after showing it
			// is "true".
			final Basedb db = new Basedb(me);
			greeting = db.getByKey("chat_greeting");
			db.close();
		} catch(Exception e){}
		
		if (greeting.length() <= 0) {
			try {
				final DialogWindow.PopUp popUp = new DialogWindow.PopUp(me, R.layout.chat_greeting);
				popUp.addButton(new DialogWindow.DialogButton("Close") {
					
					@Override
					protected void onClick(DialogWindow dialog) {
						dialog.dismiss();
					}
				});
				popUp.show();
				// The flag is written right after show, so the greeting appears only on the first
				// visit whether or not it is closed.
				final Basedb db = new Basedb(me);
				db.setByKey("chat_greeting", "true");
				db.close();
			} catch(Exception e){}
		}
	}
	
	/**
	 * Shared by the inactivity runnable and room switching: the old engine is disconnected and any
	 * open side panel is closed without animation. The old bubbles are cleared and the loading
	 * label shown before a fresh engine is created.
	 */
	private void ReloadChat () {
		chat.Disconnect();
		if (slideView.getActivePage() != SlideView.ACTIVE.NONE)
			slideView.closeImmediately();
		content.removeAllViews();
		chatLoading.setVisibility(View.VISIBLE);
		chatLoading.setText("Log In to ChatRoom ...");
		StartChatService();	
	}
	
	private void setRoomTitle () {
		TextView title = (TextView) slideView.findViewById(R.id.title);
		title.setText(room.naturalName);
	}
	
	/**
	 * Creates a new engine on every call, so ReloadChat must disconnect the previous one first;
	 * the title is refreshed here because room may have changed.
	 */
	private void StartChatService () {
		setRoomTitle();
		chat = new ChatEngine(me);
		chat.SetListener(new ChatEngine.ChatListener() {
			
			@Override
			protected void NewMessage(Message message) {
				setTimer ();
				UpdateItem (message);
			}

			@Override
			protected void MembersChange(String member) {
				setTimer ();
				fetchMembers ();
			}

			// A failure only shows red text in the loading label; a success restarts the timer,
			// clears the list through setOnJoined and redraws the participants.
			@Override
			protected void IsConnected(boolean connected) {
				if(!connected){
					chatLoading.setText(Html.fromHtml("<font color=\"#FF0000\">Tidak Terkoneksi</font>"));
				}
				else {
					setTimer ();
					setOnJoined ();
					fetchMembers ();
				}
			}
			
		});
		chat.EnterRoom(room.name, room.roomPassword);
		chat.Login(Global.ChatUser, Global.ChatPassword);
	}
	
	// re-login after a period without chat activity
	private void setTimer () {
		if (handler != null) {
			handler.removeCallbacks(runnable);
			handler = null ;
		} 
		handler = new Handler();
		handler.postDelayed(runnable, 480000L);
	}
	
	private void init () {
		// The progress dialog stays up until setOnJoined dismisses it after the reconnect.
		runnable = new Runnable() {
			
			@Override
			public void run() {
				progress = Util.Progress(me, "Proses login ulang");
				ReloadChat();
			}
		};
		
		slideView = (SlideView) findViewById(R.id.chatPage);
		chatUsers = (ViewGroup)slideView.findViewById(R.id.chatUsers);
		chatScroll = (ScrollView)slideView.findViewById(R.id.chatScroll);
		content = (ViewGroup)slideView.findViewById(R.id.content);
		chatMessage = (EditText)slideView.findViewById(R.id.chatMessage);
		chatSubmit = slideView.findViewById(R.id.chatSubmit);
		chatSmiley =slideView.findViewById(R.id.chatSmiley);
		chatLoading = (TextView)slideView.findViewById(R.id.chatLoading);
		
		setProfileInfo();
		
		slideView.setOnSlideListener(new SlideView.OnSlideListener() {
			
			@Override
			public void onSlideCompleted(boolean opened) {
				if (slideView.getActivePage() == SlideView.ACTIVE.RIGHT){
				}
			}
		});
		
		// The callback handed to EmotIcons restarts the inactivity timer.
		EmotIcons.setSmiledText(me, chatMessage, new Runnable() {
			
			@Override
			public void run() {
				setTimer();
			}
		});
		
		chatSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// Sending also enables notification sounds; the field is cleared after the text is
				// handed to Chat.SendJsonMessage.
				if (chat != null) {	
					allowPlaySound = true;
					Chat.SendJsonMessage (chat, chatMessage.getText().toString());
					chatMessage.setText("");
				}
			}
		});
		
		chatSmiley.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (chat != null) {
					new Chat.OpenSmiley(me, v, chatMessage);
				}
			}
		});
		
		View slideLeft = slideView.findViewById(R.id.slideLeft);
		View slideRight = slideView.findViewById(R.id.slideRight);
		
		slideLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				slideView.toggleLeft();
			}
		});
		
		slideRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				slideView.toggleRight();
			}
		});
		
		drawRooms ();
	}
	
	/**
	 * Fills the left panel with the user's own name and avatar; the avatar loads asynchronously
	 * and a tap opens Profiles with the own user id inside a nested "bundle" extra.
	 */
	private void setProfileInfo () {
		View leftChat = slideView.findViewById(R.id.leftChat);
		View view = leftChat.findViewById(R.id.view);
		final ImageView icon = (ImageView)leftChat.findViewById(R.id.icon);
		TextView label = (TextView)leftChat.findViewById(R.id.label);
		label.setText(Global.UserName);
		
		new Util.getImageFromWeb(me, "http://momportal.example/images/avatar.php?avatar=" + Global.ChatUser){
			protected void onResult(Bitmap bitmap) {
				icon.setImageBitmap(bitmap);
				icon.invalidate();
			}
		};
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("userid", Global.userID);
				Intent intent = new Intent(me, Profiles.class);
				intent.putExtra("bundle", bundle);
				me.startActivity(intent);
			}
		});
	}

	/**
	 * Builds one row per entry of the static Chat.Rooms list, with the icon hidden; it is drawn
	 * once in init and is not refreshed on room switches.
	 */
	private void drawRooms () {
		ViewGroup rooms = (ViewGroup)slideView.findViewById(R.id.rooms);
		rooms.removeAllViews();
		if (Chat.Rooms.size() >= 1) {
			for (final Chat.Room item: Chat.Rooms) {
				final View root = inflater.inflate(R.layout.new_item, null);
				final View line = root.findViewById(R.id.line);
				final View handledView = root.findViewById(R.id.handledView);
				final ImageView avatar = (ImageView) root.findViewById(R.id.icon);
				final TextView title = (TextView)root.findViewById(R.id.label);
				
				rooms.addView(root);
				
				title.setText(item.naturalName);
				avatar.setVisibility(View.GONE);	
				handledView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the room that is already joined only shows a notice; any other
						// case, including the current room while disconnected, opens the join
						// popup.
						if (room.roomID == item.roomID && chat.isJoined()) {
							DialogWindow.Alert(me, "Anda sudah berada di room \"" + me.room.naturalName + "\".");
						} else {
							try {
								// A "Topik" line is added only when subject is non-empty and not
								// the literal text "null", the same for "Open". A blank line
								// separates them from the description only if one was added.
								// Example: subject "X" and an empty activeOn give "Topik: X<br
								// /><br />" followed by the description.
								String description = "" ;
								if (item.subject != null && !item.subject.equals("null") && item.subject.length() > 0) {
									description += "Topik: " + item.subject + "<br />";;
								}
								if (item.activeOn != null && !item.activeOn.equals("null") && item.activeOn.length() > 0) {
									description += "Open: " + item.activeOn + "<br />";;
								}
								description += (description.length() > 0) ? "<br />" : "";
								description += item.description ;
								
								// Html.fromHtml(...).toString() turns the markup into plain text
								// with line breaks before it reaches the popup.
								final DialogWindow.PopUp popup = new DialogWindow.PopUp(me, Html.fromHtml("<b>" + item.naturalName + "</b><br /><br />" + description + ".").toString());
								popup.addButton(new DialogWindow.DialogButton("Join") {

									@Override
									protected void onClick(DialogWindow dialog) {
										dialog.dismiss();
										
										// Only a status of exactly "Available" allows joining; the
										// room is replaced before ReloadChat so the new title and
										// EnterRoom use it.
										if (!item.status.equals("Available")) {
											DialogWindow.Alert(me, "Maaf, Chat Room \"" + item.naturalName + "\" belum dibuka.");
										} else {
											room = item ;
											ReloadChat();	
										}
									}
								});
								popup.addButton(new DialogWindow.DialogButton("Tidak") {

									@Override
									protected void onClick(DialogWindow dialog) {
										dialog.dismiss();
									}
								});
								popup.show();
							} catch (Exception e) {}
						}
					}
				});
			}
		}		
	}
	
	/**
	 * Rebuilds the participant panel from scratch on each call; each row loads its avatar
	 * asynchronously and opens a PeopleAction popup anchored to the tapped row.
	 */
	private void fetchMembers () {
		chatUsers.removeAllViews();
		List<String> members = chat.GetParticipants();
		if (members != null) {
			for (final String member: members) {
				final View root = inflater.inflate(R.layout.new_item, null);
				final View line = root.findViewById(R.id.line);
				final View handledView = root.findViewById(R.id.handledView);
				final ImageView avatar = (ImageView) root.findViewById(R.id.icon);
				final TextView title = (TextView)root.findViewById(R.id.label);
				
				chatUsers.addView(root);
				
				line.setVisibility(View.GONE);
				title.setText(member);
				
				new Util.getImageFromWeb(me, "http://momportal.example/images/avatar.php?avatar=" + member){
					protected void onResult(Bitmap bitmap) {
						avatar.setImageBitmap(bitmap);
						avatar.invalidate();
						slideView.invalidate();
					}
				};
				
				handledView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						new PeopleAction(me, view, member);
					}
				});
			}
		}
	}
	
	/**
	 * Runs on every successful connect: it dismisses a pending re-login dialog, enables input and
	 * clears the message list, so reconnects start with an empty view.
	 */
	public void setOnJoined () {
		if (progress != null) {
			if (progress.isShowing())
				progress.dismiss();
			progress = null;
		}
		
		chatMessage.setFocusable(true);
		chatMessage.setFocusableInTouchMode(true);	
		content.removeAllViews();
		chatLoading.setVisibility(View.GONE);
	}
	
	public void UpdateItem (final Message smackMessage) {
		if (allowPlaySound) PlaySound();
		chatLoading.setVisibility(View.GONE);
		// Keeps the part after the first "/" of the sender address: "room@host/alice" gives
		// "alice". With no slash, indexOf returns -1 and the whole address is kept.
		final String from = smackMessage.getFrom().substring(smackMessage.getFrom().indexOf("/") + 1);
		if (!userActive.equals(from)) {
			// Alternates between the two layouts each time the sender changes.
			itemLayout = (itemLayout == R.layout.chat_item_left) ? R.layout.chat_item_right : R.layout.chat_item_left ;
			try {
				final int total = (itemLayout == R.layout.chat_item_right) ? Chat.rightBackground.length : Chat.leftBackground.length;
				final Random r = new Random();
				// Equivalent to nextInt(total), a uniform index from 0 to total-1. With an empty
				// background array nextInt throws, the exception is swallowed and the previous
				// background is kept.
				final int active = r.nextInt((total - 1) - 0 + 1) + 0;
				bgActive = (itemLayout == R.layout.chat_item_right) ? Chat.rightBackground[active] : Chat.leftBackground[active] ;
			}
			catch (Exception e) {}
		}
		
		userActive = from ;
		
		final View root = inflater.inflate(itemLayout, null);
		final View bubble = root.findViewById(R.id.chatBubble);
		final ImageView avatar = (ImageView)root.findViewById(R.id.chatAvatar);
		final TextView chatUser = (TextView)root.findViewById(R.id.chatUser);
		final EditText chatText = (EditText)root.findViewById(R.id.chatText);
		final View chatTimeBox = root.findViewById(R.id.chatTimeBox);
		final TextView chatDate = (TextView)root.findViewById(R.id.chatDate);
		
		content.addView(root);	
		final Chat.Message message = Chat.GetMessage(me, chatText, smackMessage);
		
		// A special bubble type overrides the random color; the left variant is chosen whenever
		// the layout is not the right one.
		if (message.bubble != Chat.Bubbles.NONE) {
			bgActive = Chat.GetBubbleBackground (message.bubble, (itemLayout != R.layout.chat_item_right));
		}
		
		bubble.setBackgroundResource(bgActive);
		
		// The time box stays hidden unless the parsed message has a positive date.
		chatTimeBox.setVisibility(View.GONE);
		chatUser.setText(message.name);
		chatText.setText(message.message);
		
		if (message.date > 0) {
			chatTimeBox.setVisibility(View.VISIBLE);
			chatDate.setText(Util.niceDate(message.date));
		}
		
		new Util.getImageFromWeb(me, "http://momportal.example/images/avatar.php?avatar=" + message.userName){
			protected void onResult(Bitmap bitmap) {
				avatar.setImageBitmap(bitmap);
				avatar.invalidate();
			}
		};
		
		// Posted so the scroll runs after the new row has been laid out; scrolling immediately
		// would stop short of it.
		root.post(new Runnable() {
		    @Override
		    public void run() {
		    	chatScroll.fullScroll(View.FOCUS_DOWN);
		    }
		});
		
		// Opens the profile of the message's author, not of the current user.
		avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("userid", message.userid);
				Intent intent = new Intent(me, Profiles.class);
				intent.putExtra("bundle", bundle);
				me.startActivity(intent);
			}
		});
	}
	
	/**
	 * Uses a new MediaPlayer for each message; it releases itself when playback completes or when
	 * any setup step fails. The asset descriptor is closed once the data source is set.
	 */
	private void PlaySound () {
		MediaPlayer m = new MediaPlayer();
		try {
		    AssetFileDescriptor descriptor = me.getAssets().openFd("notify.mp3");
		    m.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		    descriptor.close();
		    m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    	@Override
		    	public void onCompletion(MediaPlayer player) {
		    		player.release();
		    	}
		    });
		    m.prepare();
		    m.start();
		} catch (Exception e) { m.release(); }
	} 
	
	@Override
	public void onDestroy () {
		// The pending re-login is cancelled and the listener detached before disconnecting, so the
		// engine has no listener left to call on this activity's views.
		if (handler != null)
			handler.removeCallbacks(runnable);
		if (chat != null) {
			chat.SetListener(null);
			chat.Disconnect();
		}
		super.onDestroy();
	}
	
	/**
	 * Popup with actions for one participant: a 260dp white panel under the tapped row first shows
	 * a loading indicator. It then shows the actions from the cached member, or after fetching it.
	 */
	static class PeopleAction implements Appconfig {
		
		private Activity activity;
		private PopupWindow popup;
		private LinearLayout root;
		private LayoutInflater inflater ;
		
		public PeopleAction(Activity activity, View target, final String key) {
			this.activity = activity;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int padding = (int) Util.convertDpToPixel(activity, 7);
			popup = new PopupWindow(activity);
			root = new LinearLayout(activity);
			root.setPadding(padding, padding, padding, padding);
			root.setBackgroundColor(activity.getResources().getColor(R.color.xFFFFFF));
			root.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)Util.convertDpToPixel(activity, 260), LinearLayout.LayoutParams.WRAP_CONTENT);
	        root.setLayoutParams(params);
	        Util.Loading(activity, root, "Loading");
			// A PopupWindow needs a background drawable for outside touches to dismiss it, hence
			// the empty BitmapDrawable.
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.setWidth((int)Util.convertDpToPixel(activity, 260));
		    popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		    popup.setTouchable(true);  
		    popup.setFocusable(true);  
		    popup.setOutsideTouchable(true);  
		    popup.setContentView(root);
		    popup.showAsDropDown(target);
		    
		    if (Participants.containsKey(key)) {
		    	drawAction (key);
		    } else {
		    	fetchAction (key);
		    }
		}
		
		/**
		 * Replaces the loading indicator and drops the padding; for the user's own name the
		 * divider and the private-message action are hidden.
		 */
		private void drawAction (String key) {
			root.removeAllViews();
			root.setPadding(0, 0, 0, 0);
			final Members member = Participants.get(key);
			final View item = inflater.inflate(R.layout.chat_user_action, null);
			final View line = item.findViewById(R.id.line);
			final View detailProfile = item.findViewById(R.id.detailProfile);
			final View sendPrivateMessage = item.findViewById(R.id.sendPrivateMessage);
			
			root.addView(item);
			detailProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
					Bundle bundle = new Bundle();
					bundle.putInt("userid", member.userid);
					Intent intent = new Intent(activity, Profiles.class);
					intent.putExtra("bundle", bundle);
					activity.startActivity(intent);
				}
			});
			
			sendPrivateMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
					Intent intent = new Intent(activity, ComposeMessage.class);
					intent.putExtra("to",member.userid);
					// The recipient label falls back to the username when the display name is
					// empty.
					intent.putExtra("toLabel", ((member.name.length() > 0) ? member.name : member.username));
					intent.putExtra("type", 0);
					activity.startActivity(intent);
				}
			});
			
			
			if (Global.ChatUser.equals(key)) {
				line.setVisibility(View.GONE);
				sendPrivateMessage.setVisibility(View.GONE);
			}
		}
		
		/**
		 * The server reply is JSON whose "error" above zero carries an optional message, with a
		 * fallback text otherwise. Each data field is read independently, so a missing one keeps
		 * its default, and the member is cached before the actions are drawn.
		 */
		private void fetchAction (final String key) {
			new HttpRequest(activity, "http://www.momportal.example/api/chat.php?type=getuser&key=" + key) {

				@Override
				protected void beforeLoad() {}

				@Override
				protected void success(String data) {
					try {
						JSONObject json = new JSONObject(data);
						if(json.getInt("error") > 0){
							try{error(json.getString("message"));}
							catch(JSONException e){ error("Data tidak ditemukan");}
						}
						else {
							final JSONObject jsonData= json.getJSONObject("data");
							final Members member = new Members();
							try { member.userid = jsonData.getInt("userid"); }catch(JSONException e){}
							try { member.username = jsonData.getString("username"); }catch(JSONException e){}
							try { member.name = jsonData.getString("name"); }catch(JSONException e){}
							try { member.avatar = jsonData.getString("avatar"); }catch(JSONException e){}
							
							Participants.put(key, member);
							drawAction (key);
						}
					} catch (JSONException e) {
						error ("Error data");
					}
				}
				
				@Override
				protected void error(String message) {
					// Any failure replaces the popup content with the message as an info view.
					root.removeAllViews();
					Util.setEmptyInfo(root, message);
				}
				
			}.connect();
		}
	}

}
