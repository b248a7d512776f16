package ralnedor.Infobunda.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.Screens.find;
import static ralnedor.Infobunda.Screens.shown;
import static ralnedor.Infobunda.club.ForumTest.dialog;
import static ralnedor.Infobunda.club.ForumTest.follow;
import static ralnedor.Infobunda.club.ForumTest.send;
import static ralnedor.Infobunda.club.ForumTest.start;
import static ralnedor.Infobunda.product.ProductTest.tap;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Server;
import elvolia.lib.localdata.Basedb;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.Screens;
import ralnedor.Infobunda.club.ForumTest;
import ralnedor.Infobunda.clubInfobunda;
import ralnedor.Infobunda.support.Global;

// the groups against the backend stand-in: list and search, detail, create and edit, members, album, reviews
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	@Before
	public void setUp() {
		new ForumTest().setUp(); // the stand-in's seed records, nobody signed in, Bunda Ani (1001) signs in
	}

	@After
	public void tearDown() {
		// Clears the same member properties that setUp set.
		new ForumTest().tearDown();
	}

	@Test
	public void clubGroupTileListsSearchesAndOpensAGroupAfterSignIn() {
		clubInfobunda club = Robolectric.buildActivity(clubInfobunda.class).setup().get();
		tap(club.getWindow().getDecorView(), "Grup");
		Groups groups = follow(club, Groups.class);
		Screens.idleUntil(() -> shown(groups).contains("Resep MPASI Rumahan"));
		assertTrue(shown(groups).contains("Bunda Menyusui\nBerbagi cerita seputar ASI dan menyusui."));
		// The search box is the action view of the options menu item with id 99.
		SearchView search = (SearchView) shadowOf(groups).getOptionsMenu().findItem(99).getActionView();
		// A two-letter query is refused with a dialog.
		search.setQuery("su", true);
		assertTrue(dialog().contains("Please type text on witch to search"));
		search.setQuery("menyusui", true);
		// The list title repeats the query in quotes.
		Screens.idleUntil(() -> shown(groups).startsWith("Grup \"menyusui\"\nMenu\nBunda Menyusui"));
		assertFalse(shown(groups).contains("Resep MPASI Rumahan"));
		tap(groups.getWindow().getDecorView(), "Bunda Menyusui");
		assertEquals(1, follow(groups, GroupDetail.class).getIntent().getIntExtra("id", 0));

		// "Grup Sendiri" lists only groups the member owns, each marked OWNER.
		option(groups, "Grup Sendiri");
		Screens.idleUntil(() -> shown(groups).startsWith("Grup Saya\nMenu\nBunda Hamil Lahiran April"));
		assertTrue(shown(groups).contains("* OWNER *"));
		assertFalse(shown(groups).contains("Bunda Menyusui"));
		// "Grup yang tergabung" lists only joined groups, each marked JOINED.
		option(groups, "Grup yang tergabung");
		Screens.idleUntil(() -> shown(groups).contains("Bunda Menyusui"));
		assertTrue(shown(groups).contains("* JOINED *"));
		assertFalse(shown(groups).contains("Resep MPASI Rumahan"));
	}

	@Test
	public void detailShowsTheGroupAMemberJoinsAndLeavesTheOwnerDeletes() throws Exception {
		// Member 1001 signs in as user 1.
		signIn("1001", 1);
		final GroupDetail detail;
		synchronized (Class.forName("backend.Db")) { // the stand-in holds its answer: the group still loads
			detail = start(GroupDetail.class, new Intent().putExtra("id", 3));
			tap(detail.getWindow().getDecorView(), "Kirim Ulasan");
		}
		// The tap on "Kirim Ulasan" made while the group was still loading starts nothing.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		// Not yet a member: one member and a "Gabung" button.
		Screens.idleUntil(() -> shown(detail).contains("1 Member\nGabung"));
		assertTrue(shown(detail).contains("Tukar resep makanan pendamping ASI.\nProfil Grup\nMenu sehat untuk si kecil.\nPembuat Grup\nBunda Sari"));
		assertTrue(shown(detail).contains("Album\nSemuanya\nBubur labu"));
		tap(detail.getWindow().getDecorView(), "Gabung");
		Screens.idleUntil(() -> shown(detail).contains("2 Member\nTinggalkan Grup"));
		tap(detail.getWindow().getDecorView(), "Tinggalkan Grup");
		// The confirm dialog's button has the same label as the one that opened it.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tinggalkan Grup");
		Screens.idleUntil(() -> shown(detail).contains("1 Member\nGabung"));

		signIn("1003", 3); // Bunda Sari, who made the group
		GroupDetail own = start(GroupDetail.class, new Intent().putExtra("id", 3));
		// Only the creator is offered "Ubah" and "Hapus Grup".
		Screens.idleUntil(() -> shown(own).contains("Ubah\nHapus Grup"));
		tap(own.getWindow().getDecorView(), "Hapus Grup");
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Hapus");
		Screens.idleUntil(() -> own.isFinishing());
		// The deleted group 3 must be gone from a fresh list.
		Groups groups = start(Groups.class, new Intent());
		Screens.idleUntil(() -> shown(groups).contains("Bunda Menyusui"));
		assertFalse(shown(groups).contains("Resep MPASI Rumahan"));
	}

	@Test
	public void newGroupWithPictureIsCheckedSavedOpenedAndEditedByItsOwner() throws Exception {
		Groups groups = start(Groups.class, new Intent());
		Screens.idleUntil(() -> shown(groups).contains("Bunda Menyusui"));
		option(groups, "Buat Grup Baru");
		GroupEntry entry = follow(groups, GroupEntry.class);
		tap(entry.getWindow().getDecorView(), "Simpan");
		// All three missing fields are reported together in one dialog.
		assertTrue(dialog().contains("- Nama Grup tidak boleh kosong.\n- Uraian singkat tidak boleh kosong.\n- Uraian profile tidak boleh kosong."));
		((TextView) entry.findViewById(R.id.name)).setText("Bunda Pekerja");
		((TextView) entry.findViewById(R.id.description)).setText("Bunda yang bekerja");
		((TextView) entry.findViewById(R.id.profileText)).setText("Berbagi tips");
		ForumTest.pick(find(entry.getWindow().getDecorView(), "Pilih Gambar"));
		tap(entry.getWindow().getDecorView(), "Simpan"); // signs in first
		GroupDetail made = follow(entry, GroupDetail.class);
		// The creator becomes owner and the only member.
		Screens.idleUntil(() -> shown(made).contains("Berbagi tips\nPembuat Grup\nBunda Ani\nUbah\nHapus Grup\n1 Member"));
		tap(made.getWindow().getDecorView(), "Ubah");
		GroupEntry edit = follow(made, GroupEntry.class);
		assertEquals("Bunda Pekerja", ((TextView) edit.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.imageBox).getVisibility()); // the picture was stored
		((TextView) edit.findViewById(R.id.name)).setText("Bunda Pekerja Kantoran");
		tap(edit.getWindow().getDecorView(), "Simpan");
		// Saving an edit opens a fresh detail that must show the new name.
		GroupDetail edited = follow(edit, GroupDetail.class);
		Screens.idleUntil(() -> shown(edited).startsWith("Bunda Pekerja Kantoran\nBunda yang bekerja"));
	}

	@Test
	public void membersComeTwentyAPageAndOpenTheirProfile() {
		// Keeps the newest member's user id, the makeprof body trimmed.
		String last = "";
		for (int n = 1; n <= 20; n++) {
			// Facebook ids are "5000" plus n as text, e.g. n = 1 gives 50001 and n = 20 gives
			// 500020.
			last = send("http://www.portal.example/api/makeprof.php", "facebookuid", "5000" + n, "facebookname", "Bunda " + n, "facebookpicurl", "");
			send("http://www.momportal.example/api/group-action.php", "groupid", "3", "action", "join", "userid", last.trim());
		}
		GroupMembers members = start(GroupMembers.class, new Intent().putExtra("id", 3).putExtra("name", "Resep MPASI Rumahan"));
		// The creator plus twenty joiners make twenty-one. With twenty to a page, the creator and
		// the first joiner lead page one and "Bunda 20" moves to page two.
		Screens.idleUntil(() -> shown(members).startsWith("Member Grup Resep MPASI Rumahan\nBunda Sari\nBunda 1\n"));
		assertFalse(shown(members).contains("Bunda 20"));
		tap(members.getWindow().getDecorView(), "Berikutnya");
		Screens.idleUntil(() -> shown(members).contains("Bunda 20"));
		tap(members.getWindow().getDecorView(), "Bunda 20");
		// The profile opens with the user id that makeprof returned for that member.
		assertEquals(Integer.parseInt(last.trim()), shadowOf(members).getNextStartedActivity().getBundleExtra("bundle").getInt("userid"));

		// Group id 0 has no record, so a "Grup tidak ditemukan." dialog appears.
		start(GroupMembers.class, new Intent().putExtra("id", 0));
		assertTrue(dialog().contains("Grup tidak ditemukan."));
	}

	@Test
	public void albumListsTheGroupsPicturesThatOpenShowImage() {
		GroupPictures album = start(GroupPictures.class, new Intent().putExtra("id", 3).putExtra("name", "Resep MPASI Rumahan"));
		Screens.idleUntil(() -> shown(album).startsWith("Album Grup Resep MPASI Rumahan\nBubur labu"));
		tap(album.getWindow().getDecorView(), "Bubur labu");
		Intent show = shadowOf(album).getNextStartedActivity();
		// The picture's id and file name reach ShowImage inside the "bundle" extra.
		assertEquals(3, show.getBundleExtra("bundle").getInt("img_id"));
		assertEquals("mpasi1.jpg", show.getBundleExtra("bundle").getString("image"));
	}

	@Test
	public void aMemberSendsAReviewOthersMayNot() {
		signIn("1001", 1);
		GroupReviews reviews = start(GroupReviews.class, new Intent().putExtra("id", 1).putExtra("name", "Bunda Menyusui"));
		// A member of group 1 sees "Kirim Ulasan" above the reviews.
		Screens.idleUntil(() -> shown(reviews).startsWith("Ulasan Grup Bunda Menyusui\nKirim Ulasan\nBunda Ani\nGrupnya sangat membantu"));
		tap(reviews.getWindow().getDecorView(), "Kirim Ulasan");
		View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		tap(form, "Kirim");
		// An empty review is refused inside the form itself, and the dialog stays open.
		assertTrue(Screens.texts(form).contains("Isi Ulasan tidak boleh kosong."));
		((TextView) form.findViewById(R.id.comment)).setText("Ulasan baru saya");
		tap(form, "Kirim");
		Screens.idleUntil(() -> shown(reviews).contains("Kirim Ulasan\nBunda Ani\nUlasan baru saya\nbaru saja"));

		GroupReviews other = start(GroupReviews.class, new Intent().putExtra("id", 3).putExtra("name", "Resep MPASI Rumahan"));
		Screens.idleUntil(() -> shown(other).contains("Ulasan masih kosong"));
		// Without membership in group 3, the send button is absent.
		assertFalse(shown(other).contains("Kirim Ulasan"));
	}

	/** Signed in on this device as that member. */
	static void signIn(String facebookId, int userid) {
		Basedb db = new Basedb(RuntimeEnvironment.getApplication());
		db.setByKey("facebookuid", facebookId);
		db.setByKey("userid", userid);
		db.close();
		Global.userID = userid;
		Global.login = true;
	}

	/** Picks an entry of the group list's option menu (the icon beside the title). */
	static void option(Groups groups, String entry) {
		groups.findViewById(R.id.binderOpt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry);
	}
}
