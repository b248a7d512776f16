/*
 * Shows a paged list of information-desk questions, optionally filtered by a search keyword, and
 * opens detail or new-question screens. PageReload clears the list, shows a loading view and
 * builds a GetInformationDesk on a background thread. The result is applied on the UI thread:
 * paging counts are copied when connected, the data vector is replaced, and drawData renders the
 * rows and the back/next buttons. The shared page field is changed by back, next and search before
 * each reload. GetInformationDesk builds InformationData records from its itemvalue and closeitem
 * callbacks and stores paging counts from optionvalue.
 */
package ralnedor.Infobunda.information_desk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class InformationDesk extends BaseScreen
{
	/**
	 * Set in onCreated to the latest screen; the background thread and the listeners use it as
	 * context and to reach page and the paging fields.
	 */
	public static InformationDesk me = null;
	
	private View root;
	private View back;
	private View next;
	
	private Vector<InformationData> data = new Vector<InformationData>();
	/**
	 * Zero-based page index, sent as the p parameter.
	 */
	private int page = 0;
	private int limit = 0;
	private int totalPage = 0;
	private int total = 0;
	private boolean setup = false;
	private EditText txtSearch = null;
	/**
	 * True from the start of PageReload until its UI-thread result runs; back and next ignore
	 * clicks while it is set, so page is not shifted twice for one fetch.
	 */
	private boolean onProcess = false;
	@Override
	protected Activity onCreated()
	{
		me = this;
		
		setBackground(R.drawable.bg_hamil);
		
		ViewGroup hContent = (ViewGroup) addContentView(R.layout.new_ring_binder).findViewById(R.id.content_menu);
		
		root = addContentView(R.layout.new_information_home);
		
		hContent.addView(inflater.inflate(R.layout.new_information_header, null));
		
		// The first load uses an empty key, so the request carries no key parameter.
		PageReload("");
		
		Util.Toast(me, "Klik pada ikon \"+\" jika Bunda mempunyai pertanyaan, atau Bunda bisa mencari pertanyaan dengan mengetikkan kata kunci pada kolom pencarian.");
		
		View searchButton = root.findViewById(R.id.searchButton);
		ImageView addQuestion = (ImageView) root.findViewById(R.id.addQuestion);
		txtSearch = (EditText) root.findViewById(R.id.search);
		addQuestion.requestFocus();

		back = root.findViewById(R.id.back);
		next = root.findViewById(R.id.next);
		// Both stay hidden until drawData knows page and totalPage.
		back.setVisibility(View.INVISIBLE);
		next.setVisibility(View.INVISIBLE);
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(!onProcess)
				{
					// Back is only shown when page > 0, so this stays at zero or above.
					page--;
					PageReload(txtSearch.getText().toString());
				}
			}
		});
		next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(!onProcess)
				{
					page++;
					PageReload(txtSearch.getText().toString());
				}
			}
		});
		searchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				search();
			}
		});
		
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Search runs on the key-down of an enter reported as IME_NULL; returning false
				// leaves the field's default handling in place.
				if(actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					search();
				}
				return false;
			}
		});
		
		addQuestion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(me, InformationPost.class));
			}
		});
		
		return this;
	}
	
	private void search()
	{
		if(txtSearch != null)
		{
			// An empty keyword only shows an alert and leaves page and the list unchanged.
			if(txtSearch.getText().toString().length() < 1)
			{
				DialogWindow.Alert(me, "Silahkan masukkan kata kunci untuk mencari data informasi.");
				return;
			}
			
			// A new search restarts at the first page.
			page = 0;
			PageReload(txtSearch.getText().toString());
		}
	}
	
	public void PageReload(String key)
	{
		final ViewGroup list = (ViewGroup) root.findViewById(R.id.list);
		// The old rows and data are cleared first so they are not shown under the loading view.
		list.removeAllViews();
		data.removeAllElements();
		
		Util.Loading(activity, list, "Silahkan tunggu");
		onProcess = true;
		
		Thread proc = new Thread(new Runnable() {
			
			@Override
			public void run()
			{
				// The request runs inside this constructor, so it blocks this background thread,
				// not the UI; page is read when the thread runs.
				final GetInformationDesk xml = new GetInformationDesk(key, me.page);
				// Views may only be changed on the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run()
					{
						onProcess = false;
						// Removes the loading view.
						list.removeAllViews();
						
						if(!xml.connect)
							DialogWindow.Alert(activity, "Tidak terkoneksi dengan internet.");
						
						// paging info is taken from each response that arrived (a search pages its own results)
						if(xml.connect)
						{
							me.setup = true;
							me.limit = xml.limit;
							me.total = xml.total;
							me.totalPage = xml.totalpage;
						}
						
						// The response's vector replaces data even after a failed connection,
						// where it can be empty and leads to the empty-data message.
						data = xml.getData();
						
						drawData();
					}
				});
			}
		});
		
		proc.start();
	}
	
	private void drawData()
	{
		back.setVisibility(View.INVISIBLE);
		next.setVisibility(View.INVISIBLE);
		
		// With totalPage 3: at page 0 only next shows; at page 2, 2 + 1 < 3 is false, so only back
		// shows.
		if(page > 0)
			back.setVisibility(View.VISIBLE);
		
		if(page + 1 < totalPage)
			next.setVisibility(View.VISIBLE);
		
		ViewGroup list = (ViewGroup) root.findViewById(R.id.list);
		
		if(data.size() < 1)
		{
			drawEmptyData();
			return;
		}
		
		for(int i = 0; i < data.size(); i++)
		{
			final InformationData item = data.elementAt(i);
			
			View ItemRoot = inflater.inflate(R.layout.new_list_item, null);
			ImageView image = (ImageView) ItemRoot.findViewById(R.id.image);
			TextView title = (TextView) ItemRoot.findViewById(R.id.title);
			TextView desc = (TextView) ItemRoot.findViewById(R.id.desc);
			TextView date = (TextView) ItemRoot.findViewById(R.id.date);
			TextView view = (TextView) ItemRoot.findViewById(R.id.view);
			View button = ItemRoot.findViewById(R.id.button);
			
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(me, InformationDetail.class);
					// The detail screen receives the question id under the key "id".
					intent.putExtra("id", item.id);
					startActivity(intent);
				}
			});
			
			title.setText(item.subject);
			desc.setText(item.question);
			date.setText(Util.niceDate(item.date));
			view.setText(String.valueOf(item.total_answer));
			
			// The picture is fetched only for a non-empty avatar; otherwise the row keeps its
			// layout's image.
			if(item.avatar.length() > 0)
			{
				new Util.getImageFromWeb(activity, "http://www.mothers-portal.example/lib/imageresize.php?width=210&prf&picture=" + item.avatar)
				{
					@Override
					protected void onResult(Bitmap bitmap)
					{
						// Runs when the download delivers a bitmap, after the row has already been
						// added to the list.
						image.setImageBitmap(bitmap);
						image.invalidate();
					}
				};
			}
			
			list.addView(ItemRoot);
		}
	}
	
	private void drawEmptyData()
	{
		ViewGroup list = (ViewGroup) root.findViewById(R.id.list);
		
		// The keyword is quoted into the message only when the search field is non-empty.
		Util.setEmptyInfo(list, "Data informasi" + (txtSearch.getText().toString().length() < 1 ? "" : " \"" + txtSearch.getText().toString() + "\"") + " tidak ditemukan.");
	}
	
	public static class GetInformationDesk extends getxml implements Appconfig
	{
		private Vector<InformationData> data = new Vector<InformationData>();
		private InformationData item;
		
		public int page = 0;
		public int limit = 0;
		public int total = 0;
		public int totalpage = 0;
		
		public GetInformationDesk(String key, int page)
		{
			// Set before parse, since the request is issued from this constructor.
			realcompress = true;
			
			// For key "a b" and page 1 the query is key=a+b&p=1&imei= followed by the encoded
			// imei; an empty key omits the key part.
			super.parse("http://www.mothers-portal.example/api/information-desk.php?" + (key.length() > 0 ? "key=" + encodeParam(key) + "&" : "") + "p=" + String.valueOf(page) + "&imei=" + encodeParam(String.valueOf(Global.imei)));
		}
		
		private static String encodeParam(String value)
		{
			try
			{
				// UTF-8 is always supported, so the fallback returning the raw value should not be
				// reached.
				return URLEncoder.encode(value, "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				return value;
			}
		}
		
		public Vector<InformationData> getData()
		{
			return data;
		}
		
		@Override
		protected void closeitem()
		{
			// Adds the record only if one was opened, then resets initem so the next itemvalue
			// starts a fresh record.
			if(initem)
			{
				data.addElement(item);
				initem = false;
			}
		}
		
		@Override
		protected void itemvalue(String key, String value)
		{
			// The first value after a close starts a new InformationData; later values fill the
			// same record.
			if(!initem)
			{
				initem = true;
				item = new InformationData();
			}
			
			// Numeric fields go through Integer.parseInt; keys not listed here are ignored.
			if(key.equals("id"))
				item.id = Integer.parseInt(value);
			
			if(key.equals("userid"))
				item.userid = Integer.parseInt(value);
			
			if(key.equals("category"))
				item.category = value;
			
			if(key.equals("subject"))
				item.subject = value;
			
			if(key.equals("question"))
				item.question = value;
			
			if(key.equals("question_date"))
				item.date = Integer.parseInt(value);
			
			if(key.equals("username"))
				item.username = value;
			
			if(key.equals("avatar"))
				item.avatar = value;
			
			if(key.equals("total_answer"))
				item.total_answer = Integer.parseInt(value);
		}
		
		@Override
		protected void optionvalue(String key, String value)
		{
			// Paging counts come from the response options; drawData compares page with totalpage
			// to decide whether next is shown.
			if(key.equals("page"))
				page = Integer.parseInt(value);
			
			if(key.equals("limit"))
				limit = Integer.parseInt(value);
			
			if(key.equals("total"))
				total = Integer.parseInt(value);
			
			if(key.equals("totalpage"))
				totalpage = Integer.parseInt(value);
		}
	}
	
	/**
	 * One question row; fields keep these defaults when the response omits their keys.
	 */
	public static class InformationData
	{
		public int id = 0;
		public int userid = 0;
		public String category = "";
		public String subject = "";
		public String question = "";
		public int date = 0;
		public String username = "";
		public String avatar = "";
		public int total_answer = 0;
		
		public InformationData()
		{
			
		}
		
	}
}
