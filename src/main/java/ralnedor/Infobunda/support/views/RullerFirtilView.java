/*
 * Draws a horizontal day ruler with three coloured bands, plus a tooltip marker that moves to a
 * given day and changes an animated icon and a text label. The first size change fixes the usable
 * width, and setup() splits it into maxNum equal columns that set band widths and offsets. goTo()
 * then uses the same column width to pad the tooltip to the chosen day. Before the first
 * onSizeChanged, column is 0, so goTo() only applies the 2dp base padding.
 */
package ralnedor.Infobunda.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.Util;

public class RullerFirtilView extends LinearLayout {
	private View root;
	private int width = 0;
	private int column = 0;
	/**
	 * Number of equal columns the ruler is split into, and the highest day goTo() accepts.
	 */
	private int maxNum = 27;
	/**
	 * Index 0 is shown for reset and for days outside the other ranges, index 1 for days 7–8 and
	 * 17–20, and index 2 for days 9–16.
	 */
	private int[] icons = new int[]{
		R.drawable.fertil_2,
		R.drawable.fertil_1,
		R.drawable.fertil_3
	};

	public RullerFirtilView(Context context) {
		super(context);
		initilize();
	}

	public RullerFirtilView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initilize();
	}
	
	private void initilize(){
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		root = inflate(getContext() , R.layout.new_ruller_firtil, null);
		addView(root);
		
		reset();
	}
	
	private void reset(){
		View tooltip = root.findViewById(R.id.ruller_tooltip);
		GifView mood =  (GifView) root.findViewById(R.id.mood);
		tooltip.setVisibility(View.GONE);
		tooltip.setPadding((int)Util.convertDpToPixel(getContext(), 2), 0, 0, 0);
		mood.setGifImage(icons[0]);
		mood.invalidate();
		setLabel("Tidak ada informasi.");
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The width is computed once, so later size changes keep the first column width.
		if( width ==0 ){
			// Subtracts 12dp on each side; at density 3 with w=1080 this gives 1080 - 72 = 1008,
			// so column = 1008/27 = 37, and integer division drops the remainder.
			width = w - ((int)Util.convertDpToPixel(getContext(), 12)*2);
			setup();
		}
	}
	
	private void setup(){
		column = width / maxNum;
		View yellow = root.findViewById(R.id.ruller_yellow);
		View green = root.findViewById(R.id.ruller_green);
		View violet = root.findViewById(R.id.ruller_violet);
		ImageView tYellow = (ImageView)root.findViewById(R.id.triangle_yellow);
		ImageView tGreen = (ImageView)root.findViewById(R.id.triangle_green);
		ImageView tViolet = (ImageView)root.findViewById(R.id.triangle_violet);
		
		yellow.getLayoutParams().width = (column * 2);
		green.getLayoutParams().width = (column * 8);
		violet.getLayoutParams().width = (column * 2);
		
		tYellow.getLayoutParams().width = (column * 2);
		tGreen.getLayoutParams().width = (column * 8);
		tViolet.getLayoutParams().width = (column * 2);
		
		LinearLayout.LayoutParams paramsYellow = (LinearLayout.LayoutParams)yellow.getLayoutParams();
		// The yellow band is shifted right by six columns plus 4dp, while its triangle gets only
		// the six columns.
		paramsYellow.setMargins(
			(column*6)+(int)Util.convertDpToPixel(getContext() , 4),0,0,0
		);
		
		LinearLayout.LayoutParams tParamsYellow = (LinearLayout.LayoutParams)tYellow.getLayoutParams();
		tParamsYellow.setMargins(
			(column*6),0,0,0
		);
		
	}
	
	public void goTo( int day ){
		if(day<1 || day>maxNum){ reset();return; }
		View tooltip = root.findViewById(R.id.ruller_tooltip);
		GifView mood =  (GifView) root.findViewById(R.id.mood);
		tooltip.setVisibility(View.VISIBLE);
		int px = (int)Util.convertDpToPixel(getContext(), 2);
		// The tooltip moves by left padding: with column 37 and 2dp = 6px, day 10 gives 37*9 + 6 =
		// 339px.
		tooltip.setPadding((column* (day-1) )+px, 0, 0, 0);
		
		int icon = icons[0];
		
		// && binds tighter than ||, so this reads as (7–8) or (17–20); the next check covers 9–16
		// and does not overlap.
		if( day > 6 && day < 9 || day>16 && day<=20){
			icon =  icons[1];
		}

		if( day > 8 && day < 17){
			icon =  icons[2];
		}
		
		// Exceptions from the icon update are ignored so the label below is still set.
		try{
			mood.setGifImage(icon);
			mood.invalidate();
		}catch (Exception e) {
		}
		
		try{
			setLabel("Anda berada dihari ke "+String.valueOf(day)+" masa subur.");
		}catch(Exception e){}
	}
	
	public void setLabel( String label ){
		TextView labelView = (TextView)root.findViewById(R.id.label);
		labelView.setText(label);
	}
	
}
