/*
 * Wraps one Smack XMPP connection and one multi-user chat room for an Android activity. Callers
 * set a listener and call EnterRoom before Login, because Login reads the stored room name and
 * password when it joins. Login connects, logs in and joins on a background thread, then reports
 * room events and the connection outcome to the listener on the UI thread through the activity.
 * Sending, listing occupants and leaving run on the caller's thread, against the connection and
 * room that Login stored.
 */
package ralnedor.Infobunda.Chat;

import android.app.Activity;

import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DiscoverItems;

public class ChatEngine
{
	private final String LOG = "ChatEngine";
	/**
	 * Passed to setDebuggerEnabled, so Smack's debugger is switched on for every connection Login
	 * builds.
	 */
	private boolean debug = true;
	private final String domain = "chat.example";
	private final String subdomain = "conference.chat.example";
	private final int port = 5222;
	
	private MultiUserChat multiUserChat;
	private XMPPConnection connection;
	private Activity activity;
	private ChatListener chatListener = null;
	
	private String room;	
	private String roomPassword;

	/**
	 * Each callback is posted through runOnUiThread, so implementations may update views directly.
	 */
	public static abstract class ChatListener
	{
		abstract protected void IsConnected(boolean isConnected);
		abstract protected void MembersChange(String userId);
		abstract protected void NewMessage(Message message);
	}
	
	public ChatEngine(Activity activity)
	{
		this.activity = activity;
		try{
			// Any exception from Smack's Android setup is swallowed, so the constructor itself
			// never fails.
			SmackAndroid.init(activity);
		}catch(Exception e){}
	}
	
	public void SetListener(ChatListener listener)
	{
		chatListener = listener;
	}

	
	/**
	 * Only stores the values; nothing is joined until Login runs.
	 */
	public void EnterRoom(String roomName, String password)
	{
		room = roomName;
		roomPassword = password;
	}
	public boolean isJoined()
	{
		return multiUserChat != null && multiUserChat.isJoined();
	}
	
	public boolean isConnected()
	{
		return connection != null && connection.isConnected();
	}

	/**
	 * Disconnect runs first, so a previous session is dropped. The connection and room fields are
	 * assigned on the worker thread, so isConnected and isJoined can report false until
	 * IsConnected(true) arrives.
	 */
	public void Login(final String username, final String password)
	{
		Disconnect();
		new Thread(new Runnable(){
			@Override
			public void run()
			{
				try
				{
					ConnectionConfiguration connectionconfig = new ConnectionConfiguration(domain, port);
					// SASL is turned off, so login uses non-SASL authentication.
					connectionconfig.setSASLAuthenticationEnabled(false);
					connectionconfig.setDebuggerEnabled(debug);
					connection = new XMPPConnection(connectionconfig);
					connection.connect();
					connection.login(username, password);

					multiUserChat = new MultiUserChat(connection, room + "@" + subdomain);
					multiUserChat.join(username, roomPassword);
					
					multiUserChat.addParticipantListener(new PacketListener() {
						
						@Override
						public void processPacket(final Packet packet)
						{
							Util.Log(LOG, "Members Changed\nFrom: " + packet.getFrom() + ", Package ID: " + packet.getPacketID());
							if(chatListener != null)
							{
								activity.runOnUiThread(new Runnable(){
									@Override
									public void run()
									{
										chatListener.MembersChange(packet.getFrom());
									}
								});
							}
						}
					});

					multiUserChat.addMessageListener(new PacketListener() {
						
						@Override
						public void processPacket(final Packet packet)
						{
							final Message message = (Message) packet; 
							Util.Log(LOG, "Receive a Message\nFrom: " + message.getFrom() + ", Message: " + message.getBody());
							if(chatListener != null)
							{
								activity.runOnUiThread(new Runnable(){
									@Override
									public void run()
									{
										chatListener.NewMessage(message);
									}
								});
							}
						}
					});
					// IsConnected(true) is sent only after connect, login, join and both listener
					// registrations succeed. An XMPPException at any of those steps sends
					// IsConnected(false) instead.
					Util.Log(LOG, "Is Connected");
					if(chatListener != null){
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run()
							{
								chatListener.IsConnected(true);
							}
						});
					}
				}catch(XMPPException e){
					Util.Log(LOG, "Error: " + e.getMessage(), true);
					if(chatListener != null){
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run()
							{
								chatListener.IsConnected(false);
							}
						});
					}
				}
			}
		}).start();		
	}
	
	/**
	 * Asks the conference service for the room's items. Returns an empty list when there are none,
	 * and null on an XMPPException.
	 */
	public List<String> GetParticipants()
	{
		try
		{
			List<String> participants = new ArrayList<String>();//occupant nicknames
			DiscoverItems discoverItems = ServiceDiscoveryManager.getInstanceFor(connection).discoverItems(room + "@" + subdomain);
			Iterator<DiscoverItems.Item> iterator = discoverItems.getItems();
			while(iterator.hasNext())
			{
				DiscoverItems.Item item = iterator.next();
				String name = item.getEntityID();
				// keep only the nickname after "room@service/"
				name = name.substring(name.indexOf("/")+1);
				Util.Log(LOG, name);
				participants.add(name);
			}
			Util.Log(LOG, "Total: " + String.valueOf(participants.size()));
			return participants;
		}catch(XMPPException e){
			Util.Log(LOG, "Error: " + e.getMessage(), true);
			return null;
		}
		
	}
	public void SendMessage(String message)
	{
		SendMessage(message, null);
	}
	/**
	 * Leaves the room but keeps the connection open. Failures while leaving are ignored.
	 */
	public void Logout()
	{
		if(multiUserChat != null && multiUserChat.isJoined())
		{
			try
			{
				multiUserChat.leave();
			}catch(Exception e){}
		}
	}
	
	public void Disconnect()
	{
		Logout();
		if(connection != null && connection.isConnected())
		{
			try
			{
				connection.disconnect();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Empty text is dropped silently, with no alert. functionAfter runs on the caller's thread and
	 * only after a successful send. A send failure or an unjoined room shows an alert instead.
	 */
	public void SendMessage(String chat, Runnable functionAfter)
	{
		if(multiUserChat != null && multiUserChat.isJoined())
		{
			if(chat.length() < 1) return;
			try
			{
				multiUserChat.sendMessage(chat);
				if(functionAfter != null)
					functionAfter.run();
			}catch(XMPPException e){
				DialogWindow.Alert(activity, "Cannot send a message at this time.");
			}
		}else{
			DialogWindow.Alert(activity, "Chat is not ready");
		}
	}
}
