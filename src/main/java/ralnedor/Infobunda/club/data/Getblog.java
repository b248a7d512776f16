package ralnedor.Infobunda.club.data;

import ralnedor.Infobunda.data.Appconfig;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class Getblog extends getxml implements Appconfig {
	public Getblog(String put){
		String url="http://www.forum-host.example/api/getblog.php"+put;
		parse(url);
	}
	public Getblog(String put, int offset, int limit){
		String url = "http://www.forum-host.example/api/getblog.php"+put+(put.length()>0?"&":"?")+"start="+String.valueOf(offset)+"&limit="+String.valueOf(limit);
		parse(url);
	}
	public Vector<Blog_data> blog=new Vector<Blog_data>();
	public int maxart=0;
	private boolean initem=false;
	public Blog_data fd=null;
	private int total=0;
	
	@Override
	protected void closeitem() {
		if (initem){
			blog.addElement(fd);
			initem=false;
		}
	}
	@Override
	protected void itemvalue(String j, String v) {
		if(!initem){
			initem=true;
			fd=new Blog_data();
		}
		if(j.compareTo("id")==0) fd.id=v;
		if(j.compareTo("avatar")==0) fd.blg_avatar=v;
		if(j.compareTo("title")==0) fd.title=v;
		if(j.compareTo("description")==0) fd.description=v;
		if(j.compareTo("lastpost")==0) fd.lastpost=v;
		if(j.compareTo("content")==0) fd.content=v;
		if(j.compareTo("userid")==0) fd.userid=v;
	}
	@Override
	protected void optionvalue(String j, String v) {
		if(j.compareTo("maxart")==0) maxart=Integer.parseInt(v);
		if(j.equals("total")) total=Integer.parseInt(v);
	}
	public int getTotal(){
		return total;
	}
}
