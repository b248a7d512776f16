// Stand-in for Fabric (Crashlytics' host library), which no registry here serves: it keeps the kits it was given and does nothing more.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	public static Object[] kits = new Object[0];

	public static void with(Context context, Object... kits) {
		Fabric.kits = kits;
	}
}
