package ralnedor.Infobunda.support.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

import ralnedor.Infobunda.BiodataAnak;
import ralnedor.Infobunda.BiodataAnakPost;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.Screens;
import ralnedor.Infobunda.Chat.Chat;
import ralnedor.Infobunda.club.PostUi;
import ralnedor.Infobunda.club.adapters.PostAdapter;
import ralnedor.Infobunda.club.data.Post_data;
import ralnedor.Infobunda.support.Global;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	@Test
	public void smileyInAChatLineBecomesAGifSpan() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		org.jivesoftware.smack.packet.Message packet = new org.jivesoftware.smack.packet.Message();
		packet.setFrom("lounge@conference.chat.example/bunda");
		packet.setBody("{\"message\":\"halo :) semua\",\"userid\":7}");

		Spannable line = Chat.GetMessage(activity, new TextView(activity), packet).message;

		GifSpan[] spans = line.getSpans(0, line.length(), GifSpan.class);
		assertEquals("halo :) semua", line.toString());
		assertEquals(1, spans.length);
		assertEquals(5, line.getSpanStart(spans[0]));
		assertEquals(7, line.getSpanEnd(spans[0]));
	}

	@Test
	public void childFormShowsTheStoredBirthDate() {
		Global.userID = 5;
		BiodataAnak.Data child = new BiodataAnak.Data();
		child.id = 3;
		child.name = "Adit";
		child.birthdate = "31 January 2014";
		Intent intent = new Intent().putExtra("data", child);

		BiodataAnakPost form = Robolectric.buildActivity(BiodataAnakPost.class, intent).setup().get();
		Global.userID = 0;

		DatePicker date = (DatePicker) form.findViewById(R.id.birthdate);
		assertEquals(31, date.getDay());
		assertEquals(0, date.getMonth());
	}

	@Test
	public void postRowShowsUserBadgeAndText() {
		PostUi page = Robolectric.buildActivity(PostUi.class).get();
		Post_data post = new Post_data();
		post.username = "Bunda Rina";
		post.postedon = "2 jam yang lalu";
		post.content = "Terima kasih<br>salam";
		post.profesi = 3;
		Vector<Post_data> items = new Vector<Post_data>();
		items.add(post);

		View row = new PostAdapter(page, items).getView(0, null, new ListView(page));

		assertEquals("Bunda Rina\nBidan\n2 jam yang lalu\nTerima kasih\nsalam\n", Screens.texts(row));
	}
}
