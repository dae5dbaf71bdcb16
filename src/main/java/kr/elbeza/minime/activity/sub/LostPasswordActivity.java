/*
 * A password-reissue screen where the user types an email address and asks the server to reset
 * that account's password. onCreate loads a background image from assets, lets RmpManager attach
 * the other bitmaps, scales every view from a 640-pixel-wide design to the real screen width, and
 * enables the reissue button only while the field has text. handleButtons checks the address,
 * sends it to "/rpc/usr/resetpassword" on a UserThread, and its callback posts each UI change back
 * with runOnUiThread. On success it stores the request time and opens popup 37728, which
 * handlePopupButtons answers by going back. onDestroy releases the background bitmap and the
 * RmpManager.
 */
package kr.elbeza.minime.activity.sub;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.CommonUtil;
import kr.elbeza.minime.service.user.LoginM;
import kr.elbeza.minime.service.user.UserThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.RmpManager;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.StringUtil;
import kr.elbeza.minime.utility.Util;
import kr.elbeza.minime.utility.ViewUnbindHelper;

public class LostPasswordActivity extends AbstractSubActivity {

	/**
	 * Font size in design pixels; it is multiplied by SC_FACTOR and passed to setTextSize with
	 * unit 0, which Android reads as raw pixels.
	 */
	private int FONT_SIZE = 26;

	/**
	 * Screen width divided by 640, so design sizes scale to the device, e.g. a 1080-wide screen
	 * gives 1.6875 and FONT_SIZE 26 becomes (int)43.875 = 43 px.
	 */
	private float SC_FACTOR;
	private EditText etMail;
	private Button reissuePassword;
	/**
	 * Set to true in onCreate before any check, so the enter and exit animations below always run.
	 */
	private boolean calledDirect;
	/**
	 * Decoded asset bitmap owned by this activity; onDestroy detaches it from the view before
	 * recycling it.
	 */
	private Bitmap bg = null;
	private RmpManager rmpManager = null;

