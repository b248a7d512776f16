/*
 * Shows a paged list of city-level institutions fetched as JSON and opens RegionalInstitutions for
 * a tapped row. pageReload requests the current page; beforeLoad swaps the content for a loading
 * view, and success rebuilds it with one row per item plus back and next buttons, or an empty
 * notice. The page and totalPage fields are shared between pageReload and the pager buttons, which
 * change page and then call pageReload again.
 */
package ralnedor.Infobunda.institutions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityInstitutions extends BaseScreen {
private CityInstitutions me;
private View layout;
/**
 * Zero-based page index; totalPage is overwritten from total_page on every successful parse.
 */
private int page = 0;
private int totalPage = 0;

	@Override
	protected Activity onCreated () {
		me = this;
		setBackground(R.drawable.bg_hamil);
		layout = addContentView(R.layout.new_ring_binder);

		// set title.
		try {
			Util.setTitleBinder(layout, "Rumah Sakit");
		} catch (Exception e) {}

		// The first load uses page 0.
		pageReload ();

	return me;}
	private void pageReload () {
		// The current page is sent as the p query parameter.
		HttpRequest request = new HttpRequest (me, "http://www.portal.example/api/institution-base.php?base=city&p=" + String.valueOf (page)) {
			@Override
			protected void success (String html) {
				JSONObject json;
				int error;
				JSONArray data;

				// A non-JSON body or a missing error, total_page or data key throws here; the
				// exception message is shown and nothing else is drawn.
				try {
					json = new JSONObject (html);
					error = json.getInt ("error");
					totalPage = json.getInt ("total_page");
					data = json.getJSONArray ("data");
				} catch (Exception e) {
					DialogWindow.Alert (me, "Error:\n" + e.getMessage ());
					return;
				}

				// A positive error code means the server reported a failure, and its message is
				// read from "data" as a string.
				if (error > 0) {
					try {
						DialogWindow.Alert (me, "Ada Kesalahan:\n" + json.getString ("data"));
					} catch (Exception e) {}
				} else {
					try {
						if (data != null && data.length () > 0) {
							ViewGroup body = (ViewGroup) layout.findViewById (R.id.content_menu);
							// Clears the loading view that beforeLoad put in before rows are
							// drawn.
							body.removeAllViews ();

							for (int i = 0; i < data.length (); i ++) {
								final JSONObject item = data.getJSONObject (i);
								drawItem (item, i);
							}

							// pagination.
							View paginator = inflater.inflate (R.layout.new_pagination, null);
							final Button back = (Button) paginator.findViewById (R.id.back);
							final Button next = (Button) paginator.findViewById (R.id.next);
							body.addView (paginator);

							// Back is made visible only after the first page, and Next only while
							// page + 1 < totalPage; page 1 of 3 shows both, page 2 of 3 shows only
							// Back.
							if (page > 0) {
								back.setVisibility (View.VISIBLE);
							}
							if (page + 1 < totalPage) {
								next.setVisibility (View.VISIBLE);
							}

							// @back.
							back.setOnClickListener (new View.OnClickListener () {
								@Override
								public void onClick (View v) {
									page --;
									pageReload ();
								}
							});
							// @next.
							next.setOnClickListener (new View.OnClickListener () {
								@Override
								public void onClick (View v) {
									page ++;
									pageReload ();
								}
							});
						} else {
							drawEmpty ();
						}
					} catch (Exception e) {}
				}
			}

			@Override
			protected void error (String message) {
				DialogWindow.Alert (me, message);
			}

			@Override
			protected void beforeLoad () {
				ViewGroup body = (ViewGroup) layout.findViewById (R.id.content_menu);
				body.removeAllViews ();
				Util.Loading (me, body, "Silahkan tunggu.");
			}
		};

		request.connect ();
	}
	private void drawItem (final JSONObject item, int i) {
		try {
			ViewGroup body = (ViewGroup) layout.findViewById (R.id.content_menu);
			View row = inflater.inflate (R.layout.new_fetch_data, null);
			ImageView image = (ImageView) row.findViewById (R.id.avatar);
			TextView label = (TextView) row.findViewById (R.id.title);
			TextView desc = (TextView) row.findViewById (R.id.desc);
			TextView date = (TextView) row.findViewById (R.id.when);

			date.setVisibility (View.GONE);
			label.setText (item.getString ("title"));
			if (item.getString ("desc").length () > 0) {
				// A comma in desc appends ", dll", so "A, B" becomes "Meliputi: A, B, dll".
				desc.setText ("Meliputi: " + item.getString ("desc") + (item.getString ("desc").indexOf (",") >= 0 ? ", dll" : ""));
			}
			// A dashed separator goes before every row except the first.
			if (i > 0) {
				ImageView line = new ImageView (me);
				line.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				line.setImageResource (R.drawable.dashed);
				body.addView (line);
			}
			row.setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick (View w) {
					try {
						Intent intent = new Intent (me, RegionalInstitutions.class);
						// The item's "label" value, not its title, is passed to the next screen as
						// the "key" extra.
						intent.putExtra ("key", item.getString ("label"));
						startActivity (intent);
					} catch (Exception e) {}
				}
			});

			body.addView (row);
		} catch (Exception e) {}
	}
	private void drawEmpty () {
		ViewGroup body = (ViewGroup) layout.findViewById (R.id.content_menu);
		// Used when the data array is null or has no elements.
		Util.setEmptyInfo (body, "Data masih kosong.");
	}
}
