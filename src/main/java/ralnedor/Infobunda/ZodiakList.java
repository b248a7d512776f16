/*
 * Lists zodiac entries from getzodiak.php through InfoShowGeneralListSherlock and opens
 * ShowZodiakItem with the id of the entry tapped. setupstuff sets the list URL and title.
 */
package ralnedor.Infobunda;

import android.content.Intent;

import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoShowGeneralListSherlock;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.BaseScreen;

import elvolia.lib.datadefinition.GeneralList;

public class ZodiakList extends InfoShowGeneralListSherlock implements Appconfig{
	
	@Override
	protected void clicked(GeneralList item) {
		Intent result = new Intent(this, ShowZodiakItem.class);
		result.putExtra("id", item.id);
		startActivity(result);
	}
	@Override
	protected void setupstuff()	{
		SupportClass _support;
		_support = new SupportClass(this);
		_support.header();
		
		// The list uses the same endpoint as ShowZodiakItem, with id=-1 in place of an entry id.
		starturl = "http://www.app-host.example/api/getzodiak.php?id=-1";
		cattitle = "Zodiak";
		
	}
	@Override
	protected void setlayout() {
		setContentView(R.layout.showgenerallist);
		BaseScreen.setUpBanner(this);
	}
}
