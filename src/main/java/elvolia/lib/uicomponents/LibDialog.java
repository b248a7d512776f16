/*
 * Static helpers for user feedback: an info alert, a progress dialog and toasts. Only one progress
 * dialog is tracked, in a static field: loading replaces the reference, and loadingOff dismisses
 * only the referenced dialog and only while it is showing. Calls to loading and loadingOff should
 * therefore be paired.
 */
package elvolia.lib.uicomponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * This class has all kinds of dialogs
 * 
 * 
 */

public class LibDialog {

	private static ProgressDialog dialog;

	// informs the user with a short sentence
	public static void inform(String sentence, Activity activity) {
		try {
			// Skips the alert while the activity is finishing, because showing a dialog on a
			// closing window can fail.
			if (!activity.isFinishing()) {
				if (sentence != null) {

					new AlertDialog.Builder(activity)
							.setTitle("info")
							.setMessage(sentence)
							.setPositiveButton(android.R.string.ok, null)
							.show();
					// Also echoes the message to standard output.
					System.out.println(sentence);
				}
			}
		} catch (Exception e) {
		}
	}

		// informs the user there is a problem connecting to the internet
	public static void notconnected(Activity activity) {

		if (!activity.isFinishing()) {
			inform("Could not connect with the internet.", activity);
		}
	}


	public static void loading(Activity activity) {
		
		loading(activity, "Loading. Please wait...");
	}

	public static void loading(Activity activity, String message) {
		try {
			// A second call before loadingOff overwrites this reference, so loadingOff can no
			// longer dismiss the earlier dialog.
			dialog = new ProgressDialog(activity);
			// Cancelable, so Back can close the dialog; loadingOff then sees it as not showing and
			// keeps the reference.
			dialog.setCancelable(true);
			dialog.setMessage(message);
			dialog.show();

		} catch (Exception e) {
		}

	}

	public static void loadingOff() {
		try {
            if ((dialog != null) && (dialog.isShowing())) {
                 dialog.dismiss();
                 dialog=null;
            }
        }
        catch (Exception e) {
        }
	}
	
        
         public static void Toast_long(Activity activity,String sentence) {
             // Uses the application context, so the toast does not depend on the activity staying
             // alive.
             Toast.makeText(activity.getApplicationContext(), sentence, Toast.LENGTH_LONG).show();
         }
         
        public static void Toast_short(Activity activity,String sentence) {
             Toast.makeText(activity.getApplicationContext(), sentence, Toast.LENGTH_SHORT).show();
         }
	
}
