package kr.elbeza.minime;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import gameserver.User;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.service.startup.StartUpAuthM;
import kr.elbeza.minime.service.startup.StartUpNoAuthM;
import kr.elbeza.minime.service.startup.StartUpThread;
import kr.elbeza.minime.service.user.RegistUserM;
import kr.elbeza.minime.service.user.UserThread;

/**
 * The host with a member signed in the way the start-up does it (no-auth info, sign-up, session
 * header, profile), for the screens the room and the lists open.
 */
public class SignedInHost extends AppHost {
	public final User me;

	public SignedInHost(String nickname) throws Exception {
		// the cover screen measures the display first
		PC_Variables.getDisplayMetrics(RuntimeEnvironment.getApplication());
		StartUpNoAuthM startUp = (StartUpNoAuthM) call(new StartUpThread(StartUpThread.MODULE_STARTUP_NOAUTH_INFO)).getResultData();
		PocketColonyDirector.getInstance().setStartUpNoAuth(startUp);
		ServiceLocator.getInstance().bindServerHost(startUp.versioninfo);
		UserThread regist = new UserThread(UserThread.MODULE_REGIST_USER);
		regist.addParam("nickname", nickname);
		regist.addParam("setno", 1);
		regist.addParam("idsrc", "NR");
		regist.addParam("starsignid", 4);
		regist.addParam("birthday", "20000401");
		int mid = ((RegistUserM) call(regist).getResultData()).mid;
		PocketColonyDirector.getInstance().setMyMid(mid);
		CountDownLatch header = new CountDownLatch(1);
		ServiceLocator.getInstance().doElbezaAutoLogin(r -> header.countDown());
		assertTrue(header.await(30, TimeUnit.SECONDS));
		ServiceLocator.getInstance().doSuccessLogin();
		CountDownLatch profile = new CountDownLatch(1);
		PocketColonyDirector.getInstance().fetchMyUserProfileData(r -> profile.countDown());
		assertTrue(profile.await(30, TimeUnit.SECONDS));
		me = server.user(mid);
		// what the start leaves behind besides the session: the screen metrics, the auth info
		PC_Variables.getDisplayMetrics(RuntimeEnvironment.getApplication());
		PocketColonyDirector.getInstance().setStartUpAuth((StartUpAuthM) call(
				new StartUpThread(StartUpThread.MODULE_STARTUP_AUTH_INFO)).getResultData());
	}

	/** Runs the app's request thread and hands back what its listener got. */
	public static JsonResultModel call(PocketColonyThread thread) throws Exception {
		JsonResultModel[] result = new JsonResultModel[1];
		CountDownLatch done = new CountDownLatch(1);
		thread.setCompleteListener(r -> {
			result[0] = r;
			done.countDown();
		});
		thread.start();
		assertTrue(done.await(30, TimeUnit.SECONDS));
		return result[0];
	}

	/** Another member, friends with me (each follows the other). */
	public User friend(String nickname) {
		User u = server.newUser();
		u.nickname = nickname;
		Map<Integer, Map<Integer, Long>> follows = server.state("social.follows", HashMap::new);
		follows.computeIfAbsent(me.mid, k -> new LinkedHashMap<>()).put(u.mid, System.currentTimeMillis());
		follows.computeIfAbsent(u.mid, k -> new LinkedHashMap<>()).put(me.mid, System.currentTimeMillis());
		return u;
	}

	/** Opens a screen as its opener in the app does. */
	public <T extends Activity> T open(Class<T> screen, Intent extras) throws InterruptedException {
		launch(new Intent(extras).setClass(RuntimeEnvironment.getApplication(), screen));
		return waitFor(screen, 10000);
	}
}
