/*
 * Runs the general shop screen. It turns the launch arguments (a link URL, or a menu and sub-menu
 * id) into a native shop category through JNIInterface.goGeneralShop, then handles the JSON
 * messages the native layer sends back. actionGeneralShop reads the message's "action" key and
 * handles exit, icon buttons, dona purchase, rental dialogs and rental completion;
 * actionIconButton sends icon taps to other screens, the native inventory, confirmation dialogs or
 * the Tapjoy offerwall. Confirmation dialogs come back through handlePopupButtons by request id,
 * which sets a market target on PocketColonyDirector before moving to a room or planet. The static
 * isShopRentalFinish flag links showRentalFinish's server call to the later "complete_done"
 * message.
 */
package kr.elbeza.minime.activity.avatar;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CollaboTicketShopActivity;
import kr.elbeza.minime.activity.DonaShopActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.CautionDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.dialog.ShopRentalNotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.bill.BillThread;
import kr.elbeza.minime.service.common.AmountVo;
import kr.elbeza.minime.service.planet.PlanetThread;
import kr.elbeza.minime.utility.PermissionUtil;
import kr.elbeza.minime.utility.ResourcesUtil;

/**
 * UI handler whose view is a lazily inflated layout; all behaviour is started by initScreen and
 * continued by the native action callbacks and dialog button callbacks below.
 */
public class GeneralShopUIHandler extends AbstractBaseUIHandler {

    /**
     * Used by some log calls; others pass the literal class name instead.
     */
    private static String TAG = "GeneralShopUIHandler" ;

    public static final String OPEN_VIP_SHOP = "vipShop";

    /**
     * Taken from the director in initScreen; decides whether exit reloads the user's own room and
     * whether icon taps move directly or first ask for confirmation.
     */
    private boolean isMyRoom;
    /**
     * First read from the "ba_from_room" argument, then overwritten from the director in
     * initScreen, so the director's value is what the icon-button branches see.
     */
    private boolean isFromRoom;

    /**
     * Holds the Tapjoy placement while its content is requested and shown; replaced on every
     * openTapJoy call.
     */
    private TJPlacement offerwallPlacement;

    @Override
    public View getView() {
        // Inflated once and cached in mMyScreen, so repeated calls return the same view; the null
        // parent means it is not attached here.
        if (mMyScreen == null) {
            LayoutInflater li = LayoutInflater.from(mActivity);
            mMyScreen = li.inflate(R.layout.scr_aui_fam_group, null);
        }
        return mMyScreen;
    }

    @Override
    public void finalizeScreen() {

    }

    @Override
    public void reloadData() {

    }

