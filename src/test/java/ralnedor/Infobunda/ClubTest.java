package ralnedor.Infobunda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.Screens.find;
import static ralnedor.Infobunda.Screens.shown;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Server;
import elvolia.lib.localdata.Basedb;
import ralnedor.Infobunda.data.DataInbox;
import ralnedor.Infobunda.facebook.FBLogin;
import ralnedor.Infobunda.groups.GroupDetail;
import ralnedor.Infobunda.support.BaseScreen;
import ralnedor.Infobunda.support.Global;

// the club hub, member profiles, account, children, friends and messages against the backend stand-in
@RunWith(RobolectricTestRunner.class)
public class ClubTest {
	@Before
	public void setUp() {
		// Shared with other test classes through the static helpers below.
		reset();
	}

	// fresh records and nobody signed in
	static void reset() {
		Server.start();
		// Clears the records left by earlier tests before nobody is signed in.
		Server.reset();
		Global.login = false;
		Global.userID = 0;
		try { // the local cache (plugins) opens this test's database, not an earlier one's
			java.lang.reflect.Field cache = ralnedor.Infobunda.cache.Cache.class.getDeclaredField("instance");
			cache.setAccessible(true);
			cache.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs the full create, start and resume cycle, so the screen is visible and its loads have
	 * begun.
	 */
	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	// the screen the intent asks for, as the app starts it
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Intent i) throws Exception {
		// The intent must name a component; its class is what gets built, with this intent and its
		// extras.
		return start((Class<T>) Class.forName(i.getComponent().getClassName()), i);
	}

	// taps the view showing that text, or the row holding it (in the dialog on top, else in the screen)
	static void click(Activity a, String text) {
		Screens.idleUntil(() -> view(a, text) != null);
		View v = view(a, text);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
	}

	private static View view(Activity a, String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// ShadowDialog keeps returning a dismissed dialog, so a dialog is searched only while it
		// is showing; otherwise the screen is searched.
		View v = d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), text);
		return v != null ? v : find(a.getWindow().getDecorView(), text);
	}

	// taps and answers the screen that tap starts
	static Intent tap(Activity a, String text) {
		click(a, text);
		return Screens.started(a);
	}

	/**
	 * Gives an empty string when no dialog is showing, so contains checks fail instead of
	 * throwing.
	 */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : Screens.texts(d.getWindow().getDecorView());
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	// signed in on this device as the member with that facebook id and userid
	static void signIn(String fuid, int userid) {
		// A bare Activity is only a Context for the local database and the facebook login.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Basedb db = new Basedb(a);
		db.setByKey("facebookuid", fuid);
		db.setByKey("userid", userid);
		db.close();
		final boolean[] done = { false };
		// Waits for the getUID callback, so the member is signed in before the helper returns.
		FBLogin.getinstance().getUID(a, (f, id) -> done[0] = true);
		Screens.idleUntil(() -> done[0]);
	}

	static Intent profileOf(int userid) {
		Bundle b = new Bundle();
		b.putInt("userid", userid);
		return new Intent().putExtra("bundle", b);
	}

	// picks a picture file through the app's picture picker ("Ambil dari file", the first picture)
	static void pickPicture(Activity a, String button) throws Exception {
		// The file is written and registered with the gallery before the picker opens, so the grid
		// can list it.
		File f = File.createTempFile("foto", ".jpg");
		Files.write(f.toPath(), java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg=="));
		Screens.gallery(f);
		click(a, button);
		click(a, "Ambil dari file");
		Dialog picker = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) picker.findViewById(R.id.gridGallery);
		Screens.idleUntil(() -> grid.getAdapter().getCount() > 0);
		// Picks grid position 0, then waits for the picker to close, which marks the selection as
		// taken.
		grid.performItemClick(null, 0, 0);
		Screens.idleUntil(() -> !picker.isShowing());
	}

	// Bunda Dewi's child of that name, as the stand-in keeps it
	static BiodataAnak.Data child(String name) {
		// Reads member 2's children from the server and returns the first whose name matches
		// exactly, or null.
		for (BiodataAnak.Data d : new BiodataAnak.GetData(2).result()) if (d.name.equals(name)) return d;
		return null;
	}

	@Test
	public void clubShowsPluginsAndAutomaticGroups() throws Exception {
		// pregnant 35 weeks: the club offers to add the baby
		Calendar period = Calendar.getInstance();
		// Thirty-five weeks is 245 days back; year, month (0-based, as Calendar gives it) and day
		// are stored apart.
		period.add(Calendar.DAY_OF_MONTH, -35 * 7);
		Basedb db = new Basedb(RuntimeEnvironment.getApplication());
		db.setByKey("lastperiodyear", period.get(Calendar.YEAR));
		db.setByKey("lastperiodmonth", period.get(Calendar.MONTH));
		db.setByKey("lastperiodday", period.get(Calendar.DAY_OF_MONTH));
		db.close();
		Infobunda_all home = start(Infobunda_all.class, new Intent());
		clubInfobunda club = follow(tap(home, "Club"));
		Screens.idleUntil(() -> shown(club).contains("Bunda Hamil Lahiran April") && shown(club).contains("Arisan Bunda"));
		// The birth popup is opened signed in as member 1, whose profile it must lead to.
		signIn("1001", 1);
		click(club, "Anakku Akan Lahir");
		Intent own = tap(club, "Tambah Daftar Anak");
		assertEquals(Profiles.class.getName(), own.getComponent().getClassName());
		assertEquals(1, own.getBundleExtra("bundle").getInt("userid"));
		click(club, "Anakku Akan Lahir");
		((android.widget.CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.dont_show_anymore)).setChecked(true);
		// Closing with "don't show anymore" checked must store that the birth popup stays hidden.
		click(club, "Tutup");
		assertFalse(Global.getBabyBirthShow(club));
		Intent plugin = tap(club, "Arisan Bunda");
		assertEquals(PluginPage.class.getName(), plugin.getComponent().getClassName());
		assertEquals("http://www.parentapp.example/plugins/arisan.php", ((Global.bannerData) plugin.getSerializableExtra("data")).link);
		signIn("1001", 1);
		Intent group = tap(club, "Bunda Hamil Lahiran April");
		assertEquals(GroupDetail.class.getName(), group.getComponent().getClassName());
		assertEquals(2, group.getIntExtra("id", 0));
		assertTrue(group.getBooleanExtra("automatic", false));
	}

	@Test
	public void friendsListedOrInvited() throws Exception {
		signIn("1004", 4);
		clubInfobunda club = start(clubInfobunda.class, new Intent());
		click(club, "My Friends");
		Screens.idleUntil(() -> dialogText().contains("Bunda belum mempunyai teman."));
		// With no friends the dialog appears and no screen is started.
		assertTrue(shadowOf(club).peekNextStartedActivity() == null);

		signIn("1001", 1);
		FriendList friends = follow(tap(club, "My Friends"));
		Intent profile = tap(friends, "Bunda Dewi");
		assertEquals(2, profile.getBundleExtra("bundle").getInt("userid"));
	}

	@Test
	public void otherMembersProfileAddsFriendAndWrites() throws Exception {
		signIn("1001", 1);
		Profiles p = start(Profiles.class, profileOf(4));
		Screens.idleUntil(() -> shown(p).contains("Tambah Teman"));
		assertTrue(shown(p).contains("dr. Rina Hapsari, SpOG\n"));
		assertEquals("Bunda Ani", Global.UserName); // the signed-in member keeps her own name
		// The profession is shown as entry 0 of the profesi array.
		assertTrue(shown(p).contains("Profesi\n" + p.getResources().getStringArray(R.array.profesi)[0]));
		click(p, "Tambah Teman");
		Screens.idleUntil(() -> dialogText().contains("Tambahkan dr. Rina Hapsari, SpOG sebagai teman."));
		type(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message, "Salam kenal, dok");
		click(p, "Kirim Permintaan");
		// The request is kept by the server for member 4, the profile's owner.
		Screens.idleUntil(() -> new RequestFriendsList.GetRequestFriends(4).getData().size() == 1);
		assertEquals("Salam kenal, dok", new RequestFriendsList.GetRequestFriends(4).getFirstData().message);

		Intent write = tap(p, "Kirim Pesan");
		assertEquals(ComposeMessage.class.getName(), write.getComponent().getClassName());
		assertEquals(4, write.getIntExtra("to", 0));
		assertEquals("dr. Rina Hapsari, SpOG", write.getStringExtra("toLabel"));
	}

	@Test
	public void ownProfileShowsChildrenAndKeepsTheBabysBirthDate() throws Exception {
		Server.find("blog", "userid", "2").put("when", ""); // a blog with no edit date
		signIn("1002", 2);
		Profiles p = start(Profiles.class, profileOf(2));
		Screens.idleUntil(() -> shown(p).contains("Raka"));
		assertTrue(shown(p).contains("Bandung"));
		assertTrue(shown(p).contains("Belajar Menyusui"));
		Screens.idleUntil(() -> shown(p).contains("Bayi rewel di malam hari")); // her forum topics
		// Raka, born 100 days ago, is the baby whose birth date the baby tools read (month 0-based)
		String[] born = child("Raka").birthdate.split(" ");
		Basedb db = new Basedb(p);
		// The birth date reads "day month-name year"; the month name's index in BaseScreen.months
		// is what is stored.
		assertEquals(String.valueOf(java.util.Arrays.asList(BaseScreen.months).indexOf(born[1])), db.getByKey("birthmonth"));
		assertEquals(born[2], db.getByKey("birthyear"));
		db.close();
		Intent edit = tap(p, "Ubah");
		assertEquals(FacebookUser.class.getName(), edit.getComponent().getClassName());
		assertEquals("dewi@mail.example", edit.getBundleExtra("bundle").getString("email"));
		Intent friends = tap(p, "1 Teman");
		assertEquals(2, friends.getBundleExtra("bundle").getInt("prf_id"));
	}

	@Test
	public void accountEditIsPosted() throws Exception {
		signIn("1002", 2);
		Profiles p = start(Profiles.class, profileOf(2));
		FacebookUser account = follow(tap(p, "Ubah"));
		assertEquals("dewi@mail.example", ((EditText) account.findViewById(R.id.txt_email)).getText().toString());
		View form = account.getWindow().getDecorView();
		type(form, R.id.txt_username, "Dewi Bunda Raka");
		type(form, R.id.txt_password, "rahasia");
		// Passwords that differ are refused before anything is posted.
		type(form, R.id.txt_password2, "rahasia1");
		account.findViewById(R.id.btn_daftar).performClick();
		Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Password tidak sama atau terlalu pendek.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(form, R.id.txt_password2, "rahasia");
		account.findViewById(R.id.btn_daftar).performClick();
		Screens.idleUntil(() -> "Data Bunda sudah disimpan.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// A new profile screen reads the name back from the server.
		Profiles again = start(Profiles.class, profileOf(2));
		Screens.idleUntil(() -> shown(again).contains("Dewi Bunda Raka"));
	}

	@Test
	public void childAddedWithPhotoEditedAndDeleted() throws Exception {
		signIn("1002", 2);
		Intent list = new Intent().putExtra("userid", 2);
		BiodataAnak children = start(BiodataAnak.class, list);
		Screens.idleUntil(() -> shown(children).contains("Nadia"));
		BiodataAnakPost add = follow(tap(children, "Tambah Anak"));
		// Submitting with no name is refused with a dialog, and nothing is posted.
		add.findViewById(R.id.submit).performClick();
		assertTrue(dialogText().contains("Silahkan isikan nama anak bunda."));
		type(add.getWindow().getDecorView(), R.id.name, "Bima");
		pickPicture(add, "Foto");
		add.findViewById(R.id.submit).performClick();
		Screens.idleUntil(() -> add.isFinishing() && shown(children).contains("Bima"));
		// A non-empty avatar means the photo was sent with the new child.
		assertTrue(child("Bima").avatar.length() > 0);

		// editing keeps Nadia's birth date, year included
		String nadia = child("Nadia").birthdate;
		click(children, "Nadia");
		BiodataAnakPost edit = follow(tap(children, "Ubah"));
		type(edit.getWindow().getDecorView(), R.id.name, "Nadia Putri");
		edit.findViewById(R.id.submit).performClick();
		Screens.idleUntil(() -> shown(children).contains("Nadia Putri"));
		assertEquals(nadia, child("Nadia Putri").birthdate);

		click(children, "Raka");
		// "Hapus" is tapped twice: first the row's action, then, because a showing dialog is
		// searched first, the confirm button.
		click(children, "Hapus");
		Screens.idleUntil(() -> dialogText().contains("Apakah Bunda akan menghapus data anak dengan nama \"Raka\"?"));
		click(children, "Hapus");
		Screens.idleUntil(() -> !shown(children).contains("Raka") && shown(children).contains("Bima"));
	}

	@Test
	public void friendRequestConfirmed() throws Exception {
		signIn("1001", 1);
		Profiles p = start(Profiles.class, profileOf(1));
		RequestFriendsList requests = follow(tap(p, "1 Permintaan Pertemanan"));
		RequestFriendDetail request = follow(tap(requests, "Bunda Sari"));
		Screens.idleUntil(() -> shown(request).contains("Boleh berteman, Bun?"));
		click(request, "Konfirmasi");
		Screens.idleUntil(() -> request.isFinishing());
		assertEquals(0, new RequestFriendsList.GetRequestFriends(1).getData().size());
		// The request from member 3 is kept, now marked confirmed.
		assertEquals(1, new RequestFriendsList.GetRequestFriends(1, 3).getFirstData().confirmed);
	}

	@Test
	public void friendRequestConfirmedFromANotification() throws Exception {
		signIn("1001", 1);
		Global.userID = 0; // the app opened from the notification: nobody read the member's id yet
		RequestFriendDetail request = start(RequestFriendDetail.class, new Intent().putExtra("userid", 3).putExtra("push", true));
		Screens.idleUntil(() -> shown(request).contains("Boleh berteman, Bun?"));
		click(request, "Konfirmasi");
		// After confirming, the screen either starts another screen or finishes; either one
		// counts.
		Screens.idleUntil(() -> shadowOf(request).peekNextStartedActivity() != null || request.isFinishing());
		assertEquals(1, new RequestFriendsList.GetRequestFriends(1, 3).getFirstData().confirmed);
	}

	@Test
	public void inboxReadRepliedAndDeleted() throws Exception {
		signIn("1001", 1);
		Inbox inbox = start(Inbox.class, new Intent());
		Screens.idleUntil(() -> shown(inbox).contains("Salam kenal"));
		TextView unread = (TextView) find(inbox.getWindow().getDecorView(), "Bunda Dewi");
		// An unread message's sender is shown in bold.
		assertEquals(Typeface.BOLD, unread.getTypeface().getStyle());
		InboxDetail message = follow(tap(inbox, "Bunda Dewi"));
		Screens.idleUntil(() -> shown(message).contains("Halo Bunda Ani, salam kenal dari Bandung."));
		// Opening the message marks it read on the server.
		Screens.idleUntil(() -> new Inbox.GetDataInbox(1, 1).getFirstData().read == 1);

		ComposeMessage reply = follow(tap(message, "Balas"));
		View form = reply.getWindow().getDecorView();
		assertEquals("Re: Salam kenal", ((EditText) form.findViewById(R.id.subject)).getText().toString());
		// An empty subject is refused with a dialog.
		type(form, R.id.subject, "");
		click(reply, "Kirim");
		assertTrue(dialogText().contains("Subjek tidak boleh kosong."));
		type(form, R.id.subject, "Re: Salam kenal");
		type(form, R.id.message, "Salam kenal juga dari Jakarta.");
		click(reply, "Kirim");
		Screens.idleUntil(() -> reply.isFinishing());
		// The reply reaches member 2's inbox with member 1 as its sender.
		DataInbox sent = new Inbox.GetDataInbox(2).getFirstData();
		assertEquals("Re: Salam kenal", sent.subject);
		assertEquals(1, sent.sender);
		ComposeMessage forward = start(ComposeMessage.class, new Intent().putExtra("to", 2).putExtra("toLabel", "Bunda Dewi").putExtra("type", 2));
		assertEquals("Fw: ", ((EditText) forward.findViewById(R.id.subject)).getText().toString()); // no subject given

		// As with children, the first "Hapus" opens the confirm dialog and the second one
		// confirms.
		click(message, "Hapus");
		Screens.idleUntil(() -> dialogText().contains("Apakah Anda akan menghapus pesan ini?"));
		click(message, "Hapus");
		// Deleting closes the message and the inbox drops it from the list.
		Screens.idleUntil(() -> message.isFinishing() && !shown(inbox).contains("Bunda Dewi"));
		assertFalse(shown(inbox).contains("Salam kenal"));
	}
}
