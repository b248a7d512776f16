/*
 * Lets the user pick a baby's birth date, pre-filled from local storage by a background thread. On
 * the button press, saveit derives whole weeks, leftover days and days elapsed, and stores the
 * date through the request's beforeLoad hook. The request is posted only when the newsletter box
 * is checked. myBabyNow_answer is always opened with the results.
 */
package ralnedor.Infobunda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;

import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoActivity;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.HttpRequest;

import java.util.Calendar;
import java.util.GregorianCalendar;

import elvolia.lib.localdata.Basedb;
import elvolia.lib.uicomponents.LibDialog;
import elvolia.lib.util.Statics;

public class myBabyNow extends InfoActivity implements Appconfig {
	private myBabyNow me;

	private static SupportClass _support;
	/**
	 * Stays 0 until the background thread loads a stored value, and 0 is treated as "no stored
	 * date".
	 */
	private int birthYear = 0;
	private int birthDay = 0;
	private int birthMonth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		me = this;
		setContentView(R.layout.mybabynow_first);
		_support = new SupportClass(me);
		_support.header();

        BaseScreen.setUpBanner(me);

		Basedb dat = new Basedb(me);
		dat.close();

		final Button kal = (Button) findViewById(R.id.kalkulasi);
		kal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveit();
			}
		});

		// load the stored birth date in the background and show it in the date picker
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Basedb db = new Basedb(me);
					// Values are read in order. If a later key is missing or not numeric, the
					// catch leaves the remaining fields at 0. For example, if the month is
					// missing, birthDay stays 0 and the picker is not updated.
					birthYear = Integer.valueOf(db.getByKey("birthyear")).intValue();
					birthMonth = Integer.valueOf(db.getByKey("birthmonth")).intValue();
					birthDay = Integer.valueOf(db.getByKey("birthday")).intValue();
					db.close();
				} catch (Exception e) { }

				// The DatePicker is touched only on the UI thread, after loading has finished.
				me.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							// The month is not checked because 0 is a valid DatePicker month
							// (January).
							if (birthYear > 0 && birthDay > 0) {
								DatePicker dp = (DatePicker) findViewById(R.id.datePicker1);
								dp.updateDate(birthYear, birthMonth, birthDay);
							}
						} catch (Exception e) { }
					}

				});

			}

		});
		thread.start();

	}

	static public int weeknr(int ya, int ma, int da) {
		// Integer division truncates to whole weeks; for example, 100 days gives 14.
		return Firtil.days(ya, ma, da) / 7;
	}

	void saveit() {
		final DatePicker dp = (DatePicker) findViewById(R.id.datePicker1);
		int days = Firtil.days(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
		// Keeps only the days past full weeks; 100 days gives 2, shown as 14 weeks and 2 days.
		days = days % 7;
		final int df = days;
		final int w = weeknr(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
		final int ya = dp.getYear();
		final int ma = dp.getMonth();
		final int da = dp.getDayOfMonth();
		// The calendar starts at the current time with only the date replaced, so the difference
		// truncates to whole days. A date 10 days back gives 10.
		Calendar thatDay = Calendar.getInstance();
		thatDay.set(Calendar.DAY_OF_MONTH,da);
		thatDay.set(Calendar.MONTH,ma);
		thatDay.set(Calendar.YEAR, ya);
		long diff = System.currentTimeMillis() - thatDay.getTimeInMillis();
		final long totdays = diff / (1000 * 60 * 60 * 24);
		GregorianCalendar gc = new GregorianCalendar(ya, ma, da);
		gc.add(Calendar.MONTH, 9);
		gc.add(Calendar.WEEK_OF_MONTH,1);
		Intent i = new Intent(me, myBabyNow_answer.class);
		i.putExtra("weeknr", w);
		i.putExtra("days", days);
		i.putExtra("totdays", totdays);
		// This one checkbox sets the "update" extra and decides whether the request is sent.
		final CheckBox cb = (CheckBox)me.findViewById(R.id.newsletter);
		i.putExtra("update", cb.isChecked());
		String imei = Statics.getidentity(me);
		HttpRequest req = new HttpRequest(me,"http://www.appserver.example/api/setpregweek.php") {

			@Override
			protected void success(String data) {

			}

			@Override
			protected void error(String message) {

			}

			@Override
			protected void beforeLoad() {
				// The picked date and week are written here rather than directly in saveit, which
				// ties storing to this request.
				try {
					Basedb db = new Basedb(me);
					db.setByKey("birthyear", ya);
					db.setByKey("birthmonth", ma);
					db.setByKey("birthday", da);
					db.setByKey("lastweeksend_baby", w);
					db.close();
				} catch (Exception e) { }
			}
		};
		req.addPost("imei", imei);
		req.addPost("curweek", String.valueOf(w));
		req.addPost("days", String.valueOf(df));
		// Fixed flags sent with every submission from this screen: initial is "1" and preg is "0".
		req.addPost("initial", "1");
		req.addPost("preg", "0");
		// The answer screen opens whether or not the request is sent.
		if (cb.isChecked()) req.connect();
		startActivity(i);
	}

	/**
	 * Asks for confirmation. "Yes" runs saveit, while "No" only shows a message and saves nothing.
	 */
	void cansave() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {

				case DialogInterface.BUTTON_POSITIVE:
					saveit();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					LibDialog.inform("Oke, Please enter your email adress and name", me);
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to continue without getting the Baby newsletter?").setPositiveButton("Yes", dialogClickListener)
		.setNegativeButton("No", dialogClickListener).show();
	}

}
