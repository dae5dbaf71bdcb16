/*
 * Shows a loading screen that gathers the data a target screen needs and then routes to that
 * screen. onCreate reads the loading type, destination and exit type from the start intent, and
 * startLoading handles one loading-type flag per pass; once none remain it turns the destination
 * into a bit mask of fetches in fetchList. startFetching launches one RPC thread per set bit, and
 * each success callback ORs its bit into fetchStatus and calls checkAndContinue, which routes only
 * when both masks match. The INIT flag first runs a resource download whose completion listener
 * clears that flag and re-enters startLoading. Failed fetches raise notification popups whose
 * buttons handlePopupButtons maps to closing, returning or retrying.
 */
package kr.elbeza.minime.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.bill.BillThread;
import kr.elbeza.minime.service.common.AmountVo;
import kr.elbeza.minime.service.planet.PlanetM;
import kr.elbeza.minime.service.planet.PlanetThread;
import kr.elbeza.minime.service.plant.PlantM;
import kr.elbeza.minime.service.plant.PlantThread;
import kr.elbeza.minime.service.room.RoomM;
import kr.elbeza.minime.service.room.RoomThread;
import kr.elbeza.minime.service.setting.SettingM;
import kr.elbeza.minime.service.setting.SettingThread;
import kr.elbeza.minime.service.userinfo.AvatarM;
import kr.elbeza.minime.service.userinfo.ProfileM;
import kr.elbeza.minime.service.userinfo.UserInfoThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.RscDownloadUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.Util;
import kr.elbeza.minime.view.BubbleProgressBar2;

/**
 * Portrait loading screen whose state lives in the bit masks loadingType, fetchList and
 * fetchStatus, shared between the UI thread and fetch callbacks.
 */
public class LoadingActivity extends BigBackgroundActivity {

    private static String TAG = "LoadingActivity";

    /**
     * Font height as a fraction of screen width; at width 720 it gives 28.08 px, which fitLayout
     * scales by 1.0 or 1.1 and truncates.
     */
    public static final double FONT_RATE = 0.039;

    public TextView i_txt_loading_progress;
    public BubbleProgressBar2 i_oth_loading_progress;
    public TextView i_txt_load_message;
    private ImageView i_img_loading;
    private AnimationDrawable arrowAnimation = null;

    /**
     * Loading-type bit flags read from the ba_loading_type extra; checkLoadingType handles the
     * lowest set one per call, and fetching starts only when loadingType reaches 0.
     */
    public final static int                  LOADING_TYPE_INIT = 1;
    public static final int                  LOADING_TYPE_NORMAL = 2;
    public static final int                  LOADING_TYPE_RESTART = 4;

    /**
     * Fetch bit flags, one distinct power of two per RPC, ORed into fetchList when requested and
     * into fetchStatus when done. LID_COMPLETE is 0, the empty mask, and is also the value
     * loadingType must reach before fetching starts.
     */
    private static final int                 LID_COMPLETE = 0;
    private static final int                 LID_PLANET_MINE = 1;
    private static final int                 LID_PLANET_RANDOM = 2;
    private static final int                 LID_PLANET_HELPER = 4;
    private static final int                 LID_ROOM = 8;
    private static final int                 LID_PLANT = 16;
    private static final int                 LID_PROFILE = 32;
    private static final int                 LID_COLONIAN = 64;
    private static final int                 LID_DONA = 128;
    private static final int                 LID_NOTIFICATION_FLAG = 256;
    
    /**
     * -0x1 as an ARGB int is 0xFFFFFFFF, opaque white.
     */
    private static final int                 INTER_LOADING_TEXT_COLOR = -0x1 ;

    /**
     * Target screen; its ScreenId is passed on as the ba_screen_id extra. The four planet variants
     * share the PLANET screen and differ only in which fetches startLoading queues and which
     * message and music moveToPlanet picks.
     */
    public enum LOAD_DESTINATION{
        TO_PLANET(PC_Variables.ScreenId.PLANET),
        TO_PLANET_MINE(PC_Variables.ScreenId.PLANET),
        TO_PLANET_RANDOM(PC_Variables.ScreenId.PLANET),
        TO_PLANET_HELPER(PC_Variables.ScreenId.PLANET),
        TO_ROOM(PC_Variables.ScreenId.ROOM),
        TO_TUTORIAL(PC_Variables.ScreenId.TUTORIAL),
        TO_INTRO(PC_Variables.ScreenId.INTRO)
        ;

        private final PC_Variables.ScreenId sid;

