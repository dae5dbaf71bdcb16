/*
 * Base activity for the planet and room screens. Each move request sets the director's moving flag
 * and runs one or more server RPC threads. The results are stored in the PocketColonyDirector
 * singleton, AvatarActivity is started with a screen id, and every instance of this class is
 * closed. Instances close together through a broadcast: each registers closeAllReceiver in
 * onCreate and drops it in onDestroy, and onClose sends the action that all of them listen for.
 * Server callbacks reach the UI only through runOnUiThread. onResume and onStart also pass the
 * activity to the director's cached-activity calls.
 */
package kr.elbeza.minime.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.planet.PlanetM;
import kr.elbeza.minime.service.planet.PlanetThread;
import kr.elbeza.minime.service.plant.PlantM;
import kr.elbeza.minime.service.plant.PlantThread;
import kr.elbeza.minime.service.room.RoomM;
import kr.elbeza.minime.service.room.RoomThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.SoundEffectManager;

/**
 *
 * 다른 화면 이동시 기본이 되는 activity
 *
 */
@SuppressLint("Registered")
public class AbstractActivity extends AbsoluteActivity
{
    static private String TAG = "AbstractActivity";

    /**
     * One action string serves both as the receiver's IntentFilter and as the Intent sent by
     * onClose, so the two must stay identical or instances will stop closing.
     */
    public static final String ACTIVITY_CLOSE = "activity_finish";

    /**
     * Every live instance registers its own copy of this receiver, so a single ACTIVITY_CLOSE
     * broadcast finishes all of them, including the sender, each with the ani_exit animation.
     */
    private BroadcastReceiver closeAllReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            AbstractActivity.this.finish();
            AbstractActivity.this.overridePendingTransition(0, R.anim.ani_exit);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DebugManager.printLog("MyLog", "AbstractActivity onCreate");

        // The ani_enter animation here pairs with the ani_exit animation played by
        // closeAllReceiver when the activity is closed.
        overridePendingTransition(R.anim.ani_enter, 0);
        // The receiver is registered before the doRestart check below, so that the close broadcast
        // sent from doRestart also reaches this instance. The registration is undone only in
        // onDestroy.
        registerReceiver(this.closeAllReceiver, new IntentFilter(AbstractActivity.ACTIVITY_CLOSE));

