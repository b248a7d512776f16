package ralnedor.Infobunda;

/**
 * One album entry from the feed. A field stays null when its tag is absent.
 */
public class AlbumDetail_data {
	public Integer id;
	public String title;
	public String album;
	public String description;
	public String path;
	
}
