/*
 * Holds one product built by ProductView's parser; empty-string defaults give the listing's length
 * checks a value to test.
 */
package ralnedor.Infobunda.product;

public class Product_Content 
{
	public int product_id;
	public String title;
	public String description = "";
	public String image = "";
	public String price_from = "";
	public String price_to = "";
	public int views = 0;
	public String kategori;
}
