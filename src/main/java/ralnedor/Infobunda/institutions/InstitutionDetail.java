/*
 * Shows one institution's details, fetched from a server by the id passed in the launching intent.
 * onCreated reads the extras, inflates the binder layout and calls pageReload. pageReload posts
 * the id, and the user id when logged in, then stores the parsed JSON in data and calls drawData.
 * drawData fills the detail layout, wires call and website taps, loads the star image through
 * updateVote and appends the Facebook like/share box. The options button opens popupMenu, which is
 * built from the same data. The shared vote flag is set from user_vote and cleared after a
 * successful rating, and it decides whether the rating entry and the vote dialog are offered.
 */
package ralnedor.Infobunda.institutions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import ralnedor.Infobunda.Maps;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.FotoFrameView;
import ralnedor.Infobunda.support.views.fb.Like;

import org.json.JSONObject;

import elvolia.lib.util.EasyTrackerCompat;

/**
 * Every view is added under the content_menu group of the binder layout, and each redraw clears
 * that group first.
 */
public class InstitutionDetail extends BaseScreen {

	// Data
	private View layout;
	/**
	 * Holds this activity so that anonymous listeners and request callbacks can pass it as the
	 * Context.
	 */
	private InstitutionDetail me;
	/**
	 * Stays 0 when the extras are missing or fail to read; any value below 1 makes onCreated
	 * finish the screen.
	 */
	private int id = 0;
	/**
	 * Heading shown until data arrives, when drawData replaces it with the "nama" field; an empty
	 * string falls back to the default heading.
	 */
	private String title = "";
	/**
	 * Null until the first response parses; drawData returns early while it is null, and the click
	 * handlers and popupMenu read their fields from this same object.
	 */
	protected JSONObject data = null;
	/**
	 * Bound in drawData to the rating view of the inflated detail layout; updateVote writes the
	 * downloaded star bitmap into it.
	 */
	private ImageView ratingImage;
	/**
	 * True means the user may still rate. drawData sets it from user_vote, and a successful rating
	 * response clears it.
	 */
	private boolean vote = true;

	/**
	 * Returns this activity, or null after calling finish when no valid id was supplied, so no
	 * layout is built and no request is sent.
	 */
	@Override
	protected Activity onCreated() {
		me = this;

		this.setBackground(R.drawable.bg_hamil);

		// If getExtras returns null, the exception is swallowed and id stays 0. A missing "title"
		// leaves title null.
		try {
			Bundle extras = getIntent().getExtras();
			this.id = extras.getInt("id");
			this.title = extras.getString("title");
		} catch (Exception e) {
		}

		// Errors
		if (id < 1) {
			// finish alone does not stop this method, so the return is needed to skip inflating
			// the layout and starting the request.
			finish();
			return null;
		}

		layout = this.addContentView(R.layout.new_ring_binder);

		try {
			// If title is null (extra absent), length throws and the heading is left unset until
			// drawData runs.
			Util.setTitleBinder(layout, (title.length() > 0) ? title
					: "Rumah Sakit");
		} catch (Exception e) {
		}

		// The request runs asynchronously, so the hint toast appears while the loading indicator
		// is shown.
		pageReload();

		Util.Toast(
				me,
				"Silahkan tap pada tombol sebelah kanan nama Rumah Sakit untuk mendapatkan opsi \"lihat peta, telepon, fax, website, dan rating\".");

		return me;
	}

	/**
	 * Builds an HttpRequest with overridden callbacks. beforeLoad clears content_menu and puts a
	 * loading indicator there, success parses and draws, and error shows the message. The POST
	 * parameters must be added before connect.
	 */
	private void pageReload() {
		HttpRequest connection = new HttpRequest(me,
				"http://www.momcare.example/api/institution.php") {

			@Override
			protected void success(String page) {
				// If parsing fails, drawData is not called and content_menu keeps what beforeLoad
				// put there; a parse error does not overwrite data.
				try {
					me.data = new JSONObject(page);
					drawData();
				} catch (Exception e) {
				}
			}

			@Override
			protected void error(String msg) {
				DialogWindow.Alert(me, msg);
			}

			@Override
			protected void beforeLoad() {

				ViewGroup list = (ViewGroup) layout
						.findViewById(R.id.content_menu);
				list.removeAllViews();

				Util.Loading(me, list, "Silahkan tunggu.");

			}
		};

		connection.addPost("id", String.valueOf(id));

		// Only a positive user id is sent, so an anonymous request carries just the institution
		// id.
		if (Global.userID > 0) {
			connection.addPost("userid", String.valueOf(Global.userID));
		}

		connection.connect();
	}

