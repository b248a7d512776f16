/*
 * Connects one screen to Facebook through the older Facebook Android SDK. Construction restores a
 * stored session, then either starts a login or, if the session is already valid, requests the
 * user's id, name and picture. The request result is parsed, saved by setuid into the Basedb key
 * store and posted to a profile endpoint, then reported to the Ifacebook callback through FBreturn
 * on the handler's thread. State is shared through static Utility fields (the Facebook and async
 * runner objects and the user id), Global fields and the keys facebookuid, facebookpicurl,
 * facebookname and userid. The host activity must forward activity results to DoActivityResult for
 * a login to finish. The indialog flag keeps posttofeed and invitefriends(String) to one open
 * dialog at a time.
 */
package ralnedor.Infobunda.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import ralnedor.Infobunda.bankend.MyFirebaseInstanceIDService;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.Global;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

import elvolia.lib.datatransport.httpget;
import elvolia.lib.localdata.Basedb;

public class FacebookConnect implements Appconfig
{
private Activity me;
/**
 * Bound to the constructing thread's Looper, so that thread must have one; the async request
 * listener posts through it so FBreturn runs there.
 */
private Handler mHandler;
private Ifacebook caller;

    /**
     * Copied from the constructor's help flag; enables the toast in showtoast.
     */
    private boolean showtoast = false;
    /**
     * Set when posttofeed or invitefriends(String) opens a dialog; each UpdateStatusListener
     * outcome clears it, and until then further calls are ignored.
     */
    private boolean indialog = false;

    private Activity activity = null;

    /**
     * Sets no fields, so methods that use caller, me or mHandler need one of the other
     * constructors; the static helpers work either way.
     */
    public FacebookConnect ()
    {

    }

    public FacebookConnect (Activity activity, Ifacebook c, boolean help)
    {
        initialize(activity,c,help);
    }

    public FacebookConnect (Ifacebook c, boolean help)
    {
        initialize( null, c,help);
    }

    /**
     * caller must be assigned before me, because me comes from c.FBgetActivity(), so c must not be
     * null. Each call replaces the static Utility SDK objects and adds another auth listener and
     * another logout listener to SessionEvents.
     */
    private void initialize(Activity activity, Ifacebook c, boolean help)
    {
        this.activity = activity;
        showtoast = help;

        caller = c;
        me=c.FBgetActivity();
        mHandler = new Handler();
        Utility.mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);

                String[] mPermissions = new String[] {"user_photos", "user_location", "user_birthday",
"user_likes", "publish_actions", "user_actions.music", "user_actions.news", "user_actions.video", "user_games_activity"};

                // Restoring first lets a stored token make isSessionValid true, which skips the
                // login dialog.
                SessionStore.restore(Utility.mFacebook, me);
                // Registered before authorize runs, so the onLoginSuccess fired by
                // LoginDialogListener reaches this listener, which then fetches the user data.
                SessionEvents.addAuthListener(new FbAPIsAuthListener());
                SessionEvents.addLogoutListener(new FbAPIsLogoutListener());

