/*
 * Shows one member's profile screen, either the signed-in member's own or another member's, built
 * from stacked boxes for the premium notice, professional data, actions, pregnancy, children,
 * immunisation, blog and forum. onCreated builds the empty boxes once and then calls pageReload.
 * pageReload runs a getProfile parse on a worker thread; its callbacks write the public profile
 * fields and the child list, and then the UI thread stores the blog list and calls createProfile
 * to draw everything. A second worker, getforumnow, then fetches forum topics with getForum and
 * draws them with drawForum. Most draw steps compare userID with Global.userID to choose between
 * owner-only and visitor-only controls.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralnedor.Infobunda.club.PostUi;
import ralnedor.Infobunda.club.data.Blog_data;
import ralnedor.Infobunda.club.data.Forum_data;
import ralnedor.Infobunda.data.Appconfig;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.professional.RegisterProfessional;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.Bubbles;
import ralnedor.Infobunda.support.views.FotoFrameView;
import ralnedor.Infobunda.support.views.MenuGroups;
import ralnedor.Infobunda.support.views.fb.Like;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.datatransport.httpget;
import elvolia.lib.localdata.Basedb;
import elvolia.lib.util.EasyTrackerCompat;

/**
 * Most UI and network failures are swallowed by empty catch blocks, so a failed step leaves its
 * box as it was, either empty or still showing its loading placeholder, and the rest of the page
 * still renders.
 */
public class Profiles extends BaseScreen {
	/**
	 * Set to the current instance in onCreated; anonymous listeners and worker-thread callbacks
	 * use it as their Context and for runOnUiThread.
	 */
	public static Profiles 	me				= null;
	
	/**
	 * Starts as the signed-in member and is replaced by the "userid" value from the intent bundle
	 * when one is present.
	 */
	private int userID 						= Global.userID;
	
	/**
	 * Profile fields written by getProfile.optionvalue on the worker thread and read by the draw
	 * methods after runOnUiThread.
	 */
	public 	String 	username 				= "";
	public 	String 	profileid 				= "";
	public 	String 	name 					= "";
	public 	String 	fuid 					= null;
	
	//Informasi datauser
	public 	int 	friend_status 			= -1;
	public 	int 	total_friend 			= 0;
	public 	int 	un_confirmed 			= 0;
	public 	int 	total_album 			= 0;
	public 	int 	total_inbox 			= 0;
	
	public 	String 	subject;
	public 	String 	email;
	public 	String  date_of_birth;
	/**
	 * Filled by the avatar download in createProfile and shown later in the friend-invite dialog,
	 * so it stays null if the dialog opens before the download finishes.
	 */
	protected Bitmap  avatarBitmap 			= null;
	public 	String 	img_prf;
	public 	String 	since;
	public 	String 	address;
	/**
	 * Raw JSON text from the "professional" option; DrawProfessional parses it only when it is not
	 * empty.
	 */
	private String 	profesional 			= "";
	
	public 	int 	sisa_minggu;
	public 	int 	sisa_hari;
	public 	String 	hamil_minggu;
	public 	String 	is_pregnant;
	public 	int 	caldate_year;
	public 	int 	caldate_month;
	public 	int 	caldate_day;
//Parameter Biodata Anak..
	private View    boxChild 				= null;
	private Bubbles	bubble					= null;
	
	private TextView 		statusPremium 	= null;
	
	/**
	 * Replaced with the parsed list after each profile fetch, so the initial empty vector only
	 * matters before the first successful reload.
	 */
	private Vector<Blog_data> blog 			= new Vector<Blog_data>();
	private Vector<Forum_data> forum 		= new Vector<Forum_data>();
	private Vector<BiodataAnak.Data> child 	= new Vector<BiodataAnak.Data>();
	/**
	 * Birth date of a child younger than 360 days as found by BabyCheck, with the month 1-based;
	 * all three stay 0 when no such child is found.
	 */
	private int childDay 					= 0;
	private int childMonth 					= 0;
	private int childYear 					= 0;
	/**
	 * Loaded once in onCreated and never reloaded, so the immunisation box reflects the history
	 * present when the screen opened.
	 */
	private Vector<Global.imunisasiHistory> imunisasi 
											= new Vector<Global.imunisasiHistory>();
	private View boxEvent;
	private View boxBlog;
	private View boxForum;
	private View boxProfesional;
	private View imunBox;
	private TextView titleBlog;
	private TextView titleForum;
	private LinearLayout boxPregnant;
	private LinearLayout fbBox;
	public int lahir_day;
	public int lahir_week;
	/**
	 * Builds the screen skeleton in a fixed sequence: the profile bubble, premium notice,
	 * professional box, action box, pregnancy box, children box, immunisation box, blog box and
	 * forum box. It then starts the first load. It returns null without building anything after an
	 * alert when the resolved user id is below 1.
	 */
	@Override
	protected Activity onCreated() {
		me = this;

		setBackground(R.drawable.bg_hamil);
		
		fbBox 	= new LinearLayout(me);
		addContentView(fbBox);
		
		try {
			// A missing extras bundle throws here and is ignored, which leaves userID at the
			// signed-in member.
			final Bundle args 	= getIntent().getExtras().getBundle("bundle");
			userID 				= args.getInt("userid");			
		} catch (Exception e) {
			
		}
		
		try {
			BaseScreen.updateGroups(me);
		} catch (Exception e) {}
		
		if (userID < 1) {
			DialogWindow.Alert(me, "Kosong");
			return null;
		} else {
			//untuk frist active.
			try { 
				// bubble is still null at this point, so this first call only creates the
				// placeholder bubble with the default image; pageReload needs that bubble to
				// exist.
				createProfile(); 
			} catch (Exception e) {}
			
			// This local shadows the bubble field; it holds the premium text bubble, not the
			// profile bubble.
			View bubble = addContentView(R.layout.new_bubble_text);
			statusPremium = (TextView)bubble.findViewById(R.id.text);
			
			// Must run before ImunisasiHistory, which creates the box only when this list is not
			// empty.
			imunisasi = Global.getImunisasiHistory(me);
			
			boxProfesional 
				= addContentView(R.layout.new_block_pink);
			boxProfesional.setVisibility(View.GONE);
			TextView label 
				= (TextView) boxProfesional.findViewById(R.id.title);
			label.setText("Data Profesional");
			
			boxEvent 	= addContentView(R.layout.new_ring_binder);
			
			boxPregnant = (LinearLayout)
					addContentView(new LinearLayout(me));

			BiodataAnak();
			ImunisasiHistory();
			
			boxBlog = addContentView(R.layout.new_ring_binder);
			boxForum = addContentView(R.layout.new_ring_binder);
			
			boxPregnant.setLayoutParams(
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT));
			
			// These locals shadow the boxBlog and boxForum fields and refer only to the title
			// strips inside those binders.
			final View boxBlog 		= this.boxBlog.findViewById(R.id.binderTitleBox);
			final View boxForum 	= this.boxForum.findViewById(R.id.binderTitleBox);
			
			titleBlog	= (TextView) this.boxBlog.findViewById(R.id.binderTitle);
			titleForum	= (TextView) this.boxForum.findViewById(R.id.binderTitle);
			
			boxBlog.setVisibility(View.VISIBLE);
			titleBlog.setText("Blog");
			
			boxForum.setVisibility(View.VISIBLE);
			titleForum.setText("Forum");
			
			// The premium notice appears only on the signed-in member's own profile, and the
			// remaining-consultation line is added only when appointmentLeft is above 0.
			if (userID == Global.userID && Global.premium) {
				statusPremium.setText("Anda sudah terdaftar sebagai " + Global.premiumActive + " " +
						"member sampai " + Global.activeUntil + "." + 
						(Global.appointmentLeft > 0 ? 
						"\nJumlah sisa Konsultasi Dokter " + Global.appointmentLeft : ""));
			} else {
				bubble.setVisibility(View.GONE);
			}
			
			// Must come last, because pageReload clears and fills every box created above and
			// would fail on a null box.
			pageReload();
		}
		
