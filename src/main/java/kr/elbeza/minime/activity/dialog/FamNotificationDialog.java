/*
 * A notification popup whose content comes from a Bundle. The constructor loads the layout,
 * derives a width scale factor and registers both a two-button row and a three-button row.
 * prepare() then rescales the views, shows or hides the title and message, and picks a row and
 * labels from the "buttons" value. It also applies optional label, alignment and background
 * overrides. The static makeBundle overloads build the Bundle that prepare reads.
 * handlePopupButtons catches two request ids and opens the profile dialog, using parameters from
 * makeParamsForProfile, which reads and then clears the director's colonian set.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.userinfo.ProfileM;
import kr.elbeza.minime.utility.LayoutUtil;

/**
 * 패밀리
 *
 */
public class FamNotificationDialog extends AbstractCommonDialog {
  //---------------------------------------------------------------------- Constant Values
  /** 패밀리 팝업의 버튼 갯 */
  public static final String

      DATA_KEY_I_BUTTONS = "buttons",
      DATA_KEY_S_TITLE = "title",
      DATA_KEY_S_MESSAGE = "message",

      DATA_KEY_SA_BUTTON_NAMES = "buttonNames",
      DATA_KEY_B_SET_MARGIN = "set_margin",
      DATA_KEY_B_BUTTON_COLORS = "buttonColors",

      DATA_KEY_B_ALLIGN_RIGHT = "msg_align_right",
      DATA_KEY_B_ALLIGN_LEFT = "msg_align_left";

  public static final double FONT_RATE = 0.039; // 폰트크기

  public static void setButtonColors(int bg1, int bg2) {
  }
  //---------------------------------------------------------------------- Local Fields
  private double mFactorSW;

  /** 설명 텍스트 */
  private TextView txtDesc;
  //---------------------------------------------------------------------- Constructors

  public FamNotificationDialog(Context context) {
    super(context);

    // Layout sizes below are given in a 640-wide design unit and multiplied by this factor; on a
    // 1080-pixel-wide screen it is 1.6875, so a 575 width becomes (int) 970.3.
    mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;

    setContentView(R.layout.pop_notification_fam);

    // Both rows are registered here, but prepare() makes only one of them visible.
    registerButtons(R.id.i_btn_negative, R.id.i_btn_positive);
    registerButtons(R.id.i_btn_negative_1, R.id.i_btn_positive_1, R.id.i_btn_uncertain_1);

    // The back key acts like the negative button of the two-button row, including in three-button
    // modes where that row is hidden.
    setBackbuttonRefButton(R.id.i_btn_negative);
  }

  //---------------------------------------------------------------------- Override Methods

