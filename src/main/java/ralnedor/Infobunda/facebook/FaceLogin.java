/*
 * Writes Facebook-related diagnostics to the verbose log under tag "FaceLogin".
 */
package ralnedor.Infobunda.facebook;

import android.util.Log;

public class FaceLogin
{
    public static void onuit(String text)
    {
        Log.v("FaceLogin", text);
    }
}
