/*
 * Helpers for a background service that compare the current week of a baby's age or a pregnancy
 * with the last week already notified. When the week has advanced, they post a notification and
 * report the new week to the server. checktwicedailynotify runs checkbaby first and tries
 * checkpreg only if no baby notice was sent. Both checks read their dates and the last notified
 * week from Basedb and report errors through hartbeat, which posts a record with week -1 and the
 * error text on its own thread. updatePush sends the pregnancy and remove-push flags and shows the
 * server's reply as a toast.
 */
package ralnedor.Infobunda.bankend;

import android.content.Context;
import android.content.Intent;

import ralnedor.Infobunda.Firtil;
import ralnedor.Infobunda.Kelahiran;
import ralnedor.Infobunda.Kelahiran_answer;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.myBabyNow_answer;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.Util;

import java.util.Calendar;
import java.util.GregorianCalendar;

import elvolia.lib.datatransport.httpget;
import elvolia.lib.localdata.Basedb;
import elvolia.lib.push.MainserviceBase;
import elvolia.lib.util.Statics;

public class BackendServer extends MainserviceBase implements Appconfig {
    /**
     * Set once doit has run; nothing here clears it.
     */
    public static boolean started = false;
   
    protected void doit(Intent intent, int startId, boolean firststart){
        me = this;
        started = true;
        
    }
   
	/**
	 * Returns at once because the POST runs on a new thread; the identity comes from Global.imei
	 * when it is non-empty, otherwise from Statics.getidentity.
	 */
	public static void hartbeat(final Context context, final String extra){
		
        try {
			(new Thread(new Runnable(){
				public void run(){            
					try {
						
						httpget h = new httpget("http://www.appserver.example/api/setpregweek.php");
						String imei = "";
						if (Global.imei.length() > 0){
							imei = Global.imei;
						}else {
							imei = Statics.getidentity(context);
						}
						h.addpost("imei", imei);		
						h.addpost("curweek", String.valueOf(-1));
						h.addpost("days", String.valueOf(-1));									
						h.addpost("initial", "0");
						h.addpost("preg", "0");
						h.addpost("extra", extra);
						h.addpost("pushid", MyFirebaseInstanceIDService.getPushid(context));
						
                        // If the phone lookup fails, an empty phone field is sent so the rest of
                        // the report still goes out.
                        try {
                        	Basedb db = new Basedb(context);
                    		String _phone = db.getByKey("PhoneNumber");
                    		db.close();
							h.addpost("phone", _phone);
                        } catch (Exception ex){
                            h.addpost("phone", "");
                        }
						
						h.getit();
				
					} catch (Exception e){}
				}
			})).start();
        } catch (Exception e){}
	}
	
	protected void checktwicedailynotify(){	
		try {
			// The baby check takes priority, so one call sends at most one of the two notices.
			Boolean ret = checkbaby(this);
			if (!ret){
				checkpreg(this);
			}
		} catch (Exception ex){}
		
		
	}
	
	public static boolean checkbaby(final Context me){
		
		boolean ret = false;
				
		try {
			Basedb database = new Basedb(me);
			
			String weeksend = database.getByKey("lastweeksend_baby");
			// When no week is stored, no check is made and false is returned.
			if (weeksend.compareTo("") != 0){
				try {					
					int w = Integer.parseInt(weeksend);
					int ya = Integer.parseInt(database.getByKey("birthyear"));
					int ma = Integer.parseInt(database.getByKey("birthmonth"));
					int da = Integer.parseInt(database.getByKey("birthday"));
					
					int curweek = Kelahiran.weeknr(ya, ma, da);				
					
					Calendar thatDay = Calendar.getInstance();
					thatDay.set(Calendar.DAY_OF_MONTH,da); 
					thatDay.set(Calendar.MONTH,ma); 
					thatDay.set(Calendar.YEAR, ya); 

					// Whole days since the birth date, with integer division dropping any partial
					// day; the time of day is the current one because only date fields are set.
					long totdays = (System.currentTimeMillis()-thatDay.getTimeInMillis())/(1000*60*60*24);
												
					// Notifies only when the week has moved past the stored one, e.g. stored 5 and
					// current 6 notifies and stores 6, while current 5 does nothing.
					if (curweek > w){
						ret = true;
						int days = Firtil.days(ya, ma, da);					
						// Reduces the day count to the day within the current week, e.g. 45 days
						// gives 3.
						days = days % 7;
						
						Intent result = new Intent(me, myBabyNow_answer.class);
				   		result.putExtra("weeknr", curweek);
				   		result.putExtra("days", days);
				   		result.putExtra("totdays", totdays);
				    
						// The new week is stored before the notification is sent, so a failed
						// notification is not retried for the same week.
						database.setByKey("lastweeksend_baby", curweek);
						try {
							MyFirebaseMessagingService.pendingIntentAdvanced(myBabyNow_answer.class, result, me, R.drawable.icon96, "Baby update!", "Baby update!");
						} catch (Exception ex){
							hartbeat(me, "error babyweek notify" + ex.getMessage());
						}
						
						// Past week 51 the stored week is cleared, which makes later calls skip
						// the baby check.
						if (curweek > 51){
							database.setByKey("lastweeksend_baby", "");
						}
						
						try {
							httpget h = new httpget("http://www.appserver.example/api/setpregweek.php");
							String imei = Statics.getidentity(me);
							h.addpost("imei", imei);		
							h.addpost("curweek", String.valueOf(curweek));
							h.addpost("days", String.valueOf(days));									
							h.addpost("initial", "0");
							h.addpost("preg", "0");
							h.addpost("pushid", MyFirebaseInstanceIDService.getPushid(me));
							
							try {
			                	Basedb db = new Basedb(me);
			            		String _phone = db.getByKey("PhoneNumber");
			            		db.close();
								h.addpost("phone", _phone);
			                } catch (Exception ex){
			                    h.addpost("phone", "");
			                }
			                
							h.getit();
						
						} catch (Exception ex){
							hartbeat(me, "error babyweek setpregweek " + ex.getMessage());
						}
					}
					
					
				} catch (Exception e){
					hartbeat(me, "error babyweek " + e.getMessage());
				}
			}
			database.close();
			
		} catch (Exception e){
			hartbeat(me, "error babyweek2 " + e.getMessage());
		}
		
		return ret;
	}
	
