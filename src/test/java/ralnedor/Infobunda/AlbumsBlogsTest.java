package ralnedor.Infobunda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.ClubTest.click;
import static ralnedor.Infobunda.ClubTest.dialogText;
import static ralnedor.Infobunda.ClubTest.follow;
import static ralnedor.Infobunda.ClubTest.signIn;
import static ralnedor.Infobunda.ClubTest.start;
import static ralnedor.Infobunda.ClubTest.tap;
import static ralnedor.Infobunda.Screens.shown;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ralnedor.Infobunda.club.data.Getblog;

// photo albums and blogs against the backend stand-in
@RunWith(RobolectricTestRunner.class)
public class AlbumsBlogsTest {
	@Before
	public void setUp() {
		// Each test starts from a fresh club state.
		ClubTest.reset();
	}

	@Test
	public void albumShowsNewestOrMostViewedAndOpensAPhoto() throws Exception {
		AlbumGlobal album = follow(tap(start(clubInfobunda.class, new Intent()), "Album"));
		Screens.idleUntil(() -> shown(album).contains("Raka tidur"));
		// In the default option "Bubur labu" comes before "Raka mandi".
		assertTrue(shown(album).indexOf("Bubur labu") < shown(album).indexOf("Raka mandi"));
		((Spinner) album.findViewById(R.id.album_option)).setSelection(1);
		// The wait is for the new order, not just the words, because the old list holds the same
		// titles.
		Screens.idleUntil(() -> shown(album).contains("Bubur labu") && shown(album).indexOf("Raka mandi") < shown(album).indexOf("Raka tidur"));
		assertTrue(shown(album).indexOf("Raka tidur") < shown(album).indexOf("Bubur labu"));
		// chosen twice in a row: the photos of the last choice, each once
		Spinner option = (Spinner) album.findViewById(R.id.album_option);
		option.getOnItemSelectedListener().onItemSelected(option, null, 0, 0);
		option.getOnItemSelectedListener().onItemSelected(option, null, 1, 1);
		// The sleep gives the earlier request time to answer, so a late answer would show up in
		// the checks below.
		Thread.sleep(1000);
		Screens.idleUntil(() -> shown(album).contains("Bubur labu"));
		// Equal first and last index means "Raka mandi" is shown exactly once.
		assertEquals(shown(album).indexOf("Raka mandi"), shown(album).lastIndexOf("Raka mandi"));
		assertTrue(shown(album).indexOf("Raka tidur") < shown(album).indexOf("Bubur labu"));

		ShowImage photo = follow(tap(album, "Raka mandi"));
		Screens.idleUntil(() -> shown(photo).contains("Mandi pertama di rumah."));
		Intent owner = tap(photo, "Bunda Dewi");
		// The owner's link carries userid 2 in the "bundle" extra.
		assertEquals(2, owner.getBundleExtra("bundle").getInt("userid"));
		ImageGallery gallery = follow(tap(photo, "Raka Lahir"));
		TextView title = (TextView) gallery.findViewById(R.id.title);
		// Tapping the album name opens the gallery at the photo that was viewed.
		Screens.idleUntil(() -> title.getText().toString().equals("Raka mandi"));
	}

	@Test
	public void memberMakesAnAlbumAndUploadsAPhoto() throws Exception {
		signIn("1002", 2);
		Profiles profile = start(Profiles.class, ClubTest.profileOf(2));
		ImageAlbum albums = follow(tap(profile, "1 Album"));
		Screens.idleUntil(() -> shown(albums).contains("Raka Lahir"));
		NewAlbum make = follow(tap(albums, "Buat Album Baru"));
		// An empty title only shows the alert, and the form stays open.
		click(make, "Simpan");
		assertTrue(dialogText().contains("Judul tidak boleh kosong."));
		byHint(make.getWindow().getDecorView(), "Judul album").setText("Ulang Tahun");
		click(make, "Simpan");
		// Success closes the form, and the list reloads with the new album.
		Screens.idleUntil(() -> make.isFinishing() && shown(albums).contains("Ulang Tahun"));

		ImageGallery empty = follow(tap(albums, "Ulang Tahun"));
		// A new album has no photos, hence the empty-gallery message.
		Screens.idleUntil(() -> dialogText().contains("Data Gallery kosong."));
		NewPhoto upload = follow(tap(empty, "Unggah Foto"));
		ClubTest.pickPicture(upload, "Pilih Foto");
		byHint(upload.getWindow().getDecorView(), "Judul").setText("Kue ulang tahun");
		ImageGallery gallery = follow(tap(upload, "Kirim"));
		TextView title = (TextView) gallery.findViewById(R.id.title);
		// Sending opens the gallery at the uploaded photo.
		Screens.idleUntil(() -> title.getText().toString().equals("Kue ulang tahun"));
	}

	static String message() {
		// The text of the latest alert dialog, or "" when none was shown.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? "" : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	static EditText byHint(View v, String hint) {
		// A depth-first search for the first EditText whose hint matches exactly. Returns null
		// when there is none.
		if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText f = byHint(((ViewGroup) v).getChildAt(i), hint);
				if (f != null) return f;
			}
		return null;
	}

	@Test
	public void blogsListedReadAndWritten() throws Exception {
		BlogUi blogs = follow(tap(start(clubInfobunda.class, new Intent()), "Ceritaku"));
		Screens.idleUntil(() -> blogs.getListAdapter() != null && blogs.getListAdapter().getCount() == 2);
		// Both blogs fit on one page.
		assertTrue(shown(blogs).contains("Page 1/1"));
		shadowOf(blogs.getListView()).performItemClick(0);
		BlogDetail blog = follow(shadowOf(blogs).getNextStartedActivity());
		Screens.idleUntil(() -> shown(blog).contains("Minggu-minggu pertama bersama Raka: belajar pelekatan yang benar."));
		assertTrue(shown(blog).contains("Belajar Menyusui"));
		blog.findViewById(R.id.blg_avatar).performClick();
		assertEquals(2, shadowOf(blog).getNextStartedActivity().getBundleExtra("bundle").getInt("userid"));

		signIn("1001", 1);
		Blogpost post = follow(tap(blogs, "Buat Cerita"));
		((EditText) post.findViewById(R.id.txt_judul)).setText("Hari Perkiraan Lahir");
		click(post, "Kirim");
		// A title without a story is rejected.
		Screens.idleUntil(() -> message().equals("Judul dan cerita harus diisi."));
		((EditText) post.findViewById(R.id.txt_story)).setText("Tinggal empat bulan lagi.");
		click(post, "Kirim");
		Screens.idleUntil(() -> message().startsWith("Terima kasih"));
		// Confirming the thanks dialog opens a new blog list, which must then hold three entries.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idleUntil(() -> shadowOf(post).peekNextStartedActivity() != null);
		BlogUi again = follow(shadowOf(post).getNextStartedActivity());
		Screens.idleUntil(() -> again.getListAdapter() != null && again.getListAdapter().getCount() == 3);
		// The first blog is now by user 1, who just posted.
		assertEquals("1", new Getblog("").blog.elementAt(0).userid);
	}
}
