/*
 * Runs the account settings screen, where the user registers or changes a mail login and password,
 * or links or unlinks a Google account. getBody inflates and scales the form, and
 * notifyDataSetChanged fetches the current account from the server; that result picks one of three
 * layouts (mail account, Google-linked, nothing set). Only after the fetch does the text watcher
 * get attached. The flags newaccount, openid_account and linkedGL, together with the fetched
 * mAccAcountInfoM snapshot, decide which validation branch _checkSaveButtonEnable and _save
 * follow, and whether leaving the screen asks for confirmation. Each server call starts with
 * loading shown, and its listener switches to the UI thread, replaces the snapshot and re-binds
 * the login credentials locally.
 */
package kr.elbeza.minime.activity.list;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.security.CryptUtil;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.service.setting.SettingM;
import kr.elbeza.minime.service.setting.SettingThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.GoogleAccountController;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.StringUtil;

/**
 * A list-based UI handler that builds no list: header, top, footer and bottom all return null, and
 * the whole screen is the inflated body. Google linking goes from onGoogleAccount through
 * onActivityResult and GetGoogleToken to updateAccountToGoogle.
 */
public class SettingAccountHandler extends AbstractBaseListUIHandler
{

	/**
	 * Design font size in pixels, scaled by mFactorSW in getBody; for example, with a factor of
	 * 1.5 it becomes (int)37.5 = 37 px.
	 */
	public static final int FONT_SIZE = 25;

	/**
	 * Created lazily on the first Google link attempt and then reused; onActivityResult stores the
	 * chosen account name on it.
	 */
	private GoogleAccountController googleAccountController;

	/**
	 * Becomes true only after updateAccountToGoogle succeeds; checkChanged then reports nothing to
	 * save, so leaving the screen needs no confirmation.
	 */
	private boolean linkedGL = false;

	private FrameLayout body;
	private EditText etmailEditTxt;	// id (mail)
	private EditText etpass01EditTxt; // password
	private EditText etpass02EditTxt; // password
	private Button btnSave;

	/**
	 * True when the fetched account has neither a mail login nor a Google link, or after a
	 * successful Google unlink; it selects the full-registration validation in
	 * _checkSaveButtonEnable and _save.
	 */
	private boolean newaccount;					// 신규 계정
	/**
	 * Latest account snapshot from the server. It is null until the first fetch or Google call
	 * succeeds. Its loginid is the baseline the mail field is compared against to detect edits.
	 */
	private SettingM.AcountInfoResultData mAccAcountInfoM;

	/**
	 * Reset to false on every account fetch; while true it follows the same full-registration
	 * branches as newaccount.
	 */
	private boolean openid_account = false;

