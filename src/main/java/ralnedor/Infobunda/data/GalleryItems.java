/*
 * Plain holder for one gallery entry and its album, with defaults of zero or empty.
 */
package ralnedor.Infobunda.data;

public class GalleryItems {
	public int id = 0;
	public int album = 0;
	public String title = "";
	public String path = "";
	public String description = "";
}
