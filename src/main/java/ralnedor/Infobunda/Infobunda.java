package ralnedor.Infobunda;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import elvolia.lib.baseactivity.TrackedTabsHost;

/**
 * A tab host whose three tabs all load Infobunda_all. Only the tag, label and flags differ between
 * them.
 */
public class Infobunda extends TrackedTabsHost {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TabHost tabHost = getTabHost();

		/** TabSpec used to create a new tab. By using TabSpec only we can able to setContent to the tab.
		 * By using TabSpec setIndicator() we can set name to tab. */
		TabHost.TabSpec firstTabSpec = tabHost.newTabSpec("All");

		/** TabSpec setIndicator() is used to set name for the tab. */
		/** TabSpec setContent() is used to set content for a particular tab. */
		firstTabSpec.setIndicator("list").setContent(new Intent(this, Infobunda_all.class));
		tabHost.addTab(firstTabSpec);

		TabHost.TabSpec secondTabSpec = tabHost.newTabSpec("I am Pregnant");
		secondTabSpec.setIndicator("photo list").setContent(new Intent(Infobunda.this, Infobunda_all.class));
		tabHost.addTab(secondTabSpec);

		TabHost.TabSpec thirdTabSpec = tabHost.newTabSpec("I have a baby");
		// CLEAR_TOP finishes any activities above an existing Infobunda_all in the task before
		// showing it.
		thirdTabSpec.setIndicator("destroy").setContent(new Intent(this, Infobunda_all.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(thirdTabSpec);
	}
}
