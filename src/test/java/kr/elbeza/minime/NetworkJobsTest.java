/*
 * Calls the app's request threads directly against a SignedInHost's server and checks what comes
 * back: the decoded result and the shared envelope data, the ecodes for a taken name, a missing
 * session, an unreachable host and no network, the switch to the websocket once it is open, the
 * HTTP resend after a socket timeout, and stored uploads. Each test makes its own host, while the
 * ServiceLocator session, Variables.WEBSOCKET_ACTIVE and Variables.RPC_HOST are process-wide, so
 * stop() logs out and resets those two before stopping the host.
 */
package kr.elbeza.minime;

import static kr.elbeza.minime.SignedInHost.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.Variables;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.util.s3.UploadUtil;
import kr.elbeza.minime.service.planet.PlanetM;
import kr.elbeza.minime.service.planet.PlanetThread;
import kr.elbeza.minime.service.social.BbsThread;
import kr.elbeza.minime.service.startup.NetworkTimeout;
import kr.elbeza.minime.service.startup.StartUpNoAuthM;
import kr.elbeza.minime.service.startup.StartUpThread;
import kr.elbeza.minime.service.user.UserThread;
import kr.elbeza.minime.service.userinfo.ProfileM;
import kr.elbeza.minime.service.userinfo.UserInfoThread;