	/**
	 * Loading toggles kept as fields so the network callback can hand them to runOnUiThread.
	 */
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

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		try { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); } catch (Exception e) { }
    	setContentView(R.layout.scr_act_lostpassword);
		try {
			if(bg == null){
				// The asset is loaded only while bg is still null, and a failed open or decode is
				// just printed, leaving the default background.
				InputStream is = getAssets().open(PC_ItemFolderPolicy.getImagePathLoginWithFileName("bg_toroku_ip5") );
				try {
					bg = BitmapFactory.decodeStream(is);
				} finally {
					// Closing in finally releases the stream even when decoding throws.
					is.close();
				}
				findViewById(R.id.i_lay_background).setBackgroundDrawable(new BitmapDrawable(getResources(), bg));
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		SC_FACTOR = PC_Variables.getDisplayMetrics(this).screenWidth/640f;

		// _fitLayout reads SC_FACTOR, so it must be computed on the line above first.
		_loadBitmap();
    	_fitLayout();

		etMail = (EditText)findViewById(R.id.i_edt_top);
		reissuePassword = (Button)findViewById(R.id.i_btn_reissue_password);

		// Keeps the button enabled state in step with the field, e.g. clearing the last character
		// disables it again.
		etMail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable e = etMail.getText();
				if(e.length() > 0){
					reissuePassword.setEnabled(true);
				} else {
					reissuePassword.setEnabled(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		calledDirect = true;

		if(calledDirect)
			overridePendingTransition(R.anim.ani_enter, 0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(calledDirect)
			overridePendingTransition(0, R.anim.ani_exit);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onDestroy() {
		// The background is detached from the view first so the view never draws a recycled
		// bitmap; errors during cleanup are ignored.
		if(bg != null) {
			try {
				if (Util.hasJellyBean())
					findViewById(R.id.i_lay_background).setBackground(null);
				else
					findViewById(R.id.i_lay_background).setBackgroundDrawable(null);
				bg.recycle();
				bg = null;
			} catch (Exception e) { }
		}
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
		// Runs after the bitmap and RmpManager are released and before super.onDestroy.
		ViewUnbindHelper.unbindReferences(this, R.id.i_lay_background);
    	super.onDestroy();
	}

	@Override
	public void handleButtons(View v) {
		super.handleButtons(v);

		if(v.getId() == R.id.i_btn_titlebar_l){
			onBackPressed();
		}
		else if(v.getId() == R.id.i_btn_titlebar_r){
			buttonClickSound(v);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The notice text comes from a message file and falls back to a string
					// resource when that text is empty.
					String supportMsg = ResourcesUtil.getMessageFromFile("support_msg.txt");
					if (CommonUtil.isEmptyString(supportMsg)) supportMsg = getString(R.string.m_inquiry_support_notice);

					// 37696 is the popup id that handlePopupButtons checks to open the inquiry
					// mail intent.
					Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_notice), supportMsg, 1, 37696);
					String [] buttonNames = {getString(R.string.l_confirm_2)};
					bundle.putBoolean("set_margin", true);
					bundle.putStringArray("buttonNames", buttonNames);
					if (!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
				}
			});
		}
		else if(v.getId() == R.id.i_btn_reissue_password){
			// The field is read again here rather than through etMail; both look up the same view
			// id.
			EditText et = (EditText)findViewById(R.id.i_edt_top);
			String email = et.getText().toString();

			// An empty address shows an error dialog and stops before any request is sent.
			if(email == null || email.length() == 0){
				Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.m_lost_password_input_null_error));
				bundle.putBoolean("set_margin", true);
				if (!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
				return ;
			}

			// 이메일 체크
			if(!StringUtil.isEmailValidator(email)){
				Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.l_setting_account_mail04));
				bundle.putBoolean("set_margin", true);
				if (!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
				return ;
			}

			// The loading indicator is shown before the thread starts, and the callback hides it
			// first on both the success and failure paths.
			showLoading(true, "");
			UserThread thread = new UserThread("/rpc/usr/resetpassword");
			thread.addParam("loginid", email);

			thread.setCompleteListener(new PocketColonyCompleteListener(){
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					// The callback may run off the UI thread, so each view change and dialog in it
					// is posted with runOnUiThread.
					runOnUiThread(hideLoading);
					if(result.success){
						final LoginM login = (LoginM)result.getResultData();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Button b = (Button)findViewById(R.id.i_btn_reissue_password);
								// The button switches to its "on" drawable and stays disabled, so
								// the same request cannot be sent twice from this screen.
								b.setBackgroundResource(R.drawable.btn_reissue_password_on);
								b.setEnabled(false);

								// 비밀번호 재발행 신청한 시간 넣어주기
								DebugManager.printLog("-------------- reset password time = " + (System.currentTimeMillis() / 1000) + " --------------");
								// Time is stored in whole seconds, e.g. 123456789 ms is saved as
								// 123456.
								ResourcesUtil.saveLongPreference("pk_last_reset_password", System.currentTimeMillis() / 1000);

								// Shows the server's displaymsg in a dialog the user cannot
								// cancel; its button leads to handlePopupButtons with id 37728.
								Bundle bundle = NotificationDialog.makeBundle("", login.displaymsg, 1, 37728);
								String [] buttonNames = {getString(R.string.l_goto_login)};
								bundle.putStringArray("buttonNames", buttonNames);
								bundle.putBoolean("set_margin", true);
								if (!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, bundle);
							}
						});
					} else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Failure shows a cancelable dialog whose text ErrorMessageUtil
								// builds from the result.
								if (!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						});
					}
				}
			});
			thread.start();
		}
	}

	@Override
	protected void handlePopupButtons(View v, int id, Object data) {
		// For 37696 only the negative button opens mail; for 37728 any button returns to the
		// previous screen.
		if(id == 37696 && v.getId() == R.id.i_btn_negative){
			startActivity(Util.getLoginInquiryMailIntent(""));
		} else if (id == 37728) {
			onBackPressed();
		}
	}

	private void _loadBitmap() {
		// An existing manager is cleared first, so calling this again does not keep two sets of
		// bitmaps.
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
		rmpManager = new RmpManager(this, getWindow());

		rmpManager.addBackgroundBitmap(R.id.i_lay_sign_titlebar, R.drawable.bgi_list_header_quest);
		rmpManager.addBackgroundBitmap(R.id.i_lay_content, R.drawable.bgi_signinup_box);
		rmpManager.addBackgroundBitmap(R.id.i_edt_top, R.drawable.bgi_input_box_460);
		rmpManager.addSrcBitmap(R.id.i_img_title, R.drawable.title_lost_password);
	}

    private void _fitLayout() {
    	// Every size here is in 640-wide design pixels times SC_FACTOR, truncated by the int cast,
    	// e.g. on a 720-wide screen 122 becomes (int)137.25 = 137.
    	LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_sign_titlebar), (int)(122f*SC_FACTOR));

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_titlebar_l), (int)(18f*SC_FACTOR), (int)(10f*SC_FACTOR), (int)(70f*SC_FACTOR), (int)(74f*SC_FACTOR));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_title), 	-100000,	(int)(10f*SC_FACTOR), 	(int)(470f*SC_FACTOR), 	(int)(64f*SC_FACTOR));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_titlebar_r), (int)(554f*SC_FACTOR), (int)(10f*SC_FACTOR), (int)(70f*SC_FACTOR), (int)(78f*SC_FACTOR));

		FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_content);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, fl, -100000,	(int)(8f*SC_FACTOR), (int)(586f*SC_FACTOR), (int)(600f*SC_FACTOR));
		// Padding keeps the fields inside the inner area of the content box image.
		fl.setPadding((int)(63f*SC_FACTOR), (int)(58f*SC_FACTOR), (int)(63f*SC_FACTOR), (int)(66f*SC_FACTOR));

		TextView tvTop 	= (TextView)findViewById(R.id.i_txt_top);
		EditText edtTop = (EditText)findViewById(R.id.i_edt_top);
		TextView tvCmt 	= (TextView)findViewById(R.id.i_txt_cmt);
		Button btnReissuePassword = (Button)findViewById(R.id.i_btn_reissue_password);

		tvTop.setTextSize(0, (int)(SC_FACTOR*FONT_SIZE));
		tvTop.setTextColor(0xFFBA6363);
		tvTop.setText(R.string.l_signin_tag_mail);

		edtTop.setTextSize(0, (int)(SC_FACTOR*FONT_SIZE));
		edtTop.setTextColor(0xFF000000);
		edtTop.setPadding((int)(20f*SC_FACTOR), 0, (int)(20f*SC_FACTOR), 0);

		// The comment text uses FONT_SIZE-2, i.e. 24 design pixels.
		tvCmt.setTextSize(0, (int)(SC_FACTOR*(FONT_SIZE-2)));
		tvCmt.setTextColor(0xFFD48B8B);
		LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, tvCmt, -100000, (int)(46f*SC_FACTOR));

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, edtTop,  -100000,	(int)(10f*SC_FACTOR), 	(int)(460f*SC_FACTOR), 	(int)(70f*SC_FACTOR));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, btnReissuePassword,  -100000,	(int)(40f*SC_FACTOR), 	(int)(384f*SC_FACTOR), 	(int)(104f*SC_FACTOR));
    }

	/**
	 * Plays sound effect 0 only for a non-null view, and ignores any error from the sound manager.
	 */
	private void buttonClickSound(View v) {
		if (v != null) {
			try{SoundEffectManager.getInstance().playSoundEffects(0);} catch (Exception e) {}
		}
	}

}
