package ralnedor.Infobunda;

import android.os.Bundle;
import android.widget.TextView;

import ralnedor.Infobunda.sherlock.SherlockMapTrackedActivity;

// no map view: the screen shows the place's title and coordinates as text
public class Maps extends SherlockMapTrackedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		TextView place = new TextView(this);
		// The extras must hold "title", "latitude" and "longitude"; a missing coordinate prints as
		// 0.0.
		place.setText(extras.getString("title") + "\n" + extras.getDouble("latitude") + ", " + extras.getDouble("longitude"));
		setContentView(place);
	}
}
