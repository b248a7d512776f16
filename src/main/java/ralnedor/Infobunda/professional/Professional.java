/*
 * Lists registered professionals page by page, with a selector that sets the sort order and a
 * button that opens RegisterProfessional. PageReload starts a GetData request built from page,
 * limit and the order suffix. GetData turns each JSON object it receives in result into a Data and
 * collects them. On success the screen takes that list, reads page and total_page from the
 * response header, and DrawData draws one Feed per entry plus a Pagination control whose clicks
 * set page and reload. page, total_page and the order suffix persist between reloads, so later
 * loads keep the chosen sort.
 */
package ralnedor.Infobunda.professional;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ralnedor.Infobunda.Profiles;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.JSONRequest;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.Feed;
import ralnedor.Infobunda.support.views.Pagination;
import ralnedor.Infobunda.support.views.SelectView;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class Professional extends BaseScreen implements Appconfig 
{
	private Professional me = this;
	private View root;
	private View register;
	private ViewGroup content;
	private SelectView urutan;
	/**
	 * Sent as p; on success it is overwritten with the page value in the response header.
	 */
	private int page = 1;
	/**
	 * Number of entries asked for per request.
	 */
	private int limit = 10;
	private int total_page = 0;
	/**
	 * Either empty or "&order=<value>"; it is appended to every request so page changes keep the
	 * chosen sort.
	 */
	private String other = "";
	
	private Vector<Data> data = new Vector<Data>();
	
	@Override
	protected Activity onCreated() 
	{
		setBackground(R.drawable.bg_hamil);
		
		root=addContentView(R.layout.new_professional);
		urutan=(SelectView)root.findViewById(R.id.urutan);
		register=root.findViewById(R.id.submit);
		content=(ViewGroup)root.findViewById(R.id.content);
		
		// The first argument is the value sent as order and the second is the label shown.
		urutan.addItem("created","Registrasi baru");
		urutan.addItem("name","Nama");
		urutan.addItem("category","Profesi");
		urutan.addItem("specialis","Spesialis");
		urutan.addItem("city","Kota");
		urutan.addItem("area","Area");
		urutan.addItem("Addrees","Alamat");
		
		urutan.setOnStateChange(new SelectView.OnStateChange() {

            @Override
            protected void onStateChange(SelectView s, int stat) {
            	// Choosing "Kota" gives "&order=city".
            	other="&order="+urutan.getValue();
            	page=0;
                PageReload();
            }
        });
		
		register.setOnClickListener(getListener(RegisterProfessional.class));
		
		PageReload();
		
		return me;
	}
	
	private void PageReload() 
	{
		// On page 1 with the "name" sort this sends "p=1&limit=10&order=name".
		new GetData(me,"p="+String.valueOf(page)+"&limit="+String.valueOf(limit)+other)
		{
			@Override
			protected void beforeLoad() 
			{
				content.removeAllViews();
				Util.Loading(me, content, "Silahkan tunggu");
			}
			
			@Override
			protected void success(String data) 
			{
				// super.success runs before the list is read; the same body is then parsed again
				// here for its header.
				super.success(data);
				me.data=getData();
				try 
				{
					// A missing header or field is swallowed: page and total_page keep their
					// previous values and the list is still drawn.
					JSONObject json = new JSONObject(data);
					JSONObject header = json.getJSONObject("header");
					me.page=getInt(header, "page");
					me.total_page=getInt(header, "total_page");
				} 
				catch (JSONException e) 
				{
					
				}
				DrawData();		
			}
			
			@Override
			protected void error(String message) {
				// On failure the loading view is replaced by the error message.
				content.removeAllViews();
				Util.setEmptyInfo(content, message);
			}
		}.connect();
	}
	
	// Category 6 is the free-text one: its own name is used when given
	private String getProfesi(int id,String def) {
		// Entries are indexed by id-1: id 1 gives bases[0], and id 6 with an empty name gives
		// bases[5].
		String[] bases = getResources().getStringArray(R.array.profesi);
		String name="";
		if(id==6) {
			name = (def.length()>0?def:bases[id-1]);
		}
		else {
			name = bases[id-1];
		}
		return name;
	}
	
	private void DrawData() 
	{
		content.removeAllViews();
		
		// An empty list shows "Data Kosong." and no pagination.
		if (data.size() < 1) {
			Util.setEmptyInfo(content, "Data Kosong.");
		} else {

			for (final Data item : data) 
			{
				Feed feed = new Feed(me);
				feed.setCover("http://www.mompages.example/images/avatar.php?user="+String.valueOf(item.userid)+"&size=34");
				feed.setTitle(getProfesi(item.profesi,item.profesi_name)+" - "+ item.name);
				// The date slot shows the profession name again.
				feed.setDate(getProfesi(item.profesi,item.profesi_name));
				// An empty specialis is shown as "-".
				feed.setContent("Nama: "+item.name+"\nSpesialis: "+(item.specialis.length()>0?item.specialis:"-")+"\nKota: "+item.city+"\nArea: "+item.area+"\nTelphon: "+item.phone);
				
				feed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(me,Profiles.class);
						Bundle bundle = new Bundle();
						// The user id goes into a nested bundle stored under the "bundle" extra.
						bundle.putInt("userid",item.userid);
						intent.putExtra("bundle", bundle);
						me.startActivity(intent);
					}
				});
				content.addView(feed);
			}

			Pagination paginate = new Pagination(me);
			// A page click stores the chosen page and reloads with it.
			paginate.setupPage(page, total_page, new Pagination.Callbacks() {
				@Override
				protected void onClick(int p) {
					page = p;
					PageReload();
				}
			});
			content.addView(paginate);
		}
	}
	
	/**
	 * Default profesi 1 maps to the first entry of the profession array.
	 */
	public static class Data implements Serializable
	{
		public int id=0;
		public int userid=0;
		public String name = "";
		public int profesi= 1;
		public String profesi_name= "";
		public String email = "";
		public String phone = "";
		public String city = "";
		public String area = "";
		public String address = "";
		public String specialis = "";
	}
	
	/**
	 * Request for professional records; the constructors differ only in the query they append.
	 * Each result call builds one Data, appends it to items and remembers it as item.
	 */
	public static abstract class GetData extends JSONRequest implements Appconfig
	{
		private Vector<Data> items = new Vector<Data>();
		private Data item;
		
		public GetData(Activity activity, int userid) 
		{
			super(activity, "http://www.mompages.example/api/professional.php?userid="+String.valueOf(userid));
			items.removeAllElements();
		}
		
		public GetData(Activity activity) 
		{
			super(activity, "http://www.mompages.example/api/professional.php");
			items.removeAllElements();
		}
		
		public GetData(Activity activity,String params) 
		{
			super(activity, "http://www.mompages.example/api/professional.php?"+params);
			items.removeAllElements();
		}
		
		public GetData(Activity activity,int page,int limit) 
		{
			super(activity, "http://www.mompages.example/api/professional.php?p="+String.valueOf(page)+"&limit="+String.valueOf(limit));
			items.removeAllElements();
		}
		
		public Vector<Data> getData() 
		{
			// Returns the collected vector itself, which result keeps appending to.
			return items;
		}
		
		public Data getItemData()
		{
			// The last Data built by result, or null if result was never called.
			return item;
		}
		
		@Override
		protected void result(JSONObject data) throws JSONException 
		{
			item = new Data();
			
			item.id=getInt(data,"id");
			item.userid=getInt(data,"userid");
			item.name=getString(data, "name");
			item.profesi= getInt(data,"category");
			item.profesi_name= getString(data, "category_name");
			item.email=getString(data, "email");
			item.phone=getString(data, "phone");
			item.city=getString(data, "city");
			item.area=getString(data, "area");
			// Address is read from the "addrees" key.
			item.address=getString(data, "addrees");
			item.specialis=getString(data, "specialis");
			
			// A category name equal to "null" in any letter case becomes empty, so getProfesi
			// falls back to the array name.
			if(item.profesi_name.toLowerCase().equals("null")) {
				item.profesi_name="";
			}
			
			items.add(item);
		}
	}
}
