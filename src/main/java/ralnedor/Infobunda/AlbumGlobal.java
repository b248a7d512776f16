package ralnedor.Infobunda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.MenuGroups;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.uicomponents.LibDialog;

/**
 * Lists the newest or most-viewed album entries, chosen with a spinner, as menu items that open
 * ShowImage.
 */
public class AlbumGlobal extends BaseScreen {
	private static String urlTarget = "http://www.babyportal.example/api/";
	private SupportClass _support;
	private AlbumGlobal me;
	private Thread dia;
	private Bundle data;
	private Integer albumid = 0;
	private String title = null;
	private getAlbum_ex xml;
	private getAlbumViewed_ex xml2;

	public Vector<AlbumDetail_data> album = new Vector<AlbumDetail_data>();
	public AlbumDetail_data fd = null;
	private boolean initem = false;

	public Vector<AlbumDetail_data> album2 = new Vector<AlbumDetail_data>();
	public AlbumDetail_data fd2 = null;
	private boolean initem2 = false;

	private String extra_url = "newest";

	private boolean mostviewed;
	private  int option = 0;
	private volatile int loads = 0; // the latest onReload: an older download neither fills the album list nor draws it

	@Override
	public Activity onCreated() {
		me = this;

		setBackground(R.drawable.bg_hamil);
		addContentView(R.layout.new_album_option);
		Spinner opt = (Spinner) findContentViewById(R.id.album_option);
		opt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// option starts at 0, so a selection event for position 0 does not trigger a
				// second load after the one in onCreated.
				if(option != i){
					option = i;
					onReload();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		addContentView(R.layout.new_ring_binder);
		onReload();
		return me;

	}

	private void onReload(){
		// Each reload takes a new number. The worker and the UI callback both compare it with
		// loads and stop if a newer reload has started.
		final int load = ++loads;
		ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		// The old items are replaced by a loading placeholder until fetchAlbum redraws the list.
		Util.Loading(me, mainMenu, "Silahkan tunggu");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Option 0 requests "newest", and any other position requests "viewed".
				String URL = urlTarget + "albumdetail.php?method=" + (option == 0 ? "newest" : "viewed");
				Util.Log("Send URL", URL);
				// The check and the clear-and-fill happen under the lock, so a superseded worker
				// neither empties the vector nor replaces xml while a newer load is filling it.
				synchronized (album) {
					if (load != loads) return;
					album.removeAllElements();
					xml = new getAlbum_ex(URL);
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked again on the UI thread, because a newer reload may have started
						// after this parse finished.
						if (load != loads) return;
						try {
							if (xml.connect) {
								fetchAlbum();
							}
						} catch (Exception e) {
							DialogWindow.Alert(me,"error " + e.getMessage());
						}
						if (!xml.connect)
							DialogWindow.Alert(me,"Tidak terkoneksi dengan internet.");
					}
				});
			}
		}).start();

	}

	private void fetchAlbum()
	{
		ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);

		// The loading placeholder is removed only when at least one entry arrived. With an empty
		// result it stays on screen.
		if(album.size() > 0)
		{
			mainMenu.removeAllViews();

			MenuGroups menuGroups = new MenuGroups( activity, mainMenu );
			mainMenu.addView( menuGroups );

			for(int i=0; i<album.size(); i++) {
				final AlbumDetail_data item = album.elementAt(i);
				ImageView icon = (ImageView) menuGroups.addItem( R.drawable.default_article, item.title, new View.OnClickListener() {
					public void onClick(View v) {
						Intent alb = new Intent(me, ShowImage.class);
						Bundle bdl = new Bundle();
						// ShowImage gets the entry's id and path inside a "bundle" extra.
						bdl.putInt("img_id", item.id);
						bdl.putString("image", item.path);
						alb.putExtra("bundle", bdl);
						startActivity(alb);
					}
				} ).findViewById(R.id.icon);
				// The icon is fixed at 90dp square before its image arrives, so rows keep the same
				// size while loading.
				icon.getLayoutParams().width = (int)Util.convertDpToPixel(me, 90f);
				icon.getLayoutParams().height = (int)Util.convertDpToPixel(me, 90f);

				if(item.path.length() > 0) {
					// Thumbnails are requested at width 100 and only for a non-empty path.
					new Util.getImageFromWeb(me, "http://www.babyportal.example/lib/imageresize.php?width=100&picture="	+ item.path) {
						@Override
						protected void onResult(Bitmap bitmap)
						{
							icon.setImageBitmap(bitmap);
							icon.invalidate();
						}
					};
				}



			}
		}

	}

	protected void onCreatess(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.albumglobal);
		me = this;
		_support = new SupportClass(me);

		try {
			Bundle params = getIntent().getExtras();
			if (params != null)
				data = params.getBundle("bundle");
		} catch (Exception ex) {
		}

		if (data != null) {
			if (data.getInt("mostviewed") == 1) {
				mostviewed = true;
			} else if (data.getInt("mostviewed") == 0) {
				mostviewed = false;
			} else {
				mostviewed = false;
			}
		}

		Button _alb_terbaru = (Button) findViewById(R.id.alb_terbaru);
		Button _alb_kerap = (Button) findViewById(R.id.alb_kerap);

		if (mostviewed == true) {
			extra_url = "viewed";
			_alb_terbaru.setBackgroundResource(R.xml.tab_normal);
			_alb_kerap.setBackgroundResource(R.xml.tab_active);
		} else {
			_alb_terbaru.setBackgroundResource(R.xml.tab_active);
			_alb_kerap.setBackgroundResource(R.xml.tab_normal);
		}

		_alb_terbaru.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent album = new Intent(me, AlbumGlobal.class);
				Bundle bdl = new Bundle();
				bdl.putInt("mostviewed", 0);
				album.putExtra("bundle", bdl);
				startActivity(album);
			}
		});

		_alb_kerap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent album = new Intent(me, AlbumGlobal.class);
				Bundle bdl = new Bundle();
				bdl.putInt("mostviewed", 1);
				album.putExtra("bundle", bdl);
				startActivity(album);
			}
		});

		getAlbum();

	}

	private void getAlbum() {
		LibDialog.loading(this);
		dia = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("Send URL", urlTarget + "albumdetail.php?method="
						+ extra_url);
				xml = new getAlbum_ex(urlTarget + "albumdetail.php?method="
						+ extra_url);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (xml.connect) {
								fetchAlbumDetail();
							}
						} catch (Exception e) {
							LibDialog.inform("error " + e.getMessage(), me);
						}
						LibDialog.loadingOff();
						if (!xml.connect)
							LibDialog.notconnected(me);
					}
				});
			}
		});
		dia.start();
	}

	private void fetchAlbumDetail() {
		ViewGroup albumList = (ViewGroup) findViewById(R.id.album_list);

		if (album.size() > 0) {

			for (int i = 0; i < album.size(); i++) {

				final AlbumDetail_data item = album.elementAt(i);

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View root = inflater.inflate(R.layout.albumdetailitem, null);

				TextView desc = (TextView) root.findViewById(R.id.alb_total);
				final ImageView img_thumb = (ImageView) root
						.findViewById(R.id.img_detail);

				albumList.addView(root);

				desc.setText(item.description);
				if (item.path.length() > 0) {
					new Util.getImageFromWeb(me, "http://www.babyportal.example/lib/imageresize.php?width=300&picture="
							+ item.path) {
						@Override
						protected void onResult(Bitmap bitmap) {
							try {
								img_thumb.setImageBitmap(bitmap);
								img_thumb.invalidate();
							} catch (Exception e) {
							}
						}
					};
				}

				root.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent alb = new Intent(me, ShowImage.class);
						Bundle bdl = new Bundle();
						bdl.putInt("img_id", item.id);
						alb.putExtra("bundle", bdl);
						startActivity(alb);
					}
				});
			}
		}
	}

	private void getAlbumViewed() {
		LibDialog.loading(this);
		dia = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("Send URL", urlTarget + "albumdetail.php?method=viewed");
				xml2 = new getAlbumViewed_ex(urlTarget + "albumdetail.php?method=viewed");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							boolean connect = xml2.connect;
						} catch (Exception e) {
							LibDialog.inform("error " + e.getMessage(), me);
						}
						LibDialog.loadingOff();
						if (!xml2.connect)
							LibDialog.notconnected(me);
					}
				});
			}
		});
		dia.start();
	}

	protected class getAlbumViewed_ex extends getxml {
		public getAlbumViewed_ex(String url) {
			realcompress = true;
			parse(url);
		}

		@Override
		protected void itemvalue(String str, String value) {
			if (!initem2) {
				initem2 = true;
				fd2 = new AlbumDetail_data();
			}
			if (str.equals("id"))
				fd2.id = Integer.parseInt(value);
			if (str.equals("title"))
				fd2.title = value;
			if (str.equals("album"))
				fd2.album = value;
			if (str.equals("description"))
				fd2.description = value;
			if (str.equals("path"))
				fd2.path = value;
		}

		@Override
		protected void optionvalue(String str, String value) {

		}

		@Override
		protected void closeitem() {
			if (initem2) {
				album2.addElement(fd2);
				initem2 = false;
			}
		}
	}

	// ============================================= fetch xml
	protected class getAlbum_ex extends getxml {
		/**
		 * Parses inside the constructor and appends to album. onReload empties album just before,
		 * under the same lock.
		 */
		public getAlbum_ex(String url) {
			realcompress = true;
			parse(url);
		}

		@Override
		protected void itemvalue(String str, String value) {
			// The first field of an item creates a new record. Unknown names are ignored, and a
			// non-numeric id throws NumberFormatException.
			if (!initem) {
				initem = true;
				fd = new AlbumDetail_data();
			}

			if (str.equals("id"))
				fd.id = Integer.parseInt(value);
			if (str.equals("title"))
				fd.title = value;
			if (str.equals("album"))
				fd.album = value;
			if (str.equals("description"))
				fd.description = value;
			if (str.equals("path"))
				fd.path = value;

		}

		@Override
		protected void optionvalue(String str, String value) {

		}

		@Override
		protected void closeitem() {
			// Only an item that received at least one field is added. The flag reset makes the
			// next field start a new record.
			if (initem) {
				album.addElement(fd);
				initem = false;
			}
		}
	}
	// ============================================= end of fetch

}
