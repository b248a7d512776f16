package ralnedor.Infobunda.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.views.fb.Like;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import elvolia.lib.util.Statics;

public class Util {
	/**
	 * Caches keyed by URL. Soft references can be cleared by the garbage collector, so every hit
	 * must check get() for null. The maps are concurrent because the loaders run on their own
	 * threads.
	 */
	public static Map<String, SoftReference<Bitmap>> drawableBitmap = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	public static Map<String, SoftReference<byte[]>> drawableBytes = new ConcurrentHashMap<String, SoftReference<byte[]>>();

	// ---------- images

	public static abstract class getImageFromWeb {
		public getImageFromWeb(Context context, String url) {
			this(context, url, 0, 0);
		}

		/**
		 * On a cache hit, onResult runs at once on the caller's thread, before the constructor
		 * returns. A miss loads on a new thread.
		 */
		public getImageFromWeb(Context context, String url, int reqWidth, int reqHeight) {
			SoftReference<Bitmap> cached = drawableBitmap.get(url);
			if (cached != null && cached.get() != null) {
				onResult(cached.get());
			} else {
				new Thread(new ImageBitmapLoader(this, url, reqWidth, reqHeight, context)).start();
			}
		}

		protected abstract void onResult(Bitmap bitmap);
	}

	public static abstract class GetImageBytes {
		public GetImageBytes(Activity activity, String url) {
			SoftReference<byte[]> cached = drawableBytes.get(url);
			if (cached != null && cached.get() != null) {
				onResult(cached.get());
			} else {
				new Thread(new ImageBytesLoader(this, url, activity)).start();
			}
		}

		protected abstract void onResult(byte[] bytes);
	}

	// drops the entries the garbage collector has taken, or all of them
	public static void ClearCache(boolean all) {
		if (all) {
			drawableBitmap.clear();
			drawableBytes.clear();
			return;
		}
		// Only entries whose referent has been collected are removed. Removing through the
		// iterator is allowed on ConcurrentHashMap views.
		for (Iterator<SoftReference<Bitmap>> i = drawableBitmap.values().iterator(); i.hasNext();)
			if (i.next().get() == null) i.remove();
		for (Iterator<SoftReference<byte[]>> i = drawableBytes.values().iterator(); i.hasNext();)
			if (i.next().get() == null) i.remove();
	}

	/**
	 * Reads to the end of the stream and leaves it open.
	 */
	public static byte[] readBytes(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	public static Bitmap decodeSampledBitmapFromBytes(byte[] bytes, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, without decoding pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// The sample doubles while both halved sides still reach the request. For 4000x3000
			// with a request of 1000x700 the sample is 4, giving 1000x750; 8 would give 500x375.
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	// path as "res/drawable/name.png" or "name": a drawable of the app, else an asset
	public static Bitmap getBitmapFromPath(Context context, String path) {
		// "res/drawable/icon.png" gives the name "icon". A name starting with a dot is kept whole.
		// The asset fallback opens the full path as given.
		String name = path.substring(path.lastIndexOf('/') + 1);
		name = name.indexOf('.') > 0 ? name.substring(0, name.indexOf('.')) : name;
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (id != 0) return BitmapFactory.decodeResource(context.getResources(), id);
		try {
			InputStream is = context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	// ---------- views and messages

	public static float convertDpToPixel(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 160 dpi is the baseline, so 7 dp on a 480 dpi screen is 21 px.
		return dp * (metrics.densityDpi / 160f);
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void Loading(Context context, View container, String text) {
		LinearLayout box = new LinearLayout(context);
		box.setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) convertDpToPixel(context, 7);
		box.setPadding(padding, padding, padding, padding);
		ProgressBar bar = new ProgressBar(context);
		int size = (int) convertDpToPixel(context, 24);
		box.addView(bar, new LinearLayout.LayoutParams(size, size));
		TextView label = new TextView(context);
		label.setText(text);
		label.setPadding(padding, 0, 0, 0);
		box.addView(label);
		((ViewGroup) container).addView(box);
	}

	public static void setEmptyInfo(ViewGroup container, String text) {
		TextView info = new TextView(container.getContext());
		int padding = (int) convertDpToPixel(container.getContext(), 7);
		info.setPadding(padding, padding, padding, padding);
		info.setText(text);
		container.addView(info);
	}

	public static ProgressDialog Progress(Context context, String text) {
		return ProgressDialog.show(context, null, text, true, false);
	}

	public static void Toast(Context context, String text) {
		Toast(context, text, android.widget.Toast.LENGTH_LONG);
	}

	// also from the threads that made a request (BackendServer.updatePush): the toast is shown on the main thread
	public static void Toast(final Context context, final String text, final int duration) {
		// Off the main thread, the call reposts itself to the main looper and returns at once.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast(context, text, duration);
				}
			});
			return;
		}
		android.widget.Toast.makeText(context, text, duration).show();
	}

	public static void Log(String tag, String message) {
		Log(tag, message, false);
	}

	public static void Log(String tag, String message, boolean error) {
		// String.valueOf lets a null message print as "null".
		if (error) android.util.Log.e(tag, String.valueOf(message));
		else android.util.Log.d(tag, String.valueOf(message));
	}

