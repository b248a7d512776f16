/*
 * Requests blog items through getxml and keeps them in this instance's own blog vector, so unlike
 * the other loaders no state is shared. itemvalue opens a Blog_data on an item's first key and
 * closeitem stores it; maxart and total come from the option values.
 */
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
		// A non-empty put is joined with &, an empty one with ?. For example, put "?user=5" with
		// offset 20 and limit 10 gives getblog.php?user=5&start=20&limit=10, while an empty put
		// gives getblog.php?start=20&limit=10.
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
	protected void itemvalue(String key, String value) {
		if(!initem){
			initem=true;
			fd=new Blog_data();
		}
		if(key.compareTo("id")==0) fd.id=value;
		if(key.compareTo("avatar")==0) fd.blg_avatar=value;
		if(key.compareTo("title")==0) fd.title=value;
		if(key.compareTo("description")==0) fd.description=value;
		if(key.compareTo("lastpost")==0) fd.lastpost=value;
		if(key.compareTo("content")==0) fd.content=value;
		if(key.compareTo("userid")==0) fd.userid=value;
	}
	@Override
	protected void optionvalue(String key, String value) {
		if(key.compareTo("maxart")==0) maxart=Integer.parseInt(value);
		if(key.equals("total")) total=Integer.parseInt(value);
	}
	public int getTotal(){
		return total;
	}
}
