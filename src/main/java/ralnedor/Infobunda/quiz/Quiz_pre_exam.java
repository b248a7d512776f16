/*
 * Shows the intro screen for one quiz before it starts. onCreated reads the task_id extra, builds
 * the binder layout and calls pageReload, which shows a loading view and asks the server for the
 * quiz's id, title, description and periode. Its success callback stores these in the public
 * fields and then calls drawpage. drawpage fills the quiz_pre layout, keeps num in step with the
 * question-count picker, and wires two buttons: one opens Quiz_exam with these values, the other
 * opens Quiz_winner for the task.
 */
package ralnedor.Infobunda.quiz;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.SelectView;

import org.json.JSONObject;

public class Quiz_pre_exam extends BaseScreen {
	private Quiz_pre_exam me;
	private SupportClass _support;
    public String task_id   ="";
    public String title     ="";
    public String description ="";
    public String periode   ="";
    public int num    =2;
	  	
	@Override
	protected Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		
        // ambil nilai dari parent intent, jika ada
		try{
			// If the intent has no extras, the exception is swallowed and task_id stays "", so the
			// request below is sent with an empty task_id.
			task_id = getIntent().getExtras().getString("task_id");
		} catch(Exception e){}
		
		
		addContentView(R.layout.new_ring_binder);
        View titleBox = findContentViewById(R.id.binderTitleBox);
        TextView title = (TextView) findContentViewById(R.id.binderTitle);
        titleBox.setVisibility(View.VISIBLE);
        title.setText("Hasil Quiz Bunda");

        pageReload();
        return me;
	}

	private void pageReload() {
		// hapus konten kosong
		ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		Util.Loading(me, mainMenu, "Silahkan tunggu");
		
		HttpRequest request = new HttpRequest(me, "http://www.quizhost.example/api/quiz.php?step=step3&task_id="+task_id) {	
			@Override protected void success(String data) {
				try{
					JSONObject json = new JSONObject(data);
					// The server's id replaces the one from the intent, so later screens get the
					// id the server returned. A missing key throws into the empty catch and leaves
					// the remaining fields at their earlier values, and drawpage still runs.
					task_id  	  =	json.getString("id");
					title  		  =	json.getString("title");
					description   =	json.getString("description");
					periode  	  = json.getString("periode");
					}catch(Exception e){}

				drawpage();
			}
			@Override protected void beforeLoad() {}
			@Override protected void error(String message) {
				DialogWindow.Alert(me,message);
			}
		};
		request.connect();
	}
	
	private void drawpage() {
		// hapus konten 
		ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		
		final View quiz_pre   = inflater.inflate(R.layout.quiz_pre, null);
		
		final TextView txt_judul = (TextView) quiz_pre.findViewById(R.id.txt_judul);
		final TextView txt_durasi = (TextView) quiz_pre.findViewById(R.id.txt_durasi);
		final TextView txt_desc = (TextView) quiz_pre.findViewById(R.id.pre_desc);
		
		txt_judul.setText(title);
		txt_durasi.setText(periode+" menit");
		txt_desc.setText(description);
				
		final SelectView num_soal_ex	 = (SelectView) quiz_pre.findViewById(R.id.num_soal_ex);
			num_soal_ex.addItem("2");
			num_soal_ex.addItem("5");
			num_soal_ex.addItem("10");
			
			num_soal_ex.setOnStateChange(new SelectView.OnStateChange() {				
				@Override protected void onStateChange(SelectView selectView, int position) {
					// num follows the picker, so choosing "10" sets num to 10. trim drops any
					// spaces around the item text.
					num	=	Integer.parseInt(selectView.getValue().trim());
				}
			});
		// set default data
			num	=	Integer.parseInt(num_soal_ex.getValue().trim());
				
		Button btn_mulai 	=	(Button) quiz_pre.findViewById(R.id.btn_mulai);
		btn_mulai.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				try{
					Intent intent=new Intent(me, Quiz_exam.class);
					intent.putExtra("task_id", task_id);
					intent.putExtra("num_soal", num);
					intent.putExtra("title", title);
					// periode is sent as a double, so "30" becomes 30.0. A non-numeric periode
					// makes parseDouble throw into the catch, and no screen opens.
					intent.putExtra("periode", Double.parseDouble(periode));
					intent.putExtra("page", 1);
					startActivity(intent);
				}catch(Exception e){}
			}
		});
		
		Button top10 	=	(Button) quiz_pre.findViewById(R.id.top10);
		top10.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				
				Intent intent=new Intent(me,Quiz_winner.class);
				intent.putExtra("id", task_id);
				startActivity(intent);
					
			}
		});
		
		mainMenu.addView(quiz_pre);
	}

	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    	
	    	// This uses the same conversion as the picker callback: the selected adapter item's
	    	// text, such as "5", becomes num.
	    	num = Integer.parseInt(parent.getItemAtPosition(pos).toString());
	
	    }
	
	    public void onNothingSelected(AdapterView<?> arg0) {
	    }
	}
	
}
