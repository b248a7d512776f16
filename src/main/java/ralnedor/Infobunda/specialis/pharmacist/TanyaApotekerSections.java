/*
 * Shows the pharmacist question categories as a menu. onCreated builds a ring-binder layout with
 * five entries mapped to category numbers 1 to 5, each starting TanyaApoteker with that number as
 * the "cat" extra. It also adds a button that opens the question form. onCreates is a separate
 * setup on another layout that uses the same category numbering and adds a search box whose text
 * is passed to SearchResultList.
 */
package ralnedor.Infobunda.specialis.pharmacist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.search.SearchResultList;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.MenuGroups;

import elvolia.lib.uicomponents.LibDialog;

public class TanyaApotekerSections extends BaseScreen {
	private SupportClass _support;
	private  TanyaApotekerSections me;

	@Override
	public Activity onCreated() {
		me=this;	
		setBackground(R.drawable.bg_hamil);
		addContentView(R.layout.new_ring_binder);
		ViewGroup mainMenu  = (ViewGroup) findContentViewById(R.id.content_menu);
		View titleBox = findContentViewById(R.id.binderTitleBox);
		TextView titleBinder  = (TextView) findContentViewById(R.id.binderTitle);
		titleBox.setVisibility(View.VISIBLE);
		titleBinder.setText("Tanya Apoteker");
		
		
		MenuGroups menuGroups = new MenuGroups(activity, mainMenu);
		// The order of addItem calls sets the menu order, and the number passed becomes the "cat"
		// extra.
		menuGroups.addItem(R.drawable.apoteker_kesehatan_umum, "Kesehatan Umum", customListener(1));
		menuGroups.addItem(R.drawable.apoteker_obat, "Kehamilan & obat-obatan", customListener(2));
		menuGroups.addItem(R.drawable.apoteker_obat_bayi, "Obat-obatan untuk Bayi", customListener(3));
		menuGroups.addItem(R.drawable.apoteker_menyusui, "Obat-obatan saat Menyusui", customListener(4));
		menuGroups.addItem(R.drawable.apoteker_suplemen, "Makanan Suplemen", customListener(5));			
		mainMenu.addView(menuGroups);
		
		
		Button askApoteker = new Button(me);
		askApoteker.setText("Tanya Apoteker");
		askApoteker.setTextColor(getResources().getColor(R.color.xFFFFFF));
		askApoteker.setBackgroundResource(R.xml.btn_green);
		// 3 dp becomes pixels for this device; at density 2.0 that is 6 px, and the cast drops any
		// fraction.
		int margin = (int) Util.convertDpToPixel(activity, 3.0f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// No bottom margin, so the button sits directly above whatever follows it.
		params.setMargins(margin, margin, margin, 0);
		askApoteker.setLayoutParams(params);
		askApoteker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent	=	new Intent(me,TanyaApotekerPost.class);
				startActivity(intent);
			}
		});
		addContentView(askApoteker);
		
		return this;
	}
	
	/**
	 * Captures cat, so each listener opens TanyaApoteker with its own category number.
	 */
	private View.OnClickListener customListener(final int cat) {
		return new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent	=	new Intent(me,TanyaApoteker.class);
				intent.putExtra("cat", cat);
				startActivity(intent);
			}
		};
	}
	

	public void onCreates(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so this call must stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE );
		setContentView(R.layout.tanya_dokter_sections);
		me=this;
		_support=new SupportClass(me);
		_support.header();		
		
		// Uses the same numbers 1 to 5 as the menu in onCreated.
		buttonAction(R.id.butkesehatan, 1);
		buttonAction(R.id.butkehamilan, 2);
		buttonAction(R.id.buttumbuh, 3);
		buttonAction(R.id.butkontrasepsi, 4);
		buttonAction(R.id.butimunitas, 5);
		
		findViewById(R.id.scrollViewdok).requestFocus();	
		
		Button cari=	(Button)findViewById(R.id.caridok);
		Button tanya=	(Button)findViewById(R.id.btn_tanya);
		
		tanya.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent	=	new Intent(me,TanyaApotekerPost.class);
				startActivity(intent);
			}
		});
		
		final EditText textcari=	(EditText)findViewById(R.id.textcaridok);
		textcari.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				textcari.setText("");				
			}
		});		
		
		cari.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText textcari=	(EditText)findViewById(R.id.textcaridok);
				String text	=	textcari.getText().toString();
				
				// Searches need at least 3 characters; "ab" only shows the notice, while "abc"
				// opens results with section "dokter" and key "abc".
				if(text.length()<3){
					LibDialog.inform("Please type text on witch to search",me);
				}else{
					Intent result	=	new Intent(me,SearchResultList.class);
					result.putExtra("section", "dokter");
					result.putExtra("key", text);
					startActivity(result);
				}
			}
		});
		
	}
	
	/**
	 * The view found by id must be a RelativeLayout, otherwise the cast throws.
	 */
	private void buttonAction(int id,final int cat){
		RelativeLayout view=	(RelativeLayout)findViewById(id);					
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent	=	new Intent(me,TanyaApoteker.class);
				intent.putExtra("cat", cat);
				startActivity(intent);
			}
		});
	}
}
