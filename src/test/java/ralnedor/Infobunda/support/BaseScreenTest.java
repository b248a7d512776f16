package ralnedor.Infobunda.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import elvolia.lib.localdata.Basedb;
import ralnedor.Infobunda.Profiles;

// a tile like the club's "Profile" signs in first and hands on the member's own userid
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseScreenTest {
	/**
	 * The smallest BaseScreen that can be started, so getListener is tested on a real activity
	 * without any screen content.
	 */
	public static class Page extends BaseScreen {
		protected Activity onCreated() {
			return this;
		}
	}

	@Test
	public void listenerWithLoginHandsOnOwnUserid() {
		Page page = Robolectric.buildActivity(Page.class).create().get();
		// A stored userid and Global.login stand for a signed-in member. With a null bundle the
		// listener must fill in this userid, 31.
		Basedb db = new Basedb(page);
		db.setByKey("facebookuid", "100000000000777");
		db.setByKey("userid", 31);
		db.close();
		Global.login = true;
		page.getListener(Profiles.class, null, true).onClick(null);
		// getNextStartedActivity takes the intent off the queue, so the check after the second
		// click sees only the second start.
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(Profiles.class.getName(), started.getComponent().getClassName());
		assertEquals(31, started.getBundleExtra("bundle").getInt("userid"));

		// a member named by the caller (GroupDetail's owner) stays
		Bundle owner = new Bundle();
		// A bundle that already names a userid is passed on as it is and is not overwritten with
		// the member's 31.
		owner.putInt("userid", 5);
		page.getListener(Profiles.class, owner, true).onClick(null);
		assertEquals(5, shadowOf(page).getNextStartedActivity().getBundleExtra("bundle").getInt("userid"));
	}
}
