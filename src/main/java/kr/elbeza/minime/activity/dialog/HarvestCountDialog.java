/*
 * Shows a popup where the user picks a harvest count from one to five, with only as many choices
 * enabled as the food count passed in. prepare stores that count from the Bundle.
 * onAttachedToWindow then draws the five images, enables the first foodCount of them and
 * preselects the first. onClick turns a tap into a count. The chosen count lives in a static
 * field, so it outlives the dialog and is read or overwritten through the static getter and
 * setter, and all pixel sizes are scaled from a 640-pixel-wide design to the real screen width.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.LayoutUtil;

public class HarvestCountDialog extends AbstractCommonDialog implements View.OnClickListener {

    /**
     * Number of image slots; imgNum must hold exactly this many ids, since both loops index it
     * from 0 to MAX_MENU_COUNT - 1.
     */
    private static final int MAX_MENU_COUNT = 5;

    /**
     * Static, so one value is shared by every instance and stays readable after the dialog closes;
     * it is reset to 1 each time the dialog is attached.
     */
    private static int harvestCount;
    /**
     * Number of slots that can be chosen; it is read in onAttachedToWindow, so prepare must run
     * before the dialog is shown.
     */
    private int foodCount;

    /**
     * Scale from the 640-pixel design width: on a 1080-pixel-wide screen it is 1.6875, so a
     * 100-unit width becomes (int) 168.75 = 168 pixels.
     */
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
    int startNum = R.drawable.btn_apple_01_off;

    /**
     * Slot index i stands for a count of i + 1, so the ids must stay in this order.
     */
    private int[] imgNum = new int[]{
            R.id.i_img_apple_01,
            R.id.i_img_apple_02,
            R.id.i_img_apple_03,
            R.id.i_img_apple_04,
            R.id.i_img_apple_05
    };

    public HarvestCountDialog(Context context) {
        super(context);

        setContentView(R.layout.pop_harvest_count);
        registerButtons(R.id.i_btn_positive);
        registerButtons(R.id.i_btn_confirm);
        setBackbuttonRefButton(null);
    }

    @Override
    public void prepare(Bundle data) {
        super.prepare(data);
        // Bundle.getInt yields 0 when the key is absent, which leaves every slot disabled.
        foodCount = data.getInt("ba_harvest_count");
        DebugManager.printLog("debug02", "prepare food_cnt" + foodCount);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugManager.printLog("debug02", "onAttachedToWindow food_cnt" + foodCount);
        for (int i = 0; i < MAX_MENU_COUNT; i++) {
            ImageView ivFood = (ImageView) findViewById(imgNum[i]);
            // Slots past foodCount are shown empty and lose their listener; with foodCount 3,
            // indices 3 and 4 become unselectable while 0 to 2 stay clickable.
            if (i > foodCount - 1) {
                ivFood.setBackgroundResource(R.drawable.btn_apple_none);
                ivFood.setOnClickListener(null);
            } else {
                if (i == 0) {
                    ivFood.setBackgroundResource(R.drawable.btn_apple_01_x);
                } else if (i == 1) {
                    ivFood.setBackgroundResource(R.drawable.btn_apple_02_x);
                } else if (i == 2) {
                    ivFood.setBackgroundResource(R.drawable.btn_apple_03_x);
                } else if (i == 3) {
                    ivFood.setBackgroundResource(R.drawable.btn_apple_04_x);
                } else if (i == 4) {
                    ivFood.setBackgroundResource(R.drawable.btn_apple_05_x);
                }
                ivFood.setOnClickListener(this);
            }

            // The first slot is always preselected and the count reset to 1, even when foodCount
            // is 0, so an earlier choice never carries into a new showing.
            if (i == 0) {
                ivFood.setSelected(true);
                harvestCount = 1;
            } else {
                ivFood.setSelected(false);//mutual exclusion
            }
        }
        fitLayout();
    }

    @Override
    public void onClick(View view) {
        // Finds the tapped slot and clears all others; because the next loop reselects everything
        // up to the tap, the row shows a filled prefix rather than a single choice.
        for (int i = 0; i < MAX_MENU_COUNT; i++) {
            if (view.getId() == imgNum[i]) {
                harvestCount = i + 1;
            } else {
                ImageView ivFood = (ImageView) findViewById(imgNum[i]);
                ivFood.setSelected(false);//mutual exclusion
            }
        }

        //update ui
        for (int i = 0; i < harvestCount; i++) {
            // Example: tapping the third image sets harvestCount to 3, the first loop clears slots
            // 0, 1, 3 and 4, and this loop selects slots 0 to 2.
            ImageView ivFood = (ImageView) findViewById(imgNum[i]);
            ivFood.setSelected(true);
        }

    }

    /**
     * Returns the last count chosen or set in any instance; it is 0 until a dialog has been
     * attached or setHarvestCount has been called.
     */
    public static int getHarvestCount() {
        return harvestCount;
    }

    public static void setHarvestCount(int harvestCount) {
        HarvestCountDialog.harvestCount = harvestCount;
    }

    /**
     * Sizes, margins and text size here are design values for a 640-pixel-wide screen, each
     * multiplied by mFactorSW and truncated to an int.
     */
    private void fitLayout() {
        // 파퓰 바탕
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_popup), (int) (12 * mFactorSW), (int) (18 * mFactorSW), (int) (12 * mFactorSW), 0);

        // 파퓰 바탕 top
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), (int) (22 * mFactorSW), (int) (22 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mt), -100000, (int) (22 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rt), (int) (22 * mFactorSW), (int) (22 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_top_sub), -100000, (int) (100 * mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_title), (int) (561 * mFactorSW), (int) (76 * mFactorSW));
        ((TextView) findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * mFactorSW));

        //  팝업 바탕
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_content_ml), (int) (561 * mFactorSW), (int) (23 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_content_mm), (int) (561 * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_content_mr), (int) (561 * mFactorSW), (int) (24 * mFactorSW));

        // 사과
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_apple_01), (int) (100 * mFactorSW), (int) (92 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_apple_02), (int) (100 * mFactorSW), (int) (92 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_apple_03), (int) (100 * mFactorSW), (int) (92 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_apple_04), (int) (100 * mFactorSW), (int) (92 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_apple_05), (int) (100 * mFactorSW), (int) (92 * mFactorSW));

        //  팝업 바탕 middle
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int) (22 * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int) (22 * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.bg_popup_mr_sub), (int) (22 * mFactorSW), -100000);

        // 파퓰 바탕 bottom
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int) (22 * mFactorSW), (int) (46 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), -100000, (int) (46 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int) (22 * mFactorSW), (int) (46 * mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_confirm), (int) (72 * mFactorSW), (int) (78 * mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_confirm), -100000, -100000, (int) (-1 * mFactorSW), (int) (-20 * mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_positive), (int) (278 * mFactorSW), (int) (78 * mFactorSW));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_positive), -100000, (int) (10 * mFactorSW));
    }

    @Override
    public void finalize() {
        super.finalize();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clears the count, so if this instance is shown again it has no enabled slots until
        // prepare supplies a new one.
        foodCount = 0;
        DebugManager.printLog("debug02", "onDetachedFromWindow food_cnt" + foodCount);

        dismiss();
    }
}
