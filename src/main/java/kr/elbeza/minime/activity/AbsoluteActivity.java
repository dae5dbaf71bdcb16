/*
 * A base activity that the app's screens extend. It locks the screen to portrait, pauses and
 * resumes background music with the lifecycle, listens for a server error broadcast and an
 * in-process app-close broadcast, and, when the user comes back after leaving, reruns the
 * maintenance check and then the no-auth and auth startup requests in sequence. Dialogs use the
 * showDialog, onCreateDialog and onPrepareDialog path. Common dialogs are pushed on dialogStack
 * when prepared and popped when dismissed, and their clicks reach handlePopupButtons. Other ids
 * get loading or notification dialogs sized against a 640-pixel-wide layout. layerStateListener
 * handles native events: it sends UI actions to onRequestUiAction on the UI thread and runs
 * network requests and downloads for native code.
 */
package kr.elbeza.minime.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.nio.charset.Charset;
import java.util.Stack;

import jp.elbeza.cap.CapSDK;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.JNIInterface.ALSL_DIALOG_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface.AvatarLayerStateListener;
import jp.elbeza.pocketcolony.jni.JNIInterface.BYTE_BUFFER_FROM_JNI;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog.OnCommonDialogListener;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog.OnCommonDialogListener.DialogEvent;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.dialog.ProfileDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListType;
import kr.elbeza.minime.activity.sub.ConnectCheckActivity;
import kr.elbeza.minime.activity.sub.VersionCheckActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.RequestSSLThread;
import kr.elbeza.minime.common.service.RequestThread;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.receiver.AppClosingBroadcastReceiver;
import kr.elbeza.minime.service.bill.util.Purchase;
import kr.elbeza.minime.service.block.BlockThread;
import kr.elbeza.minime.service.startup.MaintenanceM;
import kr.elbeza.minime.service.startup.StartUpAuthM;
import kr.elbeza.minime.service.startup.StartUpNoAuthM;
import kr.elbeza.minime.service.startup.StartUpThread;
import kr.elbeza.minime.service.userinfo.ProfileM;
import kr.elbeza.minime.service.userinfo.UserInfoThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ImageCacheManager.OnImageDownloadingListener;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.Util;
import kr.elbeza.minime.utility.billing.BillingManager;
import kr.elbeza.minime.utility.billing.BillingUtility;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Registered")
public class AbsoluteActivity extends FragmentActivity implements IAbsoluteActivity {

	/**
	 * Log tag used by the DebugManager calls in this class.
	 */
	private static String TAG = AbsoluteActivity.class.getSimpleName();

	/**
	 * Id for the loading dialog with showDialog and dismissDialog. onCreateDialog checks it only
	 * after AbstractCommonDialog.createDialog returns null, so that factory must not return a
	 * dialog for this id.
	 */
	private static final int LOADING_DIALOG = 28760;

	/**
	 * Static, so it is shared by every instance. onUserLeaveHint sets it, and onRestart and
	 * onResume clear it. onRestart runs before onResume, so onRestart sees the flag before
	 * onResume resets it.
	 */
	private static boolean userLeaveFlag = false;

	/**
	 * Sometimes, the activity can be closed directly.<br>
	 * In this case, AbsoluteActivity can be closed or not<br>
	 * by this flag.
	 */
	private boolean finishFlag = false;
	/**
	 * Read from the "ba_act_close" extra, defaulting to true. onCreate finishes early only when
	 * both this flag and finishFlag are true.
	 */
	protected boolean actcloseFlag = true;

	/**
	 * Created in onCreate for this instance. It is registered with LocalBroadcastManager in
	 * onCreate and onResume and unregistered in onPause and onDestroy.
	 */
	private AppClosingBroadcastReceiver mAppClosingBroadcastReceiver;

	public static int PROFILE_EXIT_RESULTCODE = 5001;

