/*
 * Plain record holding an id, title and image string, plus a sub id and sub title.
 */
package ralnedor.Infobunda.product;

public class Product_Data
{
	public String sub_id;
	public String sub_title;
	public Integer id;
	public String title;
	public String images = "";
}
