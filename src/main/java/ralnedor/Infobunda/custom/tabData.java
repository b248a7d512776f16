/*
 * Lays out the home-screen tiles in the R.id.boxTab view of the Activity passed to the
 * constructor. The images, label and pages arrays are parallel and indexed by tile position. Each
 * tile is inflated from R.layout.tab and, when its pages entry is not null, opens that activity
 * when tapped. The column count comes from the screen width in dp, and tiles fill horizontal rows
 * left to right. All state is static, so a new instance replaces the target and rows of the
 * previous one.
 */
package ralnedor.Infobunda.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralnedor.Infobunda.FaseKehamilan;
import ralnedor.Infobunda.InfobundaReader;
import ralnedor.Infobunda.Kelahiran;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.ZodiakList;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.specialis.doctor.TanyaDokter;

public class tabData implements  Appconfig{
	private static Context mContext;
	private static SupportClass _support;

	private static LinearLayout target;
	private static LinearLayout rows;
	
	static final int columnWidth = 125;

	
	  static final Integer[] images = {
		  R.drawable.artikelumum,
		  R.drawable.waktukehamilan, 
		  R.drawable.tanyadokter, 
		  R.drawable.astrologybayi, 
		  R.drawable.fasekehamilan,
		  R.drawable.kontrasepsi,
		  R.drawable.pertumbuhanbalita
		  };
	  
	  static final String[] label = {
			  "Artikel",
			  "Waktu Kelahiran",
			  "Tanya Dokter",
			  "Astrology Bayi",
			  "Fasa Kehamilan",
			  "Forum",
			  "Balita"
	  };
	  
	  /**
	   * A null entry gives a tile with no click listener.
	   */
	  static final Class[] pages = {
		  InfobundaReader.class,
		  Kelahiran.class,
		  TanyaDokter.class,
		  ZodiakList.class,
		  FaseKehamilan.class,
		  null,
		  null
	  };
	  // variable global
	private static int screenWidth = 0;
	private static int numColumns = 2;  
	
	private static String log = "tabData";
	
	public tabData(Context context){
		mContext = context;
		target = (LinearLayout) ((Activity)context).findViewById(R.id.boxTab);
		_support = new SupportClass(mContext);
		
		
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		// Width in dp through SupportClass.convertPixelsToDp, which uses the context just stored
		// by the SupportClass created above.
		screenWidth = (int)  SupportClass.convertPixelsToDp(display.getWidth());
	    
		Log.i(log+":Scale",String.valueOf(screenWidth+"::"+display.getWidth()+"::"+display.getHeight()));
		
		// Each tile is given 131 dp, with 6 dp held back. On a 360 dp screen, (360 - 6) / 131 = 2
		// columns by integer division.
		numColumns = (screenWidth-6)/(131);
		
		Log.i(log+":numColumns",String.valueOf(numColumns));
		createRows();
		
		// Starts a new row at each multiple of numColumns after zero. With 7 tiles and 2 columns,
		// rows begin at 0, 2, 4 and 6, giving four rows, and the last row holds one tile.
		for(int i=0;i<images.length;i++){
			if(i%numColumns==0 && i>0)createRows();
			createColumn(i);
		}
			
	}
	
	private void createColumn(int position) {
		LinearLayout box = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab, null);
		ImageView _icon = (ImageView) box.findViewById(R.id.tabIcon);
		TextView _label = (TextView) box.findViewById(R.id.tabLabel);
		RelativeLayout _button = (RelativeLayout) box.findViewById(R.id.tabButton);
		// Appended to the row that createRows set most recently.
		rows.addView(box);
		_icon.setImageResource(images[position]);
		_label.setText(label[position]);
		
		if(pages[position] != null) {
			setbuttonclick(_button, pages[position]);
		}
	}

	private void createRows() {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		
		LinearLayout _row = new LinearLayout(mContext);
		_row.setLayoutParams(param);
		_row.setOrientation(LinearLayout.HORIZONTAL);

		// rows always points to the newest row, which createColumn appends to.
		rows = _row;
		target.addView(rows);
	}
	
	private void setbuttonclick(View button, final Class pageClass){
		button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
					Intent intent=new Intent(mContext, pageClass);
					mContext.startActivity(intent);
			}
		});
	}
	
}
