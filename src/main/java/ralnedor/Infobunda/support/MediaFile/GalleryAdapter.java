/*
 * Shows device pictures as a grid of center-cropped, 100dp-high ImageViews filled by the given
 * ImageLoader. addAll replaces the list, and in multiple-pick mode the selected items are tinted.
 */
package ralnedor.Infobunda.support.MediaFile;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ralnedor.Infobunda.support.Util;

import java.util.ArrayList;

/*
 * The grid of the pictures on the device (through Universal Image Loader); in multiple pick the chosen ones are tinted.
 */
public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader imageLoader;
	private ArrayList<CustomGallery> data = new ArrayList<CustomGallery>();
	private boolean multiplePick = false;

	public GalleryAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}
	@Override
	public CustomGallery getItem(int position) {
		return this.data.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setMultiplePick(boolean multiplePick) {
		// No refresh is triggered; the mode takes effect as rows are next drawn.
		this.multiplePick = multiplePick;
	}
	/**
	 * Replaces rather than appends: the old items are cleared first.
	 */
	public void addAll(ArrayList<CustomGallery> files) {
		this.data.clear();
		this.data.addAll(files);
		this.notifyDataSetChanged();
	}
	public void clear() {
		this.data.clear();
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are, so the tint must be set or cleared for every row
		// below.
		ImageView image = (ImageView)convertView;
		if(image == null) {
			image = new ImageView(this.context);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)Util.convertDpToPixel(this.context, 100)));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		CustomGallery item = this.getItem(position);

		// argb(96, 0, 0, 255) lays a translucent blue over the picture.
		if(this.multiplePick && item.isSeleted) image.setColorFilter(Color.argb(96, 0, 0, 255));
		else image.clearColorFilter();
		this.imageLoader.displayImage("file://" + item.sdcardPath, image);
		return image;
	}
}
