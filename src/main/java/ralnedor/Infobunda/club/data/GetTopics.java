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
		if (oldurl.compareTo(url)==0 && topic.size()>0 && (curtime-oldtime)<tms) connect=true;
		else{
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
	protected void itemvalue(String j, String v) {
		if(!initem){
			initem=true;
			fd=new Topic_data();
		}
		if(j.compareTo("id")==0) fd.id=v;
		if(j.compareTo("forumid")==0) fd.forumid=Integer.parseInt(v);
		if(j.compareTo("postcount")==0) fd.postcount=Integer.parseInt(v);
		if(j.compareTo("viewed")==0) fd.viewed=Integer.parseInt(v);
		if(j.compareTo("title")==0) fd.title=v;
		if(j.compareTo("lastpost")==0) fd.lastpost=v;
		if(j.equals("when")) fd.when=Integer.parseInt(v);
		if(j.compareTo("AVATAR")==0) fd.avatar="http://www.forum-host.example/lib/thumb.php?wil=/home/siteuser/public_html/members/image/"+v;
		if(j.compareTo("fbimg")==0) fd.fbimg=v;
		if(j.compareTo("username")==0) fd.username=v;
		if(j.compareTo("hot")==0) fd.hot=Integer.parseInt(v);
	}

	protected void optionvalue(String j, String v) {
		if(j.compareTo("maxart")==0) maxart=Integer.parseInt(v);
	}
}
