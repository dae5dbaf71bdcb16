/*
 * Runs a two-step account-withdrawal screen: step one shows a notice, "next" slides it away to
 * reveal a reason field, and "drop" checks the reason and asks yes/no. The confirmation dialogs
 * are chained through request codes that come back to handlePopupButtons. 37717 (yes) schedules a
 * final confirmation, 37718 sends the unregister request with the reason, and 37719, shown after
 * success, returns to CoverActivity. getBody must run before any button handling, since it assigns
 * the view fields that _next, _drop and _hideInput use.
 */
package kr.elbeza.minime.activity.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.CommonUtil;
import kr.elbeza.minime.service.user.UserThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ResourcesUtil;

/**
 * Uses the list-screen base only for its frame: the list, header, footer, top and bottom hooks are
 * empty or return null, and all visible content comes from getBody.
 */
public class SettingDropHandler extends AbstractBaseListUIHandler {

    /**
     * Step panels whose visibility is swapped when the slide-out animation in _next ends.
     */
    private View vstep1 ;
    private View vstep2 ;
    /**
     * After _next, only bdrop stays visible; before it, only bnext.
     */
    private Button bnext ;
    private Button bdrop ;

    /**
     * Read twice: trimmed for the empty check in _drop, and untrimmed as the ureason request
     * parameter.
     */
    private EditText etreason;

    /**
     * Handler() binds to the looper of the thread that constructs this object; nextDialog is
     * posted to it with a delay.
     */
    private Handler mHandler = new Handler();
    /**
     * Kept in a field so the runnable can refer to itself in removeCallbacks.
     */
    private Runnable nextDialog ;

    @Override
    public void initList(ListView listView, Bundle args) { }

    @Override
    public Bitmap getTitleBitmap() {
    	return BitmapFactory.decodeResource(getResources(), R.drawable.title_setting_drop);
    }

    @Override
    public View getHeader() { return null; }

    @Override
    public View getFooter() { return null; }

    @Override
    public View getTop() { return null; }

    @Override
    public View getBody(View container) {

        this.setBackgroundColor(0xFFF2F2F2);
        mBtnHeaderBack.setVisibility(View.VISIBLE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        LinearLayout ll = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_setting_drop, null);

        // These lookups fill the fields that handleButtons, _next and the popup branches rely on
        // later.
        vstep1 = ll.findViewById(R.id.step1);
        vstep2 = ll.findViewById(R.id.step2);

        bnext = (Button) ll.findViewById(R.id.l_next);
        // Sizes scale with mFactorSW; with a factor of 1.5 the button becomes 900 by 135 px with
        // 15 px margins. The -100000 arguments are passed through unchanged.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, bnext, -100000, (int) (10 * mFactorSW), -100000, (int) (10 * mFactorSW), (int) (600 * mFactorSW), (int) (90 * mFactorSW));

        bdrop = (Button) ll.findViewById(R.id.l_drop);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, bdrop, -100000, (int) (10 * mFactorSW), -100000, (int) (10 * mFactorSW), (int) (600 * mFactorSW), (int) (90 * mFactorSW));

