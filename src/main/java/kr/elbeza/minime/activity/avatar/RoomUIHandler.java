/*
 * Runs the Android side of a room scene drawn by a native engine. It pushes room, plant, avatar,
 * visitor and stomach data into the engine with JNIInterface.set, and reacts to engine events that
 * arrive in onRequestUiAction. Most actions start an RPC thread whose listener returns to the UI
 * thread, then reports the outcome to the engine and to dialogs. Shared data lives in the
 * PocketColonyDirector singleton. layerActionFlg holds back touch events until a one-second timer
 * after onResume, and isInited makes layer setup run only once. Activities started here report
 * back through onActivityResult by request code.
 */
package kr.elbeza.minime.activity.avatar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.PlantItemM;
import jp.elbeza.pocketcolony.jni.data.SpecialActionM;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.activity.BoardActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.DonaShopActivity;
import kr.elbeza.minime.activity.PostFBScreenshotActivity;
import kr.elbeza.minime.activity.PostFBScreenshotOldAPIActivity;
import kr.elbeza.minime.activity.RecipeActivity;
import kr.elbeza.minime.activity.TicketShopActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.CautionDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.onetoonetalk.OneToOneTalkActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.service.common.BadgeM;
import kr.elbeza.minime.service.common.CommonItemM;
import kr.elbeza.minime.service.common.StomachVo;
import kr.elbeza.minime.service.common.UserLevelVo;
import kr.elbeza.minime.service.cook.CookM;
import kr.elbeza.minime.service.cook.CookThread;
import kr.elbeza.minime.service.food.CookPointM;
import kr.elbeza.minime.service.medal.LazyMedalInfoM;
import kr.elbeza.minime.service.medal.MedalThread;
import kr.elbeza.minime.service.planet.PlanetM;
import kr.elbeza.minime.service.planet.PlanetThread;
import kr.elbeza.minime.service.plant.PlantM;
import kr.elbeza.minime.service.plant.PlantThread;
import kr.elbeza.minime.service.present.PresentM;
import kr.elbeza.minime.service.present.PresentThread;
import kr.elbeza.minime.service.room.RoomM;
import kr.elbeza.minime.service.room.RoomThread;
import kr.elbeza.minime.service.startup.DonaPremiumM;
import kr.elbeza.minime.utility.BadgeUtil;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.FlurryManager;
import kr.elbeza.minime.utility.ImageUtil;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.UserDataUtil;
import kr.elbeza.minime.view.BubbleProgressBarMain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here: initScreen prepares engine data, onResume starts the stomach
 * ticker and the one-second re-enable timer, onPause stops the ticker, and finalizeScreen stops
 * every timer this class owns.
 */
public class RoomUIHandler extends AbstractBaseUIHandler {
    /**
     * Prefix for the action trace logged at the top of onRequestUiAction.
     */
    private static String TAG = "RoomUIHandler";
    /**
     * gotoSpecialEvent tests for this as a substring with indexOf, so a link containing "https"
     * also matches and opens in the web dialog.
     */
    private static String WEB_SCHEME = "http";
    /**
     * Checked only after the web scheme test fails, again as a substring anywhere in the event
     * link.
     */
    private static String EVENT_SCHEME = "event";
    /**
     * Tick period in milliseconds for the free-trial CountDownTimer, so its label is rewritten
     * once a second.
     */
    private static final int COUNT_DOWN_INTERVAL = 1000;

    // Member variables (Start)
    private float SC_FACTOR = 0;
    private boolean isInitScreen = false;
    /**
     * Set by gotoSpecialEvent when the index names an event and cleared by ON_CLOSE_GACHA_EVENT;
     * while it is true, back presses are swallowed and onResume may hide the menus.
     */
    private boolean isGachaEventOpen = false;
    /**
     * Marks that the open event was shown in the web dialog; onResume then leaves the menus alone
     * instead of hiding them.
     */
    private boolean isWebViewEvent = false;
    /**
     * Per-request decision for bed use; the matching flags below play the same role for toilet and
     * shower, and only a true value sends the engine its start command.
     */
    private boolean isSleep = false;
    private boolean isToilet = false;
    private boolean isShower = false;
    /**
     * The stomach ticker cancels itself on reaching the maximum only while this is true.
     */
    private boolean timerflg = false;
    /**
     * Paired with mTimer; both are dropped together wherever the ticker is stopped.
     */
    private MyTimerTask timerTask = null;
    /**
     * One-shot task that reopens the UI after onResume; kept with onResumeTimer so both are
     * cleared together.
     */
    private OnResumeTimerTask onResumeTimerTask = null;
    /**
     * Repeating one-second stomach ticker. A cancelled java.util.Timer cannot be reused, so every
     * restart builds a new one.
     */
    private Timer mTimer;
    /**
     * Non-null only while the one-second re-enable is pending; onResume checks this so repeated
     * resumes do not stack tasks.
     */
    private Timer onResumeTimer;
    /**
     * Gate for engine touch events: false from onResume until OnResumeTimerTask fires one second
     * later, so touches that arrive while the screen is returning are dropped.
     */
    private boolean layerActionFlg = false;
    /**
     * Whichever comes second, initScreen with a ready layer or ON_ENTER_TRANSITION_DID_FINISH,
     * sets this and performs the setup.
     */
    private boolean isInited = false; // 레이어 준비가 되면 초기화 한번만 진행되도록
    private BubbleProgressBarMain i_oth_level = null;
    /**
     * Last level snapshot. initScreen and updateUserPointUI compare the new values against it to
     * size the exp-gain animation; all start at 0, so the first snapshot never animates.
     */
    private int newLevel;
    private int newExp;
    private int newExpMax;
    /**
     * Latest level object read from the director, refreshed in initScreen, updateExpWithMaster and
     * showExp.
     */
    private UserLevelVo userLevel = null;
    /**
     * Besides quest popups, showGalaxyMenu also sets this flag, so it is true whenever the menus
     * are reduced to the header; while set, updateUserPointUI skips the exp animation and back
     * closes the popup through the engine.
     */
    private int userLevelExp = 0;

    private boolean isQuestPopupOpen = false;    //갤럭시 컨디션 퀘스트 팝업이 열려있는가?
    /**
     * Set by the fashion, planet-fever and market openers; back then goes to the engine's
     * coordi-event handler instead of leaving the screen.
     */
    private boolean isCoordiEventPopupOpen = false;    //코디 이벤트 팝업이 열려있는가?
    /**
     * Set by callNativeTip and cleared on ON_GALAXY_POPUP_CLOSE; while set, back sends the engine
     * a tip-back command.
     */
    private boolean isTipPopupOpen = false;  //팁 팝업이 열려있는가?

    public static final double FONT_RATE = 0.039;

    /**
     * Free-trial countdown. It is a separate object from countdownTimer, the banner timer that
     * onResume and showDonaShop cancel.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Time of the last accepted or rejected button press, used by the one-second debounce in
     * handleButtons.
     */
    private long lastClickTime = 0;
    // Member variables (End)

    @Override
    public View getView() {
        // The layout is inflated once and reused; later calls return the same view tree.
        if ( mMyScreen == null ) {
            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_main, null);
        }

        // In shop-rental mode the shop button gets the trial background on every call. The null
        // check covers a layout without that button.
        if ( isShopRental ) {
            View v = findViewById(R.id.i_btn_shop);
            if ( v != null ) {
                v.setBackgroundResource(R.drawable.btn_scr_shop_tiral_x);
            }
        }

