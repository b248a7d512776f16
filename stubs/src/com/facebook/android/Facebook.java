// Stand-in for the Facebook SDK sign-in service (sign-in services are not rebuilt): it signs in one member at once, or
// lets that member refuse, answers Graph "me" for that member and completes dialogs and feed posts.
// The member is a setting: system properties facebook.member.id, facebook.member.name, facebook.member.picture,
// facebook.member.refuse (true = the member refuses the sign-in).
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	public static final int FORCE_DIALOG_AUTH = -1;

	private static int posts = 0;

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	public interface ServiceListener {
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	static String member(String key, String def) {
		return System.getProperty("facebook.member." + key, def);
	}

	/**
	 * Unlike the SDK, which opens a login flow, this stub answers the listener at once on the
	 * calling thread and ignores activity, permissions and activityCode.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		if (Boolean.parseBoolean(member("refuse", "false"))) {
			listener.onCancel();
			return;
		}
		accessToken = "standin-" + member("id", "100000000000001");
		accessExpires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(60L * 24 * 3600));
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// authorize completes at once, so no result is ever pending here
	}

	/**
	 * Unlike the SDK, which sends the call over HTTP to the Graph API, this stub builds the JSON
	 * reply locally and ignores parameters.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) {
		JSONObject json = new JSONObject();
		try {
			if (!isSessionValid())
				json.put("error", new JSONObject().put("type", "OAuthException").put("message", "An active access token must be used"));
			else if (graphPath.equals("me"))
				json.put("id", member("id", "100000000000001")).put("name", member("name", "Bunda Infobunda"))
						.put("picture", new JSONObject().put("data", new JSONObject().put("url", member("picture", "http://www.momnet.example/members/image/no.jpg"))));
			else if (graphPath.equals("me/feed") && httpMethod.equals("POST"))
				json.put("id", member("id", "100000000000001") + "_" + (++posts));
			else
				json.put("error", new JSONObject().put("type", "OAuthException").put("message", "Unknown path components: " + graphPath));
		} catch (JSONException e) {
		}
		return json.toString();
	}

	/**
	 * Unlike the SDK, this stub shows no dialog and completes the listener at once.
	 */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Bundle values = new Bundle();
		if (action.equals("feed"))
			values.putString("post_id", member("id", "100000000000001") + "_" + (++posts));
		else
			values.putString("request", String.valueOf(++posts));
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener serviceListener) {
		return false;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String getAppId() {
		return appId;
	}
}
