/*
 * Shows one page of GeneralList items in a list and passes a tapped item to the subclass's
 * clicked. onCreate reads the listid and listtitle extras and calls setlayout, then setupstuff. It
 * then starts a background thread that builds a URL with makeurl, fetches and parses it with
 * GetGeneralList, and copies the items into parallel arrays with setdata. On the UI thread it
 * updates the page label and installs a fresh EfficientAdapter. The back and next buttons shift
 * curstart by nrarts and call refresh, which repeats the same load.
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

public abstract class ShowGeneralListSherlock extends TrackedListActivity
{
    /**
     * Applied in onCreate before super.onCreate, so a new value only affects activities created
     * afterwards.
     */
    public static int THEME = android.R.style.Theme_Holo_Light;
    /**
     * Set in onCreate to the most recently created instance of any subclass.
     */
    static ShowGeneralListSherlock me = null;

    public ListActivity la;

    /**
     * setdata rebuilds title, data and image together, so index i in each refers to the same item.
     */
    public String[] title, id, lastpost;
    public GeneralList[] data;
    private String[] image;

    /**
     * Row backgrounds: even positions get listback2 and odd positions get listback1.
     */
    int listback1 = Color.parseColor("#fef0f5");
    int listback2 = Color.WHITE;

    /**
     * Base address used by makeurl; it must be set by setupstuff at the latest, because the first
     * load starts right after setupstuff returns.
     */
    protected String starturl = "";

    protected String logourl = "http://newsportal.example";

    /**
     * Set to true once any load parses successfully and never set back to false here, so the
     * not-connected dialog stops appearing after the first success.
     */
    private boolean canremember = false;

    private Vector<GeneralList> myItems;
    private Bundle params;

    private int curpage = 1;
    /**
     * Offset of the first item requested; it is moved by nrarts (the page size) and clamped
     * against maxart, the total item count reported by the server.
     */
    public int curstart = 0;
    private int maxart = 20;
    public int nrarts = 30;

    protected String cattitle;
    private Thread loaderThread = null;
    private int catid;
    private int gopos = -1;// position that is clicked automatically after the list has loaded

    private TextView page = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate and setlayout so the content view inflates with
        // it.
        this.setTheme(THEME);
        super.onCreate(savedInstanceState);

        ImageUtils.emptyimgcache(false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        cattitle = "";

        me = this;
        catid = 0;
        // Without extras, getExtras returns null and the resulting exception is swallowed, leaving
        // catid at 0 and cattitle empty.
        try
        {
            params = getIntent().getExtras();
            catid = params.getInt("listid");

            cattitle = params.getString("listtitle");
            if (cattitle == null) cattitle = "";
        } catch (Exception e)
        {

        }

        // The layout comes first so that setupstuff and the findViewById calls below can reach its
        // views.
        setlayout();

        setupstuff();

        TextView t = (TextView) findViewById(R.id.listtopbartext);
        t.setText(cattitle);

        la = this;

        try
        {
            // event tracking
            EasyTrackerCompat.trackEvent(this, "showgenerallist", cattitle, "list", 1);
        } catch (Exception e)
        {

        }

        LibDialog.loading(this);

        // Fetching and parsing run on this thread and write maxart, myItems, canremember and the
        // arrays; only then is the view work posted to the UI thread.
        loaderThread = new Thread(new Runnable()
        {
            public void run()
            {
                String url = makeurl();

                GetGeneralList gt = new GetGeneralList(url);

                maxart = gt.maxitems;
                myItems = gt.f;
                if (gt.connect) canremember = true;

                setdata();

                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        try
                        {
                            setpages();
                            LibDialog.loadingOff();

                            setListAdapter(new EfficientAdapter(la));

                            if (gopos >= 0)
                            {
                                // Replays a click automatically; views are passed as null because
                                // onListItemClick only uses the position.
                                onListItemClick(null, null, gopos, 0);
                                gopos = -1;
                            }

                        } catch (Exception e)
                        {

                        }
                        // Kept outside the try so the dialog still shows when building the adapter
                        // fails.
                        if (!canremember)
                        {

                            LibDialog.notconnected(la);
                        }
                    }
                });

            }
        });
        loaderThread.start();

        try
        {
            // Both buttons are set up in one try, so if btn_back is missing from the layout the
            // resulting exception also leaves btn_next without a listener.
            _back = (ImageView) findViewById(R.id.btn_back);
            _back.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Going back: with nrarts 30, curstart 70 becomes 40, and 20 becomes -10,
                    // which is clamped to 0.
                    if (curstart > 0)
                    {
                        curstart = curstart - nrarts;
                        if (curstart < 0) curstart = 0;

                        refresh();

                    }
                }
            });

            _next = (ImageView) findViewById(R.id.btn_next);
            _next.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // With maxart 100 and nrarts 30: 60 becomes 90, and 90 becomes 120, which
                    // exceeds 100 and is reset to 70. With maxart 20, 0 becomes 30, then -10, then
                    // 0.
                    curstart = curstart + nrarts;
                    if (curstart > maxart) curstart = maxart - nrarts;
                    if (curstart < 0) curstart = 0;
                    refresh();

                }
            });
        } catch (Exception e)
        {
        }
    }

    private ImageView _back, _next;

    /**
     * Example: starturl "list?x=1", catid 5, curstart 30 gives "list?x=1&catid=5&start=30&nr=30".
     */
    private String makeurl()
    {
        String urlext;
        // Only a '?' after the first character counts, so a leading '?' still gets a second '?'
        // appended.
        if (starturl.indexOf('?') > 0) urlext = "&";
        else
            urlext = "?";

        String url = starturl + urlext + "catid=" + String.valueOf(catid) + "&start=" + String.valueOf(curstart) + "&nr="
                + String.valueOf(nrarts);

        return url;
    }

    @Override
    protected void onDestroy()
    {
        ImageUtils.emptyimgcache(false);
        // Closes the loading dialog in case the activity ends while a load is still running.
        LibDialog.loadingOff();
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        try
        {
            // event tracking
            EasyTrackerCompat.trackEvent(this, "generallist", cattitle, data[position].title, 1);
        } catch (Exception e)
        {

        }
        // data must already be filled by setdata, since position indexes into it directly.
        clicked(data[position]);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Reloads using the current curstart; each call starts a new thread and replaces the adapter
     * when that thread finishes.
     */
    public void refresh()
    {
        LibDialog.loading(this);

        loaderThread = new Thread(new Runnable()
        {
            public void run()
            {
                String url = makeurl();

                GetGeneralList gt = new GetGeneralList(url);
                maxart = gt.maxitems;
                myItems = gt.f;
                if (gt.connect) canremember = true;

                setdata();

                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        try
                        {
                            setpages();
                            LibDialog.loadingOff();

                            setListAdapter(new EfficientAdapter(la));

                            if (gopos >= 0)
                            {
                                onListItemClick(null, null, gopos, 0);
                                gopos = -1;
                            }

                        } catch (Exception e)
                        {

                        }

                        if (!canremember)
                        {

                            LibDialog.notconnected(la);
                        }
                    }
                });

            }
        });
        loaderThread.start();

    }

    /**
     * A failed fetch still leaves GetGeneralList with an empty Vector, so the arrays become length
     * zero and the list shows no rows.
     */
    private void setdata()
    {

        try
        {
            int nr = myItems.size();

            data = new GeneralList[nr];
            title = new String[nr];
            image = new String[nr];

            for (int i = 0; i < nr; i++)
            {
                GeneralList t = myItems.elementAt(i);
                title[i] = t.title;
                image[i] = t.image;
                data[i] = t;
            }

        } catch (Exception e)
        {

        }
    }

    /**
     * Example with maxart 100 and nrarts 30: pages = 3 + 1 = 4. At curstart 70, curpage = 2 + 1 =
     * 3, but the ratio 2.33 exceeds 2, so the label shows "page 4 / 4". At curstart 60 the label
     * stays at page 3.
     */
    private void setpages()
    {
        try
        {

            page = (TextView) findViewById(R.id.page);

            int pages = (int) (maxart / nrarts) + 1;
            curpage = (int) (curstart / nrarts) + 1;

            float ratio = (float) (curstart) / nrarts;

            if (ratio > curpage - 1) curpage++;

            if (curstart < 0) curstart = maxart - nrarts;

            page.setText("page " + curpage + " / " + pages);
        } catch (Exception e)
        {

        }

    }

    /**
     * Reads the activity's title and image arrays when each row is drawn; a new adapter is created
     * after every setdata, so getCount matches the arrays.
     */
    private class EfficientAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private Context mContext;

        public EfficientAdapter(Context context)
        {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        /*
         * The number of items in the list is determined by the number of titles in our array.
         * 
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount()
        {
            return title.length;
        }

        /*
         * Since the data comes from an array, just returning the index is sufficient to get at the data.
         * 
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position)
        {
            return position;
        }

        /*
         * Use the array index as a unique id.
         * 
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position)
        {
            return position;
        }

        /*
         * Make a view to hold each row. A new view is inflated for every row; convertView is not reused.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            try
            {
                int itemiv = getlistitem();
                convertView = mInflater.inflate(itemiv, null);

                // Creates a ViewHolder and store references to the two children views we want to bind data to.
                ViewHolder holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.image = (ImageView) convertView.findViewById(R.id.img);

                convertView.setTag(holder);

                // Position 0 gets listback2, position 1 gets listback1, and so on alternately.
                int nowcol = listback1;
                if (position % 2 == 0) nowcol = listback2;

                convertView.findViewById(R.id.generallistitemtop).setBackgroundColor(nowcol);

                holder.text.setText(title[position]);

                // GeneralList.image defaults to an empty string, so items with no image element
                // skip the image load.
                if (image[position].compareTo("") != 0) ImageUtils.setImage(mContext, image[position], holder.image);

            } catch (Exception e)
            {

            }

            return convertView;
        }

        class ViewHolder
        {
            TextView text;
            ImageView image;
        }

    }

    /**
     * Subclasses may override this; the layout must contain listtopbartext, page, btn_back and
     * btn_next.
     */
    protected void setlayout()
    {
        setContentView(R.layout.showgenerallist);
    }

    /**
     * The row layout returned here must contain the text, img and generallistitemtop ids that
     * getView looks up.
     */
    protected int getlistitem()
    {
        return R.layout.generallistitem;
    }

    /**
     * Called on the UI thread with the item at the tapped position.
     */
    protected abstract void clicked(GeneralList item);

    /**
     * Called once in onCreate, after the layout is set and before the first load starts.
     */
    protected abstract void setupstuff();

}
