/*
 * Singleton that turns text emoticon codes into images. It keeps two maps from code to drawable:
 * emoticons, which getSmiledText uses to put image spans into text, and emoticonsdistinct, which
 * emodialog shows as a grid of picker images. Tapping an image inserts its code at the cursor of
 * the given EditText and closes the dialog. The dialog field is shared by emodialog, the cancel
 * button and handleit.
 */
package elvolia.lib.uicomponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import elvolia.lib.R;

public class Emoticons {
	
	private static Emoticons  instance =null;
	
	/**
	 * Holds the most recently opened picker; handleit and the cancel button dismiss whichever
	 * dialog is stored here.
	 */
	private Dialog dialog = null;

	/**
	 * Created and filled by setemo on the first call; later calls return the same filled maps.
	 */
	public static Emoticons getinstance() {
		if (instance ==null) {
			instance= new Emoticons();
			instance.setemo();
		}
		return instance;
	}


	private final HashMap<String, Integer> emoticons = new HashMap<String, Integer>();
	/**
	 * Picker subset, with one code per image variant, such as ":-)" but not ":)".
	 */
	private final HashMap<String, Integer> emoticonsdistinct = new HashMap<String, Integer>();



	public void emodialog(final Activity activity, final EditText et) {
		emodialog(activity, et, false);

	}
	
	/**
	 * When showkey is true, tapping an emoticon also hides the soft keyboard for et's window.
	 */
	public void emodialog(final Activity activity, final EditText et, final boolean showkey) {
		
		dialog = new Dialog(activity);

		dialog.setContentView(R.layout.select_emoticon);

		dialog.setTitle("Select an emoticon");

		// fill the list
		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.layout_root);
		LinearLayout llsuper = (LinearLayout) dialog
				.findViewById(R.id.layout_root2);

