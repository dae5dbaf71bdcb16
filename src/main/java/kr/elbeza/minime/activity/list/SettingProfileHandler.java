/*
 * Lets the user edit their nickname, profile text and a recommendation opt-in checkbox, then saves
 * them to the server. initList reads the launch options and starts the profile request. Its
 * callback fills the fields, keeps the returned data as the saved baseline, and only then attaches
 * the change listeners. Each edit compares the fields with that baseline to enable or disable the
 * save button. Saving validates the nickname, sends the update, and on success moves the baseline
 * forward, updates the shared user profile and, when launched directly, reports the new values
 * through a Messenger.
 */
package kr.elbeza.minime.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.setting.SettingM;
import kr.elbeza.minime.service.setting.SettingThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.utility.StringUtil;

/**
 * The list callbacks are empty, and getTop, getHeader, getFooter and getBottom return null, so the
 * screen is only the inflated profile form returned by getBody.
 */
public class SettingProfileHandler extends AbstractBaseListUIHandler {

    public static final int FONT_SIZE = 25;
    /**
     * The name and info fields and the checkbox are assigned in getBody; _checkSaveButtonEnable
     * returns early while any of them is still null.
     */
    private EditText	evname;
    private EditText	evinfo;
    private CheckBox	cbaccept;
    /**
     * Set from "ba_direct" in initList; it picks the enter and exit animation pairs and decides
     * whether a Messenger is read.
     */
    private boolean		direct;
    private Button saveBtn;

    // 서버에서 받아온 프로필 정보
    private SettingM.MyProfileResultData smodel = null;

