/*
 * Screen that waits for app version info, then either shows a forced-update dialog or closes
 * itself. An app-close receiver is registered with LocalBroadcastManager in onCreate and
 * unregistered in onDestroy, so the two must stay paired. updateDialogHandlerAction polls
 * CommonServiceLocator until the info is ready, sharing retryCnt across its delayed re-calls.
 */
package kr.elbeza.minime.activity.sub;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.elbeza.minime.common.model.AppInfo;
import kr.elbeza.minime.common.service.CommonBasicActivity;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.receiver.AppClosingBroadcastReceiver;

public class VersionCheckActivity extends CommonBasicActivity {

	/**
	 * Counts delayed polls; reset to 0 once the info arrives.
	 */
	private int retryCnt = 0;
	private AppClosingBroadcastReceiver mAppClosingBroadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} 
		catch (Exception e) {
		}

		mAppClosingBroadcastReceiver = new AppClosingBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppClosingBroadcastReceiver.ACTION_APP_CLOSE);
		LocalBroadcastManager.getInstance(this).registerReceiver(mAppClosingBroadcastReceiver, filter);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppClosingBroadcastReceiver);
	}

	@Override
	public void onCreateUpdateDialog() {
		super.sendCheckMessage();
	}

	@Override
	public void doUpdateAction(int index) {
		super.doUpdateAction(index);
		// Closes after the base class handles the chosen update action.
		finish();
	}

	@Override
	public void onCancelBtn() {
		finish();
	}

	@Override
	public void updateDialogHandlerAction() {

		try {
			AppInfo app = CommonServiceLocator.getInstance().getAppInfo();

			// A negative serverMinVersionCode counts as not yet loaded; after 10 polls, about 5
			// seconds, the screen gives up and closes.
			if (app == null || app.serverMinVersionCode < 0) {
				// app info not ready yet: retry every 500ms, up to 10 times
				if (retryCnt < 10) {
					retryCnt++;
					// A Handler built without a Looper binds to the calling thread's looper, so
					// the retry runs on that same thread.
					Handler handler = new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{
							updateDialogHandlerAction();
						}
					};
					handler.sendEmptyMessageDelayed(0, 500);
				} 
				else {
					finish();
				}
				return;
			} 
			else {
				retryCnt = 0;
			}

			// Without a forced update there is nothing to show, so the screen closes.
			if (app.isForceUpdate()) {
				if (!isFinishing()) {
					showDialog(DIALOG_MINVERSION_APP, null);
				}
			} 
			else {
				finish();
				return;
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
