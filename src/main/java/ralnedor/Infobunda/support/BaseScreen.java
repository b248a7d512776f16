package ralnedor.Infobunda.support;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SearchView;

import ralnedor.Infobunda.clubInfobunda;
import ralnedor.Infobunda.custom.activity.Menufuncs;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.search.SearchResultNice;
import ralnedor.Infobunda.support.MediaFile.Gallery;

import elvolia.lib.baseactivity.TrackedActivity;
import elvolia.lib.datatransport.httpget;
import elvolia.lib.uicomponents.LibDialog;

// base of the screens built in code: a scrolling column that addContentView fills, over a banner place
public abstract class BaseScreen extends TrackedActivity {
	/**
	 * The English month names. bulans below holds the Indonesian ones, indexed by Calendar.MONTH,
	 * where 0 is January.
	 */
	public static final String[] months = { "January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December" };
	public static final String[] bulans = { "Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli",
			"Agustus", "September", "Oktober", "November", "Desember" };
	/**
	 * This tag marks the banner slot, so setUpBanner and BannerInvisible can find it from the
	 * decor view, even in screens not built here.
	 */
	private static final String BANNER = "banner";

	public static boolean ingetbanners = false;

	protected Activity activity;
	protected LayoutInflater inflater;

	private LinearLayout root;
	private LinearLayout content;
	private Menu menu = null;

	// builds the screen; null when it could not be shown
	protected abstract Activity onCreated();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The identity is fetched only once and kept in Global.imei. Any failure here is
		// swallowed, so the screen still opens.
		try {
			if (Global.imei.length() < 1) Global.imei = Util.getidentity(this);
			// addnext gets the screen's class name plus ";". A name that would make it longer than
			// 255 characters leaves it empty instead.
			httpget.addnext = getLocalClassName() + ";";
			if (httpget.addnext.length() > 255) httpget.addnext = "";
			httpget.itsme = Global.imei;
		} catch (Exception g) {}
		super.onCreate(savedInstanceState);

