/*
 * Shows the due date and the pregnancy age that Kelahiran passes as extras, plus a picture for the
 * current week. A notification whose id arrives in "notify" is removed first, and a failure there
 * is ignored. Util.getImageFromWeb fetches the week picture, and its onResult sets it into the
 * ImageView added below the text.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Util;

public class Kelahiran_answer extends BaseScreen {
	private Kelahiran_answer me;

	@Override
	protected Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		Bundle extras = getIntent().getExtras();
		try {
			removeNotifications(this, extras.getInt("notify"));
		} catch (Exception e) { }
		int week = extras.getInt("weeknr");

		View binder = addContentView(R.layout.new_ring_binder);
		View titleBox = binder.findViewById(R.id.binderTitleBox);
		((TextView) titleBox.findViewById(R.id.binderTitle)).setText("Waktu Kelahiran");
		titleBox.setVisibility(View.VISIBLE);
		ViewGroup content = (ViewGroup) binder.findViewById(R.id.content_menu);

		TextView text = new TextView(me);
		// calmonth is 0-based, so it indexes bulans directly and must lie in bulans' range.
		text.setText("Perkiraan kelahiran: " + extras.getInt("calday") + " " + bulans[extras.getInt("calmonth")] + " "
				+ extras.getInt("calyear") + "\nUsia kehamilan: " + week + " minggu " + extras.getInt("days") + " hari");
		content.addView(text);

		final ImageView image = new ImageView(me);
		content.addView(image);
		// Weeks below 10 get a leading zero, so week 7 asks for minggu07.png and week 23 for
		// minggu23.png.
		new Util.getImageFromWeb(me, "http://www.momnet.example/api/img/minggu" + (week < 10 ? "0" : "") + week + ".png") {
			@Override
			protected void onResult(Bitmap bitmap) {
				image.setImageBitmap(bitmap);
			}
		};
		return me;
	}
}
