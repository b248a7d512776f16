package ralnedor.Infobunda;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import ralnedor.Infobunda.club.adapters.BlogAdapter;
import ralnedor.Infobunda.club.data.Blog_data;
import ralnedor.Infobunda.club.data.Getblog;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.custom.activity.InfoListActivity;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.support.BaseScreen;

import java.util.Vector;

import elvolia.lib.uicomponents.LibDialog;

/**
 * Paged blog list. An int "mostviewed" in the "bundle" extra picks the sort: 1 for most viewed,
 * anything else for newest.
 */
public class BlogUi extends InfoListActivity implements Appconfig
{

	/**
	 * Static, so a launch without a "bundle" extra reuses the last bundle stored by any BlogUi
	 * instance.
	 */
	private static Bundle data = null;
	private BlogUi me;
	private BlogAdapter adapt;
	private ImageButton next, previous;
	private SupportClass _support;
	private TextView page;
	private Getblog getblog;
	private Vector<Blog_data> items = new Vector<Blog_data>();
	private boolean mostviewed = false;
	private String extra_url = "";
	private int total = 0;
	private int limit = 15;
	/**
	 * Zero-based page index, not a row offset. The label shows start + 1.
	 */
	private int start = 0;
	private int totalPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		me = this;
		_support = new SupportClass(me);
		setContentView(R.layout.bloglist);
		BaseScreen.setUpBanner(me);

		try
		{
			Bundle params = getIntent().getExtras();
			if (params != null)
				data = params.getBundle("bundle");
		} catch (Exception ex)
		{
		}

		if (data != null)
		{
			// Any value other than 1 keeps the newest-first order. This includes a missing key,
			// which getInt reads as 0.
			if (data.getInt("mostviewed") == 1)
				mostviewed = true;
			else if (data.getInt("mostviewed") == 0)
				mostviewed = false;
			else
				mostviewed = false;
		}

		next = (ImageButton) findViewById(R.id.next);
		previous = (ImageButton) findViewById(R.id.previous);
		page = (TextView) findViewById(R.id.pageDetail);

		Button _blg_terbaru = (Button) findViewById(R.id.blg_terbaru);
		Button _blg_kerap = (Button) findViewById(R.id.blg_kerap);

		if (mostviewed)
		{
			extra_url = "?sort=viewed";
			_blg_terbaru.setBackgroundResource(R.xml.tab_normal);
			_blg_kerap.setBackgroundResource(R.xml.tab_active);
		} else
		{
			_blg_terbaru.setBackgroundResource(R.xml.tab_active);
			_blg_kerap.setBackgroundResource(R.xml.tab_normal);
		}

		_blg_terbaru.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Each tab opens a new BlogUi rather than reloading this one, so every switch adds
				// a screen to the back stack.
				Intent blog = new Intent(me, BlogUi.class);
				Bundle bdl = new Bundle();
				bdl.putInt("mostviewed", 0);
				blog.putExtra("bundle", bdl);
				startActivity(blog);
			}
		});

		_blg_kerap.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent blog = new Intent(me, BlogUi.class);
				Bundle bdl = new Bundle();
				bdl.putInt("mostviewed", 1);
				blog.putExtra("bundle", bdl);
				startActivity(blog);
			}
		});

		Button _buat = (Button) findViewById(R.id.btn_buat);

		_buat.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(me, Blogpost.class);
				startActivity(intent);

			}
		});

		next.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View src)
			{

				// next is visible only while start + 1 < totalPage, so start stays below
				// totalPage.
				start++;
				pageReload();

			}
		});

		previous.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View src)
			{

				start--;
				pageReload();

			}
		});

		pageReload();
	}

	private void pageReload()
	{
		// The pager stays hidden until a fetch succeeds. On failure it remains hidden.
		next.setVisibility(View.GONE);
		previous.setVisibility(View.GONE);
		page.setVisibility(View.GONE);

		LibDialog.loading(this);

		items.removeAllElements();

		Thread dia = new Thread(new Runnable()
		{
			public void run()
			{
				// Getblog is built on the worker thread. Its results are read only inside
				// runOnUiThread.
				getblog = new Getblog(extra_url, start, limit);
				BlogUi.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (getblog.connect)
						{
							page.setVisibility(View.VISIBLE);
							total = getblog.getTotal();
							// Example: total 31, limit 15 gives ceil(2.07) = 3 pages. A total of 0
							// gives 0 pages and the label "Page 1/0".
							totalPage = (int) Math.ceil((double) total / limit);
							if ((start + 1) < totalPage)
								next.setVisibility(View.VISIBLE);
							if (start > 0)
								previous.setVisibility(View.VISIBLE);
							page.setText("Page " + String.valueOf(start + 1) + "/" + String.valueOf(totalPage));

							// items is swapped for the fetched Vector so list positions match the
							// adapter.
							items = getblog.blog;
							adapt = new BlogAdapter(me, items);
							setListAdapter(adapt);
						} else
						{
							LibDialog.inform("No internet connection", me);
						}

						LibDialog.loadingOff();
					}
				});
			}
		});
		dia.start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Intent intent = new Intent(me, BlogDetail.class);
		Bundle p = new Bundle();
		// position indexes items, the same Vector that was handed to the adapter.
		p.putString("id", String.valueOf(items.elementAt(position).id));

		intent.putExtra("bundle", p);
		startActivity(intent);
	}

}
