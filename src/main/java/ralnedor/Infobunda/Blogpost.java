package ralnedor.Infobunda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoActivity;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;

import elvolia.lib.datatransport.httpget;
import elvolia.lib.util.Statics;

/**
 * Form for a new blog post. It posts only after FBLogin yields a Facebook ID.
 */
public class Blogpost extends InfoActivity implements Appconfig
{
	private static SupportClass _support;
	private static Blogpost me;
	private static Bundle data = null;
	private EditText subject, story;
	private String imei;
	private Button kirim;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blogpost);
		me = this;
		_support = new SupportClass(me);
		BaseScreen.setUpBanner(me);

		subject = (EditText) findViewById(R.id.txt_judul);
		story = (EditText) findViewById(R.id.txt_story);

		imei = Statics.getidentity(me);
		kirim = (Button) findViewById(R.id.btn_create);

		kirim.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				FBLogin.getinstance().getUID(me, new FBLogin.Callback()
				{
					@Override
					public void onResult(FBLogin instance, String FacebookID)
					{
						// A null ID sends nothing and shows nothing.
						if (FacebookID != null)
						{
							SendToServer();
						}
					}
				});
			}
		});
	}

	private void SendToServer()
	{
		final String BLOGPOST_URL = "https://www.momsite.example/api/blogpost.php";
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				final httpget h = new httpget(BLOGPOST_URL);
				h.addpost("imei", imei);
				h.addpost("subject", Blogpost.this.subject.getText().toString());
				h.addpost("story", Blogpost.this.story.getText().toString());
				// The server reply is shown verbatim as the dialog text, whether it reports
				// success or failure.
				final String hasil = h.getit();
				Blogpost.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							AlertDialog d = new AlertDialog.Builder(me).create();

							d.setTitle("Message");
							d.setMessage(hasil);
							d.setButton("OK", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();

									// Started without extras, so BlogUi falls back to its last
									// stored bundle.
									Intent intent = new Intent(me, BlogUi.class);

									startActivity(intent);
								}
							});
							d.show();

						} catch (Exception e)
						{
							Toast.makeText(me, e.getMessage(), Toast.LENGTH_LONG).show();
						}

						// Checked after the dialog is shown, so a failed request shows both the
						// dialog and this toast.
						if (!h.res)
						{
							Toast.makeText(me, "Not connect", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
		thread.start();
	}

}
