/*
 * Shows pictures from URLs in ImageViews, caching decoded bitmaps as soft references in a static
 * ConcurrentHashMap keyed by URL. setImage shows a cached bitmap that is still alive at once;
 * otherwise a new thread downloads, decodes, caches and posts it to the view. emptyimgcache
 * removes entries whose bitmaps were collected, or all of them.
 */
package elvolia.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageUtils {

	private static Map<String, SoftReference<Bitmap>> imgcache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	// shows the picture at url in img, fetched in the background
	public static void setImage(Context context, final String url, final ImageView img) {
		SoftReference<Bitmap> cached = imgcache.get(url);
		if (cached != null && cached.get() != null) {
			img.setImageBitmap(cached.get());
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream is = new URL(url).openConnection().getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// A stream that cannot be decoded gives null, which is neither cached nor
					// shown; any exception is swallowed, so the view keeps its previous image.
					if (bitmap == null) return;
					imgcache.put(url, new SoftReference<Bitmap>(bitmap));
					img.post(new Runnable() {
						public void run() {
							img.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
				}
			}
		}).start();
	}

	// drops the pictures the garbage collector has taken, or all of them
	public static void emptyimgcache(boolean all) {
		if (all) {
			imgcache.clear();
			return;
		}
		for (Iterator<SoftReference<Bitmap>> i = imgcache.values().iterator(); i.hasNext();)
			if (i.next().get() == null) i.remove();
	}
}
