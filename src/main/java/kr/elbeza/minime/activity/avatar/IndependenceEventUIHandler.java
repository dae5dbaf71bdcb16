/*
 * Hosts an event screen whose content comes from the native layer. initScreen and onResume
 * register for layer actions, and initScreen opens the event through
 * JNIInterface.goToXmasEventPopup. The layer reports back through onRequestUiAction. That either
 * closes the event, returning to the room when the room is the screen directly below and going
 * back otherwise, or routes ON_OPEN_SHOP to the shop named by the "target" key of its JSON
 * argument. finalizeScreen clears the director's hide-profile flag. The button, popup and
 * activity-result callbacks pass straight to the base handler.
 */
package kr.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Stack;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.DonaShopActivity;
import kr.elbeza.minime.common.PocketColonyDirector;

public class IndependenceEventUIHandler extends AbstractBaseUIHandler implements View.OnClickListener {
    /**
     * Same layout id that getView inflates, though getView names the resource directly.
     */
    public static final int LAYOUT = R.layout.scr_aui_independence_event;
    /**
     * This field hides the base handler's mMyScreen, so getView caches the inflated view here
     * rather than in the inherited field.
     */
    protected View mMyScreen = null;

    @Override
    public View getView() {
        if (mMyScreen == null) {

            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_independence_event, null);

        }
        return mMyScreen;
    }

    @Override
    public void initScreen(Bundle cango) {
        registerLayerActionListener();
        JNIInterface.goToXmasEventPopup();
    }

    @Override
    public void reloadData() {

    }

    public void fitLayout() {

    }

    @Override
    public void onResume() {
        registerLayerActionListener();
        super.onResume();
    }

    @Override
    public void finalizeScreen() {
        // Resets the flag to false when the screen is torn down; nothing in this handler sets it
        // to true.
        PocketColonyDirector.getInstance().setHideProfilePokecam(false);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean handleButtons(View v) {



        return super.handleButtons(v);
    }

    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... params) {
        Log.d("hung", "onRequestUiAction");
        switch (action) {

            case ON_SHOW_MENU:
                showAllMenu();
                // Index size-2 is the entry just below the top of the stack. With [PLANET, ROOM,
                // X] the entry at index 1 is ROOM, so the user's own room is loaded. A null stack
                // or a stack of size 1 falls back to goBackScreen.
                Stack<PC_Variables.ScreenId> s = mActivity.getmScreenIdStack();
                // Return to the room if it is the screen below this one
                if (s != null && s.size() > 1 && s.get(s.size() - 2) == PC_Variables.ScreenId.ROOM) {
                    loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(), "");
                } else {
                    goBackScreen();
                }
                break;
            case ON_OPEN_SHOP: {
                // params[0] must be a JSON string; its "target" value picks the branch, compared
                // ignoring case. A value matching none of the branches does nothing.
                String target = (String) params[0];
                DebugManager.printLog("debug03", " ON_OPEN_SHOP str : " + target);
                String type = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(target, "target");
                DebugManager.printLog("debug03", " ON_OPEN_SHOP type : " + type);
                if (type.equalsIgnoreCase("nshop")) {
                    DebugManager.printLog("debug03", " ON_OPEN_SHOP type : goto nshop");
                    // The general shop opens only when the startup menu settings enable it;
                    // otherwise a menu alert is shown.
                    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop) {
                        pushUserInterface(PC_Variables.ScreenId.SCENE_GENERAL_SHOP);
                    } else {
                        showMenuAlert();
                    }

                } else if (type.equalsIgnoreCase("donut")) {
                    Intent intent = new Intent(mActivity, DonaShopActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The result for request 37747 arrives in onActivityResult, which here only
                    // passes it to the base handler.
                    startActivityForResult(intent, 37747);

                } else if (type.equalsIgnoreCase("fashion")) {
                    DebugManager.printLog("debug05", "88888888 go to fashion ");
                    // Unlike the nshop branch, this one calls goBackScreen before pushing the
                    // fashion shop, and it passes a null bundle.
                    goBackScreen();
                    pushUserInterface(PC_Variables.ScreenId.FASHION_SHOP, null);


                } else if (type.equalsIgnoreCase("planet")) {
                    DebugManager.printLog("debug05", "88888888 go to planet ");
                    loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), "");
                    // The planet branch pairs its move with the planet-shop market target; the
                    // room branch below uses the room-shop target.
                    PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_PLANET_SHOP);
                } else if (type.equalsIgnoreCase("room")) {
                    DebugManager.printLog("debug05", "88888888 go to room ");
                    loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(), "");
                    PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_ROOM_SHOP);
                } else if (type.equalsIgnoreCase("seed")) {
                    Log.d("hung", "seeeeeeeeed indep");
                    // This check only chooses which debug message is logged.
                    if (mMyScreenId != PC_Variables.ScreenId.ROOM) {
                        Log.d("hung", "seeeeeeeeed indep ROOM");
                    } else {

                        Log.d("hung", "roooooooooo ROOM");
                    }

                    // Both outcomes of this stack check set the seed shop as the galaxy shop
                    // target and load the user's own room, so the result does not depend on what
                    // lies below this screen.
                    Stack<PC_Variables.ScreenId> f = mActivity.getmScreenIdStack();
                    if (f != null && f.size() > 1 && f.get(f.size() - 2) == PC_Variables.ScreenId.ROOM) {
                        PocketColonyDirector.getInstance().setGalaxyShopTarget(PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_SEED_SHOP);
                        loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(), "");
                    } else {

                        PocketColonyDirector.getInstance().setGalaxyShopTarget(PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_SEED_SHOP);
                        loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(), "");
                    }

                }
            }
            break;

            default:
                super.onRequestUiAction(action, params);
                break;
        }
    }

    @Override
    public boolean handlePopupButtons(View v, int buttonId, Object tag) {

        return super.handlePopupButtons(v, buttonId, tag);
    }

    @Override
    public boolean onBackPressed() {
        // Back goes straight to goBackScreen, without the room check that ON_SHOW_MENU makes.
        goBackScreen();

        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        return super.onActivityResult(requestCode, resultCode, data);
    }
}
