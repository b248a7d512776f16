/*
 * Follows the same path as the bitmap loader but keeps the raw downloaded bytes. run reads the
 * whole stream off the UI thread. The posted runnable then caches a soft reference in
 * Util.drawableBytes under the URL and hands the array to the owner. A failure at any step is
 * swallowed, so the owner is called only when the download succeeds.
 */
package ralnedor.Infobunda.support;

import android.app.Activity;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;

class ImageBytesLoader implements Runnable {
	final Util.GetImageBytes owner;
	final String url;
	final Activity activity;
	byte[] bytes;
	
	ImageBytesLoader(Util.GetImageBytes owner,String url,Activity activity) {
		this.owner = owner;
		this.url = url;
		this.activity = activity;
		bytes = null;
	}

	@Override
	public void run() {
		try {
			Util.ClearCache(false);
			URL url_value = new URL(url);
			URLConnection conn = url_value.openConnection();
			InputStream is = conn.getInputStream();
			bytes = Util.readBytes(is);
			is.close();
			// cache and deliver the result on the UI thread
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if(bytes != null) {
							// Held softly, so a later cache lookup may find the reference cleared.
							SoftReference<byte[]> b = new SoftReference<byte[]>(bytes);
							Util.drawableBytes.put(url,b);
							owner.onResult(bytes);
						}
					} catch(Exception ex) { }
				}				
			});
		} catch(Exception ex) { }
	}			
};
