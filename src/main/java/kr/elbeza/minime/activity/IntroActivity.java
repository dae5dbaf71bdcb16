/*
 * Runs the app's intro screen. onCreate requests the Firebase instance token in the background,
 * resets the shared registration info and calls goRegistration, which opens the avatar screen and
 * finishes this activity. Button clicks and popup results route to registration, a Facebook-id
 * existence check, or a chained login: loginWithOpenId, then doElbezaLogin, then StartUpAuth, then
 * LoadingActivity. Each request reports back on a worker thread, so dialogs are posted with
 * runOnUiThread. Shared state is deviceToken, written by the Firebase callback and read by
 * StartUpAuth, plus registinfo, read by the popup handler and StartUpAuth.
 */
package kr.elbeza.minime.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Arrays;
import java.util.List;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.sub.ConnectCheckActivity;
import kr.elbeza.minime.activity.sub.LogoutActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.ReqHeaderCompleteListener;
import kr.elbeza.minime.common.util.BaseThread;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.receiver.AppClosingBroadcastReceiver;
import kr.elbeza.minime.service.facebook.FacebookM;
import kr.elbeza.minime.service.facebook.FacebookThread;
import kr.elbeza.minime.service.startup.StartUpAuthM;
import kr.elbeza.minime.service.startup.StartUpThread;
import kr.elbeza.minime.service.user.LoginM;
import kr.elbeza.minime.service.user.UserThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.SoundEffectManager;

/**
 * <pre>
 * 인트로 액티비티
 * </pre>
 *
 */
public class IntroActivity extends BigBackgroundActivity implements View.OnClickListener {

    private String TAG = IntroActivity.class.getSimpleName();

    /**
     * The key is prefixed with the canonical class name, so its value is
     * kr.elbeza.minime.activity.IntroActivity.PREF_KEY_FROM_INTRO.
     */
    public final static String PREF_KEY_FROM_INTRO = IntroActivity.class.getCanonicalName() + ".PREF_KEY_FROM_INTRO";

    public static final String BUNDLE_PARAM_IS_RETURN_FROM_OTHER_PAGE = "bundle_param_return_from_other_page";
    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an IntroActivity already in the task and close
     * the activities above it, instead of stacking a new copy. The extra marks that the user is
     * returning from another page.
     */
    public static Intent buildBackIntent(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(BUNDLE_PARAM_IS_RETURN_FROM_OTHER_PAGE, true);
        return intent;
    }

    /**
     * Stays null until the Firebase success callback runs, and StartUpAuth sends whatever value it
     * holds when its request is built.
     */
    private String deviceToken;
    private int SING_IN_TYPE = 0;
    private String FBSvrToken = null;
    private PocketColonyDirector.Registration registinfo;
    //페이스 북 연동
    private FacebookM.FacebookAuthModel isFBExist = null;
    private FacebookM.FacebookAuthModel isIDExist = null;
    private static final List<String> PERMISSIONS = Arrays.asList("basic_info", "email", "read_friendlists", "user_friends");

    /**
     * Dialog data ids: handlePopupButtons matches the id a notification dialog was created with to
     * decide what its buttons do.
     */
    public final static int CONNECT_FB_BY_FBID = 2;
    public final static int HAD_FB_CONFIRM_FB_LOGIN = 3;
    public final static int CONFIRM_FB_LOGIN = 4;
    public final static int SIGN_IN_FB = 5;
    public final static int SIGN_IN_FB_RELOAD = 6;

