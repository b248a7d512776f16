/*
 * Lists a topic's posts from a shared Vector of Post_data, building each row from scratch. Text
 * fields and the HTML content with smileys are set at once. The avatar, attachment and optional
 * banner images are fetched asynchronously and filled in by their onResult callbacks. The owner
 * sets the public showbanner switch to put the first banner on row 0.
 */
package ralnedor.Infobunda.club.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.club.PostUi;
import ralnedor.Infobunda.club.data.Post_data;
import ralnedor.Infobunda.support.EmotIcons;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.Util;

import java.util.Vector;

/*
 * The posts of a topic: avatar, user, profession, date, text with smileys and the attached picture;
 * with showbanner the first row carries the app's banner.
 */
public class PostAdapter extends BaseAdapter {

	public boolean showbanner = false;
	private LayoutInflater mInflater;
	private Vector<Post_data> items;
	private PostUi me;

	public PostAdapter(PostUi me, Vector<Post_data> items) {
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
		final Post_data item = items.elementAt(position);
		// Each row is inflated anew, so every view starts from the layout's defaults; the
		// visibility logic below relies on this.
		convertView = mInflater.inflate(R.layout.post_item, null);
		final ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		final ImageView attachment = (ImageView) convertView.findViewById(R.id.attachment);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		TextView profesi = (TextView) convertView.findViewById(R.id.profesi);

		((TextView) convertView.findViewById(R.id.username)).setText(item.username);
		((TextView) convertView.findViewById(R.id.postedon)).setText(item.postedon);
		// The HTML is parsed first, then EmotIcons replaces smiley codes in the resulting text.
		content.setText(EmotIcons.getSmiledText(me, content, Html.fromHtml(item.content)));

		String[] bases = me.getResources().getStringArray(R.array.profesi);
		// profesi is a 1-based index into R.array.profesi, so profesi 2 shows bases[1]. A value of
		// 0 or beyond the array leaves the field as laid out. Value 6 with a non-empty
		// profesi_name shows that custom name instead.
		if (item.profesi > 0 && item.profesi <= bases.length) {
			profesi.setText(item.profesi == 6 && item.profesi_name.length() > 0 ? item.profesi_name : bases[item.profesi - 1]);
			profesi.setVisibility(View.VISIBLE);
		}

		// A non-empty fbimg wins over avatar; when both are empty, no image is requested.
		String picture = item.fbimg.length() > 0 ? item.fbimg : item.avatar;
		if (picture.length() > 0) new Util.getImageFromWeb(me, picture) {
			@Override
			protected void onResult(Bitmap bitmap) {
				avatar.setImageBitmap(bitmap);
			}
		};
		if (item.image.length() > 0) new Util.getImageFromWeb(me, item.image) {
			@Override
			protected void onResult(Bitmap bitmap) {
				attachment.setImageBitmap(bitmap);
				// The attachment becomes visible only once its bitmap has loaded.
				attachment.setVisibility(View.VISIBLE);
			}
		};

		// Only row 0 shows the first entry of Global.banners, and only when showbanner is set and
		// at least one banner is loaded. A click opens the banner's link only when the link is
		// non-empty.
		if (showbanner && position == 0 && Global.banners.size() > 0) {
			final Global.bannerData banner = Global.banners.elementAt(0);
			final ImageView bannerView = (ImageView) convertView.findViewById(R.id.banner);
			new Util.getImageFromWeb(me, banner.banner) {
				@Override
				protected void onResult(Bitmap bitmap) {
					bannerView.setImageBitmap(bitmap);
					bannerView.setVisibility(View.VISIBLE);
				}
			};
			if (banner.link.length() > 0) bannerView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					me.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.link)));
				}
			});
		}
		return convertView;
	}
}