	/**
	 * Re-checks the save button on each keystroke in any of the three fields. It is attached only
	 * after a successful account fetch, so the existing-account branch can read mAccAcountInfoM.
	 */
	private TextWatcher editWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			_checkSaveButtonEnable();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};

	/*
	 * 저장버튼 활성화
	 * 
	 * 1) 계정이 없는 상태 on 저장
	 * 2) 계정이 있는 상태에서 메일만 수정(유효성 체크)
	 * 3) 계정이 있는 상태에서 비밀번호만 수정(유효성 체크)
	 * 4) 계정이 있는 상태에서 메일+비밀번호 모두 수정(유효성 체크)
	 */
	private void _checkSaveButtonEnable()
	{
		// The mail is trimmed before validation and before comparison with the stored loginid.
		String idStr = etmailEditTxt.getText().toString().trim();

		String strConfirmPwd = etpass02EditTxt.getText().toString().trim();

		// Registration path: the mail must be valid, both passwords must be at least 4 characters,
		// and the trimmed passwords must match. The length of the first field is measured on raw
		// text, while the match uses trimmed text.
		if (newaccount == true || openid_account == true)
		{
			if (idStr.length() < 1 || !StringUtil.isEmailValidator(idStr))
			{
				btnSave.setEnabled(false);
				return;
			}

			if (etpass01EditTxt.getText().toString().length() < 4 || strConfirmPwd.length() < 4)
			{
				btnSave.setEnabled(false);
				return;
			}

			if (!etpass01EditTxt.getText().toString().trim().equals(strConfirmPwd))
			{
				btnSave.setEnabled(false);
				return;
			}

			btnSave.setEnabled(true);
		}
		else
		{
			// Existing account, mail changed and both password fields filled: the mail, the
			// lengths and an exact, untrimmed password match are all required.
			if (!TextUtils.equals(idStr, mAccAcountInfoM.loginid) && etpass01EditTxt.getText().toString().trim().length() > 0 && etpass02EditTxt.getText().toString().trim().length() > 0)
			{
				if (idStr.length() < 1 || !StringUtil.isEmailValidator(idStr))
				{
					btnSave.setEnabled(false);
					return;
				}
				if (etpass01EditTxt.getText().toString().length() < 4 || etpass02EditTxt.getText().toString().length() < 4)
				{
					btnSave.setEnabled(false);
					return;
				}
				if (!etpass01EditTxt.getText().toString().equals(etpass02EditTxt.getText().toString()))
				{
					btnSave.setEnabled(false);
					return;
				}

				btnSave.setEnabled(true);
			}
			else if (!TextUtils.equals(idStr, mAccAcountInfoM.loginid) && etpass01EditTxt.getText().toString().trim().length() == 0)
			{
				if (idStr.length() < 1 || !StringUtil.isEmailValidator(idStr))
				{
					btnSave.setEnabled(false);
					return;
				}
				btnSave.setEnabled(true);
			}
			else if (TextUtils.equals(idStr, mAccAcountInfoM.loginid) && etpass01EditTxt.getText().toString().trim().length() > 0 && etpass02EditTxt.getText().toString().trim().length() > 0)
			{
				if (etpass01EditTxt.getText().toString().length() < 4 || etpass02EditTxt.getText().toString().length() < 4)
				{
					btnSave.setEnabled(false);
					return;
				}
				if (!etpass01EditTxt.getText().toString().equals(etpass02EditTxt.getText().toString()))
				{
					btnSave.setEnabled(false);
					return;
				}

				btnSave.setEnabled(true);
			}
			else
			{
				// Covers every other combination, e.g. mail unchanged with either password empty,
				// or mail changed with only the first password filled.
				btnSave.setEnabled(false);
			}
		}
	}

	@Override
	public Bitmap getTitleBitmap()
	{
		// A new bitmap is decoded from resources on every call.
		return (BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_mailreg));
	}

	@Override
	public View getBody(View parent)
	{
		// Screen scale factor; every pixel size below is a design value multiplied by it and
		// truncated to int.
		final double SW = mFactorSW;

		setBackgroundColor(0xFFF2F2F2);

		mBtnHeaderBack.setVisibility(View.VISIBLE);

		LayoutInflater inflater = (LayoutInflater)LayoutInflater.from(getBaseContext());
		// Inflated without a parent; the base handler places the returned view.
		body = (FrameLayout)inflater.inflate(R.layout.bdy_setting_account, null);

		etmailEditTxt = (EditText)body.findViewById(R.id.et_mail);
		etpass01EditTxt = (EditText)body.findViewById(R.id.et_pass01);
		etpass02EditTxt = (EditText)body.findViewById(R.id.et_pass02);

		// With a factor of 0.75, fields get (int)63.0 = 63 px height and (int)18.75 = 18 px text.
		int h_size = (int)(84 * SW);
		int f_size = (int)(FONT_SIZE * SW);

		LayoutUtil.setHeight(LayoutType.LINEAR, etmailEditTxt, h_size);
		etmailEditTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, f_size);

		LayoutUtil.setHeight(LayoutType.LINEAR, etpass01EditTxt, h_size);
		etpass01EditTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, f_size);

		LayoutUtil.setHeight(LayoutType.LINEAR, etpass02EditTxt, h_size);
		etpass02EditTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, f_size);

		((TextView)body.findViewById(R.id.tv_email_set)).setTextSize(TypedValue.COMPLEX_UNIT_PX, f_size);
		((TextView)body.findViewById(R.id.tv_email_set_sub)).setTextSize(TypedValue.COMPLEX_UNIT_PX, f_size);

		((TextView)body.findViewById(R.id.tv_password_set)).setTextSize(TypedValue.COMPLEX_UNIT_PX, f_size);
		((TextView)body.findViewById(R.id.tv_password_set_sub)).setTextSize(TypedValue.COMPLEX_UNIT_PX, f_size);

		((TextView)body.findViewById(R.id.tv_account_set)).setTextSize(TypedValue.COMPLEX_UNIT_PX, f_size);

		// Save 버튼
		btnSave = (Button)body.findViewById(R.id.i_btn_save);
		// Places the save button at (166, 10) with size 308×90 design pixels, all scaled.
		LayoutUtil.setPositionAndSize(LayoutType.LINEAR, btnSave, (int)(166 * SW), (int)(10 * SW), (int)(308 * SW), (int)(90 * SW));

		// 구글 로그인 문구
		TextView googleLogined = (TextView)body.findViewById(R.id.i_txt_google_account_logined);
		googleLogined.setTextSize(TypedValue.COMPLEX_UNIT_PX, f_size);

		// 구글 로그인 문구 #2
		TextView googleLoginedMessage = (TextView)body.findViewById(R.id.i_txt_google_account_message);

		// Fixes the message width at 580 design pixels so the text wraps inside it.
		LayoutUtil.setWidth(LayoutType.LINEAR, googleLoginedMessage, (int)(580 * SW));
		googleLoginedMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, f_size);

		LayoutUtil.setHeight(LayoutType.LINEAR, body.findViewById(R.id.i_empty_footer), (int)(30 * SW));

		// Slide-in-from-right transition; initList sets it again, and the back paths use the
		// reverse slide.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		// 계정계정설정 이메일 길이를 100으로 제한합니다.
		InputFilter lengthFilter = StringUtil.getTextViewCheckLengthFilter(getActivity(), 100);
		// Replaces any filters from the layout, so the mail field accepts at most 100 characters
		// through StringUtil's filter.
		etmailEditTxt.setFilters(new InputFilter[]{lengthFilter});

		return (body);
	}

	@Override
	public View getHeader()
	{
		// No header, top, footer or bottom views; the screen uses only the body.
		return (null);
	}

	@Override
	public View getTop()
	{
		return (null);
	}

	@Override
	public View getFooter()
	{
		return (null);
	}

	@Override
	public View getBottom()
	{
		return (null);
	}

	/**
	 * There are no list rows, so item clicks are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Override
	public void initList(ListView listView, Bundle saveInstanceState)
	{
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		// The save button starts disabled and is enabled only by _checkSaveButtonEnable once the
		// watcher is attached.
		btnSave.setEnabled(false);
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Here a data refresh means fetching the account from the server, not refreshing an
		// adapter.
		_getAccountInfo();
	}

	/**
	 * 버튼 클릭에 대한 처리및 Base 로직의 처리 유무 정의
	 * Base 로직의 처리를 원치 않을 경우 return 값을 true로 지정
	 *
	 * @param view
	 * @return false base 로직의 추가처리
	 */
	@Override
	public boolean handleButtons(View view)
	{
		// Returns false on every path, so the base handler's button logic also runs after this.
		if (view.getId() == R.id.i_btn_save)
		{
			_save();
		}
		else if (view.getId() == R.id.i_btn_google_account)
		{
			// Google button taps are ignored until an account snapshot exists.
			if (mAccAcountInfoM != null)
			{
				// Google already linked: ask to unlink, confirmed via dialog 37759 in
				// handlePopupButtons. Mail account set: the tap does nothing. Nothing set: start
				// linking.
				if (mAccAcountInfoM.hasGoogleAccountSet() == true)
				{
					// 연결 해지
					showDialog(AbstractCommonDialog.DID_NOTIFICATION,
							NotificationDialog.makeBundle("",
									getString(R.string.m_setting_account_google_out_confirm),
									2,
									37759));
				}
				else if (mAccAcountInfoM.hasAccountSet() == false)
				{
					// 신규 가입
					onGoogleAccount();
				}
			}
		}
		return (false);
	}

	/**
	 * Asks before closing while there are unsaved edits (dialog 37676); otherwise hides the
	 * keyboard and closes. Always returns true so the base close logic does not run.
	 */
	@Override
	public boolean onClosePressed()
	{
		// 저장 갱신 확인
		if (checkChanged() == true)
		{
			showDialog(AbstractCommonDialog.DID_NOTIFICATION,
					NotificationDialog.makeBundle("",
							getString(R.string.m_account_did_not_save),
							2,
							37676));
		}
		else
		{
			_hideInput();
			closeActivity();
		}
		return (true);
	}

	/**
	 * Same confirmation as onClosePressed but with dialog 37685; without edits it finishes with
	 * the reverse slide animation, matching the slide-in used when the screen opened.
	 */
	@Override
	public boolean onBackPressed()
	{
		// 저장 갱신 확인
		if (checkChanged() == true)
		{
			showDialog(AbstractCommonDialog.DID_NOTIFICATION,
					NotificationDialog.makeBundle("",
							getString(R.string.m_account_did_not_save),
							2,
							37685));
			return (true);		// Base 로직 막기
		}
		else
		{
			_hideInput();

			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		return (true);
	}

	@Override
	public boolean onSavePressed()
	{
		// The toolbar save runs the same validation and requests as the save button.
		_save();
		return (true);
	}

	/**
	 * popup 버튼 처리
	 *
	 * @param view
	 * @param dialogID
	 * @param extra
	 */
	@Override
	public boolean handlePopupButtons(View view, int dialogID, Object extra)
	{
		// Routes by the dialog ids given when the dialogs were shown: 37676 closes, 37685
		// finishes, 37759 unlinks Google. Only the positive button acts; any other button just
		// dismisses.
		if (dialogID == 37676)
		{
			if (view.getId() == R.id.i_btn_positive)
			{
				_hideInput();
				closeActivity();
			}
		}
		else if (dialogID == 37685)
		{
			if (view.getId() == R.id.i_btn_positive)
			{
				_hideInput();
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		}
		else if (dialogID == 37759)
		{
			if (view.getId() == R.id.i_btn_positive)
			{
				onGoogleAccountOut();
			}
		}
		else if (dialogID == 37760)
		{
			// Any button on dialog 37760 only hides the loading indicator.
			showLoading(false, "");
		}

		// Every dialog, handled or not, is also passed to the base handler, whose result is
		// returned.
		return (super.handlePopupButtons(view, dialogID, extra));
	}



	/**
	 * 로그인 유저에 구글정보 추가하기
	 */
	private void updateAccountToGoogle(final String email, String accessToken)
	{
		// The activity is captured before the thread starts; if it is null, the callback does no
		// UI work and loading stays shown.
		final Activity activity = getActivity();

		// Sends the OAuth token and the chosen Google address to the link endpoint.
		SettingThread thread = new SettingThread("/rpc/setting/changetogoogleaccount");
		thread.addParam("access_token", accessToken);
		thread.addParam("email", email);
		thread.setCompleteListener(new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				if (activity != null)
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							showLoading(false, "");

							if (result.success == true)
							{
								// 성공
								newaccount = false;
								linkedGL = true;

								// On success the snapshot is replaced by the server result, and
								// the id source is saved locally for later logins.
								mAccAcountInfoM = (SettingM.AcountInfoResultData)result.getResultData();
								// 로컬에 아이디 소스 저장
								ResourcesUtil.saveStringPreference("pk_id_source", mAccAcountInfoM.idsource);

								CommonServiceLocator commonService = CommonServiceLocator.getInstance();
								PocketColonyDirector pcDirector = PocketColonyDirector.getInstance();

								String loginId = mAccAcountInfoM.loginid;
								// The password is recovered from the response's rtoken with
								// CryptUtil.decryptDes and bound, together with the loginid, into
								// both the director and the service locator.
								String loginidPassword = CryptUtil.decryptDes("YOUR_DES_KEY", mAccAcountInfoM.rtoken);

								pcDirector.bindLoginInfo(loginidPassword, pcDirector.getMyMid(), loginId);	// Save login data.

								// 로그인 정보 등록
								commonService.bindElbezaAccount(loginId, loginidPassword, true);

								// 성공 팝업 메시지 표시
								Bundle bundle = NotificationDialog.makeBundle("",
										getString(R.string.f_setting_account_finish_google, email),
										1);
								// buttonNames replaces the dialog's default button label with the
								// finish label.
								bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_setting_finish)});
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);

								// 2. 상태를 변경합니다.
								// 등록되어 있으면 다음과 같이 스위칭 해야 합니다.
								//(1) 메일계정 영역 가리기.
								//(2) 구글 로그인 문구 ON
								//(3) 버튼변경.
								findViewById(R.id.i_lay_mail_account).setVisibility(View.GONE);

								// Switches the screen to the linked state: mail form hidden,
								// Google notice shown, and the button changed to the unlink style
								// at 316×90.
								findViewById(R.id.i_txt_google_account_logined).setVisibility(View.VISIBLE);
								findViewById(R.id.i_txt_google_account_message).setVisibility(View.VISIBLE);

								Button btnGoogleAccount = (Button)findViewById(R.id.i_btn_google_account);
								btnGoogleAccount.setBackgroundResource(R.drawable.btn_googleplus_out_x);
								LayoutUtil.setPositionAndSize(LayoutType.LINEAR, btnGoogleAccount, 0, (int)(10 * mFactorSW), (int)(316 * mFactorSW), (int)(90 * mFactorSW));
							}
							else
							{
								// This already runs on the UI thread, so runOnUiThread executes
								// the error dialog immediately; the message is built from the
								// failed result.
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										// 팝업 메시지 표시
										showDialog(AbstractCommonDialog.DID_NOTIFICATION,
												NotificationDialog.makeBundle("",
														ErrorMessageUtil.makeErrorMessage(result)));
									}
								});
							}
						}
					});
				}
			}
		});
		thread.start();

		// Loading is shown after the thread starts and hidden at the top of the callback.
		showLoading(true, "");
	}

	/**
	 * 구글 계정 이용
	 */
	private void onGoogleAccount()
	{
		DebugManager.printLog("--------- onGoogleAccount ---------");
		if (googleAccountController == null)
		{
			// The controller keeps the chosen account name across the picker and recovery results,
			// so it must survive between calls.
			googleAccountController = new GoogleAccountController(getActivity());
		}
		showLoading(true, "");

		// Loading stays on until onActivityResult handles a cancel, or until the token task or the
		// link callback finishes.
		googleAccountController.checkStatus();
	}

	/**
	 * 구글 계정 해지
	 */
	private void onGoogleAccountOut()
	{
		final Activity activity = getActivity();

		// The unlink request takes no parameters; the server returns the account state after
		// unlinking.
		SettingThread thread = new SettingThread("/rpc/setting/exitgoogleaccount");
		thread.setCompleteListener(new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				DebugManager.printObject(result, new String[]{"--------- result ----------"});

				if (activity != null)
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							showLoading(false, "");

							if (result.success == true)
							{
								// 성공
								newaccount = true;
								mAccAcountInfoM = (SettingM.AcountInfoResultData)result.getResultData();
								etmailEditTxt.setText("");
								etpass01EditTxt.setText("");
								etpass02EditTxt.setText("");

								// 로컬에 아이디 소스 저장
								ResourcesUtil.saveStringPreference("pk_id_source", mAccAcountInfoM.idsource);

								CommonServiceLocator commonService = CommonServiceLocator.getInstance();
								PocketColonyDirector pcDirector = PocketColonyDirector.getInstance();

								String loginId = mAccAcountInfoM.loginid;
								// Same credential re-binding as after linking, using the rtoken
								// from the unlink response.
								String loginidPassword = CryptUtil.decryptDes("YOUR_DES_KEY", mAccAcountInfoM.rtoken);

								pcDirector.bindLoginInfo(loginidPassword, pcDirector.getMyMid(), loginId);	// Save login data.

								// 로그인 정보 등록
								commonService.bindElbezaAccount(loginId, loginidPassword, true);

								// 성공 팝업 메시지 표시
								Bundle bundle = NotificationDialog.makeBundle("",
										getString(R.string.m_setting_account_google_out_complete),
										1);
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);

								// 2. 상태를 변경합니다.
								//(1) 메일계정 영역 노출
								//(2) 구글 로그인 문구 OFF
								//(3) 버튼변경.
								findViewById(R.id.i_lay_mail_account).setVisibility(View.VISIBLE);

								findViewById(R.id.i_txt_google_account_logined).setVisibility(View.GONE);
								findViewById(R.id.i_txt_google_account_message).setVisibility(View.GONE);

								Button btnGoogleAccount = (Button)findViewById(R.id.i_btn_google_account);
								btnGoogleAccount.setBackgroundResource(R.drawable.btn_googleplus_regist_x);
								LayoutUtil.setPositionAndSize(LayoutType.LINEAR, btnGoogleAccount, 0, (int)(0 * mFactorSW), (int)(440 * mFactorSW), (int)(90 * mFactorSW));
							}
							else
							{
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										// 팝업 메시지 표시
										showDialog(AbstractCommonDialog.DID_NOTIFICATION,
												NotificationDialog.makeBundle("",
														ErrorMessageUtil.makeErrorMessage(result)));
									}
								});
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
	 * 저장버튼을 눌러서 수정된 내용을 저장하여야 하는 상황이므로
	 * 지금 계정설정 페이지에서 빠져나가면 안된다고 알려주는 dialog 를 뿌려줍니다.
	 *
	 * @return true 지금 계정설정 페이지에서 빠져나가면 안 되는 상황
	 */
	private boolean checkChanged()
	{
		// A linked Google account has no editable form, so leaving never needs confirmation.
		if (linkedGL || (mAccAcountInfoM != null && mAccAcountInfoM.hasGoogleAccountSet()))
		{
			return (false);
		}
		// 완전 신규 계정설정일 경우: 이메일, 비밀번호를 입력하지 않아도 확인팝업을 뿌려줘야 함
		if (newaccount == true)
		{
			// For a brand-new account the confirmation is shown even when both fields are empty.
			return (true);
		}
		// 최초에 받아온 메일과 다르거나 비밀번호가 입력되어 있으면 변경된 것으로 여김
		else
		{
			if (!TextUtils.equals(etmailEditTxt.getText().toString(), mAccAcountInfoM.loginid))
			{
				return (true);
			}

			// Any non-blank text in either password field counts as an unsaved edit.
			if (etpass01EditTxt.getText().toString().trim().length() > 0 || etpass02EditTxt.getText().toString().trim().length() > 0)
			{
				return (true);
			}
		}

		return (false);
	}

	private void _hideInput()
	{
		// The soft keyboard is hidden only when the input method reports it is accepting text;
		// each field's window token is passed in turn.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			if (imm.isAcceptingText())
			{
				imm.hideSoftInputFromWindow(etmailEditTxt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(etpass01EditTxt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(etpass02EditTxt.getWindowToken(), 0);
			}
		}
	}

	private void _save()
	{
		DebugManager.printLog(">>>>> onSave");

		// All three inputs are read trimmed; the mismatch check below applies to every branch
		// before any case split.
		String strID = etmailEditTxt.getText().toString().trim();

		String strNewPwd = etpass01EditTxt.getText().toString().trim();
		String strConfirmPwd = etpass02EditTxt.getText().toString().trim();

		// For example, "abcd" and "abce" stop here with the mismatch dialog, whatever state the
		// account is in.
		if (!strNewPwd.equals(strConfirmPwd))
		{
			showDialog(AbstractCommonDialog.DID_NOTIFICATION,
					NotificationDialog.makeBundle(getString(R.string.l_error),
							getString(R.string.l_setting_account_pass06), 1));

			return;
		}

		// Case 1
		if (newaccount == false && openid_account == false)
		{
			// Case 1-1) 메일 수정
			if (!TextUtils.equals(strID, mAccAcountInfoM.loginid) && etpass01EditTxt.getText().toString().trim().length() > 0 && etpass02EditTxt.getText().toString().trim().length() > 0)
			{
				// 메일 유효성 체크
				if (strID.length() < 1 || !StringUtil.isEmailValidator(strID))
				{
					// An invalid mail is reported and the field is reset to the stored loginid,
					// which in turn re-runs the watcher.
					showDialog(AbstractCommonDialog.DID_NOTIFICATION,
							NotificationDialog.makeBundle(getString(R.string.l_error),
									getString(R.string.l_setting_account_mail04), 1));

					etmailEditTxt.setText(mAccAcountInfoM.loginid);
					return;
				}
				if (etpass01EditTxt.getText().toString().length() < 4 || etpass02EditTxt.getText().toString().length() < 4)
				{
					showDialog(AbstractCommonDialog.DID_NOTIFICATION,
							NotificationDialog.makeBundle(getString(R.string.l_error),
									getString(R.string.l_setting_account_pass05), 1));
					return;
				}
				if (!etpass01EditTxt.getText().toString().equals(etpass02EditTxt.getText().toString()))
				{
					showDialog(AbstractCommonDialog.DID_NOTIFICATION,
							NotificationDialog.makeBundle(getString(R.string.l_error),
									getString(R.string.l_setting_account_pass06), 1));
					return;
				}

				// Sends both the new mail and the new password in one request.
				updateAccount();
			}
			// Case 1-2) 메일 수정, 비밀번호 수정X
			else if (!TextUtils.equals(strID, mAccAcountInfoM.loginid) && etpass01EditTxt.getText().toString().trim().length() == 0)
			{
				// 메일 유효성 체크
				if (strID.length() < 1 || !StringUtil.isEmailValidator(strID))
				{
					showDialog(AbstractCommonDialog.DID_NOTIFICATION,
							NotificationDialog.makeBundle(getString(R.string.l_error),
									getString(R.string.l_setting_account_mail04), 1));

					etmailEditTxt.setText(mAccAcountInfoM.loginid);
					return;
				}
				// Sends only the new mail, keeping the current password.
				_updateEmail();
			}
			// Case 1-3) 메일수정X, 비밀번호 수정
			else if (TextUtils.equals(strID, mAccAcountInfoM.loginid) && etpass01EditTxt.getText().toString().trim().length() > 0 && etpass02EditTxt.getText().toString().trim().length() > 0)
			{
				// 새로운 비밀번호 유효성 체크
				if (etpass01EditTxt.getText().toString().length() < 4 || etpass02EditTxt.getText().toString().length() < 4)
				{
					showDialog(AbstractCommonDialog.DID_NOTIFICATION,
							NotificationDialog.makeBundle(getString(R.string.l_error),
									getString(R.string.l_setting_account_pass05), 1));
					return;
				}
				if (!etpass01EditTxt.getText().toString().equals(etpass02EditTxt.getText().toString()))
				{
					showDialog(AbstractCommonDialog.DID_NOTIFICATION,
							NotificationDialog.makeBundle(getString(R.string.l_error),
									getString(R.string.l_setting_account_pass06), 1));
					return;
				}

				// Sends only the new password, keeping the current mail.
				_updatePassword();
			}
		}
		// Case 2
		else
		{
			// 메일 유효성 체크
			if (strID.length() < 1 || !StringUtil.isEmailValidator(strID))
			{
				// Registration (new or openid) always needs a valid mail, two passwords of at
				// least 4 characters, and a match.
				showDialog(AbstractCommonDialog.DID_NOTIFICATION,
						NotificationDialog.makeBundle(getString(R.string.l_error),
								getString(R.string.l_setting_account_mail04), 1));
				return;
			}

			// 새로운 비밀번호 유효성 체크
			if (etpass01EditTxt.getText().toString().length() < 4 || strConfirmPwd.length() < 4)
			{
				showDialog(AbstractCommonDialog.DID_NOTIFICATION,
						NotificationDialog.makeBundle(getString(R.string.l_error),
								getString(R.string.l_setting_account_pass05), 1));
				return;
			}

			if (!etpass01EditTxt.getText().toString().trim().equals(strConfirmPwd))
			{
				showDialog(AbstractCommonDialog.DID_NOTIFICATION,
						NotificationDialog.makeBundle(getString(R.string.l_error),
								getString(R.string.l_setting_account_pass06), 1));
				return;
			}

			final Activity activity = getActivity();
			final String newEmail = etmailEditTxt.getText().toString().trim();

			// Registers the mail and the confirmed password; loading is shown right after the call
			// returns, and the callback hides it.
			SettingThread.setAccountInfo(newEmail, strConfirmPwd, true, new PocketColonyCompleteListener()
			{
				@Override
				public void onCompleteAction(final JsonResultModel result)
				{
					if (activity != null)
					{
						activity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								showLoading(false, "");

								if (result.success == true)
								{
									// After registering, the account is no longer new; the fields
									// reset to the server's loginid, and the sub-labels for
									// existing accounts appear.
									newaccount = false;

									mAccAcountInfoM = (SettingM.AcountInfoResultData)result.getResultData();

									etmailEditTxt.setText(mAccAcountInfoM.loginid);
									etpass01EditTxt.setText("");
									etpass02EditTxt.setText("");

									findViewById(R.id.tv_email_set_sub).setVisibility(View.VISIBLE);
									findViewById(R.id.tv_password_set_sub).setVisibility(View.VISIBLE);

									// 로컬에 아이디 소스 저장
									ResourcesUtil.saveStringPreference("pk_id_source", "PC");

									CommonServiceLocator commService = CommonServiceLocator.getInstance();
									PocketColonyDirector pcDirector = PocketColonyDirector.getInstance();

									// Bind new login to local.
									PocketColonyDirector.getInstance().setLoginid(newEmail);

									// bindLoginInfo receives the typed newEmail, while
									// bindElbezaAccount receives the server's loginid; both use
									// the password decrypted from rtoken.
									String loginId = mAccAcountInfoM.loginid;
									String loginidPassword = CryptUtil.decryptDes("YOUR_DES_KEY", mAccAcountInfoM.rtoken);

									pcDirector.bindLoginInfo(loginidPassword, pcDirector.getMyMid(), newEmail);

									// Registration login id/pw from the server to the local.
									commService.bindElbezaAccount(loginId, loginidPassword, true);

									Bundle bundle = NotificationDialog.makeBundle("",
											getString(R.string.l_setting_account_finish),
											1);
									bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_setting_finish)});

									showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
								}
								else
								{
									runOnUiThread(new Runnable()
									{
										public void run()
										{
											// 팝업 메시지 표시
											showDialog(AbstractCommonDialog.DID_NOTIFICATION,
													NotificationDialog.makeBundle("",
															ErrorMessageUtil.makeErrorMessage(result)));
										}
									});
								}
							}
						});
					}
				}
			});

			showLoading(true, "");
		}
	}

	/**
	 * 설정된 계정 받아오기
	 */
	private void _getAccountInfo()
	{
		// Loading is hidden first in the callback whatever the outcome; then the layout and flags
		// follow the returned account.
		final Activity activity = getActivity();
		SettingThread.getAccountSetting(new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				if (activity != null)
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							showLoading(false, "");

							if (result.success == true)
							{
								SettingM.AcountInfoResultData accountData = (SettingM.AcountInfoResultData)result.getResultData();
								mAccAcountInfoM = accountData;

								// 메일 계정
								// 구글 계정
								// 미설정
								openid_account = false;
								// Both flags are cleared on each fetch and set again only in the
								// nothing-set branch below.
								newaccount = false;

								// The mail account is checked first, so if the server reports both
								// a mail login and a Google link, the mail layout is used.
								if (accountData.hasAccountSet() == true)
								{
									etmailEditTxt.setText(accountData.loginid);

									findViewById(R.id.i_lay_google_account).setVisibility(View.GONE);
									findViewById(R.id.i_lay_mail_account).setVisibility(View.VISIBLE);
									findViewById(R.id.tv_email_set_sub).setVisibility(View.VISIBLE);
									findViewById(R.id.tv_password_set_sub).setVisibility(View.VISIBLE);
								}
								else if (accountData.hasGoogleAccountSet() == true)
								{
									findViewById(R.id.i_lay_mail_account).setVisibility(View.GONE);
									findViewById(R.id.i_lay_google_account).setVisibility(View.VISIBLE);
									findViewById(R.id.i_txt_google_account_logined).setVisibility(View.VISIBLE);
									findViewById(R.id.i_txt_google_account_message).setVisibility(View.VISIBLE);

									Button btnGoogleAccount = (Button)findViewById(R.id.i_btn_google_account);
									btnGoogleAccount.setBackgroundResource(R.drawable.btn_googleplus_out_x);
									LayoutUtil.setPositionAndSize(LayoutType.LINEAR, btnGoogleAccount, 0, (int)(10 * mFactorSW), (int)(316 * mFactorSW), (int)(90 * mFactorSW));
								}
								else
								{
									// Nothing set: both the mail form and the Google register
									// button are shown, and saving requires full registration.
									newaccount = true;

									findViewById(R.id.i_txt_google_account_logined).setVisibility(View.GONE);
									findViewById(R.id.i_txt_google_account_message).setVisibility(View.GONE);
									findViewById(R.id.i_lay_mail_account).setVisibility(View.VISIBLE);
									findViewById(R.id.i_lay_google_account).setVisibility(View.VISIBLE);

									Button btnGoogleAccount = (Button)findViewById(R.id.i_btn_google_account);
									btnGoogleAccount.setBackgroundResource(R.drawable.btn_googleplus_regist_x);
									LayoutUtil.setPositionAndSize(LayoutType.LINEAR, btnGoogleAccount, 0, (int)(10 * mFactorSW), (int)(440 * mFactorSW), (int)(90 * mFactorSW));
								}

								// The watcher is attached only here, after mAccAcountInfoM is
								// assigned; a failed fetch leaves it detached and the save button
								// disabled.
								etmailEditTxt.addTextChangedListener(editWatcher);
								etpass01EditTxt.addTextChangedListener(editWatcher);
								etpass02EditTxt.addTextChangedListener(editWatcher);
							}
							else
							{
								// On failure the server message is shown as a short toast, and the
								// form stays in its inflated state.
								Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
		showLoading(true, "");
	}



	/**
	 * Holds the mail sent by _updateEmail or updateAccount; their callbacks read this field when
	 * the response arrives, not a copy taken when the call was made.
	 */
	private String updatedNewEmail = null;

	private void _updateEmail()
	{
		updatedNewEmail = etmailEditTxt.getText().toString().trim();
		final Activity activity = getActivity();

		// Passes an empty password with the true flag, so only the mail changes.
		SettingThread.setAccountInfo(updatedNewEmail, "", true, new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				if (activity != null)
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							showLoading(false, "");

							if (result.success == true)
							{
								newaccount = false;

								mAccAcountInfoM = (SettingM.AcountInfoResultData)result.getResultData();

								etmailEditTxt.setText(mAccAcountInfoM.loginid);
								etpass01EditTxt.setText("");
								etpass02EditTxt.setText("");

								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",
										getString(R.string.l_setting_account_mail03),
										1));

								CommonServiceLocator commService = CommonServiceLocator.getInstance();
								PocketColonyDirector pcDirector = PocketColonyDirector.getInstance();

								// The local login is bound to the mail that was submitted, with
								// the password decrypted from the response's rtoken.
								String loginId = updatedNewEmail;
								String loginidPassword = CryptUtil.decryptDes("YOUR_DES_KEY", mAccAcountInfoM.rtoken);

								pcDirector.bindLoginInfo(loginidPassword, pcDirector.getMyMid(), loginId);
								commService.bindElbezaAccount(loginId, loginidPassword, true);
							}
							else
							{
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										// 팝업 메시지 표시
										showDialog(AbstractCommonDialog.DID_NOTIFICATION,
												NotificationDialog.makeBundle("",
														ErrorMessageUtil.makeErrorMessage(result)));
									}
								});
							}
						}
					});
				}
			}
		});

		showLoading(true, "");
	}

	private void _updatePassword()
	{
		final Activity activity = getActivity();
		// Taken from the confirmation field, which _save has already checked equals the first
		// field.
		final String newPwd = etpass02EditTxt.getText().toString().trim();

		final String email = etmailEditTxt.getText().toString().trim();

		// Passes an empty mail with the false flag, so only the password changes.
		SettingThread.setAccountInfo("", newPwd, false, new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				if (activity != null)
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							showLoading(false, "");
							if (result.success == true)
							{
								newaccount = false;

								mAccAcountInfoM = (SettingM.AcountInfoResultData)result.getResultData();
								// The returned snapshot's loginid is overwritten with the mail
								// captured before the call, so the field keeps showing the
								// unchanged address.
								mAccAcountInfoM.loginid = email;

								etmailEditTxt.setText(mAccAcountInfoM.loginid);
								etpass01EditTxt.setText("");
								etpass02EditTxt.setText("");

								CommonServiceLocator commService = CommonServiceLocator.getInstance();
								PocketColonyDirector pcDirector = PocketColonyDirector.getInstance();

								String loginId = mAccAcountInfoM.loginid;
								String loginidPassword = CryptUtil.decryptDes("YOUR_DES_KEY", mAccAcountInfoM.rtoken);

								pcDirector.bindLoginInfo(loginidPassword, pcDirector.getMyMid(), loginId);
								// The service locator gets the director's login id and the new
								// plain password, with the false flag, unlike the mail-only path,
								// which binds the decrypted rtoken.
								commService.bindElbezaAccount(pcDirector.getLoginid(), newPwd, false);

								Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_setting_account_pass01),
										getString(R.string.l_setting_account_pass04),
										1);
								bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_setting_finish)});
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
							}
							else
							{
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										// 팝업 메시지 표시
										showDialog(AbstractCommonDialog.DID_NOTIFICATION,
												NotificationDialog.makeBundle("",
														ErrorMessageUtil.makeErrorMessage(result)));
									}
								});
							}
						}
					});
				}
			}
		});

		showLoading(true, "");
	}

	private void updateAccount()
	{
		final Activity activity = getActivity();

		// Records the new mail in the shared field read by the callback; the password is taken
		// from the confirmation field.
		updatedNewEmail = etmailEditTxt.getText().toString().trim();
		final String newPwd = etpass02EditTxt.getText().toString().trim();

		SettingThread.setAccountInfo(updatedNewEmail, newPwd, true, new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				if (activity != null)
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							showLoading(false, "");
							if (result.success == true)
							{
								newaccount = false;

								mAccAcountInfoM = (SettingM.AcountInfoResultData)result.getResultData();

								etmailEditTxt.setText(mAccAcountInfoM.loginid);
								etpass01EditTxt.setText("");
								etpass02EditTxt.setText("");

								CommonServiceLocator commService = CommonServiceLocator.getInstance();
								PocketColonyDirector pcDirector = PocketColonyDirector.getInstance();

								// Binds the typed mail and password directly rather than
								// decrypting rtoken, then updates the director's login id.
								commService.bindElbezaAccount(updatedNewEmail, newPwd, false);
								pcDirector.setLoginid(updatedNewEmail);

								Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_setting_account_reg),
										getString(R.string.l_setting_account_finish01),
										1);
								bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_setting_finish)});
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
							}
							else
							{
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										// 팝업 메시지 표시
										showDialog(AbstractCommonDialog.DID_NOTIFICATION,
												NotificationDialog.makeBundle("",
														ErrorMessageUtil.makeErrorMessage(result)));
									}
								});
							}
						}
					});
				}
			}
		});

		showLoading(true, "");
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		DebugManager.printLog("------------ onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " -------------");
		// 37757 is the account-picker result; on OK the intent carries the chosen name under
		// AccountManager.KEY_ACCOUNT_NAME, and the token fetch starts.
		if (requestCode == 37757)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				googleAccountController.accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				DebugManager.printLog("---------- accountName = " + googleAccountController.accountName + " ---------");

				// 구글 로그인후 취득
				new GetGoogleToken(getActivity(), googleAccountController.accountName).execute();
			}
			else
			{
				showLoading(false, "");
			}
			// Returns false after handling either result code of 37757, without passing to the
			// base handler.
			return (false);
		}
		else if (requestCode == 37758)
		{
			// 37758 is the consent activity started by GetGoogleToken; on OK the token fetch is
			// retried with the account name stored earlier.
			if (resultCode == Activity.RESULT_OK)
			{
				// 구글 로그인후 취득
				new GetGoogleToken(getActivity(), googleAccountController.accountName).execute();
				return (false);
			}
			else if (requestCode == 37758 && resultCode == Activity.RESULT_CANCELED)
			{
				DebugManager.printLog("--------------- USER_RECOVERABLE_AUTH -------------");
				showLoading(false, "");
				return (false);
			}
		}

		// Request codes not handled here are passed to the base handler, whose answer is returned.
		return (super.onActivityResult(requestCode, resultCode, data));
	}

	/**
	 * 가입할 구글 계정의 토큰 취득
	 */
	private class GetGoogleToken extends AsyncTask<Void, String, String>
	{
		/**
		 * Both the activity and the account mail are fixed at construction and used again in
		 * onPostExecute.
		 */
		private Activity activity;
		private String email;
		/**
		 * Set when the user must grant consent; it stops the error dialog, since the result
		 * returns through request 37758.
		 */
		private boolean recovering = false;

		public GetGoogleToken(Activity act, String email)
		{
			this.activity = act;
			this.email = email;
		}

		@Override
		protected String doInBackground(Void ... params)
		{
			try
			{
				// 구글 토큰 취득
				String scopesString = "https://www.googleapis.com/auth/userinfo.profile";
				// getToken blocks on the network, which is why this runs in doInBackground; the
				// scope string gets the "oauth2:" prefix that GoogleAuthUtil expects.
				String getToken = GoogleAuthUtil.getToken(activity, email, "oauth2:" + scopesString);

				return (getToken);
			}
			catch (UserRecoverableAuthException e)
			{
				recovering = true;
				// Starts the consent screen, whose result reaches onActivityResult with code
				// 37758; the method then returns null.
				activity.startActivityForResult(e.getIntent(), 37758);
			}
			catch (Exception e)
			{
				// Any other failure leaves the token null, which leads to the login error dialog.
				e.printStackTrace();
			}

			return (null);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final String token)
		{

			// onPostExecute already runs on the UI thread, so runOnUiThread executes the runnable
			// immediately.
			if (activity != null)
			{
				activity.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						// Both a mail and a token are needed to link; otherwise the error path
						// runs unless consent is pending.
						if (email != null && token != null)
						{
							// 성공!
							updateAccountToGoogle(email, token);
						}
						else if (!recovering)
						{
							// The dialog is skipped if the activity is finishing, but loading is
							// hidden either way.
							if (!activity.isFinishing())
							{
								// 구글 로그인에 실패 하였습니다. 확인 후 다시 시도해주시기 바랍니다.
								activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog.makeBundle("",
												getString(R.string.m_google_login_error)));
							}
							showLoading(false, "");
						}
					}
				});
			}
		}
	}

	/**
	 * Overrides finalize with an empty body.
	 */
	@Override
	public void finalize()
	{
	}

	/**
	 * No UI actions requested from the native layer are handled on this screen.
	 */
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object ... params)
	{
	}
}
