/*
 * Shared options menu for the app's screens. setmenu fills a menu with a search item (id 99) and
 * fourteen navigation items, and ItemSelected maps item ids to the activities they launch. toforum
 * opens a separate forum app if it is installed and otherwise offers its store page. Callers that
 * use the search item must call setmenu first, since they look it up by id 99.
 */
package ralnedor.Infobunda.custom.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import ralnedor.Infobunda.FaseKehamilan;
import ralnedor.Infobunda.InfobundaReader;
import ralnedor.Infobunda.Infobunda_all;
import ralnedor.Infobunda.Kelahiran;
import ralnedor.Infobunda.Newsletter;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.ZodiakList;
import ralnedor.Infobunda.articles.ShowBeritaList;
import ralnedor.Infobunda.club.ForumUi;
import ralnedor.Infobunda.clubInfobunda;
import ralnedor.Infobunda.faseBalita;
import ralnedor.Infobunda.information_desk.InformationDesk;
import ralnedor.Infobunda.myBabyNow;
import ralnedor.Infobunda.namaBayi;
import ralnedor.Infobunda.specialis.doctor.TanyaDokterSections;

public class Menufuncs {
	public static Menu setmenu(Menu menu)
	{
		MenuItem search = null;
	    // Group 0, id 99, order 0: the id is what the activities pass to findItem, so it must stay
	    // in step with them.
	    search = menu.add(0, 99, 0, "Cari");
	    search.setIcon(R.drawable.action_search).setActionView(R.layout.actionsearch).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	      // API level 11 and up replaces the action view with a layout the activities cast to
	      // android.widget.SearchView; older levels keep the actionsearch layout.
	      if (android.os.Build.VERSION.SDK_INT >=11)
	    	  search.setActionView(R.layout.new_action_search);
		  // Each id added here needs a matching case in ItemSelected to launch anything, e.g. 3853
		  // at order 3 opens clubInfobunda.
		  menu.add(0, 100, 1, "Artikel").setIcon(R.drawable.actionartikel).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		  menu.add(0, 200, 2, "Forum").setIcon(R.drawable.actionforum).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		  menu.add(0, 3853, 3, "Club").setIcon(R.drawable.actionclub).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		  menu.add(0, 101, 4, "Waktu Kelahiran").setIcon(R.drawable.actionborntime).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		  menu.add(0, 102, 5, "Tanya Dokter").setIcon(R.drawable.actiondokter).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		  menu.add(0, 103, 6, "Name Bayi").setIcon(R.drawable.actionnama).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		  menu.add(0, 104, 7, "Fasa Kehamilan").setIcon(R.drawable.actionkehamilan).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		  menu.add(0, 105, 8, "Newsletter").setIcon(R.drawable.actionnewsletter).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		  menu.add(0, 106, 9, "Fasa Balita").setIcon(R.drawable.actionbalita).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		  menu.add(0, 107, 10, "Astrology Bayi").setIcon(R.drawable.actionastrology).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		  menu.add(0, 108, 11, "Pusat Informasi").setIcon(R.drawable.icon64).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		  menu.add(0, 109, 12, "Perkembangan bayi minggu ini").setIcon(R.drawable.actionpertama).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		  menu.add(0, 110, 13, "Berita").setIcon(R.drawable.actionberita).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		  menu.add(0, 111, 14, "HOME").setIcon(R.drawable.icon64).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		  return menu;
	}
	public static boolean ItemSelected(MenuItem item, Activity me) {
		// Handle item selection
		@SuppressWarnings("rawtypes")
		Class c =null;
		// Only the chosen class is recorded here; the launch happens once after the switch. Id 99
		// and any unknown id leave c null, so nothing starts.
		switch (item.getItemId()) {
		case 100:
			c = InfobundaReader.class;
			break;
		case 101:
			c = Kelahiran.class;
			break;
		case 102:
			c = TanyaDokterSections.class;
			break;
		case 103:
			c = namaBayi.class;
			break;
		case 104:
			c = FaseKehamilan.class;
			break;
		case 105:
			c = Newsletter.class;
			break;
		case 106:
			c = faseBalita.class;
			break;
		case 107:
			c = ZodiakList.class;
			break;
		case 108:
			c = InformationDesk.class;
			break;
		case 109:
			c = myBabyNow.class;
			break;
		case 110:
			c = ShowBeritaList.class;
			break;
		case 111:
			c = Infobunda_all.class;
			break;
		case 112:
			// This case launches directly and leaves c null, so no second activity starts below.
			toforum("app.example", "http://www.app.example/images/icon96.jpg", me);
			break;
		case 200:
			c = ForumUi.class;
			break;
		case 3853:
			c = clubInfobunda.class;
			break;

		default:
		break;
		}
		if (c != null)
		{

			Intent result = new Intent(me, c);
			me.startActivity(result);
		}
		// Always true, whether or not anything was launched.
		return true;
	}
	public static void toforum(final String MyApplicationName,
			String MyApplicationIconUrl, final Activity me) {
		Intent appStartIntent = null;
	    try
	    {
	    	// getLaunchIntentForPackage returns null when the package is not installed; a thrown
	    	// exception is also treated as not installed.
	    	appStartIntent = me.getPackageManager().getLaunchIntentForPackage("example.forum");
	    }
	    catch(Exception x) {}

	    if (appStartIntent != null)
	    {
	        // The caller's name and icon URL travel as the "application" and "icon" extras.
	        appStartIntent.putExtra("application", MyApplicationName);
	        appStartIntent.putExtra("icon", MyApplicationIconUrl);
	        me.startActivity(appStartIntent);
	    }
	    else
	    {
	        final String GooglePlayLink = "https://play.google.com/store/apps/details?id=example.forum";

	        // Yes opens the store page through ACTION_VIEW, leaving the choice of app to the
	        // system; No just lets the dialog close.
	        android.content.DialogInterface.OnClickListener dialogClickListener = new android.content.DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                switch (which){
	                case DialogInterface.BUTTON_POSITIVE:

	                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
	                    browserIntent.setData(Uri.parse(GooglePlayLink));
	                    me.startActivity(browserIntent);

	                    break;

	                case DialogInterface.BUTTON_NEGATIVE:

	                    break;
	                }
	            }
	        };

	        AlertDialog.Builder builder = new AlertDialog.Builder(me);
	        builder.setMessage("Forum not yet installed. Download?").setPositiveButton("Yes", dialogClickListener)
	            .setNegativeButton("No", dialogClickListener).show();
	    }
	}
}
