/*
 * Form that creates a photo album with a title and a description. Save rejects an empty title,
 * then posts userid and GroupID from the intent extras, together with both texts, through
 * HttpRequest while a progress dialog is shown. On success, any ImageAlbum and Profiles screens
 * held in their static me fields reload and this screen closes. On failure, an alert is shown and
 * the form stays open.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;

public class NewAlbum extends BaseScreen {
	private NewAlbum me;

	@Override
	protected Activity onCreated() {
		me = this;
		// userid and GroupID are read with getInt, so a missing key is sent as 0.
		final Bundle extras = getIntent().getExtras();
		setBackground(R.drawable.bg_hamil);
		View binder = addContentView(R.layout.new_ring_binder);
		View titleBox = binder.findViewById(R.id.binderTitleBox);
		((TextView) titleBox.findViewById(R.id.binderTitle)).setText("Album Baru");
		titleBox.setVisibility(View.VISIBLE);
		ViewGroup content = (ViewGroup) binder.findViewById(R.id.content_menu);
		final EditText title = new EditText(me);
		title.setHint("Judul album");
		final EditText description = new EditText(me);
		description.setHint("Keterangan");
		Button save = new Button(me);
		save.setText("Simpan");
		content.addView(title);
		content.addView(description);
		content.addView(save);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only an empty title is refused; a title made of spaces passes.
				if (title.getText().toString().length() < 1) {
					DialogWindow.Alert(me, "Judul tidak boleh kosong.");
					return;
				}
				HttpRequest request = new HttpRequest(me, "http://www.mobileportal.example/api/getalbum.php?act=add") {
					private ProgressDialog progress = null;
					protected void beforeLoad() {
						progress = Util.Progress(me, "Silahkan tunggu.");
					}
					protected void success(String data) {
						// success and error dismiss progress without a null check, so they rely on
						// beforeLoad having run first.
						progress.dismiss();
						// Each reload is skipped when that screen's static reference is null.
						if (ImageAlbum.me != null) ImageAlbum.me.pageReload();
						if (Profiles.me != null) Profiles.me.pageReload();
						me.finish();
					}
					protected void error(String message) {
						progress.dismiss();
						DialogWindow.Alert(me, R.string.no_internet_connection);
					}
				};
				request.addPost("userid", extras.getInt("userid"));
				request.addPost("groupid", extras.getInt("GroupID"));
				request.addPost("title", title.getText().toString());
				request.addPost("description", description.getText().toString());
				request.connect();
			}
		});
		return me;
	}
}
