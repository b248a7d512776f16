/*
 * Lists paged financial questions fetched from a remote XML endpoint, and lets the user page
 * through them, open one in FinancialPlannerDetail or go to FinancialPlannerEntry to ask a new
 * one. PageReload clears the list, shows a loading view and builds a RequestData on a new thread.
 * The result comes back through runOnUiThread, where totalPage and data are replaced and drawData
 * rebuilds the rows. setPagination, reached only from drawData, adds back and next buttons that
 * change page and call PageReload again. RequestData turns parser callbacks into Data objects, and
 * Data is Serializable so a row can travel in an Intent.
 */
package ralnedor.Infobunda.specialis.financial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.SelectView;

import java.io.Serializable;
import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class FinancialPlanner
extends BaseScreen
{
	/**
	 * Holds this activity so anonymous listeners and runnables can reach it; onCreated sets it
	 * before anything reads it.
	 */
	private FinancialPlanner me = null;
	private ViewGroup list;
	private View binder;
	private ViewGroup content;
	/**
	 * Zero-based page index sent as the p parameter; only the pagination buttons change it.
	 */
	private int page = 0;
	/**
	 * Page count taken from the response's total key; next is shown only while page+1 is below it.
	 */
	private int totalPage = 0;
	private int limit = 10;
	private SelectView categories;
	private Vector<Data> data = new Vector<Data>();
	/**
	 * Each constructor runs its request through parse, and callers read connect, totalPage and the
	 * collected data right after construction, which is why it is built on a worker thread.
	 */
	public static class RequestData extends getxml
	implements Appconfig
	{
		private Vector<Data> data = new Vector<Data>();
		public int totalPage = 0;
		private Data item;
		// Loads a single question together with its answer
		public RequestData(int Id)
		{
			realcompress = true;
			// Creating item before parse gives optionvalue an object to write into even if values
			// arrive before itemvalue starts an item.
			item = new Data();
			parse("http://www.momcare-portal.example/api/tanya-financial.php"+
					"?userid="+String.valueOf(Global.userID)+
					"&id="+String.valueOf(Id));
		}
		// Loads one page of questions
		public RequestData(int Page, int Limit)
		{
			realcompress = true;
			data.removeAllElements();
			parse("http://www.momcare-portal.example/api/tanya-financial.php"+
					"?userid="+String.valueOf(Global.userID)+
					"&p="+String.valueOf(Page)+
					"&limit="+String.valueOf(Limit));
		}
		public Vector<Data> getData()
		{
			return data;
		}
		public Data getItem()
		{
			return item;
		}
		@Override
		protected void closeitem()
		{
			// The current item is appended only if itemvalue opened one, so an end with no values
			// adds nothing and the same item is not added twice.
			if(initem)
			{
				data.addElement(item);
				initem = false;
			}
		}
		@Override
		protected void itemvalue(String key, String value)
		{
			// The first value of each item starts a fresh Data, and later values of that item fill
			// it until closeitem.
			if(!initem)
			{
				initem = true;
				item = new Data();
			}
			optionvalue(key, value);
		}
		@Override
		protected void optionvalue(String key, String value)
		{
			// Keys are matched independently and unknown keys are ignored; numeric keys are
			// trimmed before Integer.parseInt, so " 12 " becomes 12, while a non-numeric value
			// throws NumberFormatException.
			if(key.equals("total"))
			{
				totalPage = Integer.parseInt(value.trim());
			}
			if(key.equals("id"))
			{
				item._id = Integer.parseInt(value.trim());
			}
			if(key.equals("priority"))
			{
				item._priority = Integer.parseInt(value.trim());
			}
			if(key.equals("private"))
			{
				item._private = Integer.parseInt(value.trim());
			}
			if(key.equals("userid"))
			{
				item._userid = Integer.parseInt(value.trim());
			}
			if(key.equals("username"))
			{
				item._username = value;
			}
			if(key.equals("avatar"))
			{
				item._avatar = value;
			}
			if(key.equals("subject"))
			{
				item._subject = value;
			}
			if(key.equals("question"))
			{
				item._question = value;
			}
			if(key.equals("answer"))
			{
				item._answer = value;
			}
			if(key.equals("posted"))
			{
				item._posted = value;
			}			
		}
	}
	/**
	 * Defaults of 0 and the empty string remain for any key the response leaves out, which is what
	 * lets drawData test _avatar.length() directly.
	 */
	public static class Data
	implements Serializable
	{
		public int _id = 0;
		public int _priority = 0;
		public int _private = 0;
		public int _userid = 0;
		public String _username = "";
		public String _avatar = "";
		public String _subject = "";
		public String _question = "";
		public String _answer = "";
		public String _posted = "";
	}
	@Override
	protected Activity onCreated()
	{
		setBackground(R.drawable.bg_hamil);
		me = this;
		binder = addContentView(R.layout.new_ring_binder);
		View titleBox = binder.findViewById(R.id.binderTitleBox);
		TextView _title = (TextView) binder.findViewById(R.id.binderTitle);
		content = (ViewGroup) binder.findViewById(R.id.content_menu);
		View root;
		titleBox.setVisibility(View.VISIBLE);
		_title.setText("Financial Planner");
		root = inflater.inflate(R.layout.new_financial_planner, null);
		View entry = root.findViewById(R.id.entry);
		list = (ViewGroup) root.findViewById(R.id.list);
		content.addView(root);
		// The entry view opens the question form, while the list itself is filled by PageReload.
		entry.setOnClickListener(getListener(FinancialPlannerEntry.class));
		PageReload();
		return me;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// The reload icon refetches the current page, not page 0.
		setIconReload(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				me.PageReload();
			}
		});
		return true;
	}
	private void PageReload()
	{
		FBLogin.getinstance().getUID(me, new FBLogin.Callback()
		{
			@Override
			public void onResult(FBLogin fbLogin, String FacebookID)
			{
				// Without an ID nothing is cleared or requested, so the list stays as it was.
				if(FacebookID != null)
				{
					data.removeAllElements();
					list.removeAllViews();
					// The loading view stays in place if the connection fails, because only the
					// success branch calls drawData.
					Util.Loading(me, list, "Silahkan Tunggu");
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// The request runs on this worker thread, and the view changes are
							// posted back with runOnUiThread because Android views may only be
							// touched on the UI thread.
							final RequestData xml = new RequestData(page, limit);
							me.runOnUiThread(new Runnable()
							{
								public void run()
								{
									if(!xml.connect)
									{
										DialogWindow.Alert(me, R.string.no_internet_connection);
									}else
									{
										me.totalPage = xml.totalPage;
										me.data = xml.getData();
										drawData();
									}
								}
							});
						}
					}).start();
				}
			}	
		});
	}
	/**
	 * Rebuilds the list from data, with a dashed divider before each row; pagination controls are
	 * added only when there is at least one row.
	 */
	private void drawData()
	{
		list.removeAllViews();
		if(data.size() < 1)
		{
			Util.setEmptyInfo(list, "Data kosong.");
		}else if(data.size() > 0)
		{
			for(int i=0; i<data.size(); i++)
			{
				ImageView line = new ImageView(me);
				line.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				line.setImageResource(R.drawable.dashed);
				list.addView(line);
				final Data item = data.elementAt(i);
				final View root;
				final TextView title, desc, when;
				final ImageView avatar;
				root = inflater.inflate(R.layout.new_fetch_data, null);
				avatar = (ImageView) root.findViewById(R.id.avatar);
				title = (TextView) root.findViewById(R.id.title);
				desc = (TextView) root.findViewById(R.id.desc);
				when = (TextView) root.findViewById(R.id.when);
				// Odd indexes get the pink background, so with five rows the second and fourth are
				// tinted.
				if(i%2 != 0)
					root.setBackgroundResource(R.xml.bg_fetch_pink);
				avatar.setVisibility(View.VISIBLE);
				desc.setMaxLines(100000);
				
				// The avatar is fetched only for a non-empty name, and the callback writes into
				// this row's final ImageView.
				if(item._avatar.length() > 0){
				new Util.getImageFromWeb(me, "http://www.momcare-portal.example/lib/imageresize.php?width=80&prf&picture="+item._avatar)
				{
					@Override
					protected void onResult(Bitmap bitmap)
					{
						avatar.setImageBitmap(bitmap);
						avatar.invalidate();
					}
				};}
				title.setText(item._subject);
				desc.setText(item._question);
				when.setText(item._posted);
				list.addView(root);
				root.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(me, FinancialPlannerDetail.class);
						// This works because Data is Serializable, and the detail screen reads it
						// back under the same "data" key.
						intent.putExtra("data", item);
						startActivity(intent);
					}
				});
			}
			setPagination();
		}
	}
	/**
	 * Appends a divider that starts hidden, then the back and next bar; each button's visibility
	 * is set only when its condition holds.
	 */
	private void setPagination()
	{
		final Button back, next;
		ImageView line;
		line = new ImageView(me);
		line.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		line.setImageResource(R.drawable.dashed);
		line.setVisibility(View.GONE);
		list.addView(line);
		View root = inflater.inflate(R.layout.new_pagination, null);
		back = (Button) root.findViewById(R.id.back);
		next = (Button) root.findViewById(R.id.next);
		list.addView(root);
		// With page 0 and totalPage 3 only next is shown; on page 2 only back is shown.
		if(page > 0)
		{
			back.setVisibility(View.VISIBLE);
		}
		if((page+1) < totalPage)
		{
			next.setVisibility(View.VISIBLE);
		}
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The page changes before the reload so the new request uses the new index.
				page = page - 1;
				PageReload();
			}
		});
		next.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				page = page + 1;
				PageReload();
			}
		});
		// This check runs after both visibility decisions, so the divider appears only when at
		// least one button is shown.
		if(next.getVisibility() == View.VISIBLE || back.getVisibility() == View.VISIBLE)
			line.setVisibility(View.VISIBLE);
	}
}
