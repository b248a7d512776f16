/*
 * Receives Firebase token refreshes and stores each new token through Basedb under the key
 * "pushid". The static readers fetch it with no maxage, so the stored token never expires.
 * hasPushid reports true only when a non-empty value is stored, and it also reports false when the
 * read fails.
 */
package elvolia.lib.push;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import elvolia.lib.localdata.Basedb;

public class BaseFirebaseInstanceIDService extends FirebaseInstanceIdService {
	public static final String TAG = "FCMInstanceID";

	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();

		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.d(TAG, "Refreshed token: " + refreshedToken);


		storepushid(refreshedToken,this);
		
	}



	private void storepushid(String c2dm,Context context) {
		Log.v("c2dm", "store push id " + c2dm);
		try {
			Basedb db = new Basedb(context);
			// The two-argument setByKey saves the token with soort "unknown", and a null token is
			// saved as the text "null".
			db.setByKey("pushid", c2dm);
			db.close();
		} catch (Exception e) {
		}
	}
	public static String getPushid(Context context) {
		String ret = "";
		try {
			Basedb db = new Basedb(context);
			ret = db.getByKey("pushid");
			Log.v("c2dm", "get pushid " + ret);
			db.close();
		} catch (Exception e) {
		}
		return ret;
	}

	public static boolean hasPushid(Context context) {
		String ret = "";
		try {
			Basedb db = new Basedb(context);
			ret = db.getByKey("pushid");
			db.close();
		} catch (Exception e) {
		}
		boolean res=true;
		if (ret.compareTo("")==0) {
			res= false;
		}
		return res;
	}
	
	
	
}
