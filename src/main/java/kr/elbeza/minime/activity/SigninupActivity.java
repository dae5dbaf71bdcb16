/*
 * Runs the login screen and the nickname-registration screen, picking one from the ba_loading_type
 * extra read in onCreate. In login mode, an email and password, a Facebook token or a Google OAuth
 * token is sent to /rpc/usr/login on a UserThread. Every successful login then runs doElbezaLogin,
 * then StartUpAuth, and for Facebook-linked users a friend-list upload; it normally ends in
 * LoadingActivity. In registration mode the server checks the nickname and an optional invite
 * code, and each check that passes sets a bit in validationStatus while holding a lock on the
 * activity. Server callbacks mostly hand UI work back with runOnUiThread, and the shared
 * PocketColonyDirector.registInfo carries user details between the steps.
 */
package kr.elbeza.minime.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.list.SettingFBAccountHandler;
import kr.elbeza.minime.activity.sub.ConnectCheckActivity;
import kr.elbeza.minime.activity.sub.LogoutActivity;
import kr.elbeza.minime.activity.sub.LostPasswordActivity;
import kr.elbeza.minime.activity.widget.FacebookLogin;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.ReqHeaderCompleteListener;
import kr.elbeza.minime.common.util.BaseThread;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.common.util.CommonUtil;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.receiver.AppClosingBroadcastReceiver;
import kr.elbeza.minime.service.facebook.FacebookM;
import kr.elbeza.minime.service.facebook.FacebookThread;
import kr.elbeza.minime.service.startup.StartUpAuthM;
import kr.elbeza.minime.service.startup.StartUpThread;
import kr.elbeza.minime.service.user.LoginM;
import kr.elbeza.minime.service.user.UserThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.GoogleAccountController;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.StringUtil;
import kr.elbeza.minime.utility.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******************************************************
 * 회원가입 화면
 ******************************************************/
public class SigninupActivity extends BigBackgroundActivity {

	private final static String TAG = SigninupActivity.class.getName();

	private AppClosingBroadcastReceiver mAppClosingBroadcastReceiver;
	private Button okBtn;

	private Button titleRbtn; // right button in title

	private EditText editTxtView_Top;
	private EditText editTxtView_Btm;
	private Button facebookAccountBtn;
	private Button googleAccountBtn;
	private LinearLayout llFormBG;
	/**
	 * Read from the ba_loading_type extra in onCreate before _init runs. If the extra is absent it
	 * stays 0, which matches neither SIGNIN nor SIGNUP, so neither switch in _init or onResume
	 * does anything.
	 */
	private int loadingType; // 10000: signin, 10001: signup

	/**
	 * Ratio of screen width to a 640-unit design width, set in onCreate before any layout is
	 * scaled. For example, a 1080-pixel-wide screen gives 1.6875, so the 122-unit title bar
	 * becomes (int)205.875 = 205 pixels.
	 */
	private float SC_FACTOR = 0.0f;

	public final static int SIGNIN = 10000;
	public final static int SIGNUP = 10001;
	/**
	 * Access token string from the last Facebook login. doLogin copies it into registinfo, and
	 * loginWithOpenId sends it as the pw parameter.
	 */
	private String FBSvrToken = null;
	/**
	 * Result of /rpc/usr/checkLoginIdExistNoAuth. Its existflag "Y" decides whether the Facebook
	 * login goes on.
	 */
	private FacebookM.FacebookAuthModel isIDExist = null;
	/**
	 * Rebuilt by doFetchingFBFriendList on each friends response, and sent whole by
	 * updateFriendsList.
	 */
	private List<SettingFBAccountHandler.FriendInfoHolder> fbfriendslist = new ArrayList<SettingFBAccountHandler.FriendInfoHolder>();

	private static final int FONT_SIZE = 26;
	/**
	 * Bits OR-ed into validationStatus as each registration check passes. Nickname is 1,
	 * invitation is 2 and policy agreement is 4.
	 */
	private static final int VALID_NICKNAME_COMPLETE = 0x00000001;
	private static final int VALID_INVITATION_COMPLETE = 0x00000002;
	private static final int AGREE_POLICY_COMPLETE = 0x00000004;
	private int validationStatus; // validation flag (nickname, invitation, policy agree)

	private PocketColonyDirector.Registration registinfo;
	/**
	 * Mask that validationStatus is compared with in checkAndContinue. It starts at 1|2 = 3 and
	 * becomes 7 once a valid invite code adds AGREE_POLICY_COMPLETE.
	 */
	private int completeStatus = VALID_NICKNAME_COMPLETE | VALID_INVITATION_COMPLETE;

	/**
	 * Written to CommonServiceLocator when the user taps agree in policy dialog 37694.
	 */
	private int policyVer;

	/**
	 * Created on the first Google button click and reused after that. onActivityResult reads and
	 * writes its accountName.
	 */
	private GoogleAccountController googleAccountController;

	private FacebookLogin facebookLogin;

	private static final int LOGIN_PASSWD_MIN_LEN = 4;
	private static final int LOGIN_PASSWD_MAX_LEN = 16;

