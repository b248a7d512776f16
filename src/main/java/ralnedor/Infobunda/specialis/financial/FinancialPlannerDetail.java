/*
 * Shows one question passed in an Intent extra and fetches its answer. onCreated adds two
 * ring-binder panels with loading views, reads the serialized FinancialPlanner.Data, draws the
 * question from it at once and calls requestAnswer. If the extra is missing, an alert finishes the
 * activity when it closes. requestAnswer builds a FinancialPlanner.RequestData by id on a worker
 * thread, replaces data with the returned item on the UI thread, and DrawAnswer fills the second
 * panel from data._answer.
 */
package ralnedor.Infobunda.specialis.financial;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;

public class FinancialPlannerDetail
extends BaseScreen
{
	private FinancialPlannerDetail me = null;
	private View binderQuestion, binderAnswer;
	@Override
	protected Activity onCreated()
	{
		setBackground(R.drawable.bg_hamil);
		me = this;
		binderQuestion = addContentView(R.layout.new_ring_binder);
		binderAnswer = addContentView(R.layout.new_ring_binder);
		SetLoading(binderQuestion);
		SetLoading(binderAnswer);
		try
		{
			// Any failure reading the extra is swallowed, which leaves data null so the alert
			// branch below handles it.
			data = (FinancialPlanner.Data) getIntent().getExtras().getSerializable("data");
		}catch(Exception e){;}
		if(data == null)
		{
			DialogWindow e = DialogWindow.Alert(me, "Data Pertanyaan Kosong.");
			e.setOnDialogClose(new DialogWindow.onDialogClosed()
			{
				@Override
				public void onClosed(DialogWindow dialog)
				{
					me.finish();
				}
			});
			return null;
		}else
		{
			// The question panel title joins username and subject, for example "user: Savings".
			SetBinderTitle(binderQuestion, data._username + ": " + data._subject);
			SetBinderTitle(binderAnswer, "Infobunda Menjawab");
			DrawQuestion();
			requestAnswer();
		}
		return me;
	}
	private void SetBinderTitle(View binder, String Title)
	{
		View titleBox = binder.findViewById(R.id.binderTitleBox);
		TextView _title = (TextView) binder.findViewById(R.id.binderTitle);
		titleBox.setVisibility(View.VISIBLE);
		_title.setText(Title);		
	}
	/**
	 * Replaces a panel's content with the loading view; it covers both panels at start and the
	 * answer panel again before each request.
	 */
	private void SetLoading(View binder)
	{
		ViewGroup content = (ViewGroup) binder.findViewById(R.id.content_menu);
		content.removeAllViews();
		Util.Loading(me, content, "Silahkan Tunggu");
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Reload refreshes only the answer panel, and the question panel keeps what DrawQuestion
		// drew.
		setIconReload(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				me.requestAnswer();
			}
		});
		return true;
	}
	private void requestAnswer()
	{
		FBLogin.getinstance().getUID(me, new FBLogin.Callback()
		{
			@Override
			public void onResult(FBLogin fbLogin, String FacebookID)
			{
				if(FacebookID != null)
				{
					me.SetLoading(binderAnswer);
					new Thread(new Runnable()
					{
						public void run()
						{
							// The item from this reply replaces data, so later draws use the
							// server's copy rather than the one passed in.
							final FinancialPlanner.RequestData xml = new FinancialPlanner.RequestData(data._id);
							me.runOnUiThread(new Runnable()
							{
								public void run()
								{
									if(!xml.connect)
									{
										DialogWindow.Alert(me, R.string.no_internet_connection);
									}else
									{
										me.data = xml.getItem();
										DrawAnswer();
									}
								}
							});
						}
					}).start();
				}
			}	
		});
	}
	/**
	 * Null until the extra is read; the draw methods use it without a check, and onCreated calls
	 * them only once it is non-null.
	 */
	private FinancialPlanner.Data data = null;
	private void DrawQuestion()
	{
		final View root;
		final TextView title, desc, when;
		final ImageView avatar;
		ViewGroup content = (ViewGroup) binderQuestion.findViewById(R.id.content_menu);
		content.removeAllViews();
		root = inflater.inflate(R.layout.new_fetch_data, null);
				avatar = (ImageView) root.findViewById(R.id.avatar);
				title = (TextView) root.findViewById(R.id.title);
				desc = (TextView) root.findViewById(R.id.desc);
				when = (TextView) root.findViewById(R.id.when);
				avatar.setVisibility(View.VISIBLE);
				desc.setMaxLines(100000);		
				// Unlike the list rows, this row does not react to taps.
				root.setFocusable(false);
				root.setClickable(false);
		if(data._avatar.length() > 0){
		new Util.getImageFromWeb(me, "http://www.momcare-portal.example/lib/imageresize.php?width=80&prf&picture="+data._avatar)
		{
			@Override
			protected void onResult(Bitmap bitmap)
			{
				avatar.setImageBitmap(bitmap);
				avatar.invalidate();
			}
		};}
		title.setText(data._subject);
		desc.setText(data._question);
		when.setText(data._posted);
		content.addView(root);
			
	}
	private void DrawAnswer()
	{
		ViewGroup content = (ViewGroup) binderAnswer.findViewById(R.id.content_menu);
		content.removeAllViews();
		TextView _content = new TextView(me);
		_content.setText(data._answer);
		// The answer is shown as plain text in a TextView created here.
		_content.setTextColor(getResources().getColor(R.color.x7b7674));
		content.addView(_content);
		
	}
}
