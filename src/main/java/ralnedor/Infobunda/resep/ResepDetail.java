/*
 * Shows one recipe passed in from the list screen, with its comments, and lets a user post a
 * comment. onCreated reads the serialized recipe, builds a detail binder and a comment binder, and
 * fills the detail. It then sets up the comment header with drawComment(false), and pageReload
 * fetches comments on a worker thread and draws them with drawComment(true). PostComment opens a
 * form dialog, sends the comment with HttpRequest and on success reloads comments from page 0.
 * Without a recipe in the intent, an alert is shown and the activity finishes when it closes.
 */
package ralnedor.Infobunda.resep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.Profiles;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.FotoFrameView;
import ralnedor.Infobunda.support.views.fb.Like;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

public class ResepDetail extends BaseScreen 
{
	private ResepDetail me;
	private Resep.Data data = null;
	private String category = null;
	private View detailBox;
	private View commentBox;
	private int page = 0;
	private int totalPage = 0;
	/**
	 * Comments of the current page, replaced wholesale by each fetch.
	 */
	private Vector<Data> comments = new Vector<Data>();
	
	@Override
	protected Activity onCreated()
	{
		this.me = this;
		
		try
		{
			// Any failure reading the extras leaves data null, which the next check turns into the
			// not-found alert.
			Bundle extra = this.getIntent().getExtras();
			this.data = (Resep.Data)extra.getSerializable("data");
			this.category = extra.getString("category");
		}
		catch(Exception e) {}
		
		if(this.data == null)
		{
			DialogWindow.PopUp alert = DialogWindow.Alert(this.me, "Data yang dicari tidak ditemukan.");
			alert.setOnDialogClose(new DialogWindow.onDialogClosed(){
				public void onClosed(DialogWindow dialog)
				{
					me.finish();
				}
			});
			// No layout is built in this branch; finish runs only once the alert is closed.
			return null;
		}
		else
		{
			this.setBackground(R.drawable.bg_hamil);
			
			this.detailBox = this.addContentView(R.layout.new_ring_binder);
			// The two binders are added in this order, so the recipe detail sits above the comment
			// section.
			this.commentBox = this.addContentView(R.layout.new_ring_binder);
			
			View titleBox = this.detailBox.findViewById(R.id.binderTitleBox);
			TextView title = (TextView)this.detailBox.findViewById(R.id.binderTitle);
			titleBox.setVisibility(View.VISIBLE);
			title.setText("Resep: " + this.data.title);
			
			this.drawDetail();
			this.drawComment(false);
			this.pageReload();
		}
		
		return this;
	}
	
	private void drawDetail()
	{
		ViewGroup content = (ViewGroup)this.detailBox.findViewById(R.id.content_menu);
		View root = this.inflater.inflate(R.layout.new_resep_detail, null);
		ViewGroup frameBox = (ViewGroup)root.findViewById(R.id.frameBox);
		WebView bahan = (WebView)root.findViewById(R.id.bahan);
		WebView detail = (WebView)root.findViewById(R.id.detail);
		TextView by = (TextView)root.findViewById(R.id.by);
		content.addView(root);
		
		FotoFrameView photoFrame = new FotoFrameView(this.me);
		// The frame takes 40% of the display width, e.g. 288 px on a 720 px wide display,
		// truncated by the int cast.
		photoFrame.setWidth((int)(Util.getDisplayWidth(this.me) * 0.4));
		photoFrame.setImage(R.drawable.recipe_default);
		frameBox.addView(photoFrame);
		
		bahan.getSettings().setJavaScriptEnabled(true);
		detail.getSettings().setJavaScriptEnabled(true);
		
		// Ingredients and description use the HTML carried in the intent when present; otherwise
		// each WebView fetches its part from the API by recipe id.
		if(this.data.bahan.length() > 0)
		{
			bahan.loadDataWithBaseURL(null, this.data.bahan, "text/html", "UTF-8", null);
		}
		else
		{
			bahan.loadUrl("http://www.momsite.example/api/resep.php?show=bahan&id="+ String.valueOf(this.data.id));
		}
		
		if(this.data.description.length() > 0)
		{
			detail.loadDataWithBaseURL(null, this.data.description, "text/html", "UTF-8", null);
		}
		else
		{
			detail.loadUrl("http://www.momsite.example/api/resep.php?show=description&id="+ String.valueOf(this.data.id));
		}
		
		by.setText("Oleh: " + this.data.username);
		
		if(this.data.image.length() > 0)
		{
			// The placeholder set above stays unless the recipe has an image name; spaces are
			// escaped as on the list screen.
			photoFrame.setImage("http://www.momsite.example/lib/imageresize.php?width=" + String.valueOf(400) + "&resep&picture=" + Util.replaceAll(this.data.image, " ", "%20"));
		}
		
		this.addFacebookSystem();
	}
	
