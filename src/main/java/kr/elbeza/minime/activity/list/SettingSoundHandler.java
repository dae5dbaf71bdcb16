/*
 * Shows two sliders that set background music and sound effect volume. getBody inflates the
 * layout, scales its text, rows and icons by mFactorSW, then seeds both sliders from the current
 * option of the shared SoundEffectManager instance. Each slider change is passed to the manager
 * straight away, and onPause asks the manager to save the options, so leaving the screen by any
 * route stores the last values.
 */
package kr.elbeza.minime.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.utility.SoundEffectManager;

public class SettingSoundHandler extends AbstractBaseListUIHandler {
	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(),
				R.drawable.title_setting_sound);
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getBody(View v) {
		setBackgroundColor(0xfff2f2f2);
		// The back button and entry animation are set up here rather than in initList, which is
		// left empty.
		mBtnHeaderBack.setVisibility(View.VISIBLE);
		// page view settings
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		FrameLayout baseFl = (FrameLayout) inflater.inflate(
				R.layout.bdy_setting_sound, null);

		((TextView) baseFl.findViewById(R.id.i_txt_bgm)).setTextSize(0,
				(int) (25 * mFactorSW));
		((TextView) baseFl.findViewById(R.id.i_txt_se)).setTextSize(0,
				(int) (25 * mFactorSW));
		// 슬라이드바 위에 layout 높이
		LayoutUtil.setHeight(LayoutType.LINEAR,
				baseFl.findViewById(R.id.i_layout_bgm), (int) (86 * mFactorSW));
		LayoutUtil.setHeight(LayoutType.LINEAR,
				baseFl.findViewById(R.id.i_layout_se), (int) (86 * mFactorSW));
		// 하 ,상 icon setting
		LayoutUtil.setSize(LayoutType.LINEAR,
				baseFl.findViewById(R.id.i_icn_bgm_down),
				(int) (47 * mFactorSW), (int) (40 * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR,
				baseFl.findViewById(R.id.i_icn_bgm_up),
				(int) (47 * mFactorSW), (int) (40 * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR,
				baseFl.findViewById(R.id.i_icn_se_down),
				(int) (47 * mFactorSW), (int) (40 * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR,
				baseFl.findViewById(R.id.i_icn_se_up),
				(int) (47 * mFactorSW), (int) (40 * mFactorSW));
		// 라인 위치
		LayoutUtil.setPosition(LayoutType.LINEAR,
				baseFl.findViewById(R.id.i_setting_line),
				(int) (33 * mFactorSW), -100000);

		// A single instance is shared, so volume changes here affect playback across the app at
		// once.
		final SoundEffectManager soundEffectManager = SoundEffectManager
				.getInstance();
		SoundEffectManager.SoundOption soundOption = soundEffectManager.getSoundOption();

		SeekBar seekbar = (SeekBar) baseFl.findViewById(R.id.i_bar_music);
		// The progress is set before the listener is attached, so seeding the slider does not call
		// changeMusicVolume.
		seekbar.setProgress(soundOption.bgm_volume);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// fromUser is ignored, so every progress change is applied to the music volume
				// immediately.
				soundEffectManager.changeMusicVolume(progress);
			}
		});

		seekbar = (SeekBar) baseFl.findViewById(R.id.i_bar_sound);
		// As with the music slider, the starting value is set before the listener so no change is
		// sent during setup.
		seekbar.setProgress(soundOption.sfx_volume);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				soundEffectManager.changeSfxVolume(progress);
			}
		});

		return baseFl;
	}

	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public void initList(ListView list, Bundle data) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId,
			Object... values) {

	}

	@Override
	public boolean handleButtons(View target) {
		return false;
	}

	@Override
	public void finalize() {
	}

	@Override
	public void onPause() {
		// Saving happens before super.onPause, so the slider values held by the manager are stored
		// each time the screen is paused.
		SoundEffectManager.getInstance().saveOption();
		super.onPause();
	}

	@Override
	public boolean onBackPressed() {
		// Finishes without setting a result; the volumes are already saved through onPause.
		this.finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		return true;
	}
}
