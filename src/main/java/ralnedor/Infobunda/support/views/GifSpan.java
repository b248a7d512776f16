package ralnedor.Infobunda.support.views;

import android.text.style.ImageSpan;

/*
 * The span that shows an animated smiley in place of its code in a text (see support/EmotIcons).
 */
public class GifSpan extends ImageSpan {
	public GifSpan(AnimatedGifDrawable drawable) {
		super(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
