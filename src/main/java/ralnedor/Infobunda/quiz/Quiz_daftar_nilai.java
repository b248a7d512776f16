/*
 * Fetches the user's quiz history from the server and lists each quiz name with its score inside
 * the ring-binder layout. onCreated shows the binder title and calls pageReload. pageReload sends
 * the request only after FBLogin's getUID callback returns a non-null ID. The request's success
 * hook parses the JSON into Data items in the shared data vector, then drawData rebuilds the list
 * from that vector. Failures replace the content with an error message.
 */
package ralnedor.Infobunda.quiz;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Quiz_daftar_nilai extends BaseScreen{
	/**
	 * Points to the activity itself so the anonymous request and login callbacks can reach it.
	 */
	private Quiz_daftar_nilai me;
	private SupportClass _support;
	private ViewGroup binderContent;
	/**
	 * Parsed history rows, filled by the success hook and read by drawData; beforeLoad empties it
	 * so a reload does not append duplicates.
	 */
	private Vector<Data> data = new Vector<Data>();
	
	@Override
	protected Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		
		try{
			getIntent().getExtras();
		}catch(Exception xe){}
		
		addContentView(R.layout.new_ring_binder);

		View titleBox = findContentViewById(R.id.binderTitleBox);
		TextView title = ((TextView)findContentViewById(R.id.binderTitle));
		// Every loading indicator, error notice and history row is drawn into this container.
		binderContent = (ViewGroup)findContentViewById(R.id.content_menu);
		
		titleBox.setVisibility(View.VISIBLE);
		title.setText("Riwayat Kuis");
		
		pageReload();
		
		return this;
	}
	
	private void pageReload(){
		// The anonymous subclass overrides the success, error and beforeLoad hooks, and they all
		// work on binderContent and data.
		final HttpRequest request = new HttpRequest(me,"http://www.parentportal.example/api/quiz_api.php"){

			@Override
			protected void success(String data) {
				try{
					JSONObject obj = new JSONObject(data);
					int error = obj.getInt("error");
					// Any positive error code counts as failure; the server's message is shown if
					// present, otherwise the default text.
					if(error > 0){
						String message = "Data tidak ditemukan";
						try{
							message = obj.getString("message");
						}catch(JSONException e){}
						
						error(message);
						return;
					}
					
					JSONArray array = obj.getJSONArray("data");
					if(array.length() > 0)
					{
						for(int i=0;i<array.length();i++)
						{
							Data item = new Data();
							// A bad entry is still added with Data's empty-string defaults, so it
							// shows as a blank row instead of being skipped.
							try{
								JSONObject entry = array.getJSONObject(i);
								item.quiz = entry.getString("quiz");
								item.score = entry.getString("score");
							}catch(JSONException e){}
							me.data.addElement(item);
						}
					}
					
					// Runs even for an empty array; drawData then shows the empty notice.
					drawData();
				}catch(JSONException e){
					// A malformed body or a missing error or data key ends up here with the
					// parser's message.
					error(e.getMessage());
				}
			}
			
			@Override
			protected void error(String message){
				binderContent.removeAllViews();
				Util.setEmptyInfo(binderContent,"Ada Kesalahan:\n"+message);
			}
			
			@Override
			protected void beforeLoad(){
				data.removeAllElements();
				binderContent.removeAllViews();
				Util.Loading(me, binderContent,"Silahkan tunggu.");
			}
		};
		
		request.addPost("type", "history");
		// The request is sent only inside this callback; if the ID is null, nothing is posted and
		// this code shows no error.
		FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
			public void onResult(FBLogin fbLogin, String facebookID) {
				if(facebookID != null){
					// The posted user ID is read from Global.userID, not from the ID passed to the
					// callback.
					request.addPost("userid", String.valueOf(Global.userID));
					request.connect();
				}
			}
		});
	}
	
	private void drawData(){
		binderContent.removeAllViews();
		if(data.size() < 1){
			Util.setEmptyInfo(binderContent,"Data kosong.");
			return;
		}
		
		// A dashed divider goes before every row except the first, so three rows get two dividers.
		for(int i=0;i<data.size();i++){
			Data item = data.elementAt(i);
			
			View dview = inflater.inflate(R.layout.quiz_daftar_nilai, null);
			TextView task_name = (TextView)dview.findViewById(R.id.task_name);
			TextView grd_score = (TextView)dview.findViewById(R.id.grd_score);
			task_name.setText(item.quiz);
			grd_score.setText(item.score);
			
			if(i > 0){
				ImageView dash = new ImageView(me);
				dash.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				dash.setImageResource(R.drawable.dashed);
				binderContent.addView(dash);
			}
			binderContent.addView(dview);
		}
	}
	
	/**
	 * One history row; both fields default to empty strings so missing values render blank.
	 */
	public static class Data implements Serializable{
		public String quiz = "";
		public String score = "";
	}
}
