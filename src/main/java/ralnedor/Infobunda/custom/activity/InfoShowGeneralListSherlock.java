/*
 * List screen that tags outgoing requests with the device identity and class name before
 * super.onCreate, then adds the shared Menufuncs menu and routes selections through
 * Menufuncs.ItemSelected.
 */
package ralnedor.Infobunda.custom.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.Util;

import elvolia.lib.advancedactivity.ShowGeneralListSherlock;
import elvolia.lib.datadefinition.GeneralList;
import elvolia.lib.datatransport.httpget;

public class InfoShowGeneralListSherlock extends ShowGeneralListSherlock {
	public void onCreate(Bundle savedInstanceState) {
		try {
			if (Global.imei.length() < 1)
				Global.imei = Util.getidentity(this);
			httpget.addnext = getLocalClassName() + ";";
			// Tags longer than 255 characters are cleared, not shortened.
			if (httpget.addnext.length() > 255)
				httpget.addnext = "";
			httpget.itsme = Global.imei;
		} catch (Exception g) {}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void clicked(GeneralList item) {
	}

	@Override
	protected void setupstuff() {
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Menufuncs.setmenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		Menufuncs.ItemSelected(item, this);
		// Menufuncs.ItemSelected always returns true, so its result is ignored and the superclass
		// decides the return value.
		return super.onOptionsItemSelected(item);
	}
}