        LOAD_DESTINATION(PC_Variables.ScreenId screenId)    {sid = screenId;}
        public PC_Variables.ScreenId getId()                    {return sid;}
    }

    /**
     * Chosen by checkAndContinue: NEW_START opens AvatarActivity, COME_BACK returns result code 2
     * to the caller.
     */
    public enum EXIT_TYPE{
        NEW_START,
        COME_BACK
    }

    /**
     * Remaining loading-type flag bits; startLoading goes on to fetching only after this drops to
     * 0.
     */
    private int loadingType;
    private LOAD_DESTINATION destination;
    private EXIT_TYPE exitType;

    /**
     * Set only in the NORMAL branch of checkLoadingType; otherwise null, which moveToPlanet treats
     * as empty.
     */
    private String nickname;
    /**
     * Owner mid sent with each per-owner fetch; set from the ba_userkey extra by checkLoadingType
     * or to the player's own mid by popup 37720, and stays 0 if neither runs.
     */
    private int mid;
    /**
     * Bits of requested fetches; only ever grows through |=, and nothing here clears it.
     */
    private int fetchList;
    /**
     * Bits of finished fetches, updated under the activity's lock; reset to 0 by checkAndContinue
     * once it equals fetchList.
     */
    private int fetchStatus;
    /**
     * Whether INIT was set at creation; kept because the download listener clears the INIT bit
     * from loadingType, and handed to the downloader.
     */
    private boolean isInitMode;

    private PocketColonyDirector mdirector;

