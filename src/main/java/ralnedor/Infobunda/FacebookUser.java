package ralnedor.Infobunda;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoActivity;
import ralnedor.Infobunda.data.Appconfig;

import java.util.Calendar;

import elvolia.lib.datatransport.httpget;
import elvolia.lib.util.Statics;

/**
 * Registration form. It can be prefilled with username and email from the "bundle" extra.
 */
public class FacebookUser extends InfoActivity implements Appconfig
{
	private static SupportClass _support;
	private static FacebookUser me;
	/**
	 * Static, so a launch without a "bundle" extra reuses the last stored bundle.
	 */
	private static Bundle data = null;
	private String imei;
	private EditText username, email, password, password2;
	private Button submit;
	private Integer isexist;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		try
		{
			Bundle params = getIntent().getExtras();
			if (params != null)
				data = params.getBundle("bundle");
		} catch (Exception ex)
		{
		}
		if (data != null)
		{
			isexist = data.getInt("isexist");
			// These are the same views looked up again below as username and email, so the prefill
			// shows in the submitted fields.
			TextView _txt_username = (TextView) findViewById(R.id.txt_username);
			_txt_username.setText(data.getString("username"));
			TextView _txt_email = (TextView) findViewById(R.id.txt_email);
			_txt_email.setText(data.getString("email"));
		}
		me = this;
		_support = new SupportClass(me);
		_support.header();

		imei = Statics.getidentity(me);

		username = (EditText) findViewById(R.id.txt_username);
		email = (EditText) findViewById(R.id.txt_email);
		password = (EditText) findViewById(R.id.txt_password);
		password2 = (EditText) findViewById(R.id.txt_password2);
		submit = (Button) findViewById(R.id.btn_daftar);
		submit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SendToServer();
			}
		});
		EditText _txt_tgl_lahir = (EditText) findViewById(R.id.txt_tgl_lahir);
		_txt_tgl_lahir.setOnClickListener(datePickerButtonOnClickListener);
	}

	/**
	 * Posts name, email, both password entries and the device identity exactly as typed.
	 */
	private void SendToServer()
	{
		final String REGISTER_URL = "https://www.momsite.example/api/register.php";
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				final httpget h = new httpget(REGISTER_URL);
				h.addpost("name", FacebookUser.this.username.getText().toString());
				h.addpost("email", FacebookUser.this.email.getText().toString());
				h.addpost("pwd", FacebookUser.this.password.getText().toString());
				h.addpost("repwd", FacebookUser.this.password2.getText().toString());
				h.addpost("imei", FacebookUser.this.imei);
				final String hasil = h.getit();
				FacebookUser.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							AlertDialog d = new AlertDialog.Builder(me).create();

							d.setTitle("Message");
							d.setMessage(hasil);
							d.setButton("OK", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
							d.show();

						} catch (Exception e)
						{
						}

						// Checked after the dialog, so a failed request shows both the dialog and
						// the toast.
						if (!h.res)
						{
							Toast.makeText(me, "Not connect", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
		thread.start();
	}

	// variable khusus
	static final int ID_DATEPICKER = 0;

	/**
	 * Initial picker date, set to today just before showDialog.
	 */
	private int ibDay;
	private int ibMonth;
	private int ibYear;

	private View.OnClickListener datePickerButtonOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// onCreateDialog runs only on the first showDialog for an id. Later clicks reuse that
			// dialog, so these values seed the picker once.
			Calendar c = Calendar.getInstance();
			ibYear = c.get(Calendar.YEAR);
			ibMonth = c.get(Calendar.MONTH);
			ibDay = c.get(Calendar.DAY_OF_MONTH);

			showDialog(ID_DATEPICKER);
		}
	};

	private DatePickerDialog.OnDateSetListener ibDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// monthOfYear is zero-based. For example, 2000, 0, 5 becomes "2000 - 1 - 5", with no
			// zero padding.
			String date = String.valueOf(year) + " - " + String.valueOf(monthOfYear + 1) + " - "
					+ String.valueOf(dayOfMonth);
			EditText _txt_tgl_lahir = (EditText) findViewById(R.id.txt_tgl_lahir);
			_txt_tgl_lahir.setText(date);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
		case ID_DATEPICKER:
			Toast.makeText(this, "- onCreateDialog -", Toast.LENGTH_LONG).show();
			dialog = new DatePickerDialog(this, ibDateSetListener, ibYear, ibMonth, ibDay);
			break;
		}
		// Unknown ids return null.
		return dialog;
	}
}
