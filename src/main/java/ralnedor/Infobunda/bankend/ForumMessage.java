/*
 * Handles a forum push message of the form "topic~title": it prefetches posts for the topic on a
 * new thread and posts a notification that opens PostUi for that topic and title.
 */
package ralnedor.Infobunda.bankend;

import android.content.Context;
import android.content.Intent;

import ralnedor.Infobunda.R;
import ralnedor.Infobunda.club.PostUi;
import ralnedor.Infobunda.club.data.GetPosts;
import ralnedor.Infobunda.data.Appconfig;

import elvolia.lib.util.Statics;

public class ForumMessage implements Appconfig {
	
	/**
	 * A single shared instance; each getInstance call replaces its context with the caller's.
	 */
	private static ForumMessage instance = null;
	private Context context;
	
	public static ForumMessage getInstance(Context c){
		if (instance == null){			
			instance = new ForumMessage();
		}
		
		instance.context = c;
		
		return instance;
	}
	
	public void doit(String message){
		try {
			String [] top = Statics.split(message, "~");
			// A message such as "12 ~ Hello" gives topic 12; a non-numeric topic throws and the
			// whole message is dropped silently.
			final int topic = Integer.parseInt(top[0].trim());
			
			try {
				GetPosts.geturl(topic, -1, 10, context, false);
				GetPosts.oldtime = 0;	
				Thread pushThread = new Thread(new Runnable() {
					@Override
					public void run() {	
						new GetPosts(topic, -1, 10, context);
					}
				});
				pushThread.start();	
			} catch (Exception ex){}
				
			// The title is parsed after the prefetch has started, so a message without a title
			// part gives no notification even though the fetch still runs.
			String title = top[1].trim();					
			
			Intent result = new Intent(context, PostUi.class);
			result.putExtra("title", title);
			result.putExtra("topic", topic);
		    result.putExtra("start", -1);	
		    result.putExtra("frompush", 1);
		    
		    MyFirebaseMessagingService.pendingIntentAdvanced(PostUi.class, result, context, R.drawable.icon96, "Forum", title);
						
		} catch (Exception e){}
	}
	
}
