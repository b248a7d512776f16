/*
 * Abstract factory that returns a File directory for a named album.
 */
package ralnedor.Infobunda.support;

import java.io.File;

abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
