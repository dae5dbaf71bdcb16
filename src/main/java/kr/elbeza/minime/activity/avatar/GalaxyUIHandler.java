/*
 * Drives the galaxy screen and keeps the native scene's level, experience, stamina and donut
 * displays in step with the values held by PocketColonyDirector. initScreen sizes the status bars
 * and sends the first level and stamina JSON through JNIInterface.set. updateUserPointUI resends
 * them after a dialog closes. updateNowStomach works out stamina regained over elapsed time and
 * pushes it only when it changes. onRequestUiAction takes action ids from the native side and
 * turns them into moves to a planet or room, menu toggles, experience roll-ups and dialogs. The
 * fields newLevel, newExp and newExpMax carry the last seen level between calls, so each refresh
 * can compute how much experience was gained.
 */
package kr.elbeza.minime.activity.avatar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.common.StomachVo;
import kr.elbeza.minime.service.common.UserLevelVo;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.BubbleProgressBarMain;
import kr.elbeza.minime.view.NumberDrawingView;

import org.json.JSONException;
import org.json.JSONObject;

public class GalaxyUIHandler extends AbstractBaseUIHandler {

    /**
     * Tag passed to DebugManager.printLog by this handler's log calls.
     */
    static String TAG = "GalaxyUIHandler";

    /**
     * Stamina as last computed by updateNowStomach, capped at the stamina maximum; the timer task
     * reads it to decide when to stop.
     */
    private int now_stomach = 0;
    /**
     * Stamina value last handled by updateNowStomach, used to skip pushes when nothing changed;
     * initScreen sets it back to 0 after its first update.
     */
    private int previous_stomach = 0;
    /**
     * Level, exp and exp maximum from the previous refresh; they start at 0, so the first refresh
     * never counts as a level-up or starts the gain animation.
     */
    private int newLevel = 0;
    private int newExp = 0;
    private int newExpMax = 0;
    /**
     * Timer and its task for periodic stamina refresh; both are cancelled and set to null together
     * once stamina is full or data is gone.
     */
    private MyTimerTask timerTask = null;
    private Timer mTimer = null;
    private boolean timerflg = false;

    ArrayList<Long> pks = new ArrayList<Long>();

    private FrameLayout statusBarArea = null;
    private FrameLayout donaNoticeArea = null;
    /**
     * Scale from a 640-pixel-wide design to the real screen width, set in _fitLayout; for example,
     * 1080 pixels gives 1.6875.
     */
    private float SC_FACTOR = 0;
    /**
     * Level progress bar, kept by _fitLayout so updateExpWithMaster can update it later; it stays
     * null until _fitLayout has run.
     */
    private BubbleProgressBarMain i_oth_level = null;
    /**
     * Level data cached in initScreen and refreshed in updateExpWithMaster; showExp reads this
     * cached copy, not the director's.
     */
    private UserLevelVo userLevel = null;
    /**
     * Experience snapshot taken in initScreen; updateExpWithMaster uses it as the bar's progress
     * value.
     */
    private int userLevelExp = 0;

    private boolean updateUIFirstTime = true;
    /**
     * Time of the last button press in milliseconds, used by handleButtons to drop repeated taps.
     */
    private long lastClickTime = 0;
    /**
     * Runs on the Timer's background thread but posts its work to a Handler, which binds to the
     * Looper of the thread that built the task, so the stamina update and JNI calls run there.
     */
    private class MyTimerTask extends TimerTask {

        private Handler handler = new Handler();


