/*
 * Serializable record that Getforum fills once per parsed item; postcount starts at -1, so a count
 * the server never sent can be told apart from zero.
 */
package ralnedor.Infobunda.club.data;

import java.io.Serializable;

public class Forum_data implements Serializable{
	public String id="";
	public String title="";
	public int topics=0;
    public String description="";  
    public String lastpost="";
    public int when=0;    
    public int hot=0;    
    public int userid=0;
    public String username="";
    public String avatar="";
    public int postcount=-1;
}
