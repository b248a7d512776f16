/*
 * Shows a paged list of recipes for one category, fetched from a remote API, and lets the user
 * switch category or page or open a recipe. pageReload clears the list and builds a GetList on a
 * worker thread. It hands the recipes, categories and page count back on the UI thread, where
 * drawMenu and drawData rebuild the screen. The fields page, catid, totalPage, data and category
 * are state that each reload reads and replaces, and onProcess blocks the page buttons while a
 * fetch is pending.
 */
package ralnedor.Infobunda.resep;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import elvolia.lib.datatransport.getxml;

public class Resep extends BaseScreen 
{
	private Resep me;
	private View layout;
	private View back;
	private View next;
	/**
	 * Zero-based page index sent to the API; the back and next handlers change it before calling
	 * pageReload.
	 */
	private int page = 0;
	private int totalPage = 0;
	/**
	 * Category sent to the API; stays 1 unless the launching intent carries a "catid" extra or the
	 * user picks one from the category dialog.
	 */
	private int catid = 1;
	/**
	 * Set by the first drawMenu so the category click listener is attached once, not on every
	 * reload.
	 */
	private boolean putMenu = false;
	private Vector<Data> data = new Vector<Data>();
	private Vector<Category> category = new Vector<Category>();
	private int[] catIDs = null;
	private String[] catName = null;
	/**
	 * True from the start of a fetch until its result reaches the UI thread; the page buttons
	 * ignore taps meanwhile, so a double tap cannot move the page twice.
	 */
	private boolean onProcess = false;
	
