/*
 * Lists potty training articles and opens PottyTrainingDetail for a tapped one. PageReload builds
 * a RequestData on a background thread, whose constructor fetches and parses the XML list, then
 * returns to the UI thread to store the result and call DrawData. RequestData turns parser
 * callbacks into Data objects: itemvalue starts an item on its first key, optionvalue copies known
 * keys, and closeitem appends it. The same RequestData with an id returns one article via
 * getDetail.
 */
package ralnedor.Infobunda.PottyTraining;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Util;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class PottyTraining extends BaseScreen {
	private PottyTraining me; 
	private View binder;
	/**
	 * Replaced by the request's own vector on each reload, not refilled in place.
	 */
	private Vector<Data> data = new Vector<Data>();

	@Override
	protected Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		binder=addContentView(R.layout.new_ring_binder);
		View titleBox = binder.findViewById(R.id.binderTitleBox);	
		TextView title = (TextView) titleBox.findViewById(R.id.binderTitle);
		Button button = (Button) titleBox.findViewById(R.id.binderButton);
		@SuppressWarnings("unused")
		ViewGroup content = (ViewGroup) binder.findViewById(R.id.content_menu);
		titleBox.setVisibility(View.VISIBLE);
		title.setText("Potty Training");
		PageReload();
		return me;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		setIconReload(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageReload();
			}
		});
		return true;
	}

	private void PageReload() {
		ViewGroup content = (ViewGroup) binder.findViewById(R.id.content_menu);
		content.removeAllViews();
		Util.Loading(me, content, "Silahkan Tunggu.");
		// Clears old rows so a reload never mixes old and new items while loading.
		data.removeAllElements();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Constructing the request does the network fetch and parse, which is why it runs
				// off the UI thread.
				final RequestData request = new RequestData();
				me.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Views may only change on the UI thread, so the result is applied here.
						data = request.getData();
						DrawData();
					}
				});
			}
		}).start();
	}

	private void DrawData() {
		ViewGroup content = (ViewGroup) binder.findViewById(R.id.content_menu);
		content.removeAllViews();

		if(data.size()<1){
			Util.setEmptyInfo(content, "Data masih kosong.");
		}else{
			for (int i=0; i<data.size();i++){
				final Data item = data.elementAt(i);
				View root = inflater.inflate(R.layout.new_fetch_data,null);
				ImageView view = (ImageView) root.findViewById(R.id.avatar);
				TextView title = (TextView) root.findViewById(R.id.title);
				TextView desc = (TextView) root.findViewById(R.id.desc);
				TextView when = (TextView) root.findViewById(R.id.when);

				title.setText(item.title);
				desc.setVisibility(View.GONE);
				when.setText(Util.niceDate(item.created));
				// Separator goes before every row except the first.
				if (i>0){
					ImageView line = new ImageView(me);
					line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
					line.setImageResource(R.drawable.dashed);
					content.addView(line);
				}
				root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(me,PottyTrainingDetail.class);
						// Only id and title are passed; the detail screen fetches the rest itself.
						intent.putExtra("id", item.id);
						intent.putExtra("title", item.title);
						me.startActivity(intent);
					}
				});
				content.addView(root);


			}
		}
	}

	public static class RequestData extends getxml implements Appconfig{

		private Vector<Data> data = new Vector<Data>();
		private Data item=null;  

		public RequestData() {
			// Set before parse because the constructor parses right away.
			realcompress=true;
			parse("http://www.portal.example/api/potty-training.php");
		}

		public RequestData(int id) {
			realcompress=true;
			// Pre-creates the detail item so option values have an object to write into.
			item = new Data();
			parse("http://www.portal.example/api/potty-training.php?id="+String.valueOf(id));
		}

		public Vector<Data> getData(){return data;}
		public Data getDetail(){return item;}

		@Override
		protected void closeitem(){
			// Appends only when an item was opened by itemvalue, so an empty close adds nothing.
			if (initem){
				data.addElement(item);
				initem=false;
			}
		}

		@Override
		protected void itemvalue(String key, String value) {
			// The first key after a close starts a new Data; later keys fill the same one.
			if (!initem){
				initem=true;
				item = new Data();
			}
			optionvalue(key,value);
		}

		@Override
		protected void optionvalue(String key, String value) {
			// Unknown keys are ignored; a non-numeric id or created value makes parseInt throw.
			if (key.equals("id")) item.id=Integer.parseInt(value);
			if (key.equals("title")) item.title=value;
			if (key.equals("image")) item.image=value;
			if (key.equals("article")) item.article=value;
			if (key.equals("created")) item.created=Integer.parseInt(value);
		}
	}

	public static class Data{
		public int id=0;
		public String title="";
		public String image="";
		public String article="";
		public int created=0;

	}

}