    private AppClosingBroadcastReceiver mAppClosingBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_act_intro);

        // Exceptions from the orientation request are swallowed, so onCreate always goes on to the
        // token request and registration.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e){}

        //파이어베이스 푸시 설정
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        deviceToken = instanceIdResult.getToken();
                    }
                });

        // The registration info is reset before goRegistration so the avatar screen starts from a
        // clean state. The no-Facebook button repeats these same two calls.
        PocketColonyDirector.getInstance().initializeRegistrationInfo();
        goRegistration();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, so the background music restarts after returning from another
        // screen as well as on first display.
        SoundEffectManager.getInstance().playBgm(1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppClosingBroadcastReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        // The click sound plays before dispatch, including for view ids that match no case.
        SoundEffectManager.getInstance().playSoundEffects(0);

        switch (v.getId()) {
            case R.id.i_btn_fb_regist:
            	SING_IN_TYPE = SIGN_IN_FB;
                break;
            case R.id.i_btn_no_fb_regist:
                PocketColonyDirector.getInstance().initializeRegistrationInfo();
                goRegistration();
                break;
            case R.id.i_btn_login_exist:
            	loginExistAccount();
                break;
            case R.id.i_btn_titlebar_r:
            	goInquiry();
            	break;
        }

    }

    @Override
    protected void handlePopupButtons(View v, int dataId, Object dataObj) {

        // Ids other than the three handled here fall through to the base class. Inside a handled
        // id, a button other than positive or negative does nothing.
        if ( dataId == CONNECT_FB_BY_FBID ) {
            if ( v.getId() == R.id.i_btn_positive ) {
                // Logs in with the lid stored in registinfo, using Facebook as the id source.
                loginWithOpenId(registinfo.lid);
            }
        } else if ( dataId == CONFIRM_FB_LOGIN ) {
            if ( v.getId() == R.id.i_btn_positive ) {
            	SING_IN_TYPE = SIGN_IN_FB;
            } else if ( v.getId() == R.id.i_btn_negative ) {
                // Declining the Facebook login prompt checks whether the Facebook id already has
                // an account before deciding to register.
                checkFbExist();
            }
        } else if ( dataId == HAD_FB_CONFIRM_FB_LOGIN ) {
            if ( v.getId() == R.id.i_btn_positive ) {
                SING_IN_TYPE = SIGN_IN_FB_RELOAD;
            } else if ( v.getId() == R.id.i_btn_negative ) {
                PocketColonyDirector.getInstance().initializeRegistrationInfo();
                goRegistration();
            }
        } else {
            super.handlePopupButtons(v, dataId, dataObj);
        }
    }

	private void checkFbExist() {
    	
        FacebookThread tread = new FacebookThread("/rpc/usr/checkFacebookIdExistNoAuth");
        tread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(JsonResultModel pResultModel) {
                // On success the result is kept in isFBExist. Only an existflag of exactly "Y"
                // shows the already-registered dialog. A null model, a null or empty flag, or any
                // other value goes straight to registration.
                if ( pResultModel.success ) {
                	isFBExist = (FacebookM.FacebookAuthModel) pResultModel.getResultData();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if( isFBExist != null && isFBExist.existflag != null && isFBExist.existflag.length() > 0 ) {
                                if ( isFBExist.existflag.equals("Y") ) {
                                    // The dialog is tagged HAD_FB_CONFIRM_FB_LOGIN, so its
                                    // positive button sets SING_IN_TYPE to SIGN_IN_FB_RELOAD and
                                    // its negative button resets registration info and registers.
                                    Bundle config = NotificationDialog.makeBundle(getString(R.string.l_ready_login),
                                            getString(R.string.m_ready_login), 2, HAD_FB_CONFIRM_FB_LOGIN);
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, config);
                                } else {
                                    goRegistration();
                                }
                            } else {
                                goRegistration();
                            }
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",ErrorMessageUtil.makeErrorMessage(pResultModel)));
                        }
                    });
                }
                // Runs on the callback thread after either branch has queued its UI work, so the
                // loading indicator is hidden whatever the outcome.
                showLoading(false, null);
            }
        });
        tread.start();
        showLoading(true, "");
    }

    /**
     * Kept as fields so several callbacks can post the same runnables with runOnUiThread.
     */
    private Runnable hideLoading = new Runnable() {
        @Override
        public void run() {
            showLoading(false, "");
        }
    };

    
    private Runnable serverReqFail = new Runnable() {
    	@Override
    	public void run() {
    		// The isFinishing check skips the dialog when the activity is already closing by the
    		// time the posted runnable runs.
    		if ( !isFinishing() )
    			showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_network_error), getString(R.string.m_server_request_fail), 1));
    	}
    };

    
    private void loginWithOpenId( final String in_lid ) {
        final String fid = in_lid;
        // The stored Facebook id is set to "-1" before the request and replaced with the real id
        // only on success, so a failed login leaves "-1" behind.
        ResourcesUtil.saveStringPreference("fb_id", "-1");

        
        UserThread tread = null;
        tread = new UserThread("/rpc/usr/login");

        tread.addParam("loginid", fid);
        // FBSvrToken is sent as the password, paired with idsrc "FB" marking the id source.
        tread.addParam("pw", FBSvrToken);
        tread.addParam("idsrc", "FB");
        tread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(JsonResultModel pResultModel) {
                // On success this records the id source and Facebook id, stores the returned mid
                // in the director, and continues the chain with doElbezaLogin. The loading
                // indicator stays up.
                if (pResultModel.success) {
                    LoginM data = (LoginM) pResultModel.getResultData();
                    ResourcesUtil.saveStringPreference("pk_id_source", "FB");
                    ResourcesUtil.saveStringPreference("fb_id", fid);
                    PocketColonyDirector.getInstance().setMyMid(data.mid);
                    doElbezaLogin();
                } else {
                    showLoading(false, "");
                    // A network error code shows the shared network-failure dialog. Any other
                    // failure shows the message built from the result model.
                    if(pResultModel.getEcode() == BaseThread.ECODE_NETWORK){
                        runOnUiThread(serverReqFail);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ( !isFinishing() )
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",ErrorMessageUtil.makeErrorMessage(pResultModel)));
                            }
                        });
                    }
                }
            }
        });
        tread.start();
        showLoading(true, "");
    }

    
    private void doElbezaLogin() {

        final CommonServiceLocator currentSvcLocator = CommonServiceLocator.getInstance();
        currentSvcLocator.doElbezaAutoLogin(new ReqHeaderCompleteListener() {
            @Override
            public void onCompleteReqHeader(JsonResultModel resultModel) {
                // On success the header's user key is stored before doSuccessLogin and
                // StartUpAuth, so later requests can use it.
                if (resultModel.isSuccess()) {

                    PocketColonyDirector.getInstance().setMyUserKey(resultModel.getHeader().getUserkey());

                    currentSvcLocator.doSuccessLogin();

                    StartUpAuth();

                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showLoading(false, "");
                            // Error codes from 6001 to 6099, and 6301, send the user to
                            // LogoutActivity in a new task. Every other code opens
                            // ConnectCheckActivity with close_yn false. For example, ecode 6050
                            // logs out, while 6100 or 6300 goes to the connection check. Both
                            // paths finish this activity.
                            if ( (resultModel.ecode > 6000 && resultModel.ecode < 6100)
                            || resultModel.ecode == 6301) {
                                Intent intent = new Intent(IntroActivity.this, LogoutActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(IntroActivity.this, ConnectCheckActivity.class);
                        		intent.putExtra("close_yn", false);
                        		startActivity(intent);
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }
    

    /**
     * StartUp - Auth 발생관련부분.
     */
    private void StartUpAuth() {

        StartUpThread tread;
        tread = new StartUpThread("/rpc/startup/auth/info");
        // Carries the Firebase token captured in onCreate, which is null if that callback has not
        // completed.
        tread.addParam("deviceToken", deviceToken);

        tread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(JsonResultModel resultModel) {
                if (resultModel.success) {
                    StartUpAuthM data = (StartUpAuthM) resultModel.getResultData();
                    // Order matters: the startup auth data is stored, then the startup bundle is
                    // built from this activity's intent and the tutorial flag, then common data is
                    // processed. The bundle must exist before it is read below.
                    PocketColonyDirector.getInstance().setStartUpAuth(data);
                    PocketColonyDirector.getInstance().makeStartupBundle(getIntent(), getBaseContext(), data.istutorialfinish);
                    PocketColonyDirector.getInstance().processCommonData(resultModel);

                    // A banFlag of "A" only shows the blocked-user notice. No navigation follows,
                    // and the activity stays open.
                    if(data.banFlag.equals("A")) {
                        runOnUiThread(new Runnable() {
                            
                            public void run() {
                                if ( !isFinishing() )
                                    showDialog(37704,
                                            NotificationDialog.makeBundle(getString(R.string.l_notice),
                                                    getString(R.string.m_notice_block_user)));

                            }
                        });
                    } else {
                        // When linkFB is set, the loading screen opens only if the package name
                        // differs from "kr.elbeza.minime". Under that exact package this branch
                        // does nothing further.
                        if ( registinfo.linkFB ) {
                            if ( !getApplicationContext().getPackageName().equals("kr.elbeza.minime")) {
                                showLoading(false, "");
                                goLoadingActivity();
                            }
                        } else {

                            // Same steps as goLoadingActivity: the startup bundle gets
                            // "ba_userkey" set to the member's mid before LoadingActivity starts.
                            final Intent intent = new Intent(IntroActivity.this, LoadingActivity.class);

                            Bundle bundle = PocketColonyDirector.getInstance().getStartupBundle();
                            bundle.putInt("ba_userkey", PocketColonyDirector.getInstance().getMyMid());
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // Hiding the loading view is posted to the UI thread because this
                            // callback runs elsewhere. finish and clearing the new-registration
                            // flag follow on the callback thread.
                            runOnUiThread(hideLoading);
                            finish();
                            PocketColonyDirector.getInstance().setIsNewRegistUser(false);

                        }
                    }
                } else {
                    // A failed startup request hides the loading view and then shows the
                    // server-request failure dialog, both posted in that order.
                    runOnUiThread(hideLoading);
                    runOnUiThread(serverReqFail);
                }
            }
        });
        tread.start();
    }

    
    /**
     * Because onCreate calls this, the intro screen closes right after it is created unless the
     * activity is already finishing.
     */
    public void goRegistration() {
        showLoading(false, "");
        Intent intent = new Intent(IntroActivity.this, AvatarActivity.class);
        // The screen id tells AvatarActivity to open on colonist selection.
        intent.putExtra("ba_screen_id", PC_Variables.ScreenId.SELECT_COLONIAN);
        startActivity(intent);


        // A normal (not local) broadcast with action "activity_finish" goes out before this
        // activity finishes, so other registered receivers can close their screens.
        IntroActivity.this.sendBroadcast(new Intent("activity_finish"));
        IntroActivity.this.finish();
    }

    
    /**
     * Used when linkFB is set and the package name differs: it hands the startup bundle and mid to
     * LoadingActivity, then finishes and clears the new-registration flag.
     */
    private void goLoadingActivity() {
        final Intent intent = new Intent(IntroActivity.this, LoadingActivity.class);
        Bundle bundle = PocketColonyDirector.getInstance().getStartupBundle();
        bundle.putInt("ba_userkey", PocketColonyDirector.getInstance().getMyMid());
        intent.putExtras(bundle);
        startActivity(intent);
        runOnUiThread(hideLoading);

        finish();
        PocketColonyDirector.getInstance().setIsNewRegistUser(false);
    }

    
    public void goInquiry()
    {
    	// The bundle names the dialog type under "userdata" and sets fromLogin true, so the
    	// mail-info dialog knows it was opened from the login screen.
    	Bundle bundle = new Bundle();
        bundle.putInt("userdata", AbstractCommonDialog.DID_MAIL_INFO);
        bundle.putBoolean("fromLogin", true);

        if ( !isFinishing() )
        	showDialog(AbstractCommonDialog.DID_MAIL_INFO, bundle);

    }

    
    public void loginExistAccount() {
    }
}
