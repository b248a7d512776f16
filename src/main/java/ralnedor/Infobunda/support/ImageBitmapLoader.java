/*
 * Downloads an image off the UI thread, decodes it scaled toward the requested width and height,
 * and then hands it over on the UI thread. There it stores a soft reference in Util.drawableBitmap
 * under the URL and passes the bitmap to the owner's onResult. The context must be an Activity,
 * because it is cast to post that delivery. Any exception ends the work quietly, and the owner
 * gets no callback.
 */
package ralnedor.Infobunda.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;

class ImageBitmapLoader implements Runnable {
	final Util.getImageFromWeb owner;
	final String url;
	final int reqWidth;
	final int reqHeight;
	final Context context;
	/**
	 * Set on the worker thread and read by the posted runnable; if decoding gives null, nothing is
	 * cached or delivered.
	 */
	Bitmap bitmap;
	
	ImageBitmapLoader(Util.getImageFromWeb owner,String url,int reqWidth,int reqHeight,Context context) {
		this.owner = owner;
		this.url = url;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.context = context;
		bitmap = null;
	}

	@Override
	public void run() {
		try {
			Util.ClearCache(false);
			URL url_value = new URL(url);
			URLConnection conn = url_value.openConnection();
			InputStream is = conn.getInputStream();
			byte[] bytes = Util.readBytes(is);
			bitmap = Util.decodeSampledBitmapFromBytes(bytes,reqWidth,reqHeight);
			is.close();
			// cache and deliver the result on the UI thread
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if(bitmap != null) {
							// The soft reference lets the collector reclaim the cached bitmap
							// under memory pressure, while the owner still gets the strong
							// reference.
							SoftReference<Bitmap> p = new SoftReference<Bitmap>(bitmap);
							Util.drawableBitmap.put(url,p);
							owner.onResult(bitmap);
						}
					} catch(Exception ex) {}
				}								
			});
		} catch(Exception ex) {}
	}			
};
