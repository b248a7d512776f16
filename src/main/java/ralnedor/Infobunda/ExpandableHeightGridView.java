package ralnedor.Infobunda;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/*
 * A GridView that, once expanded, is as tall as all its rows (to sit inside a scrolling page).
 */
public class ExpandableHeightGridView extends GridView {
	private boolean expanded = false;

	public ExpandableHeightGridView(Context context) {
		super(context);
	}
	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		this.requestLayout();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(this.expanded) {
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			this.getLayoutParams().height = this.getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
