/*
 * A help popup with a single confirm button, which is also what the back key triggers. The
 * constructor loads the layout and sizes it once by the screen-width factor. prepare only forwards
 * a non-null bundle to the base class, and makeBundle supplies an empty one.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.LayoutUtil;

/**
 * 가챠 도움말 팝업
 */
public class FbGachaHelpDialog extends AbstractCommonDialog {
  //---------------------------------------------------------------------- Constant Values

  public static final String

      DATA_KEY_S_TITLE = "title",
      DATA_KEY_S_CONTENT = "content";
  //---------------------------------------------------------------------- Local Fields
  /** 좌표, 크기 공통 factor */
  private double mFactorSW; // 폭 비율

  //---------------------------------------------------------------------- Constructors
  public FbGachaHelpDialog(Context aContext) {
    super(aContext);

    // Design width 640: a 1080-pixel screen gives 1.6875, making the 600 by 835 background 1012 by
    // 1409.
    mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;

    setContentView(R.layout.pop_fb_gacha_help);

    registerButtons(R.id.i_btn_confirm);

    setBackbuttonRefButton(R.id.i_btn_confirm);

    // Sizing runs once here, not per prepare, because nothing in prepare changes the views.
    fitLayout();
  }

  //---------------------------------------------------------------------- Override Methods

  @Override
  public void prepare(Bundle aData) {
    if (aData == null) {
      return;
    }

    super.prepare(aData);
  }

  //---------------------------------------------------------------------- Public Static Methods

  public static Bundle makeBundle() {
    return new Bundle();
  }

  //---------------------------------------------------------------------- Private Methods

  private void fitLayout() {
    LayoutUtil.LayoutType frameType = LayoutUtil.LayoutType.FRAME;

    LayoutUtil.setSize(frameType, findViewById(R.id.bg_popup), (int) (600 * mFactorSW), (int) (835 * mFactorSW));
    LayoutUtil.setSize(frameType, findViewById(R.id.i_btn_confirm), (int) (72 * mFactorSW), (int) (78 * mFactorSW));
    // The last two margins are negative; -20 units give (int) -33.75 = -33 pixels at factor
    // 1.6875.
    LayoutUtil.setMargin(frameType, findViewById(R.id.i_btn_confirm), -100000, -100000, (int) (-1 * mFactorSW), (int) (-20 * mFactorSW));

  }
}
