/*
 * Shows one help-desk question with its answer and suggested related links, loaded from a remote
 * XML endpoint. onCreated first builds empty containers (a Facebook box, a question bubble and an
 * answer binder). pageReload then fills them with loading indicators and builds a
 * GetInformationDetail on a background thread. Back on the UI thread, it shows an alert when the
 * request's connect flag is false, or otherwise calls drawData to refill all three blocks. The
 * fetched object is state shared by every drawing method and click handler. The drawing methods
 * with true must run only after their false calls, because they reuse the bubbles and answerBinder
 * views those calls create.
 */
package ralnedor.Infobunda.information_desk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.BlogDetail;
import ralnedor.Infobunda.Profiles;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.articles.ShowArticle;
import ralnedor.Infobunda.club.PostUi;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.specialis.doctor.TanyaDokterDetail;
import ralnedor.Infobunda.specialis.pharmacist.TanyaApotekerDetail;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.Bubbles;
import ralnedor.Infobunda.support.views.fb.Like;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.util.EasyTrackerCompat;

public class InformationDetail extends BaseScreen {
	private int id = 0;
	private InformationDetail me;
	private LinearLayout fbBox;
	/**
	 * Stays null until the first fetch finishes, and is replaced by the background thread on every
	 * reload; the UI thread reads it only inside the runOnUiThread callback or later.
	 */
	private GetInformationDetail getInformationDetail = null;
	private Bubbles bubbles = null;
	private View answerBinder = null;
	