        public MyTimerTask() {
        }
        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    StomachVo stomach = PocketColonyDirector.getInstance().getStomach();
                    UserLevelVo userLevel = PocketColonyDirector.getInstance().getUserLevel();
                    // If the director has lost its stamina or level data, the timer is stopped
                    // first so it cannot fire again, and then the screen restarts.
                    if (stomach == null || userLevel == null) {
                        if (mTimer != null) {
                            timerTask = null;
                            mTimer.cancel();
                            mTimer = null;
                        }
                        doRestart();
                    } else {
                        updateNowStomach(stomach);
                        // Stops repeating once regenerated stamina reaches the maximum, but only
                        // while timerflg is set.
                        if (now_stomach >= stomach.getStomachMax() && timerflg) {
                            timerflg = false;
                            if (mTimer != null) {
                                timerTask = null;
                                mTimer.cancel();
                                mTimer = null;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public View getView() {
        // Inflates the layout only once and reuses it on later calls; the status bar and donut
        // notice areas start out invisible.
        if (mMyScreen == null) {
            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_galaxy, null);
            statusBarArea = (FrameLayout) findViewById(R.id.i_lay_bar_area);
            donaNoticeArea = (FrameLayout) findViewById(R.id.i_lay_nona_noti_area);
            statusBarArea.setVisibility(View.INVISIBLE);
            donaNoticeArea.setVisibility(View.INVISIBLE);
        }

        return mMyScreen;
    }

    @Override
    public void onDismissDialog() {
        // Clears the popup flag before refreshing, so the values below are read after the dialog
        // has closed.
        nowShowingPopup = false;
        updateUserPointUI();
    }

    @Override
    public void updateUserPointUI() {
        DebugManager.printLog(TAG, "-------------- updateUserPointUI ------------");
        StomachVo stomach = PocketColonyDirector.getInstance().getStomach();
        UserLevelVo userLevel = PocketColonyDirector.getInstance().getUserLevel();

        // Missing data restarts the screen instead of sending partial values to the native side.
        if (stomach == null || userLevel == null) {
            doRestart();
        } else {
            updateNowStomach(stomach);
            // setFullpowerAlarm
            setFullPowerAlarm();

            // Keeps the previous values before overwriting them, so the gain can be computed.
            // Example with a level-up: old level 5, exp 80 of 100, new exp 30 gives (100 - 80) +
            // 30 = 50. Example without one: old exp 40, new exp 65 gives 25.
            int g_OldLevel = newLevel;
            int g_OldExp = newExp;
            int g_OldExpMax = newExpMax;
            newLevel = userLevel.getUserColonianLevel();
            newExp = userLevel.getUserLevelExp();
            newExpMax = userLevel.getCurrentLevelMaxExp();
            int g_GainExp;
            // 1. Level UP!!
            if (g_OldLevel > 0 && newLevel > g_OldLevel) {
                UserLevelVo currentUserLevel = PocketColonyDirector.getInstance().getUserLevel();
                JNIInterface.initExpAniManager(
                        currentUserLevel.getUserColonianLevel(),
                        currentUserLevel.getUserLevelExp(),
                        currentUserLevel.getCurrentLevelMaxExp(),
                        currentUserLevel.getMaxLevelMaster()
                );
                //이전 레벨의 최대경험치-이전 레벨의 경험치+현재 경험치
                g_GainExp = (g_OldExpMax - g_OldExp) + newExp;
            }
            // 2. No Level UP!!
            else {
                g_GainExp = newExp - g_OldExp;
            }

            // 경험치가 올라가면 애니메이션 표시
            if (g_OldLevel > 0 && newLevel >= g_OldLevel && g_GainExp > 0) {
                showExpAnimationManager(g_GainExp);
            }

            try {
                // JSON is built by string concatenation; each block has its own try, so a failure
                // while sending experience still lets the stamina push run.
                String jsonData_exp =
                    "{\"data\":" +
                        "{\"level\":" + userLevel.getUserColonianLevel() +
                        ", \"expMax\":" + userLevel.getCurrentLevelMaxExp() +
                        ", \"exp\":" + userLevel.getUserLevelExp() +
                    "}}";
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MENU_EXP.value(), jsonData_exp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String jsonData =
                    "{\"data\":" +
                        "{\"stomach\":" + stomach.getStomach() +
                        ",\"stomachMax\":" + stomach.getStomachMax() +
                    "}}";
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MENU_STOMACH.value(), jsonData);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void initScreen(Bundle bundle) {
        // Listener, UI enabling and layout sizing happen before the data check, so the layout is
        // sized even when the screen then restarts.
        registerLayerActionListener();
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
        _fitLayout();
        PocketColonyDirector pcd = PocketColonyDirector.getInstance();
        // All four director values must exist; if any is null the whole initialisation is skipped
        // and doRestart runs.
        if (pcd.getUserLevel() == null || pcd.getStomach() == null
            || pcd.getStartUpNoAuth() == null
            || pcd.getRoomUserProfile() == null) {
            doRestart();
        } else {
            pcd.setPlaceType(PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_GALAXY);

            StomachVo stomach = pcd.getStomach();
            userLevel = pcd.getUserLevel();
            if (stomach != null) {
                // The native donut animation starts from the total donut count before the donut
                // info and stamina are filled in.
                JNIInterface.initDonutAniManager(pcd.getTotalDona());
                fillDonaInfo();
                updateNowStomach(stomach);
                userLevelExp = userLevel.getUserLevelExp();
                setFullPowerAlarm();
            }
            try {
                String jsonData_exp =
                        "{\"data\":" +
                                "{\"level\":" + userLevel.getUserColonianLevel() +
                                ", \"expMax\":" + userLevel.getCurrentLevelMaxExp() +
                                ", \"exp\":" + userLevel.getUserLevelExp() +
                                "}}";
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MENU_EXP.value(), jsonData_exp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String jsonData =
                        "{\"data\":" +
                                "{\"stomach\":" + stomach.getStomach() +
                                ",\"stomachMax\":" + stomach.getStomachMax() +
                                "}}";
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MENU_STOMACH.value(), jsonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Setting this to 0 after updateNowStomach means the next stamina update pushes again,
            // unless stamina is exactly 0.
            previous_stomach = 0;

            // Same gain logic as updateUserPointUI, except that a level-up here does not reset the
            // native experience animation.
            int g_OldLevel = newLevel;
            int g_OldExp = newExp;
            int g_OldExpMax = newExpMax;
            newLevel = userLevel.getUserColonianLevel();
            newExp = userLevel.getUserLevelExp();
            newExpMax = userLevel.getCurrentLevelMaxExp();
            int g_GainExp;
            // 1. Level UP!!
            if (g_OldLevel > 0 && newLevel > g_OldLevel) {
                g_GainExp = (g_OldExpMax - g_OldExp) + newExp;
            }
            // 2. No Level UP!!
            else {
                g_GainExp = newExp - g_OldExp;
            }
            // 경험치가 올라가면 애니메이션 표시
            if (g_OldLevel > 0 && newLevel >= g_OldLevel && g_GainExp > 0) {
                showExpAnimationManager(g_GainExp);
            }
        }
    }
    /**
     * Resets the animated donut counter once the stored animation count equals countDonaPlusOne;
     * returns early when the big donut has already been shown.
     */
    private void fillDonaInfo() {
        PocketColonyDirector.getInstance().getTotalDona();
        if (PocketColonyDirector.getInstance().getAmount().getAnidona() == countDonaPlusOne) {
            // set Dona count is animation end dona count
            countDonaPlusOne = 0;
            PocketColonyDirector.getInstance().getAmount().setAnidona(0);
        }

        if (alreadyShownBigDona) {
            return;
        }
        if (PocketColonyDirector.getInstance().getAmount().getAnidona() != 0) {
            alreadyShownBigDona = false;
        }
    }

    private void fillDonaInfoNoAni() {
    }
    /**
     * Elapsed seconds are the time since the regenerate base, corrected by the gap between bound
     * client time and server system time, plus past_second. Negative elapsed time leaves
     * now_stomach unchanged.
     */
    private void updateNowStomach(StomachVo stomach) {
        long now = System.currentTimeMillis() / 1000L;
        long past_time = now - stomach.getRegenerateBaseTime() - PocketColonyDirector.getInstance().getBindedClientTime() + PocketColonyDirector.getInstance().getSystemTime() + stomach.getPast_second();
        if (past_time < 0) {
            return;
        }
        // Calculate recovered stomach amount
        int inc_count = (int)(past_time / stomach.getRate());
        // Now stomach amount;
        // 直近のAPIからの現在までの経過分のスタミナを算出し加える
        now_stomach = stomach.getStomach() + (inc_count * stomach.getIncAmount());

        if (now_stomach >= stomach.getStomachMax()) {
            now_stomach = stomach.getStomachMax();
        }
        // 前回のスタミナ量との差がない場合グラフの更新を行わない
        if (now_stomach != previous_stomach) {
            // Sends a fresh StomachVo holding only the current and maximum values, serialised by
            // the director, so the server's base object is left unchanged.
            StomachVo g_stomach = new StomachVo();
            g_stomach.setStomach(now_stomach);
            g_stomach.setStomachMax(stomach.getStomachMax());
            String jsonstr = PocketColonyDirector.getInstance().makeStringWithObjValue(g_stomach);
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_STOMACH_CHANGED.value(), jsonstr);
        }
        // Recorded on every call that gets past the negative-time check, whether or not a push
        // happened.
        previous_stomach = now_stomach;
    }

    /**
     * Hides the soft keyboard using the focused view's window token; when nothing has focus, an
     * unattached new View stands in so getWindowToken has an object to call.
     */
    public static void hide_keyboard(Activity activity) {
        // Hide soft keyboard
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        View v = activity.getCurrentFocus();
        if ( v == null) {
            v = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        hide_keyboard(mActivity);
        // When the maintenance preference is present and true, nothing below runs, including
        // super.onResume.
        if (ResourcesUtil.isContainPreference("pk_now_maintenance") &&
                ResourcesUtil.loadBoolPreference("pk_now_maintenance")) {
            // skip while under maintenance
        } else {
            // Missing stamina data restarts the screen, as in initScreen.
            PocketColonyDirector pcd = PocketColonyDirector.getInstance();
            // Listener and donut info are refreshed on every resume, before stamina is recomputed
            // from the elapsed time.
            registerLayerActionListener();
            fillDonaInfo();
            // 画面復帰時スタミナを更新する
            if (pcd.getStomach() == null) {
                doRestart();
            } else {
                updateNowStomach(pcd.getStomach());
            }

            super.onResume();
        }
    }

    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... params) {
        DebugManager.printLog(TAG, "--------------- onRequestUiAction action = " + action + " map ---------------");
        switch (action) {
            // params[0] must be a String. If it contains "changed", it is parsed as JSON and the
            // move to the user's own planet happens only when changed is false, for example
            // {"changed":false}. A missing key throws JSONException, which is caught, so no move
            // happens.
            case ON_EXIT_GALAXY_MAP:
                try {
                    if (!ObjectUtils.isEmpty(params)) {
                        if (String.valueOf(params[0]).contains("changed")) {
                            JSONObject json = new JSONObject(String.valueOf(params[0]));
                            if (!json.getBoolean("changed")) {
                                loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
                            }
                        }
                        // from edit planet
                        else if (String.valueOf(params[0]).contains("gotoEditPlanet")) {
                            // The edit-planet payload is saved as-is under "inventory" in the
                            // planet_data preferences before moving, so the planet screen can read
                            // it; apply writes asynchronously.
                            SharedPreferences prefH_LESS_SPEC = getBaseContext().getSharedPreferences("planet_data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefEditorH_LESS_SPEC = prefH_LESS_SPEC.edit();
                            prefEditorH_LESS_SPEC.putString("inventory", (String)params[0]);
                            prefEditorH_LESS_SPEC.apply();

                            loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The payload is stored in room_data preferences only when present, but the move to
            // the current room happens either way.
            case ENTER_DOOR:
                if (!ObjectUtils.isEmpty(params)) {
                    SharedPreferences prefH_LESS_SPEC = getBaseContext().getSharedPreferences("room_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefEditorH_LESS_SPEC = prefH_LESS_SPEC.edit();
                    prefEditorH_LESS_SPEC.putString("inventory", (String)params[0]);
                    prefEditorH_LESS_SPEC.apply();
                }
                loadToMoveToRoom(PocketColonyDirector.getInstance().getRoomMid(), PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
                break;
            case ON_ENTER_TRANSITION_DID_FINISH:
                DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH galaxy ---------------");
                // Marks the native layer as ready once its enter transition has finished.
                mActivity.isReadyLayer = true;
                break;
            case ON_ROLLUP_DONA_BYONE:
                // Clears the big-donut flag before showing a one-step donut reward.
                isDonaBigSet = false;
                showRewardDonaByOne(1);
                break;
            case ON_ROLLUP_EXP_BYONE:
                showExp();
                break;
            case ON_COMPLETE_DROP_EXP:
                // Clears the popup flag and records that the experience drop is done before
                // checking for pending common messages.
                nowShowingPopup = false;
                alreadyOnCompleteDropExp = true;
                checkCommonMessage();
                break;
            case SHOW_LOADING:
                showLoading(true, "");
                break;
            case ON_GALAXY_POPUP_CLOSE:
                closeGalaxyMenu();
                break;
            case ON_SHOW_MENU:
                showAllMenu();
                break;
            case ON_HIDE_MENU:
                hideAllMenu();
                break;
            case ON_SHOW_GALAXY_MENU:
                showGalaxyMenu();
                break;
            case ON_SPOTLIGHT_SCENE_START:
                // The spotlight start is forwarded to the base handler, with menus hidden, only
                // when not in a rental shop; a spotlight close is always forwarded.
                if (!isShopRental) {
                    hideAllMenu();
                    super.onRequestUiAction(action, params);
                }
                break;
            case ON_SPOTLIGHT_SCENE_CLOSE:
                showAllMenu();
                super.onRequestUiAction(action, params);
                break;
            case ON_ROLLUP_EXP_BYSET:
                // params[0] is a data JSON string. A master value of 1 takes the master path.
                // Otherwise level, exp and expMax are read in order; the first missing key stops
                // the reads, and it and every later value stay 0.
                String sender = (String)params[0];

                JSONObject expData = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(sender);
                int masterLevel = 0;
                try {
                    masterLevel = expData.getInt("master");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (masterLevel == 1) {
                    updateExpWithMaster();
                }else {
                    int L_OldLevel = 0;
                    int L_OldExp = 0;
                    int L_OldExpMax = 0;

                    try {
                        L_OldLevel = expData.getInt("level");
                        L_OldExp = expData.getInt("exp");
                        L_OldExpMax = expData.getInt("expMax");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateExpWithLevel(L_OldLevel, L_OldExp, L_OldExpMax);
                }
                break;
            case ON_LACK_OF_DONUT:
                // Shows the not-enough-donut notification built from string resources and the
                // given numeric arguments.
                showDialog(AbstractCommonDialog.DID_NOTIFICATION
                        , NotificationDialog.makeBundle(
                                getString(R.string.l_not_enough_dona)
                                , getString(R.string.m_not_enough_dona)
                                , 2
                                , 37761));
                break;

            case ON_DONA_BALANCE_SET:
                // Resets the big-donut flag before refilling, so fillDonaInfo does not return
                // early.
                alreadyShownBigDona = false;
                fillDonaInfo();
                break;

            case ON_CLOSE_COORDIEVENT:
                showGalaxyMenu();
                break;
            default:
                super.onRequestUiAction(action, params);
                break;
        }
    }


        /**
         * Updates the level bar widgets directly. The level number is drawn from the cached
         * userLevel before that cache is refreshed from the director on the following lines.
         */
        public void updateExpWithMaster(){
            NumberDrawingView iOthLevelNumber = (NumberDrawingView) findViewById(R.id.i_oth_level_number);
            if (iOthLevelNumber != null) {
                iOthLevelNumber.setDrawText("" + userLevel.getUserColonianLevel());
                iOthLevelNumber.requestLayout();
            }
            userLevel = PocketColonyDirector.getInstance().getUserLevel();
            TextView iTxtlevelMax = (TextView) findViewById(R.id.i_txt_level_max);
            // Both the refreshed level and the bar from _fitLayout must exist; otherwise neither
            // the widgets nor the native animation are touched.
            if (userLevel != null && i_oth_level != null) {
                // The max-exp label is hidden only at exactly the master level; at or above it,
                // the bar shows the max-level text and a full 100 of 100.
                if (userLevel.getUserColonianLevel() == userLevel.getMaxLevelMaster()) {
                    iTxtlevelMax.setVisibility(View.GONE);
                } else {
                    iTxtlevelMax.setVisibility(View.VISIBLE);
                    iTxtlevelMax.setText("MAX: " + userLevel.getCurrentLevelMaxExp());
                }
                if (userLevel.getUserColonianLevel() >= userLevel.getMaxLevelMaster()) {
                    i_oth_level.setLeftText(getString(R.string.l_level_max));
                    i_oth_level.setCenterText(null);
                    i_oth_level.setRightText(null);
                    i_oth_level.setMax(100);
                    i_oth_level.setProgress(100);
                } else {
                    // The centre text shows current exp, while progress uses the snapshot from
                    // initScreen; for example, snapshot 40 and current 60 with max 100 shows "60"
                    // over a bar 40% full.
                    i_oth_level.setRightText(null);
                    i_oth_level.setLeftText(null);
                    i_oth_level.setCenterText("" + userLevel.getUserLevelExp());
                    i_oth_level.setMax(userLevel.getCurrentLevelMaxExp());
                    i_oth_level.setProgress(userLevelExp);
                }
                UserLevelVo currentUserLevel = PocketColonyDirector.getInstance().getUserLevel();
                // Resets the native experience animation with the director's current level values.
                JNIInterface.initExpAniManager(
                        currentUserLevel.getUserColonianLevel(),
                        currentUserLevel.getUserLevelExp(),
                        currentUserLevel.getCurrentLevelMaxExp(),
                        currentUserLevel.getMaxLevelMaster()
                );
            }

        }

    /**
     * Sends the level values passed in, from the roll-up payload, to the native menu as experience
     * JSON, not the director's current values.
     */
    public void updateExpWithLevel(int L_OldLevel, int L_OldExp, int L_OldExpMax){
        String jsonData_g =
                "{\"data\":" +
                        "{\"level\":" + L_OldLevel +
                        ", \"expMax\":" + L_OldExpMax +
                        ", \"exp\":" + L_OldExp +
                        "}}";
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MENU_EXP.value(), jsonData_g);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request code only, the donut total is resent to the native balance display; the
        // result is always passed on to the base handler.
        if (requestCode == 37747) {
            fillDonaInfoNoAni();
            String jsonData_g = "{\"data\":{\"donut\":" + PocketColonyDirector.getInstance().getTotalDona() + "}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), jsonData_g);
        }
        return super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A press within 1000 ms of the previous one is dropped but still resets the clock, so steady
     * tapping keeps being dropped; for example, taps at 0, 800 and 1600 ms play the sound only at
     * 0. Returns true in every case.
     */
    @Override
    public boolean handleButtons(View v) {
        //1초이내에 반복 클릭 안되게
        if(System.currentTimeMillis() - lastClickTime < 1000) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        SoundEffectManager.getInstance().playSoundEffects(0);
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Sends both back notifications to the native side and returns true, so the press is
        // always taken as handled here.
        JNIInterface.backButtonPressedInMap();
        JNIInterface.backButtonPressedInCoordiEvent();
        return true;
    }

    private void _fitLayout() {
        // Sizes are set in 640-wide design pixels and scaled; the int cast truncates, so at width
        // 720 (factor 1.125) a width of 210 becomes 236.
        SC_FACTOR = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640.0f;
        FrameLayout iLayBarArea = (FrameLayout) findViewById(R.id.i_lay_bar_area);
        iLayBarArea.setPadding((int)(7.0f * SC_FACTOR)
                , (int)(4.0f * SC_FACTOR)
                , (int)(0.0f * SC_FACTOR)
                , (int)(2.0f * SC_FACTOR));
        // Bar Level
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME
                , findViewById(R.id.i_lay_bar_level)
                , (int)(210.0f * SC_FACTOR)
                , (int)(74.0f * SC_FACTOR));
        // Bar Energy
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME
                , findViewById(R.id.i_lay_bar_onaka)
                , (int)(196.0f * SC_FACTOR)
                , (int)(74.0f * SC_FACTOR));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME
                , findViewById(R.id.i_lay_bar_dona)
                , (int)(196.0f * SC_FACTOR)
                , (int)(74.0f * SC_FACTOR));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME
                , findViewById(R.id.i_lay_bar_dona)
                , (int)(0.0f * SC_FACTOR)
                , (int)(0.0f * SC_FACTOR)
                , (int)(0.0f * SC_FACTOR)
                , 0);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME
                , findViewById(R.id.dona_anim)
                , (int)(6.0f * SC_FACTOR)
                , (int)(8.0f * SC_FACTOR)
                , (int)(56.0f * SC_FACTOR)
                , (int)(46.0f * SC_FACTOR));

        // Energy btn
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_energy_plus)
                , (int) (148.0f * SC_FACTOR)
                , 0
                , (int) (0.0f * SC_FACTOR)
                , 0
                , (int) (66.0f * SC_FACTOR)
                , (int) (66.0f * SC_FACTOR));
        Button btn_energy_plus = (Button)findViewById(R.id.i_btn_energy_plus);
        // The stamina plus button is laid out but disabled.
        btn_energy_plus.setEnabled(false);

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME
                , findViewById(R.id.i_btn_dona_plus)
                , (int)(66.0f * SC_FACTOR)
                , (int)(66.0f * SC_FACTOR));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME
                , findViewById(R.id.i_btn_dona_plus)
                , (int)(145.0f * SC_FACTOR)
                , (int)(0.0f * SC_FACTOR)
                , (int)(0.0f * SC_FACTOR)
                , 0);
        // Level(i_lay_level_number)
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME
                , findViewById(R.id.i_lay_level_number)
                , (int)(5.0f * SC_FACTOR)
                , (int)(-3.0f * SC_FACTOR)
                , (int)(60.0f * SC_FACTOR)
                , (int)(28.0f * SC_FACTOR));

        // Kept in i_oth_level so updateExpWithMaster can update the level bar after layout.
        BubbleProgressBarMain barLevel = (BubbleProgressBarMain) findViewById(R.id.i_oth_level);
        i_oth_level = barLevel;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)barLevel.getLayoutParams();
        params.width = (int) (127.0f * SC_FACTOR);
        params.height = (int) (29.0f * SC_FACTOR);
        params.setMargins((int) (72.0f * SC_FACTOR), (int) (-2.0f * SC_FACTOR), 0, 0);
        barLevel.setLayoutParams(params);
        // The bar's drawing width is set to the scaled layout width so the fill matches the view
        // size.
        barLevel.setBarWidth(params.width);
        barLevel.setLeftTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18.0f * SC_FACTOR));

