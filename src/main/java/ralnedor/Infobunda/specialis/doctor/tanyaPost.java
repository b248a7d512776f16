/*
 * Form for sending a question to the doctor. Text fields and two spinners supply the values. The
 * submit button asks FBLogin for a Facebook ID and, only when one comes back, SendToServer posts
 * the form plus the device identity on a background thread. The server's reply is then shown in a
 * dialog whose OK opens TanyaDokterSections. As an Ifacebook, the activity finishes itself when
 * FBreturn reports a logged-out state.
 */
package ralnedor.Infobunda.specialis.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

import elvolia.lib.datatransport.httpget;

public class tanyaPost extends InfoActivity implements Appconfig, Ifacebook {
	private static SupportClass _support;
	private static tanyaPost me;
	private Button kirim;
	private EditText subject, pertanyaan, riwayat, diagnosa, usia, tinggiBadan, beratBadan;
	/**
	 * imei is read once in onCreate; types and gender come from the spinners' selection callbacks
	 * and are sent as "type" and "gender".
	 */
	private String imei, types, gender;
	private static Bundle data = null;
	private FacebookConnect fb;
	private boolean isloggedin = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tanyapost);
		BaseScreen.setUpBanner(this);
		me = this;
		_support = new SupportClass(me);
		_support.header();
		subject = (EditText) findViewById(R.id.txt_subject);
		pertanyaan = (EditText) findViewById(R.id.txt_question);
		riwayat = (EditText) findViewById(R.id.txt_riwayat);
		diagnosa = (EditText) findViewById(R.id.txt_diagnosa);

		imei = elvolia.lib.util.Statics.getidentity(me);
		kirim = (Button) findViewById(R.id.btn_question);

		View reg = findViewById(R.id.registerPremium);
		reg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(me, PremiumRegister.class);
				startActivity(intent);
			}
		});

		Spinner spinner = (Spinner) findViewById(R.id.question_about);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.que_about_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Stores the displayed text of the chosen entry, not its position.
				types = (String) parent.getItemAtPosition(pos);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		Spinner kelamin = (Spinner) findViewById(R.id.question_kelamin);
		ArrayAdapter<CharSequence> adt_kelamin = ArrayAdapter.createFromResource(this, R.array.jeniskel,
				android.R.layout.simple_spinner_item);
		adt_kelamin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		kelamin.setAdapter(adt_kelamin);
		kelamin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				gender = (String) parent.getItemAtPosition(pos);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// sumbit button
		kirim.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getUID answers through a callback; a null ID sends nothing and shows no message.
				FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
					public void onResult(FBLogin fbLogin, final String FacebookID) {
						if(FacebookID!=null)
							SendToServer();
					}
				});
			}
		});

	} // end of oncreate

	private void SendToServer() {
		// Field values are read here on the UI thread, before the thread starts, since views
		// belong to the UI thread.
		final httpget h = new httpget("https://www.parenting-portal.example/api/tanya_post.php");
		h.addpost("imei", imei); // imei
		h.addpost("subject", subject.getText().toString()); // subject
		h.addpost("pertanyaan", pertanyaan.getText().toString()); // pertanyaan
		h.addpost("riwayat", riwayat.getText().toString()); // riwayat
		h.addpost("diagnosa", diagnosa.getText().toString()); // diagnosa
		h.addpost("type", types); // type
		h.addpost("gender", gender); // gender
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// getit blocks on this background thread; its string is shown verbatim as the
				// dialog message.
				final String hasil = h.getit();
				tanyaPost.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							AlertDialog d = new AlertDialog.Builder(me).create();
							d.setTitle("Message");
							d.setMessage(hasil);
							// OK dismisses the dialog and opens TanyaDokterSections without
							// finishing this activity.
							d.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent intent = new Intent(me, TanyaDokterSections.class);
									startActivity(intent);
								}
							});
							d.show();

						} catch (Exception e) {
						}

						// When res is false, a toast is shown in addition to the dialog, which
						// still displays whatever getit returned.
						if (!(h.res))
							Toast.makeText(me, "Not connect", Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		thread.start();
	}

	@Override
	public Activity FBgetActivity() {
		return me;
	}

	@Override
	public void FBreturn(boolean loggedin, String name, String picurl) {
		if (!loggedin)
			runOnUiThread(new Runnable() {
				public void run() {
					me.finish();
				}
			});
	}

	@Override
	public void FBmessage(String message) {
		
	}

}
