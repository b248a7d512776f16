/*
 * Shows the forum list: a loading view first, then a Getforum fetch on a background thread, then
 * one row per forum drawn on the UI thread. PageReload runs at creation and from the reload icon.
 * It either shows a no-connection alert or takes Getforum.forum and draws it. Each row shows the
 * title and description, a last-post date, a flame for hot forums, a post count on wide screens
 * and an icon loaded from the web. Tapping a row opens TopicUi for that forum.
 */
package ralnedor.Infobunda.club;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.club.data.Forum_data;
import ralnedor.Infobunda.club.data.Getforum;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.GifView;

import java.util.Vector;

public class ForumUi extends BaseScreen {
    private View binder;
    /**
     * After a successful load this refers to the same Vector object as Getforum.forum.
     */
    private Vector<Forum_data> data = new Vector<Forum_data>();

    @Override
    protected Activity onCreated() {

        removeNotifications(this);

        setBackground(R.drawable.bg_hamil);


        binder = addContentView(R.layout.new_ring_binder);

        View titleBox = findContentViewById(R.id.binderTitleBox);
        TextView title = (TextView) findContentViewById(R.id.binderTitle);

        titleBox.setVisibility(View.VISIBLE);
        title.setText("Forum");

        PageReload();

        return this;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        setIconReload(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageReload();
            }
        });
        return true;
    }


    private void PageReload() {
        int padding = (int) Util.convertDpToPixel(this, 7);
        ViewGroup content = (ViewGroup) binder.findViewById(R.id.content_menu);
        content.removeAllViews();
        content.setPadding(padding, padding, padding, padding);
        Util.Loading(this, content, "Silahkan Tunggu.");

        // Once data refers to Getforum.forum, clearing it here also empties that static list.
        data.removeAllElements();

        new Thread(new Runnable() {
            public void run() {
                // Building Getforum is the blocking step, so it runs off the UI thread; its
                // connect flag is read afterwards.
                final Getforum xml = new Getforum(ForumUi.this);

                // Views may only be changed on the UI thread, so the result is handled through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!xml.connect) {
                            DialogWindow.Alert(ForumUi.this, R.string.no_internet_connection);
                        } else {
                            data = Getforum.forum;
                            drawData();
                        }
                    }
                });
            }
        }).start();
    }

    private void drawData() {
        ViewGroup content = (ViewGroup) binder.findViewById(R.id.content_menu);
        content.removeAllViews();

        // An empty list shows a placeholder message instead of rows.
        if (data.size() < 1) {
            Util.setEmptyInfo(content, "Data Forum masih kosong.");
        } else {
            content.setPadding(0, 0, 0, 0);
            for (int i = 0; i < data.size(); i++) {
                final Forum_data item = data.elementAt(i);
                View root = inflater.inflate(R.layout.new_fetch_data, null);

                final ImageView avatar = (ImageView) root.findViewById(R.id.avatar);
                TextView title = (TextView) root.findViewById(R.id.title);
                TextView desc = (TextView) root.findViewById(R.id.desc);
                TextView when = (TextView) root.findViewById(R.id.when);

                ViewGroup itemContent = (ViewGroup) root.findViewById(R.id.itemContent);
                final View flameDate = inflater.inflate(R.layout.new_flame_date, null);
                GifView flame = (GifView) flameDate.findViewById(R.id.flame);
                TextView lastPost = (TextView) flameDate.findViewById(R.id.when);
                TextView posts = (TextView) flameDate.findViewById(R.id.posts);
                itemContent.addView(flameDate);

                // Screen width in pixels decides whether the post count is shown: above 470 it
                // becomes visible, otherwise the posts view keeps its inflated visibility.
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int y = size.y;

                when.setVisibility(View.GONE);
                avatar.setVisibility(View.VISIBLE);
                avatar.setImageResource(R.drawable.default_forum);

                if (item.postcount > 0) {
                    if ( width > 470) {
                        posts.setVisibility(View.VISIBLE);
                        posts.setText(String.valueOf(item.postcount) + " Post");
                    }
                }

                title.setText(item.title);
                desc.setText(item.description);
                // A when of 0 or less leaves the last-post text as inflated.
                if (item.when > 0) {
                    lastPost.setText("Last: " + Util.niceDate(item.when));
                }

                if (item.hot == 1) flame.setVisibility(View.VISIBLE);

                // Odd rows (i = 1, 3, ...) get the pink background, giving alternating stripes.
                if (i % 2 != 0) root.setBackgroundResource(R.xml.bg_fetch_pink);

                // The icon file name is the trimmed forum id plus .png, so an id of " 7" gives
                // 7.png. The default image stays in place if setting the bitmap fails, because
                // onResult ignores exceptions.
                new Util.getImageFromWeb(ForumUi.this.activity, "http://www.momforum.example/api/forumicons/" + item.id.trim() + ".png") {
                    @Override
                    protected void onResult(Bitmap bitmap) {
                        try {
                            avatar.setImageBitmap(bitmap);
                            avatar.invalidate();
                        } catch (Exception e) {
                        }
                    }
                };

                // A dashed divider goes before every row except the first.
                if (i > 0) {
                    ImageView line = new ImageView(this);
                    line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    line.setImageResource(R.drawable.dashed);
                    content.addView(line);
                }

                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ForumUi.this, TopicUi.class);
                        intent.putExtra("title", item.title);
                        // The forum id must parse as an integer for the click to open TopicUi.
                        intent.putExtra("forumid", Integer.parseInt(item.id));
                        startActivity(intent);
                    }
                });

                content.addView(root);
            }
        }
    }


}
