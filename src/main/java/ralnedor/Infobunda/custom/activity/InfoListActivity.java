/*
 * List-screen counterpart of InfoActivity, with the same identity tagging, search and menu
 * handling. Here notifications named by the "notify" extra are cleared in onCreate before
 * super.onCreate. The menu's search view is wired on every API level without a version check. Menu
 * selections go to Menufuncs.ItemSelected and activity results to the authorization callback in
 * Utility.
 */
package ralnedor.Infobunda.custom.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.facebook.Utility;
import ralnedor.Infobunda.search.SearchResultList;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.Util;

import elvolia.lib.baseactivity.TrackedListActivity;
import elvolia.lib.datatransport.httpget;

public class InfoListActivity extends TrackedListActivity {
	public static int THEME = R.style.Theme_Styled;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Can be null when started without extras; the notification block below relies on that
		// raising an exception to reach the no-id fallback.
		final Bundle bun = getIntent().getExtras();
		try
		{
			if (Global.imei.length()<1) Global.imei = Util.getidentity(this);
			httpget.addnext = getLocalClassName()+";";
			// A tag of more than 255 characters, counting the semicolon, is replaced by an empty
			// string rather than shortened.
			if (httpget.addnext.length() > 255 ) httpget.addnext = "";
			httpget.itsme =	Global.imei;
		} catch (Exception g) {}
		try
		{
			BaseScreen.removeNotifications(this,bun.getInt("notify"));
		} catch (Exception e)
		{
			try
			{
				BaseScreen.removeNotifications(this);
			} catch (Exception x) { }
		}
		super.onCreate(savedInstanceState);
	}
	public void onPause()
	{
		super.onPause();
		BaseScreen.dismissAllDialog();
	}

	@SuppressLint("NewApi")
	public void searchListener(View v)
	{
		final EditText textcari = (EditText)findViewById(R.id.editcari);
		String text = textcari.getText().toString();
		// Text of fewer than three characters only raises an alert; three or more opens
		// SearchResultList with it under "key".
		if (text.length()<3) DialogWindow.Alert(this, "Please type text on witch to search");
		else
		{
			Intent result = new Intent(this, SearchResultList.class);
			result.putExtra("key", text);
			startActivity(result);
		}
	}
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Menufuncs.setmenu(menu);
	      // findItem(99) finds the search item only because setmenu ran on the line above; the
	      // cast assumes its action view is an android.widget.SearchView.
	      SearchView searchView = (SearchView) menu.findItem(99).getActionView();
	        searchView.setQueryHint("Kata Kunci");
	        final InfoListActivity holdme = this;
	        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener()
	        {
				@Override
				public boolean onQueryTextChange(String newText) {
					System.out.println("onQueryTextChange----------");
					    return true;
				}
				@Override
				public boolean onQueryTextSubmit(String query) {
					String text=query.toString();
					if (text.length()<3) DialogWindow.Alert(holdme, "Please type text on witch to search");
					else
					{
						Intent result = new Intent(holdme, SearchResultList.class);
						result.putExtra("key", text);
						holdme.startActivity(result);
					}
					return true;

				}
	        };
	        searchView.setOnQueryTextListener(textChangeListener);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		Menufuncs.ItemSelected(item, this);
		return super.onOptionsItemSelected(item);
	}
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			try
			{
			      // Any exception from the callback, including one from an unset
			      // Utility.mFacebook, is swallowed.
			      Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
			} catch (Exception x) {}
	}
}
