/*
 * Builds a feed card by inflating new_feed and caching references to its cover image and four text
 * fields, which the setters then fill. init runs from both constructors, so views created in code
 * and views created from XML get the same top margin, background and clickable state. The cover
 * can come from a web address, a bitmap or a drawable id. Only setOther also changes visibility.
 */
package ralnedor.Infobunda.support.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.Util;

public class Feed extends LinearLayout {
	private View root = null;
	private ImageView cover = null;
	private TextView title = null;
	private TextView when = null;
	private TextView content = null;
	private TextView other = null;

	public Feed(Context context) {
		super(context);

		this.init();
	}
	public Feed(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.init();
	}

	private void init() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		// Top margin from Util.convertDpToPixel(7) separates stacked cards.
		params.setMargins(0, (int)Util.convertDpToPixel(this.getContext(), 7), 0, 0);

		this.setLayoutParams(params);
		this.setFocusable(true);
		this.setClickable(true);
		this.setBackgroundResource(R.drawable.xml_feed);

		// The lookups below expect new_feed to hold views with these ids and types; a missing id
		// leaves its field null.
		LayoutInflater inflater = (LayoutInflater)(this.getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.root = inflater.inflate(R.layout.new_feed, null);

		this.cover = (ImageView)this.root.findViewById(R.id.cover);
		this.title = (TextView)this.root.findViewById(R.id.title);
		this.when = (TextView)this.root.findViewById(R.id.when);
		this.content = (TextView)this.root.findViewById(R.id.content);
		this.other = (TextView)this.root.findViewById(R.id.other);

		this.addView(this.root);
	}
	public void setCover(String url) {
		// The onResult callback routes the fetched bitmap to setCover(Bitmap).
		new Util.getImageFromWeb(this.getContext(), url) {
			@Override protected void onResult(Bitmap bitmap) {
				Feed.this.setCover(bitmap);
			}
		};
	}
	public void setCover(Bitmap bitmap) {
		this.cover.setImageBitmap(bitmap);
		this.cover.invalidate();
	}
	public void setCover(int id) {
		this.cover.setImageResource(id);
		this.cover.invalidate();
	}
	public void setTitle(String text) {
		this.set(this.title, text);
	}
	public void setDate(String text) {
		this.set(this.when, text);
	}
	public void setContent(String text) {
		this.set(this.content, text);
	}
	public void setOther(String text) {
		this.set(this.other, text);
		// Visibility is forced to VISIBLE whenever text is set, whatever the layout's default is.
		this.other.setVisibility(View.VISIBLE);
	}

	private void set(TextView e, String s) {
		e.setText(s);
	}
}
