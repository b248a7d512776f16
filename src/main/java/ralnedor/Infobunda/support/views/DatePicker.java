/*
 * Builds a horizontal row of three equal-width spinners. The setters and getters map day, month
 * and year to spinner positions: day is 1-based, month is 0-based like Calendar.MONTH, and year is
 * offset from firstYear.
 */
package ralnedor.Infobunda.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import ralnedor.Infobunda.support.BaseScreen;

import java.util.Calendar;

/*
 * A date field of three dropdowns: day, month (by its name in BaseScreen.bulans, 0-based) and year; today by default.
 */
public class DatePicker extends LinearLayout {
	/**
	 * The year list covers the current year and the 24 years before it.
	 */
	private static final int YEARS = 25;
	private Spinner day;
	private Spinner month;
	private Spinner year;
	private int firstYear;

	public DatePicker(Context context) {
		super(context);

		this.initialize();
	}
	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.initialize();
	}

	private void initialize() {
		this.setOrientation(LinearLayout.HORIZONTAL);

		Calendar today = Calendar.getInstance();
		this.firstYear = today.get(Calendar.YEAR) - YEARS + 1;

		// Every month offers days 1 to 31; no check against the chosen month is made here.
		String[] days = new String[31];
		for(int i = 0; i < days.length; i++) days[i] = String.valueOf(i + 1);
		String[] years = new String[YEARS];
		for(int i = 0; i < years.length; i++) years[i] = String.valueOf(this.firstYear + i);

		this.day = this.addSpinner(days);
		this.month = this.addSpinner(BaseScreen.bulans);
		this.year = this.addSpinner(years);

		this.setDay(today.get(Calendar.DAY_OF_MONTH));
		this.setMonth(today.get(Calendar.MONTH));
		// The last position is the current year.
		this.year.setSelection(YEARS - 1);
	}
	private Spinner addSpinner(String[] labels) {
		Spinner spinner = new Spinner(this.getContext(), Spinner.MODE_DROPDOWN);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Width 0 with weight 1 splits the row evenly among the three spinners.
		this.addView(spinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return spinner;
	}
	public void setDay(int day) {
		this.day.setSelection(day - 1);
	}
	public void setMonth(int month) {
		this.month.setSelection(month);
	}
	/**
	 * Example: with firstYear at Y-24, year Y maps to position 24. Years outside that span give
	 * positions outside the list.
	 */
	public void setYear(int year) {
		this.year.setSelection(year - this.firstYear);
	}
	public int getDay() {
		return this.day.getSelectedItemPosition() + 1;
	}
	public int getMonth() {
		return this.month.getSelectedItemPosition();
	}
	public int getYear() {
		return this.firstYear + this.year.getSelectedItemPosition();
	}
}
