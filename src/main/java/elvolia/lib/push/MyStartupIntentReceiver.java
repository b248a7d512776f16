/*
 * Abstract boot-time receiver. When the subclass returns a non-empty action, it starts the app's
 * main service with that action; it then calls the subclass's own startup hook in either case.
 */
package elvolia.lib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MyStartupIntentReceiver extends BroadcastReceiver {
 
    @Override
    public void onReceive(Context context, Intent intent) {

  		String path=GetMainServiceFullPath();
   		if (path.compareTo("")!=0) {
            Intent pushIntent = new Intent();
            pushIntent.setAction(path);
            // Limiting the intent to this app's package makes it explicit, which startService
            // requires on Android 5.0 and later.
            pushIntent.setPackage(context.getPackageName());
            context.startService(pushIntent);
    	}	
   		OtherStuffTodoAtStartup(context,intent);
       
    }
    protected abstract void OtherStuffTodoAtStartup(Context context, Intent intent);
    protected abstract String GetMainServiceFullPath();
 
}
