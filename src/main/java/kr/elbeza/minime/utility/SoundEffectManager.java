/*
 * Plays background music and short sound effects from one lazily created singleton, with volume
 * levels kept in SoundOption and saved as preferences. Music comes either from a bundled raw
 * resource chosen by a BGM_ID index, or from a path string that is looked up first in the download
 * directory and then in assets. Track changes are not immediate. stopBgmHandler fades the old
 * player down one level every 100 ms, swaps the player at level 0, then fades the new one up to
 * the option volume. A stack of previously current tracks lets a screen push its own music and
 * later pop back to what played before. initialize must run before any playback, since it creates
 * the SoundPool, preloads the effects and loads the options.
 */
package kr.elbeza.minime.utility;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;

public class SoundEffectManager {
	/**
	 * Written inside the class lock in getInstance; volatile makes the finished instance visible
	 * to other threads.
	 */
	private static volatile SoundEffectManager instance;

	/**
	 * These constants are indexes into mMusicIds, so their values must follow that array's order.
	 */
	public static final int BGM_ID_OTHER_PLANET = 0;
	public static final int BGM_ID_MY_PLANET = 1;
	public static final int BGM_ID_OTHER_ROOM = 2;
	public static final int BGM_ID_SHOP = 3;
	public static final int BGM_ID_GACHA = 4;
	public static final int BGM_ID_COOKING = 5;
	public static final int BGM_ID_EATING = 6;
	public static final int BGM_ID_MY_ROOM = 7;
	public static final int BGM_ID_TOILET = 8;
	public static final int BGM_ID_SHOWER = 9;
	public static final int BGM_ID_AVATAR_CONTEST = 10; // contest_entry
	public static final int BGM_ID_AVATAR_CONTEST_RESULT = 11; // contest_result
	public static final int BGM_ID_COMPOSE = 12; // 002
	public static final int BGM_ID_NOSOUND = 13;

	/**
	 * These constants are indexes into mSoundResIds, mSoundIds and mStreamIds; playback ignores
	 * any value at or above mSoundResIds.length.
	 */
	public static final int SFX_ID_BUTTON_CLICK = 0;
	public static final int SFX_ID_WALK = 1;
	public static final int SFX_ID_OPEN_DOOR = 2;
	public static final int SFX_ID_CLOSE_DOOR = 3;
	public static final int SFX_ID_TURN_GACHA = 4;
	public static final int SFX_ID_COOK_COMPLETE = 5;
	public static final int SFX_ID_SEED = 6;
	public static final int SFX_ID_GROW_POWER = 7;
	public static final int SFX_ID_RECIPE_GET = 8;
	public static final int SFX_ID_GACHA_COMPLETE = 9;
	public static final int SFX_ID_TOUCH = 10;
	public static final int SFX_ID_QUEST_START = 11;
	public static final int SFX_ID_QUEST_CLEAR = 12;
	public static final int SFX_ID_SHOW_RECOVERY = 13;
	public static final int SFX_ID_MEDAL_1 = 14;
	public static final int SFX_ID_MEDAL_2 = 15;
	public static final int SFX_ID_VISITOR_RING = 16;
	public static final int SFX_ID_PC = 17;
	public static final int SFX_ID_STOMACH_CHARGE = 18;
	public static final int SFX_ID_CONTEST_RESULT_1 = 19;
	public static final int SFX_ID_CONTEST_RESULT_23 = 20;
	public static final int SFX_ID_CONTEST_RESULT_ROLL = 21;
	public static final int SFX_ID_CONTEST_SUTEKI = 22;
	public static final int SFX_ID_CONTEST_TADA = 23;
	public static final int SFX_ID_CONTEST_SUTEKI_2 = 24;
	public static final int SFX_ID_CONTEST_SUTEKI_3 = 25;
	public static final int SFX_ID_LOGINBONUS_SCRATCH = 26;
	public static final int SFX_ID_LOGINBONUS_COMPLETE = 27;
	public static final int SFX_ID_LOGINBONUS_GET = 28;
	public static final int SFX_ID_COMPOSE_FULL = 29;
	public static final int SFX_ID_COMPOSE_GET = 30;
	public static final int SFX_ID_COMPOSE_ANIM = 31;

