package ralnedor.Infobunda.support.views.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ralnedor.Infobunda.R;

import java.util.ArrayList;

/*
 * The covers of a CoverFlow, from encoded images (an image that failed to load shows the thumbnail).
 */
@SuppressWarnings("deprecation")
public class CoverFlowAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<byte[]> images;

	public CoverFlowAdapter(Context context, ArrayList<byte[]> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return this.images.size();
	}
	@Override
	public Object getItem(int position) {
		return this.images.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; every call builds a new view and decodes the bytes at full
		// size.
		ImageView image = new ImageView(this.context);
		byte[] bytes = this.images.get(position);

		// A null entry, or bytes that do not decode, show the thumbnail instead.
		Bitmap bitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
		if(bitmap != null) image.setImageBitmap(bitmap);
		else image.setImageResource(R.drawable.thumbnail);
		image.setLayoutParams(new android.widget.Gallery.LayoutParams(android.widget.Gallery.LayoutParams.WRAP_CONTENT, android.widget.Gallery.LayoutParams.WRAP_CONTENT));
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return image;
	}
}