		activity = this;
		inflater = getLayoutInflater();

		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.setFillViewport(true);
		content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) Util.convertDpToPixel(this, 7);
		content.setPadding(padding, padding, padding, padding);
		// -1 is MATCH_PARENT and -2 is WRAP_CONTENT. With fillViewport, short content still
		// stretches to the scroll's full height.
		scroll.addView(content, new FrameLayout.LayoutParams(-1, -2));
		// Height 0 with weight 1 gives the scroll all the height that the banner below leaves
		// free.
		root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1f));
		LinearLayout banner = new LinearLayout(this);
		banner.setTag(BANNER);
		root.addView(banner, new LinearLayout.LayoutParams(-1, -2));
		setContentView(root);
		// setUpBanner looks for the tagged slot, so it has to run after setContentView.
		setUpBanner(this);

		// This runs last, once content exists, so subclasses can add views to it. The returned
		// Activity is not used here.
		onCreated();
	}

	public View addContentView(int layout) {
		// Inflating with content as parent gives the view the right layout params. It is attached
		// only by addContentView(View).
		return addContentView(inflater.inflate(layout, content, false));
	}

	public View addContentView(View view) {
		content.addView(view);
		return view;
	}

	public View findContentViewById(int id) {
		return content.findViewById(id);
	}

	public void setBackground(int drawable) {
		root.setBackgroundResource(drawable);
	}

	public void setContentPadding(int left, int top, int right, int bottom) {
		content.setPadding(left, top, right, bottom);
	}

	public View.OnClickListener getListener(Class<?> target) {
		return getListener(target, null, false);
	}

	public View.OnClickListener getListener(Class<?> target, Bundle bundle) {
		return getListener(target, bundle, false);
	}

	// login: sign in first and hand on the member's own userid (unless the bundle names one)
	public View.OnClickListener getListener(final Class<?> target, final Bundle bundle, final boolean login) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if (!login) {
					start(target, bundle);
					return;
				}
				FBLogin.getinstance().getUID(activity, new FBLogin.Callback() {
					public void onResult(FBLogin fbLogin, String facebookId) {
						// A null id means there was no sign-in, and nothing is started.
						if (facebookId != null) {
							// A bundle given by the caller is changed in place. Once it holds a
							// userid, later clicks keep that value.
							Bundle b = bundle != null ? bundle : new Bundle();
							if (!b.containsKey("userid")) b.putInt("userid", Global.userID);
							start(target, b);
						}
					}
				});
			}
		};
	}

	private void start(Class<?> target, Bundle bundle) {
		Intent intent = new Intent(this, target);
		// The target reads its arguments from the extra "bundle", not from the intent's own
		// extras.
		if (bundle != null) intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	// picks a picture with the media gallery
	public void openGallery(byte[] current, final Util.OnFileSelected listener) {
		// The gallery is attached to content. Cancelling does nothing, so the listener is not
		// called in that case.
		new Gallery(this, content, Gallery.IMAGES, new Gallery.OnResultListener() {
			protected void OnResult(byte[] data, String fileName) {
				listener.fileSelected(data, fileName);
			}

			protected void OnCanceled() {}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.menu = menu;
		Menufuncs.setmenu(menu);
		// After Menufuncs.setmenu, the menu must hold item 99 with a SearchView as its action
		// view.
		SearchView searchView = (SearchView) menu.findItem(99).getActionView();
		searchView.setQueryHint("Kata Kunci");
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				// Typing alone starts nothing; only a submitted query searches.
				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				searchListenerOnText(query);
				return true;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Menufuncs.ItemSelected(item, this);
		return super.onOptionsItemSelected(item);
	}

	// the text searched with the menu's search box
	public void searchListenerOnText(String text) {
		// Fewer than 3 characters only shows an alert, and no search screen opens.
		if (text.length() < 3) DialogWindow.Alert(this, "Please type text on witch to search");
		else {
			Intent result = new Intent(this, SearchResultNice.class);
			result.putExtra("key", text);
			startActivity(result);
		}
	}

	// a reload icon in the action bar; call it in onCreateOptionsMenu
	public void setIconReload(View.OnClickListener listener) {
		ImageView icon = new ImageView(this);
		icon.setImageResource(android.R.drawable.ic_popup_sync);
		icon.setOnClickListener(listener);
		// Id 98 sits beside the search item 99. menu stays null until onCreateOptionsMenu has run,
		// which is why the call must come from there.
		menu.add(0, 98, 0, "Reload").setActionView(icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	// shows the banner for this screen (screen empty or the class name), fetching the banners first when needed
	public static void setUpBanner(final Activity a) {
		// With no banners yet, a background load starts unless one is flagged as running, and
		// nothing is shown this time.
		if (Global.banners.size() < 1) {
			if (!ingetbanners) new Thread(new BannerLoader(a)).start();
			return;
		}
		ViewGroup place = (ViewGroup) a.getWindow().getDecorView().findViewWithTag(BANNER);
		// A screen without the slot gets one: its single content child is moved into a vertical
		// column, with weight 1 keeping it above the new slot.
		if (place == null) {
			ViewGroup frame = (ViewGroup) a.findViewById(android.R.id.content);
			View screen = frame.getChildAt(0);
			frame.removeView(screen);
			LinearLayout column = new LinearLayout(a);
			column.setOrientation(LinearLayout.VERTICAL);
			column.addView(screen, new LinearLayout.LayoutParams(-1, 0, 1f));
			place = new LinearLayout(a);
			place.setTag(BANNER);
			column.addView(place, new LinearLayout.LayoutParams(-1, -2));
			frame.addView(column, new FrameLayout.LayoutParams(-1, -1));
		}
		// Clearing first means a repeated call replaces the banner instead of stacking a second
		// one.
		place.removeAllViews();
		for (final Global.bannerData item : Global.banners) {
			// An empty screen matches every screen. Otherwise it must equal the class's simple
			// name, ignoring case. Only the first match is shown.
			if (item.screen.length() > 0 && !item.screen.equalsIgnoreCase(a.getClass().getSimpleName())) continue;
			final ImageView image = new ImageView(a);
			image.setAdjustViewBounds(true);
			// A banner without a link is not clickable.
			if (item.link.length() > 0) image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
				}
			});
			place.addView(image, new LinearLayout.LayoutParams(-1, -2));
			// The image view is placed first; the bitmap arrives from the cache at once or later
			// from the web.
			new Util.getImageFromWeb(a, item.banner) {
				protected void onResult(Bitmap bitmap) {
					image.setImageBitmap(bitmap);
				}
			};
			break;
		}
	}

	public static void BannerInvisible(Activity a) {
		View place = a.getWindow().getDecorView().findViewWithTag(BANNER);
		if (place != null) place.setVisibility(View.GONE);
	}

	public static void removeNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public static void removeNotifications(Context context, int id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	public static void dismissAllDialog() {
		DialogWindow.DismissDialog();
		LibDialog.loadingOff();
	}

	// fetches the automatic groups into Global.groups and the plugins into Global.plugins, then redraws the club
	public static void updateGroups(final Activity a) {
		// new Global.getGroups() runs for its effect. Global.plugins is assigned and the club
		// redrawn on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				new Global.getGroups();
				final Global.getBanners plugins = new Global.getBanners(true, a);
				a.runOnUiThread(new Runnable() {
					public void run() {
						Global.plugins = plugins.getData();
						if (clubInfobunda.me != null) clubInfobunda.me.drawContent();
					}
				});
			}
		}).start();
	}
}
