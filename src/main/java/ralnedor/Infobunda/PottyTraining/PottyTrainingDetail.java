package ralnedor.Infobunda.PottyTraining;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.GifView;

/**
 * Shows one potty training article: optional image, then its HTML body. onCreated reads "id" and
 * "title" from the intent, then PageReload fetches the article with PottyTraining.RequestData(id)
 * on a background thread and hands the result to DrawData on the UI thread.
 */
public class PottyTrainingDetail extends BaseScreen {
	private PottyTrainingDetail me=null;
	private int id=0;
	private String title="";
	private PottyTraining.Data data=null;
	private View binder;

	@Override
	protected Activity onCreated() {
		me = this;
		try {
			Bundle extras = getIntent().getExtras();
			id=extras.getInt("id");
			title=extras.getString("title", "");
		} catch (Exception e) {}
		setBackground(R.drawable.bg_hamil);
		binder=addContentView(R.layout.new_ring_binder);
		View titleBox = binder.findViewById(R.id.binderTitleBox);	
		TextView title = (TextView) titleBox.findViewById(R.id.binderTitle);
		Button button = (Button) titleBox.findViewById(R.id.binderButton);
		titleBox.setVisibility(View.VISIBLE);
		// Uses the list title at once so the header is not blank while loading; DrawData replaces
		// it with the fetched title.
		title.setText(this.title.length()>0 ? this.title : "Potty Training");

		PageReload();
		return me;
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
		ViewGroup content = (ViewGroup) binder.findViewById(R.id.content_menu);
		content.removeAllViews();
		Util.Loading(me, content, "Silahkan Tunggu.");
		// Cleared so a reload never draws the previous article.
		data = null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PottyTraining.RequestData request = new PottyTraining.RequestData(id);
				me.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// getDetail returns the Data pre-created by the id constructor, so
						// unmatched keys leave default fields.
						data = request.getDetail();
						DrawData();
					}
				});
			}
		}).start();
	}

	private void DrawData() {
		ViewGroup content = (ViewGroup) binder.findViewById(R.id.content_menu);
		content.removeAllViews();
		
		if(data==null){
			Util.setEmptyInfo(content, "Detail Potty Training kosong.");
		}else{
			TextView title = (TextView) findContentViewById(R.id.binderTitle);
			
			title.setText(data.title);

			// Image width is 30 percent of the display, e.g. 1080 pixels wide gives 324, centered
			// horizontally.
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(Util.getDisplayWidth(me)*0.3),LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity=Gravity.CENTER_HORIZONTAL;
			if (data.image.length()>0){
				// Any URL containing ".gif" uses a GifView fed raw bytes; other images are decoded
				// as a Bitmap.
				if (data.image.indexOf(".gif")>=0){
					final GifView image = new GifView(me);
					image.setLayoutParams(params);
					content.addView(image);

					new Util.GetImageBytes(me,data.image) {
						@Override
						protected void onResult(byte[] bytes) {
							// A null result leaves the placeholder view empty; decoding errors are
							// swallowed.
							if (bytes!=null){
								try {
									image.setGifImage(bytes);
									image.invalidate();
								} catch (Exception e) {}
							}
						}
					};
				}else {
					final ImageView image = new ImageView(me);
					image.setLayoutParams(params);
					content.addView(image);

					new Util.getImageFromWeb(me,data.image) {
						@Override
						protected void onResult(Bitmap bitmap) {
							if (bitmap!=null){
								try {
									image.setImageBitmap(bitmap);
									image.invalidate();
								} catch (Exception e) {}
							}
						}
					};

				}
			}

			WebView article = new WebView(me);
			article.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			// Fully transparent, so the screen background shows through.
			article.setBackgroundColor(0x00);
			article.getSettings().setJavaScriptEnabled(true);
			// A null base URL means relative links and images in the article have no base to
			// resolve against.
			article.loadDataWithBaseURL(null,data.article,"text/html","UTF-8",null);
			content.addView(article);
		}
	}
}
