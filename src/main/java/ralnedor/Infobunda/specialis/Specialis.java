/*
 * Builds the "Tanya Spesialis" screen: a ring-binder layout on a pregnancy background whose menu
 * offers three entries, each opening a section screen through getListener. onCreated wires up the
 * layout and title and then calls drawContent. drawContent needs mainMenu and me to be set first.
 */
package ralnedor.Infobunda.specialis;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.specialis.bidan.TanyaBidanSections;
import ralnedor.Infobunda.specialis.doctor.TanyaDokterSections;
import ralnedor.Infobunda.specialis.pharmacist.TanyaApotekerSections;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.views.MenuGroups;

public class Specialis extends BaseScreen{

	private Specialis me = null;
	private ViewGroup mainMenu;
	private MenuGroups menuGroups;

	@Override
	protected Activity onCreated() {
		// Set before drawContent, which passes me to MenuGroups as its context.
		me = this;
		setBackground(R.drawable.bg_hamil);
		
		addContentView(R.layout.new_ring_binder);
		mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		View titleBox = findContentViewById(R.id.binderTitleBox);
		TextView title = (TextView) findContentViewById(R.id.binderTitle);
		// The binder title box is made visible here so the screen title shows.
		titleBox.setVisibility(View.VISIBLE);
		title.setText("Tanya Spesialis");
		
		drawContent();

		return me;
	}

	private void drawContent() {
		// Clearing first means a repeated call rebuilds the menu rather than appending a second
		// copy.
		mainMenu.removeAllViews();
		menuGroups = new MenuGroups(me, mainMenu);
		menuGroups.addItem(R.drawable.tanyadokter, "Tanya Dokter",
				getListener(TanyaDokterSections.class));
		menuGroups.addItem(R.drawable.apoteker, "Tanya Apoteker",
				getListener(TanyaApotekerSections.class));
		menuGroups.addItem(R.drawable.tanya_bidan,"Tanya Bidan",getListener(TanyaBidanSections.class));
		mainMenu.addView(menuGroups);
	}

}
