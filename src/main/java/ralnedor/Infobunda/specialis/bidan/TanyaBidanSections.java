/*
 * Builds a category menu screen. onCreated lays out a titled content view with a MenuGroups list
 * and an ask button that opens TanyaBidanPost, then getCategory loads categories on a worker
 * thread. When the load connects and TanyaBidan.vectorCategories holds entries, the menu is
 * rebuilt with one item per category. Each item opens TanyaBidan with its position as the cat
 * extra.
 */
package ralnedor.Infobunda.specialis.bidan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.MenuGroups;

public class TanyaBidanSections extends BaseScreen
{
	private SupportClass _support;
	private TanyaBidanSections me;
	private MenuGroups menuGroups;
	
	@Override
	public Activity onCreated() 
	{		
		me = this;
		setBackground(R.drawable.bg_hamil);
		addContentView(R.layout.new_ring_binder);
		ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		View titleBox = findContentViewById(R.id.binderTitleBox);
		TextView titleBinder = (TextView) findContentViewById(R.id.binderTitle);
		titleBox.setVisibility(View.VISIBLE);
		titleBinder.setText("Tanya Bidan");
		
		menuGroups = new MenuGroups(activity, mainMenu);
		mainMenu.addView(menuGroups);	
		
		Button askBidan = new Button(me);
		askBidan.setText("Tanya Bidan");
		askBidan.setTextColor(getResources().getColor(R.color.xFFFFFF));
		askBidan.setBackgroundResource(R.xml.btn_green);
		// 3 dp is converted to pixels and applied on the left, top and right only, so the button
		// has no bottom margin.
		int margin = (int) Util.convertDpToPixel(activity, 3);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin, margin, 0);
		askBidan.setLayoutParams(params);
		
		
		askBidan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(me,TanyaBidanPost.class);				
				startActivity(intent);
			}
		});
		addContentView(askBidan);
		
		getCategory();
		
		
		
		return this;
	}
	
	/**
	 * cat is the category's position in vectorCategories, and TanyaBidan receives it as the int
	 * extra "cat".
	 */
	private View.OnClickListener customListener(final int cat)
	{
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(me,TanyaBidan.class);
				intent.putExtra("cat", cat);
				startActivity(intent);
			}
		};
	}
	
	private void getCategory()
	{
		final ProgressDialog progress = Util.Progress(me, "Silahkan Tunggu.");
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				final TanyaBidan.GetCategories xml = new TanyaBidan.GetCategories();
				
				me.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						// The progress dialog is dismissed before either outcome, so it also
						// closes when the load fails.
						progress.dismiss();
						
						if (!xml.connect) 
						{
							DialogWindow.Alert(me, R.string.no_internet_connection);
							return;
						}
						
						// An empty vector leaves the menu as it was. Otherwise all items are
						// cleared first, so repeated loads do not duplicate them.
						if (TanyaBidan.vectorCategories.size() > 0)
						{
							menuGroups.removeAllItems();
							
							for(int i=0;i < TanyaBidan.vectorCategories.size();i++ )
							{
								int index = i;
								TanyaBidan.Categories item = TanyaBidan.vectorCategories.elementAt(i);
								
								// An empty icon path uses the bundled no_image drawable; any other
								// path is appended to the site root and loaded by URL.
								if (item.icon.length() < 1)
								{
									menuGroups.addItem( R.drawable.no_image, item.category, customListener(index));									
								}
								else
								{
									menuGroups.addItem( "http://www.parenting-site.example/"+item.icon, item.category, customListener(index));
								}
							}
						}
						
					}
				});
				
			}
		});
		thread.start();
	}
	
	
}
