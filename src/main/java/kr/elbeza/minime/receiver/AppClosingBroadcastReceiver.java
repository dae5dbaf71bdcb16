/*
 * Lets an Activity close itself when either the app-close or the intro-close broadcast arrives.
 * The static factories build action-only intents for senders. A receiver built with an Activity
 * holds it weakly and, on a matching action, calls JNIInterface.nativeEnd before finishing that
 * Activity.
 */
package kr.elbeza.minime.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;

import jp.elbeza.pocketcolony.jni.JNIInterface;

public class AppClosingBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = AppClosingBroadcastReceiver.class.getSimpleName();
	
	public static final String ACTION_APP_CLOSE = AppClosingBroadcastReceiver.class.getCanonicalName() + ".ACTION_APP_CLOSE";
	public static final String ACTION_INTRO_CLOSE = AppClosingBroadcastReceiver.class.getCanonicalName() + ".ACTION_INTRO_CLOSE";
	
	/**
	 * AppClosingBroadcastReceiver를 App종료를 위한 intent를 생성합니다.
	 */
	public static Intent createAppClosingSenderIntent() {
		Intent intent = new Intent();
		intent.setAction(ACTION_APP_CLOSE);
		return intent;
	}
	
	public static Intent createIntroClosingSenderIntent() {
		Intent intent = new Intent();
		intent.setAction(ACTION_INTRO_CLOSE);
		return intent;
	}
	
	/**
	 * Held weakly so that a registered receiver does not keep a finished Activity from being
	 * garbage-collected.
	 */
	private WeakReference<Activity> mActivityReference;
	
	/**
	 * 종료 브로드캐스트를 받을 Activity를 등록합니다.
	 * @param activity
	 */
	public AppClosingBroadcastReceiver(Activity activity) {
		mActivityReference = new WeakReference<Activity>(activity);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String strAction = intent.getAction();
		// Both actions are handled the same way, and any other action is ignored.
		if (TextUtils.equals(strAction, ACTION_APP_CLOSE)
				|| TextUtils.equals(strAction, ACTION_INTRO_CLOSE)) {
			Activity activity = mActivityReference.get();
			// If the Activity has already been collected, nothing runs, including the native end
			// call.
			if (activity != null) {
                Log.e("YG_TEST", "AppClosingBroadcastReceiver onReceive ");
                JNIInterface.nativeEnd();
				activity.finish();
			}
		}
	}
}
