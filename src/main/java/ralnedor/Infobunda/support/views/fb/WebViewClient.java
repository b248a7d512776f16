package ralnedor.Infobunda.support.views.fb;

import android.webkit.WebView;

/**
 * Keeps all navigation inside this WebView and can fire one simulated click after a page loads.
 */
public class WebViewClient extends android.webkit.WebViewClient {
	private boolean click = false;

	@Override
	public boolean shouldOverrideUrlLoading (WebView view, String url) {
		// Returning true after loadUrl keeps links in this view. about:blank is left to the
		// WebView.
		boolean intercepted = true;

		// Stay on "blank" page
		if (url.equals ("about:blank")) {
			intercepted = false;

		// Stay on FaceBook like plugin
		} else {
			view.loadUrl (url);
		}

		return intercepted;
	}

	@Override
	public void onPageFinished (WebView view, String url) {
		super.onPageFinished(view, url);

		if (click == true) {
			// Do click - like thumbs up button be pressed
			click = false;
			view.loadUrl ("javascript:var evt = document.createEvent('MouseEvents'); evt.initMouseEvent('click');document.getElementsByTagName(document.getElementsByTagName('A').length > 0 ? 'A' : 'I').item(0).dispatchEvent(evt);");
		} // if
	} // onPageFinished

	public void setClickAfterLoad (boolean click) {
		this.click = click;
	} // setClickAfterLoad
} // WebViewClient
