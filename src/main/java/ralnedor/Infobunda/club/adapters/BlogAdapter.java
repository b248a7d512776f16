/*
 * Lists blogs from a shared Vector of Blog_data, one inflated row per item. Each row shows title,
 * description and last post, odd rows are striped, and avatars load asynchronously into the row.
 */
package ralnedor.Infobunda.club.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralnedor.Infobunda.BlogUi;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.club.data.Blog_data;
import ralnedor.Infobunda.support.Util;

import java.util.Vector;

/*
 * The blog list, in the forum's row: avatar, title, description and last post.
 */
public class BlogAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Vector<Blog_data> items;
	private BlogUi me;

	public BlogAdapter(BlogUi me, Vector<Blog_data> items) {
		mInflater = LayoutInflater.from(me);
		this.me = me;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.elementAt(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Blog_data item = items.elementAt(position);
		// A fresh row is inflated every time and convertView is ignored. So no background,
		// visibility or pending bitmap from a recycled row can carry into this one.
		convertView = mInflater.inflate(R.layout.new_fetch_data, null);
		final ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);

		((TextView) convertView.findViewById(R.id.title)).setText(item.title);
		((TextView) convertView.findViewById(R.id.desc)).setText(item.description);
		((TextView) convertView.findViewById(R.id.when)).setText(item.lastpost);
		// Positions 1, 3, 5 and so on get the pink background; even rows keep the layout's own
		// background.
		if (position % 2 != 0) convertView.setBackgroundResource(R.xml.bg_fetch_pink);

		// The avatar view is shown only for a non-empty URL; the bitmap arrives later through
		// onResult.
		if (item.blg_avatar != null && item.blg_avatar.length() > 0) {
			avatar.setVisibility(View.VISIBLE);
			new Util.getImageFromWeb(me, item.blg_avatar) {
				@Override
				protected void onResult(Bitmap bitmap) {
					avatar.setImageBitmap(bitmap);
				}
			};
		}
		return convertView;
	}
}
