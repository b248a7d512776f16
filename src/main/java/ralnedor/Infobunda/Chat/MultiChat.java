/*
 * Wraps a Smack XMPP connection and one multi-user chat room, passing room events to four abstract
 * callbacks. enterroom connects, logs in, joins and registers listeners on a new thread, then
 * calls Memberhasjoined or, on any exception, Joinfailed on that thread. Participant packets
 * refresh the member array before MembersChange runs; chat messages go to IncommingMessage.
 * getMembers, updatememberlist and getMultiUserChat rely on muc, which exists only once
 * enterroom's thread has created it.
 */
package ralnedor.Infobunda.Chat;

import android.content.Context;
import android.util.Log;

import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.AndroidConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;

public abstract class MultiChat {

    /**
     * Static, so the latest constructed instance's context is shared by all instances.
     */
    private static Context context;
    private MultiUserChat muc;
    private String room;
    private boolean isconnected = false;
    private boolean isinroom = false;
    private XMPPConnection connection;
    private boolean debug = true;
    private Affiliate[] memberArray = null;


    public MultiChat(Context con) {


        context = con;
        SmackAndroid.init(context);


    }

    public Affiliate[] getMemberArray() {
        return memberArray;

    }

    public XMPPConnection getConnection() {
        return connection;
    }

    public MultiUserChat getMultiUserChat(){
        return muc;
    }

    public String[] getMembers() {
        // The array is sized from the occupant count read before the iteration fills it.
        String[] members = new String[muc.getOccupantsCount()];
        int i=0;
        Iterator<String> occupants = muc.getOccupants();
        while (occupants.hasNext()) {
            members[i] =  occupants.next();
            i++;
        }
        return members;
    }

    public void  leave() {
        if (muc != null && muc.isJoined())   muc.leave();
    }

    public void  leaveAndDisconnect() {
        leave();
        // Leaves the room first, then closes the connection only if it is still open.
        if (isConnected())   connection.disconnect();
    }

    public Boolean  isConnected() {
        return connection != null && connection.isConnected();
    }

    public void enterroom(final String room, final String domain, final String user, final String password) {
        this.room=room;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Port 5222 is the standard XMPP client port.
                    AndroidConnectionConfiguration connectionconfig = new AndroidConnectionConfiguration(domain, 5222);
                    connectionconfig.setSASLAuthenticationEnabled(false);
                    connectionconfig.setDebuggerEnabled(debug);
                    connection = new XMPPConnection(connectionconfig);
                    connection.connect();
                    // Recorded straight after connect, before login, so it does not show whether
                    // login worked.
                    isconnected = connection.isConnected();
                    // Login happens before the room object is created; a failed login throws and
                    // lands in the catch, so Joinfailed is called.
                    connection.login(user, password);

                    //create a new multi user chat room
                    muc = new MultiUserChat(connection, room);
                    muc.join(user);

                    // Any participant presence packet triggers a fresh member query to the server,
                    // then MembersChange.
                    muc.addParticipantListener(new PacketListener() {
                        @Override
                        public void processPacket(Packet packet) {
                            try {
                                memberlistchange();
                            } catch (XMPPException e) {
                                Log.v("mucstart", e.getMessage());
                            }
                        }
                    });
                    muc.addMessageListener(new PacketListener() {
                        @Override
                        public void processPacket(Packet packet) {
                            Message mes = (Message) packet;
                            // Every packet from the message listener is cast to Message before
                            // being handed on.
                            receiving(mes);
                        }

                    });

                    isinroom = muc.isJoined();

                    Memberhasjoined();

                } catch (Exception e) {
                    Log.e("mucstart", String.valueOf(e.getMessage()));
                    // Called on the background thread, so implementations must post to the UI
                    // thread to touch views.
                    Joinfailed(e);
                }
            }
        });
        t.start();
    }

    public void updatememberlist() throws XMPPException {
        Log.v("mucstart", "updatememberlist");
        // Asks the server for the room's member affiliations and replaces memberArray with a new
        // array.
        Collection<Affiliate> members = muc.getMembers();
        memberArray = members.toArray(new Affiliate[members.size()]);
    }

    private void memberlistchange() throws XMPPException {
        updatememberlist();
        MembersChange();
    }

    private void receiving(Message mes) {
        Log.v("mucstart", "from: " + mes.getFrom());
        Log.v("mucstart", "from: " +  mes.getBody() );
        IncommingMessage(mes);
    }

    public void sendmessage(String mes) throws XMPPException {
        // Fails before enterroom's thread has created the room, naming the room passed to
        // enterroom.
        if (muc == null) throw new XMPPException("Not in room " + room);
        muc.sendMessage(mes);
    }

    public abstract void Memberhasjoined();

    public abstract void Joinfailed(Exception e);

    public abstract void MembersChange();

    public abstract void IncommingMessage(Message mes);

}