    // 변경 체크 옵션
    private View.OnClickListener checkWatcher = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    _checkSaveButtonEnable();
		}
	};
	/**
	 * Only onTextChanged matters: every keystroke in either field re-runs the save-button check.
	 */
	private TextWatcher profileEditWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		    _checkSaveButtonEnable();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void afterTextChanged(Editable s) { }
	};

	// 프로필 팝업에 변경 내용을 전달하는 메신저
	private Messenger messengerFromProfilePop = null;

    private Runnable nicknameInvalid = new Runnable() {
        @Override
        public void run() {
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                    getString(R.string.l_username),
                    getString(R.string.m_invalid_nickname),
                    1,
                    37692));
        }
    };

    /**
     * Disables save when all three inputs match the saved baseline, for example a nickname edited
     * and then typed back to its saved value. smodel.nickname and smodel.profile must be non-null
     * here.
     */
    private void _checkSaveButtonEnable() {
        if(smodel == null || evname == null || evinfo == null || cbaccept == null) {
            return;
        }

	    // 만약 정보가 모두 동일하다면 버튼을 비활성화시킨다
	    if(smodel.nickname.equals(evname.getText().toString()) &&
	            smodel.profile.equals(evinfo.getText().toString()) &&
	                (cbaccept.isChecked() == "Y".equals(smodel.recommendyn)))
	    {
	        saveBtn.setEnabled(false);
	    }
	    else
	    {
	        saveBtn.setEnabled(true);
	    }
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
	public View getBody(View v) {
		// 기초 색상 설정
		setBackgroundColor(0xFFF2F2F2);
		FrameLayout body = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_setting_profile, null);

    	// Sizes scale by mFactorSW and the cast truncates; with a factor of 0.75, 84 gives 63 px
    	// and FONT_SIZE 25 gives 18 px.
    	int heightU = (int)(mFactorSW * 84.0);
    	int textSize= (int)(mFactorSW * FONT_SIZE);
		// Keeps the soft keyboard closed when the screen opens, until the user taps a field.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    	evname 		= (EditText)body.findViewById(R.id.i_edit_name);
    	evinfo 		= (EditText)body.findViewById(R.id.i_edit_info);
    	cbaccept 	= (CheckBox)body.findViewById(R.id.i_chk_accept);

        LayoutUtil.setHeight(LayoutType.LINEAR, evname, heightU);
        evname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        LayoutUtil.setHeight(LayoutType.LINEAR, evinfo, (int)(mFactorSW * 278.0));
        evinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // While a finger is down on the multi-line info field, the parent is asked not to
        // intercept, so dragging scrolls the text instead of the surrounding view. Interception is
        // allowed again on ACTION_UP. Returning false lets the EditText still handle the touch
        // normally.
        evinfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.i_edit_info) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }
                return false;
            }
        });

        View accept = body.findViewById(R.id.i_fr_accept);
        LayoutUtil.setHeight(LayoutType.LINEAR, accept, heightU);

    	TextView nickname = (TextView)body.findViewById(R.id.i_lb_nick_name);
    	nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    	nickname = (TextView)body.findViewById(R.id.i_lb_nick_name_2);
    	nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    	nickname = (TextView)body.findViewById(R.id.i_lb_userinfo);
    	nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        nickname = (TextView)body.findViewById(R.id.i_lb_userinfo_2);
        nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        nickname = (TextView)body.findViewById(R.id.i_lb_accept);
        nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        nickname = (TextView)body.findViewById(R.id.i_lb_accept_2);
        nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        saveBtn	= (Button)body.findViewById(R.id.i_btn_save);
        LayoutUtil.setSize(LayoutType.LINEAR, saveBtn
                , (int)(mFactorSW * 308.0)
                , (int)(mFactorSW * 90.0)
        );

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        // Only the nickname gets the filter that blocks line feeds, so the nickname stays on one
        // line while the info text may contain line breaks.
        InputFilter lineFeedFilter = StringUtil.getTextViewLineFeedDisableFilter();
        evname.setFilters(new InputFilter[]{lineFeedFilter});

		return body;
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
    public Bitmap getTitleBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_edit_profile);
    }

    /**
	 * 입력위한 리스트 초기화
	 * @param lv
	 * @param param
	 */
    @Override
    public void initList(ListView lv, Bundle param) {

        // In direct mode the header back button is hidden and the ani_enter animation is used.
        // Otherwise the screen slides in from the right. The exit paths in onBackPressed and
        // handlePopupButtons use the matching exit animation for each mode.
        direct = param.getBoolean("ba_direct", false);
        if(direct) {
            messengerFromProfilePop = (Messenger)param.get("ba_hanlder");
            mBtnHeaderBack.setVisibility(View.GONE);
            overridePendingTransition(R.anim.ani_enter, 0);
        } else {
            mBtnHeaderBack.setVisibility(View.VISIBLE);
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        _getProfile();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID id, Object... param) {

	}

	@Override
	public boolean handleButtons(View v) {
	    return false;
	}

    // 입력기 숨기기
    @Override
    public void finalize() {
        // Hides the keyboard for both fields when the object is finalized.
        _hideInput();
    }



    // 저장 액션
    @Override
    public boolean onSavePressed(){
        saveProfile();

        return true;
    }

    // 닫기는 저장을 확인하고 창을 닫도록 한다
    @Override
    public boolean onClosePressed(){
        // With unsaved edits, a confirmation dialog is shown with id 37676, and its positive
        // button is handled in handlePopupButtons. With no edits, or before the profile has
        // loaded, the screen closes at once.
        if(checkChanged()) {
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                    "",
                    getString(R.string.m_account_did_not_save),
                    2,
                    37676));
        } else {
            _hideInput();
            closeActivity();
        }

        return true;
    }

    // 백버튼을 눌렀을때는 저장 확인 후 창을 닫도록 한다
    @Override
    public boolean onBackPressed(){
        // Works like onClosePressed but uses dialog id 37685 and closes with finish plus the exit
        // animation for the launch mode, instead of closeActivity.
        if(checkChanged()) {
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                    "",
                    getString(R.string.m_account_did_not_save),
                    2,
                    37685));
        } else {
            _hideInput();
            finish();

            if(direct)
                overridePendingTransition(0, R.anim.ani_exit);
            else
                this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        return true;
    }

    private boolean checkChanged() {
        // Before the profile loads there is no baseline, so nothing counts as changed and back or
        // close never asks for confirmation.
        if(smodel == null || smodel.nickname == null) {
            return false;
        }

        return (!smodel.nickname.equals(evname.getText().toString()) ||
                !smodel.profile.equals(evinfo.getText().toString()) ||
                (cbaccept.isChecked() != "Y".equals(smodel.recommendyn)));
    }

    // 팝업버튼 처리
    @Override
    public boolean handlePopupButtons(View v, int questId, Object param) {
        // Only the positive button of the two unsaved-changes dialogs closes the screen. Any other
        // button simply dismisses the dialog, leaving the edits in place. Every id still reaches
        // the superclass handler.
        switch(questId) {
            // 닫기 처리
        case 37676:
            if(v.getId() == R.id.i_btn_positive) {
                _hideInput();
                closeActivity();
            }
            break;
            // 백버튼 처리
        case 37685:
            if(v.getId() == R.id.i_btn_positive) {
                _hideInput();
                finish();

                if(direct)
                    overridePendingTransition(0, R.anim.ani_exit);
                else
                    this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
            break;
        }

        // 팝업 처리
        return super.handlePopupButtons(v, questId, param);
    }

    // 입력기 숨기기
    private void _hideInput() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while an input method is taking text, using the window token
        // of each field.
        if(imm != null && imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(evname.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(evinfo.getWindowToken(), 0);
        }
    }

    // 설정 정보 받아오기
    private void _getProfile() {
        // The request runs through SettingThread, and the result is handled on the UI thread
        // because it touches views. showLoading(true) runs right after the request is dispatched,
        // and the callback turns it off whether the load succeeded or failed.
        SettingThread.myProfile(new PocketColonyCompleteListener() {
            public void onCompleteAction(final JsonResultModel jrm) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(jrm.success) {
                            smodel = (SettingM.MyProfileResultData)jrm.getResultData();

                            evname.setText(smodel.nickname);
                            evinfo.setText(smodel.profile);
                            cbaccept.setChecked("Y".equals(smodel.recommendyn));

                            // Listeners are attached only after the fields are filled, so the
                            // initial setText calls happen before any change tracking. Because a
                            // watcher is added on every successful load, calling _getProfile again
                            // would stack duplicate watchers.
                            evname.addTextChangedListener(profileEditWatcher);
                            evinfo.addTextChangedListener(profileEditWatcher);
                            cbaccept.setOnClickListener(checkWatcher);

                            _checkSaveButtonEnable();
                        } else {
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION
                                    , NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(jrm)));
                        }
                        showLoading(false, "");
                    }
                });
            }
        });
        showLoading(true, "");
    }

    // 설정 정보 수정 하기
    public void saveProfile() {
        // 1. 닉네임 체크를 한다
        // 공백문자 [space] 제거
        final String nickname = evname.getText().toString().replace(" ", "");
        final String description = evinfo.getText().toString();

        // 2. 닉네임이 비어 있거나 16글자를 넘으면 오류 표시
        if(nickname.length() == 0) {
            // 닉네임 입력 안했으므로 다시 입력하게
            showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                    NotificationDialog.makeBundle("", "닉네임을 입력해주세요!", 1));
            return;
        }

        // getBytes uses the platform default charset, which on Android is UTF-8. Eight Hangul
        // syllables take 8 characters and 24 bytes and pass. Nine take 27 bytes and fail, while 16
        // ASCII letters take 16 bytes and pass.
        byte[] test = nickname.getBytes();

        // 바이트 길이도 함께 검사한다 (한글은 1글자가 3B)
        if(nickname.length() > 16
                || test.length > 24)
        {
            showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                    NotificationDialog.makeBundle("", getString(R.string.l_signup_nickname_length_error), 1));
            return;
        }

        // Without a loaded baseline nothing is sent, so a save before the first successful load
        // does nothing.
        if(smodel == null) {
            return;
        }
        smodel.nickname.equals(nickname);
        smodel.profile.equals(description);

        // 패킷 보내고 현재 데이터 변경 및 팝업
        String recommendyn = cbaccept.isChecked() ? "Y" : "N";

        // The checkbox state is read when the request is sent. The callback reads it again when
        // storing the baseline.
        SettingThread.updateProfileInfo(nickname, description, recommendyn, new PocketColonyCompleteListener() {
            public void onCompleteAction(final JsonResultModel jrm) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(jrm.success) {
                            // 완료 팝업을 띄운다
                            showCompleteDialog();

                            // 프로파일 공통 작업
                            PocketColonyDirector.getInstance().processCommonData(jrm);

                            smodel.nickname = nickname;
                            smodel.profile = description;

                            smodel.recommendyn = cbaccept.isChecked() ? "Y" : "N";

                            // The new nickname is also copied into the shared user profile and the
                            // colonian name, so other screens see it without reloading.
                            PocketColonyDirector.getInstance().getMyUserProfile().nickname = smodel.nickname;
                            PocketColonyDirector.getInstance().setColonianName(smodel.nickname);

                            // 변경 상태를 다시 체크
                            _checkSaveButtonEnable();

                            // 메신저를 이용해서 변경했다고 정보를 전달한다
                            if(messengerFromProfilePop != null) {
                                // The nickname and the profile are sent as two separate Messages
                                // with different keys, so the receiver gets one message per value.
                                // A RemoteException is caught and ignored, and the rest of the
                                // callback still runs.
                                Bundle bundle = new Bundle();
                                bundle.putString("CHANGED_NICKNAME", smodel.nickname);

                                Message msg = Message.obtain();
                                msg.setData(bundle);

                                try {
                                    messengerFromProfilePop.send(msg);
                                } catch (RemoteException e) {
                                }
                            }

                            // 메신저를 이용해서 변경했다고 정보를 전달한다
                            if(messengerFromProfilePop != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("CHANGED_PROFILE", smodel.profile);

                                Message msg = Message.obtain();
                                msg.setData(bundle);

                                try {
                                    messengerFromProfilePop.send(msg);
                                } catch (RemoteException e) {
                                }
                            }

                        } else {
                            // On failure the checkbox is reset to the saved value and no baseline
                            // field changes.
                            cbaccept.setChecked("Y".equals(smodel.recommendyn));
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION
                                    , NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(jrm)));
                        }

                        // Runs on both outcomes. After success it writes the space-stripped
                        // nickname back into the field. After failure it replaces the user's edits
                        // with the last saved text. Either way the text watcher fires and
                        // re-checks the save button.
                        evname.setText(smodel.nickname);
                        evinfo.setText(smodel.profile);
                        showLoading(false, "");
                    }
                });
            }
        });

        // The keyboard is hidden after the request has been sent, so it is already closed when the
        // result dialog appears.
        showLoading(true, "");
        _hideInput();
    }

    void showCompleteDialog() {
        boolean bNickName = !smodel.nickname.equals(evname.getText().toString());
        boolean bProfile = !smodel.profile.equals(evinfo.getText().toString());
        boolean bAccept = (cbaccept.isChecked() != "Y".equals(smodel.recommendyn));

        // Only a change to the nickname alone gets the nickname-specific message. Changing only
        // the text, only the checkbox, or the nickname together with anything else gets the
        // general profile-saved message.
        if (bNickName == true && bProfile == false && bAccept == false) {
            showDialog(AbstractCommonDialog.DID_NOTIFICATION
                    , NotificationDialog.makeBundle(getString(R.string.l_edit_nickname),
                    getString(R.string.m_edit_nickname)));
        } else {
            showDialog(AbstractCommonDialog.DID_NOTIFICATION
                    , NotificationDialog.makeBundle(getString(R.string.l_edit_profile)
                    , getString(R.string.l_saving_setting_data_done)));
        }
    }
}
