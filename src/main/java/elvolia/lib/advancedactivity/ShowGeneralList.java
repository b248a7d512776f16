/*
 * Shows a paged list of items for the category id and title passed in the intent. Each load builds
 * a URL from starturl, catid, curstart and nrarts, and fetches it on a background thread. The
 * thread copies the results into parallel arrays through setdata, then updates the page label and
 * a fresh adapter on the UI thread. The back and next buttons move curstart by one page and call
 * refresh, which repeats the same load. Tapping a row hands that item to the subclass's clicked
 * method.
 */
package elvolia.lib.advancedactivity;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import elvolia.lib.R;
import elvolia.lib.baseactivity.TrackedListActivity;
import elvolia.lib.datadefinition.GeneralList;
import elvolia.lib.datatransport.GetGeneralList;
import elvolia.lib.uicomponents.LibDialog;
import elvolia.lib.util.EasyTrackerCompat;
import elvolia.lib.util.ImageUtils;

public abstract class ShowGeneralList extends TrackedListActivity {
	protected String cattitle;
	static ShowGeneralList me = null;

	public GeneralList[] data;
	public String[] title;
	private String[] image;
	public String[] lastpost;
	public String[] id;

	/**
	 * Row backgrounds alternate: even positions use listback2 (white) and odd positions use this
	 * pink.
	 */
	int listback1 = Color.parseColor("#fef0f5"); // pink
	int listback2 = Color.WHITE;

	/**
	 * Holds the last fetched items and is written on the worker thread; setdata turns it into the
	 * arrays the adapter reads.
	 */
	private Vector<GeneralList> myItems;

	public ListActivity la;

	protected String starturl = "";
	protected String logourl = "http://www.portal.example";
	private boolean canremember = false;
	private int catid;
	private Bundle params;
	private int curpage = 1;
	public int curstart = 0;
	/**
	 * Replaced after each fetch by the server's total item count, which is used for paging bounds
	 * and the page count.
	 */
	private int maxart = 20;
	public int nrarts = 30;
	private Thread dia = null;
	/**
	 * When set to zero or more, the row at this position is opened automatically after the next
	 * load, and the value is reset to -1.
	 */
	private int gopos = -1; // Go to this position
	private ImageView _back, _next;
	private TextView page = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		ImageUtils.emptyimgcache(false);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		cattitle = "";
		me = this;
		catid = 0;

		// Missing extras leave catid at 0 and the title empty, because the exception is swallowed.
		try {
			params = getIntent().getExtras();
			catid = params.getInt("listid");
			cattitle = params.getString("listtitle");
			if (cattitle == null)
				cattitle = "";
		} catch (Exception e) {
		}

		setlayout();
		setupstuff();

		TextView t = (TextView) findViewById(R.id.listtopbartext);
		t.setText(cattitle);

		la = this;

		try{
			EasyTrackerCompat.trackEvent(this, "showgenerallist", cattitle, "list", 1);
		} catch (Exception e) {
		}

		LibDialog.loading(this);

