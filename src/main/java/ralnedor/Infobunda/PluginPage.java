/*
 * Shows a banner's link in a BundaWebView, titled from the Global.bannerData passed as the "data"
 * extra, which must be present.
 */
package ralnedor.Infobunda;

import android.app.Activity;

import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.views.BundaWebView;

public class PluginPage extends BaseScreen {

	@Override
	protected Activity onCreated() {
		Global.bannerData data = (Global.bannerData) getIntent().getSerializableExtra("data");
		setTitle(data.title);
		BundaWebView web = new BundaWebView(this);
		addContentView(web);
		web.loadUrl(data.link);
		return this;
	}
}