                if (!Utility.mFacebook.isSessionValid()) {
                    // Request code 0; the activity result carrying this code has to reach
                    // DoActivityResult.
                    int mActivityCode = 0;
                    try {
                                  Utility.mFacebook.authorize(me, mPermissions , mActivityCode, new LoginDialogListener());
                    } catch (Exception e) {
                        // A failure to start the login gives the caller the message and then a
                        // failed FBreturn with an empty name and picture URL.
                        caller.FBmessage("error " + e.getMessage());
                        logincomplete(false,"","");
                    }
                } else {
                        requestUserData();
                }
    }

    /**
     * Success goes through SessionEvents so the auth listener drives the next step; error and
     * cancel report failure to the caller directly.
     */
    private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();
        }

        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
            logincomplete(false);
        }

        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
            logincomplete(false);
        }

        public void onCancel() {
            logincomplete(false);
            SessionEvents.onLoginError("Action Canceled");
        }
    }

    public class FbAPIsAuthListener implements SessionEvents.AuthListener {

        /**
         * Removes itself after its first outcome so later login events do not trigger it again.
         */
        public void onAuthSucceed() {
            requestUserData();
            SessionEvents.removeAuthListener(this);
         }

        public void onAuthFail(String error) {
            showtoast("Gagal Login",false);
            SessionEvents.removeAuthListener(this);
            logincomplete(false);

        }
    }

    public class FbAPIsLogoutListener implements SessionEvents.LogoutListener {
        public void onLogoutBegin() {
            
        }

        public void onLogoutFinish() {
            
        }
    }

    /**
     * Asynchronous Graph "me" request limited to name and picture; the parser also reads "id".
     * UserRequestListener handles the reply.
     */
    public void requestUserData() {
        Bundle params = new Bundle();
        params.putString("fields", "name, picture");
        Utility.mAsyncRunner.request("me", params, new UserRequestListener());
    }

     private void debugresult(String text)
     {
         Log.v("fb-title", text);
     }

    public class UserRequestListener extends BaseRequestListener {

        /**
         * Runs on the request's callback thread. A missing name or id throws JSONException and
         * reports failure. setuid, including its server call, finishes before the result is
         * posted.
         */
        public void onComplete(final String response, final Object state) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                // The picture field can be a plain string or an object; for
                // {"picture":{"data":{"url":"u"}}} optJSONObject is non-null and picURL becomes
                // "u", otherwise the string itself is used.
                final String picURL = jsonObject.optJSONObject("picture") == null ? jsonObject.getString("picture") : jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
                final String name = jsonObject.getString("name");
                Utility.userUID = jsonObject.getString("id");
                FacebookConnect.setuid( Utility.userUID ,picURL, name, me);
                mHandler.post(new Runnable() {

                   @Override
                   public void run() {
                       try {
                           // Reads the nested URL again; when picture is a plain string this
                           // throws and the catch falls back to picURL, so both shapes report
                           // success.
                           JSONObject pic = jsonObject.getJSONObject("picture").getJSONObject("data");
                           logincomplete(true, name, pic.getString("url"));
                       } catch (Exception e) {
                           logincomplete(true, name, picURL);
                       }
                   }
               });
            } catch (JSONException e) {
                logincomplete(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Outcome messages for the dialog opened by invitefriends(); unlike UpdateStatusListener it
     * leaves indialog alone.
     */
    class AppRequestsListener extends BaseDialogListener {
        
        public void onComplete(Bundle values) {
        showtoast("Permintaan aplikasi terkirim",false);
        }
        
        public void onCancel() {
        showtoast ("Aplisaki batal terkirim",false);
        }
        
        public void onFacebookError(FacebookError e) {
        showtoast("Facebook error",false);
        }
        
        public void onError(DialogError e) {
        showtoast ("General error",false);
        }
        
    }

    /**
     * The message always goes to caller.FBmessage. When help is on, a fixed long toast is also
     * shown on the UI thread, and that toast's text is not the message.
     */
    private void showtoast(String message, boolean finish)
    {
        if (showtoast)
        {
            me.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(me, "Also visit portal.example!", Toast.LENGTH_LONG).show();
                }
            });
        }
        caller.FBmessage(message);
    }

    /**
     * force shows the toast even when help is off; the successful feed-post outcomes use this.
     */
    private void showtoast(String message, boolean finish,boolean force)
    {
        if (showtoast || force)
        {
            me.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(me, "Also visit portal.example!", Toast.LENGTH_LONG).show();
                }
            });
        }
        caller.FBmessage(message);
    }

    private void logincomplete (boolean success)
    {
        logincomplete(success,"","");

    }

private void logincomplete (boolean success, String name, String picurl)
{
      caller.FBreturn ( success, name, picurl);
}

    /**
     * False when there is no valid session and also when Utility.mFacebook is null, since the
     * exception is swallowed.
     */
    public boolean amiloggedin()
    {
        boolean retval = false;
        try
        {
            if (Utility.mFacebook.isSessionValid())
                retval = true;
        }
        catch (Exception e)
        {

        }
        return retval;
    }


    /**
     * Opens the app-requests dialog without checking or setting indialog.
     */
    public void invitefriends()
    {
        Bundle params = new Bundle();
        params.putString("message", "Infobunda for Android");
        Utility.mFacebook.dialog(me, "apprequests", params, new AppRequestsListener());
    }

    /**
     * Each transport or API error is logged and turned into a failed login through loginfailed.
     */
    public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

        public void onFacebookError(FacebookError e, final Object state) {
            Log.e("Facebook", e.getMessage());
            e.printStackTrace();
            loginfailed();
        }

        public void onFileNotFoundException(FileNotFoundException e, final Object state) {
            Log.e("Facebook", e.getMessage());
              e.printStackTrace();
            loginfailed();
        }

        public void onIOException(IOException e, final Object state) {
            Log.e("Facebook", e.getMessage());
             e.printStackTrace();
            loginfailed();
        }

        public void onMalformedURLException(MalformedURLException e, final Object state) {
            Log.e("Facebook", e.getMessage());
            e.printStackTrace();
            loginfailed();
        }
    }

    // a failed request: the caller (none for a feed post) gets a failed login
    private void loginfailed()
    {
        if (caller != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    logincomplete(false);
                }
            });
    }
