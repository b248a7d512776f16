/*
 * Edits the last-period date and the baby's birth date, each behind a checkbox, and keeps them in
 * the local Basedb key store. onCreate loads the stored date parts on a worker thread and applies
 * them to the date pickers and checkboxes on the UI thread. The save button runs save on a worker
 * thread. save records its outcome in canclose and error, and a UI-thread callback then either
 * reloads Infobunda_all and closes this screen or shows the error.
 */
package ralnedor.Infobunda;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;

import ralnedor.Infobunda.bankend.MyFirebaseInstanceIDService;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoActivity;
import ralnedor.Infobunda.data.Appconfig;

import elvolia.lib.localdata.Basedb;
import elvolia.lib.uicomponents.LibDialog;

public class Settings extends InfoActivity implements Appconfig {
	private static SupportClass _support;
	private Settings me;
	//
	protected Integer lastPeriodYear, lastPeriodMonth, lastPeriodDay;
	protected Integer birthYear, birthMonth, birthDay;
	//
	protected boolean canclose = true;
	protected String error = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		//--
		me = this;
		_support = new SupportClass(me);
		_support.header();
		
		//--
		Button save = (Button)findViewById(R.id.savesettings);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						save();
						
						runOnUiThread(new Runnable() {
							public void run() {
								if (canclose) {
									try {
										// If Infobunda_all.me is null this line throws, the catch
										// swallows the exception and finish is skipped, so the
										// screen stays open.
										Infobunda_all.me.pageReload();
										me.finish();
									} catch (Exception e) { }
								} else {
									LibDialog.inform(error, me);
								}
							}
						});
					}});
				thread.start();
			}});
		//--
		Thread thread = new Thread(new Runnable() {
			public void run() {

				try {
					Basedb database = new Basedb(me);
						// If any read throws, the fields after it stay null. The UI step then
						// throws while unboxing them, and its catch skips the rest of the picker
						// setup.
						lastPeriodYear = Integer.valueOf(database.getByKey("lastperiodyear"));
						lastPeriodMonth = Integer.valueOf(database.getByKey("lastperiodmonth"));
						lastPeriodDay = Integer.valueOf(database.getByKey("lastperiodday"));
						//--
						birthYear = Integer.valueOf(database.getByKey("birthyear"));
						birthMonth = Integer.valueOf(database.getByKey("birthmonth"));
						birthDay = Integer.valueOf(database.getByKey("birthday"));
						
					database.close();
				} catch (Exception e) { }
				//--
				me.runOnUiThread(new Runnable() {
					public void run() {
						try {
							// A year and day above zero mark a stored date. save writes zeros for
							// an unchecked box, so that date stays unset and its box stays
							// unchecked on the next open.
							if (lastPeriodYear > 0 && lastPeriodDay > 0) {
								DatePicker checkdate = (DatePicker)findViewById(R.id.firstdaylastperiod);
								// The month is restored unchanged because DatePicker.getMonth and
								// updateDate both count months from 0.
								checkdate.updateDate(lastPeriodYear,lastPeriodMonth, lastPeriodDay);
								
								CheckBox cb = (CheckBox)findViewById(R.id.checkBoxpreg);
								cb.setChecked(true);
							}
							//--
							if (birthYear > 0 && birthDay > 0) {
								DatePicker born = (DatePicker)findViewById(R.id.born);
								born.updateDate(birthYear,birthMonth,birthDay);
								
								CheckBox cbborn = (CheckBox)findViewById(R.id.checkBoxborn);
								cbborn.setChecked(true);
							}
						} catch (Exception e) { }
						//--
					}
				});
			}});
		thread.start();
	}
	
	void save() {
		// Reset the result of a previous attempt
		canclose = true;
		error = "";
		CheckBox cbpreg = (CheckBox)findViewById(R.id.checkBoxpreg);
		CheckBox cbborn = (CheckBox)findViewById(R.id.checkBoxborn);
		DatePicker dp = (DatePicker)findViewById(R.id.firstdaylastperiod);
		DatePicker dpborn = (DatePicker)findViewById(R.id.born);
			Basedb database = new Basedb(me);
			// An unchecked box writes 0 for each date part and sets the related lastweeksend key
			// to an empty string instead of 0.
			if (cbpreg.isChecked()) {
				database.setByKey("lastperiodyear", dp.getYear());
				database.setByKey("lastperiodmonth", dp.getMonth());
				database.setByKey("lastperiodday", dp.getDayOfMonth());
				database.setByKey("lastweeksend", 0);
			} else {
				database.setByKey("lastperiodyear", 0);
				database.setByKey("lastperiodmonth", 0);
				database.setByKey("lastperiodday", 0);
				database.setByKey("lastweeksend", "");
			}
			if (cbborn.isChecked()) {
				database.setByKey("birthyear", dpborn.getYear());
				database.setByKey("birthmonth", dpborn.getMonth());
				database.setByKey("birthday", dpborn.getDayOfMonth());
				database.setByKey("lastweeksend_baby", 0);
				// A week count above 52 keeps the screen open and shows the message, but the birth
				// date has already been written and stays saved.
				int weeknr = myBabyNow.weeknr(dpborn.getYear(), dpborn.getMonth(), dpborn.getDayOfMonth());
				if (weeknr > 52) {
					error = "fitur ini hanya berlaku untuk bayi dengan usia 1 tahun saja";
					canclose = false;
				}
			} else {
				database.setByKey("birthyear", 0);
				database.setByKey("birthmonth", 0);
				database.setByKey("birthday", 0);
				database.setByKey("lastweeksend_baby", "");
			}
			database.close();
			// Runs after every save, including one that keeps the screen open.
			MyFirebaseInstanceIDService.setpushid(me,1);
	}
}
