/*
 * Shows a picture inside the image_frame layout and sizes it to a target width or height while
 * keeping the bitmap's aspect ratio. Every constructor inflates the frame and sets a default
 * width. The XML constructors then apply the FotoFrame attributes for focusability, width, height
 * and source image. setWidth, setHeight and setImage(Bitmap) all lead into setInvalidate, which
 * recomputes the image and shadow sizes from imgSize, imgHeight and the bitmap the view holds.
 * That bitmap is recycled when a new one arrives.
 */
package ralnedor.Infobunda.support.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.Util;

public class FotoFrameView extends LinearLayout {

	/**
	 * Target width in pixels; it is also the height when imgHeight is 0 and no bitmap is set.
	 */
	private int imgSize = 0;
	/**
	 * Fixed height in pixels when above 0, in which case the width is derived from the bitmap.
	 */
	private int imgHeight = 0;
	private Bitmap imageBitmap = null;
	private ImageView image = null;
	private View frame = null;
	
	public FotoFrameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs);
	}

	public FotoFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs);
	}

	public FotoFrameView(Context context, boolean focusable) {
		super(context);
		initialize(focusable);
	}
	public FotoFrameView(Context context) {
		super(context);
		initialize(false);
	}

	private void initialize(AttributeSet attrs) {
		TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.FotoFrame);

		boolean focusable = a.getBoolean(R.styleable.FotoFrame_focusable, false);
		// Size and height attributes are dp values, and 0 means unset, so the default width stays.
		int size = a.getInteger(R.styleable.FotoFrame_size, 0);
		int height = a.getInteger(R.styleable.FotoFrame_frameHeight, 0);
		String sourceString = a.getString(R.styleable.FotoFrame_source);
		
		this.initialize(focusable);
		
		if(size > 0) this.setWidth((int)Util.convertDpToPixel(this.getContext(), size));

		if(height > 0) this.setHeight((int)Util.convertDpToPixel(this.getContext(), height));
		
		if(sourceString != null && sourceString.length() > 0) {
			// Only the last path segment of the source is handed to Util.getBitmapFromPath.
			String imgPath = Uri.parse(sourceString) .getLastPathSegment();
			Bitmap bitmap = Util.getBitmapFromPath(this.getContext(), imgPath);
			this.setImage(bitmap);
		}

		a.recycle();
	}
	private void initialize(boolean focusable) {
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		LayoutInflater inflater = (LayoutInflater)(this.getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.frame = inflater.inflate(R.layout.image_frame, null);
		this.image = (ImageView)this.frame.findViewById(R.id.frameImage);

		this.image.setFocusable(focusable);

		this.addView(this.frame);

		// Default width of Util.convertDpToPixel(40), set only after frame and image exist,
		// because setInvalidate reads both.
		this.setWidth((int)Util.convertDpToPixel(this.getContext(), 40));
	}
	public void setWidth(int w) {
		this.imgSize = w;
		this.setInvalidate();
	}
	public void setHeight(int h) {
		this.imgHeight = h;
		this.setInvalidate();
	}
	public void setInvalidate() {
		// Any exception, such as division by a bitmap dimension of 0, ends the resize silently.
		try {
			int width = this.imgSize;
			int height = this.imgSize;
			
			if(this.imgHeight > 0) {
				height = this.imgHeight;
			}
			
			if(this.imageBitmap != null) {
				if(this.imgHeight > 0) {
					// Example: a 200x100 bitmap with imgHeight 60 gives a width of 200*60/100 =
					// 120. With no imgHeight and imgSize 40, the height is 100*40/200 = 20.
					width = (this.imageBitmap.getWidth() * height) / this.imageBitmap.getHeight();
				} else {
					height = (this.imageBitmap.getHeight() * width) / this.imageBitmap.getWidth();
				}
			}
					
			this.image.getLayoutParams().height = height;
			this.image.getLayoutParams().width = width;

			View shadow = this.frame.findViewById(R.id.frameShadow);
			// Shadow height is a tenth of the image width, so an image 40 px wide gives 4 px.
			shadow.getLayoutParams().height = (int)(width * 0.1);
			this.invalidate();
		} catch(Exception e) { }
	}
	public ImageView getImageView() {
		return this.image;
	}
	public void setImage(int id) {
		BitmapFactory.Options bo = new BitmapFactory.Options();
		bo.inPurgeable = true;
		Bitmap icon = BitmapFactory.decodeResource(this.getContext().getResources(), id, bo);

		this.setImage(icon);
	}
	public void setImage(String urlImage) {
		if(urlImage != null && urlImage.length() > 0) {
			// Only addresses starting with http start a download; the null passed afterward is
			// ignored by setImage(Bitmap).
			if(urlImage.startsWith("http")) {
				new Util.getImageFromWeb(this.getContext(), urlImage, 26 * 10, 26 * 10) {
					@Override
					protected void onResult(Bitmap bitmap) {
						FotoFrameView.this.setImage(bitmap);
					}
				};
			}
		}

		Bitmap icon = null;
		
		this.setImage(icon);
	}
	public void setImage(Bitmap bitmap) {
		if(bitmap != null) {
			try {
				// The previous bitmap is recycled before it is replaced, so the view owns each
				// bitmap passed in and callers must not draw a replaced one again; null input
				// keeps the current image.
				if(this.imageBitmap != null) this.imageBitmap.recycle();
				
				this.imageBitmap = bitmap;

				this.image.setImageBitmap(bitmap);
				this.image.invalidate();

				this.setInvalidate();
			} catch(Exception e) { }
		}
	}
	public void setOnClick(View.OnClickListener listener){
		this.image.setClickable(true);
		this.image.setOnClickListener(listener);
	}
}
