/*
 * Shows a list of a user's children fetched from a server and, when that user is the logged-in
 * one, lets them add, edit or delete entries. onCreated takes the user id from the "userid" extra,
 * falling back to Global.userID, and asks FBLogin for a login first when no id is known.
 * pageReload fetches records on a worker thread through GetData, stores them in data, and drawData
 * turns them into rows. Deleting goes from a row's popup through confirmRemove to an HTTP request
 * and then reloads the list. The static me reference lets BiodataAnakPost reload this list after a
 * save.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;

import java.io.Serializable;
import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class BiodataAnak extends BaseScreen {

	/**
	 * Set to the newest instance in onCreated; BiodataAnakPost reads it to reload the list after a
	 * successful submit.
	 */
	public static BiodataAnak me = null;
	private View root;
	/**
	 * Starts as the logged-in id and is overwritten by the intent extra when one is present.
	 */
	private int UserID = Global.userID;

	@Override
	protected Activity onCreated() {

		me = this;
		setBackground(R.drawable.bg_hamil);
		root = addContentView(R.layout.new_ring_binder);
		View titleBox = root.findViewById(R.id.binderTitleBox);
		TextView title = (TextView) root.findViewById(R.id.binderTitle);
		final Button button = (Button) titleBox.findViewById(R.id.binderButton);
		titleBox.setVisibility(View.VISIBLE);
		title.setText("Biodata Anak");

		try {
			// With no extras the call throws, the exception is swallowed and the default stays;
			// extras without "userid" give 0, which leads into the login branch below.
			UserID = this.getIntent().getExtras().getInt("userid");
		} catch (Exception e) {}

		// An id below 1 means no user is known, so login must finish before anything loads.
		if (UserID < 1) {

			FBLogin.getinstance().getUID(me, new FBLogin.Callback() {

				@Override
				public void onResult(FBLogin fbLogin, String FacebookID) {

					// No Facebook id came back, so the screen closes instead of loading an empty
					// list.
					if (FacebookID == null) {
						me.finish();
					} else {
						// After login the list shown is the logged-in user's own, which is why the
						// add button is enabled here.
						UserID = Global.userID;

						button.setVisibility(View.VISIBLE);
						button.setText("Tambah Anak");
						button.setOnClickListener(getListener(BiodataAnakPost.class));

						pageReload();
					}
				}
			});

			// Returns early while login is pending; the callback above calls pageReload instead.
			return null;

		} else {

			// Only the owner gets the add button; anyone else's list is read-only.
			if (UserID == Global.userID) {
				button.setVisibility(View.VISIBLE);
				button.setText("Tambah Anak");
				button.setOnClickListener(this.getListener(BiodataAnakPost.class));
			}
		}

		this.pageReload();

		return this;
	}

	private Vector<Data> data = new Vector<Data>();

	public void pageReload() {

		// Cleared first so that a failed fetch, which skips drawData, leaves no stale records
		// behind.
		data.removeAllElements();

		final ViewGroup bodyContent = (ViewGroup) root.findViewById(R.id.content_menu);
		bodyContent.removeAllViews();

		Util.Loading(me, bodyContent, "Silahkan tunggu.");
		// The fetch runs on a worker thread and the result is handed back through runOnUiThread,
		// because views may only be touched on the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The GetData constructor downloads and parses the list synchronously, so the
				// result is ready when it returns.
				final GetData xml = new GetData(UserID);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!xml.connect) {
							DialogWindow.Alert(me, getString(R.string.no_internet_connection));
						} else {
							// Replaces the vector with the parser's own, rather than filling the
							// cleared one.
							data = xml.result();

							if (data.size() > 0) {
								if (UserID == Global.userID) {
									Util.Toast(me, "Tab pada salah satu anak untuk dapat melihat opsi Ubah atau Hapus.");
								}
							}

							drawData();
						}
					}

				});
			}

		}).start();
	}

	private void drawData() {
		final ViewGroup bodyContent = (ViewGroup) root.findViewById(R.id.content_menu);
		bodyContent.removeAllViews();

		// An empty result shows a placeholder message instead of rows.
		if (data.size() < 1) {
			Util.setEmptyInfo(bodyContent, "Data anak masih kosong.");
		} else {

			for (int i = 0; i < data.size(); i++) {
				final Data item = data.elementAt(i);

				View _root = inflater.inflate(R.layout.new_fetch_data, null);
				final ImageView avatar = (ImageView) _root.findViewById(R.id.avatar);
				TextView title = (TextView) _root.findViewById(R.id.title);
				TextView desc = (TextView) _root.findViewById(R.id.desc);
				TextView when = (TextView) _root.findViewById(R.id.when);

				avatar.setVisibility(View.VISIBLE);
				title.setText(item.name);
				desc.setText("Jenis Kelamin: " + item.gender);
				when.setText("Tanggal Lahir: " + item.birthdate);

				// Rows without an avatar keep the image from the layout; the others load theirs
				// asynchronously into the captured ImageView.
				if (item.avatar.length() > 0) {
					new Util.getImageFromWeb(me, "http://www.momsportal.example/lib/imageresize.php?width=80&prf&picture=" + item.avatar) {

						@Override
						protected void onResult(Bitmap bitmap) {

							avatar.setImageBitmap(bitmap);
							avatar.invalidate();
						}

					};
				}

				// The separator is added before every row except the first, so three rows get two
				// dashed lines.
				if (i > 0) {
					ImageView line = new ImageView(me);
					line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					line.setImageResource(R.drawable.dashed);
					bodyContent.addView(line);
				}

				// Rows open the edit and delete popup only for the owner.
				if (this.UserID == Global.userID) {
					_root.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							try {												
								final DialogWindow.PopUp action = new DialogWindow.PopUp(me, "Nama Anak: " + item.name + "\nJenis Kelamin: " + item.gender + "\nTanggal Lahir: "
										+ item.birthdate);
								action.addButton(new DialogWindow.DialogButton("Ubah") {

									@Override
									protected void onClick(DialogWindow dialog) {
										dialog.dismiss();

										Intent intent = new Intent(me, BiodataAnakPost.class);
										// Data is Serializable so it can travel as an extra;
										// BiodataAnakPost reads it under "data" and switches to
										// edit mode.
										intent.putExtra("data", item);
										startActivity(intent);
									}
								});

								action.addButton(new DialogWindow.DialogButton("Hapus") {

									@Override
									protected void onClick(DialogWindow dialog) {
										dialog.dismiss();
										try {
											confirmRemove(item);
										} catch (Exception e) {}
									}
								});
								action.show();
							} catch (Exception e) {}
						}
					});
				}

				bodyContent.addView(_root);
			}
		}

	}

	/**
	 * Asks for confirmation, then posts a delete request and reloads the whole list from the
	 * server once it succeeds.
	 */
	private void confirmRemove(final Data item) throws Exception {
		final DialogWindow.PopUp confirm = new DialogWindow.PopUp(me, "Apakah Bunda akan menghapus data anak dengan nama \"" + item.name + "\"?");
		confirm.addButton(new DialogWindow.DialogButton("Hapus") {

			@Override
			protected void onClick(DialogWindow dialog) {
				dialog.dismiss();

				HttpRequest request = new HttpRequest(me, "http://www.momsportal.example/api/biodata-post.php?act=delete") {

					private ProgressDialog progress = null;

					@Override
					protected void success(String data) {
						if (progress != null)
							progress.dismiss();

						pageReload();

					}

					@Override
					protected void error(String message) {
						if (progress != null)
							progress.dismiss();
						DialogWindow.Alert(me, "Ada Kesalahaan saat memproses request Bunda.");
					}

					@Override
					protected void beforeLoad() {
						progress = Util.Progress(me, "Request Bunda sedang diproses.\nSilahkan Tunggu.");
					}
				};
				// Sends the record id together with the logged-in user id, not the id of the list
				// being viewed.
				request.addPost("id", String.valueOf(item.id));
				request.addPost("userid", String.valueOf(Global.userID));
				request.connect();
			}

		});
		confirm.addButton(new DialogWindow.DialogButton("Tidak") {

			@Override
			protected void onClick(DialogWindow dialog) {
				dialog.dismiss();
			}

		});
		confirm.show();
	}

	/**
	 * One child record; the field defaults apply whenever the server omits a key.
	 */
	public static class Data implements Serializable {
		public int id = 0;
		public String name = "";
		public String birthdate = "";
		/**
		 * Stays at the male label unless the parser sees gender code 2.
		 */
		public String gender = "Laki - laki";
		public String avatar = "";
		public int when = 0;
	}

	/**
	 * Parses the server's list: itemvalue opens a new Data on the first key after a close and
	 * fills it, and closeitem appends that Data to data.
	 */
	public static class GetData extends getxml implements Appconfig {

		private Data item;
		private Vector<Data> data = new Vector<Data>();

		public GetData(int UserID) {
			// mendapatkan biodata anak
			realcompress = true;
			parse("http://www.momsportal.example/api/biodata-anak.php?userid=" + String.valueOf(UserID));
		}

		public Vector<Data> result() {
			return data;
		}

		@Override
		protected void closeitem() {
			// The initem guard stops a closeitem that had no values from adding a null or
			// repeating the previous item.
			if (initem) {
				data.addElement(item);
				initem = false;
			}
		}

		@Override
		protected void itemvalue(String key, String value) {
			if (!initem) {
				initem = true;
				item = new Data();
			}

			// Numeric keys use Integer.parseInt, so a non-numeric id, gender or when value throws
			// NumberFormatException out of this callback.
			if (key.equals("id"))
				item.id = Integer.parseInt(value);
			if (key.equals("name"))
				item.name = value;
			if (key.equals("birthdate"))
				item.birthdate = value;
			// Code 2 maps to "Perempuan"; any other number keeps the default. BiodataAnakPost
			// sends spinner position plus 1, so position 1 becomes 2.
			if (key.equals("gender")) {
				int jenkel = Integer.parseInt(value);
				if (jenkel == 2)
					item.gender = "Perempuan";
			}
			if (key.equals("avatar"))
				item.avatar = value;
			if (key.equals("when"))
				item.when = Integer.parseInt(value);
		}

		@Override
		protected void optionvalue(String key, String value) {
		}
	}
}
