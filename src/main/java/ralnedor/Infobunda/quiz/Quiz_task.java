/*
 * Lists the available quizzes and opens Quiz_pre_exam for the one the user taps. pageReload shows
 * a loading view and starts a worker thread. On that thread, constructing GetQuizTasks fetches and
 * parses the task list, with each item appended to quiztask. Back on the UI thread, drawTasks
 * renders one row per task, or an alert reports that there is no connection. The parser and this
 * activity share the task, initem and quiztask fields.
 */
package ralnedor.Infobunda.quiz;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class Quiz_task extends BaseScreen {
		
	private Quiz_task me;
	
	/**
	 * This is filled on the worker thread during parsing and read by drawTasks only after parsing
	 * has returned.
	 */
	public Vector<Quiz_task_Data> quiztask = new Vector<Quiz_task_Data>();
	private GetQuizTasks xml;
	private static String urlTarget = "http://www.quizhost.example/api/";
	
	/**
	 * task is the record being filled and initem marks whether one is open. Both are driven by
	 * itemvalue and closeitem.
	 */
	public Quiz_task_Data task=null;
	private boolean initem=false;
	@SuppressWarnings("unused")
	private SupportClass _support;
	  	
	@Override
	public Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
        
		addContentView(R.layout.new_ring_binder);
        View titleBox = findContentViewById(R.id.binderTitleBox);
        TextView title = (TextView) findContentViewById(R.id.binderTitle);
        titleBox.setVisibility(View.VISIBLE);
        title.setText("Quiz");

        pageReload();
        return me;
	}

	private void pageReload() {
		// hapus konten kosong
				ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
				mainMenu.removeAllViews();
				Util.Loading(me, mainMenu, "Silahkan tunggu");
				
				new Thread(new Runnable() {
					@Override public void run() {
						final String url = urlTarget + "quiz.php";		
						Util.Log("Request", url);
						// The GetQuizTasks constructor parses the whole response, so by the time
						// the UI runnable runs, quiztask is populated and xml.connect is set.
						xml		= new GetQuizTasks(url);					
						
						me.runOnUiThread(new Runnable() {
							@Override public void run() {
								try{
								if (xml.connect){																		
									drawTasks();			
								}
								}catch(Exception e){DialogWindow.Alert(me, "error "+e.getMessage());}
								// This check sits outside the try, so the offline alert appears
								// whether or not drawing threw.
								if (!xml.connect){
									DialogWindow.Alert(me,"Tidak terkoneksi dengan internet.");
								} 
							}
						});
					}
				}).start();
						
	}
	
	private void drawTasks() {
		// hapus konten 
		ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
				
		if (quiztask.size() > 0){		
			for (int i = 0; i < quiztask.size(); i++){													
				final Quiz_task_Data item = quiztask.elementAt(i);
									
				final View qui   = inflater.inflate(R.layout.quiz_task, null);
				ImageView view = (ImageView) qui.findViewById(R.id.avatar);
				TextView title = (TextView) qui.findViewById(R.id.title);
				TextView desc  = (TextView) qui.findViewById(R.id.desc);
				TextView whn  = (TextView) qui.findViewById(R.id.when);
				whn.setVisibility(View.GONE);
				
				title.setText(item.title);
				desc.setText(item.description);
				
				// membuat pembatas per item menggunakan dashline
				if (i > 0){
					ImageView vw	= new ImageView(me);
					vw.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
					vw.setImageResource(R.drawable.dashed);
					mainMenu.addView(vw);
				}
				
				qui.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							Intent intent=new Intent(me, Quiz_pre_exam.class);
							// item is a final per-iteration copy, so each row opens its own task
							// id.
							intent.putExtra("task_id", item.id);
							startActivity(intent);
						}catch(Exception e){}
					}
				});
			
				// View ini akan di croll
				mainMenu.addView(qui);
			}  
		}
	}
	
	/**
	 * Receives parser callbacks and builds Quiz_task_Data records. realcompress is set before
	 * parse starts.
	 */
	protected class GetQuizTasks extends getxml {
		public GetQuizTasks(String url){
			   super();		   
			   this.realcompress = true;
			   this.parse(url);		  
		}

		@Override
		protected void itemvalue(String id, String value) {
			
			// The first value after a closeitem starts a new record. Keys not listed below are
			// ignored.
			if (!initem){						
				initem 	= true;
				task 		= new Quiz_task_Data();				
			}
			
			if (id.equals("id")) 					task.id 					     =  value ;
			if (id.equals("title")) 				task.title 					 =  value ;
			if (id.equals("periode")) 				task.periode 					 =  value ;
			if (id.equals("description"))			task.description				 =  value ;
			if (id.equals("created"))				task.created					 =  value ;
																	
		}
	
		@Override
		protected void closeitem() {
			// A closeitem with no values since the last one adds nothing.
			if (initem){								
				
				quiztask.addElement(task); 
 				
				initem=false;
			}
		}

		@Override
		protected void optionvalue(String id, String value) {
			
		}
	}
}
