// Stand-in for asmack's AndroidConnectionConfiguration, an Android-only class beside Smack 3.2.1: Smack's own configuration.
package org.jivesoftware.smack;

public class AndroidConnectionConfiguration extends ConnectionConfiguration {
	public AndroidConnectionConfiguration(String host, int port) {
		super(host, port);
	}
}
