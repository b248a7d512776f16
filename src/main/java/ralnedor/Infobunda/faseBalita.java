/*
 * Shows a static info screen from the fase_balita layout. After the base onCreate it starts ads,
 * sets the layout, then sets up the header through SupportClass and the banner through BaseScreen.
 */
package ralnedor.Infobunda;

import android.os.Bundle;

import ralnedor.Infobunda.admob.admobStuff;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoActivity;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.BaseScreen;

public class faseBalita extends InfoActivity implements Appconfig {
	private static faseBalita me;
	private static SupportClass _support;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        admobStuff.init(this);
		
		setContentView(R.layout.fase_balita);
		me = this;
		_support = new SupportClass(me);
		_support.header();
        BaseScreen.setUpBanner(me);
	}	

}
