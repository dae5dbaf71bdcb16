/*
 * Drives the gumball ticket shop screen, whose content the native layer shows through
 * JNIInterface. initScreen registers for layer actions, enables the UI and opens the shop scene.
 * It passes "false" when the director's current screen is PLANET and "true" otherwise, then
 * records the shop as the current screen. Layer actions come back through onRequestUiAction: a
 * finished ticket purchase marks the matching shop badge as used, and the back action leaves the
 * screen.
 */
package kr.elbeza.minime.activity.avatar;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.common.BadgeM;

public class GumballTicketShopUIHandler extends AbstractBaseUIHandler {

    @Override
    public View getView() {
        // Inflates the layout on the first call only and returns the same view afterwards;
        // mMyScreen is the field inherited from the base handler.
        if (mMyScreen == null) {

            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_fam_group, null);

        }
        return mMyScreen;
    }

    @Override
    public void initScreen(Bundle cango) {
        registerLayerActionListener();
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);

        Log.d("hung", "PocketColonyDirector.getInstance().myScreenId " + PocketColonyDirector.getInstance().myScreenId);
        // myScreenId must be read before the assignment below overwrites it with this shop's id.
        // Coming from PLANET sends "false"; coming from any other screen sends "true".
        if (PocketColonyDirector.getInstance().myScreenId == PC_Variables.ScreenId.PLANET) {
            JNIInterface.go(JNIInterface.ALI_SCENE_ID.SCENE_GUMBALL_TICKET_SHOP.value(), "false");
        } else {
            JNIInterface.go(JNIInterface.ALI_SCENE_ID.SCENE_GUMBALL_TICKET_SHOP.value(), "true");
        }
        PocketColonyDirector.getInstance().myScreenId = PC_Variables.ScreenId.SCENE_GUMBALL_TICKET_SHOP;

    }

    @Override
    public void reloadData() {

    }

    @Override
    public void finalizeScreen() {

    }

    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... params) {
        DebugManager.printLog("--------------- onRequestUiAction action = " + action + " map ---------------");

        switch (action) {
            case ON_COMPLETE_PURCHASE_GUMBALL_TICKET_SET:
                Log.d("hung", "ON_COMPLETE_PURCHASE_GUMBALL_TICKET_SET planet");

                // Clear the gumball ticket shop badge once the purchase is done
                for (BadgeM.VersionList badgeM : PocketColonyDirector.getInstance().getPlanetInfo().badge.shopinfo) {

                    // Only entries whose version id is S_GTICKET and whose flag is currently Y are
                    // switched to N, and null entries are skipped. The loop does not stop at the
                    // first match, so duplicate entries are all updated.
                    if (badgeM != null && badgeM.version_id.equals("S_GTICKET") && badgeM.useyn.equals("Y")) {
                        badgeM.useyn = "";
                        badgeM.useyn = "N";
                    }


                }

                break;
            case ON_BACK_BUTTON:
                goBackScreen();
                break;

            default:
                // Actions with no case here, including the ENABLE_UI sent from initScreen, go to
                // the base handler.
                super.onRequestUiAction(action, params);
                break;
        }


    }

    /**
     * Returns true and does nothing else; in this handler only the layer's ON_BACK_BUTTON action
     * calls goBackScreen.
     */
    @Override
    public boolean onBackPressed() {

        return true;
    }

}