/**
 * Clears indialog on every outcome so the next dialog can open. A returned post_id chooses the
 * success message, and its absence the other message; both force the toast. This listener also
 * serves invitefriends(String).
 */
public class UpdateStatusListener extends BaseDialogListener {

        public void onComplete(Bundle values) {

            final String postId = values.getString("post_id");
            if (postId != null) {
               indialog = false;
                showtoast("Posting di wall berhasil",false, true);
            }
            else
            {
                indialog = false;
                showtoast("Tidak tersedia posting di wall",false,true);
            }
        }

        public void onFacebookError(FacebookError error) {
            indialog = false;
            showtoast("Facebook error" + error,false);
        }

        public void onCancel() {
            indialog = false;
            showtoast("Batal", false);
        }

        public void onError(DialogError error) {
            indialog = false;
            // The base listener handles the remaining reporting.
            super.onError(error);
        }
    }


    /**
     * Link and image are encoded as query parameters of a redirect URL, for example "a b" becomes
     * "a%20b". The four-argument overload then uses that URL as both picture and link, with text
     * as the description, header as the name and subheader as the caption.
     */
    public void posttofeed (String picurl, String linkurl, String header, String subheader, String text)
    {
        String url = "http://www.portal.example/api/redir.php?url=" + Uri.encode(linkurl) + "&img=" + Uri.encode(picurl);
        posttofeed(text, url,header,subheader);
    }

public void posttofeed (String url, String header, String text)
{
    // The header becomes the dialog's name, the text its description, and the caption is empty.
    posttofeed(text,url,header,"");
}


    private void posttowalltest()
    {

        String desc = "full text";
        String url="http://www.portal.example/api/redir.php?url=http://www.nu.nl&img=http://www.portal.example/templates/ibver2/images/logo.gif";
        String header = "header";
        String text = "subheader";

        posttofeed(desc, url, header, text);
    }

    public void posttofeed (String description, String picurl, String app_action,
                            String caption) {
        // The picture URL is passed on as the link as well.
        posttofeed(description, picurl, app_action, caption, picurl, "");
    }

    public void posttofeed (String description, String picurl, String app_action,
            String caption, String link, String name) {
        // While a dialog is open, calls are dropped, not queued; app_action fills the "name"
        // field.
        if (!indialog)
        {
            indialog = true;
            Bundle params = new Bundle();
            params.putString("name", app_action);
            params.putString("caption", caption);
            params.putString("description", description);
            params.putString("picture", picurl);
            params.putString("link", link);
            Utility.mFacebook.dialog(me, "feed", params, new UpdateStatusListener());
        }
    }


    public void invitefriends(String message)
    {
              // Guarded like posttofeed, and its result goes to UpdateStatusListener, which clears
              // the flag.
              if (!indialog)
              {
                  indialog = true;
                  Bundle params = new Bundle();
                  params.putString("message", message);
                  Utility.mFacebook.dialog(me, "apprequests", params, new UpdateStatusListener());
              }
    }

public void DoActivityResult (int requestCode, int resultCode, Intent data)
{
    // Must be called from the host's onActivityResult; the SDK then finishes the login and calls
    // the LoginDialogListener.
    Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);

}

