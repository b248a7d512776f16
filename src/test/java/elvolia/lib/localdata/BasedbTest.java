package elvolia.lib.localdata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasedbTest {
	@Test
	public void storesReadsExpiresAndDeletes() {
		Basedb db = new Basedb(RuntimeEnvironment.getApplication());
		db.setByKey("userid", 42);
		assertEquals("42", db.getByKey("userid"));
		db.setByKey("userid", "43");
		assertEquals("43", db.getByKey("userid", 60));

		// This ages the row by 100 seconds. A 200 second limit still returns the value; a 50
		// second limit gives "", and so does the plain read after it.
		db.sql("update storelocal set lastchange=lastchange-100 where sleutel='userid'");
		assertEquals("43", db.getByKey("userid", 200));
		assertEquals("", db.getByKey("userid", 50));
		assertEquals("", db.getByKey("userid"));

		db.setByKey("facebookuid", "fb1");
		db.delByKey("facebookuid");
		assertEquals("", db.getByKey("facebookuid"));
	}
}
