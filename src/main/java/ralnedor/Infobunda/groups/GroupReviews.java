/*
 * Shows a paged list of reviews for one group and lets the user post a new one. onCreated reads
 * the group id, name and post flag from the intent extras, builds the binder layout and calls
 * pageReload. pageReload fetches the current page on a background thread through RequestData, then
 * hands the parsed Data items, page count and can-post flag to drawData on the UI thread. drawData
 * builds the rows and the prev/next controls. postReview opens a form dialog, sends the text by
 * HTTP POST, and after a successful save returns to page 0 and reloads.
 */
package ralnedor.Infobunda.groups;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;

import java.io.Serializable;
import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class GroupReviews extends BaseScreen {

	private GroupReviews me;
	private View binder;
	private Button btnPost;
	private TextView title;
	/**
	 * Defaults to 0, so missing or unreadable extras fall into the "< 1" check below and the
	 * screen closes.
	 */
	private int GroupID = 0;
	private String GroupTitle = "";
	/**
	 * When true, the review form opens straight away during creation, on top of the list that is
	 * still loading.
	 */
	private boolean post = false;
	/**
	 * Zero-based page index sent as "p"; with TotalPage 3 the next button appears on pages 0 and 1
	 * but not on page 2.
	 */
	private int page = 0;
	private int TotalPage = 0;
	/**
	 * Set from the server's canpost option; each reload hides the post button and drawData shows
	 * it again only when this is true.
	 */
	private boolean canPost = false;
	
	/**
	 * Replaced wholesale by the vector from each completed RequestData.
	 */
	private Vector<Data> data = new Vector<Data>();
	@Override
	protected Activity onCreated() {
		me = this;
		setBackground(R.drawable.bg_hamil);
		// If the intent has no extras the lookups throw, and the empty catch keeps the field
		// defaults.
		try {
			Bundle args = getIntent().getExtras();
			GroupID = args.getInt("id");
			GroupTitle = args.getString("name");
			post = args.getBoolean("post");
		} catch (Exception e) {}
		
		// Returns null instead of the activity, and the alert's close handler finishes the screen.
		if(GroupID < 1) {
			DialogWindow.PopUp window = DialogWindow.Alert(me, "Grup tidak ditemukan.");
			window.setOnDialogClose(new DialogWindow.onDialogClosed() {
				@Override
				public void onClosed(DialogWindow dialog) {
					me.finish();
				}
			});
			return null;
		}
		
		binder = addContentView(R.layout.new_ring_binder);
		
		View titlebox = binder.findViewById(R.id.binderTitleBox);
		title = (TextView)binder.findViewById(R.id.binderTitle);
		btnPost = (Button)binder.findViewById(R.id.binderButton);
		
		titlebox.setVisibility(View.VISIBLE);
		title.setText("Ulasan Grup " + GroupTitle);
		btnPost.setText("Kirim Ulasan");
		btnPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FBLogin fb = FBLogin.getinstance();
				// postReview runs only when the callback delivers a non-null FacebookID.
				fb.getUID(me, new FBLogin.Callback() {
					@Override
					public void onResult(FBLogin fbLogin, String FacebookID) {
						if(FacebookID != null) {
							try {
				    			postReview();
				    		} catch (Exception e) {}
						}
					}
				});
			}
		});
		
		if(post) {
			try { postReview(); } catch (Exception e) {}
		}
		
		pageReload();
		return me;
	}
	
	/**
	 * Clears the list and shows a loading view, then fetches the current page, so it is used for
	 * the first load, for paging and after a post.
	 */
	private void pageReload() {
		data.removeAllElements();
		ViewGroup container = (ViewGroup)binder.findViewById(R.id.content_menu);
		container.removeAllViews();
		
		Util.Loading(me, container, "Silahkan Tunggu.");
		btnPost.setVisibility(View.GONE);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The RequestData constructor fetches and parses the page in place, so it runs on
				// this worker thread; its results touch views and are applied through
				// runOnUiThread.
				final RequestData xml = new RequestData(GroupID, page);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On a failed connection only an alert is shown, so the loading view stays
						// and data is left empty from the reset above.
						if(!xml.connect) {
							DialogWindow.Alert(me, getString(R.string.no_internet_connection));
							return;
						}
						
						data = xml.getData();
						me.TotalPage = xml.TotalPage;
						me.canPost = xml.canPost;
						drawData();
					}
				});
			}
		}).start();
	}
	
	private void drawData() {
		ViewGroup container = (ViewGroup)binder.findViewById(R.id.content_menu);
		container.removeAllViews();
		
		// The post button is never hidden here, because pageReload already hid it.
		if(canPost) btnPost.setVisibility(View.VISIBLE);
		if(data.size() < 1) {
			Util.setEmptyInfo(container, "Ulasan masih kosong");
		} else {
			for(int i=0; i < data.size(); i++) {
				final Data item = data.elementAt(i);
				View row = inflater.inflate(R.layout.new_fetch_data, null);
				final ImageView avatar = (ImageView)row.findViewById(R.id.avatar);
				final TextView title = (TextView)row.findViewById(R.id.title);
				final TextView desc = (TextView)row.findViewById(R.id.desc);
				final TextView when = (TextView)row.findViewById(R.id.when);
				avatar.setVisibility(View.VISIBLE);
				
				title.setText(item.username);
				desc.setText(item.review);
				// A date of 0 means the server sent none, shown as "-".
				when.setText(item.date > 0 ? Util.niceDate(item.date) : "-");
				// Avatars with an empty name skip the download; otherwise the bitmap is set on
				// this row's captured ImageView when it arrives.
				if(item.avatar.length() > 0) {
					new Util.getImageFromWeb(me, "http://www.parenting-portal.example/lib/imageresize.php?width=80&prf&picture=" + item.avatar) {
						@Override
						protected void onResult(Bitmap bitmap) {
							if(bitmap != null) {
								try {
									avatar.setImageBitmap(bitmap);
									avatar.invalidate();
								} catch (Exception e) {}
							}
						}
					};
				}
				
		    	// A dashed strip goes before every row except the first, so n reviews get n-1
		    	// separators.
		    	if(i > 0) {
		    		ImageView strip = new ImageView(me);
		    		strip.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		    		strip.setImageResource(R.drawable.dashed);
		    		container.addView(strip);
		    	}   
		    	container.addView(row);
			}
			
			// Pagination is only added when the page has reviews, so an empty page has no
			// prev/next controls.
			View paging = inflater.inflate(R.layout.new_pagination, null);
			final Button prev = (Button)paging.findViewById(R.id.back);
			final Button next = (Button)paging.findViewById(R.id.next);
			container.addView(paging);
			if(page > 0) prev.setVisibility(View.VISIBLE);
			if((page + 1) < TotalPage) next.setVisibility(View.VISIBLE);
			
			prev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The prev button is made visible only when page > 0; next only while page + 1
					// < TotalPage.
					page = page - 1;
					pageReload();
				}
			});
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					page = page + 1;
					pageReload();
				}
			});
		}
	}
	
	/**
	 * Builds and shows the review form dialog; it can be called again from its own close handler
	 * to reopen the form.
	 */
	private void postReview() throws Exception {
		DialogWindow.PopUp window = new DialogWindow.PopUp(me, R.layout.new_resep_form);
		window.setOnDialogOpen(new DialogWindow.onDialogOpened() {
			@Override
			public void onOpen(final DialogWindow dialog) {
				TextView label = (TextView)dialog.findViewById(R.id.label);
				EditText field = (EditText)dialog.findViewById(R.id.comment);
				
				label.setText("Ulasan:");
				field.setHint("Ulasan");
			}
		});
		window.addButton(new DialogWindow.DialogButton("Kirim") {
			@Override
			protected void onClick(final DialogWindow dialog) {
				EditText field = (EditText)dialog.findViewById(R.id.comment);
				TextView error = (TextView)dialog.findViewById(R.id.error);
				
				// An empty review keeps the dialog open and shows the error text instead of
				// sending.
				if(field.getText().toString().length() < 1) {
					error.setVisibility(View.VISIBLE);
					error.setText("Ada Kesalahan:\nIsi Ulasan tidak boleh kosong.");
					return;
				}
				
				String comment = field.getText().toString();
				// Clearing the field before dismissing means the close handler below finds it
				// empty and skips the cancel confirmation.
				field.setText("");
				dialog.dismiss();
				
				HttpRequest request = new HttpRequest(me, "http://www.parenting-portal.example/api/group-review.php") {
					private ProgressDialog progress = null;
					@Override
					protected void success(String data) {
						if(progress != null) progress.dismiss();
						// a non-empty response means the server rejected the review
						if(data.length() > 0) {
							DialogWindow.Alert(me, "Ada kesalahan saat menyimpan ulasan Bunda.");
							return;
						}
						// After a save the list jumps back to the first page and reloads from the
						// server.
						page = 0;
						pageReload();
					}
					@Override
					protected void error(String data) {
						if(progress != null) progress.dismiss();
						DialogWindow.Alert(me, "Ada kesalahan saat memproses ulasan Bunda.");
					}
					@Override
					protected void beforeLoad() {
						// The progress dialog is created here, and both success and error dismiss
						// it only if it exists.
						progress = Util.Progress(me, "Silahkan tunggu.\nRequest Bunda sedang diproses.");
					}
				};
				
				// The review is tied to Global.userID and the current GroupID.
				request.addPost("userid", String.valueOf(Global.userID));
				request.addPost("groupid", String.valueOf(GroupID));
				request.addPost("review", comment);
				request.connect();
			}
		});
		window.addButton(new DialogWindow.DialogButton("Batal") {
			@Override
			protected void onClick(final DialogWindow dialog) {
				dialog.dismiss();
			}
		});
		window.setOnDialogClose(new DialogWindow.onDialogClosed() {
			@Override
			public void onClosed(final DialogWindow dialog) {
				// If text is still in the field, the form was closed without sending, so the user
				// is asked to confirm; "Tidak" opens a new form through postReview, and "Iya" just
				// closes.
				TextView field = (TextView)dialog.findViewById(R.id.comment);
				if(field.getText().toString().length() > 0) {
					try {
						DialogWindow.PopUp window = new DialogWindow.PopUp(me, "Apakah Bunda akan membatalkan?");
						window.addButton(new DialogWindow.DialogButton("Iya") {
							@Override
							protected void onClick(final DialogWindow dialog) {
								dialog.dismiss();
							}
						});
						window.addButton(new DialogWindow.DialogButton("Tidak") {
							@Override
							protected void onClick(final DialogWindow dialog) {
								dialog.dismiss();
								try {
									postReview();
								} catch (Exception e) {}
							}
						});
						window.show();
					} catch (Exception e) {}
				}
				
			}
		});
		
		window.show();
	}
	
	
	
	
	/**
	 * getxml parser callbacks fill this object: itemvalue opens a Data on the first key after a
	 * close, closeitem appends it, and optionvalue reads page-level values.
	 */
	public static class RequestData extends getxml implements Appconfig {
		private Vector<Data> data = new Vector<Data>();
    	private Data item;
    	private int TotalPage = 0;
    	private boolean canPost = false;
    	
    	public RequestData(final int GroupID, final int page) {
    		realcompress = true;
    		// logged-in users are identified by user id, others by device imei
    		String user = (Global.userID > 0 ? "&userid=" + String.valueOf(Global.userID) : "&imei=" + Global.imei);
    		parse("http://www.parenting-portal.example/api/group-review.php?groupid=" + String.valueOf(GroupID) + user + "&p=" + String.valueOf(page));
    	}
    	
    	public Vector<Data> getData() {
    		return data;
    	}

    	@Override
    	protected void closeitem() {
    		// The initem flag makes a second close without new values add nothing, so no item is
    		// appended twice.
    		if(initem) {
				data.addElement(item);
				initem  = false;
			}
    	}
    	@Override
    	protected void itemvalue(final String key, final String value) {
    		if(!initem) {
				initem = true;
				item = new Data();
			}
    		// Numeric keys use Integer.parseInt, which throws NumberFormatException on non-numeric
    		// values.
    		if(key.equals("userid"))		item.userid = Integer.parseInt(value);
    		if(key.equals("username"))		item.username = value;
    		// Spaces become %20 because drawData appends the avatar to an image URL query.
    		if(key.equals("avatar"))		item.avatar = Util.replaceAll(value, " ", "%20");
    		if(key.equals("id"))			item.id = Integer.parseInt(value);
    		if(key.equals("review"))		item.review = value;
    		if(key.equals("date"))			item.date = Integer.parseInt(value);
    	}
    	@Override
    	protected void optionvalue(String key, String value) {
    		if(key.equals("total_page"))	TotalPage = Integer.valueOf(value);
    		// Any value above 0 enables posting; 0 or negative keeps the post button hidden.
    		if(key.equals("canpost"))		canPost = (Integer.valueOf(value) > 0);
    	}
	}
	
	/**
	 * Empty-string and zero defaults let drawData call setText and check avatar length even when a
	 * key was absent from the response.
	 */
	public static class Data implements Serializable {
		public int userid = 0;
		public String username = "";
		public String avatar = "";
		public int id = 0;
		public String review = "";
		public int date = 0;
	}
	
}