    /**
     * Runs when the resource download ends and does nothing here on failure. On success it clears
     * INIT, queues the player's planet and notification-flag fetches, and posts startLoading
     * through runOnUiThread so its view updates happen on the UI thread.
     */
    private RscDownloadUtil.RscDownloadCompleteListener rscDownloadCompleteListener = new RscDownloadUtil.RscDownloadCompleteListener() {
        @Override
        public void finishDownload(boolean finishWithSuccess) {
            if (finishWithSuccess) {
                SoundEffectManager.getInstance().playBgm(1);

                // XOR clears the bit only because the guard confirms it is set; without the guard
                // it would set it instead.
                if((loadingType & LOADING_TYPE_INIT) != 0)
                    loadingType ^= LOADING_TYPE_INIT;

                fetchList |= LID_PLANET_MINE;
                fetchList |= LID_NOTIFICATION_FLAG;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startLoading();
                    }
                });
            }
        }
    };

    private RscDownloadUtil rscDownloader = null;

    private boolean doRscDownloadFlg = false;

    /**
     * Kept from the intent so checkLoadingType can read ba_userkey and ba_nickname later,
     * including after a download re-enters startLoading.
     */
    private Bundle startExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            // Any exception from the orientation request is swallowed so loading continues.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        catch(Exception e){}

        mdirector = PocketColonyDirector.getInstance();

        setContentView(R.layout.scr_act_loading);

        // Sizes views from screen width before they are looked up and configured below.
        fitLayout();

        i_oth_loading_progress = findViewById(R.id.i_oth_loading_progress);
        // Progress starts at 0 of 100, and the text is formatted with 0.0 to match.
        i_oth_loading_progress.setMax(100);
        i_oth_loading_progress.setProgress(0);

        i_txt_loading_progress = findViewById(R.id.i_txt_loading_progress);
        i_txt_loading_progress.setText(getString(R.string.f_loading_progress, 0.0F));

        i_txt_load_message = findViewById(R.id.i_txt_load_message);

        startExtra = getIntent().getExtras();
        // Without extras there is no type, destination or exit type to act on, so the screen
        // closes.
        if(startExtra == null){
            finish();
            return;
        }

        mid = 0;
        loadingType = startExtra.getInt("ba_loading_type");
        // destination and exitType are later switched on, and switching on a null enum throws
        // NullPointerException, so both extras must be present.
        destination = (LOAD_DESTINATION)startExtra.getSerializable("ba_load_destination");
        exitType = (EXIT_TYPE)startExtra.getSerializable("ba_exit_type");

        PocketColonyDirector.getInstance().clearStartupBundle();

        // Zero resource ids turn off the transition animation.
        overridePendingTransition(0,0);

        // Download panel is hidden here; doRscDownload hands it to the downloader along with the
        // progress views.
        findViewById(R.id.i_lay_rscdownload).setVisibility(View.GONE);

        isInitMode = (loadingType&LOADING_TYPE_INIT) != 0;

        View progressBar = findViewById(R.id.i_lay_progress);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressBar.getLayoutParams();

        setBackgroundAssetFilename(findViewById(R.id.i_lay_background), PC_ItemFolderPolicy.getImagePathLoginWithFileName("loading"));

        i_txt_load_message.setTextColor(INTER_LOADING_TEXT_COLOR);

        // Layout is drawn for a 640 px width; at width 720 the factor is 1.125, so topMargin =
        // (int)(531*1.125) = 597 and the spinner below is 198 x 198.
        float scale_factor = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
        params.topMargin = (int)(531 * scale_factor);

        TextView textView = findViewById(R.id.i_txt_down_message);
        textView.setText(getString(R.string.m_loading_data));
        textView.setTextColor(Color.parseColor("#ffffff"));
        textView.setGravity(Gravity.LEFT);

        TextView textView2 = findViewById(R.id.i_txt_loading_progress);
        textView2.setTextColor(Color.parseColor("#5c5c5c"));

        setBackgroundAssetFilename(findViewById(R.id.i_lay_downloader), PC_ItemFolderPolicy.getImagePathLoginWithFileName("bgi_information"));

        // params was edited in place above; setting it back applies the new top margin.
        progressBar.setLayoutParams(params);

        i_img_loading =  findViewById(R.id.i_img_loading);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, i_img_loading, (int)(176*scale_factor), (int)(176*scale_factor));
        i_img_loading.setImageResource(R.drawable.ani_loading);
        i_img_loading.setVisibility(View.VISIBLE);

        // The cast relies on ani_loading being an animation drawable; it is started here and
        // stopped in onDestroy.
        arrowAnimation = (AnimationDrawable)i_img_loading.getDrawable();
        if(arrowAnimation != null)
            arrowAnimation.start();

        // First pass: with INIT set this only starts the download, otherwise it can go straight to
        // fetching.
        startLoading();
    }

    @Override
    protected void onDestroy() {
        // Stops the downloader started by doRscDownload, if any, and then the spinner animation.
        if(rscDownloader != null){
            rscDownloader.stopDownload(this);
        }

        if(arrowAnimation != null){
            arrowAnimation.stop();
            arrowAnimation = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reconnects the web socket on every resume, including the first one after onCreate.
        ServiceLocator.getInstance().connectWebSocket();
    }

    /**
     * Handles only the first set flag in INIT, NORMAL, RESTART order. INIT starts the resource
     * download but leaves its bit set, so startLoading returns and waits for the download listener
     * to clear it. NORMAL and RESTART read the target mid and clear their own bit. Example:
     * loadingType 2 becomes 0 in one call, while 6 becomes 4, so startLoading returns without
     * fetching.
     */
    private void checkLoadingType(){
        
        if((loadingType & LOADING_TYPE_INIT) != 0){
            mid = startExtra.getInt("ba_userkey");
            i_txt_load_message.setText(R.string.m_common_now_loading);
            doRscDownload();
        }
        else if((loadingType & LOADING_TYPE_NORMAL) != 0){
            mid = startExtra.getInt("ba_userkey");
            nickname = startExtra.getString("ba_nickname");
            loadingType ^= LOADING_TYPE_NORMAL;
        }
        else if((loadingType & LOADING_TYPE_RESTART) != 0){
            mid = startExtra.getInt("ba_userkey");
            
            i_txt_load_message.setText(R.string.m_common_now_loading);

            loadingType ^= LOADING_TYPE_RESTART;
        }
    }

    /**
     * Entry point for each loading pass, called from onCreate, the download listener, restart()
     * and popup 37720. It returns early when Util.checkNetworkStatus reports false, then proceeds
     * only once loadingType is 0; the destination's fetch bits are ORed onto whatever fetchList
     * already holds. Example: after an INIT download, TO_PLANET_MINE gives 1|256 plus 1|128|32 =
     * 417.
     */
    private void startLoading(){

        if(!Util.checkNetworkStatus(this))
            return;

        checkLoadingType();
        // LID_COMPLETE is 0 here, meaning no loading-type flags remain.
        if(loadingType != LID_COMPLETE)
            return;

        switch(destination){
            case TO_PLANET:
                moveToPlanet(false);
                fetchList |= (LID_PLANET_MINE | LID_DONA);
                break;
            case TO_PLANET_MINE:
                {
                    moveToPlanet(true);
                    fetchList |= (LID_PLANET_MINE | LID_DONA | LID_PROFILE);
                }
                break;
            case TO_PLANET_RANDOM:
                {
                    moveToPlanet(false);
                    fetchList |= LID_PLANET_RANDOM;
                }
                break;
            case TO_PLANET_HELPER:
                {
                    moveToPlanet(false);
                    fetchList |= LID_PLANET_HELPER;
                }
                break;
            case TO_ROOM:
                {
                    // Music 7 and the player's own nickname for the player's room; music 2 and the
                    // nickname passed in the extras for anyone else's.
                    if(PocketColonyDirector.getInstance().isMyId(mid) == true)
                    {
                        SoundEffectManager.getInstance().playBgm(7);
                        i_txt_load_message.setText(getString(R.string.m_colony_going_my_room, PocketColonyDirector.getInstance().getMyUserProfile().nickname));
                    }
                    else
                    {
                        SoundEffectManager.getInstance().playBgm(2);
                        i_txt_load_message.setText(getString(R.string.m_colony_going_other_room, nickname));
                    }

                    fetchList |= (LID_ROOM | LID_PLANT);
                }
                break;
            case TO_TUTORIAL:
                {
                    i_txt_load_message.setText(R.string.m_going_to_tutorial);

                    SoundEffectManager.getInstance().playBgm(7);

                    fetchList |= (LID_PROFILE | LID_COLONIAN);
                }
                break;

            // Nothing is queued for the intro; checkAndContinue routes at once only if fetchList
            // already equals fetchStatus, such as both 0. After an INIT download fetchList holds
            // 257, so routing waits for those fetches instead.
            case TO_INTRO:
                checkAndContinue();
                break;
        }
        // Runs for every destination, including TO_INTRO; with fetchList 0 it launches nothing.
        startFetching();
    }

    /**
     * Only sets music and the loading message; the caller queues the planet fetch itself. For the
     * player's own planet the text names the room owner when coming from a room. Otherwise an
     * empty or null nickname gives a search message and a present one names the other planet.
     */
    private void moveToPlanet(boolean isMine){

        if(isMine){
            SoundEffectManager.getInstance().playBgm(1);

            if(PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM){
                i_txt_load_message.setText(getString(R.string.m_colony_going_to_planet, PocketColonyDirector.getInstance().getRoomUserProfile().nickname));
            }
            else{
                i_txt_load_message.setText(R.string.m_common_now_loading);
            }

        }
        else{
            SoundEffectManager.getInstance().playBgm(0);
            
            if(destination != LOAD_DESTINATION.TO_PLANET_MINE){
                if(TextUtils.isEmpty(nickname)){
                    i_txt_load_message.setText(getString(R.string.m_colony_searching_room));
                }
                else{
                    i_txt_load_message.setText(getString(R.string.m_colony_going_other_planet, nickname));
                }
            }
            else{
                if(destination == LOAD_DESTINATION.TO_ROOM)
                    i_txt_load_message.setText(getString(R.string.m_colony_going_other_room, nickname));
            }
        }
    }

    /**
     * Loads a planet home for ownermid and marks lid done on success, storing the result through
     * setPlanetInfoFromRPC keyed by getMyMid(). On failure the popup depends on whether the
     * director already holds planet info: 37746 returns the caller to the destination screen,
     * 37688 just closes.
     */
    private void fetchPlanet(int mid, final int lid){
        DebugManager.printLog(TAG, "fetchPlanet RPC is Called // mid = " + mid + " // MODULE = /rpc/planet/v2/home");

        SharedPreferences sharedPreferences = getSharedPreferences("v2_home_data", Context.MODE_PRIVATE);

        PlanetThread thread = new PlanetThread("/rpc/planet/v2/home");
        thread.addParam("ownermid", mid);
        thread.addParam("isDisplayEndInfo", sharedPreferences.getBoolean("isDisplayEndInfo", false));

        // Reset right after reading, so a stored true is sent with this one request only.
        SharedPreferences.Editor pref = sharedPreferences.edit();
        pref.putBoolean("isDisplayEndInfo", false);
        pref.apply();

        thread.setCompleteListener(new PocketColonyListener(this, false) {

            @Override
            protected void onComplete(JsonResultModel data, Object extra){

                if(data.success){
                    PocketColonyDirector.getInstance().setPlanetInfoFromRPC(PocketColonyDirector.getInstance().getMyMid(), data, true);

                    // Locked on the activity because several fetch callbacks update fetchStatus
                    // and call checkAndContinue; the lock keeps each OR and the compare-and-route
                    // together.
                    synchronized (LoadingActivity.this) {
                        fetchStatus |= lid;
                        checkAndContinue();
                    }
                }
                else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mdirector.getPlanetInfo() != null){
                                if(isFinishing() == false){
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(data), 1, 37746));
                                }
                            }
                            else{
                                if(isFinishing() == false){
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(data), 1, 37688));
                                }
                            }

                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Same flow as fetchPlanet but with no request parameters; mid is only logged. The server
     * picks the planet, and its targetMid becomes the room mid. Server time is stored together
     * with the client clock in epoch seconds, read at the same moment.
     */
    private void fetchRandomPlanet(int mid, final int lid){

        DebugManager.printLog(TAG, "fetchRandomPlanet RPC is Called // Mid = " + mid + "  // MODULE = /rpc/planet/v2/globalrandom");

        PlanetThread thread = new PlanetThread("/rpc/planet/v2/globalrandom");
        thread.setCompleteListener(new PocketColonyListener(this, false) {

            @Override
            protected void onComplete(JsonResultModel data, Object extra){

                if(data.success){
                    PlanetM planetmValue = (PlanetM) data.getResultData();

                    mdirector.setRoomMid(planetmValue.targetMid);
                    mdirector.setSystemTime(data.time);
                    mdirector.setBindedClientTime(System.currentTimeMillis() / 1000L);
                    mdirector.setPlanetInfo(planetmValue, true);

                    synchronized (LoadingActivity.this) {
                        fetchStatus |= lid;
                        checkAndContinue();
                    }
                }
                else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mdirector.getPlanetInfo() != null){
                                if(isFinishing() == false){
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(data), 1, 37746));
                                }
                            }
                            else{
                                if(isFinishing() == false){
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(data), 1, 37688));
                                }
                            }
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Same as fetchRandomPlanet except for the helperrandom module.
     */
    private void fetchHelperPlanet(int mid, final int lid){

        DebugManager.printLog(TAG, "fetchHelperPlanet RPC is Called // Mid = " + mid + "  // MODULE = /rpc/planet/v2/helperrandom");

        PlanetThread thread = new PlanetThread("/rpc/planet/v2/helperrandom");
        thread.setCompleteListener(new PocketColonyListener(this, false) {

            @Override
            protected void onComplete(JsonResultModel data, Object extra){

                if(data.success){
                    PlanetM planetmValue = (PlanetM) data.getResultData();

                    mdirector.setRoomMid(planetmValue.targetMid);
                    mdirector.setSystemTime(data.time);
                    mdirector.setBindedClientTime(System.currentTimeMillis() / 1000L);
                    mdirector.setPlanetInfo(planetmValue, true);

                    synchronized (LoadingActivity.this) {
                        fetchStatus |= lid;
                        checkAndContinue();
                    }
                }
                else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mdirector.getPlanetInfo() != null){
                                if(isFinishing() == false){
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(data), 1, 37746));
                                }
                            }
                            else{
                                if(isFinishing() == false){
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(data), 1, 37688));
                                }
                            }
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Loads room settings for ownermid and records that mid as the room mid; any failure raises
     * popup 37688, which closes the screen.
     */
    private void fetchRoom(final int mid, final int lid){

        DebugManager.printLog(TAG, "fetchRoom RPC is Called // Mid = " + mid + "  // MODULE = /rpc/room/setinfo");

        RoomThread thread = new RoomThread("/rpc/room/setinfo");
        thread.addParam("ownermid", mid);

        thread.setCompleteListener(new PocketColonyListener(this, false) {

            @Override
            protected void onComplete(JsonResultModel data, Object extra){
                if(data.success){
                    RoomM roomValue = (RoomM) data.getResultData();

                    mdirector.setRoomInfo(roomValue);
                    mdirector.setRoomMid(mid);

                    synchronized (LoadingActivity.this) {
                        fetchStatus |= lid;
                        checkAndContinue();
                    }
                }
                else{
                    DebugManager.printError("DIDN'T RECEIVE ROOM");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isFinishing() == false){
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(data), 1, 37688));
                            }
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Loads plant settings for ownermid; the mid is sent but, unlike in fetchRoom, not stored.
     */
    private void fetchPlant(int mid, final int lid){

        DebugManager.printLog(TAG, "fetchPlant RPC is Called // Mid = " + mid + "  // MODULE = /rpc/plant/settingInfo");

        PlantThread thread = new PlantThread("/rpc/plant/settingInfo");
        thread.addParam("ownermid", mid);

        thread.setCompleteListener(new PocketColonyListener(this, false) {

            @Override
            protected void onComplete(JsonResultModel data, Object extra){
                if(data.success){
                    PlantM dataValue = (PlantM) data.getResultData();
                    mdirector.setPlantInfo(dataValue);

                    synchronized (LoadingActivity.this) {
                        fetchStatus |= lid;
                        checkAndContinue();
                    }
                }
                else{
                    DebugManager.printError("DIDN'T RECEIVE PLANT");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isFinishing() == false){
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(data), 1, 37688));
                            }
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Loads the player's dona balance; mid is only logged, and the request carries no owner
     * parameter.
     */
    private void fetchDona(int mid, final int lid){

        DebugManager.printLog(TAG, "fetchDona RPC is Called // Mid = " + mid + "  // MODULE = /rpc/bill/dona/myDonaBalance");

        BillThread thread = new BillThread("/rpc/bill/dona/myDonaBalance");
        thread.setCompleteListener(new PocketColonyListener(this, false) {

            @Override
            protected void onComplete(JsonResultModel data, Object extra) {

                if(data.success){
                    AmountVo resultValue = (AmountVo) data.getResultData();

                    mdirector.setAmount(resultValue);

                    synchronized (LoadingActivity.this) {
                        fetchStatus |= lid;
                        checkAndContinue();
                    }
                }
                else{
                    DebugManager.printError("DIDN'T RECEIVE DONA");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(data), 1, 37688));
                        }
                    });

                }
            }
        });
        thread.start();
    }
    
    /**
     * Reads push notice settings and stores whether p07 is on. Its bit is marked done whether or
     * not the call succeeds, and also with a null payload, so this fetch never holds up routing;
     * on failure the preference is simply not written. The update runs on the UI thread, still
     * under the activity lock.
     */
    private void fetchNotificationFlagInfo(){

        SettingThread.pushNotice(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data.success == true) {
                            SettingM.PushNoticeResultData payload = (SettingM.PushNoticeResultData) data.getResultData();
                            if ((payload != null) && (payload.data != null) ) {
                                if(payload.data.p07 == true) {
                                    
                                    ResourcesUtil.saveBoolPreference( "pk_notification_colonian_info_flag", true );
                                }
                                else {
                                    
                                    ResourcesUtil.saveBoolPreference( "pk_notification_colonian_info_flag", false );
                                }
                            }
                        }
                        synchronized (LoadingActivity.this) {
                            fetchStatus |= LID_NOTIFICATION_FLAG;
                            checkAndContinue();
                        }
                    }
                });
            }
        } );
    }

    /**
     * Loads the profile for ownermid into the director as the room user's profile. The loading
     * message is then updated on the UI thread with the fetched nickname, except for the player's
     * own mid; that runnable is posted after the status update, so it may run after
     * checkAndContinue has routed.
     */
    private void fetchRoomUserProfileData(final int mid, final int lid ){
        DebugManager.printLog(TAG, "fetchRoomUserProfileData RPC is Called // Mid = " + mid + " // MODULE = /rpc/userinfo/profile");

        UserInfoThread thread = new UserInfoThread("/rpc/userinfo/profile");
        thread.addParam("ownermid", mid);
        
        thread.setCompleteListener(new PocketColonyListener(this, false) {

            @Override
            protected void onComplete(JsonResultModel data, Object extra){
                if(data.success){
                    final ProfileM profileValue = (ProfileM) data.getResultData();

                    mdirector.setRoomUserProfile(mid, profileValue);
                    mdirector.setRoomMid(mid);

                    synchronized (LoadingActivity.this) {
                        fetchStatus |= lid;
                        checkAndContinue();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(PocketColonyDirector.getInstance().isMyId(mid))
                                return;

                            if(destination == LOAD_DESTINATION.TO_PLANET ||
                                    destination == LOAD_DESTINATION.TO_PLANET_RANDOM ||
                                    destination == LOAD_DESTINATION.TO_PLANET_HELPER){
                                i_txt_load_message.setText(getString(R.string.m_colony_going_other_planet, profileValue.nickname));
                            }
                            else if(destination == LOAD_DESTINATION.TO_ROOM){
                                i_txt_load_message.setText(getString(R.string.m_colony_going_other_room, profileValue.nickname));
                            }
                        }
                    });
                }
                else{
                    DebugManager.printError("DIDN'T RECEIVE PROFILE INFO");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isFinishing() == false){
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(data), 1, 37688));
                            }
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Loads the avatar for ownermid and stores it as colonian info keyed by that mid.
     */
    private void fetchUserColonianData(final int mid, final int lid){

        DebugManager.printLog(TAG, "fetchUserColonianData RPC is Called // Mid = " + mid + " // MODULE = /rpc/userinfo/avatar");

        UserInfoThread thread = new UserInfoThread("/rpc/userinfo/avatar");
        thread.addParam("ownermid", mid);
        
        thread.setCompleteListener(new PocketColonyListener(this, false) {

            @Override
            protected void onComplete(JsonResultModel data, Object extra){
                if(data.success){
                    AvatarM avatarValue = (AvatarM) data.getResultData();
                    mdirector.setColonianInfo(mid, avatarValue);

                    synchronized (LoadingActivity.this) {
                        fetchStatus |= lid;
                        checkAndContinue();
                    }
                }
                else{
                    DebugManager.printError("DIDN'T RECEIVE COLONIAN INFO");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isFinishing() == false){
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(data), 1, 37688));
                            }
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Launches one thread per set bit of fetchList in fixed order; each callback ORs only its own
     * bit, so the finishing order does not matter. With no network it returns with nothing
     * launched, so fetchStatus never reaches fetchList and the screen stays.
     */
    private void startFetching(){

        if(!Util.checkNetworkStatus(this))
            return;

        if((fetchList & LID_PLANET_MINE) != 0){
            fetchPlanet(mid, LID_PLANET_MINE);
        }
        if((fetchList & LID_PLANET_RANDOM) != 0){
            fetchRandomPlanet(mid, LID_PLANET_RANDOM);
        }

        if((fetchList & LID_PLANET_HELPER) != 0){
            fetchHelperPlanet(mid, LID_PLANET_HELPER);
        }

        if((fetchList & LID_ROOM) != 0){
            fetchRoom(mid, LID_ROOM);
        }
        if((fetchList & LID_PLANT) != 0){
            fetchPlant(mid, LID_PLANT);
        }
        if((fetchList & LID_PROFILE) != 0){
            fetchRoomUserProfileData(mid, LID_PROFILE);
        }

        if((fetchList & LID_COLONIAN) != 0){
            fetchUserColonianData(mid, LID_COLONIAN);
        }

        if((fetchList & LID_DONA) != 0){
            fetchDona(mid, LID_DONA);
        }

        if((fetchList & LID_NOTIFICATION_FLAG) != 0){
            fetchNotificationFlagInfo();
        }
    }

    /**
     * Routes once every requested fetch is done, e.g. fetchList 161 (1|32|128) after planet,
     * profile and dona have all reported. fetchStatus is reset first, so later calls return early
     * while fetchList is nonzero.
     */
    private void checkAndContinue(){
        if(fetchList != fetchStatus)
            return;

        fetchStatus = LID_COMPLETE;

        switch(exitType){
            case NEW_START:
            {
                // NEW_START opens AvatarActivity with the destination's screen id.
                Intent intent = new Intent(this, AvatarActivity.class);
                intent.putExtra("ba_screen_id", destination.getId());
                startActivity(intent);
            }
            break;
            case COME_BACK:
            {
                Intent routindIntent = new Intent();
                routindIntent.putExtra("ba_screen_id", destination.getId());
                // COME_BACK hands the screen id back to the caller under result code 2, the same
                // result popup 37746 uses.
                setResult(2, routindIntent);
            }
            break;
        }

        // Both exit types close this screen without a transition animation.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void handlePopupButtons(View w, int popupId, Object bundleInfo) {
        switch (popupId) {

            // Fetch failures with no fallback: close without setting a result.
            case 37688: {
                finish();
                overridePendingTransition(0, 0);
            }
            break;
            // Planet failure while planet info already exists: return to the destination with the
            // same result as COME_BACK.
            case 37746: {
                Intent routindIntent = new Intent();
                routindIntent.putExtra("ba_screen_id", destination.getId());
                setResult(2, routindIntent);

                finish();
                overridePendingTransition(0, 0);

                // the base class handles this popup as well
                super.handlePopupButtons(w, popupId, bundleInfo);
            }
            break;
            case 37720:
            {
                // Retries with the player's own mid; fetchList keeps its earlier bits, so all
                // those fetches are launched again.
                mid = mdirector.getMyMid();
                startLoading();
            }
            break;
            case 37708:
            {
                // Relies on doRscDownload having already created rscDownloader.
                rscDownloader.startDownload();
            }
            break;

            case 50001:
            {
                // Positive button repeats the download check; any other button closes the screen.
                if(w.getId() == R.id.i_btn_positive){
                    rscDownloader.chkRscDownload(false);
                }
                else
                {
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
            }
            default:
                super.handlePopupButtons(w, popupId, bundleInfo);
        }
    }

    /**
     * Public path that repeats the download listener's success steps: clears INIT, queues the
     * player's planet and notification-flag fetches and posts startLoading to the UI thread.
     */
    public void restart(){
        SoundEffectManager.getInstance().playBgm(1);

        if((loadingType&LOADING_TYPE_INIT) != 0)
            loadingType ^= LOADING_TYPE_INIT;

        fetchList |= LID_PLANET_MINE;
        fetchList |= LID_NOTIFICATION_FLAG;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startLoading();
            }
        });
    }

    private void doRscDownload(){
        // Gets the downloader through getOwnership(this), wires the progress views and the
        // completion listener, and passes isInitMode before starting with a check rather than a
        // download; chkRscDownload(false) is also what popup 50001's positive button repeats.
        rscDownloader = RscDownloadUtil.getOwnership(this);
        rscDownloader.setContext(this);
        rscDownloader.setProgressView(i_oth_loading_progress, i_txt_loading_progress, findViewById(R.id.i_lay_rscdownload), findViewById(R.id.i_lay_progress));
        rscDownloader.setAvatarLayerStateListener(rscDownloadCompleteListener);

        rscDownloader.setForeground();
        rscDownloader.setIsInit(isInitMode);

        doRscDownloadFlg = true;
        rscDownloader.chkRscDownload(false);
    }

    /**
     * The super call is skipped, so back does not close the screen; it leaves through routing or a
     * popup button.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Overridden with no body, so the superclass handling does not run.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Sizes views as fractions of screen width. At width 720: background height (int)(720*1.775) =
     * 1278, download panel 621 x 249, progress bar 576 x 43, rocket 54 x 49.
     */
    private void fitLayout() {
        int screenWidth = PC_Variables.getDisplayMetrics(this).screenWidth;

        FrameLayout backImage = findViewById(R.id.i_lay_background);
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) backImage.getLayoutParams();
        containerParams.height = (int) (screenWidth * 1.775);
        containerParams.gravity = Gravity.CENTER;
        backImage.setLayoutParams(containerParams);

        FrameLayout imgParent = findViewById(R.id.i_lay_downloader);
        FrameLayout.LayoutParams imgParentlp = (FrameLayout.LayoutParams) imgParent.getLayoutParams();
        imgParentlp.width = (int) (screenWidth * 0.8625);
        imgParentlp.height = (int) (screenWidth * 0.3468);
        // Bottom margin is half the gap between a 1.795-widths-tall frame and the real screen
        // height; width 720 with height 1280 gives ((int)1292.4 - 1280)/2 = 6, and the value goes
        // negative on taller screens.
        imgParentlp.setMargins(0, 0, 0, ((int) (screenWidth * 1.795) - PC_Variables.getDisplayMetrics(null).screenHeight) / 2);
        imgParent.setLayoutParams(imgParentlp);


        BubbleProgressBar2 bar = findViewById(R.id.i_oth_loading_progress);
        FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) bar.getLayoutParams();
        parentParams.width = (int) (screenWidth * 0.8);
        parentParams.height = (int) (screenWidth * 0.06);
        bar.setLayoutParams(parentParams);
        // The bar also gets its pixel width directly, matching the layout width just set.
        bar.setBarWidth(parentParams.width);


        TextView title = findViewById(R.id.i_txt_down_message);
        // Width 720 gives 28.08 px; the title uses 28 px, the progress and message text
        // (int)30.888 = 30 px.
        double fontHeight = screenWidth * FONT_RATE;
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (fontHeight * 1.0));
        LinearLayout.LayoutParams textParent = (LinearLayout.LayoutParams) title.getLayoutParams();
        textParent.setMargins(0, 0, 0, (int) (screenWidth * 0.05));
        title.setLayoutParams(textParent);


        TextView progress = findViewById(R.id.i_txt_loading_progress);
        progress.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (fontHeight * 1.1));
        LinearLayout.LayoutParams proP = (LinearLayout.LayoutParams) progress.getLayoutParams();
        proP.setMargins(0, 0, 0, (int) (screenWidth * 0.05));
        progress.setLayoutParams(proP);


        TextView loading_text = findViewById(R.id.i_txt_load_message);
        loading_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (fontHeight * 1.1));
        LinearLayout.LayoutParams loadP = (LinearLayout.LayoutParams) loading_text.getLayoutParams();
        // Top margin (int)(720*0.069) = 49 px at width 720.
        loadP.setMargins(0, (int) (screenWidth * 0.069), 0, 0);
        loading_text.setLayoutParams(loadP);


        ImageView imgrocket = findViewById(R.id.i_img_rocket);
        FrameLayout.LayoutParams rocketP = (FrameLayout.LayoutParams) imgrocket.getLayoutParams();
        rocketP.width = (int) (screenWidth * 0.075);
        rocketP.height = (int) (screenWidth * 0.0688);
        imgrocket.setLayoutParams(rocketP);

    }

}
