/*
 * Fetches one page of a topic's posts through getxml and collects them in the static topic vector,
 * which every caller shares. itemvalue starts a new Post_data on the first key of an item and
 * closeitem appends it, so an item's values must arrive before its closing call. Option values set
 * maxart and topictitle.
 */
package ralnedor.Infobunda.club.data;

import android.content.Context;

import ralnedor.Infobunda.data.Appconfig;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.util.Statics;

public class GetPosts extends getxml implements Appconfig{
	/**
	 * This constructor always clears topic and maxart and records the URL and time before parsing;
	 * it never reuses a cached result.
	 */
	public GetPosts(int topicid, int start, int nr, Context ct){
		String url = geturl(topicid,start,nr,ct,true);
		long curtime=System.currentTimeMillis();
		topic=new Vector<Post_data>(); maxart=0; oldtime=curtime; oldurl=url;
		parse(url);
	}
	/**
	 * Leaves topic as it is, so the parsed items are appended to whatever the previous load left.
	 */
	public GetPosts(String xml){
		parseXml(xml);
	}
	public static String geturl(int topicid, int start, int nr, Context ct, boolean setviewed){
		// Passing setviewed as false appends noviewed=1 after the identity value.
		String sv=""; if(!setviewed)sv="&noviewed=1";
		return "http://www.forum-host.example/api/getposts.php"+"?topic="+topicid+"&start="+start+"&nr="+nr+"&imei="+Statics.getidentity(ct)+sv;
	}
	public static String oldurl="";
	public static long oldtime=0;
	public static Vector<Post_data> topic=new Vector<Post_data>();
	public static int maxart=0;
	
	@Override
	protected void closeitem() {
		if (initem){
			topic.addElement(fd);
			initem=false;
		}
	}

	private boolean initem=false;
	public static Post_data fd;
	@Override
	protected void itemvalue(String key, String value) {
		if(!initem){
			initem=true;
			fd=new Post_data();
		}
		if(key.compareTo("id")==0) fd.id=value;
		if(key.compareTo("AVATAR")==0) fd.avatar="http://www.forum-host.example/lib/thumb.php?wil=/home/siteuser/public_html/members/image/"+value;
		if(key.compareTo("USERNAME")==0) fd.username=value;
		if(key.compareTo("content")==0) fd.content=value;
		if(key.compareTo("postedon")==0) fd.postedon=value;
		if(key.compareTo("userid")==0) fd.userid=value;
		if(key.compareTo("fbimg")==0) fd.fbimg=value;
		if(key.equals("attach_image")) fd.image=value;
		// Empty profesi text gives 0; on the next line, the literal text null becomes an empty
		// name.
		if(key.equals("profesi")) fd.profesi=value.length()>0?Integer.parseInt(value):0;
		if(key.equals("profesi_name")) fd.profesi_name=value.equals("null")?"":value;
		if(key.equals("status")) fd.status=value;
	}

	protected void optionvalue(String key, String value) {
		if(key.compareTo("maxart")==0) maxart=Integer.parseInt(value);
		if(key.equals("topictitle")) topictitle=value;
	}
	public String topictitle="";
	
}
