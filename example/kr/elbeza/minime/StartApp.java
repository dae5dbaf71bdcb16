/*
 * Drives the app from its launcher with no input and records each distinct screen it reaches.
 * start launches CoverActivity through AppHost and keeps stepping it until eight seconds of
 * wall-clock time pass with no new screen. show is called both from AppHost's onShown hook and
 * after each step. It prints and saves a screen only when its description (activity,
 * AvatarActivity's handler, visible texts, open dialog) differs from the last one. The fields
 * shown and screens carry that state between calls, and screens numbers both the printed line and
 * the PNG file.
 */
package kr.elbeza.minime;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.activity.CoverActivity;

/**
 * The start command's example (see README): starts the stand-in game server, launches the
 * launcher and lets the app go on by itself, printing each screen it reaches (activity, UI
 * handler, visible texts) and saving a picture of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The folder must exist before save opens its files, since FileOutputStream does not
		// create folders; on an existing folder mkdirs just returns false.
		new File("target/screens").mkdirs();
		AppHost host = new AppHost();
		host.onShown = this::show;
		host.launch(CoverActivity.class);
		long lastChange = System.currentTimeMillis();
		// The idle clock restarts only when screens grows, so the run ends eight seconds after the
		// last new screen, however long the app stays busy; each pass steps AppHost with the limit
		// 200 and then checks the top activity.
		while (System.currentTimeMillis() - lastChange < 8000) {
			int before = screens;
			host.runUntil(a -> true, 200);
			show(host.top());
			if (screens != before)
				lastChange = System.currentTimeMillis();
		}
		host.stop();
	}

	private String shown = "";
	private int screens;

	/** Prints and saves the screen when it differs from the last one. */
	private void show(Activity top) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog can still be the latest one, so it is dropped here; otherwise it
		// would be described and drawn in place of the activity.
		if (dialog != null && !dialog.isShowing())
			dialog = null;
		String screen = describe(top, dialog);
		if (screen.equals(shown))
			return;
		shown = screen;
		System.out.println("SCREEN " + (++screens) + ": " + screen);
		try {
			save(top, dialog, new File("target/screens/screen-" + screens + ".png"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String describe(Activity activity, Dialog dialog) {
		if (activity == null)
			return "(no activity)";
		StringBuilder s = new StringBuilder(activity.getClass().getSimpleName());
		if (activity instanceof AvatarActivity) {
			Object handler = ReflectionHelpers.getField(activity, "curHandler");
			s.append(" / ").append(handler == null ? "no handler" : handler.getClass().getSimpleName());
		}
		s.append(" ").append(AppHost.texts(activity));
		if (dialog != null)
			s.append(" + dialog ").append(dialog.getClass().getSimpleName()).append(' ')
					.append(AppHost.texts(dialog.getWindow().getDecorView()));
		return s.toString();
	}

	private static void save(Activity activity, Dialog dialog, File file) throws Exception {
		if (activity == null)
			return;
		View view = (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
		// Bitmap.createBitmap rejects a zero width or height, so a view not laid out yet is drawn
		// on a 1 by 1 bitmap.
		int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
