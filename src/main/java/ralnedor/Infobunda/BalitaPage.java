package ralnedor.Infobunda;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ralnedor.Infobunda.PottyTraining.PottyTraining;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.views.MenuGroups;

/**
 * Menu screen titled "Balita" with two entries, each opening its activity through getListener.
 */
public class BalitaPage extends BaseScreen {

	private BalitaPage me;
	private View binder;

	@Override
	protected Activity onCreated() {
		me = this;

		setBackground(R.drawable.bg_hamil);

		binder = addContentView(R.layout.new_ring_binder);
		View titleBox = binder.findViewById( R.id.binderTitleBox );
		TextView title = (TextView) titleBox.findViewById(R.id.binderTitle);
		Button button = (Button) titleBox.findViewById(R.id.binderButton);
		ViewGroup mainMenu = (ViewGroup) binder.findViewById( R.id.content_menu );

		titleBox.setVisibility( View.VISIBLE );
		title.setText( "Balita" );

		/**
		 * MAIN MENU
		 */
		MenuGroups menuGroups = new MenuGroups( activity, mainMenu );
		menuGroups.addItem( R.drawable.pertumbuhanbalita, "Fasa Balita", getListener( faseBalita.class ) );
		menuGroups.addItem( R.drawable.pottytraining, "Potty Training", getListener( PottyTraining.class ) );
		mainMenu.addView( menuGroups );

		return me;
	}

}
