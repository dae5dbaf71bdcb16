/*
 * Runs the start-up chain while the cover shows, each step starting from the previous one's result
 * on the UI thread: checkMaintenanceAndStart, then startUpNoAuth, then the forced-update screen,
 * autoLogin or goIntro. When autoLogin succeeds, it fetches the Firebase instance token into
 * deviceToken and only then calls startUpAuth, which sends it. Every branch that moves on starts
 * one activity and finishes the cover, so back does not return to it. A failed step shows a
 * one-button notification dialog instead, tagged with a userdata number.
 */
package kr.elbeza.minime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.sub.ConnectCheckActivity;
import kr.elbeza.minime.activity.sub.LogoutActivity;
import kr.elbeza.minime.activity.sub.VersionCheckActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.ReqHeaderCompleteListener;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.service.startup.MaintenanceM;
import kr.elbeza.minime.service.startup.StartUpAuthM;
import kr.elbeza.minime.service.startup.StartUpNoAuthM;
import kr.elbeza.minime.service.startup.StartUpThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.Util;

/**
 * The launcher, and where every "start again" comes back to. While the cover shows it runs the
 * first chain: the maintenance check, the start-up without log-in (server hosts, version check),
 * then the log-in kept on this device (request header, start-up with log-in) on to the loading
 * screen, or the intro when there is none.
 */
public class CoverActivity extends BigBackgroundActivity {

	private static final String TAG = CoverActivity.class.getSimpleName();

	/**
	 * Set by the token callback in autoLogin just before startUpAuth, the only place that sends it
	 * as the deviceToken parameter.
	 */
	private String deviceToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Metrics are read from this activity first because getDisplayMetrics keeps the first
		// value it reads, and callers such as getCustomProtraitMatrix pass a null context and rely
		// on it being set.
		PC_Variables.getDisplayMetrics(this);
		setContentView(R.layout.scr_act_cover);

