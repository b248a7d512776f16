/*
 * Screen that lists doctor consultation slots for one date, grouped by hour, and lets a premium
 * user book one. onCreated starts on today's date, wires the date field and Go button, and loads
 * slots only once FBLogin returns an ID and Global.premium is set. PageReload fetches through
 * AppointmentData.RequestData on a worker thread, then on the UI thread either shows a message or
 * stores the rows in data and calls DrawData. DrawData builds one block per hour, and getCloter
 * fills it with slot rows. Tapping a free slot runs booking, which posts the form and marks that
 * row reserved when the reply body is empty.
 */
package ralnedor.Infobunda.live;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.PremiumRegister;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;

import java.util.Calendar;
import java.util.Vector;

import elvolia.lib.localdata.Basedb;

public class LiveAppointment extends BaseScreen {
	
	/**
	 * Activity reference that the anonymous listeners and callbacks use as their Context and for
	 * starting or finishing screens.
	 */
	private LiveAppointment me = null;
	private View viewRoot;
	/**
	 * Slots from the last successful load; it is replaced as a whole and read by DrawData and
	 * getCloter.
	 */
	private Vector<AppointmentData> data = new Vector<AppointmentData>();
	
	private ViewGroup content;
	private EditText date;
	/**
	 * Nearest date with slots as sent by the server; empty means none, which hides the jump link
	 * on an empty page.
	 */
	private String dateClosest = "";
	/**
	 * Date in year-month-day form sent with every load and booking; it changes only through Go,
	 * the closest-date link or onCreated, not when the picker fills the text field.
	 */
	private String DateActive = "";
	private TextView aDate;
	
