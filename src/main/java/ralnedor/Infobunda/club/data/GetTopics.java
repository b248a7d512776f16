/*
 * Loads a page of topics for a forum through getxml into the static topic vector, with a
 * ten-minute cache. A repeat request for the same URL within 600000 ms, while the vector still
 * holds items, sets connect and skips the network. itemvalue builds one Topic_data per item and
 * closeitem appends it; maxart comes from the option values.
 */
package ralnedor.Infobunda.club.data;

import android.content.Context;

import ralnedor.Infobunda.data.Appconfig;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.util.Statics;

public class GetTopics extends getxml implements Appconfig{
	public GetTopics(int forum, int start, int nr, Context ct){
		String url="https://www.forum-host.example/api/gettopics.php"+"?forum="+forum+"&start="+start+"&nr="+nr+"&imei="+Statics.getidentity(ct);
		long tms=600000;
		long curtime=System.currentTimeMillis();
		// For example, the same forum, start and nr asked for 5 minutes after the last load, with
		// items present, is a cache hit; an empty result, or a call 11 minutes later, reloads.
		if (oldurl.compareTo(url)==0 && topic.size()>0 && (curtime-oldtime)<tms) connect=true;
		else{
			// The reset comes before parsing, so the new page replaces the old one rather than
			// extending it.
			topic=new Vector<Topic_data>(); maxart=0; oldtime=curtime; oldurl=url;
			parse(url);
		}
	}
	public static String oldurl="";
	public static long oldtime=0;
	public static Vector<Topic_data> topic=new Vector<Topic_data>();
	public static int maxart=0;
	
	@Override
	protected void closeitem() {
		if (initem){
			topic.addElement(fd);
			initem=false;
		}
	}

	private boolean initem=false;
	public Topic_data fd=null;
	@Override
	protected void itemvalue(String key, String value) {
		if(!initem){
			initem=true;
			fd=new Topic_data();
		}
		if(key.compareTo("id")==0) fd.id=value;
		if(key.compareTo("forumid")==0) fd.forumid=Integer.parseInt(value);
		if(key.compareTo("postcount")==0) fd.postcount=Integer.parseInt(value);
		if(key.compareTo("viewed")==0) fd.viewed=Integer.parseInt(value);
		if(key.compareTo("title")==0) fd.title=value;
		if(key.compareTo("lastpost")==0) fd.lastpost=value;
		if(key.equals("when")) fd.when=Integer.parseInt(value);
		if(key.compareTo("AVATAR")==0) fd.avatar="http://www.forum-host.example/lib/thumb.php?wil=/home/siteuser/public_html/members/image/"+value;
		if(key.compareTo("fbimg")==0) fd.fbimg=value;
		if(key.compareTo("username")==0) fd.username=value;
		if(key.compareTo("hot")==0) fd.hot=Integer.parseInt(value);
	}

	protected void optionvalue(String key, String value) {
		if(key.compareTo("maxart")==0) maxart=Integer.parseInt(value);
	}
}
