package ralnedor.Infobunda.facebook;

import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    private boolean click = false;
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean res;
        // about:blank is left to the WebView; any other URL is loaded here and reported as
        // handled.
        if (url.equals("about:blank")) {
            res = false;
        } else {
            view.loadUrl(url);
            res = true;
        }
        return res;
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (this.click) {
            // Disarmed before the click is injected, so pages the click loads do not click again.
            this.click = false;
            view.loadUrl("javascript:var evt = document.createEvent('MouseEvents'); "+
                         "evt.initMouseEvent('click');"+
                         "document.getElementsByTagName(document.getElementsByTagName('A').length > 0 ? 'A' : 'I').item(0).dispatchEvent(evt);");
        }
    }
    
    public void setClickAfterLoad(boolean click) {
        this.click = click;
    }

}
