package ralnedor.Infobunda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

// The start command: Robolectric, as Android's host, runs the Application Global, the launcher Infobunda, and the
// content of its first tab as Android's TabHost would start it, against the backend stand-in; then prints the home screen.
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		backend.Server.start();
		// Infobunda is a TabHost screen; the home lives in its tabs.
		TabHost tabs = Robolectric.buildActivity(Infobunda.class).setup().get().getTabHost();
		// The home gets the current tab's own content intent, with the extras the TabHost would
		// pass.
		Intent tab = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		final Activity home = Robolectric.buildActivity(Infobunda_all.class, tab).setup().get();
		// No reset runs here. The real sleep lets background loads finish, then one looper pass
		// shows what they posted.
		Thread.sleep(2000);
		Screens.idleUntil(() -> true);
		System.out.println("=== Infobunda, tab \"" + tabs.getCurrentTabTag() + "\": " + home.getClass().getSimpleName() + " ===");
		System.out.print(Screens.texts(home.getWindow().getDecorView()));
		// RoboMenu fills the options menu without showing it, so each item's id and title can be
		// printed.
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		System.out.println("=== menu ===");
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			System.out.println(item.getItemId() + " " + item.getTitle());
		}
	}
}
