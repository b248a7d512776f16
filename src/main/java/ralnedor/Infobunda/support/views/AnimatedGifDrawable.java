/*
 * Decodes a GIF stream once into a Movie, falling back to a still Bitmap. draw picks the frame
 * from the uptime elapsed since the first draw and scales it to the bounds. It then schedules a
 * main-thread step that calls the listener, whose redraw continues the loop.
 */
package ralnedor.Infobunda.support.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * A Drawable over a GIF: steps its frames while it is drawn and asks its listener to redraw.
 * A GIF the platform cannot play is shown as a still bitmap.
 */
public class AnimatedGifDrawable extends android.graphics.drawable.Drawable {
	public interface UpdateListener {
		void update();
	}

	/**
	 * Milliseconds between redraw requests while animated, about ten per second.
	 */
	private static final int FRAME_DELAY = 100;
	private Movie movie = null;
	private Bitmap still = null;
	/**
	 * Uptime of the first draw; 0 means nothing has been drawn yet.
	 */
	private long start = 0;
	private UpdateListener listener = null;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable step = new Runnable() {
		@Override public void run() {
			if(listener != null) listener.update();
		}
	};

	/**
	 * The whole stream is buffered because both decoders need the same bytes. The source is closed
	 * here, and read errors propagate as IOException.
	 */
	public AnimatedGifDrawable(InputStream source, UpdateListener listener) throws IOException {
		this.listener = listener;

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int len;
		while((len = source.read(chunk)) != -1) buffer.write(chunk, 0, len);
		source.close();
		byte[] bytes = buffer.toByteArray();

		try {
			this.movie = Movie.decodeByteArray(bytes, 0, bytes.length);
		} catch(Exception e) { }
		// A null or zero-width Movie counts as a failed decode. If the bitmap decode also fails,
		// the size is 0 and draw paints nothing.
		if(this.movie == null || this.movie.width() <= 0) {
			this.movie = null;
			this.still = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		this.setBounds(0, 0, this.getIntrinsicWidth(), this.getIntrinsicHeight());
	}
	private boolean isAnimated() {
		return this.movie != null && this.movie.duration() > 0;
	}
	@Override
	public int getIntrinsicWidth() {
		return this.movie != null ? this.movie.width() : (this.still != null ? this.still.getWidth() : 0);
	}
	@Override
	public int getIntrinsicHeight() {
		return this.movie != null ? this.movie.height() : (this.still != null ? this.still.getHeight() : 0);
	}
	@Override
	public void draw(Canvas canvas) {
		Rect bounds = this.getBounds();

		if(this.movie != null) {
			long now = SystemClock.uptimeMillis();
			if(this.start == 0) this.start = now;
			// Example: a duration of 1000 ms and 2350 ms since the first draw give frame time 350.
			// A zero-duration GIF stays at time 0.
			this.movie.setTime(this.isAnimated() ? (int)((now - this.start) % this.movie.duration()) : 0);

			canvas.save();
			canvas.translate(bounds.left, bounds.top);
			// Example: bounds of 200x100 over a 100x50 movie scale by 2 both ways.
			canvas.scale((float)bounds.width() / this.movie.width(), (float)bounds.height() / this.movie.height());
			this.movie.draw(canvas, 0, 0);
			canvas.restore();

			if(this.isAnimated()) {
				// Removing before posting keeps at most one step pending, however often draw runs.
				this.handler.removeCallbacks(this.step);
				this.handler.postDelayed(this.step, FRAME_DELAY);
			}
		} else if(this.still != null) {
			canvas.drawBitmap(this.still, null, bounds, null);
		}
	}
	@Override
	public void setAlpha(int alpha) { }
	@Override
	public void setColorFilter(ColorFilter colorFilter) { }
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
