/*
 * Presents a form for a new ad and submits it. onCreated inflates the form, keeps its inputs in
 * fields and wires two buttons. Browse opens the gallery and stores the chosen file's bytes and
 * name. Send first obtains a Facebook ID through FBLogin and only then calls submitIklan.
 * submitIklan posts the form fields, plus the image when one was picked, and on success either
 * shows the server's text or closes the screen.
 */
package ralnedor.Infobunda.iklanbaris;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;

public class IklanPost extends BaseScreen {
	@Override
	public Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);

		detail = addContentView(R.layout.new_ring_binder);

		View titleBox = detail.findViewById(R.id.binderTitleBox);

		TextView title = (TextView) detail.findViewById(R.id.binderTitle);

		titleBox.setVisibility(View.VISIBLE);
		title.setText(pro_title);

		final ViewGroup mainMenu = (ViewGroup) detail
				.findViewById(R.id.content_menu);
		mainMenu.removeAllViews();

		View prod = inflater.inflate(R.layout.iklanpost, null);
		
		txt_nama = (EditText)prod.findViewById(R.id.txt_nama);
		txt_harga = (EditText)prod.findViewById(R.id.txt_harga);
		txt_description = (EditText)prod.findViewById(R.id.txt_description);
		iklan_kategori = (Spinner)prod.findViewById(R.id.iklan_kategori);
		type = (RadioGroup)prod.findViewById(R.id.rad_type);

		browse = (Button)prod.findViewById(R.id.browse);
		file = (TextView) prod.findViewById(R.id.fileLabel);
		
		browse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openGallery(attachImage, new Util.OnFileSelected() {
					
					@Override
					protected void fileSelected(byte[] fileInBytes, String fileName) {
						// A null byte array means nothing was chosen, which also clears the stored
						// name and resets the label.
						attachImage = fileInBytes;
						attachName = fileInBytes != null ? fileName : null;
						file.setText(fileInBytes == null ? "Tidak ada file" : fileName);
					}
				});
			}
		});
		
		Button btn_kirim = (Button)prod.findViewById(R.id.btn_kirim);
		btn_kirim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
					
					@Override
					public void onResult(FBLogin fbLogin, String FacebookID) {
						// A null ID leaves the form unsent, with no message shown.
						if(FacebookID != null) {
							submitIklan();
						}
					}
				});
			}
		});
		
		mainMenu.addView(prod);

		return this;
	
	}

	private void submitIklan() {
		HttpRequest request = new HttpRequest(me, "http://www.mompages.example/api/iklan_post.php") {
			private ProgressDialog progress = null;
	
			@Override
			protected void success(String data) {
				if (progress != null) progress.dismiss();
				
				// A non-empty response body is shown as an alert and the form stays open. Only an
				// empty body closes the screen.
				if(data.length()>0) {
					DialogWindow.Alert(me, data);
				} else {
					me.finish();
				}
			}
	
			@Override
			protected void error(String error) {
				if (progress != null) progress.dismiss();
				
				DialogWindow.Alert(me, "Ada Kesalahaan saat memproses request Bunda.");
			}
	
			@Override
			protected void beforeLoad() {
				// The progress dialog is created before the request starts and is dismissed in
				// both success and error.
				progress = Util.Progress(
						me,
						"Request Bunda sedang diproses.\n" +
								"Silahkan Tunggu.");
			}
		};
		
		// Spinner positions map to category ids through iklanCategoryValue, so position 0 sends 2
		// and position 7 sends 9. The spinner must not offer more than eight entries.
		request.addPost("catid", String.valueOf(iklanCategoryValue[iklan_kategori.getSelectedItemPosition()]));
		request.addPost("userid", String.valueOf(Global.userID));
		// Sends 1 when rad_jual is checked and 2 otherwise, including when no button is checked.
		request.addPost("type", (type.getCheckedRadioButtonId() == R.id.rad_jual) ? "1":"2");
		request.addPost("name", txt_nama.getText().toString());
		request.addPost("description", txt_description.getText().toString());
		request.addPost("harga", txt_harga.getText().toString());
		
		// The file is attached only after a picture was picked with Browse.
		if (attachImage != null) request.addfileByBytes(attachImage, attachName);
		
		request.connect();
	}
	
	public int pro_id = 133;

	public String pro_title = "Pasang Iklan";

	private View detail;

	private View comment;

	private IklanPost me;
	
	private Button browse;

	private TextView file;

	private byte[] attachImage = null;
	private String attachName = null;
	
	private RadioGroup type;

	private EditText txt_nama;

	private EditText txt_harga;

	private EditText txt_description;

	private Spinner iklan_kategori;

	private String type_val;

	private SupportClass _support;
	
	/**
	 * Indexed by spinner position, so its order must match the order of the spinner's entries.
	 */
	private int[] iklanCategoryValue = {2,3,4,5,6,7,8,9};
	
	private static String urlTarget = "http://www.mompages.example/api/"; 
}
