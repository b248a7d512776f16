/*
 * Screen where the user enters the first day of the last period. onCreate pre-fills the DatePicker
 * from the stored date, and the button calls saveit. saveit computes the week, the remaining days
 * and the due date, and stores the date and week in Basedb. If the newsletter box is checked, it
 * also posts them to the server. It then opens Kelahiran_answer with the results as extras. Months
 * are 0-based throughout, as DatePicker and GregorianCalendar use them.
 */
package ralnedor.Infobunda;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoActivity;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.HttpRequest;

import java.util.Calendar;
import java.util.GregorianCalendar;

import elvolia.lib.localdata.Basedb;
import elvolia.lib.util.Statics;

public class Kelahiran extends InfoActivity implements Appconfig {
	private Kelahiran me;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		me = this;
		setContentView(R.layout.mybabynow_first);
		((TextView) findViewById(R.id.label)).setText("Hari pertama haid terakhir");
		new SupportClass(me).header();
		BaseScreen.setUpBanner(me);

		try {
			Basedb db = new Basedb(me);
			int ya = Integer.valueOf(db.getByKey("lastperiodyear")).intValue();
			int ma = Integer.valueOf(db.getByKey("lastperiodmonth")).intValue();
			int da = Integer.valueOf(db.getByKey("lastperiodday")).intValue();
			db.close();
			// Missing or non-numeric stored values throw and are ignored, and a year or day of 0
			// skips the update, so the picker keeps its default date.
			if (ya > 0 && da > 0) ((DatePicker) findViewById(R.id.datePicker1)).updateDate(ya, ma, da);
		} catch (Exception e) { }

		Button kal = (Button) findViewById(R.id.kalkulasi);
		kal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveit();
			}
		});
	}

	// weeks since that date (month 0-based)
	static public int weeknr(int ya, int ma, int da) {
		// Delegating to myBabyNow.weeknr makes this screen and Infobunda_all count weeks the same
		// way as the baby screens.
		return myBabyNow.weeknr(ya, ma, da);
	}

	void saveit() {
		DatePicker dp = (DatePicker) findViewById(R.id.datePicker1);
		final int ya = dp.getYear();
		final int ma = dp.getMonth();
		final int da = dp.getDayOfMonth();
		final int w = weeknr(ya, ma, da);
		// The remainder after whole weeks: a date 45 days back gives 45 % 7 = 3 days.
		final int days = Firtil.days(ya, ma, da) % 7;
		GregorianCalendar gc = new GregorianCalendar(ya, ma, da);
		// Same due-date rule as Infobunda_all.readPregnancy: nine months, then seven more days.
		gc.add(Calendar.MONTH, 9);
		gc.add(Calendar.WEEK_OF_MONTH, 1);

		Basedb db = new Basedb(me);
		db.setByKey("lastperiodyear", ya);
		db.setByKey("lastperiodmonth", ma);
		db.setByKey("lastperiodday", da);
		// lastweeksend records the week number at the moment of saving.
		db.setByKey("lastweeksend", w);
		db.close();

		CheckBox cb = (CheckBox) findViewById(R.id.newsletter);
		if (cb.isChecked()) {
			// All three hooks are empty, so the user sees nothing about the outcome of this post.
			HttpRequest req = new HttpRequest(me, "http://www.appserver.example/api/setpregweek.php") {
				protected void beforeLoad() { }
				protected void success(String data) { }
				protected void error(String message) { }
			};
			req.addPost("imei", Statics.getidentity(me));
			req.addPost("curweek", String.valueOf(w));
			req.addPost("days", String.valueOf(days));
			req.addPost("initial", "1");
			req.addPost("preg", "1");
			req.connect();
		}

		// Kelahiran_answer reads calyear, calmonth, calday, weeknr and days from these extras.
		Intent i = new Intent(me, Kelahiran_answer.class);
		i.putExtra("calyear", gc.get(Calendar.YEAR));
		i.putExtra("calmonth", gc.get(Calendar.MONTH));
		i.putExtra("calday", gc.get(Calendar.DAY_OF_MONTH));
		i.putExtra("weeknr", w);
		i.putExtra("days", days);
		startActivity(i);
	}
}
