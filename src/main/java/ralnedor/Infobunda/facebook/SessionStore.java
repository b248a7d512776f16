/*
 * Stores a Facebook access token and its expiry in the default shared preferences, and restores
 * them into a session.
 */
package ralnedor.Infobunda.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.android.Facebook;

public class SessionStore
{
    // the same keys support.views.fb.Like keeps its session under
    public static boolean save(Facebook session, Context c)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putString("access_token", session.getAccessToken());
        editor.putLong("access_expires", session.getAccessExpires());
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static boolean restore(Facebook session, Context c)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        // Missing values restore as a null token and expiry 0; the result is whatever
        // isSessionValid then reports.
        session.setAccessToken(preferences.getString("access_token", null));
        session.setAccessExpires(preferences.getLong("access_expires", 0));
        return session.isSessionValid();
    }
}
