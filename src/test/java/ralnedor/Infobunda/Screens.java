package ralnedor.Infobunda;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

// Test support: runs the main looper while the app's background threads work, and reads what a screen shows.
public class Screens {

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

	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	/** Taps the row or button that shows exactly this text (its nearest clickable view). */
	public static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) throw new AssertionError("not shown: " + text);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
	}

	/** Starts the screen the last tap on that one asked for (it must be of that class). */
	public static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> screen) {
		android.content.Intent i = shadowOf(from).getNextStartedActivity();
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

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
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
