package kr.elbeza.minime;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the job tests that begin with a member ("Ann") signed in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedInTest {
	protected SignedInHost host;

	@Before
	public void signIn() throws Exception {
		host = new SignedInHost("Ann");
	}

	@After
	public void stop() {
		host.stop();
	}
}
