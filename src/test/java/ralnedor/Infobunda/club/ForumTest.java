package ralnedor.Infobunda.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnedor.Infobunda.Screens.find;
import static ralnedor.Infobunda.Screens.shown;
import static ralnedor.Infobunda.product.ProductTest.tap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import backend.Server;
import elvolia.lib.datatransport.httpget;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.Screens;
import ralnedor.Infobunda.clubInfobunda;
import ralnedor.Infobunda.club.data.GetTopics;
import ralnedor.Infobunda.club.data.Getforum;
import ralnedor.Infobunda.support.Global;

// the forum against the backend stand-in: forums, topics, reading and replying (with a picture), new topics
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	/**
	 * Server.start then Server.reset, so every test begins from the same seed records whatever
	 * earlier tests stored.
	 */
	@Before
	public void setUp() {
		Server.start();
		Server.reset();
		Global.login = false;
		Global.userID = 0;
		// These static fields outlive a test in the same JVM, so they are emptied here to keep one
		// test's value from reaching the next.
		GetTopics.oldurl = "";
		Getforum.oldurl = "";
		// A refusal set by another test would stop every sign-in here, so it is cleared before the
		// member properties are set.
		System.clearProperty("facebook.member.refuse");
		// Member 1001 is who signs in whenever the app asks. GroupsTest reuses this setUp for the
		// same member.
		System.setProperty("facebook.member.id", "1001");
		System.setProperty("facebook.member.name", "Bunda Ani");
		System.setProperty("facebook.member.picture", "http://www.momnet.example/members/image/1.jpg");
	}

	@After
	public void tearDown() {
		// Only the member properties are cleared here. The refuse flag is cleared in setUp
		// instead.
		for (String k : new String[] { "id", "name", "picture" }) System.clearProperty("facebook.member." + k);
	}

	@Test
	public void clubForumTileListsForumsThatOpenTheirTopics() {
		clubInfobunda club = Robolectric.buildActivity(clubInfobunda.class).setup().get();
		tap(club.getWindow().getDecorView(), "Forum");
		ForumUi forums = follow(club, ForumUi.class);
		Screens.idleUntil(() -> shown(forums).contains("Keluarga"));
		assertTrue(shown(forums).contains("Kehamilan\nDiskusi seputar masa kehamilan.\nLast: 2 hari yang lalu"));
		assertFalse(shown(forums).contains("Bunda Menyusui")); // a group's forum is not listed
		tap(forums.getWindow().getDecorView(), "Kehamilan");
		Intent topics = shadowOf(forums).getNextStartedActivity();
		// The tapped forum's id and name travel to the topic list as "forumid" and "title".
		assertEquals(1, topics.getIntExtra("forumid", 0));
		assertEquals("Kehamilan", topics.getStringExtra("title"));
	}

	@Test
	public void topicsComeThirtyAPageAndOpenTheirPosts() {
		// Thirty-one topics are one more than a page of thirty. Newest come first, so "Topik 31"
		// leads page one and "Topik 1" falls to page two.
		for (int n = 1; n <= 31; n++)
			send("http://www.momforum.example/api/forumpost.php", "facebookuid", "1001", "forum", "3", "title", "Topik " + n, "post", "Isi", "topicid", "-1");
		TopicUi topics = start(TopicUi.class, new Intent().putExtra("forumid", 3).putExtra("title", "Keluarga"));
		Screens.idleUntil(() -> shown(topics).contains("Topik 31\nBunda Ani"));
		assertFalse(shown(topics).contains("Topik 1\n"));
		tap(topics.getWindow().getDecorView(), "Berikutnya");
		Screens.idleUntil(() -> shown(topics).contains("Topik 1\n"));
		assertFalse(shown(topics).contains("Topik 31"));
		tap(topics.getWindow().getDecorView(), "Topik 1");
		Intent posts = shadowOf(topics).getNextStartedActivity();
		assertEquals(PostUi.class.getName(), posts.getComponent().getClassName());
		assertEquals("Topik 1", posts.getStringExtra("title"));
		// A new topic holds just its opening post, so the topic list passes a total of one.
		assertEquals(1, posts.getIntExtra("total", 0));
	}

	@Test
	public void replyWithPictureIsSentAfterSignInAndShownOnTheLastPage() throws Exception {
		PostUi posts = start(PostUi.class, new Intent().putExtra("topic", 1).putExtra("title", "Susah tidur").putExtra("total", 2));
		ListView list = posts.getListView();
		Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // two posts and the footer
		// The picture is attached before the text is typed. It must ride with the next reply only.
		pick(find(list, "Lampirkan Gambar"));
		assertTrue(shown(posts).contains("foto.png"));
		((TextView) posts.findViewById(R.id.input_post)).setText("Terima kasih tipsnya");
		posts.findViewById(R.id.post_now).performClick();
		// The reply becomes the third row, just above the footer, which is why getView reads
		// position 2.
		Screens.idleUntil(() -> list.getAdapter().getCount() == 4);
		View reply = list.getAdapter().getView(2, null, list);
		assertTrue(Screens.texts(reply).startsWith("Bunda Ani\n"));
		assertTrue(Screens.texts(reply).endsWith("Terima kasih tipsnya\n"));
		// The attachment view turns visible only after the text is shown, so it is waited for
		// separately.
		Screens.idleUntil(() -> reply.findViewById(R.id.attachment).getVisibility() == View.VISIBLE);
		assertEquals("", ((TextView) posts.findViewById(R.id.input_post)).getText().toString());
		// the picture went with that reply only
		((TextView) posts.findViewById(R.id.input_post)).setText("Sudah saya coba");
		posts.findViewById(R.id.post_now).performClick();
		Screens.idleUntil(() -> Server.find("post", "content", "Sudah saya coba") != null);
		assertEquals("", Server.find("post", "content", "Sudah saya coba").get("attach_image"));
		// After a send the attachment label resets to "Tidak ada file".
		assertTrue(shown(posts).contains("Tidak ada file"));
	}

	@Test
	public void newTopicIsCheckedPostedAndListed() {
		TopicUi topics = start(TopicUi.class, new Intent().putExtra("forumid", 2).putExtra("title", "Bayi dan Balita"));
		Screens.idleUntil(() -> shown(topics).contains("Bayi rewel di malam hari"));
		tap(topics.getWindow().getDecorView(), "Buat Topik Baru");
		NewTopic form = follow(topics, NewTopic.class);
		assertTrue(shown(form).startsWith("Topik Baru \"Bayi dan Balita\""));
		form.findViewById(R.id.submit).performClick();
		// Both missing fields are reported together in one dialog, not one per submit.
		assertTrue(dialog().contains("- Judul Topik tidak boleh kosong.\n- Isi postingan tidak boleh kosong."));
		((TextView) form.findViewById(R.id.title)).setText("MPASI pertama");
		((TextView) form.findViewById(R.id.post)).setText("Mulai umur berapa ya?");
		form.findViewById(R.id.submit).performClick();
		// Submitting both finishes the form and reloads the topic list, which then shows the new
		// topic under the signed-in member.
		Screens.idleUntil(() -> form.isFinishing() && shown(topics).contains("MPASI pertama\nBunda Ani"));
	}

	@Test
	public void postsOpenOnTheLastPageOfTenAndPageBack() {
		// Eleven replies to topic 2, which already holds one post, make twelve: two pages of ten.
		for (int n = 1; n <= 11; n++)
			send("http://www.forum-site.example/api/forumpost.php", "facebookuid", "1002", "topicid", "2", "post", "Balasan " + n);
		// A start of -1 opens the last page rather than the first.
		PostUi posts = start(PostUi.class, new Intent().putExtra("topic", 2).putExtra("start", -1));
		Screens.idleUntil(() -> shown(posts).contains("page 2 / 2"));
		assertTrue(shown(posts).startsWith("Vitamin apa yang Bunda minum?\n")); // title from the server
		assertEquals("Balasan 2", post(posts, 0)); // the last ten of twelve
		assertEquals("Balasan 11", post(posts, 9));
		posts.findViewById(R.id.prev_post).performClick();
		Screens.idleUntil(() -> shown(posts).contains("page 1 / 2"));
		// Page one is the seed post followed by "Balasan 1" to "Balasan 9".
		assertEquals("Saya minum asam folat dan kalsium dari dokter.", post(posts, 0));
		assertEquals("Balasan 9", post(posts, 9));
	}

	@Test
	public void emptyRepliesStayAndServerErrorsAreShown() {
		// Topic 99 has no record. The list still gets an adapter, so posting can be tried.
		PostUi posts = start(PostUi.class, new Intent().putExtra("topic", 99).putExtra("title", "Hilang"));
		Screens.idleUntil(() -> posts.getListView().getAdapter() != null);
		posts.findViewById(R.id.post_now).performClick(); // still the hint "Teks Anda"
		assertEquals("Please type a text first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((TextView) posts.findViewById(R.id.input_post)).setText("Halo");
		posts.findViewById(R.id.post_now).performClick();
		// The server's error text is shown after the "Ada Kesalahan:" prefix.
		Screens.idleUntil(() -> dialog().contains("Ada Kesalahan:\nerror: Topik tidak ditemukan."));

		// Forum 0 has no record, so the form opens straight into a dialog whose Close finishes it.
		NewTopic none = start(NewTopic.class, new Intent().putExtra("forum", 0));
		assertTrue(dialog().contains("Forum tidak ditemukan."));
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Close");
		Screens.idleUntil(() -> none.isFinishing());
	}

	/**
	 * setClass is applied to the caller's intent so its extras reach the activity. setup() then
	 * runs it through to resumed.
	 */
	public static <T extends Activity> T start(Class<T> c, Intent extras) {
		return Robolectric.buildActivity(c, extras.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/**
	 * Fails unless the last activity started was c, then builds c from that very intent so its
	 * extras carry over.
	 */
	public static <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent i = Screens.started(from);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String post(PostUi posts, int i) {
		return ((ralnedor.Infobunda.club.data.Post_data) posts.getListView().getAdapter().getItem(i)).content;
	}

	public static String dialog() {
		return Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** What a member posts from elsewhere, straight to the stand-in. */
	public static String send(String url, String... kv) {
		httpget h = new httpget(url);
		for (int i = 0; i < kv.length; i += 2) h.addpost(kv[i], kv[i + 1]);
		return h.getit();
	}

	/** Picks foto.png, the one picture on the phone, with the Gallery dialog the button opens. */
	public static void pick(View button) throws Exception {
		// A fresh temp directory on each call keeps the file name exactly foto.png, which tests
		// look for on screen.
		File f = new File(Files.createTempDirectory("pics").toFile(), "foto.png");
		Files.write(f.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg=="));
		// The path must be set before the provider is registered, since every query returns it.
		Photos.path = f.getPath();
		// Registering under the "media" authority routes the gallery's MediaStore queries to
		// Photos.
		Robolectric.setupContentProvider(Photos.class, "media");
		button.performClick();
		// The click only posts the dialog, so the main looper is idled before looking for it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog gallery = ShadowDialog.getLatestDialog();
		tap(gallery.getWindow().getDecorView(), "Ambil dari file");
		GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		// The grid fills asynchronously. Clicking position 0 before then would pick nothing.
		Screens.idleUntil(() -> grid.getAdapter().getCount() > 0);
		grid.performItemClick(null, 0, 0);
		Screens.idleUntil(() -> !gallery.isShowing());
	}

	// the phone's pictures (MediaStore): one
	public static class Photos extends android.content.ContentProvider {
		static String path;
		public boolean onCreate() { return true; }
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { "_data", "_id" });
			c.addRow(new Object[] { path, 1 });
			return c;
		}
		public String getType(android.net.Uri u) { return null; }
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
		public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}
}