	/**
	 * Values of Message.what for stopBgmHandler. BGMS_NONE marks that no fade step is pending.
	 */
	private static final int BGMS_NONE = 0;
	private static final int BGMS_STOP_AND_CONTINUE = 2;
	private static final int BGMS_START_GRADUALY = 3;
	private static final boolean GRADUAL = true;

	private static final String PREF_KEY_BGM_VOLUME = "bgm_volume";
	private static final String PREF_KEY_SFX_VOLUME = "sfx_volume";

	private Context mContext;
	private SoundPool mSoundEffects;

	/**
	 * SoundPool sample ids. Slots follow mSoundResIds and then the asset paths given to
	 * initialize; an asset that is not found leaves its trailing slot at 0.
	 */
	private int[] mSoundIds;
	/**
	 * The last stream started for each effect slot, kept so stopSoundEffects can halt it.
	 */
	private int[] mStreamIds;
	/**
	 * The what of the last fade message handled, used by playBgm to drop pending messages of that
	 * kind.
	 */
	private int currentBgmStatus;

	/**
	 * BGM_ID_COMPOSE (12) and BGM_ID_OTHER_PLANET (0) both point at the same resource.
	 */
	private int[] mMusicIds = { R.raw.m_002, R.raw.m_003, R.raw.m_004,
			R.raw.m_005, R.raw.m_006, R.raw.m_cooking_001, R.raw.m_eating,
			R.raw.m_room_3, R.raw.m_toillet_001, R.raw.m_bath,
			R.raw.m_contest_entry, R.raw.m_contest_result, R.raw.m_002,
			R.raw.nosound };

	private int[] mSoundResIds = { R.raw.e_002, R.raw.e_003, R.raw.e_004,
			R.raw.e_005, R.raw.e_007, R.raw.e_012, R.raw.e_016, R.raw.e_017,
			R.raw.e_018, R.raw.e_019, R.raw.e_022, R.raw.e_025, R.raw.e_038,
			R.raw.e_040, R.raw.e_042, R.raw.e_043, R.raw.e_044, R.raw.e_057,
			R.raw.effect_push, R.raw.e_033, R.raw.e_031, R.raw.e_023,
			R.raw.e_compose_docompose };

	private MediaPlayer bgmPlayer = null;
	/**
	 * Maps asset path to sample id, so each asset is loaded into the SoundPool once and replayed
	 * from the cache afterwards.
	 */
	private HashMap<String, Integer> mAddedSoundEffects = new HashMap<String, Integer>();

	/**
	 * Holds either an Integer BGM id or a String path. The type decides which playBgm overload is
	 * used when an entry is popped.
	 */
	private Stack<Object> mBgmStack = new Stack<Object>();
	private Object mCurrentBgm = null;

	public static class SoundOption {
		/**
		 * Volumes are whole levels from 0 to MAX_VOLUME_LEVEL. Level 7 becomes 0.7f for the
		 * players.
		 */
		public static final int MAX_VOLUME_LEVEL = 10;
		public int bgm_volume;
		public int sfx_volume;

		public int getBgmVolume() {
			return bgm_volume;
		}

		public float getBgmVolumeF() {
			return bgm_volume / 10.f;
		}

		public float getSfxVolume() {
			return sfx_volume / 10.f;
		}
	}

	private SoundOption mOption;

	/**
	 * Takes the class lock on every call, so concurrent first callers still get a single instance.
	 */
	public static SoundEffectManager getInstance() {
		synchronized (SoundEffectManager.class) {
			if (instance == null) {
				instance = new SoundEffectManager();
			}
		}
		return instance;
	}

