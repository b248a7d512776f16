// Stand-in for asmack's SmackAndroid, an Android-only class beside Smack 3.2.1: on the JVM Smack needs no set-up.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
	private static final SmackAndroid instance = new SmackAndroid();

	public static SmackAndroid init(Context context) {
		return instance;
	}
}
