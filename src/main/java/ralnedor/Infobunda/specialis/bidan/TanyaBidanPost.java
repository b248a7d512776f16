/*
 * Collects a new question from a form and posts it to the server. Two spinners record the chosen
 * category and gender strings as the user picks them. The send button first asks FBLogin for the
 * user's Facebook id and calls SendToServer only when a non-null id comes back. SendToServer posts
 * the form on a worker thread and shows the server's reply in a dialog whose OK button opens
 * TanyaBidanSections. FBreturn closes the screen when the callback reports the user is not logged
 * in.
 */
package ralnedor.Infobunda.specialis.bidan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import ralnedor.Infobunda.PremiumRegister;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoActivity;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.facebook.FacebookConnect;
import ralnedor.Infobunda.facebook.Ifacebook;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Global;

import elvolia.lib.datatransport.httpget;

public class TanyaBidanPost extends InfoActivity implements Appconfig, Ifacebook 
{
	private static SupportClass _support;
	private static Bundle data = null;
	private Button kirim;
	private CheckBox act_priority;
	private CheckBox act_private;
	private static TanyaBidanPost me;
	private String types;
	private String imei;
	private FacebookConnect fb;
	private EditText pertanyaan;
	private EditText subject;
	private EditText riwayat;
	private EditText diagnosa;
	private EditText beratBadan;
	private EditText tinggiBadan;
	private EditText usia;
	private boolean isloggedin = true;
	private String gender;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tanya_bidan_post);
		
		BaseScreen.setUpBanner(this);
		
		
		me = this;
		_support = new SupportClass(me);
		_support.header();
		
		
		subject = (EditText) findViewById(R.id.txt_subject);
		pertanyaan = (EditText) findViewById(R.id.txt_question);
		riwayat = (EditText) findViewById(R.id.txt_riwayat);
		diagnosa = (EditText) findViewById(R.id.txt_diagnosa);
		
		imei = "8000";
		
		act_priority = (CheckBox) findViewById(R.id.act_priority);
		act_private = (CheckBox) findViewById(R.id.act_private);
		
		kirim = (Button) findViewById(R.id.btn_question);
		View reg = (View) findViewById(R.id.registerPremium);
		reg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(me,PremiumRegister.class);
				startActivity(intent);
			}
		});
		
		
		// Entries come from the bidan_categories array. The chosen entry's text, not its position,
		// is what gets posted as type.
		Spinner spinner = (Spinner) findViewById(R.id.question_about);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.bidan_categories, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// types and gender stay null until their spinner's listener has fired, and they
				// are posted as they are.
				types = (String) parent.getItemAtPosition(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		Spinner kelamin = (Spinner) findViewById(R.id.question_kelamin);
		ArrayAdapter<CharSequence> adt_kelamin = ArrayAdapter.createFromResource(this, R.array.jeniskel, android.R.layout.simple_spinner_item);
		adt_kelamin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		kelamin.setAdapter(adt_kelamin);
		
		kelamin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				gender = (String) parent.getItemAtPosition(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
		
		kirim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A null Facebook id ends the click with nothing sent and no message shown.
				FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
					
					@Override
					public void onResult(FBLogin fbLogin, String FacebookID) {
						if (FacebookID != null)
						{
							SendToServer();
						}
					}
				});
				
				
			}
		});

		
	}
	

	/**
	 * All form values are read on the UI thread while the request is built, before the worker
	 * thread starts. The priority and private checkboxes are sent as "1" or "0".
	 */
	private void SendToServer()
	{
	
		final httpget h = new httpget("https://www.parenting-site.example/api/tanya-bidan-post.php");
		h.addpost("imei", Global.imei);
		h.addpost("subject", subject.getText().toString());	
		h.addpost("pertanyaan", pertanyaan.getText().toString());
		h.addpost("riwayat", riwayat.getText().toString());
		h.addpost("diagnosa", diagnosa.getText().toString());
		h.addpost("type",  types);			
		h.addpost("gender", gender);	
		h.addpost("priority", act_priority.isChecked() ? "1" : "0");
		h.addpost("private", act_private.isChecked() ? "1" : "0");
		
		Thread dia = new Thread(new Runnable() {
				
				@Override
				public void run() 
				{
					// The reply text from getit becomes the dialog message. When h.res is false, a
					// "Not connect" toast is shown on top of that dialog.
					final String hasil = h.getit();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() 
						{
							try
							{
								AlertDialog d = new AlertDialog.Builder(me).create();					
								
								d.setTitle("Message");
								d.setMessage(hasil);
								d.setButton("OK", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												
												dialog.dismiss();
												// OK opens the sections list without finishing this
												// screen, so this screen stays on the back stack.
												Intent intent = new Intent(me, TanyaBidanSections.class);
												startActivity(intent);
												
											}
								});	
								
							
								d.show();	
							}
							catch(Exception ex)
							{
								
							}
							if (!h.res) Toast.makeText(me, "Not connect", Toast.LENGTH_LONG).show();
						}
					});
				}
			});
			
			dia.start();
			
	}
	
	
	/**
	 * Only a logged-out result acts. finish is posted through runOnUiThread so it runs on the UI
	 * thread whichever thread delivered the callback.
	 */
	@Override
	public void FBreturn(boolean loggedin, String name, String picurl) {
		if (!loggedin)
		{
		  this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
					
					me.finish();
				}
			});
		}
	}
	

	/**
	 * Gives the Facebook helper the current instance as its Activity.
	 */
	@Override
	public Activity FBgetActivity() {
		return me;
	}
	
	@Override
	public void FBmessage(String message) {
		
	}



}
