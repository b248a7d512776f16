/*
 * Shows one zodiac entry through InfoShowGeneralItemSherlock and adds a share button. makeurl
 * builds the entry URL from the id, and setupstuff wires the button to FBshare, which logs a
 * tracking event and creates a FacebookConnect. The connector reports back through the Ifacebook
 * callbacks: FBreturn either posts the entry's art fields to the feed or shows a login failure.
 * Activity results and resumes are forwarded to the connector once a share has started.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import ralnedor.Infobunda.custom.activity.InfoShowGeneralItemSherlock;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FacebookConnect;
import ralnedor.Infobunda.facebook.Ifacebook;
import ralnedor.Infobunda.support.BaseScreen;

import elvolia.lib.uicomponents.LibDialog;
import elvolia.lib.util.EasyTrackerCompat;

public class ShowZodiakItem extends InfoShowGeneralItemSherlock implements Appconfig, Ifacebook {
	private ShowZodiakItem me; 	
	private FacebookConnect fb = null;

	@Override
	protected String makeurl(String id) {
		return "http://www.app-host.example/api/getzodiak.php?id="+id;
	}
	@Override
	protected void setupstuff() {
		me = this;
		//--		
		urlclicked = "http://www.app-host.example";

		//-- FB Connect
		Button face = (Button)findViewById(R.id.facebook_con_gen);
		face.setVisibility(View.VISIBLE);
		face.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FBshare();
			}
		});
	}
	
	@Override
	protected void setlayout() {
		setContentView(R.layout.generalitem);
		BaseScreen.setUpBanner(this);
	}

	//--- Facebook Connect
	private void FBshare() {
		//-- Tracking
		EasyTrackerCompat.trackEvent(this, "facebook", "zodiak", art.title, 1);
		// Kept in a field so that FBreturn, onActivityResult and onResume all use the same
		// connector.
		fb = new FacebookConnect(me,false);
	}
	
	@Override
	public Activity FBgetActivity() {
		return me;
	}
	@Override
	public void FBreturn(boolean loggedin, String name,String picurl) {
		if (!loggedin) {
			// The alert is posted to the UI thread, so the dialog is shown there whichever thread
			// made the callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
			    	LibDialog.inform("Could not login to facebook", me);
				}
			});
		} else {
			fb.posttofeed(art.body, art.image, art.title, "http://www.app-host.example", "http://www.app-host.example", "");
		}
	}
	@Override
	public void FBmessage(String message) {
	}
	//-- 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// fb stays null until the first share, so results before then are not forwarded;
			// exceptions from the connector are swallowed.
			if (fb != null) fb.DoActivityResult(requestCode, resultCode, data);
		} catch (Exception e) { }
	}
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (fb != null) fb.DoResume();
		} catch (Exception e) { }
	}
}
