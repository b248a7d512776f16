/*
 * Shows the result of one finished quiz. onCreated reads the id and postfeed extras and closes the
 * screen if the id is empty. Otherwise it builds the binder layout and calls PageReload.
 * PageReload posts type=score and the id to the quiz API. beforeLoad shows a loading view, success
 * parses the reply into a fresh Data object and calls drawContent, and error shows the message
 * both as an alert and in the content area. drawContent optionally posts the score to the feed,
 * fills the score layout and wires buttons to the top-10 and score-history screens.
 */
package ralnedor.Infobunda.quiz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Quiz_score extends BaseScreen {
	
	private Quiz_score me;
	private ViewGroup binderContent;
	private String id="";
	private boolean postFeed= false;
	private Data data=null;
	
	@Override
	protected Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		
		try{
			Bundle extras	   = getIntent().getExtras();
			id				   = extras.getString("id", "");
			// getBoolean returns false when the key is absent, so the feed is only posted when the
			// caller asks for it.
			postFeed		   = extras.getBoolean("postfeed");
			
		}catch(Exception e){}
		
		// Without an id there is nothing to request. An alert finishes the activity when it is
		// dismissed, and null is returned instead of the activity.
		if (id.length() < 1){
			DialogWindow.PopUp dialog = DialogWindow.Alert(me, "Halaman ini tidak bisa dibuka.");
			dialog.setOnDialogClose(new DialogWindow.onDialogClosed() {
				@Override
				public void onClosed(DialogWindow dialog) {
					me.finish();
				}
			});
			return null;
		}
		
		addContentView(R.layout.new_ring_binder);
		binderContent = (ViewGroup) findContentViewById(R.id.content_menu);
		View titleBox = findContentViewById(R.id.binderTitleBox);
		TextView title = (TextView) findContentViewById(R.id.binderTitle);
		titleBox.setVisibility(View.VISIBLE);
		title.setText("Hasil Quiz Bunda");
		
		PageReload();
		
		
		return me;
	}
	
	private void PageReload(){
		// hapus konten kosong
		HttpRequest request = new HttpRequest(me, "http://www.quizhost.example/api/quiz_api.php") {
			
			@Override
			protected void success(String data) {
				try{
					// A new Data object is built for each response. If any of the six keys is
					// missing, the JSONException is passed to error, so drawContent only runs
					// after every value has been read.
					me.data				   = new Data();
					JSONObject json		   = new JSONObject(data);
					me.data.quiz_id		   = json.getString("quiz_id");
					me.data.quiz_title     = json.getString("quiz_title");
					me.data.score          = json.getInt("score");
					me.data.duration       = json.getInt("duration");
					me.data.num_question   = json.getInt("num_question");
					me.data.wrong 		   = json.getInt("wrong");
					drawContent();
				}catch(JSONException e){
					error(e.getMessage());
				}
				
			}
			
			@Override
			protected void error(String message) {
				data = null;
				DialogWindow.Alert(me,"Ada Kesalahan:\n"+message);
				binderContent.removeAllViews();
				Util.setEmptyInfo(binderContent,"Ada Kesalahan:\n"+message);
				
			}
			
			@Override
			protected void beforeLoad() {
				// This clears the previous result and shows the loading view before the request
				// goes out.
				data = null;
				binderContent.removeAllViews();
				Util.Loading(me, binderContent, "Silahkan tunggu");
			}
		};
		request.addPost("type", "score");
		request.addPost("id", id);
		request.connect();
		
	}
	
	private void drawContent(){
		binderContent.removeAllViews();
		if (data == null){
			Util.setEmptyInfo(binderContent,"Data masih kosong.");
		}else{	
			// The feed text contains the score and the quiz title, for example "Saya dapat nilai
			// 80 di Infobunda Quiz \"...\"". It is posted each time drawContent runs with data
			// present.
			if(postFeed){
				FBLogin.getinstance().PostFeed(me, "Saya dapat nilai "+String.valueOf(data.score)+" di Infobunda Quiz \""+data.quiz_title+"\"", "http://www.quizhost.example/", "http://www.quizhost.example/images/quiz.png");
				
			}
						
			final View quiz_score   = inflater.inflate(R.layout.quiz_score, null);
			final TextView txt_score= (TextView) quiz_score.findViewById(R.id.txt_score);
			final TextView judul_task = (TextView) quiz_score.findViewById(R.id.judul_task);
			final TextView waktu_task = (TextView) quiz_score.findViewById(R.id.waktu_task);
			final TextView txt_tanya = (TextView) quiz_score.findViewById(R.id.txt_tanya);
			final TextView txt_salah = (TextView) quiz_score.findViewById(R.id.txt_salah);
			
			
			final Typeface lobster = Typeface.createFromAsset(activity.getAssets(), "font/Lobster.otf");
			txt_score.setTypeface(lobster);
			
			//custom button text
			final Button lihat_pemenang	 = (Button) quiz_score.findViewById(R.id.lihat_pemenang);
			final Button lihat_nilai	 = (Button) quiz_score.findViewById(R.id.lihat_nilai);
			
			lihat_pemenang.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent qui_win=new Intent(me,Quiz_winner.class);
					// This uses the quiz_id from the server reply, not the id extra this screen
					// was opened with.
					qui_win.putExtra("id", data.quiz_id);
					startActivity(qui_win);
				}
			});
			
			lihat_nilai.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent history=new Intent(me,Quiz_daftar_nilai.class);
					startActivity(history);
				}
			});
			
			binderContent.addView(quiz_score);
			
			judul_task.setText(data.quiz_title);
			txt_score.setText(String.valueOf(data.score));
			waktu_task.setText(getDurationTime(data.duration));
			txt_tanya.setText(String.valueOf(data.num_question)+" Pertanyaan");
			txt_salah.setText(String.valueOf(data.wrong)+" Pertanyaan");
			
			
		}
		
	}
	
	/**
	 * Formats seconds as minutes and seconds. For example, 125 gives minute 2 and sec 5, so the
	 * result is "2 Menit 5 Detik". 45 gives "45 Detik", 120 gives "2 Menit " with a trailing
	 * space, and anything below 1 gives "0 Menit".
	 */
	private String getDurationTime(int second){
		// ubah jumlah detik menjadi teks menit dan detik
		String result = "0 Menit";
		if (second < 1)
			return result;
		
		// second is at least 1 here, so integer division already rounds down before floor is
		// applied.
		int minute = (int) Math.floor(second/60);
		int sec    = second%60;
		
		if (minute > 0){
			result = String.valueOf(minute)+" Menit ";
		}else result = "";
		
		result+= sec > 0 ? String.valueOf(sec) + " Detik" : "";
		
		return result;
	}
	
	/**
	 * Holds the parsed score reply. Its defaults are "" and 0 until success fills them.
	 */
	public static class Data implements Serializable{
		public String quiz_id    ="";
	    public String quiz_title ="";
	    public int score  =0;
	    public int duration =0;
	    public int num_question	=0;
	    public int wrong	=0;
	}
}
