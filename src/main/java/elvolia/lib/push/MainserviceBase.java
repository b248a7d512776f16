/*
 * Abstract sticky service base. The first onStartCommand records the instance in the static field
 * me, schedules a repeating timer and then hands off to the subclass's doit. On each tick, if at
 * least 12 whole hours have passed since lastcall, checktwicedailynotify runs on a new thread.
 * onDestroy resets the static flags and cancels the timer.
 */
package elvolia.lib.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MainserviceBase extends Service {

	protected static MainserviceBase me;
	public static final String START = "start";
	protected static boolean firststart = true;

	public static boolean isstarted = false;

	/**
	 * 1000 × 60 × 30 = 1,800,000 ms, so the timer checks every 30 minutes, starting one interval
	 * after scheduling.
	 */
	protected long interval = 1000 * 60 * 30;
	protected long lastcall = 0;
	protected Timer timer = new Timer();

	public IBinder onBind(Intent arg0) {
		return null;
	};

	public void onDestroy() {
		me = null;
		firststart = true;
		isstarted = false;
		try {
			timer.cancel();
			timer = null;
		} catch (Exception e) {
		}
	}

	/**
	 * onStart only sets the flags and never schedules the timer or calls doit; that happens only
	 * through onStartCommand.
	 */
	public void onStart(Intent intent, int startId) {
		if (!isstarted) {
			me = this;
		isstarted = true;
		firststart = false;
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!isstarted) {
			me = this;
			isstarted = true;
			firststart = false;
			doitpre(intent, startId, true);
		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	
	
	
	

	public 	void doitpre(final Intent intent, final int startId,
			final boolean firststart) {
		isstarted = true;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Integer division gives whole hours, so "> 11" means 12 or more. Because lastcall
				// starts at 0, the first tick always fires; after that, a call at hour 0 is
				// followed by the next at the first tick at or after hour 12.
				if (((System.currentTimeMillis() - lastcall) / (3600000)) > 11) {
					lastcall=System.currentTimeMillis();
					Thread dia = new Thread(new Runnable() {
						public void run() {
							me.checktwicedailynotify();
						}
					});
					dia.start();
				}
			}
		}, interval, interval);
		doit(intent, startId, firststart);
	}

	protected abstract void checktwicedailynotify();
	protected abstract void doit(final Intent intent, final int startId,
			final boolean firststart);
}
