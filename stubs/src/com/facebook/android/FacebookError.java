// Stand-in for the Facebook SDK sign-in service: an error Facebook answered.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
