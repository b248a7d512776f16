/*
 * Entry screen for recipes: a binder titled "Resep" holding three category tiles, each opening the
 * Resep list with a fixed catid of 1, 2 or 3, which Resep sends to the API as the category to
 * list.
 */
package ralnedor.Infobunda.resep;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.views.MenuGroups;

public class ResepHome extends BaseScreen
{
	private ResepHome me;
	private View binder;
	
	@Override
	protected Activity onCreated()
	{
		this.me = this;
		
		this.setBackground(R.drawable.bg_hamil);
		this.binder = this.addContentView(R.layout.new_ring_binder);
		ViewGroup content = (ViewGroup)this.binder.findViewById(R.id.content_menu);
		View titleBox = this.binder.findViewById(R.id.binderTitleBox);
		TextView title = (TextView)this.binder.findViewById(R.id.binderTitle);
		titleBox.setVisibility(View.VISIBLE);
		title.setText("Resep");
		
		MenuGroups menuGroups = new MenuGroups(this.activity, content);
		menuGroups.addItem(R.drawable.resep_keluarga, "Keluarga", this.customListener(1));
		menuGroups.addItem(R.drawable.resep_bayi, "Bayi", this.customListener(2));
		menuGroups.addItem(R.drawable.resep_balita, "Balita", this.customListener(3));
		content.addView(menuGroups);
		
		return this;
	}

	/**
	 * Each listener captures its own catID, so the tiles differ only in the extra they pass to
	 * Resep.
	 */
	private View.OnClickListener customListener(final int catID)
	{
		return new View.OnClickListener() 
		{
		   public void onClick(View v) 
		   {
			   Intent intent = new Intent(me, Resep.class);
			   intent.putExtra("catid", catID);
			   startActivity(intent);
		   }
		};
	}
}
