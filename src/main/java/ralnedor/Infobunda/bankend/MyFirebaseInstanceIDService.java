/*
 * Registers this device's push id with a remote endpoint on background threads, along with an
 * identity string, the app's version code and, in one variant, a last known location. A token
 * refresh triggers the one-argument setpushid with Global._global as its Context. The two-argument
 * variant also sends a heartbeat value, stores a positive numeric reply as the user id in Basedb
 * and Global.userID, then runs the baby and pregnancy checks. The helper methods read a phone
 * number and an e-mail from the telephony service and OwnerInfo. Both worker threads catch every
 * exception, so a failed request is dropped silently.
 */
package ralnedor.Infobunda.bankend;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;

import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.OwnerInfo;

import java.util.List;
import java.util.regex.Pattern;

import elvolia.lib.datatransport.httpget;
import elvolia.lib.localdata.Basedb;
import elvolia.lib.push.BaseFirebaseInstanceIDService;
import elvolia.lib.util.Statics;

public class MyFirebaseInstanceIDService extends BaseFirebaseInstanceIDService  implements Appconfig {

@Override
public void  onTokenRefresh () {
	// Re-registers only after the base class has handled the refresh; Global._global must already
	// hold a usable Context here.
	super.onTokenRefresh();
	setpushid(Global._global);
	} 


	 /**
	  * Walks the providers in the order LocationManager lists them and returns the first non-null
	  * last-known fix, not the newest or most accurate one; returns null when no provider has a
	  * fix. Without location permission, getLastKnownLocation throws SecurityException, which
	  * reaches the caller.
	  */
	 private static Location getLastKnownLoaction(Context c,boolean enabledProvidersOnly) throws Exception {

		  LocationManager  mLocationManager;
		  mLocationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
	        List<String> providers = mLocationManager.getProviders(enabledProvidersOnly);
	        Location bestLocation = null;
	        for (String provider : providers) {
	            Location l = mLocationManager.getLastKnownLocation(provider);
	            if (l == null) {
	                continue;
	            }
	            bestLocation = l;
	            return bestLocation;
	        }

	        return null;
	    }

	 
	/**
	 * Never returns null or empty: it tries the SIM line number, then OwnerInfo.phone, then falls
	 * back to the string "0".
	 */
	public static String getPhoneNumber(Context c) throws Exception {
		 	    TelephonyManager mTelephonyMgr;
		 	    mTelephonyMgr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE); 
		 	    String result = mTelephonyMgr.getLine1Number();
		 	   if (result==null || result.length()<1) {
		 		   OwnerInfo info = new OwnerInfo(c);
		        result =info.phone;
		 	   }
		 	  if (result==null || result.length()<1) {
		 		  result="0";
		 	  }
		        return result;
		    } 

	/**
	 * Returns OwnerInfo's e-mail, or an empty string when that is null.
	 */
	public static String getOwnEmail(Context c) throws Exception {
		String result = "";

		OwnerInfo  info = new    OwnerInfo(c);
		if (info.email!=null) {result = info.email;}
		else {result="";}

		return result;
	} 


	 
	
	public static void setpushid(final Context c) {
		// The push id is read on the calling thread before the worker starts; the two-argument
		// variant reads it inside its thread instead.
		String pushid = getPushid(c);
		
		Thread dia = new Thread(new Runnable() {
			public void run() {
				try {
					String totalacc ="";
					try {
						Pattern emailPattern = Patterns.EMAIL_ADDRESS;
						Account[] accounts = AccountManager.get(c).getAccounts();
						for (Account account : accounts) {
							if (emailPattern.matcher(account.name).matches()) {
								String possibleEmail = account.name;
								totalacc += possibleEmail+";";
							}
						}

					} catch (Exception e) {}

					
					PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);  
					int version = pInfo.versionCode;
					Log.v("infoc2dm","setpushid");
					
					String imei = Statics.getidentity(c);
 

					httpget h = new httpget("https://www.momforum.example/api/setpushid.php");
					
					h.addpost("pushid",pushid);
					h.addpost("gcm","1");
					h.addpost("fcm","1");
					h.addpost("imei",imei);
					h.addpost("accounts", "");
					h.addpost("version", String.valueOf(version));
					h.addpost("shop", "GOOGLE");
											
					// With no fix, loc is null and loc.getLatitude() throws NullPointerException;
					// like a permission error, it lands in the catch, so "0" is sent for both
					// coordinates.
					try {
						Location loc = getLastKnownLoaction(c,true);
						h.addpost("latitude", String.valueOf(loc.getLatitude()));
						h.addpost("longitude",  String.valueOf(loc.getLongitude()));
					} catch (Exception e) {
						h.addpost("latitude", "0");
						h.addpost("longitude",  "0");
					}
					
					// The reply is ignored here; any exception thrown above skips the request
					// through the outer catch.
					h.getit();
    			} catch (Exception e) {
				}
			}
		
		});
		dia.start();
	}

	
	
	
	
/**
 * Sends the push id with a heartbeat value and treats the server's reply as a numeric user id.
 */
public static void setpushid(final Context c,final int hartbeat) {
	Thread dia = new Thread(new Runnable() {
		public void run() {
			try {
				
				PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);  
				int version = pInfo.versionCode;
				 
				Log.v("infoc2dm","setpushid");
				String pushid = getPushid(c);
				
				String imei = Statics.getidentity(c);
 
				
				httpget h = new httpget("https://www.momforum.example/api/setpushid.php");
			
				h.addpost("pushid",pushid);
				h.addpost("imei",imei);
				h.addpost("gcm","1");
				h.addpost("fcm",1);
				h.addpost("hartbeat",String.valueOf(hartbeat));
				h.addpost("version", String.valueOf(version));
				 
				
				String res =h.getit();
				// The trimmed reply must parse as an integer, or NumberFormatException skips both
				// the user id save and the checks below. Example: a reply of " 42\n" stores 42,
				// while "0" stores nothing but still runs the checks.
				int userid = Integer.parseInt(res.trim());
				if (userid>0) {
					Basedb database = new Basedb(c);
					database.setByKey("userid", userid);		
					Global.userID = userid ;
					database.close();
				}
				 
				
				Boolean ret = BackendServer.checkbaby(c);
	 			if (ret==false) {
	 				// no baby registered, check for a pregnancy instead
	 				BackendServer.checkpreg(c);
	 			}
	 			

				
			} catch (Exception e) {
			} 
		}
		});
	dia.start();
	}
	
}
