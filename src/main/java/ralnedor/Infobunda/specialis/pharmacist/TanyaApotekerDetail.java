/*
 * Shows one pharmacist question with its answer, using a Bundle passed in the launching intent's
 * extras under "bundle". onCreate stores that bundle in a static field, points the like widget and
 * share button at a question page built from the bundle's "id", then calls setQuestionData. That
 * method either fills the views straight from the bundle or, when "getquestion" is true, first
 * fetches the question on a worker thread. Both paths end in setAnswer, which fetches the answer
 * on another worker thread and renders it as HTML on the UI thread. The inner getAnswer and
 * getQuestion classes parse a response in their constructors and keep only the named option values
 * they recognise.
 */
package ralnedor.Infobunda.specialis.pharmacist;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoActivity;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.fb.Like;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.uicomponents.LibDialog;
import elvolia.lib.util.EasyTrackerCompat;
import elvolia.lib.util.Statics;

public class TanyaApotekerDetail extends InfoActivity implements Appconfig {
	/**
	 * Static fields are shared by every instance, so each new screen overwrites the previous one's
	 * state; me is the current screen and serves as the context for the worker threads and
	 * callbacks.
	 */
	private static TanyaApotekerDetail me;
	private static SupportClass _support;
	/**
	 * Holds the question fields; setQuestionDataURL writes fetched subject and question back into
	 * it, so the share button posts the fetched text.
	 */
	private static Bundle data;
	private static LinearLayout boxPlace;
	private static String urlTarget="https://www.appsite.example/api/tanya-apoteker-answer.php";
	/**
	 * Written on the UI thread just before setAnswerToElement reads it.
	 */
	private static String answerText;
	private View fbShare;
	private Like fbLike;
	/**
	 * Only the latest worker thread is kept; setAnswer and setQuestionDataURL each overwrite it.
	 */
	private static Thread dia;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tanya_apoteker_detail);	
		fbShare=findViewById(R.id.fbShare);
		fbLike=(Like) findViewById(R.id.fbRealLike);
		
		me=this;
		_support=new SupportClass(me);
		
		BaseScreen.setUpBanner(me);
		
		boxPlace	=	(LinearLayout) findViewById(R.id.box_place);
		// Exceptions are swallowed here, and with no extras the static data keeps whatever an
		// earlier instance left in it.
		try {
			Bundle params = getIntent().getExtras();
			if (params != null) {
				data=params.getBundle("bundle");
			}		
		} catch (Exception e) {}
		
		// Requires data to be set by this point; a missing "id" reads as 0, so the link ends in
		// "qid=0", while id 42 gives "qid=42".
		Util.fbLikeInit(fbLike, "http://www.appsite.example/pages/tanyaapoteker/question.php?qid="+String.valueOf(data.getInt("id")));
		_support.header((LinearLayout)findViewById(R.id.header));
		
		
		fbShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyTrackerCompat.trackEvent(TanyaApotekerDetail.this, "facebook","dokter","tanya dokter", 1);
				// Built at click time, so the current bundle contents are used even after a fetch
				// has updated them.
				String Link="http://www.appsite.example/pages/tanyaapoteker/question.php?qid="+String.valueOf(data.getInt("id"));
				// The question is stored as HTML and flattened to plain text for the feed post.
				FBLogin.getinstance().PostFeed(me, null, data.getString("subject"), Html.fromHtml(data.getString("question")).toString(), Link, "http://www.appsite.example/templates/ibver2/images/appicon.png", true);
			}
		});
		
		setQuestionData();
	}
	
	/**
	 * Share and like stay hidden until an answer arrives, so they reappear only after a successful
	 * fetch.
	 */
	private void setAnswer(){
		fbShare.setVisibility(View.GONE);
		fbLike.setVisibility(View.GONE);
		LibDialog.loading(this);
		dia=new Thread(new Runnable() {
			
			@Override
			public void run() {
				Log.i("Send URL", urlTarget+"?qid="+String.valueOf(data.getInt("id")));
				String imei=Statics.getidentity(me);
				// The constructor parses synchronously, so the request runs on this worker thread;
				// with id 42 the URL ends "?qid=42&imei=" followed by the device identity.
				final getAnswer xml=new getAnswer(urlTarget+"?qid="+String.valueOf(data.getInt("id"))+"&imei="+imei);
				// View updates must happen on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							if(xml.connect){
								fbShare.setVisibility(View.VISIBLE);
								fbLike.setVisibility(View.VISIBLE);
								answerText=xml.answer;
								setAnswerToElement();
							}	
							// Inside the try, so an exception thrown earlier in the block leaves
							// the loading dialog open.
							LibDialog.loadingOff();
						}catch(Exception e){}	
						// Outside the try, so the notice still appears when the block above threw.
						if(!xml.connect){
							LibDialog.notconnected(me);					
						}
					}
				});
			}
		});
		dia.start();
	}
	
	/**
	 * Fetches the question fields from the server, then calls setAnswer whatever the outcome, so
	 * the answer request runs even after a failed question fetch.
	 */
	private void setQuestionDataURL(){
		LibDialog.loading(this);
		dia=new Thread(new Runnable() {
			
			@Override
			public void run() {
				final getQuestion xml=new getQuestion("http://www.appsite.example/api/tanya-apoteker-question.php?qid="+String.valueOf(data.getInt("id")));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							if(xml.connect){
								data.putString("subject", xml.subject);
								data.putString("question", xml.question);
								// shorten long subjects to fit the header
								final String shortSubject; 
								// Subjects longer than 27 characters become their first 24 plus
								// "...", which is 27 in total; a 30-character subject is cut to 24
								// + 3, while a 27-character one stays whole.
								shortSubject=(xml.subject.length()>27) ? xml.subject.substring(0, 24)+"..." : xml.subject;							
								TextView _subject	=	(TextView)findViewById(R.id.tanya_dokter_subject);
								TextView _person	=	(TextView)findViewById(R.id.person);							
								TextView _question	=	(TextView)findViewById(R.id.question);
								findViewById(R.id.answer);							
								final ImageButton _avatar	=	(ImageButton)findViewById(R.id.avatar);
								findViewById(R.id.answerBox);
								
								_question.setTextSize(16.0f);
								
								// An empty username or avatar leaves the layout's default text or
								// image.
								if(xml.username.length()>0)		_person.setText(xml.username);													
								// The avatar loads asynchronously; onResult sets the bitmap later
								// and ignores any failure.
								if(xml.avatar.length()>0)		new Util.getImageFromWeb(me,"http://www.appsite.example/lib/thumb.php?wil=/home/appuser/public_html/members/image/"+xml.avatar) {				
									@Override
									protected void onResult(Bitmap bitmap) {
										try{
											_avatar.setImageBitmap(bitmap);
											_avatar.invalidate();						
										}catch(Exception c){}
									}
								};	
								_subject.setText(shortSubject);										
								_question.setText(Html.fromHtml(xml.question));
							}	
							LibDialog.loadingOff();
						}catch(Exception e){}	
						// Opens a new loading dialog for the answer right after this one closes.
						setAnswer();
						if(!xml.connect){
							LibDialog.notconnected(me);					
						}
					}
				});
			}
		});
		dia.start();
	}
	
	private void setQuestionData() {
		// Without "getquestion" set to true, the bundle must carry "subject", "username",
		// "avatar", "posted" and "question" as strings, since each is dereferenced directly.
		if(data.containsKey("getquestion") && data.getBoolean("getquestion", false)){
			setQuestionDataURL();		
		}else{
			// shorten long subjects to fit the header
			String shortSubject = data.getString("subject");
				shortSubject=(shortSubject.length()>27) ? shortSubject.substring(0, 24)+"..." : shortSubject;
							
			
			TextView _subject	=	(TextView)findViewById(R.id.tanya_dokter_subject);
			TextView _person	=	(TextView)findViewById(R.id.person);
			TextView _date		=	(TextView)findViewById(R.id.tanya_dokter_date);
			TextView _question	=	(TextView)findViewById(R.id.question);
			findViewById(R.id.answer);
			
			final ImageButton _avatar	=	(ImageButton)findViewById(R.id.avatar);
			findViewById(R.id.answerBox);
			
			_question.setTextSize(16.0f);
			
			if(data.getString("username").length()>0)	_person.setText(data.getString("username"));													
			if(data.getString("avatar").length()>0)		new Util.getImageFromWeb(me,"http://www.appsite.example/lib/thumb.php?wil=/home/appuser/public_html/members/image/"+data.getString("avatar")) {				
				@Override
				protected void onResult(Bitmap bitmap) {
					try{
						_avatar.setImageBitmap(bitmap);
						_avatar.invalidate();						
					}catch(Exception c){}
				}
			};	
			_subject.setText(shortSubject);	
			_date.setText(data.getString("posted"));									
			_question.setText(Html.fromHtml(data.getString("question")));
			
			setAnswer();
		}
	}
	
	/**
	 * Renders answerText as HTML into the answer view.
	 */
	private void setAnswerToElement(){
		TextView answer=	(TextView)findViewById(R.id.answer);		
		answer.setText(Html.fromHtml(answerText));
	}
	
	/**
	 * Setting realcompress before parse makes it apply to this parse; parse feeds each option
	 * through optionvalue, and only "answer" is kept, which stays "" if it is absent.
	 */
	protected class getAnswer extends getxml{
		public String answer="";
		public getAnswer(String url){
			realcompress=true;
			parse(url);
		}
		
		protected void optionvalue(String key, String va){
			if(key.equals("answer"))		answer		=	va;
		}
		
		protected void itemvalue(String key, String va){
		}
		
		protected void closeitem(){
		}		
	}
	
	/**
	 * Fields start as "", so a key missing from the response reads as empty, not null, and the
	 * length checks in setQuestionDataURL stay valid.
	 */
	protected class getQuestion extends getxml{
		
		public String subject="",username="",posted="",avatar="",question="";
		
		public getQuestion(String url){
			realcompress=true;
			parse(url);
		}
		
		protected void optionvalue(String key, String va){
			if(key.equals("subject"))		subject		=	va;
			if(key.equals("username"))		username	=	va;
			if(key.equals("posted"))		posted		=	va;
			if(key.equals("avatar"))		avatar		=	va;
			if(key.equals("question"))		question	=	va;
		}
		
		protected void itemvalue(String key, String va){
		}
		
		protected void closeitem(){
		}		
	}
}
