/*
 * Lays out icon-and-label buttons in rows, starting a new horizontal LinearLayout row each time
 * the number of added items reaches a multiple of how many fit across. The usable width and the
 * item width are computed once in initialize. start counts items since the last removeAllItems,
 * and group is the row that receives new items. Each addItem runs addGroup before incrementing
 * start, then inflates one of two button layouts and wires up the icon, label, click and
 * long-click behaviour.
 */
package ralnedor.Infobunda.support.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.Util;

public class MenuGroups extends LinearLayout {
	private View target = null;
	private int width = 0;
	private int start = 0;
	private LinearLayout group = null;
	/**
	 * Replaced in initialize by Util.convertDpToPixel(130).
	 */
	private int itemWidth = 130;
	private Activity activity = null;
	
	public MenuGroups(Activity activity, View target) {
		super(activity);
		
		this.activity = activity;
		this.target = target;

		this.initialize();
	}
	public MenuGroups(Context context) {
		super(context);
		
		this.initialize();
	}

	private void initialize(){
		// Display width from Util.getDisplayWidth, less Util.convertDpToPixel(28).
		this.width = Util.getDisplayWidth(this.getContext()) - (int)Util.convertDpToPixel(this.getContext(), 28);
		this.itemWidth = (int)Util.convertDpToPixel(this.getContext(), 130);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
		// params is the object already set on this view, so setting gravity here still takes
		// effect.
		params.gravity = Gravity.CENTER_HORIZONTAL;
		this.setOrientation(LinearLayout.VERTICAL);
		this.invalidate();
	}
	private void addGroup() {
		// Example: a width of 1052 and an itemWidth of 390 give max 2, so rows open before the
		// 1st, 3rd and 5th items (start 0, 2, 4). max must be at least 1 once an item exists, or
		// the modulo divides by zero.
		int max = this.width / this.itemWidth;
		
		if(this.start == 0 || (this.start % max == 0)) {
			this.group = new LinearLayout(this.getContext());
			this.addView(this.group);
		}
	}
	public void removeAllItems() {
		this.removeAllViews();
		// Resetting start makes the next addItem open a fresh row, since the old rows were
		// removed.
		this.start = 0;
	}
	public View addItem(String icon, String str, View.OnClickListener listener) {
		return this.addItem(icon, str, listener, false);
	}
	public View addItem(String url, final String label, View.OnClickListener listener_tab, boolean blue) {
		this.addGroup();

		this.start++;

		LayoutInflater inflater = (LayoutInflater)(this.getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View root = null;
		
		if(blue) {
			root = inflater.inflate(R.layout.new_button_tab_blue, null);
		} else {
			root = inflater.inflate(R.layout.new_button_tab, null);
		}

		final ImageView icon = (ImageView)root.findViewById(R.id.icon);
		Button button = (Button)root.findViewById(R.id.label);
		Typeface.createFromAsset(this.getContext().getAssets(), "font/"+ "Tandelle.ttf");

		this.group.addView(root);

		// Placeholder shown until the web image arrives; url must not be null for the length check
		// below.
		icon.setImageResource(R.drawable.no_image);
		icon.invalidate();

		if(url.length() > 0) {
			new Util.getImageFromWeb(this.getContext(), url) {
				@Override protected void onResult(Bitmap bitmap) {
					try {
						icon.setImageBitmap(bitmap);
						icon.invalidate();
					} catch(Exception e) { }
				}
			};
		}

		button.setText(label);

		button.setOnClickListener(listener_tab);

		// A long press shows the label as a toast and returns false, so the event is not consumed.
		button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override public boolean onLongClick(View v) {
				Util.Toast(getContext(), label);
				return false;
			}
		});

		return root;
	}
	public View addItem(int image, String str, View.OnClickListener listener) {
		return this.addItem(image, str, listener, false);
	}
	public View addItem(int image, final String label, View.OnClickListener listener_tab, boolean blue) {
		this.addGroup();

		this.start++;

		LayoutInflater inflater = (LayoutInflater)(this.getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View root = null;
		
		if(blue) {
			// Inflating with the row as parent, but not attached, turns the layout's own size
			// attributes into LinearLayout params.
			root = inflater.inflate(R.layout.new_button_tab_blue, this.group, false);
		} else {
			root = inflater.inflate(R.layout.new_button_tab, this.group, false);
		}

		ImageView icon = (ImageView)root.findViewById(R.id.icon);
		Button button = (Button)root.findViewById(R.id.label);

		this.group.addView(root);

		icon.setImageResource(image);
		button.setText(label);
		button.setOnClickListener(listener_tab);
		// Same label toast as in the URL variant; returning false leaves the long press
		// unconsumed.
		button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override public boolean onLongClick(View v) {
				Util.Toast(getContext(), label);
				return false;
			}
		});

		// Draws the icon above its siblings inside the button layout.
		icon.bringToFront();

		return root;
	}
}
