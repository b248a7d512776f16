package ralnedor.Infobunda;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import ralnedor.Infobunda.admob.admobStuff;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoActivity;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FacebookConnect;
import ralnedor.Infobunda.facebook.Ifacebook;
import ralnedor.Infobunda.support.BaseScreen;

import elvolia.lib.uicomponents.LibDialog;
import elvolia.lib.util.EasyTrackerCompat;

/**
 * Shows the pregnancy-phase web page with a Facebook share button.
 */
public class FaseKehamilan extends InfoActivity implements Appconfig, Ifacebook
{
	private FaseKehamilan me;
	private FacebookConnect fb = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		me = this;
		admobStuff.init(me);
		setContentView(R.layout.fasekehamilan);
		BaseScreen.setUpBanner(me);
		SupportClass _support = new SupportClass(this);
		_support.header();
		_support.preg = true;
		_support.footer();
		WebView wv = (WebView) findViewById(R.id.webView);
		// The loading overlay is dismissed only when the WebView reports progress 100.
		LibDialog.loading(this);
		wv.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				if (progress == 100)
				{
					// done
					LibDialog.loadingOff();
				}
			}
		});
		wv.loadUrl("http://www.momsite.example/pages/fasekehamilan/android.php");
		Button facebook = (Button) findViewById(R.id.facebook_con);
		facebook.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FBshare();
			}
		});
	}

	private void FBshare()
	{
		EasyTrackerCompat.trackEvent(this, "facebook", "newsletter", "newsletter", 1);
		
		// A new FacebookConnect is made on each click. The login outcome comes back through
		// FBreturn.
		fb = new FacebookConnect(me, false);
	}

	@Override
	public Activity FBgetActivity()
	{
		return me;
	}

	@Override
	public void FBreturn(boolean loggedin, String name, String picurl)
	{
		// The failure dialog goes through runOnUiThread. The success branch calls posttofeed on
		// whatever thread invoked this method.
		if (!loggedin)
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					LibDialog.inform("Could not login to facebook", me);

				}
			});
		else
		{
			fb.posttofeed("http://www.momsite.example/pages/fasekehamilan/index.php", "Masa Kehamilan",
					"www.momsite.example");
		}

	}

	@Override
	public void FBmessage(String message)
	{
		// not in use
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// fb stays null until the first share click, so nothing is forwarded before that.
		// Exceptions from forwarding are ignored.
		try
		{
			if (fb != null)
				fb.DoActivityResult(requestCode, resultCode, data);
		} catch (Exception e)
		{
		}
	}

	@Override
	public void onResume()
	{

		super.onResume();
		try
		{
			if (fb != null)
				fb.DoResume();
		} catch (Exception e)
		{
		}

	}
}
