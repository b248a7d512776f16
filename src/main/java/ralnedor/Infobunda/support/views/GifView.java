/*
 * Shows a GIF from a raw resource or a byte array by wrapping it in an AnimatedGifDrawable whose
 * updates invalidate this view.
 */
package ralnedor.Infobunda.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/*
 * Shows a GIF (a resource or downloaded bytes), animated where the platform can play it.
 */
public class GifView extends ImageView {
	public GifView(Context context) {
		super(context);
	}
	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int id) {
		this.setGif(this.getResources().openRawResource(id));
	}
	public void setGifImage(byte[] bytes) {
		this.setGif(new ByteArrayInputStream(bytes));
	}
	private void setGif(InputStream source) {
		try {
			this.setImageDrawable(new AnimatedGifDrawable(source, new AnimatedGifDrawable.UpdateListener() {
				@Override public void update() {
					// postInvalidate can be called from any thread. A decode failure is swallowed
					// and leaves the previous drawable in place.
					GifView.this.postInvalidate();
				}
			}));
		} catch(Exception e) { }
	}
}
