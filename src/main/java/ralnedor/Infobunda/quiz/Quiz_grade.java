/*
 * Shows the quiz score layout inside the ring binder, with its score text set in a font loaded
 * from the app's assets; no score value is filled in by this code.
 */
package ralnedor.Infobunda.quiz;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.support.BaseScreen;

public class Quiz_grade extends BaseScreen{
	private Quiz_grade me;
	private SupportClass _support;

	@Override
	protected Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		
		try{
			getIntent().getExtras();
		}catch(Exception xe){}
		
		addContentView(R.layout.new_ring_binder);
		
		
		pageReload();
		
		return this;
	}
	
	private void pageReload(){
		// The content area is emptied first, so repeated calls leave a single score view.
		ViewGroup mainMenu = (ViewGroup)findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		
		View quiz_score = inflater.inflate(R.layout.quiz_score, null);
		TextView txt_score = (TextView)quiz_score.findViewById(R.id.txt_score);
		// The typeface is loaded from the assets folder each time pageReload runs.
		Typeface myFont = Typeface.createFromAsset(activity.getAssets(),"font/Lobster.otf");
		txt_score.setTypeface(myFont);
		
		mainMenu.addView(quiz_score);
	}
}
