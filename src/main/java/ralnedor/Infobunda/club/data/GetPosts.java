package ralnedor.Infobunda.club.data;

import android.content.Context;

import ralnedor.Infobunda.data.Appconfig;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.util.Statics;

public class GetPosts extends getxml implements Appconfig{
	public GetPosts(int topicid, int start, int nr, Context ct){
		String url = geturl(topicid,start,nr,ct,true);
		long curtime=System.currentTimeMillis();
		topic=new Vector<Post_data>(); maxart=0; oldtime=curtime; oldurl=url;
		parse(url);
	}
	public GetPosts(String xml){
		parseXml(xml);
	}
	public static String geturl(int topicid, int start, int nr, Context ct, boolean setviewed){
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
	protected void itemvalue(String j, String v) {
		if(!initem){
			initem=true;
			fd=new Post_data();
		}
		if(j.compareTo("id")==0) fd.id=v;
		if(j.compareTo("AVATAR")==0) fd.avatar="http://www.forum-host.example/lib/thumb.php?wil=/home/siteuser/public_html/members/image/"+v;
		if(j.compareTo("USERNAME")==0) fd.username=v;
		if(j.compareTo("content")==0) fd.content=v;
		if(j.compareTo("postedon")==0) fd.postedon=v;
		if(j.compareTo("userid")==0) fd.userid=v;
		if(j.compareTo("fbimg")==0) fd.fbimg=v;
		if(j.equals("attach_image")) fd.image=v;
		if(j.equals("profesi")) fd.profesi=v.length()>0?Integer.parseInt(v):0;
		if(j.equals("profesi_name")) fd.profesi_name=v.equals("null")?"":v;
		if(j.equals("status")) fd.status=v;
	}

	protected void optionvalue(String j, String v) {
		if(j.compareTo("maxart")==0) maxart=Integer.parseInt(v);
		if(j.equals("topictitle")) topictitle=v;
	}
	public String topictitle="";
	
}
