package ralnedor.Infobunda.support.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import elvolia.lib.uicomponents.Emoticons;

import ralnedor.Infobunda.BiodataAnak;
import ralnedor.Infobunda.BiodataAnakPost;
import ralnedor.Infobunda.R;
import ralnedor.Infobunda.Screens;
import ralnedor.Infobunda.Chat.Chat;
import ralnedor.Infobunda.club.PostUi;
import ralnedor.Infobunda.club.adapters.PostAdapter;
import ralnedor.Infobunda.club.data.Post_data;
import ralnedor.Infobunda.custom.CustomDialog;
import ralnedor.Infobunda.support.DialogWindow;
import ralnedor.Infobunda.support.Global;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	@Test
	public void smileyInAChatLineBecomesAGifSpan() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		org.jivesoftware.smack.packet.Message packet = new org.jivesoftware.smack.packet.Message();
		packet.setFrom("lounge@conference.chat.example/bunda");
		// The chat body is JSON, and only its message text ends up in the line.
		packet.setBody("{\"message\":\"halo :) semua\",\"userid\":7}");

		Spannable line = Chat.GetMessage(activity, new TextView(activity), packet).message;

		GifSpan[] spans = line.getSpans(0, line.length(), GifSpan.class);
		assertEquals("halo :) semua", line.toString());
		assertEquals(1, spans.length);
		// ":)" sits at offsets 5 and 6 of "halo :) semua", so the span runs from 5 to 7 (end
		// exclusive) while the text itself stays unchanged.
		assertEquals(5, line.getSpanStart(spans[0]));
		assertEquals(7, line.getSpanEnd(spans[0]));
	}

	@Test
	public void childFormShowsTheStoredBirthDate() {
		// The userID is set only while the form is built, then reset to 0 so it does not carry
		// into other tests.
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
		// The month is 0-based, so January reads 0.
		assertEquals(0, date.getMonth());
	}

	@Test
	public void postRowShowsUserBadgeAndText() {
		// The page is built without create() and serves only as a context for the adapter.
		PostUi page = Robolectric.buildActivity(PostUi.class).get();
		Post_data post = new Post_data();
		post.username = "Bunda Rina";
		post.postedon = "2 jam yang lalu";
		// The <br> must come out as a line break in the row's text.
		post.content = "Terima kasih<br>salam";
		// profesi 3 must show as the badge "Bidan" in the row.
		post.profesi = 3;
		Vector<Post_data> items = new Vector<Post_data>();
		items.add(post);

		View row = new PostAdapter(page, items).getView(0, null, new ListView(page));

		assertEquals("Bunda Rina\nBidan\n2 jam yang lalu\nTerima kasih\nsalam\n", Screens.texts(row));
	}

	@Test
	public void dialogsAndMenusActOnTheirOwnViews() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomDialog first = new CustomDialog(activity);
		// A second dialog is made on purpose: inform on the first must still write into the first
		// dialog's own views.
		new CustomDialog(activity);
		first.inform("Pertanyaan terkirim");
		assertTrue(Screens.texts(first.getWindow().getDecorView()).contains("Pertanyaan terkirim"));

		// a listener set on the older popup, content added to it after a newer one closed
		DialogWindow.PopUp older = DialogWindow.Alert(activity, "Satu");
		DialogWindow.PopUp newer = DialogWindow.Alert(activity, "Dua");
		final List<DialogWindow> seen = new ArrayList<DialogWindow>();
		older.setOnDialogChanged(new DialogWindow.onDialogChanged() {
			public void onChanged(DialogWindow d) { seen.add(d); }
		});
		newer.setOnDialogClose(new DialogWindow.onDialogClosed() {
			public void onClosed(DialogWindow d) { seen.add(d); }
		});
		// Idling the main looper runs whatever the dismiss posted before the older popup changes.
		newer.dismiss(false);
		shadowOf(Looper.getMainLooper()).idle();
		older.addContent("Tiga");
		// Each listener fires only for its own popup: the newer one's close first, then the older
		// one's change.
		assertEquals(Arrays.asList(newer, older), seen);

		// a menu made from the context alone
		MenuGroups menu = new MenuGroups(activity);
		// A long press on the label shows the item's name as a toast.
		menu.addItem(R.drawable.no_image, "Artikel", null).findViewById(R.id.label).performLongClick();
		assertEquals("Artikel", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emoticonPickerInsertsAndEveryEmoticonIsShown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText field = new EditText(activity);
		Emoticons.getinstance().emodialog(activity, field);
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		// Emoticons are found by their text as the view tag. A click inserts that text and closes
		// the picker.
		picker.getWindow().getDecorView().findViewWithTag(":-)").performClick();
		assertEquals(":-)", field.getText().toString());
		assertFalse(picker.isShowing());

		Spannable text = Emoticons.getinstance().getSmiledText(activity, ":) dan :)");
		// Each of the two smileys gets its own ImageSpan.
		assertEquals(2, text.getSpans(0, text.length(), ImageSpan.class).length);
	}
}
