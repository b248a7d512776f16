/*
 * Shows Facebook's Like button plugin for one URL inside a WebView. Callers set an app key and a
 * URL, then call load, which applies a token saved in the default SharedPreferences and loads the
 * plugin page. A touch without a valid session starts a forced-dialog login and is not passed to
 * the page. After a successful login the token is saved, the page reloads and WebViewClient clicks
 * the button when loading ends, so one tap completes the like. The initializing flag blocks
 * further logins while one is running.
 */
package ralnedor.Infobunda.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.net.URLEncoder;

public class  Like  extends WebView {

    private Facebook facebook = null;
    private String uri = "";
    /**
     * True from the start of a login until its callback or the next window focus change.
     */
    private boolean initializing = false;
    private WebViewClient client = new WebViewClient();
    private Activity activity = null;
    
    /**
     * The WebView gets the application context, but the given context must be an Activity or
     * initialize throws.
     */
    public Like(Context context)
    {
        super(context.getApplicationContext());
        initialize(context);
    }
    
    public Like(Context context, AttributeSet attrs)
    {
        super(context.getApplicationContext(), attrs);
        initialize(context);
    }
    
    public Like(Context context, AttributeSet attrs, int defStyle)
    {
        super(context.getApplicationContext(), attrs, defStyle);
        initialize(context);
    }
    
    /**
     * Creates the SDK object that load and onTouchEvent use; load does nothing until this is set.
     */
    public Like setApplicationKey(String applicationKey) {
        this.facebook = new Facebook(applicationKey);
        return this;
    }
    
    public Like setUriToLike(String uri) {
        this.uri = uri;
        return this;
    }
    
    public void load() {
        // Nothing loads without a key or with an empty URL.
        if (this.facebook != null && this.uri.length() > 0) {
            
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
            String  access_token  = preferences.getString("access_token", null); 
            // 0 means no expiry was saved, so the SDK's value is left as it is.
            long    expires       = preferences.getLong("access_expires", 0);
            
            if (access_token != null) {
                this.facebook.setAccessToken(access_token);
            }
            
            if (expires != 0) {
                this.facebook.setAccessExpires(expires);
            }
            
            this.loadForLikeUrl();
        }
    }

    @SuppressWarnings("deprecation")
    private void initialize(Context context) throws IllegalArgumentException
    {
        if (context == null || !(context instanceof Activity)) {
            throw new IllegalArgumentException("You must use Activity as FacebookLike context");
        } else {
            this.activity = (Activity) context;
        }
        
        // Transparent background, JavaScript for the plugin page, focusable but not focusable in
        // touch mode, and the package's own client so its click-after-load can be armed.
        this.setBackgroundColor(0);
        this.getSettings().setJavaScriptEnabled(true);
        this.setFocusable(true);
        this.setFocusableInTouchMode(false);
        this.setWebViewClient(this.client);
    }
    
    private void loadForLikeUrl() {
        // Only href comes from the caller and it is URL-encoded; the other parameters are fixed.
        this.loadUrl("https://www.facebook.com/plugins/like.php?" +
                     "api_key=" + this.facebook.getAppId() +
                     "&extended_social_context=false" +
                     "&font=arial" +
                     "&layout=button_count" +
                     "&locale=en_US" +
                     "&node_type=link" +
                     "&sdk=joey" +
                     "&send=false" +
                     "&show_faces=false" +
                     "&width=450" +
                     "&href=" + URLEncoder.encode(this.uri));
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining or losing focus, for example when the login dialog closes, clears the flag so
        // a later touch can start a login again.
        this.initializing = false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Touches are passed to the page only with a valid session. Otherwise the method returns
        // false, whether it is starting a login or one is already running.
        if (!this.initializing) {
            if (!this.facebook.isSessionValid()) {
                this.initializing = true;
                this.facebook.authorize(this.activity, new String[]{}, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
                    
                    @Override
                    public void onFacebookError(FacebookError e) {
                        Like.this.initializing = false;
                    }
                    
                    @Override
                    public void onError(DialogError e) {
                        Like.this.initializing = false;
                    }
                    
                    @Override
                    public void onCancel() {
                        Like.this.initializing = false;
                    }
                    
                    @Override
                    public void onComplete(Bundle values) {
                        // Saved under the same keys that load reads, so later views start with
                        // this token.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Like.this.activity).edit();
                        editor.putString("access_token", Like.this.facebook.getAccessToken());
                        editor.putLong("access_expires", Like.this.facebook.getAccessExpires());
                        editor.commit();
                        // Armed before the reload so that reload's onPageFinished sends the click.
                        Like.this.client.setClickAfterLoad(true);
                        Like.this.loadForLikeUrl();
                        Like.this.initializing = false;
                    }
                });
            } else {
                return super.onTouchEvent(ev);
            }
        }
        return false;
    }
    
}
