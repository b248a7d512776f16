/*
 * Runs the form screen that creates a new group or edits an existing one, with an optional file
 * picked from the gallery. When a serialized Groups.Data extra arrives, its fields are filled in
 * and its image is loaded, and the form works in edit mode. On submit, saveGroup checks that all
 * three text fields are non-empty and then builds one HttpRequest holding the form fields and any
 * attached bytes. The request is sent at once if Global.userID is set, or else only after FBLogin
 * returns an id. A positive numeric reply opens GroupDetail for that group before this screen
 * closes.
 */
package ralnedor.Infobunda.groups;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.MediaFile.Gallery;
import ralnedor.Infobunda.support.Util;

public class GroupEntry extends BaseScreen 
{
	/**
	 * file and fileLabel are set together by the gallery callback; file stays null when nothing is
	 * attached, and then saveGroup adds no file part.
	 */
	private byte[] file = null;
	private String fileLabel = null;
	/**
	 * The group being edited, or null when creating; saveGroup treats it as an edit only when it
	 * is non-null and its id is above zero.
	 */
	private Groups.Data data = null;
	private EditText GroupName = null, GroupDesc = null, GroupProfile = null;
	
	@Override
	protected Activity onCreated()
	{
		setBackground(R.drawable.bg_hamil);
		addContentView(R.layout.new_group_action);
		
		// Any failure here (no extras, a missing key or the wrong type) leaves data null, so the
		// screen falls back to add mode.
		try { data = (Groups.Data)getIntent().getExtras().getSerializable("data"); }
		catch (Exception e) { data = null; }
		
		GroupName = (EditText)findContentViewById(R.id.name);
		GroupDesc = (EditText)findContentViewById(R.id.description);
		GroupProfile = (EditText)findContentViewById(R.id.profileText);

		Button submit = (Button)findContentViewById(R.id.submit);
		Button cancel = (Button)findContentViewById(R.id.cancel);
		
		submit.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { saveGroup(); }});
		cancel.setOnClickListener(new View.OnClickListener() 
		{ 
			public void onClick(View v) 
			{ 
				try
				{
					// Only the first button calls finish(); the second just closes the dialog. A
					// failure while building the dialog is swallowed, so the click then does
					// nothing.
					DialogWindow.PopUp popUp = new DialogWindow.PopUp(GroupEntry.this, "Apakah bunda ingin membatalkan?");
					popUp.addButton(new DialogWindow.DialogButton("Iya") { @Override protected void onClick(DialogWindow dialog) { dialog.dismiss(); finish();}});
					popUp.addButton(new DialogWindow.DialogButton("Tidak") { @Override protected void onClick(DialogWindow dialog) { dialog.dismiss();}});
					popUp.show();
				}
				catch (Exception e) {}

			}
		});
		
		// The form is prefilled only when editing, but the attachment button is wired in both
		// modes.
		if (data != null) drawData();
		fileAttachment();
		
		return this;
	}
	
	private void drawData()
	{
		if (data == null) return;
		
		GroupName.setText(data.name);
		GroupDesc.setText(data.desc);
		GroupProfile.setText(data.text);

		
		final View imageBox = findContentViewById(R.id.imageBox);
		final ImageView image = (ImageView)findContentViewById(R.id.image);
		
		// An empty image name leaves the image box as the layout defines it; otherwise a size-100
		// image is fetched and set from the async callback once it arrives.
		if (data.image.length() > 0)
		{
			imageBox.setVisibility(View.VISIBLE);
			new Util.getImageFromWeb(this, Util.urlImage("group", data.image, 100))
			{
				@Override
				protected void onResult(Bitmap bitmap) 
				{
					try
					{
						image.setImageBitmap(bitmap);
						image.invalidate();
					}
					catch(Exception e) {}
				}
			};
		}
	}
	
	private void fileAttachment()
	{
		// This code is handed to Gallery.OnClickListener so the picked result can be matched back
		// to this button.
		final int requestCode = 26497;
		
		Button browse = (Button)findContentViewById(R.id.attachment);
		final TextView label = (TextView)findContentViewById(R.id.attachmentLabel);
		
		browse.setOnClickListener(new Gallery.OnClickListener(this, requestCode, new Gallery.OnResultListener() 
		{
			@Override
			protected void OnResult(byte[] bytes, String fileName) 
			{
				// A null result clears both the bytes and the label, so a cancelled or failed pick
				// does not leave an earlier file attached.
				file = bytes;
				fileLabel = (bytes == null) ? null : fileName;
				label.setText((bytes == null) ? "Tidak ada file" : fileName);
			}
			@Override
			protected void OnCanceled()  { Util.Toast(GroupEntry.this, "Proses dibatalkan", Toast.LENGTH_SHORT); }
			
		}));
	}
	
	private void saveGroup() 
	{
		// Each empty field adds its own line, so one alert lists every problem; for example, an
		// empty name and an empty profile give two lines and nothing is sent.
		String error = "";
		if (GroupName.getText().toString().length() < 1) error += "\n- Nama Grup tidak boleh kosong.";
		if (GroupDesc.getText().toString().length() < 1) error += "\n- Uraian singkat tidak boleh kosong.";
		if (GroupProfile.getText().toString().length() < 1) error += "\n- Uraian profile tidak boleh kosong.";
		
		if (error.length() > 0) DialogWindow.Alert(this, "Ada Kesalahan:"+error);
		else
		{
			final HttpRequest request = new HttpRequest(this, "http://www.parenting-hub.example/api/group-action.php")
			{
				private ProgressDialog progress = null;
				@Override
				protected void success(String data) 
				{ 
					// The reply body, trimmed, is read as the new or edited group id; for example,
					// " 42\n" opens GroupDetail with id 42. A non-numeric, non-empty body is shown
					// as an error and the screen stays open. An empty body leaves the id at 0, so
					// the screen just closes.
					if (progress != null) progress.dismiss();
					int groupID = 0;
					try 
					{
						groupID = Integer.parseInt(data.trim());
					}
					catch(Exception ee) 
					{
						if (data.length() > 0)
						{
							DialogWindow.Alert(GroupEntry.this, "Ada Kesalahan:\n"+data);
							return;
						}
					}
					Intent intent = new Intent(GroupEntry.this, GroupDetail.class);
					intent.putExtra("id", groupID);
					if (groupID > 0) startActivity(intent);
					finish();
				}

				@Override
				protected void error(String message) 
				{ 
					if (progress != null) progress.dismiss();
					DialogWindow.Alert(GroupEntry.this, message);
				}
				
				@Override
				protected void beforeLoad()  
				{
					// This progress dialog is the one success and error dismiss; their null checks
					// cover the case where it was never created.
					progress = Util.Progress(GroupEntry.this, "Silahkan Tunggu");
				}
			};
			
			// groupid is posted only in edit mode, the same condition that picks the action value.
			if (data != null && data.id > 0) request.addPost("groupid", String.valueOf(data.id));
			request.addPost("action", data != null && data.id > 0?"edit":"add");
			request.addPost("name", GroupName.getText().toString());
			request.addPost("desc", GroupDesc.getText().toString());
			request.addPost("profile", GroupProfile.getText().toString());
			
			// The file part must be added before connect, which happens in one of the two branches
			// below.
			if (file != null) request.addfileByBytes(file, fileLabel);
			// With a known user id the request goes out now. Otherwise FBLogin is asked for an id,
			// and the request is sent only if a non-null Facebook id comes back, posting whatever
			// Global.userID holds at that moment. A null id sends nothing and shows no message.
			if (Global.userID > 0)
			{
				request.addPost("userid", String.valueOf(Global.userID));
				request.connect();
			}
			else FBLogin.getinstance().getUID(this, new FBLogin.Callback() 
			{
				@Override
				public void onResult(FBLogin fbLogin, String FacebookID) 
				{
					if (FacebookID != null)
					{
						request.addPost("userid", String.valueOf(Global.userID));
						request.connect();
					}
				}
			});
		}
	}
}
