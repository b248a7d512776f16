package ralnedor.Infobunda.admob;

import android.app.Activity;

// Stand-in: the AdMob ad service is not part of this build, so init shows no ads and accepts any activity (also null).
public class admobStuff {

	public static void init(Activity activity) {
	}
}