		checkMaintenanceAndStart();
	}

	private void checkMaintenanceAndStart() {
		Util.checkMaintenance(this, new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MaintenanceM model = (MaintenanceM) result.getResultData();
						// A missing model counts as no maintenance; the result is saved as
						// pk_now_maintenance either way.
						boolean nowMaintenance = model != null && model.success;
						ResourcesUtil.saveBoolPreference("pk_now_maintenance", nowMaintenance);

						if (nowMaintenance) {
							Intent i = new Intent(CoverActivity.this, MaintenanceActivity.class);
							// The HTML message is preferred; a null or empty messagehtml falls
							// back to the plain message.
							i.putExtra("ba_mtnc_msg", TextUtils.isEmpty(model.messagehtml) ? model.message : model.messagehtml);
							Util.addActivityFlagForSingleActivity(i);
							startActivity(i);
							finish();
						} else {
							startUpNoAuth();
						}
					}
				});
			}
		});
	}

	private void startUpNoAuth() {
		DebugManager.printLog(TAG, "StartUpThread RPC is Called // MODULE = /rpc/startup/noauth/info");
		StartUpThread thread = new StartUpThread("/rpc/startup/noauth/info");
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!result.success) {
							// 6313 is an exit the server asks for; both close the app (37704, 37688).
							showError(result, result.ecode == 6313 ? 37704 : 37688);
							return;
						}

						StartUpNoAuthM model = (StartUpNoAuthM) result.getResultData();
						PocketColonyDirector director = PocketColonyDirector.getInstance();
						director.setStartUpNoAuth(model);
						// Hosts are bound from versioninfo, passed through modifyConnectUrl,
						// before doVersionCheck runs; isForceUpdate is read right after that
						// check.
						ServiceLocator.getInstance().bindServerHost(director.modifyConnectUrl(model.versioninfo));
						ServiceLocator.getInstance().doVersionCheck(model.versioninfo);

						// A forced update takes priority. Otherwise a kept login id leads to auto
						// log-in, and a null or empty one leads to the intro.
						if (CommonServiceLocator.getInstance().getAppInfo().isForceUpdate()) {
							Intent i = new Intent(CoverActivity.this, VersionCheckActivity.class);
							Util.addActivityFlagForSingleActivity(i);
							startActivity(i);
							finish();
						} else if (!TextUtils.isEmpty(director.getLoginid())) {
							autoLogin();
						} else {
							goIntro();
						}
					}
				});
			}
		});
		thread.start();
	}

	private void autoLogin() {
		final CommonServiceLocator locator = CommonServiceLocator.getInstance();
		locator.doElbezaAutoLogin(new ReqHeaderCompleteListener() {
			@Override
			public void onCompleteReqHeader(final JsonResultModel resultModel) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On success the user key from the response header is stored and the login
						// completed before the token is fetched.
						if (resultModel.isSuccess()) {
							PocketColonyDirector.getInstance().setMyUserKey(resultModel.getHeader().getUserkey());
							locator.doSuccessLogin();

							// startUpAuth waits for the instance token because the token goes out
							// with that request.
							FirebaseInstanceId.getInstance().getInstanceId()
									.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
										@Override
										public void onSuccess(InstanceIdResult instanceIdResult) {
											deviceToken = instanceIdResult.getToken();
											startUpAuth();
										}
									});
						} else if ((resultModel.ecode > 6000 && resultModel.ecode < 6100) || resultModel.ecode == 6301) {
							// The kept log-in is no longer valid.
							Intent intent = new Intent(CoverActivity.this, LogoutActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						} else {
							// Any other failure, for example ecode 6100 or 6300, goes to the
							// connection check with close_yn false. The log-out range above
							// excludes both ends, so 6000 and 6100 land here.
							Intent intent = new Intent(CoverActivity.this, ConnectCheckActivity.class);
							intent.putExtra("close_yn", false);
							startActivity(intent);
							finish();
						}
					}
				});
			}
		});
	}

	private void startUpAuth() {
		DebugManager.printLog(TAG, "StartUpThread RPC is Called // MODULE = /rpc/startup/auth/info");
		StartUpThread thread = new StartUpThread("/rpc/startup/auth/info");
		thread.addParam("deviceToken", deviceToken);
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!result.success) {
							showError(result, 37688);
							return;
						}

						PocketColonyDirector director = PocketColonyDirector.getInstance();
						StartUpAuthM model = (StartUpAuthM) result.getResultData();
						director.setStartUpAuth(model);
						// The director keeps the auth model and builds the startup bundle from the
						// launch intent and istutorialfinish; getStartupBundle hands that bundle
						// to the loading screen below.
						director.makeStartupBundle(getIntent(), getBaseContext(), model.istutorialfinish);
						director.processCommonData(result);

						// A banFlag of "A" ends the chain on the cover with the block notice
						// tagged 37704, and no loading screen is started.
						if (model.banFlag.equals("A")) {
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_notice),
										getString(R.string.m_notice_block_user), 1, 37704));
							}
							return;
						}

						Intent intent = new Intent(CoverActivity.this, LoadingActivity.class);
						Bundle bundle = director.getStartupBundle();
						bundle.putInt("ba_userkey", director.getMyMid());
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				});
			}
		});
		thread.start();
	}

	private void goIntro() {
		Intent intent = new Intent(this, AvatarActivity.class);
		// The intro runs as AvatarActivity's INTRO screen, for which createUIHandler makes an
		// IntroUIHandler.
		intent.putExtra("ba_screen_id", PC_Variables.ScreenId.INTRO);
		startActivity(intent);
		finish();
	}

	/**
	 * The userdata tags the one-button notification: 37704 for a server-requested exit, 37688 for
	 * the other start-up failures. Nothing is shown once the activity is finishing.
	 */
	private void showError(JsonResultModel result, int userdata) {
		if (!isFinishing()) {
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, userdata));
		}
	}
}
