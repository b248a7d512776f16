/*
 * Menu of four items that call BackendServer.updatePush with two flags. Each item's listener comes
 * from update. The listener runs the call on a new thread, so the UI does not wait and shows no
 * result here.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ralnedor.Infobunda.bankend.BackendServer;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.views.MenuGroups;

public class Newsletter extends BaseScreen {
	private Newsletter me;

	@Override
	protected Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		View binder = addContentView(R.layout.new_ring_binder);
		View titleBox = binder.findViewById(R.id.binderTitleBox);
		((TextView) titleBox.findViewById(R.id.binderTitle)).setText("Newsletter");
		titleBox.setVisibility(View.VISIBLE);
		ViewGroup mainMenu = (ViewGroup) binder.findViewById(R.id.content_menu);

		// the weekly pregnancy and baby notices, subscribed and unsubscribed at the backend
		MenuGroups menuGroups = new MenuGroups(activity, mainMenu);
		// From the labels: the first flag is true for the pregnancy items and false for the baby
		// items, and the second is true for the stop items.
		menuGroups.addItem(R.drawable.club_hamil, "Langganan Kehamilan", update(true, false));
		menuGroups.addItem(R.drawable.club_hamil, "Berhenti Kehamilan", update(true, true));
		menuGroups.addItem(R.drawable.club_anak, "Langganan Bayi", update(false, false));
		menuGroups.addItem(R.drawable.club_anak, "Berhenti Bayi", update(false, true));
		mainMenu.addView(menuGroups);
		return me;
	}

	private View.OnClickListener update(final boolean pregnant, final boolean removepush) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						// Any outcome or failure of updatePush stays on this worker thread and is
						// not reported to the user.
						BackendServer.updatePush(me, pregnant, removepush);
					}
				}).start();
			}
		};
	}
}