	@Override
	protected Activity onCreated() {
		me = this;
		
		removeNotifications(me);
		setBackground(R.drawable.bg_hamil);
		// Any exception, such as missing extras, is swallowed and id stays 0, so the request is
		// then sent with show=0.
		try { id = getIntent().getExtras().getInt("id"); } catch (Exception e) {}
		
		fbBox = new LinearLayout(me);
		// The Facebook box is added before the other two blocks and stays empty until drawData
		// calls fetchFB; pageReload clears it on each reload.
		me.addContentView(fbBox);
		
		// Passing false creates only empty containers, which pageReload needs so it can put its
		// loading indicators into them (it null-checks both).
		drawQuestionBlock(false);
		drawAnswersBlock(false);
		
		pageReload();
		
		return me;
	}
	/**
	 * Inflates a fresh Facebook box into fbBox each time data is drawn; reloads do not stack boxes
	 * only because pageReload empties fbBox first. For example, id 12 with subject "Susu bayi"
	 * gives a like URL ending in /info/12-Susu_bayi.html.
	 */
	private void fetchFB() {
		View root = inflater.inflate(R.layout.new_facebook_box, null);
		View fbShare = root.findViewById(R.id.fbShare);
		Like fbLike = (Like)root.findViewById(R.id.fbRealLike);
		
		fbBox.addView(root);

		fbShare.setVisibility(View.VISIBLE);
		fbLike.setVisibility(View.VISIBLE);

		Util.fbLikeInit(fbLike, "http://www.parenthub.example/info/" + String.valueOf(getInformationDetail.id) + "-" + Util.replaceAll(getInformationDetail.subject, " ", "_") + ".html");
		fbShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Nothing is posted unless the login callback returns a non-null Facebook id.
            	FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
					@Override
					public void onResult(FBLogin fbObject, String FacebookID) {
						if (FacebookID != null) {
							EasyTrackerCompat.trackEvent(activity, "facebook", "HelpDesk", getInformationDetail.subject, 1);
							
							String sessionTitle = getInformationDetail.subject;
							String link = "http://www.parenthub.example/info/" + String.valueOf(getInformationDetail.id) + "-" + Util.replaceAll(getInformationDetail.subject, " ", "_") + ".html";
							

							// The question may hold HTML, so it is reduced to plain text for the
							// post description, while the bubble shows the raw question text.
							String descText = Html.fromHtml(getInformationDetail.question).toString();
							String avatar = "http://www.parenthub.example/images/avatar.php?user=" + String.valueOf(getInformationDetail.userid) + "&size=150";

							fbObject.PostFeed(me, null, sessionTitle, descText, link, avatar, true);
						}
					}
				});
            }
        });
	}
	/**
	 * With false, creates the bubble and adds it to the screen. With true and data present, clears
	 * the bubble and rebuilds it. With true and no data yet, nothing happens.
	 */
	private void drawQuestionBlock(boolean drawData) {
		if (!drawData) {
			bubbles = new Bubbles(me);
			me.addContentView(bubbles);
		} else if (getInformationDetail!=null) {
			bubbles.removeAllContentViews();
			bubbles.addContent(R.layout.new_product_bubble);
		
    		// An empty avatar leaves the bubble without an image and without a click that opens
    		// the author's profile.
    		if (getInformationDetail.avatar.length() > 0) {
    			bubbles.setImage("http://www.parenthub.example/lib/imageresize.php?width=210&prf&picture=" + getInformationDetail.avatar);
    			bubbles.setOnImageClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	Intent intent = new Intent(me, Profiles.class);
	    		  		Bundle bundle = new Bundle();
	    				bundle.putInt("userid", getInformationDetail.userid);
	    				intent.putExtra("bundle", bundle);
	    				startActivity(intent);
                    }
                });
    		}

    		// These views come from the new_product_bubble layout added just above, so the lookups
    		// must follow addContent.
    		TextView title = (TextView)bubbles.findContentViewById(R.id.title);
			ViewGroup content = (ViewGroup)bubbles.findContentViewById(R.id.content);
			TextView desc, by, when;
			
			desc = new TextView(me);
			desc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			desc.setText(getInformationDetail.question);
			desc.setTextColor(getResources().getColor(R.color.x7b7674));
			content.addView(desc);
			

			// The attachment label, divider and image appear only when an attachment name was
			// returned. The no_image placeholder stays visible until a downloaded bitmap replaces
			// it.
			if (getInformationDetail.image_attachment.length() > 0) {
    			TextView attachLabel = new TextView(me);
    			attachLabel.setPadding(0, 5, 0, 0);
    			attachLabel.setText("Gambar Lampiran:");
    			attachLabel.setTextColor(getResources().getColor(R.color.x7b7674));
    			content.addView(attachLabel);
    			
    			LinearLayout.LayoutParams lineLay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2);
    			lineLay.setMargins(0, 3, 0, 5);
    			View line = new View(me);
				line.setLayoutParams(lineLay);
				line.setBackgroundColor(getResources().getColor(R.color.x7b7674));
				content.addView(line);

    			final ImageView image = new ImageView(me);
    			
    			image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    			image.setBackgroundResource(R.xml.frame_background);
    			image.setImageResource(R.drawable.no_image);
    			
    			content.addView(image);
    			
    			new Util.getImageFromWeb(me, "http://www.parenthub.example/lib/imageresize.php?width=250&attach&picture=" + getInformationDetail.image_attachment) {
    				protected void onResult(Bitmap bitmap) {
    					// A null bitmap, for example after a failed download, leaves the
    					// placeholder in place.
    					if (bitmap != null) {
							image.setImageBitmap(bitmap);
							image.invalidate();
    					}
    				}
    			};
    		}
    		
    		by = new TextView(me);
			by.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			by.setText("Dari: " + getInformationDetail.username);
			by.setTextColor(getResources().getColor(R.color.x999999));
			by.setPadding(0, 7, 0, 0);
			content.addView(by);
			
			when = new TextView(me);
			when.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// date holds the numeric question_date value, not the answer date.
			when.setText(Util.niceDate(getInformationDetail.date));
			when.setTextColor(getResources().getColor(R.color.x3597AC));
			content.addView(when);
			
			title.setText(getInformationDetail.subject);
		}
	}
	/**
	 * Maps a related-link type to its list icon. Any unrecognised type falls back to the
	 * general-article icon, the same as "artikel". A null type would throw, because equals is
	 * called on it.
	 */
	private int getImageType(String type) {
		int res = R.drawable.artikelumum;
		
		if (type.equals("artikel")) res = R.drawable.artikelumum;
		else if (type.equals("berita")) res = R.drawable.berita;
		else if (type.equals("tanyadokter")) res = R.drawable.tanyadokter;
		else if (type.equals("tanyaapoteker")) res = R.drawable.apoteker;
		else if (type.equals("forum")) res = R.drawable.forum;
		else if (type.equals("asi")) res = R.drawable.asi;
		else if (type.equals("blog")) res = R.drawable.club_blog;
		
		return res;
	}
	/**
	 * Gives the label for the same type keys as getImageType, with unknown types shown as
	 * "Artikel". Both mappings must stay in step when a type is added.
	 */
	private String getTypeString(String type) {
		String res = "Artikel";
		
		if (type.equals("artikel")) res = "Artikel";
		else if (type.equals("berita")) res = "Berita";
		else if (type.equals("tanyadokter")) res = "Tanya Dokter";
		else if (type.equals("tanyaapoteker")) res = "Tanya Apoteker";
		else if (type.equals("forum")) res = "Forum";
		else if (type.equals("asi")) res = "Tentang Asi";
		else if (type.equals("blog")) res = "Ceritaku";
		
		return res;
	}
	/**
	 * With false, inflates the ring binder titled "Jawaban". With true and data present, replaces
	 * the binder's content_menu with the answer and its related links.
	 */
	private void drawAnswersBlock(boolean drawData) {
		final TextView by;
		
		if (!drawData) {
			answerBinder = me.addContentView(R.layout.new_ring_binder);
		
    		View titleBox = answerBinder.findViewById(R.id.binderTitleBox);
    		TextView title = (TextView)answerBinder.findViewById(R.id.binderTitle);

    		titleBox.setVisibility(View.VISIBLE);
    		
    		title.setText("Jawaban");
		} else if (getInformationDetail!=null) {
			Vector<RelatedLink> relateds = getInformationDetail.getRelated();
			ViewGroup mainMenu = (ViewGroup)answerBinder.findViewById(R.id.content_menu);

			// Removes the loading indicator that pageReload put here.
			mainMenu.removeAllViews();
			// When the answer is empty, only the empty-answer message is shown, even if related
			// links were returned.
			if (getInformationDetail.answer.length()<1) {
				Util.setEmptyInfo(mainMenu, "Jawaban dari pertanyaan diatas masih kosong.");
			} else {
				TextView jawab = new TextView(me);
    			jawab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    			jawab.setText(getInformationDetail.answer);
    			jawab.setTextColor(getResources().getColor(R.color.x7b7674));
    			mainMenu.addView(jawab);
				
				// The "suggested links" header is added only when at least one related link parsed
				// successfully.
				if (relateds.size() > 0) {
		    		
					by = new TextView(me);
					by.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					by.setText("Link yang disarankan:");
					by.setTextColor(getResources().getColor(R.color.x999999));
					by.setPadding(0, 7, 0, 0);
					mainMenu.addView(by);
					
					for (int i=0; i<relateds.size(); i++) {
		    			final RelatedLink item = relateds.elementAt(i);
		    			
		    			View root = inflater.inflate(R.layout.new_fetch_data, null);

			    		ImageView avatar = (ImageView)root.findViewById(R.id.avatar);
			            TextView title = (TextView)root.findViewById(R.id.title);
			            TextView desc = (TextView)root.findViewById(R.id.desc);
			            TextView when = (TextView)root.findViewById(R.id.when);
			            
		    			avatar.setVisibility(View.VISIBLE);
		    			avatar.setImageResource(getImageType(item.type));
		    			title.setText(item.title);
		    			when.setVisibility(View.GONE);
		    			desc.setText("Tipe: " + getTypeString(item.type));
		    			
		    			// A dashed separator goes before every item except the first, so three
		    			// links get two separators.
		    			if (i > 0) {
							ImageView line = new ImageView(me);
							line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							line.setImageResource(R.drawable.dashed);
		    				mainMenu.addView(line);
		    			}
		    			// Opens a screen chosen by item.type. Each destination gets its own
		    			// extras: ShowArticle gets artid as a String, PostUi gets topic as an int,
		    			// and BlogDetail gets the id as a String inside a bundle. A type with no
		    			// matching branch does nothing when tapped.
		    			root.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
				    			if (item.type.equals("artikel")) {
		    			  			Intent intent = new Intent(me, ShowArticle.class);
		    			  			intent.putExtra("artid", String.valueOf(item.id));
		    			  			startActivity(intent);
				    			} else if (item.type.equals("berita")) {
		    			  			Intent intent = new Intent(me, ShowArticle.class);
		    			  			intent.putExtra("table", "berita");
		    			  			intent.putExtra("artid", String.valueOf(item.id));
		    			  			startActivity(intent);
				    			} else if (item.type.equals("forum")) {
									Intent intent = new Intent(me, PostUi.class);
									intent.putExtra("title", item.title);
									intent.putExtra("topic", item.id);
									intent.putExtra("total", 0);
									startActivity(intent);
				    			} else if (item.type.equals("blog")) {
		    			 		 	Intent intent = new Intent(me, BlogDetail.class);
			    		            Bundle bundle = new Bundle();

									bundle.putString("id", String.valueOf(item.id));
			    	            	intent.putExtra("bundle", bundle);
			    		            startActivity(intent);
				    			} else if (item.type.equals("asi")) {
		    			 			// "asi" links open their web_link URL through a generic VIEW
		    			 			// intent rather than an in-app screen.
		    			 			Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(item.link));
		    			 			startActivity(browserIntent);
				    			} else if (item.type.equals("tanyadokter")) {
									Intent intent = new Intent();
									intent.setClass(me, TanyaDokterDetail.class);
									Bundle bundle = new Bundle();
			    					bundle.putInt("id", item.id);
			    					
			    					// optional is parsed as JSON. If it is invalid or lacks a key,
			    					// filling stops at that key, but the keys already written
			    					// stay. The screen is still opened with at least the id.
			    					try {
				    					JSONObject option = new JSONObject(item.optional);
	
				    					bundle.putString("posted", option.getString("posted"));
				    			    	bundle.putString("subject", option.getString("subject"));
				    			    	bundle.putString("question", option.getString("question"));
				    			    	bundle.putString("username", option.getString("username"));
				    			    	bundle.putString("avatar", option.getString("avatar"));
			    					} catch (Exception e) {}
									
									intent.putExtra("bundle", bundle);
									startActivity(intent);
				    			} else if (item.type.equals("tanyaapoteker")) {
									Intent intent = new Intent();
									intent.setClass(me, TanyaApotekerDetail.class);
									Bundle bundle = new Bundle();
			    					bundle.putInt("id", item.id);

			    					try {
				    					JSONObject option = new JSONObject(item.optional);
	
				    					bundle.putString("posted", option.getString("posted"));
				    			    	bundle.putString("subject", option.getString("subject"));
				    			    	bundle.putString("question", option.getString("question"));
				    			    	bundle.putString("username", option.getString("username"));
				    			    	bundle.putString("avatar", option.getString("avatar"));
			    					} catch (Exception e) {}
									
									intent.putExtra("bundle", bundle);
									startActivity(intent);
				    			}
							}
						});
		    			mainMenu.addView(root);
		    		}
				}
			}
		}
	}
	/**
	 * Adds a reload icon that re-runs the whole fetch and redraw through pageReload.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		this.setIconReload(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageReload();
			}
		});
		
		return true;
	}
    /**
     * Shows "Silahkan tunggu" indicators in both blocks, empties the Facebook box, then fetches on
     * a new thread. Each call starts its own thread, and the last one to finish determines what is
     * shown.
     */
    private void pageReload() {
    	if (bubbles!=null) {
	    	bubbles.removeAllContentViews();
	    	
			int padding = (int)Util.convertDpToPixel(me, 5);
			
			LinearLayout group = new LinearLayout(me);
			group.setPadding(padding,padding,padding,padding);
			bubbles.addContent(group);
			Util.Loading(me, group, "Silahkan tunggu");
    	}
    	
    	if (answerBinder!=null) {
			ViewGroup mainMenu = (ViewGroup)answerBinder.findViewById(R.id.content_menu);
			mainMenu.removeAllViews();
			Util.Loading(me, mainMenu, "Silahkan tunggu");
    	}
    	fbBox.removeAllViews();
    	
    	new Thread(new Runnable() {
			public void run() {
				// The constructor performs the network request and parsing synchronously, which is
				// why it runs off the UI thread.
				getInformationDetail = new GetInformationDetail(id);
				
		    	runOnUiThread(new Runnable() {
				    public void run() {
				    	// On a failed connection the loading indicators stay on screen, and the
				    	// user can retry with the reload icon.
				    	if (!getInformationDetail.connect) DialogWindow.Alert(me, "Tidak bisa terkoneksi dengan internet.");
				    	else {
				    		drawData();
				    	}
				    }
				});
			}
		}).start();
    }
    /**
     * Runs only on the UI thread after a successful fetch. It draws the Facebook box, then the
     * question, then the answers.
     */
    private void drawData() {
    	if (getInformationDetail!=null) {
    		fetchFB();
    		
    		drawQuestionBlock(true);
    		drawAnswersBlock(true);
    	}
	}

	/**
	 * Holds one related entry. An entry is added to the list only after all five JSON keys have
	 * been read, so a partly filled entry is never kept.
	 */
	public static class RelatedLink {
		public int id = 0;
		public String title = "";
		public String type = "";
		public String link = "";
		public String optional = "";
	}
	/**
	 * Parses the detail response in its constructor. Only optionvalue stores anything; closeitem
	 * and itemvalue ignore their input. Fields keep their defaults (0 or "") when a key never
	 * arrives.
	 */
	public static class GetInformationDetail extends getxml implements Appconfig {
		public int id = 0;
		public int userid = 0;
		public String category = "";
		public String subject = "";
		public String question = "";
		public String image_attachment = "";
		public int date = 0;
		public String username = "";
		public String avatar = "";
		public String answer = "";
		public String answer_date = "";
		public int total_answer = 0;

		private Vector<RelatedLink> relateds = new Vector<RelatedLink>();
		
		public GetInformationDetail(int rid) {
        	// rid is the question id, usually the id taken from the intent extras.
        	parse("http://www.parenthub.example/api/information-detail.php?show=" + String.valueOf(rid));
        }

		public Vector<RelatedLink> getRelated() {
        	return relateds;
        }
		protected void closeitem() {}
    	protected void itemvalue(String name, String value) {}
        protected void optionvalue(String name, String value) {
        	// Integer.parseInt throws NumberFormatException for empty or non-numeric values of the
        	// four numeric keys: id, userid, question_date and total_answer.
        	if (name.equals("id")) id = Integer.parseInt(value);
        	if (name.equals("userid")) userid = Integer.parseInt(value);
        	if (name.equals("category")) category = value;
        	if (name.equals("subject")) subject = value;
        	if (name.equals("question")) question = value;
        	if (name.equals("image_attachment")) image_attachment = value;
        	if (name.equals("question_date")) date = Integer.parseInt(value);
        	if (name.equals("prf_name")) username = value;
        	if (name.equals("avatar")) avatar = value;
        	if (name.equals("total_answer")) total_answer = Integer.parseInt(value);
        	if (name.equals("ans_text")) answer = value;
        	if (name.equals("ans_date")) answer_date = value;
        	// The "jawab" value is a JSON array of related links, and it replaces any list parsed
        	// earlier.
        	if (name.equals("jawab")) {
	    		try {
	    			RelatedLink related;
	    			
	    			JSONObject item;
	    			JSONArray array;
	    			
	    			// Clearing first means a repeated "jawab" value, or an invalid one, never
	    			// leaves stale entries.
	    			relateds.removeAllElements();
	    			
					// If the value is not a valid JSON array, the outer catch leaves the list
					// empty.
					array = new JSONArray(value);
					for (int i=0; i<array.length(); i++) {
						// Each element has its own try, so a malformed element is skipped and the
						// remaining elements are still added.
						try {
							related = new RelatedLink();
							item = array.getJSONObject(i);
							related.id = item.getInt("related_id");
							related.title = item.getString("rel_title");
							related.type = item.getString("help_type");
							related.link = item.getString("web_link");
							related.optional = item.getString("optional");

			    			relateds.addElement(related);
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}
        	}
        }
	}
}
