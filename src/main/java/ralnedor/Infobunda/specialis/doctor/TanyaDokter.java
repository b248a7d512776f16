/*
 * Shows a paged list of doctor question entries from a remote API, filtered by a category or a
 * search term. The query state lives in static fields: urlParam holds either a cat= or a search=
 * parameter, and onPage holds the zero-based page. The category dialog, the search dialog, the
 * options menu and the prev/next buttons each change these fields and then call refresh. refresh
 * fetches and parses on a worker thread with GetTanyaDokterData, then on the UI thread rebuilds
 * the list through setData or emptyData. Tapping an entry opens TanyaDokterDetail with that
 * entry's fields.
 */
package ralnedor.Infobunda.specialis.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.CustomDialog;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoActivity;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.data.TanyaDokterData;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Util;

import java.util.Vector;

import org.json.JSONArray;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.uicomponents.LibDialog;

public class TanyaDokter extends InfoActivity implements Appconfig {
	/**
	 * Static handle to the current screen, used as the Context for dialogs, views, image loading
	 * and intents; it is assigned in onCreate.
	 */
	private static TanyaDokter me;
	private static SupportClass _support;
	private CustomDialog _dialog;
	private Vector<TanyaDokterData> data;
	private LinearLayout box_place;	
	private static String urlTarget="http://www.site.example/api/tanyadokter.php";
	/**
	 * Being static, the filter outlives the activity instance; a new screen keeps the old value
	 * unless onCreate's switch assigns one.
	 */
	private static String urlParam="";
	/**
	 * Zero-based, so the page label shows onPage+1; fromPage is the total page count reported by
	 * the server.
	 */
	private static int onPage=0;		
	private static int fromPage=0;				
	private Thread dia;	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tanya_dokter);
		
		//action search
		Button cari=(Button)findViewById(R.id.caridokter);
		cari.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				search();
			}
		});		
		
		//initial banner
		BaseScreen.setUpBanner(this);
		
		Toast.makeText(this, "Tab menu for show the menu.", Toast.LENGTH_LONG).show();		
				
		//ambil kategori dari intent
		int sel=1;
		String pilih="Pilih Pertanyaan";
		try {
			Bundle params=getIntent().getExtras();
			if (params.containsKey("cat")) {
				sel=params.getInt("cat");
			}
		}catch (Exception e) {}
		
		
		//set kategori yang dipilih
		switch (sel) {
			// Each number maps to a server cat value and a label. A number outside 1 to 5 leaves
			// the label as Pilih Pertanyaan and leaves urlParam at whatever it last held.
			case 1: 
				//umum
				urlParam="cat=umum";
				pilih="Kesehatan Umum";
			break;
			
			case 2: 
				//kehamilan
				urlParam="cat=hamil";
				pilih="Kehamilan & Persalinan";
			break;
			
			case 3: 
				//pertumbuhan anak
				urlParam="cat=anak";
				pilih="Tumbuh Kembang anak";
			break;			

			case 4: 
				//kontrasepsi
				urlParam="cat=kontrasepsi";	
				pilih="Kontrasepsi";
			break;
			
			case 5: 
				//imunitas
				urlParam="cat=imunitas";
				pilih="Imunitas";
			break;							
		}	
		if (pilih.compareTo("")!=0) {
			TextView selopt=(TextView)findViewById(R.id.select_opt);
			selopt.setText(pilih);
		}
			
		
		// me must be set before CustomDialog, SupportClass and the later dialogs and views that
		// are built with it.
		me=this;
		box_place=(LinearLayout)findViewById(R.id.box_place);			
		_dialog=new CustomDialog(me);
		_support = new SupportClass(me);
		//initial header
		_support.header();
		
		//action category
		TextView cat=(TextView)findViewById(R.id.select_opt);
		cat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//open category
				openCategory();
			}
			
		});
				
		//view data
		onPage=0;
		// onPage was reset just above, so a new screen starts at the first page even if the static
		// field holds a page from an earlier visit.
		refresh();		
	}
	
	/**
	 * Builds a radio group of the five categories inside a CustomDialog. The fixed ids 77771 to
	 * 77775 are what the OK handler switches on, and the first option is checked each time the
	 * dialog opens, whatever category is active.
	 */
	private void openCategory() {
		RadioGroup category= new RadioGroup(me);
		RadioButton opt1=new RadioButton(me);
		RadioButton opt2=new RadioButton(me);		
		RadioButton opt3=new RadioButton(me);
		RadioButton opt4=new RadioButton(me);		
		RadioButton opt5=new RadioButton(me);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);		
		opt1.setChecked(true);
		opt1.setTextColor(0xFF333333);
		opt2.setTextColor(0xFF333333);		
		opt3.setTextColor(0xFF333333);
		opt4.setTextColor(0xFF333333);		
		opt5.setTextColor(0xFF333333);			
		opt1.setTextSize(14);
		opt2.setTextSize(14);		
		opt3.setTextSize(14);
		opt4.setTextSize(14);		
		opt5.setTextSize(14);				
		opt1.setId(77771);
		opt2.setId(77772);		
		opt3.setId(77773);
		opt4.setId(77774);		
		opt5.setId(77775);				
		opt1.setLayoutParams(layoutParams);
		opt2.setLayoutParams(layoutParams);
		opt3.setLayoutParams(layoutParams);
		opt4.setLayoutParams(layoutParams);
		opt5.setLayoutParams(layoutParams);
		opt1.setText("Kesehatan Umum");
		opt2.setText("Kehamilan & Persalinan");
		opt3.setText("Tumbuh Kembang Anak");
		opt4.setText("Kontrasepsi");
		opt5.setText("Imunitas");	
		// Shades the second and fourth rows so the options alternate in colour.
		opt2.setBackgroundColor(0xFFF2F2F2);
		opt4.setBackgroundColor(0xFFF2F2F2);
		category.addView(opt1);
		category.addView(opt2);
		category.addView(opt3);
		category.addView(opt4);
		category.addView(opt5);
				
		//handler attribute
		JSONArray buttons=new JSONArray();
		try {
		// Dialog buttons are described as JSON. The ids given here are looked up with
		// _dialog.findViewById right after openDialog, so openDialog must create the button views
		// first.
		buttons=new JSONArray("["
			+ "{\"id\": 212777211, \"icon\": "+String.valueOf(R.drawable.ico_ok)+", \"label\": \"OK\"}, "
			+ "{\"id\": 212777213, \"icon\": "+String.valueOf(R.drawable.ico_cancel)+", \"label\": \"Cancel\"}"
			+ "]");
		}catch (Exception e) {}				
		_dialog.openDialog("Pilih Pertanyaan", category, buttons);
		LinearLayout ok=(LinearLayout)_dialog.findViewById(212777211);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i("TanyaDokter", "Dialog Button Ok Pressed");
				int selectedId = category.getCheckedRadioButtonId();
				Log.i("Tanya Dokter", "Option : "+String.valueOf(selectedId));
				switch (selectedId) 
				{
					case 77771:
						//kesehatan umum
						urlParam="cat=umum";	
					break;
					
					case 77772:
						//kehamilan & persalinan
						urlParam="cat=hamil";	
					break;
					
					case 77773:
						//tumbuh kembang anak
						urlParam="cat=anak";	
					break;
					
					case 77774:
						//kontrasepsi
						urlParam="cat=kontrasepsi";	
					break;
					
					case 77775:
						//imunitas
						urlParam="cat=imunitas";	
					break;														
				}
				// A new category starts at the first page, because its page count may be smaller
				// than the current page.
				onPage=0;
				refresh();
				_dialog.dismiss();
			}
		});
		LinearLayout cancel=(LinearLayout)_dialog.findViewById(212777213);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("TanyaDokter", "Dialog Cancel Cari Pressed");
				_dialog.dismiss();
			}
			
		});				
	}

	/**
	 * Shows the loading indicator, then fetches on a new thread, because constructing
	 * GetTanyaDokterData runs parse before it returns.
	 */
	private void refresh () {
		LibDialog.loading(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Example: with onPage 2 and urlParam cat=anak, the request ends in
				// ?start=2&cat=anak; with an empty urlParam only ?start=2 is sent.
				String get="?start="+String.valueOf(onPage);
				if (!urlParam.equals("")) {
					get+="&"+urlParam;
				}
				Log.i("Send URL", urlTarget+get);
				final GetTanyaDokterData xmlData = new GetTanyaDokterData(urlTarget+get);
				// View changes must happen on the UI thread, so the result is applied through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (xmlData.connect) {
								box_place.removeAllViews();
								// The page values reported by the server replace the local ones.
								// If the response carries no onpage option, the parser's default
								// of 0 is used.
								onPage=xmlData.onPage;					
								fromPage=xmlData.fromPage;
								data=xmlData.data;
								if (data.size()<1) {
									//data kosong
									emptyData();
								}
								else {
									setData();	
								}
							}
							LibDialog.loadingOff();
						}catch (Exception e) {}
						// When the fetch fails, the list and paging values stay as they were, and
						// only the not-connected notice is shown.
						if (!xmlData.connect) {
							LibDialog.notconnected(me);	
						}			
					}	
				});
			}
		}).start();
	}
	
	/**
	 * Adds the placeholder layout to the list that refresh has just cleared.
	 */
	private void emptyData() {
		LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout item = (LinearLayout) inflater.inflate(R.layout.empty, null);
		box_place.addView(item);
	}	
	
	/**
	 * Hides both arrows, then shows each one only when a page exists in that direction. Example:
	 * onPage 0 with fromPage 3 shows Page 1/3 with only next; onPage 2 shows Page 3/3 with only
	 * prev. The listeners are reassigned on every refresh.
	 */
	private void setData () {
		//handler next/prev
		LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		if (data.size()>0) {
			ImageButton prev=(ImageButton)findViewById(R.id.prev);
			ImageButton next=(ImageButton)findViewById(R.id.next);
			TextView pageText=(TextView)findViewById(R.id.pageText);
			prev.setVisibility(View.INVISIBLE);
			next.setVisibility(View.INVISIBLE);		

			//action next/prev
			prev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Changes the page and reloads; after the reload the server's onpage value
					// becomes the shown page.
					onPage--;
					refresh();
				}
			});
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPage++;				
					refresh();
				}
			});
			pageText.setText("Page "+String.valueOf(onPage+1)+"/"+String.valueOf(fromPage));
			if (onPage>0) {
				prev.setVisibility(View.VISIBLE);
			}
			if ( (onPage+1)< fromPage) {
				next.setVisibility(View.VISIBLE);
			}
		}
		
		for (int i=0;i<data.size();i++)
		{
			TanyaDokterData val=data.elementAt(i);
			String shortSubject = val.subject;
			// Subjects longer than 27 characters are cut to 24 characters plus three dots, so the
			// result is exactly 27 characters. A subject of exactly 27 characters is kept whole.
			if (shortSubject.length() > 27) {
				shortSubject = shortSubject.substring(0, 24) + "...";
			}
			LinearLayout item = (LinearLayout) inflater.inflate(R.layout.tanya_dokter_item, null);
			LinearLayout line = (LinearLayout) item.findViewById(R.id.line);			
			TextView _subject = (TextView) item.findViewById(R.id.tanya_dokter_subject);
			TextView _person  = (TextView) item.findViewById(R.id.person);			
			TextView _date    = (TextView) item.findViewById(R.id.tanya_dokter_date);
			TextView _question= (TextView) item.findViewById(R.id.question);
			TextView _answer  = (TextView) item.findViewById(R.id.answer);							
			final ImageButton _avatar  = (ImageButton) item.findViewById(R.id.avatar);							
			box_place.addView(item);
			// Shows the separator line on every item except the first.
			if (i>0) {
				line.setVisibility(View.VISIBLE);	
			}
			if (val.username.length()>0) {
				_person.setText(val.username);
			}
			//load image
			if (val.avatar.length()>0) {			
				// The avatar is fetched asynchronously. onResult sets the bitmap on the button
				// captured for this item, so each image lands in its own row.
				new Util.getImageFromWeb(me, "http://www.site.example/lib/thumb.php?wil=/home/user/public_html/members/image/"+val.avatar) {
					@Override
					protected void onResult(Bitmap bitmap) {
						try {
							_avatar.setImageBitmap(bitmap);
							_avatar.invalidate();
						}catch (Exception e) {}
					}
				};
			}					
			_subject.setText(shortSubject);
			_date.setText(val.posted);
			_question.setText(val.question);
			//action show detail
			actionDetail(_subject, val);
			actionDetail(_avatar, val);
			actionDetail(_person, val);
			actionDetail(_subject, val);
			actionDetail(_answer, val);			
		}
	}
		
	/**
	 * Each tap builds a fresh Intent. The fields travel in a nested Bundle under the key bundle,
	 * so TanyaDokterDetail must read them from that inner bundle, not from the top-level extras.
	 */
	private void actionDetail (View view, final TanyaDokterData data ) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(me, TanyaDokterDetail.class);
				Bundle p = new Bundle();
				p.putInt("id", data.id);
				p.putString("posted", data.posted);
				p.putString("subject", data.subject);	
				p.putString("question", data.question);
				p.putString("username", data.username);
				p.putString("avatar", data.avatar);				
				intent.putExtra("bundle", p);
				startActivity(intent);
			}
		});
	}	
		
	/**
	 * Opens a dialog with a text field. Confirming replaces urlParam with a search parameter, so a
	 * search drops the current category filter.
	 */
	private void search() {
		LinearLayout box=new LinearLayout(me);
		box.setOrientation(LinearLayout.VERTICAL);
		TextView _label=new TextView(me);
		_label.setText("Cari pertanyaan: ");
		_label.setTextColor(0xFF333333);		
		_label.setTextSize(14);		
		box.addView(_label);
		final EditText _field=new EditText(me);
		_field.setTextColor(0xFF333333);		
		_field.setTextSize(14);		
		_field.setBackgroundResource(android.R.drawable.editbox_background_normal);		
		box.addView(_field);
		JSONArray buttons=new JSONArray();
		try {
			buttons=new JSONArray("["
				+ "{\"id\": 212777211, \"icon\": "+String.valueOf(R.drawable.ico_search)+", \"label\": \"Cari\"}, "
				+ "{\"id\": 212777213, \"icon\": "+String.valueOf(R.drawable.ico_cancel)+", \"label\": \"Cancel\"}"
				+ "]");
		}catch (Exception e) {}				
		_dialog.openDialog("Cari Pertanyaan", box, buttons);
		LinearLayout cari=(LinearLayout)_dialog.findViewById(212777211);
		cari.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i("TanyaDokter", "Dialog Button Cari Pressed");
				//cari artikel berdasaran kata
				urlParam="search="+Uri.encode(_field.getText().toString());
				onPage=0;
				refresh();
				_dialog.dismiss();
			}
		});
		LinearLayout cancel=(LinearLayout)_dialog.findViewById(212777213);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("TanyaDokter", "Dialog Cancel Cari Pressed");
				_dialog.dismiss();
			}
			
		});				
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_tanyadokter, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {
	        default:
	            return super.onOptionsItemSelected(item);
	        
	        case R.id.menu_search:
	        	onPage=0;
	        	search();
	        	return true;
	        
	        // Reloads the current page with the current filter, without resetting onPage.
	        case R.id.menu_reload:
	        	refresh();
	        	return true;
	        	
	        // Only shows a short notice; this menu item does not post a question.
	        case R.id.menu_post:
	        	Toast.makeText(me, "Menu Tanya dr.Sari", Toast.LENGTH_SHORT).show();
	        	return true;
	        
	        case R.id.submenu_umum:
	        	onPage=0;
	        	urlParam="cat=umum";
	        	refresh();
	        	return true;
	        	
	        case R.id.submenu_pregnan:
	        	onPage=0;
	        	urlParam="cat=hamil";
	        	refresh();
	        	return true;	        	
	        	
	        case R.id.submenu_childgrow:
	        	onPage=0;
	        	urlParam="cat=anak";
	        	refresh();
	        	return true;	        	
	        
	        case R.id.submenu_kontrasepsi:
	        	onPage=0;
	        	urlParam="cat=kontrasepsi";
	        	refresh();
	        	return true;	        	
	        
	        case R.id.submenu_imunitas:
	        	onPage=0;
	        	urlParam="cat=imunitas";
	        	refresh();
	        	return true;
	    }
	}
	
	/**
	 * Parses one API response. The constructor turns on realcompress and runs parse on the URL, so
	 * the fields are filled by the time the object exists. Entry fields arrive through itemvalue
	 * and are committed by closeitem, while paging values arrive through optionvalue.
	 */
	private class GetTanyaDokterData extends getxml {
		public Vector<TanyaDokterData> data=new Vector<TanyaDokterData>();
		private boolean initem=false;
		public TanyaDokterData td=null;
		public int maxData=20;
		/**
		 * This field shadows the outer static onPage; refresh copies it across only after a
		 * successful connection.
		 */
		public int onPage=0;		
		public int fromPage=0;		
				
		public GetTanyaDokterData(String url) {
			realcompress=true;
			parse(url);
		}
	
		/**
		 * The initem guard means a close with no values before it adds nothing, and each entry is
		 * added once.
		 */
		protected void closeitem() {
			if (initem) {
				//save data
				data.addElement(td);
				initem=false;
			}		
		}
		
		protected void itemvalue(String key, String value) {
			// The first key after a close starts a new entry, so the fields of one item must
			// arrive between two closeitem calls.
			if (!initem) {
				initem=true;
				td=new TanyaDokterData();
			}
			//call data
			if (key.equals("id")) {
				// Integer.parseInt throws NumberFormatException when the id is not numeric.
				td.id=Integer.parseInt(value);
			}
			if (key.equals("subject")) {
				td.subject=value;
			}		
			if (key.equals("posted")) {
				td.posted=value;
			}
			if (key.equals("question")) {
				// Turns each [0026] token in the question text back into an ampersand before it is
				// stored.
				value=value.replace("[0026]", "&");			
				td.question=value;	
			}
			if (key.equals("username")) {
				td.username=value;	
			}			
			if (key.equals("avatar")) {
				td.avatar=value;	
			}						
		}
		
		protected void optionvalue(String key, String value) {
			//call data
			if (key.compareTo("maxart")==0) {
				maxData=Integer.parseInt(value);	
			} 
			if (key.equals("onpage")) {
				onPage=Integer.parseInt(value);	
			}
			if (key.equals("frompage")) {
				fromPage=Integer.parseInt(value);	
			}							
		}
	}
}
