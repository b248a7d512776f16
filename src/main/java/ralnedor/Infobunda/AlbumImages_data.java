package ralnedor.Infobunda;

/**
 * Holder for one album image record. Every field starts as null.
 */
public class AlbumImages_data {
	public Integer id;
	public String title;
	public String album;
	public String img_patch;
	public String img_patch_thumb;
	
}
