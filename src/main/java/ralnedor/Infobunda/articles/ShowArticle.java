/*
 * Loads one article by id and shows its title, picture and HTML text. The URL is built from the
 * "artid" extra plus the optional "table" and "nolog". A worker thread creates GetArticle to fill
 * an Article. The UI thread then replaces the loading view with an alert, an empty notice or the
 * article.
 */
package ralnedor.Infobunda.articles;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;

import elvolia.lib.datadefinition.Article;
import elvolia.lib.datatransport.GetArticle;

public class ShowArticle extends BaseScreen {
	private ShowArticle me;

	@Override
	protected Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		Bundle extras = getIntent().getExtras();
		// nolog is read with getInt, so it has to be stored as an int; table is read as a String.
		final String url = "http://www.portal.example/api/getarticle.php?id=" + extras.getString("artid")
				+ (extras.containsKey("table") ? "&table=" + extras.getString("table") : "")
				+ (extras.containsKey("nolog") ? "&nolog=" + extras.getInt("nolog") : "");
		View binder = addContentView(R.layout.new_ring_binder);
		final View titleBox = binder.findViewById(R.id.binderTitleBox);
		final TextView title = (TextView) titleBox.findViewById(R.id.binderTitle);
		final ViewGroup content = (ViewGroup) binder.findViewById(R.id.content_menu);
		Util.Loading(me, content, "Silahkan tunggu.");
		new Thread(new Runnable() {
			public void run() {
				final Article article = new Article();
				final GetArticle xml = new GetArticle(url, article);
				me.runOnUiThread(new Runnable() {
					public void run() {
						content.removeAllViews();
						if (!xml.connect) {
							DialogWindow.Alert(me, R.string.no_internet_connection);
							return;
						}
						// The article counts as not found when GetArticle flags it empty or its
						// title is empty.
						if (xml.isempty || article.title.length() == 0) {
							Util.setEmptyInfo(content, "Artikel tidak ditemukan.");
							return;
						}
						// The title box appears only for a found article, so the alert and the
						// empty notice show without a title.
						titleBox.setVisibility(View.VISIBLE);
						title.setText(article.title);
						final ImageView foto = new ImageView(me);
						content.addView(foto);
						// The picture is fetched only when foto is non-empty; the ImageView is
						// added either way and simply stays blank.
						if (article.foto.length() > 0) new Util.getImageFromWeb(me, article.foto) {
							@Override
							protected void onResult(Bitmap bitmap) {
								foto.setImageBitmap(bitmap);
							}
						};
						TextView text = new TextView(me);
						// des is wrapped in bold and joined to full with a line break, and both
						// are parsed together as HTML.
						text.setText(Html.fromHtml("<b>" + article.des + "</b><br/>" + article.full));
						content.addView(text);
					}
				});
			}
		}).start();
		return me;
	}
}