    @Override
    public void initScreen(Bundle argument) {
        String linkUrl = null;
        String szMenuId = null;
        String szSubMenu = null;

        registerLayerActionListener();

        // With a null argument all four values stay null or false, so the flow reaches the
        // szMenuId == null branch and opens MAIN.
        if ( argument != null )
        {
            szMenuId = argument.getString("ba_menu_id");
            szSubMenu = argument.getString("ba_vip_sub_menu");
            isFromRoom = argument.getBoolean("ba_from_room");
            linkUrl = argument.getString("linkUrl");
        }

        // A non-empty link URL takes precedence over the menu ids. Matching is by substring and
        // "festa" is tested first, so a URL containing both words opens FESTA; a URL containing
        // neither makes no goGeneralShop call at all.
        if( !TextUtils.isEmpty(linkUrl) && linkUrl != null ) {
            if ( linkUrl.contains("festa")) {
                JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.FESTA, -1);
            } else if( linkUrl.contains("collabo") ) {

                // Stays empty when the URL has no query or the query lacks "scheduleid", which
                // leads to the MAIN fallback below.
                String scheduleid = "";
                // String.split takes a regular expression, so the question mark must be escaped.
                String[] urlParts = linkUrl.split("\\?");

                // Worked example: "...collabo?scheduleid=1" splits on "?" into two parts, the
                // second splits on "=" into ["scheduleid", "1"], giving "1" and the KITTY
                // category. Any other value, including a query with no "=", where keyValue[0] is the
                // whole query, opens MELODY.
                if( urlParts.length > 1 && urlParts[1] != null && urlParts[1].contains("scheduleid") ) {
                    String[] keyValue = urlParts[1].split("=");
                    scheduleid = (keyValue.length > 1 ) ? keyValue[1] : keyValue[0];
                }

                if( !TextUtils.isEmpty(scheduleid) ) {
                    if ( scheduleid.equalsIgnoreCase("1")) {
                        JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.KITTY, -1);
                    } else {
                        JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.MELODY, -1);
                    }

                } else {
                    JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.MAIN, -1);
                }
            }
        } else {
            // Menu ids are matched with case-sensitive equals; an unrecognised id falls through to
            // MAIN.
            if ( szMenuId == null )
            {
                JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.MAIN, -1);
            } else {

                if ( szMenuId.equals("vip"))
                {
                    // "vip" with no sub-menu opens the lounge; a sub-menu value matching none of
                    // the four names opens nothing, because there is no final else.
                    if ( TextUtils.isEmpty(szSubMenu)) {
                        JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.VIP_LOUNGE, -1);
                    } else {
                        if ( szSubMenu.equalsIgnoreCase("shop")) {

                            JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.VIP_SHOP, -1);

                        } else if( szSubMenu.equalsIgnoreCase("pointshop_coupon")) {
                            JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.VIP_POINTSHOP_COUPON, -1);
                        } else if( szSubMenu.equalsIgnoreCase("pointshop_item")) {

                            JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.VIP_POINTSHOP_ITEM, -1);
                        } else if( szSubMenu.equalsIgnoreCase("pointshop_gift")) {

                            JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.VIP_POINTSHOP_GIFT, -1);
                        }
                    }

                } else if ( szMenuId.equals("gacha")) {

                    JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.GACHA, -1);

                } else if ( szMenuId.equals("fashion")) {

                    JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.FASHION, -1);

                } else if ( szMenuId.equals("luckybag")) {

                    JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.LUCKYBAG, -1);
                } else if ( szMenuId.equals("seed")) {

                    JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.SEED, -1);
                } else {

                    JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.MAIN, -1);
                }

            }

        }

        // Recorded on the director singleton after the navigation request, so other code can tell
        // the general shop is the current screen.
        PocketColonyDirector.getInstance().myScreenId = PC_Variables.ScreenId.SCENE_GENERAL_SHOP;

        isMyRoom = PocketColonyDirector.getInstance().isMyRoom();
        // Replaces the bundle value read above; the director's room flag is what later decides the
        // S_COLONY, S_INTERIOR and S_PLANT branches.
        this.isFromRoom = PocketColonyDirector.getInstance().getIsRoom();

        DebugManager.printLog(TAG, "isMyRoom : " + isMyRoom + ", isFromRoom : " + this.isFromRoom);

        // 미니플래닛 체험 플래그 초기화
        ResourcesUtil.saveBoolPreference("pk_free_trial_planet_flg", false);

        // Enables the UI only after the category and room flags are set, through this class's own
        // dispatcher, which hands the action to the superclass.
        this.onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
    }

    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... param) {
        DebugManager.printLog("GeneralShopUIHandler", "onRequestUiAction action = " + action);
        // ON_GENERAL_SHOP_MESSAGE expects param[0] to be the JSON string from the native shop;
        // every action not listed here goes to the superclass.
        switch (action) {

            case ON_GENERAL_SHOP_MESSAGE:
                actionGeneralShop((String) param[0]);
                break;

            // 콜라보 티켓 상점
            case ON_OPEN_COLLABO_TICKET_SHOP: {
                Intent intent = new Intent(mActivity, CollaboTicketShopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 37786 identifies the result of the collabo ticket shop; CLEAR_TOP
                // removes activities above an existing instance of it.
                startActivityForResult(intent, 37786);
            }
            break;

            case ON_OPEN_COLLABO_INFO_POPUP: {
                // Shows a caution dialog with the collabo title and message; it has no request id
                // that handlePopupButtons acts on.
                Bundle bundle = CautionDialog.makeBundle(getString(R.string.l_gacha_caution_collabo_title),getString(R.string.m_gacha_coution_collabo_msg_01));
                showDialog(AbstractCommonDialog.DID_CAUTION, bundle);
            }
            break;

            default:
                super.onRequestUiAction(action, param);
                break;
        }
    }

    @Override
    public boolean handlePopupButtons(View v, int requestId, Object clickedBtnAct) {
        // 19 and 17 are the request ids given to the interior and plant confirmation dialogs in
        // actionIconButton, 20 the colony one, and 37676 the opening-finish notice. Only the
        // positive or OK button acts; any other button just reaches the superclass call.
        if (requestId == 19 || requestId == 17) {
            if (v.getId() == R.id.i_btn_positive) {
                PocketColonyDirector.MARKET_TARGET target = null;
                if (requestId == 19) {
                    target = PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_ROOM_SHOP;
                } else if (requestId == 17) {
                    target = PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_PLANT_SHOP;
                }
                PocketColonyDirector.getInstance().setMarkettTarget(target);
                // Sets the market target before loading, so the room screen opened after planet
                // data loads knows which shop to show; the loading indicator covers the wait.
                loadToMoveToRoomWithPlanetData(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
                showLoading(true, "");
            }
        } else if (requestId == 20) {
            if (v.getId() == R.id.i_btn_positive) {
                PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_PLANET_SHOP);
                loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
                showLoading(true, "");
            }
        } else if (requestId == 37676) {
            if (v.getId() == R.id.i_btn_ok) {
                showRentalFinish();
            }
        }
        // The superclass handler runs for every button, including the ones handled above.
        return super.handlePopupButtons(v, requestId, clickedBtnAct);
    }

    /**
     * Works in two stages: the "action" string becomes a number, then the number is dispatched. An
     * action not in the first switch leaves nAction at -1, which matches no case, so nothing
     * happens.
     */
    private void actionGeneralShop(String message) {
        String  szAction = "", szCmd = "";
        szAction = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(message, "action");
        DebugManager.printLog("GeneralShopUIHandler", "actionGeneralShop = szAction : " + szAction);
        int nAction = -1;
        switch (szAction) {
            case "exit": {
                nAction = 0;
                break;
            }
            case "iconbtn": {
                nAction = 1;
                break;
            }
            case "donabuy": {
                nAction = 2;
                break;
            }
            case "first_rental_dlg": {
                nAction = 3;
                break;
            }
            case "stop_rental_dlg": {
                nAction = 4;
                break;
            }
            case "complete_done": {
                nAction = 5;
                break;
            }
        }
        switch (nAction) {
            case 0: {

                DebugManager.printLog("GeneralShopUIHandler", "isMyRoom =" + isMyRoom);

                // On a planet, exit always goes back; elsewhere the user's own room is reloaded
                // and anyone else's room is left with goBackScreen. In all three cases the galaxy
                // shop target is then reset.
                if( PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) {
                    goBackScreen();
                } else {
                    if (isMyRoom) {
                        loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
                    } else {
                        goBackScreen();
                    }
                }
                PocketColonyDirector.getInstance().setGalaxyShopTarget(PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_NONE);
                break;
            }
            case 1: {
                // The "type" key carries the icon name, such as "S_GACHA", matched in
                // actionIconButton.
                szCmd = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(message, "type");
                actionIconButton(szCmd);
                break;
            }
            case 2: {
                Intent intent = new Intent(getActivity(), DonaShopActivity.class);
                // SINGLE_TOP with CLEAR_TOP brings back an existing DonaShopActivity instead of
                // stacking a new one; 37781 is its request code.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 37781);
                break;
            }
            case 3: {
                showFirstRentalDlg();
                break;
            }

            case 4: {
                showOpeningFinishDialog();
                break;
            }

            // Acts only after showRentalFinish succeeded and set the static flag. The flag is
            // cleared first, so a repeated "complete_done" does nothing. The native shop is told
            // to close, then the player's planet is loaded.
            case 5: {
                if( isShopRentalFinish ) {

                    isShopRentalFinish = false;

                    String szSetCmd = "";
                    JSONObject jObject = new JSONObject();
                    try {
                        jObject.put("type", "close");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    szSetCmd = jObject.toString();
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GENERAL_SHOP_MESSAGE.value(), szSetCmd);

                    loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
                }
            }
        }
    }

    /**
     * Request id 37676 ties this dialog's OK button back to handlePopupButtons, which then calls
     * showRentalFinish.
     */
    private void showOpeningFinishDialog() {
        String msg = getString(R.string.l_opening_finish_msg);
        Bundle args = NotificationDialog.makeBundle("", msg, 1, 37676);
        showDialog(AbstractCommonDialog.DID_OPENING_FINISH, args);
    }

    /**
     * Ends the free trial on the server from a background PlanetThread. On success it zeroes the
     * trial's remaining seconds, sets isShopRentalFinish, closes the native shop and goes back. On
     * failure it only hides the loading indicator; the success path does not hide it here.
     */
    private void showRentalFinish()
    {
        PlanetThread thread = new PlanetThread("/rpc/usr/freetrial/finish");
        thread.setCompleteListener(new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(JsonResultModel result, Object data) {
                if (result.isSuccess()) {
                    PocketColonyDirector.getInstance().getPlanetInfo().freetrialinfo.leftsec = 0;
                    isShopRentalFinish = true;

                    String szSetCmd = "";
                    JSONObject jObject = new JSONObject();
                    try {
                        jObject.put("type", "close");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    szSetCmd = jObject.toString();
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GENERAL_SHOP_MESSAGE.value(), szSetCmd);

                    // Navigation is posted with runOnUiThread, so goBackScreen runs on the UI
                    // thread whatever thread delivers this completion callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            goBackScreen();
                        }
                    });

                } else {
                    showLoading(false, "");
                }
            }
        });
        thread.start();
        // Loading is shown right after the thread starts; only the failure branch above hides it.
        showLoading(true, "");
    }

    /**
     * Icon names are matched case-insensitively; an unknown name does nothing. The bundle's shop
     * mode defaults to true, but both screens that receive it (gacha and lucky bag) set it to
     * false, and the other branches ignore the bundle.
     */
    private void actionIconButton(String type) {

        DebugManager.printLog("MyLog", "actionIconButton Type = " + type);

        Bundle bundle = new Bundle();
        bundle.putBoolean("ba_shop_mode", true);

        if (type.equalsIgnoreCase("S_GACHA")) {

            bundle.putSerializable("ba_screen_id", PC_Variables.ScreenId.GACHA_SHOP);
            bundle.putBoolean("ba_shop_mode", false);
            pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP, bundle);
        } else if (type.equalsIgnoreCase("S_FASHION")) {

            JNIInterface.showInventory( JNIInterface.InventoryType.k_Fashion,true,true);

        } else if (type.equalsIgnoreCase("S_COLONY")) {

            DebugManager.printLog(TAG, "isMyRoom? " + isMyRoom);
            DebugManager.printLog(TAG, "isFromRoom? " + isFromRoom);

            // Own room reached from a room: ask before moving to the planet (request 20). Own room
            // otherwise: close the native shop, set the planet shop target and go back at once.
            // Someone else's room: always ask.
            if (isMyRoom) {

                if( isFromRoom ) {
                    String typeName = getString(R.string.l_planet_item);
                    // While isShopRental is set, a fixed literal message is used instead of the
                    // resource string.
                    String msg = isShopRental ? "행성 아이템을 구경하기 위해 행성으로 이동할까요?" : getString( R.string.f_move_to_buy_colony, typeName);
                    // The fourth argument is the request id that handlePopupButtons later matches
                    // (20 here); the two button names are set right after.
                    Bundle args = NotificationDialog.makeBundle(null, msg, 2, 20, typeName);
                    args.putStringArray("buttonNames", new String[]{getString(R.string.l_no), getString(R.string.l_yes)});
                    showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, args);
                } else {

                    String szSetCmd = "";
                    JSONObject jObject = new JSONObject();
                    try {
                        jObject.put("type", "close");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    szSetCmd = jObject.toString();
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GENERAL_SHOP_MESSAGE.value(), szSetCmd);
                    PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_PLANET_SHOP);
                    // Close message, market target and goBackScreen run before ON_HIDE_MENU, so
                    // the previous screen can use the planet shop target.
                    goBackScreen();
                    this.onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_HIDE_MENU);

                }
            } else {
                String typeName =  getString(R.string.l_planet_item);
                String msg = getString( R.string.f_move_to_buy_colony, typeName);
                Bundle args = NotificationDialog.makeBundle(null, msg, 2, 20, typeName);
                args.putStringArray("buttonNames", new String[]{getString(R.string.l_no), getString(R.string.l_yes)});
                showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, args);
            }
        } else if (type.equalsIgnoreCase("S_INTERIOR")) {
            // The opposite of the colony rule: own room reached from a room reloads the room
            // directly with the room shop target; own room otherwise and other rooms ask first
            // with request 19.
            if (isMyRoom) {
                if( isFromRoom ) {

                    String szSetCmd = "";
                    JSONObject jObject = new JSONObject();
                    try {
                        jObject.put("type", "close");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    szSetCmd = jObject.toString();
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GENERAL_SHOP_MESSAGE.value(), szSetCmd);
                    PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_ROOM_SHOP);
                    loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
                } else {
                    String typeName = getString(R.string.l_interior_item);
                    String msg = isShopRental ? "룸 아이템을 구경하기 위해 룸으로 이동할까요?" : getString( R.string.f_move_to_buy_room, typeName);
                    Bundle args = NotificationDialog.makeBundle(null, msg, 2, 19, typeName);
                    args.putStringArray("buttonNames", new String[]{getString(R.string.l_no), getString(R.string.l_yes)});
                    showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, args);
                }
            } else {
                String typeName = getString(R.string.l_interior_item);
                String msg = getString( R.string.f_move_to_buy_room, typeName);
                Bundle args = NotificationDialog.makeBundle("", msg, 2, 19, typeName);
                args.putStringArray("buttonNames", new String[]{getString(R.string.l_no), getString(R.string.l_yes)});
                showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, args);
            }
        } else if (type.equalsIgnoreCase("S_PLANT")) {
            // Moves directly only when the place is a room and it is the user's own room and it
            // was reached from a room; if any one of the three fails, the seed dialog (request 17)
            // is shown.
            if (PocketColonyDirector.getInstance().getPlaceType() != PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM || !isMyRoom || !isFromRoom) {
                String typeName =  getString(R.string.l_miniplant);
                String msg = getString(R.string.m_move_to_buy_seed);
                Bundle args = NotificationDialog.makeBundle(null, msg, 2, 17, typeName);
                args.putStringArray("buttonNames", new String[]{getString(R.string.l_no), getString(R.string.l_yes)});
                showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, args);
            } else {

                String szSetCmd = "";
                JSONObject jObject = new JSONObject();
                try {
                    jObject.put("type", "close");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                szSetCmd = jObject.toString();
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GENERAL_SHOP_MESSAGE.value(), szSetCmd);
                PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_PLANT_SHOP);
                // Reloads the user's room with the plant shop target set, so the room opens on the
                // plant shop after the native shop closes.
                loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
            }

        } else if(type.equalsIgnoreCase("S_LUCKY"))
        {
            bundle.putSerializable("ba_screen_id", PC_Variables.ScreenId.LUCKYBAG_SHOP);
            bundle.putBoolean("ba_shop_mode", false);
            pushUserInterface(PC_Variables.ScreenId.LUCKYBAG_SHOP, bundle);
        } else if (type.equalsIgnoreCase("S_FBGACHA")) {
            // the friends' gumball; AvatarActivity gives it its own screen id
            pushUserInterface(PC_Variables.ScreenId.FB_GACHA);
        } else if(type.equalsIgnoreCase("S_FREE_DONA"))
        {
            try {
                // On API 23 and later the offerwall opens only when the location permission check
                // returns true (request code 104); when it returns false, nothing is opened from
                // this call. Any exception is printed and the shop stays as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if( PermissionUtil.checkAndRequestPermmision(mActivity, 104, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        ServiceLocator.getInstance().setTapjoyIsAvailable(true);
                        openTapJoy();
                    }

                } else {
                    ServiceLocator.getInstance().setTapjoyIsAvailable(true);
                    openTapJoy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Does nothing unless the availability flag is set. Sets Tapjoy user info, then requests the
     * "offerwallPlacement" content; the flow continues in the listener: onContentReady shows the
     * content if ready, and dismissal or a reward refreshes the dona balance.
     */
    public void openTapJoy() {

        if( ServiceLocator.getInstance().isTapjoyIsAvailable()) {
            PocketColonyDirector.getInstance().tapjoySetUserInfo();

            offerwallPlacement = Tapjoy.getPlacement("offerwallPlacement",
                    new TJPlacementListener() {
                        @Override
                        public void onRequestSuccess(TJPlacement placement) {
                            DebugManager.printLog( "TAPJOY!!! onRequestSuccess");
                            DebugManager.printLog("TAPJOY!!! onRequestSuccess for placement " + placement.getName());
                            // An empty placement is only logged; nothing is shown and no retry is
                            // made.
                            if (!placement.isContentAvailable()) {
                                DebugManager.printLog("TAPJOY!!! No content available for placement " + placement.getName());
                            }

                        }

                        @Override
                        public void onRequestFailure(TJPlacement placement,
                                                     TJError error) {
                            DebugManager.printLog("TAPJOY!!! onRequestFailure :: " + error.code + "       ///      " + error.message);
                        }

                        @Override
                        public void onContentReady(TJPlacement placement) {
                            DebugManager.printLog("TAPJOY!!! onContentReady /// isReady ? " + placement.isContentReady());
                            // Checked again because the ready callback may arrive while
                            // isContentReady is false; showContent is called only when it is true.
                            if (placement.isContentReady()) {
                                placement.showContent();
                            }
                        }

                        @Override
                        public void onContentShow(TJPlacement placement) {
                            DebugManager.printLog("TAPJOY!!! onContentShow");
                        }

                        @Override
                        public void onContentDismiss(TJPlacement placement) {
                            DebugManager.printLog("TAPJOY!!! onContentDismiss");
                            // Dismissal and reward both refresh the balance, so one completed
                            // offer can trigger two balance fetches.
                            fetchDona();
                        }

                        @Override
                        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                            DebugManager.printLog("TAPJOY!!! onPurchaseRequest");
                        }

                        @Override
                        public void onRewardRequest(TJPlacement placement,
                                                    TJActionRequest request, String itemId, int quantity) {
                            DebugManager.printLog("TAPJOY!!! onRewardRequest");
                            fetchDona();
                        }
                    });

            offerwallPlacement.requestContent();
        }
    }

    /**
     * 도나의 수를 현재 가지고 있는 수를 가져온다.
     *
     *
     */
    private void fetchDona() {
        // Asks the bill service on a background BillThread. Only a successful result with non-null
        // data is applied, on the UI thread, by storing the AmountVo on the director; failures are
        // ignored and no loading indicator is involved.
        BillThread thread = new BillThread("/rpc/bill/dona/myDonaBalance");
        thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
            @Override
            protected void onComplete(JsonResultModel result,
                                      final Object data) {
                if (result.isSuccess() && data != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The cast assumes the bill service delivers an AmountVo for this
                            // endpoint; other types would throw ClassCastException here.
                            AmountVo vo = (AmountVo) data;
                            PocketColonyDirector.getInstance().setAmount(vo);
                            updateDona();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * 현재 도나 수를 로그로 남긴다.
     *
     *
     */
    private void updateDona() {
        // Reads the total from the director after setAmount, so the logged value is the newly
        // fetched balance.
        String szDona = "" + PocketColonyDirector.getInstance().getTotalDona();

        DebugManager.printLog("MyLog", "updateDona = " + szDona);
    }

    private void showFirstRentalDlg()
    {
        // Shown only during a shop rental, and only while preference "pk_first_time_n_shop" is 0,
        // so each install sees it once.
        if( isShopRental && ResourcesUtil.loadIntPreference("pk_first_time_n_shop") == 0)
        {
            // A Handler made without a Looper uses the calling thread's looper, so this must be
            // called on a thread that has one.
            Handler handler = new Handler();

            // The preference is set to 1 before the delayed post, so a second call within the 500
            // ms delay does not queue a second dialog.
            ResourcesUtil.saveIntPreference("pk_first_time_n_shop", 1);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    ArrayList<String> list = new ArrayList<>();
                    list.add("1시간동안 여기 있는 모든 것들을 체험해 볼 수 있어요!");
                    list.add("마음에 드는 물건이 있는지 어서 확인해보세요!");

                    showDialog(AbstractCommonDialog.DID_NOTIFICATION_SHOP_RENTAL, ShopRentalNotificationDialog.makeBundle("", "", list, 1, AbstractCommonDialog.DID_NOTIFICATION_SHOP_RENTAL));
                }
            }, 500);
        }
    }

    /**
     * Static, so its value is shared by every instance and outlives any one handler; set by
     * showRentalFinish on success and cleared by the "complete_done" branch of actionGeneralShop.
     */
    public static boolean isShopRentalFinish = false;
}
