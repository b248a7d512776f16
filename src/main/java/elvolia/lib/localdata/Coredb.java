/*
 * SQLiteOpenHelper for database "remkolib" at schema version 2. Both first creation and any
 * version upgrade run maketable, which drops storelocal and rebuilds it with sleutel as primary
 * key and an index on soort, so an upgrade discards all stored rows.
 */
package elvolia.lib.localdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class Coredb extends SQLiteOpenHelper {

	Coredb(Context context) {
		super(context, "remkolib", null, 2);
	}

	private void maketable(SQLiteDatabase db) {
		try {
			// On first creation the table does not exist yet, so this drop throws, and the catch
			// lets creation go on.
			db.execSQL("drop table  storelocal ");
		} catch (Exception e) {

		}
		try {
			db.execSQL("create table IF NOT EXISTS storelocal (sleutel text,lastchange integer,stored text,soort text,PRIMARY KEY (sleutel))");
                        db.execSQL("CREATE INDEX `store_soort` ON `storelocal` (`soort` ASC)");
			
		} catch (Exception e) {

		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		maketable(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		maketable(db);
	}

}
