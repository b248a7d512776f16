/*
 * Runs a timed, paged quiz. Each page of questions is fetched from the server and shown as radio
 * groups. Answers persist across pages in the questions and tasks arrays, which are sized once
 * from the server's total. A countdown started on the first draw updates two timer labels and a
 * progress bar, and submits by itself at 100 percent. The next button checks the current page for
 * unanswered questions, then either loads the next page or calls submit. submit posts every chosen
 * answer and opens the score screen. finish is overridden so back steps to the previous page, and
 * the complete flag lets the real finish through.
 */
package ralnedor.Infobunda.quiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.RadioGroupView;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Quiz_exam extends BaseScreen {
	private static String urlTarget = "http://www.parentportal.example/api/";
	private Quiz_exam me;
	private SupportClass _support;
	/**
	 * Holds only the current page's questions; beforeLoad clears it before each fetch.
	 */
	public Vector<Quiz_exam_Data> quizexam = new Vector<Quiz_exam_Data>();
	public Quiz_exam_Data pd = null;
	public String task_id = "";
	/**
	 * Questions per page; together with page it gives the offset (page-1)*num_soal into questions
	 * and tasks.
	 */
	public int num_soal = 0;
	/**
	 * Quiz length in minutes; the countdown gets periode*60 seconds, so 1.5 becomes 90.
	 */
	public double periode = 0;
	public String question = "";
	public int page = 1;
	/**
	 * Page number echoed by the server; comparing it with totalpage decides between going to the
	 * next page and submitting.
	 */
	public int page_ex = 0;
	public int totalpage = 0;
	
	protected Util.TimerCountDown timer = null;
	private ViewGroup mainMenu, titleBox;
	private TextView timerText, timerText2;
	/**
	 * Indexed by overall question position across all pages; keeps each page's radio groups so
	 * earlier answers can be restored and submitted.
	 */
	private RadioGroupView[] questions = null;
	private View percentView;
	/**
	 * Question ids parallel to questions, sent as exam_id on submit.
	 */
	private String[] tasks = null;
	/**
	 * While false, finish steps back a page or asks to cancel; once true, finish really closes the
	 * activity.
	 */
	private boolean complete = false;
	/**
	 * Counts timer ticks and is posted as the time taken.
	 */
	private int takeTime = 0;
	
	@Override
	public Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		
		try {
			Bundle bs = getIntent().getExtras();

			task_id = bs.getString("task_id");
			num_soal = bs.getInt("num_soal");
			page = bs.getInt("page");
			question = bs.getString("title");
			// periode is taken from the extras only while it is still below 1.
			if (periode < 1)
				periode = bs.getDouble("periode");
		} catch (Exception xe) {
		}
		
		addContentView(R.layout.new_ring_binder);
		
		titleBox = (ViewGroup)findContentViewById(R.id.binderTitleBox);
		mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		pageReload();
		return this;
	}
	
	@Override
	public void finish(){
		if(!complete){
			// On an unfinished quiz, back from page 3 reloads page 2; the cancel prompt appears
			// only on page 1.
			if(page > 1){
				page--;
				pageReload();
			}else{
				try {
					DialogWindow.PopUp pop = new DialogWindow.PopUp(me, "Apakah Bunda ingin membatalkan kuis ini?");
					pop.addButton(new DialogWindow.DialogButton("Batalkan"){
						protected void onClick(DialogWindow dialog) {
							dialog.dismiss();
							// complete is set before calling finish again, so the second call
							// reaches super.finish instead of reopening this dialog.
							complete = true;
							me.finish();
						}
					});
					
					pop.addButton(new DialogWindow.DialogButton("Tidak"){
						protected void onClick(DialogWindow dialog) {
							dialog.dismiss();
						}
					});
					pop.show();
				} catch (Exception e) {}
			}
		}else{
			super.finish();
		}
	}
	
	@Override
	public void onDestroy(){
		// Stops the countdown because its tick handler can call submit.
		if(timer != null) timer.stop();
		super.onDestroy();
	}

	/**
	 * An answer entry missing any of the six keys, or holding a non-integer sequence or score, is
	 * dropped entirely instead of being kept with defaults.
	 */
	private Vector<Quiz_exam_Data.Answers> getAnswer(JSONArray arr) {
		Vector<Quiz_exam_Data.Answers> answers = new Vector<Quiz_exam_Data.Answers>();
		if (arr.length() > 0) {
			for (int i = 0; i < arr.length(); i++) {
				boolean render = false;
				Quiz_exam_Data.Answers answer = new Quiz_exam_Data.Answers();
				try {
					JSONObject dt = arr.getJSONObject(i);
					answer.ans_id = dt.getString("ans_id");
					answer.ans_sequence = dt.getInt("ans_sequence");
					answer.ans_text = dt.getString("ans_text");
					answer.score_id = dt.getString("score_id");
					answer.score_nama = dt.getString("score_nama");
					answer.score_nilai = dt.getInt("score_nilai");
					render = true;
				} catch (Exception xe) {
				}
				if (render)
					answers.addElement(answer);
			}
		}
		return answers;
	}

	private void pageReload() {
		mainMenu.removeAllViews();
		Util.Loading(me, mainMenu, "Silahkan tunggu");
		HttpRequest http = new HttpRequest(me, "http://www.parentportal.example/api/quiz.php?task_id="+task_id+"&num_soal="+num_soal+"&page="+page){
			protected void success(String data) {
				mainMenu.setBackgroundResource(R.drawable.xml_bg_blue);
				try{
					JSONObject obj = new JSONObject(data);

					JSONArray array = obj.getJSONArray("data");
					if(array.length() > 0)
					{
						for(int i=0;i<array.length();i++)
						{
							boolean render = false;
							Quiz_exam_Data list = new Quiz_exam_Data();
							try{
								JSONObject dt = array.getJSONObject(i);
								list.id = dt.getString("id");
								list.que_sequence = dt.getInt("que_sequence");
								list.question = dt.getString("question");
								list.task_id = dt.getString("task_id");
								
								list.answers = getAnswer(dt.getJSONArray("answer"));
								
								render = true;
							}catch(Exception e){}
							
							if(render)
								quizexam.addElement(list);
						}
					}				
					// Both values arrive as strings; a missing or non-numeric one throws into the
					// catch below.
					totalpage = Integer.parseInt(obj.getString("totalpage"));
					page_ex = Integer.parseInt(obj.getString("page"));
					
					// Sized only on the first successful response; later pages reuse the arrays so
					// earlier answers are kept.
					if(questions == null){
						int total = Integer.parseInt(obj.getString("total"));
						tasks = new String[total];
						questions = new RadioGroupView[total];
					}
				} catch(Exception e){
					// Once the arrays exist, a parse failure still redraws with whatever was
					// parsed; only before that is the error shown and drawing skipped.
					if(questions == null){ error(e.getMessage()); return; }
				}
				drawQuestions();
			}
			
			protected void error(String message){
				DialogWindow.Alert(me, message);
			}
			
			@Override
			protected void beforeLoad(){
				titleBox.setVisibility(View.GONE);
				mainMenu.setBackgroundColor(me.getResources().getColor(R.color.transparent));
				
				quizexam.removeAllElements();
			}
		};
		
		http.connect();
	}

	private void drawHeaderQuiz() {
		// The header is rebuilt on every page, so timerText and percentView are reassigned and the
		// running timer's tick updates the current views through these fields.
		titleBox.removeAllViews();
		titleBox.setVisibility(View.VISIBLE);
		View head = inflater.inflate(R.layout.new_quiz_head,null);
		timerText = (TextView)head.findViewById(R.id.timer);
		percentView = head.findViewById(R.id.percent);
		titleBox.addView(head);
	}
	
	private void drawBodyTop(){
		View bodytop = inflater.inflate(R.layout.new_quiz_bodytop,null);
		View tab_2 = bodytop.findViewById(R.id.tab_2);
		timerText2 = (TextView)tab_2.findViewById(R.id.value);
		TextView pquestion = (TextView)bodytop.findViewById(R.id.question);
		
		mainMenu.addView(bodytop);
		pquestion.setText(me.question);
	}

	private void drawQuestions() {
		mainMenu.removeAllViews();
		drawHeaderQuiz();
		drawBodyTop();
		
		// The timer is created only once; post defers the creation to a later pass on the UI
		// thread, after the new header is attached.
		if(timer == null){
			percentView.post(new Runnable() {
				public void run() {
					timer = new Util.TimerCountDown((int)(periode*60),true){
						protected void onTick(int seconds, String val, double percent) {
							takeTime++;
							// seconds/60 is integer division, so 150 seconds stores 2.
							periode = (seconds/60);
							
							timerText.setText(val);
							timerText2.setText(val);
							View parent = (View)percentView.getParent();
							if(percent >= 90){
								percentView.setBackgroundResource(R.drawable.xml_oval_red);
							}
							// The bar width is that share of the parent's width: 45 percent of 400
							// px gives 180 px. It turns red from 90 percent.
							percentView.getLayoutParams().width = (int)(parent.getWidth() * (percent/100));

							// At 100 percent the quiz is submitted with the time-out flag.
							if(percent >= 100){
								submit(true);
							}
						}
					};
					
				}
			});
		}
		
		View tab_1 = mainMenu.findViewById(R.id.tab_1);
		TextView value_tab1 = (TextView)tab_1.findViewById(R.id.value);
		value_tab1.setText((page)+"/"+(totalpage));
		
		if(quizexam.size() > 0){
			for(int ii=0; ii<quizexam.size(); ii++){
				// Overall index of this question: page 2 with num_soal 5 maps ii 0 to position 5.
				int pos = ((page-1)*num_soal)+ii;
				Quiz_exam_Data list = quizexam.elementAt(ii);
				View question = inflater.inflate(R.layout.new_question_item, null);
				View line = question.findViewById(R.id.line);
				TextView text = (TextView)question.findViewById(R.id.text);
				RadioGroupView rgview = (RadioGroupView)question.findViewById(R.id.radioGroupView);
				
				mainMenu.addView(question);
				// line
				if(ii > 0){
					line.setVisibility(View.VISIBLE);
				}
				// text 
				text.setText(list.question);
				
				// fill answer
				if(list.answers.size() > 0){
					for(int i=0; i<list.answers.size(); i++){
						Quiz_exam_Data.Answers ans = list.answers.elementAt(i);
						// An option is preselected when the group previously stored at pos has
						// that answer id, so a revisited page shows its earlier choices before the
						// new group replaces the old one.
						rgview.addItem(ans.ans_id, ans.ans_text, questions[pos] != null && questions[pos].getValue() != null && questions[pos].getValue().equals(ans.ans_id));
					}
				}
				questions[pos] = rgview;
				tasks[pos] = list.id;
			}
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, (int)Util.convertDpToPixel(me, 7), 0, 0);
		Button nextButton = (Button)inflater.inflate(R.layout.buttons_dialog, null);
		nextButton.setText((page_ex < totalpage) ? "Selanjutnya" : "Kirim");
		nextButton.setLayoutParams(lp);
		mainMenu.addView(nextButton);

		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(questions.length > 0){
					// Only positions on the current page, from (page-1)*num_soal on, are checked
					// for a missing answer.
					int start = (page-1)*num_soal;
					for(int i=start; i<start+quizexam.size(); i++){
						if(questions[i] != null && questions[i].getValue() == null){
							DialogWindow.Alert(me, "Silahkan Bunda melengkapi pertanyaan yang belum dijawab.");
							return;
						}
					}
				}
				
				if(page_ex < totalpage){
					page++;
					pageReload();
				}else{
					submit(false);
				}
			}
		});
	}
	
	private void submit(boolean timeover){
		// save to server
		String answer = "";
		// The JSON array is assembled by hand, one exam_id/answer_id object per answered question;
		// two answers give [{...},{...}] and none give [].
		for(int ii=0; ii<questions.length; ii++){
			if(questions[ii] != null && questions[ii].getValue() != null){
				if(answer.length() > 0) answer += ",";
				answer += "{\"exam_id\":\""+tasks[ii]+"\",\"answer_id\":\""+questions[ii].getValue()+"\"}";
			}
		}
		answer = "["+answer+"]";
		
		final HttpRequest request = new HttpRequest(me, "http://www.parentportal.example/api/quiz.php?task_id="+task_id){
			// The wait popup is created in beforeLoad and dismissed by success or error.
			DialogWindow.PopUp popUp = null;
			
			protected void success(String data) {
				// complete is set first so the later me.finish closes the activity instead of
				// stepping back a page.
				complete = true;
				if(popUp != null){
					popUp.dismiss();
					popUp = null;
				}
				try{
					JSONObject obj = new JSONObject(data);
					int error = obj.getInt("error");
					if(error > 0){
						error(obj.getString("message"));
					}else{
						// On success the score screen is opened with grade_id and postfeed set,
						// and this screen closes.
						Intent scr = new Intent(me, Quiz_score.class);
						scr.putExtra("id", obj.getString("grade_id"));
						scr.putExtra("postfeed", true);
	
						me.startActivity(scr);
						me.finish();
					}
				}catch(JSONException e){
					error(e.getMessage());
				}
			}
			
			protected void error(String message){
				if(popUp != null){
					popUp.dismiss();
					popUp = null;
				}
				DialogWindow.PopUp pop = DialogWindow.Alert(me, "Maaf, ada kesalahan:\n"+message);
				// Closing the alert calls finish; unless success already set complete, that goes
				// through the page-back or cancel path.
				pop.setOnDialogClose(new DialogWindow.onDialogClosed() {
					public void onClosed(DialogWindow dialog) {
						me.finish();
					}
				});
			}
			
			protected void beforeLoad(){
				// The countdown is stopped so it cannot trigger another timed-out submit while
				// this request is pending.
				if(timer != null) timer.stop();
				
				try {
					popUp = new DialogWindow.PopUp(me, Html.fromHtml((timeover ? "<h1><b>Time Out</b></h1>" : "")+"Silahkan tunggu, sistem sedang memproses data.").toString());
					popUp.setCancelable(false);
					popUp.show();
				} catch (Exception e) {
				}
			}
		};
		
		request.addPost("task_id", task_id);
		request.addPost("answer", answer);
		request.addPost("time", String.valueOf(takeTime));
		request.addPost("submit", "submit");
		
		// A known user ID is posted at once; otherwise the FBLogin lookup runs first, and the
		// request is sent only when it returns a non-null ID.
		if(Global.userID > 0){
			request.addPost("userid", String.valueOf(Global.userID));
			request.connect();
		}else{
			FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
				public void onResult(FBLogin fbLogin, String facebookID) {
					if(facebookID != null){
						request.addPost("userid", String.valueOf(Global.userID));
						request.connect();
					}
				}
			});
		}
	}
}