  @Override
  public void prepare(Bundle aData) {
    // A null bundle returns before super.prepare(), leaving every view as the previous prepare or
    // the layout left it.
    if (aData == null) {
      return;
    }

    super.prepare(aData);

    // fitLayout() runs on every prepare and makes the message visible, so the GONE decisions below
    // must come after it.
    fitLayout();

    String
        titleString = aData.getString(DATA_KEY_S_TITLE),
        messageString = aData.getString(DATA_KEY_S_MESSAGE);

    // Title and message must both be present and non-null, since a missing key gives null and
    // length() would throw. An empty string hides the view instead.
    if (titleString.length() == 0) {
      ((TextView) findViewById(R.id.i_txt_title)).setVisibility(View.GONE);
    } else {
      ((TextView) findViewById(R.id.i_txt_title)).setVisibility(View.VISIBLE);
      ((TextView) findViewById(R.id.i_txt_title)).setText(aData.getString(DATA_KEY_S_TITLE));
    }

    txtDesc = ((TextView) findViewById(R.id.i_txt_noti_desc));
    if (messageString.length() == 0) {
      txtDesc.setVisibility(View.GONE);
    } else {
      txtDesc.setText(aData.getString(DATA_KEY_S_MESSAGE));

      // The target width is 550 pixels minus 40 scaled-density units; with scaledDensity 2 that is
      // 550 - 80 = 470. The height spec 0 is UNSPECIFIED, so only the width is forced.
      int descWidth = 550 - ((int) (40 * PC_Variables.displayMetrics.scaledDensity)); // 글자 좌우 20dp 씩 패딩 값 고려하여 폭사이졌 계산함.
      txtDesc.measure(View.MeasureSpec.makeMeasureSpec(descWidth, View.MeasureSpec.EXACTLY), 0);

    }
    // getLineCount() is only reliable after layout, so the height is set in a one-shot listener.
    // With factor 1.6875 and three lines the height is (int) 67.5 * (3 + 1) = 268. The listener
    // removes itself after one pass, and each prepare adds a new one.
    txtDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {

        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, txtDesc, (int) (40 * mFactorSW) * (txtDesc.getLineCount() + 1));
        txtDesc.setPadding(0, (int) (7 * mFactorSW), 0, (int) (7 * mFactorSW));
        txtDesc.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });
    // 팝업 1 2 3 버튼 세팅
    findViewById(R.id.i_lay_buttons_3).setVisibility(View.GONE);
    // The two-button row is the default. Cases 3 to 5 swap it for the three-button row.
    findViewById(R.id.i_lay_buttons).setVisibility(View.VISIBLE);

    Button
        positiveButton = (Button) findViewById(R.id.i_btn_positive),
        negativeButton = (Button) findViewById(R.id.i_btn_negative);

    // Missing "buttons", as with the two-argument makeBundle, means one button.
    int buttons = aData.getInt(DATA_KEY_I_BUTTONS, 1);

    // Any value outside 1 to 5 leaves the two-button labels and visibility as an earlier prepare
    // set them.
    switch (buttons) { // 팝업 타입
      // Only the negative view stays visible. It says confirm and takes the positive-style
      // drawable.
      case 1: // 버튼이 하나 일때
        positiveButton.setVisibility(View.GONE);
        negativeButton.setText(R.string.l_confirm);

        negativeButton.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
        break;
      case 2: // 일반적인 버튼이 2개일때
        positiveButton.setVisibility(View.VISIBLE);
        negativeButton.setText(R.string.l_back);
        positiveButton.setText(R.string.l_ok);
        break;
      case 3: // 버튼이 3개 일때
        findViewById(R.id.i_lay_buttons).setVisibility(View.GONE);
        findViewById(R.id.i_lay_buttons_3).setVisibility(View.VISIBLE);

        Button
            positiveButton1 = (Button) findViewById(R.id.i_btn_positive_1),
            negativeButton1 = (Button) findViewById(R.id.i_btn_negative_1),
            uncertainButton1 = (Button) findViewById(R.id.i_btn_uncertain_1);

        positiveButton1.setText(R.string.l_select_from_album);
        negativeButton1.setText(R.string.l_select_default_img);
        uncertainButton1.setText(R.string.l_select_cancel);
        uncertainButton1.setVisibility(View.VISIBLE);

        break;
      // Title and message are hidden here whatever text the bundle carried.
      case 4: // 리더 변경시 확인 버튼이 필요 없을 때
        findViewById(R.id.i_lay_buttons).setVisibility(View.GONE);
        findViewById(R.id.i_lay_buttons_3).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.i_txt_title)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.i_txt_noti_desc)).setVisibility(View.GONE);

        Button
            positiveButton2 = (Button) findViewById(R.id.i_btn_positive_1),
            negativeButton2 = (Button) findViewById(R.id.i_btn_negative_1),
            uncertainButton2 = (Button) findViewById(R.id.i_btn_uncertain_1);

        positiveButton2.setText(R.string.l_item_select_leader_1);
        negativeButton2.setText(R.string.l_item_select_leader_2);
        uncertainButton2.setText(R.string.l_item_select_leader_3);
        uncertainButton2.setVisibility(View.VISIBLE);

        break;
      // Same as case 4, but the third button is hidden, leaving two choices.
      case 5: // 멤버 선택 (버튼 2개)
        findViewById(R.id.i_lay_buttons).setVisibility(View.GONE);
        findViewById(R.id.i_lay_buttons_3).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.i_txt_title)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.i_txt_noti_desc)).setVisibility(View.GONE);

        Button
            positiveButton3 = (Button) findViewById(R.id.i_btn_positive_1),
            negativeButton3 = (Button) findViewById(R.id.i_btn_negative_1),
            uncertainButton3 = (Button) findViewById(R.id.i_btn_uncertain_1);

        positiveButton3.setText(R.string.l_item_select_member_1);
        negativeButton3.setText(R.string.l_item_select_member_2);

        uncertainButton3.setVisibility(View.GONE);

        break;
      default:
        break;
    }

    // Names only relabel the two-button row: index 0 goes to negative and index 1 to positive.
    // Further entries are ignored. In modes 3 to 5 that row is hidden, so the names do not show.
    if (aData.containsKey(DATA_KEY_SA_BUTTON_NAMES)) {
      String[] buttonNames = aData.getStringArray(DATA_KEY_SA_BUTTON_NAMES);

      if (buttonNames.length > 0) {
        negativeButton.setText(buttonNames[0]);
      }

      if (buttonNames.length > 1) {
        positiveButton.setText(buttonNames[1]);
      }
    }

    TextView decTxt = (TextView) findViewById(R.id.i_txt_noti_desc);
    // The left key wins: if it is present, even as false, the right key is not checked. Nothing
    // here resets gravity, so a value set by an earlier prepare on the same instance stays.
    if (aData.containsKey(DATA_KEY_B_ALLIGN_LEFT)) {
      if (aData.getBoolean(DATA_KEY_B_ALLIGN_LEFT)) {
        decTxt.setGravity(Gravity.LEFT);
      }
    } else if (aData.containsKey(DATA_KEY_B_ALLIGN_RIGHT)) {
      if (aData.getBoolean(DATA_KEY_B_ALLIGN_RIGHT)) {
        decTxt.setGravity(Gravity.RIGHT);
      }
    }

    // True swaps the styles, so the negative button gets the positive drawable. False changes
    // nothing. When the key is absent, every mode except 1 gets the default pairing, and mode 1
    // keeps the drawable chosen in its case.
    if (aData.containsKey(DATA_KEY_B_BUTTON_COLORS)) {
      if (aData.getBoolean(DATA_KEY_B_BUTTON_COLORS)) {
        negativeButton.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
        positiveButton.setBackgroundResource(R.drawable.btn_pop_negative_228_x);
      }
    } else if (buttons != 1) {
      negativeButton.setBackgroundResource(R.drawable.btn_pop_negative_228_x);
      positiveButton.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
  }
  //---------------------------------------------------------------------- Public Static Methods

  public static Bundle makeBundle(String title, String description) {
    Bundle data = new Bundle();

    // Both keys are always written, so a null argument reaches prepare as a null string.
    data.putString(DATA_KEY_S_TITLE, title);
    data.putString(DATA_KEY_S_MESSAGE, description);

    return data;
  }

  public static Bundle makeBundle(String title, String description, int buttons) {
    Bundle data = makeBundle(title, description);

    data.putInt(DATA_KEY_I_BUTTONS, buttons);

    return data;
  }

  /**
   * "userdata" is stored under a plain key beside the dialog keys.
   */
  public static Bundle makeBundle(String title, String description, int buttons, int userData) {
    Bundle data = makeBundle(title, description, buttons);

    data.putInt("userdata", userData);

    return data;
  }

  /**
   * The following overloads differ only in the type stored under "userdata2", which is omitted
   * when that argument is null. A bare null fifth argument matches several overloads and needs a
   * cast.
   */
  public static Bundle makeBundle(String title, String description, int buttons, int userData, String userDataString) {
    Bundle data = makeBundle(title, description, buttons);

    data.putInt("userdata", userData);
    if (userDataString != null) {
      data.putString("userdata2", userDataString);
    }

    return data;
  }

  public static Bundle makeBundle(String title, String description, int buttons, int userData, Integer userDataInteger) {
    Bundle data = makeBundle(title, description, buttons);

    data.putInt("userdata", userData);
    if (userDataInteger != null) {
      data.putInt("userdata2", userDataInteger);
    }

    return data;
  }

  public static Bundle makeBundle(String title, String description, int buttons, int userData,
                                  Integer userDataInteger, int enumBBS) {

    Bundle data = makeBundle(title, description, buttons);

    data.putInt("userdata", userData);
    if (userDataInteger != null) {
      data.putInt("userdata2", userDataInteger);
    }

    // The board type is stored only when positive, so 0 or less leaves the key absent.
    if (enumBBS > 0) {
      data.putInt("bbstype", enumBBS);
    }

    return data;
  }

  public static Bundle makeBundle(String title, String description, int buttons, int userData, Long userDataInteger) {
    Bundle data = makeBundle(title, description, buttons);

    data.putInt("userdata", userData);
    if (userDataInteger != null) {
      data.putLong("userdata2", userDataInteger);
    }

    return data;
  }

  public static Bundle makeBundle(String title, String description, int buttons, int userData, Serializable userDataSerializable) {
    Bundle data = makeBundle(title, description, buttons);

    data.putInt("userdata", userData);
    if (userDataSerializable != null) {
      data.putSerializable("userdata2", userDataSerializable);
    }

    return data;
  }

  //---------------------------------------------------------------------- Implemented Methods

  @Override
  public boolean handlePopupButtons(View origin, int userData /* DIALOG_ID */, Object data) {
    // Both confirmation ids open the profile dialog, with block "Y" or "N". The isFinishing check
    // skips showing it on an activity that is closing, but the call still reports handled.
    if (userData == POP_REQ_BLOCK_MODIFY_CONFIRMED) {
      if (!getOwnerActivity().isFinishing()) {
        getOwnerActivity().showDialog(DID_PROFILE, makeParamsForProfile("Y"));
      }
      return true;
    } else if (userData == POP_REQ_UNBLOCK_MODIFY_CONFIRMED) {
      if (!getOwnerActivity().isFinishing()) {
        getOwnerActivity().showDialog(DID_PROFILE, makeParamsForProfile("N"));
      }

      return true;
    }
    // All other ids go to the base handling.
    return super.handlePopupButtons(origin, userData, data);
  }

  /**
   * The id set comes from the director. If none is stored, a new one is built from the current
   * room mid. The block flag is written onto the profile model the director returns.
   */
  public Bundle makeParamsForProfile(String block) {
    ProfileDialog.UserColonianIdSet set = PocketColonyDirector.getInstance().getColonianSet();
    if (set == null) {
      set = new ProfileDialog.UserColonianIdSet(PocketColonyDirector.getInstance().getRoomMid());
    }

    ProfileM profileM = PocketColonyDirector.getInstance().getProfileModel();
    profileM.block = (block);

    Bundle param = new Bundle();
    param.putSerializable("profile", profileM);
    param.putInt("userdata", DID_PROFILE);
    param.putSerializable("userdata2", set);
    param.putBoolean("toRoom", true);

    // Clearing happens after the set was read. Until another set is stored, the next call falls
    // back to the room mid.
    PocketColonyDirector.getInstance().setColonianSet(null);

    return param;
  }
  //---------------------------------------------------------------------- Private Methods

  private void fitLayout() {
    // Every size is a design value times mFactorSW, so with 1.6875 a 228 by 80 button becomes 384
    // by 135.
    LayoutUtil.LayoutType frameType = LayoutUtil.LayoutType.FRAME;
    LayoutUtil.LayoutType linearType = LayoutUtil.LayoutType.LINEAR;

    LayoutUtil.setSize(frameType, findViewById(R.id.bg_popup_wing), (int) (575 * mFactorSW), (int) (104 * mFactorSW));

    ((TextView) findViewById(R.id.i_txt_noti_desc)).setTextSize(0, (int) (28 * mFactorSW)); // TypedValue.COMPLEX_UNIT_PX
    ((TextView) findViewById(R.id.i_txt_noti_desc)).setVisibility(View.VISIBLE);

    ((Button) findViewById(R.id.i_btn_negative)).setTextSize(0, (int) (28 * mFactorSW));
    ((Button) findViewById(R.id.i_btn_positive)).setTextSize(0, (int) (28 * mFactorSW));
    // 12 design units; (int) 20.25 = 20 pixels at factor 1.6875.
    int padding = (int) (12 * mFactorSW);
    ((Button) findViewById(R.id.i_btn_negative)).setPadding(0, 0, 0, padding);
    ((Button) findViewById(R.id.i_btn_positive)).setPadding(0, 0, 0, padding);

    LayoutUtil.setSize(linearType, findViewById(R.id.bg_popup_ml), (int) (22 * mFactorSW), -100000);
    LayoutUtil.setSize(linearType, findViewById(R.id.bg_popup_mr), (int) (22 * mFactorSW), -100000);
    LayoutUtil.setSize(linearType, findViewById(R.id.bg_popup_ml_sub), (int) (22 * mFactorSW), -100000);
    LayoutUtil.setSize(linearType, findViewById(R.id.bg_popup_mr_sub), (int) (22 * mFactorSW), -100000);
    LayoutUtil.setSize(linearType, findViewById(R.id.bg_popup_lb), (int) (22 * mFactorSW), (int) (34 * mFactorSW));
    LayoutUtil.setSize(linearType, findViewById(R.id.bg_popup_mb), -100000, (int) (34 * mFactorSW));
    LayoutUtil.setSize(linearType, findViewById(R.id.bg_popup_rb), (int) (22 * mFactorSW), (int) (34 * mFactorSW));
    LayoutUtil.setSize(linearType, findViewById(R.id.bgi_fam_popup_lt), (int) (22 * mFactorSW), (int) (34 * mFactorSW));
    LayoutUtil.setSize(linearType, findViewById(R.id.bgi_fam_popup_t), -100000, (int) (34 * mFactorSW));
    LayoutUtil.setSize(linearType, findViewById(R.id.bgi_fam_popup_rt), (int) (22 * mFactorSW), (int) (34 * mFactorSW));

    LayoutUtil.setSize(linearType, findViewById(R.id.i_lay_buttons), -100000, (int) (80 * mFactorSW));

    LayoutUtil.setSize(linearType, findViewById(R.id.i_btn_negative), (int) (228 * mFactorSW), (int) (80 * mFactorSW));
    LayoutUtil.setSize(linearType, findViewById(R.id.i_btn_positive), (int) (228 * mFactorSW), (int) (80 * mFactorSW));

    LayoutUtil.setSize(linearType, findViewById(R.id.bg_popup_buttom), (int) (575 * mFactorSW), (int) (34 * mFactorSW));

    // Three-button-row buttons are 378 units wide against 228 in the two-button row, and get the
    // larger bottom padding below.
    LayoutUtil.setSize(linearType, findViewById(R.id.i_btn_negative_1), (int) (378 * mFactorSW), (int) (80 * mFactorSW));
    LayoutUtil.setSize(linearType, findViewById(R.id.i_btn_positive_1), (int) (378 * mFactorSW), (int) (80 * mFactorSW));
    LayoutUtil.setSize(linearType, findViewById(R.id.i_btn_uncertain_1), (int) (378 * mFactorSW), (int) (80 * mFactorSW));

    // 23 design units; (int) 38.8 = 38 pixels at factor 1.6875.
    int buttom_padding = (int) (23 * mFactorSW);
    ((Button) findViewById(R.id.i_btn_negative_1)).setPadding(0, 0, 0, buttom_padding);
    ((Button) findViewById(R.id.i_btn_positive_1)).setPadding(0, 0, 0, buttom_padding);
    ((Button) findViewById(R.id.i_btn_uncertain_1)).setPadding(0, 0, 0, buttom_padding);
  }
}
