/*
 * Lists the photo albums of a user or group, fetched as XML from the portal API. onCreated reads
 * the album owner and group from the launching intent and decides whether to offer album creation.
 * It then calls pageReload, which sends the request on a worker thread. The getAlbum_ex parser
 * fills the shared album vector through the fd and initem fields while it is being constructed,
 * and drawAlbum then renders the list on the UI thread. onCreates, getAlbum and fetchAlbum form a
 * second path over the same parser that renders into the imagealbum layout and opens AlbumDetail
 * instead of ImageGallery.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ralnedor.Infobunda.club.data.Album_data;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.MenuGroups;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.uicomponents.LibDialog;

public class ImageAlbum extends BaseScreen{
	/**
	 * Holds the most recently created instance; click listeners and download callbacks use it as
	 * their Context.
	 */
	public static ImageAlbum me = null;
	private static String urlTarget = "http://www.mobileportal.example/api/";

	/**
	 * Filled by getAlbum_ex while it parses on a worker thread, and read on the UI thread only
	 * after the parser constructor has returned, so the drawing code sees the finished list.
	 */
	public  Vector<Album_data> album = new Vector<Album_data>();
	/**
	 * The record being built and the flag saying one is open, shared with the parser callbacks:
	 * the first value starts a record and closeitem appends it.
	 */
	public  Album_data fd = null;
	private boolean initem = false;
	private	int albumId = 0, GroupID = 0;
	private boolean isJoinedGroup = false;
    private SupportClass _support; 
	private static Bundle data = null;
	private String prf_id;
	private Thread dia;
	private getAlbum_ex xml;
	@Override
	public Activity onCreated() {
		Bundle extras = null, ar = null;
		me = this;
		setBackground(R.drawable.bg_hamil);
		addContentView(R.layout.new_ring_binder);
		View titleBox = findContentViewById(R.id.binderTitleBox);
	    TextView title = (TextView)titleBox.findViewById(R.id.binderTitle);
	    Button button = (Button)titleBox.findViewById(R.id.binderButton);
	   	titleBox.setVisibility(View.VISIBLE);
	   	title.setText("Album");

		
		 try { 
			 	// A nested "bundle" extra, when present, supplies albumid; each lookup sits in its
			 	// own empty catch, so missing extras just leave the fields at 0 and false.
			 	ar = getIntent().getExtras().getBundle("bundle");
		    } catch (Exception e) { }

	    try {
	    	 	extras = getIntent().getExtras();
	    	 	GroupID = extras.getInt("GroupID");
	    	 	isJoinedGroup = extras.getBoolean("isJoinedGroup");
	    } catch (Exception e) {}
		 
		 try { 
			    if(ar!= null) {
			    	albumId = ar.getInt("albumid");
			    } else {
			    	albumId = getIntent().getExtras().getInt("albumid");
			    }
		    } catch (Exception e) {}
		 
		 	// Creation is offered when albumId equals the signed-in user's id or when the user has
		 	// joined the group; for example GroupID 7 with isJoinedGroup true shows the button
		 	// even if albumId is 0.
		 	if(albumId == Global.userID || (GroupID > 0 && isJoinedGroup)) {
		 		button.setVisibility(View.VISIBLE);
		 		button.setText("Buat Album Baru");
		 		button.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(me, NewAlbum.class);
						intent.putExtra("userid",albumId);
						intent.putExtra("GroupID",GroupID);
						intent.putExtra("isJoinedGroup",isJoinedGroup);
						me.startActivity(intent);
					}
				});
		 	}
		 	
			  // With neither an owner id nor a group id, e.g. albumId 0 and GroupID 0, there is
			  // nothing to request, so an alert is shown and null is returned instead of the
			  // activity.
			  if(albumId <= 0 && GroupID <= 0) {
				  DialogWindow.Alert(me, "No album found.");
				  return null;
			  } else 
				  pageReload();
		return this;
	}
	
	public void pageReload() {
		// Cleared first because the parser only appends, so a reload would otherwise list every
		// album twice.
		album.removeAllElements();

		final ViewGroup vGroup = (ViewGroup)this.findContentViewById(R.id.content_menu);
		vGroup.removeAllViews();
		Util.Loading(me, vGroup, "Silahkan tunggu");
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				  StringBuffer sb = new StringBuffer();
				  sb.append(urlTarget).append("getalbum.php?");
				  // A group id takes precedence: GroupID 12 requests groupid=12 and albumId is
				  // ignored; otherwise prf_id carries albumId.
				  if(GroupID > 0)
					  sb.append("groupid=").append(String.valueOf(GroupID));
				  else sb.append("prf_id=").append(String.valueOf(albumId));
				  
				  Util.Log("Request",sb.toString());
				  // The constructor performs the whole download and parse, which is why it runs
				  // off the UI thread; its connect flag is read afterwards.
				  xml = new getAlbum_ex(sb.toString());
				  runOnUiThread(new Runnable() {
					@Override
					public void run() {
						 try {
							// Rendering is posted back to the UI thread because drawAlbum touches
							// views.
							if(xml.connect)
								drawAlbum();
							else 
								DialogWindow.Alert(me, getString(R.string.no_internet_connection));
						} catch (Exception e) {
							DialogWindow.Alert(me, "error "+e.getMessage());
						}
						
						if (!xml.connect) {
							DialogWindow.Alert(me, "Tidak terkoneksi dengan internet.");
						}
					}
				 });
			}
		}).start();
	}
		
	private void drawAlbum() {
		final ViewGroup vGroup = (ViewGroup)this.findContentViewById(R.id.content_menu);
		vGroup.removeAllViews();
		// An empty result shows a placeholder message instead of an empty menu.
		if(album.size() < 1) {
			Util.setEmptyInfo(vGroup, "Data Album masih kosong.");
		} else {
			MenuGroups menuGroups = new MenuGroups(this.activity, vGroup);
			vGroup.addView(menuGroups);
			
			for(int i=0;i<album.size();i++) {
				final Album_data item = album.elementAt(i);
				// Each item opens ImageGallery with the same owner and group extras plus the
				// tapped album's id.
				View menu = menuGroups.addItem(R.drawable.default_article, item.title, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(me, ImageGallery.class);
						intent.putExtra("userid",albumId);
						intent.putExtra("GroupID",GroupID);
						intent.putExtra("isJoinedGroup",isJoinedGroup);
						intent.putExtra("albumid", item.id);
						startActivity(intent);
					}
				});
				
				final ImageView icon = (ImageView)menu.findViewById(R.id.icon);
        		// Icons are forced to 90 dp square, about 270 px at 3x density, before any
        		// thumbnail arrives.
        		icon.getLayoutParams().width = (int) Util.convertDpToPixel(me, 90);
        		icon.getLayoutParams().height = (int) Util.convertDpToPixel(me, 90);

        		// Thumbnails are requested at width 200 and set when the download returns; an
        		// empty img_thumb keeps the default icon.
        		if(item.img_thumb.length() > 0) {
        			new Util.getImageFromWeb(me, "http://www.mobileportal.example/lib/imageresize.php?width=200&picture="+item.img_thumb) {
						@Override
						protected void onResult(Bitmap result) {
							icon.setImageBitmap(result);
							icon.invalidate();
						}};
        		}
			}
		}
	}

	/**
	 * Alternative setup using the imagealbum layout and LibDialog; it requests by prf_id only,
	 * through getAlbum.
	 */
	protected void onCreates(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagealbum);
		me = this;
		 _support = new SupportClass(me);
		 Bundle ar;
		 try { 
			    ar = getIntent().getExtras();
			    if(ar!= null) 
			    	data = ar.getBundle("bundle");
		    } catch (Exception e) {
		    	
		    }
	      getAlbum(prf_id);
	}
	
	/**
	 * Same worker-thread pattern as pageReload, but the loading dialog is turned off on the UI
	 * thread whether or not the fetch succeeded, and rows are drawn by fetchAlbum.
	 */
	private void getAlbum(final String prf_id) {
		LibDialog.loading(this);
		dia = new Thread(new Runnable() {	
			public void run() {
				  Util.Log("Send URL", urlTarget+"getalbum.php?prf_id="+prf_id);
				  xml = new getAlbum_ex(urlTarget+"getalbum.php?prf_id="+prf_id);
				  runOnUiThread(new Runnable() {
					public void run() {
						    try {
						    	if(xml.connect) {
									fetchAlbum();
						    	}
							} catch (Exception e) {
								LibDialog.inform("error "+e.getMessage(), me);
							}
							
							LibDialog.loadingOff();
							if (!xml.connect) {
								LibDialog.notconnected(me);
							}
					}
				 });
			}
		});
		dia.start();
	}
	
	private void fetchAlbum() {
		ViewGroup albumList = (ViewGroup)findViewById(R.id.album_list);
		// Each album becomes an inflated albumitem row showing its title and photo count, e.g.
		// total 4 reads "4 poto(s)".
		if(album.size() > 0) {
			for(int i=0;i<album.size();i++) {
				final Album_data item = album.elementAt(i);
				LayoutInflater inflater = (LayoutInflater) getSystemService
	  				(Context.LAYOUT_INFLATER_SERVICE);
				
				  View root = inflater.inflate(R.layout.albumitem, null);
				  TextView title = (TextView)root.findViewById(R.id.alb_title);
				  TextView total = (TextView)root.findViewById(R.id.alb_total);
				  final ImageView img_thumb = (ImageView)root.findViewById(R.id.alb_img_thumb);
		  
		  
				  albumList.addView(root);
				  title.setText(item.title);
				  total.setText(item.total+" poto(s)");
				  
				  if(item.img_thumb.length() > 0) {
					  // Thumbnail at width 300; an exception while setting the bitmap is swallowed
					  // so a late result cannot crash the list.
					  new Util.getImageFromWeb(me, "http://www.mobileportal.example/lib/imageresize.php?width=300&picture="+item.img_thumb) {
						@Override
						protected void onResult(Bitmap result) {
							try {
								img_thumb.setImageBitmap(result);
								img_thumb.invalidate();
							} catch (Exception e) {}
						}};
				  }
				  
				  root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// AlbumDetail receives the id and title wrapped in a nested "bundle"
						// extra, the same shape onCreated accepts for albumid.
						Intent intent = new Intent(me, AlbumDetail.class);
						Bundle p = new Bundle();
						p.putInt("albumid", item.id);
						p.putString("title", item.title);
						intent.putExtra("bundle", p);
						startActivity(intent);
					}});
			}
		}
	}



	/**
	 * Parses the API response inside its constructor; the overridden callbacks write into the
	 * enclosing activity's album, fd and initem fields.
	 */
	protected class getAlbum_ex extends getxml {
		public getAlbum_ex(String tostring) {
			realcompress = true;
			parse(tostring);
		}
		
		@Override
		protected void closeitem() { 
			// Only an open record is appended, so a close with no preceding value adds nothing.
			if(initem) {
				album.addElement(fd);
				initem = false;
			}
		}

		@Override
		protected void itemvalue(String key, String value) { 
				if(! initem) {
					// The first key of each record allocates a fresh Album_data; later keys fill
					// it until closeitem.
					initem = true; fd = new Album_data();
				}
				// id and total go through Integer.parseInt, so a non-numeric value throws
				// NumberFormatException out of this callback; keys not matched below are ignored.
				if(key.equals("id")) fd.id = Integer.parseInt(value);
				if(key.equals("userid")) fd.prf_id = value;
				if(key.equals("title")) {
					fd.title = value;
					Util.Log("title", value);
				}
				if(key.equals("made")) fd.made = value;
				if(key.equals("total")) fd.total = Integer.parseInt(value);
				if(key.equals("img_thumb")) fd.img_thumb = value;
		}

		@Override
		protected void optionvalue(String key, String value) { } };
}
