/*
 * Shows the photos of one album in a cover-flow strip, with a large preview and a caption above
 * it. onCreate reads the album, owner and group ids from the intent and calls pageReload, which
 * resets the screen, shows a spinner and runs RequestImageGallery on a worker thread. Back on the
 * UI thread the parsed items replace data. fetchImageAlbum then either offers an upload or
 * finishes when the album is empty, or downloads a thumbnail and a preview for every item on a
 * second worker thread before building the CoverFlow. The thumbnails and previews lists stay
 * index-aligned with data, so a selected position maps to all three.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.data.GalleryItems;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.GifView;
import ralnedor.Infobunda.support.views.coverflow.CoverAdapterView;
import ralnedor.Infobunda.support.views.coverflow.CoverFlow;
import ralnedor.Infobunda.support.views.coverflow.CoverFlowAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class ImageGallery extends Activity implements Appconfig {	
	private ImageGallery me;
	private int albumId = 0;
	/**
	 * Parsed items; thumbnails and previews hold the downloaded image bytes at the same indexes.
	 */
	private Vector<GalleryItems> data = new Vector<GalleryItems>();
	  private ArrayList<byte[]> thumbnails;
	  private ArrayList<byte[]> previews;
	private int UserID = 0, GroupID = 0;
	private boolean isJoinedGroup = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // Theme is set before super.onCreate so it applies to the window.
		 setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.new_album);
		 me = this;
		 Bundle ar;
		 try { 
			    ar = getIntent().getExtras();
			    if(ar!= null) {
			    	// Missing extras leave every field at 0 or false; albumId 0 then stops at the
			    	// alert below.
			    	albumId = ar.getInt("albumid");
			    	UserID = ar.getInt("userid");
			    	GroupID = ar.getInt("GroupID");
			    	isJoinedGroup = ar.getBoolean("isJoinedGroup");
			    }
		    } catch (Exception e) {}
		 if(albumId <= 0) {
			 DialogWindow.Alert(me, "No image album found.");
		 } else pageReload();
	}
	
	private void pageReload() {
		data.removeAllElements();
		
		ViewGroup detail = (ViewGroup)findViewById(R.id.detail);
		TextView title = (TextView)detail.findViewById(R.id.title);
		TextView desc = (TextView)detail.findViewById(R.id.desc);
		final View upload = detail.findViewById(R.id.upload);
		final ImageView preview = (ImageView)findViewById(R.id.preview);
		final ViewGroup items = (ViewGroup)findViewById(R.id.items);
		
		  // Uploading is offered to the album owner or a joined group member; choosing it starts
		  // NewPhoto and finishes this screen.
		  if(UserID == Global.userID || (GroupID > 0 && isJoinedGroup)) {
			  upload.setVisibility(View.VISIBLE);
			  upload.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(me, NewPhoto.class);
					intent.putExtra("userid",UserID);
					intent.putExtra("albumid",albumId);
					intent.putExtra("GroupID",GroupID);
					intent.putExtra("isJoinedGroup",isJoinedGroup);
					me.startActivity(intent);
					me.finish();
				}
			});
		  }
		  	
		// The caption box stays hidden until a selected photo has a title or description.
		detail.setVisibility(View.GONE);
		title.setText("");desc.setText("");
		preview.setImageResource(R.drawable.thumbnail); preview.invalidate();
		items.removeAllViews();
		LinearLayout lBox = new LinearLayout(me);
		lBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		lBox.setGravity(Gravity.CENTER_HORIZONTAL);
		lBox.setPadding(0, 10, 0, 10);
		items.addView(lBox);
		
		// Spinner edge length in pixels.
		int size = 20;
		GifView loaders = new GifView(me);
		loaders.setGifImage(R.drawable.loaders_circle);
		loaders.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		loaders.invalidate();
		lBox.addView(loaders);

		new Thread(new Runnable() {public void run() {
			// The request downloads and parses in its constructor, so it is built on the worker
			// thread and only its results are handed to the UI thread.
			final RequestImageGallery r = new RequestImageGallery(albumId);
		  runOnUiThread(new Runnable() {public void run() {
			  try {
				  if(r.connect) {
					  data = r.getData();
					  fetchImageAlbum();
				  }
				} catch (Exception e) {
					DialogWindow.Alert(me, "error "+e.getMessage());
				}
				
				if (!r.connect) {
					DialogWindow.Alert(me, "Tidak terkoneksi dengan internet.");
				}
			}});
		}}).start();
	}

	private void fetchImageAlbum() throws Exception {
		// An empty album never builds the strip; both dialogs finish the activity when they close,
		// and only the owner or a group member is offered the upload.
		if(data.size() < 1) {
			if(UserID == Global.userID || (GroupID > 0 && isJoinedGroup)) {
				DialogWindow.PopUp ask = new DialogWindow.PopUp(me,"Data Gallery kosong.\nApakah Bunda ingin mengunggah foto ke album ini?");
				ask.addButton(new DialogWindow.DialogButton("Unggah Foto") {
					@Override
					protected void onClick(DialogWindow dialog) {
						dialog.dismiss();
						Intent intent = new Intent(me, NewPhoto.class);
						intent.putExtra("userid",UserID);
						intent.putExtra("albumid",albumId);
						intent.putExtra("GroupID",GroupID);
						intent.putExtra("isJoinedGroup",isJoinedGroup);
						me.startActivity(intent);
					}
				});
				ask.addButton(new DialogWindow.DialogButton("Tidak") {
					@Override
					protected void onClick(DialogWindow dialog) {
						
						dialog.dismiss();
					}
				});
				ask.setOnDialogClose(new DialogWindow.onDialogClosed() {
					@Override
					public void onClosed(DialogWindow dialog) {
						me.finish();
					}
				});
				ask.show();
			} else {
				DialogWindow.PopUp alert = DialogWindow.Alert(me, "Data Gallery kosong.");
				alert.setOnDialogClose(new DialogWindow.onDialogClosed() {
					@Override
					public void onClosed(DialogWindow dialog) {
						me.finish();
					}
				});
			}
		} else {
			ViewGroup detail = (ViewGroup)findViewById(R.id.detail);
			final TextView title = (TextView)detail.findViewById(R.id.title);
			final TextView desc = (TextView)detail.findViewById(R.id.desc);
			final ImageView preview = (ImageView)findViewById(R.id.preview);
			final ViewGroup items = (ViewGroup)findViewById(R.id.items);
			 // Fresh lists on each load, so entries from an earlier load cannot shift the indexes.
			 thumbnails = new ArrayList<byte[]>();
			 previews = new ArrayList<byte[]>();
			 
				new Thread(new Runnable() {
					public void run() {
						 // Downloads run one after another, two per item, and the strip is built
						 // only after all of them have returned.
						 for(int i=0;i<data.size();i++) {
							 final GalleryItems item = data.elementAt(i);
							 // Thumbnail width is 20% of the shorter display side, e.g. 720x1280
							 // gives 144 after the int cast truncates; getImageBytes returns null
							 // on failure and that null is still added, keeping positions aligned.
							 thumbnails.add(i, getImageBytes("http://www.mobileportal.example/lib/imageresize.php?width="+
							 (int)((Util.getDisplayHeight(me) > Util.getDisplayWidth(me) ? 
									 Util.getDisplayWidth(me) : 
								 Util.getDisplayHeight(me)) * 0.2)+"&picture="+item.path));
							 
							 // Preview width is the full display width, e.g. 720.
							 previews.add(i, getImageBytes("http://www.mobileportal.example/lib/imageresize.php?width="+
									 Util.getDisplayWidth(me) +"&picture="+item.path));
						 }
						 
						 
						 runOnUiThread(new Runnable() {
							@Override
							public void run() {
								items.removeAllViews();
								
								CoverFlow coverFlow = new CoverFlow(me);
								coverFlow.setVisibility(View.VISIBLE);
							      // The adapter draws from the thumbnail bytes; the strip is added
							      // to items only after it is configured.
							      coverFlow.setAdapter(new CoverFlowAdapter(me,thumbnails));
							      coverFlow.setSpacing(5);
							      coverFlow.setAnimationDuration(1000);
							      coverFlow.setOnItemSelectedListener(new CoverAdapterView.OnItemSelectedListener() {
										@Override
										public void onItemSelected(CoverAdapterView<?> parent, View view, int position, long id) {
											try {
												title.setText("");desc.setText("");
												final GalleryItems item = data.elementAt(position);
												// The preview is decoded from the stored bytes on
												// each selection; a null entry throws, and the empty
												// catch leaves the caption cleared.
												preview.setImageBitmap(BitmapFactory.decodeByteArray(previews.get(position), 0, previews.get(position).length));
												preview.invalidate();
												
												// The caption box is hidden when both title and
												// description are empty.
												detail.setVisibility(item.title.length() < 1 && item.description.length() < 1 ? View.GONE : View.VISIBLE);
												if(item.title.length() > 0)
													title.setText(item.title);
												if(item.description.length() > 0)
													desc.setText(item.description);
											} catch (Exception e) {}
											
										}
										@Override
										public void onNothingSelected(CoverAdapterView<?> arg0) {}
							      });
							      items.addView(coverFlow);
							}});
				}}).start();
		}
	}
	/**
	 * Asynchronous variant that inserts the result at index i into thumbnails for opt 0 or
	 * previews for opt 1; any other opt drops it.
	 */
	public void getImageBytes(final int opt, final int i, String url) {
		new Util.GetImageBytes(me, url) {
			@Override
			protected void onResult(byte[] bytes) {
				if(opt ==0) {
					thumbnails.add(i,bytes);
				} else if(opt ==1) {
					previews.add(i,bytes);
				}
			};
		};
	}

	 /**
	  * Synchronous download that blocks the calling thread; any exception is logged and yields
	  * null.
	  */
	 public static byte[] getImageBytes(String link) {
	      try {
	    	  Util.Log("Request Image", link);
	            URL url = new URL(link);
	            InputStream is = url.openConnection().getInputStream();
	            byte[] i = Util.readBytes(is);
	            is.close();
	           return i;
	        } catch (Exception e) {
	            Util.Log("ImageManager", "Error: " + e.toString(), true);
	        }
	        return null;
	  }
	
	/**
	 * Parses the album-detail response in its constructor; initem is the base parser's own field,
	 * and each record is appended to data on closeitem.
	 */
	public static class RequestImageGallery extends getxml implements Appconfig {
		private Vector<GalleryItems> data;
		private GalleryItems item = null;  
		public RequestImageGallery(int albumid) {
			 data = new Vector<GalleryItems>();
			 realcompress = true;
			 String url = "http://www.mobileportal.example/api/albumdetail.php?albumid="+String.valueOf(albumid);
			  Util.Log("Request", url);
			  parse(url);
		}
		public Vector<GalleryItems> getData() { return data; }
		@Override
		protected void closeitem() { 
			if(initem) {
				data.addElement(item);
				initem = false;
			} 
		}
		@Override
		protected void itemvalue(String key, String value) {
			// The first value of a record creates a new GalleryItems; id and album go through
			// Integer.parseInt and throw on non-numeric input.
			if(! initem) {
				initem = true; item = new GalleryItems();
			}
			if(key.equals("id")) item.id = Integer.parseInt(value);
			if(key.equals("album")) item.album = Integer.parseInt(value);
			if(key.equals("title")) item.title = value;
			if(key.equals("path")) item.path = value;
			if(key.equals("description")) item.description = value;
		}
		@Override
		protected void optionvalue(String key, String value) { }
	};
}