        // When the director reports that its info is missing, the screen cannot be built.
        // doRestart then closes this instance and every other registered one.
        if (!PocketColonyDirector.getInstance().checkInfoExists())
        {
            doRestart();
        }
    }

    @Override
    protected void onDestroy()
    {
        // This undoes the registration from onCreate; without it the receiver would stay
        // registered after the activity is gone.
        this.unregisterReceiver(this.closeAllReceiver);
        super.onDestroy();
    }


	// ----------------------------->
	//  Events Handles
	// ----------------------------->
	// region

	public void onClose(View v)
	{
	    // A null view marks a close made from code (the fetch callbacks and doRestart), so the
	    // click sound plays only for real button presses.
	    if (v != null)
	    {
            SoundEffectManager.getInstance().playSoundEffects(0);
	    }
	    // The broadcast is the only close step here; this instance finishes through its own
	    // receiver, like all the others.
	    sendBroadcast(new Intent(ACTIVITY_CLOSE));
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void handlePopupButtons(View v, int sizeId, Object param)
    {
        // 37688 is the button id that every error dialog in this class passes as the last argument
        // of NotificationDialog.makeBundle. It is consumed here with no further action, and any
        // other id goes to the parent handler.
        switch (sizeId)
        {
            case 37688:
                // NotificationDialog Click
                break;

            default:
                super.handlePopupButtons(v, sizeId, param);
        }
    }

	// endregion


	// ----------------------------->
	//  Server Communication
	// ----------------------------->
	// region

    @Override
    public void loadToMoveToPlanet(int targetMid, String shopInfo)
    {
        DebugManager.printLog("loadToMoveToPlanet===1");
        // The moving flag is set before the request starts, so it is already true while the RPC
        // thread runs.
        PocketColonyDirector.getInstance().setIsMoving(true);
        fetchPlanet(targetMid);
    }

    @Override
    public void loadToMoveToPlanetGalaxy(int targetMid, String shopInfo)
    {
        PocketColonyDirector.getInstance().setIsMoving(true);
        fetchPlanetGalaxy(targetMid);
    }

    @Override
    public void loadToMoveToRoom(int targetMid, String shopInfo)
    {
        PocketColonyDirector.getInstance().setIsMoving(true);
        fetchRoom(targetMid);
    }

    @Override
    public void loadToMoveToRoomWithPlanetData(int targetMid, String shopInfo)
    {
        PocketColonyDirector.getInstance().setIsMoving(true);
        fetchRoomWithPlanetData(targetMid);
    }

    @Override
    public void loadToMoveToPlanetRandom()
    {
        PocketColonyDirector.getInstance().setIsMoving(true);
        fetchRandomPlanet();
    }

    /**
     * Second step of a room move (or the first, from loadToMoveToRoom). The room info and owner
     * mid are stored, and then fetchPlant is chained. On success the loading indicator stays up,
     * because the next request shows it again. On failure it is hidden and an error dialog opens.
     */
    private void fetchRoom(final int targetMid)
    {
        DebugManager.printLog("MyLog", " fetchRoom RPC is Called // Mid = " + targetMid + " // MODULE = /rpc/room/setinfo");
        final RoomThread rpc = new RoomThread("/rpc/room/setinfo");
        rpc.addParam("ownermid", targetMid);
        rpc.setCompleteListener(new PocketColonyListener(this, false)
        {
            @Override
            protected void onComplete(JsonResultModel result, Object extraObject)
            {
                if (result.success)
                {
                    RoomM roomInfo = (RoomM) result.getResultData();
                    PocketColonyDirector.getInstance().setRoomInfo(roomInfo);
                    PocketColonyDirector.getInstance().setRoomMid(targetMid);

                    fetchPlant(targetMid);
                }
                else
                {
                    AbstractActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showLoading(false, "");
                            // No dialog is shown once the activity is already finishing, for
                            // example after a close broadcast has arrived.
                            if (!isFinishing())
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, 37688));
                        }
                    });
                }
            }
        });
        // The thread starts before the loading indicator is shown. The hide in the callback is
        // posted with runOnUiThread, so when this method runs on the UI thread the show happens
        // first.
        rpc.start();
        showLoading(true, "");
    }

    /**
     * Last step of a room move. It stores the owner's plant info and, only for the user's own
     * room, refreshes VIP data. It then opens AvatarActivity on the ROOM screen and closes every
     * instance of this class.
     */
    private void fetchPlant(final int targetMid)
    {
        DebugManager.printLog("MyLog", " fetchPlant RPC is Called // Mid = " + targetMid + " // MODULE = /rpc/plant/settingInfo");
        final PlantThread rpc = new PlantThread("/rpc/plant/settingInfo");
        rpc.addParam("ownermid", targetMid);
        rpc.setCompleteListener(new PocketColonyListener(this, false)
        {
            @Override
            protected void onComplete(JsonResultModel result, Object extraObject)
            {
                if (result.success)
                {
                    PlantM plantInfo = (PlantM) result.getResultData();
                    PocketColonyDirector.getInstance().setPlantInfo(plantInfo);

                    // VIP data is updated only when the room belongs to the current user. Visits
                    // to other users' rooms leave the stored values unchanged.
                    if (targetMid == PocketColonyDirector.getInstance().getMyMid())
                    {
                        // Negative values from the server are clamped, so a VIP point value of -5
                        // is stored as 0. The expiry time below gets the same treatment.
                        if(result.getUserInfo().getVipPoint() < 0) {
                            PocketColonyDirector.getInstance().setVipPoint(0);
                        } else {
                            PocketColonyDirector.getInstance().setVipPoint(result.getUserInfo().getVipPoint());
                        }

                        if(result.getUserInfo().getVipPointExtinctTime() < 0) {
                            PocketColonyDirector.getInstance().setVipPointExtinctTime(0);
                        } else {
                            PocketColonyDirector.getInstance().setVipPointExtinctTime(result.getUserInfo().getVipPointExtinctTime());
                        }

                        // The survey flags are copied only when the result data is a PlanetM
                        // instance; otherwise the stored survey values keep their previous state.
                        if (result.getResultData() instanceof PlanetM) {
                        PocketColonyDirector.getInstance().setSurveyDoing(((PlanetM) result.getResultData()).vipstage.surveyDoing);
                        PocketColonyDirector.getInstance().setSurveyPopUp(((PlanetM) result.getResultData()).vipstage.surveyPopup);
                        PocketColonyDirector.getInstance().setSurveyDone(((PlanetM) result.getResultData()).vipstage.surveyDone);
                        PocketColonyDirector.getInstance().setSurveyNo(((PlanetM) result.getResultData()).vipstage.surveyNo);
                        PocketColonyDirector.getInstance().setSurveyURL(((PlanetM) result.getResultData()).vipstage.surveyURL);
                        }

                        try {
                            // The JSON is built by string concatenation. With 120 points and an
                            // expiry time of 0, the string is {"data":{"vipPoint":120,
                            // "vipPointExtinctTime":0}}. It is passed to native code under the
                            // SET_VIP_POINT id.
                            String data = "{\"data\":{\"vipPoint\":" + PocketColonyDirector.getInstance().getVipPoint() + ", \"vipPointExtinctTime\":" + PocketColonyDirector.getInstance().getVipPointExtinctTime() + "}}";
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_VIP_POINT.value(), data);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    AbstractActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showLoading(false, "");
                            Intent intent = new Intent(AbstractActivity.this, AvatarActivity.class);
                            // With CLEAR_TOP and SINGLE_TOP, an AvatarActivity already in the task
                            // is reused: the activities above it are cleared and it receives the
                            // intent in onNewIntent. The planet moves below start it without these
                            // flags.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("ba_screen_id", PC_Variables.ScreenId.ROOM);
                            AbstractActivity.this.startActivity(intent);
                            // After AvatarActivity has started, a silent close broadcast removes
                            // every instance of this class.
                            onClose(null);
                        }
                    });
                }
                else
                {
                    AbstractActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showLoading(false, "");
                            if (!isFinishing())
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, 37688));
                        }
                    });
                }
            }
        });
        rpc.start();
        showLoading(true, "");
    }

    /**
     * First step of a room move that also needs planet data. The planet home endpoint is called,
     * and setPlanetInfoFromRPC stores the result. When that call returns true, fetchRoom follows,
     * so the full chain is planet, then room, then plant, then AvatarActivity. When it returns
     * false, the same error dialog as a server failure is shown.
     */
    private void fetchRoomWithPlanetData(final int targetMid)
    {
        DebugManager.printLog("MyLog", " fetchPlanet RPC is Called // Mid = " + targetMid + " // MODULE = /rpc/planet/v2/home");
        final PlanetThread rpc = new PlanetThread("/rpc/planet/v2/home");
        rpc.addParam("ownermid", targetMid);
        rpc.addParam("isDisplayEndInfo", false);
        rpc.setCompleteListener(new PocketColonyListener(this, false)
        {
            @Override
            protected void onComplete(JsonResultModel result, Object extraObject)
            {
                if (result.success)
                {
                    // setPlanetInfoFromRPC can reject a response that the server marked as
                    // successful. A false return is therefore handled like a failure.
                    if (PocketColonyDirector.getInstance().setPlanetInfoFromRPC(targetMid, result, true))
                    {
                        AbstractActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showLoading(false, "");
                                // fetchRoom runs here on the UI thread, after the loading
                                // indicator has been hidden; fetchRoom shows it again at once.
                                fetchRoom(targetMid);
                            }
                        });
                    }
                    else
                    {
                        AbstractActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showLoading(false, "");
                                if (!isFinishing())
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, 37688));
                            }
                        });
                    }
                }
                else
                {
                    AbstractActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showLoading(false, "");
                            if (!isFinishing())
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, 37688));
                        }
                    });
                }
            }
        });
        rpc.start();
        showLoading(true, "");
    }

    /**
     * Uses the same request and the same director storage as fetchRoomWithPlanetData. The
     * difference is that success opens AvatarActivity on the PLANET screen directly instead of
     * loading the room.
     */
    private void fetchPlanet(final int targetMid)
    {
        DebugManager.printLog("MyLog", " fetchPlanet RPC is Called // Mid = " + targetMid + " // MODULE = /rpc/planet/v2/home");
        final PlanetThread rpc = new PlanetThread("/rpc/planet/v2/home");
        rpc.addParam("ownermid", targetMid);
        rpc.addParam("isDisplayEndInfo", false);
        rpc.setCompleteListener(new PocketColonyListener(this, false)
        {
            @Override
            protected void onComplete(JsonResultModel result, Object extraObject)
            {
                if (result.success)
                {
                    // The director decides from targetMid and the result whether the data is
                    // usable; this method does not inspect the planet data itself.
                    if (PocketColonyDirector.getInstance().setPlanetInfoFromRPC(targetMid, result, true))
                    {
                        AbstractActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showLoading(false, "");
                                Intent intent = new Intent(AbstractActivity.this, AvatarActivity.class);
                                intent.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANET);
                                AbstractActivity.this.startActivity(intent);
                                onClose(null);
                            }
                        });
                    }
                    else
                    {
                        AbstractActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showLoading(false, "");
                                if (!isFinishing())
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, 37688));
                            }
                        });
                    }
                }
                else
                {
                    AbstractActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showLoading(false, "");
                            if (!isFinishing())
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, 37688));
                        }
                    });
                }
            }
        });
        rpc.start();
        showLoading(true, "");
    }

    /**
     * Uses the same planet home endpoint as fetchPlanet, but reads the PlanetM here instead of
     * calling setPlanetInfoFromRPC. It also adds the galaxy-shop extra when opening
     * AvatarActivity.
     */
    private void fetchPlanetGalaxy(final int targetMid)
    {
        DebugManager.printLog("MyLog", "fetchPlanetGalaxy RPC is called // Mid = " + targetMid + " // MODULE = /rpc/planet/v2/home");
        final PlanetThread rpc = new PlanetThread("/rpc/planet/v2/home");
        rpc.addParam("ownermid", targetMid);
        rpc.addParam("isDisplayEndInfo", false);
        rpc.setCompleteListener(new PocketColonyListener(this, false)
        {
            @Override
            protected void onComplete(JsonResultModel result, Object extraObject)
            {
                if (result.success)
                {
                    PlanetM data_rpc = (PlanetM) result.getResultData();

                    // packageInfo is stored only when the response includes it, so an earlier
                    // value survives a response that lacks it.
                    if (data_rpc.packageInfo != null) {
                        PocketColonyDirector.getInstance().setPackageInfo(data_rpc.packageInfo);
                    }

                    // 타겟 미드 및 타겟 플래닛 정보
                    PocketColonyDirector.getInstance().setRoomMid(data_rpc.targetMid);
                    PocketColonyDirector.getInstance().setSystemTime(result.time);
                    // Client time is stored in whole seconds, next to the server time from the
                    // line above. For example, 5,250 ms becomes 5, and the fraction is dropped.
                    PocketColonyDirector.getInstance().setBindedClientTime(System.currentTimeMillis() / 1000);
                    PocketColonyDirector.getInstance().setPlanetInfo(data_rpc, true);

                    // The two branches split on ownership: the user's own planet updates VIP and
                    // survey data, and anyone else's planet updates only the friend-water flag.
                    if (targetMid == PocketColonyDirector.getInstance().getMyMid())
                    {
                        if(result.getUserInfo().getVipPoint() < 0) {
                            PocketColonyDirector.getInstance().setVipPoint(0);
                        } else {
                            PocketColonyDirector.getInstance().setVipPoint(result.getUserInfo().getVipPoint());
                        }

                        if(result.getUserInfo().getVipPointExtinctTime() < 0) {
                            PocketColonyDirector.getInstance().setVipPointExtinctTime(0);
                        } else {
                            PocketColonyDirector.getInstance().setVipPointExtinctTime(result.getUserInfo().getVipPointExtinctTime());
                        }

                        // This is the same cast as data_rpc. Unlike fetchPlant, there is no
                        // instanceof check, because the result has already been cast to PlanetM.
                        PocketColonyDirector.getInstance().setSurveyDoing(((PlanetM) result.getResultData()).vipstage.surveyDoing);
                        PocketColonyDirector.getInstance().setSurveyPopUp(((PlanetM) result.getResultData()).vipstage.surveyPopup);
                        PocketColonyDirector.getInstance().setSurveyDone(((PlanetM) result.getResultData()).vipstage.surveyDone);
                        PocketColonyDirector.getInstance().setSurveyNo(((PlanetM) result.getResultData()).vipstage.surveyNo);
                        PocketColonyDirector.getInstance().setSurveyURL(((PlanetM) result.getResultData()).vipstage.surveyURL);

                        try {
                            String data = "{\"data\":{\"vipPoint\":" + PocketColonyDirector.getInstance().getVipPoint() + ", \"vipPointExtinctTime\":" + PocketColonyDirector.getInstance().getVipPointExtinctTime() + "}}";
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_VIP_POINT.value(), data);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        //friend's planet
                        PlanetM friendPlanet = (PlanetM) result.getResultData();
                        // A missing targetPlanetInfo counts as "cannot water". Otherwise the
                        // canwater flag of the tree info decides.
                        if(friendPlanet.targetPlanetInfo != null) {
                            boolean canwater = friendPlanet.targetPlanetInfo.treeinfo.canwater;
                            PocketColonyDirector.getInstance().setFriendWater(canwater == true);
                        } else {
                            PocketColonyDirector.getInstance().setFriendWater(false);
                        }
                    }

                    AbstractActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showLoading(false, "");
                            Intent intent = new Intent(AbstractActivity.this, AvatarActivity.class);
                            intent.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANET);
                            // The galaxy-shop extra is set only on this path; fetchPlanet and
                            // fetchRandomPlanet open the PLANET screen without it.
                            intent.putExtra("galaxy-shop", true);
                            AbstractActivity.this.startActivity(intent);
                            onClose(null);
                        }
                    });
                }
                else
                {
                    AbstractActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showLoading(false, "");
                            if (!isFinishing())
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, 37688));
                        }
                    });
                }
            }
        });
        rpc.start();
        showLoading(true, "");
    }

    /**
     * Sends no ownermid, because the server picks the planet. The chosen owner is taken from
     * targetMid in the response and stored as the room mid. VIP, survey and friend-water data are
     * not touched on this path.
     */
    private void fetchRandomPlanet()
    {
        DebugManager.printLog("MyLog", " fetchRandomPlanet RPC is Called // MODULE = /rpc/planet/v2/globalrandom");
        final PlanetThread rpc = new PlanetThread("/rpc/planet/v2/globalrandom");
        rpc.setCompleteListener(new PocketColonyListener(this, false)
        {
            @Override
            protected void onComplete(JsonResultModel result, Object extraObject)
            {
                if (result.success)
                {
                    PlanetM data_rpc = (PlanetM) result.getResultData();

                    // 타겟 미드 및 타겟 플래닛 정보
                    PocketColonyDirector.getInstance().setRoomMid(data_rpc.targetMid);
                    PocketColonyDirector.getInstance().setSystemTime(result.time);
                    // The same seconds conversion as in fetchPlanetGalaxy keeps the stored client
                    // time consistent across the planet paths.
                    PocketColonyDirector.getInstance().setBindedClientTime(System.currentTimeMillis() / 1000);
                    PocketColonyDirector.getInstance().setPlanetInfo(data_rpc, true);

                    AbstractActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showLoading(false, "");
                            Intent intent = new Intent(AbstractActivity.this, AvatarActivity.class);
                            intent.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANET);
                            AbstractActivity.this.startActivity(intent);
                            onClose(null);
                        }
                    });
                }
                else
                {
                    AbstractActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showLoading(false, "");
                            if (!isFinishing())
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, 37688));
                        }
                    });
                }
            }
        });
        rpc.start();
        showLoading(true, "");
    }

	// endregion


	// ----------------------------->
	//  Activity Life Cycle
	// ----------------------------->
	// region

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
    }

    /**
     * Closes every registered instance with the close broadcast. finish is also called directly,
     * because sendBroadcast delivers later and this instance should end at once. Calling finish
     * again when the receiver fires is harmless.
     */
    protected void doRestart()
    {
        DebugManager.printLog("MyLog", " doRestart ");

        onClose(null);
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // When the director asks for it, this activity is first handed to the director's cache
        // through pushCachedActivity and then finished.
        if (PocketColonyDirector.getInstance().getPleaseFinishAbstractActivity())
        {
            PocketColonyDirector.getInstance().pushCachedActivity(this);
            finish();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, including the first one, and passes this instance to the director's
        // restartCachedActivity.
        PocketColonyDirector.getInstance().restartCachedActivity(this);
    }

	// endregion
}
