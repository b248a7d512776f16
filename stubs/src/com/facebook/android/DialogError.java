// Stand-in for the Facebook SDK sign-in service: a dialog failure.
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
