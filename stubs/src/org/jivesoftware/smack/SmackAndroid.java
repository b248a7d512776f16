// Stand-in for asmack's SmackAndroid, an Android-only class beside Smack 3.2.1: on the JVM Smack needs no set-up, but its
// debugger: asmack's writes the XMPP traffic to the log, desktop Smack's default is a Swing window (no display here).
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
	private static final SmackAndroid instance = new SmackAndroid();

	public static SmackAndroid init(Context context) {
		System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
		return instance;
	}
}
