package ralnedor.Infobunda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.bankend.MyFirebaseInstanceIDService;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a survey from the "data" JSON extra: "name" as the title and "text" as HTML, with three
 * buttons that post the chosen answer.
 */
public class AndroidSurvey extends BaseScreen
{
	private AndroidSurvey me = null;
	private JSONObject data = null;

	@Override
	protected Activity onCreated()
	{
		me = this;

		setBackground(R.drawable.bg_hamil);

		// No extras, no "data" string or invalid JSON all leave data null.
		try {
			setDataFromIntent( getIntent().getExtras().getString("data") );
		}catch (Exception e){}

		removeNotifications(me);

		// Without data, an alert is shown and the screen finishes once it is closed. null is
		// returned instead of the activity.
		if(this.data == null){
			DialogWindow alert = DialogWindow.Alert(me, "Data kosong");
			alert.setOnDialogClose(new DialogWindow.onDialogClosed() {
				@Override
				public void onClosed(DialogWindow dialog) {
					me.finish();
				}
			});
			return null;
		}

		DrawContent();
		return me;
	}

	private void setDataFromIntent(String data){
		try {
			// me was set to this just before, so this assigns this.data. A parse error leaves it
			// null.
			this.me.data = new JSONObject(data);
		}catch (JSONException e){}
	}

	private void DrawContent()
	{

		View binder = addContentView(R.layout.new_ring_binder);
		ViewGroup content = (ViewGroup) binder.findViewById(R.id.content_menu);
		ViewGroup footer = (ViewGroup) binder.findViewById(R.id.ringFooter);

		View titleBox = binder.findViewById(R.id.binderTitleBox);
		TextView title = (TextView) binder.findViewById(R.id.binderTitle);

		footer.setVisibility( View.VISIBLE );
		titleBox.setVisibility( View.VISIBLE );
		// The placeholder title stays when "name" is missing.
		title.setText( "Judul Survei" );
		try {title.setText(this.data.getString("name"));}catch (JSONException e){}


		WebView web = new WebView( me );
		web.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ));
		// Fully transparent, so the screen background shows through the survey text.
		web.setBackgroundColor(0x00000000);

		web.getSettings().setJavaScriptEnabled(true);

		// When "text" is missing, the web view stays empty.
		try {web.loadData(this.data.getString( "text" ), "text/html", null);}catch (JSONException e){}

		content.addView( web );

		footer.removeAllViews();

		Button button_yes = (Button) inflater.inflate(R.layout.buttons_dialog, null);
		Button button_no = (Button) inflater.inflate(R.layout.buttons_dialog, null);
		Button button_later = (Button) inflater.inflate(R.layout.buttons_dialog, null);

		button_yes.setText("Iya");
		button_no.setText("Tidak");
		button_later.setText("Belum Tahu");

		// One-space TextViews act as spacers between the three buttons.
		TextView line1 = new TextView( me );
		TextView line2 = new TextView( me );
		line1.setText( " " );
		line2.setText( " " );

		footer.addView( button_yes );
		footer.addView( line1 );
		footer.addView( button_no );
		footer.addView( line2 );
		footer.addView( button_later );

		/**
		 * - set action listener
		 */
		button_yes.setOnClickListener( new CustomListener("yes") );
		button_no.setOnClickListener( new CustomListener("no") );
		button_later.setOnClickListener( new CustomListener("dontknow") );
	}


	/**
	 * Each button gets its own listener carrying the answer it posts: "yes", "no" or "dontknow".
	 */
	private class CustomListener implements Button.OnClickListener {
		private String answer = "no";
		public CustomListener( String answer ) {
			this.answer = answer;
		}
		@Override
		public void onClick(View v)
		{

			// A new request is made on every click. The progress dialog opens in beforeLoad and is
			// dismissed on both success and error.
			HttpRequest request = new HttpRequest( me, "http://www.babyportal.example/api/saving-survey.php" ) {

				private ProgressDialog progress = null;

				@Override
				protected void success(String data)
				{
					if(progress != null){progress.dismiss();progress = null;}

					// Only success finishes the screen, after the thank-you alert is closed. An
					// error keeps the screen so the user can answer again.
					DialogWindow alert = DialogWindow.Alert(me, "Terima Kasih atas partispasinya.");
					alert.setOnDialogClose(new DialogWindow.onDialogClosed() {
						@Override
						public void onClosed(DialogWindow dialog) {
							me.finish();
						}
					});
				}

				@Override
				protected void error(String message) {
					if(progress != null){progress.dismiss();progress = null;}

					DialogWindow.Alert(me, message);
				}

				@Override
				protected void beforeLoad() {
					progress = Util.Progress( me, "Silahkan Tunggu." );
				}
			};

			try {
				// If "id" is missing, no campaign field is sent, but the request still goes out.
				request.addPost( "campaign", String.valueOf( data.getInt("id") ) );
			}catch (JSONException e){}

			request.addPost( "imei", Global.imei );
			request.addPost( "answer", answer );

			try {
				// Any failure looking up the email sends an empty email field instead.
				String email = MyFirebaseInstanceIDService.getOwnEmail(me);
				request.addPost( "email", email );
			}catch (Exception e){
				request.addPost( "email", "" );
			}


			request.connect();

		}

	}

}
