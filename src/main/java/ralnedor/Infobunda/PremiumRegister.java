/*
 * Shows the member's premium status once FBLogin reports an id, and offers a register button to
 * members without premium. drawStatus rebuilds the content from Global.premium, premiumActive,
 * activeUntil and appointmentLeft. The button posts Global.userID and shows the server's reply
 * text in an alert.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;

// premium is a purchase: this screen shows the member's status and sends the registration; the backend decides
public class PremiumRegister extends BaseScreen {
	private PremiumRegister me;
	private ViewGroup content;

	@Override
	protected Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		View binder = addContentView(R.layout.new_ring_binder);
		View titleBox = binder.findViewById(R.id.binderTitleBox);
		((TextView) titleBox.findViewById(R.id.binderTitle)).setText("Premium Member");
		titleBox.setVisibility(View.VISIBLE);
		content = (ViewGroup) binder.findViewById(R.id.content_menu);
		// Until the login callback gives a non-null id, nothing is drawn and the content stays as
		// the layout left it.
		FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
			@Override
			public void onResult(FBLogin fbLogin, String FacebookID) {
				if (FacebookID != null) drawStatus();
			}
		});
		return me;
	}

	private void drawStatus() {
		// Clearing first means that redrawing replaces the status rather than adding a second
		// copy.
		content.removeAllViews();
		TextView status = new TextView(me);
		if (Global.premium)
			status.setText("Bunda terdaftar sebagai " + Global.premiumActive + " member sampai " + Global.activeUntil
					+ "\nSisa konsultasi: " + Global.appointmentLeft);
		else
			status.setText("Bunda belum terdaftar sebagai premium member.");
		content.addView(status);
		// Premium members see only the status line; the button is added only for the others.
		if (Global.premium) return;
		Button register = new Button(me);
		register.setText("Daftar Premium");
		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HttpRequest request = new HttpRequest(me, "http://www.parentapp.example/api/premium-register.php") {
					protected void beforeLoad() { }
					protected void success(String data) {
						// The raw response body is the alert text, so the server decides the
						// message the user reads.
						DialogWindow.Alert(me, data);
					}
					protected void error(String message) {
						DialogWindow.Alert(me, R.string.no_internet_connection);
					}
				};
				request.addPost("userid", String.valueOf(Global.userID));
				request.connect();
			}
		});
		content.addView(register);
	}
}