	/**
	 * Same flow as checkbaby but driven by the last period date, and the intent also carries an
	 * expected date nine months and one week after it.
	 */
	public static boolean checkpreg(final Context me){
		
		boolean ret = false;
				
		try {
			Basedb database = new Basedb(me);
			String weeksend = database.getByKey("lastweeksend");
			if (weeksend.compareTo("") != 0){
				try {
					
					int w = Integer.parseInt(weeksend);
					int ya = Integer.parseInt(database.getByKey("lastperiodyear"));
					int ma = Integer.parseInt(database.getByKey("lastperiodmonth"));
					int da = Integer.parseInt(database.getByKey("lastperiodday"));
					
					int curweek = Kelahiran.weeknr(ya, ma, da);
					
					Calendar calendar 	= new GregorianCalendar(ya, ma, da);
						
		    		// add 9 months
		    		calendar.add(Calendar.MONTH, 9);
		    		// add another week
		    		calendar.add(Calendar.WEEK_OF_MONTH, 1);
					
					int yb = calendar.get(Calendar.YEAR);
					int mb = calendar.get(Calendar.MONTH);
					int db = calendar.get(Calendar.DAY_OF_MONTH);
					
					if (curweek > w){
						ret = true;
						int days = Firtil.days(ya, ma, da);
					
						days = days % 7;
						
						Intent result = new Intent(me, Kelahiran_answer.class);
				    	result.putExtra("calyear", yb);
				    	result.putExtra("calmonth", mb);
				    	result.putExtra("calday", db);
				    	result.putExtra("weeknr", curweek);
				    	result.putExtra("days", days);
				    
		       
						database.setByKey("lastweeksend", curweek);						
						// This call has no catch of its own, so a failure here goes to the outer
						// handler and the server report below is skipped.
						MyFirebaseMessagingService.pendingIntentAdvanced(Kelahiran_answer.class, result, me, R.drawable.icon96, "Pregnancy update!", "Pregnancy update!");
						
						// Past week 41 the stored week is cleared, which stops further pregnancy
						// checks.
						if (curweek > 41){
							database.setByKey("lastweeksend", "");
						}
						
						httpget h = new httpget("http://www.appserver.example/api/setpregweek.php");
						String imei = Statics.getidentity(me);
						h.addpost("imei", imei);		
						h.addpost("curweek", String.valueOf(curweek));
						h.addpost("days", String.valueOf(days));									
						h.addpost("initial", "0");
						h.addpost("pushid", MyFirebaseInstanceIDService.getPushid(me));
						
						try {
		                	Basedb _db = new Basedb(me);
		            		String _phone = _db.getByKey("PhoneNumber");
		            		_db.close();
							h.addpost("phone", _phone);
		                } catch (Exception ex){
		                    h.addpost("phone", "");
		                }
						
						h.getit();
					}
					
				} catch (Exception e){
					hartbeat(me, "error pregweek " + e.getMessage());
				}
			}
			database.close();
			
		} catch (Exception e){
			hartbeat(me, "error pregweek2 " + e.getMessage());
		}
		
		return ret;
	}
	
	
	/**
	 * Runs on the calling thread; removepush is sent only when true, and the raw reply text is
	 * shown to the user.
	 */
	public static void updatePush(Context context, boolean pregnant, boolean removepush){
		String imei = Statics.getidentity(context);
		httpget h = new httpget("http://www.appserver.example/api/updatepush.php");
		h.addpost("imei", imei);
		if (pregnant){
			h.addpost("preg", "1");
		} else {
			h.addpost("preg", "0");
		}
		if (removepush){
			h.addpost("removepush", "1");
		}
		String res = h.getit();
		Util.Toast(context, res);
	}
	
	
	
}
