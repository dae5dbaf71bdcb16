/*
 * Lets the user view and edit the welcome message shown to visitors. initList loads the saved
 * message from the server into the edit field, and the save button sends the edited text back.
 * Both the loaded text and the model record the last saved message. Back and close compare the
 * field with that model and ask for confirmation before leaving unsaved changes. getBody must run
 * before initList, because the load callback writes into the edit field that getBody creates.
 */
package kr.elbeza.minime.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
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

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.setting.SettingM;
import kr.elbeza.minime.service.setting.SettingThread;
import kr.elbeza.minime.utility.LayoutUtil;

public class SettingWelcomeMsgHandler extends AbstractBaseListUIHandler {

	private Button btnSave;
	private EditText ethello;
	private InputMethodManager imm;
	public static final int FONT_SIZE = 25;
	/**
	 * Last message known to be on the server. It stays null until the load succeeds, and while it
	 * is null checkChanged reports no change.
	 */
	private SettingM.VisitMessageResultData model;
	/**
	 * True while the text is at most 30 characters. It starts false, so text that is already over
	 * 30 on its first change never triggers the warning.
	 */
	private boolean isMaxMessage;

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID commandId, Object... params) {

	}

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(),
				R.drawable.bgi_title_welcome_msg);
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getBody(View rootView) {
		this.setBackgroundColor(0xFFF2F2F2);
		mBtnHeaderBack.setVisibility(View.VISIBLE);
		// Kept so that _hideInput and finalize can dismiss the keyboard. Both skip that step if
		// this is still null.
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		FrameLayout v = (FrameLayout) LayoutInflater.from(this.getBaseContext()).inflate(
				R.layout.bdy_setting_welcome_msg, null);

		// Design pixels are scaled by mFactorSW. With a factor of 1.5, the field is (int)126.0 =
		// 126 px tall and the text is (int)37.5 = 37 px.
		int editHelloHeight = (int) (84 * mFactorSW);
		int ethelloSize = (int) (FONT_SIZE * mFactorSW);
		TextView lbEditHello = (TextView) v
				.findViewById(R.id.i_lb_edit_hello);
		lbEditHello.setTextSize(TypedValue.COMPLEX_UNIT_PX, ethelloSize);
		ethello = (EditText) v.findViewById(R.id.i_edit_hello);
		ethello.setTextSize(TypedValue.COMPLEX_UNIT_PX, ethelloSize);
		ethello.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The warning shows once per crossing of 30. Typing the 31st character finds the
				// flag true, so the dialog shows and the flag clears. The 32nd character finds it
				// false and shows nothing. Going back to 30 characters re-arms it.
				if (s.length() > 30) {
					if (isMaxMessage) {
						showDialog(
								AbstractCommonDialog.DID_NOTIFICATION,
								NotificationDialog.makeBundle(
										getString(R.string.l_error),
										getString(R.string.m_setting_charactar_exceed),
										1));
					}
					isMaxMessage = false;
				} else {
					isMaxMessage = true;
				}
				// Save is enabled only when the text has a non-whitespace character, so an empty
				// or all-space message cannot be submitted from the button. Setting the loaded
				// text also passes through here.
				if (s.length() < 1 || s.toString().trim().length() < 1) {
					btnSave.setEnabled(false);
				} else {
					btnSave.setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		LayoutUtil
				.setHeight(LayoutUtil.LayoutType.LINEAR, ethello, editHelloHeight);

		TextView lbEditHelloHint = (TextView) v
				.findViewById(R.id.i_lb_edit_hello_hint);
		lbEditHelloHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, ethelloSize);

		btnSave = (Button) v.findViewById(R.id.i_btn_save);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnSave,
				(int) (308 * mFactorSW), (int) (90 * mFactorSW));
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveWelcomMessage();
			}
		});
		return v;
	}

	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public boolean handleButtons(View v) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void initList(ListView lv, Bundle arg) {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		// 서버에서 정보 불러오기
		_getVisitMessage();
	}

	/**
	 * Hides the soft keyboard. The null check covers the case where getBody never obtained the
	 * input manager.
	 */
	@Override
	public void finalize() {
		if (imm != null) {
			imm.hideSoftInputFromWindow(ethello.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onClosePressed() {
		// The request code 37676 tags this dialog so that handlePopupButtons can tell it closes
		// the whole activity.
		if (checkChanged()) {
			showDialog(AbstractCommonDialog.DID_NOTIFICATION,
					NotificationDialog.makeBundle(
							"",
							getString(R.string.m_account_did_not_save),
							2, 37676));
		} else {
			_hideInput();
			closeActivity();
		}
		return true;
	}

	@Override
	public boolean onBackPressed() {
		// The request code 37685 marks the back-navigation confirmation. A positive answer
		// finishes with the reverse slide animation.
		if (checkChanged()) {
			showDialog(AbstractCommonDialog.DID_NOTIFICATION,
					NotificationDialog.makeBundle(
							"",
							getString(R.string.m_account_did_not_save),
							2, 37685));
		} else {
			_hideInput();
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
		return true;
	}

	private void _hideInput() {
		if (imm != null) {
			imm.hideSoftInputFromWindow(ethello.getWindowToken(), 0);
		}
	}

	private boolean checkChanged() {
		// TextUtils.equals treats two nulls as equal. If the load failed, model stays null and
		// leaving needs no confirmation.
		return model != null
				&& !TextUtils.equals(ethello.getText().toString(), model.message);
	}

	@Override
	public boolean handlePopupButtons(View view, int req, Object extraData) {
		// These codes match the ones passed in onClosePressed and onBackPressed. Any other button,
		// or any other request, only falls through to the superclass.
		if (req == 37676) {
			if (view.getId() == R.id.i_btn_positive) {
				_hideInput();
				closeActivity();
			}
		} else if (req == 37685) {
			if (view.getId() == R.id.i_btn_positive) {
				_hideInput();

				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		}

		// This always delegates so the superclass can still handle its own popups and dismissal.
		return super.handlePopupButtons(view, req, extraData);
	}

	/**
	 * 방문자 메시지 가져오기
	 */
	private void _getVisitMessage() {
		SettingThread.visitMessage(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// The result is applied on the UI thread because it touches views. The loading
				// indicator shown below is hidden here whether the request succeeds or fails.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (result.success) {
							model = (SettingM.VisitMessageResultData) result
									.getResultData();
							ethello.setText(model.message);
							// Puts the cursor after the loaded text so that typing appends to it.
							ethello.setSelection(ethello.length());
						} else {
							showDialog(
									AbstractCommonDialog.DID_NOTIFICATION,
									NotificationDialog.makeBundle(
											getString(R.string.l_error),
											result.getMessage(),
											1));

						}

						showLoading(false, "");
					}
				});
			}
		});

		// The indicator is shown after the request starts. It is cleared only by the completion
		// callback above.
		showLoading(true, "");
	}

	public void saveWelcomMessage() {
		// A request is sent only if the text differs from the last saved message, or if nothing
		// has been loaded yet.
		if (model == null || !ethello.getText().toString().equals(model.message)) {
			final String message;
			if (ethello.getText().toString() != null
					&& !"".equals(ethello.getText().toString())) {
				message = ethello.getText().toString();
			} else {
				// Empty text is replaced by the default visitor message resource rather than being
				// saved blank.
				message = getResources().getString(
						R.string.m_visitor_default_message);
			}

			SettingThread.updateVisitMessage(message,
					new PocketColonyCompleteListener() {

						@Override
						public void onCompleteAction(
								final JsonResultModel result) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (result.success) {
										if (model != null) {
											// Updating the model after a successful save makes
											// checkChanged see the field as saved, so leaving no
											// longer prompts.
											model.message = message;
										}
										Bundle args = NotificationDialog
												.makeBundle(
														getString(R.string.l_setting_hello_1),
														getString(R.string.l_setting_hello_saved));
										showDialog(
												AbstractCommonDialog.DID_NOTIFICATION,
												args);
									} else {
										showDialog(
												AbstractCommonDialog.DID_NOTIFICATION,
												NotificationDialog
														.makeBundle(
																getString(R.string.l_error),
																result.getMessage(),
																1));
									}

									showLoading(false, "");
								}
							});
						}
					});

			showLoading(true, "");
		}
	}
}
