package ralnedor.Infobunda.bankend;

import android.content.Context;
import android.content.Intent;

import elvolia.lib.push.MyStartupIntentReceiver;

// at boot: starts the weekly-notice service and refreshes the member's push registration
public class StartupReceiver extends MyStartupIntentReceiver {

	@Override
	protected void OtherStuffTodoAtStartup(Context context, Intent intent) {
		MyFirebaseInstanceIDService.setpushid(context, 1);
	}

	@Override
	protected String GetMainServiceFullPath() {
		return BackendServer.class.getName();
	}
}
