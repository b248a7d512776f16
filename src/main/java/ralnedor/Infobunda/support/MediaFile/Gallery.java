/*
 * Shows a full-screen translucent dialog for attaching one picture to a clicked view, taken either
 * from the device's image library or from a live camera preview. The clicked view is the key into
 * a static list shared by every instance, so a reopened dialog finds and shows the picture stored
 * for that same view. Tab toggles pick the media kind; the image tab builds a menu of delete,
 * pick-from-file and take-with-camera actions once its container has been laid out. Each action
 * that produces or deletes a picture first clears the cancel flag, so the dismiss listener reports
 * OnCanceled only when the user leaves without a result.
 */
package ralnedor.Infobunda.support.MediaFile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ralnedor.Infobunda.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class Gallery extends Dialog {
	/**
	 * One stored picture: the view it belongs to, its file name and its raw encoded bytes as read
	 * from disk or returned by the camera.
	 */
	private static class Data {
		public View view = null;
		public String fileName = "";
		public byte[] bytes = null;
	}
	
	public static final int IMAGES = 0x00006781;
	public static final int VIDEOS = 0x00004573;
	public static final int AUDIO = 0x00006897;
	/**
	 * Shared by all dialogs and never cleared here; entries are matched by view identity (==), not
	 * equals, so each clicked view owns its own entry.
	 */
	private static Vector<Data> data = new Vector<Data>();
	
	private View viewRoot;
	/**
	 * A bit combination of the constants above; setUpContent only acts on the seven combinations
	 * listed in its switch.
	 */
	private int Options = IMAGES | AUDIO | VIDEOS;
	private OnResultListener listener = null;
	private View obj = null;
	private Activity activity = null;
	private Gallery me = null;
	/**
	 * Stays true until a result or deletion is delivered; the dismiss listener reads it to decide
	 * whether to call OnCanceled.
	 */
	private boolean canceled = true;
	private boolean showButtonWhenInactive = false;
	/**
	 * The live camera view while the camera frame is open; every exit path stops its surface and
	 * sets it back to null.
	 */
	private CameraPreview preview = null;
	
	// Media Frame
	private ToggleButton TabImages;
	private ToggleButton TabAudio;
	private ToggleButton TabVideos;
	private ViewGroup contentBox;
	private ViewGroup contentFixed;
	private ScrollView contentScroll;
	
	/**
	 * Building the dialog also shows it, because setUpContent ends by calling show().
	 */
	public Gallery(Activity activity, View obj, int options, OnResultListener listener) {
		super(obj.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
		
		this.activity = activity;
		this.obj = obj;
		Options = options;
		this.listener = listener;
		initialize();
	}
	
	private void initialize() {
		me = this;
		viewRoot = getInflater(obj.getContext()).inflate(R.layout.media_popup, null);
		
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Window features must be requested before setContentView, so this call stays ahead of the
		// next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(viewRoot);
		setCancelable(true);
		
		this.setOnDismissListener(new DismissListener());
		setUpContent();
	}
	
	/**
	 * Rebuilds the main tab screen from scratch; the camera and file-grid cancel buttons call it
	 * again to return here.
	 */
	private void setUpContent() {
		getViewContent().removeAllViews();
		
		View content = addContent(R.layout.gallery_content);
		
		TabImages = (ToggleButton)content.findViewById(R.id.tab_images);
		TabAudio = (ToggleButton)content.findViewById(R.id.tab_audio);
		TabVideos = (ToggleButton)content.findViewById(R.id.tab_videos);
		contentFixed = (ViewGroup)content.findViewById(R.id.contentFixed);
		contentScroll = (ScrollView)content.findViewById(R.id.contentScroll);
		contentBox = (ViewGroup)content.findViewById(R.id.content);
		
		contentFixed.setVisibility(View.GONE);
		contentScroll.setVisibility(View.VISIBLE);
		
		((Button)content.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		TabImages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadImage();
			}
		});
		
		TabAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadAudio();
			}
		});
		
		TabVideos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadVideo();
			}
		});
		
		// Enable the allowed tabs first, then load the first one; loading checks its tab, while
		// activeButton(ToggleButton[]) unchecks every tab. With IMAGES | VIDEOS, both tabs show
		// and the image tab opens. Any other value leaves every tab disabled and the content
		// empty.
		switch (Options) {
			case IMAGES:
				activeButton(new ToggleButton[]{TabImages});
				LoadImage();
				break;
			case AUDIO:
				activeButton(new ToggleButton[]{TabAudio});
				LoadAudio();
				break;
			case VIDEOS:
				activeButton(new ToggleButton[]{TabVideos});
				LoadVideo();
				break;
			case IMAGES | AUDIO:
				activeButton(new ToggleButton[]{TabImages, TabAudio});
				LoadImage();
				break;
			case AUDIO | VIDEOS:
				activeButton(new ToggleButton[]{TabAudio, TabVideos});
				LoadAudio();
				break;
			case IMAGES | VIDEOS:
				activeButton(new ToggleButton[]{TabImages, TabVideos});
				LoadImage();
				break;
			case IMAGES | AUDIO | VIDEOS:
				activeButton(new ToggleButton[]{TabImages, TabAudio, TabVideos});
				LoadImage();
				break;
		}
		
		// Guards against a second show() when the screen is rebuilt inside an already visible
		// dialog.
		if (!isShowing()) {
			show();
		}
	}
	
	/**
	 * Switches the visible tab: brings back the scrolling area, empties both content containers
	 * and leaves only the given toggle checked.
	 */
	private void activeButton(ToggleButton button) {
		contentFixed.setVisibility(View.GONE);
		contentScroll.setVisibility(View.VISIBLE);
		contentFixed.removeAllViews();
		contentBox.removeAllViews();
		TabImages.setChecked(false);
		TabAudio.setChecked(false);
		TabVideos.setChecked(false);
		button.setChecked(true);
	}
	
	/**
	 * Disables and unchecks every tab, hiding them too unless showButtonWhenInactive is set, then
	 * enables and shows only the given ones.
	 */
	private void activeButton(ToggleButton[] buttons) {
		TabImages.setChecked(false);
		TabImages.setEnabled(false);
		TabAudio.setChecked(false);
		TabAudio.setEnabled(false);
		TabVideos.setChecked(false);
		TabVideos.setEnabled(false);
		
		if (!showButtonWhenInactive) {
			TabImages.setVisibility(View.GONE);
			TabAudio.setVisibility(View.GONE);
			TabVideos.setVisibility(View.GONE);
		}
		
		if (buttons.length >= 1) {
			for (ToggleButton button : buttons) {
				button.setEnabled(true);
				button.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Scales by densityDpi over the 160 dpi baseline; at 480 dpi, 100 dp gives 300 px.
	 */
	private double convertDpToPixel(double dp){
		Resources resources = getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		double px = dp * (metrics.densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT);
		return px;
	}
	
	/**
	 * Linear scan of the shared list for an entry keyed by this dialog's view.
	 */
	private boolean isAvailable() {
		boolean result = false;
		
		if (data.size() > 0) {
			for (int i=0; i<data.size(); i++) {
				Data item = data.elementAt(i);
				if (item.view == obj) {
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the last matching entry, so when one view has several entries the newest one added
	 * wins; null if none match.
	 */
	private Data getData() {
		Data result = null;
		
		if (data.size() > 0) {
			for (int i=0; i<data.size(); i++) {
				Data item = data.elementAt(i);
				if (item.view == obj) {
					result = item;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Builds the image tab: shows the stored picture for this view if one exists, then adds the
	 * action menu.
	 */
	private void LoadImage() {
		activeButton(TabImages);
		View content = getInflater(getContext()).inflate(R.layout.gallery_image, null);
		contentBox.addView(content);
		
		final ImageView image = (ImageView)content.findViewById(R.id.image);
		final ViewGroup viewGroup = (ViewGroup)content.findViewById(R.id.content);
		image.setVisibility(isAvailable() ? View.VISIBLE : View.GONE);
		
		if (isAvailable()) {
			Data item = getData();
			
			if (item != null) {
				// The stored bytes are the encoded file or JPEG data, so they are decoded here
				// each time the tab opens.
				image.setImageBitmap(BitmapFactory.decodeByteArray(item.bytes, 0, item.bytes.length));
				image.invalidate();
			}
		}
		
		// Posted so it runs after layout: MenuGroupView reads the container's width when it is
		// built, and that width is 0 before layout.
		viewGroup.post(new Runnable() {
			@Override
			public void run() {
				MenuGroupView menuGroup = new MenuGroupView(getContext(), viewGroup);
				
				if (isAvailable()) {
					// Delete is offered only when a picture is stored; it reports OnResult(null,
					// null) as the result of removal.
					menuGroup.addItem(R.drawable.ic_error, "Hapus", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cleared before dismiss() so the dismiss listener does not also
							// report OnCanceled.
							canceled = false;
							
							if (getData() != null) {
								data.remove(getData());
							}
							
							if (listener != null) {
								listener.OnResult(null, null);
							}
							dismiss();
						}
					});
				}
				
				menuGroup.addItem(R.drawable.gallery_folder, "Ambil dari file", new View.OnClickListener() {
					private GridView gridGallery;
					private Handler handler;
					private GalleryAdapter adapter;
					
					private ImageView imgNoMedia;
					private Button btnCancel;
					
					private ImageLoader imageLoader;
					
					// Sets up the shared ImageLoader singleton used by the grid adapter: disc
					// caching, stretched scaling, RGB_565 bitmaps and a weak-reference memory
					// cache.
					private void initImageLoader() {
						DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc()
								.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.build();
						ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getContext())
								.defaultDisplayImageOptions(defaultOptions)
								.memoryCache(new WeakMemoryCache());
						ImageLoaderConfiguration config = builder.build();
						imageLoader = ImageLoader.getInstance();
						imageLoader.init(config);
					}
					
					private void checkImageStatus() {
						if (adapter.isEmpty()) {
							imgNoMedia.setVisibility(View.VISIBLE);
						} else {
							imgNoMedia.setVisibility(View.GONE);
						}
					}
					
					// Copies the stream in 1 KB chunks until read returns -1 and returns all the
					// bytes; the caller's stream is not closed here.
					private byte[] readBytes(InputStream inputStream) throws IOException {
						ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];
						
						int len = 0;
						while ((len = inputStream.read(buffer)) != -1) {
							byteBuffer.write(buffer, 0, len);
						}
						return byteBuffer.toByteArray();
					}
					
					// Asks MediaStore for every external image ordered by _ID and keeps only each
					// file path; any exception is printed and yields the entries gathered so far.
					private ArrayList<CustomGallery> getGalleryPhotos() {
						ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();
						
						try {
							final String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
							@SuppressWarnings("deprecation")
							Cursor imagecursor = activity.managedQuery(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
									null, MediaStore.Images.Media._ID);
							
							if (imagecursor != null && imagecursor.getCount() > 0) {
								while (imagecursor.moveToNext()) {
									CustomGallery item = new ralnedor.Infobunda.support.MediaFile.CustomGallery();
									int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
									item.sdcardPath = imagecursor.getString(dataColumnIndex);
									galleryList.add(item);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						return galleryList;
					}
					
					// label click image
					AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> l, View v,int position, long id) {
							// Takes the name from the last path segment: "/sdcard/DCIM/a.jpg"
							// splits into "", "sdcard", "DCIM", "a.jpg" and gives "a.jpg". The
							// timestamped name, with the path's last four characters as suffix, is
							// used only if the split returns no parts.
							final CustomGallery item = adapter.getItem(position);
							final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
							final String imageFileName = "IMG_" + timeStamp + item.sdcardPath.substring(item.sdcardPath.length()-4);
							final File file = new File(item.sdcardPath);
							final String splited[] = item.sdcardPath.split("/");
							final String fileName = splited.length > 0 ? splited[splited.length - 1] : imageFileName;
							
							// The file is read off the main thread; the result is handed back
							// through the handler so the views and the listener are touched on the
							// UI thread. If reading throws, nothing is posted and the dialog stays
							// open.
							new Thread() {
								@Override
								public void run() {
									try {
										final byte[] bytes = readBytes(new FileInputStream(file));
										
										handler.post(new Runnable() {
											@Override
											public void run() {
												Data dItem = new Data();
												dItem.view = me.obj;
												dItem.bytes = bytes;
												dItem.fileName = fileName;
												
												// Adds without removing an older entry for this
												// view; getData's last-match rule makes this new one
												// the one shown next time.
												data.addElement(dItem);
												
												adapter.clear();
												canceled = false;
												dismiss();
												
												if (listener != null) {
													listener.OnResult(bytes, fileName);
												}
											}
										});
									} catch (Exception e) {
									}
								}
							}.start();
						}
					};
					
					// Swaps the scrolling menu for a fixed-height grid of device photos; the
					// handler is created here so it is tied to the UI thread that runs this click.
					@Override
					public void onClick(View v) {
						initImageLoader();
						handler = new Handler();
						adapter = new GalleryAdapter(getContext(), imageLoader);
						
						contentFixed.setVisibility(View.VISIBLE);
						contentScroll.setVisibility(View.GONE);
						
						contentFixed.removeAllViews();
						View content = getInflater(getContext()).inflate(R.layout.image_gallery, null);
						gridGallery = (GridView)content.findViewById(R.id.gridGallery);
						imgNoMedia = (ImageView)content.findViewById(R.id.imgNoMedia);
						btnCancel = (Button)content.findViewById(R.id.cancel);
						
						contentFixed.addView(content);
						gridGallery.setFastScrollEnabled(true);
						gridGallery.setOnItemClickListener(mItemSingleClickListener);
						adapter.setMultiplePick(false);
						gridGallery.setAdapter(adapter);
						
						// The MediaStore query runs on a worker thread; the adapter is filled and
						// the empty-state image updated only in the posted runnable.
						new Thread() {
							@Override
							public void run() {
								final ArrayList<CustomGallery> photos = getGalleryPhotos();
								
								handler.post(new Runnable() {
									@Override
									public void run() {
										adapter.addAll(photos);
										checkImageStatus();
									}
								});
							}
						}.start();
						
						btnCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setUpContent();
							}
						});
					}
				});
				
				// Opens a camera frame sized to 90% of the screen, then lets the user shoot and
				// confirm with a save button.
				menuGroup.addItem(R.drawable.gallery_camera, "Ambil dari kamera", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						preview = new CameraPreview(getContext());
						
						int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
						// Portrait uses the full screen height; landscape uses a 4:3 height. A
						// 1920 px wide landscape screen gives (1920/4)*3 = 1440.
						int scrennHeight = getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
								? getContext().getResources().getDisplayMetrics().heightPixels
								: (screenWidth / 4) * 3;
						int cameraWidth = (int) (screenWidth * 0.9);
						// Keeps the screen's aspect ratio: on a 1080×1920 portrait screen the
						// width becomes 972 and the height 1920*972/1080 = 1728.
						int cameraHeight = (scrennHeight * cameraWidth) / screenWidth;
						
						// Landscape sizes from the height instead: with 1080 px height,
						// cameraHeight is 972 and cameraWidth 1920*972/1440 = 1296, a 4:3 frame.
						if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							cameraHeight = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.9);
							cameraWidth = (screenWidth * cameraHeight) / scrennHeight;
						}
						
						// Open Frame
						getViewContent().removeAllViews();
						// These sizes replace the dialog container's layout parameters; the camera
						// cancel button restores WRAP_CONTENT.
						getViewContent().getLayoutParams().width = cameraWidth;
						getViewContent().getLayoutParams().height = cameraHeight;
						
						View content = getInflater(getContext()).inflate(R.layout.camera_frame, null);
						final ViewGroup frame = (ViewGroup) content.findViewById(R.id.preview);
						final View taken = content.findViewById(R.id.taken);
						final Button save = (Button) content.findViewById(R.id.save);
						final Button cancel = (Button) content.findViewById(R.id.cancel);
						
						addContent(content);
						frame.addView(preview);
						
						// Save appears only after a picture has been taken.
						save.setVisibility(View.GONE);
						
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (preview != null) {
									preview.surfaceDestroyed(preview.getHolder());
									preview = null;
								}
								
								// setUpContent rebuilds the tab screen before the container size
								// is set back to wrap its content.
								setUpContent();
								getViewContent().getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;;
								getViewContent().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;;
							}
						});
						
						taken.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								// Only the third callback, which receives the JPEG data, acts; the
								// shutter and raw callbacks just log.
								preview.camera.takePicture(new Camera.ShutterCallback() {
									@Override
									public void onShutter() {
										Log.d("shuter", "onShutter'd");
									}
								}, new Camera.PictureCallback() {
									@Override
									public void onPictureTaken(byte[] data, Camera camera) {
										Log.d("raw", "onPictureTaken - raw");
									}
								}, new Camera.PictureCallback() {
									@Override
									public void onPictureTaken(final byte[] data, Camera camera) {
										// Hides the shutter button so only one picture is taken,
										// then attaches the save action to these bytes.
										v.setVisibility(View.GONE);
										save.setVisibility(View.VISIBLE);
										
										save.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The preview is stopped before dismiss() so the
												// dismiss listener finds it already null.
												if (preview != null) {
													preview.surfaceDestroyed(preview.getHolder());
													preview = null;
												}
												
												canceled = false;
												dismiss();
												
												String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
												String imageFileName = "IMG_" + timeStamp + ".jpg";
												
												// Unlike the file path, the camera path replaces any
												// existing entry for this view. The callback's data
												// parameter shadows the static list, which is why it
												// is named through Gallery.data.
												if (getData() != null) {
													Gallery.data.remove(getData());
												}
												
												Data item = new Data();
												item.view = me.obj;
												item.bytes = data;
												item.fileName = imageFileName;
												Gallery.data.addElement(item);
												
												if (listener != null) {
													listener.OnResult(data, imageFileName);
												}
											}
										});
									}
								});
							}
						});
					}
				});
				
				// The menu is added only after all its items are in place.
				viewGroup.addView(menuGroup);
			}
		});
	}
	
	private void LoadAudio() {
		activeButton(TabAudio);
	}
	
	private void LoadVideo() {
		activeButton(TabVideos);
	}
	
	/**
	 * The dialog's content container; setUpContent and the camera frame both empty it and refill
	 * it.
	 */
	protected ViewGroup getViewContent() {
		return (ViewGroup) (findViewById(R.id.content));
	}
	
	protected View addContent(int layoutId) {
		View view = getInflater(getContext()).inflate(layoutId, null);
		return addContent(view);
	}
	
	protected View addContent(View view) {
		getViewContent().addView(view);
		return view;
	}
	
	private LayoutInflater getInflater(Context context) {
		return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Runs on every dismissal, including back-press since the dialog is cancelable: it releases
	 * the camera preview, then reports a cancel if no result was delivered.
	 */
	private class DismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (preview != null) {
				preview.surfaceDestroyed(preview.getHolder());
				preview = null;
			}
			
			if (canceled && listener != null) {
				listener.OnCanceled();
			}
		}
	}
	
	/**
	 * Vertical list of rows of square icon buttons, wrapping to a new row once a row holds as many
	 * items as fit in the target's width.
	 */
	private static class MenuGroupView extends LinearLayout {
		private View target = null;
		private int width = 0;
		private int start = 0;
		private LinearLayout group = null;
		/**
		 * Overwritten with 100 dp in pixels when the view initializes.
		 */
		private int itemWidth = 130;
		private Context context = null;
		/**
		 * True once the current row has an item, so the next item in that row gets a vertical
		 * divider.
		 */
		private boolean lineadd = false;
		
		public MenuGroupView(Context context, View target) {
			super(context);
			this.context = context;
			this.target = target;
			
			initialize();
		}
		
		private double convertDpToPixel(double dp){
			Resources resources = context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			double px = dp * (metrics.densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT);
			return px;
		}
		
		private void initialize() {
			width = target.getWidth();
			itemWidth = (int) convertDpToPixel(100);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setLayoutParams(params);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			this.setOrientation(LinearLayout.VERTICAL);
			this.invalidate();
		}
		
		/**
		 * Starts a new row before the first item and whenever the item count is a multiple of the
		 * per-row limit. For a 900 px width and 300 px items, the limit is 3, so the fourth item
		 * gets a horizontal divider and a fresh row.
		 */
		private void addGroup() {
			int max = width/itemWidth;
			
			if (start == 0 || (start%max) == 0) {
				if (start > 0) {
					View view = new View(context);
					view.setLayoutParams(new LinearLayout.LayoutParams(itemWidth * max, (int) convertDpToPixel(1)));
					view.setBackgroundColor(getResources().getColor(R.color.xDDDDDD));
					addView(view);
				}
				
				group = new LinearLayout(getContext());
				addView(group);
				lineadd = false;
			}
		}
		
		public void removeAllItems() {
			this.removeAllViews();
			start = 0;
		}
		
		public View addItem(int drawable, final String label, final View.OnClickListener listener) {
			return addItem(drawable, label, listener, false); 
		}
		
		public View addItem(int drawable, final String label, final View.OnClickListener listener, boolean destroy) {
			Bitmap image = BitmapFactory.decodeResource(getResources(), drawable);
			return addItem(image, label, listener, destroy); 
		}
		
		public View addItem(Bitmap drawable, final String label, final View.OnClickListener listener) {
			return addItem(drawable, label, listener, false);
		}
		
		/**
		 * The row check must run before start is incremented, because addGroup tests the count of
		 * items already placed.
		 */
		public View addItem(Bitmap drawable, final String label, final View.OnClickListener listener, boolean destroy) {
			addGroup();
			start++;
			
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.gallery_tabs, null);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			Button button = (Button) view.findViewById(R.id.label);
			
			if (lineadd) {
				View line = new View(context);
				line.setLayoutParams(new LinearLayout.LayoutParams((int) convertDpToPixel(1), LayoutParams.MATCH_PARENT));
				line.setBackgroundColor(getResources().getColor(R.color.xDDDDDD));
				group.addView(line);
			}
			
			lineadd = true;
			group.addView(view);
			// Each item is a square of itemWidth with its icon at 70% of that size; layout params
			// exist here only because the view was just added to the row.
			view.getLayoutParams().width = itemWidth;
			view.getLayoutParams().height = itemWidth;
			icon.getLayoutParams().width = (int) (itemWidth * 0.7);
			icon.getLayoutParams().height = (int) (itemWidth * 0.7);
			icon.setImageBitmap(drawable);
			icon.invalidate();
			button.setText(label);
			button.setOnClickListener(listener);
			button.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Toast.makeText(context, label, Toast.LENGTH_SHORT).show();
					// Returning false leaves the long press unconsumed after the label toast is
					// shown.
					return false;
				}
			});
			
			return view;
		}
	}
	
	/**
	 * Receives either the picture's bytes and file name, OnResult(null, null) after a deletion, or
	 * OnCanceled when the dialog closes without a result.
	 */
	public static abstract class OnResultListener {
		protected abstract void OnResult(byte[] data, String fileName);
		protected abstract void OnCanceled();
	}
	
	/**
	 * Click handler that opens a new dialog for the clicked view, so each view given this listener
	 * keeps its own stored picture.
	 */
	public static class OnClickListener implements View.OnClickListener {
		private Activity activity = null;
		private int Options = 0;
		private OnResultListener listener = null;
		
		public OnClickListener(Activity activity, int Options, OnResultListener listener) {
			this.activity = activity;
			this.Options = Options;
			this.listener = listener;
		}
		
		@Override
		public void onClick(View v) {
			// The dialog shows itself from its constructor, so no reference is kept.
			new Gallery(activity, v, Options, listener);
		}
	}
}
