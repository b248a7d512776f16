/*
 * Shows the top-scorer list for one quiz. onCreated reads the id extra, closes the screen if the
 * id is empty, and otherwise builds the binder layout and calls pageReload. pageReload posts the
 * id to the winner API. beforeLoad empties winner, and success reads an optional title, an
 * optional error code and the data array into winner, then calls fetchGrade. fetchGrade sets the
 * heading and renders one row per winner in server order, with a rank, name, score and an avatar
 * that loads asynchronously.
 */
package ralnedor.Infobunda.quiz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Quiz_winner extends BaseScreen {
	private Quiz_winner me;
	private SupportClass _support;
	public Vector<Quiz_winner_Data> winner=new Vector<Quiz_winner_Data>();
	public String title   ="";
	public String pesan   ="";
	private TextView binderTitle;
	private String id ="";
	
	@Override protected Activity onCreated() {
		me=this;
		setBackground(R.drawable.bg_hamil);
		
		try{
			Bundle extras	   = getIntent().getExtras();
			id				   = extras.getString("id");
			
		}catch(Exception e){}
		
		// An empty id means nothing can be fetched. An alert finishes the activity when it is
		// dismissed, and null is returned.
		if (id.length() < 1){
			DialogWindow.PopUp dialog = DialogWindow.Alert(me, "Data yang Anda cari kosong.");
			dialog.setOnDialogClose(new DialogWindow.onDialogClosed() {
				@Override
				public void onClosed(DialogWindow dialog) {
					me.finish();
				}
			});
			return null;
		}
		
		addContentView(R.layout.new_ring_binder);
        View titleBox = findContentViewById(R.id.binderTitleBox);
        binderTitle = (TextView) findContentViewById(R.id.binderTitle);
        titleBox.setVisibility(View.VISIBLE);
        binderTitle.setText("Top 10");
        
              
        pageReload();
        
        return me;
	}
	
	private void pageReload() {
		ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		
		Util.Loading(me, mainMenu, "Silahkan tunggu");
		
			HttpRequest request = new HttpRequest(me,"http://www.quizhost.example/api/quiz_winner.php") {	
			@Override protected void success(String data) {
				try {
					JSONObject obj = new JSONObject(data);
					
					// title is optional. Without it, the heading stays "Top 10".
					try{
						title= obj.getString("title");
					}catch(JSONException e){}
					
					// Mencari error code
					try{
						// The error key is optional. When it is above 0, the server message goes
						// to error() and the method returns before reading data.
						int error=obj.getInt("error");
					
						// bila ada error, tampilkan error
						if (error > 0){
							String message = obj.getString("message");
							error("Ada Kesalahan:\n"+message);
							return;
						}
					}catch(JSONException e){}
					
					// data is required. If it is missing, the throw reaches the outer catch and
					// only an alert is shown.
					JSONArray array = obj.getJSONArray("data");
					
					if (array.length() > 0){
						for (int i = 0; i < array.length(); ++i) {
							boolean add = false;
							Quiz_winner_Data item = new Quiz_winner_Data();
							
							// If any of the eight fields is missing, getString throws and add
							// stays false, so that entry is skipped while the others are kept.
							try {
								JSONObject jsonItem = array.getJSONObject(i);
								item.prf_name 	= jsonItem.getString("prf_name");
								item.prf_id 	= jsonItem.getString("prf_id");
								item.prf_img 	= jsonItem.getString("prf_img");
								item.score  	= jsonItem.getString("score");
								item.task_id	= jsonItem.getString("task_id");
								item.finish_time= jsonItem.getString("finish_time");
								item.num_quiz	= jsonItem.getString("num_quiz");
								item.num_wrong  = jsonItem.getString("num_wrong");
													
								add = true;
								
							} catch (Exception ex) { 
							}
					
							if (add)
								winner.addElement(item);
						}
					}
	
					fetchGrade();
					
				} catch (JSONException e) {
					DialogWindow.Alert(me, e.toString());
				}
			}
			@Override protected void error(String message) { 
				mainMenu.removeAllViews();
				
				Util.setEmptyInfo(mainMenu, message);
				DialogWindow.Alert(me,message);
			}
			// Emptying the list before each request keeps a reload from appending duplicate rows.
			@Override protected void beforeLoad() {
            	winner.removeAllElements();
            }
		};
			request.addPost("id", id);
		request.connect();
	}
	
	private void fetchGrade() {
		// For a title such as Q, the heading becomes "\"Q\" Top 10".
		if (title.length() > 0){
			binderTitle.setText("\""+title+"\" Top 10");
		}
				
		// hapus konten 
		ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		
		Integer max_win	=5;
		if (winner.size() > 0){		
			for (int i = 0; i < winner.size(); i++){
				final Quiz_winner_Data item = winner.elementAt(i);
				
				final View quiz_win   = inflater.inflate(R.layout.quiz_winner, null);
				final TextView prf_nama = (TextView) quiz_win.findViewById(R.id.prf_nama);
				final TextView peringkat = (TextView) quiz_win.findViewById(R.id.peringkat);
				final TextView score = (TextView) quiz_win.findViewById(R.id.txt_score);
				final ImageView prf_img = (ImageView) quiz_win.findViewById(R.id.prf_img);
				if (item.prf_img.length() > 0 ){
					// The avatar loads in the background. The callback sets only a non-null bitmap
					// on the final prf_img of its own row, so rows that fail to load keep the
					// layout's image.
					new Util.getImageFromWeb(me, "http://www.quizhost.example/lib/imageresize.php?width=50&prf&picture="+item.prf_img) {				
						@Override protected void onResult(Bitmap bitmap) {					
							if (bitmap != null){						
								prf_img.setImageBitmap(bitmap);
								prf_img.invalidate();
							}
						}
					};
				}
				final Typeface lobster = Typeface.createFromAsset(activity.getAssets(), "font/Lobster.otf");
				
				prf_nama.setText(item.prf_name);
				prf_nama.setTypeface(lobster);
				// The rank is the 1-based position in the order the server sent, not anything
				// derived from score.
				peringkat.setText(Integer.toString(i+1));
				score.setText(item.score);
				
				// membuat pembatas per item menggunakan dashline
				if (i > 0){
					ImageView vw	= new ImageView(me);
					vw.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
					vw.setImageResource(R.drawable.dashed);
					mainMenu.addView(vw);
				}
				
				// View ini akan di croll
				mainMenu.addView(quiz_win);
			}
		}
		
	}
	
}
