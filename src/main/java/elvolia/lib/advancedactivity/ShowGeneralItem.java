/*
 * Shows one item chosen by the intent's "id" extra. onCreate sets the layout and lets the subclass
 * configure itself, then builds a URL through makeurl and starts a background thread that fetches
 * it with GetGeneralList. Back on the UI thread, the first fetched element fills the title, the
 * HTML body and, if present, a top image, and then the loading dialog is closed. Subclasses supply
 * makeurl and setupstuff and may override setlayout.
 */
package elvolia.lib.advancedactivity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import elvolia.lib.R;
import elvolia.lib.baseactivity.TrackedActivity;
import elvolia.lib.datadefinition.GeneralList;
import elvolia.lib.datatransport.GetGeneralList;
import elvolia.lib.uicomponents.LibDialog;
import elvolia.lib.util.ImageUtils;

public abstract class ShowGeneralItem extends TrackedActivity {
	protected GeneralList art = null;
	protected ImageView ban;
	protected String urlclicked = "";
	private Thread dia;
	private ShowGeneralItem me;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content view is set, so this
		// must come before setlayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		me = this;
		// The layout must exist before setupstuff runs so that the subclass can look up its views.
		setlayout();
		setupstuff();

		String id = getIntent().getExtras().getString("id");

		final String url = makeurl(id);
		LibDialog.loading(this);
		dia = new Thread(new Runnable() {
			private GetGeneralList ga;

			public void run() {
				// Starts with an empty item, so the UI code below still has an object to read if
				// no element arrives.
				art = new GeneralList();
				ga = new GetGeneralList(url);

				runOnUiThread(new Runnable() {
					public void run() {
						if (!ga.connect) {
							LibDialog.notconnected(me);
							finish();
						}
						try {
							// elementAt(0) throws on an empty result; the catch only informs the
							// user, and art keeps the empty placeholder.
							art = ga.f.elementAt(0);
						} catch (Exception e) {
							LibDialog.inform("Item didn't load, please try again", me);
						}
						TextView tit = (TextView) findViewById(R.id.title);
						tit.setText(art.title);

						TextView body = (TextView) findViewById(R.id.body);
						body.setText(Html.fromHtml(art.body));

						// The image view is made visible and loaded only for a non-null, non-empty
						// image string.
						if (art.image != null && art.image.compareTo("") != 0) {
							ImageView imgv = (ImageView) findViewById(R.id.img_top);
							imgv.setVisibility(View.VISIBLE);
							ImageUtils.setImage(me, art.image, imgv);
						}

						LibDialog.loadingOff();
					}
				});
			}
		});
		dia.start();

	}

	protected void setlayout() {
		setContentView(R.layout.generalitem);
	}

	protected abstract String makeurl(String id);

	protected abstract void setupstuff();

}