		return me;
	}
	
	/**
	 * Creates the children binder once; drawChild later fills its content_menu, and pageReload
	 * puts a loading placeholder in it first.
	 */
	private void BiodataAnak() {
		boxChild = addContentView(R.layout.new_ring_binder);
		final View boxChild 	= this.boxChild.findViewById(R.id.binderTitleBox);
		final TextView labelChild 	= (TextView) this.boxChild.findViewById(R.id.binderTitle);
		final Button 	buttonChild = (Button) 	boxChild.findViewById(R.id.binderButton);
		
		boxChild.setVisibility(View.VISIBLE);
		labelChild.setText("Biodata Anak");
			
		// Only the owner of the profile gets the add-child button, which opens BiodataAnakPost.
		if (userID == Global.userID) {
			buttonChild.setVisibility(View.VISIBLE);
			buttonChild.setText("Tambah Anak");
			buttonChild.setOnClickListener(getListener(BiodataAnakPost.class));
		}
	}
	
	/**
	 * Draws the professional rows only when the JSON parses and its "agrement" value is above 0. A
	 * missing "agrement" key leaves show at 0, so the box stays hidden.
	 */
	private void DrawProfessional() {
		if (profesional.length() >= 1) {
			JSONObject obj;
			
			try {
				obj 		= new JSONObject(profesional);
				int show 	= 0;
				
				try { show = obj.getInt("agrement"); } catch (JSONException e) {}
				
				if (show > 0) {
					boxProfesional.setVisibility(View.VISIBLE);
					
					ViewGroup content 
						= (ViewGroup) boxProfesional.findViewById(R.id.content);
					
					drawProfessionalItem(content, obj, "name", 		"Nama", 	false);
					// Only the profession row passes withFunction, which turns the numeric
					// category into a readable name through getProfesi.
					drawProfessionalItem(content, obj, "category", 	"Profesi",  true, true);
					drawProfessionalItem(content, obj, "specialis", 	"Spesialis",true);
					drawProfessionalItem(content, obj, "email", 		"Email", 	true);
					drawProfessionalItem(content, obj, "phone", 		"Telepon", 	true);
					drawProfessionalItem(content, obj, "city", 		"Kota", 	true);
					drawProfessionalItem(content, obj, "area", 		"Area", 	true);
					drawProfessionalItem(content, obj, "addrees", 	"Alamat", 	true);
				}
			} catch (JSONException e) {}
		}
	}

	/**
	 * Maps a profession id to an entry of the profesi string array, using 1-based ids. For
	 * example, id 3 gives bases[2]. Id 6 keeps the server-supplied label when it is not empty and
	 * otherwise falls back to bases[5]. Ids outside 1 to the array length return the given label
	 * unchanged.
	 */
	private String getProfesi(int id, String label) {
		String[] bases = getResources().getStringArray(R.array.profesi);
		
		if (id == 6) {
			label = label.length() > 0 
						? label
						: bases[id - 1];
		} else if (id >= 1 && id <= bases.length) {
			label = bases[id - 1];
		}
		
		return label;
	}
	
	private void drawProfessionalItem(ViewGroup group, JSONObject obj, String node, 
			String labelName, boolean withLine) {
		drawProfessionalItem(group, obj, node, labelName, withLine, false);
	}
	
	/**
	 * Adds one label/value row to the group. If the node, or category_name when withFunction is
	 * set, is missing, the JSONException skips the whole row. The first row is passed withLine
	 * false, so it has no separator above it.
	 */
	private void drawProfessionalItem(ViewGroup group, JSONObject obj, String node, 
			String labelName, boolean withLine, boolean withFunction) {
		try {
			String content = obj.getString(node);
			String categoryName = withFunction ? obj.getString("category_name") : "";
			View root = inflater.inflate(R.layout.new_item_line, null);
			
			final View 		line  	= root.findViewById(R.id.line);
			final TextView 	label 	= (TextView) root.findViewById(R.id.label);
			final TextView 	value 	= (TextView) root.findViewById(R.id.value);
			
			group.addView(root);
			
			if (!withLine) {
				line.setVisibility(View.GONE);
			}
			
			label.setText(labelName);
			if (withFunction) {
				// The category value must be numeric here; the parsed id together with
				// category_name goes through getProfesi.
				content = getProfesi(Integer.parseInt(content), categoryName);
			} 
			value.setText(content);
		} catch (JSONException e) {}
	}

	/**
	 * Fills fbBox with a like widget and a share button for the profile page URL built from
	 * userID. pageReload empties fbBox first, so each reload holds a single copy.
	 */
	private void fetchFB() {
		View root 			= inflater.inflate(R.layout.new_facebook_box, null);
		View fbShare 		= root.findViewById(R.id.fbShare);
		Like fbLike 		= (Like) root.findViewById(R.id.fbRealLike);
		
		fbBox.addView(root);

		fbShare.setVisibility(View.VISIBLE);
		fbLike.setVisibility(View.VISIBLE);
		
		Util.fbLikeInit(fbLike, "http://www.momnet.example" + 
				"/pages/personal/profile.php?profileid=" + 
				String.valueOf(userID));
		
		fbShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The feed post runs only after the Facebook login callback returns a non-null id;
				// a null id ends the action silently.
				FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
					@Override
					public void onResult(FBLogin fbLogin, String FacebookID) {
						if (FacebookID != null) {
							EasyTrackerCompat.trackEvent(Profiles.this, "facebook", "Profile", "Profile " + username, 1);
							
							final String url = "http://www.momnet.example/pages/personal/profile.php?profileid=" + 
									String.valueOf(userID);
							final String msg = Html.fromHtml("Infobunda profile of "+ username).toString();
							
							fbLogin.PostFeed(me, 
							null, 
							username, 
							msg, 
							url, 
							"http://www.momnet.example/images/avatar.php?user=" + String.valueOf(userID) + "&size=150", 
							true);						
						}
					}
				});
			}
		});
	}
	
	/**
	 * Runs in two modes. When bubble is null it only creates and adds the placeholder bubble.
	 * Otherwise it renders the whole loaded profile: Facebook box, professional data, bubble
	 * content, action menu, pregnancy box, children, immunisation and blog. It relies on the
	 * fields that getProfile just set.
	 */
	private void createProfile() {
		if (bubble == null) {
			bubble = new Bubbles(me);
			bubble.setContentPadding(0, 0, 0, 0);
			bubble.setImage(R.drawable.no_image);
			addContentView(bubble);
		} else {
			fetchFB();
			
			DrawProfessional();
			
			// Removes the loading placeholder that pageReload put in the bubble before inflating
			// the real profile layout.
			bubble.removeAllContentViews();
			
			View bubbleRoot 
				= bubble.addContent(R.layout.new_profile);
			
			ViewGroup 
			avatarBox 	= (ViewGroup) bubbleRoot.findViewById(R.id.avatarBox);
			TextView profile 	= (TextView) bubbleRoot.findViewById(R.id.profile);
			View boxUserId 		= bubbleRoot.findViewById(R.id.boxUserId);
			TextView UserId 	= (TextView) bubbleRoot.findViewById(R.id.userid);
			
			TextView user 		= (TextView) bubbleRoot.findViewById(R.id.username);
			TextView dob 		= (TextView) bubbleRoot.findViewById(R.id.dob);
			TextView alamat 	= (TextView) bubbleRoot.findViewById(R.id.address);
			View fb 			= bubbleRoot.findViewById(R.id.fb);
			View fbShare 		= bubbleRoot.findViewById(R.id.fbShare);
			TextView join 		= (TextView) bubbleRoot.findViewById(R.id.join);		
			
			if (userID == Global.userID) {
				boxUserId.setVisibility(View.VISIBLE);
				UserId.setText(String.valueOf(Global.userID));
			}
			
			// The Facebook link appears only when fuid is not empty after the trim done in
			// optionvalue; otherwise the view is hidden.
			if (fuid != null && fuid.length() > 0) {
				final TextView label 	= (TextView) fb.findViewById(R.id.label);
				
				label.setText(name);
				
				fb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// Tries the Facebook app URI first; if starting it throws, for example
							// because no app handles it, it opens the web profile URL instead.
							Intent feed = new Intent(Intent.ACTION_VIEW,
									Uri.parse("fb://profile/" + fuid));
							
							me.startActivity(feed);
						} catch (Exception e) {
							Intent feed = new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://www.facebook.com/profile.php?id="+ fuid));
							
							me.startActivity(feed);						
						}
					}
				});
			} else {
				fb.setVisibility(View.GONE);
			}
			
			fbShare.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View view) {
					// Unlike the share button in fetchFB, this callback posts without checking the
					// returned id. It uses the full name when set and otherwise the username, and
					// the stored avatar URL or a default image.
					FBLogin.getinstance().getUID(activity, new FBLogin.Callback() {
						@Override
						public void onResult(FBLogin fbLogin, String FacebookID) {
							fbLogin.PostFeed(me, 
							null, 
							name.length() > 0 
								? name 
								: username, 
								"Profile Infobunda", 
								"http://www.momnet.example/pages/personal/profile.php?profileid=" + 
										String.valueOf(userID), 
										img_prf.length() > 0 
										? img_prf 
										: "http://www.momnet.example/members/image/no.jpg", 
							true);
						}
					});
				}
			});
			
			try {
		        final FotoFrameView photoFrame = new FotoFrameView(me);
		        
		        // The photo frame is 30% of the display width; for example, a display 720 px wide
		        // gives 216 px.
		        photoFrame.setWidth((int) (Util.getDisplayWidth(me) * 0.3));
		        photoFrame.setImage(R.drawable.no_image);
		        avatarBox.addView(photoFrame);
		        
		        // Downloads the avatar asynchronously and, when a bitmap arrives, shows it in both
		        // the bubble and the photo frame.
		        new Util.getImageFromWeb(me, img_prf) {
		        	protected void onResult(Bitmap bitmap) {
		        		if (bitmap != null) {
		        			try {
		        				bubble.setImage(bitmap);
		        				photoFrame.setImage(bitmap);
		        				
		        				// Kept for the friend-invite dialog in setButtonEvent.
		        				avatarBitmap = bitmap;
		        				
		        				// When the loaded profile id is the signed-in member's id, the
		        				// global avatar is updated too; a non-numeric profileid throws and
		        				// is ignored.
		        				int uid = Integer.parseInt(profileid);
		        				if (uid > 0) {
		        					if (uid == Global.userID) {
		        						Global.avatar = bitmap;
		        					}
		        				}
		        				
		        			} catch (Exception e) {}
		        		}
		        	}
		        };
		        
		    } catch (Exception e) {}
			
			try {
				profile.setText(name);
				user.setText(username);
				dob.setText(Util.indoDate(date_of_birth, "-"));
				alamat.setText(address);
				join.setText(Util.indoDate(since, "-"));
			} catch (Exception e) {}
			
			try {
				setButtonEvent();
			} catch (Exception e) {
				
			}
			
			try {
				// The pregnancy box depends only on the global Infobunda_all state, not on the
				// loaded profile, so it shows the same data on any profile when ispreg is set.
				if (Infobunda_all.ispreg) {
					View root 				
						= inflater.inflate(R.layout.new_ring_binder, null);
					View titleBoxs 			
						= root.findViewById(R.id.binderTitleBox);
					TextView title 			
						= (TextView) titleBoxs.findViewById(R.id.binderTitle);
					ViewGroup mainMenu 		
						= (ViewGroup) root.findViewById(R.id.content_menu);
					
					boxPregnant.addView(root);
					
					titleBoxs.setVisibility(View.VISIBLE);
					title.setText("Kehamilan");
					
					final ImageView ruller 
						= new ImageView(me);
					ruller.setFocusable(true);
					ruller.setClickable(true);
					ruller.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(me, 
									Kelahiran_answer.class);
							
							intent.putExtra("calyear", 	Infobunda_all.yb);
							intent.putExtra("calmonth", Infobunda_all.mb);
							intent.putExtra("calday", 	Infobunda_all.db);
							intent.putExtra("weeknr", 	Infobunda_all.curweek);
							intent.putExtra("days", 	Infobunda_all.days);
							
							startActivity(intent);
						}
					});
					
					mainMenu.addView(ruller);
					
					// The week number is zero-padded to two digits; for example, curweek 7 gives
					// "minggu07.png" and 12 gives "minggu12.png".
					new Util.getImageFromWeb(me, 
							"http://www.momnet.example/api/img/minggu" + 
							(Infobunda_all.curweek<10
								?"0"
								:"") 
							+ String.valueOf(Infobunda_all.curweek).trim() + ".png") {
						
						protected void onResult(Bitmap bitmap) {
							try {
								ruller.setImageBitmap(bitmap);
								ruller.invalidate();
							} catch (Exception e) {}
						}
					};
					
					final TextView label = new TextView(me);
					
					label.setText(
							"Anda hamil " + 
							String.valueOf(Infobunda_all.curweek) + " minggu.");
					
					label.setTextColor(getResources().getColor(R.color.x7b7674));
					
					label.setLayoutParams(
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT, 
									LinearLayout.LayoutParams.WRAP_CONTENT));
					
					mainMenu.addView(label);
				}
			} catch (Exception e) {}
			
			// These run after the menu and pregnancy box, so child, immunisation and blog data
			// must already be loaded into their fields.
			drawChild();
			drawImunisasi();
			drawBlog();
		}
	}
	
	/**
	 * Creates the immunisation binder only when there is history; drawImunisasi checks the same
	 * size condition, so imunBox is never used while null.
	 */
	private void ImunisasiHistory() {
		if (imunisasi.size() >= 1) {
			imunBox = addContentView(R.layout.new_ring_binder);
			
			final View title 		
				= imunBox.findViewById(R.id.binderTitleBox);
			final TextView label 	
				= (TextView) imunBox.findViewById(R.id.binderTitle);
			
			title.setVisibility(View.VISIBLE);
			label.setText("Catatan Imunisasi Anak");
		}
	}
	
	/**
	 * Adds one clickable row per history entry, each opening Imunisasi with that entry's month and
	 * child name.
	 */
	private void drawImunisasi() {
		if (imunisasi.size() >= 1) {
			ViewGroup content = (ViewGroup) imunBox.findViewById(R.id.content_menu);
			
			for (int i = 0; i < imunisasi.size(); i++) {
				final Global.imunisasiHistory item = imunisasi.elementAt(i);
				
				View root = inflater.inflate(R.layout.new_fetch_data, null);

				TextView title = (TextView) root.findViewById(R.id.title);
				TextView desc = (TextView) root.findViewById(R.id.desc);
				TextView view = (TextView) root.findViewById(R.id.when);

				title.setText("Imunisasi Bulan ke " + String.valueOf(item.month));
				desc.setText("Nama anak: " + item.child);
		
				// A dashed separator goes before every row except the first, so n rows get n minus
				// 1 lines.
				if (i > 0) {
					ImageView line = new ImageView(me);
					line.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT));
					line.setImageResource(R.drawable.dashed);
					content.addView(line);
				}
				
				root.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(me, Imunisasi.class);
						intent.putExtra("month", item.month);
						intent.putExtra("childname", item.child);
						
						startActivity(intent);
					}
				});
				
				content.addView(root);
			}
		}
	}

	/**
	 * Rebuilds the children list from the child vector and shows an empty notice when it has no
	 * entries. Owner-only rows get an edit/delete popup.
	 */
	private void drawChild() {
		if (boxChild != null) {
			ViewGroup main = (ViewGroup) boxChild.findViewById(R.id.content_menu);
			main.removeAllViews();
			
			if (child.size() < 1) {
				Util.setEmptyInfo(main, "Data anak masih kosong.");
			} else {
				for (int i = 0; i < child.size(); i++) {
					final BiodataAnak.Data 	item = child.elementAt(i);
					final View _root 	= inflater.inflate(R.layout.new_fetch_data, null);
					
					final ImageView avatar 	= (ImageView) 	_root.findViewById(R.id.avatar);
					final TextView title 	= (TextView) 	_root.findViewById(R.id.title);
					final TextView desc 	= (TextView) 	_root.findViewById(R.id.desc);
					final TextView when 	= (TextView) 	_root.findViewById(R.id.when);

					// Called for every child before its row is drawn; each call can overwrite
					// childDay, childMonth and childYear, so the last child younger than 360 days
					// is the one that is kept.
					BabyCheck(item);
					
					avatar.setVisibility(View.VISIBLE);
					title.setText(item.name);
					desc.setText("Jenis Kelamin: " + item.gender);
					when.setText("Tanggal Lahir: " + item.birthdate);
					
					if (item.avatar.length() > 0) {
						new Util.getImageFromWeb(me, 
								"http://www.momnet.example/lib/imageresize.php?width=80&prf&picture=" + 
								item.avatar) {
							protected void onResult(Bitmap bitmap) {
								try {
									avatar.setImageBitmap(bitmap);
									avatar.invalidate();
								} catch (Exception e) {}
							}
						};
					}
					
					if (i > 0) {
						ImageView line = new ImageView(me);
						line.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT
							, LinearLayout.LayoutParams.WRAP_CONTENT));
						line.setImageResource(R.drawable.dashed);
						main.addView(line);
					}
					
					if (userID == Global.userID) {
						_root.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								try {
									DialogWindow.PopUp action = new DialogWindow.PopUp(me, 
										"Nama Anak: " 	+ item.name + 
										"\nJenis Kelamin: " + item.gender + 
										"\nTanggal Lahir: " + item.birthdate);
									
									action.addButton(new DialogWindow.DialogButton("Ubah") {
										protected void onClick(DialogWindow dialog) {
											dialog.dismiss();
											
											Intent intent = new Intent(me, BiodataAnakPost.class);
												intent.putExtra("data", item);
												startActivity(intent);
										}
									});
									
									action.addButton(new DialogWindow.DialogButton("Hapus") {
										protected void onClick(DialogWindow dialog) {
											dialog.dismiss();
											
											try {
												confirmRemove(item, _root);										
											} catch (Exception e) {}
											
										}
									});
									
									action.addButton(new DialogWindow.DialogButton("Batal") {
										protected void onClick(DialogWindow dialog) {
											dialog.dismiss();
										}
									});
									
									action.show();
								} catch (Exception e) {}
							}
						});
					}
					
					main.addView(_root);
				}
				
				// Only the owner's profile with a young child found writes its birth date to local
				// storage.
				if (userID == Global.userID	&& childDay > 0 && childMonth > 0 && childYear > 0) {
					try {
						Basedb database = new Basedb(me);
						database.setByKey("birthyear", childYear);
						// The stored month is zero-based; for example, childMonth 3 is stored as
						// 2.
						database.setByKey("birthmonth", childMonth - 1);
						database.setByKey("birthday", childDay);
						database.close();
					} catch (Exception e) {}
				}						
			}
		}
	}

	/**
	 * Reads a birthdate of the form "day monthName year", turns the month name into its 1-based
	 * position in months, and records the date when the day count from Firtil.days is below 360.
	 */
	private void BabyCheck(BiodataAnak.Data item) {
		String[] date 			= Util.Split(item.birthdate, " ");
		
		int month 				= 0;
		// If no name matches, month stays 0 and -1 is passed on as the month.
		for (int i = 0; i < months.length; i++) {
			if (months[i].equals(date[1])) {
				month = i + 1;
			}
		}
		// Firtil.days takes the year, the zero-based month and the day, in that order.
		int days 				= Firtil.days(Integer.parseInt(date[2]), month - 1, 
									Integer.parseInt(date[0]));
		
		if (days < 360) {
			childDay 			= Integer.parseInt(date[0]);
			childMonth 			= month;
			childYear 			= Integer.parseInt(date[2]);
		}
	}
	
	/**
	 * Asks for confirmation and then posts a delete request with the child id and the signed-in
	 * user id. Only on success are the item removed from child and its row removed from the list,
	 * so a failed request leaves both unchanged.
	 */
	private void confirmRemove(final BiodataAnak.Data item, final View target) throws Exception {
		if (boxChild != null) {
			final ViewGroup main = (ViewGroup) boxChild.findViewById(R.id.content_menu);
			final DialogWindow.PopUp _dialog = new DialogWindow.PopUp(me, 
					"Apakah Bunda akan menghapus data anak dengan nama \"" + item.name + "\"?");
			_dialog.addButton(new DialogWindow.DialogButton("Hapus") {
				protected void onClick(DialogWindow dialog) {
					dialog.dismiss();
					
					HttpRequest request = new HttpRequest(me, 
					"http://www.momnet.example/api/biodata-post.php?act=delete") {
						private ProgressDialog progress = null;

						protected void success(String data) {
							if (progress != null) progress.dismiss();
							
							child.removeElement(item);
							main.removeView(target);
						}
						
						protected void error(String message) {
							if (progress != null) progress.dismiss();
							DialogWindow.Alert(me, "Ada Kesalahaan saat memproses request Bunda.");
						}
						
						protected void beforeLoad() {
							progress = Util.Progress(me, "Request Bunda sedang diproses.\nSilahkan Tunggu.");
						}
					};

					request.addPost("id", String.valueOf(item.id));
					request.addPost("userid", String.valueOf(Global.userID));
					request.connect();
				}
			});
			_dialog.addButton(new DialogWindow.DialogButton("Tidak") {
				protected void onClick(DialogWindow dialog) {
					dialog.dismiss();
				}
			});
			_dialog.show();
		}
	}
	
	/**
	 * Rebuilds the action menu in the event box. The owner gets edit, pending friend requests when
	 * un_confirmed is above 0, and professional registration. A visitor gets add-friend when
	 * friend_status is below 1, plus send-message. Both get album, friends under the conditions
	 * below, and child biodata.
	 */
	@SuppressWarnings("unused")
	private void setButtonEvent() {
		final ViewGroup mainMenu = (ViewGroup) boxEvent.findViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		
		MenuGroups menuGroups = new MenuGroups(activity, mainMenu);
		
		if (userID == Global.userID) {
			Bundle p = new Bundle();
			p.putInt("isexist", 1);
			p.putString("username", username);
			p.putString("email", email);
			p.putString("name", name);
			p.putString("date_of_birth", date_of_birth);
			p.putString("img_prf", img_prf);
			
			menuGroups.addItem(R.drawable.edit, 
					"Ubah", 
					getListener(FacebookUser.class, p));
			
			if (un_confirmed > 0) {
				menuGroups.addItem(R.drawable.users, 
						String.valueOf(un_confirmed) + " Permintaan Pertemanan", 
						new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(me, RequestFriendsList.class);
								startActivity(intent);
							}
				});
			}
			
			menuGroups.addItem(R.drawable.profesional, 
					"Daftar/Ubah Profesi", 
					getListener(RegisterProfessional.class));
		} else {
			// friend_status below 0 shows the add-friend label and 0 shows the waiting label; a
			// value of 1 or more adds no button.
			if (friend_status < 1) {
				menuGroups.addItem(R.drawable.ico_add_friend,  
						friend_status < 0 ? "Tambah Teman" : "Menunggu" +
								"Konfirmasi",
						new View.OnClickListener() {

					public void onClick(View v) {
						// While the request is pending the button only alerts; otherwise the
						// invite dialog opens after a Facebook login returns a non-null id.
						if (friend_status == 0) {
							DialogWindow.Alert(me, 
									"Masih menunggu untuk dikonfirmasi.");
						} else {
							FBLogin.getinstance().getUID(me,
								new FBLogin.Callback() {
		
							@Override
							public void onResult(FBLogin fbLogin, String FacebookID) {
								if (FacebookID != null) {
									try {
										DialogWindow.PopUp _dialog 
											= new DialogWindow.PopUp(me, R.layout.new_invite_dialog);
				
										_dialog.setOnDialogOpen(new DialogWindow.onDialogOpened() {
		
											@Override
											public void onOpen(DialogWindow dialog) {
												final ImageView avatar 
													= (ImageView) dialog.findViewById(R.id.avatar);
												
												final TextView profile 
													= (TextView) dialog.findViewById(R.id.profile);
												
												final TextView label 
													= (TextView) dialog.findViewById(R.id.labelMessage);
												
												profile.setText(name);
												label.setText("Tambahkan " + name + " sebagai teman.");
												avatar.setImageBitmap(avatarBitmap);
												avatar.invalidate();
											}
										});
		
										_dialog.addButton(new DialogWindow.DialogButton("Kirim Permintaan") {
		
											protected void onClick(final DialogWindow dialog) {
												final ProgressDialog progress 
													= Util.Progress(me, "Silahkan Tunggu");
												
												final EditText message 
													= (EditText) dialog.findViewById(R.id.message);
													
												// The invite is sent on a separate thread; the
												// optional message is added only when not empty, and
												// the dialogs are dismissed back on the UI thread.
												new Thread(new Runnable() {
		
													@Override
													public void run() {
														httpget request = new httpget(
														"http://www.momnet.example/api/invite.php");
														request.addpost("userid", 
																String.valueOf(Global.userID));
														request.addpost("friendid", 
																String.valueOf(userID));
														
														if (message.getText().toString().length() > 0) {
															request.addpost("message",
																message.getText().toString());
														}
														
														request.getit();
														
														me.runOnUiThread(new Runnable() {
															public void run() {
																progress.dismiss();
																dialog.dismiss();
																
																// Setting 0 makes later clicks on the same button
																// show the waiting alert instead of a second invite.
																friend_status = 0;
															}
														});
													}
												}).start();
											}
										});
		
										_dialog.addButton(new DialogWindow.DialogButton("Batal") {
											protected void onClick(DialogWindow dialog) {
												dialog.dismiss();
											}
										});
										
										_dialog.show();
									} catch (Exception e) {}
		
								}
							}
						});
						}
					}
				});
			}
			
			menuGroups.addItem(R.drawable.message, 
					"Kirim Pesan",
					new View.OnClickListener() {
				public void onClick(View v) {
					FBLogin.getinstance().getUID(me, 
						new FBLogin.Callback() {
							@Override
							public void onResult(FBLogin fbLogin,
									String FacebookID) {
								Intent intent = new Intent(me, ComposeMessage.class);
								intent.putExtra("to", userID);
								intent.putExtra("toLabel", name.length() > 0 ? name : username);
								intent.putExtra("type", 0);
								startActivity(intent);
							}
					});
				}
			});
		}
		
		// The count is capped in the label; for example, 150 albums gives "100+ Album", 5 gives "5
		// Album", and 0 gives plain "Album" with the inactive icon.
		menuGroups.addItem(
				total_album > 0 
					? R.drawable.club_album 
					: R.drawable.club_album_inactive,
				(total_album > 0 
						? String.valueOf(total_album > 100 
											? "100+" 
											: total_album) + " " 
						: "") + "Album", 
				
				new View.OnClickListener() {
                    public void onClick(View v) {
                    	// With no albums, only the owner is offered creation of a new album; a
                    	// visitor's click does nothing.
                    	if (total_album < 1) {
                    		if (userID == Global.userID) {
                    			try {
	                    			DialogWindow.PopUp _ask 
	                    				= new DialogWindow.PopUp(me, "Bunda belum mempunyai album, apakah bunda mau buat " +
	                    						"album baru?");
	                    			_ask.addButton(new DialogWindow.DialogButton("Ijinkan") {
	                    				@Override
	                    				protected void onClick(DialogWindow dialog) {
	                    					dialog.dismiss();
	                    					Intent intent = new Intent(me, NewAlbum.class);
	                    					intent.putExtra("userid", userID);
	                    					me.startActivity(intent);
	                    				}
	                    			});
	                    			_ask.addButton(new DialogWindow.DialogButton("Tidak") {
	                    				@Override
	                    				protected void onClick(DialogWindow dialog) {
	                    					dialog.dismiss();
	                    				}
	                    			});
	                    			_ask.show();
                    			} catch (Exception e) {}
	                    	}
						} else {
	                        Intent intent = new Intent(me, ImageAlbum.class);
	                        Bundle album = new Bundle();
	                        // The album screen receives the profile's user id as albumid.
	                        album.putInt("albumid", userID);
	                        intent.putExtra("bundle", album);
	                        me.startActivity(intent);
						}
					}
                });
		
		// Visitors always see the friends item, while the owner sees it only when they have at
		// least one friend; with zero friends the owner instead gets the invite item below.
		if (userID != Global.userID || (userID == Global.userID	&& total_friend > 0)) {
			menuGroups.addItem(
					total_friend > 0 
						? R.drawable.club_friends 
						: R.drawable.club_friends_inactive,
				(total_friend > 0 
					? String.valueOf(total_friend > 100 
						? "100+" 
						: total_friend) + " " 
				: "") + "Teman", 
				new View.OnClickListener() {
					public void onClick(View v) {
						if (total_friend >= 1) {
		                    Intent intent = new Intent(me, FriendList.class);
		                    Bundle friends = new Bundle();
		                    friends.putInt("prf_id", userID);
		                    friends.putString("username", username);
		                    intent.putExtra("bundle", friends);
		                    me.startActivity(intent);
							// This screen is closed after opening the friend list.
							finish();
						}
					}
			});
		}
		
		// Only the owner with no friends gets the Facebook invite item.
		if (total_friend < 1 && userID == Global.userID) {
			menuGroups.addItem(
					R.drawable.invite, 
					"Ajak Teman",
					new View.OnClickListener() {
				public void onClick(View v) {
					FBLogin.getinstance().Invite(me, "Saya telah menggunakan Infobunda, dan " +
							"saya mengajak Anda untuk bergabung dengan saya di Infobunda.\nTerima Kasih");
				}
			});
		}
			
		menuGroups.addItem(
				R.drawable.baby_girl, 
						"Biodata Anak", 
						new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(me, BiodataAnak.class);
						intent.putExtra("userid", userID);
						startActivity(intent);
					}
		});

		mainMenu.addView(menuGroups);
	}
	
	private void drawBlog() { 
		final ViewGroup mainMenu = (ViewGroup) boxBlog.findViewById(R.id.content_menu);
		mainMenu.removeAllViews();
		
		if (blog.size() < 1) {
			Util.setEmptyInfo(mainMenu, "Data Blog Kosong");
		} else if (blog.size() > 0) {
			for (int i = 0; i < blog.size(); i++) {
				final Blog_data item 
					= blog.elementAt(i);
				
				View root 
					= inflater.inflate(R.layout.new_fetch_data, null);

				final TextView title = (TextView) root.findViewById(R.id.title);
				final TextView desc = (TextView) root.findViewById(R.id.desc);
				final TextView when = (TextView) root.findViewById(R.id.when);

				title.setText(item.title);
				desc.setText(item.content);
				// lastpost holds a numeric timestamp string formatted by Util.niceDate; an empty
				// value shows "-".
				when.setText(item.lastpost.length() > 0 ? Util.niceDate(Integer.parseInt(item.lastpost)) : "-");
		
				if (i > 0) {
					ImageView line = new ImageView(me);
					line.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT));
					line.setImageResource(R.drawable.dashed);
					mainMenu.addView(line);
				}
				
				root.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(me, BlogDetail.class);
						Bundle p = new Bundle();
						p.putString("id", item.id);
						
						intent.putExtra("bundle", p);
						startActivity(intent);
					}
				});
				
				mainMenu.addView(root);
			}
		}
	}
	
	/**
	 * Rebuilds the forum list the same way drawBlog does. Each row opens PostUi with the topic id
	 * and title, and start is set to -1.
	 */
	private void drawForum() { 
		try {
			if (forum.size() < 1) {
				final ViewGroup mainMenu 
					= (ViewGroup) boxForum.findViewById(R.id.content_menu);
				
				mainMenu.removeAllViews();
				Util.setEmptyInfo(mainMenu, "Data Forum Kosong");
			} else if (forum.size() > 0) {
				final ViewGroup mainMenu = (ViewGroup) boxForum.findViewById(R.id.content_menu);
				mainMenu.removeAllViews();
				
				for (int i = 0; i < forum.size(); i++) {
					final Forum_data item = forum.elementAt(i);
					
					View root = inflater.inflate(R.layout.new_fetch_data, null);

					final TextView title = (TextView) root.findViewById(R.id.title);
					final TextView desc = (TextView) root.findViewById(R.id.desc);
					final TextView when = (TextView) root.findViewById(R.id.when);

					title.setText(item.title);
					desc.setText(item.description);
					when.setText(
							item.lastpost.length() > 0 
								? Util.niceDate(Integer.parseInt(item.lastpost)) 
								: "-");
			
					if (i > 0) {
						ImageView line = new ImageView(me);
						line.setLayoutParams(
								new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT, 
										LinearLayout.LayoutParams.WRAP_CONTENT));
						line.setImageResource(R.drawable.dashed);
						mainMenu.addView(line);
					}
					
					root.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(me, PostUi.class);
							
							intent.putExtra("topic", 	item.topics);
							intent.putExtra("title", 	item.title);
							intent.putExtra("start", 	-1);
							
							startActivity(intent);
						}
					});
					
					mainMenu.addView(root);
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Clears the lists and boxes, puts "please wait" placeholders in the bubble, children, blog,
	 * forum and event boxes, and then fetches the profile on a worker thread. It needs onCreated
	 * to have created bubble, boxBlog, boxForum and boxEvent first.
	 */
	public void pageReload() {
		blog.removeAllElements();
		forum.removeAllElements();
		child.removeAllElements();
		// Emptied here because createProfile appends the pregnancy and Facebook views again on
		// each successful load.
		boxPregnant.removeAllViews();
		
		fbBox.removeAllViews();
		
		if (boxChild != null) {
			final ViewGroup mainChild = (ViewGroup) boxChild.findViewById(R.id.content_menu);
			mainChild.removeAllViews();
			Util.Loading(me, mainChild, "Silahkan tunggu");
		}
		
		final ViewGroup mainMenu = (ViewGroup) boxBlog.findViewById(R.id.content_menu);
		final ViewGroup forumMenu = (ViewGroup) boxForum.findViewById(R.id.content_menu);
		final ViewGroup eventMenu = (ViewGroup) boxEvent.findViewById(R.id.content_menu);
		
		mainMenu.removeAllViews();
		bubble.removeAllContentViews();
		
		Util.Loading(me, mainMenu, "Silahkan tunggu");
		
		final int padding = (int) Util.convertDpToPixel(me, 5);
		final LinearLayout group = new LinearLayout(me);
		group.setPadding(padding, padding, padding, padding);
		
		// This padded group only holds the loading placeholder; createProfile removes it when it
		// redraws the bubble.
		bubble.addContent(group);
		
		eventMenu.removeAllViews();
		Util.Loading(me, group, "Silahkan tunggu");
		Util.Loading(me, forumMenu, "Silahkan tunggu");
		Util.Loading(me, eventMenu, "Silahkan tunggu");
		
		new Thread(new Runnable() {
			public void run() {
				// The getProfile constructor calls parse with the profile URL, and its option and
				// item callbacks write this screen's fields on the worker thread before the UI
				// runnable below reads them.
				final getProfile xml = new getProfile(userID);
				me.runOnUiThread(new Runnable() {
					public void run() {
						// Redraws the club screen if one is open, whether or not this fetch
						// connected.
						if (clubInfobunda.me != null) {
							try {
								clubInfobunda.me.drawContent();
							} catch (Exception e) {}
						}
						
						if (!xml.connect) {
							DialogWindow.Alert(me, 
									"Tidak terhubung dengan internet.");
						} else {
							try {
								// Only the owner's profile updates the global display name: the
								// full name when set, otherwise the username.
								if (userID == Global.userID)
								Global.UserName = name.length() > 0 
									? name 
									: username;
								
								// Replaces the blog vector with the list parsed by getProfile,
								// which createProfile then draws through drawBlog.
								blog = xml.getData();
								createProfile();
							} catch (Exception e) {}
							// Runs even if createProfile threw, so the forum fetch starts after
							// every connected profile load.
							getforumnow(); 
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Fetches the member's forum topics on a worker thread with getForum and draws them on the UI
	 * thread; it alerts on a failed connection and otherwise replaces forum.
	 */
	private void getforumnow() {
		new Thread(new Runnable() {
			public void run() {
			final getForum xmlForum = new getForum(userID);
				me.runOnUiThread(new Runnable() {
					public void run() {
						if (!xmlForum.connect) {
							DialogWindow.Alert(me, 
									"Tidak terhubung dengan internet.");
						} else {
							try {
								forum = xmlForum.getData();
								drawForum();
							} catch (Exception e) {}
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Parses the profile response. Item values build Blog_data entries for the blog list, and
	 * option values set the outer screen's profile fields and child list.
	 */
	private class getProfile extends getxml implements Appconfig {
		private Vector<Blog_data> data = new Vector<Blog_data>();
		private Blog_data blog = null;
		
		public getProfile(int userID) {
			super();

			realcompress = true;
			parse("http://www.momnet.example/api/my_profile.php?profileid=" +
					String.valueOf(userID) + 
						"&myid=" + String.valueOf(Global.userID));
		}

		public Vector<Blog_data> getData() {
			return data;
		}

		/**
		 * Appends the entry under construction when an item closes and resets initem, so the next
		 * itemvalue starts a fresh entry.
		 */
		protected void closeitem() {
			if (initem) {
				data.addElement(blog);
				initem = false;
			}
		}

		/**
		 * The first key after a close creates a new Blog_data; keys other than the five below are
		 * ignored.
		 */
		protected void itemvalue(String key, String value) {
			if (!initem) {
				initem 	= true;
				blog 	= new Blog_data();
			}

			if (key.compareTo("id") == 0)			
				blog.id = value;
			
			if (key.compareTo("title") == 0)		
				blog.title = value;
			
			if (key.compareTo("lastedit") == 0)		
				blog.lastpost = value;
			
			if (key.compareTo("content") == 0)		
				blog.content = value;
			
			if (key.compareTo("userid")	== 0)
				blog.userid = value;
		}

		/**
		 * Each recognised key sets one outer field; unknown keys are ignored.
		 */
		protected void optionvalue(String key, String value) {
			if (key.equals("subject")) 
				subject = value;

			if (key.equals("username")) 
				username = value;
			
			if (key.equals("profileid")) 
				profileid = value;
			
			// Trimmed so that whitespace-only ids count as empty in createProfile.
			if (key.equals("fuid")) 
				fuid = value.trim();
			
			if (key.equals("email")) 
				email = value;
			
			if (key.equals("fullname")) 
				name = value;
			
			if (key.equals("date_of_birth")) 
				date_of_birth = value;
			
			if (key.equals("city")) 
				address = value;
			
			if (key.equals("date_entered")) 
				since = value;
			
			if (key.equals("avatar")) 
				img_prf = value;
			
			if (key.equals("professional")) 
				profesional = value;
			
			// The numeric keys use Integer.parseInt, so a non-numeric value throws out of this
			// callback.
			if (key.equals("sisa_minggu")) 
				sisa_minggu = Integer.parseInt(value);
			
			if (key.equals("sisa_hari")) 
				sisa_hari = Integer.parseInt(value);
			
			if (key.equals("hamil_minggu")) 
				hamil_minggu = value;
			
			if (key.equals("pregnant")) 
				is_pregnant = value;
			
			if (key.equals("caldate_year")) 
				caldate_year = Integer.parseInt(value);
			
			if (key.equals("caldate_month")) 
				caldate_month = Integer.parseInt(value);
			
			if (key.equals("caldate_day")) 
				caldate_day = Integer.parseInt(value);
			
			if (key.equals("lahir_week")) 
				lahir_week = Integer.parseInt(value);
			
			if (key.equals("lahir_day")) 
				lahir_day = Integer.parseInt(value);
			
			if (key.equals("friend_status")) 
				friend_status = Integer.parseInt(value);
			
			if (key.equals("total_friend")) 
				total_friend = Integer.parseInt(value);
			
			if (key.equals("un_confirmed")) 
				un_confirmed = Integer.parseInt(value);
			
			if (key.equals("total_album")) 
				total_album = Integer.parseInt(value);
			
			// Rebuilds the child list from a JSON array. A child whose object lacks a field is
			// skipped on its own, while an unparsable array leaves the list empty.
			if (key.equals("child")) {
				child.removeAllElements();
				
				try {
					final JSONArray childData = new JSONArray(value);
					
					if (childData.length() > 0) {
						for (int i = 0; i < childData.length(); i++) {
							BiodataAnak.Data item = new BiodataAnak.Data();
							try {
								final JSONObject JSON = childData.getJSONObject(i);
								item.id 			= JSON.getInt("id");
								item.name 			= JSON.getString("name");
								item.birthdate 		= JSON.getString("birthdate");
								// A gender code of 2 maps to "Perempuan" and any other value maps
								// to "Laki - laki".
								item.gender 		= JSON.getInt("gender") == 2 
													? "Perempuan" 
													: "Laki - laki";
								item.avatar 		= JSON.getString("avatar");
								
								child.addElement(item);						
							} catch (Exception e) {}
						}
					}
				} catch (Exception e) {}
			}
		}
	}
	
	//forum
	private class getForum extends getxml implements Appconfig {
		/**
		 * Forum entries collected the same way as getProfile's blog entries, from the act=getforum
		 * variant of the profile endpoint.
		 */
		private Vector<Forum_data> data = new Vector<Forum_data>();
		private Forum_data forum = null;
		
		public getForum(int userID) {
			super();
		
		realcompress = true;
		parse("http://www.momnet.example/api/my_profile.php?act=getforum&profileid=" +
		String.valueOf(userID) + "&myid=" + String.valueOf(Global.userID));
		}
		
		public Vector<Forum_data> getData() {
			return data;
		}
		
		protected void closeitem() {
		if (initem) {
		data.addElement(forum);
		initem = false;
		}
		}
		
		/**
		 * Starts a new Forum_data on the first key after a close; content fills description and
		 * the topic id is parsed to an int for PostUi.
		 */
		protected void itemvalue(String key, String value) {
			if (!initem) {
				initem = true;
				forum = new Forum_data();
			}
			
			if(key.compareTo("id") == 0)			
				forum.id = value;
			if(key.compareTo("title") == 0)		
				forum.title = value;
			// A non-numeric topicid throws here.
			if(key.compareTo("topicid") == 0)		
				forum.topics = Integer.parseInt(value);
			if(key.compareTo("content") == 0)		
				forum.description = value;
			
		}
			
			/**
			 * The forum response's option values are not used.
			 */
			protected void optionvalue(String key, String value) {
		}
	}
}
