/*
 * Stores string values by key in the single SQLite table storelocal, where each row holds a key
 * (sleutel), a write time in seconds since the epoch (lastchange), the value and a soort tag.
 * Writes replace a key by deleting its row and then inserting a new one. Reads can treat rows
 * older than a given age in seconds as expired and delete them. Each statement opens the writable
 * database and closes it afterwards, and exceptions are caught and dropped, so a failed write
 * still returns normally.
 */
package elvolia.lib.localdata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Basedb {

	/**
	 * Shared across calls: every getByKey that finds a row overwrites it with that row's soort,
	 * and a miss leaves the previous value in place.
	 */
	public String soort = "";
	private Coredb db;


	public Basedb(Context context) {
		db = new Coredb(context);
		// Opening the writable database at construction makes Coredb create or upgrade the table
		// before the first read or write.
		db.getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	public void sql(String  sql) {
		SQLiteDatabase writ = null;
		try {
			writ = db.getWritableDatabase();
			writ.execSQL(sql);
		} catch (Exception e) {
		} finally {
			if (writ != null) {
				writ.close();
			}
		}
	}

	// executes a statement with bound parameters
	private void sql(String sql, Object[] bindArgs) {
		SQLiteDatabase writ = null;
		try {
			writ = db.getWritableDatabase();
			writ.execSQL(sql, bindArgs);
		} catch (Exception e) {
		} finally {
			if (writ != null) {
				writ.close();
			}
		}
	}

	public String getByKey(String key) {
		return getByKey(key, 0);
	}

	/**
	 * maxage is in seconds, and 0 disables expiry; a missing or expired key returns "". For
	 * example, a row written at 1000 and read at 1700 with maxage 600 has age 700, which is more
	 * than 600, so the row is deleted and "" is returned.
	 */
	public String getByKey(String key, int maxage) {
		int curtime;
		int age;
		String stored = "";
		int col;
		curtime = (int) (System.currentTimeMillis() / 1000);		
		String sql = "select * from storelocal where sleutel=?";
		SQLiteDatabase read = db.getReadableDatabase();
		Cursor c=null ;
		try {
			c = read.rawQuery(sql, new String[]{key});
			if (c.moveToFirst()) {
				col = c.getColumnIndex("lastchange");
				age = curtime - c.getInt(col);
				col = c.getColumnIndex("stored");
				stored = c.getString(col);
				col = c.getColumnIndex("soort");
				soort = c.getString(col);
				if ((age > maxage) && (maxage != 0)) {
					if (stored.compareTo("") != 0) {
						delByKey(key);
					}
					stored = "";
				}
			}
			c.close();
			read.close();
		} catch (Exception e) { 
		} finally {
			if (c!= null) {c.close(); }
			if (read != null) { read.close(); }
		}
		return stored;
	}

	
	public void setByKey(String key, int stored) {
		setByKey(key, String.valueOf(stored),"integer");
	}
	
	
	public void setByKey(String key, String stored) {
		setByKey(key,stored,"unknown");
	}
	
	public void setByKey(String key, String stored,String soort) {

		long newtime;
		try {
			// Removing the old row first keeps the insert from hitting the primary key on sleutel.
			delByKey(key);
			newtime = System.currentTimeMillis() / 1000;
			String sql = " insert into storelocal(sleutel,lastchange,stored,soort) values(?,?,?,?)";
			sql(sql, new Object[]{String.valueOf(key), String.valueOf(newtime), String.valueOf(stored), String.valueOf(soort)});
		} catch (Exception e) {
		}
	}




	public void delByKey(String key) {
		String p_query = " delete from storelocal where sleutel = ?";
		sql(p_query, new Object[]{String.valueOf(key)});
	}
        
                public void delbySoort(String soort) {
		String p_query = " delete from storelocal where soort = ?";
		sql(p_query, new Object[]{String.valueOf(soort)});
	}


	/**
	 * Deletes every row written more than maxage seconds ago; with now at 5000 and maxage 3600,
	 * rows with lastchange below 1400 go.
	 */
	public void deletebeforemaxage(int maxage) {
		int curtime;
		int age;
		curtime = (int) (System.currentTimeMillis() / 1000);
		age = curtime - maxage;
		String p_query = " delete from storelocal where lastchange<" + age
				+ "";
		sql(p_query);
	}

	public void emptylocal() {
		String p_query = " delete from storelocal";
		sql(p_query);
	}

	public  int  AgeInMinutesToAge(int minutes) {
		return minutes*60;
	}

	public  int  AgeInHoursToAge(int hours) {
		return hours*3600;
	}
	
	/**
	 * Converts days to the seconds that maxage expects, so 2 gives 172800; above 24855 days the
	 * int product overflows.
	 */
	public  int  AgeInDaysToAge(int days) {
		return days*3600*24;
	}

}