	public void initialize(Context ctx) {
		initialize(ctx, null);
	}

	public void initialize(Context ctx, List<String> assetSoundPaths) {
		mContext = ctx;
		// Up to three effects can sound at once through the music stream; srcQuality 0 is the
		// default.
		mSoundEffects = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);

		int assetSoundCount = assetSoundPaths == null ? 0 : assetSoundPaths
				.size();

		// Sized for the bundled effects plus every requested asset, even those that fail to load.
		mSoundIds = new int[mSoundResIds.length + assetSoundCount];
		mStreamIds = new int[mSoundResIds.length + assetSoundCount];

		int i = 0;
		for (int res : mSoundResIds) {
			mSoundIds[i++] = mSoundEffects.load(mContext, res, 1);
		}

		if (assetSoundPaths != null) {
			for (String path : assetSoundPaths) {
				AssetFileDescriptor afd = ResourcesUtil
						.getResourceFromAsset(path);
				if (afd == null) {
					DebugManager.printError(">>> Sound not found. :", path);
					continue;
				}

				DebugManager.printLog(">>> Sound Asset :", afd.toString());
				// The descriptor is closed right after load hands it to the SoundPool.
				mSoundIds[i++] = mSoundEffects.load(afd, 1);
				try {
					afd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Volumes are read last, after the SoundPool and id arrays exist.
		loadOption();
	}

	public SoundOption getSoundOption() {
		return mOption;
	}

	public String getCurrentBgm() {
		// Callers must check that a track is set: after stopBgm mCurrentBgm is null and this
		// throws NullPointerException.
		return mCurrentBgm.toString();
	}

	public boolean playBgm(int bgmId) {
		// bgmId is boxed to an Integer for equals, so asking for the current id again returns
		// false and starts no fade.
		if (mCurrentBgm != null && !(mCurrentBgm instanceof String))
			if (mCurrentBgm.equals(bgmId))
				return false;

		DebugManager.printLog("playBgm");

		mCurrentBgm = bgmId;
		try {

			if (bgmPlayer != null) {
				// Clears any fade in progress, so the fade-out always starts from the full option
				// level, not a partly faded one.
				stopBgmHandler.removeCallbacksAndMessages(null);
				Message msg = stopBgmHandler.obtainMessage(
						BGMS_STOP_AND_CONTINUE, mOption.getBgmVolume(),
						bgmId);
				stopBgmHandler.sendMessageDelayed(msg, 100);

			} else {
				bgmPlayer = MediaPlayer.create(mContext,
						mMusicIds[bgmId]);
				bgmPlayer.setLooping(true);

				bgmPlayer.start();
				// Muted at once; the BGMS_START_GRADUALY chain then raises it from level 1 in
				// steps of 100 ms.
				bgmPlayer.setVolume(0, 0);

				stopBgmHandler.removeMessages(currentBgmStatus);
				Message msg = stopBgmHandler.obtainMessage(
						BGMS_START_GRADUALY, 1, bgmId);
				stopBgmHandler.sendMessageDelayed(msg, 100);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	public void pushBgm(int bgmId) {
		DebugManager.printLog("pushBgm");

		Object prevBgm = mCurrentBgm;

		// The previous track is pushed only when playback actually changes, so repeated pushes of
		// the current id do not grow the stack.
		if (playBgm(bgmId)) {
			if (prevBgm != null)
				mBgmStack.push(prevBgm);
		}
	}

	private void loadAndPlayBgm(String bgm) {
		loadAndPlayBgm(bgm, true);
	}

	/**
	 * Prefers the downloaded file and falls back to the bundled asset. Failures are logged, and
	 * bgmPlayer is then null.
	 */
	private void loadAndPlayBgm(String bgm, boolean bLoop) {
		try {

			bgmPlayer = new MediaPlayer();

			// The same mapped path is used for the downloaded file and for the asset fallback.
			String localpath = FileUtil.getDownloadRscDir()
					+ PC_ItemFolderPolicy.resourcePathWithURI(bgm);

			File file = new File(localpath);
			if (file.exists()) {
				bgmPlayer.setDataSource(localpath);
			} else {
				AssetFileDescriptor fd = ResourcesUtil
						.getResourceFromAsset(PC_ItemFolderPolicy
								.resourcePathWithURI(bgm));
				bgmPlayer.setDataSource(fd.getFileDescriptor(),
						fd.getStartOffset(), fd.getLength());
				fd.close();
			}

			// prepare is synchronous, so start follows only once the data source is ready.
			bgmPlayer.prepare();
			bgmPlayer.setLooping(bLoop);
			bgmPlayer.start();

		} catch (Exception e) {
			e.printStackTrace();
			if (bgmPlayer != null)
				bgmPlayer.release();
			bgmPlayer = null;
		}
	}

	public boolean playBgm(String bgm) {
		return playBgm(bgm, true);
	}

	public boolean playBgm(String bgm, boolean bLoop) {
		if (mCurrentBgm != null && mCurrentBgm instanceof String)
			if (mCurrentBgm.toString().equals(bgm))
				return false;

		DebugManager.printLog("playBgm");

		mCurrentBgm = bgm;

		if (bgmPlayer != null) {
			stopBgmHandler.removeCallbacksAndMessages(null);
			Message msg = stopBgmHandler.obtainMessage(
					BGMS_STOP_AND_CONTINUE, mOption.getBgmVolume(), 0, bgm);
			stopBgmHandler.sendMessageDelayed(msg, 100);

		} else {
			loadAndPlayBgm(bgm, bLoop);
			// loadAndPlayBgm leaves bgmPlayer null on failure; the fade message then finds no
			// player and does nothing.
			if (bgmPlayer != null)
				bgmPlayer.setVolume(0, 0);

			stopBgmHandler.removeMessages(currentBgmStatus); // remove
																// playing
																// handler

			Message msg = stopBgmHandler.obtainMessage(BGMS_START_GRADUALY,
					1, 0, bgm);
			stopBgmHandler.sendMessageDelayed(msg, 100);
		}

		return true;
	}

	public void pushAndPlayBgm(String bgm) {
		DebugManager.printLog("pushAndPlayBgm");

		Object prevBgm = mCurrentBgm;

		if (playBgm(bgm)) {
			if (prevBgm != null)
				mBgmStack.push(prevBgm);
		}
	}

	public void popBgm() {
		if (mBgmStack.size() > 0) {
			// Integer entries are turned back into ids by parsing their string form.
			Object poppedBgm = mBgmStack.pop();

			if (poppedBgm instanceof String)
				playBgm(poppedBgm.toString());
			else
				playBgm(Integer.parseInt(poppedBgm.toString()));
		}
	}

	public void stopBgm() {
		// Stops at once with no fade and leaves the stack as it is; pending fade messages return
		// early once bgmPlayer is null.
		mCurrentBgm = null;

		if (bgmPlayer != null) {
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}
	}

	public void pauseBgm() {
		// The pause waits one second, so a resumeBgm within that second removes the message and
		// the music never stops.
		pauseBgmHandler.sendEmptyMessageDelayed(1, 1000);
	}

	public void resumeBgm() {
		pauseBgmHandler.removeMessages(1);

		if (bgmPlayer != null) {
			try {
				bgmPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void playSoundEffects(int soundEffectSoundId) {
		try {
			// Level 0 skips the SoundPool call entirely instead of playing a silent stream.
			if (mOption.getSfxVolume() == 0)
				return;

			// Exceptions are swallowed, so a call made before initialize plays nothing and does
			// not throw.
			if (soundEffectSoundId >= 0 && soundEffectSoundId < mSoundResIds.length)
				mStreamIds[soundEffectSoundId] = mSoundEffects.play(
						mSoundIds[soundEffectSoundId], mOption.getSfxVolume(),
						mOption.getSfxVolume(), 1, 0, 1.0f);
		} catch (Exception e) {
		}
	}

	public void playSoundEffects(String assetPath, final int loop) {
		try {
			// A cached id is played at once. A new asset is loaded, and a load listener starts it
			// once loading succeeds (status 0).
			if (mAddedSoundEffects.containsKey(assetPath)) {
				int nSoundId = mAddedSoundEffects.get(assetPath);

				mSoundEffects.play(nSoundId, mOption.getSfxVolume(),
						mOption.getSfxVolume(), 1, loop, 1.0f);
			} else {
				AssetFileDescriptor afd = ResourcesUtil
						.getResourceFromAsset(PC_ItemFolderPolicy
								.resourcePathWithURI(assetPath));

				// A SoundPool keeps only one load listener, so this replaces any listener set by
				// an earlier call.
				mSoundEffects
						.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

							@Override
							public void onLoadComplete(SoundPool soundPool,
									int sampleId, int status) {
								if (status == 0) {
									soundPool.play(sampleId,
											mOption.getSfxVolume(),
											mOption.getSfxVolume(), 1, loop,
											1.0f);
								}
							}
						});

				int id = mSoundEffects.load(afd, 1);
				mAddedSoundEffects.put(assetPath, id);
				afd.close();
			}
		} catch (Exception e) {
		}
	}

	public void playSoundEffects(String assetPath, final float volumeScale,
			final int loop) {
		try {
			if (mAddedSoundEffects.containsKey(assetPath)) {
				int nSoundId = mAddedSoundEffects.get(assetPath);

				// volumeScale multiplies the option level; at level 8 with scale 0.5, both
				// channels get 0.4.
				mSoundEffects.play(nSoundId, mOption.getSfxVolume()
						* volumeScale, mOption.getSfxVolume() * volumeScale, 1,
						loop, 1.0f);
			} else {
				AssetFileDescriptor afd = ResourcesUtil
						.getResourceFromAsset(PC_ItemFolderPolicy
								.resourcePathWithURI(assetPath));

				mSoundEffects
						.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

							@Override
							public void onLoadComplete(SoundPool soundPool,
									int sampleId, int status) {
								if (status == 0) {
									soundPool.play(sampleId,
											mOption.getSfxVolume()
													* volumeScale,
											mOption.getSfxVolume()
													* volumeScale, 1, loop,
											1.0f);
								}
							}
						});

				int id = mSoundEffects.load(afd, 1);
				mAddedSoundEffects.put(assetPath, id);
				afd.close();
			}
		} catch (Exception e) {
		}
	}

	public void playSoundEffects(int soundEffectSoundId, int loop) {
		// Unlike the other int overload, this one loads the options itself when they are missing.
		if (mOption == null)
			loadOption();

		if (mOption.getSfxVolume() == 0)
			return;

		// loop is passed to SoundPool: 0 plays once, n repeats n more times, and -1 loops until
		// stopSoundEffects.
		if (soundEffectSoundId >= 0 && soundEffectSoundId < mSoundResIds.length)
			mStreamIds[soundEffectSoundId] = mSoundEffects.play(
					mSoundIds[soundEffectSoundId], mOption.getSfxVolume(),
					mOption.getSfxVolume(), 1, loop, 1.0f);
	}

	public void stopSoundEffects(int soundEffectSoundId) {
		if (mOption == null)
			loadOption();

		if (soundEffectSoundId >= 0 && soundEffectSoundId < mSoundResIds.length)
			mSoundEffects.stop(mStreamIds[soundEffectSoundId]);
	}

	public void changeMusicVolume(int bgm_volume) {
		// Clamped to the 0 to 10 range, so 15 becomes 10 and -3 becomes 0.
		if (bgm_volume > 10)
			bgm_volume = 10;
		else if (bgm_volume < 0)
			bgm_volume = 0;

		mOption.bgm_volume = bgm_volume;

		if (bgmPlayer != null) {
			float currentVolume = bgm_volume / 10.f;
			// Applied directly without a fade. The value is kept in memory only until saveOption
			// is called.
			bgmPlayer.setVolume(currentVolume, currentVolume);
		}
	}

	public void changeSfxVolume(int sfx_volume) {
		if (sfx_volume > 10)
			sfx_volume = 10;
		else if (sfx_volume < 0)
			sfx_volume = 0;

		// Affects only effects started after this call; streams already playing keep their volume.
		mOption.sfx_volume = sfx_volume;
	}

	/**
	 * Runs on the thread whose Looper was current when the manager was created. Each message sets
	 * the volume to arg1/10 and schedules the next step 100 ms later.
	 */
	private Handler stopBgmHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (bgmPlayer == null)
				return;

			try {
				currentBgmStatus = msg.what;
				float currentVolume = msg.arg1 / 10.f;
				// A saved volume of 0 keeps the player silent during every fade step.
				if (mOption.getBgmVolume() == 0)
					currentVolume = 0;

				bgmPlayer.setVolume(currentVolume, currentVolume);

				if (msg.what == BGMS_STOP_AND_CONTINUE) {
					// At level 0 the old player is released and the next track is built from obj
					// (path) or arg2 (resource id). With volume 10 the fade-out takes 11 steps,
					// about 1.1 s.
					if (msg.arg1 == 0) {
						bgmPlayer.stop();
						bgmPlayer.release();
						bgmPlayer = null;

						if (msg.obj == null) {
							bgmPlayer = MediaPlayer.create(mContext,
									mMusicIds[msg.arg2]);
							bgmPlayer.setLooping(true);

							bgmPlayer.start();

							bgmPlayer.setVolume(0, 0);
						} else {
							String bgm = msg.obj.toString();
							loadAndPlayBgm(bgm);

							bgmPlayer.setVolume(0, 0);
						}

						Message msg2 = stopBgmHandler.obtainMessage(
								BGMS_START_GRADUALY, 1, msg.arg2, msg.obj);
						stopBgmHandler.sendMessageDelayed(msg2, 100);

					} else {
						Message msg2 = stopBgmHandler.obtainMessage(msg.what,
								msg.arg1 - 1, msg.arg2, msg.obj);
						stopBgmHandler.sendMessageDelayed(msg2, 100);
					}

				} else if (msg.what == BGMS_START_GRADUALY) { // start
					// Rises one level per step until it reaches the option volume. With volume 6
					// it goes from 0.1 to 0.6 over about 0.6 s, then marks BGMS_NONE.
					if (msg.arg1 < mOption.getBgmVolume()) {
						Message msg2 = stopBgmHandler.obtainMessage(msg.what,
								msg.arg1 + 1, msg.arg2, msg.obj);
						stopBgmHandler.sendMessageDelayed(msg2, 100);
					} else {
						currentBgmStatus = BGMS_NONE;
					}
				} else {
					currentBgmStatus = BGMS_NONE;
				}

			} catch (Exception e) {
			}
		}
	};

	/**
	 * Pauses whatever player is current when the delayed message finally arrives.
	 */
	private Handler pauseBgmHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (bgmPlayer != null)
				bgmPlayer.pause();
		}
	};

	/**
	 * Replaces mOption with a fresh object, and passes 10 as the fallback for each volume.
	 */
	public void loadOption() {
		mOption = new SoundOption();

		mOption.bgm_volume = ResourcesUtil.loadIntPreference(PREF_KEY_BGM_VOLUME, 10);
		mOption.sfx_volume = ResourcesUtil.loadIntPreference(PREF_KEY_SFX_VOLUME, 10);
	}

	public void saveOption() {
		ResourcesUtil.saveIntPreference(PREF_KEY_BGM_VOLUME, mOption.bgm_volume);
		ResourcesUtil.saveIntPreference(PREF_KEY_SFX_VOLUME, mOption.sfx_volume);
	}
}
