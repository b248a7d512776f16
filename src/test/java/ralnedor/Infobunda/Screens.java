package ralnedor.Infobunda;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowContentResolver;

// Test support: runs the main looper while the app's background threads work, and reads what a screen shows.
public class Screens {

	/**
	 * Polls for up to 15 s. Each round first runs the main looper's posted work, then checks, then
	 * sleeps 20 ms so the app's real background threads can go on. A condition that is already
	 * true returns after one looper pass. A failing condition is rethrown wrapped, and a timeout
	 * throws AssertionError.
	 */
	public static void idleUntil(Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (done.call()) return;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Visible TextViews with non-empty text, one per line, in depth-first child order. A hidden
	 * view hides its whole subtree.
	 */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	/** What the screen's window shows. */
	public static String texts(android.app.Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** What the screen's window shows (as texts(a)). */
	public static String shown(android.app.Activity a) {
		return texts(a);
	}

	/** Taps the row or button that shows exactly this text (its nearest clickable view). */
	public static void tap(View root, String text) {
		View v = find(root, text, true);
		if (v == null) throw new AssertionError("not shown: " + text);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
	}

	/** The intent that screen starts, once it has started one. */
	public static android.content.Intent started(android.app.Activity a) {
		// peek leaves the intent queued, so the wait does not take it away. getNextStartedActivity
		// then takes it.
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Starts the screen the last tap on that one asked for (it must be of that class). */
	public static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> screen) {
		android.content.Intent i = shadowOf(from).getNextStartedActivity();
		// Fails when no screen was started or another class was.
		if (i == null || !screen.getName().equals(i.getComponent().getClassName())) throw new AssertionError("not started: " + screen);
		return org.robolectric.Robolectric.buildActivity(screen, i).setup().get();
	}

	/** The screen's window once it shows the text. */
	public static View shown(android.app.Activity a, String text) {
		View root = a.getWindow().getDecorView();
		idleUntil(() -> texts(root).contains(text));
		return root;
	}

	/** What the latest dialog shows, "" when none was shown. */
	public static String dialog() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d == null ? "" : texts(d.getWindow().getDecorView());
	}

	/** The view that shows exactly this text, hidden or not; null when none. */
	public static View find(View v, String text) {
		return find(v, text, false);
	}

	/** The phone's pictures (MediaStore), as the app's picture picker reads them: that one file. */
	public static void gallery(File f) {
		// Every query on the "media" authority returns this one-row cursor, whatever its uri or
		// selection.
		final MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID });
		c.addRow(new Object[] { f.getPath(), 1 });
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return c; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
	}

	private static View find(View v, String text, boolean shownOnly) {
		// With shownOnly, an INVISIBLE or GONE view hides its whole subtree. The first exact match
		// in depth-first order wins.
		if (shownOnly && v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text, shownOnly);
				if (f != null) return f;
			}
		return null;
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
	}
}
