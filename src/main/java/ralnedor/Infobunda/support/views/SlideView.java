/*
 * Lays a page over a left and a right panel and slides the page sideways to uncover one panel at a
 * time. Children are read by index (0 left panel, 1 page, 2 right panel), so the layout must have
 * at least three children in that order. toggleLeft and toggleRight set active through slide,
 * which animates the page's translationX and reports to the listener when the animation ends.
 * showPanels shows only the panel that active names.
 */
package ralnedor.Infobunda.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/*
 * A page that slides aside to show a panel under it. Children, in this order:
 * the left panel, the page, the right panel (panels with layout_gravity left/right and their own width).
 */
public class SlideView extends FrameLayout {
	public enum ACTIVE { NONE, LEFT, RIGHT }

	public interface OnSlideListener {
		void onSlideCompleted(boolean opened);
	}

	private static final int DURATION = 300;
	private ACTIVE active = ACTIVE.NONE;
	private OnSlideListener onSlideListener = null;

	public SlideView(Context context) {
		super(context);
	}
	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Both panels start hidden to match active being NONE.
		this.getChildAt(0).setVisibility(View.INVISIBLE);
		this.getChildAt(2).setVisibility(View.INVISIBLE);
	}
	public ACTIVE getActivePage() {
		return this.active;
	}
	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}
	public void toggleLeft() {
		this.slide(this.active == ACTIVE.LEFT ? ACTIVE.NONE : ACTIVE.LEFT);
	}
	public void toggleRight() {
		this.slide(this.active == ACTIVE.RIGHT ? ACTIVE.NONE : ACTIVE.RIGHT);
	}
	public void closeImmediately() {
		this.active = ACTIVE.NONE;
		this.getChildAt(1).animate().cancel();
		this.getChildAt(1).setTranslationX(0);
		this.showPanels();
	}
	private void slide(final ACTIVE target) {
		View left = this.getChildAt(0);
		View right = this.getChildAt(2);

		this.active = target;
		// The panel is shown before the page moves so that it is uncovered during the animation.
		// On closing, the end action hides the panel, so it stays in view until the page has
		// covered it.
		if(target != ACTIVE.NONE) this.showPanels();

		// Widths are measured sizes, so they are 0 before layout. With a 200-pixel left panel,
		// LEFT moves the page to 200, a 150-pixel right panel gives -150 for RIGHT, and NONE
		// returns it to 0.
		float x = target == ACTIVE.LEFT ? left.getWidth() : (target == ACTIVE.RIGHT ? -right.getWidth() : 0);
		this.getChildAt(1).animate().translationX(x).setDuration(DURATION).withEndAction(new Runnable() {
			@Override public void run() {
				if(target == ACTIVE.NONE) showPanels();
				if(onSlideListener != null) onSlideListener.onSlideCompleted(target != ACTIVE.NONE);
			}
		});
	}
	private void showPanels() {
		this.getChildAt(0).setVisibility(this.active == ACTIVE.LEFT ? View.VISIBLE : View.INVISIBLE);
		this.getChildAt(2).setVisibility(this.active == ACTIVE.RIGHT ? View.VISIBLE : View.INVISIBLE);
	}
}
