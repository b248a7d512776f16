/*
 * Holds chat data and helpers. A JSON request fills room records into the shared static Rooms
 * vector. Messages are sent as JSON envelopes through a ChatEngine and parsed back from Smack
 * packets. A bubble colour maps to a left or right drawable, and OpenSmiley shows an emoticon
 * picker popup. Outgoing text goes through SendJsonMessage, which wraps it with the current user's
 * id, name, time and optional colour. Incoming packets go through GetMessage, which unwraps that
 * envelope or keeps the raw body when it is not JSON; the bubble it reads then selects a
 * background through GetBubbleBackground. OpenSmiley builds a grid of emoticons, places the popup
 * next to an anchor view and inserts the chosen code into an EditText at the cursor.
 */
package ralnedor.Infobunda.Chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.EmotIcons;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.JSONRequest;
import ralnedor.Infobunda.support.Util;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class Chat
{
	/**
	 * Drawable ids for left-side bubbles, ordered like the Bubbles constants after NONE (AQUA at 0
	 * through YELLOW at 7), which is the order GetBubbleBackground indexes with.
	 */
	public static int[] leftBackground = new int[]
	{
		R.drawable.bubble_left_aqua, R.drawable.bubble_left_blue, R.drawable.bubble_left_green, R.drawable.bubble_left_orange, R.drawable.bubble_left_pink,
		R.drawable.bubble_left_red, R.drawable.bubble_left_violet, R.drawable.bubble_left_yellow
	};
	
	/**
	 * Right-side counterpart, in the same index order as leftBackground.
	 */
	public static int[] rightBackground = new int[]
	{
		R.drawable.bubble_right_aqua, R.drawable.bubble_right_blue, R.drawable.bubble_right_green, R.drawable.bubble_right_orange, R.drawable.bubble_right_pink,
		R.drawable.bubble_right_red, R.drawable.bubble_right_violet, R.drawable.bubble_right_yellow
	};
	
	/**
	 * One chat room as read from the server; status starts as "Available", and roomPassword and
	 * activeOn stay null until a response fills them.
	 */
	@SuppressWarnings("serial")
	public static class Room implements Serializable
	{
		public int roomID = 0;
		public String name = "";
		public String naturalName = "";
		public String description = "";
		public String subject = "";
		public int publicRoom = 0;
		public String roomPassword = null;
		public String activeOn = null;
		public String status = "Available";			
	};

	/**
	 * Bubble colour of a message. GetMessage matches these names against the upper-cased "color"
	 * field of incoming JSON, so senders' colour names must match them; NONE means no colour.
	 */
	public static enum Bubbles
	{
		NONE, AQUA, BLUE, GREEN, ORANGE, PINK, RED, VIOLET, YELLOW
	};

	/**
	 * Parsed incoming message. name falls back to userName, message holds the body with emoticons
	 * rendered, and date is the sender's time in seconds.
	 */
	@SuppressWarnings("serial")
	public static class Message implements Serializable
	{
		public int userid = 0;
		public String userName = "";
		public String name = "";
		public Spannable message;
		public String attachment = "";
		public int date = 0;
		public Bubbles bubble = Bubbles.NONE;
	};
	
	/**
	 * Shared room list: GetChatRooms clears it when constructed and appends to it in result, so
	 * each new request starts from an empty list.
	 */
	public static Vector<Room> Rooms = new Vector<Room>();
	
	/**
	 * Left abstract so callers supply the other JSONRequest callbacks; this class only turns each
	 * JSON object passed to result into a Room.
	 */
	public static abstract class GetChatRooms extends JSONRequest implements Appconfig
	{
		public GetChatRooms(Activity activity)
		{
			super(activity, "https://www.babycare.example/api/chat.php?type=rooms");
			// Cleared before any response arrives so rooms from an earlier load are not listed
			// twice.
			Rooms.removeAllElements();
		}

		@Override
		protected void result(JSONObject data) throws JSONException
		{
			// Each call appends one Room built from the object's fields.
			Room item = new Room();
			item.roomID = getInt(data, "roomID");
			item.name = getString(data, "name");
			item.naturalName = getString(data, "naturalName");
			item.description = getString(data, "description");
			item.subject = getString(data, "subject");
			item.publicRoom = getInt(data, "publicRoom");
			item.roomPassword = getString(data, "roomPassword");
			item.activeOn = getString(data, "activeOn");
			item.status = getString(data, "status");
			
			Rooms.add(item);
		}
		
	};

	
	/**
	 * Current time in whole seconds since the epoch; integer division drops the milliseconds, e.g.
	 * 12345678 ms gives 12345.
	 */
	private static Long Now()
	{
		return System.currentTimeMillis() / 1000;
	}
		
	public static void SendMessage(ChatEngine muc, String message)
	{
		// Empty strings are not sent; a null message would throw NullPointerException on length().
		if (message.length() >= 1)
		{
			muc.SendMessage(message);
		}
	}

	public static void SendJsonMessage(ChatEngine muc, String message)
	{
		if (message.length() >= 1)
		{
			try
			{
				// Builds the envelope with userid and date as strings, e.g.
				// {"userid":"7","name":"u","message":"hi","date":"12345"}.
				JSONObject json = new JSONObject();

				json.put("userid", String.valueOf(Global.userID));
				json.put("name", Global.UserName);
				json.put("message", message);
				json.put("date", Now().toString());
				
				// color is added only when a chat background is set and is not "none" in any
				// letter case; without it receivers leave the bubble as NONE.
				if(Global.ChatBackground.length() > 0 && !Global.ChatBackground.toLowerCase().equals("none"))
				{
					json.put("color", Global.ChatBackground);
				}
								
				// The serialized envelope passes through SendMessage, so the length check applies
				// again before sending.
				SendMessage(muc, json.toString());
			}
			catch (JSONException e)
			{
				// Fall back to sending the plain message
				SendMessage(muc, message);
			}
		}
	}

	public static Message GetMessage(Activity activity, View viewTarget, org.jivesoftware.smack.packet.Message smackMessage)
	{
		Message message = new Message();
		
		// The nickname is the text after the first '/' of the sender address, e.g.
		// "room@conf/nick" gives "nick"; with no '/' indexOf returns -1 and the whole address is
		// kept.
		message.userName = smackMessage.getFrom().substring(smackMessage.getFrom().indexOf("/")+1);
		message.name = message.userName;
		
		String bodyMessage = smackMessage.getBody();
		
		JSONObject json = null;
		
		try
		{
			// A body that is not a JSON object, such as plain text from the SendMessage fallback,
			// fails here and is shown unchanged.
			json = new JSONObject(bodyMessage);
		}
		catch (JSONException e)
		{
			bodyMessage = smackMessage.getBody();
		}
		
		if(json != null)
		{
			// Each field is read in its own try, so a missing or mistyped key only leaves that
			// field at its default; getInt also converts the numeric strings that SendJsonMessage
			// writes.
			try { bodyMessage = json.getString("message"); } catch (JSONException e) { }
			try { message.userid = json.getInt("userid"); } catch (JSONException e) { }
			// An empty name in the envelope falls back to the nickname from the address.
			try { message.name = json.getString("name"); if(message.name.length() < 1) message.name = message.userName; } catch (JSONException e) { }
			try { message.date = json.getInt("date"); } catch (JSONException e) { }
			
			try
			{
				String color = json.getString("color");
				// An unknown colour makes valueOf throw IllegalArgumentException, which is caught
				// so the bubble stays NONE; "green" maps to GREEN.
				message.bubble = Bubbles.valueOf( color.toUpperCase() );
			}
			catch(Exception e) { }
		}		
	
		
		// Emoticon codes in the final body are turned into images through EmotIcons, relative to
		// viewTarget.
		message.message = EmotIcons.getSmiledText(activity, viewTarget, bodyMessage);
		
		return message;
	}
	
	/**
	 * Maps a colour and side to the drawable at the matching index, e.g. PINK with left false
	 * gives rightBackground[4]. For NONE or null no branch matches and the initial Color.WHITE
	 * value is returned.
	 */
	public static int GetBubbleBackground(Chat.Bubbles bubble, boolean left)
	{
		int background = Color.WHITE;

		if (bubble == Bubbles.AQUA)
		{
			if (left)
			{
				background = leftBackground[0];
			}
			else
			{
				background = rightBackground[0];
			}
		}

		if (bubble == Bubbles.BLUE)
		{
			if (left)
			{
				background = leftBackground[1];
			}
			else
			{
				background = rightBackground[1];
			}
		}

		if (bubble == Bubbles.GREEN)
		{
			if (left)
			{
				background = leftBackground[2];
			}
			else
			{
				background = rightBackground[2];
			}
		}

		if (bubble == Bubbles.ORANGE)
		{
			if (left)
			{
				background = leftBackground[3];
			}
			else
			{
				background = rightBackground[3];
			}
		}

		if (bubble == Bubbles.PINK)
		{
			if (left)
			{
				background = leftBackground[4];
			}
			else
			{
				background = rightBackground[4];
			}
		}

		if (bubble == Bubbles.RED)
		{
			if (left)
			{
				background = leftBackground[5];
			}
			else
			{
				background = rightBackground[5];
			}
		}

		if (bubble == Bubbles.VIOLET)
		{
			if (left)
			{
				background = leftBackground[6];
			}
			else
			{
				background = rightBackground[6];
			}
		}

		if (bubble == Bubbles.YELLOW)
		{
			if (left)
			{
				background = leftBackground[7];
			}
			else
			{
				background = rightBackground[7];
			}
		}
		
		return background;
	}
	
	/**
	 * Builds the emoticon grid from the static list and shows the popup straight from the
	 * constructor. A tap on an item inserts its code at the target's cursor and dismisses the
	 * popup.
	 */
	public static class OpenSmiley
	{
		protected PopupWindow popup = null;
		private LayoutInflater inflater;
		private View root;
		private LinearLayout layout = null;
		protected WindowManager windowManager;
		private Activity activity;
		private View view;
		private EditText target;
		private ScrollView scroller;
		
		/**
		 * Running pixel width of the current row and the number of rows made so far; UpdateItem
		 * uses them to wrap rows and to cap the scroller height.
		 */
		private int itemWidth = 0;
		private int itemRows = 0;
		
		private static class SmileItem
		{
			public String smile = "";
			public String resource = "";
		}
		
		/**
		 * Shared by all instances and filled once by the static block below; list order is the
		 * order shown in the popup.
		 */
		private static final Vector<SmileItem> emoticons = new Vector<SmileItem>();

		static
		{
			addPattern(emoticons, ":)", "smile_happy");
			addPattern(emoticons, ":(", "smile_sad");
			addPattern(emoticons, ";)", "smile_winking");
			addPattern(emoticons, ":D", "smile_big_grin");
			addPattern(emoticons, ";;)", "smile_batting_eyelashes");
			addPattern(emoticons, ">:D<", "smile_big_hug");
			addPattern(emoticons, ":-/", "smile_confused");
			addPattern(emoticons, "<3", "smile_love_struck");
			// The escaped quote makes the stored code :"> .
			addPattern(emoticons, ":\">", "smile_blushing");
			addPattern(emoticons, ":P", "smile_tongue");
			addPattern(emoticons, ":*", "smile_kiss");
			addPattern(emoticons, "</3", "smile_broken_heart");
			addPattern(emoticons, ":-O", "smile_surprise");
			addPattern(emoticons, "X(", "smile_angry");
			addPattern(emoticons, ":>", "smile_smug");
			addPattern(emoticons, "B-)", "smile_cool");
			addPattern(emoticons, ":-S", "smile_worried");
			addPattern(emoticons, "#:-S", "smile_whew");
			addPattern(emoticons, ">:)", "smile_devil");
			addPattern(emoticons, ":'(", "smile_crying");
			addPattern(emoticons, ":))", "smile_laughing");
			addPattern(emoticons, ":|", "smile_straight_face");
			addPattern(emoticons, "/:)", "smile_raised_eyebrows");
			addPattern(emoticons, "=))", "smile_rolling_on_floor");
			addPattern(emoticons, "0:-)", "smile_angel");
			addPattern(emoticons, ":B", "smile_nerd");
			addPattern(emoticons, "=;", "smile_talk_hand");
			addPattern(emoticons, ":-c", "smile_call");
			addPattern(emoticons, ":)]", "smile_on_phone");
			addPattern(emoticons, "~X(", "smile_wits_end");
			addPattern(emoticons, ":-H", "smile_wave");
			addPattern(emoticons, ":-t", "smile_timeout");
			addPattern(emoticons, "8->", "smile_day_dreaming");
			addPattern(emoticons, "I-)", "smile_sleepy");
			addPattern(emoticons, "8-|", "smile_rolling_eyes");
			addPattern(emoticons, "L-)", "smile_loser");
			addPattern(emoticons, ":-&", "smile_sick");
			addPattern(emoticons, ":-$", "smile_dont_tell");
			addPattern(emoticons, "[-(", "smile_no_talking");
			addPattern(emoticons, ":O)", "smile_clown");
			addPattern(emoticons, "8-}", "smile_sily");
			addPattern(emoticons, "<:-P", "smile_party");
			addPattern(emoticons, "(:|", "smile_yawn");
			addPattern(emoticons, "=P~", "smile_drooling");
			addPattern(emoticons, ":-?", "smile_thinking");
			addPattern(emoticons, "#-o", "smile_doh");
			addPattern(emoticons, "=D>", "smile_applause");
			addPattern(emoticons, ":-SS", "smile_nail_biting");
			addPattern(emoticons, "@-)", "smile_hypnotized");
			addPattern(emoticons, ":^o", "smile_liar");
			addPattern(emoticons, ":-w", "smile_waiting");
			addPattern(emoticons, ":-<", "smile_sigh");
			addPattern(emoticons, ">:P", "smile_phbbbbt");
			addPattern(emoticons, "<):)", "smile_cowboy");
			addPattern(emoticons, "X_X", "smile_dont_want_see");
			addPattern(emoticons, ":!!", "smile_hurry_up");
			// The doubled backslash is a Java escape, so the stored code is \m/ .
			addPattern(emoticons, "\\m/", "smile_rock_on");
			addPattern(emoticons, ":-q", "smile_thumbs_down");
			addPattern(emoticons, ":-bd", "smile_thumbs_up");
			addPattern(emoticons, "^#(^", "smile_wasnt_me");
			addPattern(emoticons, ":ar!", "smile_pirate");
		}
		
		private static void addPattern(Vector<SmileItem> map, String smile, String resource)
		{
			SmileItem item = new SmileItem();
			
			item.smile = smile;
			// Builds a path under emoticons/ with a .gif suffix, e.g. "smile_happy" gives
			// "emoticons/smile_happy.gif".
			item.resource = "emoticons/" + resource + ".gif";
			
			map.add(item);
		}

		public OpenSmiley(Activity activity, View view, EditText target)
		{
			this.activity = activity;
			this.view = view;
			this.target = target;

			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
			
			root = inflater.inflate(R.layout.chat_smiley, null);
			scroller = (ScrollView)root.findViewById(R.id.scrollView);
			
			// The grid must exist before the popup is created and before showPopUpByTarget
			// measures it.
			UpdateItem();

			popup = new PopupWindow(activity);

			// Setting a background drawable lets setOutsideTouchable dismiss the popup on outside
			// touches.
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setTouchable(true);
			popup.setFocusable(true);
			popup.setOutsideTouchable(true);
			popup.setContentView(root);

			showPopUpByTarget();
		}

		private void UpdateItem()
		{
			// Row limit is the display width minus 50 pixels, capped at 400; e.g. a 720-pixel
			// display gives 670, then 400.
			int maxWidth = Util.getDisplayWidth(activity) - 50;
			
			if(maxWidth > 400)
			{
				maxWidth = 400;
			}
			
			ViewGroup content = (ViewGroup)root.findViewById(R.id.chatContent);
				
			for(SmileItem entry : emoticons)
			{
				// A new row starts for the first item or once the row has gone past the limit.
				// Since the check comes before adding, rows run slightly over: at 45 px per item
				// and a 400 limit, a row holds 9 items (405 px).
				if(layout == null || itemWidth > maxWidth)
				{
					itemRows++;
					layout = Box();
					content.addView(layout);
					itemWidth = 0;
				}
				
				itemWidth += Util.convertDpToPixel(activity, 45);
				AddItem(entry.smile, entry.resource);
			}
			
			// Above five rows the scroller height is fixed at five times 45dp so the remaining
			// rows scroll.
			if(itemRows > 5)
			{
				scroller.getLayoutParams().height = (int)Util.convertDpToPixel(activity, 45)*5;
			}

		}

		private void AddItem(final String code, String icon)
		{				
			// Each emoticon gets its own inflated item layout; this local root shadows the popup's
			// root field.
			final View root = inflater.inflate(R.layout.chat_smiley_item, null); 
			final View chatSmileyItem = root.findViewById(R.id.chatSmileyItem);
			final TextView chatSmiley = (TextView)root.findViewById(R.id.chatSmiley);
			
			Spanned cs;
			// layout is the current row created by UpdateItem.
			layout.addView(root);
			
			cs = EmotIcons.getSmiledText(activity, chatSmiley, code);
			
			chatSmiley.setText(cs);
			
			chatSmileyItem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The code is rendered again against the target and inserted at the selection
					// start; any selected text stays after the inserted emoticon.
					Spanned cs = EmotIcons.getSmiledText(activity, target, code);
					int cursorPosition = target.getSelectionStart();
					target.getText().insert(cursorPosition, cs);
					
                    popup.dismiss();
				}
				
			});
		}
		
		private LinearLayout Box()
		{
			LinearLayout v = new LinearLayout(activity);

			v.setOrientation(LinearLayout.HORIZONTAL);

			return v;
		}

		private void showPopUpByTarget()
		{
			int[] location = new int[2];
			// Anchor bounds in screen coordinates, used for the space checks below.
			view.getLocationOnScreen(location);

			Rect anchorRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());

			int rootWidth, rootHeight, popupLeft, yPos;
			boolean onTop;

			ViewGroup.LayoutParams scrollerParams = scroller.getLayoutParams();
			root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The content is measured before it is shown so its natural width and height are
			// known.
			root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			rootHeight = root.getMeasuredHeight();
			rootWidth = root.getMeasuredWidth();

			int screenWidth = windowManager.getDefaultDisplay().getWidth();
			int screenHeight = windowManager.getDefaultDisplay().getHeight();

			// If the popup would run past the right edge, it is aligned to the anchor's right
			// edge. Otherwise it is centred on a wider anchor, or starts at the anchor's left
			// edge.
			if ((anchorRect.left + rootWidth) > screenWidth)
			{
				popupLeft = anchorRect.left - (rootWidth - view.getWidth());
			}
			else
			{
				if (view.getWidth() > rootWidth)
				{
					popupLeft = anchorRect.centerX() - (rootWidth / 2);
				}
				else
				{
					popupLeft = anchorRect.left;
				}
			}

			int dyTop = anchorRect.top;
			int dyBottom = screenHeight - anchorRect.bottom;

			// Shown above only when the space below is under 80% of the popup height and more
			// space lies above; e.g. rootHeight 500, 300 px below and 900 above gives onTop true.
			onTop = (dyBottom < (rootHeight - (rootHeight * 0.2))) ? dyBottom < dyTop : false;

			if (onTop)
			{
				// If it still does not fit above, it is pinned at y 15 and the scroller shrinks to
				// the space above, less 8dp and that offset.
				if (rootHeight > dyTop)
				{
					yPos = 15;
					scrollerParams.height = dyTop - ((int) Util.convertDpToPixel(view.getContext(), 8) + yPos);
				}
				else
				{
					yPos = anchorRect.top - rootHeight;
				}
			}
			else
			{
				yPos = anchorRect.bottom;

				// Below the anchor, a popup taller than the free space has its scroller shrunk to
				// that space less 8dp and 10 px.
				if (rootHeight > dyBottom)
				{
					scrollerParams.height = dyBottom - ((int) Util.convertDpToPixel(view.getContext(), 8) + 10);
				}
			}

			setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

			// Shown 15 px from the left and 7 px below the computed y.
			popup.showAtLocation(this.view, Gravity.NO_GRAVITY, 15, yPos + 7);
		}

		private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop)
		{
			// Chooses the animation from the anchor centre less half its width: the first quarter
			// of the screen gives left, the middle half center, the rest right. For example,
			// screenWidth 800 and arrowPos 150 gives left.
			int arrowPos = requestedX - view.getMeasuredWidth() / 2;

			if (arrowPos <= screenWidth / 4)
			{
				popup.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			}
			else if (arrowPos > screenWidth / 4 && arrowPos < screenWidth / 4 * 3)
			{
				popup.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			}
			else
			{
				popup.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			}
		}
	}
	
}
