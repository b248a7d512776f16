/*
 * Record that Getblog fills once per parsed item; id, title, description and lastpost start empty,
 * and the other strings start null.
 */
package ralnedor.Infobunda.club.data;

public class Blog_data{
	public String id="";
	public String title="";
	public int topics=0;
    public String description="";  
    public String lastpost="";
    public String blg_avatar;
    public String content;
    public String userid;	
    public String username;
}