	private void addFacebookSystem()
	{
		ViewGroup mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
        View root = inflater.inflate(R.layout.new_facebook_box, null);
        Like fbLike = (Like) root.findViewById(R.id.fbRealLike);
        Util.fbLikeInit(fbLike, "http://www.momsite.example/pages/resep/index.php?id=" + String.valueOf(this.data.id));
        mainMenu.addView(root);
        // 7 dp is converted to pixels so the gap has the same physical size at every screen
        // density.
        root.setPadding(0, (int)Util.convertDpToPixel(me, 7f), 0, 0);
        fbLike.setVisibility(View.VISIBLE);
	}
	
	/**
	 * With setData false it sets up the comment header and write button; with true it renders the
	 * fetched comments. Both clear the content first, so repeated calls don't stack rows.
	 */
	private void drawComment(boolean setData)
	{
		View titleBox = this.commentBox.findViewById(R.id.binderTitleBox);
		Button button = (Button)titleBox.findViewById(R.id.binderButton);
		TextView title = (TextView)this.commentBox.findViewById(R.id.binderTitle);
		ViewGroup content = (ViewGroup)this.commentBox.findViewById(R.id.content_menu);
		content.removeAllViews();
		
		if(!setData)
		{
			titleBox.setVisibility(View.VISIBLE);
			title.setText("Komentar");
			button.setText("Tulis Komentar");
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// Posting is gated on a Facebook user id; when the callback gets null, no form
					// opens.
					FBLogin.getinstance().getUID(me, new FBLogin.Callback(){
						public void onResult(FBLogin fbLogin, String FacebookID){
							if(FacebookID!=null){
								try
								{
									PostComment("");
								}
								catch(Exception e) {}
							}
						}
					});
				}
			});
		}
		else
		{
			if(this.comments.size() < 1)
			{
				Util.setEmptyInfo(content, "Data komentar kosong.");
			}
			else
			{
				for(int i = 0; i < this.comments.size(); i++)
				{
					final Data item = this.comments.elementAt(i);
					View root = this.inflater.inflate(R.layout.new_fetch_data, null);
					final ImageView avatar = (ImageView)root.findViewById(R.id.avatar);
					TextView name = (TextView)root.findViewById(R.id.title);
					TextView desc = (TextView)root.findViewById(R.id.desc);
					TextView when = (TextView)root.findViewById(R.id.when);
					
					name.setText(item.username);
					desc.setText(item.comment);
					when.setText(" ");
					
					// A dashed separator goes before every row but the first, so n comments get n
					// - 1 lines.
					if(i > 0)
					{
						ImageView line = new ImageView(me);
						line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						line.setImageResource(R.drawable.dashed);
						content.addView(line);
					}
					
					content.addView(root);
					Bundle bundle = new Bundle();
					bundle.putInt("userid", item.userid);
					// Tapping a comment opens Profiles with its author's userid.
					root.setOnClickListener(this.getListener(Profiles.class, bundle));
					avatar.setVisibility(View.VISIBLE);
					if(item.avatar.length() > 0)
					{
						new Util.getImageFromWeb(
							me, 
							"http://www.momsite.example/lib/imageresize.php?width=" + String.valueOf(80) + "&prf&picture=" + item.avatar
						)
						{
							protected void onResult(Bitmap bitmap)
							{
								avatar.setImageBitmap(bitmap);
								avatar.invalidate();
							}
						};
					}
				}
			}
		}
	}
	
	private void pageReload()
	{
		// Unlike the list screen there is no in-progress flag; the loading indicator stays until
		// drawComment(true) replaces it.
		this.comments.removeAllElements();
		ViewGroup content = (ViewGroup)this.commentBox.findViewById(R.id.content_menu);
		content.removeAllViews();
		Util.Loading(me, content, "Silahkan Tunggu.");
		
		new Thread(new Runnable(){
			public void run(){
				// Built off the UI thread because GetList starts its parse in the constructor;
				// results are applied only inside runOnUiThread.
				final GetList xml = new GetList(data.id, page);
				runOnUiThread(new Runnable(){
					public void run(){
						if(!xml.connect)
						{
							DialogWindow.Alert(me, getString(R.string.no_internet_connection));
						} 
						else 
						{
							comments = xml.getData();
							totalPage = xml.totalPage;
							drawComment(true);
						}
					};
				});
			};
		}).start();
	}
	
	/**
	 * typed pre-fills the form, which lets the discard prompt reopen the dialog with the text the
	 * user had entered.
	 */
	private void PostComment(String typed) throws Exception
	{
		DialogWindow.PopUp dialog = new DialogWindow.PopUp(me, R.layout.new_resep_form);
		((TextView)dialog.findViewById(R.id.comment)).setText(typed);
		dialog.addButton(new DialogWindow.DialogButton("Kirim"){
			protected void onClick(DialogWindow dialog){
				TextView commentField = (TextView)dialog.findViewById(R.id.comment);
				TextView errorField = (TextView)dialog.findViewById(R.id.error);
				// An empty comment keeps the dialog open with an inline error instead of sending.
				if(commentField.getText().toString().length() < 1)
				{
					errorField.setVisibility(View.VISIBLE);
					errorField.setText("Ada Kesalahan:\nIsi komentar tidak boleh kosong.");
				}
				else
				{
					String comment = commentField.getText().toString();
					// The field is cleared before dismiss so the close handler sees empty text and
					// skips the discard prompt after a real submission.
					commentField.setText("");
					dialog.dismiss();
					
					HttpRequest request = new HttpRequest(me, "http://www.momsite.example/api/resep-comment.php")
					{
						private ProgressDialog progress = null;
						protected void success(String data)
						{
							// progress is only set in beforeLoad, so the null check covers the
							// case where it was never created.
							if(this.progress != null)
							{
								this.progress.dismiss();
							}
							
							// a non-empty response means the server reported an error
							if(data.length() > 0)
							{
								DialogWindow.Alert(me, "Ada kesalahan saat menyimpan komentar Bunda.");
							}
							else
							{
								// An empty response counts as saved; comments reload from the
								// first page so the new comment can appear.
								page = 0;
								pageReload();
							}
						}
						
						protected void error(String message)
						{
							if(this.progress != null)
							{
								this.progress.dismiss();
							}
							DialogWindow.Alert(me, "Ada kesalahan saat memproses komentar Bunda.");
						}
						
						protected void beforeLoad()
						{
							this.progress = Util.Progress(me, "Silahkan tunggu.\nRequest Bunda sedang diproses.");
						}
					};
					
					// The request carries the global user id, the recipe id and the text; connect
					// sends it.
					request.addPost("userid", String.valueOf(Global.userID));
					request.addPost("resepId", String.valueOf(data.id));
					request.addPost("comment", comment);
					
					request.connect();
				}
			}
		});
		
		dialog.addButton(new DialogWindow.DialogButton("Batal"){
			protected void onClick(DialogWindow dialog){
				dialog.dismiss();
			}
		});
		
		dialog.setOnDialogClose(new DialogWindow.onDialogClosed(){
			public void onClosed(DialogWindow dialog)
			{
				TextView commentField = (TextView)dialog.findViewById(R.id.comment);
				// Closing with text still in the field, as after Batal, asks whether to discard:
				// Tidak reopens the form with the same text, Iya just closes.
				if(commentField.getText().toString().length() > 0)
				{
					try
					{
						DialogWindow.PopUp confirm = new DialogWindow.PopUp(me, "Apakah Bunda akan membatalkan?");
						confirm.addButton(new DialogWindow.DialogButton("Iya"){
							protected void onClick(DialogWindow dialog){
								dialog.dismiss();
							}
						});
						
						confirm.addButton(new DialogWindow.DialogButton("Tidak"){
							protected void onClick(DialogWindow dialog){
								dialog.dismiss();
								try
								{
									PostComment(commentField.getText().toString());
								}
								catch(Exception e) {}
							}
						});
						
						confirm.show();
					}
					catch(Exception e) {}
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Same callback scheme as the list parser, for one page of a recipe's comments; the caller
	 * reads getData and totalPage.
	 */
	public static class GetList extends getxml implements Appconfig
	{
		private Data item;
		private Vector<Data> data = new Vector<Data>();
		public int totalPage = 0;
		
		public GetList(int id, int page)
		{
			realcompress = true;
			parse("http://www.momsite.example/api/resep-comment.php?id=" + String.valueOf(id) + "&p=" + String.valueOf(page));
		}
		
		public Vector<Data> getData()
		{
			return this.data;
		}
		
		protected void closeitem()
		{
			if(this.initem)
			{
				this.data.addElement(this.item);
				this.initem = false;
			}
		}
		
		/**
		 * The first field after a closeitem starts a new comment; unknown keys are ignored.
		 */
		protected void itemvalue(final String key, final String value)
		{
			if(!this.initem)
			{
				this.initem = true;
				this.item = new Data();
			}
			
			if(key.equals("id"))
			{
				this.item.id = Integer.parseInt(value);
			}
			
			if(key.equals("userid"))
			{
				this.item.userid = Integer.parseInt(value);
			}
			
			if(key.equals("username"))
			{
				this.item.username = value;
			}
			
			if(key.equals("avatar"))
			{
				this.item.avatar = value;
			}
			
			if(key.equals("comment"))
			{
				this.item.comment = value;
			}
		}
		
		protected void optionvalue(final String key, final String value)
		{
			if(key.equals("total_page"))
			{
				this.totalPage = Integer.parseInt(value);
			}
		}
	}
	
	public static class Data
	{
		public int id = 0;
		public int userid = 0;
		public String username = "";
		public String avatar = "";
		public String comment = "";
	}
}