		dia = new Thread(new Runnable() {
			public void run() {
				String url = makeurl();

				GetGeneralList gt = new GetGeneralList(url);
				maxart = gt.maxitems;
				myItems = gt.f;

				// Only ever set to true, so the not-connected notice appears only while no fetch
				// has connected yet.
				if (gt.connect)
					canremember = true;
				setdata();
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							setpages();
							LibDialog.loadingOff();
							setListAdapter(new EfficientAdapter(la));
							if (gopos >= 0) {
								ShowGeneralList.this.onListItemClick(null, null, gopos, 0);
								gopos = -1;
							}
						} catch (Exception e) {
						}
						if (!canremember)
							LibDialog.notconnected(la);

					} // pubRun
				}); // runOnUI
			} // pubRun
		}); // dia
		dia.start();

		try {
			_back = (ImageView) findViewById(R.id.btn_back);
			_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Example with nrarts 30: going back from curstart 35 gives 5, and going back
					// again gives -25, which is clamped to 0.
					if (curstart > 0) {
						curstart = curstart - nrarts;
						if (curstart < 0)
							curstart = 0;
						refresh();
					}
				}
			});

			_next = (ImageView) findViewById(R.id.btn_next);
			_next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					curstart = curstart + nrarts;
					// Example with maxart 65 and nrarts 30: next from 30 gives 60 and is kept;
					// next from 60 gives 90, which exceeds 65 and becomes 35, so the last page
					// ends at the total.
					if (curstart > maxart) {
						curstart = maxart - nrarts;
					}
					if (curstart < 0)
						curstart = 0;
					refresh();
				}
			});
		} catch (Exception e) {

		}
	} // onCreate

	private String makeurl() {
		String urlext;
		// A '?' already in starturl means the parameters are appended with '&'. For example,
		// "…?a=1" with catid 4 and curstart 0 becomes "…?a=1&catid=4&start=0&nr=30".
		if (starturl.indexOf('?') > 0) {
			urlext = "&";
		} else {
			urlext = "?";
		}

		String url = starturl + urlext + "catid=" + String.valueOf(catid) + "&" + "start=" + String.valueOf(curstart) + "&" + "nr=" + String.valueOf(nrarts);
		return url;
	}

	@Override
	protected void onDestroy() {
		// Clears cached images and closes any loading dialog left open by a fetch still in
		// progress.
		ImageUtils.emptyimgcache(false);
		LibDialog.loadingOff();
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try{
			EasyTrackerCompat.trackEvent(this, "generallist", cattitle, data[position].title, 1);
		} catch (Exception e) {
		}

		// position indexes the data array filled by setdata; the automatic gopos call passes null
		// views and reaches this path too.
		clicked(data[position]);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void refresh() {
		LibDialog.loading(this);

		dia = new Thread(new Runnable() {
			public void run() {
				String url = makeurl();

				GetGeneralList gt = new GetGeneralList(url);
				maxart = gt.maxitems;
				myItems = gt.f;

				if (gt.connect)
					canremember = true;
				setdata();
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							setpages();
							LibDialog.loadingOff();
							setListAdapter(new EfficientAdapter(la));
							if (gopos >= 0) {
								ShowGeneralList.this.onListItemClick(null, null, gopos, 0);
								gopos = -1;
							}
						} catch (Exception e) {
						}
						if (!canremember)
							LibDialog.notconnected(la);

					} // pubRun
				}); // runOnUI
			} // pubRun
		}); // dia
		dia.start();
	} // refresh

	/**
	 * Runs on the worker thread. If myItems is null the exception is swallowed, and the arrays
	 * keep their earlier contents.
	 */
	private void setdata() {
		try {
			int nr = myItems.size();
			data = new GeneralList[nr];
			title = new String[nr];

			image = new String[nr];

			for (int i = 0; i < nr; i++) {
				GeneralList t = myItems.elementAt(i);
				title[i] = t.title;

				image[i] = t.image;

				data[i] = t;
			}

		} catch (Exception e) {
		}
	} // setdata

	private void setpages() {
		try {

			page = (TextView) findViewById(R.id.page);
			// Integer division plus one. With maxart 65 and nrarts 30 this gives 3 pages; an exact
			// multiple such as 60 also gives 3.
			int pages = maxart / nrarts + 1;

			curpage = curstart / nrarts + 1;
			float ratio = (float) curstart / (float) nrarts;
			// This handles an offset that is not a page multiple. curstart 35 gives 35/30+1 = 2,
			// but the ratio 1.17 > 1 raises it to page 3.
			if (ratio > curpage - 1)
				curpage++;

			if (curstart < 0)
				curstart = maxart - nrarts;
			page.setText("page " + curpage + " / " + pages);
		} catch (Exception e) {

		}
	} // setpages

	protected void setlayout() {
		setContentView(R.layout.showgenerallist);
	}

	protected int getlistitem() {
		return R.layout.generallistitem;
	}

	protected abstract void setupstuff();

	protected abstract void clicked(GeneralList o);

	// ==================== Adapters ====================
	private class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		public int getCount() {
			return title.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				int itemiv = getlistitem();
				// A new row is inflated on every call and convertView is not reused, so the
				// ViewHolder tag is set but never read.
				convertView = mInflater.inflate(itemiv, null);
				ViewHolder holder = new ViewHolder();

				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.image = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);

				int nowcol = listback1;
				if ((position % 2) == 0) {
					nowcol = listback2;
				}
				convertView.findViewById(R.id.generallistitemtop).setBackgroundColor(nowcol);

				holder.text.setText(title[position]);

				// An empty image string skips loading; a null one throws, and the catch returns
				// the row without an image.
				if (image[position].compareTo("") != 0) {
					ImageUtils.setImage(mContext, image[position], holder.image);
				}

			} catch (Exception e) {
			}

			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView image;
		}

	}
}
