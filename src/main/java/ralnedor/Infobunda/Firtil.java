package ralnedor.Infobunda;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Firtil {

	// days from that date (month 0-based) to today; negative for a date still to come
	static public int days(int ya, int ma, int da) {
		Calendar thatDay = new GregorianCalendar(ya, ma, da);
		Calendar t = Calendar.getInstance();
		Calendar today = new GregorianCalendar(t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH));
		return (int) Math.round((today.getTimeInMillis() - thatDay.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
	}
}
