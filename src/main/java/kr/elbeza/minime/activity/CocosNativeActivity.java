/*
 * Base activity for the Cocos2d-x screens. It loads the native library and ties the activity
 * lifecycle to background music, network and maintenance checks, Tapjoy session tracking and crash
 * reporting. When the app comes back from the background, onRestart checks maintenance, then runs
 * the unauthenticated startup call, then the authenticated one, then a resource download whose
 * progress dialog is built here. Dialogs use the showDialog/onCreateDialog/onPrepareDialog path:
 * common dialogs are pushed on dialogStack when prepared and popped on dismiss, while loading,
 * download and notification dialogs are built locally. App exit goes out as a local broadcast,
 * which closeAppReceiver turns into a native shutdown followed by finish.
 */
package kr.elbeza.minime.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.tapjoy.Tapjoy;

import java.util.Stack;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.dialog.ProfileDialog;
import kr.elbeza.minime.activity.sub.ConnectCheckActivity;
import kr.elbeza.minime.activity.sub.VersionCheckActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.model.AppInfo;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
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
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.RscDownloadUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.Util;
import kr.elbeza.minime.utility.billing.BillingUtility;
import kr.elbeza.minime.view.BubbleProgressBar2;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CocosNativeActivity extends Cocos2dxActivity implements IAbsoluteActivity {
    // ===========================================================
    // Constants
    // ===========================================================
    protected static final int ACTIVITY_ON_NEW_INTENT = 16;
    protected static final int ACTIVITY_ON_RESTART = 1;
    protected static final int ACTIVITY_ON_RESULT = 8;
    protected static final int ACTIVITY_ON_RESUME = 4;
    protected static final int ACTIVITY_ON_START = 2;

    /**
     * Private showDialog ids. onCreateDialog builds these two dialogs itself, and while each is
     * shown its instance is kept in loadingDialog or rscDownloadDiag.
     */
    private final static int LOADING_DIALOG = 28760;
    private final static int DOWNLOAD_RSC_DIALOG = 28761;

    /**
     * Message code for timerHandler, sent 500 ms after the download dialog is prepared; it makes
     * the downloader start.
     */
    private static final int MSG_DOWNLOAD_START = 1000;

    /**
     * Message code for timerHandler, sent 2 s after onResume when the star-sign preference is
     * false; the handler only logs it.
     */
    private static final int MSG_SET_STARSIGN = 1001;

    static {
        // Runs once when the class is loaded, before any JNIInterface call from this class; if the
        // library is missing, loading throws UnsatisfiedLinkError.
        System.loadLibrary("ElbezaPocketColony");
    }
    private static String TAG = CocosNativeActivity.class.getSimpleName();

    /**
     * Text size as a fraction of screen width. In the download dialog it is multiplied by 1.1, so
     * a 720 px wide screen gives 720 * 0.039 * 1.1 = 30.9, cast to 30 px.
     */
    public static final double FONT_RATE = 0.039;

    // ===========================================================
    // Fields
    // ===========================================================
    private String deviceToken;

    /**
     * Set to true by closeAppReceiver; onCreate finishes at once while it is true.
     */
    private boolean finishFlag = false;
    /**
     * onResume resumes background music only while this is true.
     */
    public boolean disableBgmForCamera = true;

    protected int loadingList;
    /**
     * When true, onResume runs the star-sign check or the dona charge retry.
     */
    protected boolean isPlayMode = true;
    protected int backToFrontStatus = 7;

    /**
     * Loading spinner view, sized and started in onCreateDialog; arrowAnimation is its frame
     * animation and is stopped in onDismissDialog.
     */
    private ImageView i_img_loading;
    /**
     * Non-null exactly while the loading dialog is shown. onPrepareDialog sets it and
     * showLoading(false) clears it, both under synchronized(this); isShowLoading reads it.
     */
    private Dialog loadingDialog;
    /**
     * Download dialog while shown; set in onPrepareDialog and cleared in
     * showRscDownloadDiag(false).
     */
    private Dialog rscDownloadDiag;
    /**
     * Assigned only in doRscDownload when the server reports need_download. timerHandler, popup
     * 50001, the download dialog preparation and registerRscDownloadCompleteListener all
     * dereference it, so they rely on doRscDownload having run first.
     */
    private RscDownloadUtil rscDownloader;

    private AnimationDrawable arrowAnimation = null;

    /**
     * Shuts the app down in two steps. It queues nativeEnd on the GL thread, then 25 ms later
     * queues nativeExitApp and finish on the same thread. Local broadcasts arrive on the main
     * thread, so the Handler created here posts to the main looper.
     */
    private BroadcastReceiver closeAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("YG_TEST", "BroadcastReceiver closeAppReceiver ");
            finishFlag = true;
            // Native calls are queued with runOnGLThread so they run on the render thread rather
            // than the UI thread.
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    JNIInterface.nativeEnd();
                }
            });
            // The second step is posted 25 ms later, so nativeExitApp is queued after nativeEnd.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            JNIInterface.nativeExitApp();
                            finish();
                        }
                    });
                }
            }, 25);

        }
    };

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before the token request and receiver registration, so a finishing instance
        // registers nothing.
        if (finishFlag) {
            finish();
            return;
        }

        // The token request is asynchronous; deviceToken stays null until the success listener
        // runs, and nothing is done on failure.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        deviceToken = instanceIdResult.getToken();
                    }
                });

        /* 어플종료시 전달할 receiver */
        IntentFilter intentFilter = new IntentFilter();
        // Every instance registered for ACTION_APP_CLOSE, including this one, gets the broadcast
        // that exitApplication sends.
        intentFilter.addAction(AppClosingBroadcastReceiver.ACTION_APP_CLOSE);
        // Must be balanced by the unregisterReceiver call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeAppReceiver, intentFilter);
        checkForCrashes();
    }

    /**
     * Registers crash reporting with the app id from resources. shouldAutoUploadCrashes returns
     * true, so reports are sent without asking the user, each with the description built below.
     */
    private void checkForCrashes() {
        CrashManager.register(this, getString(R.string.HOCKEY_APP_ID), new CrashManagerListener() {
            @Override
            public String getDescription() {
                DebugManager.printLog("getDescription called");
                // The description becomes two tagged lines: the first holds the APPID string, a
                // colon and the member id, and the second holds the director's app id.
                String description = getString(R.string.APPID) + ":" + String.valueOf(PocketColonyDirector.getInstance().getMyMid());
                description = "\n" + "[#" + "MYMID:] " + description;
                description += "\n" + "[#" + "AppID:] " + PocketColonyDirector.getInstance().getAppid();
                return description;
            }

            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means a close broadcast sent during teardown no longer reaches this
        // instance.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeAppReceiver);

        // Stops a running resource download so it does not keep updating views of a destroyed
        // activity.
        if (rscDownloader != null) {
            rscDownloader.stopDownload(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugManager.printLog(TAG, "CHECKING MY LOG :: onPause ");

        // ADJUST_SAME with flags 0 changes neither the volume nor the UI. Any exception from the
        // audio service is swallowed, so the bgm pause below still runs.
        try {
            AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
        } catch (Exception e) {
        }

        // 백그라운드 일때 bgm pause
        SoundEffectManager.getInstance().pauseBgm();

    }

    @Override
    protected void onUserLeaveHint() {
        // Marks that the user left with Home or a similar action; onRestart reads and removes this
        // flag to decide whether to rerun startup.
        ResourcesUtil.saveBoolPreference("pk_goto_background", true);
    }

    @Override
    protected void onStart() {
        // Tapjoy session start and stop are paired with onStart and onStop.
        Tapjoy.onActivityStart(this);

        super.onStart();
    }

    @Override
    protected void onStop() {
        Tapjoy.onActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        DebugManager.printLog(TAG, "CHECKING MY LOG :: onResume ");

        // The network check is skipped when the running activity is itself a ConnectCheckActivity.
        if (!ConnectCheckActivity.class.isInstance(this)) {
            Util.checkNetworkStatus(this);
        }

        try {
            AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
        } catch (Exception e) {
        }

        // 미디어가 열린 상태일 때는 BGM을 켜지 않는다.
        if (disableBgmForCamera == true) {
            SoundEffectManager.getInstance().resumeBgm();
        }

        // Reconnects the web socket on every resume, including the first one after onCreate.
        ServiceLocator.getInstance().connectWebSocket();

        if (isPlayMode) {
            // The preference defaults to true when absent. When it is false, MSG_SET_STARSIGN is
            // posted after 2 s and only logs; otherwise a pending dona charge is retried.
            if (!ResourcesUtil.loadBoolPreference("pk_set_starsign", true)) {
                timerHandler.sendEmptyMessageDelayed(MSG_SET_STARSIGN, 2000);
            }else{
                retryDonaCharge();
            }

        }

    }

    /**
     * Writes a line to the billing log, then starts the retry only when BillingUtility reports no
     * billing flow in progress, which keeps two charge flows from overlapping.
     */
    protected void retryDonaCharge() {
        BillingUtility.makeFile("billing / start retry charge dona!");
        if(BillingUtility.isBilling() == false){
            BillingUtility.retryDonaChargeAction(this);
        }
    }

    @Override
    protected void onRestart() {

        // The maintenance check is asynchronous, and its callback posts all UI work to the UI
        // thread. super.onRestart below runs before the result arrives.
        Util.checkMaintenance(this, new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel rt) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // messagehtml is preferred; the plain message is used when messagehtml is
                        // null or empty. If the result data is null, msg stays empty and success
                        // stays false.
                        String msg = "";
                        boolean success = false;
                        MaintenanceM ctt = (MaintenanceM) rt.getResultData();
                        if (ctt != null) {
                            success = ctt.success;
                            msg = ctt.messagehtml;
                            if (msg == null) {
                                msg = ctt.message;
                            } else if ("".equals(msg)) {
                                msg = ctt.message;
                            }
                        }

                        // Stores the latest maintenance state so other code can read it later.
                        ResourcesUtil.saveBoolPreference("pk_now_maintenance", success);

                        // During maintenance, opens MaintenanceActivity with the message, finishes
                        // this activity and sends the system-wide "activity_finish" broadcast.
                        if (success) {
                            Intent intent = new Intent(CocosNativeActivity.this, MaintenanceActivity.class);
                            intent.putExtra("ba_mtnc_msg", msg);
                            Util.addActivityFlagForSingleActivity(intent);
                            startActivity(intent);

                            finish();
                            sendBroadcast(new Intent("activity_finish"));
                        } else {
                            if (!ConnectCheckActivity.class.isInstance(CocosNativeActivity.this)) {
                                Util.checkNetworkStatus(CocosNativeActivity.this);
                            }

                            // A second maintenance check with no listener, so its result is not
                            // handled here.
                            Util.checkMaintenance(CocosNativeActivity.this, null);
                            // Startup is rerun only when onUserLeaveHint set the flag. Removing it
                            // first means one return from the background triggers one startup
                            // sequence.
                            if (ResourcesUtil.isContainPreference("pk_goto_background")
                                    && ResourcesUtil.loadBoolPreference("pk_goto_background")) {
                                ResourcesUtil.removePreference("pk_goto_background");

                                startUpNoAuth();

                            }

                        }
                    }
                });

            }
        });

        super.onRestart();
    }

    /**
     * Runs the unauthenticated startup request on a StartUpThread. On success it stores the
     * result, rebinds the server host, clears Glide's disk cache, runs the version check, and then
     * either forces an update or continues with StartUpAuth when a login id exists.
     */
    private void startUpNoAuth() {

        StartUpThread suNoAuth = new StartUpThread("/rpc/startup/noauth/info");
        suNoAuth.setCompleteListener(new PocketColonyCompleteListener() {

            @Override
            public void onCompleteAction(final JsonResultModel rt) {
                if (rt.success) {
                    StartUpNoAuthM info = (StartUpNoAuthM) rt.getResultData();
                    PocketColonyDirector.getInstance().setStartUpNoAuth(info);
                    // The server host comes from the returned version info as adjusted by the
                    // director, so later requests go to the host the server named.
                    ServiceLocator.getInstance().bindServerHost(
                            PocketColonyDirector.getInstance().modifyConnectUrl(info.versioninfo));
                    Glide.get(CocosNativeActivity.this).clearDiskCache();
                    ServiceLocator.getInstance().doVersionCheck(info.versioninfo);

                    // 강제 업데이트 여부 판별
                    AppInfo appInfo = CommonServiceLocator.getInstance().getAppInfo();
                    // A forced update opens VersionCheckActivity and skips StartUpAuth;
                    // updateUserPointUI below still runs on both paths.
                    if (appInfo.isForceUpdate()) {
                        DebugManager.printLog("client vc : " + appInfo.clientVersionCode + " server vc : " + appInfo.serverMinVersionCode);
                        Intent intent = new Intent(CocosNativeActivity.this, VersionCheckActivity.class);
                        Util.addActivityFlagForSingleActivity(intent);
                        startActivity(intent);
                    } else if (!TextUtils.isEmpty(PocketColonyDirector.getInstance().getLoginid())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                StartUpAuth();
                            }
                        });
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUserPointUI();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Error code 6313 uses popup id 37704, which handlePopupButtons maps
                            // to exitApplication; any other error uses 37688, which has no case
                            // there and goes to the top of dialogStack.
                            if (rt.ecode == 6313) {
                                if (!isFinishing()) {
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog
                                            .makeBundle("", ErrorMessageUtil.makeErrorMessage(rt),
                                                    1,
                                                    37704));
                                }
                            } else {
                                if (!isFinishing()) {
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                            NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(rt),
                                                    1,
                                                    37688));
                                }
                            }
                        }
                    });
                }
            }
        });

        suNoAuth.start();

    }

    /**
     * Authenticated startup: sends deviceToken and stores the auth result and common data. A user
     * with banFlag "A" gets the block notice and nothing more; any other user continues to
     * doRscDownload on the UI thread.
     */
    private void StartUpAuth() {
        StartUpThread suAuth = new StartUpThread("/rpc/startup/auth/info");
        suAuth.addParam("deviceToken", deviceToken);
        suAuth.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel rt) {
                if (rt.success) {
                    StartUpAuthM auth = (StartUpAuthM) rt.getResultData();
                    PocketColonyDirector.getInstance().setStartUpAuth(auth);
                    PocketColonyDirector.getInstance().processCommonData(rt);

                    // banFlag must be non-null here; "A" blocks the user, and the notice uses
                    // popup id 37704, so confirming it leads to exitApplication.
                    if (auth.banFlag.equals("A"))
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                                            getString(R.string.l_notice), getString(R.string.m_notice_block_user),
                                            1, 37704));
                                }
                            }
                        });
                        // Returning here skips the resource download for a blocked user.
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doRscDownload();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",
                                    ErrorMessageUtil.makeErrorMessage(rt), 1,
                                    37688));
                        }
                    });
                }
            }
        });
        suAuth.start();
    }

    /**
     * Sends the close action through LocalBroadcastManager, so it reaches only this app's
     * registered receivers, each of which shuts down as closeAppReceiver does.
     */
    public void exitApplication() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(AppClosingBroadcastReceiver.createAppClosingSenderIntent());
    }

    /**
     * Builds the intent from the base context instead of the activity.
     */
    protected final void startActivity(final Class<?> activity) {
        Intent intent = new Intent(this.getBaseContext(), activity);
        startActivity(intent);
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public void handleButtons(View v) {

    }

    /**
     * Routes a popup button press by popup id. Block and unblock requests call modifyBlock on the
     * positive button, with exData as the target member id. 37704 exits, 37708 shows the download
     * dialog, and 50001 rechecks the download or finishes without animation. Any other id goes to
     * the most recently prepared common dialog.
     */
    protected void handlePopupButtons(View v, int popupItemId, Object exData) {
        switch (popupItemId) {
            case AbstractCommonDialog.POP_REQ_BLOCK_USER:
            case AbstractCommonDialog.POP_REQ_REMOVE_BLOCK: {
                if (v.getId() == R.id.i_btn_positive) {
                    // exData must be an Integer; isBlock is true only for POP_REQ_BLOCK_USER, so
                    // POP_REQ_REMOVE_BLOCK unblocks.
                    modifyBlock((Integer) exData, popupItemId == AbstractCommonDialog.POP_REQ_BLOCK_USER);
                } else {
                    v.getId();
                }
                break;
            }
            case 37704: {
                exitApplication();
                break;
            }
            case 37708: {
                showRscDownloadDiag(true);
                break;
            }
            case 50001: {
                if (v.getId() == R.id.i_btn_positive) {
                    rscDownloader.chkRscDownload(false);
                } else {
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
            }
            default: {
                // With an empty stack the press is ignored.
                if (dialogStack.size() > 0) {
                    dialogStack.peek().handlePopupButtons(v, popupItemId, exData);
                }
                break;
            }

        }

    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    private AbstractCommonDialog.OnCommonDialogListener mCommonDialogListener = new AbstractCommonDialog.OnCommonDialogListener() {

        @Override
        public void onButtonClick(View v, int popupItemId, Object data) {
            handlePopupButtons(v, popupItemId, data);
        }

        @Override
        public void onDialogEvent(DialogEvent event, int dialogType, Object data) {
            handleDialogEvent(event, dialogType, data);
        }

    };

    /**
     * Common dialogs in the order they were prepared. onPrepareDialog pushes and the dismiss
     * listener pops, so the top is the most recent still-shown dialog, which handlePopupButtons
     * uses as a fallback.
     */
    private Stack<AbstractCommonDialog> dialogStack = new Stack<AbstractCommonDialog>();

    /**
     * Closes the download dialog whether or not the download succeeded.
     */
    private RscDownloadUtil.RscDownloadCompleteListener rscDownloadCompleteListener = new RscDownloadUtil.RscDownloadCompleteListener() {
        @Override
        public void finishDownload(boolean isSuccess) {
            showRscDownloadDiag(false);
        }
    };

    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        // dialog stack 사용
        AbstractCommonDialog pocketColonyDialog = AbstractCommonDialog.createDialog(this, id, mCommonDialogListener);
        if (pocketColonyDialog != null) {
            pocketColonyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        // Pops the top dialog on every dismiss. Any exception, such as one from an
                        // empty stack, is swallowed so the dismiss finishes.
                        dialogStack.pop().finalize();
                    } catch (Exception e) {
                    }
                    // onDismissDialog is skipped for the login-bonus result dialog and for a
                    // notification whose userdata is the login-bonus retry id; for any other id it
                    // stops the loading animation.
                    if (id != AbstractCommonDialog.DID_LOGINBONUS_RESULT && (id != AbstractCommonDialog.DID_NOTIFICATION || args.getInt("userdata") != AbstractCommonDialog.DID_LOGINBONUS_RETRY)) {
                        onDismissDialog();
                    }
                }
            });
            return pocketColonyDialog;
        }

        if (id == LOADING_DIALOG) {
            Dialog loadingDlg = new Dialog(this);
            loadingDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDlg.setContentView(R.layout.pop_loading);
            i_img_loading = (ImageView) loadingDlg.findViewById(R.id.i_img_loading);

            // Layouts are designed for a 640 px wide screen. At 1080 px the scale is 1.6875, so
            // the spinner becomes 176 * 1.6875 = 297 px square.
            float popup_global_scale = (PC_Variables.getDisplayMetrics(null).screenWidth) / 640.0f;

            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, i_img_loading, (int)(176f * popup_global_scale), (int)(176f * popup_global_scale));
            i_img_loading.setImageResource(R.drawable.ani_loading);
            i_img_loading.setVisibility(View.VISIBLE);
            // The animation starts as soon as the dialog is built, and onDismissDialog clears it.
            arrowAnimation = (AnimationDrawable) i_img_loading.getDrawable();

            if (arrowAnimation != null) {
                arrowAnimation.start();
            }

            // The user cannot cancel the loading dialog; it closes only through
            // showLoading(false).
            loadingDlg.setCancelable(false);
            return loadingDlg;
        } else if (id == DOWNLOAD_RSC_DIALOG) {
            Dialog rscDownloadDlg = new Dialog(this);
            rscDownloadDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rscDownloadDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            rscDownloadDlg.setContentView(R.layout.pop_rsc_download);
            rscDownloadDlg = fitLayoutRscDownloadDialog(rscDownloadDlg);

            rscDownloadDlg.setCancelable(false);

            // Copies the current window attributes and widens them to match_parent, so the
            // download dialog fills the screen.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(rscDownloadDlg.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rscDownloadDlg.getWindow().setAttributes(layoutParams);

            return rscDownloadDlg;
        } else {
            // Any other id gets the generic notification layout. The switch below wires the
            // buttons, and ids it does not know go to the superclass, which drops the dialog built
            // here.
            final Dialog dlg = new Dialog(CocosNativeActivity.this);

            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dlg.setContentView(R.layout.pop_notification);
            dlg.setCancelable(false);
            final Button btnPositive = ((Button) dlg.findViewById(R.id.i_btn_positive));
            final Button btnNegative = ((Button) dlg.findViewById(R.id.i_btn_negative));
            fitLayoutDialog(dlg);

            switch (id) {
                // Single-button notices: 10000 uses a "confirm" label, while 37704 and 37715 use
                // "ok".
                case 10000:
                case 37704:
                case 37715: {
                    btnPositive.setVisibility(View.GONE);
                    if (id == 10000) {
                        btnNegative.setText(R.string.l_confirm);
                    } else {
                        btnNegative.setText(R.string.l_ok);
                    }

                    btnNegative.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                            // For 37704 and 37715 the user is logged out and IntroActivity is
                            // brought to the front with CLEAR_TOP; exitApplication then runs for
                            // all three ids.
                            if (id == 37704 || id == 37715) {
                                ServiceLocator.getInstance().doLogout();
                                Intent intent = new Intent(CocosNativeActivity.this, IntroActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("ba_act_close", false);
                                startActivity(intent);

                                CocosNativeActivity.this.finish();
                            }
                            exitApplication();

                        }
                    });
                    break;
                }

                case 28770: {
                    btnPositive.setVisibility(View.GONE);
                    btnNegative.setText(R.string.l_confirm);
                    btnNegative.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Confirming restarts the pending dona charge retry before closing.
                            BillingUtility.retryDonaChargeAction(CocosNativeActivity.this);
                            dlg.dismiss();
                        }
                    });
                    break;
                }

                case 28771: {
                    btnPositive.setText(R.string.l_confirm);
                    btnNegative.setText(R.string.l_cancel_2);
                    btnPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The failed purchase comes from this dialog's args under
                            // BILLING_RETRY_FAIL_DATA; cancelling only shows a toast that the
                            // retry will happen at the next launch.
                            Purchase failItem = (Purchase) args.getSerializable(BillingUtility.BILLING_RETRY_FAIL_DATA);
                            BillingUtility.retryDonaCharge(CocosNativeActivity.this, failItem);
                            dlg.dismiss();
                        }
                    });
                    btnNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                            Toast.makeText(CocosNativeActivity.this, R.string.m_retry_dona_charge_when_app_launch, Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                }

                // Plain single-button notices that only close on confirm, using the
                // positive-button background on the negative button.
                case 28772:
                case 28773:
                case 28774:
                case 28775:
                case 28776:
                case 28777: {
                    btnPositive.setVisibility(View.GONE);
                    btnNegative.setText(R.string.l_confirm);
                    btnNegative.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
                    btnNegative.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    });
                    break;
                }
                default:
                    return super.onCreateDialog(id, args);
            }

            return dlg;
        }

    }

    /**
     * Scales the notification text and padding from the 640 px design. At 720 px the scale is
     * 1.125: title 33 px, message and buttons 31 px, message padding 5 px, button bottom padding
     * 13 px.
     */
    private void fitLayoutDialog(final Dialog dlg) {
        int screen_width = PC_Variables.getDisplayMetrics(null).screenWidth;
        double popup_global_scale = screen_width / 640.0f;

        TextView txt_title = (TextView) dlg.findViewById(R.id.i_txt_title);
        txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * popup_global_scale));

        TextView txt_noti_desc = (TextView) dlg.findViewById(R.id.i_txt_noti_desc);
        txt_noti_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * popup_global_scale));
        txt_noti_desc.setPadding(0, (int) (5 * popup_global_scale), 0, (int) (5 * popup_global_scale));

        Button btnNegative = (Button) dlg.findViewById(R.id.i_btn_negative);
        btnNegative.setPadding(0, 0, 0, (int) (12 * popup_global_scale));
        // This looks up the same negative button again by id.
        Button buttonNegative = (Button) dlg.findViewById(R.id.i_btn_negative);
        buttonNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * popup_global_scale));

        Button btnPositive = (Button) dlg.findViewById(R.id.i_btn_positive);
        btnPositive.setPadding(0, 0, 0, (int) (12 * popup_global_scale));
        Button btnPositive2 = (Button) dlg.findViewById(R.id.i_btn_positive);
        btnPositive2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * popup_global_scale));
    }

    /**
     * Sizes the download panel, progress bar, texts and rocket as fractions of the screen width.
     * At 1080 px: panel 1044 x 272, bar 864 x 64, texts 46 px, rocket 81 x 74.
     */
    private Dialog fitLayoutRscDownloadDialog(Dialog rscDownloadDlg) {
        int screenWidth = PC_Variables.getDisplayMetrics(this).screenWidth;

        FrameLayout addDataLayout = (FrameLayout) rscDownloadDlg.findViewById(R.id.i_lay_downloader);
        FrameLayout.LayoutParams addDataLayoutLayoutParams = (FrameLayout.LayoutParams) addDataLayout
                .getLayoutParams();
        addDataLayoutLayoutParams.width = (int) (screenWidth * 0.9672);
        addDataLayoutLayoutParams.height = (int) (screenWidth * 0.2519);

        addDataLayout.setLayoutParams(addDataLayoutLayoutParams);

        BubbleProgressBar2 progress = (BubbleProgressBar2) rscDownloadDlg.findViewById(R.id.i_oth_loading_progress);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progress.getLayoutParams();
        layoutParams.width = (int) (screenWidth * 0.8);
        layoutParams.height = (int) (screenWidth * 0.06);

        progress.setLayoutParams(layoutParams);
        // The bar's drawing width must match its layout width, so both get the same value.
        progress.setBarWidth(layoutParams.width);

        TextView downloadTextView = (TextView) rscDownloadDlg.findViewById(R.id.i_txt_down_message);
        downloadTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenWidth * FONT_RATE * 1.1));

        TextView progressTextView = (TextView) rscDownloadDlg.findViewById(R.id.i_txt_loading_progress);
        progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenWidth * FONT_RATE * 1.1));

        ImageView ivDownRocket = (ImageView) rscDownloadDlg.findViewById(R.id.i_img_rocket);
        FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) ivDownRocket.getLayoutParams();
        par.width = (int)(screenWidth * 0.075);
        par.height = (int)(screenWidth * 0.0688);
        ivDownRocket.setLayoutParams(par);

        return rscDownloadDlg;
    }

    @Override
    protected void onPrepareDialog(final int id, Dialog dialog, Bundle args) {
        DebugManager.printLog(TAG, "CocosNativeActivity // onPrepareDialog :: id = " + id);
        // dialog stack 사용
        if (dialog instanceof AbstractCommonDialog) {
            dialogStack.push((AbstractCommonDialog) dialog);
            ((AbstractCommonDialog) dialog).prepare(args);
        } else if (id == LOADING_DIALOG) {
            synchronized (this) {
                loadingDialog = dialog;
            }
            String msg = args.getString("msg");
            // A message that is null, empty or up to 3 characters shows the default loading text,
            // so "abc" gives the default and "abcd" is shown as is.
            if (msg == null || msg.isEmpty() || msg.length() <= 3)
                ((TextView) dialog.findViewById(R.id.i_txt_message)).setText(R.string.m_common_now_loading);
            else
                ((TextView) dialog.findViewById(R.id.i_txt_message)).setText(msg);
            return;

        } else if (id == DOWNLOAD_RSC_DIALOG) {
            // Each show resets progress to 0 of 100 and rebinds the downloader to this dialog's
            // views, because showRscDownloadDiag(false) only dismisses, and a reused dialog would
            // otherwise keep the old progress.
            synchronized (this) {
                rscDownloadDiag = dialog;
                BubbleProgressBar2 progress = (BubbleProgressBar2) dialog.findViewById(R.id.i_oth_loading_progress);
                progress.setMax(100);
                progress.setProgress(0);

                TextView progressTxtView = (TextView) dialog.findViewById(R.id.i_txt_loading_progress);
                progressTxtView.setText(getString(R.string.f_loading_progress, 0f));

                View progLayout = dialog.findViewById(R.id.i_lay_rscdownload);

                rscDownloader.setProgressView(progress, progressTxtView, progLayout, null);

                // 다운로드를 잡아주자
                timerHandler.sendEmptyMessageDelayed(MSG_DOWNLOAD_START, 500);
            }
            return;
        }

        // These ids are the notification dialogs wired in onCreateDialog; their text is filled
        // from the "title" and "message" args on each show.
        if (id == 10000 || id == 37704 || id == 37715
                || id == 28770 || id == 28771
                || id == 28772 || id == 28773
                || id == 28774
                || id == 28775 || id == 28776
                || id == 28777) {
            ((TextView) dialog.findViewById(R.id.i_txt_title)).setText(args.getString("title"));
            ((TextView) dialog.findViewById(R.id.i_txt_noti_desc)).setText(args.getString("message"));
        } else {
            super.onPrepareDialog(id, dialog, args);
        }
    }

    /**
     * rscDownloader must be non-null, so this is called only after doRscDownload has obtained it.
     */
    protected void registerRscDownloadCompleteListener() {
        rscDownloader.setAvatarLayerStateListener(rscDownloadCompleteListener);
    }
    @Override
    public void showLoading(boolean show, String msg) {
        DebugManager.printLog(TAG, " CocosNativeActivity :: Show -- " + ((show) ? "true" : "false") + " // message == " + msg);
        if (show) {
            if (loadingDialog != null) {
                if (msg == null || msg.isEmpty() || msg.length() <= 3)
                    ((TextView) loadingDialog.findViewById(R.id.i_txt_message)).setText(R.string.m_common_now_loading);
                else
                    ((TextView) loadingDialog.findViewById(R.id.i_txt_message)).setText(msg);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("msg", msg);
                // showDialog is skipped while finishing, since the window may already be going
                // away.
                if (!isFinishing()) {
                    showDialog(LOADING_DIALOG, bundle);
                }
            }
        } else {
            // The check and the clear run under the same lock as the assignment in
            // onPrepareDialog.
            synchronized (this) {
                DebugManager.printLog(TAG, " showLoading is false");
                if (loadingDialog != null) {
                    removeDialog(LOADING_DIALOG);
                    loadingDialog = null;
                }
            }
        }
    }

    /**
     * Showing goes through onPrepareDialog, which starts the download. Hiding uses dismissDialog,
     * which keeps the cached instance, so the next show reuses it.
     */
    public void showRscDownloadDiag(boolean show) {
        if (show) {
            if (!isFinishing()) {
                showDialog(DOWNLOAD_RSC_DIALOG);
            }
        } else {
            synchronized (this) {
                if (rscDownloadDiag != null) {
                    dismissDialog(DOWNLOAD_RSC_DIALOG);
                    rscDownloadDiag = null;
                }
            }
        }
    }

    /**
     * Does nothing unless the no-auth startup data exists and says need_download. Otherwise it
     * claims the shared downloader for this activity, sets it to foreground mode, registers the
     * completion listener and checks what to download.
     */
    private void doRscDownload() {
        StartUpNoAuthM startUpNoAuthM = PocketColonyDirector.getInstance().getStartUpNoAuth();
        if (startUpNoAuthM != null) {
            if (startUpNoAuthM.need_download) {
                rscDownloader = RscDownloadUtil.getOwnership(this);
                rscDownloader.setContext(this);
                rscDownloader.setForeground();

                registerRscDownloadCompleteListener();
                rscDownloader.chkRscDownload(false);
            }
        }
    }

    /**
     * Created with the no-argument Handler while the activity is constructed, so messages are
     * handled on the main thread's looper.
     */
    private Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_START:
                    rscDownloader.startDownload();
                    break;
                case MSG_SET_STARSIGN:
                    DebugManager.printLog("msg.what MSG_SET_STARSIGN called");
                    break;
            }
        }
    };

    /**
     * Loads an asset image into the view, which must be an ImageView. Disk caching is off and the
     * memory cache is skipped, so each call decodes the file again. Does nothing while the
     * activity is finishing.
     */
    public void setBackgroundAssetFilename(View view, String fileName) {
        if (isFinishing()) {
            DebugManager.printLog("Glide Error", "activity was destroyed");
            return;
        }
        String path = "assets://" + fileName;
        Glide.with(this).load(path)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                .into((ImageView) view);
    }

    /**
     * True while the loading dialog is shown, because showLoading(false) nulls the reference.
     */
    public boolean isShowLoading() {
        return loadingDialog != null;
    }

    /**
     * This and the following IAbsoluteActivity methods are no-ops in this class.
     */
    @Override
    public void loadToMoveToRoom(int roomId, String value) {

    }

    @Override
    public void loadToMoveToRoomWithPlanetData(int roomId, String planetData) {

    }

    @Override
    public void loadToMoveToPlanet(int planetId, String value) {

    }

    @Override
    public void loadToMoveToPlanetRandom() {

    }

    @Override
    public void loadToMoveToPlanetGalaxy(int style, String key) {

    }

    @Override
    public void checkCommonMessage() {

    }

    @Override
    public void updateUserPointUI() {
    }

    /**
     * Stops and drops the spinner animation. It is called from the common dialog dismiss listener,
     * and onCreateDialog starts a new animation the next time the loading dialog is built.
     */
    @Override
    public void onDismissDialog() {
        if (arrowAnimation != null) {
            arrowAnimation.stop();
            arrowAnimation = null;
        }
    }

    public void createdSurface() {
    }

    /**
     * The pending profile dialog's id and arguments, overwritten by each profile fetch just before
     * the native thumbnail download starts.
     */
    public int dialogId = 0;
    public Bundle dialogDatas = null;

    @Override
    public void fetchAndOpenProfileDialog(final int targetMID, final boolean visitPlanet) {
        DebugManager.printLog(TAG, "CHECKING MY LOG :: fetchAndOpenProfileDialog inside Parameters (2)");
        this.fetchAndOpenProfileDialog(targetMID, visitPlanet, false);
    }

    /**
     * Fetches the target's profile, stores it and the colonian id set in the director, then
     * fetches card info before opening the dialog. On failure it hides the loading dialog and
     * shows a load-failure notice.
     */
    public void fetchAndOpenProfileDialog(final int targetMID, final boolean visitPlanet, final boolean fromRanking, final String which) {
        DebugManager.printLog("ProfileDialog", "CHECKING MY LOG :: fetchAndOpenProfileDialog inside Parameters (3)");
        PocketColonyDirector.getInstance().fetchRoomUserProfileData(targetMID, new PocketColonyListener(this, false) {
            @Override
            public void onComplete(JsonResultModel jrm, final Object resultData) {
                DebugManager.printLog("ProfileDialog", "CHECKING MY LOG :: fetchAndOpenProfileDialog in onComplete()");
                if (jrm.isSuccess()) {

                    final ProfileM u = (ProfileM) resultData;
                    PocketColonyDirector.getInstance().setColonianSet(new ProfileDialog.UserColonianIdSet(targetMID));

                    PocketColonyDirector.getInstance().setProfileModel(u);
                    fetchProfileDialogCardBookInfo(targetMID, u, visitPlanet, fromRanking, which);

                } else {

                    showLoading(false, "");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing())
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                        NotificationDialog.makeBundle(
                                                getString(R.string.l_loading_data_fail),
                                                getString(R.string.m_load_profile_fail)));
                        }
                    });

                }
            }
        });
        // The loading dialog is shown after the request is queued; the completion path hides it.
        showLoading(true, getString(R.string.m_loading_profile));
    }

    public void fetchAndOpenProfileDialog(final int targetMID, final boolean visitPlanet, final boolean fromHistory) {
        this.fetchAndOpenProfileDialog(targetMID, visitPlanet, fromHistory, "");
    }

    //프로필 카드 정보 받기.
    public void fetchProfileDialogCardBookInfo(final int targetMID, final ProfileM u, final boolean visitPlanet, final boolean fromHistory, final String which) {
        // Hides the loading dialog, then copies gainNowYn and newCardYn into the profile only when
        // the card request succeeded. The dialog data is built either way, and the native
        // thumbnail download is started with the profile serialized to a string.
        UserInfoThread.cardNotice(targetMID, new PocketColonyListener(this, false) {
            @Override
            public void onComplete(JsonResultModel rt, Object resultData) {

                showLoading(false, "");

                if (rt.success) {
                    DebugManager.printLog("ProfileDialog", " Success is okay");
                    ProfileM cardInfo = (ProfileM) resultData;
                    u.gainNowYn = cardInfo.gainNowYn;
                    u.newCardYn = cardInfo.newCardYn;
                }

                dialogDatas = new Bundle();
                dialogDatas.putSerializable("profile", u);
                dialogDatas.putBoolean("toRoom", visitPlanet);
                dialogDatas.putInt("userdata", AbstractCommonDialog.DID_PROFILE);
                dialogDatas.putBoolean("fromLayer", fromHistory);
                dialogDatas.putString("fromWhere", which);
                dialogDatas.putSerializable("userdata2", new ProfileDialog.UserColonianIdSet(targetMID));
                dialogId = AbstractCommonDialog.DID_PROFILE;
                JNIInterface.nDownloadTreeThumb(ColonyInterfaceDef.ALI_SET_ID.SET_PROFILE_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(u));
            }
        });

    }

    /**
     * Defaults isHistory to false, and the next overload defaults needPingPong to false.
     */
    public void fetchAndOpenProfileDialogAvatar(final int targetMID, final boolean visitPlanet, final boolean fromRanking, final boolean otherplanet) {
        fetchAndOpenProfileDialogAvatar(targetMID, visitPlanet, fromRanking, otherplanet, false);
    }

    public void fetchAndOpenProfileDialogAvatar(final int targetMID, final boolean visitPlanet, final boolean fromRanking, final boolean otherplanet, final boolean isHistory) {
        fetchAndOpenProfileDialogAvatar(targetMID, visitPlanet, fromRanking, otherplanet, isHistory, false);
    }
    /**
     * Like the full avatar variant, but without card info or history/pingpong flags, and with
     * "hidecamera" set to true.
     */
    public void fetchAndOpenProfileDialogAvatarHideCamera(final int targetMID, final boolean visitPlanet, final boolean fromRanking, final boolean otherplanet) {
        PocketColonyDirector.getInstance().fetchRoomUserProfileData(targetMID, new PocketColonyListener(this, false) {

            @Override
            public void onComplete(JsonResultModel jrm, Object resultData) {
                showLoading(false, "");
                if (jrm.isSuccess()) {

                    final ProfileM u = (ProfileM) resultData;

                    PocketColonyDirector.getInstance().setColonianSet(new ProfileDialog.UserColonianIdSet(targetMID));
                    PocketColonyDirector.getInstance().setProfileModel(u);

                    dialogDatas = new Bundle();
                    dialogDatas.putSerializable("profile", u);
                    dialogDatas.putBoolean("toRoom", visitPlanet);
                    dialogDatas.putBoolean("myPlanet", fromRanking);
                    dialogDatas.putInt("userdata", AbstractCommonDialog.DID_PROFILE);
                    dialogDatas.putBoolean("fromLayer", false);
                    dialogDatas.putBoolean("hideside", otherplanet);
                    dialogDatas.putBoolean("hidecamera", true);
                    dialogDatas.putSerializable("userdata2", new ProfileDialog.UserColonianIdSet(targetMID));
                    dialogId = AbstractCommonDialog.DID_PROFILE;
                    JNIInterface.nDownloadTreeThumb(ColonyInterfaceDef.ALI_SET_ID.SET_PROFILE_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(u));

                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing())
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog
                                        .makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_load_profile_fail)));
                        }
                    });
                }
            }
        });
        showLoading(true, getString(R.string.m_loading_profile));
    }

    /**
     * Fetches the profile, stores it in the director and fills dialogDatas with the avatar-view
     * flags: "myPlanet" takes fromRanking and "hideside" takes otherplanet. It then starts the
     * native thumbnail download; on failure it shows a load-failure notice.
     */
    public void fetchAndOpenProfileDialogAvatar(final int targetMID, final boolean visitPlanet, final boolean fromRanking,
            final boolean otherplanet, final boolean isHistory, final boolean needPingPong) {
        PocketColonyDirector.getInstance().fetchRoomUserProfileData(targetMID, new PocketColonyListener(this, false) {

            @Override
            public void onComplete(JsonResultModel jrm, Object resultData) {
                showLoading(false, "");
                if (jrm.isSuccess()) {

                    final ProfileM u = (ProfileM) resultData;

                    PocketColonyDirector.getInstance().setColonianSet(new ProfileDialog.UserColonianIdSet(targetMID));
                    PocketColonyDirector.getInstance().setProfileModel(u);

                    dialogDatas = new Bundle();
                    dialogDatas.putSerializable("profile", u);
                    dialogDatas.putBoolean("toRoom", visitPlanet);
                    dialogDatas.putBoolean("myPlanet", fromRanking);
                    dialogDatas.putInt("userdata", AbstractCommonDialog.DID_PROFILE);
                    dialogDatas.putBoolean("fromLayer", false);
                    dialogDatas.putBoolean("hideside", otherplanet);
                    dialogDatas.putSerializable("userdata2", new ProfileDialog.UserColonianIdSet(targetMID));
                    dialogDatas.putBoolean("history", isHistory);
                    dialogDatas.putBoolean("pingpong", needPingPong); //프로필 창에서 핑퐁이 필요하면 설정 필요

                    dialogId = AbstractCommonDialog.DID_PROFILE;
                    JNIInterface.nDownloadTreeThumb(ColonyInterfaceDef.ALI_SET_ID.SET_PROFILE_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(u));

                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing())
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog
                                        .makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_load_profile_fail)));
                        }
                    });
                }
            }
        });
        showLoading(true, getString(R.string.m_loading_profile));
    }

    /**
     * Shows a loading text chosen by direction, then calls BlockThread to block or unblock
     * targetMID. The callback hides the loading dialog and shows a notification whose text and
     * popup id depend on isBlock.
     */
    private void modifyBlock(final int targetMID, final boolean isBlock) {


      PocketColonyListener listener = new PocketColonyListener(this, false) {
          @Override
          protected void onComplete(JsonResultModel jrm, Object resultData) {
             runOnUiThread(new Runnable() {
                @Override
                public void run() {
                   showLoading(false, "");
                   String nickname = "";
                   // The nickname comes from the stored profile model, or from the room-user
                   // profile when no profile model is stored.
                   if (PocketColonyDirector.getInstance().getProfileModel() != null) {
                      nickname = PocketColonyDirector.getInstance().getProfileModel().nickname;
                   } else {
                      nickname = PocketColonyDirector.getInstance().getRoomUserProfile().nickname;
                   }
                   String title = "";
                   String message = "";
                   int id = 0;
                   if (isBlock) {
                      title = getString(R.string.l_want_to_block_user);
                      message = getString(R.string.m_user_blocked_own_planet, nickname);
                      id = AbstractCommonDialog.POP_REQ_BLOCK_MODIFY_CONFIRMED_AVATAR;
                   } else {
                      title = getString(R.string.l_remove_block);
                      message = getString(R.string.m_block_removed, nickname);
                      id = AbstractCommonDialog.POP_REQ_UNBLOCK_MODIFY_CONFIRMED;
                   }

                   Bundle bundle = NotificationDialog.makeBundle(title, message, 1, id);
                   if (!isFinishing()) {
                      showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
                   }
                }
             });

          }
       };
       if (isBlock) {
           showLoading(true, getString(R.string.m_friend_blocking));
           BlockThread.doBlock(targetMID, listener);
       } else {
           showLoading(true, getString(R.string.m_friend_removing_block));
           BlockThread.unBlock(targetMID, listener);
       }

    }




    /**
     * No-op in this class; mCommonDialogListener forwards dialog events here.
     */
    protected void handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent event, int dialogType, Object data) {

    }

    /**
     * No-op in this class.
     */
    @Override
    public void onDismissCommonDialog() {

    }


}