        return mMyScreen;
    }

    @Override
    public void initScreen(Bundle intent_bundle) {
        // While the maintenance preference is true, nothing is set up, not even the layer
        // listener.
        if(ResourcesUtil.isContainPreference("pk_now_maintenance")) {
            if(ResourcesUtil.loadBoolPreference("pk_now_maintenance")) {
                return;
            }
        }
        // Unlike onResume, this path opens the touch gate at once instead of waiting a second.
        registerLayerActionListener();
        layerActionFlg = true;

        PocketColonyDirector director = PocketColonyDirector.getInstance();

        // Room data and the owner profile are needed by everything below, so without them the app
        // restarts instead of drawing a half-empty room.
        if ( director.getRoomInfo() == null || director.getRoomUserProfile() == null ) {
            doRestart();
            return;
        }

        director.setIsMoving(false);
        PocketColonyDirector.getInstance().setIsRoom(true);
        boolean isMyRoom = director.isMyRoom();
        // isMyColony is stamped before the room info is serialized for the engine in
        // initScreenAfterLayerReady.
        director.getRoomInfo().isMyColony = isMyRoom;

        userLevel = director.getUserLevel();
        // Level-up gain counts the rest of the old bar plus the new exp, measured against the new
        // level's max: prev level 5 exp 80, new level 6 exp 30 max 120 gives (120-80)+30 = 70. At
        // the same level, 40 to 55 gives 15.
        int prevLevel = newLevel;
        int prevExp = newExp;
        int prevExpMax = newExpMax;
        newLevel = userLevel.getUserColonianLevel();
        newExp   = userLevel.getUserLevelExp();
        newExpMax = userLevel.getCurrentLevelMaxExp();

        int diff;

        if((prevLevel > 0) && (newLevel > prevLevel)) {
            diff = ((newExpMax - prevExp) + newExp);
        }
        else {
            diff = ( newExp - prevExp);
        }
        // No animation on the first call (prevLevel 0), after a level drop, or when exp did not
        // grow.
        if((prevLevel > 0) && (newLevel >= prevLevel) && (diff > 0)) {
            showExpAnimationManager(diff);
        }

        isInitScreen = true;
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);

        // If the enter transition has already finished, no later event will trigger layer setup,
        // so it runs here.
        if ( mActivity.isReadyLayer && isInited == false ) {
            isInited = true;
            initScreenAfterLayerReady();
        }


        // Only the owner's room fetches the visitor and received-present info.
        if ( isMyRoom ) {
            getVisitUserList();
        }

        checkDonaPremium();

        reloadData();

        // A pending shop target opens the shop by pressing the shop button in code. On that first
        // call the debounce passes, because lastClickTime starts at 0.
        if (( PocketColonyDirector.getInstance().getGalaxyShopTarget() == PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_ROOM_SHOP ||
                PocketColonyDirector.getInstance().getGalaxyShopTarget() == PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_SEED_SHOP ||
                PocketColonyDirector.getInstance().getIndependenteventTarget() == PocketColonyDirector.INDEPENDENTEVENT_TARGET.TARGET_TYPE_SEED_SHOP) &&
                PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop ) {
                handleButtons(findViewById(R.id.i_btn_shop));
        }

        // Seconds left in the free trial; 0 means it has ended.
        long remainSec = PocketColonyDirector.getInstance().getPlanetInfo().freetrialinfo.leftsec;

        // Coming back from a rental shop with no time left: both flags are cleared first so this
        // happens once, then the planet is pushed in shop mode and the market handling below is
        // skipped.
        if ( PocketColonyDirector.getInstance().isOpenViewShopRentalBackBtn
                && PocketColonyDirector.getInstance().isOpenViewShopRental && remainSec == 0 ) {
            PocketColonyDirector.getInstance().isOpenViewShopRentalBackBtn = false;
            PocketColonyDirector.getInstance().isOpenViewShopRental = false;
            Intent intent = new Intent();
            intent.putExtra("ba_shop_mode", true);
            intent.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANET);
            Bundle bundle = intent.getExtras();
            PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_NONE);
            pushUserInterface(PC_Variables.ScreenId.PLANET, bundle);
            return;
        }
        //저장 마켓 진입시
        else if(PocketColonyDirector.getInstance().getMarkettTarget() == PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_ROOM_EDIT){
            // The target is reset before the inventory opens, so a later initScreen does not
            // reopen it.
            PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_NONE);
            JNIInterface.showInventory(JNIInterface.InventoryType.k_Room, true, false);

            // The room-edit screen is pushed only outside rental mode; in rental mode only the
            // inventory is shown.
            if (!PocketColonyDirector.getInstance().isOpenViewShopRental) {
                pushUserInterface(PC_Variables.ScreenId.ROOM_EDIT);
            }
        }
        else if(PocketColonyDirector.getInstance().getMarkettTarget() == PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_ROOM_SHOP){
            // Same reset, but the inventory opens with its last flag true and no edit screen is
            // pushed.
            PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_NONE);
            JNIInterface.showInventory(JNIInterface.InventoryType.k_Room, true, true);
        }

    }

    private void checkDonaPremium() {
        // The planet's premium is copied into the director only for premiumno 10, 20 or 30; any
        // other value, or null, keeps what the director already had.
        DonaPremiumM donaPremiumM = PocketColonyDirector.getInstance().getPlanetInfo().donaPremium;
        if (donaPremiumM != null && (donaPremiumM.premiumno == 10 || donaPremiumM.premiumno == 20 || donaPremiumM.premiumno == 30)) {
            PocketColonyDirector.getInstance().setDonaPremium(donaPremiumM);
        }
    }

    //홈에서 donaPremium 띄우기
    public void setPremiumBanner(final DonaPremiumM donaPremiumM){
        // One-shot Timer that fires after bannerdelay milliseconds on its own thread. The task
        // cancels that thread and posts the banner to the UI thread, because views may only be
        // touched there.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDonaPremiumBanner(donaPremiumM);
                    }
                });
            }
        }, donaPremiumM.bannerdelay);
    }

    /**
     * Pushes the scene's starting data to the engine. It needs the layer to be ready, which is why
     * it runs only through the isInited guard.
     */
    private void initScreenAfterLayerReady() {
        PocketColonyDirector director = PocketColonyDirector.getInstance();

        director.getRoomInfo().isMyColony = director.isMyRoom();
        int seq = 0;
        // Items are numbered 1..n in list order on every call; three items get clientseq 1, 2 and
        // 3.
        for( RoomM.Item item : director.getRoomInfo().items) {
            seq++;
            item.clientseq = seq;
        }

        // Only the room info is sent with the network socket and request timeouts.
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_INFO.value(),director.makeStringWithObjValue(director.getRoomInfo()) ,
                PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                PocketColonyDirector.getInstance().getNetworkTimeoutMS());
        // With no plant info, or an empty item list, the engine gets an empty string instead of a
        // serialized object.
        if ((director.getPlantInfo() == null) || (director.getPlantInfo().items.size() == 0)) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_INFO.value(), "");
        } else {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_INFO.value(), director.makeStringWithObjValue(director.getPlantInfo()));
        }

        PlanetM planetInfo = director.getPlanetInfo();
        // In the owner's room targetAvatar is sent as the colonian, elsewhere myAvatar. The
        // shower, sleep and toilet success handlers update that same avatar.
        if (director.isMyRoom()) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COLONIAN_INFO.value(),director.makeStringWithObjValue(planetInfo.targetAvatar));
        } else {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COLONIAN_INFO.value(),director.makeStringWithObjValue(planetInfo.myAvatar));
        }

        // Resumes a cook queued in the director, now that the engine can play it.
        cookPending();

        // The plant-shop target opens the seed inventory in its shop mode, and is reset first so
        // it opens only once.
        if(PocketColonyDirector.getInstance().getMarkettTarget() == PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_PLANT_SHOP){
            PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_NONE);
            JNIInterface.showInventory(JNIInterface.InventoryType.k_Seed, true, true);
        }

        //마켓 상점 로드시 인벤토리 열어주기
        SharedPreferences pref = getBaseContext().getSharedPreferences("room_data", Context.MODE_PRIVATE);
        // One-shot request: the key is removed after the room inventory opens, so the next layer
        // setup does not open it again. apply() writes in the background.
        if(pref.contains("inventory") && pref.getString("inventory", "").equals("goToInventory")) {
            JNIInterface.showInventory(JNIInterface.InventoryType.k_Room,false,false);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove("inventory");
            editor.apply();
        }

    }

    /**
     * Asks the server for the latest visitor and present info. The listener posts success to the
     * UI thread; a failure is ignored.
     */
    public void getVisitUserList() {
        MedalThread thread = new MedalThread("/rpc/medal/lazymedalinfo");

        PocketColonyListener listener = new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(final JsonResultModel result, Object data) {
                if (result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessReceivedVisitorList((LazyMedalInfoM) data);
                        }
                    });
                }
            }
        };
        thread.setCompleteListener(listener);
        thread.start();
    }

    /**
     * Handles two independent parts, the last visitor and the last received present. Each is sent
     * to the engine only when its own data is present.
     */
    public void onSuccessReceivedVisitorList(LazyMedalInfoM resultData) {

        // A visitor is shown only when lastOne exists and its userCnt is non-zero.
        if (resultData != null && resultData.lastOne != null && resultData.lastOne.userCnt != 0) {

            // 방문자 메달정보에 디폴트 메세지 처리를 하지 않아 null인경우 메세지 처리를 해준다
            if (resultData.lastOne.visitMessage == null || resultData.lastOne.visitMessage.equals("")) {
                resultData.lastOne.visitMessage = getString(R.string.m_visitor_default_message);
            }
            String visitorMedalInfo = PocketColonyDirector.getInstance().makeStringWithObjValue(resultData);
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_VISITOR_INFO.value(), visitorMedalInfo);

            // The visitor avatar gets its mid from lastOne.userid before it is sent, so the engine
            // can tie the avatar to that visitor.
            resultData.lastOneAvatar.mid = resultData.lastOne.userid;
            onSuccessDataWithColonianId(resultData.lastOneAvatar, true);
        }

        // The present part needs both the avatar and a non-zero lastOnePresent. lastOnePresent
        // then becomes the avatar's mid.
        if (resultData != null && resultData.lastOnePresentAvatar != null && resultData.lastOnePresent != 0) {

            String seq = String.valueOf(resultData.lastOnePresentAvatar.seq);

            // The seq is compared as a string with the stored check value, so each present is
            // announced once: seq 42 is stored as "42", and a later refresh still holding 42 is
            // skipped.
            if (!seq.equals(PocketColonyDirector.getInstance().getPresentCheckTime())) {

                String presentMedalInfo = PocketColonyDirector.getInstance().makeStringWithObjValue(resultData.lastOnePresentAvatar);
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RECEIVED_PRESENT_INFO.value(), presentMedalInfo);

                resultData.lastOnePresentAvatar.mid = resultData.lastOnePresent;
                onSuccessDataWithColonianId(resultData.lastOnePresentAvatar, false);
                PocketColonyDirector.getInstance().setPresentCheckTime(seq);
            }
        }

    }

    /**
     * Serializes the avatar and sends it to the visitor slot or the present-sender slot in the
     * engine, depending on isVisitor.
     */
    public void onSuccessDataWithColonianId(Object resultData, boolean isVisitor) {

        String jsonData = PocketColonyDirector.getInstance().makeStringWithObjValue(resultData);

        if (isVisitor)
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_VISITOR_COLONIAN_INFO.value(), jsonData);
        else
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PRESENT_COLONIAN_INFO.value(), jsonData);
    }

    @Override
    public void reloadData() {
    }

    private void fillDonaInfo() {
        PocketColonyDirector.getInstance().getTotalDona();

        // When the animated dona count has reached countDonaPlusOne, both are reset: 3 equal to 3
        // makes both 0.
        if (PocketColonyDirector.getInstance().getAmount().getAnidona() == countDonaPlusOne) {
            countDonaPlusOne = 0;
            PocketColonyDirector.getInstance().getAmount().setAnidona(0);
        }
        if ( alreadyShownBigDona ) return;

        if(PocketColonyDirector.getInstance().getAmount().getAnidona() != 0){
            alreadyShownBigDona = false;
        }
    }

    /**
     * Hides the soft keyboard from any window. When nothing has focus, a throwaway View stands in
     * so there is an object to ask for a window token.
     */
    public static void hide_keyboard(Activity activity) {
        // Check if no view has focus:
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();

        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        // The keyboard is hidden before the maintenance check, so this step runs on every resume.
        hide_keyboard(mActivity);

        if(ResourcesUtil.isContainPreference("pk_now_maintenance")) {
            if(ResourcesUtil.loadBoolPreference("pk_now_maintenance")) {
                return;
            }
        }

        // The UI is disabled and the gate closed right away; OnResumeTimerTask reopens both one
        // second later.
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
        layerActionFlg = false;

        // A new one-second task is scheduled only when none is pending, so quick repeated resumes
        // produce one re-enable.
        if (onResumeTimer == null) {
            onResumeTimer = new Timer(true);
            onResumeTimerTask = new OnResumeTimerTask();
            onResumeTimer.schedule(onResumeTimerTask, 1000);
        }
        registerLayerActionListener();

        PocketColonyDirector director = PocketColonyDirector.getInstance();
        // Without level or stomach data the ticker cannot run, so it is stopped before the restart
        // to keep it from firing into a restarting screen.
        if ( director.getUserLevel() == null || PocketColonyDirector.getInstance().getStomach() == null ) {
            if(mTimer != null)
            {
                timerTask = null;
                mTimer.cancel();
                mTimer = null;
            }
            doRestart();
            return;
        }

        checkRename();

        // 리프레시가 필요한 경우 호출
        reloadData();

        fillDonaInfo();
        // Refreshes the player's own plants, keyed by getMyMid whoever's room is shown.
        fetchPlant(director.getMyMid());

        //stomach 업데이트
        updateNowStomach(director.getStomach());

        // Any old ticker is cancelled and replaced, since a cancelled Timer cannot be rescheduled.
        if(mTimer != null)
        {
            timerTask = null;
            mTimer.cancel();
            mTimer = null;
        }

        // Daemon timer that ticks at once and then every 1000 ms, so the stomach bar updates
        // immediately on resume.
        mTimer = new Timer(true);
        timerTask = new MyTimerTask();
        mTimer.schedule(timerTask, 0, 1000);

        //dona premium 이 0 인 경우 배너 숨김
        if(director.getDonaPremium() != null && director.getDonaPremium().premiumno == 0){
            ImageView donaRookie = ((ImageView)findViewById(R.id.i_img_banner_rookie));
            ImageView donaPremium = ((ImageView)findViewById(R.id.i_img_banner_premium));

            if(donaRookie.getVisibility() == View.VISIBLE){
                donaRookie.setVisibility(View.GONE);
            } else if(donaPremium.getVisibility() == View.VISIBLE){
                donaPremium.setVisibility(View.GONE);
            }
        }

        // 배너 노출 상태로 나갔다 다시 들어왔을때 나머지 타이머를 돌리기 위해 초기화해주지 않음!!!
        if(!director.getIsShowBanner() && countdownTimer != null){
            countdownTimer.cancel();
            countdownTimer = null;
        }

        checkDonaPremium();

        // The tip button shows only below v3tipopenlv: with a threshold of 10, level 9 shows it
        // and level 10 hides it.
        if(director.getUserLevel().getUserColonianLevel() >= PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv) {
            findViewById(R.id.i_btn_tip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.i_btn_tip).setVisibility(View.VISIBLE);
        }

        // An in-app event reopened on resume keeps the menus hidden; a web-dialog event does not.
        if ( isGachaEventOpen && isWebViewEvent == false ) {
            hideAllMenu();
        }
    }

    /**
     * Fetches the plant settings of the given owner and stores them in the director straight from
     * the listener, without a UI-thread hop; a failure leaves the old plant info in place.
     */
    private void fetchPlant(int mid) {
        DebugManager.printLog("RECIPE_RPC", "MODULE_PLANT_SET_INFO");
        PlantThread thread = new PlantThread("/rpc/plant/settingInfo");
        thread.addParam("ownermid", mid);
        PocketColonyListener listener = new PocketColonyListener(mActivity, false) {
            @Override
            protected void onComplete(final JsonResultModel result, Object data) {
                if (result.isSuccess()) {
                    PlantM resultData = ((PlantM) result.getResultData());
                    PocketColonyDirector.getInstance().setPlantInfo(resultData);
                }
            }
        };
        thread.setCompleteListener(listener);
        thread.start();
    }

    @Override
    public void onPause() {
        // +인뎍터 제거
        TextView i_txt_energy = (TextView) findViewById(R.id.i_txt_energy_diff);
        // Null checks let this run even if those labels are absent from the layout.
        if ( i_txt_energy != null ) {
            i_txt_energy.setVisibility(View.GONE);
        }

        TextView i_txt_level = (TextView) findViewById(R.id.i_txt_level_diff);
        if ( i_txt_level != null ) {
            i_txt_level.setVisibility(View.GONE);
        }
        // Only the stomach ticker is stopped here; the re-enable timer and the free-trial
        // countdown are left for finalizeScreen.
        if(mTimer != null)
        {
            timerTask = null;
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void finalizeScreen() {
        // Stops all three timers so no task touches the view after the screen is gone.
        if(mTimer != null) {
            timerTask = null;
            mTimer.cancel();
            mTimer = null;
        }

        if ( onResumeTimer != null) {
            onResumeTimerTask = null;
            onResumeTimer.cancel();
            onResumeTimer = null;
        }

        cancelCountDownTimerFreeTrial();
    }

    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... param) {
        // Dispatches engine events. A case that returns early skips every later step, unlisted
        // actions go to the base class, and a few cases also call super themselves after their own
        // work.
        PC_Variables.ScreenId screenId;
        JSONObject jsonObject = null;

        DebugManager.printLog(TAG, "GET Action IN onRequestUiAction : action = " + action);

        switch (action) {
            case ON_EXIT_GALAXY_MAP:
                break;
            case ON_UPDATE_POCKET_TV_INFO:
                break;
            case ON_START_ROULETTE_TIMER:
                break;
            case ON_CHECK_QUEST_QUEUE:
                break;
            case ON_ENTER_TRANSITION_DID_FINISH:
                // The layer is ready: it is marked so, setup runs once if initScreen did not
                // already do it, and the activity UI is enabled.
                mActivity.isReadyLayer = true;
                if ( isInited == false ) {
                    isInited = true;
                    initScreenAfterLayerReady();
                }
                ((AvatarActivity)getActivity()).enableUI(true);
                break;
            case ON_PLANT_CLOSE:
                // Like the other touch-driven cases below, this is ignored while the gate is
                // closed after onResume.
                if (!layerActionFlg) {
                    return;
                }
                goBackScreen();
                // The screen is popped first, then the engine is told the plant view closed.
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_CLOSE.value(), "");
                break;
            case ON_OPEN_ROULETTE_INFO:
                showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(getString(R.string.l_daily_roulette_title), getString(R.string.m_daily_roulette_contents)));
                break;
            case ON_OPEN_ROULETTE_OUT_INFO:
                showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(getString(R.string.l_daily_roulette_title), getString(R.string.m_daily_roulette_out_contents)));
                break;
            case ON_OPEN_GALAXY_MAP:
                pushUserInterface(PC_Variables.ScreenId.GALAXY_MAP, null);
                break;
            case ON_ROOM_READY:
                break;
            case ON_OPEN_GACHA_SHOP:
                screenId = PC_Variables.ScreenId.SCENE_GENERAL_SHOP;
                pushUserInterface(screenId, null);
                break;
            case ON_PLANT_SEED_START:
                // The payload carries "boolVal". False does nothing; true opens the seed inventory
                // if the plant inventory menu is enabled, otherwise the menu-disabled alert is
                // shown. A missing key is only logged.
                jsonObject = PocketColonyDirector.getInstance().getJSONObjectFromDataJson((String) param[0]);
                try {
                    if (jsonObject.getBoolean("boolVal")) {
                        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.plantinventory) {
                            JNIInterface.showInventory(JNIInterface.InventoryType.k_Seed, false, false);
                        } else {
                            showMenuAlert();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ON_COMPLETE_DROP_EXP:
                // The exp drop has finished, so the popup flag is cleared and queued common
                // messages may show.
                nowShowingPopup = false;
                alreadyOnCompleteDropExp = true;
                checkCommonMessage();
                break;
            case ROOM_HIDE_MENU:
                break;
            case ROOM_SHOW_MENU:
                break;
            case ENTER_DOOR:
                // Leaves the room for its owner's planet, using the owner's mid and nickname.
                loadToMoveToPlanet(PocketColonyDirector.getInstance().getRoomMid(), PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
                break;
            case SHOW_USER_POINT_CHANGE:
                // param[0] is an Integer exp change. The energy argument is 0, so only the level
                // label animates, e.g. "+12".
                int exp = (Integer) param[0];
                animateDifference(0, exp);
                break;
            case ON_ROOM_TOUCH_BOARD:
                if (!layerActionFlg) {
                    return;
                }
                // The board opens with request 37740, whose result codes 14 and 15 are handled in
                // onActivityResult. The board badge is cleared and saved after launch.
                if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.bbs) {
                    Intent intent = new Intent(mActivity, BoardActivity.class);
                    intent.putExtra("ba_userid", PocketColonyDirector.getInstance().getRoomMid());
                    intent.putExtra("ba_nickname", PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
                    startActivityForResult(intent, 37740);
                    // 게시판 뱃지 갱신
                    BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                    if (badge.mybbsFlag) {
                        badge.mybbsFlag = false;
                        BadgeUtil.getInstance().saveBadgeInfo(badge);
                    }
                } else {
                    showMenuAlert();
                }
                break;
            case ON_ROOM_TOUCH_TIMELINE:
                if (!layerActionFlg) {
                    return;
                }
                // Same request code as the board, so the timeline's result codes 14 and 15 lead to
                // the same tip or intro handling.
                if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.timeline) {
                    FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "timeline", "room", "", PocketColonyDirector.getInstance().getRoomMid());
                    Intent intent = new Intent(mActivity, CommonListActivity.class);
                    intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYNEWS_LIST);
                    intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
                    startActivityForResult(intent, 37740);
                    // 타임라인 뱃지 갱신
                    BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                    if (badge.mynewsFlag) {
                        badge.mynewsFlag = false;
                        BadgeUtil.getInstance().saveBadgeInfo(badge);
                    }
                } else {
                    showMenuAlert();
                }
                break;
            case ON_ROOM_TOUCH_PRESENT:
                if (!layerActionFlg) {
                    return;
                }

                // The gift box opens without a result code; its badge is cleared the same way.
                if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.presentlist) {
                    FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "present", "room", "", PocketColonyDirector.getInstance().getRoomMid());
                    Intent intent = new Intent(mActivity, CommonListActivity.class);
                    intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.GIFT_BOX_LIST);
                    startActivity(intent);
                    // 포스트박스 뱃지 갱신
                    BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                    if (badge.postboxFlag) {
                        badge.postboxFlag = false;
                        BadgeUtil.getInstance().saveBadgeInfo(badge);
                    }
                } else {
                    showMenuAlert();
                }
                break;
            case ON_ROOM_TOUCH_REFREGERATOR: // 냉장고 오픈
                if (!layerActionFlg) {
                    return;
                }
                // Opens the recipe screen on tab 1 with request 37673. The fridge's choice comes
                // back through the FoodAction switch in onActivityResult.
                if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.food) {
                    Intent intent = new Intent(mActivity, RecipeActivity.class);
                    intent.putExtra("ba_recipe_tab", 1); // 냉장고로 바로 들어감
                    intent.putExtra("ba_from_room", true);
                    startActivityForResult(intent, 37673);
                } else {
                    showMenuAlert();
                }
                break;
            case ON_ROOM_PUSH_BELL:
                if (!layerActionFlg) {
                    return;
                }
                // Rings the bell on the server; the reply changes nothing here.
                updateVisitorMedal();
                break;
            case ON_ROOM_TOUCH_START:
                // The analytics event is recorded before the gate check, so it is logged even when
                // the touch is dropped.
                FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "touch", "room", "", PocketColonyDirector.getInstance().getRoomMid());
                if (!layerActionFlg) {
                    return;
                }
                // In the owner's room a touch opens the visitor list. Elsewhere it spends a touch
                // action point, then the engine plays the touch and later sends
                // ON_ROOM_TOUCH_ACTION_END.
                if (PocketColonyDirector.getInstance().isMyRoom()) {
                    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.visitorlist) {
                        // "방문자 리스트" 이동
                        Intent intent = new Intent(mActivity, CommonListActivity.class);
                        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.VISITOR_LIST);
                        intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
                        intent.putExtra("visit_is_mine", true);
                        startActivity(intent);
                    } else {
                        showMenuAlert();
                    }
                } else {
                    if (dispEmptyActionPoint(ACTION_TYPES.ACTION_TOUCH)) {
                        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_TOUCH_ACTION_START.value(), "");
                    }
                }
                break;
            case ON_ROOM_TOUCH_ACTION_END:
                // Sound 10 plays before the footprint is sent to the server.
                SoundEffectManager.getInstance().playSoundEffects(10);
                sendFootStamp();
                break;
            case ON_SLEEP_START:
                if (!layerActionFlg) {
                    return;
                }
                // The bed payload decides the outcome after the action-point check has run.
                // isForce false cancels the start and asks for confirmation with the cost; a bed
                // that does not exist or cannot move gets a notice; only a surviving true isSleep
                // starts sleep.
                SpecialActionM bedAction = (SpecialActionM)PocketColonyDirector.getInstance().getObjectFromDataJson((String) param[0], SpecialActionM.class);
                if (PocketColonyDirector.getInstance().isMyRoom()) {
                    if (dispEmptyActionPoint(ACTION_TYPES.ACTION_BED)) {
                        isSleep = true;
                    }
                } else if (dispEmptyActionPoint(ACTION_TYPES.ACTION_BED_OTHER)) {
                    isSleep = true;
                }
                if ( bedAction.isForce == false ) {

                    isSleep = false;

                    // In the owner's room the confirmation carries ACTION_TYPES.ACTION_BED as its
                    // last argument to mark which action it is for; visitors get a notice only.
                    if (PocketColonyDirector.getInstance().isMyRoom())
                        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_CONFIRMATION, getString(R.string.l_health_check), String.format(getString(R.string.m_health_noneed_alert_sleepy),
                                UserDataUtil.getInstance().actionCostOf(ACTION_TYPES.ACTION_BED)), ACTION_TYPES.ACTION_BED);
                    else
                        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_other_noneed_alert_sleepy));

                } else {
                    if ( bedAction.isExist == false ) {
                        isSleep = false;
                        if (PocketColonyDirector.getInstance().isMyRoom())
                            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_noexist_alert_sleepy));
                        else
                            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_other_noexist_alert_sleepy));
                    } else if ( bedAction.isMove == false ) {
                        isSleep = false;
                        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_cant_move), getString(R.string.m_cant_move_bed));
                        showMenu();
                    }
                }

                // The menu is hidden along with the start, and comes back in onSuccessSleep or
                // onFailSleep after the completion round trip.
                if(isSleep) {
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SLEEP_START.value(), "");
                    hideMenu();
                }
                break;
            case ON_SLEEP_COMPLETE:
                // The engine finished the sleep animation; the server is told and its result is
                // applied in onSuccessSleep.
                updateParamForSleep();
                break;
            case ON_HUNGRY_START:
                if (!layerActionFlg) {
                    return;
                }
                onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_HUNGRY);
                break;
            case ON_TOILET_START:
                if (!layerActionFlg) {
                    return;
                }
                // Same decision sequence as the bed case, using the toilet action types and
                // messages.
                SpecialActionM toiletAction = (SpecialActionM)PocketColonyDirector.getInstance().getObjectFromDataJson((String) param[0], SpecialActionM.class);
                if (PocketColonyDirector.getInstance().isMyRoom()) {
                    if (dispEmptyActionPoint(ACTION_TYPES.ACTION_TOILET)) {
                        isToilet = true;
                    }
                } else if (dispEmptyActionPoint(ACTION_TYPES.ACTION_TOILET_OTHER)) {
                    isToilet = true;
                }
                if ( toiletAction.isForce == false ) {

                    isToilet = false;

                    if (PocketColonyDirector.getInstance().isMyRoom())
                        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_CONFIRMATION, getString(R.string.l_health_check), String.format(getString(R.string.m_health_noneed_alert_toilet),
                                UserDataUtil.getInstance().actionCostOf(ACTION_TYPES.ACTION_TOILET)), ACTION_TYPES.ACTION_TOILET);
                    else
                        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_other_noneed_alert_toilet));
                } else {
                    if ( toiletAction.isExist == false ) {
                        isToilet = false;
                        if (PocketColonyDirector.getInstance().isMyRoom())
                            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_noexist_alert_toilet));
                        else
                            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_other_noexist_alert_toilet));
                    } else if ( toiletAction.isMove == false ) {
                        isToilet = false;
                        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_cant_move), getString(R.string.m_cant_move_toilet));
                        showMenu();
                    }
                }

                if(isToilet) {
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_TOILET_START.value(), "");
                    hideMenu();
                }
                break;
            case ON_TOILET_COMPLETE:
                updateParamForToilet();
                break;
            case ON_SHOWER_START:
                if (!layerActionFlg) {
                    return;
                }
                // Same decision sequence as the bed case for the shower. Here the visitor's notice
                // also passes the visitor's shower cost.
                SpecialActionM showerAction = (SpecialActionM)PocketColonyDirector.getInstance().getObjectFromDataJson((String) param[0], SpecialActionM.class);

                if (PocketColonyDirector.getInstance().isMyRoom()) {
                    if (dispEmptyActionPoint(ACTION_TYPES.ACTION_SHOWER)) {
                        isShower = true;
                    }
                } else if (dispEmptyActionPoint(ACTION_TYPES.ACTION_SHOWER_OTHER)) {
                    isShower = true;
                }
                if ( showerAction.isForce == false ) {
                    isShower = false;
                    if (PocketColonyDirector.getInstance().isMyRoom())
                        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_CONFIRMATION, getString(R.string.l_health_check), String.format(getString(R.string.m_health_noneed_alert_bath),
                                UserDataUtil.getInstance().actionCostOf(ACTION_TYPES.ACTION_SHOWER)), ACTION_TYPES.ACTION_SHOWER);
                    else
                        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_other_noneed_alert_bath), UserDataUtil.getInstance().actionCostOf(ACTION_TYPES.ACTION_SHOWER_OTHER));
                } else {
                    if ( showerAction.isExist == false ) {
                        isShower = false;
                        if (PocketColonyDirector.getInstance().isMyRoom())
                            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_noexist_alert_bath));
                        else
                            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_health_check), getString(R.string.m_health_other_noexist_alert_bath));
                    } else if ( showerAction.isMove == false ) {
                        isShower = false;
                        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_cant_move), getString(R.string.m_cant_move_bath));
                        showMenu();
                    }
                }

                if(isShower) {
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOWER_START.value(), "");
                    hideMenu();
                }
                break;
            case ON_SHOWER_COMPLETE:
                updateParamForShower();
                break;
            case ON_ROOM_TOUCH_MINIMAIL: // 미니메일
                if (!layerActionFlg) {
                    return;
                }

                // The mini-mail badge is cleared and saved before the talk screen opens.
                BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                if(badge.minimailFlag) {
                    badge.minimailFlag = false;
                    BadgeUtil.getInstance().saveBadgeInfo(badge);
                }
                Intent i = OneToOneTalkActivity.newIntent(mActivity);
                startActivity(i);
                break;
            case ON_ROOM_TOUCH_SHOP:
                if (!layerActionFlg) {
                    return;
                }
                screenId = PC_Variables.ScreenId.SCENE_GENERAL_SHOP;
                pushUserInterface(screenId);
                break;
            case ON_TOUCH_DOOR:
                // Logs leaving the room and disables the UI.
                FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "exitroom", "room", "", PocketColonyDirector.getInstance().getRoomMid());
                onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
                break;
            case ON_LOAD_COMPLETE: {
                break;
            }
            case ON_PLANT_SEED_COMPLETE: {
                // A seed was planted, so the plant info is fetched again.
                fetchPlant(PocketColonyDirector.getInstance().getMyMid());
                break;
            }
            case ON_PLANT_HARVEST_START: {
                if (!layerActionFlg) {
                    return;
                }
                // The harvest RPC starts only if a crop action point could be spent.
                if (dispEmptyActionPoint(ACTION_TYPES.ACTION_CROP_PLANT)) {
                    onSendPlantCrop((PlantItemM) PocketColonyDirector.getInstance().getObjectFromDataJson((String) param[0], PlantItemM.class));
                }
                break;
            }
            case ON_CROP_ADAPT_COMPLETE: {
                // The crop from onSendPlantCrop is used; when request 37771 has cleared it, the
                // director's stored crop object is used instead.
                if ( cropModel == null ) {
                    cropModel = PocketColonyDirector.getInstance().getPlantCropObj();
                }
                onSuccessPlantCrop(cropModel);
                break;
            }
            case ON_PLANT_REMOVE_START: {
                if (!layerActionFlg) {
                    return;
                }
                // "intVal" is the plant seq removed on the server; a bad payload is only logged.
                jsonObject = PocketColonyDirector.getInstance().getJSONObjectFromDataJson((String) param[0]);
                try {
                    onSendPlantRemove(jsonObject.getInt("intVal"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case ON_PLANT_REMOVE_CONFIRM:
                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_only_6_possible), getString(R.string.l_plant_remove_info), 2, 37697));
                break;
            case ON_PLANT_PRESENT_START: {
                if (!layerActionFlg) {
                    return;
                }
                // Gift chain: spend a point, fetch the crop's item info (getPlantCropInfo), have
                // the engine play the crop (onStartPlantPresent with the item), then open the gift
                // list when ON_CROP_FOR_PRESENT_COMPLETE arrives.
                if (dispEmptyActionPoint(ACTION_TYPES.ACTION_CROP_PLANT)) {
                    onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
                    getPlantCropInfo((PlantItemM) PocketColonyDirector.getInstance().getObjectFromDataJson((String) param[0], PlantItemM.class));
                }
                break;
            }
            case ON_CROP_FOR_PRESENT_COMPLETE:
                onStartPlantPresent();
                break;
            case ON_PLANT_POWER_START: {
                if (!layerActionFlg) {
                    return;
                }
                // Growth power is sent to the server only if its action point could be spent.
                if (dispEmptyActionPoint(ACTION_TYPES.ACTION_POWER)) {
                    onSendPlantPower((PlantItemM) PocketColonyDirector.getInstance().getObjectFromDataJson((String) param[0], PlantItemM.class));
                }
                break;
            }
            case ON_ROLLUP_DONA_BYONE:
                // No break: after the single dona reward is shown, control falls through to the
                // exp case.
                isDonaBigSet = false;
                showRewardDonaByOne(1);
            case ON_ROLLUP_EXP_BYONE:
                showExp();
                break;
            case ON_ROLLUP_EXP_BYSET:
                // The payload has "master"; on any other value the level, exp and expMax are
                // resent to the engine's menu. Level 7, exp 30, expMax 120 becomes
                // {"data":{"level":7, "expMax":120, "exp":30}}. Missing keys are logged and read
                // as 0.
                String exp_str = (String) param[0];
                JSONObject exp_obj = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(exp_str);
                int master = 0;
                try {
                    master = exp_obj.getInt("master");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (master == 1) {

                    updateExpWithMaster();
                    break;

                } else {

                    int exp_level = 0;
                    int exp_exp = 0;
                    int exp_max = 0;
                    try {
                        exp_level = exp_obj.getInt("level");
                        exp_exp = exp_obj.getInt("exp");
                        exp_max = exp_obj.getInt("expMax");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String data = "{\"data\":{\"level\":" + exp_level + ", \"expMax\":" + exp_max + ", \"exp\":" + exp_exp + "}}";

                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MENU_EXP.value(), data);
                    break;

                }

            case ON_DONA_BALANCE_SET:
                // A new balance allows the big dona display again before the counters are checked.
                alreadyShownBigDona = false;
                fillDonaInfo();
                break;
            case ON_GALAXY_POPUP_CLOSE:
                // Both popup flags are cleared before the menus come back, so back no longer goes
                // to the engine popups.
                isQuestPopupOpen = false;
                isTipPopupOpen = false;
                closeGalaxyMenu();
                break;
            case ON_SHOW_GALAXY_MENU:
                showGalaxyMenu();
                break;
            case ON_SPOTLIGHT_SCENE_START:
                // Rental mode ignores spotlights; otherwise menus are hidden before the base class
                // plays the spotlight.
                if ( isShopRental ) return;

                // 스포트라이트
                hideAllMenu();
                super.onRequestUiAction(action, param);
                break;
            case ON_SPOTLIGHT_SCENE_CLOSE:
                String jsonData = (String) param[0];

                // A closing spotlight of type 11 goes on to the galaxy map; any other type brings
                // back the menus and lets the base class finish. A non-numeric type makes parseInt
                // throw.
                String sKey1 = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(jsonData , "type");
                if (sKey1 != null && Integer.parseInt(sKey1) == 11) {
                    gotoGalaxpMap();
                } else {
                    showAllMenu();
                    super.onRequestUiAction(action, param);
                }
                break;
            case ON_COOK_COMPLETE:// 요리 연출 끝남
                // Both flags are set before sending, so when the server answers,
                // cookCompleteSend's listener finds the animation flag true and runs cookComplete.
                cookAnimationCompleteFlag = true;
                cookSendCompleteFlag = true;
                cookCompleteSend();
                break;
            case SHOW_LOADING:
                showLoading(true, "");
                break;
            case HIDE_LOADING:
                showLoading(false, "");
                break;
            case ON_OPEN_EVENT_VIEW:
                break;
            case ON_LACK_OF_DONUT:
                // Lack of dona opens a notification with code 37761.
                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona), getString(R.string.m_not_enough_dona), 2, 37761));
                break;
            case ON_CLOSE_COORDIEVENT:
                // The coordi-event flag is cleared so back works normally again, then the menu is
                // shown.
                closeFashionFever();
                onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_SHOW_MENU);
                break;
            case ON_SHOW_MY_PROFILE:
                // The first time, the profile spotlight takes the tap instead of the profile
                // dialog.
                if(ifShowProfileTip()) return;

                mActivity.fetchAndOpenProfileDialog(PocketColonyDirector.getInstance().getMyMid(), mMyScreenId != PC_Variables.ScreenId.ROOM, true);
                break;
            case ON_CLOSE_GACHA_EVENT:
                isGachaEventOpen = false;
                showAllMenu();
                break;
            case ON_SHOW_GACHA:
                jsonData = (String) param[0];

                // Opens the gacha shop on the given gachano; "from" tells the shop it was reached
                // from this popup.
                int gachano = PocketColonyDirector.getInstance().getTargetKeyIntFromJson(jsonData, "gachano");

                Bundle gachaParam = new Bundle();
                gachaParam.putInt("gachano", gachano);
                // 팝업에서 새로운 상점으로 넘어왔음을 표시
                gachaParam.putString("from", "planet_show_gacha");

                pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP, gachaParam);

                break;
            case ON_POP_SCENE_COMPLETE:
                Bundle bd = new Bundle();
                boolean bIsMainMenuShown = bd.getBoolean("MAIN_MENU_IS_SHOWN", false);
                try {
                    // Refreshes the dona label after a scene pops; any failure, such as a missing
                    // label, is swallowed.
                    int total_dona = PocketColonyDirector.getInstance().getTotalDona();
                    TextView txt_dona = (TextView) findViewById(R.id.i_txt_cur_dona);
                    txt_dona.setText(""+total_dona);
                } catch(Exception e) {
                }
                break;
            case ON_SHOW_PLANET:
                loadToMoveToPlanet(PocketColonyDirector.getInstance().getRoomMid(), PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
                break;
            case ON_REWARD_DONA:
                onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
                break;
            case ON_SHOW_REWARD_AD:
                 // param[0] is JSON with "pocketTvAdType" and "targetId". Both are stored in the
                 // director before the ad starts, and any parse or cast failure is logged with no
                 // ad shown.
                 if (!ObjectUtils.isEmpty(param) && !TextUtils.isEmpty((String) param[0])) {
                     jsonData = (String) param[0];
                     try {
                         jsonObject = new JSONObject(jsonData);
                         PocketColonyDirector.getInstance().setPocketTvAdType(jsonObject.getString("pocketTvAdType"));
                         PocketColonyDirector.getInstance().setTargetId(jsonObject.getInt("targetId"));
                         AvatarActivity avatarActivity = (AvatarActivity)getActivity();
                         avatarActivity.showAdVideo(0);
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                 }
                break;
            default:
                super.onRequestUiAction(action, param);
                break;
        }
    }

    /**
     * Restarts the engine's exp animation from the director's current level, exp, max and master
     * level; does nothing without level data.
     */
    public void updateExpWithMaster() {

        userLevel = PocketColonyDirector.getInstance().getUserLevel();

        if ( userLevel == null ) {
            return;
        }

        JNIInterface.initExpAniManager(
                userLevel.getUserColonianLevel(),
                userLevel.getUserLevelExp(),
                userLevel.getCurrentLevelMaxExp(),
                userLevel.getMaxLevelMaster()
        );
    }

    @Override
    public void cookCompleteSend() {
        // Reports the finished cook. The sent cook points are cookpoint times rate, so 10 points
        // at rate 2 send 20.
        CookThread thread = new CookThread("/rpc/cook/complete");
        thread.addParam("recipeid", selectedRecipe);
        thread.addParam("skillid",use_skillid);
        thread.addParam("cookpnt",cookProcModel.point.cookpoint*cookProcModel.point.rate);

        PocketColonyListener listener = new PocketColonyListener(mActivity, false) {
            @Override
            protected void onComplete(final JsonResultModel result, Object data) {
                if (result.isSuccess() && data != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // 유저 이벤트뱃지 정보 업데이트
                            PocketColonyDirector.getInstance().getUserInfo().setEventBadge(result.getUserInfo().getEventBadge());

                            // cookComplete needs both the server reply and the finished animation.
                            // ON_COOK_COMPLETE sets the animation flag before this request, so
                            // success always reaches cookComplete there.
                            cookSendCompleteFlag = true;
                            if (cookAnimationCompleteFlag) {
                                cookComplete();
                            }
                        }
                    });
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 에러문구 띄우기.
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                            // The screen, hidden by cookPending, is shown again so the user is not
                            // left without UI after an error.
                            mMyScreen.setVisibility(View.VISIBLE);
                        }
                    });

                }
            }
        };
        thread.setCompleteListener(listener);
        thread.start();
    }

    /**
     * Harvests one plant on the server. Success goes to the engine for its crop animation, which
     * replies with ON_CROP_ADAPT_COMPLETE; failure reports false to the engine.
     */
    public void onSendPlantCrop(final PlantItemM plantItemM) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.m_harvesting));
        PlantThread thread = new PlantThread("/rpc/plant/doCrop");
        thread.addParam("itemno", plantItemM.itemno);
        thread.addParam("seq", plantItemM.seq);
        PocketColonyListener listener = new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(final JsonResultModel result, Object data) {
                if (result.isSuccess() && data != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The crop is kept in cropModel so ON_CROP_ADAPT_COMPLETE can build
                            // the harvest dialog after the animation.
                            cropModel = (PlantM.Crop)data;

                            // 유저 이벤트뱃지 정보 업데이트
                            PocketColonyDirector.getInstance().getUserInfo().setEventBadge(result.getUserInfo().getEventBadge());

                            String json = PocketColonyDirector.getInstance().makeStringWithObjValue(cropModel);
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CROP_ADAPT_START.value(), json);
                            fetchPlant(PocketColonyDirector.getInstance().getMyMid());
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFailPlantCrop(result);
                        }
                    });
                }
            }
        };
        thread.setCompleteListener(listener);
        thread.start();
    }

    /**
     * Last harvest result. It is set on successful harvest, read on ON_CROP_ADAPT_COMPLETE, and
     * cleared by request 37771.
     */
    private PlantM.Crop cropModel;
    /**
     * Builds the harvest dialog from either the plant info or the first reward item, shows any
     * dona reward, refreshes the point UI, and tells the engine the harvest finished.
     */
    public void onSuccessPlantCrop(PlantM.Crop resultData) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        Bundle bundle = new Bundle();
        bundle.putString("kind", "plant");

        if (resultData.plantInfo != null) {
            // Icon key "itemno_itemtype", e.g. item 305 of type "F" gives "305_F"; Locale.US keeps
            // the digits ASCII.
            bundle.putString("icon_image_harvest",
                    String.format(Locale.US, "%d_%s", resultData.plantInfo.itemno, resultData.plantInfo.itemtype));
            bundle.putString("name", resultData.plantInfo.itemname);
            bundle.putBoolean("dispflag", false);
            bundle.putString("dispvalue", "");
            if (resultData.plantInfo.eventid != null && resultData.plantInfo.eventid.length() > 0) {
                bundle.putString("harvestevent", resultData.plantInfo.eventid);
            }
            bundle.putString("dispvalue", "");

            bundle.putString("itemkind", resultData.plantInfo.itemkind);

            if (resultData.plantInfo.stomachpoint > 0) {
                bundle.putInt("stomachpoint", resultData.plantInfo.stomachpoint);
            }
        } else if (resultData.rewardItems != null && resultData.rewardItems.size() > 0) {
            bundle.putString("icon_image_harvest", "kr/images/event/" + resultData.rewardItems.get(0).item_no + "_item@2x.png");
            bundle.putString("name", resultData.rewardItems.get(0).item_name);

            // 이벤트 아이템 사용시
            bundle.putInt("itemNum", resultData.rewardItems.get(0).item_no);

            bundle.putBoolean("dispflag", false);
            bundle.putString("dispvalue", "");
            bundle.putString("dispvalue", "");
            bundle.putString("itemkind", resultData.rewardItems.get(0).item_kind);
        }

        if (resultData.rewardDona > 0) {
            bundle.putInt("userdata", AbstractCommonDialog.DID_HARVEST);
            bundle.putInt("userdata2", resultData.rewardDona);
            showRewardDona(resultData.rewardDona);
        }

        // userdata is always DID_HARVEST, so handlePopupButtons can tell the engine to show the
        // menu when the dialog is answered.
        bundle.putInt("userdata", AbstractCommonDialog.DID_HARVEST);
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_HARVEST, bundle);
        updateUserPointUI();

        String json = PocketColonyDirector.getInstance().makeStringWithBoolValue(true);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_HARVEST_COMPLETE.value(), json);

    }

    /**
     * Hides loading, shows the server error, and reports false so the engine can undo the harvest
     * state.
     */
    public void onFailPlantCrop(JsonResultModel result) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
        String json = PocketColonyDirector.getInstance().makeStringWithBoolValue(false);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_HARVEST_COMPLETE.value(), json);
    }

    /**
     * Removes the plant with this seq on the server; both outcomes reach the engine's
     * remove-complete handler.
     */
    public void onSendPlantRemove(final int intVal) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.l_plant_disposing_of_palnt));
        PlantThread thread = new PlantThread("/rpc/plant/remove");
        thread.addParam("seq", intVal);
        PocketColonyListener listener = new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(final JsonResultModel result, Object data) {
                if (result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessPlantRemove();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFailPlantRemove(result);
                        }
                    });
                }
            }
        };
        thread.setCompleteListener(listener);
        thread.start();
    }

    /**
     * Restores loading, UI and menu, reports true to the engine, and fetches the plants again.
     */
    public void onSuccessPlantRemove() {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
        showMenu();
        String json = PocketColonyDirector.getInstance().makeStringWithBoolValue(true);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_REMOVE_COMPLETE.value(), json);
        fetchPlant(PocketColonyDirector.getInstance().getMyMid());
    }

    /**
     * Restores the UI the same way as success, but shows the error and reports false without
     * fetching plants.
     */
    public void onFailPlantRemove(JsonResultModel result) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
        showMenu();
        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
        String json = PocketColonyDirector.getInstance().makeStringWithBoolValue(false);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_REMOVE_COMPLETE.value(), json);
    }

    /**
     * Crop item chosen for a gift, set by onStartPlantPresent(CommonItemM) and read by the
     * no-argument overload.
     */
    private CommonItemM target;
    /**
     * Keeps the item and asks the engine to play the crop for the gift. It is called straight from
     * the present-info listener, without a UI-thread hop.
     */
    public void onStartPlantPresent(CommonItemM target_) {
        target = target_;

        String json = PocketColonyDirector.getInstance().makeStringWithObjValue(target);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CROP_FOR_PRESENT_START.value(), json);
    }

    /**
     * The list holds the target only when its count is 0 or more; a negative count opens the gift
     * screen with an empty list. Request 37702.
     */
    public void onStartPlantPresent() {
        ArrayList<CommonItemM> selected = new ArrayList<>();
        if (target.count >= 0) {
            selected.add(target);
        }

        showMenu();
        Intent intent = new Intent(mActivity, CommonListActivity.class);

        intent.putExtra("ba_shopping_list", selected);    //선택된 상품 리스트
        intent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT);

        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SEND_FREE_GIFT_LIST);
        startActivityForResult(intent, 37702);
    }

    /**
     * Looks up the crop's food-ingredient info by item number and turns it into a gift item. The
     * itemno string must parse as an int, and only the first returned entry is used.
     */
    public void getPlantCropInfo(final PlantItemM plantcropitemM) {
        final CommonItemM commonItemM = new CommonItemM();
        commonItemM.btype = "R";
        List<Integer> itemnos = new ArrayList<>();
        itemnos.add(Integer.parseInt(plantcropitemM.itemno));
        PresentThread.info(itemnos, PresentThread.PresentType.PLANT, PresentThread.ItemKind.FOOD_INGREDIENT, new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(JsonResultModel result) {
                if (result.success) {
                    PresentM.InfoResultData resultData = (PresentM.InfoResultData)result.getResultData();
                    // With no data entries no gift starts; the menu is restored on the UI thread.
                    if (resultData.datas != null) {
                        PresentM.InfoResultData.Item item = resultData.datas.get(0);
                        commonItemM.itemname = item.itemname;
                        commonItemM.itemtype = item.itemtype;
                        commonItemM.itemno = item.itemno;
                        commonItemM.itemseq = plantcropitemM.seq;
                        commonItemM.btype = "R";
                        onStartPlantPresent(commonItemM);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMenu();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMenu();
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                        }
                    });
                }
            }
        });
    }

    /**
     * Gives growth power to one plant. The outcome goes back to the engine through the plant
     * power-complete handler.
     */
    public void onSendPlantPower(final PlantItemM plantItemM) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.m_giving_power));
        PlantThread thread = new PlantThread("/rpc/plant/growpower");
        thread.addParam("itemno", plantItemM.itemno);
        thread.addParam("seq", plantItemM.seq);
        PocketColonyListener listener = new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(final JsonResultModel result, Object data) {
                if (result.isSuccess() && data != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessPower(plantItemM, data);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFailPower(result);
                        }
                    });
                }
            }
        };
        thread.setCompleteListener(listener);
        thread.start();
    }

    /**
     * The engine gets the plant and the server result together in one JSON, then any rewarded dona
     * is shown.
     */
    public void onSuccessPower(PlantItemM plantItemM, Object resultData) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        String json = PocketColonyDirector.getInstance().makeStringWithObjValues(plantItemM, resultData);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_POWER_COMPLETE.value(), json);

        PlantM.Growpower growpower = (PlantM.Growpower)resultData;
        if (growpower.rewarddona > 0) {
            // 도너일때
            showRewardDona(growpower.rewarddona);
        }
    }

    /**
     * Failure uses the success-key JSON form with false, unlike the value form sent by the other
     * plant handlers.
     */
    public void onFailPower(JsonResultModel result) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
        String json = PocketColonyDirector.getInstance().makeStringWithSuccessKeyBoolValue(false);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_POWER_COMPLETE.value(), json);
    }

    /**
     * Only the screenshot buffer is handled here. On success the base class still runs afterwards,
     * but a bad buffer returns before it.
     */
    @Override
    public void onByteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI type, byte[] resultData, int resultDataSize, int id, int anyData) {

        switch (type) {
            case BBFJ_FB_SCREENSHOT_COMPLETE: {
                // A null buffer, or one whose length differs from the reported size, is treated as
                // a failed capture. The dialog is posted to the UI thread because this callback
                // may not run there.
                if ( resultData == null || resultData.length != resultDataSize ) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, null);
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_modification_fail), getString(R.string.m_modification_fail)));
                        }
                    });
                    return;

                }

                ImageUtil.saveScreenshotToLocal(resultData, mActivity);
                // 포스팅으로 가쟈.
                Class clazz = PostFBScreenshotActivity.class;

                // The APPID resource chooses which screenshot-posting activity starts; both use
                // request 216, which hides loading when they return.
                String APPID = getString(R.string.APPID);
                if(APPID.equals("21005"))
                {
                    clazz = PostFBScreenshotOldAPIActivity.class;
                }


                startActivityForResult(new Intent(mActivity, clazz), 216);
                break;
            }
        }
        super.onByteBufferFromJNI(type, resultData, resultDataSize, id, anyData);
    }

    public void getScreenshot(View v) {
        JNIInterface.takeScreenshot();
    }

    @Override
    public boolean handleButtons(View v) {
        // One-second debounce. A press within 1000 ms is swallowed as handled and also resets the
        // clock, so taps at 0, 600 and 1200 ms act only once.
        if(System.currentTimeMillis() - lastClickTime < 1000) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        lastClickTime = System.currentTimeMillis();

        SoundEffectManager.getInstance().playSoundEffects(0);

        // The shop opens with ba_from_room set when the shop menu is enabled; otherwise the
        // menu-disabled alert is shown.
        if (v.getId() == R.id.i_btn_shop) {
            if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop) {

                FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "shop", "room", "", PocketColonyDirector.getInstance().getRoomMid());
                Bundle bundle = new Bundle();
                bundle.putBoolean("ba_from_room", true);
                pushUserInterface(PC_Variables.ScreenId.SCENE_GENERAL_SHOP, bundle);
            } else {
                showMenuAlert();
            }
        } else if (v.getId() == R.id.i_btn_energy_plus) {
            FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "hp", "room", "", PocketColonyDirector.getInstance().getRoomMid());
            openHungryPopup();
        } else if ( v.getId() == R.id.i_btn_quest ) {
            FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "quest", "room", "", PocketColonyDirector.getInstance().getRoomMid());
            // showGalaxyMenu already sets isQuestPopupOpen; the engine is then asked for the quest
            // popup.
            showGalaxyMenu();
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_QUEST_POPUP.value(), "");
            isQuestPopupOpen = true;
        } else if ( v.getId() == R.id.i_btn_contest ) {
            // Opens the contest list, then resets the stored "button pushed" value for the current
            // contest phase.
            Intent intent = new Intent(mActivity, AvatarActivity.class);
            intent.putExtra("ba_screen_id", PC_Variables.ScreenId.CONTEST_ENTRY_LIST);
            startActivity(intent);

            long serverTime = PocketColonyDirector.getInstance().getSystemTime();
            long bindedClientTime = PocketColonyDirector.getInstance().getBindedClientTime();
            long cTime = System.currentTimeMillis();
            // Server time in ms moved forward by client time since binding: server 1000 s bound at
            // client 900 s, client now 950000 ms, gives 1000000 - 900000 + 950000 = 1050000 ms.
            long now = serverTime * 1000 - (bindedClientTime * 1000) + cTime;


            if(ResourcesUtil.isContainPreference("pk_contest_entry_starttime") &&
                    now >= ResourcesUtil.loadLongPreference("pk_contest_entry_starttime")  &&
                    ResourcesUtil.isContainPreference("pk_contest_vote_starttime") &&
                    now < ResourcesUtil.loadLongPreference("pk_contest_vote_starttime")) {
                ResourcesUtil.saveIntPreference("pk_contest_entry_btn_pushed", 0);
            }
            else if(ResourcesUtil.isContainPreference("pk_contest_vote_starttime") &&
                    now >= ResourcesUtil.loadLongPreference("pk_contest_vote_starttime") &&
                    ResourcesUtil.isContainPreference("pk_contest_ranking_starttime") &&
                    now < ResourcesUtil.loadLongPreference("pk_contest_ranking_starttime")) {
                ResourcesUtil.saveIntPreference("pk_contest_vote_btn_pushed", 0);
            }
            else if(ResourcesUtil.isContainPreference("pk_contest_ranking_starttime") &&
                    now >= ResourcesUtil.loadLongPreference("pk_contest_ranking_starttime")  &&
                    ResourcesUtil.isContainPreference("pk_contest_ranking_starttime") &&
                    now < ResourcesUtil.loadLongPreference("pk_contest_endtime")) {
                ResourcesUtil.saveIntPreference("pk_contest_ranking_btn_pushed", 0);
            }



        } else if ( v.getId() == R.id.i_btn_ticketshop ) {
            // Ticket shop with request 37741; result 9 hides the ticket button. The ticket badge
            // is cleared after launch.
            Intent intent = new Intent(mActivity, TicketShopActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 37741);

            BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
            if(badge.gticketFlag) {
                badge.gticketFlag = false;
                BadgeUtil.getInstance().saveBadgeInfo(badge);
            }

        } else if (v.getId() == R.id.i_btn_visitlist) {  // 내 방문자

            if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.visitorlist) {
                FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "myvisitor", "room", "", PocketColonyDirector.getInstance().getRoomMid());
                // "방문자 리스트" 이동
                Intent intent = new Intent(mActivity, CommonListActivity.class);
                intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.VISITOR_LIST);
                intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
                intent.putExtra("visit_is_mine", true);
                startActivityForResult(intent, 37740);
            } else {
                showMenuAlert();
            }

        } else if (v.getId() == R.id.i_btn_visitlist_other) {  // 타인 방문자
            // Another user's visitor list opens without the menusetting check done for one's own
            // list.
            FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "visitor", "room", "", PocketColonyDirector.getInstance().getRoomMid());
            // "방문자 리스트" 이동
            Intent intent = new Intent(mActivity, CommonListActivity.class);
            intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.VISITOR_LIST);
            intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
            intent.putExtra("visit_is_mine", false);
            startActivityForResult(intent, 37740);
        } else if ( v.getId() == R.id.i_btn_dona_plus ) {
            showDonaShop(v, "");
        } else if ( v.getId() == R.id.i_btn_src_map ) {
            FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "map", "room", "", PocketColonyDirector.getInstance().getRoomMid());
            gotoGalaxpMap();
        } else if ( v.getId() == R.id.i_btn_tip ) {
            callNativeTip();
        }  else if ( v.getId() == R.id.i_btn_src_fashion_fever ) {
            // In rental mode the event button only shows the opening-finish dialog.
            if ( isShopRental ) {
                showOpeningFinishDialog();
                return true;
            }

            // The popup opens when the tilt animation ends, so the press is visible first.
            rotateEventButton();

        } else if ( v.getId() == R.id.i_btn_market ) {
            gotoMarket();
        } else if ( v.getId() == R.id.i_btn_xmas ) {
            gotoSpecialEvent(0);
        } else if ( v.getId() == R.id.i_btn_xmas_2 ) {
            gotoSpecialEvent(1);
        } else if ( v.getId() == R.id.i_btn_event3 ) {
            gotoSpecialEvent(2);
        } else if ( v.getId() == R.id.i_btn_src_roulette ) {

            if ( PocketColonyDirector.getInstance().isShopRental ) {
                showOpeningFinishDialog();
                return true;
            }

            // Clears the roulette's "isNew" preference and hides the new badge before the engine
            // is sent the roulette file name as JSON.
            SharedPreferences pref = getBaseContext().getSharedPreferences("daily_roulette", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isNew", false);
            editor.apply();
            findViewById(R.id.i_badge_new).setVisibility(View.GONE);

            String str = "{\"data\":{\"cbfFileName\":\"" + PocketColonyDirector.getInstance().getPlanetInfo().dailyRouletteStatus.cbfFileName +"\"}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DAILY_ROULETTE.value(), str);

        } else {
            // Unknown buttons are left to the base class; every other branch reports the press as
            // handled.
            return super.handleButtons(v);
        }

        return true;
    }

    public void rotateEventButton() {
        // Tilts 7 degrees around the view's left-bottom corner (x 0, y 1 relative to itself) for
        // 100 ms. With no fill-after, the button snaps back.
        Animation animation = new RotateAnimation(0, 7, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                gotoFashionFever();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        findViewById(R.id.i_btn_src_fashion_fever).startAnimation(animation);
    }
    /**
     * Opens the fashion-event popup in the engine and marks it so back goes to the engine.
     */
    private void gotoFashionFever() {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COORDIEVENT_POPUP.value(), "");
        isCoordiEventPopupOpen = true;
    }

    /**
     * Same as the fashion opener for the planet-fever popup.
     */
    private void gotoPlanetFever() {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANETFEVER_POPUP.value(), "");
        isCoordiEventPopupOpen = true;
    }

    private void closeFashionFever() {
        isCoordiEventPopupOpen = false;
    }

    /**
     * Pushes the market scene and also sets the coordi-event flag, so back is sent to the engine's
     * coordi-event handler.
     */
    private void gotoMarket() {
        pushUserInterface(PC_Variables.ScreenId.SCENE_MARKET, null);
        isCoordiEventPopupOpen = true;
    }

    @Override
    public boolean onBackPressed() {

        // Back handling in priority order: gacha event swallowed, then the quest popup, tip popup
        // and coordi-event popup each closed through the engine. Only when none is open does the
        // base class handle back.
        if ( isGachaEventOpen ) {
            return true;
        }

        //갤럭시 컨디션 팝업이 열려있다면...
        if ( isQuestPopupOpen ) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CLOSE_POPUP.value(), "");
            return true;
        }

        if ( isTipPopupOpen ) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_BACK_TIP_POPUP.value(), "");
            return true;
        }

        if ( isCoordiEventPopupOpen ) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COORDIEVENT_BACKBUTTON.value(), "");
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Starts the cook the director holds: one left by the recipes' "go home" or chosen at the
     * room's fridge (request 37673).
     */
    private void cookPending() {
        PocketColonyDirector director = PocketColonyDirector.getInstance();
        // A cook is pending only when recipe, cooker and skill are all set; -1 means unset.
        if (director.getRecipeid() != -1 && director.getCookeritemno() != -1 && director.getSkillid() != -1) {
            // The screen stays hidden while the cook plays. It comes back on a cook-complete error
            // or when request 37701 returns OK.
            mMyScreen.setVisibility(View.GONE);
            // All three completion flags are reset so the previous cook's state cannot trigger
            // cookComplete early.
            cookSendCompleteFlag = false;
            cookAnimationCompleteFlag = false;
            cookCompleteFlag = false;
            int skillid = director.getSkillid();
            recipe_get_flg = director.getRecipegetflg();
            isCook = true;
            selectedRecipe = director.getRecipeid();
            use_skillid = skillid;
            makecount = director.getMakecount();
            foodName = director.getFoodname();
            getDataForCooking(director.getRecipeid(), director.getCookeritemno(), director.getSkillid());
        }
    }

    private void getDataForCooking(int recipeid, int cookeritemno, int skillid) {
        // Asks the server to prepare the cook and hands the plan to the engine as a reserved cook.
        CookThread thread = new CookThread("/rpc/cook/proc");
        thread.addParam("recipeid", recipeid);
        thread.addParam("cookeritemno", cookeritemno);
        thread.addParam("skillid", skillid);
        PocketColonyListener listener = new PocketColonyListener(getActivity(), false) {
            @Override
            protected void onComplete(final JsonResultModel result, Object data) {
                if (result.isSuccess() && data != null) {
                    // The pending ids are cleared on success only, so a failed request leaves the
                    // cook queued in the director.
                    PocketColonyDirector.getInstance().setRecipeid(-1);
                    PocketColonyDirector.getInstance().setCookeritemno(-1);
                    PocketColonyDirector.getInstance().setSkillid(-1);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The resulting food's number, type and food flag are kept for later
                            // cook steps, before the engine gets the plan.
                            cookProcModel = (CookM.CookProcPublic)data;
                            selectedFood_itemno = cookProcModel.resultfood.itemno;
                            selectedFood_itemtype  = cookProcModel.resultfood.itemtype;
                            selectedFood_isfood  = cookProcModel.resultfood.isfood;
                            String json = PocketColonyDirector.getInstance().makeStringWithObjValue(cookProcModel);
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RESERVE_COOK.value(), json);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                        }
                    });
                }
            }
        };
        thread.setCompleteListener(listener);
        thread.start();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return from the screenshot-posting screen: the loading indicator is removed.
        if ( requestCode == 216 ) {
            showLoading(false, null);
        }

        // Dropping cropModel makes the next ON_CROP_ADAPT_COMPLETE read the director's crop
        // object.
        if ( requestCode == 37771 ) {
            cropModel = null;
        }

        // Results shared by the board, timeline and visitor screens: 14 opens the tip popup, 15
        // hides the menus and shows the intro popup.
        if (requestCode == 37740) {
            if (resultCode == 14) {
                callNativeTip();
            } else if (resultCode == 15) {
                hideAllMenu();
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_INTRO_POPUP.value(), "");
            }
        }

        // Requests 37780 and 37772 both report {"success":1} to the engine as UTF-8 bytes on
        // RESULT_OK.
        if ( requestCode == 37780 ) {
            if ( resultCode == Activity.RESULT_OK ) {
                String data_str = "{\"success\":1}";
                JNIInterface.purchaseGumballTicketSetReceive(data_str.getBytes(Charset.forName("UTF-8")));
            }
        }

        if ( requestCode == 37772 ) {
            if ( resultCode == Activity.RESULT_OK ) {
                String data_str = "{\"success\":1}";
                JNIInterface.purchaseGumballTicketSetReceive(data_str.getBytes(Charset.forName("UTF-8")));
            }
        }

        if ( requestCode == 37690 ) {

            // Result 6 switches the engine to the gacha category for this room's owner and pushes
            // the general shop.
            if ( resultCode == 6 ) {
                JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.GACHA, PocketColonyDirector.getInstance().getRoomMid());
                pushUserInterface(PC_Variables.ScreenId.SCENE_GENERAL_SHOP, null);
            }
        } else if ( requestCode == 37701 ) {
            // On OK the food is hidden, any recipe points above 0 are shown as a gift, and the
            // screen comes back; otherwise the eat menu is shown again.
            if ( resultCode == Activity.RESULT_OK ) {
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_HIDE_FOOD.value(), "");
                int getRecipePoint = data.getIntExtra("ba_get_recipe_point", 0);
                if ( getRecipePoint > 0 ) {
                    CookPointM cookPointM = new CookPointM();
                    cookPointM.point = getRecipePoint;
                    cookPointM.isGift = true;
                    String json = PocketColonyDirector.getInstance().makeStringWithObjValue(cookPointM);
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_COOKPOINT.value(), json);
                }
                mMyScreen.setVisibility(View.VISIBLE);
            } else {
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DISP_EAT_MENU.value(), "");
            }
        } else if ( requestCode == 37747 ) {
            // Back from the dona shop: the counters are checked and the engine gets the balance,
            // e.g. 250 gives {"data":{"donut":250}}.
            fillDonaInfo();
            int total_dona = PocketColonyDirector.getInstance().getTotalDona();

            String json =  "{\"data\":{\"donut\":" + total_dona + "}}";

            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), json);
        } else if ( requestCode == 37741 ) {
             // Result 9 marks the ticket as gone and hides the ticket-shop button.
             if ( resultCode == 9 ) {
                 if ( PocketColonyDirector.getInstance().getStartUpAuth() != null ) {
                     PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
                 }
                 findViewById(R.id.i_lay_btn_ticketshop).setVisibility(View.GONE);
             }
         } else if ( requestCode == 37673 && resultCode == Activity.RESULT_OK ) {
            // The fridge's choice: a cook starts here as a pending one would; eating (the dish the
            // engine already holds) and getting a recipe or a skill are played by the engine.
            PocketColonyDirector director = PocketColonyDirector.getInstance();
            switch ((PC_Variables.FoodAction) data.getSerializableExtra("ba_food_action")) {
                case MAKE:
                    // A missing recipe id stays -1, so cookPending does not start; cooker and
                    // skill default to 0, which still passes its check.
                    director.setRecipeid(data.getIntExtra("ba_food_recipe_id", -1));
                    director.setCookeritemno(data.getIntExtra("ba_food_how", 0));
                    director.setSkillid(data.getIntExtra("ba_recipe_skill_id", 0));
                    director.setMakecount(data.getIntExtra("ba_food_make_count", 1));
                    director.setFoodname(data.getStringExtra("ba_food_name"));
                    director.setRecipegetflg(data.getBooleanExtra("ba_recipe_get_flg", false));
                    cookPending();
                    break;
                case EAT:
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_EAT_FOOD.value(), "");
                    break;
                case RECIPEGET:
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RECIPE_GET.value(), director.makeStringWithIntValue(data.getIntExtra("ba_food_recipe_id", 0)));
                    break;
                case SKILLGET:
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SKILL_GET.value(), director.makeStringWithIntValue(data.getIntExtra("ba_recipe_skill_id", 0)));
                    break;
            }
        }

        // The base class always sees the result too, and its answer is returned.
        return super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handlePopupButtons(View v, int popupType, Object extraData) {
        // Any button on the harvest dialog tells the engine it may show the menu again.
        if ( popupType == AbstractCommonDialog.DID_HARVEST ) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_NEED_SHOW_MENU.value(), "");
            return true;
        } else if ( popupType == 215 ) {
            findViewById(R.id.i_lay_src_map).setVisibility(View.GONE);
            TextView txt_new = (TextView) findViewById(R.id.i_btn_src_map_count);
            txt_new.setText("0");
            return true;
        }

        // The seed-event button is checked for every popup type not handled above.
        if ( v.getId() == R.id.i_btn_seed_event ) {
            JNIInterface.goToXmasEventPopup();
            return true;
        }
        // The confirmation's extraData is an ACTION_TYPES ordinal, e.g. 5 for ACTION_BED. On the
        // positive button the owner or visitor action point is spent and, if that succeeds, the
        // engine starts the action. Every button on this popup counts as handled.
        if (popupType == 37683) {
            if (v.getId() == R.id.i_btn_positive) {
                int which = (int)extraData;
                boolean ok = false;
                if ( which == ACTION_TYPES.ACTION_BED.ordinal() ) {
                    if (PocketColonyDirector.getInstance().isMyRoom()) {
                        ok = dispEmptyActionPoint(ACTION_TYPES.ACTION_BED);
                    } else {
                        ok = dispEmptyActionPoint(ACTION_TYPES.ACTION_BED_OTHER);
                    }
                    if ( ok ) {
                        hideMenu();
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SLEEP_START.value(), "");
                    }
                } else if ( which == ACTION_TYPES.ACTION_SHOWER.ordinal() ) {
                    if (PocketColonyDirector.getInstance().isMyRoom()) {
                        ok = dispEmptyActionPoint(ACTION_TYPES.ACTION_SHOWER);
                    } else {
                        ok = dispEmptyActionPoint(ACTION_TYPES.ACTION_SHOWER_OTHER);
                    }
                    if ( ok ) {
                        hideMenu();
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOWER_START.value(), "");
                    }
                } else if ( which == ACTION_TYPES.ACTION_TOILET.ordinal() ) {
                    if (PocketColonyDirector.getInstance().isMyRoom()) {
                        ok = dispEmptyActionPoint(ACTION_TYPES.ACTION_TOILET);
                    } else {
                        ok = dispEmptyActionPoint(ACTION_TYPES.ACTION_TOILET_OTHER);
                    }
                    if (ok) {
                        hideMenu();
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_TOILET_START.value(), "");
                    }
                }

                // Ordinal 14, ACTION_HUNGRY, opens the hungry popup with no point check.
                if ( which == ACTION_TYPES.ACTION_HUNGRY.ordinal() ) {
                    openHungryPopup();
                }
            }

            return true;
        }

        // Popup 4: the positive button goes to the user's own room; any other button explains that
        // rooms are decorated there.
        if (popupType == 4) {
            if (v.getId() == R.id.i_btn_positive) // 방꾸미기 확인
                loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
            else {
                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_decorate_room),getString(R.string.m_decorate_room_in_my_room)));
            }

            return true;
        } else if( popupType == 789 ) {
            if (v.getId() == R.id.i_btn_positive) {
                Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
                intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_FB_ACCOUNT);
                intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
                startActivity(intent);
            }

            return true;
        } else if(popupType == AbstractCommonDialog.POP_REQ_BLOCK_MODIFY_CONFIRMED_AVATAR) {
            loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
        } else if ( popupType == 37676  ) {
            // Only the OK button of the opening-finish dialog (code 37676) ends the free trial on
            // the server.
            if ( v.getId() != R.id.i_btn_cancel && v.getId() == R.id.i_btn_ok ) {
                showRentalFinish();
            }

            return true;
        }

        return super.handlePopupButtons(v,popupType, extraData);
    }

    /**
     * Re-enables the UI one second after onResume. The Handler is created in the constructor, on
     * onResume's UI thread, so the posted work runs there rather than on the timer thread.
     */
    private class OnResumeTimerTask extends TimerTask {
        private Handler handler;

        public OnResumeTimerTask() {
            super();
            handler = new Handler();
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Reopens the UI and the touch gate, then cancels and clears its own timer so
                    // the next onResume can schedule a new one.
                    onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
                    layerActionFlg = true;
                    if (onResumeTimer != null) {
                        onResumeTimerTask = null;
                        onResumeTimer.cancel();
                        onResumeTimer = null;
                    }
                }
            });
        }
    }
    /**
     * Stomach ticker task. Each run posts to the UI thread: it regenerates the stomach, updates
     * the energy bar and the max label, and restarts the app if data has vanished.
     */
    private class MyTimerTask extends TimerTask {
        private Handler handler;

        public MyTimerTask() {

            super();
            handler = new Handler();
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BubbleProgressBarMain energy_bar = (BubbleProgressBarMain)findViewById(R.id.i_oth_energy_bar);
                    StomachVo st = PocketColonyDirector.getInstance().getStomach();
                    UserLevelVo ul = PocketColonyDirector.getInstance().getUserLevel();

                    if ( st == null || ul == null ) {
                        if(mTimer != null)
                        {
                            timerTask = null;
                            mTimer.cancel();
                            mTimer = null;
                        }
                        doRestart();
                        return;
                    }

                    updateNowStomach(st);
                    // At the maximum the left text is cleared; the timer is stopped only when
                    // timerflg is set.
                    if ( now_stomach >= st.getStomachMax() ) {
                        energy_bar.setLeftText(null);
                        if(timerflg == true )
                        {
                            timerflg = false;
                            if(mTimer != null)
                            {
                                timerTask = null;
                                mTimer.cancel();
                                mTimer = null;
                            }
                        }
                    }
                    TextView txt_max = (TextView) findViewById(R.id.i_txt_energy_max);
                    // The max label reads e.g. "MAX: 100", and the bar shows the regenerated value
                    // as both progress and center text.
                    txt_max.setText("MAX: "+st.getStomachMax());
                    energy_bar.setProgress(now_stomach);
                    energy_bar.setCenterText(""+now_stomach);

                }
            });
        }
    }

    /**
     * Regenerates stomach from elapsed server time. padding = now, minus the regeneration base and
     * the bound client time, plus the server time and the seconds already passed. The value is
     * stomach + (padding / rate) * incAmount, capped at max.
     */
    private void updateNowStomach(StomachVo st) {
        long cur_time = System.currentTimeMillis()/1000;
        long padding = cur_time - st.getRegenerateBaseTime() - PocketColonyDirector.getInstance().getBindedClientTime() + PocketColonyDirector.getInstance().getSystemTime() + st.getPast_second();
        // Negative elapsed time returns at once and keeps the previous now_stomach.
        if ( padding < 0 ) return;
        // Integer division counts only whole periods: stomach 40, rate 60, increment 2 and padding
        // 185 give 3 steps, so 46; with max 45 the cap gives 45.
        int inc = (int)(padding / st.getRate());
        now_stomach = st.getStomach()+inc*st.getIncAmount();

        if ( now_stomach >= st.getStomachMax() ) {
            now_stomach = st.getStomachMax();
        }
        // The engine is sent a copy only when the value changed, so the once-a-second tick does
        // not resend the same number.
        if ( now_stomach != previous_stomach ) {
            StomachVo copy = new StomachVo();
            copy.setStomach(now_stomach);
            copy.setStomachMax(st.getStomachMax());
            String json = PocketColonyDirector.getInstance().makeStringWithObjValue(copy);
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_STOMACH_CHANGED.value(), json);
        }
        previous_stomach = now_stomach;
    }

    @Override
    public void updateUserPointUI() {
        // Sends the director's level and stomach to the engine menu and plays the exp gain since
        // the last snapshot. Without either value the app restarts.
        StomachVo st = PocketColonyDirector.getInstance().getStomach();
        UserLevelVo ul = PocketColonyDirector.getInstance().getUserLevel();

        if (st == null || ul == null) {
            doRestart();
            return;
        }
        try {
            String data = "{\"data\":{\"level\":" + ul.getUserColonianLevel() + ", \"expMax\":" + ul.getCurrentLevelMaxExp() + ", \"exp\":" + ul.getUserLevelExp() + "}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MENU_EXP.value(), data);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            // The raw stomach stored in the director is sent here, not the regenerated
            // now_stomach.
            String data = "{\"data\":{\"stomach\":" + st.getStomach() + ",\"stomachMax\":" + st.getStomachMax() + "}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MENU_STOMACH.value(), data);
        } catch(Exception e) {
            e.printStackTrace();
        }

        int prevLevel = newLevel;
        int prevExp = newExp;
        int prevExpMax = newExpMax;
        newLevel = ul.getUserColonianLevel();
        newExp   = ul.getUserLevelExp();
        newExpMax = ul.getCurrentLevelMaxExp();

        int diff;

        if((prevLevel > 0) && (newLevel > prevLevel)) {
            // On a level-up the engine's exp animation is reset to the new level before the gain
            // is computed, as in initScreen: (newMax - prevExp) + newExp.
            UserLevelVo tmpUserLevel = PocketColonyDirector.getInstance().getUserLevel();
            JNIInterface.initExpAniManager(
                    tmpUserLevel.getUserColonianLevel(),
                    tmpUserLevel.getUserLevelExp(),
                    tmpUserLevel.getCurrentLevelMaxExp(),
                    tmpUserLevel.getMaxLevelMaster()
            );
            diff = ((newExpMax - prevExp) + newExp);
        }
        else {
            diff = ( newExp - prevExp);
        }
        // The snapshot was already updated above, so a gain hidden by an open quest popup is not
        // replayed later.
        if(isQuestPopupOpen) return;
        if((prevLevel > 0) && (newLevel >= prevLevel) && (diff > 0)) {
            showExpAnimationManager(diff);
        }
    }

    /**
     * Shows rising "+n"/"-n" labels for energy and level; a value of 0 leaves its label untouched.
     */
    private void animateDifference(int energy, int level) {

        DebugManager.printLog("MyLog", "animateDifference = " + energy + ", "+level);
        final TextView energy_txt = (TextView) findViewById(R.id.i_txt_energy_diff);
        final TextView level_txt = (TextView) findViewById(R.id.i_txt_level_diff);

        // 애니
        if ( riseAndDisappear == null ) {
            // Built once and shared by both labels. It moves from -20 px to 0 and fades in over
            // 300 ms, then fades out for 100 ms after 2000 ms, and its end listener hides both
            // labels.
            riseAndDisappear = new AnimationSet(false);
            TranslateAnimation rising = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -20.f, Animation.ABSOLUTE, 0.0f);
            rising.setDuration(300);
            riseAndDisappear.addAnimation(rising);
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(300);
            riseAndDisappear.addAnimation(fadeIn);
            AlphaAnimation disappear = new AlphaAnimation(1.0f, 0.0f);
            disappear.setDuration(100);
            disappear.setStartOffset(2000);
            disappear.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation2) {

                }

                @Override
                public void onAnimationEnd(Animation animation2) {
                    energy_txt.setVisibility(View.GONE);
                    level_txt.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation2) {

                }
            });
            riseAndDisappear.addAnimation(disappear);
        }

        if (energy != 0) {
            energy_txt.setVisibility(View.VISIBLE);
            TextView animationView = energy_txt;
            // Losses use the minus background with white text, gains the plus background with
            // black text.
            if ( energy < 0 ) {
                // 마이너스일때
                animationView.setBackgroundResource(R.drawable.bgi_diff_minus_x);
                animationView.setTextColor(0xFFFFFFFF);
            } else {
                animationView.setBackgroundResource(R.drawable.bgi_diff_plus_x);
                animationView.setTextColor(0xFF000000);
            }
            if ( energy > 0 ) {
                animationView.setText("+" + energy);
            } else {
                animationView.setText("" + energy);
            }

            animationView.startAnimation(riseAndDisappear);
        }
        if (level != 0) {
            level_txt.setVisibility(View.VISIBLE);
            level_txt.setText(level > 0 ? "+" + level : "" + level);
            level_txt.startAnimation(riseAndDisappear);
        }
    }

    /**
     * The cached animation set, kept so later calls reuse the same animations and end listener.
     */
    private AnimationSet riseAndDisappear = null;

    @Override
    public void onDismissDialog() {
        // The popup flag is cleared and the point UI refreshed, so exp gained while the dialog was
        // open still animates.
        nowShowingPopup = false;
        updateUserPointUI();
    }

    public void updateParamForShower() {
        // Reports a finished shower for this room's owner. Success also refreshes the user's event
        // badge before applying the result.
        RoomThread thread = new RoomThread("/rpc/room/action/shower");
        thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());

        PocketColonyListener listener = new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(final JsonResultModel result, Object data) {
                if (result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // 유저 이벤트뱃지 정보 업데이트
                            PocketColonyDirector.getInstance().getUserInfo().setEventBadge(result.getUserInfo().getEventBadge());

                            onSuccessShower((RoomM.Bath) result.getResultData());
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFailShower(result);
                        }
                    });
                }
            }
        };
        thread.setCompleteListener(listener);
        thread.start();
    }

    /**
     * The menu returns and the engine gets the result. updatebath goes to the same avatar that
     * initScreenAfterLayerReady sent as the colonian, then any dona reward is shown.
     */
    public void onSuccessShower(RoomM.Bath resultData) {
        showMenu();
        try {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOWER_COMPLETE.value(), JsonUtil.makeJson(resultData));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ( PocketColonyDirector.getInstance().isMyRoom() ) {
            PocketColonyDirector.getInstance().getPlanetInfo().targetAvatar.updatebath = resultData.data.updatebath;
        } else {
            PocketColonyDirector.getInstance().getPlanetInfo().myAvatar.updatebath = resultData.data.updatebath;
        }

        if ( resultData.rewarddona > 0 ) {
            showRewardDona(resultData.rewarddona);
        }
    }

    /**
     * Brings the menu back and shows the server's error.
     */
    public void onFailShower(JsonResultModel result) {
        showMenu();
        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
    }

    /**
     * Same flow as the shower report, against the bed endpoint.
     */
    public void updateParamForSleep() {
        RoomThread thread = new RoomThread("/rpc/room/action/bed");
        thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());

        PocketColonyListener listener = new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(final JsonResultModel result, Object data) {
                if (result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // 유저 이벤트뱃지 정보 업데이트
                            PocketColonyDirector.getInstance().getUserInfo().setEventBadge(result.getUserInfo().getEventBadge());

                            onSuccessSleep((RoomM.Sleep) result.getResultData());
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFailSleep(result);
                        }
                    });
                }
            }
        };
        thread.setCompleteListener(listener);
        thread.start();
    }

    /**
     * Like onSuccessShower, but stores updatesleep.
     */
    public void onSuccessSleep(RoomM.Sleep resultData) {
        showMenu();
        try {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SLEEP_COMPLETE.value(), JsonUtil.makeJson(resultData));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ( PocketColonyDirector.getInstance().isMyRoom() ) {
            PocketColonyDirector.getInstance().getPlanetInfo().targetAvatar.updatesleep = resultData.data.updatesleep;
        } else {
            PocketColonyDirector.getInstance().getPlanetInfo().myAvatar.updatesleep = resultData.data.updatesleep;
        }

        if ( resultData.rewarddona > 0 ) {
            showRewardDona(resultData.rewarddona);
        }
    }

    public void onFailSleep(JsonResultModel result) {
        showMenu();
        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
    }

    /**
     * Same flow as the shower report, against the toilet endpoint.
     */
    public void updateParamForToilet() {
        RoomThread thread = new RoomThread("/rpc/room/action/toilet");
        thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());

        PocketColonyListener listener = new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(final JsonResultModel result, Object data) {
                if (result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // 유저 이벤트뱃지 정보 업데이트
                            PocketColonyDirector.getInstance().getUserInfo().setEventBadge(result.getUserInfo().getEventBadge());

                            onSuccessToilet((RoomM.Toilet) result.getResultData());
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFailToilet(result);
                        }
                    });
                }
            }
        };
        thread.setCompleteListener(listener);
        thread.start();
    }

    /**
     * Like onSuccessShower, but stores updatetoilet.
     */
    public void onSuccessToilet(RoomM.Toilet resultData) {
        showMenu();
        try {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_TOILET_COMPLETE.value(), JsonUtil.makeJson(resultData));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ( PocketColonyDirector.getInstance().isMyRoom() ) {
            PocketColonyDirector.getInstance().getPlanetInfo().targetAvatar.updatetoilet = resultData.data.updatetoilet;
        } else {
            PocketColonyDirector.getInstance().getPlanetInfo().myAvatar.updatetoilet = resultData.data.updatetoilet;
        }
        if ( resultData.rewarddona > 0 ) {
            showRewardDona(resultData.rewarddona);
        }
    }

    public void onFailToilet(JsonResultModel result) {
        showMenu();
        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
    }

    /**
     * Posts a bell push to the server; a failed push is ignored.
     */
    public void updateVisitorMedal() {
        MedalThread thread = new MedalThread("/rpc/medal/pushbell");

        PocketColonyListener listener = new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(final JsonResultModel result, Object data) {
                if (result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessVisitor();
                        }
                    });
                }
            }
        };
        thread.setCompleteListener(listener);
        thread.start();
    }

    public void onSuccessVisitor(){

    }

    /**
     * Records this visit's footprint on the owner's room. The UI, disabled when the touch started,
     * is re-enabled on either outcome.
     */
    public void sendFootStamp(){
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.m_room_sending_touch));
        RoomThread thread = new RoomThread("/rpc/room/action/touch");
        thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
        PocketColonyListener listener = new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object data) {
                if (result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);

                            // 유저 이벤트뱃지 정보 업데이트
                            PocketColonyDirector.getInstance().getUserInfo().setEventBadge(result.getUserInfo().getEventBadge());

                            onSuccessFootStamp((RoomM.Touch)data);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
                            onFailFootStamp(result);
                        }
                    });
                }
            }
        };
        thread.setCompleteListener(listener);
        thread.start();
    }

    /**
     * A response with insert false means the once-a-day limit applied; rewards, a found capsule
     * and reward items are still shown.
     */
    public void onSuccessFootStamp(RoomM.Touch resultData){
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        // 하루 한번 제한에 걸린 경우 알림
        if ( resultData.data.insert == false ) {
            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_touch_fail), getString(R.string.l_touch_one_day_limit));
        }

        if ( resultData.rewarddona > 0 ) {
            showRewardDona(resultData.rewarddona);
        }

        // A capsule is kept in the director and shown by the engine only when one was really
        // found.
        if ( resultData.data.capsuleInfo != null && resultData.data.capsuleInfo.isNoneCapsuleFound == false ) {
            PocketColonyDirector.getInstance().setCapsuleEventInfo(resultData.data.capsuleInfo);
            String capsuleJson = PocketColonyDirector.getInstance().makeStringWithObjNew(resultData.data.capsuleInfo);
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CAPSULE_POPUP.value(), capsuleJson);
        }

        showRewardItems(resultData.data.rewardItems);

    }

    /**
     * Besides the error dialog, the engine is told the touch failed so it can end its touch state.
     */
    public void onFailFootStamp(JsonResultModel result){
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_TOUCH_FAILED.value(), "");
    }

    /**
     * Shows the menu and enables the UI in one step; hideMenu does the reverse. The action
     * handlers above pair them around each engine action.
     */
    public void showMenu(){
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_SHOW_MENU);
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
    }
    public void hideMenu(){
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_HIDE_MENU);
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
    }

    /**
     * Opens the engine tip popup and marks both the tip and the generic popup flags, so back and
     * the exp drop handling treat it as open.
     */
    private void callNativeTip() {
        DebugManager.printLog("MyLog", " callNativeTip() called");

        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_TIP_POPUP.value(), "");
        isTipPopupOpen = true;

        nowShowingPopup = true;
    }

    /**
     * Last regenerated stomach, and the value last sent to the engine. Both start at 0, so the
     * first non-zero result is always sent.
     */
    private int now_stomach;
    private int previous_stomach;

    @Override
    public void hideAllMenu() {
        // Hiding all menus means reducing the engine to its header via showGalaxyMenu.
        showGalaxyMenu();
    }

    @Override
    public void showAllMenu() {
        // Bringing menus back goes through closeGalaxyMenu, which also rechecks the premium.
        closeGalaxyMenu();
    }

    /**
     * Header-only mode: the quest flag and the menu block are set and the dona banners are hidden.
     * closeGalaxyMenu clears the block.
     */
    public void showGalaxyMenu(){
         isQuestPopupOpen = true;
         isBlockShowMenu = true;
         JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_ONLY_HEADER_MENU.value(), "");
         hideDonaPremiumBanner();
    }

    @Override
    public boolean ifShowProfileTip() {

        // Rental mode never shows the tip. Otherwise the first time, when checkSpotlight returns
        // 0, the menus are hidden, the profile spotlight plays, and the caller is told to stop.
        if ( isShopRental ) {
            return false;
        }

        if (JNIInterface.checkSpotlight("SPOTLIGHT_A19") == 0 ) {
            hideAllMenu();
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SPOTLIGHT.value(), "{\"data\":{\"type\":\"PROFILE\"}}");
            return true;
        }

        return false;
    }

    /**
     * Clears the menu block, asks for the menu and rechecks the premium.
     */
    public void closeGalaxyMenu(){
        isBlockShowMenu = false;
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_SHOW_MENU);

        checkDonaPremium();
    }

    /**
     * Picks one banner from the premium number. 1 shows the rookie balloon for its rate; 10 with
     * banneron, or 20, shows a timed banner; otherwise a positive remaining login-premium time
     * shows its countdown, and anything else hides the banners.
     */
    public void showDonaPremiumBanner(DonaPremiumM donaPremiumM){

        ImageView allBanner = ((ImageView)findViewById(R.id.i_img_banner_all));
        ImageView donaRookie = ((ImageView)findViewById(R.id.i_img_banner_rookie));
        ImageView donaPremium = ((ImageView)findViewById(R.id.i_img_banner_premium));
        ImageView donaLoginPremium = ((ImageView)findViewById(R.id.i_img_banner_login_premium));
        TextView textLoginPremium = ((TextView)findViewById(R.id.i_txt_banner_login_premium));

        // Client time elapsed since the server stamp, clamped at 0 so a clock behind the stamp
        // adds nothing.
        long localTime = System.currentTimeMillis() - PocketColonyDirector.getInstance().getServerTimeStamp();
        if(localTime < 0){
            localTime = 0;
        }

        if(donaPremiumM.premiumno == 1){
            allBanner.setVisibility(View.GONE);
            donaRookie.setVisibility(View.VISIBLE);
            donaPremium.setVisibility(View.GONE);
            donaLoginPremium.setVisibility(View.GONE);
            textLoginPremium.setVisibility(View.GONE);
            String zoomName = PC_ItemFolderPolicy.premiumRookieBalloon( donaPremiumM.premiumrate);
            iconImageManager.findFromLocalWithoutCache(mActivity, zoomName, donaRookie);
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, donaRookie,
                    (int)(SC_FACTOR * 3), (int)(SC_FACTOR * 3), (int)(SC_FACTOR * 77), (int)(SC_FACTOR * 81));
        } else if (donaPremiumM.premiumno == 10 && PocketColonyDirector.getInstance().getDonaPremium().banneron ){

            donaRookie.setVisibility(View.VISIBLE);
            donaPremium.setVisibility(View.GONE);
            donaLoginPremium.setVisibility(View.GONE);
            textLoginPremium.setVisibility(View.GONE);
            // The first showing starts from bannershowing and marks the banner shown; later
            // showings continue from the stored remaining time.
            if(!PocketColonyDirector.getInstance().getIsShowBanner()){
                showTimeLimit(donaPremiumM.bannershowing, donaRookie);
                PocketColonyDirector.getInstance().setIsShowBanner(true);
            } else {
                showTimeLimit(PocketColonyDirector.getInstance().getBannerShowingTime(), donaRookie);
            }
        } else if(donaPremiumM.premiumno == 20){

            donaPremium.setVisibility(View.VISIBLE);
            donaRookie.setVisibility(View.GONE);
            donaLoginPremium.setVisibility(View.GONE);
            textLoginPremium.setVisibility(View.GONE);
            if(!PocketColonyDirector.getInstance().getIsShowBanner()){
                showTimeLimit(donaPremiumM.bannershowing, donaPremium);
                PocketColonyDirector.getInstance().setIsShowBanner(true);
            } else {
                showTimeLimit(PocketColonyDirector.getInstance().getBannerShowingTime(), donaPremium);
            }

        } else if(donaPremiumM.premiumtime - PocketColonyDirector.getInstance().getServerTime() - localTime > 0){

            donaPremium.setVisibility(View.GONE);
            donaRookie.setVisibility(View.GONE);
            donaLoginPremium.setVisibility(View.VISIBLE);
            textLoginPremium.setVisibility(View.VISIBLE);

            showLoingPremuTimeLimit(donaPremiumM.premiumtime - PocketColonyDirector.getInstance().getServerTime() - localTime, textLoginPremium, donaLoginPremium);
        } else{
            donaRookie.setVisibility(View.GONE);
            donaPremium.setVisibility(View.GONE);
            donaLoginPremium.setVisibility(View.GONE);
            textLoginPremium.setVisibility(View.GONE);

        }
    }

    /**
     * Hides all five banner views together.
     */
    public void hideDonaPremiumBanner(){

        ImageView allBanner = ((ImageView)findViewById(R.id.i_img_banner_all));
        ImageView donaRookie = ((ImageView)findViewById(R.id.i_img_banner_rookie));
        ImageView donaPremium = ((ImageView)findViewById(R.id.i_img_banner_premium));
        ImageView donaLoginPremium = ((ImageView)findViewById(R.id.i_img_banner_login_premium));
        TextView textLoginPremium = ((TextView)findViewById(R.id.i_txt_banner_login_premium));

        allBanner.setVisibility(View.GONE);
        donaRookie.setVisibility(View.GONE);
        donaPremium.setVisibility(View.GONE);
        donaLoginPremium.setVisibility(View.GONE);
        textLoginPremium.setVisibility(View.GONE);

    }

    @Override
    public void showDonaShop(View v, String init_package) {

        // Only the first visible banner is hidden, rookie before premium. The shop opens with
        // request 37747 and the banner countdown is dropped.
        ImageView donaRookie = ((ImageView)findViewById(R.id.i_img_banner_rookie));
        ImageView donaPremium = ((ImageView)findViewById(R.id.i_img_banner_premium));
        if(donaRookie.getVisibility() != View.GONE){
            donaRookie.setVisibility(View.GONE);
        } else if(donaPremium.getVisibility() != View.GONE){
            donaPremium.setVisibility(View.GONE);
        }
        FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "dona", "room", "", PocketColonyDirector.getInstance().getRoomMid());
        Intent intent = new Intent(mActivity, DonaShopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("init_package",init_package);
        startActivityForResult(intent, 37747);

        if(countdownTimer != null){
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    private void checkRename() {
        PocketColonyDirector director = PocketColonyDirector.getInstance();
        if (director.isMyRoom()) {
            if (director.getRoomUserProfile() != null && director.getMyUserProfile() != null) {
                String planetNick = director.getRoomUserProfile().nickname;
                String myNick = director.getMyUserProfile().nickname;
            }
        }
    }

    private void gotoGalaxpMap() {
        // For levels 3 to 20 the map spotlight plays the first time, outside rental mode. Level 3
        // gets the spotlight, while level 21 or a seen spotlight opens the map directly.
        if ( isShopRental == false && JNIInterface.checkSpotlight("SPOTLIGHT_A11") == 0 &&
                PocketColonyDirector.getInstance().getUserLevel().getUserColonianLevel() >= 3 &&
                PocketColonyDirector.getInstance().getUserLevel().getUserColonianLevel() <= 20
                ) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SPOTLIGHT.value(), "{\"data\":{\"type\":\"MAPBUTTON\"}}");
        } else {
            // The map replaces this screen instead of being pushed, then the engine gets the
            // galaxy data.
            setUserInterface(PC_Variables.ScreenId.GALAXY_MAP, null);
            String data = PocketColonyDirector.getInstance().galaxyJsonData();
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GALAXY_DATA.value(), data);
        }
    }

    private void showExp() {
        userLevel = PocketColonyDirector.getInstance().getUserLevel();
        if ( userLevel != null && i_oth_level == null) {

        }
    }

    public void gotoSpecialEvent(int idx ) {
        // The tap is logged before the rental check, so it is recorded even when only the finish
        // dialog appears.
        FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "event", "room", "", PocketColonyDirector.getInstance().getRoomMid());
        if ( PocketColonyDirector.getInstance().isShopRental ) {
            showOpeningFinishDialog();
            return;
        }

        if ( PocketColonyDirector.getInstance().getStartUpAuth().gticket ) {
            findViewById(R.id.i_lay_btn_gachaset).setVisibility(View.INVISIBLE);
        }

        // The index must be inside eventinfos: with 2 events, idx 2 does nothing.
        if ( PocketColonyDirector.getInstance().getPlanetInfo().eventinfos != null && PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.size() > idx ) {
            isGachaEventOpen = true;
            PlanetM.EventInfos eventInfo = PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(idx);
            String linkUrl = eventInfo.linkurl;
            String eventId = eventInfo.eventid;

            // A link with the web scheme opens in the web dialog and stops here.
            if ( linkUrl.indexOf(WEB_SCHEME) != -1 ) {
                isWebViewEvent = true;
                Bundle bundle = new Bundle();
                bundle.putString("url", linkUrl);
                showDialog(AbstractCommonDialog.DID_WEB_BROWSER, bundle);
                return;
            }

            if ( linkUrl.indexOf(EVENT_SCHEME) != -1 ) {
                Bundle bundle = new Bundle();
                bundle.putString("linkUrl", linkUrl);
                bundle.putString("eventid", eventId);

                // Event links open the shop with the link and event id, except an empty link or
                // the pokemini event link, compared case-insensitively.
                if ( !TextUtils.isEmpty(linkUrl) &&
                        !linkUrl.equalsIgnoreCase("event://pokemini/event")) {
                    pushUserInterface(PC_Variables.ScreenId.SCENE_GENERAL_SHOP, bundle);
                }
            }
        }
    }
    private void countDownTimerFreeTrial() {
        // Trial seconds become milliseconds, e.g. 90 s gives a 90000 ms countdown; 0 just hides
        // the label.
        long total = PocketColonyDirector.getInstance().getPlanetInfo().freetrialinfo.leftsec * 1000;
        long timeHaveToCountDown = total;

        if(timeHaveToCountDown != 0) {
            findViewById(R.id.i_free_trail).setVisibility(View.VISIBLE);

            // Any running countdown is cancelled first, so only one ever updates the label.
            cancelCountDownTimerFreeTrial();

            countDownTimer =  new CountDownTimer(timeHaveToCountDown, COUNT_DOWN_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String text = formatMillis(millisUntilFinished);
                    if(findViewById(R.id.i_free_trail) != null)
                        ((TextView) findViewById(R.id.i_free_trail)).setText(text);
                }

                @Override
                public void onFinish(){
                    // When time runs out any open dialog is dismissed. After 500 ms the label is
                    // hidden, the trial is zeroed and the server is told the trial ended.
                    cancelCountDownTimerFreeTrial();
                    dismissDialgHadId();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(findViewById(R.id.i_free_trail) != null)
                                ((TextView) findViewById(R.id.i_free_trail)).setVisibility(View.GONE);
                            PocketColonyDirector.getInstance().getPlanetInfo().freetrialinfo.leftsec = 0;
                            showRentalFinish();
                        }
                    }, 500);
                }
            }.start();
        } else {
            ((TextView) findViewById(R.id.i_free_trail)).setVisibility(View.GONE);
        }
    }

    /**
     * Cancels and clears the countdown; calling it again does nothing.
     */
    private void cancelCountDownTimerFreeTrial() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void showOpeningFinishDialog() {
        // Code 37676 routes this dialog's OK button to showRentalFinish through
        // handlePopupButtons.
        showDialog(AbstractCommonDialog.DID_OPENING_FINISH, NotificationDialog.makeBundle("",  getString(R.string.l_opening_finish_msg), 1, 37676));
    }

    private void showRentalFinish() {
        // Ends the free trial on the server. Loading is shown after the thread starts and hidden
        // on either outcome; success zeroes the trial and moves to the user's own planet.
        PlanetThread thread = new PlanetThread("/rpc/usr/freetrial/finish");
        PocketColonyListener listener = new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(final JsonResultModel result, Object data) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false, "");
                        if (result.isSuccess()) {
                            PocketColonyDirector.getInstance().getPlanetInfo().freetrialinfo.leftsec = 0;
                            loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
                        }
                    }
                });
            }
        };
        thread.setCompleteListener(listener);
        thread.start();
        showLoading(true, "");
    }

    /**
     * handlePopupButtons compares an int from the confirmation dialog with these ordinals, so the
     * order of constants is part of that exchange.
     */
    public enum ACTION_TYPES {
        ACTION_TOILET,
        ACTION_TOILET_OTHER,
        ACTION_TOUCH,
        ACTION_SHOWER,
        ACTION_SHOWER_OTHER,
        ACTION_BED,
        ACTION_BED_OTHER,
        ACTION_GIVE_WATER,
        ACTION_GIVE_WATER_OTEHR,
        ACTION_CROP_PLANT,
        ACTION_CROP_TREE,
        ACTION_CROP_TREE_OTHER,
        ACTION_PLANT_SEED,
        ACTION_POWER,
        ACTION_HUNGRY,
        ACTION_MAX_NUM
    }
}
