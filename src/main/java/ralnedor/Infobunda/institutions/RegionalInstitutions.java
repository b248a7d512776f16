/*
 * Lists the regional groupings of hospitals for the key passed in the intent, one JSON page at a
 * time. pageReload builds an HttpRequest whose beforeLoad shows a loading view and whose error
 * alerts its message. Its success parses error, total_page and data, then alerts, draws rows
 * through drawItem with back and next buttons, or shows the empty notice. Each row opens
 * Institutions with the key as city and the row's label as regional.
 */
package ralnedor.Infobunda.institutions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionalInstitutions extends BaseScreen{
	private View layout;
	private RegionalInstitutions me;
	private int page = 0;
	private int totalPage = 0;
	private String key = "";

	@Override
	protected Activity onCreated() {
		// with no extras the exception is swallowed and key stays empty, so the request goes out
		// with an empty key.
		try{
			Bundle bundle = getIntent().getExtras();
			this.key = bundle.getString("key");
		}catch(Exception esp){}
		
		this.me = this;
		this.setBackground(R.drawable.bg_hamil);
		this.layout = addContentView(R.layout.new_ring_binder);
		try{Util.setTitleBinder(this.layout, "Rumah Sakit: "+this.key);}catch(Exception esp){}
		this.pageReload();
		return this;
	}
	
	private void pageReload(){
		// page is read when the URL is built, so the buttons change it before calling pageReload.
		HttpRequest request = new HttpRequest(me, "http://www.momhealth.example/api/institution-base.php?base=regional&key="+Uri.encode(this.key)+"&p="+String.valueOf(page)){
			protected void beforeLoad(){
				final ViewGroup content = (ViewGroup) layout.findViewById(R.id.content_menu);
				content.removeAllViews();
				Util.Loading(me, content, "Silahkan tunggu.");
			}
			
			protected void success(String htmlString){
				final JSONObject json;
				final int err;
				JSONArray data=null;
				try{
					json = new JSONObject(htmlString);
					err = json.getInt("error");
					totalPage = json.getInt("total_page");
					data = json.getJSONArray("data");
				}catch(Exception esp){
					// a body that is not JSON, or lacks error, total_page or a data array, stops
					// here with the exception's message.
					DialogWindow.Alert(me, "Error:\n"+esp.getMessage()); return;
				}
				
				// a positive error code shows the data value as text instead of drawing rows.
				if(err>0){
					try{
						DialogWindow.Alert(me, "Ada Kesalahan:\n"+json.getString("data"));
					}catch(Exception esp){}
				}else{
					try{
						if(data!=null && data.length()>0){
							final ViewGroup content = (ViewGroup) layout.findViewById(R.id.content_menu);
							// removes the loading view before the rows are added.
							content.removeAllViews();
							
							for(int i=0; i<data.length(); i++){
								drawItem(data.getJSONObject(i), i);
							}
							
							final View pagination = inflater.inflate(R.layout.new_pagination, null);
							final Button back = (Button) pagination.findViewById(R.id.back);
							final Button next = (Button) pagination.findViewById(R.id.next);
							content.addView(pagination);
							
							if(page>0){back.setVisibility(View.VISIBLE);}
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
						}else{
							drawEmpty();
						}
					}catch(Exception esp){}
				}
			}
			
			protected void error(String pesan){DialogWindow.Alert(me, pesan);}
		};
		
		request.connect();
	}
	
	private void drawItem(final JSONObject item, final int i){
		// a missing title or desc makes getString throw before anything is added, so that item
		// gets no row and no separator.
		try{
			final ViewGroup content = (ViewGroup) layout.findViewById(R.id.content_menu);
			final View row = inflater.inflate(R.layout.new_fetch_data, null);
			final ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
			final TextView title = (TextView) row.findViewById(R.id.title);
			final TextView desc = (TextView) row.findViewById(R.id.desc);
			final TextView when = (TextView) row.findViewById(R.id.when);
			
			// the third text line is hidden, so rows show only the title and what the region
			// covers.
			when.setVisibility(View.GONE);
			
			title.setText(item.getString("title"));
			// e.g. desc "A, B" becomes "Meliputi: A, B, dll" while "A" stays "Meliputi: A"; an
			// empty desc leaves the view as inflated.
			if(item.getString("desc").length()>0){
				desc.setText("Meliputi: "+item.getString("desc")+(
						item.getString("desc").indexOf(",")>=0 ? ", dll" : ""
				));
			}
			
			if(i>0){
				final ImageView line = new ImageView(me);
				line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				line.setImageResource(R.drawable.dashed);
				content.addView(line);
			}
			
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						Intent intent = new Intent(me, Institutions.class);
						intent.putExtra("city", key);
						// a missing label makes getString throw, and the tap then does nothing.
						intent.putExtra("regional", item.getString("label"));
						startActivity(intent);
					}catch(Exception esp){}
				}
			});
			
			content.addView(row);
		}catch(Exception esp){}
	}
	
	private void drawEmpty(){
		final ViewGroup content = (ViewGroup) layout.findViewById(R.id.content_menu);
		Util.setEmptyInfo(content, "Data masih kosong.");
	}
}
