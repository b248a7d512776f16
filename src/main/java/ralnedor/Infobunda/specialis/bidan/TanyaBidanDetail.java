/*
 * Shows one question and its answer. onCreate copies the nested "bundle" extra into the static
 * data bundle. setQuestionData then either fills the question views from that bundle or, when its
 * getquestion flag is true, fetches the question first. Both paths end in setAnswer, which fetches
 * the answer on a worker thread and hands it to setAnswerToElement on the UI thread. The two
 * getxml subclasses turn server replies into string fields. The data bundle is shared by the
 * threads, the share handler and both display paths.
 */
package ralnedor.Infobunda.specialis.bidan;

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

public class TanyaBidanDetail extends InfoActivity implements Appconfig {

	private static String urlTarget = "https://www.parenting-site.example/api/tanya-bidan-answer.php";
	private static Thread dia;
	/**
	 * Holds id, subject, question, username, avatar, posted and getquestion. Because it is static,
	 * every runnable and listener can reach it, and each new instance replaces it.
	 */
	private static Bundle data;
	private static String answerText;
	private static SupportClass _support;
	private static TanyaBidanDetail me;
	private static LinearLayout boxPlace;
	private View fbShare;
	private Like fbLike;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tanya_bidan_detail);
		
		fbShare = findViewById(R.id.fbShare);
		fbLike = (Like) findViewById(R.id.fbRealLike);
		
		me = this;
		_support = new SupportClass(me);
		BaseScreen.setUpBanner(me);
		
		boxPlace = (LinearLayout) findViewById(R.id.box_place);
		
		// Only the nested "bundle" extra is used; when the intent carries none, data keeps
		// whatever value this static field already had.
		try
		{
			Bundle _data = this.getIntent().getExtras();
			if (_data != null)
			{
				data = _data.getBundle("bundle");
			}
		}
		catch(Exception ex)
		{
			
		}
		
		// data must already hold an int under "id" at this point, because the like target is keyed
		// by it.
		Util.fbLikeInit(fbLike, "http://www.parenting-site.example/pages/tanyaapoteker/question.php?qid="+String.valueOf(data.getInt("id")));
		
		_support.header((LinearLayout)findViewById(R.id.header));
		
		fbShare.setOnClickListener( new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				EasyTrackerCompat.trackEvent(TanyaBidanDetail.this, "facebook", "dokter", "tanya dokter", 1);
				String url = "http://www.parenting-site.example/pages/tanyaapoteker/question.php?qid="+String.valueOf(data.getInt("id"));
				// Subject and question are read from data at click time, so after a server fetch
				// the post carries the fetched text, with the question HTML flattened to plain
				// text.
				FBLogin.getinstance().PostFeed(me, null, data.getString("subject"), android.text.Html.fromHtml(data.getString("question")).toString(), url, "http://www.parenting-site.example/templates/ibver2/images/avataroncircle.png", true);				
				
			}
			
		});
		
		
		
		setQuestionData();
		
		
		
		
	}
	
	/**
	 * Share and like stay hidden unless the answer request connects. The request runs on a new
	 * thread and sends the question id and the device identity. Every view change is posted back
	 * through runOnUiThread.
	 */
	private void setAnswer()
	{
		
		fbShare.setVisibility(View.GONE);
		fbLike.setVisibility(View.GONE);
		
		LibDialog.loading(this);
		
		dia = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Log.i("Send URL", urlTarget+"?qid="+ String.valueOf(data.getInt("id")));
				String imei = Statics.getidentity(me);
				final getAnswer xml = new getAnswer(urlTarget+"?qid="+ String.valueOf(data.getInt("id"))+"&imei="+imei);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try
						{	
							if (xml.connect) 
							{
								fbShare.setVisibility(View.VISIBLE);
								fbLike.setVisibility(View.VISIBLE);
								answerText = xml.answer;
								setAnswerToElement();
								
							}	
							LibDialog.loadingOff();
							
						}
						catch(Exception ex)
						{
							
						}
						// This check sits outside the try, so the not-connected dialog still shows
						// if updating the views threw.
						if (!xml.connect) 
						{
							LibDialog.notconnected(me);
						}
					}
				});
				
			}
		});
		
		dia.start();
		
		
	}
	
	/**
	 * Writes the fetched subject and question back into data so the share handler posts them. It
	 * then calls setAnswer, so the answer request starts only after this one finishes, even when
	 * it did not connect.
	 */
	private void setQuestionDataURL()
	{
		LibDialog.loading(this);
		
		dia = new Thread(new Runnable() {
			
			@Override
			public void run() {
				final getQuestion xml = new getQuestion("http://www.parenting-site.example/api/tanya-bidan-question.php"+"?qid="+String.valueOf(data.getInt("id")));
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {						
						try
						{							
							if (xml.connect) 
							{
								data.putString("subject", xml.subject);
								data.putString("question", xml.question);
								// Subjects over 27 characters are cut to 24 plus "...", which
								// keeps the result at 27. A 30-character subject shows its first
								// 24 characters and the ellipsis, while one of exactly 27 is left
								// whole.
								String shortSubject = xml.subject;
						        if (shortSubject.length()>27)
						        {
						        	shortSubject = shortSubject.substring(0, 24)+"...";
						        }
								TextView _subject  = (TextView) findViewById(R.id.tanya_dokter_subject);
								TextView _person   = (TextView) findViewById(R.id.person);
								TextView _question = (TextView) findViewById(R.id.question);
								TextView _answer   = (TextView) findViewById(R.id.answer);
								final ImageButton _avatar = (ImageButton) findViewById(R.id.avatar);
								View _answerBox = findViewById(R.id.answerBox);
								
								_question.setTextSize(16);
								
								// An empty username or avatar leaves the layout's default text or
								// image in place.
								if (xml.username.length() > 0)
								{
									_person.setText(xml.username);
								}
								
								if (xml.avatar.length() > 0)
								{
									// The bitmap arrives later through onResult, which sets it on
									// the avatar button captured as a final local.
									new Util.getImageFromWeb(me, "http://www.parenting-site.example/lib/thumb.php?wil=/home/siteuser/public_html/members/image/"+xml.avatar )
									{
										@Override
										protected void onResult(Bitmap bitmap) {
											try
											{												
												_avatar.setImageBitmap(bitmap);
												_avatar.invalidate();
											}
											catch(Exception ex)
											{
											
											}
											
										}
										
									};	
								}
								
								_subject.setText(shortSubject);
								_question.setText(Html.fromHtml(xml.question));
								
							}
							
							
							LibDialog.loadingOff();
							
						}
						catch(Exception ex)
						{
							
						}
						setAnswer();
						if (!xml.connect) 
						{
							LibDialog.notconnected(me);
						}
						
					}
				});
				
			}
		});
		
		dia.start();
	}
	
	/**
	 * When getquestion is absent or false, data must hold subject, username, avatar, posted and
	 * question. Only this path fills the date view.
	 */
	private void setQuestionData()
	{
		if (data.containsKey("getquestion") && data.getBoolean("getquestion",false))
		{
			setQuestionDataURL();	
		}
		else
		{
			String shortSubject = data.getString("subject");
	        if (shortSubject.length()>27)
	        {
	        	shortSubject = shortSubject.substring(0, 24)+"...";
	        }
	        
	        TextView _subject  = (TextView) findViewById(R.id.tanya_dokter_subject);
			TextView _person   = (TextView) findViewById(R.id.person);
			TextView _date     = (TextView) findViewById(R.id.tanya_dokter_date);
			TextView _question = (TextView) findViewById(R.id.question);
			TextView _answer   = (TextView) findViewById(R.id.answer);
			final ImageButton _avatar = (ImageButton) findViewById(R.id.avatar);
			View _answerBox = findViewById(R.id.answerBox);
			
			_question.setTextSize(16);
			
			if (data.getString("username").length() > 0)
			{
				_person.setText(data.getString("username"));
			}
			
			if (data.getString("avatar").length() > 0)
			{
				new Util.getImageFromWeb(me, "http://www.parenting-site.example/lib/thumb.php?wil=/home/siteuser/public_html/members/image/"+data.getString("avatar") )
				{
					@Override
					protected void onResult(Bitmap bitmap) {
						try
						{
							_avatar.setImageBitmap(bitmap);
							_avatar.invalidate();
						}
						catch(Exception ex)
						{
						
						}
					}
				};	
			}
			
			

			_subject.setText(shortSubject);
			_date.setText(data.getString("posted"));
			_question.setText(Html.fromHtml(data.getString("question")));			
			
			setAnswer();
		}
	}
	
	private void setAnswerToElement()
	{
		final TextView answer = (TextView) findViewById(R.id.answer);
		answer.setText(Html.fromHtml(answerText));
	}
	
	/**
	 * Keeps only the option keyed "answer" and leaves it empty when the key is absent; item
	 * callbacks are ignored. realcompress is set before parse runs, and callers read answer and
	 * connect right after construction on the worker thread.
	 */
	protected class getAnswer extends getxml
	{
		
		public getAnswer(String url)
		{
			realcompress = true;
			parse(url);
		}
		
		@Override
		protected void optionvalue(String key, String ctext) 
		{
			if (key.equals("answer")) answer = ctext; 
		}
		
		
		@Override
		protected void itemvalue(String key, String ctext) {
			
		}
		
		@Override
		protected void closeitem() {
			
		}

		public String answer = "";
	}
	
	/**
	 * Follows the same pattern as getAnswer for five option keys; each field stays empty when its
	 * key is missing from the reply.
	 */
	protected class getQuestion extends getxml
	{
		
		public getQuestion(String url)
		{
			realcompress = true;
			parse(url);
		}
		
		@Override
		protected void optionvalue(String key, String ctext) 
		{
			if (key.equals("subject")) subject = ctext;
			if (key.equals("username")) username = ctext;
			if (key.equals("posted")) posted = ctext;
			if (key.equals("avatar")) avatar = ctext;
			if (key.equals("question")) question = ctext;
		}
		
		@Override
		protected void itemvalue(String key, String ctext) {
			
		}
		
		@Override
		protected void closeitem() {
			
		}

		public String subject = "";
		public String username = "";
		public String posted = "";
		public String avatar = "";
		public String question = "";
	}
    
}
