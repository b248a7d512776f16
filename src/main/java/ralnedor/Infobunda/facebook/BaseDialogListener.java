/*
 * Default Facebook dialog listener: both error kinds are logged under tag "Facebook" and cancel is
 * ignored, so subclasses supply only onComplete.
 */
package ralnedor.Infobunda.facebook;

import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public abstract class BaseDialogListener implements Facebook.DialogListener
{
    public void onFacebookError(FacebookError e)
    {
        Log.e("Facebook", e.getMessage());
    }

    public void onError(DialogError e)
    {
        Log.e("Facebook", e.getMessage());
    }

    public void onCancel()
    {
    }
}
