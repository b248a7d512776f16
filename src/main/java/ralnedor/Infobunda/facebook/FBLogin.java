/*
 * Single shared entry point to the Facebook SDK. getUID answers with a member's Facebook id
 * through a one-shot Callback, either at once from a stored uid or after starting a
 * FacebookConnect login with this object as its Ifacebook. FBreturn, the Ifacebook result hook,
 * saves the session. While Global.login is false, it also loads the member's global profile into
 * Global before answering. Invite and the PostFeed overloads build parameter bundles and send them
 * either through an SDK dialog on the UI thread or as an asynchronous Graph request, after session
 * lazily creates the shared objects in Utility.
 */
package ralnedor.Infobunda.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FBLogin implements Ifacebook
{
    /**
     * Created on the first getinstance call and kept from then on.
     */
    private static FBLogin instance = null;

    private Activity activity = null;
    /**
     * Held from getUID until FBreturn uses it; only the latest caller is remembered.
     */
    private Callback callback = null;

    public interface Callback
    {
        void onResult(FBLogin fbLogin, String facebookId);
    }

    public static FBLogin getinstance()
    {
        if (instance == null)
            instance = new FBLogin();
        return instance;
    }

    // answers the member's facebook id, signing the member in first when needed; null when the member refused
    public void getUID(Activity activity, Callback callback)
    {
        this.activity = activity;
        this.callback = callback;
        // A non-empty stored uid skips the login and answers through FBreturn at once.
        if (FacebookConnect.getuid(activity).compareTo("") != 0)
            FBreturn(true, "", "");
        else
        {
            // Clearing the flag forces FBreturn to reload the global profile after this new login.
            Global.login = false;
            new FacebookConnect(this, false);
        }
    }

    public void getFacebookInformation()
    {
        FacebookConnect.getuserid(Global._global);
    }

    public Activity FBgetActivity()
    {
        return activity;
    }

    public void FBmessage(String message)
    {
        FaceLogin.onuit(message);
    }

    public void FBreturn(boolean loggedin, String name, String picurl)
    {
        // The callback is taken and cleared first, so each getUID is answered at most once and any
        // later FBreturn calls are ignored.
        final Callback c = callback;
        callback = null;
        if (c == null)
            return;
        final String uid = FacebookConnect.getuid(activity);
        // Not logged in, or no uid: the answer is null.
        if (!loggedin || uid.compareTo("") == 0)
        {
            c.onResult(this, null);
            return;
        }
        FacebookConnect.getuserid(activity);
        // Only a valid session is saved, which lets a later session() restore it.
        if (Utility.mFacebook != null && Utility.mFacebook.isSessionValid())
            SessionStore.save(Utility.mFacebook, activity);
        // The profile is already loaded, so the uid is answered without another request.
        if (Global.login)
        {
            c.onResult(this, uid);
            return;
        }
        JSONRequest request = new JSONRequest(activity, "http://www.parentapp.example/api/getglobal.php")
        {
            protected void result(JSONObject data) throws JSONException
            {
                // Every Global field is filled and login is set before the callback, so the caller
                // sees a complete profile.
                Global.UserName = data.getString("username");
                Global.premium = data.getInt("premium") == 1;
                Global.premiumActive = data.getString("premium_active");
                Global.activeUntil = data.getString("active_until");
                Global.appointmentLeft = data.getInt("appointment_left");
                Global.ChatUser = data.getString("chat_user");
                Global.ChatPassword = data.getString("chat_password");
                Global.login = true;
                c.onResult(FBLogin.this, uid);
            }

            protected void error(String message)
            {
                // A failed request is logged and answered with null.
                FaceLogin.onuit("getglobal " + message);
                c.onResult(FBLogin.this, null);
            }

            protected void beforeLoad() {}
        };
        request.addPost("userid", Global.userID);
        request.connect();
    }

    private static void session(Context c)
    {
        // The objects are built and the saved token restored only once, so later calls keep the
        // live session. The runner is created in the same step, and feed relies on it.
        if (Utility.mFacebook == null)
        {
            Utility.mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
            Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
            SessionStore.restore(Utility.mFacebook, c);
        }
    }

    private void dialog(final Activity activity, final String action, final Bundle params, final Facebook.DialogListener listener, final String done)
    {
        session(activity);
        // SDK dialogs show UI, so they are opened on the UI thread whichever thread calls.
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Without a listener, a default one toasts the done text on completion; errors are
                // only logged by BaseDialogListener.
                Utility.mFacebook.dialog(activity, action, params, listener != null ? listener : new BaseDialogListener()
                {
                    public void onComplete(Bundle values)
                    {
                        Toast.makeText(activity, done, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void Invite(Activity activity, String message)
    {
        Bundle params = new Bundle();
        params.putString("message", message);
        dialog(activity, "apprequests", params, null, "Permintaan aplikasi terkirim");
    }

    public void PostFeed(Activity activity, String text, String link)
    {
        // Same as the full form, with an empty picture.
        PostFeed(activity, text, link, "");
    }

    public void PostFeed(Activity activity, String text, String link, String picture)
    {
        Bundle params = new Bundle();
        params.putString("message", text);
        params.putString("link", link);
        params.putString("picture", picture);
        feed(activity, params);
    }

    // dialog: the member sees and confirms the post; else it is posted at once
    public void PostFeed(Activity activity, Facebook.DialogListener listener, String name, String description, String link, String picture, boolean dialog)
    {
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("description", description);
        params.putString("link", link);
        params.putString("picture", picture);
        if (dialog)
            dialog(activity, "feed", params, listener, "Posting di wall berhasil");
        else
            feed(activity, params);
    }

    private void feed(Activity activity, Bundle params)
    {
        session(activity);
        // BaseRequestListener is an inner class of FacebookConnect, so a FacebookConnect instance
        // is built to host it. The response is only logged.
        Utility.mAsyncRunner.request("me/feed", params, "POST", new FacebookConnect().new BaseRequestListener()
        {
            public void onComplete(String response, Object state)
            {
                FaceLogin.onuit("feed " + response);
            }
        }, null);
    }
}