        ((TextView) ll.findViewById(R.id.l_txt_drop_notice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
        ((TextView) ll.findViewById(R.id.l_txt_drop_cause)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));

        etreason = (EditText) ll.findViewById(R.id.l_reason);
        etreason.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));


        return ll;
    }

    @Override
    public View getBottom() { return null; }

    @Override
    public void finalize() { }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) { }

    @Override
    public boolean handleButtons(View view) {

        // next
        if (view.getId() == R.id.l_next) {

            _next();

            // drop
        } else if (view.getId() == R.id.l_drop) {

            _drop();

        }

        return true;
    }

    @Override
    public boolean handlePopupButtons(View view, int reqId, Object obj) {

        // 탈퇴 Yes의 dialog
        if (reqId == 37717) {
            // Only the positive button acts; any other button in this dialog leaves the flow with
            // no further step here.
            if (view.getId() == R.id.i_btn_positive) {

                // Hides the loading indicator first, then opens the final confirmation with
                // request code 37718 and buttons ordered cancel, then drop.
                nextDialog = new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(false, null);
                            }
                        });

                        DebugManager.printLog("debug04", "33333333  REQ_CODE_USER_UNREGISTER : positive ");
                        // 회원탈퇴 최종 확인
                        Bundle b = NotificationDialog.makeBundle(getString(R.string.l_setting_drop_title), getString(R.string.l_setting_drop_info1), 2, 37718);
                        b.putStringArray("buttonNames", new String[]{getString(R.string.l_cancel), getString(R.string.l_setting_drop)});
                        showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);

                        mHandler.removeCallbacks(nextDialog);
                    }
                };
                // The 500 ms delay means showLoading(true) below always runs before the runnable
                // turns loading off.
                mHandler.postDelayed(nextDialog, 500);

                showLoading(true, "");

            }

            // 회원탈퇴Drop의 dialog
        } else if (reqId == 37718) {
            if (view.getId() == R.id.i_btn_positive) {
                // Sends the reason exactly as typed, including any surrounding spaces that the
                // check in _drop ignored.
                final UserThread userRequest = new UserThread("/rpc/usr/unregistuser");
                userRequest.addParam("ureason", etreason.getText().toString());
                userRequest.setCompleteListener(new PocketColonyCompleteListener() {
                    @Override
                    public void onCompleteAction(final JsonResultModel result) {
                        // The completion listener switches to the UI thread before it touches
                        // dialogs or the loading indicator.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (result.success) {
                                    // Logs out before the success dialog appears; that dialog
                                    // cannot be cancelled, so the user must press confirm, which
                                    // arrives as request 37719.
                                    ServiceLocator.getInstance().doLogout();
                                    // 회원탈퇴 성공된 것을 알림
                                    Bundle b = NotificationDialog.makeBundle(getString(R.string.l_setting_drop_title), getString(R.string.l_setting_drop_info2), 1, 37719);
                                    b.putStringArray("buttonNames", new String[]{getString(R.string.l_confirm_2)});
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, b);

                                } else {
                                    // The error dialog carries no request code, so closing it
                                    // triggers none of the branches here and the user stays on
                                    // this screen.
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                                }
                                // Runs after either outcome, so loading is cleared on success and
                                // on failure.
                                showLoading(false, null);
                            }
                        });
                    }
                });
                userRequest.start();

                // Shown after start(); only the listener above turns it off again.
                showLoading(true, "");
            }


// 회원탈퇴 완료 dialog 확인 버튼
        } else if (reqId == 37719) {



            // The moving flag is set only when the fb_id preference exists and its value is not
            // "-1".
            if (ResourcesUtil.isContainPreference("fb_id")) {
                if (!ResourcesUtil.loadStringPreference("fb_id").equals("-1")) {
                    PocketColonyDirector.getInstance().setIsMoving(true);
                }
            }

            Intent intent = new Intent(getActivity(), CoverActivity.class);
            intent.putExtra("ba_act_close", false);
            // CLEAR_TOP with SINGLE_TOP reuses an existing CoverActivity and clears the activities
            // above it instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            closeActivity();
            finish();
        }


        return true;
    }

    @Override
    public boolean onClosePressed() {

        // Unlike onBackPressed, this path calls closeActivity and plays no reverse slide.
        _hideInput();

        closeActivity();

        return true;
    }

    @Override
    public boolean onBackPressed() {
        _hideInput();

        finish();
        // Plays the reverse of the slide-in set in getBody.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;
    }

//----------------------------------------------------------------------------------------------------------------
//
//                                                 Private Methods
//
//----------------------------------------------------------------------------------------------------------------
    private void _next() {

        // The views swap only in onAnimationEnd, so step one stays interactive until the slide
        // finishes.
        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_out_left);
        vstep1.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                vstep1.setVisibility(View.GONE);
                vstep2.setVisibility(View.VISIBLE);

                bnext.setVisibility(View.GONE);
                bdrop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }


    private void _drop() {
        // Trimming makes a reason of only spaces count as empty.
        if (CommonUtil.isEmptyString(etreason.getText().toString().trim())) {

            // 탈퇴 이유 미입력 알림
            Bundle b = NotificationDialog.makeBundle(getString(R.string.l_setting_drop_title), getString(R.string.l_setting_drop_no_reason), 1);
            b.putStringArray("buttonNames", new String[]{getString(R.string.l_confirm_2)});
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
        } else {
            // 탈퇴 확인 (아니오/예)
            Bundle b = NotificationDialog.makeBundle(getString(R.string.l_setting_drop_title), getString(R.string.m_setting_drop_conf), 2, 37717);
            b.putStringArray("buttonNames", new String[]{getString(R.string.l_no), getString(R.string.l_yes)});
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
        }
    }


    private void _hideInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            // The keyboard is hidden only while the input method is accepting text; otherwise the
            // call is skipped.
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(etreason.getWindowToken(), 0);
            }
        }
    }

    //-----------------------------------------------------------------------------------------------
    // Methods for ALSLS
    //-----------------------------------------------------------------------------------------------

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) { }
}
