/*
 * Callback contract through which FacebookConnect sends messages and login results and gets its
 * host activity.
 */
package ralnedor.Infobunda.facebook;

import android.app.Activity;

public interface Ifacebook
{
    void FBmessage ( String message);
    void FBreturn (boolean loggedin, String name, String picurl);
    Activity FBgetActivity();
}
