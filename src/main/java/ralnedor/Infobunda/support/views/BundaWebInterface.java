/*
 * Exposes two methods that page JavaScript can call through @JavascriptInterface: one shows a
 * short toast with the given text, the other opens the clubInfobunda activity from the stored
 * context.
 */
package ralnedor.Infobunda.support.views;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import ralnedor.Infobunda.clubInfobunda;

public class BundaWebInterface  {
	Context mContext;
	
	BundaWebInterface(Context c) {
    	mContext = c;
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(mContext,toast, Toast.LENGTH_SHORT).show();
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void club() {
		Intent intent = new Intent(mContext, clubInfobunda.class);
		mContext.startActivity(intent);
	}
}
