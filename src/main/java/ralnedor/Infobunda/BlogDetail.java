/*
 * Shows one blog post. The post id comes from a "bundle" extra, with a fixed fallback id. A like
 * button is set up for the post's page, then the post is fetched on a worker thread. The view
 * shows the title, the HTML content, the last-post text and the author's avatar, and tapping the
 * avatar opens Profiles for the author. getBlog_ex writes the parsed values straight into this
 * activity's public fields, so getBLogToElement can only run after parsing has finished.
 */
package ralnedor.Infobunda;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoListActivity;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.fb.Like;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.uicomponents.LibDialog;

public class BlogDetail extends InfoListActivity implements Appconfig {

	public String title;
	public String content;
	public String lastpost;
	public String avatar;
	public String id;
	public String userid;
	protected getBlog_ex xml;
	private static String urlTarget = "http://www.momsportal.example/api/blog.php";
	private BlogDetail me;
	private SupportClass _support;
	private Thread dia;
	private static Bundle data = null;
	private Like fbLike;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blogdetail);
		me = this;
		_support = new SupportClass(me);
		BaseScreen.setUpBanner(me);

		fbLike = (Like) me.findViewById(R.id.fbRealLike);

		try {
			final Bundle params = this.getIntent().getExtras();
			if (params != null) {
				data = params.getBundle("bundle");
			}
		} catch (Exception e) {}

		if (data != null)
			id = data.getString("id");
		// Falls back to a fixed post id when the extras give none or an empty one.
		if (id == null || id.length() <= 0)
			id = "3454";

		Util.fbLikeInit(fbLike, "http://www.momsportal.example/pages/blog/showblog.php?blogid=" + id);

		getBlog(id);

	}

	private void getBlog(final String blogid) {
		// Hidden until the fetch succeeds; it is shown again only when the connection worked.
		fbLike.setVisibility(View.GONE);
		LibDialog.loading(this);
		dia = new Thread(new Runnable() {
			public void run() {
				Log.i("Send URL", urlTarget + "?id=" + blogid);
				// The getBlog_ex constructor downloads and parses synchronously, filling the outer
				// fields through optionvalue.
				xml = new getBlog_ex(urlTarget + "?id=" + blogid);
				me.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							if (xml.connect) {
								fbLike.setVisibility(View.VISIBLE);
								getBLogToElement();
							}
						} catch (Exception e) {
							LibDialog.inform("error " + e.getMessage(), me);
						}

						LibDialog.loadingOff();
						// Checked after loadingOff so the loading dialog is gone before the
						// not-connected notice appears.
						if (!xml.connect) {
							LibDialog.notconnected(me);
						}
					}
				});
			}
		});
		dia.start();
	}

	private void getBLogToElement() {
		TextView _title = (TextView) findViewById(R.id.blg_title);
		_title.setText(title);

		TextView _content = (TextView) findViewById(R.id.blg_content);
		_content.setText(Html.fromHtml(content));

		TextView _lastpost = (TextView) findViewById(R.id.blg_lastpost);
		_lastpost.setText(lastpost);

		final ImageView _blg_avatar = (ImageView) findViewById(R.id.blg_avatar);
		// Both the image load and the click-through to the profile depend on a non-empty avatar.
		if (avatar.length() > 0) {

			if (avatar.length() > 0) {
				new Util.getImageFromWeb(me, avatar) {

					@Override
					protected void onResult(Bitmap bitmap) {

						try {
							_blg_avatar.setImageBitmap(bitmap);
							_blg_avatar.invalidate();
						} catch (Exception e) {}

					}
				};
			}

			_blg_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(me, Profiles.class);
					Bundle p = new Bundle();
					// Profiles gets a nested Bundle under "bundle" holding an int "userid"; a
					// non-numeric userid throws here when the avatar is tapped.
					p.putInt("userid", Integer.parseInt(userid));
					intent.putExtra("bundle", p);
					startActivity(intent);
				}
			});

		}

	}

	/**
	 * Only top-level option values are used; the item callbacks are left empty, so any item
	 * entries are ignored.
	 */
	protected class getBlog_ex extends getxml {

		public getBlog_ex(String url) {
			realcompress = true;
			parse(url);
		}

		@Override
		protected void closeitem() {}

		@Override
		protected void itemvalue(String key, String value) {}

		@Override
		protected void optionvalue(String key, String value) {

			if (key.equals("title"))
				title = value;
			if (key.equals("content"))
				content = value;
			if (key.equals("lastpost"))
				lastpost = value;
			if (key.equals("avatar"))
				avatar = value;
			if (key.equals("userid"))
				userid = value;
		}
	}
}
