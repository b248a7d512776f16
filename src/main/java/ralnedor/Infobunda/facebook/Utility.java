/*
 * Static holders shared by FBLogin for the Facebook session, its async runner and a uid.
 */
package ralnedor.Infobunda.facebook;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

public class Utility
{
    public static Facebook mFacebook;
    public static AsyncFacebookRunner mAsyncRunner;
    public static String userUID = null;
}
