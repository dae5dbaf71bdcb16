package kr.elbeza.minime;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.robolectric.util.ReflectionHelpers;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.avatar.PlanetUIHandler;

/** The game screen the other screens are opened from: the start to my planet, and what its engine scene sends. */
final class EngineMenus {
	private EngineMenus() {
	}

	/** The game screen's current handler (the planet, the room, a shop...), or null on another screen. */
	static Object handler(Activity a) {
		return a instanceof AvatarActivity ? ReflectionHelpers.getField(a, "curHandler") : null;
	}

	/** From the launcher to my own planet (a player past the tutorial). */
	static void planet(SignedInHost host) throws InterruptedException {
		host.me.tutorialFinished = true;
		host.launch(CoverActivity.class);
		assertTrue(host.runUntil(a -> handler(a) instanceof PlanetUIHandler, 30000));
		host.runUntil(a -> false, 500);
	}

	/** What the engine's scene sends when the player touches something in it (a menu, the fridge...). */
	static void engine(AppHost host, ALSL_ACTION_ID action, String json) throws InterruptedException {
		JNIInterface.onLayerActionFromJNI(json, action.value(), 0);
		host.runUntil(a -> false, 300);
	}

	/** Opens an engine menu on my planet and waits for the screen it names. */
	static <T extends Activity> T menu(SignedInHost host, ALSL_ACTION_ID action, Class<T> screen) throws InterruptedException {
		planet(host);
		engine(host, action, "");
		return host.waitFor(screen, 10000);
	}
}
