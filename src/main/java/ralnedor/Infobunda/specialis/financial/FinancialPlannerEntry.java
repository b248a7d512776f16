/*
 * Form for submitting a new financial question. onCreated inflates the subject and question fields
 * together with submit, cancel and premium-register actions. Submit first asks FBLogin for an ID,
 * and only when one comes back does PostNow validate the two fields and post them with the user
 * ID. The HttpRequest callbacks drive a progress dialog and the result alerts. Cancel asks for
 * confirmation before finishing.
 */
package ralnedor.Infobunda.specialis.financial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ralnedor.Infobunda.PremiumRegister;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;

public class FinancialPlannerEntry
extends BaseScreen
{
	private FinancialPlannerEntry me = null;
	private View binder;
	private ViewGroup content;
	private EditText subject, question;
	private View submit, cancel;
	@Override
	protected Activity onCreated()
	{
		setBackground(R.drawable.bg_hamil);
		me = this;

		binder = addContentView(R.layout.new_ring_binder);
		View titleBox = binder.findViewById(R.id.binderTitleBox);
		TextView _title = (TextView) binder.findViewById(R.id.binderTitle);
		content = (ViewGroup) binder.findViewById(R.id.content_menu);
		View root;
		root = inflater.inflate(R.layout.new_financial_entry, null);
		subject = (EditText) root.findViewById(R.id.subject);
		question = (EditText) root.findViewById(R.id.question);
		submit = root.findViewById(R.id.submit);
		cancel = root.findViewById(R.id.cancel);
		View reg = root.findViewById(R.id.registerPremium);
		titleBox.setVisibility(View.VISIBLE);
		_title.setText("Financial Planner");
		content.addView(root);
			
		// Opens premium registration on top of the form without closing it.
		reg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(me, PremiumRegister.class);
				startActivity(intent);
			}
		});
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FBLogin.getinstance().getUID(me, new FBLogin.Callback()
				{
					@Override
					public void onResult(FBLogin fbLogin, String FacebookID)
					{
						// A null ID ends the click here, and the form keeps its text.
						if(FacebookID != null)
						{
							PostNow();
						}
					}
				});
			}
		});
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Any exception while building or showing the confirmation popup is swallowed, so
				// cancel then does nothing.
				try
				{
				DialogWindow.PopUp dialog = new DialogWindow.PopUp(me, "Apakah Anda yakin?");
				dialog.addButton(new DialogWindow.DialogButton("Iya")
				{
					@Override
					protected void onClick(DialogWindow dialog)
					{
						dialog.dismiss();
						// The close handler finishes the activity, so "Iya" leaves the form while
						// "Tidak" only dismisses the popup.
						dialog.setOnDialogClose(new DialogWindow.onDialogClosed()
						{
							@Override
							public void onClosed(DialogWindow dialog)
							{
								me.finish();
							}
						});	
					}
				});
				dialog.addButton(new DialogWindow.DialogButton("Tidak")
				{
					@Override
					protected void onClick(DialogWindow dialog)
					{
						dialog.dismiss();
					}
				});
				dialog.show();
				}catch(Exception e){;}
			}
		});
		return me;
	}
	private void PostNow()
	{
		// Collects one line per missing field; with both fields empty, the alert shows the header
		// followed by two lines.
		String error = "";
		// Only emptiness is checked, so input made of spaces passes.
		if(subject.getText().toString().length() < 1)
			error += "\n- Silahkan isikan subjek terlebih dahulu.";
		if(question.getText().toString().length() < 1)
			error += "\n- Silahkan isikan pertanyaan terlebih dahulu.";
		if(error.length() > 0)
		{
			DialogWindow.Alert(me, "Ada Kesalahan:" + error);
		}else
		{
			HttpRequest request = new HttpRequest(me, "https://www.momcare-portal.example/api/tanya-financial.php?userid="+String.valueOf(Global.userID))
			{
				// Set by beforeLoad and nulled after dismissal, so that when success forwards to
				// error the dialog is not dismissed twice.
				private ProgressDialog progress = null;
				@Override
				protected void success(String data)
				{
					if(progress != null)
					{
						progress.dismiss();
						progress = null;
					}
					// A non-empty response body is an error message from the server
					if(data.length() > 0)
						error(data);
					else
					{
						// Closing this alert finishes the form and returns to the previous screen.
						DialogWindow e = DialogWindow.Alert(me, "Terimakasih, Pertanyaan Anda akan segera kami prosess.");
						e.setOnDialogClose(new DialogWindow.onDialogClosed()
						{
							@Override
							public void onClosed(DialogWindow dialog)
							{
								me.finish();
							}
						});
					}
				}
				@Override
				protected void error(String message)
				{
					if(progress != null)
					{
						progress.dismiss();
						progress = null;
					}
					DialogWindow.Alert(me, message);
				}
				@Override
				protected void beforeLoad()
				{
					progress = Util.Progress(me, "Silahkan Tunggu, Request Anda sedang diproses.");
				}
			};
			// All fields are added before connect; the user ID goes both in the query string and
			// as a post field.
			request.addPost("submit", "true");
			request.addPost("userid", String.valueOf(Global.userID));
			request.addPost("subject", subject.getText().toString());
			request.addPost("question", question.getText().toString());
			request.connect();
		}
	}
}
