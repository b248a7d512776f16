/*
 * Builds the club's main menu screen. onCreated sets the background and layout, keeps the menu
 * container, fills it through drawContent, then calls updateGroups. drawContent clears the
 * container and fills a fresh MenuGroups in a fixed order: "club" plugin banners marked "top", the
 * fixed feature entries, one entry per group in Global.groups, an optional birth entry based on
 * the stored last-period date, "bottom" banners, then invite and close. The static me is shared by
 * every listener as its context.
 */
package ralnedor.Infobunda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import ralnedor.Infobunda.club.ForumUi;
import ralnedor.Infobunda.custom.SupportClass;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.groups.GroupDetail;
import ralnedor.Infobunda.groups.Groups;
import ralnedor.Infobunda.quiz.Quiz_task;
import ralnedor.Infobunda.resep.ResepHome;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;
import ralnedor.Infobunda.support.HttpRequest;
import ralnedor.Infobunda.support.Util;
import ralnedor.Infobunda.support.views.MenuGroups;

import elvolia.lib.localdata.Basedb;

public class clubInfobunda extends BaseScreen {

	/**
	 * Set in onCreated to the current instance, so after a screen is recreated it refers to the
	 * newest one; all intents, requests and dialogs here use it as their context.
	 */
	public static clubInfobunda me = null;
	
	private ViewGroup mainMenu;

	private SupportClass _support;
	
	private MenuGroups menuGroups;

    @Override
    public Activity onCreated() {

		me = this;
		
		setBackground(R.drawable.bg_hamil);

		addContentView(R.layout.new_ring_binder);

		// Must be assigned before drawContent, which clears and fills this container.
		mainMenu = (ViewGroup) findContentViewById(R.id.content_menu);
		
		drawContent();
		updateGroups(me);
		
		return me;

	}
	