	/**
	 * Clears content_menu again, which removes the loading indicator. The whole body sits in one
	 * try, so a missing JSON key throws and stops drawing at that point, keeping the views already
	 * added.
	 */
	private void drawData() {

		ViewGroup menu = (ViewGroup) layout.findViewById(R.id.content_menu);
		menu.removeAllViews();

		if (data == null)
			return;

		try {
			// OPTS
			ImageView opt = (ImageView) layout.findViewById(R.id.binderOpt);
			// The options button is resized to a 40dp square and made visible; its click opens
			// popupMenu.
			opt.getLayoutParams().width = (int) Util.convertDpToPixel(me, 40);
			opt.getLayoutParams().height = (int) Util.convertDpToPixel(me, 40);
			opt.setVisibility(View.VISIBLE);
			opt.setImageResource(R.drawable.more);
			TextView optLabel = new TextView(me);
			optLabel.setText("Menu");
			((ViewGroup) opt.getParent()).addView(optLabel);
			opt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popupMenu();
				}
			});

			// Set Titlebar
			Util.setTitleBinder(layout, data.getString("nama"));

			// A user_vote greater than 0 means this user already rated, so vote becomes false and
			// the popup omits the rating entry.
			vote = (data.getInt("user_vote") > 0) ? false : true;

			// Draw
			View sub = inflater.inflate(
					R.layout.new_institution_detail, null);
			ViewGroup frameBox = (ViewGroup) sub.findViewById(R.id.frameBox);
			TextView street = (TextView) sub.findViewById(R.id.street);
			View descBox = sub.findViewById(R.id.descBox);
			View phoneBox1 = sub.findViewById(R.id.phoneBox1);
			View phoneBox2 = sub.findViewById(R.id.phoneBox2);
			View faxBox = sub.findViewById(R.id.faxBox);
			View webBox = sub.findViewById(R.id.webBox);
			ratingImage = (ImageView) sub.findViewById(R.id.rating);
			menu.addView(sub);

			// Frame
			FotoFrameView frame = new FotoFrameView(me);
			// Frame width is 40% of the display width, e.g. 720 px gives (int)(720 × 0.4) = 288
			// px.
			frame.setWidth((int) (Util.getDisplayWidth(me) * 0.4));
			frame.setImage(R.drawable.no_image);
			frameBox.addView(frame);

			// The placeholder is set first and replaced only when "picture" is non-empty. Spaces
			// are escaped for the URL, e.g. "rs a.jpg" becomes "rs%20a.jpg".
			if (data.getString("picture").length() > 0) {
				frame.setImage("http://www.momcare.example/lib/imageresize.php?width=500&hospital&picture="
						+ Util.replaceAll(data.getString("picture"), " ", "%20"));
			}

			// Street
			if (data.getString("address").length() < 1) {
				// An empty field hides its whole box. Description, both phones, fax and website
				// follow the same rule below.
				street.setVisibility(View.GONE);
			} else {
				street.setText(data.getString("address"));
			}

			// Desc
			if (data.getString("description").length() < 1) {
				descBox.setVisibility(View.GONE);
			} else {
				((TextView) descBox.findViewById(R.id.desc))
						.setText(data.getString("description"));
			}

			// Rating

			updateVote(data.getInt("rating"));

			// Phone 1
			if (data.getString("telp_1").length() < 1) {
				phoneBox1.setVisibility(View.GONE);
			} else {
				((TextView) phoneBox1.findViewById(R.id.text))
						.setText(data.getString("telp_1"));

				// Phone Action
				phoneBox1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// ACTION_CALL dials directly. Any exception from startActivity, such as a
						// SecurityException without call permission, shows the alert instead.
						try {
							// Trimmed so that surrounding whitespace from the server does not end
							// up in the tel: URI.
							String uri = "tel:"
									+ data.getString("telp_1").trim();
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse(uri));
							startActivity(intent);
						} catch (Exception e) {
							DialogWindow
									.Alert(me,
											"Android Bunda tidak support untuk melakukan panggilan.");
						}
					}
				});
			}

			// Phone 2
			if (data.getString("telp_2").length() < 1) {
				phoneBox2.setVisibility(View.GONE);
			} else {
				((TextView) phoneBox2.findViewById(R.id.text))
						.setText(data.getString("telp_2"));

				// Phone Action
				phoneBox2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						try {
							// Same handling as the first phone, reading telp_2 at click time.
							String uri = "tel:"
									+ data.getString("telp_2").trim();
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse(uri));
							startActivity(intent);
						} catch (Exception e) {
							DialogWindow
									.Alert(me,
											"Android Bunda tidak support untuk melakukan panggilan.");
						}
					}
				});
			}

			// Fax
			if (data.getString("fax").length() < 1) {
				// Fax is shown as text only and has no tap action.
				faxBox.setVisibility(View.GONE);
			} else {
				((TextView) faxBox.findViewById(R.id.text))
						.setText(data.getString("fax"));
			}

			// Web
			if (data.getString("website").length() < 1) {
				webBox.setVisibility(View.GONE);
			} else {
				((TextView) webBox.findViewById(R.id.text))
						.setText(data.getString("website"));

				// Web Action
				webBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						try {
							// The URL is passed as stored. If no activity handles the resulting
							// URI, startActivity throws and the alert is shown.
							String url = data.getString("website");
							Intent i = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(i);
						} catch (Exception e) {
							DialogWindow
									.Alert(me,
											"Android Bunda tidak support untuk membuka halaman web ini.");
						}
					}
				});
			}

			// Facebook System
			addFacebookSystem();

		} catch (Exception e) {
		}
	}

	/**
	 * Appends the like/share box below the details. The like button is bound to the institution's
	 * page URL built from id, and the share button posts a feed entry after the Facebook login
	 * callback.
	 */
	private void addFacebookSystem() {
		ViewGroup menu = (ViewGroup) layout.findViewById(R.id.content_menu);
		View sub = inflater
				.inflate(R.layout.new_facebook_box, null);
		Like like = (Like) sub.findViewById(R.id.fbRealLike);
		View share = sub.findViewById(R.id.fbShare);

		// Like
		Util.fbLikeInit(like,
				"http://www.momcare.example/pages/hospital/hospital.php?act=view&hos_id=" + String.valueOf(id));
		menu.addView(sub);
		// Adds 7dp of top padding to separate the box from the detail block above it.
		sub.setPadding(0, (int) Util.convertDpToPixel(me, 7), 0, 0);

		like.setVisibility(View.VISIBLE);
		share.setVisibility(View.VISIBLE);

		// Share Action
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The callback runs after getUID resolves. It tracks the share event and then
				// posts the feed with the name, a short message, the page link and a picture.
				FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
					public void onResult(FBLogin login, String FacebookID) {
						try {

							// Tracker Google
							EasyTrackerCompat.trackEvent(activity, "facebook",
									"Hospital", data.getString("nama"), 1);

							String link = "http://www.momcare.example/pages/hospital/hospital.php?act=view&hos_id="
									+ String.valueOf(id);
							String message = "";

							// Prefers the description and falls back to the address. Either is cut
							// to 150 characters below, e.g. a 200-character text keeps characters
							// 0–149.
							if (data.getString("description").length() > 0) {
								message = data.getString("description");
							} else {
								message = data.getString("address");
							}

							// Message
							if (message.length() > 150) {
								message = message.substring(0, 150);
							}

							// When "picture" is empty the image URL uses default.png; it is
							// resized to width 200 for the feed.
							login.PostFeed(InstitutionDetail.this.me, null,
									data.getString("nama"), message, link,
									"http://www.momcare.example/lib/imageresize.php?width=200&hospital&picture="
											+ ((data.getString("picture")
													.length() > 0) ? data
													.getString("picture")
													: "default.png"),
									true);

						} catch (Exception e) {
						}
					}
				});
			}
		});
	}

	// Optional
	private void popupMenu() {
		// Set after each entry is added, so a dashed separator goes only between entries and never
		// before the first.
		boolean next = false;
		ImageView opt = (ImageView) layout.findViewById(R.id.binderOpt);
		View popupView = this.inflater.inflate(R.layout.popup, null);
		ImageView icon = (ImageView) popupView.findViewById(R.id.icon);
		TextView _title = (TextView) popupView.findViewById(R.id.title);
		ViewGroup tracks = (ViewGroup) popupView.findViewById(R.id.tracks);
		// The popup is created focusable and wrap-sized; it is dismissed in each entry's click
		// handler before acting.
		final PopupWindow popup = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		_title.setText("Opsi");

		try {

			// Lihat Map
			if (data.getString("latitude").length() > 0
					&& data.getString("longitude").length() > 0) {

				// Separator
				if (next) {
					this.addLine(tracks);
				}

				// Reached only when both latitude and longitude are non-empty. Each entry reuses
				// the new_fetch_data row with desc hidden and a 40dp icon.
				View sub = this.inflater.inflate(
						R.layout.new_fetch_data, null);

				ImageView avatar = (ImageView) sub.findViewById(R.id.avatar);
				TextView title = (TextView) sub.findViewById(R.id.title);
				TextView desc = (TextView) sub.findViewById(R.id.desc);
				TextView when = (TextView) sub.findViewById(R.id.when);

				desc.setVisibility(View.GONE);
				avatar.getLayoutParams().width = (int) Util.convertDpToPixel(
						me, 40);
				avatar.getLayoutParams().height = (int) Util.convertDpToPixel(
						me, 40);
				avatar.setImageResource(R.drawable.maps);

				title.setText("Lihat Peta");
				avatar.setVisibility(View.VISIBLE);

				// Add to popup
				tracks.addView(sub);

				// Make next TRUE
				next = true;

				// Action
				sub.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popup.dismiss();

						// Without Google Maps, a dialog offers the Play Store listing ("Ijinkan")
						// or closes ("Tidak").
						if (!Util.isGoogleMapsInstalled(me)) {
							try {
								DialogWindow.PopUp pp = new DialogWindow.PopUp(
										me,
										"Maaf, Google Maps tidak terinstall di Android Bunda.\nApakah Bunda ingin mendownloadnya terlebih dahulu?");

								pp.addButton(new DialogWindow.DialogButton("Ijinkan") {

									@Override
									protected void onClick(DialogWindow dialog) {
										dialog.dismiss();

										Intent intent = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse("market://details?id=com.google.android.apps.maps"));
										InstitutionDetail.this.me
												.startActivity(intent);
									}
								});

								pp.addButton(new DialogWindow.DialogButton("Tidak") {

									@Override
									protected void onClick(DialogWindow dialog) {
										dialog.dismiss();
									}
								});

								pp.show();

							} catch (Exception e) {
							}
						} else {

							try {

								Intent intent = new Intent(me, Maps.class);
								// Coordinates are trimmed and parsed as doubles. A non-numeric
								// value throws NumberFormatException, which is caught and shown as
								// the map alert.
								intent.putExtra("latitude", Double
										.parseDouble(data.getString("latitude")
												.trim()));
								intent.putExtra("longitude", Double
										.parseDouble(data.getString("longitude")
												.trim()));
								intent.putExtra("title",
										data.getString("nama"));
								startActivity(intent);

							} catch (Exception e) {
								DialogWindow
										.Alert(me,
												"Android Bunda tidak support untuk membuka map.");
							}
						}
					}
				});

			}

			// Telepon Action 1
			if (data.getString("telp_1").length() > 0) {

				// Separator
				if (next) {
					this.addLine(tracks);
				}

				View sub = this.inflater.inflate(
						R.layout.new_fetch_data, null);

				ImageView avatar = (ImageView) sub.findViewById(R.id.avatar);
				TextView title = (TextView) sub.findViewById(R.id.title);
				TextView desc = (TextView) sub.findViewById(R.id.desc);
				TextView when = (TextView) sub.findViewById(R.id.when);

				desc.setVisibility(View.GONE);
				avatar.getLayoutParams().width = (int) Util.convertDpToPixel(
						me, 40);
				avatar.getLayoutParams().height = (int) Util.convertDpToPixel(
						me, 40);
				avatar.setImageResource(R.drawable.phone);

				title.setText("Memanggil Telepon");
				avatar.setVisibility(View.VISIBLE);
				// The secondary line shows the number that the tap will dial.
				when.setText("No Telp: " + data.getString("telp_1"));

				// Add to popup
				tracks.addView(sub);

				// Make next TRUE
				next = true;

				// Action
				sub.setOnClickListener(new View.OnClickListener() {
					// Phone data is read again at click time from the current data object, not
					// captured when the row was built.
					public void onClick(View v) {
						popup.dismiss();

						try {

							String uri = "tel:"
									+ data.getString("telp_1").trim();
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse(uri));
							startActivity(intent);

						} catch (Exception e) {
							DialogWindow
									.Alert(me,
											"Android Bunda tidak support untuk melakukan panggilan.");
						}
					}
				});
			}

			// Telepon Action 2
			if (data.getString("telp_2").length() > 0) {

				// Separator
				if (next) {
					this.addLine(tracks);
				}

				View sub = this.inflater.inflate(
						R.layout.new_fetch_data, null);

				ImageView avatar = (ImageView) sub.findViewById(R.id.avatar);
				TextView title = (TextView) sub.findViewById(R.id.title);
				TextView desc = (TextView) sub.findViewById(R.id.desc);
				TextView when = (TextView) sub.findViewById(R.id.when);

				desc.setVisibility(View.GONE);
				avatar.getLayoutParams().width = (int) Util.convertDpToPixel(
						me, 40);
				avatar.getLayoutParams().height = (int) Util.convertDpToPixel(
						me, 40);
				avatar.setImageResource(R.drawable.phone);

				title.setText("Memanggil Telepon");
				avatar.setVisibility(View.VISIBLE);
				when.setText("No Telp: " + data.getString("telp_2"));

				// Add to popup
				tracks.addView(sub);

				// Make next TRUE
				next = true;

				// Action
				sub.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popup.dismiss();

						try {
							String uri = "tel:"
									+ data.getString("telp_2").trim();
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse(uri));
							startActivity(intent);
						} catch (Exception e) {
							DialogWindow
									.Alert(me,
											"Android Bunda tidak support untuk melakukan panggilan.");
						}
					}
				});
			}

			// Website Action
			if (data.getString("website").length() > 0) {

				// Separator
				if (next) {
					this.addLine(tracks);
				}

				View sub = this.inflater.inflate(
						R.layout.new_fetch_data, null);

				ImageView avatar = (ImageView) sub.findViewById(R.id.avatar);
				TextView title = (TextView) sub.findViewById(R.id.title);
				TextView desc = (TextView) sub.findViewById(R.id.desc);
				TextView when = (TextView) sub.findViewById(R.id.when);

				desc.setVisibility(View.GONE);
				avatar.getLayoutParams().width = (int) Util.convertDpToPixel(
						me, 40);
				avatar.getLayoutParams().height = (int) Util.convertDpToPixel(
						me, 40);
				avatar.setImageResource(R.drawable.web);

				title.setText("Lihat halaman website");
				avatar.setVisibility(View.VISIBLE);
				// The secondary line shows the URL that the tap will open.
				when.setText("URL: " + data.getString("website"));

				// Add to popup
				tracks.addView(sub);

				// Make next TRUE
				next = true;

				// Action
				sub.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popup.dismiss();

						try {
							String url = data.getString("website");
							Intent i = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(i);

						} catch (Exception e) {
							DialogWindow
									.Alert(me,
											"Android Bunda tidak support untuk membuka halaman web ini.");
						}
					}
				});
			}

			// Memberi rating
			if (vote) {

				// Separator
				if (next) {
					this.addLine(tracks);
				}

				// The rating entry is added only while vote is true. It is the last entry, so next
				// is not updated after it.
				View sub = this.inflater.inflate(
						R.layout.new_fetch_data, null);

				ImageView avatar = (ImageView) sub.findViewById(R.id.avatar);
				TextView title = (TextView) sub.findViewById(R.id.title);
				TextView desc = (TextView) sub.findViewById(R.id.desc);
				TextView when = (TextView) sub.findViewById(R.id.when);

				desc.setVisibility(View.GONE);
				avatar.getLayoutParams().width = (int) Util.convertDpToPixel(
						me, 40);
				avatar.getLayoutParams().height = (int) Util.convertDpToPixel(
						me, 40);
				avatar.setImageResource(R.drawable.rating);

				title.setText("Berikan Rating");
				avatar.setVisibility(View.VISIBLE);

				// Add to popup
				tracks.addView(sub);

				// Action
				sub.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popup.dismiss();

						try {
							FBLogin.getinstance().getUID(me,
									new FBLogin.Callback() {
										public void onResult(FBLogin login,
												String FacebookID) {
											// A null Facebook id means no login, and then the
											// rating dialog is not opened.
											if (FacebookID != null) {
												vote();
											}
										}
									});
						} catch (Exception e) {
						}
					}
				});
			}

		} catch (Exception e) {
		}

		// A non-null background lets the popup close on outside touches; the platform's
		// PopupWindow needs one for that.
		popup.setBackgroundDrawable(new BitmapDrawable());
		// The popup is anchored below the options button and updated after focus is set.
		popup.showAsDropDown(opt);
		popup.setFocusable(true);
		popup.update();
	}

	/**
	 * Checks vote again because it may have been cleared since the popup was built. Lists ratings
	 * 1–5 in a dialog.
	 */
	private void vote() {

		if (vote) {
			String[] types = { "1", "2", "3", "4", "5" };

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
					android.R.layout.select_dialog_item, types);

			AlertDialog.Builder alertName = new AlertDialog.Builder(activity);
			alertName.setTitle("Rating");
			alertName.setAdapter(adapter, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								final int item) {

							// Get Selecting Vote
							try {

								// The item index is 0-based, so value is item + 1, e.g. tapping
								// the third row sends value=3. The hospital id comes from the
								// response's "id" field, not from the intent id.
								HttpRequest connection = new HttpRequest(me,
										"http://www.momcare.example/api/hospital_rating.php?hos_id="
												+ String.valueOf(data.getInt("id"))
												+ "&act=rate&value="
												+ String.valueOf(item + 1)
												+ "&prf_id="
												+ String.valueOf(Global.userID)) {

									// Each request has its own progress dialog, created in
									// beforeLoad and dismissed in both success and error.
									private ProgressDialog progress = null;

									@Override
									protected void success(String page) {

										// Close
										if (progress != null)
											progress.dismiss();

										// Any response containing "Error" is shown as a failure.
										// Otherwise the trimmed body is the new rating, e.g. "4\n"
										// gives 4 and loads star_4.png.
										if (page.indexOf("Error") >= 0) {
											DialogWindow.Alert(me,
													"Ada Kesalahan:\n" + page);
										} else {

											DialogWindow
													.Alert(me,
															"Terima kasih telah memberikan rating pada Rumah Sakit ini.");

											// Cleared before updateVote, so later popups omit the
											// rating entry and vote() does nothing.
											vote = false;

											updateVote(Integer.parseInt(page
													.trim()));
										}
									}

									@Override
									protected void error(String msg) {

										// Close
										if (progress != null)
											progress.dismiss();

										DialogWindow.Alert(me, "Ada Kesalahan:\n"
												+ msg);
									}

									@Override
									protected void beforeLoad() {
										progress = Util
												.Progress(
														me,
														"Silahkan tunggu.\nRequest Bunda sedang diproses.");
									}
								};

								connection.connect();

							} catch (Exception e) {
							}
						}
					});

			AlertDialog alert = alertName.create();
			alert.show();
		}
	}

	/**
	 * Builds the star image URL from count, e.g. 3 gives star_3.png. onResult receives the
	 * downloaded bitmap and shows it in ratingImage.
	 */
	private void updateVote(int count) {

		new Util.getImageFromWeb(me,
				"http://www.momcare.example/images/stars/star_" + String.valueOf(count) + ".png") {

			@Override
			protected void onResult(Bitmap image) {

				try {

					// Exceptions here are swallowed, for example when ratingImage is still null or
					// the download gives no image, and the previous image stays.
					ratingImage.setImageBitmap(image);
					ratingImage.invalidate();

				} catch (Exception e) {
				}
			}
		};
	}

	/**
	 * Appends a full-width dashed separator image to the given group; popupMenu uses it between
	 * entries.
	 */
	private void addLine(ViewGroup where) {
		ImageView image = new ImageView(me);
		image.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		image.setImageResource(R.drawable.dashed);
		where.addView(image);
	}
}
