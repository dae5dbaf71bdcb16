/*
 * Runs a market screen that reuses the fashion shop layout while the native layer draws the
 * market. initScreen registers for layer actions, enables the UI, stores the shared image cache
 * and sets the hide-profile-pokecam flag, which finalizeScreen clears. Native actions arriving in
 * onRequestUiAction do several things: push the donut balance once the enter transition ends,
 * store the sold count on the planet info, open the recipe or medal lists as separate activities,
 * and leave the screen on close or back. A popup button can open the donut shop.
 */
package kr.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.RecipeActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.SoundEffectManager;

public class MarketHandler extends AbstractBaseUIHandler {
    private static final String TAG = MarketHandler.class.getSimpleName();
    private Bundle bundle;
    private boolean nowLoading = false;

    @Override
    public View getView() {
        if (mMyScreen == null) {

            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_fashion_shop, null);

            // Ratio of screen width to a 640-wide layout; a 1080 px wide screen gives 1.6875. It
            // is computed only with the first inflation, and fitLayout here does nothing with it.
            mFactorSW = PC_Variables.getDisplayMetrics(getActivity()).screenWidth / 640D;
            fitLayout();
        }
        return mMyScreen;
    }

    @Override
    public void initScreen(Bundle cango) {
        registerLayerActionListener();
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);

        iconImageManager = ImageCacheManager.getInstance();
        initUI();


    }

    private void initUI(){
        PocketColonyDirector.getInstance().setHideProfilePokecam(true);
    }

    @Override
    public void reloadData() {

    }

    @Override
    public void onResume() {
        registerLayerActionListener();
        super.onResume();
    }

    @Override
    public void finalizeScreen() {
        PocketColonyDirector.getInstance().setHideProfilePokecam(false);

    }

    @Override
    public boolean handleButtons(View v) {
        DebugManager.printLog("debug03", "handleButtons handler");
        // Sound effect 0 plays for every button before dispatch, including buttons passed on to
        // the base handler.
        SoundEffectManager.getInstance().playSoundEffects(0);
        switch (v.getId()) {

            case R.id.i_btn_close:
                DebugManager.printLog("debug03", "btn : i_btn_close");
                doExit();
                // Close exits and returns false without reaching the base handler's button
                // handling.
                return false;
        }
        return super.handleButtons(v);
    }

    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... params) {
        DebugManager.printLog(TAG, action.name());
        switch (action) {

            case ON_ENTER_TRANSITION_DID_FINISH: {
                DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH GachaShop ---------------");
                mActivity.isReadyLayer = true;
                // The JSON is built by concatenation; a total of 120 donuts gives
                // {"data":{"donut":120}}, which SET_DONUT_BALANCE hands to the native layer.
                String data = "{\"data\":{\"donut\":" + PocketColonyDirector.getInstance().getTotalDona() + "}}";
                DebugManager.printLog("debug03", " dona info : " + data);
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), data);
            }
            break;
            case ON_BACK_BUTTON:
                doExit();
                break;
            case ON_CLOSE_MARKET: {
                doExit();
                break;
            }

            case ON_MARKET_SOLD_CNT: {
                String jsonStr = (String) params[0];
                // Reads the integer soldcnt key from the JSON in params[0] and overwrites the
                // planet info's marketsoldcnt with it.
                int soldcnt = PocketColonyDirector.getInstance().getTargetKeyIntFromJson(jsonStr, "soldcnt");
                PocketColonyDirector.getInstance().getPlanetInfo().marketsoldcnt = soldcnt;
            }
            break;
            case ON_SHOW_RECIPE_LIST: {
                String data = (String) params[0];
                String type = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(data, "target");
                DebugManager.printLog("debug05", "target : " + type);
                // Only FOOD (tab 1) and INGREDIENT (tab 2) open RecipeActivity, both with eating
                // disabled, not marked as coming from the room, and under request code 37673. The
                // comparison is case-sensitive, and any other target, including an empty one, does
                // nothing.
                if (!type.isEmpty() && type.equals("FOOD")) {
                    Intent intent = new Intent(mActivity, RecipeActivity.class);

                    intent.putExtra("ba_from_room", false);
                    intent.putExtra("ba_disable_eat", true);
                    intent.putExtra("ba_recipe_tab", 1);
                    startActivityForResult(intent, 37673);
                } else if (!type.isEmpty() && type.equals("INGREDIENT")) {
                    Intent intent = new Intent(mActivity, RecipeActivity.class);
                    intent.putExtra("ba_from_room", false);
                    intent.putExtra("ba_disable_eat", true);
                    intent.putExtra("ba_recipe_tab", 2);
                    startActivityForResult(intent, 37673);
                }
            }
            break;
            case ON_SHOW_MEDAL_LIST: {
                Intent intent = new Intent(mActivity, CommonListActivity.class);
                // Opens the shared list activity on the medal group list, which the comlistid
                // extra selects.
                intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MEDALGROUP_LIST);
                startActivityForResult(intent, 37740);
            }
            break;

            default:
                super.onRequestUiAction(action, params);
                break;
        }
    }

    public void fitLayout() {
    }

    @Override
    public boolean handlePopupButtons(View v, int buttonId, Object tag) {

        DebugManager.printLog("------------ handlePopupButtons　userdata = " + buttonId + " ---------------");

        // The positive button of popup 37765 opens the donut shop and returns true.
        if (buttonId == 37765 && v.getId() == R.id.i_btn_positive) {
            showDonaShop(v, "");
            DebugManager.printLog("debug03", " popup dona charege fashionshop");
            return true;
        }
        // The confirm button of any popup returns false here; only POP_REQ_GACHA_CONFIRMED also
        // re-enables the UI first.
        if (v.getId() == R.id.i_btn_confirm) {

            if (buttonId == AbstractCommonDialog.POP_REQ_GACHA_CONFIRMED) {
                onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
            }
            return false;

        }


        return super.handlePopupButtons(v, buttonId, tag);
    }

    /**
     * Logs and returns true. The screen is left only through the close button, ON_BACK_BUTTON or
     * ON_CLOSE_MARKET, and all three go through doExit.
     */
    @Override
    public boolean onBackPressed() {


        DebugManager.printLog("debug02", "onBackPressed() ");

        return true;
    }

    private void doExit() {


        goBackScreen();

    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 37679 reloads all native textures; every result, including that one, still
        // goes to the base handler.
        if (requestCode == 37679) {
            JNIInterface.reloadAllTextures();
        }
        DebugManager.printLog("AvatarActivity onActivityResult, " + requestCode + ", " + resultCode);
        return super.onActivityResult(requestCode, resultCode, data);
    }

}
