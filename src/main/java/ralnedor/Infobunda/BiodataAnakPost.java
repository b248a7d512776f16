/*
 * A form that adds a child record, or edits one when it is started with a BiodataAnak.Data under
 * "data". setData fills the fields from that record, and submit checks the name and birth date,
 * formats the date as year-month-day, and posts the fields along with any image picked from the
 * gallery. An empty server response counts as success: it reloads any open BiodataAnak or Profiles
 * screen through their static references and closes the form. A non-empty response is shown to the
 * user as a message.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.DatePicker;

public class BiodataAnakPost extends BaseScreen {

	private BiodataAnakPost me;
	private EditText name;
	private DatePicker birthdate;
	private Spinner gender;
	private TextView file;

	/**
	 * A null value means add mode: the title reads "Tambah" and no id is posted.
	 */
	BiodataAnak.Data data = null;

	/**
	 * Holds the image bytes picked from the gallery; while it is null, submit attaches no file.
	 */
	private byte[] attachImage = null;
	private String attachName = null;

	@Override
	protected Activity onCreated() {

		me = this;
		// Starts a login when no user is known, but the form is built without waiting for the
		// result; it closes only if the login returns no id.
		if (Global.userID < 1) {

			FBLogin.getinstance().getUID(me, new FBLogin.Callback() {

				@Override
				public void onResult(FBLogin fbLogin, String FacebookID) {

					if (FacebookID == null) {
						me.finish();
					}
				}
			});
		}

		setBackground(R.drawable.bg_hamil);

		try {
			data = (BiodataAnak.Data) getIntent().getExtras().getSerializable("data");
		} catch (Exception e) {}

		addContentView(R.layout.new_ring_binder);
		View titleBox = findContentViewById(R.id.binderTitleBox);
		TextView title = (TextView) titleBox.findViewById(R.id.binderTitle);
		final ViewGroup body = (ViewGroup) this.findContentViewById(R.id.content_menu);

		titleBox.setVisibility(View.VISIBLE);
		title.setText((data == null ? "Tambah" : "Ubah") + " Anak");

		View root = inflater.inflate(R.layout.new_biodata_anak_form, null);
		name = (EditText) root.findViewById(R.id.name);
		birthdate = (DatePicker) root.findViewById(R.id.birthdate);
		gender = (Spinner) root.findViewById(R.id.gender);
		Button browse = (Button) root.findViewById(R.id.browse);
		file = (TextView) root.findViewById(R.id.fileLabel);
		Button submit = (Button) root.findViewById(R.id.submit);
		Button cancel = (Button) root.findViewById(R.id.cancel);

		body.addView(root);

		setData();

		browse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openGallery(attachImage != null ? attachImage : null, new Util.OnFileSelected() {

					@Override
					protected void fileSelected(byte[] bytes, String fileName) {
						attachImage = bytes;
						// Clearing the selection (null bytes) also drops the name, and the label
						// falls back to the existing avatar name or to "Tidak ada file".
						attachName = bytes != null ? fileName : null;
						file.setText(bytes == null ? (data == null || data.avatar.length() < 1 ? "Tidak ada file" : data.avatar) : fileName);
					}
				});
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					final DialogWindow.PopUp confirm = new DialogWindow.PopUp(me, "Apakah Bunda ingin membatalkan?");
					confirm.addButton(new DialogWindow.DialogButton("Batalkan") {

						@Override
						protected void onClick(DialogWindow dialog) {
							dialog.dismiss();

							me.finish();
						}
					});
					confirm.addButton(new DialogWindow.DialogButton("Tidak") {

						@Override
						protected void onClick(DialogWindow dialog) {
							dialog.dismiss();
						}
					});
					confirm.show();
				} catch (Exception e) {}
			}
		});

		return me;
	}

	/**
	 * Expects data.birthdate as three space-separated parts, day, month name and year; for example
	 * "12 <month> 2010" sets day 12, year 2010 and the index of the matching entry in months.
	 */
	private void setData() {
		if (data == null)
			return;

		int jenkel = 0;

		String birthdate[] = Util.Split(data.birthdate, " ");

		name.setText(data.name);

		if (birthdate.length > 0) {
			this.birthdate.setDay(Integer.parseInt(birthdate[0]));
			this.birthdate.setYear(Integer.parseInt(birthdate[2]));
			for (int i = 0; i < months.length; i++)
				if (months[i].equals(birthdate[1]))
					this.birthdate.setMonth(i);
		}

		// Spinner position 0 is the male label and position 1 is "Perempuan", which matches the
		// plus-one code that submit sends.
		if (data.gender.equals("Perempuan")) {
			jenkel = 1;
		}

		gender.setSelection(jenkel);

		if (data.avatar.length() > 0) {
			file.setText(data.avatar);
		}
	}

	private void submit() {
		String error = "";
		// A negative result from Firtil.days is taken to mean a birth date later than today.
		int totalDay = Firtil.days(birthdate.getYear(), birthdate.getMonth(), birthdate.getDay());

		if (name.getText().toString().length() < 1)
			error += "\nSilahkan isikan nama anak bunda.";
		if (totalDay < 0)
			error += "\nTanggal lahir anak bunda tidak boleh melebihi tanggal hari ini.";


		if (error.length() > 0) {
			DialogWindow.Alert(me, "Ada Kesalahan:" + error);
		} else {
			
			// The picker's month is zero-based, hence the plus one; each part is zero-padded, so
			// year 2020, month index 2 and day 5 give "2020-03-05".
			String month = String.valueOf(birthdate.getMonth() + 1);
			String day = String.valueOf(birthdate.getDay());
			
			String date = String.valueOf(birthdate.getYear()) + "-" + (month.length() < 2 ? "0" : "") + month + "-" + (day.length() < 2 ? "0" : "") + day;

			HttpRequest request = new HttpRequest(me, "http://www.momsportal.example/api/biodata-post.php") {

				private ProgressDialog progress = null;

				@Override
				protected void success(String data) {
					if (progress != null)
						progress.dismiss();
					// Any body text is taken as the server's error message, and the form stays
					// open.
					if (data.length() > 0)
						DialogWindow.Alert(me, data);
					else {
						// Reloads whichever list screens are still alive so they show the saved
						// record.
						if (BiodataAnak.me != null) BiodataAnak.me.pageReload();
						if(Profiles.me != null) Profiles.me.pageReload();
						me.finish();
					}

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
			// The id is sent only when editing, which is how an update is told apart from an
			// insert.
			if (data != null && data.id > 0) request.addPost("id", String.valueOf(data.id));
			request.addPost("userid", String.valueOf(Global.userID));
			request.addPost("name", name.getText().toString());
			request.addPost("birthdate", date);
			// Converts the spinner position to the server's gender code: 0 gives 1 and 1 gives 2.
			request.addPost("gender", String.valueOf(gender.getSelectedItemPosition() + 1));
			if (attachImage != null) {
				request.addfileByBytes(attachImage, attachName);
			}
			request.connect();
		}
	}
}
