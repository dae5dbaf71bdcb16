/*
 * Checks that the package-replaced broadcast keeps a stored "ucid" unless it equals the fixed
 * shared value, which it replaces. updateWith stores an id, sends the broadcast, drains the main
 * looper so the receiver runs, then reads the id back.
 */
package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.elbeza.minime.common.util.CommonServiceLocator;

/** The app's update: the system's "package replaced" broadcast remakes the device id known to be shared. */
@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverJobsTest {
	private static final String SHARED_UCID = "JqejPFRrNSRKIJ2wD2xUpw47vjcgbE0PUPacG2hEXIU=";

	private static String updateWith(String ucid) {
		CommonServiceLocator locator = CommonServiceLocator.getInstance();
		locator.getConfig().edit().putString("ucid", ucid).commit();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		shadowOf(Looper.getMainLooper()).idle();
		return locator.getUcid();
	}

	@Test
	public void anUpdateRemakesOnlyTheSharedUcid() {
		assertEquals("own-ucid", updateWith("own-ucid"));
		String remade = updateWith(SHARED_UCID);
		assertNotEquals(SHARED_UCID, remade);
		// The new id is not the shared one, so a further update keeps it.
		assertEquals(remade, updateWith(remade));
	}
}
