/*
 * Runnable that raises BaseScreen.ingetbanners, builds a Global.getBanners request, then on the UI
 * thread stores its data in Global.banners when connect is set.
 */
package ralnedor.Infobunda.support;

import android.app.Activity;

final class BannerLoader implements Runnable {
	
	final Activity activity;
	
	BannerLoader(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		BaseScreen.ingetbanners = true;
		final Global.getBanners getter = new Global.getBanners(activity);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!getter.connect) {
					BaseScreen.ingetbanners = false;
				} else {
					try {
						Global.banners = (getter).getData();
					} catch (Exception e) { }
				}
			}
		});
		// The flag is cleared here whether or not the posted UI task has run yet.
		BaseScreen.ingetbanners = false;
	}

}
