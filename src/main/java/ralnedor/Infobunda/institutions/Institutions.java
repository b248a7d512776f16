/*
 * Shows one page of hospitals for the city and region passed in the intent, fetched from a paged
 * XML service. onCreated reads the extras, builds the binder layout and calls pageReload.
 * pageReload clears the list, shows a loading view and builds a GetList on a worker thread, then
 * hands the result back to the UI thread through the shared data and totalPage fields. drawData
 * renders the rows plus back and next buttons, which change page and call pageReload again.
 * Tapping a row opens InstitutionDetail for that hospital.
 */
package ralnedor.Infobunda.institutions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class Institutions extends BaseScreen{
	private View layout;
	private Institutions me;
	private int page = 0;
	/**
	 * page count from the last response's total_page option; drawData compares page+1 against it.
	 */
	private int totalPage = 0;
	private String city = "";
	private String regional = "";
	private Vector<Data> data = new Vector<Data>();
	
	@Override
	protected Activity onCreated() {
		// getExtras returns null when the intent has no extras, so the exception is swallowed and
		// city and regional keep their empty-string defaults.
		try{
			Bundle bundle = getIntent().getExtras();
			this.regional = bundle.getString("regional");
			this.city = bundle.getString("city");
		}catch(Exception esp){}
		
		this.me = this;
		this.setBackground(R.drawable.bg_hamil);
		this.layout = addContentView(R.layout.new_ring_binder);
		try{Util.setTitleBinder(this.layout, "Rumah Sakit Wilayah "+this.regional);}catch(Exception esp){}
		this.pageReload();
		return this;
	}
	
	private void pageReload(){
		data.removeAllElements();
		final ViewGroup container = (ViewGroup) this.layout.findViewById(R.id.content_menu);
		container.removeAllViews();
		Util.Loading(me, container, "Silahkan tunggu.");
		
		final Runnable run = new Runnable(){
			@Override
			public void run(){
				// the list is fetched off the UI thread, then drawn on it
				final GetList xml = new GetList(city, regional, page);
				me.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						try{
							if(!xml.connect){
								DialogWindow.Alert(me, getString(R.string.no_internet_connection));
							}else{
								data = xml.getData();
								totalPage = xml.totalPage;
								drawData();
							}
						}catch(Exception e){
						}
					}
					
				});
			}
		};
		(new Thread(run)).start();
	}
	
	private void drawData(){
		final ViewGroup content = (ViewGroup) this.layout.findViewById(R.id.content_menu);
		content.removeAllViews();
		
		// with no items only the empty notice is drawn, and no pagination row is added.
		if(data.size()<1){
			Util.setEmptyInfo(content, "Data Rumah Sakit Kosong.");
		}else{
			for(int i=0; i<data.size(); i++){
				final Data item = data.elementAt(i);
				final View row = this.inflater.inflate(R.layout.new_fetch_data, null);
				final ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
				final TextView title = (TextView) row.findViewById(R.id.title);
				final TextView desc = (TextView) row.findViewById(R.id.desc);
				final TextView when = (TextView) row.findViewById(R.id.when);
				
				avatar.setVisibility(View.VISIBLE);
				title.setText(item.nama);
				// text over 50 characters is cut without an ellipsis, e.g. an 80-character
				// description shows only its first 50.
				desc.setText(item.detail.length()>50 ? item.detail.substring(0, 50) : item.detail);
				when.setText(item.address.length()>50 ? item.address.substring(0, 50) : item.address);
				
				if(item.picture.length()>0){
					// spaces in the picture name become %20 for the URL; rows with an empty
					// picture get no download and keep what the layout gives the avatar.
					new Util.getImageFromWeb(me, "http://www.momhealth.example/lib/imageresize.php?width=50&hospital&picture="+Util.replaceAll(item.picture, " ", "%20")){
						@Override
						protected void onResult(final Bitmap bmp){
							avatar.setImageBitmap(bmp);
							avatar.invalidate();
						}
					};
				}
				
				// a dashed separator goes before every row except the first.
				if(i>0){
					final ImageView line = new ImageView(me);
					line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					line.setImageResource(R.drawable.dashed);
					content.addView(line);
				}
				
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Intent intent = new Intent(me, InstitutionDetail.class);
						intent.putExtra("id", item.id);
						intent.putExtra("title", item.nama);
						startActivity(intent);
					}
				});
				
				content.addView(row);
			}
			
			final View pagination = this.inflater.inflate(R.layout.new_pagination, null);
			final Button back = (Button) pagination.findViewById(R.id.back);
			final Button next = (Button) pagination.findViewById(R.id.next);
			content.addView(pagination);
			
			if(page>0){back.setVisibility(View.VISIBLE);}
			// e.g. with totalPage 3, page 0 shows only next, page 1 shows both, page 2 shows only
			// back.
			if((page+1)<totalPage){next.setVisibility(View.VISIBLE);}
			
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					page -= 1;
					pageReload();
				}
			});
			
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					page += 1;
					pageReload();
				}
			});
			
		}
	}
	
	public static class Data{
		public int id = 0;
		public String nama = "";
		public String address = "";
		public String detail = "";
		public String picture = "";
	}
	
	/**
	 * the first itemvalue of an item creates a Data and later values fill its fields; closeitem
	 * appends it and clears initem so the next value starts a new Data, while total_page arrives
	 * through optionvalue.
	 */
	public static class GetList extends getxml implements Appconfig{
		private Data item;
		private Vector<Data> data = new Vector<Data>();
		public int totalPage = 0;
		
		public GetList(String city, String regional, int page){
			super();
			this.realcompress = true;
			this.parse("http://www.momhealth.example/api/institution.php?city="+Uri.encode(city)+"&regional="+Uri.encode(regional)+"&p="+String.valueOf(page));
		}
		
		public Vector<Data> getData(){
			return data;
		}

		@Override
		protected void closeitem() {
			if(initem){
				data.addElement(item);
				initem = false;
			}
		}

		@Override
		protected void itemvalue(String key, String value) {
			if(!initem){initem = true; item = new Data();}
			// the response key description fills detail; a non-numeric id or total_page throws
			// NumberFormatException.
			if(key.equals("id")){item.id = Integer.parseInt(value);}
			if(key.equals("nama")){item.nama = value;}
			if(key.equals("description")){item.detail = value;}
			if(key.equals("address")){item.address = value;}
			if(key.equals("picture")){item.picture = value;}
		}

		@Override
		protected void optionvalue(String key, String value) {
			if(key.equals("total_page")){this.totalPage = Integer.parseInt(value);}
		}
		
	}
}
