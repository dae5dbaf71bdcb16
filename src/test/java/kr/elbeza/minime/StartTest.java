/*
 * Launches the app from CoverActivity and follows where the start-up leads: the normal chain to
 * the intro, the maintenance screen, the update screen and a blocked member's notice. Each test
 * gets a fresh AppHost. Any server or member state is set on the host before launch, because the
 * start-up's first requests read it, and the host is stopped after each test.
 */
package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import android.app.Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gameserver.User;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.IntroActivity;
import kr.elbeza.minime.activity.MaintenanceActivity;
import kr.elbeza.minime.activity.sub.VersionCheckActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.Variables;
import kr.elbeza.minime.utility.ResourcesUtil;

/** The app's start: the launcher's first chain, with no log-in kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	@Test
	public void launcherReachesTheIntroThroughTheStartUp() throws Exception {
		// Waits up to 20 seconds for four started intents; the assertion below then checks exactly
		// those four, in order.
		host.launch(CoverActivity.class).runUntil(a -> host.started.size() >= 4, 20000);
		// the launcher opened the intro scene; the engine closes it at once, and the intro's
		// handler, with no log-in, hands on to the registration
		assertEquals(Arrays.asList(CoverActivity.class.getName(), AvatarActivity.class.getName(),
				IntroActivity.class.getName(), AvatarActivity.class.getName()),
				host.started.stream().map(i -> i.getComponent().getClassName()).collect(Collectors.toList()));
		// The first AvatarActivity intent must carry the intro as its "ba_screen_id" extra, which
		// is how the launcher asks for the intro scene.
		assertEquals(PC_Variables.ScreenId.INTRO, host.started.get(1).getSerializableExtra("ba_screen_id"));
		// A stored value of 1 under "pk_intro_seen" shows the intro was marked as seen.
		assertEquals(1, ResourcesUtil.loadIntPreference("pk_intro_seen"));
		// the no-auth start-up bound the server's hosts for every later request
		assertEquals(host.server.base(), Variables.RPC_HOST);
	}

	@Test
	public void maintenanceOpensTheMaintenanceScreenWithTheServersMessage() throws Exception {
		// Set before launch so the start-up reply already carries this message.
		host.server.maintenance = "Back at noon";
		MaintenanceActivity screen = host.launch(CoverActivity.class).waitFor(MaintenanceActivity.class, 20000);
		assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Back at noon"));
	}

	@Test
	public void anOlderClientThanTheServerServesGoesToTheUpdateScreen() throws Exception {
		// Raising the server's minimum version code to 2 is what sends this launch to
		// VersionCheckActivity rather than onward.
		host.server.minVersionCode = 2;
		host.launch(CoverActivity.class).waitFor(VersionCheckActivity.class, 20000);
	}

	@Test
	public void aSuspendedAccountGetsANoticeWhoseButtonClosesTheApp() throws Exception {
		User member = host.server.newUser();
		member.banned = true;
		// Setting my mid before launch makes the start-up act for this banned member instead of a
		// new visitor.
		PocketColonyDirector.getInstance().setMyMid(member.mid);
		CoverActivity cover = (CoverActivity) host.launch(CoverActivity.class).top();
		assertTrue(host.runUntil(a -> notice() != null, 20000));
		assertTrue(AppHost.texts(notice().getWindow().getDecorView()).contains(cover.getString(R.string.m_notice_block_user)));
		notice().findViewById(R.id.i_btn_negative).performClick();
		// The condition never holds, so this just runs the app for one second to let the finish
		// take effect.
		host.runUntil(a -> false, 1000);
		assertTrue(cover.isFinishing());
		// Only the cover's own intent was started, so the negative button led to no further
		// screen.
		assertEquals(1, host.started.size());
	}

	/**
	 * Counts the latest dialog only while it is showing, so one already dismissed reads as no
	 * notice.
	 */
	private static Dialog notice() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}
}
