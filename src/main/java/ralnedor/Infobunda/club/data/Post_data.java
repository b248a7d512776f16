package ralnedor.Infobunda.club.data;

public class Post_data{
	public Post_data(){}
	public String id="";
	public int topicid=0;
	public String postedon="";
	public String content="";
	public String image="";
	public String fbimg="";
	public String avatar="";
	public String username="";
	/**
	 * userid alone starts null; every other string starts empty.
	 */
	public String userid=null;
	public int profesi=0;
	public String profesi_name="";
	public String status="";
}
