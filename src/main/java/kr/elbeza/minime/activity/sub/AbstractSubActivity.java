package kr.elbeza.minime.activity.sub;

import android.view.View;

import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.utility.SoundEffectManager;

/**
 * Base of the small input screens opened over another screen (lost password, follow message,
 * friend dona).
 */
public class AbstractSubActivity extends AbsoluteActivity {

	/** Closes this screen; a tap (a view given) plays the button sound first. */
	public void onClose(View v) {
		if (v != null)
			SoundEffectManager.getInstance().playSoundEffects(0);
		finish();
	}
}
