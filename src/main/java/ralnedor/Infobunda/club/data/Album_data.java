/*
 * Plain record of one album's fields: id, title, thumbnail, total.
 */
package ralnedor.Infobunda.club.data;

public class Album_data{
	public Integer id;
	public String title;
	public String made;
	public String img_thumb;
	public Integer total;
	public String prf_id;
}