	/**
	 * Shared by both login-mode rejections: an empty or malformed email, and a password outside 4
	 * to 16 characters after trimming.
	 */
	private Runnable showLoginError = new Runnable() {
        @Override
        public void run() {
            if (!SigninupActivity.this.isFinishing()) {
                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_title_signin), getString(R.string.m_invalid_loginid_passwd),1));
            }
        }
    };

	private Runnable nicknameInvalid = new Runnable() {
        @Override
        public void run() {
            if (!SigninupActivity.this.isFinishing()) {
                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_username), getString(R.string.m_invalid_nickname),1, 37692));
            }
        }
    };

	/**
	 * Filled asynchronously by the Firebase instance-id listener set up in onCreate. StartUpAuth
	 * sends whatever value it holds at that moment.
	 */
	private String deviceToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be inflated before _fitLayout and _init look up views by id.
		setContentView(R.layout.scr_act_signinup);
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		} catch (Exception e) {}

		mAppClosingBroadcastReceiver = new AppClosingBroadcastReceiver(SigninupActivity.this);
			
		// Computed before _fitLayout and _init, because both scale every size by this factor.
		SC_FACTOR = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0f;

		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
			@Override
			public void onSuccess(InstanceIdResult instanceIdResult) {
				deviceToken = instanceIdResult.getToken();
			}
		});

		_fitLayout();
		
		setBackgroundAssetFilename(findViewById(R.id.i_lay_background), PC_ItemFolderPolicy.getImagePathLoginWithFileName("bg_toroku_ip5"));

		// loadingType and registinfo must be set before _init, which branches on the mode and
		// pre-fills the signup nickname from registinfo.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			loadingType = bundle.getInt("ba_loading_type");
		}

		registinfo = PocketColonyDirector.getInstance().registInfo;
				
		_init();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppClosingBroadcastReceiver.ACTION_APP_CLOSE);

		// The receiver is registered only for ACTION_APP_CLOSE on the local broadcast manager, and
		// onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mAppClosingBroadcastReceiver, intentFilter);

		// Init Facebook
		facebookLogin = new FacebookLogin();
		// The Facebook button's click listener reads facebookLogin only when clicked, so creating
		// it after _init still works.
		facebookLogin.init();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppClosingBroadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		switch (loadingType) {
		case SIGNIN:
			if ((editTxtView_Top.getText().length() > 0)
					&& (editTxtView_Btm.getText().length() > 3)) {
				okBtn.setEnabled(true);
			} else {
				okBtn.setEnabled(false);
			}
			break;
		case SIGNUP:
			if (editTxtView_Top.getText().length() > 0) {
				okBtn.setEnabled(true);
			} else {
				okBtn.setEnabled(false);
			}
			break;
		}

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
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		// Passing null means buttonClickSound plays no sound for the hardware back key.
		onBack(null);
	}

	/**
	 * facebookLogin sees every result first, so the Facebook SDK can process its own request
	 * codes. After that only the Google-related codes are handled here; any other code also goes
	 * to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (facebookLogin != null) {
			facebookLogin.onActivityResult(requestCode, resultCode, data);
		}

		
		// Result of the account picker. On success the chosen account name comes back under
		// AccountManager.KEY_ACCOUNT_NAME, and a token fetch starts for it. Cancelling hides the
		// loading indicator shown by the Google button.
		if (requestCode == 37757) {
			if (resultCode == RESULT_OK) {
				googleAccountController.accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				DebugManager.printLog(TAG, "---------- accountName = " + googleAccountController.accountName + " ---------");
				new GetGoogleToken(SigninupActivity.this, googleAccountController.accountName).execute();
			} else {
				showLoading(false, "");
			}
		} else if (requestCode == 37758 && resultCode == RESULT_OK) {
			new GetGoogleToken(SigninupActivity.this, googleAccountController.accountName).execute();
		} else if (requestCode == 37758 && resultCode == RESULT_CANCELED) {
			DebugManager.printLog(TAG, "--------------- USER_RECOVERABLE_AUTH -------------");
			showLoading(false, "");
		} else if (requestCode == 37760) {
			showLoading(false, "");
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

		DebugManager
				.printLog("onActivityResult... returned from login screen... requestCode? "
						+ requestCode + ", resultCode? " + resultCode);

	}
	
	
	/**
	 * Handles button taps in the common popups, keyed by the dialog's userdata id. Agree in policy
	 * dialog 37694 sets the policy bit and stores policyVer. In the mail dialog, any button other
	 * than cancel opens a mail intent built from that button's label. Any button in 37704, the
	 * blocked-user notice, exits the application.
	 */
	@Override
	protected void handlePopupButtons(View viewClicked, int id, Object userdata) {
		
		if(id == 37694){
			if (viewClicked.getId() == R.id.i_btn_positive) {
				
				// The lock is the one the validation callbacks use, so bit updates and checks from
				// different threads do not interleave.
				synchronized (this) {
					validationStatus |= AGREE_POLICY_COMPLETE;
					checkAndContinue();
				}
				
				CommonServiceLocator commlocator = CommonServiceLocator.getInstance();
				commlocator.setPolicyVersion(policyVer);
				return;
			}
		}else if(id == AbstractCommonDialog.DID_MAIL_INFO){
			if (viewClicked.getId() != R.id.l_cancel) {
				Intent intent = Util.getLoginInquiryMailIntent(((Button) viewClicked).getText().toString());
				startActivity(intent);
				return;
			}
		}else if(id == 37704){
			exitApplication();
			return;
		} else if (id == 37760) {
			showLoading(false, "");
		}
	}
	
	/**
	 * Scales the title bar, its two buttons, the form box and the social-login buttons from
	 * 640-unit design sizes. Later _init calls may reset the form box and button margins for the
	 * chosen mode.
	 */
	private void _fitLayout() {

		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_sign_titlebar), (int) (122.0f * SC_FACTOR));

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_titlebar_l), (int)(18 * SC_FACTOR),(int)(10 * SC_FACTOR),(int)(70 * SC_FACTOR),(int)(74 * SC_FACTOR));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_titlebar_r), (int)(554 * SC_FACTOR),(int)(10 * SC_FACTOR),(int)(70 * SC_FACTOR),(int)(78 * SC_FACTOR));

		llFormBG = (LinearLayout) findViewById(R.id.i_lay_signbox_lnr);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, llFormBG, -100000, (int)(30 * SC_FACTOR), -100000, -100000, (int)(586 * SC_FACTOR), (int)(600 * SC_FACTOR));
		llFormBG.setPadding((int)(63 * SC_FACTOR), (int)(35 * SC_FACTOR), (int)(63 * SC_FACTOR), (int)(35 * SC_FACTOR));

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_fblogin), -100000,(int) (15 * SC_FACTOR),(int)(392 * SC_FACTOR),(int)(105 * SC_FACTOR));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_google_account),	0,(int)(10 * SC_FACTOR),(int)(422 * SC_FACTOR),(int)(82 * SC_FACTOR));
	}
	
	/**
	 * Configures the shared form for one of the two modes. SIGNIN uses the top field for the email
	 * and the bottom field as a masked password, and shows the Facebook and Google buttons. SIGNUP
	 * uses the top field for the nickname, hides the invite-code row and both social buttons, and
	 * adds the tips.
	 */
	private void _init() {

		titleRbtn = (Button) findViewById(R.id.i_btn_titlebar_r);
		TextView editTxtLbl_Top = (TextView) findViewById(R.id.i_txt_top);
		editTxtView_Top = (EditText) findViewById(R.id.i_edt_top);
		TextView editTxtLbl_Btm = (TextView) findViewById(R.id.i_txt_btm);
		TextView editTxtLblTip_01 = (TextView) findViewById(R.id.i_txt_cmt_top_01);
		TextView editTxtLblTip_02 = (TextView) findViewById(R.id.i_txt_cmt_top_02);
		ImageView imgTip = (ImageView) findViewById(R.id.i_img_cmt_tip);
		editTxtView_Btm = (EditText) findViewById(R.id.i_edt_btm);
		facebookAccountBtn = (Button) findViewById(R.id.i_btn_fblogin);
		googleAccountBtn = (Button) findViewById(R.id.i_btn_google_account);
		okBtn = (Button) findViewById(R.id.i_btn_ok);
		ImageView imgViewTitle = (ImageView) findViewById(R.id.i_img_title);

		InputFilter inputFilterSingleLine = StringUtil.getTextViewLineFeedDisableFilter();

		// 회원가입 구문 처리

		if(loadingType == SIGNIN){
			LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,facebookAccountBtn,-100000,(int)(6 * SC_FACTOR),-100000,-100000);

			facebookAccountBtn.setVisibility(View.VISIBLE);
			// The Facebook login button is prepared only when this button is clicked. The callback
			// continues to doLogin only when it receives a new, non-null access token.
			facebookAccountBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					facebookLogin.setUpLoginButton(SigninupActivity.this, new FacebookLogin.FacebookLoginCallback() {
						@Override
						public void onLoginStateChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
							if (newAccessToken != null) {
								doLogin(newAccessToken);
							}
						}
					});
				}
			});
		}else{
			facebookAccountBtn.setVisibility(View.GONE);
		}

		switch (loadingType) {
		case SIGNIN:
			
			llFormBG.setBackgroundResource(R.drawable.bgi_login_box);
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, llFormBG, -100000, (int)(25 * SC_FACTOR), -100000, -100000,(int)(586 * SC_FACTOR), (int)(764 * SC_FACTOR));
			
			imgViewTitle.setImageResource(R.drawable.title_login);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, imgViewTitle, -100000, (int)(10 * SC_FACTOR), (int)(284 * SC_FACTOR), (int)(62 * SC_FACTOR));

			editTxtLblTip_01.setVisibility(View.GONE);
			editTxtLblTip_02.setVisibility(View.GONE);
			imgTip.setVisibility(View.GONE);
			editTxtLbl_Top.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (FONT_SIZE * SC_FACTOR));
			editTxtLbl_Top.setTextColor(0xffba6363);
			editTxtLbl_Top.setText(R.string.l_signin_tag_mail);
			LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, editTxtLbl_Top, -100000,(int)(53 * SC_FACTOR), -100000, -100000);

			editTxtView_Top.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (FONT_SIZE * SC_FACTOR));
			editTxtView_Top.setTextColor(0xff000000);
			editTxtView_Top.setPadding((int) (20 * SC_FACTOR), 0,
					(int) (20 * SC_FACTOR), 0);
			editTxtView_Top.setHint(R.string.l_signin_hint_mail);

			editTxtLbl_Btm.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (FONT_SIZE * SC_FACTOR));
			editTxtLbl_Btm.setTextColor(0xffba6363);
			editTxtLbl_Btm.setText(R.string.l_signin_tag_passwd);
			LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, editTxtLbl_Btm, -100000, (int)(7*SC_FACTOR));

			editTxtView_Btm.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (FONT_SIZE * SC_FACTOR));
			editTxtView_Btm.setTextColor(0xff000000);
			editTxtView_Btm.setPadding((int) (20 * SC_FACTOR), 0,
					(int) (20 * SC_FACTOR), 0);
			editTxtView_Btm.setHint(R.string.l_signin_hint_passwd);

			editTxtView_Btm.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editTxtView_Btm
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());

			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, editTxtView_Top,-100000, (int) (5 * SC_FACTOR), (int) (460 * SC_FACTOR), (int) (70 * SC_FACTOR));
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, editTxtView_Btm,	-100000, (int) (5 * SC_FACTOR), (int) (460 * SC_FACTOR), (int) (70 * SC_FACTOR));
			
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, okBtn,
					-100000, (int)(20 * SC_FACTOR),(int)(384 * SC_FACTOR),(int)(104 * SC_FACTOR));

			editTxtView_Top.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					// A password length greater than 3 matches LOGIN_PASSWD_MIN_LEN of 4, so the
					// button enables only at the shortest password the click handler accepts.
					if ((editTxtView_Top.getText().length() > 0)
							&& (editTxtView_Btm.getText().length() > 3)) {
						okBtn.setEnabled(true);
					} else {
						okBtn.setEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}

			});

			editTxtView_Btm.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {

					if ((editTxtView_Top.getText().length() > 0)
							&& (editTxtView_Btm.getText().length() > 3)) {
						okBtn.setEnabled(true);
					} else {
						okBtn.setEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			okBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonClickSound(v);
					
					String loginId = editTxtView_Top.getText().toString().trim();
					String passwd = editTxtView_Btm.getText().toString().trim();
					
					if (!CommonUtil.isEmptyString(loginId) && StringUtil.isEmailValidator(loginId)) {
						if (CommonUtil.isEmptyString(passwd) || passwd.length() < LOGIN_PASSWD_MIN_LEN || passwd.length() > LOGIN_PASSWD_MAX_LEN) {
							runOnUiThread(showLoginError);
							return;
						}
						doElbezaAccrountLogin(loginId,passwd);
						
					}else{
						runOnUiThread(showLoginError);
						return;
					}
					
				}
			});
			
			// The email field refuses line feeds and is capped by StringUtil's length check at
			// 100. The password field is capped at LOGIN_PASSWD_MAX_LEN characters.
			editTxtView_Top.setFilters(new InputFilter[] { inputFilterSingleLine, StringUtil.getTextViewCheckLengthFilter(this, 100) });
			InputFilter[] filterArray = new InputFilter[1];
	        filterArray[0] = new InputFilter.LengthFilter(LOGIN_PASSWD_MAX_LEN);
			editTxtView_Btm.setFilters(filterArray);
			
			googleAccountBtn.setVisibility(View.VISIBLE);
			LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, googleAccountBtn, -100000, (int)(82 * SC_FACTOR), -100000,-100000);
			googleAccountBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buttonClickSound(v);
					
					// The loading indicator stays on until onActivityResult, GetGoogleToken or a
					// login callback turns it off.
					if(googleAccountController == null){
						googleAccountController = new GoogleAccountController(SigninupActivity.this);
					}
		            showLoading(true, "");
					googleAccountController.checkStatus();
				}
			});
			break;
		case SIGNUP:
			imgViewTitle.setImageResource(R.drawable.title_regist_user);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, imgViewTitle, -100000, (int)(10 * SC_FACTOR), (int)(298 * SC_FACTOR), (int)(62 * SC_FACTOR));

			titleRbtn.setVisibility(View.GONE);
			titleRbtn.setEnabled(false);

			editTxtLbl_Top.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (28 * SC_FACTOR + 1));
			editTxtLbl_Top.setTextColor(0xffBA6363);
			editTxtLbl_Top.setText(R.string.l_signup_tag_nickname);
			editTxtLbl_Top.setGravity(android.view.Gravity.CENTER);

			editTxtView_Top.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (FONT_SIZE * SC_FACTOR));

			editTxtView_Top.setTextColor(0xff000000);
			editTxtView_Top.setPadding((int) (20 * SC_FACTOR), 0,
					(int) (20 * SC_FACTOR), 0);
			
			// Pre-fills a nickname left in the shared registration info, for example the Facebook
			// name stored by doLogin.
			if (registinfo != null && registinfo.nickname != null)
				editTxtView_Top.setText(registinfo.nickname);

			editTxtView_Top.setHint(R.string.l_signup_hint_nickname);

			editTxtLblTip_01.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (23 * SC_FACTOR));
			editTxtLblTip_01.setTextColor(0xffD7918F);
			editTxtLblTip_01.setText(R.string.l_signup_hint_nickname_cmt_01);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, imgTip, -100000,-100000, (int)( 28*SC_FACTOR), (int)(28*SC_FACTOR));			

			LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, editTxtLbl_Btm, -100000, (int)(40 * SC_FACTOR));

			editTxtLblTip_02.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (23 * SC_FACTOR));			
			editTxtLblTip_02.setText(R.string.l_signup_hint_nickname_cmt_02);
			
			editTxtLbl_Btm.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (24 * SC_FACTOR));			
			editTxtLbl_Btm.setTextColor(0xffBA6363);			
			editTxtLbl_Btm.setText(R.string.l_signup_tag_invitecode);			
			editTxtLbl_Btm.setGravity(android.view.Gravity.CENTER);
			LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, editTxtLbl_Btm, -100000, (int)(30 * SC_FACTOR));

			editTxtView_Btm.setTextSize(TypedValue.COMPLEX_UNIT_PX,	
					(int) (FONT_SIZE * SC_FACTOR));			
			editTxtView_Btm.setTextColor(0xff000000);			
			editTxtView_Btm.setPadding((int) (20 * SC_FACTOR), 0,
					(int) (20 * SC_FACTOR), 0);
			editTxtView_Btm.setHint(R.string.l_signup_hint_invitecode);

			editTxtLbl_Btm.setVisibility(View.GONE);
			editTxtView_Btm.setVisibility(View.GONE);
			
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, editTxtView_Top, -100000, (int)(10 * SC_FACTOR), (int)(460 * SC_FACTOR), (int)(70 * SC_FACTOR));
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, editTxtView_Btm, -100000, (int)(10 * SC_FACTOR), (int)(460 * SC_FACTOR), (int)(70 * SC_FACTOR));
			
			okBtn.setBackgroundResource(R.drawable.btn_signup_ok_x);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, okBtn, -100000, (int)(30 * SC_FACTOR), (int)(384 * SC_FACTOR), (int)(104 * SC_FACTOR));

			editTxtView_Top.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					if ((editTxtView_Top.getText().length() > 0)) {
						okBtn.setEnabled(true);
					} else {

						okBtn.setEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}

			});

			okBtn.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					buttonClickSound(v);
					
					// Only spaces are trimmed from the nickname, while the invite code is fully
					// trimmed.
					if( (editTxtView_Top != null) && (editTxtView_Top.getText() != null)){
						registinfo.nickname = StringUtil.trimOnlySpace(editTxtView_Top.getText().toString());
					} else {
						registinfo.nickname = "";
					}
					
					registinfo.invitecode = editTxtView_Btm.getText().toString().trim();

					// Both checks can run at once. If the invite code is empty, the invitation bit
					// is set straight away under the lock, because the invite row is hidden in
					// this mode and the user cannot type into it.
					if (!CommonUtil.isEmptyString(registinfo.nickname)) {
						runOnUiThread(showLoading);
						validationUserNickname(registinfo.nickname);
						
						if (!CommonUtil.isEmptyString(registinfo.invitecode)) {
							validationInvitaionCode(registinfo.invitecode);
						}else{
							synchronized (SigninupActivity.this) {
								validationStatus |= VALID_INVITATION_COMPLETE;
								checkAndContinue();
							}
						}						
						
					} else {
						// An empty nickname never reaches the server. It shows the nickname notice
						// and clears any loading indicator.
						runOnUiThread(nicknameInvalid);
						runOnUiThread(hideLoading);						
					}
				}
			});

			InputFilter[] inputFilterTxtSign_Top = new InputFilter[2];
			inputFilterTxtSign_Top[0] = inputFilterSingleLine;
			// Nickname input is single-line and limited by StringUtil.LimitLengthFilter to 16. The
			// hidden invite field is limited by StringUtil's length check at 15.
			inputFilterTxtSign_Top[1] = new StringUtil.LimitLengthFilter(16, editTxtView_Top, getBaseContext());
			editTxtView_Top.setFilters(inputFilterTxtSign_Top);

			InputFilter[] inputFilterTxtSign_Btm = new InputFilter[2];
			inputFilterTxtSign_Btm[0] = inputFilterSingleLine;
			inputFilterTxtSign_Btm[1] = StringUtil.getTextViewCheckLengthFilter(this, 15);
			editTxtView_Btm.setFilters(inputFilterTxtSign_Btm);

			googleAccountBtn.setVisibility(View.GONE);
			break;
		}
	}

	private Runnable showLoading = new Runnable() {
		@Override
		public void run() {
			showLoading(true, "");
		}
	};
	
	private Runnable hideLoading = new Runnable() {
		@Override
		public void run() {
			showLoading(false, "");
		}
	};

	/**
	 * Clears the invite-code field after the server rejects the code, so a stale code is not sent
	 * again.
	 */
	private Runnable initInviteCode = new Runnable() {
		
		@Override
		public void run() {
			editTxtView_Btm.setText("");
		}
	};
	
	/**
	 * Posts the nickname to /rpc/usr/validname on a UserThread. Success sets
	 * VALID_NICKNAME_COMPLETE under the activity lock. On failure, error code 6205 shows dialog
	 * 37691, whose OK button exits the application through onCreateDialog. Any other error shows
	 * an ordinary notification with a single OK button.
	 */
	private void validationUserNickname(final String nickname) {

		UserThread thread = new UserThread("/rpc/usr/validname");

		thread.addParam("nickname", nickname);

		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(JsonResultModel model) {
				final JsonResultModel resultModel = model;
				
				runOnUiThread(hideLoading);

				if (resultModel.success) {

					synchronized (SigninupActivity.this) {
						validationStatus |= VALID_NICKNAME_COMPLETE;
						checkAndContinue();
					}
				} else {

					runOnUiThread(new Runnable() {
						@Override
				    	public void run() {
					
							if(resultModel.ecode == 6205){
			                    if (!isFinishing()){
			                        showDialog(37691, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(resultModel)));
			                    }
							}else{
			                    if (!isFinishing()){
			                        Bundle args = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(resultModel));		                            
		                            args.putStringArray("buttonNames", new String[] { getString(R.string.l_ok) });
		                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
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
	 * Posts the invite code to /rpc/usr/validinvitation. When it is accepted, policy agreement
	 * becomes required: the bundled agreement.txt JSON is parsed, and its "version" is compared
	 * with the stored policy version.
	 */
	private void validationInvitaionCode(final String invitationCode) {

		UserThread thread = new UserThread("/rpc/usr/validinvitation");

		thread.addParam("invitationcode", invitationCode);

		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(JsonResultModel model) {
				final JsonResultModel resultModel = model;

				runOnUiThread(hideLoading);

				if (resultModel.success) {
					
					String policyJson = ResourcesUtil.getMessageFromFile("agreement.txt");
					DebugManager.printLog(TAG, policyJson);
					Map<String, Object> jsonmodel = null;

					try {
						jsonmodel = JsonUtil.parseJson(policyJson);
						
					} catch (Exception e) {
					}

					DebugManager.printObject(jsonmodel, "policy : ");

					synchronized (SigninupActivity.this) {
						completeStatus |= AGREE_POLICY_COMPLETE;
						validationStatus |= VALID_INVITATION_COMPLETE;
					}
					
					// 여기서 정책을 비교하여 업데이트가 필요하면 약관 업데이트 처리를 한다.
					
					CommonServiceLocator commlocator = CommonServiceLocator.getInstance();
					DebugManager.printLog(TAG, commlocator.getPolicyVersion()+"");
					

					// The parsed "version" must be an Integer for this cast. For example, a file
					// version of 3 against a stored 2 shows the non-cancelable agreement dialog
					// 37694, and its agree button sets the bit in handlePopupButtons. A stored 3
					// sets the bit here without asking.
					if (((int) jsonmodel.get("version")) > commlocator.getPolicyVersion()) {

						final String text = (String)jsonmodel.get("text");
						Runnable runPolicy = new Runnable() {
							@Override
							public void run() {
								Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_policy), text, 2, 37694);
								bundle.putStringArray("buttonNames", new String[] { getString(R.string.l_disagree), getString(R.string.l_agree) });
								bundle.putBoolean("msg_align_left", true);
			                    if (!isFinishing()){
			                        showDialog(AbstractCommonDialog.DID_NOTI_VALID_NO_CANCELABLE, bundle);
			                    }
							}
						};
						runOnUiThread(runPolicy);
					
					} else {

						synchronized (SigninupActivity.this) {
							validationStatus |= AGREE_POLICY_COMPLETE;
							checkAndContinue();
						}
					}

				} else {

					runOnUiThread(initInviteCode);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
				            if (!isFinishing()){
				                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(resultModel)));
				            }
						}
					});
				}
			}
		});

		thread.start();
	}

	/**
	 * Logs the required mask beside the collected mask so they can be compared. For example, "7 ?=
	 * 3" means the policy bit is still outstanding.
	 */
	private void checkAndContinue() {
		DebugManager.printLog(TAG, "checkAndContinue? " + completeStatus
				+ " ?= " + validationStatus);
	}

	/**
	 * A null view, as passed by onBackPressed, skips the sound. Any exception from the sound
	 * manager is swallowed so a click still proceeds.
	 */
	private void buttonClickSound(View v){
		if(v != null){
			try {
				SoundEffectManager.getInstance().playSoundEffects(0);
			}catch(Exception e){
				;
			}
		}
	}

	public void onBack(View v) { // xml 연결

		buttonClickSound(v);

		// Leaving login mode returns to the intro screen. Leaving signup mode goes to
		// AvatarActivity with the SELECT_COLONIAN screen id. Either way this activity finishes.
		if(loadingType == SIGNIN){
			Intent intent = IntroActivity.buildBackIntent(this);
			startActivity(intent);
		}else{
			/* 회원가입창에서 나갈 경우 타이틀창으로 넘어가게 한다. */
			Intent intentCharSel = new Intent(this,AvatarActivity.class);
			intentCharSel.putExtra("ba_screen_id",PC_Variables.ScreenId.SELECT_COLONIAN );
			startActivity(intentCharSel);
		}
		finish(); // 현재 확인 창을 종료~.
	}

	/* show the email to contact with us */
	public void goInquiry(View view) { // 메킬 보내기 위함입니다.

		// The mail dialog is shown on the UI thread with userdata DID_MAIL_INFO and fromLogin set.
		// handlePopupButtons receives its button taps.
		buttonClickSound(view);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Bundle bundle = new Bundle();
				bundle.putInt("userdata", AbstractCommonDialog.DID_MAIL_INFO);
				bundle.putBoolean("fromLogin", true);
	            if (!isFinishing()){
	                showDialog(AbstractCommonDialog.DID_MAIL_INFO, bundle); // common dialog handling 방식임~!!!
	            }
			}
		});
	}

	/* the layout's lost password button: the reissue screen returns here */
	public void goLostPassword(View view) {
		buttonClickSound(view);
		startActivity(new Intent(this, LostPasswordActivity.class));
	}

		// facebook

		private void doLogin(AccessToken accessToken) {
			// Keeps the token for the later server login. It then asks the Graph API "me" endpoint
			// for id, name and email, using the SDK's current access token.
			if (accessToken == null) {
				return;
			}

			FBSvrToken = accessToken.getToken();

			GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

				@Override
				public void onCompleted(JSONObject object, GraphResponse response) {

					// An error is only reported in a dialog. If the JSON object still arrives, the
					// flow carries on.
					handleResponse(response);

					if (object != null && response != null) {
						// The shared registration info is re-read and marked as Facebook-linked.
						// StartUpAuth later uses linkFB to decide whether to upload friends.
						registinfo = PocketColonyDirector.getInstance().registInfo;

						registinfo.linkFB = true;
						registinfo.lid = object.optString("id");
						registinfo.email = object.optString("email");
						registinfo.nickname = object.optString("name");
						registinfo.FBSvrToken = FBSvrToken;
						registinfo.fbname = object.optString("name");

						// lid가 FB계정으로 등록 여부 체크
						checkIDExist();
					}
				}
			});
			Bundle bundle = new Bundle();

			bundle.putString("fields", "id,name,email");
			graphRequest.setParameters(bundle);
			graphRequest.executeAsync();
		}

		/**
		 * react response
		 */
		private void handleResponse(GraphResponse response) {
			// Shows the Graph API error message on the UI thread, without a guard for a finishing
			// activity.
			FacebookRequestError error = response.getError();
			if (error != null) {
				final String result = error.getErrorMessage();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",result));
					}
				});
			}
		}

		/**
		 * Asks /rpc/usr/checkLoginIdExistNoAuth whether the Facebook id is registered. An
		 * existflag of exactly "Y" continues to loginWithOpenId. Any other value, or a null model,
		 * shows a notice and logs out of Facebook so the next attempt starts fresh. A failed
		 * request only shows the server error.
		 */
		private void checkIDExist() {
			

			FacebookThread thread = new FacebookThread("/rpc/usr/checkLoginIdExistNoAuth");

			thread.addParam("loginid", registinfo.lid);

			thread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(JsonResultModel model) {

					final JsonResultModel resultModel = model;

					if (resultModel.success) {
						isIDExist = (FacebookM.FacebookAuthModel) resultModel.getResultData();

						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showLoading(false, null);
								if (isIDExist != null && isIDExist.existflag != null && isIDExist.existflag.length() > 0 && isIDExist.existflag.equals("Y")) {
									DebugManager.printLog("debug03", "  isIDExist.existflag : Y is exist");
									// FB로 로그인
									loginWithOpenId(registinfo.lid);

								} else {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_ready_login),
											getString(R.string.f_check_user_info_nofb),
											1));
									logoutFacebook();
								}
							}
						});

					} else {

						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {

								showLoading(false, null);
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(resultModel)));
							}
						});
					}
				}
			});

			thread.start();
			// The indicator is turned on after the thread starts. Both branches of the callback
			// turn it off on the UI thread.
			showLoading(true, "");

		}

		public void logoutFacebook() {		
			if (facebookLogin != null) {
				facebookLogin.getLoginManager().logOut();
			}

		}

		/**
		 * Opens AvatarActivity for colonian selection, broadcasts "activity_finish" and finishes
		 * this screen.
		 */
		public void goRegistration() {
			showLoading(false, "");
			Intent intent = new Intent(this, AvatarActivity.class);
			intent.putExtra("ba_screen_id", PC_Variables.ScreenId.SELECT_COLONIAN);
			startActivity(intent);
			sendBroadcast(new Intent("activity_finish"));
			finish();
		}

		private void loginWithOpenId(final String fbUserId) {
			DebugManager.printLog("debug03", "Login id :" + fbUserId);
			// The "-1" marker makes doFetchingFBFriendList do nothing until this login succeeds
			// and stores the real id.
			ResourcesUtil.saveStringPreference("fb_id", "-1"); // just for doFetchingFBFriendList
			
			UserThread thread = new UserThread("/rpc/usr/login");

			thread.addParam("loginid", fbUserId);
			// For Facebook logins the Facebook access token goes in the pw parameter, and idsrc
			// "FB" tells the server which kind of credential it is.
			thread.addParam("pw", FBSvrToken);
			thread.addParam("idsrc", "FB");

			thread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(JsonResultModel model) {

					final JsonResultModel resultModel = model;

					if (resultModel.success) {

						LoginM loginM = (LoginM) resultModel.getResultData();

						ResourcesUtil.saveStringPreference("pk_id_source", "FB");
						ResourcesUtil.saveStringPreference("fb_id", fbUserId); // just for doFetchingFBFriendList
						PocketColonyDirector.getInstance().setMyMid(loginM.mid);
						
						doElbezaLogin();

					} else {
						showLoading(false, "");
						// A network failure shows the generic server-request dialog instead of the
						// server's own error message.
						if(resultModel.getEcode() == BaseThread.ECODE_NETWORK){
							runOnUiThread(serverReqFail);
							return;
						}
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
					            if (!isFinishing()){
					                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(resultModel)));
					            }
							}
						});
					}
				}
			});

			thread.start();
			showLoading(true, "");
		}
		
		/**
		 * Shared by all three login paths when the error code equals BaseThread.ECODE_NETWORK.
		 */
		private Runnable serverReqFail = new Runnable() {
			@Override
			public void run() {
	            if (!isFinishing()){
	                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_network_error), getString(R.string.m_server_request_fail), 1)); // common dialog handling 방식임~!!!
	            }
			}
		};
		
		/**
		 * Email/password account login with idsrc "PC". On success it continues with
		 * doElbezaLogin.
		 */
		private void doElbezaAccrountLogin(final String loginId, final String passwd) {
			DebugManager.printLog(TAG, "Login id :" + loginId);
			UserThread thread = new UserThread("/rpc/usr/login");

			thread.addParam("loginid", loginId);
			thread.addParam("pw", passwd);
			thread.addParam("idsrc", "PC");

			thread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(JsonResultModel model) {

					final JsonResultModel resultModel = model;

					if (resultModel.success) {

						LoginM loginM = (LoginM) resultModel.getResultData();

						ResourcesUtil.saveStringPreference("pk_id_source", "PC");						
						PocketColonyDirector.getInstance().setMyMid(loginM.mid);
						
						doElbezaLogin();

					} else {
						// The indicator turned on after thread.start is cleared on the UI thread
						// before any dialog.
						runOnUiThread(hideLoading);
						
						if(resultModel.getEcode() == BaseThread.ECODE_NETWORK){
							runOnUiThread(serverReqFail);
							return;
						}
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!isFinishing()){
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(resultModel)));
								}
							}
						});
					}
				}
			});

			thread.start();
			showLoading(true, "");
		}

		/* 구글로그인 id */
		private void doOpenIdAccountLogin(final String loginId, final String sessionToken, final String id_source) {
			// GetGoogleToken calls this with the account email, the OAuth token and id source
			// "GL". The id source is saved as pk_id_source, the same key the "PC" and "FB" paths
			// write.
			UserThread thread = new UserThread("/rpc/usr/login");

			thread.addParam("loginid", loginId);
			thread.addParam("pw", sessionToken);
			thread.addParam("idsrc", id_source);

			thread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(JsonResultModel model) {

					final JsonResultModel resultModel = model;

					if (resultModel.success) {

						LoginM loginM = (LoginM) resultModel.getResultData();
						
						ResourcesUtil.saveStringPreference("pk_id_source", id_source);						
						PocketColonyDirector.getInstance().setMyMid(loginM.mid);
						doElbezaLogin();

					} else {
						showLoading(false, "");						
						if(resultModel.getEcode() == BaseThread.ECODE_NETWORK){
							runOnUiThread(serverReqFail);
							return;
						}
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!isFinishing()){
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(resultModel)));
								}
							}
						});
					}
				}
			});

			thread.start();
			showLoading(true, "");
		}

		/**
		 * Runs after the session login succeeds. It fetches startup data and then routes the user:
		 * blocked users (banFlag "A") get dialog 37704, which exits the app. Facebook-linked users
		 * fetch friends first, but only under the kr.elbeza.minime package. Everyone else goes
		 * straight to LoadingActivity.
		 */
		private void StartUpAuth() {

			StartUpThread thread = new StartUpThread("/rpc/startup/auth/info");
			// deviceToken comes from the Firebase listener set in onCreate.
			thread.addParam("deviceToken",deviceToken);
			thread.setCompleteListener(new PocketColonyCompleteListener() {

				@Override
				public void onCompleteAction(JsonResultModel model) {

					if (model.success) {
						StartUpAuthM authModel = (StartUpAuthM) model.getResultData();
						// The startup bundle built here is later read by goLoadingActivity and the
						// non-Facebook branch below, so these calls must run before any
						// navigation.
						PocketColonyDirector.getInstance().setStartUpAuth(authModel);
						PocketColonyDirector.getInstance().makeStartupBundle(getIntent(),	getBaseContext(), authModel.istutorialfinish);

						PocketColonyDirector.getInstance().processCommonData(model);
						
						if (authModel.banFlag.equals("A")) {

							runOnUiThread(new Runnable() {
								@Override
								public void run() {							

				                    if (!isFinishing()){
										showDialog(37704, NotificationDialog.makeBundle(getString(R.string.l_notice),getString(R.string.m_notice_block_user)));
				                    }
								}
							});

						} else {

							if (registinfo.linkFB == true) {
								// Only under the package name kr.elbeza.minime is the friend list
								// uploaded. Any other package name skips straight to
								// LoadingActivity.
								if (getApplicationContext().getPackageName().equals("kr.elbeza.minime")) {
									doFetchingFBFriendList();
								} else {
									showLoading(false, "");

									goLoadingActivity();
								}
							} else { // not linked fb

								// 로딩 화면으로 넘김!!!!
								Intent intent = new Intent(SigninupActivity.this, LoadingActivity.class);
								Bundle bundle = PocketColonyDirector.getInstance().getStartupBundle();

								// LoadingActivity gets the startup bundle plus the member id under
								// ba_userkey, the same as goLoadingActivity.
								bundle.putInt("ba_userkey", PocketColonyDirector.getInstance().getMyMid());
								intent.putExtras(bundle);
								startActivity(intent);

								runOnUiThread(hideLoading);
				                finish();
								
								PocketColonyDirector.getInstance().setIsNewRegistUser(false);

							}
						}
					} else {
						final JsonResultModel resultModel = model;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showLoading(false, "");
								if (!isFinishing()){
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(resultModel)));
								}
							}
						});
					}
				}
			});

			thread.start();

		}

		// facebook - 친구 정보 요청
		void doFetchingFBFriendList() {
			// Runs on the UI thread. It returns without any request when fb_id is missing or still
			// the "-1" marker set at the start of loginWithOpenId.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (!ResourcesUtil.isContainPreference("fb_id") ||
						ResourcesUtil.loadStringPreference("fb_id").equals("-1")) {
						return;
					}

					GraphRequest graphRequest = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {

						@Override
						public void onCompleted(JSONArray object, GraphResponse response) {

							handleResponse(response);
							if (object != null) {

								DebugManager.printLog("users=>" + object.toString());

								fbfriendslist = new ArrayList<SettingFBAccountHandler.FriendInfoHolder>();
								// Each friend's id is read with optLong, which yields 0 when the
								// field is absent or not numeric, and is then stored as a string.
								// An entry that is not a JSONObject is skipped after printing its
								// stack trace.
								for (int j = 0; j < object.length(); j++) {
									try {
										JSONObject friendinfo = (JSONObject) object.get(j);
										String name = friendinfo.optString("name");
										long id = friendinfo.optLong("id");

										DebugManager.printLog("facebook friend id : " + id + " name : "+ name);
										fbfriendslist.add(new SettingFBAccountHandler.FriendInfoHolder(String.valueOf(id), name));
										
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}

								// 로그인 정상적으로 끝난경우 fb_id에 fb로그인 정보 저장
								ResourcesUtil.saveStringPreference("fb_id", registinfo.lid);

								updateFriendsList();
							}
						}
					});

					Bundle bundle = new Bundle();

					bundle.putString("fields", "id,name,email,gender, birthday, friends,albums");
					graphRequest.setParameters(bundle);
					graphRequest.executeAsync();
				}
			});
		}

		/* 친구목록 업데이트 */
		private void updateFriendsList() {

			// Posts the collected friends and the Facebook name to /rpc/facebook/friend/addList.
			// Only success moves on to LoadingActivity. A failure leaves the user on this screen
			// with the server's error dialog.
			DebugManager.printLog("debug03", "4444 add fb friend");
			FacebookThread thread = new FacebookThread("/rpc/facebook/friend/addList");
			thread.addParam("fbfriendslist", fbfriendslist);
			thread.addParam("fbname", registinfo.fbname);

			thread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(JsonResultModel model) {
					
					final JsonResultModel resultModel = model;					
					if (resultModel.success) {
						runOnUiThread(new Runnable() {	
							@Override
							public void run() {
								showLoading(false, "");
								DebugManager.printLog("debug03", "7777 goLoadingActivity");
								goLoadingActivity();
							}
						});
						
						DebugManager.printLog("debug03", "5555 fb friend add sucess");
						DebugManager.printLog("debug03", "6666 doElbezaLogin");

					} else {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {		
								showLoading(false, "");
								DebugManager.printLog("debug03", "7777 fb friend add error");
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(resultModel)));
							}
							});
					}
				}
			});

			thread.start();

		}

		/**
		 * Passes the startup bundle, with the member id added as ba_userkey, to LoadingActivity.
		 * It then finishes this screen and clears the new-registration flag.
		 */
		private void goLoadingActivity() {
			Intent intent = new Intent(this, LoadingActivity.class);
			Bundle bundle = PocketColonyDirector.getInstance().getStartupBundle();

			bundle.putInt("ba_userkey", PocketColonyDirector.getInstance().getMyMid());
			intent.putExtras(bundle);
			startActivity(intent);

			runOnUiThread(hideLoading);

			finish();
			DebugManager.printLog("going to loading activity");

			PocketColonyDirector.getInstance().setIsNewRegistUser(false);
		}

		/**
		 * Second stage shared by every login path. It asks CommonServiceLocator to log in with the
		 * stored session, saves the returned header user key, and marks the login successful
		 * before fetching startup data.
		 */
		private void doElbezaLogin() {

			final CommonServiceLocator commlocator = CommonServiceLocator.getInstance();

			commlocator.doElbezaAutoLogin(new ReqHeaderCompleteListener() {

				@Override
				public void onCompleteReqHeader(final JsonResultModel rt) {

					if (rt.isSuccess()) {

						PocketColonyDirector.getInstance().setMyUserKey(rt.getHeader().getUserkey());

						commlocator.doSuccessLogin();
						StartUpAuth();

					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showLoading(false, "");
								// Error codes 6001 to 6099, or exactly 6301, send the user to
								// LogoutActivity in a new task. For example, 6050 logs out, while
								// 6100 or a network error opens ConnectCheckActivity with close_yn
								// false.
								if ((rt.ecode > 6000 && rt.ecode < 6100) || rt.ecode == 6301) {
									Intent intent = new Intent(SigninupActivity.this,LogoutActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									finish();
								} else {
									Intent intent = new Intent(SigninupActivity.this,ConnectCheckActivity.class);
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
	 * Builds the common notification layout for every id, but returns it only for 37691. There the
	 * positive button is hidden and OK exits the application. Every other id gets the superclass
	 * dialog, and the dialog built here is discarded.
	 */
	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		final Dialog dialog_notification = new Dialog(this);
		dialog_notification.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_notification.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog_notification.setContentView(R.layout.pop_notification);
		dialog_notification.setCancelable(false);

		Button btnPositive = (Button) dialog_notification.findViewById(R.id.i_btn_positive);
		Button btnNegative = (Button) dialog_notification.findViewById(R.id.i_btn_negative);

		if (args != null){
			TextView title = (TextView) dialog_notification.findViewById(R.id.i_txt_title);
			title.setText(args.getString("title"));

			TextView notiDesc = (TextView) dialog_notification.findViewById(R.id.i_txt_noti_desc);
			notiDesc.setText(args.getString("message"));

			fitLayout(dialog_notification);
		}

		if (id == 37691) {

			btnPositive.setVisibility(View.GONE);

			btnNegative.setText(R.string.l_ok);
			btnNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					dialog_notification.dismiss();

					if (id == 37691) {
						exitApplication();
					}
					return;
				}
			});

			return dialog_notification;

		}

		return super.onCreateDialog(id, args);

	}
	
	/**
	 * Scales the notification dialog's title, message, buttons and border pieces from 640-unit
	 * design sizes. It uses a local factor with the same formula as the field, and does nothing
	 * when display metrics are unavailable.
	 */
	private void fitLayout(Dialog dialog_notification) {

		if (PC_Variables.getDisplayMetrics(null) == null) // display가 널인 경우가 왜 발생하는지 원..
			return;

		double SC_FACTOR = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

		{
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
					dialog_notification.findViewById(R.id.i_txt_title),
					(int) (575 * SC_FACTOR), (int) (64 * SC_FACTOR));
			
			TextView tvTitle = (TextView) dialog_notification
					.findViewById(R.id.i_txt_title);
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (30 * SC_FACTOR));
			
			TextView tvMessage = (TextView) dialog_notification
					.findViewById(R.id.i_txt_noti_desc);
			tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (28 * SC_FACTOR));
			tvMessage.setVisibility(View.VISIBLE);
			
			((Button) dialog_notification.findViewById(R.id.i_btn_negative))
					.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							(int) (28 * SC_FACTOR));
			((Button) dialog_notification.findViewById(R.id.i_btn_negative)).setPadding(0,
					0, 0, (int) (12 * SC_FACTOR));
			
			((Button) dialog_notification.findViewById(R.id.i_btn_positive))
					.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							(int) (28 * SC_FACTOR));
			((Button) dialog_notification.findViewById(R.id.i_btn_positive))
					.setPadding(0, 0, 0, (int) (12 * SC_FACTOR));

			LayoutUtil.setSize(
					LayoutUtil.LayoutType.LINEAR,
					dialog_notification
							.findViewById(R.id.bg_popup_ml), (int) (22
							* SC_FACTOR), -100000);
			LayoutUtil.setSize(
					LayoutUtil.LayoutType.LINEAR,
					dialog_notification
							.findViewById(R.id.bg_popup_mr), (int) (22
							* SC_FACTOR), -100000);

			LayoutUtil.setSize(
					LayoutUtil.LayoutType.LINEAR,
					dialog_notification
							.findViewById(R.id.bg_popup_ml_sub),
					(int) (22 * SC_FACTOR), -100000);
			LayoutUtil.setSize(
					LayoutUtil.LayoutType.LINEAR,
					dialog_notification
							.findViewById(R.id.bg_popup_mr_sub),
					(int) (22 * SC_FACTOR), -100000);

			LayoutUtil.setSize(
					LayoutUtil.LayoutType.LINEAR,
					dialog_notification
							.findViewById(R.id.bg_popup_lb),
					(int) (22 * SC_FACTOR), (int) (34 * SC_FACTOR));

			
			LayoutUtil.setSize(
					LayoutUtil.LayoutType.LINEAR,
					dialog_notification
							.findViewById(R.id.bg_popup_mb),
					-100000, (int) (34 * SC_FACTOR));

			LayoutUtil.setSize(
					LayoutUtil.LayoutType.LINEAR,
					dialog_notification
							.findViewById(R.id.bg_popup_rb),
					(int) (22 * SC_FACTOR), (int) (34 * SC_FACTOR));

			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog_notification.findViewById(R.id.i_lay_buttons), -100000, (int) (80 * SC_FACTOR));
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog_notification.findViewById(R.id.i_btn_negative), (int) (228 * SC_FACTOR), (int) (80 * SC_FACTOR));
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog_notification.findViewById(R.id.i_btn_positive), (int) (228 * SC_FACTOR), (int) (80 * SC_FACTOR));
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog_notification.findViewById(R.id.bg_popup_buttom), (int) (575 * SC_FACTOR), (int) (34 * SC_FACTOR));


		}
	}

	/**
	 * Fetches a Google OAuth token for the chosen account off the UI thread, with the
	 * userinfo.profile scope, then continues the login on the UI thread. A
	 * UserRecoverableAuthException starts the recovery screen with code 37758 and leaves the token
	 * null, so onActivityResult retries the fetch.
	 */
	private class GetGoogleToken extends AsyncTask<Void, String, String> {

	    private Activity activity;
	    private String email;
	    /**
	     * Set only by exceptions other than UserRecoverableAuthException, so onPostExecute can
	     * tell a real failure from a recovery in progress.
	     */
	    private boolean fetchFailed;

	    public GetGoogleToken(Activity activity, String email) {
	        this.activity = activity;
	        this.email = email;
	    }

	    @Override
	    protected String doInBackground(Void... params) {
	        String token = null;

	        try {
	        	token = GoogleAuthUtil.getToken(activity, email, "oauth2:https://www.googleapis.com/auth/userinfo.profile");
	        } catch (UserRecoverableAuthException e) {
	            activity.startActivityForResult(e.getIntent(), 37758);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	fetchFailed = true;
	        }

	        return token;
	    }

	    @Override
	    protected void onPostExecute(final String token) {
	        if (activity != null) {
	            activity.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	// A non-null email with a null token from the recovery path does nothing here.
	                	// In that case the loading indicator stays until onActivityResult handles 37758.
	                	if(email != null && token != null){
	                		doOpenIdAccountLogin(email, token, "GL");
	                	}else if(fetchFailed){
	                		showLoading(false, "");
		                    if (!activity.isFinishing()){
		                        activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.m_google_login_error)));
		                    }
	                	}else if(email == null && token == null){

		                    if (!activity.isFinishing()){
		                        activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.m_google_login_error)));
		                    }               
	                		return;
	                	}
	                }
	            });
	        }
	    }

	    @Override
	    protected void onPreExecute() {
	    }
	}
}
