/*
 * Turns emoticon character sequences in text into animated GIF spans loaded from the assets folder
 * under emoticons/<name>.gif. A static table maps literal patterns to asset base names. addSmiles
 * scans a Spannable with every pattern and attaches one GifSpan per claimed match, and each span's
 * drawable redraws the host view as it animates. getSmiledText wraps a plain CharSequence and
 * hides asset errors. setSmiledText hooks an EditText so its whole text is rebuilt with spans
 * after each edit.
 */
package ralnedor.Infobunda.support;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import ralnedor.Infobunda.support.views.AnimatedGifDrawable;
import ralnedor.Infobunda.support.views.GifSpan;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotIcons {

    /**
     * One shared factory; getSmiledText uses it to wrap any CharSequence, such as a String, in a
     * Spannable that spans can be attached to.
     */
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * Keys are compiled literal patterns and values are asset base names, and several keys can
     * share one name, e.g. ":)" and ":-)" both give smile_happy. As a HashMap it gives addSmiles
     * its patterns in an unspecified order, so overlaps between emoticons are settled by the span
     * checks in addSmiles, not by the order of the entries below.
     */
    private static final Map<Pattern, String> emoticons = new HashMap<Pattern, String>();

    static {
        // Longer forms such as ":))" sit beside shorter ones they contain, like ":)"; either may
        // be scanned first, and addSmiles lets the longer match take the characters.
        addPattern(emoticons, ":)]", "smile_on_phone");
        addPattern(emoticons, "=))", "smile_rolling_on_floor");
        addPattern(emoticons, "0:-)", "smile_angel");
        addPattern(emoticons, "0:)", "smile_angel");
        addPattern(emoticons, "/:)", "smile_raised_eyebrows");
        addPattern(emoticons, ":((", "smile_crying");
        addPattern(emoticons, ":'(", "smile_crying");
        addPattern(emoticons, ":))", "smile_laughing");
        addPattern(emoticons, ">:)", "smile_devil");
        addPattern(emoticons, ":)", "smile_happy");
        addPattern(emoticons, ":-)", "smile_happy");
        addPattern(emoticons, ":(", "smile_sad");
        addPattern(emoticons, ":-(", "smile_sad");
        addPattern(emoticons, ";;)", "smile_batting_eyelashes");
        addPattern(emoticons, ";-)", "smile_winking");
        addPattern(emoticons, ";)", "smile_winking");
        addPattern(emoticons, ">:D<", "smile_big_hug");
        addPattern(emoticons, ">:d<", "smile_big_hug");
        addPattern(emoticons, ":-D", "smile_big_grin");
        addPattern(emoticons, ":-d", "smile_big_grin");
        addPattern(emoticons, ":D", "smile_big_grin");
        addPattern(emoticons, ":d", "smile_big_grin");
        addPattern(emoticons, ":-/", "smile_confused");
        addPattern(emoticons, ":/", "smile_confused");
        addPattern(emoticons, ":X", "smile_love_struck");
        addPattern(emoticons, ":x", "smile_love_struck");
        addPattern(emoticons, "<3", "smile_love_struck");
        addPattern(emoticons, ":\">", "smile_blushing");
        addPattern(emoticons, ":-P", "smile_tongue");
        addPattern(emoticons, ":P", "smile_tongue");
        addPattern(emoticons, ":-p", "smile_tongue");
        addPattern(emoticons, ":p", "smile_tongue");
        addPattern(emoticons, ":-*", "smile_kiss");
        addPattern(emoticons, ":*", "smile_kiss");
        addPattern(emoticons, "=((", "smile_broken_heart");
        addPattern(emoticons, "</3", "smile_broken_heart");
        addPattern(emoticons, ":-O", "smile_surprise");
        addPattern(emoticons, ":O", "smile_surprise");
        addPattern(emoticons, ":-o", "smile_surprise");
        addPattern(emoticons, ":o", "smile_surprise");
        addPattern(emoticons, "X(", "smile_angry");
        addPattern(emoticons, "x(", "smile_angry");
        addPattern(emoticons, ":>", "smile_smug");
        addPattern(emoticons, "B-)", "smile_cool");
        addPattern(emoticons, "B)", "smile_cool");
        addPattern(emoticons, "b-)", "smile_cool");
        addPattern(emoticons, "b)", "smile_cool");
        addPattern(emoticons, "#:-S", "smile_whew");
        addPattern(emoticons, "#:S", "smile_whew");
        addPattern(emoticons, "#:-s", "smile_whew");
        addPattern(emoticons, "#:s", "smile_whew");
        addPattern(emoticons, ":-S", "smile_worried");
        addPattern(emoticons, ":S", "smile_worried");
        addPattern(emoticons, ":-s", "smile_worried");
        addPattern(emoticons, ":s", "smile_worried");
        addPattern(emoticons, ":-|", "smile_straight_face");
        addPattern(emoticons, ":|", "smile_straight_face");
        addPattern(emoticons, ":-B", "smile_nerd");
        addPattern(emoticons, ":B", "smile_nerd");
        addPattern(emoticons, ":-b", "smile_nerd");
        addPattern(emoticons, ":b", "smile_nerd");
        addPattern(emoticons, "=;", "smile_talk_hand");
        addPattern(emoticons, ":-c", "smile_call");
        addPattern(emoticons, ":-C", "smile_call");
        addPattern(emoticons, "~x(", "smile_wits_end");
        addPattern(emoticons, "~X(", "smile_wits_end");
        addPattern(emoticons, ":-H", "smile_wave");
        addPattern(emoticons, ":-h", "smile_wave");
        addPattern(emoticons, ":H", "smile_wave");
        addPattern(emoticons, ":h", "smile_wave");
        addPattern(emoticons, ":-t", "smile_timeout");
        addPattern(emoticons, "8->", "smile_day_dreaming");
        addPattern(emoticons, "I-)", "smile_sleepy");
        addPattern(emoticons, "i-)", "smile_sleepy");
        addPattern(emoticons, "8-|", "smile_rolling_eyes");
        addPattern(emoticons, "L-)", "smile_loser");
        addPattern(emoticons, "l-)", "smile_loser");
        addPattern(emoticons, ":-&", "smile_sick");
        addPattern(emoticons, ":-$", "smile_dont_tell");
        addPattern(emoticons, "[-(", "smile_no_talking");
        addPattern(emoticons, ":O)", "smile_clown");
        addPattern(emoticons, ":o)", "smile_clown");
        addPattern(emoticons, "8-}", "smile_sily");
        addPattern(emoticons, "<:-P", "smile_party");
        addPattern(emoticons, "<:-p", "smile_party");
        addPattern(emoticons, "(:|", "smile_yawn");
        addPattern(emoticons, "=P~", "smile_drooling");
        addPattern(emoticons, "=p~", "smile_drooling");
        addPattern(emoticons, ":-?", "smile_thinking");
        addPattern(emoticons, "#-O", "smile_doh");
        addPattern(emoticons, "#-o", "smile_doh");
        addPattern(emoticons, "=D>", "smile_applause");
        addPattern(emoticons, "=d>", "smile_applause");
        addPattern(emoticons, ":-SS", "smile_nail_biting");
        addPattern(emoticons, ":-ss", "smile_nail_biting");
        addPattern(emoticons, "@-)", "smile_hypnotized");
        addPattern(emoticons, ":^o", "smile_liar");
        addPattern(emoticons, ":^O", "smile_liar");
        addPattern(emoticons, ":-w", "smile_waiting");
        addPattern(emoticons, ":-W", "smile_waiting");
        addPattern(emoticons, ":-<", "smile_sigh");
        addPattern(emoticons, ">:P", "smile_phbbbbt");
        addPattern(emoticons, ">:p", "smile_phbbbbt");
        addPattern(emoticons, "<):)", "smile_cowboy");
        addPattern(emoticons, "X_X", "smile_dont_want_see");
        addPattern(emoticons, "X_x", "smile_dont_want_see");
        addPattern(emoticons, "x_X", "smile_dont_want_see");
        addPattern(emoticons, "x_x", "smile_dont_want_see");
        addPattern(emoticons, ":!!", "smile_hurry_up");
        // The Java literal holds a single backslash, so the text matched is backslash, "m", slash;
        // the doubling is only for the Java string, since addPattern quotes the regex.
        addPattern(emoticons, "\\m/", "smile_rock_on");
        addPattern(emoticons, "\\M/", "smile_rock_on");
        addPattern(emoticons, ":-q", "smile_thumbs_down");
        addPattern(emoticons, ":-Q", "smile_thumbs_down");
        addPattern(emoticons, ":-bd", "smile_thumbs_up");
        addPattern(emoticons, ":-Bd", "smile_thumbs_up");
        addPattern(emoticons, ":-bD", "smile_thumbs_up");
        addPattern(emoticons, ":-BD", "smile_thumbs_up");
        addPattern(emoticons, "^#(^", "smile_wasnt_me");
        addPattern(emoticons, ":ar!", "smile_pirate");
        addPattern(emoticons, ":aR!", "smile_pirate");
        addPattern(emoticons, ":Ar!", "smile_pirate");
        addPattern(emoticons, ":AR!", "smile_pirate");
    }

    /**
     * Pattern.quote makes every character literal, so symbols such as "(", "|", "*", "^" and "$"
     * in the emoticons match themselves instead of acting as regex syntax.
     */
    private static void addPattern(Map<Pattern, String> map, String smile,
                                   String resource) {
        map.put(Pattern.compile(Pattern.quote(smile)), resource);
    }
    
    private static Bitmap getImage(Context context, String pt)
    {
    	AssetManager mngr = context.getAssets();
    	InputStream in = null;
    	try 
    	{
            in = mngr.open("emoticons/" + pt);
    	} catch (Exception e) { e.printStackTrace();}
    	return BitmapFactory.decodeStream(in, null, null);
    }
    
    private static InputStream getImageStream(Context context, String pt)
    {
    	AssetManager mngr = context.getAssets();
    	InputStream in = null;
    	try 
    	{
            in = mngr.open("emoticons/" + pt);
    	} catch (Exception e) { e.printStackTrace();}
    	return in;
    }

    /**
     * Runs every pattern over the spannable and changes it in place, returning true if at least
     * one span was set. If an asset cannot be opened, the IOException leaves the spans set up to
     * that point.
     */
    public static boolean addSmiles(final Context context, final View viewTarget, final Spannable spannable) throws IOException {
    	boolean hasChanges = false;
    	for (Map.Entry<Pattern, String> entry : emoticons.entrySet()) {
    		Matcher matcher = entry.getKey().matcher(spannable);
    		while (matcher.find()) {
    			// Example on ":))": if ":)" runs first it spans 0..2, then ":))" matches 0..3,
    			// finds that span inside and removes it, taking 0..3. If ":))" runs first, ":)"
    			// later matches 0..2, sees a span ending at 3 and is skipped. Either way the
    			// longer emoticon wins.
    			boolean set = true;
    			// a span reaching outside this match keeps the match from being replaced
    			for (GifSpan span : spannable.getSpans(matcher.start(), matcher.end(), GifSpan.class))
    				if (spannable.getSpanStart(span) < matcher.start()
    				|| spannable.getSpanEnd(span) > matcher.end())
    				{
    					set = false;
    					break;
    				}
    				else
    					spannable.removeSpan(span);
    			if (set)
    			{
    				hasChanges = true;
    				// Each match gets its own AnimatedGifDrawable read from emoticons/<name>.gif,
    				// so every value in the table needs a matching asset or open throws.
    				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the span.
    				spannable.setSpan(new GifSpan(new AnimatedGifDrawable(context.getAssets().open("emoticons/" + entry.getValue() + ".gif"), new AnimatedGifDrawable.UpdateListener() {
    					@Override
    					public void update() {
    						// Each animation update redraws the host view; postInvalidate may be
    						// called from any thread, unlike invalidate.
    						viewTarget.postInvalidate();
    					}
    				})), matcher.start(),
    				matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			}
    		}
    	}
    	return hasChanges;
    }

    /**
     * An IOException is swallowed, so the returned text carries whatever spans were set before the
     * failing asset, possibly none.
     */
    public static Spannable getSmiledText(Context context, View viewTarget, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);
        try
        {
        	addSmiles(context, viewTarget, spannable);
        }
        catch(IOException e){}
        return spannable;
    }

    /**
     * After every edit the watcher rebuilds the emoticon spans over the whole text, then calls
     * runnable if one was given.
     */
    public static void setSmiledText(final Context context, final EditText viewTarget, final Runnable runnable)
    {
    	 viewTarget.addTextChangedListener(new TextWatcher() 
         {
         	// False only while setReplacement writes into the field. That write fires
         	// afterTextChanged again, and the flag makes the nested call do nothing instead of
         	// recursing without end.
         	private boolean onupdate = true;
         	
         	private void setReplacement()
         	{
         		onupdate = false;
    			// toString drops the existing spans, so each edit rebuilds every emoticon span
    			// from plain text across the full range 0..length.
    			viewTarget.getText().replace(0, viewTarget.getText().toString().length(), EmotIcons.getSmiledText(context, viewTarget, viewTarget.getText().toString()));
    			onupdate = true;
         	}
 			
 			@Override
 			public void afterTextChanged(Editable s) 
 			{
 				if (onupdate)
 				{
 					setReplacement();
 					// runnable is optional and runs only for edits that are not the watcher's own
 					// replacement.
 					if (runnable != null)
 					{
 						runnable.run();
 					}
 				}
 			}

 			@Override
 			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

 			@Override
 			public void onTextChanged(CharSequence s, int start, int before, int count) {}
         });
    }
}