	@Override
	protected Activity onCreated(){
		
		setBackground(R.drawable.bg_hamil);
		setContentPadding(0, 0, 0, 0);
		
		me = this;
		DateActive = getDate();
		
		viewRoot = addContentView(R.layout.new_live_appointment);
		
		content = (ViewGroup)viewRoot.findViewById(R.id.data);
		date = (EditText)viewRoot.findViewById(R.id.date);
		View go = viewRoot.findViewById(R.id.go);
		aDate = (TextView)viewRoot.findViewById(R.id.appointmentDate);
		
		// The picker only writes the text field, so a new date is fetched only after Go copies
		// that text into DateActive.
		go.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DateActive = date.getText().toString();
				PageReload();
			}
		});
		
		date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				datePicker();
			}
		});
		
		aDate.setText(getFullDate(DateActive));
		date.setText(DateActive);
		
		// Only a non-null Facebook ID goes on; a non-premium user gets an alert whose close opens
		// PremiumRegister and finishes this screen, so no data is loaded.
		FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
			public void onResult(FBLogin fbLogin, String FacebookID) {
				if(FacebookID == null) return;
				
				if(Global.premium == false){
					DialogWindow alert = DialogWindow.Alert(me, "Maaf, Anda belum terdaftar sebagai premium member, silahkan Anda mendaftarkan diri Anda sebagai premium member pada halaman \"Premium Member\".");
					alert.setOnDialogClose(new DialogWindow.onDialogClosed() {
						public void onClosed(DialogWindow dialog) {
							Intent intent = new Intent(me, PremiumRegister.class);
							me.startActivity(intent);
							me.finish();
						}
					});
				}
				else{
					PageReload();
				}
			}
		});
		
		return me;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// The toolbar reload icon reloads the current DateActive without rereading the date field.
		setIconReload(new View.OnClickListener() {
			public void onClick(View v) {
				PageReload();
			}
		});
		
		return true;
	}
	
	/**
	 * Shows a loading row at once, then does the blocking request off the UI thread and hands the
	 * result back through runOnUiThread, because Android views may only be changed on the UI
	 * thread.
	 */
	private void PageReload(){
		aDate.setText(getFullDate(DateActive));
		content.removeAllViews();
		loading();
		
		new Thread(new Runnable(){
			public void run() {
				// DateActive is read on the worker thread, so a change made before this line runs
				// is what gets sent.
				final AppointmentData.RequestData xml = new AppointmentData.RequestData(DateActive);
				
				me.runOnUiThread(new Runnable(){
					public void run() {
						// Checks are in order: no connection first, then a positive error code,
						// which is shown with the message that the date must be today or later,
						// and only otherwise are dateClosest and data replaced.
						if(xml.connect == false){
							setEmptyData(getString(R.string.no_internet_connection), null);
							DialogWindow.Alert(me, R.string.no_internet_connection);
						}
						else if(xml.error > 0){
							setEmptyData("Maaf, tanggal yang Anda masukkan minimal hari ini.", null);
							DialogWindow.Alert(me, "Maaf, tanggal yang Anda masukkan minimal hari ini.");
						}
						else{
							dateClosest = xml.dateClosest;
							data = xml.getData();
							DrawData();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Clears the loading row; with no rows it shows the empty text plus, when dateClosest is set,
	 * a link to that date.
	 */
	private void DrawData(){
		content.removeAllViews();
		if(this.data.size() < 1){
			setEmptyData(
			"Data Konsultasi Dokter Kosong." + (dateClosest.length() > 0 ? " Jadwal konsultasi terdekat adalah pada tanggal "  + getFullDate(dateClosest) : ""), (dateClosest.length() > 0 ? setClosestAppointment() : null));
		}
		else{
			String time = "";
			// A new hour block starts each time an item's hour differs from the previous item's,
			// so hours in the order 09, 09, 10 give two blocks, and getCloter fills each from the
			// whole list.
			for(int i = 0; i < this.data.size(); i++){
				final AppointmentData itemData = this.data.elementAt(i);
				if(time.compareTo(itemData.hour) != 0){
					// A one-pixel grey divider goes between blocks but not before the first.
					if(content.getChildCount() > 0){
						View v = new View(me);
						v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
						v.setBackgroundColor(getResources().getColor(R.color.xCCCCCC));
						content.addView(v);
					}
					
					time = itemData.hour;
					View root = inflater.inflate(R.layout.new_appointment_item, null);
					TextView vTime = (TextView)root.findViewById(R.id.time);
					ViewGroup items = (ViewGroup)root.findViewById(R.id.items);
					// The header shows only the hour with ":00"; minutes appear on the slot rows.
					vTime.setText(time + ":00");
					content.addView(root);
					
					getCloter(items, time);
				}
			}
		}
	}
	
	/**
	 * Adds one row to items for every entry in data whose hour string equals time, with dividers
	 * between them.
	 */
	private void getCloter(ViewGroup items, String time){
		int padding = (int)Util.convertDpToPixel(me, 15);
		if(this.data.size() < 1) return;
		
		items.removeAllViews();
		for(int i = 0; i < this.data.size(); i++){
			final AppointmentData item = this.data.elementAt(i);
			if(item.hour.equals(time)){
				if(items.getChildCount() > 0){
					View v = new View(me);
					v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
					v.setBackgroundColor(getResources().getColor(R.color.xCCCCCC));
					items.addView(v);
				}
				
				TextView cloter = new TextView(me);
				cloter.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// Status 2 is drawn as a reserved row that has no click listener; every other
				// status gets a clickable row that books.
				if(item.status == 2){
					cloter.setTextColor(getResources().getColor(R.color.xFF0000));
					cloter.setBackgroundColor(getResources().getColor(R.color.xF9FFD6));
				}
				else{
					cloter.setTextColor(getResources().getColor(R.color.x7b7674));
					cloter.setBackgroundResource(R.xml.bg_fetch);
					cloter.setFocusable(true);
					cloter.setClickable(true);
					
					cloter.setOnClickListener(new View.OnClickListener() {
						public void onClick(final View v) {
							// The Facebook ID is fetched again at tap time, and a null ID drops
							// the tap without feedback.
							FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
								public void onResult(FBLogin fbLogin, String FacebookID) {
									if(FacebookID == null) return;
									else{
										booking(item, (TextView)v);
									}
								}
							});
						}
					});
				}
				
				cloter.setPadding(padding, padding, padding, padding);
				cloter.setText(item.hour + ":" + item.quarter + (item.status == 2 ? " Reserved" :""));
				items.addView(cloter);
			}
		}
	}
	
	/**
	 * Checks premium before the remaining quota, so a non-premium user sees only the premium
	 * message and the register screen is opened after it closes, without finishing this screen.
	 */
	private void booking(final AppointmentData item, final TextView cloter){
		String error = "";
		boolean goToRegister = false;
		
		if(Global.premium == false){
			error = "Maaf, Anda belum terdaftar sebagai premium member, silahkan Anda mendaftarkan diri Anda sebagai premium member pada halaman \"Premium Member\".";
			goToRegister = true;
		}
		else if(Global.appointmentLeft < 1){
			error = "Maaf, Sisa Konsultasi dengan Dokter sudah habis, silahkan kontak Admin kami untuk keterangan lebih lanjut.";
		}
		
		if(error.length() > 0){
			DialogWindow alert = DialogWindow.Alert(me, error);
			if(goToRegister){
				alert.setOnDialogClose(new DialogWindow.onDialogClosed() {
					public void onClosed(DialogWindow dialog) {
						Intent intent = new Intent(me, PremiumRegister.class);
						me.startActivity(intent);
					}
				});
			}
			
			return;
		}
		
		try{
			final DialogWindow.PopUp dialog = new DialogWindow.PopUp(me, R.layout.new_appointment_booking);
			dialog.setOnDialogOpen(new DialogWindow.onDialogOpened() {
				public void onOpen(final DialogWindow dialog) {
					TextView jadwal = (TextView)dialog.findViewById(R.id.jadwal);
					final EditText phone = (EditText)dialog.findViewById(R.id.phone);
					final EditText keluhan = (EditText)dialog.findViewById(R.id.keluhan);
					View submit = dialog.findViewById(R.id.submit);
					View cancel = dialog.findViewById(R.id.cancel);
					
					jadwal.setText(item.hour + ":" + item.quarter);
					
					try {
						// Prefills the phone from the local store under key PhoneNumber; a missing
						// value or any exception leaves the field empty.
						Basedb db = new Basedb(me);
						String _phone = db.getByKey("PhoneNumber");
						db.close();
						
						if(_phone != null && _phone.length() > 0){
							phone.setText(_phone);
						}
					}
					catch(Exception e) { }
					
					
					// Cancel asks for confirmation; "Iya" closes both the question and the booking
					// popup, "Tidak" closes only the question.
					cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							try {
								DialogWindow.PopUp ask = new DialogWindow.PopUp(me, "Apakah Anda akan membatalkan proses ini?");
								
								ask.addButton(new DialogWindow.DialogButton("Iya") {
									protected void onClick(DialogWindow ask) {
										ask.dismiss();
										dialog.dismiss();
									}
								});
								
								ask.addButton(new DialogWindow.DialogButton("Tidak") {
									protected void onClick(DialogWindow ask) {
										ask.dismiss();
									}
								});
								
								ask.show();
							}
							catch (Exception e) { }
						}
					});
					
					submit.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String error = "";
							
							// Only the phone number is required; the complaint field may be empty.
							if(phone.getText().toString().length() < 1){
								error += "\n- Silahkan isikan No Telp Anda dengan benar.";
							}
							
							if(error.length() > 0){
								DialogWindow.Alert(me, "Ada Kesalahan:" + error);
							}
							else{
								// The popup closes before the request is sent, so a later failure
								// is reported only through an alert.
								dialog.dismiss();
								
								final HttpRequest request = new HttpRequest(me, "https://www.sample-portal.example/api/appointment.php"){
									private ProgressDialog progress = null;
									protected void success(String data){
										if(progress != null){ progress.dismiss(); progress = null; }
										// An empty body means success; any non-empty body is
										// handed to error and shown as the message.
										if(data.length() > 0){
											error(data);
										}
										else{
											// The tapped row is turned into a reserved row in
											// place, matching getCloter's status 2 styling,
											// without reloading the list.
											Global.appointmentLeft--;
											cloter.setText(item.hour + ":" + item.quarter + " Reserved");
											cloter.setTextColor(getResources().getColor(R.color.xFF0000));
											cloter.setBackgroundColor(getResources().getColor(R.color.xF9FFD6));
											cloter.setFocusable(false);
											cloter.setClickable(false); }
									}
									protected void error(String message){
										if(progress != null){ progress.dismiss(); progress = null; }
										DialogWindow.Alert(me, "Ada Kesalahan:\n" + message);
									}
									protected void beforeLoad(){
										progress = Util.Progress(me, "Silahkan Tunggu, request Anda sedang diproses.");
									}
								};
								
								request.addPost("type", "booking");
								// Uses DateActive at submit time, which is the date the list was
								// loaded for unless it changed since.
								request.addPost("date", DateActive);
								request.addPost("hour", item.hour);
								request.addPost("quater", item.quarter);
								request.addPost("phone", phone.getText().toString());
								request.addPost("keluhan", keluhan.getText().toString());
								
								// The request is sent only when the Facebook ID is non-null, with
								// Global.userID as userid; otherwise nothing is sent.
								FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
									public void onResult(FBLogin fbLogin, String FacebookID) {
										if(FacebookID != null){
											request.addPost("userid", String.valueOf(Global.userID));
											request.connect();
										}
									}
								});
							}
						}
					});
				}
			});
			
			dialog.show();
		}
		catch (Exception e) { }
	}
	
	/**
	 * Opens a picker seeded from the date field when it splits into three numeric parts, else from
	 * today.
	 */
	private void datePicker(){
		final DatePicker _picker = new DatePicker(me);
		
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		if(date.getText().toString().length() > 0){
			String[] dates = Util.Split(date.getText().toString(), "-");
			if(dates.length == 3) try{
				year = Integer.parseInt(dates[0].trim());
		        // DatePicker months are zero-based, so a text month of 03 becomes 2 here, and the
		        // OK handler adds 1 back.
		        month = Integer.parseInt(dates[1].trim()) - 1;
		        day = Integer.parseInt(dates[2].trim());
			}
			catch(NumberFormatException e) { }
		}
		
        _picker.init(year, month, day, null);
        
		try{
			final DialogWindow.PopUp dialog = new DialogWindow.PopUp(me, _picker);
			dialog.addButton(new DialogWindow.DialogButton("OK") {
				protected void onClick(DialogWindow dialog) {
					String y = String.valueOf(_picker.getYear());
					String m = String.valueOf(_picker.getMonth() + 1);
					String d = String.valueOf(_picker.getDayOfMonth());
					
					// Zero-padding keeps the year-month-day text form, so month index 2 gives "3"
					// and then "03".
					if(m.length() < 2) m = "0" + m;
					if(d.length() < 2) d = "0" + d;
					
					date.setText(y + "-" + m + "-" + d);
					dialog.dismiss();
				}
			});
			
			dialog.show();
		}
		catch (Exception e) { }
	}
	
	/**
	 * Placeholder row that stays until setEmptyData or DrawData clears content.
	 */
	private void loading(){
		int padding = (int)Util.convertDpToPixel(me, 10);
		
		LinearLayout view = new LinearLayout(me);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER);
		Util.Loading(me, view, "Silahkan Tunggu.");
		
		content.addView(view);
	}
	
	/**
	 * Replaces everything in content with one message and an optional extra view below it, such as
	 * the closest-date link.
	 */
	private void setEmptyData(String message, View other){
		content.removeAllViews();
		
		int padding = (int)Util.convertDpToPixel(me, 10);
		
		LinearLayout view = new LinearLayout(me);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.LEFT);
		view.setOrientation(LinearLayout.VERTICAL);
		Util.setEmptyInfo(view, message);
		
		if(other != null) view.addView(other);
		
		content.addView(view);
	}
	
	/**
	 * Today's date in the same zero-padded year-month-day form that the picker writes and the
	 * requests send.
	 */
	private String getDate(){
		Calendar c = Calendar.getInstance();
		String y = String.valueOf(c.get(Calendar.YEAR));
		String m = String.valueOf(c.get(Calendar.MONTH) + 1);
		String d = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		
		if(m.length() < 2) m = "0" + m;
		if(d.length() < 2) d = "0" + d;
		
		return y + "-" + m + "-" + d;
	}

	/**
	 * Turns year-month-day into day, month name and year, with month 3 picking bulans[2]; empty
	 * input, a wrong part count, a non-numeric month or a month outside bulans gives an empty
	 * string.
	 */
	private String getFullDate(String date){
		if(date.length() < 1) return "";
		
		String[] dates = Util.Split(date, "-");
		if(dates.length == 3) try{
			return dates[2] + " " + bulans[Integer.parseInt(dates[1]) - 1] + " " + dates[0];
		}
		catch(NumberFormatException | ArrayIndexOutOfBoundsException e) { }
		
		return "";
	}
	
	/**
	 * Link that sets both the text field and DateActive to dateClosest and reloads, so it jumps
	 * straight to that date without Go.
	 */
	private View setClosestAppointment(){
		int paddingH = (int)Util.convertDpToPixel(me, 10);
		int paddingV = (int)Util.convertDpToPixel(me, 5);
		
		TextView nextPointment = new TextView(me);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, paddingH, 0, 0);
		nextPointment.setLayoutParams(params);
		nextPointment.setTextColor(getResources().getColorStateList(R.xml.text_link));
		nextPointment.setBackgroundResource(R.drawable.xml_button_iphone);
		nextPointment.setFocusable(true);
		nextPointment.setClickable(true);
		nextPointment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				date.setText(dateClosest);
				DateActive = dateClosest;
				PageReload();
			}
		});
		
		nextPointment.setPadding(paddingH, paddingV, paddingH, paddingV);
		nextPointment.setText("Menuju tanggal " + getFullDate(dateClosest));
		
		return nextPointment;
	}
}
