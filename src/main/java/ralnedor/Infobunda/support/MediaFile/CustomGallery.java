/*
 * Holds one gallery entry's path and whether it is selected.
 */
package ralnedor.Infobunda.support.MediaFile;

public class CustomGallery {
	public String sdcardPath;
	
	public boolean isSeleted = false;

}
