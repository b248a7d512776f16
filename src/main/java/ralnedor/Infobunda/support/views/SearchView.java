/*
 * Extends EditText to show a search icon as its right compound drawable and to apply fonts loaded
 * from assets. Constructing the view sets the icon's bounds, places it, and attaches a touch
 * listener. That listener checks for a release over the icon's horizontal span but returns false
 * on every path, so the text field still gets the touch. A listener for clicks on the icon can be
 * stored through setOnDrawableClick.
 */
package ralnedor.Infobunda.support.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import ralnedor.Infobunda.R;

public class SearchView extends	EditText {

	/**
	 * Field initializers run after the EditText constructor returns and before init(), so the
	 * drawable exists when init() sets its bounds.
	 */
	private Drawable imgSearch = getResources().getDrawable(R.drawable.search_bar);
	private SearchView.onDrawableClickListener drawableListener = null;
	
	public SearchView(Context context) {
		super(context);
		init();
	}
	
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	
	private void init() {
		// setCompoundDrawables draws drawables at their current bounds, so bounds must be set
		// first or the icon has zero size.
		imgSearch.setBounds(0, 0, imgSearch.getIntrinsicWidth(), imgSearch.getIntrinsicHeight());
		handleClearButton();

		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SearchView et = SearchView.this;
				if (et.getCompoundDrawables()[2] == null)
					return false;
				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;
				// The icon's span is the last icon-width pixels before the right padding; touches
				// further right fall in this region.
				if (event.getX() > et.getWidth() - et.getPaddingRight() - imgSearch.getIntrinsicWidth()) {
				}
				// Returning false leaves the event to EditText's own handling, such as cursor
				// placement and focus.
				return false;
			}
		});
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		
		// Only exactly BOLD selects the bold font; ITALIC and BOLD_ITALIC get the regular one, and
		// the style is not passed on. The font is reloaded from assets on each call.
		if (style == Typeface.BOLD) {
			Typeface boldTypeface =Typeface.createFromAsset(getContext().getAssets(), "font/Vegur-B 0.602.otf");
			super.setTypeface(boldTypeface);
		} else {
			Typeface normalTypeface = Typeface.createFromAsset(getContext().getAssets(), "font/Vegur-R 0.602.otf");
			super.setTypeface(normalTypeface);
		}
	}

	private void handleClearButton() {
		// getCompoundDrawables returns left, top, right, bottom; the other three are kept and only
		// the right slot becomes the search icon.
		this.setCompoundDrawables(this.getCompoundDrawables()[0],
		this.getCompoundDrawables()[1],
		imgSearch,
		this.getCompoundDrawables()[3]);
	}
	
	public void setOnDrawableClick( SearchView.onDrawableClickListener drawableListener ){
		this.drawableListener = drawableListener;
	}

	public abstract static class onDrawableClickListener{
		protected abstract void onDrawableClick( View v );
	}//end event listener
}//end searcView class
