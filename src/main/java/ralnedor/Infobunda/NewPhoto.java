/*
 * Form that uploads one photo into an album, with a pick button, title and story fields and a send
 * button. The picked bytes and file name live in fields shared by both click handlers:
 * openGallery's callback sets them and shows the name on the pick button. Send requires a picture,
 * then posts userid, albumid, GroupID, the texts and the file bytes through HttpRequest while a
 * progress dialog is shown. On success it opens ImageGallery with the same extras and finishes.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

public class NewPhoto extends BaseScreen {
	private NewPhoto me;
	/**
	 * null means no picture is chosen, and the send handler refuses to post until it is set.
	 */
	private byte[] picture = null;
	private String fileName = "";

	@Override
	protected Activity onCreated() {
		me = this;
		final Bundle extras = getIntent().getExtras();
		setBackground(R.drawable.bg_hamil);
		View binder = addContentView(R.layout.new_ring_binder);
		View titleBox = binder.findViewById(R.id.binderTitleBox);
		((TextView) titleBox.findViewById(R.id.binderTitle)).setText("Foto Baru");
		titleBox.setVisibility(View.VISIBLE);
		ViewGroup content = (ViewGroup) binder.findViewById(R.id.content_menu);
		final Button pick = new Button(me);
		pick.setText("Pilih Foto");
		final EditText title = new EditText(me);
		title.setHint("Judul");
		final EditText description = new EditText(me);
		description.setHint("Cerita");
		Button save = new Button(me);
		save.setText("Kirim");
		content.addView(pick);
		content.addView(title);
		content.addView(description);
		content.addView(save);
		pick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openGallery(picture, new Util.OnFileSelected() {
					@Override
					protected void fileSelected(byte[] bytes, String name) {
						picture = bytes;
						fileName = name;
						// A null result clears picture and restores the button label, so send
						// refuses again.
						pick.setText(bytes == null ? "Pilih Foto" : name);
					}
				});
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the picture is required; title and story may be empty.
				if (picture == null) {
					DialogWindow.Alert(me, "Silahkan pilih foto.");
					return;
				}
				HttpRequest request = new HttpRequest(me, "http://www.mobileportal.example/api/albumdetail.php?act=add") {
					private ProgressDialog progress = null;
					protected void beforeLoad() {
						progress = Util.Progress(me, "Silahkan tunggu.");
					}
					protected void success(String data) {
						progress.dismiss();
						// ImageGallery gets the same extras this screen received, including
						// userid, albumid and GroupID.
						startActivity(new Intent(me, ImageGallery.class).putExtras(extras));
						me.finish();
					}
					protected void error(String message) {
						progress.dismiss();
						DialogWindow.Alert(me, R.string.no_internet_connection);
					}
				};
				request.addPost("userid", extras.getInt("userid"));
				request.addPost("albumid", extras.getInt("albumid"));
				request.addPost("groupid", extras.getInt("GroupID"));
				request.addPost("title", title.getText().toString());
				request.addPost("description", description.getText().toString());
				// The file part is sent with the name that the gallery callback reported.
				request.addfileByBytes(picture, fileName);
				request.connect();
			}
		});
		return me;
	}
}
