package ralnedor.Infobunda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;

/**
 * Compose screen for new, reply and forward messages, filled from intent extras.
 */
public class ComposeMessage extends BaseScreen{
	private ComposeMessage me;
	private String toLabel="";
	private int to		= 0;
	private String subject=""
			,message      ="";
	private int type=0
			,when =0;
	@Override
	protected Activity onCreated() {
		String firstSubject="";
		String textMessage ="";
		me=this;
		// Each extra is read in its own try. If getExtras() is null, each one keeps its field
		// default.
		try{to=getIntent().getExtras().getInt("to");}catch(Exception e){}
		try{toLabel=getIntent().getExtras().getString("toLabel");}catch(Exception e){}
		try{subject=getIntent().getExtras().getString("subject", "");}catch(Exception e){}
		try{message=getIntent().getExtras().getString("message");}catch(Exception e){}
		
		try{type=getIntent().getExtras().getInt("type");}catch(Exception e){}
		try{when=getIntent().getExtras().getInt("when");}catch(Exception e){}
		setBackground(R.drawable.bg_hamil);
		addContentView(R.layout.new_ring_binder);
		final ViewGroup mainMenu=(ViewGroup)findContentViewById(R.id.content_menu);
		View root=inflater.inflate(R.layout.new_compose, null);
		TextView _to=(TextView)root.findViewById(R.id.to);
		final EditText _subject=(EditText)root.findViewById(R.id.subject);
		final EditText _message=(EditText)root.findViewById(R.id.message);
		Button _send=(Button)root.findViewById(R.id.send)
			  ,_cancel=(Button)root.findViewById(R.id.cancel);
		mainMenu.addView(root);
		// type 1 is reply and 2 is forward. Any positive type quotes the original; other positive
		// values get no prefix.
		if (type==1) //is reply
		{
			firstSubject="Re: ";
		}
		if (type==2) //is forward
		{
			firstSubject="Fw: ";
		}
		// Example: type 1 with subject "Hi" gives the subject "Re: Hi" and a body of two blank
		// lines followed by the quoted header and the original text.
		if (type>0)
		{
			textMessage="\n\n------Original Message------";
			if (toLabel.length()>0)
				textMessage+="\nFrom: "+ toLabel;
			if (subject.length()>0)
				textMessage+="\nSubject: "+ subject;
			// when goes to Util.FullDate; 0 or less omits the "Sent" line.
			if (when>0)
				textMessage+="\nSent: "+ Util.FullDate(when);
			textMessage+="\n\n"+ message;
		}
		_to.setText(toLabel);
		_subject.setText(firstSubject +(subject == null ? "" : subject));
		_message.setText(textMessage);
		
		_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View psrc) {
				// Checks run in order: target, subject, message. The first failure alerts and
				// nothing is sent. A reply or forward subject carries its prefix, so it is never
				// empty.
				if (to<1) // check target
					DialogWindow.Alert(me, "Target tidak ditemukan.");
				else if (_subject.getText().toString().length()<1)
				{
					DialogWindow.Alert(me, "Subjek tidak boleh kosong.");
				} else if (_message.getText().toString().length()<1)
					DialogWindow.Alert(me, "Isi pesan tidak boleh kosong.");
				else
				{
					// beforeLoad opens the progress dialog. success closes the screen. error
					// dismisses the progress dialog and keeps the screen open with the typed text.
					HttpRequest request=new HttpRequest(me,"http://www.momsite.example/api/post_message.php"){
						private ProgressDialog progress=null;
						@Override
						protected void success(String data) {
							if (progress!=null)
								progress.dismiss();
							me.finish();
						}

						@Override
						protected void error(String message) {
							if (progress!=null)
								progress.dismiss();
							DialogWindow.Alert(me, R.string.no_internet_connection);
						}

						@Override
						protected void beforeLoad() {
							progress=Util.Progress(me, "Silahkan tunggu.");
						}
					};
					request.addPost("userid", String.valueOf(Global.userID));
					request.addPost("to", String.valueOf(to));
					request.addPost("subject", _subject.getText().toString());
					request.addPost("message", _message.getText().toString());
					request.connect();
				}
			}
		});
		_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View psrc) {
				try{
					
					// Only "Ya" closes the screen. "Tidak" just dismisses the prompt.
					DialogWindow.PopUp _dialog=new DialogWindow.PopUp(me, "Apakah yakin akan membatalkan?");
					_dialog.addButton(new DialogWindow.DialogButton("Ya"){
						protected void onClick(DialogWindow dialog) {
							dialog.dismiss();
							me.finish();
						}
					});
					_dialog.addButton(new DialogWindow.DialogButton("Tidak"){
						protected void onClick(DialogWindow dialog) {
							dialog.dismiss();
						}
					});
					_dialog.show();
				} catch(Exception e){
				}
			}
		});
		return me;
	}
}
