/*
 * Fetches autocomplete suggestions by sending the URL-encoded search text, the table name and the
 * device identity to the server, then splitting the reply on "-" into a list.
 */
package ralnedor.Infobunda.autocomplete;

import android.content.Context;

import ralnedor.Infobunda.data.Appconfig;

import java.net.URLEncoder;
import java.util.ArrayList;

import elvolia.lib.datatransport.httpget;
import elvolia.lib.util.Statics;

public class Autocompleteget implements Appconfig {
	
	/**
	 * One shared static list is cleared and refilled on every call, so each caller gets the same
	 * object, which the next call overwrites.
	 */
	static ArrayList<String> suggestionCache = new ArrayList<String>();
	
	public static ArrayList<String> doit(String s, Context c, String table){	
		String k = "";
		String imei = "";
		try {
			k = URLEncoder.encode(s, "UTF-8");
			imei = Statics.getidentity(c);
		} catch (Exception e){}
		
		String url = "http://www.appserver.example/api/autocomplete.php?search=" + k + "&table=" + table + "&imei=" + imei;
		
		httpget ht = new httpget(url);
		String [] exploded = ht.getit().split("-");
		suggestionCache.clear();
		// When the request reports failure, the cleared list is returned empty.
		if (ht.res){
			int length = exploded.length;
	        for (int i = 0; i < length; i++) {
	            suggestionCache.add(exploded[i]);            
	        }
		}
		
		return suggestionCache;
	}
	
}