	/**
	 * When false, onResume skips resuming the background music, so it stays paused after onPause.
	 */
	public boolean disableBgmForCamera = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Any exception from locking the orientation is ignored, so creation continues.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
		}
		
		// Extras are null when the activity was started without any. actcloseFlag then keeps its
		// default of true.
		Bundle b = getIntent().getExtras();

		if (b != null) {
			actcloseFlag = b.getBoolean("ba_act_close", true);
		}

		// Returning here skips registering both receivers below.
		if (finishFlag && actcloseFlag) {
			finish();
			return;
		}

		// The receiver is registered here, not exported to other apps, and unregistered in
		// onDestroy. The app-close receiver below uses LocalBroadcastManager instead, so only
		// senders in this process reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(cheaderErrReceiver, new IntentFilter("CHEADER_E"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(cheaderErrReceiver, new IntentFilter("CHEADER_E"));
		}

		mAppClosingBroadcastReceiver = new AppClosingBroadcastReceiver(this);
		IntentFilter i = new IntentFilter();
		i.addAction(AppClosingBroadcastReceiver.ACTION_APP_CLOSE);
		// This registration is active until the first onPause. After that, onResume registers it
		// again.
		LocalBroadcastManager.getInstance(this).registerReceiver(mAppClosingBroadcastReceiver, i);

	}

	@Override
	protected void onDestroy() {
		// The global receiver is unregistered before super.onDestroy; the local one is
		// unregistered after it.
		unregisterReceiver(cheaderErrReceiver);
		super.onDestroy();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppClosingBroadcastReceiver);
	}

	/**
	 * 응답 에러에 대해서 처리해주는 리시버.
	 */
	private BroadcastReceiver cheaderErrReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Logs the whole intent before anything else, including when the review-version check
			// below ignores it.
			DebugManager.printObject(intent, "recevie cheader error : ");

			// 리뷰 버전일 때는 아래 로직을 무시한다.
			if (ServiceLocator.getInstance().isReviewVersion()) {
				return;
			}

			// 멈추고 종료 시킨다.
			if (!isFinishing()) {
				// Id 10000 is built in onCreateDialog with a single confirm button that calls
				// exitApplication. The message text comes from the intent's "msg" extra.
				showDialog(10000, NotificationDialog.makeBundle(getString(R.string.l_error),
						intent.getStringExtra("msg")));
			}

		}
	};

	public static final int DLG_POP_INFO = 10001;

	@Override
	protected void onPause() {
		super.onPause();
		
		try {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// ADJUST_SAME with flags 0 leaves the music volume level unchanged and requests no
			// volume UI. Any exception is ignored.
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
		} catch (Exception e) {
		}

		
		// Music is paused on every pause. Whether it resumes depends on disableBgmForCamera in
		// onResume.
		SoundEffectManager.getInstance().pauseBgm();
		
		
		
		// The app-close receiver is removed here as well as in onDestroy, and registered again in
		// onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppClosingBroadcastReceiver);
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resuming clears the "pk_goto_background" preference and the static leave flag.
		ResourcesUtil.removePreference("pk_goto_background");
		userLeaveFlag = false;

		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		// Unregistering first keeps at most one registration. Unregistering an unknown receiver
		// does nothing in LocalBroadcastManager, but registering twice would deliver each
		// broadcast twice.
		lbm.unregisterReceiver(mAppClosingBroadcastReceiver);
		lbm.registerReceiver(mAppClosingBroadcastReceiver,
				new IntentFilter(AppClosingBroadcastReceiver.ACTION_APP_CLOSE));

		// 인터넷 체크를 먼저 수행한다.
		if (!ConnectCheckActivity.class.isInstance(this)) {
			Util.checkNetworkStatus(this);
		}

		try {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (am != null) {
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
			}
		} catch (Exception e) {
		}
		
		if(disableBgmForCamera){
			SoundEffectManager.getInstance().resumeBgm();
		}
		
		// Notifies CapSDK of entering the foreground on every resume, whatever the flags above.
		CapSDK.onApplicationWillEnterForeground();
	}

	@Override
	protected void onUserLeaveHint() {
		// The flag is set before super is called. It is consumed only in onRestart, when the same
		// or another instance comes back.
		userLeaveFlag = true;
		super.onUserLeaveHint();
	}

	@Override
	protected void onRestart() {
		// Only a restart after the user left the app runs the maintenance and startup sequence.
		// Other restarts go straight to super.onRestart.
		if (userLeaveFlag) {
			userLeaveFlag = false;

			// The completion may arrive off the UI thread, so the handling below is posted with
			// runOnUiThread before it starts activities or shows dialogs.
			Util.checkMaintenance(this, new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// A null model counts as not in maintenance with an empty message.
							MaintenanceM model = (MaintenanceM) result.getResultData();
							boolean now_maintenance = false;
							String strMtncMsg = "";

							if (model != null) {
								now_maintenance = model.success;

								// HTML text wins when present. For example, messagehtml "" with
								// message "Down" gives "Down", while messagehtml "<b>x</b>" gives
								// that HTML.
								if (model.messagehtml == null || "".equals(model.messagehtml)) {
									strMtncMsg = model.message;
								} else {
									strMtncMsg = model.messagehtml;
								}
							}

							// The flag is saved in both branches, so a false result clears an
							// earlier true.
							ResourcesUtil.saveBoolPreference("pk_now_maintenance", now_maintenance);

							// 현재 "점검" 시간인 경우 점검 액티비티로 이동
							if (now_maintenance) {
								Intent i;
								i = new Intent(AbsoluteActivity.this, MaintenanceActivity.class);
								i.putExtra("ba_mtnc_msg", strMtncMsg);
								Util.addActivityFlagForSingleActivity(i);
								startActivity(i);
								finish();
								// This uses the app-wide sendBroadcast, not LocalBroadcastManager,
								// so receivers registered for "activity_finish" through the system
								// receive it.
								sendBroadcast(new Intent("activity_finish"));

							} else {

								// 인터넷 체크를 먼저 수행한다.
								if (!ConnectCheckActivity.class.isInstance(AbsoluteActivity.this)) {
									Util.checkNetworkStatus(AbsoluteActivity.this);
								}

								// A second maintenance check runs with a null listener, and then
								// the startup chain begins.
								Util.checkMaintenance(AbsoluteActivity.this, null);
								startUpNoAuth();
							}

						}
					});

				}
			});

		}
		super.onRestart();
	}

	/**
	 * 부팅첫스타트
	 */
	private void startUpNoAuth() {
		// First step of the startup chain. On success, a non-empty login id leads to a Firebase
		// token fetch and then StartUpAuth.
		DebugManager.printLog(TAG, "StartUpThread RPC is Called // MODULE = /rpc/startup/noauth/info");
		StartUpThread thread = new StartUpThread("/rpc/startup/noauth/info");
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(JsonResultModel result) {

				if (result.success) {
					StartUpNoAuthM model = (StartUpNoAuthM) result.getResultData();
					// The model is stored before its versioninfo sets the server host and runs the
					// version check, so the app info read just below reflects this response.
					PocketColonyDirector.getInstance().setStartUpNoAuth(model);

					ServiceLocator.getInstance().bindServerHost(
							PocketColonyDirector.getInstance().modifyConnectUrl(model.versioninfo));

					ServiceLocator.getInstance().doVersionCheck(model.versioninfo);

					// A forced update starts VersionCheckActivity without finishing this one. With
					// an empty login id, neither branch runs and the chain stops here.
					if (CommonServiceLocator.getInstance().getAppInfo().isForceUpdate()) {
						Intent i = new Intent(AbsoluteActivity.this, VersionCheckActivity.class);
						Util.addActivityFlagForSingleActivity(i);
						startActivity(i);
					} else if (!(TextUtils.isEmpty(PocketColonyDirector.getInstance().getLoginid()))) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// getInstanceId completes asynchronously. StartUpAuth runs only
								// from the success listener, so deviceToken is set before the auth
								// request reads it.
								FirebaseInstanceId.getInstance().getInstanceId()
										.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
											@Override
											public void onSuccess(InstanceIdResult instanceIdResult) {
												deviceToken = instanceIdResult.getToken();
												StartUpAuth();
											}
										});
							}
						});

					}
				} else {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// Both branches show a notification and differ only in the last value,
							// 37704 or 37688. Both values are also cases in handlePopupButtons
							// that call exitApplication.
							if (result.ecode == 6313) {

								if (!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",
											ErrorMessageUtil.makeErrorMessage(result),
											1,
											37704));
								}

							} else {

								if (!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",
											ErrorMessageUtil.makeErrorMessage(result),
											1,
											37688));
								}
							}

						}
					});

				}
			}
		});
		thread.start();
	}

	/**
	 * Empty until the Firebase success listener fills it. StartUpAuth sends it as the
	 * "deviceToken" parameter.
	 */
	String deviceToken = "";

	/**
	 * 첫 스타트업
	 */
	private void StartUpAuth() {
		DebugManager.printLog(TAG, "StartUpThread PRC is Called // MODULE = /rpc/startup/auth/info");
		StartUpThread thread = new StartUpThread("/rpc/startup/auth/info");
		// The token is added before start, so the request carries the value captured when the
		// Firebase listener ran.
		thread.addParam("deviceToken", deviceToken);
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(JsonResultModel result) {
				if (result.success) {

					// Glide rejects clearDiskCache on the main thread, so this depends on the
					// completion listener running on a background thread.
					Glide.get(AbsoluteActivity.this).clearDiskCache();

					StartUpAuthM model = (StartUpAuthM) result.getResultData();
					PocketColonyDirector.getInstance().setStartUpAuth(model);
					// The auth model is stored and the common data in the result is processed
					// before the ban check, so a banned user's data is still recorded.
					PocketColonyDirector.getInstance().processCommonData(result);

					// A ban flag of "A" shows the block notice with 37704, which
					// handlePopupButtons maps to exitApplication.
					if (model.banFlag.equals("A")) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_notice),
											getString(R.string.m_notice_block_user),
											1,
											37704));
								}
							}
						});

						return;
					}

				} else {

					// A failed auth startup shows the error with 37688, which also leads to
					// exitApplication in handlePopupButtons.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",
										ErrorMessageUtil.makeErrorMessage(result),
										1,
										37688));
							}

						}
					});

				}
			}
		});
		thread.start();
	}

	/**
	 * Empty here. handlePopupButtons calls this for the avatar block confirmation, and nothing
	 * happens unless a subclass overrides it.
	 */
	@Override
	public void loadToMoveToPlanet(int mid, String nickname) {

	}

	/**
	 * An overload taking a LoadingActivity.LOAD_DESTINATION. It is not an interface method and is
	 * empty.
	 */
	public void loadToMoveToPlanet(int mid, LoadingActivity.LOAD_DESTINATION string) {

	}

	@Override
	public void loadToMoveToRoom(int mid, String homename) {

	}

	@Override
	public void loadToMoveToPlanetGalaxy(int mid, String nickname) {
	}

	@Override
	public void loadToMoveToRoomWithPlanetData(int mid, String json) {

	}

	@Override
	public void loadToMoveToPlanetRandom() {
	}

	@Override
	public void checkCommonMessage() {
	}

	public void exitApplication() {
		// Delivery is asynchronous. Because onPause unregisters the receiver, only instances
		// between onResume and onPause, or not yet paused since onCreate, get this broadcast.
		LocalBroadcastManager.getInstance(this).sendBroadcast(AppClosingBroadcastReceiver.createAppClosingSenderIntent());
	}

	public void handleButtons(View v) {

		// Every button routed here plays sound effect 0, whatever view was clicked.
		SoundEffectManager.getInstance().playSoundEffects(0);

	}

	protected void handlePopupButtons(View v, int emid, Object obj) {

		// The unbraced nested if consults the top dialog only when the stack is non-empty. If that
		// dialog returns true, the switch below is skipped.
		if(dialogStack.size() > 0 )
		if (dialogStack.peek().handlePopupButtons(v, emid, obj)) {
			return;
		}

		switch (emid) {
		case AbstractCommonDialog.POP_REQ_BLOCK_USER:
		case AbstractCommonDialog.POP_REQ_REMOVE_BLOCK:
			// Only the positive button acts. obj must be the Integer member id, and emid decides
			// between blocking and unblocking.
			if (v.getId() == R.id.i_btn_positive) {
				modifyBlock((Integer) obj, emid == AbstractCommonDialog.POP_REQ_BLOCK_USER);
			}
			break;

		// Both startup failure ids and the ban notice end in exitApplication.
		case 37704:
		case 37688:
			exitApplication();
			break;

		case AbstractCommonDialog.POP_REQ_BLOCK_MODIFY_CONFIRMED_AVATAR: {
			loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance()
					.getMyUserProfile().nickname);
		}
			break;
		case AbstractCommonDialog.POP_REQ_BLOCK_MODIFY_CONFIRMED: {

			// The current tab decides which list CommonListActivity opens. Any tab value other
			// than these three opens nothing.
			if (PocketColonyDirector.getInstance().getCurrentTab() == 37712) {
				Intent i = new Intent(this, CommonListActivity.class);
				i.putExtra("comlistid", ListId.VISITOR_LIST);
				i.putExtra("comlisttype", ListType.TYPE_PULL_LIST);
				i.putExtra("ba_from_profile", true);
				startActivity(i);

			} else if (PocketColonyDirector.getInstance().getCurrentTab() == 37713) {

				Intent i = new Intent(this, CommonListActivity.class);
				i.putExtra("ba_from_profile", true);
				i.putExtra("comlistid", ListId.MYNEWS_LIST);
				i.putExtra("comlisttype", ListType.TYPE_PULL_LIST);
				startActivity(i);

			} else if (PocketColonyDirector.getInstance().getCurrentTab() == 37714) {
				Intent i = new Intent(this, CommonListActivity.class);
				i.putExtra("comlistid", ListId.FRIENDS_LIST);
				// The friends list gets the block flag and current friend tab instead of the list
				// type and profile flag that the other two lists get.
				i.putExtra("ba_from_block", true);
				i.putExtra("ba_current_tab", PocketColonyDirector.getInstance().getCurrentFriendTab());
				startActivity(i);
			}

		}
			break;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id, final Bundle bundle) {

		// showDialog calls onCreateDialog only the first time for each id and then reuses that
		// dialog. The dismiss listener is therefore set once and pops once for each dismissal,
		// which balances the push that onPrepareDialog does on each show.
		AbstractCommonDialog d = AbstractCommonDialog.createDialog(this, id, mCommonDialogListener);

		if (d != null) {
			d.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try {
						// Errors from pop, such as an empty stack, and from finalize are ignored,
						// so onDismissDialog still runs.
						dialogStack.pop().finalize();
					} catch (Exception e) {
					}
					
					onDismissDialog();
				}
			});
			
			return d;
		}

		if (id == LOADING_DIALOG) {

			final Dialog loadingDialog = new Dialog(this);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			loadingDialog.setContentView(R.layout.pop_loading);
			i_img_loading = (ImageView) loadingDialog.findViewById(R.id.i_img_loading);

			// Sizes scale from a 640-pixel-wide layout. For example, a 1080-pixel-wide screen
			// gives a ratio of 1.6875 and a 297 by 297 loading image.
			float ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, i_img_loading, (int) (ratio * 176),
					(int) (ratio * 176));

			i_img_loading.setImageResource(R.drawable.ani_loading);
			i_img_loading.setVisibility(View.VISIBLE);

			// The animation started here is stopped and cleared by onDismissDialog, so
			// onPrepareDialog starts it again on each show.
			arrowAnimation = (AnimationDrawable) i_img_loading.getDrawable();

			if (arrowAnimation != null) {
				arrowAnimation.start();
			}

			// Not cancelable, so only showLoading(false) dismisses it.
			loadingDialog.setCancelable(false);
			return loadingDialog;

		} else {

			// The notification dialog is built before the id is checked. For unrecognised ids it
			// is discarded and super.onCreateDialog decides.
			final Dialog notificationDialog = new Dialog(this);
			notificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			notificationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			notificationDialog.setContentView(R.layout.pop_notification);
			notificationDialog.setCancelable(false);

			final Button positive = (Button) notificationDialog.findViewById(R.id.i_btn_positive);
			final Button negative = (Button) notificationDialog.findViewById(R.id.i_btn_negative);

			// Id 10000 shows only the negative button, relabelled as confirm, and closes the app.
			if (id == 10000) {
				positive.setVisibility(View.GONE);
				negative.setText(R.string.l_confirm);
				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitApplication();
						notificationDialog.dismiss();
					}
				});
			} else if (id == 28770) {

				positive.setVisibility(View.GONE);
				negative.setText(R.string.l_confirm);

				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retries the charge action and, when this activity is a BillingManager,
						// finishes it after dismissing.
						BillingUtility.retryDonaChargeAction(AbsoluteActivity.this);
						notificationDialog.dismiss();
						if (mActivity instanceof BillingManager) {
							mActivity.finish();
						}
					}
				});

			} else if (id == 28771) {

				positive.setText(R.string.l_confirm);
				negative.setText(R.string.l_cancel_2);

				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This reads the bundle captured when the dialog was first created.
						// Because showDialog reuses a created dialog, bundles passed on later
						// shows of this id are not seen here.
						Purchase purchase = (Purchase) bundle
								.getSerializable(BillingUtility.BILLING_RETRY_FAIL_DATA);
						BillingUtility.retryDonaCharge(AbsoluteActivity.this, purchase);
						notificationDialog.dismiss();
					}
				});

				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling dismisses, finishes a BillingManager activity, and shows a
						// toast in either case.
						notificationDialog.dismiss();
						if (mActivity instanceof BillingManager) {
							mActivity.finish();
						}
						Toast.makeText(AbsoluteActivity.this, R.string.m_retry_dona_charge_when_app_launch,
								Toast.LENGTH_LONG).show();
					}
				});

			} else if ((id == 28772)
					|| (id == 28773)
					|| (id == 28774)
					|| (id == 28775)
					|| (id == 28776)
					|| (id == 28777)) {

				// The six ids share a confirm-only layout. Only 28777 calls closeActivity and only
				// 28776 finishes a BillingManager, while the other four just dismiss.
				positive.setVisibility(View.GONE);
				negative.setText(R.string.l_confirm);
				negative.setBackgroundResource(R.drawable.btn_pop_positive_228_x);

				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notificationDialog.dismiss();

						if (id == 28777) {
							closeActivity(id);
						}

						if (id == 28776) {
							if (mActivity instanceof BillingManager) {
								mActivity.finish();
							}
						}
					}
				});

			} else {
				// Ids not handled here fall through to the platform default.
				return super.onCreateDialog(id, bundle);
			}

			return notificationDialog;

		}
	}

	/**
	 * Empty here. The confirm button of dialog 28777 calls it with that id.
	 */
	protected void closeActivity(int id) {
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog, Bundle bundle) {

		// Runs on every showDialog, after onCreateDialog for a first show, with the bundle of the
		// current call.
		DebugManager.printLog(TAG, "AbsoluteActivity // onPrepareDialog :: id = " + id);

		// Common dialogs are pushed and prepared, then continue into the id checks below. A common
		// dialog whose id matches none of them also reaches super.onPrepareDialog.
		if (dialog instanceof AbstractCommonDialog) {
			dialogStack.push((AbstractCommonDialog) dialog);
			((AbstractCommonDialog) dialog).prepare(bundle);
		} else if (id == LOADING_DIALOG) {

			// This lock is shared with the hide path in showLoading, which reads and clears the
			// same field.
			synchronized (this) {
				loadingDialog = dialog;
			}

			arrowAnimation = (AnimationDrawable) i_img_loading.getDrawable();
			if (arrowAnimation != null) {
				arrowAnimation.start();
			}

			// A missing message, or one of three characters or fewer, shows the default loading
			// text. For example, "..." is replaced, while "Wait" is shown.
			String message = bundle.getString("msg");

			if (message == null || message.isEmpty() || message.length() <= 3) {
				((TextView) loadingDialog.findViewById(R.id.i_txt_message)).setText(R.string.m_common_now_loading);
			} else {
				((TextView) loadingDialog.findViewById(R.id.i_txt_message)).setText(message);
			}

			return;
		}

		// Layout for 28777. A 720-pixel screen gives a ratio of 1.125, so the title is 33 px, the
		// description 31 px, its padding 5 px and the button bottom padding 13 px.
		if (id == 28777) {

			((TextView) dialog.findViewById(R.id.i_txt_title)).setText(bundle.getString("title"));
			((TextView) dialog.findViewById(R.id.i_txt_noti_desc)).setText(bundle.getString("message"));

			((TextView) dialog.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) ((PC_Variables.getDisplayMetrics(null).screenWidth / 640.f) * 30.0));
			((TextView) dialog.findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) ((PC_Variables.getDisplayMetrics(null).screenWidth / 640.f) * 28.0));

			((TextView) dialog.findViewById(R.id.i_txt_noti_desc)).setPadding(
					0,
					(int) ((PC_Variables.getDisplayMetrics(null).screenWidth / 640.f) * 5.0),
					0,
					(int) ((PC_Variables.getDisplayMetrics(null).screenWidth / 640.f) * 5.0));

			((Button) dialog.findViewById(R.id.i_btn_negative)).setPadding(
					0,
					0,
					0,
					(int) ((PC_Variables.getDisplayMetrics(null).screenWidth / 640.f) * 12.0));
			((Button) dialog.findViewById(R.id.i_btn_negative)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) ((PC_Variables.getDisplayMetrics(null).screenWidth / 640.f) * 28.0));

			// Only a non-zero "ba_dona_balance" updates the total, so a missing key or a zero
			// leaves it unchanged.
			int donaBalance = bundle.getInt("ba_dona_balance", 0);
			if (donaBalance != 0)
				PocketColonyDirector.getInstance().setTotalDona(donaBalance);

			return;

		} else if (id == 10000
				|| id == 28770
				|| id == 28771
				|| id == 28772
				|| id == 28773
				|| id == 28774
				|| id == 28775
				|| id == 28776) {

			// With a 640-pixel-wide screen the ratio is 1.0, so both buttons are 228 by 80 px and
			// the bottom frame pieces are 34 px high.
			double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.f;

			((TextView) dialog.findViewById(R.id.i_txt_title)).setText(bundle.getString("title"));
			((TextView) dialog.findViewById(R.id.i_txt_noti_desc)).setText(bundle.getString("message"));

			((TextView) dialog.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (26 * ratio));
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.i_txt_title),
					-100000, (int) (64 * ratio));

			((TextView) dialog.findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (28 * ratio));
			((TextView) dialog.findViewById(R.id.i_txt_noti_desc)).setPadding(0, (int) (5 * ratio), 0,
					(int) (5 * ratio));

			Button negative = (Button) dialog.findViewById(R.id.i_btn_negative);
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, negative, (int) (228 * ratio),
					(int) (80 * ratio));

			negative.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * ratio));
			negative.setPadding(0, 0, 0, (int) (12 * ratio));

			Button positive = (Button) dialog.findViewById(R.id.i_btn_positive);
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, positive, (int) (228 * ratio),
					(int) (80 * ratio));

			positive.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * ratio));
			positive.setPadding(0, 0, 0, (int) (12 * ratio));

			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.bg_popup_ml), (int) (22 * ratio), -100000);
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.bg_popup_mr), (int) (22 * ratio), -100000);

			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.bg_popup_ml_sub), (int) (22 * ratio), -100000);
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.bg_popup_mr_sub), (int) (22 * ratio), -100000);

			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.bg_popup_lb), (int) (22 * ratio), (int) (34 * ratio));
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.bg_popup_mb), -100000, (int) (34 * ratio));
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog.findViewById(R.id.bg_popup_rb), (int) (22 * ratio), (int) (34 * ratio));

			return;

		} else {
			// Dialogs that are neither loading nor one of the listed ids, including unmatched
			// common dialogs, get the platform preparation.
			super.onPrepareDialog(id, dialog, bundle);
		}

	}

	@Override
	public void showLoading(boolean show, String message) {
		if (show) {

			// While loadingDialog is non-null, a show request only replaces its text. The field is
			// cleared only by a hide request that finds the dialog showing.
			if (loadingDialog != null) {
				((TextView) loadingDialog.findViewById(R.id.i_txt_message)).setText(message);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("msg", message);
				if (!isFinishing()) {
					// The message travels in the "msg" key that onPrepareDialog reads.
					showDialog(LOADING_DIALOG, bundle);
				}
			}

		} else {
			synchronized (this) {
				if (this.loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						// dismissDialog keeps the dialog cached by id. The next showDialog runs
						// onPrepareDialog again, which sets the field back.
						dismissDialog(LOADING_DIALOG);
						loadingDialog = null;
					}
				}
			}
		}
	}

	/**
	 * Set in onCreateDialog for the loading dialog. onPrepareDialog reads it again to restart its
	 * animation.
	 */
	private ImageView i_img_loading;
	private Dialog loadingDialog;
	private AnimationDrawable arrowAnimation = null;
	/**
	 * Always this activity. The BillingManager checks test whether this instance implements that
	 * type.
	 */
	private Activity mActivity = AbsoluteActivity.this;

	/**
	 * Empty here. mCommonDialogListener calls it for every common-dialog event.
	 */
	protected void handleDialogEvent(DialogEvent event, int emid, Object obj) {

	}

	@Override
	public void updateUserPointUI() {

	}

	/**
	 * 정보창을 열기전에 프로필 데이터를 가지고 오는 메소드
	 */
	@Override
	public void fetchAndOpenProfileDialog(final int mid, final boolean profileDialog) {

		// Fetches the profile, then the card info, then native thumbnail downloads. The dialog is
		// shown only when native reports ON_PROFILE_DOWNLOAD_COMPLETE to onRequestUiAction.
		PocketColonyDirector.getInstance().fetchRoomUserProfileData(mid,
				new PocketColonyListener(this, false) {
					@Override
					protected void onComplete(JsonResultModel result, Object obj) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								if (result.isSuccess()) {

									ProfileM model = (ProfileM) obj;

									ProfileDialog.UserColonianIdSet set = new ProfileDialog.UserColonianIdSet(
											mid);

									// The set and model are stored globally before the card fetch.
									// modifyBlock later reads the stored profile model for the
									// nickname.
									PocketColonyDirector.getInstance().setColonianSet(set);
									PocketColonyDirector.getInstance().setProfileModel(model);

									// 카드와 카드백 정보를 API에서 최신화 하여 가지고 온다.
									fetchProfileDialogCardBookInfo(mid, model, profileDialog);

								} else {

									showLoading(false, "");
									// 팝업창 오류 띄움
									if (!AbsoluteActivity.this.isFinishing()) {
										showDialog(
												AbstractCommonDialog.DID_NOTIFICATION,
												NotificationDialog.makeBundle(
														getString(R.string.l_loading_data_fail),
														getString(R.string.m_load_profile_fail)));
									}
								}

							}
						});
					}
				});

		// The loading dialog is requested after the fetch starts. Both the failure branch and the
		// card callback hide it.
		showLoading(true, getString(R.string.m_loading_profile));
	}

	public void fetchProfileDialogCardBookInfo(final int usermid, final ProfileM info,
			final boolean toroom) {

		DebugManager.printLog(TAG, "fetchProfileDialogCardBookInfo inside Parameters (3)");

		UserInfoThread.cardNotice(usermid, new PocketColonyListener(AbsoluteActivity.this, false) {
			@Override
			public void onComplete(JsonResultModel result, Object obj) {

				// The loading dialog is hidden first, whether the card call succeeded or not.
				showLoading(false, "");

				if (result.success) {

					ProfileM model = (ProfileM) obj;

					// On success only the two card flags are copied into the profile. Otherwise
					// the profile keeps its earlier values.
					info.gainNowYn = model.gainNowYn;
					info.newCardYn = model.newCardYn;

				}

				// The bundle and id are stored in fields rather than shown now. They are used when
				// the native download completes.
				dialogDatas = new Bundle();
				dialogDatas.putSerializable("profile", info);
				dialogDatas.putBoolean("toRoom", toroom);
				dialogDatas.putInt("userdata", AbstractCommonDialog.DID_PROFILE);
				dialogDatas.putSerializable("userdata2", new ProfileDialog.UserColonianIdSet(usermid));
				dialogId = AbstractCommonDialog.DID_PROFILE;

				// Native code takes the profile as a string from makeStringWithObjValue and
				// signals completion through onLayerAction.
				JNIInterface.nDownloadTreeThumb(ALI_SET_ID.SET_PROFILE_DOWNLOAD_START.value(),
						PocketColonyDirector.getInstance().makeStringWithObjValue(info));

			}
		});
	}

	private void modifyBlock(final int mid, final boolean isInsert) {

		// The colonian set is stored before the request, so it reflects this member id.
		PocketColonyDirector.getInstance().setColonianSet(new ProfileDialog.UserColonianIdSet(mid));

		PocketColonyListener listener = new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(JsonResultModel result, Object obj) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						showLoading(false, "");

						String strNickName = "";
						// Uses the fetched profile's nickname when one is stored, and otherwise
						// the room user's.
						if (PocketColonyDirector.getInstance().getProfileModel() != null) {
							strNickName = PocketColonyDirector.getInstance().getProfileModel().nickname;
						} else {
							strNickName = PocketColonyDirector.getInstance().getRoomUserProfile().nickname;
						}

						String strTitleText = "";
						String strMassgeText = "";
						int cmdMode;
						// Blocking in someone else's room gives the avatar mode, which
						// handlePopupButtons sends to loadToMoveToPlanet. Blocking in one's own
						// room reopens a list. Unblocking uses a mode that has no case in this
						// class's switch.
						if (isInsert) {
							strTitleText = getString(R.string.l_want_to_block_user);
							strMassgeText = getString(R.string.m_user_blocked, strNickName);

							if (!PocketColonyDirector.getInstance().isMyRoom()) {
								strMassgeText = getString(R.string.m_user_blocked_own_planet, strNickName);
								cmdMode = AbstractCommonDialog.POP_REQ_BLOCK_MODIFY_CONFIRMED_AVATAR;
							} else {
								cmdMode = AbstractCommonDialog.POP_REQ_BLOCK_MODIFY_CONFIRMED;
							}

						} else {
							strTitleText = getString(R.string.l_remove_block);
							strMassgeText = getString(R.string.m_block_removed, strNickName);
							cmdMode = AbstractCommonDialog.POP_REQ_UNBLOCK_MODIFY_CONFIRMED;
						}

						Bundle b = NotificationDialog.makeBundle(strTitleText, strMassgeText, 1, cmdMode);

						if (!AbsoluteActivity.this.isFinishing()) {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
						}

					}
				});

			}
		};

		// The loading text matches the request made, and both requests share the same listener.
		if (isInsert) {
			showLoading(true, getString(R.string.m_friend_blocking)); // 차단중입니다.
			BlockThread.doBlock(mid, listener);
		} else {
			showLoading(true, getString(R.string.m_friend_removing_block)); // 차단 해제 중입니다.
			BlockThread.unBlock(mid, listener);
		}

	}

	@Override
	public void onDismissDialog() {
		// Also runs from every common dialog's dismiss listener, not only from loading.
		if (arrowAnimation != null) {
			arrowAnimation.stop();
			arrowAnimation = null;
		}
	}

	@Override
	public void onDismissCommonDialog() {


	}

	protected boolean registerLayerActionListener() {
		// In this class, the only place layerStateListener is attached to the native interface is
		// here. Without this call, none of its callbacks fire.
		if (mAvatarLayerInterface == null) {
			return false;
		}

		mAvatarLayerInterface.setAvatarLayerStateListener(layerStateListener);

		return true;
	}

	/**********************************************************************************
	 * Layer State Listener 레이어 JNI 관련
	 **********************************************************************************/
	/**
	 * Layer 와 통신하기 위한 인터페이스.
	 */
	protected JNIInterface mAvatarLayerInterface = new JNIInterface();

	/**
	 * Native 로 부터 수신하는 이벤트 를 처리한다.
	 */
	private AvatarLayerStateListener layerStateListener = new AvatarLayerStateListener() {

		@Override
		public void onLayerAction(final ALSL_ACTION_ID action, final Object... obj) {
			// Native callbacks may arrive off the UI thread, so the action is posted to
			// onRequestUiAction with runOnUiThread.
			DebugManager.printLog(TAG, " onLayerAction AbsoluteActivity /// action == " + action);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onRequestUiAction(action, obj);
				}
			});

		}

		@Override
		public void onCppRequest(String module_type, String resource, int requestId, String data) {
			// The request runs on its own thread, not on the thread the native side calls back on.
			new RequestThread(AbsoluteActivity.this, module_type, resource, requestId, data).start();
		}

		@Override
		public void onCppRequest(String module_type, String resource, int requestId, String data,
				boolean showLoading, boolean isErrorShow) {

			// This overload also passes the loading and error-display flags to the request thread.
			DebugManager.printLog(TAG, " onCppRequest in AbsoluteActivity // jsonContent == " + data);

			new RequestThread(AbsoluteActivity.this, module_type, resource, requestId, data,
					showLoading, isErrorShow).start();
		}

		@Override
		public void onCppSSLRequest(String module_type, String resource, int request_id, String data) {
			// The SSL request is started through runDelegator rather than start.
			new RequestSSLThread(AbsoluteActivity.this, module_type, resource, request_id, data)
					.runDelegator();
		}

		@Override
		public void onCppRequestDownload(final String url, final String path, final int requestId) {
			DebugManager.printLog("MyLog", "onCppRequestDownLoad // URL = " + url);

					ImageCacheManager.getInstance().downloadAndSaveFromUrl(url, path,
							new OnImageDownloadingListener() {

								@Override
								public void onLoadingFailed(String imageUrl, View view,
										FailReason failReason) {
									// A failed download shows a server error notification and does
									// not call receiveDownload.
									Bundle bundle = NotificationDialog.makeBundle("",
											getString(R.string.m_common_server_error));
									showDialog(
											AbstractCommonDialog.DID_NOTIFICATION,
											bundle);

								}

								@Override
								public void onDownLoadComplete(String imageUrl, View view,
										Bitmap loadedImage) {

									// Success hides the loading dialog and returns the saved file
									// path to native as UTF-8 bytes under the same request id.
									showLoading(false, "");

									JNIInterface.receiveDownload(requestId, path.getBytes(Charset.forName("UTF-8")));

								}
							});
		}

		@Override
		public void byteBufferFromJNI(BYTE_BUFFER_FROM_JNI type, byte[] data, int len1, int len2, int len3) {
			// 자식 오버라이드용
		}

		@Override
		public void openActionDialog(ALSL_DIALOG_ID dialogId, float x, float y, Object dialogData) {
			// 자식 오버라이드용

		}

		@Override
		public void onCppRequestDownloadColonyThumb(int subscript, String colonyId, String url, int dpSize) {

		}

	};

	/**
	 * Called on the UI thread from onLayerAction. Actions not listed below are ignored.
	 */
	protected void onRequestUiAction(ALSL_ACTION_ID action, Object... extra) {

		String data;

		switch (action) {
		case ON_CHECK_NETWORK_START:
			checkMaintenance();
			break;
		case ON_SOUND:
			// extra[0] must be a JSON string. For example, {"type":"Effect","index":3,"loop":0}
			// plays effect 3 with loop 0.
			data = (String) extra[0];
			JSONObject obj = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(data);
			String type = "";
			int effectid = -1;
			int loop = -1;

			try {
				// All three keys are read before dispatch. A missing "loop" throws JSONException
				// and skips even a BGM or popBGM request. Type names are matched ignoring case,
				// and unknown types do nothing.
				type = obj.getString("type");
				effectid = obj.getInt("index");
				loop = obj.getInt("loop");

				if (type.equalsIgnoreCase("BGM")) {
					SoundEffectManager.getInstance().playBgm(effectid);
				} else if (type.equalsIgnoreCase("pushBGM")) {
					SoundEffectManager.getInstance().pushBgm(effectid);
				} else if (type.equalsIgnoreCase("popBGM")) {
					SoundEffectManager.getInstance().popBgm();
				} else if (type.equalsIgnoreCase("Effect")) {
					SoundEffectManager.getInstance().playSoundEffects(effectid, loop);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case ON_CHECK_DISK_START:
			openDiskNotEnoughPopup();
			break;

		case ON_PROFILE_DOWNLOAD_COMPLETE:
			// Shows the id and bundle stored by fetchProfileDialogCardBookInfo.
			if (!isFinishing()) {
				this.showDialog(dialogId, dialogDatas);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Written by fetchProfileDialogCardBookInfo and read when the native profile download
	 * completes. They stay null and 0 until the first profile fetch.
	 */
	protected Bundle dialogDatas = null;
	protected int dialogId = 0;

	/**
	 * The top entry is the most recently prepared common dialog and gets the first chance to
	 * handle a button.
	 */
	private Stack<AbstractCommonDialog> dialogStack = new Stack<AbstractCommonDialog>();

	/**
	 * Passed to AbstractCommonDialog.createDialog, so all common-dialog events and clicks go to
	 * the two handlers here.
	 */
	private OnCommonDialogListener mCommonDialogListener = new OnCommonDialogListener() {
		public void onDialogEvent(DialogEvent event, int emid, Object obj) {
			handleDialogEvent(event, emid, obj);
		}

		public void onButtonClick(View v, int emid, Object obj) {
			handlePopupButtons(v, emid, obj);
		}
	};
	
	
	/**
	 * 디스크 공간이 부족 할 경우.
	 */
	public void openDiskNotEnoughPopup() {
		if (!isFinishing()) {
			// The event value 37739 has no case in this class's handlePopupButtons.
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.m_rsc_download),
					getString(R.string.l_disk_space_not_enough2),
					1,
					37739));
		}
	}

	/**
	 * 네트워크 상태를 확인하고, 연결되어 있으면 네이티브에 네트워크 복구를 알린다.
	 */
	public void checkMaintenance() {

		// Native code is told the network is restored only when the check returns true.
		if (Util.checkNetworkStatus(getBaseContext(), true)) {
			JNIInterface.networkRestored(ALI_SET_ID.SET_CHECK_NETWORK_COMPLETE.value(), "");
		}
	}

	protected void setBackgroundAssetFilename(final View root, final String relativePath) {

		if (isFinishing()) {
			DebugManager.printLog("Glide Error", "activity was destroyed");
			return;
		}

		// The path is relative to the app's assets folder.
		final String destPath = "file:///android_asset/" + relativePath;

		// Memory and disk caches are skipped, so each call decodes the asset again. submit() loads
		// without a view target, and only the listener applies the result.
		Glide.with(this).asBitmap().load(destPath)
				.apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
				.listener(new RequestListener<Bitmap>() {
					@SuppressLint("NewApi")
					@SuppressWarnings("deprecation")
					@Override
					public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target,
							DataSource dataSource, boolean isFirstResource) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Before JELLY_BEAN only setBackgroundDrawable exists, so the call
								// is chosen by SDK level.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
									root.setBackground(new BitmapDrawable(getResources(), resource));
								else
									root.setBackgroundDrawable(new BitmapDrawable(getResources(), resource));
							}
						});
						// Returning false lets Glide carry on its own handling after the
						// background is posted.
						return false;
					}

					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
							boolean isFirstResource) {
						// A failed load leaves the view's background unchanged.
						return false;
					}
				}).submit();
	}

}
