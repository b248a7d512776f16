package ralnedor.Infobunda.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Server;
import ralnedor.Infobunda.InfobundaReader;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.Screens;
import ralnedor.Infobunda.Settings;
import ralnedor.Infobunda.articles.ShowArticle;
import ralnedor.Infobunda.autocomplete.AutoCompleteSearch;

// the search box of the menu: too short a key, the hits of every kind and what each opens
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void setUp() {
		Server.start();
		Server.reset();
	}

	/**
	 * Fills a detached menu through the activity's own callback and takes the action view of item
	 * 99 as the search box.
	 */
	static SearchView searchBox(android.app.Activity screen) {
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return (SearchView) menu.findItem(99).getActionView();
	}

	@Test
	public void keywordSearchListsHitsThatOpenByKind() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		SearchView box = searchBox(settings);
		// A two-letter key starts no screen and only shows a prompt; three letters are enough, as
		// the next query shows.
		box.setQuery("as", true);
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertTrue(Screens.dialog().contains("Please type text"));

		box.setQuery("asi", true);
		// The key travels as the "key" extra of the started intent.
		Intent search = shadowOf(settings).getNextStartedActivity();
		assertEquals("asi", search.getStringExtra("key"));
		final SearchResultList list = Robolectric.buildActivity(SearchResultList.class, search).setup().get();
		// The adapter is set only once the server has answered, and it is set even when nothing is
		// found.
		Screens.idleUntil(() -> list.getListAdapter() != null);
		ListView rows = list.getListView();
		StringBuilder shown = new StringBuilder();
		// Each hit is clicked and its intent read at once, because every read takes the next
		// started intent off a queue. Articles carry "artid" as a string, forum topics "topic" as
		// an int, answers an "id" inside "bundle"; news adds "table".
		for (int i = 0; i < rows.getCount(); i++) {
			shown.append(Screens.texts(rows.getAdapter().getView(i, null, rows)));
			shadowOf(rows).performItemClick(i);
			Intent open = shadowOf(list).getNextStartedActivity();
			shown.append(open.getComponent().getShortClassName()).append(' ').append(open.hasExtra("artid") ? open.getStringExtra("artid")
					: open.hasExtra("topic") ? open.getIntExtra("topic", 0) : open.getBundleExtra("bundle").getInt("id"))
					.append(open.hasExtra("table") ? " " + open.getStringExtra("table") : "").append('\n');
		}
		assertEquals("Memulai MPASI\n.articles.ShowArticle 8\n" + "Mual di Awal Kehamilan\n.articles.ShowArticle 1\n"
				+ "[Dok] Demam setelah imunisasi\n.specialis.doctor.TanyaDokterDetail 2\n" + "[Forum] Tips ASI lancar\n.club.PostUi 4\n"
				+ "[Berita] Pekan ASI Sedunia\n.articles.ShowArticle 2 berita\n"
				+ "[Berita] Posyandu Serentak Bulan Ini\n.articles.ShowArticle 1 berita\n", shown.toString());

		// nothing found
		final SearchResultList none = Robolectric.buildActivity(SearchResultList.class, search.putExtra("key", "zebra")).setup().get();
		// putExtra changed the same intent, so this screen differs from the first only in its key.
		Screens.idleUntil(() -> none.getListAdapter() != null);
		assertEquals(0, none.getListAdapter().getCount());
		// No hits leaves an empty list and an alert.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Maaf, Data yang Anda cari tidak ada"));
	}

	@Test
	public void searchOfBuiltScreensShowsTheHitsBySection() {
		InfobundaReader reader = Robolectric.buildActivity(InfobundaReader.class).setup().get();
		searchBox(reader).setQuery("asi", true);
		Intent search = shadowOf(reader).getNextStartedActivity();
		// From the reader, the same box opens the sectioned result screen instead.
		assertEquals(SearchResultNice.class.getName(), search.getComponent().getClassName());
		final SearchResultNice nice = Robolectric.buildActivity(SearchResultNice.class, search).setup().get();
		final View articles = nice.findViewById(R.id.artsearch);
		Screens.idleUntil(() -> articles.getVisibility() == View.VISIBLE);
		String shown = Screens.texts(nice.findViewById(android.R.id.content));
		assertTrue(shown, shown.contains("Anak saya demam") && shown.contains("Memulai MPASI") && shown.contains("Tips ASI lancar"));
		nice.findViewById(R.id.artbody).findViewById(R.id.text).performClick();
		Intent open = shadowOf(nice).getNextStartedActivity();
		assertEquals(ShowArticle.class.getName(), open.getComponent().getClassName());
		assertEquals("8", open.getStringExtra("artid"));
	}

	@Test
	public void searchBoxSuggestsFromTheServer() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		final AutoCompleteSearch box = (AutoCompleteSearch) settings.getLayoutInflater().inflate(R.layout.actionsearch, null).findViewById(R.id.editcari);
		((android.widget.Filterable) box.getAdapter()).getFilter().filter("posy");
		// Suggestions arrive from the server some time after the filter runs, so the count is
		// waited for.
		Screens.idleUntil(() -> box.getAdapter().getCount() > 0);
		assertEquals("Posyandu Serentak Bulan Ini", box.getAdapter().getItem(0));
	}
}