	// shows the title box of a new_ring_binder block
	public static void setTitleBinder(View binder, String title) {
		binder.findViewById(R.id.binderTitleBox).setVisibility(View.VISIBLE);
		((TextView) binder.findViewById(R.id.binderTitle)).setText(title);
	}

	public static void setTitleBar(Activity activity, ActionBar bar) {
		if (bar == null) return;
		bar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.header));
	}

	public static void fbLikeInit(Like like, String url) {
		like.setApplicationKey("YOUR_FACEBOOK_APP_ID").setUriToLike(url).load();
	}

	// ---------- strings and dates

	// literal replace, find is no regex
	public static String replaceAll(String source, String find, String replace) {
		return source.replace(find, replace);
	}

	// literal split, delimiter is no regex
	public static String[] Split(String source, String delimiter) {
		return Statics.split(source, delimiter);
	}

	public static String niceDate(int unixtime) {
		// Age in seconds: under 60 is "baru saja", then minutes, hours and days up to a week; 7200
		// gives "2 jam yang lalu". A future time gives a negative count and also shows "baru
		// saja".
		long seconds = System.currentTimeMillis() / 1000 - unixtime;
		if (seconds < 60) return "baru saja";
		if (seconds < 3600) return (seconds / 60) + " menit yang lalu";
		if (seconds < 86400) return (seconds / 3600) + " jam yang lalu";
		if (seconds < 7 * 86400) return (seconds / 86400) + " hari yang lalu";
		Calendar c = Calendar.getInstance();
		// 1000L makes the product a long. In int arithmetic it would overflow for any time past
		// 2147483 seconds.
		c.setTimeInMillis(unixtime * 1000L);
		return c.get(Calendar.DAY_OF_MONTH) + " " + BaseScreen.bulans[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
	}

	public static String FullDate(int unixtime) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(unixtime * 1000L);
		// Locale.US keeps the digits of the time Latin on any device locale.
		return c.get(Calendar.DAY_OF_MONTH) + " " + BaseScreen.bulans[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR)
				+ new SimpleDateFormat(" HH:mm", Locale.US).format(c.getTime());
	}

	// "yyyy-mm-dd[ hh:mm:ss]" to "d Bulan yyyy", else the fallback
	public static String indoDate(String date, String fallback) {
		try {
			// Day "07" becomes 7 and month "03" becomes Maret; the year stays as text. A missing
			// or non-numeric part, or a month outside 1 to 12, gives the fallback.
			String[] dates = Split(Split(date, " ")[0], "-");
			return Integer.parseInt(dates[2]) + " " + BaseScreen.bulans[Integer.parseInt(dates[1]) - 1] + " " + dates[0];
		} catch (Exception e) {
			return fallback;
		}
	}

	public static String FormatCurrency(int value) {
		String digits = String.valueOf(Math.abs(value));
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			// A dot goes before each group of three digits counted from the right: 1234567 gives
			// "Rp 1.234.567,-" and -5000 gives "Rp -5.000,-".
			if (i > 0 && (digits.length() - i) % 3 == 0) result.append('.');
			result.append(digits.charAt(i));
		}
		return "Rp " + (value < 0 ? "-" : "") + result + ",-";
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	// kind is "prf" (member avatar) or "group"
	public static String urlImage(String kind, String file, int width) {
		// kind is added as a bare query parameter. width and file are inserted as given, without
		// URL encoding.
		return "http://www.momportal.example/lib/imageresize.php?width=" + width + "&" + kind + "&picture=" + file;
	}

	// ---------- device

	public static String getidentity(Context context) {
		return Statics.getidentity(context);
	}

	public static boolean isGoogleMapsInstalled(Context context) {
		try {
			// A missing package throws, and that is returned as false.
			context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// ---------- callbacks

	public static abstract class OnFileSelected {
		// bytes is null when the picture was removed
		protected abstract void fileSelected(byte[] bytes, String fileName);
	}

	// counts down once a second on the UI thread
	public static abstract class TimerCountDown {
		private final int total;
		private int left;
		private boolean running = false;
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable tick = new Runnable() {
			public void run() {
				// A tick still queued after stop does nothing.
				if (!running) return;
				left--;
				if (left <= 0) {
					left = 0;
					running = false;
				}
				// The count stops at 0. percent is the elapsed share: total 90 with 30 left gives
				// "00:30" and 66.7. A total of 0 gives 100, which avoids dividing by zero.
				onTick(left, String.format(Locale.US, "%02d:%02d", left / 60, left % 60), total > 0 ? (total - left) * 100.0 / total : 100);
				if (running) handler.postDelayed(this, 1000);
			}
		};

		public TimerCountDown(int seconds, boolean autostart) {
			total = seconds;
			left = seconds;
			if (autostart) start();
		}

		public void start() {
			// A repeated start is ignored, so ticks never double. A start after stop continues
			// from the seconds left. The first tick comes one second after start.
			if (running) return;
			running = true;
			handler.postDelayed(tick, 1000);
		}

		public void stop() {
			running = false;
			handler.removeCallbacks(tick);
		}

		protected abstract void onTick(int secondsLeft, String time, double percent);
	}
}
