// Stand-in for the Facebook SDK sign-in service: runs a Graph request of the stand-in Facebook on its own thread.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	private final Facebook fb;

	public interface RequestListener {
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(String graphPath, Bundle parameters, RequestListener listener) {
		request(graphPath, parameters, "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod, final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				// This stub never calls the error callbacks, unlike the SDK, which reports request
				// exceptions through onIOException and the related methods.
				listener.onComplete(fb.request(graphPath, parameters, httpMethod), state);
			}
		}.start();
	}
}