/**
 * The network layer's jobs against the stand-in server: a request over HTTP with its session
 * header and envelope, the error codes, the websocket path and its HTTP fallback, uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
	private SignedInHost host;

	@After
	public void stop() {
		ServiceLocator.getInstance().doLogout();
		// failuresComeBackAsEcodes points RPC_HOST at port 1 and the websocket test turns
		// WEBSOCKET_ACTIVE on; both are put back so the next test talks HTTP to its own server.
		Variables.WEBSOCKET_ACTIVE = false;
		Variables.RPC_HOST = host.server.base();
		host.stop();
	}

	private static UserInfoThread profile(int mid) {
		// Builds an unstarted profile request for the given member; the tests run it through call.
		UserInfoThread thread = new UserInfoThread(UserInfoThread.MODULE_USERINFO_PROFILE);
		thread.addParam("ownermid", mid);
		return thread;
	}

	@Test
	public void requestCarriesSessionAndReadsEnvelope() throws Exception {
		// Ampersand, percent, plus, equals, a space and a Hangul letter all need escaping in URL
		// encoding, so getting the name back intact shows encoding and decoding match.
		String nickname = "Ann & %+= 한";
		host = new SignedInHost(nickname);

		PlanetThread home = new PlanetThread(PlanetThread.MODULE_PLANET_HOME);
		home.addParam("ownermid", host.me.mid);
		JsonResultModel result = call(home);
		assertTrue(result.success);
		PlanetM planet = (PlanetM) result.getResultData();
		// the value went through the double encoding both ways
		assertEquals(nickname, planet.targetPlanetInfo.nickname);
		assertEquals(host.me.mid, planet.targetMid);
		assertFalse(planet.targetAvatar.useritemlist.isEmpty());
		// the common data of the envelope
		assertEquals(0, result.getAmount().getDonapayamt());
		assertEquals(1, result.getUserLevel().getUserColonianLevel());
		assertEquals(nickname, result.getUserInfo().getNickname());
		assertTrue(result.time > 0);
	}

	@Test
	public void failuresComeBackAsEcodes() throws Exception {
		host = new SignedInHost("Bea");
		UserThread name = new UserThread(UserThread.MODULE_VALID_NAME);
		name.addParam("nickname", "Bea");
		JsonResultModel taken = call(name);
		assertFalse(taken.success);
		// 6205 comes back because the nickname asked about is Bea's own, already taken.
		assertEquals(6205, taken.ecode);

		// after a log-out the session header is gone
		ServiceLocator.getInstance().doLogout();
		JsonResultModel noSession = call(profile(host.me.mid));
		assertFalse(noSession.success);
		// With the session gone no session header is sent, and the server answers 6001.
		assertEquals(6001, noSession.ecode);

		// Port 1 on the local host is not the server, so the connection fails and the request
		// reports 9100.
		Variables.RPC_HOST = "http://127.0.0.1:1";
		JsonResultModel unreachable = call(profile(host.me.mid));
		assertFalse(unreachable.success);
		assertEquals(9100, unreachable.ecode);
	}

	/** Offline, the session request still answers its caller, as a network failure, and the toast says why. */
	@Test
	public void sessionRequestOfflineAnswersWithANetworkFailure() throws Exception {
		host = new SignedInHost("Eli");
		Application app = RuntimeEnvironment.getApplication();
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		JsonResultModel[] result = new JsonResultModel[1];
		CountDownLatch done = new CountDownLatch(1);
		ServiceLocator.getInstance().doElbezaAutoLogin(r -> {
			result[0] = r;
			done.countDown();
		});
		// The latch shows the callback is still called within ten seconds even with no network.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertFalse(result[0].success);
		assertEquals(9100, result[0].ecode);
		// host.step lets the main thread show the toast before the latest toast is read.
		host.step();
		assertEquals(app.getString(R.string.common_version_network_notconnected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void websocketCarriesRequestsOnceOpenAndFallsBackToHttp() throws Exception {
		host = new SignedInHost("Cleo");
		assertFalse(Variables.WEBSOCKET_ACTIVE);
		host.server.startWebSocket();
		StartUpNoAuthM startUp = (StartUpNoAuthM) call(new StartUpThread(StartUpThread.MODULE_STARTUP_NOAUTH_INFO)).getResultData();
		PocketColonyDirector.getInstance().setStartUpNoAuth(startUp);
		// Binding the host from the version info turns WEBSOCKET_ACTIVE on; the socket itself
		// opens with the next request.
		ServiceLocator.getInstance().bindServerHost(startUp.versioninfo);
		assertTrue(Variables.WEBSOCKET_ACTIVE);

		// not open yet: this one goes over HTTP and opens the socket
		UserInfoThread first = profile(host.me.mid);
		assertTrue(call(first).success);
		assertNull(first.getPayload());
		// Polls every 20 ms, for up to ten seconds, until the socket reports open.
		long until = System.currentTimeMillis() + 10000;
		while (!ServiceLocator.getInstance().isWebSocketOpened() && System.currentTimeMillis() < until)
			Thread.sleep(20);

		UserInfoThread second = profile(host.me.mid);
		JsonResultModel overSocket = call(second);
		// A request carried over the socket keeps its JSON answer in getResponseWsJson.
		assertNotNull(second.getResponseWsJson());
		assertEquals("Cleo", ((ProfileM) overSocket.getResultData()).nickname);

		// the report reasons are asked over HTTP only, not over the socket as well
		java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
		// The counter shows how often the report list reaches the server: 1 after the report call
		// and a later profile call, so it is not sent over the socket too.
		host.server.route(BbsThread.MODULE_BBS_REPORT_LIST, c -> {
			asked.incrementAndGet();
			return null;
		});
		assertTrue(call(new BbsThread(BbsThread.MODULE_BBS_REPORT_LIST)).success);
		assertTrue(call(profile(host.me.mid)).success);
		assertEquals(1, asked.get());

		// no answer within the network timeout: the request is sent again over HTTP
		NetworkTimeout.SocketTimeout oneSecond = new NetworkTimeout.SocketTimeout();
		// A one-second socket timeout set as the default, so an unanswered socket request is given
		// up soon.
		oneSecond.socket = 1;
		startUp.networktimeout.defaults = oneSecond;
		UserInfoThread late = profile(host.me.mid);
		final JsonResultModel[] result = new JsonResultModel[1];
		late.setCompleteListener(r -> result[0] = r);
		// The request is started while the test holds host.server's monitor, and the loop waits up
		// to ten seconds for isEnableWSTime to turn false before the lock is let go.
		synchronized (host.server) {
			late.start();
			until = System.currentTimeMillis() + 10000;
			while (ServiceLocator.getInstance().isEnableWSTime() && System.currentTimeMillis() < until)
				Thread.sleep(20);
		}
		late.join(10000);
		// After the resend the answer is a success with a payload and no socket JSON, as for an
		// HTTP request.
		assertTrue(result[0].success);
		assertNotNull(late.getPayload());
		assertNull(late.getResponseWsJson());
	}

	@Test
	public void uploadsKeepTheFileForItsMember() throws Exception {
		host = new SignedInHost("Dot");
		int mid = host.me.mid;
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		String uploadUrl = PocketColonyDirector.getInstance().getServerUploadPath();

		// The returned name is the member id plus _profile.png, e.g. 42_profile.png for mid 42,
		// stored under upload/COLONYPHOTO in the directory makeDirPathWithMid gives.
		assertEquals(mid + "_profile.png", UploadUtil.sendColonyPhotoImage(uploadUrl, UploadUtil.ColonyPhotoSuffix._profile, png));
		assertArrayEquals(png, host.server.files.get("upload/COLONYPHOTO/" + UploadUtil.makeDirPathWithMid(mid) + "/" + mid + "_profile.png"));

		ServiceLocator.getInstance().doLogout();
		// After a log-out the upload gives null.
		assertNull(UploadUtil.sendColonyPhotoImage(uploadUrl, UploadUtil.ColonyPhotoSuffix._thumb, png));
	}
}
