/*
 * A WebView with JavaScript turned on that registers a BundaWebInterface under the name Bunda, so
 * page scripts can call its methods.
 */
package ralnedor.Infobunda.support.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class BundaWebView extends WebView {

	public BundaWebView(Context context) {
		super(context);

		this.getSettings().setJavaScriptEnabled(true);
		this.addJavascriptInterface(new BundaWebInterface(context), "Bunda");
	}

}
