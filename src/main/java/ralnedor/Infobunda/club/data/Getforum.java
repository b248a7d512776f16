/*
 * Loads the forum list through getxml into the static forum vector and caches it for one hour
 * (3600000 ms). The same URL requested again while items exist sets connect instead of parsing.
 * itemvalue builds one Forum_data per item and closeitem appends it.
 */
package ralnedor.Infobunda.club.data;

import android.content.Context;

import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.Global;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class Getforum extends getxml implements Appconfig{
	public Getforum(Context ct){
		String url="http://www.forum-host.example/api/getforum.php"+"?imei="+Global.imei;
		long tms=3600000;
		long curtime=System.currentTimeMillis();
		// For example, two calls 30 minutes apart with an unchanged Global.imei reuse the list; a
		// changed identity changes the URL and forces a reload.
		if (oldurl.compareTo(url)==0 && forum.size()>0 && (curtime-oldtime)<tms) connect=true;
		else{
			forum=new Vector<Forum_data>(); maxart=0; oldtime=curtime; oldurl=url;
			parse(url);
		}
	}
	public static Vector<Forum_data> forum=new Vector<Forum_data>();
	public static int maxart=0;
	public static String oldurl="";
	public static long oldtime=0;
	private boolean initem=false;
	public Forum_data fd=null;
	@Override
	protected void closeitem() {
		if (initem){
			forum.addElement(fd);
			initem=false;
		}
	}
	@Override
	protected void itemvalue(String key, String value) {
		if(!initem){
			initem=true;
			fd=new Forum_data();
		}
		if(key.compareTo("id")==0) fd.id=value;
		if(key.compareTo("topics")==0) fd.topics=Integer.parseInt(value);
		if(key.compareTo("title")==0) fd.title=value;
		if(key.compareTo("description")==0) fd.description=value;
		if(key.compareTo("lastpost")==0) fd.lastpost=value;
		// Only these three parses are guarded: a non-numeric value leaves when, hot or postcount
		// at its default of 0, 0 or -1.
		try{
			if(key.equals("when")) fd.when=Integer.parseInt(value);
			if(key.compareTo("hot")==0) fd.hot=Integer.parseInt(value);
			if(key.equals("postcount")) fd.postcount=Integer.parseInt(value);
		}catch(Exception e){
			
		}
	}
	@Override
	protected void optionvalue(String key, String value) {
		if(key.compareTo("maxart")==0) maxart=Integer.parseInt(value);
	}
}
