/*
 * Shows a Kakao login popup with three buttons: log in, another login option, and exit. The
 * buttons are registered with the common dialog base, and the exit button also answers the back
 * key. prepare only hands the bundle to the base dialog. fitLayout sizes the background and stacks
 * the buttons, scaling design sizes from a 640-pixel-wide layout to the screen width.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.LayoutUtil;

public class KakaoLoginDialog extends AbstractCommonDialog {
    public static final String DATA_KEY_S_TITLE     = "title";
    public static final String DATA_KEY_S_CONTENT   = "content";

    /**
     * Screen width divided by the 640-pixel design width; each layout number below is multiplied
     * by it and truncated to int.
     */
    private double      mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.f;

    public KakaoLoginDialog(Context context) {
        super(context);

        setContentView(R.layout.pop_kakao_login);
        registerButtons(R.id.btn_kakao_login);
        registerButtons(R.id.btn_kakao_login_other);
        registerButtons(R.id.btn_kakao_login_exit);
        // Pressing back is handled like pressing the exit button.
        setBackbuttonRefButton(R.id.btn_kakao_login_exit);
        fitLayout();
    }

    public void prepare(Bundle data) {

        super.prepare(data);

    }

    private void fitLayout() {
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.kakao_bg_popup), (int)(516*mFactorSW), (int)(348*mFactorSW));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.btn_kakao_login), (int)(14*mFactorSW), (int)(14*mFactorSW), -100000, -100000, (int)(488*mFactorSW), (int)(103*mFactorSW));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.btn_kakao_login_other), (int)(14*mFactorSW), (int)(7*mFactorSW), -100000, -100000, (int)(488*mFactorSW), (int)(103*mFactorSW));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.btn_kakao_login_exit), (int)(118*mFactorSW), (int)(7*mFactorSW), -100000, -100000, (int)(384*mFactorSW), (int)(103*mFactorSW));
    }
}