        TextView iTxtlevelDiff = (TextView) findViewById(R.id.i_txt_level_diff);
        iTxtlevelDiff.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20.0f * SC_FACTOR));
        // The difference labels are sized but start hidden.
        iTxtlevelDiff.setVisibility(View.GONE);

        TextView iTxtlevelMax = (TextView) findViewById(R.id.i_txt_level_max);
        iTxtlevelMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(16.0f * SC_FACTOR));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME
                , findViewById(R.id.i_txt_level_max)
                , (int)(74.0f * SC_FACTOR)
                , (int)(-6.0f * SC_FACTOR)
                , (int)(125.0f * SC_FACTOR)
                , (int)(25.0f * SC_FACTOR));
        BubbleProgressBarMain energyBar = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);
        params = (FrameLayout.LayoutParams)energyBar.getLayoutParams();
        params.width = (int) (84.0f * SC_FACTOR);
        params.height = (int) (29.0f * SC_FACTOR);
        params.setMargins((int)(71.0f * SC_FACTOR), (int) (-2.0f * SC_FACTOR), 0, 0);
        energyBar.setLayoutParams(params);
        energyBar.setBarWidth(params.width);
        energyBar.setLeftTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18.0f * SC_FACTOR));
        energyBar.setRightTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18.0f * SC_FACTOR));

        TextView iTxtEnergyDiff = (TextView) findViewById(R.id.i_txt_energy_diff);
        iTxtEnergyDiff.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20.0f * SC_FACTOR));
        iTxtEnergyDiff.setVisibility(View.GONE);

        TextView iTxtEnergyMax = (TextView) findViewById(R.id.i_txt_energy_max);
        iTxtEnergyMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(16.0f * SC_FACTOR));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME
                , findViewById(R.id.i_txt_energy_max)
                , (int)(70.0f * SC_FACTOR)
                , (int)(-6.0f * SC_FACTOR)
                , (int)(83.0f * SC_FACTOR)
                , (int)(25.0f * SC_FACTOR));
        TextView i_txt_cur_dona = (TextView) findViewById(R.id.i_txt_cur_dona);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME
                , i_txt_cur_dona
                , -100000
                , (int)(-3.0f * SC_FACTOR)
                , (int)(143.0f * SC_FACTOR)
                , (int)(30.0f * SC_FACTOR));
        i_txt_cur_dona.setShadowLayer(1, 1, 1, Color.BLACK);
        i_txt_cur_dona.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(22.0f * SC_FACTOR));
        TextView iTxtdonaDiff = (TextView) findViewById(R.id.i_txt_dona_diff);
        iTxtdonaDiff.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24.0f * SC_FACTOR));
        iTxtdonaDiff.setVisibility(View.GONE);
        ((FrameLayout) findViewById(R.id.i_lay_scr_aui_main_view)).setVisibility(View.VISIBLE);
    }
    /**
     * Hiding menus sends the same header-only menu command as showGalaxyMenu.
     */
    @Override
    public void hideAllMenu() {
        showGalaxyMenu();
    }

    @Override
    public void showAllMenu() {
        // closeGalaxyMenu does nothing, so showing all menus also comes down to the header-only
        // command.
        closeGalaxyMenu();

        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_ONLY_HEADER_MENU.value(), "");
    }



    public void showGalaxyMenu() {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_ONLY_HEADER_MENU.value(), "");
    }

    // 구현 안함
    public void closeGalaxyMenu() {
    }

    @Override
    public void reloadData() {

    }

    /**
     * Resends the cached level and the director's current stamina; each block catches its own
     * exception, including a NullPointerException from missing data, so one failure does not stop
     * the other.
     */
    private void showExp() {
        DebugManager.printLog(TAG, "showExp is called");

        try {
            String jsonData =
                    "{\"data\":" +
                            "{\"level\":" + userLevel.getUserColonianLevel() +
                            ", \"expMax\":" + userLevel.getCurrentLevelMaxExp() +
                            ", \"exp\":" + userLevel.getUserLevelExp() +
                            "}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MENU_EXP.value(), jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            StomachVo stomach = PocketColonyDirector.getInstance().getStomach();
            String jsonData =
                    "{\"data\":" +
                            "{\"stomach\":" + stomach.getStomach() +
                            ",\"stomachMax\":" + stomach.getStomachMax() +
                            "}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MENU_STOMACH.value(), jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finalizeScreen() {
    }

}
