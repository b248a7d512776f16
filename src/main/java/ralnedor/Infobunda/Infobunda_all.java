/*
 * Home screen: it builds the header, banner, notifications, tabs and a menu of feature screens,
 * and works out pregnancy state from the last-period date stored in Basedb. That state lives in
 * public static fields, so other code reads whatever the last pageReload computed. readPregnancy
 * runs before tabData is created and before the suggested block, so both come after fresh values.
 * pageReload can be called again to rebuild the whole layout.
 */
package ralnedor.Infobunda;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ralnedor.Infobunda.Chat.ChatRooms;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoActivity;
import ralnedor.Infobunda.custom.tabData;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.iklanbaris.IklanCat;
import ralnedor.Infobunda.institutions.CityInstitutions;
import ralnedor.Infobunda.live.LiveAppointment;
import ralnedor.Infobunda.product.ProductList;
import ralnedor.Infobunda.professional.Professional;
import ralnedor.Infobunda.specialis.Specialis;
import ralnedor.Infobunda.specialis.financial.FinancialPlanner;
import ralnedor.Infobunda.store.StorePartners;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Notifications;
import ralnedor.Infobunda.support.views.MenuGroups;

import java.util.Calendar;
import java.util.GregorianCalendar;

import elvolia.lib.localdata.Basedb;

public class Infobunda_all extends InfoActivity implements Appconfig {
	/**
	 * The latest instance, set in onCreate and used as the context in the open listeners.
	 */
	public static Infobunda_all me = null;
	public static boolean ispreg = false;
	/**
	 * yb, mb and db hold the estimated due date: year, 0-based month and day. readPregnancy does
	 * not reset them, so they are meaningful only while ispreg is true.
	 */
	public static int yb = 0;
	public static int mb = 0;
	public static int db = 0;
	/**
	 * curweek is the pregnancy week from Kelahiran.weeknr.
	 */
	public static int curweek = 0;
	/**
	 * days is Firtil.days modulo 7, the days past the whole weeks. Java's remainder makes it
	 * negative for a date still to come.
	 */
	public static int days = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		pageReload();
	}

	public void pageReload() {
		// setContentView replaces the whole layout, so each reload rebuilds every view and
		// listener below.
		setContentView(R.layout.infobunda_all);
		SupportClass support = new SupportClass(me);
		support.header();
		BaseScreen.setUpBanner(me);
		new Notifications(me, (ViewGroup) findViewById(R.id.notifications));
		readPregnancy();
		new tabData(me);

		ViewGroup mainMenu = (ViewGroup) findViewById(R.id.content_menu);
		MenuGroups menuGroups = new MenuGroups(me, mainMenu);
		menuGroups.addItem(R.drawable.actionclub, "Club", open(clubInfobunda.class));
		menuGroups.addItem(R.drawable.tanyadokter, "Tanya Ahli", open(Specialis.class));
		menuGroups.addItem(R.drawable.doc_kesehatan, "Konsultasi Dokter", open(LiveAppointment.class));
		menuGroups.addItem(R.drawable.profesional, "Profesional", open(Professional.class));
		menuGroups.addItem(R.drawable.maps, "Rumah Sakit", open(CityInstitutions.class));
		menuGroups.addItem(R.drawable.review, "Perencana Keuangan", open(FinancialPlanner.class));
		menuGroups.addItem(R.drawable.asi, "Tentang Asi", open(tentangAsi.class));
		menuGroups.addItem(R.drawable.pertumbuhanbalita, "Balita", open(BalitaPage.class));
		menuGroups.addItem(R.drawable.message, "Chat", open(ChatRooms.class));
		menuGroups.addItem(R.drawable.shop, "Toko", open(StorePartners.class));
		menuGroups.addItem(R.drawable.thumbnail, "Produk", open(ProductList.class));
		menuGroups.addItem(R.drawable.more, "Iklan Baris", open(IklanCat.class));
		menuGroups.addItem(R.drawable.edit, "Pengaturan", open(Settings.class));
		mainMenu.addView(menuGroups);

		// The suggested block for the current week is added only while ispreg is true.
		if (ispreg) support.suggested(curweek, me, true);
	}

	// the due date and week from the stored last period, as bankend/BackendServer.checkpreg works them out
	private void readPregnancy() {
		// These are reset first, so a missing or non-numeric stored value, or a year of 0, leaves
		// ispreg false and the week and days at 0 rather than at stale values.
		ispreg = false;
		curweek = 0;
		days = 0;
		try {
			// The local is named database because db is the static due-day field.
			Basedb database = new Basedb(me);
			int ya = Integer.parseInt(database.getByKey("lastperiodyear"));
			int ma = Integer.parseInt(database.getByKey("lastperiodmonth"));
			int da = Integer.parseInt(database.getByKey("lastperiodday"));
			database.close();
			if (ya > 0) {
				Calendar calendar = new GregorianCalendar(ya, ma, da);
				// The due date is the last period plus nine months, then plus seven days. For
				// example, day 10 of month 0 becomes day 10 of month 9, then day 17.
				calendar.add(Calendar.MONTH, 9);
				calendar.add(Calendar.WEEK_OF_MONTH, 1);
				yb = calendar.get(Calendar.YEAR);
				mb = calendar.get(Calendar.MONTH);
				db = calendar.get(Calendar.DAY_OF_MONTH);
				curweek = Kelahiran.weeknr(ya, ma, da);
				days = Firtil.days(ya, ma, da) % 7;
				ispreg = true;
			}
		} catch (Exception e) { }
	}

	/**
	 * Returns a listener that starts the given activity from me.
	 */
	private View.OnClickListener open(final Class<?> page) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(me, page));
			}
		};
	}
}
