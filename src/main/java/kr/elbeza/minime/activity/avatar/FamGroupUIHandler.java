/*
 * Opens the native fam scene and turns the UI actions it sends back into Android navigation.
 * initScreen sends one of two open commands: a profile entry with a fam id when
 * PocketColonyDirector's one-shot myFamProfile flag is set, or else a normal open that carries the
 * saved fam chat badge flag, which it then clears. onRequestUiAction maps native actions to the
 * create, setting and detail-edit sub-screens, an image picker, the chat activity, the planet or
 * room screen, or a profile dialog.
 */
package kr.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.sub.FamGroupChatActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.common.BadgeM;
import kr.elbeza.minime.utility.BadgeUtil;

public class FamGroupUIHandler extends AbstractBaseUIHandler {


    private boolean isLoading = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View getView() {
        if (mMyScreen == null) {
            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_fam_group, null);
        }
        return mMyScreen;
    }

    @Override
    public void initScreen(Bundle params) {
        registerLayerActionListener();

        if(PocketColonyDirector.getInstance().myFamProfile){
            // Cleared before use, so a later open of this screen takes the normal path unless the
            // flag is set again.
            PocketColonyDirector.getInstance().myFamProfile = false;
            int loginMid = PocketColonyDirector.getInstance().getMyMid();
            int target = PocketColonyDirector.getInstance().getProfileMid();
            int famid = PocketColonyDirector.getInstance().getProfileModel().fam.famid;
            // JSON built by string joining; famid is an int, so nothing needs escaping. Viewing
            // one's own profile sends 0, otherwise the profile's fam id: login mid 5, profile mid
            // 9, famid 42 gives {"data":{"famid":42,"chatflag":"false"}}. On this path chatflag is
            // always "false".
            String data = "{" +
                    "\"data\":{" +
                    "\"famid\":" + ((loginMid != target) ? famid : 0)  + "," +
                    "\"chatflag\":\"false\"" +
                    "}" +
                    "}";

            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FAM_SCENE_FROM_PROFILE.value(),data);
        }
        else {
            BadgeM badgeInfo = BadgeUtil.getInstance().getBadgeInfo();
            String data = "{" +
                    "\"data\":{" +
                    "\"chatflag\":\"" + (badgeInfo.famchatFlag ? "true" : "false") + "\"" +
                    "}" +
                    "}";

            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FAM_OPEN_SCREEN.value(),data);

            // The badge is cleared and saved only after it is sent, so this open still reports
            // pending chat while the next open reports false.
            if(badgeInfo.famchatFlag) {
                badgeInfo.famchatFlag = false;
                BadgeUtil.getInstance().saveBadgeInfo(badgeInfo);
            }
        }
        // Recorded after either branch, so the director sees this screen id once setup ends.
        PocketColonyDirector.getInstance().myScreenId = PC_Variables.ScreenId.SCENE_FAM_GROUP;
    }

    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... obj) {
        DebugManager.printLog("--------------- onRequestUiAction action = " + action + " map ---------------");
        switch (action) {
            case ON_FAM_GROUP_CHAT_OPEN:
                DebugManager.printLog("ON_FAM_GROUP_CHAT_OPEN");
                {

                    Intent intent = FamGroupChatActivity.newIntent(mActivity);
                    mActivity.startActivityForResult(intent, 37740);
                }
                break;
            case ON_FAM_DIALOG_MESSAGE:
            {
                DebugManager.printLog("ON_FAM_DIALOG_MESSAGE");

                String data = (String)obj[0];
                // The "action" value picks the sub-screen and is compared ignoring case; a value
                // other than create, change_thumb or setting does nothing.
                String mode = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(data, "action");
                if(mode.equalsIgnoreCase("create")) {
                    pushUserInterface(PC_Variables.ScreenId.SCENE_FAM_GROUP_CREATE);
                } else if(mode.equalsIgnoreCase("change_thumb")) {

                    // Below KitKat the picker uses ACTION_GET_CONTENT; from KitKat on it uses
                    // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE. The two request codes differ,
                    // so the result shows which picker ran.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        DebugManager.printLog("TESTTEST // FAM Image Mark is Under the KitKAT");
                        Intent intent_market = new Intent(Intent.ACTION_GET_CONTENT);
                        intent_market.setAction(Intent.ACTION_GET_CONTENT);
                        intent_market.setType("image/*");
                        startActivityForResult(intent_market, 37777);
                    } else {
                        DebugManager.printLog("TESTTEST // FAM Image Mark is Over the KitKAT");
                        Intent intent_market = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent_market.addCategory(Intent.CATEGORY_OPENABLE);
                        intent_market.setType("image/*");
                        startActivityForResult(intent_market, 37778);
                    }
                } else if(mode.equalsIgnoreCase("setting")) {
                    DebugManager.printLog("setting");
                    pushUserInterface(PC_Variables.ScreenId.SCENE_FAM_GROUP_SETTING);
                }
            }
            break;
            case ON_FAM_DETAIL_EDIT:
                DebugManager.printLog("ON_FAM_DETAIL_EDIT");
                pushUserInterface(PC_Variables.ScreenId.SCENE_FAM_GROUP_DETAIL_EDIT);
            break;
            case ON_ENTER_TRANSITION_DID_FINISH:
                DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH galaxy ---------------");
                mActivity.isReadyLayer = true;
                break;
            case ON_SHOW_MENU:
                // ON_SHOW_MENU just goes back, while ON_FAM_CLOSE replaces the UI with the planet
                // or room screen by place type.
                goBackScreen();
                break;
            case ON_FAM_CLOSE:
                if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) {
                    setUserInterface(PC_Variables.ScreenId.PLANET, null);
                } else {
                    setUserInterface(PC_Variables.ScreenId.ROOM, null);
                }
                break;
            case ON_SHOW_OTHER_PROFILE:
            {
                String data = (String)obj[0];
                String targetMid_str = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(data, "mid");
                String from = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(data, "from");
                int targetMid = 0;

                // A missing or empty mid falls back to getRoomMid.
                if (targetMid_str != null && !targetMid_str.equals("")) {
                    targetMid = Integer.parseInt(targetMid_str);
                } else {
                    targetMid = PocketColonyDirector.getInstance().getRoomMid();
                }

                // no profile is opened for mid 1000
                if(targetMid == 1000) {
                    break;
                }

                // fromMarket is true only when from is exactly "market" or "map". The second
                // argument to the profile call is true unless mMyScreenId is ROOM.
                boolean fromMarket = from != null && from.length() > 1 && (from.equals("market") || from.equals("map"));
                mActivity.fetchAndOpenProfileDialogAvatarHideCamera(targetMid, (mMyScreenId != PC_Variables.ScreenId.ROOM), false, fromMarket);

            }

            break;
            default:
                super.onRequestUiAction(action, obj);
                break;
        }
    }



    @Override
    public void finalizeScreen() {
    }

    @Override
    public void reloadData() {

    }

    @Override
    public boolean onBackPressed(){
        return true;
    }
}
