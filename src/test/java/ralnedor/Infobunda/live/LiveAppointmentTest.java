package ralnedor.Infobunda.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.Screens.follow;
import static ralnedor.Infobunda.Screens.texts;
import static ralnedor.Infobunda.specialis.SpecialisTest.tap;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Server;
import ralnedor.Infobunda.Infobunda_all;
import ralnedor.Infobunda.PremiumRegister;
import ralnedor.Infobunda.Screens;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.Global;

// booking a live consultation with a doctor: for premium members only, one consultation less per booking
@RunWith(RobolectricTestRunner.class)
public class LiveAppointmentTest {
	/**
	 * Captured when the test instance is built so tearDown can restore it. The default zone is
	 * JVM-wide and would otherwise carry into other tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta")); // the device keeps the backend's day
		Server.start();
		Server.reset();
		Global.login = false;
		Global.userID = 0;
		Global.premium = false;
		System.setProperty("facebook.member.id", "1001");
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		System.clearProperty("facebook.member.id");
		Global.premium = false; // a purchase stays in this test
	}

	/**
	 * Idles first so that a dialog still fading in is found. With no dialog yet, it returns an
	 * empty detached view, so text lookups find nothing instead of failing on null.
	 */
	private static View dialog() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // dialogs fade in and out
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? new View(RuntimeEnvironment.getApplication()) : d.getWindow().getDecorView();
	}

	/**
	 * Depth-first search for the first DatePicker under v, or null if there is none.
	 */
	private static DatePicker picker(View v) {
		if (v instanceof DatePicker) return (DatePicker) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (picker(((ViewGroup) v).getChildAt(i)) != null) return picker(((ViewGroup) v).getChildAt(i));
		return null;
	}

	@Test
	public void memberWhoIsNotPremiumIsSentToTheRegistration() {
		Infobunda_all home = Robolectric.buildActivity(Infobunda_all.class).setup().get();
		tap(home, "Konsultasi Dokter");
		LiveAppointment live = follow(home, LiveAppointment.class);
		// The premium check answers asynchronously, so the alert text is awaited.
		Screens.idleUntil(() -> Screens.texts(dialog()).contains("Anda belum terdaftar sebagai premium member"));
		tap(dialog(), "Close");
		// Lets the closing dialog fade out before the registration screen is followed.
		dialog();
		follow(live, PremiumRegister.class);
		assertTrue(live.isFinishing());
	}

	@Test
	public void premiumMemberBooksASlotOfTheClosestDay() {
		// One consultation is granted here: a single booking below brings appointment_left to 0.
		Server.makePremium(1, "Gold", "31 Desember 2027", 1);
		LiveAppointment live = Robolectric.buildActivity(LiveAppointment.class).setup().get();
		// The screen is usable only once its premium check has set Global.premium.
		Screens.idleUntil(() -> Global.premium);
		// The first Sunday after today, never today itself. On a Saturday it is tomorrow; on a
		// Sunday it is a week later. The closest bookable day is expected to be the Monday after
		// it.
		LocalDate sunday = LocalDate.now().plusDays(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
		live.findViewById(R.id.date).performClick();
		View picker = dialog();
		// DatePicker months count from 0, so May (5) is passed as 4.
		picker(picker).updateDate(sunday.getYear(), sunday.getMonthValue() - 1, sunday.getDayOfMonth());
		tap(picker, "OK");
		assertEquals(sunday.toString(), ((EditText) live.findViewById(R.id.date)).getText().toString());
		live.findViewById(R.id.go).performClick();
		Screens.idleUntil(() -> texts(live).contains("Jadwal konsultasi terdekat adalah pada tanggal"));
		tap(live, "Menuju tanggal");
		Screens.idleUntil(() -> texts(live).contains("13:30"));
		// Following the suggestion moves the date field to the day after the chosen Sunday.
		assertEquals(sunday.plusDays(1).toString(), ((EditText) live.findViewById(R.id.date)).getText().toString());

		tap(live, "09:30");
		View booking = dialog();
		((EditText) booking.findViewById(R.id.phone)).setText("08123456789");
		((EditText) booking.findViewById(R.id.keluhan)).setText("Batuk pilek");
		booking.findViewById(R.id.submit).performClick();
		Screens.idleUntil(() -> texts(live).contains("09:30 Reserved"));
		assertEquals(0, Global.appointmentLeft);
		// The phone typed in the booking dialog is stored with the appointment on that Monday.
		assertEquals("08123456789", Server.find("appointment", "date", sunday.plusDays(1).toString()).get("phone"));
		assertEquals("0", Server.find("member", "id", "1").get("appointment_left"));

		// none left
		tap(live, "10:00");
		Screens.idleUntil(() -> Screens.texts(dialog()).contains("Sisa Konsultasi dengan Dokter sudah habis"));

		// shown again, the slot comes reserved from the backend and takes no tap
		LiveAppointment again = Robolectric.buildActivity(LiveAppointment.class).setup().get();
		// Waits for the first load to end before a date is typed.
		Screens.idleUntil(() -> !texts(again).contains("Silahkan Tunggu"));
		((EditText) again.findViewById(R.id.date)).setText(sunday.plusDays(1).toString());
		again.findViewById(R.id.go).performClick();
		Screens.idleUntil(() -> texts(again).contains("09:30 Reserved"));
		ArrayList<View> slot = new ArrayList<View>();
		again.getWindow().getDecorView().findViewsWithText(slot, "09:30 Reserved", View.FIND_VIEWS_WITH_TEXT);
		// A slot that comes reserved from the backend is shown without a click listener.
		assertFalse(slot.get(0).hasOnClickListeners());
	}

	@Test
	public void typedDateThatIsNoDateIsRefusedAndThePickerStillOpens() {
		Server.makePremium(1, "Gold", "31 Desember 2027", 1);
		LiveAppointment live = Robolectric.buildActivity(LiveAppointment.class).setup().get();
		Screens.idleUntil(() -> Global.premium);
		EditText date = (EditText) live.findViewById(R.id.date);
		// Month 13 makes this no date, and it is refused with the same message as a past date.
		date.setText("2027-13-01");
		live.findViewById(R.id.go).performClick();
		Screens.idleUntil(() -> Screens.texts(dialog()).contains("tanggal yang Anda masukkan minimal hari ini"));
		// Even with unparsable text in the field, tapping it still opens the picker.
		date.setText("2027-Mei-01");
		date.performClick();
		assertTrue(picker(dialog()) != null);
	}
}
