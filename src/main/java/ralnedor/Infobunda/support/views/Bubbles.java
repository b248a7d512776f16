/*
 * Builds a vertical card from the new_bubble layout, with an image slot and a content container.
 * Callers fill the container with text, a layout id or a view, and set the image from a resource,
 * a bitmap or a web address. Each member finds the image and content children by id in the
 * inflated layout every time instead of caching them. The root layout params object is kept in a
 * field so that margins can still be changed after construction.
 */
package ralnedor.Infobunda.support.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.Util;

public class Bubbles extends LinearLayout {
	/**
	 * Last padding given to setContentPadding, stored as top, right, bottom, left, before the
	 * extra pixel that method adds.
	 */
	private int[] padding = {0,0,0,0};
	/**
	 * Kept so that setMargin can change the margins of the params object already attached to this
	 * view.
	 */
	private LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	
	public Bubbles(Context context){
		super(context);

		int p = (int)Util.convertDpToPixel(context, 5);
		this.padding = new int[] {p,p,p,p};
		this.rootParams.setMargins(0, (int)Util.convertDpToPixel(context, 7), 0, 0);		
		this.setLayoutParams(this.rootParams);
		this.setOrientation(LinearLayout.VERTICAL);
		this.invalidate();

		View root = View.inflate(context, R.layout.new_bubble, null);
		this.addView(root);

		// Applies the value from Util.convertDpToPixel(5) to the content container; this must run
		// after addView, because that container only exists once new_bubble has been inflated.
		this.setContentPadding(this.padding[0], this.padding[1], this.padding[2], this.padding[2]);
	}
	public void setImage(int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), id);
		this.setImage(bitmap);
	}
	/**
	 * Fetches through Util.getImageFromWeb, whose onResult passes the bitmap to setImage(Bitmap).
	 */
	public void setImage(String url) {
		new Util.getImageFromWeb(this.getContext(), url) {
			@Override protected void onResult(Bitmap bitmap) {
				Bubbles.this.setImage(bitmap);
			}
		};
	}
	public void setImage(Bitmap bitmap) {
		// Any failure, such as the layout having no image view, is swallowed and the update is
		// skipped.
		try {
			ImageView view = (ImageView)this.findViewById(R.id.image);
			view.setImageBitmap(bitmap);
			view.invalidate();
		} catch(Exception e) { }
	}
	/**
	 * Takes top, right, bottom, left and reorders them into Android's left, top, right, bottom
	 * order, changing the attached params object in place.
	 */
	public void setMargin(int top, int right, int bottom, int left) {
		this.rootParams.setMargins(left, top, right, bottom);
	}
	public void addContent(String str) {
		TextView el = new TextView(this.getContext());
		el.setText(str);
		el.setTextColor(this.getResources().getColor(R.color.x252525));
		this.addContent(el);
	}
	public View addContent(int id) {
		View root = View.inflate(this.getContext(), id, null);
		return this.addContent(root);
	}
	/**
	 * Returns the same view it adds, so callers keep a handle to it.
	 */
	public View addContent(View other) {
		ViewGroup group = this.getContent();

		group.addView(other);

		return other;
	}
	public void removeAllContentViews() {
		this.getContent().removeAllViews();
	}
	public ViewGroup getContent() {
		return (ViewGroup)this.findViewById(R.id.content);
	}
	public void setContentPadding(int top, int right, int bottom, int left) {
		ViewGroup content = (ViewGroup)this.findViewById(R.id.content);
		// Each side gets one pixel more than requested, while padding records the unadjusted
		// values.
		content.setPadding(left + 1, top + 1, right + 1, bottom + 1);
		this.padding = new int[] {top, right, bottom, left};
	}
	public View findContentViewById(int id) {
		ViewGroup root = (ViewGroup)this.findViewById(R.id.content);
		View view = root.findViewById(id);
		return view;
	}
	public void setOnImageClickListener(View.OnClickListener listener){
		ImageView image = (ImageView)this.findViewById(R.id.image);
		image.setOnClickListener(listener);
	}
	public void setOnContentClickListener(View.OnClickListener listener){
		ViewGroup content = (ViewGroup)this.findViewById(R.id.content);
		content.setFocusable(true);
		content.setClickable(true);
		content.setOnClickListener(listener);
	}
}
