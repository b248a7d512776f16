/*
 * Item-detail screen that tags outgoing requests with the device identity and class name, reuses
 * InfoActivity's style and adds the shared Menufuncs menu.
 */
package ralnedor.Infobunda.custom.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.Util;

import elvolia.lib.advancedactivity.ShowGeneralItemSherlock;
import elvolia.lib.datatransport.httpget;

public class InfoShowGeneralItemSherlock extends
		ShowGeneralItemSherlock {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try
		{
			if (Global.imei.length()<1) Global.imei = Util.getidentity(this);
			httpget.addnext = getLocalClassName()+";";
			if (httpget.addnext.length() > 255 ) httpget.addnext = "";
			httpget.itsme =	Global.imei;
		} catch (Exception g) {}
		// Copied before super.onCreate so the inherited THEME already holds InfoActivity's style
		// when the superclass starts.
		THEME = InfoActivity.THEME;
		super.onCreate(savedInstanceState);
	}
	@Override
	protected String makeurl(String id) {
		return null;
	}

	@Override
	protected void setupstuff() {
	}
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The shared items are added before the superclass adds its own, the reverse of
		// InfoShowGeneralListSherlock.
		Menufuncs.setmenu(menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		Menufuncs.ItemSelected(item, this);
		return super.onOptionsItemSelected(item);
	}
}
