package ralnedor.Infobunda.club.data;

import java.io.Serializable;

/**
 * Topic fields from gettopics.php. Numeric fields stay 0 when the response omits them.
 */
public class Topic_data implements Serializable{
	public Topic_data(){};
	public String id="";
	public int forumid=0;
	public String title="";
	public int postcount=0;
	public int viewed=0;
	public String lastpost="";
	public String fbimg="";
	public String avatar="";
	public String username="";
	public int hot=0;
	public int when=0;
}