	@Override
	protected Activity onCreated()
	{
		try
		{
			// Missing extras throw here and the exception is swallowed, leaving catid at its
			// default of 1.
			catid = this.getIntent().getExtras().getInt("catid");
		}
		catch(Exception e){}
		
		this.me = this;
		
		this.setBackground(R.drawable.bg_hamil);
		this.layout = this.addContentView(R.layout.new_resep);
		this.back = this.layout.findViewById(R.id.back);
		this.next = this.layout.findViewById(R.id.next);
		
		this.back.setVisibility(View.INVISIBLE);
		this.next.setVisibility(View.INVISIBLE);
		
		this.back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				if(!onProcess)
				{
					page--;
					pageReload();
				}
			}
		});
		
		this.next.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				if(!onProcess)
				{
					page++;
					pageReload();
				}
			}
		});
		
		this.pageReload();
		
		return this;
	}
	
	private void pageReload()
	{
		// Old rows are cleared first so the list shows only the loading indicator during the
		// fetch.
		this.data.removeAllElements();
		ViewGroup list = (ViewGroup)this.layout.findViewById(R.id.list);
		list.removeAllViews();
		Util.Loading(this.me, list, "Silahkan tunggu.");
		this.onProcess = true;
		new Thread(new Runnable(){
			public void run(){
				// GetList starts its parse in the constructor, so it is built off the UI thread;
				// its results are read only inside runOnUiThread, where views may be touched.
				final GetList xml = new GetList(catid, page);
				runOnUiThread(new Runnable(){
					public void run(){
						try
						{
							// Cleared before the connection check so the page buttons work again
							// whether or not the fetch succeeded.
							onProcess = false;
							if(!xml.connect)
							{
								DialogWindow.Alert(me, getString(R.string.no_internet_connection));
							}
							else
							{
								data = xml.getData();
								category = xml.getCategory();
								totalPage = xml.totalPage;
								drawMenu();
								drawData();
							}
						}
						catch(Exception e) {}
					};
				});
			};
		}).start();
	}
	
	/**
	 * Scans every category and returns the name of the last one whose id equals catid; with no
	 * categories or no match it falls back to "Resep".
	 */
	private String getCategoryLabel()
	{
		String res = "Resep";
		if(this.category.size() > 0)
		{
			for(int i = 0; i < this.category.size(); i++)
			{
				Category item = this.category.elementAt(i);
				if(item.id == this.catid)
				{
					res = item.name;
				}
			}
		}
		
		return res;
	}
	
	private void drawMenu()
	{
		ViewGroup menu = (ViewGroup)this.layout.findViewById(R.id.option);
		final TextView label = (TextView)menu.findViewById(R.id.label);
		label.setText(this.getCategoryLabel());
		if(!this.putMenu)
		{
			this.putMenu = true;
			menu.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					// The arrays are rebuilt from category at click time, so index item chosen in
					// the dialog maps to catIDs[item] of the same list the dialog shows.
					catIDs = new int[category.size()];
					catName = new String[category.size()];
					if(category.size() > 0)
					{
						for(int i = 0; i < category.size(); i++)
						{
							Category item = category.elementAt(i);
							catIDs[i] = item.id;
							catName[i] = item.name;
						}
					}
					
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						me,
						android.R.layout.select_dialog_item, 
						catName
					);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("Kategori");
					builder.setAdapter(adapter, new DialogInterface.OnClickListener(){
			            public void onClick(DialogInterface dialog, int item) {
			               // A newly chosen category starts from its first page.
			               page = 0;
			               catid = catIDs[item];
			               label.setText(getCategoryLabel());
			               pageReload();
			               dialog.cancel();
			            }
			        });
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
		}
	}
	
	private void drawData()
	{
		ViewGroup list = (ViewGroup)this.layout.findViewById(R.id.list);
		list.removeAllViews();
		// pagination runs in both branches, so buttons left over from the previous page are reset
		// even when the list is empty.
		if(this.data.size() < 1)
		{
			Util.setEmptyInfo(list, "Data resep kosong.");
			this.pagination();
		}
		else
		{
			this.pagination();
			for(int i = 0; i < this.data.size(); i++)
			{
				final Data item = this.data.elementAt(i);
				View root = this.inflater.inflate(R.layout.new_list_item, null);
				final ImageView image = (ImageView)root.findViewById(R.id.image);
				TextView title = (TextView)root.findViewById(R.id.title);
				TextView desc = (TextView)root.findViewById(R.id.desc);
				TextView date = (TextView)root.findViewById(R.id.date);
				TextView view = (TextView)root.findViewById(R.id.view);
				TextView respon = (TextView)root.findViewById(R.id.respon);
				View button = root.findViewById(R.id.button);
				
				respon.setText("Komentar");
				title.setText(item.title);
				desc.setText(item.shortDesc);
				date.setText(" ");
				// The view counter field shows the recipe's comment count.
				view.setText(String.valueOf(item.totalComment));
				list.addView(root);
				
				button.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v)
					{
						Intent intent = new Intent(me, ResepDetail.class);
						// Data is Serializable, so the whole recipe travels in the intent and
						// ResepDetail can render it without another list fetch.
						intent.putExtra("data", item);
						intent.putExtra("category", getCategoryLabel());
						startActivity(intent);
					}
				});
				
				// The placeholder stays until the remote thumbnail arrives; rows with an empty
				// image name keep it.
				image.setImageResource(R.drawable.recipe_default);
				if(item.image.length() > 0)
				{
					// Spaces in the image name become %20 so the name can sit in the query string.
					new Util.getImageFromWeb(this.me, "http://www.momsite.example/lib/imageresize.php?width=50&resep&picture=" + Util.replaceAll(item.image," ", "%20"))
					{
						protected void onResult(Bitmap bitmap)
						{
							try
							{
								image.setImageBitmap(bitmap);
								image.invalidate();
							}
							catch(Exception e) {}
						}
					};
				}
			}
		}
	}
	
	/**
	 * Back appears when page > 0, next when page + 1 < totalPage. With totalPage 3: page 0 shows
	 * only next, page 1 both, page 2 only back; totalPage 0 or 1 shows neither.
	 */
	private void pagination()
	{
		this.back.setVisibility(View.INVISIBLE);
		this.next.setVisibility(View.INVISIBLE);
		if(this.page > 0)
		{
			this.back.setVisibility(View.VISIBLE);
		}
		
		if((this.page + 1) < this.totalPage)
		{
			this.next.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Parses one page of the recipe list: itemvalue receives each field of a record, closeitem
	 * ends the record and optionvalue takes page-level values; results are read through getData,
	 * getCategory and totalPage.
	 */
	public static class GetList extends getxml implements Appconfig
	{
		private Data item;
		private Vector<Data> data = new Vector<Data>();
		private Vector<Category> category = new Vector<Category>();
		public int totalPage = 0;
		
		public GetList(int catid, int page)
		{
			realcompress = true;
			parse("http://www.momsite.example/api/resep.php?cat=" + String.valueOf(catid) + "&p=" + String.valueOf(page));
		}
		
		public Vector<Data> getData()
		{
			return this.data;
		}
		
		public Vector<Category> getCategory()
		{
			return this.category;
		}
		
		/**
		 * Appends the record built by itemvalue and resets initem so the next field starts a fresh
		 * Data; with no open record nothing is added.
		 */
		protected void closeitem()
		{
			if(this.initem)
			{
				this.data.addElement(this.item);
				this.initem = false;
			}
		}
		
		/**
		 * The first field after a closeitem opens a new Data; each known key fills one field and
		 * unknown keys are ignored.
		 */
		protected void itemvalue(final String key, final String value)
		{
			if(!this.initem)
			{
				this.initem = true;
				this.item = new Data();
			}
			
			if(key.equals("id"))
			{
				this.item.id = Integer.parseInt(value);
			}
			
			if(key.equals("title"))
			{
				this.item.title = value;
			}
			
			if(key.equals("short_desc"))
			{
				this.item.shortDesc = value;
			}
			
			if(key.equals("bahan"))
			{
				this.item.bahan = value;
			}
			
			if(key.equals("description"))
			{
				this.item.description = value;
			}
			
			if(key.equals("image"))
			{
				this.item.image = value;
			}
			
			
			if(key.equals("userid"))
			{
				this.item.userid = Integer.valueOf(value);
			}
			
			if(key.equals("username"))
			{
				this.item.username = value;
			}
			
			if(key.equals("avatar"))
			{
				this.item.avatar = value;
			}
			
			if(key.equals("total_comment"))
			{
				this.item.totalComment = Integer.valueOf(value);
			}
		}
		
		/**
		 * total_page sets the page count; category holds a JSON array of objects with id and name.
		 */
		protected void optionvalue(final String key, final String value)
		{
			if(key.equals("total_page"))
			{
				this.totalPage = Integer.parseInt(value);
			}
			
			if(key.equals("category"))
			{
				try
				{
					JSONArray jArray = new JSONArray(value);
	    			if(jArray.length() > 0)
	    			{
		    			for(int i = 0; i < jArray.length(); i++)
		    			{
		    				// A bad element is skipped alone so the other categories still load; a
		    				// value that is not a JSON array leaves the list unchanged.
		    				try
		    				{
		    					Category cat = new Category();
			    				final JSONObject jObject = jArray.getJSONObject(i);
			    				cat.id = jObject.getInt("id");
			    				cat.name = jObject.getString("name");
			    				this.category.addElement(cat);
		    				}
		    				catch(Exception e) {}
		    			}
	    			}
				}
				catch(Exception e) {}
			}
		}
	}
	
	public static class Category implements Serializable
	{
		public int id = 0;
		public String name = "";
	}
	
	/**
	 * bahan and description may be empty here; ResepDetail then loads those parts by id instead.
	 */
	public static class Data implements Serializable
	{
		public int id = 0;
		public String title = "";
		public String shortDesc = "";
		public String bahan = "";
		public String description ="";
		public String image = "";
		public int userid = 0;
		public String username = "";
		public String avatar = "";
		public int totalComment = 0;
	}
}
