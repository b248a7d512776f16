/*
 * Caches strings in Basedb as a single instance, keyed by URL and tagged with a kind so that
 * groups can be deleted together. A read asks Basedb for an entry no older than a given age; an
 * empty string counts as a miss and leads to an HTTP load. Only loads that httpget marks as good,
 * recorded in lastloadgood, are written back. getAndRefreshCache also refreshes a hit in a
 * background thread, so the caller gets the cached value now and fresher data on a later call.
 */
package ralnedor.Infobunda.cache;

import android.content.Context;

import ralnedor.Infobunda.data.Appconfig;

import elvolia.lib.datatransport.httpget;
import elvolia.lib.localdata.Basedb;

public class Cache implements Appconfig {
	
	private static Cache instance = null;

	private Basedb db;
	private boolean lastloadgood = false;

	private Cache(Context context) {
		this.db = new Basedb(context);
		
 
	}

	/**
	 * Only the first caller's Context reaches Basedb; Contexts passed on later calls are ignored.
	 */
	public static Cache getInstance(Context context) {

		if (instance == null) {
			instance = new Cache(context);

		}

		return instance;
	}
	
	/**
	 * These convert a count to seconds, the same unit GetxmlCache builds with minutes*60. For
	 * example, AgeInDaysToAge(2) = 2*86400 = 172800.
	 */
	public static int AgeInMinutesToAge(int i) {
		return i*60;
	}
	public static int AgeInHoursToAge(int i) {
		return i*60*60;
	}
	public static int AgeInDaysToAge(int i) {
		return i*60*60*24;
	}
 

	/**
	 * lastloadgood is instance state shared by every load, including background refreshes, so
	 * callers read it straight after load returns.
	 */
	private String load(String loadurl,boolean realcompress) {
		String endcode = "";
		httpget h = new httpget(loadurl, endcode);
		h.setcompress();
		if (realcompress) {h.setrealcompress();}
		String res = h.getit();
		lastloadgood = h.res;
		return res;
	}
	
	
	private void LoadAndCache(String loadurl, boolean realcompress, String kind) {
		String r = load(loadurl, realcompress);
		if (lastloadgood) {setcachelist(loadurl, r, kind);}
	}

	/**
	 * Unlike getAndCache, a result fetched on a miss here is returned but never stored.
	 */
	public String get(String loadurl, boolean realcompress, int requiredage) {
		String r = getcachelist(loadurl,  requiredage);
		if (r.compareTo("")==0) {
			r = load(loadurl,  realcompress);
		}
	return r;
	}
	
	public void LoadAndCachePush(final String  loadurl, final boolean  realcompress ) {
		Thread p = new Thread(new Runnable() {
			public void run() {
				LoadAndCache( loadurl,   realcompress, "push") ;
			}
		});
		p.start();
	}
	
	
	

	
	
	public String getAndCache(String loadurl,boolean realcompress,int requiredage,String kind) {
		String r = getcachelist(loadurl,  requiredage);
		if (r.compareTo("")==0) {
			r = load(loadurl, realcompress);
			if (lastloadgood) {setcachelist(loadurl, r, kind);}
		}
	return r;
	}
	
	
	public String getAndRefreshCache(String loadurl) {
		return getAndRefreshCache( loadurl,false,0,"general");
	}
		
	public String getAndRefreshCache(String  loadurl,boolean  realcompress ) {
		return getAndRefreshCache( loadurl,  realcompress,0,"general");
	}
	
	public String getAndRefreshCache(final String  loadurl, final boolean  realcompress, int requiredage,final String kind) {
		String r = getcachelist(loadurl,  requiredage);
		if (r.compareTo("")==0) {
		
		r = load(loadurl, realcompress);
		if (lastloadgood) {setcachelist(loadurl, r, kind);}
		} else {
			// On a hit the cached value is returned at once, and a background LoadAndCache
			// replaces the entry for the next call.
			Thread p = new Thread(new Runnable() {
				public void run() {
					LoadAndCache( loadurl,   realcompress, kind) ;
				}
			});
			p.start();
		}
	return r;
	}
	
	public void emptyCache() {
	  
		this.db.emptylocal();	
	}
	
	public void emptyCacheKind(String kind) {
		  
		delbykind(kind);
	}
	
	private void deletebefore(int requiredage) {
		this.db.deletebeforemaxage(requiredage);
	}
	
	private void setcachelist(String id, String data,String soort) {
		this.db.setByKey(id, data, soort);
	}
	

	
	private String getcachelist(String id,int maxage) {

		return db.getByKey(id,maxage);
	}
 
	
	private void delbykey(String id) {
		this.db.delByKey(id);	
	}
	
	private void delbykind(String kind) {
		this.db.delbySoort(kind);	
	}

	public void close() {
		try{
			this.db.close();
		}catch(Exception e){}
	}

}
