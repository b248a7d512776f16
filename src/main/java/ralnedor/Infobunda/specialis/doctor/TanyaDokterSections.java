/*
 * Shows the doctor Q&A category menu. onCreated fills BaseScreen's content area with five
 * MenuGroups entries, each opening TanyaDokter with a "cat" extra from 1 to 5, and adds a button
 * that opens tanyaPost. onCreates is a separate layout-based setup: it wires five views to the
 * same category numbers, adds a post button and adds a search box that opens SearchResultList.
 */
package ralnedor.Infobunda.specialis.doctor;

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

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.search.SearchResultList;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.MenuGroups;

import elvolia.lib.uicomponents.LibDialog;

public class TanyaDokterSections extends BaseScreen {
	private SupportClass _support;
	private TanyaDokterSections me;
	
	@Override
	public Activity onCreated() {
		me =this;
		setBackground(R.drawable.bg_hamil);
		addContentView(R.layout.new_ring_binder);
		BaseScreen.setUpBanner(me);
		ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		///================ RENDER MENU
		MenuGroups menuGroups=new MenuGroups(activity,mainMenu);
		// Menu order follows addItem order; the number passed to customListener is the category
		// each entry sends.
		menuGroups.addItem(R.drawable.doc_kesehatan, "Kesehatan Umum", customListener(1));
		menuGroups.addItem(R.drawable.dok_kehamilan,"Kehamilan / Persalinan", customListener(2));
		menuGroups.addItem(R.drawable.doc_tumbuh, "Tumbuh kembang anak",customListener(3));
		menuGroups.addItem(R.drawable.dok_kontrasepsi,"Kontrasepsi",customListener(4));
		menuGroups.addItem(R.drawable.dok_imunisasi,"Imunitas",customListener(5));
		mainMenu.addView(menuGroups);
		
		//========================== ASK DOCTER BUTTON ========================
		Button askDocter=new Button(me);
		askDocter.setText("Tanya dr.Rina");
		askDocter.setTextColor(getResources().getColor(R.color.xFFFFFF));
		askDocter.setBackgroundResource(R.xml.btn_green);
		// A 3dp margin converted to pixels is applied left, top and right, with no bottom margin.
		int margin=(int)Util.convertDpToPixel(activity,3);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin,margin,margin,0);
		askDocter.setLayoutParams(params);
		askDocter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(me,tanyaPost.class);
				startActivity(intent);
			}
		});
		// Appended after the menu, so the button sits below the categories.
		addContentView(askDocter);
		return this;
	}
	
	/**
	 * cat is captured per listener, so each menu entry keeps its own category number.
	 */
	private View.OnClickListener customListener(final int cat) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(me,TanyaDokter.class);
				intent.putExtra("cat", cat);
				startActivity(intent);
			}
		};
	}

	
	/**
	 * requestWindowFeature must run before setContentView, which is why it comes first after
	 * super.onCreate.
	 */
	public void onCreates(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tanya_dokter_sections);
		me = this;
		_support = new SupportClass(me);
		_support.header();
		// Same 1–5 category mapping as the menu in onCreated.
		buttonAction(R.id.butkesehatan, 1);
		buttonAction(R.id.butkehamilan, 2);
		buttonAction(R.id.buttumbuh, 3);
		buttonAction(R.id.butkontrasepsi, 4);
		buttonAction(R.id.butimunitas, 5);
		findViewById(R.id.scrollViewdok).requestFocus();

		//-------------------------CARI---------------------------------------
		
		Button cari = (Button) findViewById(R.id.caridok);
		
		Button tanya = (Button) findViewById(R.id.btn_tanya);
	    tanya.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	Intent intent = new Intent(me,tanyaPost.class);
				startActivity(intent);
	        }
	    });
		final EditText textcari = (EditText) findViewById(R.id.textcaridok);
		// Any focus change, gained or lost, clears the search text.
		textcari.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				textcari.setText("");
			}
		});
		cari.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final EditText textcari = (EditText) findViewById(R.id.textcaridok);
				String text = textcari.getText().toString();
				// Needs at least 3 characters: "ab" shows the inform dialog, while "abc" opens
				// SearchResultList with section "dokter" and key "abc".
				if (text.length() < 3)
					LibDialog.inform("Please type text on witch to search", me);
				else {
					Intent tanyadok = new Intent(me,SearchResultList.class);
					tanyadok.putExtra("section", "dokter");
					tanyadok.putExtra("key", text);
					startActivity(tanyadok);
				}
			}
		});
	}

	// -------------------------CARI-OFF---------------------------------------
	
	private void buttonAction(final int id, final int cat) {
		// The id must name a RelativeLayout, or the cast throws.
		RelativeLayout view = (RelativeLayout) findViewById(id);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(me,TanyaDokter.class);
				intent.putExtra("cat", cat);
				startActivity(intent);
			}
		});
	}

}