public void DoResume()
{
    // The null check covers a call before any constructor has created the static SDK object.
    if (Utility.mFacebook != null && Utility.mFacebook.isSessionValid()) {
        Utility.mFacebook.extendAccessTokenIfNeeded(me, null);
    }
}

    public static void setuid (String uid, String picurl, String name, Context c) {
        try {
            FaceLogin.onuit("start setuid");
            Basedb database;
            database = new Basedb(c);
            // The old uid is read before the new values are written. getuid returns "" while
            // Global.userID is 0, and it can also set Global.userID.
            String olduid = getuid(c);

            database.setByKey("facebookuid", uid);
            database.setByKey("facebookpicurl", picurl);
            database.setByKey("facebookname", name);

            database.close();
            FaceLogin.onuit("close db");
            // Push registration runs only for a changed, non-empty uid; for example, old "" and
            // new "123" registers it, and new "" never does.
            if (uid.compareTo(olduid) != 0 && uid.compareTo("") != 0)
                MyFirebaseInstanceIDService.setpushid(c);
        }
        catch (Exception e)
        {

        }
        // Runs even when the local writes above failed.
        FacebookConnect.saveuidtoserver(c);
    }

    public static void getuserid (Context c) {
        try {
                Basedb database;
                database = new Basedb(c);
                String userid = database.getByKey("userid");
            // A missing or non-numeric userid throws here and also skips the three loads below. A
            // value of 0 or below leaves Global.userID unchanged but still loads them.
            try {
                int nrID = Integer.parseInt(userid);
                if (nrID > 0)
                    Global.userID = nrID;

                Global.Facebookname = database.getByKey("facebookname");
                Global.Facebookpicurl = database.getByKey("facebookpicurl");
                Global.Facebookuid = database.getByKey("facebookuid");
            } catch (Exception e) {
            }

            database.close();
        } catch (Exception e)
        {
        }
    }

    /**
     * Blocking POST of the three stored values; the trimmed reply must be the numeric profile id.
     * Any failure in the request or the parse deletes facebookuid, so getuid then returns "" and
     * the next setuid counts the uid as new.
     */
    public static void saveuidtoserver(Context c) {
            Basedb database;
            // Created outside the try, so a Basedb failure reaches the caller.
            database = new Basedb(c);
        try {
            FaceLogin.onuit("start to server");
            httpget h = new httpget("https://www.portal.example/api/makeprof.php");
            h.addpost ("facebookuid",database.getByKey("facebookuid"));
            h.addpost ("facebookpicurl",database.getByKey("facebookpicurl"));
            h.addpost ("facebookname", database.getByKey("facebookname"));

                try
                {
                    FaceLogin.onuit("doit to server");
                    String res = (h.getit());
                    FaceLogin.onuit("res =" + res);
                    int userid = Integer.parseInt(res.trim());
                    if (userid > 0)
                    {
                        database.setByKey("userid", userid);
                        Global.userID = userid;
                    }
                    // Set whenever the reply parses, even to 0 or a negative number, which is not
                    // stored.
                    Global.sendittoserver = true;
                }
                catch (Exception e)
                {
                    database.delByKey("facebookuid");

                }
        }
        catch (Exception e)
        {
        }
        database.close();
    }

    /**
     * A stored uid counts only after a user id is known: with uid "42" but Global.userID still 0,
     * it returns "".
     */
    public static String getuid (Context c)
    {
        String retval = "";
        try {
            Basedb database;
            database = new Basedb(c);

            retval = database.getByKey("facebookuid");
            try {
                int userid = Integer.parseInt(database.getByKey("userid"));
                    Global.userID = userid;
            }
            catch (Exception e) {

            }
            database.close();
        }
        catch (Exception e)
        {
        }

        if (Global.userID == 0)
            retval = "";
        return retval;
    }

    public static String getname (Context c)
    {
        // Returns "" if the store cannot be read.
        String retval = "";
        try {
            Basedb database;
            database = new Basedb(c);

            retval = database.getByKey("facebookname");
            database.close();
        }
        catch (Exception e)
        {

        }
        return retval;
    }

    public static String getpicurl (Context c)
    {
        // Returns "" if the store cannot be read.
        String retval = "";
        try {
            Basedb database;
            database = new Basedb(c);

            retval = database.getByKey("facebookpicurl");
            database.close();
        }
        catch (Exception e)
        {

        }
        return retval;
    }

    /**
     * Removes only the uid; name, picture URL and userid stay stored.
     */
    public static void deluid(Context c)
    {
        try {
            Basedb database;
            database = new Basedb(c);
            database.delByKey("facebookuid");
            database.close();
        } catch (Exception e) {

        }
    }
}
