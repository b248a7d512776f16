/*
 * A WebView that displays the Facebook like-button plugin for one URI. It must be built with an
 * Activity context, or initialize throws. Callers set the app key and the URI, then call load,
 * which restores a stored token from default SharedPreferences before loading the plugin. A touch
 * without a valid session starts Facebook authorization instead of reaching the page. On success
 * the token is saved and the plugin is reloaded with the shared client told to click the button
 * once the page finishes.
 */
package ralnedor.Infobunda.support.views.fb;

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

public class Like extends WebView {
	private Facebook facebook = null;
	private String uri = "";
	private boolean initializing = false;
	private WebViewClient client = new WebViewClient();
	private Activity activity = null;

	public Like (Context context) {
		// The view is built on the application context, while initialize keeps the passed Activity
		// for preferences and authorization.
		super (context.getApplicationContext ());

		initialize (context);
	}

	public Like (Context context, AttributeSet attrs) {
		super (context.getApplicationContext (), attrs);

		initialize (context);
	}

	public Like (Context context, AttributeSet attrs, int defStyle) {
		super (context.getApplicationContext (), attrs, defStyle);

		initialize (context);
	}

	public Like setApplicationKey (String applicationKey) {
		facebook = new Facebook (applicationKey);

		return this;
	}

	public Like setUriToLike (String uri) {
		this.uri = uri;

		return this;
	}

	public void load () {
		// Does nothing until both the key and a non-empty URI have been set.
		if (facebook != null && uri.length () > 0) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences (activity);
			// These keys match the ones written in onComplete after a successful login.
			String access_token = preferences.getString ("access_token", null);
			long expires = preferences.getLong ("access_expires", 0);

			if (access_token != null) {
				facebook.setAccessToken (access_token);
			}

			if (expires != 0) {
				facebook.setAccessExpires (expires);
			}

			loadForLikeUrl ();
		}
	}

	private void initialize (Context context) throws IllegalArgumentException {
		if (context != null && context instanceof Activity) {
			activity = (Activity)context;

			// A color of 0 is fully transparent, so the host layout shows behind the plugin.
			setBackgroundColor (0);
			getSettings ().setJavaScriptEnabled (true);
			setFocusable (true);
			setFocusableInTouchMode (false);
			// This same client instance is told to click after load in onComplete, which is why it
			// is kept in a field.
			setWebViewClient (client);

		} else {
			throw new IllegalArgumentException ("You must use Activity as FacebookLike context");
		}
	}

	private void loadForLikeUrl () {
		// The liked URI is URL-encoded so its own '&' or '?' characters stay inside the href
		// parameter.
		loadUrl ("http://www.facebook.com/plugins/like.php?api_key=" + facebook.getAppId () + "&extended_social_context=false&font=arial&layout=button_count&locale=en_US&node_type=link&sdk=joey&send=false&show_faces=false&width=450&href=" + URLEncoder.encode (uri));
	}

	@Override
	public void onWindowFocusChanged (boolean hasWindowFocus) {
		super.onWindowFocusChanged (hasWindowFocus);

		// A focus change, such as the authorization dialog closing, clears the flag so touches are
		// accepted again.
		initializing = false;
	}

	@Override
	public boolean onTouchEvent (MotionEvent ev) {
		boolean handled = false;

		// While authorization is in progress, touches are dropped and false is returned.
		if (initializing == false) {
			if (facebook.isSessionValid() == false) {
				initializing = true;

				// No extra permissions are requested, and the dialog form of login is forced.
				facebook.authorize (activity, new String []{ }, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
					@Override
					public void onComplete(Bundle values) {
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences (activity).edit ();
						editor.putString ("access_token", facebook.getAccessToken());
						editor.putLong ("access_expires", facebook.getAccessExpires());
						editor.commit ();

						// After this reload, onPageFinished dispatches a click on the first link
						// or icon, so the tap that triggered login still counts as a like.
						client.setClickAfterLoad (true);
						loadForLikeUrl ();

						initializing = false;
					}

					@Override
					public void onFacebookError(FacebookError e) {
						initializing = false;
					}

					@Override
					public void onError(DialogError e) {
						initializing = false;
					}

					@Override
					public void onCancel() {
						initializing = false;
					}
				});

			} else {
				handled = super.onTouchEvent(ev);
			}
		}

		return handled;
	}
}
