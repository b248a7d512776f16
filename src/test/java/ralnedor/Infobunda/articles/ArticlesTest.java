package ralnedor.Infobunda.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Server;
import ralnedor.Infobunda.InfobundaReader;
import ralnedor.Infobunda.Infobunda_all;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.Screens;

// the article reader and the news list, each opening ShowArticle
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
	@Before
	public void setUp() {
		Server.start();
		Server.reset();
	}

	/**
	 * Only the content view is read, so the window's title and bar are left out.
	 */
	static String shown(Activity a) {
		return Screens.texts(a.findViewById(android.R.id.content));
	}

	static String open(Intent intent, String waitFor) {
		final ShowArticle article = Robolectric.buildActivity(ShowArticle.class, intent).setup().get();
		// Waits for the text, then returns everything the article shows.
		Screens.idleUntil(() -> shown(article).contains(waitFor));
		return shown(article);
	}

	@Test
	public void readerListsTheArticlesOfTheWeekAndOpensOne() {
		// The reader reads these statics when it starts, so they are set before building it.
		Infobunda_all.ispreg = false;
		Infobunda_all.curweek = 0;
		final InfobundaReader reader = Robolectric.buildActivity(InfobundaReader.class).setup().get();
		Screens.idleUntil(() -> shown(reader).contains("Memulai MPASI"));
		// The whole list is compared, so the order of the articles counts too.
		assertEquals("Artikel\nMerawat Tali Pusat Bayi\nPola Tidur Bayi 2 Bulan\nMemulai MPASI\n", shown(reader));
		ViewGroup list = (ViewGroup) reader.findViewById(R.id.content_menu);
		list.getChildAt(0).performClick();
		String article = open(shadowOf(reader).getNextStartedActivity(), "air matang");
		assertTrue(article, article.startsWith("Merawat Tali Pusat Bayi\nJaga tetap kering"));

		// pregnant: the pregnancy articles nearest the week
		Infobunda_all.ispreg = true;
		// A pregnancy in week 36 must list the labour articles first.
		Infobunda_all.curweek = 36;
		final InfobundaReader preg = Robolectric.buildActivity(InfobundaReader.class).setup().get();
		Screens.idleUntil(() -> shown(preg).contains("Persalinan"));
		assertTrue(shown(preg).startsWith("Artikel\nTanda-Tanda Persalinan\nSenam Hamil"));

		// an article that is no more
		Intent gone = new Intent().putExtra("artid", "999");
		assertEquals("Artikel tidak ditemukan.\n", open(gone, "tidak ditemukan"));
	}

	@Test
	public void newsListPagesAndOpensTheNewsItem() {
		final ShowBeritaList news = Robolectric.buildActivity(ShowBeritaList.class).setup().get();
		Screens.idleUntil(() -> news.getListAdapter() != null);
		assertTrue(shown(news).contains("Berita\npage 1 / 1\nCuti Melahirkan Enam Bulan\nPekan ASI Sedunia\nPosyandu Serentak Bulan Ini\n"));
		shadowOf(news.getListView()).performItemClick(0);
		Intent item = shadowOf(news).getNextStartedActivity();
		// A news item opens ShowArticle with table "berita".
		assertEquals("berita", item.getStringExtra("table"));
		assertTrue(open(item, "enam bulan dalam").startsWith("Cuti Melahirkan Enam Bulan\n"));

		// two a page: the next page holds the oldest
		news.nrarts = 2;
		news.findViewById(R.id.btn_next).performClick();
		Screens.idleUntil(() -> shown(news).contains("page 2 / 2"));
		assertTrue(shown(news).endsWith("page 2 / 2\nPosyandu Serentak Bulan Ini\n"));
		news.findViewById(R.id.btn_back).performClick();
		Screens.idleUntil(() -> shown(news).contains("page 1 / 2\nCuti Melahirkan Enam Bulan\nPekan ASI Sedunia\n"));

		// three a page make one page, and next stays on it
		news.nrarts = 3;
		// Each load puts in a new adapter, so identity shows the reload has happened.
		Object shownList = news.getListAdapter();
		news.findViewById(R.id.btn_next).performClick();
		Screens.idleUntil(() -> news.getListAdapter() != shownList);
		assertTrue(shown(news).endsWith("page 1 / 1\nCuti Melahirkan Enam Bulan\nPekan ASI Sedunia\nPosyandu Serentak Bulan Ini\n"));
	}
}
