package kr.elbeza.minime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import gameserver.GameServer;

/**
 * Plays Android's part for the app under Robolectric, and no more: it starts the game's stand-in
 * server at the app's own setting, launches the activities the app asks for (with their
 * lifecycle, results and the CLEAR_TOP / SINGLE_TOP flags), finishes the ones that finish, and
 * lets the main looper and the clock run while the app's threads do their work.
 */
public class AppHost {

	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;
		boolean stopped;

		Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}

		Activity activity() {
			return controller.get();
		}
	}

	private final List<Entry> stack = new ArrayList<>();
	/** Every activity started so far, in order. */
	public final List<Intent> started = new ArrayList<>();
	/** Told of each activity once it has been created and shown. */
	public Consumer<Activity> onShown = a -> {
	};
	public final GameServer server;

	public AppHost() throws Exception {
		// the device plays any sound the app has (Robolectric knows no media by itself)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		server = GameServer.start(RuntimeEnvironment.getApplication()
				.getString(R.string.STARTUP_HOST));
	}

	public void stop() {
		server.stop();
	}

	/** Starts the manifest's launcher. */
	public AppHost launch(Class<? extends Activity> launcher) {
		start(new Intent(RuntimeEnvironment.getApplication(), launcher), -1);
		return this;
	}

	/** Starts an activity with the intent its opener in the app builds. */
	public AppHost launch(Intent intent) {
		start(intent, -1);
		return this;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	/** Lets the app run, about 20 ms of its clock a step, until the test holds or time is up. */
	public boolean runUntil(Predicate<Activity> done, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			step();
			Activity top = top();
			if (top != null && done.test(top))
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Runs until the top activity is of the given class (and then returns it), or fails. */
	public <T extends Activity> T waitFor(Class<T> type, long timeoutMs) throws InterruptedException {
		if (!runUntil(type::isInstance, timeoutMs))
			throw new AssertionError("no " + type.getSimpleName() + " within " + timeoutMs + " ms; at " + top()
					+ " showing " + texts(top()));
		return type.cast(top());
	}

	public void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Activity top = top();
		if (top != null) {
			ShadowActivity.IntentForResult next;
			while ((next = shadowOf(top).getNextStartedActivityForResult()) != null)
				start(next.intent, next.requestCode);
		}
		finishFinished();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) {
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (Exception e) {
			return; // an outside app (browser, mail...): nothing of ours to start
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (type.isInstance(stack.get(i).activity())) {
					while (stack.size() > i + 1)
						destroy(stack.remove(stack.size() - 1));
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
						Entry entry = stack.get(i);
						entry.controller.newIntent(intent);
						show(entry);
						return;
					}
					destroy(stack.remove(i));
					break;
				}
			}
		}
		started.add(intent);
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && !below.stopped)
			below.controller.pause();
		Entry entry = new Entry(Robolectric.buildActivity(type, intent).setup(), intent, requestCode);
		stack.add(entry);
		onShown.accept(entry.activity());
		if (below != null && !below.stopped) {
			below.controller.stop();
			below.stopped = true;
		}
	}

	/** Brings a stopped activity back to the front. */
	private static void show(Entry entry) {
		if (entry.stopped) {
			entry.controller.restart().resume();
			entry.stopped = false;
		}
	}

	private void finishFinished() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			if (!entry.activity().isFinishing())
				continue;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			destroy(entry);
			if (wasTop && !stack.isEmpty()) {
				Entry caller = stack.get(stack.size() - 1);
				if (entry.requestCode >= 0) {
					ShadowActivity finished = shadowOf(entry.activity());
					shadowOf(caller.activity()).receiveResult(entry.intent, finished.getResultCode(),
							finished.getResultIntent());
				}
				show(caller);
			}
		}
	}

	private static void destroy(Entry entry) {
		if (!entry.stopped)
			entry.controller.pause().stop();
		entry.controller.destroy();
	}

	/** The texts a person would read on the activity's window (visible text views, top down). */
	public static List<String> texts(Activity activity) {
		return activity == null || activity.getWindow() == null ? new ArrayList<>() : texts(activity.getWindow().getDecorView());
	}

	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				out.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), out);
		}
	}
}