		LinearLayout hold = new LinearLayout(activity);
		hold.setOrientation(LinearLayout.HORIZONTAL);
		ll.addView(hold, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// count starts at 1 and a new row opens when it reaches 5, so each row holds four images;
		// 20 distinct codes fill five rows. HashMap iteration order decides the order of images in
		// the grid.
		int count = 1;
		for (Map.Entry<String, Integer> entry : emoticonsdistinct.entrySet()) {

			if (count == 5) {
				count = 1;
				hold = new LinearLayout(activity);
				hold.setOrientation(LinearLayout.HORIZONTAL);
				ll.addView(hold, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			ImageView image = new ImageView(activity);
			image.setImageResource(entry.getValue());
			// The tag carries the code string, which the click handler reads back to know what to
			// insert.
			image.setTag(entry.getKey());
			int padding_in_dp = 8;
			final float scale = activity.getResources().getDisplayMetrics().density;
			// Converts 8 dp to pixels with rounding: at density 2.0 this is 16.5, truncated to 16;
			// at 1.5 it is 12.5, giving 12.
			int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
			image.setPadding(padding_in_px, padding_in_px, padding_in_px,
					padding_in_px);
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ImageView iv = (ImageView) v;
					String t = (String) iv.getTag();
					handleit(t,et);
					if (showkey) {
						InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
					}
					
				}

			});
			hold.addView(image);
			count++;
		}
		// Appends one more empty horizontal row after the grid.
		hold = new LinearLayout(activity);
		hold.setOrientation(LinearLayout.HORIZONTAL);
		ll.addView(hold, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		Button but = (Button) llsuper.findViewById(R.id.cancel);
		but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (dialog != null) {
						dialog.dismiss();
					}
				} catch (Exception e) {
				}
			}
		});
		
		// If show throws, for example when the activity's window is no longer available, the
		// exception is dropped and no picker appears.
		try {
			dialog.show();
		} catch (Exception e) {
		}

	}

	/**
	 * For each code found anywhere in the text, walks the builder and puts an ImageSpan on every
	 * non-overlapping occurrence. Adding length − 1 plus the loop increment resumes the scan just
	 * after a match, so ":-):-)" gets two spans. Codes that contain one another, such as ":|" and
	 * ":|(", each get spans over their own ranges.
	 */
	public Spannable getSmiledText(Context context, String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		
		for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
			if (text.indexOf(entry.getKey()) >= 0) {
				for (int index = 0; index < builder.length(); index++) {
					int length = entry.getKey().length();
					if (index + length <= builder.length()) {
						if (builder.subSequence(index, index + length)
								.toString().equals(entry.getKey())) {
							builder.setSpan(new ImageSpan(context, entry
									.getValue()), index, index + length,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							index += length - 1;
						}
					}
				}
			}

		}

		// From the first "-----" to the end, text is drawn at 60% size, for example a signature
		// below a dashed line; this applies only when the dashes do not start at position 0.
		if (text.indexOf("-----") > 0) {
			for (int index = 0; index < builder.length()-5; index++) {
				if (builder.subSequence(index, index + 5).toString()
						.equals("-----")) {
					builder.setSpan(new RelativeSizeSpan(0.6f), index, builder
							.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				}
			}
		}

		return builder;
	}
	
	
	
	/**
	 * Inserts the code at the selection start and then closes the picker; if the insert throws,
	 * the picker stays open.
	 */
	private void handleit(String emo,EditText et) {
		try {
			et.getText().insert(et.getSelectionStart(), emo);
			dialog.dismiss();
		} catch (Exception e) {
		}
	}


	/**
	 * Several codes share one drawable, such as ":)" and ":-)", while emoticonsdistinct keeps one
	 * code per variant for the picker. Calling this again only re-puts the same entries.
	 */
	public void setemo() {

		emoticons.put(":)", R.drawable.pidginsmile);
		emoticons.put(":-)", R.drawable.pidginsmile);
		emoticons.put(":-(", R.drawable.pidginsad);
		emoticons.put(";-)", R.drawable.pidginwink);
		emoticons.put(";)", R.drawable.pidginwink);
		emoticons.put(":p", R.drawable.pidgintongue);
		emoticons.put(":-p", R.drawable.pidgintongue);
		emoticons.put(":-o", R.drawable.pidginshocked);
		emoticons.put("(h)", R.drawable.pidgincool);
		emoticons.put("(H)", R.drawable.pidgincool);
		emoticons.put("8-)", R.drawable.pidgineyesdown);
		emoticons.put(":@", R.drawable.pidginangry);
		emoticons.put(":-@", R.drawable.pidginangry);
		emoticons.put(":s", R.drawable.pidginindifferent);
		emoticons.put(":-s", R.drawable.pidginindifferent);
		emoticons.put("+o(", R.drawable.pidginsick);
		emoticons.put(":$", R.drawable.pidginblush);
		emoticons.put("(a)", R.drawable.pidginangel);
		emoticons.put("(A)", R.drawable.pidginangel);
		emoticons.put(":|", R.drawable.pidginconfused);
		emoticons.put(":-|", R.drawable.pidginconfused);
		emoticons.put(":|(", R.drawable.pidgincry);
		emoticons.put(":-#", R.drawable.pidginfootinmouth);
		emoticons.put(":d", R.drawable.pidgintongue);
		emoticons.put(":-d", R.drawable.pidgintongue);
		emoticons.put(":D", R.drawable.pidginbiggrin);
		emoticons.put(":-D", R.drawable.pidginbiggrin);
		emoticons.put("8-|", R.drawable.pidginnerd);
		emoticons.put("|-)", R.drawable.pidgintired);
		emoticons.put("p:o)", R.drawable.pidginparty);

		emoticonsdistinct.put(":-)", R.drawable.pidginsmile);
		emoticonsdistinct.put(":-(", R.drawable.pidginsad);
		emoticonsdistinct.put(";-)", R.drawable.pidginwink);
		emoticonsdistinct.put(":p", R.drawable.pidgintongue);
		emoticonsdistinct.put(":-o", R.drawable.pidginshocked);
		emoticonsdistinct.put("(H)", R.drawable.pidgincool);
		emoticonsdistinct.put("8-)", R.drawable.pidgineyesdown);
		emoticonsdistinct.put(":-@", R.drawable.pidginangry);
		emoticonsdistinct.put(":-s", R.drawable.pidginindifferent);
		emoticonsdistinct.put("+o(", R.drawable.pidginsick);
		emoticonsdistinct.put(":$", R.drawable.pidginblush);
		emoticonsdistinct.put("(A)", R.drawable.pidginangel);
		emoticonsdistinct.put(":-|", R.drawable.pidginconfused);
		emoticonsdistinct.put(":|(", R.drawable.pidgincry);
		emoticonsdistinct.put(":-#", R.drawable.pidginfootinmouth);
		emoticonsdistinct.put(":-d", R.drawable.pidgintongue);
		emoticonsdistinct.put(":-D", R.drawable.pidginbiggrin);
		emoticonsdistinct.put("8-|", R.drawable.pidginnerd);
		emoticonsdistinct.put("|-)", R.drawable.pidgintired);
		emoticonsdistinct.put("p:o)", R.drawable.pidginparty);

	}

}