	public void drawContent() {
		
		// Clearing first lets drawContent be called again to rebuild the menu without stacking a
		// second copy.
		mainMenu.removeAllViews();

		menuGroups = new MenuGroups(me, mainMenu);
		
		// Only banners whose screen is "club" and position is "top" go here. Banners with any
		// other position are added in neither this loop nor the bottom one.
		if (Global.plugins.size() > 0) {
			for (int i=0; i<Global.plugins.size(); i++) {
				// Declared final so the click listener can capture this banner. putExtra with an
				// object requires its type to be Serializable or Parcelable.
				final Global.bannerData item = Global.plugins.elementAt(i);
				if (item.screen.equals("club")) {
					if (item.position.equals("top")){
						menuGroups.addItem(item.banner, item.title, new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(me, PluginPage.class);
								intent.putExtra("data", item);
								startActivity(intent);
							}
						});
					}
				}
			}			
		}
		
		menuGroups.addItem(R.drawable.forum, "Forum", getListener(ForumUi.class));
		
        menuGroups.addItem(R.drawable.club_blog, "Ceritaku", getListener(BlogUi.class));
		
		menuGroups.addItem(R.drawable.group, "Grup", getListener(Groups.class));
		
		menuGroups.addItem(R.drawable.club_profile, "Profile", getListener(Profiles.class, null, true));
		
		menuGroups.addItem(R.drawable.club_album, "Album", getListener(AlbumGlobal.class));
		
		menuGroups.addItem(R.drawable.message, "My Inbox", getListener(Inbox.class, null, true));
		
		menuGroups.addItem(R.drawable.club_friends, "My Friends", new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Nothing happens unless FBLogin supplies a non-null Facebook ID. Only then is the
				// friend count requested for the stored user ID.
				FBLogin.getinstance().getUID(me, new FBLogin.Callback(){

					@Override
					public void onResult(FBLogin fbLogin, String FacebookID) {

						if (FacebookID != null) {

							HttpRequest request = new HttpRequest(me,"http://www.appserver.example/api/friends.php") {
								// Created in beforeLoad and dismissed in both success and error.
								// The null checks cover a callback arriving without a dialog.
								private ProgressDialog progress = null;
								@Override
								protected void success(String data) {
									if (progress != null) progress.dismiss();

									// The response body is read as a bare integer friend count.
									// For example, " 3\n" trims to 3 and opens FriendList, while
									// "0" shows the invite popup instead.
									int total = Integer.parseInt(data.trim());
									if (total > 0) {
										Intent intent = new Intent(me, FriendList.class);
										me.startActivity(intent);
									} else {
										try {
											//set up dialog
											DialogWindow.PopUp popUp = new DialogWindow.PopUp(me,"Bunda belum mempunyai teman.\nApakah Bunda ingin mengajak teman dari Facebook Bunda?");
											popUp.addButton(new DialogWindow.DialogButton("Silahkan") {
												@Override
												protected void onClick(DialogWindow dialog) {
													dialog.dismiss();
													FBLogin.getinstance().Invite(me, "Saya telah menggunakan Infobunda, dan saya mengajak Anda untuk bergabung dengan saya di Infobunda.\nTerima Kasih");
												}
											});
											popUp.addButton(new DialogWindow.DialogButton("Tidak") {
												@Override
												protected void onClick(DialogWindow dialog) {
													dialog.dismiss();
												}
											});
											popUp.show();
										} catch (Exception e) { }								
									}
								}

								@Override
								protected void error(String message) {
									if (progress != null) progress.dismiss();
									DialogWindow.Alert(me, "Ada kesalahan:\n" + message);
								}

								@Override
								protected void beforeLoad() {
									progress = Util.Progress(me, "Silahkan Tunggu");
								}
							};
							request.addPost("userid", String.valueOf(Global.userID));
							request.connect();
						}
					}});
				
			}});
		
		menuGroups.addItem(R.drawable.resep, "Resep", getListener(ResepHome.class));
		
		menuGroups.addItem(R.drawable.quiz, "Quiz", getListener(Quiz_task.class));
		
		if (Global.groups.size() > 0) {
			for (int i = 0; i < Global.groups.size(); i ++) {
				final Global.GroupData item = Global.groups.elementAt(i);
				// The icon follows the group's pregnant value: 1 gives club_hamil and 0 gives
				// club_anak. Clicking also requires a Facebook ID before GroupDetail opens with
				// the group id and automatic=true.
				menuGroups.addItem(item.pregnant > 0 ? R.drawable.club_hamil : R.drawable.club_anak, item.name, new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						FBLogin.getinstance().getUID(me, new FBLogin.Callback() {
							@Override
							public void onResult(FBLogin fbLogin, String FacebookID) {
								if (FacebookID != null) {
									Intent intent = new Intent(me,GroupDetail.class);
									intent.putExtra("id", item.id);
									intent.putExtra("automatic", true);
									startActivity(intent);
								}
							}
						});				
					}
				}, true);
			}
		}
		
		// If a stored date part is missing or not numeric, parsing throws and the catch skips the
		// birth entry silently. In that case db.close is skipped as well.
		try {
			Basedb db = new Basedb(me);
			String y = db.getByKey("lastperiodyear");
			String m = db.getByKey("lastperiodmonth");
			String d = db.getByKey("lastperiodday");
			int ya = Integer.parseInt(y);
			int ma = Integer.parseInt(m);
			int da = Integer.parseInt(d);
			db.close();
			int curweek = Kelahiran.weeknr(ya, ma, da);
			// The entry shows only for weeks 32 through 47, and only when Global.getBabyBirthShow
			// allows it. For example, week 40 shows it, while week 48 does not.
			if (curweek >= 32 && curweek < 48 && Global.getBabyBirthShow(me)) {
				menuGroups.addItem(R.drawable.ico_birth, "Anakku Akan Lahir",  new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Global.setDialogBabyBirth(me, "Apakah bayi Bunda sudah lahir? Apabila sudah, kami sarankan Bunda untuk menambahkan data anak Bunda dengan menekan tombol \"Tambah Daftar Anak\"");
					}
				}, true);
			}
		} catch (Exception e) { }
		
		// Same filter as the top loop, keeping only "bottom" banners, so they appear after all
		// fixed and group entries.
		if (Global.plugins.size() > 0) {
			for (int i=0; i<Global.plugins.size(); i++) {
				final Global.bannerData item = Global.plugins.elementAt(i);
				if (item.screen.equals("club")) {
					if (item.position.equals("bottom")){
						menuGroups.addItem(item.banner, item.title, new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(me, PluginPage.class);
								intent.putExtra("data", item);
								startActivity(intent);
							}
						});
					}
				}
			}			
		}
		
		menuGroups.addItem(R.drawable.invite, "Ajak Teman",  new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FBLogin.getinstance().Invite(me, "Saya telah menggunakan Infobunda, dan saya mengajak Anda untuk bergabung dengan saya di Infobunda.\nTerima Kasih");
			}
			
		});
		
		menuGroups.addItem(R.drawable.back_home, "Tutup Club",  new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				me.finish();
			}
			
		});
		
		// The menu is attached only after every item has been added.
		mainMenu.addView(menuGroups);
		
	}

}
