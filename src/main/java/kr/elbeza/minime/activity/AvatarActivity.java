/*
 * Hosts a Cocos2d-x GL surface for the native game scenes and layers Android UI screens over it,
 * using a stack of screen ids to track navigation. Each screen change goes through
 * changeUserInterface: it swaps the UI handler view at child index 2 of the root layout, then
 * calls setAvatarContent to move the native side to the matching scene through JNIInterface. The
 * push, set, replace and go-back methods then adjust the stack. Back keys, activity results,
 * dialogs and button events go to the current UI handler first. It also runs RPC threads that fill
 * the PocketColonyDirector singleton, sets up in-app billing when the market id is 1, and reports
 * rewarded video ad steps to the server.
 */
package kr.elbeza.minime.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.igaworks.IgawCommon;
import com.tapjoy.Tapjoy;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import jp.elbeza.cap.CapSDK;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.avatar.AbstractBaseUIHandler;
import kr.elbeza.minime.activity.avatar.AbstractShopUIHandler;
import kr.elbeza.minime.activity.avatar.GLBaseRenderer;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.RequestSSLThread;
import kr.elbeza.minime.common.service.RequestThread;
import kr.elbeza.minime.receiver.AppClosingBroadcastReceiver;
import kr.elbeza.minime.service.bill.util.IabHelper;
import kr.elbeza.minime.service.bill.util.IabResult;
import kr.elbeza.minime.service.bill.util.Inventory;
import kr.elbeza.minime.service.bill.util.Purchase;
import kr.elbeza.minime.service.common.BadgeM;
import kr.elbeza.minime.service.common.InnerLinkM;
import kr.elbeza.minime.service.common.MoveLinkM;
import kr.elbeza.minime.service.common.StomachVo;
import kr.elbeza.minime.service.planet.PlanetM;
import kr.elbeza.minime.service.planet.PlanetThread;
import kr.elbeza.minime.service.plant.PlantM;
import kr.elbeza.minime.service.plant.PlantThread;
import kr.elbeza.minime.service.room.RoomM;
import kr.elbeza.minime.service.room.RoomThread;
import kr.elbeza.minime.service.user.AdInfoM;
import kr.elbeza.minime.service.user.UserThread;
import kr.elbeza.minime.utility.BadgeUtil;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.FileUtil;
import kr.elbeza.minime.utility.PermissionUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.Util;
import kr.elbeza.minime.utility.ViewUnbindHelper;
import kr.elbeza.minime.utility.billing.BillingUtility;
import kr.elbeza.minime.view.AvatarInterfacePopup;
import kr.elbeza.minime.view.CameraLayer;
import kr.elbeza.minime.view.MenuIcon;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxVideoHelper;

/**
 * Registers itself as the rewarded video listener in onCreate, so the AdMob callbacks near the end
 * of the class receive the load, reward and failure events.
 */
public class AvatarActivity extends CocosNativeActivity implements RewardedVideoAdListener{
	public static final double FONT_RATE=0.039;
	/**
	 * Message what value used by uiHandler for posted activity results; arg1 carries the request
	 * code, arg2 the result code and obj the data intent.
	 */
	private static final int POST_ACTIVITY_RESULT = 1;
	private static String TAG=AvatarActivity.class.getSimpleName();
	/**
	 * Match-parent params shared by the popup layer, every UI handler view and the touch-blocking
	 * overlay.
	 */
	private FrameLayout.LayoutParams uiBaseLayout;
	/**
	 * Root layout of the activity. Children are kept by index: the camera layer or cameraLayout at
	 * 0, the GL surface at 1, and the current handler view at 2 once a screen exists. popupLayer
	 * is pushed above them, and the UI blocker is appended last.
	 */
	private FrameLayout i_background;
	Cocos2dxGLSurfaceView gLSurfaceView;
	CameraLayer mCameraView;
	/**
	 * UI handler for the screen on top of mScreenIdStack, or null before the first screen is
	 * built; most lifecycle, key, dialog and result callbacks are forwarded to it.
	 */
	private AbstractBaseUIHandler curHandler;
	/**
	 * Holds the avatar interface popup; its clickable state is the flag hideAvatarInterfacePopup
	 * reads to know that a popup is showing.
	 */
	private FrameLayout popupLayer;
	/**
	 * True on API 16 and up; set in onCreateView and used there to skip the CameraLayer path.
	 */
	private boolean isJellyBean = false;
	private FrameLayout cameraLayout =  null;
	private Cocos2dxVideoHelper mVideoHelper = null;
	private RewardedVideoAd mRewardedVideoAd;
	/**
	 * False while a native scene change started by setAvatarContent is under way;
	 * onRequestUiAction sets it true when the native side reports ON_ENTER_TRANSITION_DID_FINISH.
	 */
	public boolean isReadyLayer=false;

	static {
		// Loads the native library when the class is initialized, before this activity makes any
		// JNI call.
		CapSDK.loadSharedLibrary();
	}

	public Cocos2dxGLSurfaceView getgLSurfaceView() {
		return gLSurfaceView;
	}

	public FrameLayout getI_background() {
		return i_background;
	}

	public CameraLayer getmCameraView() {
		return mCameraView;
	}

	/**
	 * Native scene most recently requested by setAvatarContent; starts as PLANET.
	 */
	private JNIInterface.ALI_SCENE_ID curNativeScene = JNIInterface.ALI_SCENE_ID.PLANET;

	public FrameLayout getCameraLayout(){
		return cameraLayout;
	}

	// bill
	private IabHelper mIABHelper;
	/**
	 * Inventory listener without retry, used by retryDonaCharge; the setup path in onCreate builds
	 * a retrying listener instead.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = getInventoryFinishListener(false);
	/**
	 * Read from ServiceLocator in onCreate; only the value 1 creates the IabHelper.
	 */
	private int marketId;

	/**
	 * Builds an inventory listener that stops early when the helper has been disposed or the query
	 * failed. For each owned in-app SKU it marks the purchase for retry and adds it to
	 * BillingUtility's pending purchases unless it is already there, so a repeated query adds no
	 * duplicates. With doRetry true and at least one owned SKU, it then asks BillingUtility to
	 * retry the dona charge.
	 */
	public IabHelper.QueryInventoryFinishedListener getInventoryFinishListener(final boolean doRetry) {
		return new IabHelper.QueryInventoryFinishedListener() {
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					BillingUtility.makeFile("billing / Query inventory finished.");

					// Have we been disposed of in the meantime? If so, quit.
					if (mIABHelper == null) return;

					// Is it a failure?
					if (result.isFailure()) {
						BillingUtility.makeFile("billing / Failed to query inventory: " + result);
						return;
					}

					BillingUtility.makeFile("billing / Query inventory was successful.");
				    List<String> consumableList=inventory.getAllOwnedSkus("inapp");
				    for(String skuInfo: consumableList) {
						Purchase purchase = inventory.getPurchase(skuInfo);
						if (purchase != null) {
							BillingUtility.makeFile(DebugManager.printObject(purchase, true, "billing / We have not cosumed dona. Consuming it  : "), false);
							// Flags the purchase as one recovered from the store inventory rather
							// than from a fresh purchase flow.
							purchase.setGoogleRetry(true);
							if( !BillingUtility.havePurchasedDona(purchase) )
								BillingUtility.addPurchasedDona(purchase);
						}
				    }

					// The retry runs only after every owned purchase has been recorded, so it sees
					// the full list.
					if( doRetry && consumableList != null && !consumableList.isEmpty() ){
					    BillingUtility.retryDonaChargeAction(AvatarActivity.this);
					}

				    BillingUtility.makeFile("billing /Initial inventory query finished; enabling main UI.");
				}
			};
	}

	/**
	 * Builds the view tree and returns the GL surface that the Cocos2d-x base class renders into.
	 * When the director holds no stored info, it opens CoverActivity, finishes, and returns null
	 * instead.
	 */
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		if ( PocketColonyDirector.getInstance().checkInfoExists() == false ) {
			// startActivity is overridden in this class, so this launch is sent as
			// startActivityForResult with request code 37671.
			Intent intent = new Intent(this, CoverActivity.class);
			startActivity(intent);

			finish();
		}
		else {

			isJellyBean = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);

			i_background = new FrameLayout(this);
			setContentView(i_background);

			uiBaseLayout = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			// here is the initial enter point!
			popupLayer = new FrameLayout(this);
			// popupLayer is added first. The camera layer and the GL view later go in at lower
			// indices, which pushes it above both.
			i_background.addView(popupLayer, uiBaseLayout);
			popupLayer.setClickable(false);
			// Defaults to PLANET; an intent extra ba_screen_id of type ScreenId overrides it.
			initScreen = PC_Variables.ScreenId.PLANET;
			initialBundle = getIntent().getExtras();

			if ( initialBundle != null ) {
				PC_Variables.ScreenId screenId = (PC_Variables.ScreenId)initialBundle.get("ba_screen_id");
				if ( screenId != null ) {
					initScreen = screenId;
				}
			}

			// Character selection, tutorial and intro start outside play mode; every other
			// starting screen starts in play mode.
			if ( initScreen == PC_Variables.ScreenId.SELECT_COLONIAN
					|| initScreen == PC_Variables.ScreenId.TUTORIAL
					  || initScreen == PC_Variables.ScreenId.INTRO ) {
				isPlayMode = false;
			}
			else {
				isPlayMode = true;
			}

			FrameLayout.LayoutParams layerParams = new FrameLayout.LayoutParams(ViewGroup
							.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			// On API 16 and up, isJellyBean is true and this branch is skipped. In the camera branch,
			// cameraLayout is created but not attached. Either way, index 0 is taken before the GL
			// view goes in at index 1.
			if (checkCameraHardware(getBaseContext()) && !isJellyBean) {
				mCameraView = new CameraLayer(getBaseContext());
				i_background.addView(mCameraView, 0, layerParams);
				mCameraView.setVisibility(View.INVISIBLE);
				cameraLayout = new FrameLayout(this);
			} else {
				cameraLayout = new FrameLayout(this);
				i_background.addView(cameraLayout, 0, layerParams);
			}

			// Cocos2dxGLSurfaceView
			gLSurfaceView = new Cocos2dxGLSurfaceView(this);
			// Putting the surface on top with a translucent format and an EGL config with 8-bit
			// alpha (plus 16-bit depth and 8-bit stencil) lets transparent GL pixels show the
			// layers beneath.
			gLSurfaceView.setZOrderOnTop(true);
            gLSurfaceView.setZOrderMediaOverlay(true);
            gLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
			gLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Index 1 places the surface directly above whatever went in at index 0; onDestroy
			// removes the child at this index.
			i_background.addView(gLSurfaceView, 1, params);

            // Created once for each activity instance and given the root layout as its container.
            if (mVideoHelper == null) {
                mVideoHelper = new Cocos2dxVideoHelper(AvatarActivity.this, i_background);
            }

			{
				// The renderer takes its download folder and its download and image URLs from the
				// unauthenticated startup info, which is why the info check above must pass first.
				GLBaseRenderer mBaseRenderer = new GLBaseRenderer();
				mBaseRenderer.setBaseActivity(this);
				mBaseRenderer.setDownloadFolder(FileUtil.getDownloadRscDir());
				mBaseRenderer.setDownloadUrl(PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.downloadUrl);
				mBaseRenderer.setImageDownloadUrl(PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.imageUrl);
				gLSurfaceView.setCocos2dxRenderer(mBaseRenderer);
			}


			return gLSurfaceView;
		}
		return null;
	}

	/**
	 * Runs once the GL surface exists. The first screen is pushed on the UI thread only while the
	 * stack is empty, so a surface that is created again keeps the screens already shown.
	 */
	@Override
	public void createdSurface() {
		super.createdSurface();
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mScreenIdStack.size() <= 0) {
					pushUserInterface(initScreen, initialBundle);
				}
			}
		});
	}

	/**
	 * Order of steps: the intro closing broadcast and the orientation lock come first, then native
	 * SDK and web socket setup. Next comes the same info check as onCreateView, which ends the
	 * method early when it fails. Only after it passes are the JNI layer listener, billing and ads
	 * set up.
	 */
	@Override
	protected void onCreate(Bundle bundle) {

		super.onCreate(bundle);

		sendIntroCloseBroadcastIntentIfFromIntro();

		try {
			// A failure to lock portrait orientation is ignored.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception ex) {
		}

        try {
            // Runs the am shell command that starts the system UI service, using
            // startForegroundService on API 26 and up. waitFor blocks this thread until the
            // command exits, and any exception is only printed.
            int apiVer = android.os.Build.VERSION.SDK_INT;
            if (apiVer >= android.os.Build.VERSION_CODES.O) {

                Runtime.getRuntime().exec(new String[]{"am", "startForegroundService", "-n", "com.android.systemui/.SystemUIService"}).waitFor();

            } else {

                Runtime.getRuntime().exec(new String[]{"am", "startservice", "-n", "com.android.systemui/.SystemUIService"}).waitFor();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        CapSDK.setActivity(this, true);
		ServiceLocator.getInstance().connectWebSocket();

		if ( PocketColonyDirector.getInstance().checkInfoExists() == false ) {
			Intent intent = new Intent(this, CoverActivity.class);
			startActivity(intent);

			finish();
			return;
		}

        registerLayerActionListener();

		marketId = ServiceLocator.getInstance().getMarketId();
		// Billing setup is asynchronous; onIabSetupFinished may run after the activity is
		// destroyed, so it checks mIABHelper for null before using it.
		if ( 1 == marketId) {
			mIABHelper = new IabHelper(this);
			mIABHelper.enableDebugLogging(true);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {

					// A failed setup is logged and shown as a short toast unless the activity is
					// finishing; the helper is then not handed to BillingUtility.
					BillingUtility.makeFile("billing / Setup finished.");

					if (!result.isSuccess()) {
						BillingUtility.makeFile("billing / Problem setting up in-app billing: " + result);
						if (! isFinishing() ) {
							String strMessage = "Problem setting up in-app billing:\n" + result.getMessage();
						    Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();
						}
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (mIABHelper == null) return;

					// Hands the ready helper to BillingUtility; the retrying inventory query that
					// follows re-sends any pending dona charges.
					BillingUtility.iabHelper = mIABHelper;

		            // IAB is fully set up. Now, let's get an inventory of stuff we own.
		            BillingUtility.makeFile("billing / Setup successful. Querying inventory.");
		            mIABHelper.queryInventoryAsync( getInventoryFinishListener(true) );
				}
			});
		}

        // The listener is set before the first load, so the outcome reaches
        // onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad.
        MobileAds.initialize(this, getString(R.string.admob_app_id_real));
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
	}

    /**
     * Requests a rewarded video with a default ad request; the result arrives only through the
     * listener callbacks.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build());
    }

	/**
	 * Tears down in order: the rewarded ad, then the current handler with the child at index 1
	 * (the GL surface added in onCreateView), then the base activity, the billing helper, and
	 * finally the references held by the view tree.
	 */
	@Override
	protected void onDestroy() {
        try {
            if ( mRewardedVideoAd != null)
                mRewardedVideoAd.destroy(this);
        } catch(Exception e){
            e.printStackTrace();
        }

        if (curHandler != null) {
			curHandler.finalizeScreen();
			i_background.removeViewAt(1);
		}

		super.onDestroy();

		// bill
		if (mIABHelper != null) {
			// An IllegalArgumentException from dispose is printed and ignored. The field is
			// cleared either way, so late billing callbacks see null and stop.
			try {
				mIABHelper.dispose();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			mIABHelper = null;
		}

		ViewUnbindHelper.unbindReferences(i_background);
	}

	/**
	 * PLANET, ROOM and GALAXY_MAP reset the stack to that one screen, and any other screen id is
	 * pushed on top. The bundle is read without a null check, so the intent must carry extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		final PC_Variables.ScreenId screenId = (PC_Variables.ScreenId) bundle.get("ba_screen_id");
		DebugManager.printLog(TAG, " onNewIntent is called ScreenId == " + screenId);
		if ((screenId == PC_Variables.ScreenId.PLANET) || (screenId == PC_Variables.ScreenId.ROOM) || (screenId == PC_Variables.ScreenId.GALAXY_MAP)) {
			setUserInterface(screenId, bundle);
		} else {
			pushUserInterface(screenId, bundle);
		}

		// Records this callback in the loadingList bit set; onPause resets the set to 0.
		loadingList = loadingList | ACTIVITY_ON_NEW_INTENT;
		super.onNewIntent(intent);
	}

	/**
	 * Hands this activity to JNIInterface before the base onStart runs. It also starts the Tapjoy
	 * and Flurry sessions that onStop ends.
	 */
	@Override
	public void onStart() {
		JNIInterface.setActivity(this);
		Tapjoy.onActivityStart(this);

		loadingList = loadingList | ACTIVITY_ON_START;
		super.onStart();
		FlurryAgent.onStartSession(this);
		FlurryAgent.setLogEvents( true );
	}

	@Override
	protected void onRestart() {
		// Marks a restart in loadingList before the base class runs.
		loadingList = loadingList | ACTIVITY_ON_RESTART;
		super.onRestart();
	}

	/**
	 * Queries inventory again only once billing setup is done and no billing flow is running. The
	 * non-retry listener records owned purchases, and the base class then runs its own retry.
	 */
	@Override
	protected void retryDonaCharge() {
		if(mIABHelper != null && mIABHelper.isSetupDone() && !BillingUtility.isBilling() ){
			mIABHelper.queryInventoryAsync(mGotInventoryListener);
		}
		super.retryDonaCharge();
	}

	/**
	 * Re-attaches and resumes the current handler's view, resumes the GL surface, then schedules
	 * native refreshes chosen by director flags.
	 */
	@Override
	protected void onResume() {
		final DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		loadingList |= ACTIVITY_ON_RESUME;

        mRewardedVideoAd.resume(this);

		super.onResume();
		IgawCommon.endSession();
		IgawCommon.startSession(this);

		// resume screen!!!
		if ( mScreenIdStack.size() > 0 ) {
			if (curHandler != null) {
				curHandler.printMyScreenId();

				View uiLayout = curHandler.getView();
				// The child at index 2 is replaced with the handler's current view, which need not
				// be the view attached earlier.
				i_background.removeViewAt(2);
				i_background.addView(uiLayout, 2, uiBaseLayout);


				curHandler.onResume();
			}
		}

		if (gLSurfaceView != null) gLSurfaceView.onResume();

		// After 500 ms the finish flag is cleared and the health state is reloaded if that is also
		// flagged. The dona balance is then sent; a total of 120 gives the payload
		// {"data":{"donut":120}}. Last, the VIP stage scene opens with BillingUtility's result.
		if(PocketColonyDirector.getInstance().getPleaseFinishAbstractActivity()){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					PocketColonyDirector.getInstance().setPleaseFinishAbstractActivity(false);

					if(PocketColonyDirector.getInstance().getPleaseReloadHealthState()) {
						PocketColonyDirector.getInstance().setPleaseReloadHealthState(false);
						JNIInterface.reloadHealthState();
					}
					String extraData = "{\"data\":{\"donut\":" + String.valueOf(PocketColonyDirector.getInstance().getTotalDona()) + "}}";
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), extraData);
					JNIInterface.go(JNIInterface.ALI_SCENE_ID.SCENE_VIP_STAGE.value(),"{\"vipstage\":" +BillingUtility.getVipStageResult() +"}");
				}
			}, 500);
		} else if (PocketColonyDirector.getInstance().getPleaseReloadHealthState()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					PocketColonyDirector.getInstance().setPleaseReloadHealthState(false);
					JNIInterface.reloadHealthState();
				}
			}, 500);
		}

		CapSDK.onApplicationWillEnterForeground();
	}

	/**
	 * Clears every loadingList flag, then pauses the ad, the base activity, the current handler
	 * and the GL surface, and ends the IGAW session that onResume restarts.
	 */
	@Override
	protected void onPause() {
		loadingList = 0;
		mRewardedVideoAd.pause(this);
		super.onPause();
		if (curHandler != null) curHandler.onPause();
		if (gLSurfaceView != null) gLSurfaceView.onPause();
		IgawCommon.endSession();
	}

	@Override
	protected void onStop() {
		// Ends the Tapjoy and Flurry sessions started in onStart.
		Tapjoy.onActivityStop(this);
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	// back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is offered to each consumer in turn: the current handler, a native popup
		// (checkBackBtn of 0 or more) forwarded to the GL view, the avatar interface popup, and
		// then the screen stack when it holds more than one entry. Only at the root screen does it
		// fall through to the exit sequence.
		switch ( keyCode ) {
		case KeyEvent.KEYCODE_BACK:
			if(curHandler != null) {
				if (curHandler.onBackPressed() == true) {
					return true;
				}
			}

			// check popup in the game.
			if ( JNIInterface.checkBackBtn() >= 0 ) {
				getgLSurfaceView().onKeyDown(keyCode, event);
				return  true;
			}

			if ( hideAvatarInterfacePopup() ) {
				return true;
			}

			// screen Id stack.
			if ( mScreenIdStack.size() > 1 ) {
				goBackScreen();
				return  true;
			}

			// The first back press at the root shows a toast and keeps it in exitToast, which a
			// handler clears after 3000 ms. A second press inside that window exits the app.
			if ( exitToast == null ) {
				exitToast = Toast.makeText(getBaseContext(), R.string.m_press_again_to_exit, Toast.LENGTH_SHORT);
				exitToast.show();

				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if ( msg.what == 1 ) {
							exitToast = null;
						}
					}
				}.sendEmptyMessageDelayed(1, 3000);

			} else {
				exitToast.cancel();
				SoundEffectManager.getInstance().stopBgm();
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						JNIInterface.nativeEnd();
					}
				});
				// nativeEnd is queued on the GL thread first. 25 ms later nativeExitApp and finish
				// are queued on the same thread, so they run after nativeEnd.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								JNIInterface.nativeExitApp();
								finish();
							}
						});

					}
				}, 25);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onActivityResult(int requestCode, int result, Intent intent) {
		// The request-code-specific native updates run for every result. The billing helper is
		// then offered the result, and when it handles it nothing further happens.
		DebugManager.printLog(TAG , "AvatarActivity onActivityResult = " + requestCode + " // result code = " +  result);

		// For 37781 the current dona total is sent to the native side at once.
		if (requestCode == 37781){
			String extraData = "{\"data\":{\"donut\":" + String.valueOf(PocketColonyDirector.getInstance().getTotalDona()) + "}}";
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), extraData);
		}
		// For 37780 the native side gets {"success":1} as UTF-8 bytes on RESULT_OK and
		// {"success":0} on RESULT_CANCELED; other result codes send nothing.
		if(requestCode == 37780 && result == RESULT_OK){
			JNIInterface.purchaseGumballTicketSetReceive("{\"success\":1}" .getBytes(Charset.forName("UTF-8")));
		} else if(requestCode == 37780 && result == RESULT_CANCELED){
			JNIInterface.purchaseGumballTicketSetReceive("{\"success\":0}".getBytes(Charset.forName("UTF-8")));
		} else if(requestCode == 37747){
			// reset to 0 first, then set the current values after a delay
			JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), "{\"data\":{\"donut\":0}}");
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_VIP_POINT.value(), "{\"data\":{\"vipPoint\":0, \"vipPointExtinctTime\":0}}\"");

			// The values sent after 500 ms are read from the director when the delay ends, not
			// when the result arrived.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						String extraData = "{\"data\":{\"donut\":" + String.valueOf(PocketColonyDirector.getInstance().getTotalDona()) + "}}";
						JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), extraData);
						String vipInfo = "{\"data\":{\"vipPoint\":" + PocketColonyDirector.getInstance().getVipPoint() + ", \"vipPointExtinctTime\":" + PocketColonyDirector.getInstance().getVipPointExtinctTime() + "}}";
						JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_VIP_POINT.value(), vipInfo);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}, 500);
		} else if (requestCode == 37786) {
		    DebugManager.printLog(TAG, " avatarActivity on refresh is called ");
			// For 37786 the collabo ticket count is sent as 0 and then as the director's current
			// count, both after a 500 ms delay.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COLLABO_TICKET.value(), "{\"data\":{\"ticketCount\":0}}");
						JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COLLABO_TICKET.value(), "{\"data\":{\"ticketCount\":" + PocketColonyDirector.getInstance().getCollaboTicket() + "}}");
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}, 500);
		}

		// bill
		// We'll do our own activity result handling for this particular activity

		if (mIABHelper != null && mIABHelper.handleActivityResult(requestCode, result, intent)) {
		    BillingUtility.makeFile("billing / onActivityResult handled by IABUtil.");
            return;
		}


		// Results the billing helper did not take are marked in loadingList. With a handler
		// present, they are posted to uiHandler and processed on a later pass of the main loop;
		// with no handler, the base class takes them.
		loadingList = loadingList | ACTIVITY_ON_RESULT;
		if ((curHandler != null)){
		    uiHandler.sendMessage(uiHandler.obtainMessage(POST_ACTIVITY_RESULT, requestCode, result, intent));
		} else {
		    super.onActivityResult(requestCode, result, intent);
		}
	}

	/**
	 * Processes posted activity results on the main thread. Request code 37671 is handled entirely
	 * here, 37673 partly, and every other code goes to the current handler.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DebugManager.printLog(TAG, "uiHandler // message = " + msg.what);
			if ( msg.what == POST_ACTIVITY_RESULT ) {
				int requestCode = msg.arg1;
				int result = msg.arg2;
				Intent dataIntent = (Intent)msg.obj;

				// Result codes for 37671: 2 opens the general shop, 3 moves to a planet, 4 moves
				// to a room, 5 opens the general shop with the returned extras, 7 opens the dona
				// shop, and 10 resets to the current place and opens the general shop. Any other
				// result code does nothing.
				if (requestCode == 37671) {
					if ( result == 2) {
						Bundle mainData = dataIntent.getExtras();
						if( null == mainData )
							mainData = new Bundle();

						// Tells the shop whether the user came from their own room; a null extras
						// bundle is replaced with an empty one first.
						mainData.putBoolean("ba_from_room", PocketColonyDirector.getInstance().isMyRoom());
						pushUserInterface(PC_Variables.ScreenId.SCENE_GENERAL_SHOP, mainData);
					} else if (result == 3) {
						Bundle mainData = dataIntent.getExtras();
						// Results 3 and 4 read the owner's mid from ba_userkey, which defaults to
						// 0 when it is missing.
						int userKey = mainData.getInt("ba_userkey", 0);
						mainData.getInt("ba_colonianid", 0);
						loadToMoveToPlanet(userKey,"");
					} else if (result == 4) {
						Bundle mainData = dataIntent.getExtras();
						int userKey = mainData.getInt("ba_userkey", 0);
						loadToMoveToRoom(userKey,"");
					} else if (result == 5) {
						Bundle stickerBuyResult = new Bundle();
						if (dataIntent != null){
							stickerBuyResult.putAll(dataIntent.getExtras());
						}
						pushUserInterface(PC_Variables.ScreenId.SCENE_GENERAL_SHOP, stickerBuyResult);
					} else if (result == 7) {
                        // Category comes from ba_packageType, which defaults to an empty string;
                        // it is null when there is no data intent.
                        String category = dataIntent != null ? dataIntent.getExtras().getString("ba_packageType", "") : null;
                        showDonaShop(null, category);
                    } else if ( result == 10) {
						// The stack is reset to PLANET or ROOM to match the director's place type
						// before the shop is pushed, so the shop sits directly above that place.
						if ( PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) {
							 setUserInterface(PC_Variables.ScreenId.PLANET, null);
						} else {
							 setUserInterface(PC_Variables.ScreenId.ROOM, null);
						}
						pushUserInterface(PC_Variables.ScreenId.SCENE_GENERAL_SHOP, new Bundle());
                    }
					// Results for 37671 stop here and never reach the current handler.
					return;
				}
				if (requestCode == 37673) {
					// For 37673, result 4 moves to the user's own room and stops. Result 7 opens
					// the dona shop and still falls through to the handler.
					if( result == 4 ){
                        loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(),"");
                        return;
					}

					if ( result == 7) {
						String category = dataIntent != null ? dataIntent.getExtras().getString("ba_packageType", "") : null;
						showDonaShop(null, category);
					}
				}

                // Results that reach this point go to the current handler.
                if (curHandler != null) {
                    curHandler.onActivityResult(requestCode, result, dataIntent);
                }
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Every startActivity call on this activity is sent as a result request with code 37671, so
	 * its result comes back to the 37671 branch of uiHandler.
	 */
	@Override
	public void startActivity(Intent intent) {
		startActivityForResult(intent, 37671);
	}

	public Stack<PC_Variables.ScreenId> getmScreenIdStack() {
		return mScreenIdStack;
	}

	/**
	 * Screen history; the top is the screen shown now. The push, set, replace and go-back methods
	 * change it only after changeUserInterface has run.
	 */
	private Stack<PC_Variables.ScreenId> mScreenIdStack = new Stack<PC_Variables.ScreenId>();
	/**
	 * Non-null only during the 3-second window after the first back press at the root screen.
	 */
	private Toast exitToast;
	private Bundle initialBundle;
	private PC_Variables.ScreenId initScreen;

	/**
	 * One initializer reused for every screen change; changeUserInterface loads it with the new
	 * handler and bundle, then posts it to the root layout.
	 */
	private AbstractBaseUIHandler.Initializer initScreenRunnable =  new AbstractBaseUIHandler.Initializer();

	/**
	 * Moves the native side to the scene for screenId, judged against the current stack top. A
	 * change of layer, or re-entering PLANET or ROOM from itself, picks a scene in the switch.
	 * Same-layer moves between a place and its edit, face or costume mode toggle that mode on the
	 * native side. Other moves only log.
	 */
	private void setAvatarContent(PC_Variables.ScreenId screenId, Bundle bundle) {
		DebugManager.printLog(TAG, " setAvatarContent , screen ID = " + screenId);
		PC_Variables.LayerId fromLayerId = PC_Variables.LayerId.NONE;
		PC_Variables.ScreenId fromScreenId = PC_Variables.ScreenId.NONE;

		// With an empty stack the from-screen and from-layer are NONE, so the first screen always
		// counts as a layer change unless its own layer is NONE.
		if ( mScreenIdStack.size() > 0 ) {
			fromScreenId = mScreenIdStack.peek();
			fromLayerId = PC_Variables.getLayerId(fromScreenId);
		}

		PC_Variables.LayerId toLayerId = PC_Variables.getLayerId(screenId);
		Boolean shopMode = false;
		if (bundle != null) {
			// Shop mode comes from the bundle's ba_shop_mode and is used only when entering edit
			// mode.
			shopMode = bundle.getBoolean("ba_shop_mode");
		}

        PocketColonyDirector director = PocketColonyDirector.getInstance();
        // Re-entering PLANET from PLANET, or ROOM from ROOM, takes the switch even though the
        // layer is unchanged, so the native scene is loaded again.
        if ((fromScreenId == PC_Variables.ScreenId.PLANET && screenId == PC_Variables.ScreenId.PLANET)
                || (fromScreenId == PC_Variables.ScreenId.ROOM && screenId == PC_Variables.ScreenId.ROOM)
                || (toLayerId != fromLayerId)) {
			DebugManager.printLog(TAG, " setAvatarContent , toLayerId = " + toLayerId);
            switch (toLayerId) {
                // Each case that starts a native scene clears isReadyLayer until the native side
                // reports the transition finished, and records the scene in curNativeScene.
                case PLANET:
                    PocketColonyDirector.getInstance().myScreenId = PC_Variables.ScreenId.PLANET;
                    isReadyLayer=false;

                    if (fromScreenId == PC_Variables.ScreenId.GACHA_SHOP) {
						director.setIsPopScene(false);
						JNIInterface.go(JNIInterface.ALI_SCENE_ID.PLANET.value(), "");
                    } else if (fromScreenId == PC_Variables.ScreenId.GACHA_SHOP
					|| fromScreenId == PC_Variables.ScreenId.LUCKYBAG_SHOP
					|| fromScreenId == PC_Variables.ScreenId.FB_GACHA)	{
                    	// From LUCKYBAG_SHOP or FB_GACHA the shop scene is popped instead of a new
                    	// planet scene being started, and the director is told the scene was
                    	// popped.
                    	JNIInterface.go(JNIInterface.ALI_SCENE_ID.SCNPOP.value(), "");
						director.setIsPopScene(true);
					} else {
                        director.setIsPopScene(false);
                        JNIInterface.go(JNIInterface.ALI_SCENE_ID.PLANET.value(), "");
                    }
                    curNativeScene = JNIInterface.ALI_SCENE_ID.PLANET;
                    break;
				// Coming back from costume change, face edit, the lucky bag shop or FB_GACHA pops
				// that scene; any other source starts a new room scene.
				case ROOM:
					PocketColonyDirector.getInstance().myScreenId = PC_Variables.ScreenId.ROOM;
					isReadyLayer=false;

					if ( fromScreenId == PC_Variables.ScreenId.GACHA_SHOP ) {
						JNIInterface.go( JNIInterface.ALI_SCENE_ID.ROOM.value(), "" );
					}
					else if (fromScreenId == PC_Variables.ScreenId.ROOM_CHANGE_COSTUME ||
							fromScreenId == PC_Variables.ScreenId.ROOM_FACE ||
		     				fromScreenId == PC_Variables.ScreenId.LUCKYBAG_SHOP ||
							fromScreenId == PC_Variables.ScreenId.FB_GACHA	) {
						JNIInterface.go(JNIInterface.ALI_SCENE_ID.SCNPOP.value(), "");
					} else {
						JNIInterface.go( JNIInterface.ALI_SCENE_ID.ROOM.value(), "" );
					}
					curNativeScene = JNIInterface.ALI_SCENE_ID.ROOM;
					break;
				case CHANGE_COSTUME:
					isReadyLayer=false;
					JNIInterface.go(JNIInterface.ALI_SCENE_ID.CHANGE_COSTUME.value(), "");
					curNativeScene = JNIInterface.ALI_SCENE_ID.CHANGE_COSTUME;
					break;
				case FACE:
					isReadyLayer=false;
					JNIInterface.go(JNIInterface.ALI_SCENE_ID.SCENE_FACE_INVENTORY.value(), "");
					curNativeScene = JNIInterface.ALI_SCENE_ID.SCENE_FACE_INVENTORY;
					break;
				// Pops a scene and checks the rental finish scene only when the native side
				// reports a free-trial inventory change (value 1); this case leaves curNativeScene
				// and isReadyLayer unchanged.
				case SCENE_RENTAL_FINISH:
					if( JNIInterface.isChangingFreeTrialInventory() == 1){
							JNIInterface.popScene();
						JNIInterface.checkAwakeRentalFinishScene();
					}
					break;
                case SELECT_COLONIAN:
                    isReadyLayer=false;
                    JNIInterface.go(JNIInterface.ALI_SCENE_ID.SELECT_COLONIAN.value(), "");
                    curNativeScene = JNIInterface.ALI_SCENE_ID.SELECT_COLONIAN;
                    break;
                case TUTORIAL:
                	isReadyLayer=false;
                    JNIInterface.go(JNIInterface.ALI_SCENE_ID.TUTORIAL.value(), "");
                    curNativeScene = JNIInterface.ALI_SCENE_ID.TUTORIAL;
                    break;
                case GACHA_SHOP :
					isReadyLayer=false;
					// coming from costume change, pop that scene first
					if ( fromScreenId == PC_Variables.ScreenId.PLANET_CHANGE_COSTUME ||
							fromScreenId == PC_Variables.ScreenId.ROOM_CHANGE_COSTUME	) {
						JNIInterface.go(JNIInterface.ALI_SCENE_ID.SCNPOP.value(), "");
					}
					JNIInterface.go(JNIInterface.ALI_SCENE_ID.GACHA_SHOP.value(), "");
					curNativeScene = JNIInterface.ALI_SCENE_ID.GACHA_SHOP;
                	break;
					case LUCKYBAG_SHOP :
						// The lucky bag shop uses the same native gacha shop scene.
						isReadyLayer=false;
						JNIInterface.go(JNIInterface.ALI_SCENE_ID.GACHA_SHOP.value(), "");
						curNativeScene = JNIInterface.ALI_SCENE_ID.GACHA_SHOP;
						break;
					case CONTEST_ENTRY :
                		isReadyLayer = false;
                		JNIInterface.go(JNIInterface.ALI_SCENE_ID.CONTEST_ENTRY.value(), "");
                		curNativeScene = JNIInterface.ALI_SCENE_ID.CONTEST_ENTRY;
                		break;
                	case CONTEST_RESULT :
                		isReadyLayer = false;
                		JNIInterface.go(JNIInterface.ALI_SCENE_ID.CONTEST_RESULT.value(), "");
                		curNativeScene = JNIInterface.ALI_SCENE_ID.CONTEST_RESULT;
                		break;
                	case CONTEST_ENTRY_LIST :
                		isReadyLayer = false;
                		JNIInterface.go(JNIInterface.ALI_SCENE_ID.CONTEST_ENTRY_LIST.value(), "");
                		curNativeScene = JNIInterface.ALI_SCENE_ID.CONTEST_ENTRY_LIST;
                		break;
					case COMPOSE_ITEM_SELECT:
						isReadyLayer = false;
						JNIInterface.go(JNIInterface.ALI_SCENE_ID.COMPOSE_ITEM_SELECT.value(), "");
						curNativeScene = JNIInterface.ALI_SCENE_ID.COMPOSE_ITEM_SELECT;
						break;
					case FRIEND_GACHA_SHOP :
						isReadyLayer=false;
						if ( fromScreenId == PC_Variables.ScreenId.PLANET_CHANGE_COSTUME ||
								fromScreenId == PC_Variables.ScreenId.ROOM_CHANGE_COSTUME	) {
							JNIInterface.go(JNIInterface.ALI_SCENE_ID.SCNPOP.value(), "");
						}
						JNIInterface.go(JNIInterface.ALI_SCENE_ID.FRIEND_GACHA_SHOP.value(), "");
						curNativeScene = JNIInterface.ALI_SCENE_ID.FRIEND_GACHA_SHOP;
						break;
                	case GALAXY_MAP :
                		isReadyLayer=false;
                		PocketColonyDirector.getInstance().myScreenId = PC_Variables.ScreenId.GALAXY_MAP;
						// Bundle flags are checked in order levelstatus, quest, wishlist; only the
						// first true one is passed to sceneChangeToGalaxy. With none set, the
						// galaxy scene is either popped back to (from costume, face or shop
						// screens) or started.
						if (bundle != null && bundle.getBoolean("levelstatus")) {
							JNIInterface.sceneChangeToGalaxy(bundle.getBoolean("levelstatus"), false, false);
						} else if (bundle != null && bundle.getBoolean("quest")) {
							JNIInterface.sceneChangeToGalaxy(false, true, false);
						} else if (bundle != null && bundle.getBoolean("wishlist")) {
						    JNIInterface.sceneChangeToGalaxy(false, false, true);
                        } else {
						
							if ( fromScreenId == PC_Variables.ScreenId.PLANET_CHANGE_COSTUME ||
                            	fromScreenId == PC_Variables.ScreenId.PLANET_FACE ||
								fromScreenId == PC_Variables.ScreenId.GACHA_SHOP ||
								fromScreenId == PC_Variables.ScreenId.LUCKYBAG_SHOP ||
								fromScreenId == PC_Variables.ScreenId.FB_GACHA ) {
                            	JNIInterface.go(JNIInterface.ALI_SCENE_ID.SCNPOP.value(), "");
                            	director.setIsPopScene(true);
							} else {
                            	JNIInterface.go(JNIInterface.ALI_SCENE_ID.GALAXY_MAP.value(), "");
							}
						}
						curNativeScene = JNIInterface.ALI_SCENE_ID.GALAXY_MAP;
                		break;
				case INTRO:
					isReadyLayer=false;
					// Passes the PHASE2 string resource as the intro scene's argument.
					String curPhaseNum = ServiceLocator.getInstance().getApplication().getApplicationContext().getResources().getString(R.string.PHASE2);
					JNIInterface.go(JNIInterface.ALI_SCENE_ID.INTRO.value(), curPhaseNum);
					curNativeScene = JNIInterface.ALI_SCENE_ID.INTRO;
					break;
				case FASHION_SHOP:
					isReadyLayer=false;
					JNIInterface.go(JNIInterface.ALI_SCENE_ID.FASHION_SHOP.value(), "");
					curNativeScene = JNIInterface.ALI_SCENE_ID.FASHION_SHOP;
					break;
				// These layers change nothing on the native side.
				case SCENE_FAM_GROUP:
				case SCENE_INDEPENDENCE_EVENT:
					break;
		        case SCENE_STYLEBOOK :
					isReadyLayer=false;
		        	JNIInterface.go(JNIInterface.ALI_SCENE_ID.SCENE_STYLEBOOK.value(), "");
		        	curNativeScene = JNIInterface.ALI_SCENE_ID.SCENE_STYLEBOOK;
					// This case and the next few mark the director's scene as popped once they
					// start their native scene.
					director.setIsPopScene(true);
		        	break;
                case SCENE_PLANET_STYLEBOOK :
					isReadyLayer=false;
                    JNIInterface.go(JNIInterface.ALI_SCENE_ID.SCENE_PLANET_STYLEBOOK.value(), "");
                    curNativeScene = JNIInterface.ALI_SCENE_ID.SCENE_PLANET_STYLEBOOK;
					director.setIsPopScene(true);
                    break;
				case CAMERA_OVERLAY :
					isReadyLayer=false;
					JNIInterface.go(JNIInterface.ALI_SCENE_ID.CAMERA_OVERLAY.value(), "");
					curNativeScene = JNIInterface.ALI_SCENE_ID.CAMERA_OVERLAY;
					director.setIsPopScene(true);
					break;
					case SCENE_MARKET:
						isReadyLayer=false;
						JNIInterface.go(JNIInterface.ALI_SCENE_ID.SCENE_MARKET.value(), "");
						curNativeScene = JNIInterface.ALI_SCENE_ID.SCENE_MARKET;
						break;
				case SCENE_ILLUST_CARD_BOOK:
					isReadyLayer = false;
					JNIInterface.go(JNIInterface.ALI_SCENE_ID.SCENE_CARD_BOOK_MAIN.value(), "");
					curNativeScene = JNIInterface.ALI_SCENE_ID.SCENE_CARD_BOOK_MAIN;
					director.setIsPopScene(true);
					break;
				case SCENE_PING_PONG_MAIN:
					// no ping-pong scene when coming from the gacha shop
					if (fromScreenId != PC_Variables.ScreenId.GACHA_SHOP) {
						JNIInterface.go(JNIInterface.ALI_SCENE_ID.SCENE_PINGPONG.value(), "");
						curNativeScene = JNIInterface.ALI_SCENE_ID.SCENE_PINGPONG;
						director.setIsPopScene(true);
					}
					break;
            }
        } else if ((fromScreenId == PC_Variables.ScreenId.PLANET && screenId == PC_Variables.ScreenId.PLANET_EDIT ) ||
                (fromScreenId == PC_Variables.ScreenId.ROOM && screenId == PC_Variables.ScreenId.ROOM_EDIT)) {
            // Entering edit mode from PLANET or ROOM keeps the native scene and opens the colony
            // inventory, in shop mode when the bundle's ba_shop_mode is true.
            JNIInterface.showInventory( JNIInterface.InventoryType.k_Colony, shopMode, false);

		}
		else if ((fromScreenId == PC_Variables.ScreenId.PLANET_EDIT && screenId == PC_Variables.ScreenId.PLANET) ||
				(fromScreenId == PC_Variables.ScreenId.ROOM_EDIT && screenId == PC_Variables.ScreenId.ROOM) ) {
			// Leaving edit mode turns the change mode off again.
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_MODE.value(), director.makeStringWithBoolValue( false ) );
		}
		else if ((fromScreenId == PC_Variables.ScreenId.PLANET && screenId == PC_Variables.ScreenId.PLANET_FACE ) ||
				(fromScreenId == PC_Variables.ScreenId.ROOM && screenId == PC_Variables.ScreenId.ROOM_FACE)) {
			// Entering face mode from a place switches face mode on; the next branch switches it
			// off on the way back.
			isReadyLayer=false;
			JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_MODE_FACE.value(), director.makeStringWithBoolValue( true ) );

		}
		else if ((fromScreenId == PC_Variables.ScreenId.PLANET_FACE && screenId == PC_Variables.ScreenId.PLANET) ||
				(fromScreenId == PC_Variables.ScreenId.ROOM_FACE && screenId == PC_Variables.ScreenId.ROOM)) {
			isReadyLayer=false;
			JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_MODE_FACE.value(), director.makeStringWithBoolValue( false ) );
		}
		else if( (fromScreenId == PC_Variables.ScreenId.PLANET && screenId == PC_Variables.ScreenId.PLANET_CHANGE_COSTUME) ||
				(fromScreenId == PC_Variables.ScreenId.ROOM && screenId == PC_Variables.ScreenId.ROOM_CHANGE_COSTUME)) {
			// Costume mode works the same way: on when entering from a place, off when going back.
			isReadyLayer=false;
			JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_MODE_CHANGE_COSTUME.value(), director.makeStringWithBoolValue( true ) );
		}
		else if( (fromScreenId == PC_Variables.ScreenId.PLANET_CHANGE_COSTUME && screenId == PC_Variables.ScreenId.PLANET) ||
				(fromScreenId == PC_Variables.ScreenId.ROOM_CHANGE_COSTUME && screenId == PC_Variables.ScreenId.ROOM)) {
			isReadyLayer=false;
			JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_MODE_CHANGE_COSTUME.value(), director.makeStringWithBoolValue( false ) );
		}
		else if(screenId == PC_Variables.ScreenId.PLANET_CHANGE_COSTUME){
			// PLANET_CHANGE_COSTUME reached from any other screen also switches costume mode on.
			isReadyLayer=false;
			JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_MODE_CHANGE_COSTUME.value(), director.makeStringWithBoolValue( true ) );
		}
        else if ( screenId == PC_Variables.ScreenId.GALAXY_MAP ) {
            // GALAXY_MAP reached within its own layer switches the change mode on.
            JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_MODE.value(), director.makeStringWithBoolValue( true ) );
        }
        else {
			DebugManager.printError(TAG, " NOT CHANGING LAYER!!!");
        }


	}

	/**
	 * Sets play mode, finalizes the old handler and removes its view at index 2, creates and
	 * attaches the new handler, and posts its initialization. It then calls setAvatarContent. It
	 * does not touch mScreenIdStack; callers do that afterwards.
	 */
	private void changeUserInterface(PC_Variables.ScreenId screenId, Bundle bundle) {
		DebugManager.printLog(TAG, "PingPongUIHandler.onRequestUiAction :: changeUserInterface // ScreenId == " + screenId);
		// Character selection, tutorial, galaxy map and intro are outside play mode; the other
		// screens enter it.
		if (screenId == PC_Variables.ScreenId.SELECT_COLONIAN
                || screenId == PC_Variables.ScreenId.TUTORIAL
				|| screenId == PC_Variables.ScreenId.GALAXY_MAP
				|| screenId == PC_Variables.ScreenId.INTRO) {
			isPlayMode = false;
		}
        else if (screenId == PC_Variables.ScreenId.GACHA_SHOP) {
			 // GACHA_SHOP first opens the native general shop on the gacha category. The nested
			 // push runs a full change to SCENE_GENERAL_SHOP and updates the stack before this
			 // call goes on with the GACHA_SHOP screen itself.
			 JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.GACHA, -1);
			 pushUserInterface(PC_Variables.ScreenId.SCENE_GENERAL_SHOP, null);
			 isPlayMode = true;
        }
		else if(screenId == PC_Variables.ScreenId.FB_GACHA) {
			// FB_GACHA makes sure the bundle carries its own screen id, creating the bundle when
			// it is null, without overwriting an id already present.
			if(null == bundle)
				bundle = new Bundle();
			if(!bundle.containsKey("ba_screen_id")) {
				bundle.putSerializable("ba_screen_id",PC_Variables.ScreenId.FB_GACHA);
			}
			isPlayMode = true;
		}
		else {
			isPlayMode = true;
		}

		// Only the view of an existing handler is removed, so the first screen is inserted at
		// index 2 in front of popupLayer.
		if (curHandler != null) {
			curHandler.finalizeScreen();
			if( i_background.getChildAt(2)!=null)
				i_background.removeViewAt(2);
		}


		DebugManager.printLog(TAG, " changerUserInterface ");
		// createUIHandler may return null. Then no view is attached, but setAvatarContent still
		// runs for the screen.
		curHandler = AbstractBaseUIHandler.createUIHandler(screenId, this);

		if ( curHandler != null ) {

			// A shop handler opened in dona shop mode (ba_donashop_mode true) leaves play mode.
			if ( curHandler instanceof AbstractShopUIHandler) {
				boolean bVisitDonaShop = (bundle != null) ? bundle.getBoolean("ba_donashop_mode", false) : false;
				if (bVisitDonaShop == true) {
					isPlayMode = false;
				}
			}

			try {
				i_background.addView(curHandler.getView(), 2, uiBaseLayout);
                // The initializer is posted rather than run, so the new view is attached and the
                // current UI event finishes before the screen initializes; exceptions here are
                // only printed.
                initScreenRunnable.prepareBaseData(curHandler, bundle);
				i_background.post(initScreenRunnable);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DebugManager.printMemoryStatus(this);
		}

		// Runs before callers change mScreenIdStack, so the stack top it reads is still the screen
		// being left.
		setAvatarContent(screenId, bundle);

		Util.checkNetworkStatus(this);
	}


	/**
	 * Shows screenId, then updates the stack. If the entry just below the top has the same layer
	 * as screenId, the move counts as going back and the top is popped, so screenId itself is not
	 * recorded. For example, with [PLANET, X] and a push of a screen in PLANET's layer, the stack
	 * becomes [PLANET]. Otherwise screenId is pushed.
	 */
	public void pushUserInterface(PC_Variables.ScreenId screenId, Bundle bundle) {
		DebugManager.printLog(TAG, "PingPongUIHandler.onRequestUiAction :: (outside first) pushUserInterFace = " + screenId);
		changeUserInterface(screenId, bundle);
		if((mScreenIdStack.size() > 1) && (PC_Variables.getLayerId(mScreenIdStack.get(mScreenIdStack.size()-2)) == PC_Variables.getLayerId(screenId)) ) {
			//back to previous screen!!!
			mScreenIdStack.pop();
		} else {
			DebugManager.printLog(TAG, "PingPongUIHandler.onRequestUiAction :: (inside condition) pushUserInterFace PUSH = "+screenId);
			mScreenIdStack.push(screenId);
		}
	}

	/**
	 * Shows screenId and makes it the only stack entry, so back then leads to the exit sequence.
	 */
	public void setUserInterface(PC_Variables.ScreenId screenId, Bundle bundle) {
		DebugManager.printLog(TAG, "PingPongUIHandler.onRequestUiAction :: setUserInterface // ScreenId == " + screenId);
		changeUserInterface(screenId, bundle);
		mScreenIdStack.clear();
		mScreenIdStack.push(screenId);
	}

	/**
	 * Shows screenId in place of the top entry. The stack must hold at least one entry, since
	 * Stack.pop throws EmptyStackException when empty.
	 */
	public void replaceUserInterface(PC_Variables.ScreenId screenId, Bundle bundle) {
		DebugManager.printLog(TAG, " replaceUserInterface // screen ID = " + screenId);
		changeUserInterface(screenId, bundle);
		mScreenIdStack.pop();
		mScreenIdStack.push(screenId);
	}

	public void goBackScreen(Bundle bundle) {
		goBackScreenWithResult(bundle);
	}

	public void goBackScreen() {
		goBackScreenWithResult(null);
	}

	/**
	 * Goes back one screen and does nothing at the root. The screen below the top is shown, except
	 * when that is SCENE_PING_PONG with at least three entries, where the one below it is shown.
	 * Only one entry is popped either way.
	 */
	public void goBackScreenWithResult(Bundle bundle) {
		DebugManager.printLog("PingPongUIHandler.onRequestUiAction :: AvatarActivity // goBackScreenWithResult .. ScreenIdStack = "+mScreenIdStack.size());
		for( int i = 0 ; i< mScreenIdStack.size() ;i++){
			DebugManager.printLog("PingPongUIHandler.onRequestUiAction :: AvatarActivity // goBackScreenWithResult .. ScreenIdStack name = "+mScreenIdStack.get(i));
		}
		if ( mScreenIdStack.size() <= 1 ) {
			return;
		}
		// skip a ping-pong screen below the current one
		if( mScreenIdStack.size() > 2 && mScreenIdStack.get(mScreenIdStack.size()-2) == PC_Variables.ScreenId.SCENE_PING_PONG){
			// With [PLANET, SCENE_PING_PONG, SHOP], PLANET is shown and SHOP is popped, leaving
			// [PLANET, SCENE_PING_PONG].
			changeUserInterface(mScreenIdStack.get(mScreenIdStack.size()-3), bundle);
		}else {
			changeUserInterface(mScreenIdStack.get(mScreenIdStack.size() - 2), bundle);
		}
		mScreenIdStack.pop();

	}


	/**
	 * The current handler sees each button first, and the base class always runs afterwards.
	 */
	@Override
	public void handleButtons(View v) {
		if ( curHandler != null) {
			curHandler.handleButtons(v);
		}
		super.handleButtons(v);
	}

	@Override
	protected void handlePopupButtons(View v, int handlerType, Object handlerData) {
		// Popup buttons of handler type 37688 are dropped here; this activity's RPC error dialogs
		// are built with that type.
		if (handlerType == 37688) {
			return;
		}
		
		// The handler may consume the event by returning true; otherwise the base class handles
		// it.
		if ( curHandler != null ) {
			if (curHandler.handlePopupButtons(v, handlerType, handlerData)) {
				return;
			}
		}
		super.handlePopupButtons(v, handlerType, handlerData);
	}

	/**
	 * The current handler gets the first chance to build the dialog; a null result falls back to
	 * the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		if (curHandler != null ) {
			DebugManager.printLog(TAG, " onCreateDialog in AavatarActivity == ID :: " + id);
			Dialog dialog = curHandler.onCreateDialog(id, args);
			if (dialog != null) return dialog;
		}

		return super.onCreateDialog(id, args);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		DebugManager.printLog(TAG, "AvatarActivity // onPrepareDialog :: id = " + id);

		// For dialog 28777 a non-zero ba_dona_balance becomes the director's total and refreshes
		// the point UI; a zero or missing balance is ignored.
		if(id == 28777) {
			int donaBalance = args.getInt("ba_dona_balance", 0);
			if (donaBalance != 0) {
				PocketColonyDirector.getInstance().setTotalDona(donaBalance);

				updateUserPointUI();
			}
		}

		super.onPrepareDialog(id, dialog, args);
	}

	private AvatarInterfacePopup avatarInterfacePopup;
	/**
	 * Forwards the chosen menu item to the current handler, then closes the popup whether or not a
	 * handler exists.
	 */
	private AvatarInterfacePopup.OnMenuClickListener avatarInterfacePopupListener = new AvatarInterfacePopup.OnMenuClickListener() {

		@Override
		public void onMenuClick(JNIInterface.ALSL_DIALOG_ID curDialogId, int menuIndex, Object extra) {
			if ( curHandler != null ) {
				curHandler.onAvatarInterfacePopup(curDialogId, menuIndex, extra);
			}
            hideAvatarInterfacePopup();
		}
	};

	/**
	 * Set on popupLayer when closeTouched is true, so a tap anywhere on the layer closes the
	 * popup.
	 */
	private View.OnClickListener closeInterfacePopup = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideAvatarInterfacePopup();
		}
	};

	/**
	 * Builds the avatar popup with at most three menu icons, taking the first three entries and
	 * leaving missing slots null. It sizes the popup from the screen width and the icon count,
	 * centers it on centerX at bottom margin y, and clamps it inside popupLayer.
	 */
	public void showAvatarInterfacePopup(JNIInterface.ALSL_DIALOG_ID curDialogId, int centerX, int y, ArrayList<MenuIcon.MenuIconData> menuIconData, Object extra, boolean closeTouched) {
		avatarInterfacePopup = new AvatarInterfacePopup(this, curDialogId, extra);

		int popupWidth;
		MenuIcon.MenuIconData[] data = new MenuIcon.MenuIconData[3];
		int j = 0;
		// j ends as the number of icons shown, from 0 to 3; it drives the width.
		for ( int i = 0; i < 3; i++) {
			if ( i < menuIconData.size() ) {
				data[i] = menuIconData.get(i);
				j++;
			} else {
				data[i] = null;
			}
		}
		avatarInterfacePopup.setMenuIcons(data[0], data[1], data[2]);

        avatarInterfacePopup.setOnMenuClickListener(avatarInterfacePopupListener);

		// width of the shown menu items plus padding, relative to the screen width
		popupWidth = (int)(PC_Variables.getDisplayMetrics(this).screenWidth * 0.1438) * j
				+ (int)(PC_Variables.getDisplayMetrics(this).screenWidth * 0.0062);

		int screenWidth = PC_Variables.getDisplayMetrics(this).screenWidth;

		FrameLayout.LayoutParams popLayoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		// For a 1080-pixel screen and two icons the width is 155 * 2 + 6 = 316, so xPos is centerX
		// - 158. With centerX 100, xPos is -58 and the clamp below moves it to 0.
		int xPos = centerX - popupWidth / 2;

		popLayoutParam.gravity = Gravity.BOTTOM | Gravity.LEFT;
		popLayoutParam.leftMargin = xPos;
		popLayoutParam.bottomMargin = y;

		// Clamps the right edge to popupLayer's current width first; only if that does not apply
		// is a negative left edge set to 0.
		if ( popLayoutParam.leftMargin + popupWidth > popupLayer.getWidth()) {
			popLayoutParam.leftMargin = popupLayer.getWidth() - popupWidth;
		} else if ( popLayoutParam.leftMargin < 0 ) {
			popLayoutParam.leftMargin = 0;
		}

        popupLayer.addView(avatarInterfacePopup, popLayoutParam);

		avatarInterfacePopup.hideProgress();

		// Shows the progress as 1 of 1 only for ROOM_PLANT_COMPLETE.
		if(curDialogId != JNIInterface.ALSL_DIALOG_ID.ROOM_GROW_PLANT
				&& curDialogId == JNIInterface.ALSL_DIALOG_ID.ROOM_PLANT_COMPLETE) {
            avatarInterfacePopup.showProgress(1, 1);
		}
        // A clickable popupLayer is what marks the popup as open; with closeTouched false the
        // click listener is removed, so taps are absorbed without closing it.
        popupLayer.setClickable(true);
		if (closeTouched)
		{// close on screen click
			popupLayer.setOnClickListener(closeInterfacePopup);
		}else {
			popupLayer.setOnClickListener(null);
		}
	}

	/**
	 * Returns true only when a popup was open, after finalizing it, emptying popupLayer and making
	 * the layer unclickable again, so the back key treats the press as consumed.
	 */
	public boolean hideAvatarInterfacePopup() {
        if (popupLayer != null && popupLayer.isClickable()) {
			if ( avatarInterfacePopup != null ) {
				avatarInterfacePopup.finalize();
				avatarInterfacePopup = null;
			}
            popupLayer.removeAllViews();
            popupLayer.setClickable(false);
            return true;
        }
		
		return false;
	}

	/**
	 * The session key is unused; the planet is loaded non-silently and shown as PLANET on success.
	 */
	@Override
	public void loadToMoveToPlanet(int mid,String sessionKey) {
		fetchPlanet(mid, false);
	}

	/**
	 * The session key is unused; the room is loaded non-silently, and fetchPlant finally shows
	 * ROOM.
	 */
	@Override
	public void loadToMoveToRoom(int mid,String sessionKey) {
		fetchRoom(mid, false);
	}

	/**
	 * The session key is unused; planet data is loaded before the room chain starts.
	 */
	@Override
	public void loadToMoveToRoomWithPlanetData(int mid,String sessionKey) {
		fetchRoomWithPlanetData(mid, true);
	}

	/**
	 * Loads the owner's planet home data and passes setUserInterface to the director. On success
	 * it starts the non-silent room fetch on the UI thread; on failure it shows an error dialog.
	 */
	private void fetchRoomWithPlanetData(final int mid, final boolean setUserInterface) {

		DebugManager.printLog(TAG, "fetchPlanet RPC is Called // Mid = " + mid + " // MODULE = " + "/rpc/planet/v2/home");
		PlanetThread lpi = new PlanetThread("/rpc/planet/v2/home");
			
		lpi.addParam("ownermid", mid);
		lpi.addParam("isDisplayEndInfo", false);

		lpi.setCompleteListener(new PocketColonyListener(this, false) {

			@Override
			protected void onComplete(JsonResultModel result, Object tag) {
				if (result.success == true) {
					PocketColonyDirector.getInstance().setPlanetInfoFromRPC(mid, result, setUserInterface);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showLoading(false, "");
						    // Continues the chain fetchRoom, then fetchPlant, which ends on the
						    // ROOM screen.
						    fetchRoom(mid, false);
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showLoading(false, "");
							if (! isFinishing() ) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", 
										ErrorMessageUtil.makeErrorMessage(result),
										1, 37688));
							}
						}
					});
				}
			}

		});
		lpi.start();

		showLoading(true, "");
	}

	/**
	 * Loads room info for mid into the director along with the mid and server time, then fetches
	 * plant data with the same silent flag. When silent, neither a loading indicator nor an error
	 * dialog is shown.
	 */
	public void fetchRoom(final int mid, final boolean silent) {

		DebugManager.printLog("MyLog", "fetchRoom RPC is Called // Mid = " + mid + " // MODULE = " + "/rpc/room/setinfo");
		RoomThread rpi = new RoomThread("/rpc/room/setinfo");

		rpi.addParam("ownermid", mid);
		rpi.setCompleteListener(new PocketColonyListener(this, false) {

			@Override
			protected void onComplete(final JsonResultModel result, Object tag) {
				if (result.success == true) {
					final RoomM roomData = (RoomM) result.getResultData();

					PocketColonyDirector.getInstance().setRoomInfo(roomData);
					PocketColonyDirector.getInstance().setRoomMid(mid);
					PocketColonyDirector.getInstance().setSystemTime(result.time);
					// The plant fetch starts before the friend-water flag is set; its own
					// completion clears the loading indicator shown by this method.
					fetchPlant(mid, silent);

					// The friend-water flag comes from the target planet's tree and is false when
					// the loaded planet info has no target.
					if(PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo != null)
					{
						boolean nAreadyWater = PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.canwater;
						PocketColonyDirector.getInstance().setFriendWater(nAreadyWater);
					}
					else
						PocketColonyDirector.getInstance().setFriendWater(false);
				} else {
					if(!silent) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showLoading(false, "");
								if (!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",
											ErrorMessageUtil.makeErrorMessage(result),
											1, 37688));
								}
							}
						});
					}
				}
			}
		});

		rpi.start();

		if(!silent)
			showLoading(true, "");
	}

	/**
	 * Loads plant settings for mid into the director. When not silent, success hides the loading
	 * indicator and resets the stack to ROOM, and failure shows an error dialog.
	 */
	private void fetchPlant(final int mid, final boolean silent) {

		DebugManager.printLog("MyLog", "fetchPlant RPC is Called // Mid = " + mid + " // MODULE = " + "/rpc/plant/settingInfo");
		PlantThread lpi = new PlantThread("/rpc/plant/settingInfo");

		lpi.addParam("ownermid", mid);
		lpi.setCompleteListener(new PocketColonyListener(this, false) {

			@Override
			protected void onComplete(JsonResultModel result, Object tag) {
				if (result.success == true) {
					final PlantM plantData = (PlantM) result.getResultData();

					PocketColonyDirector.getInstance().setPlantInfo(plantData);
					if(!silent) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showLoading(false, "");

								setUserInterface(PC_Variables.ScreenId.ROOM, null);
							}
						});
					}
				} else {
					if(!silent) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showLoading(false, "");
								if (!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",
											ErrorMessageUtil.makeErrorMessage(result),
											1, 37688));
								}

							}
						});
					}
					return;
				}
			}

		});
		lpi.start();
	}

	@Override
	public void loadToMoveToPlanetRandom() {
		fetchRandomPlanet();
	}

	public void loadToMoveToPlanetHelper() {	fetchHelperPlanet();		}

	/**
	 * Loads a planet's home data into the director. When not silent, success resets the stack to
	 * PLANET with CurrentID set to mid, and failure shows an error dialog.
	 */
	public void fetchPlanet(final int mid, final boolean silent) {
		DebugManager.printLog(TAG, "fetchPlanet RPC is Called // Mid = " + mid + " // MODULE = " + "/rpc/planet/v2/home");
		PlanetThread lpi = new PlanetThread("/rpc/planet/v2/home");
			
		lpi.addParam("ownermid", mid);
		lpi.addParam("isDisplayEndInfo", false);

		lpi.setCompleteListener(new PocketColonyListener(this, false) {

			@Override
			protected void onComplete(JsonResultModel result, Object tag) {
				if (result.success == true) {
					PocketColonyDirector.getInstance().setPlanetInfoFromRPC(mid, result, silent);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showLoading(false, "");
							
							if(!silent) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("CurrentID", mid);
                                setUserInterface(PC_Variables.ScreenId.PLANET, bundle);
                            }
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showLoading(false, "");
							if(!silent) {
								if ( isFinishing() == false ) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",
											ErrorMessageUtil.makeErrorMessage(result),
											1, 37688));
								}
							}
						}
					});
				}
			}

		});
		lpi.start();

		// The loading indicator is shown even when silent and is hidden again on both outcomes.
		showLoading(true, "");
	}

	/**
	 * Loads a random planet from the global random endpoint. It stores the target mid as the room
	 * mid, the server time, the client time in whole seconds and the planet info, then resets the
	 * stack to PLANET.
	 */
	private void fetchRandomPlanet() {
		PlanetThread lpi = new PlanetThread("/rpc/planet/v2/globalrandom");

		lpi.setCompleteListener(new PocketColonyListener(this, false) {

			@Override
			protected void onComplete(final JsonResultModel result, Object tag) {
				if (result.success == true) {
					PlanetM planetM = (PlanetM)result.getResultData();
                    PocketColonyDirector.getInstance().setRoomMid( planetM.targetMid );
					PocketColonyDirector.getInstance().setSystemTime( result.time );
					PocketColonyDirector.getInstance().setBindedClientTime( System.currentTimeMillis() / 1000 );
					PocketColonyDirector.getInstance().setPlanetInfo( planetM, true );

					// Friend-water is read from the target planet's tree, or false when there is
					// no target.
					if(((PlanetM) result.getResultData()).targetPlanetInfo != null)
					{
						boolean nAreadyWater = ((PlanetM)result.getResultData()).targetPlanetInfo.treeinfo.canwater;
						PocketColonyDirector.getInstance().setFriendWater(nAreadyWater);
					}
					else
						PocketColonyDirector.getInstance().setFriendWater(false);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							setUserInterface(PC_Variables.ScreenId.PLANET, null);
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showLoading(false, "");
							if (! isFinishing() ) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", 
										ErrorMessageUtil.makeErrorMessage(result),
										1, 37688));
							}

						}
					});
				}
			}
		});
		lpi.start();

		showLoading(true, "");
	}

    /**
     * Works like fetchRandomPlanet against the helper random endpoint, and also hides the loading
     * indicator before switching to PLANET.
     */
    private void fetchHelperPlanet() {
		DebugManager.printLog("MyLog", "fetchHelperPlanet RPC Called // MODULE = " + "/rpc/planet/v2/helperrandom");
		PlanetThread lpi = new PlanetThread("/rpc/planet/v2/helperrandom");

		lpi.setCompleteListener(new PocketColonyListener(this, false) {

			@Override
			protected void onComplete(final JsonResultModel result, Object tag) {
				if (result.success == true) {
					PlanetM planetM = (PlanetM)result.getResultData();
                    PocketColonyDirector.getInstance().setRoomMid( planetM.targetMid );
					PocketColonyDirector.getInstance().setSystemTime( result.time );
					PocketColonyDirector.getInstance().setBindedClientTime( System.currentTimeMillis() / 1000 );
					PocketColonyDirector.getInstance().setPlanetInfo( planetM, true );

					if(((PlanetM) result.getResultData()).targetPlanetInfo != null)
					{
						boolean nAreadyWater = ((PlanetM)result.getResultData()).targetPlanetInfo.treeinfo.canwater;
						PocketColonyDirector.getInstance().setFriendWater(nAreadyWater);
					}
					else
						PocketColonyDirector.getInstance().setFriendWater(false);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showLoading(false, "");
							setUserInterface(PC_Variables.ScreenId.PLANET, null);
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showLoading(false, "");
							if (! isFinishing() ) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",
										ErrorMessageUtil.makeErrorMessage(result),
										1, 37688));
							}
						}
					});
				}
			}
		});
		lpi.start();

		showLoading(true, "");
	}

	/**
	 * Forwards to the current handler; does nothing while there is none.
	 */
	@Override
	public void updateUserPointUI() {
		if (curHandler != null) {
			curHandler.updateUserPointUI();
		}
	}

	/**
	 * Creates the blocker on first use as a full-screen clickable layer appended above every other
	 * child. Making it visible absorbs touches to disable the UI; GONE lets them through.
	 */
	public void enableUI(boolean enable) {
		DebugManager.printLog(TAG, "CHECKING MY LOG :: AvatarActivity enableUI is Called . enable Key is :: " + enable);
		if ( uiDisabler == null ) {
			uiDisabler = new FrameLayout( this );
			i_background.addView( uiDisabler, uiBaseLayout );
			uiDisabler.setClickable( true );
		}

		if (enable) {
			uiDisabler.setVisibility( View.GONE );
		}
		else {
			uiDisabler.setVisibility( View.VISIBLE );
		}
	}

	/**
	 * Lazily created by enableUI; stays attached once added and is only shown or hidden.
	 */
	public FrameLayout uiDisabler = null;

	/**
	 * This forwarder and the next two reach the current handler only when one exists.
	 */
	@Override
	public void onDismissDialog() {
		if (null != curHandler) {
			curHandler.onDismissDialog();
		}
	}

	@Override
	public void checkCommonMessage() {
		if (null != curHandler) {
			curHandler.checkCommonMessage();
		}
	}

    public void showDonaShop(android.view.View v, String category) {
        if (null != curHandler) {
            curHandler.showDonaShop(v, category);
        }
    }
    
	/**
	 * JNI bridge used only to register layerStateListener.
	 */
	protected JNIInterface mAvatarLayerInterface = new JNIInterface();
	/**
	 * Returns false only when the interface is null; otherwise registers the listener that routes
	 * native callbacks into this activity.
	 */
	protected boolean registerLayerActionListener() {
        if (mAvatarLayerInterface == null) {
            return false;
        }
		mAvatarLayerInterface.setAvatarLayerStateListener( layerStateListener );
        return true;
    }

	/**
	 * When the intro flag is stored, sends a local broadcast that closes the intro screen, marks
	 * the user as already logged in, and removes the flag so the broadcast goes out once. apply
	 * writes the preferences asynchronously.
	 */
	private void sendIntroCloseBroadcastIntentIfFromIntro() {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean fromIntro = sp.getBoolean(IntroActivity.PREF_KEY_FROM_INTRO, false);
		if (fromIntro) {
			Intent closingIntent = AppClosingBroadcastReceiver.createIntroClosingSenderIntent();
			LocalBroadcastManager.getInstance(this).sendBroadcast(closingIntent);

			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(PREF_KEY_ALREADY_LOGIN, true);
			editor.remove(IntroActivity.PREF_KEY_FROM_INTRO);
			editor.apply();
		}
	}

	
	/**
	 * Preference key built from the canonical class name plus a fixed suffix.
	 */
	public static final String PREF_KEY_ALREADY_LOGIN =
			AvatarActivity.class.getCanonicalName() + ".PREF_KEY_ALREADY_LOGIN";

	/**
	 * Receives callbacks from the native layer. UI actions are moved to the main thread, HTTP
	 * requests get their own threads, and the dialog, download and byte-buffer callbacks are
	 * ignored here.
	 */
	private JNIInterface.AvatarLayerStateListener layerStateListener = new JNIInterface.AvatarLayerStateListener() {
		@Override
		public void onLayerAction(final ColonyInterfaceDef.ALSL_ACTION_ID actionId, final Object... params) {
			// Native callbacks may arrive off the main thread, so the UI action is re-posted with
			// runOnUiThread before onRequestUiAction runs.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onRequestUiAction(actionId, params);
				}
			});
		}

		@Override
		public void openActionDialog(JNIInterface.ALSL_DIALOG_ID dialogId, float positionX, float positionY,
				Object params) {

		}

		@Override
		public void onCppRequest( String url, String method, int actionType, String param ) {
    		// The request runs on its own thread, not on the thread that delivered this callback.
    		new RequestThread( AvatarActivity.this, url, method, actionType, param).start();
		}
		
		// Same as the four-argument form, but also passes the result and quiet-mode flags to
		// RequestThread.
		@Override
		public void onCppRequest( String url, String method, int actionType, String param, boolean makeResult, boolean bQuietMode ) {
			new RequestThread( AvatarActivity.this, url, method, actionType, param, makeResult, bQuietMode ).start();
		}
		
		@Override
		public void onCppSSLRequest( String url, String method, int actionType, String param ) {
			// The SSL request is run through runDelegator instead of being started as a thread.
			new RequestSSLThread( AvatarActivity.this, url, method, actionType, param ).runDelegator();
		}
		
		@Override
		public void onCppRequestDownload(String url, String fileName, int actionType) {
			
		}
		
		@Override
		public void onCppRequestDownloadColonyThumb(int thumbIndex, String url, String fileName, int actionType) {
			
		}
		
		@Override
		public void byteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI type, byte[] bytes,
									  int offset, int mPitch, int mHeight) {
			
		}
	};
	
	/**
	 * Inner-link events are handled here for every screen; any other dialog event goes to the
	 * current handler, and is dropped when there is none.
	 */
	@Override
	protected void handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent event, int actionId, Object params) {		
		if (event == AbstractCommonDialog.OnCommonDialogListener.DialogEvent.INNER_LINK) {
			openInnerLink((InnerLinkM) params);
		} else if ( null != curHandler) {
			curHandler.handleDialogEvent(event, actionId, params);
		}
	}
		
	/**
	 * ON_ENTER_TRANSITION_DID_FINISH marks the native layer as ready; ON_REFRESH_DONA_BALANCE
	 * sends the director's dona total to the native side. Other actions are ignored.
	 */
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
		DebugManager.printLog(TAG, "CHECKING MY LOG :: onRequestUiAction action = " + actionId);
		switch (actionId) {
			case ON_ENTER_TRANSITION_DID_FINISH:
				isReadyLayer=true;
				break;
            case ON_REFRESH_DONA_BALANCE:
                String payload = "{\"data\":{\"donut\":"+ PocketColonyDirector.getInstance().getTotalDona() +"}}";
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), payload);
                break;
	        default :
	            break;
		}
	}

	/**
	 * True only when the device declares the camera feature and reports at least one camera.
	 */
	private boolean checkCameraHardware(Context context) {
		return context.getPackageManager().hasSystemFeature("android.hardware.camera")
				&& Camera.getNumberOfCameras() > 0;
	}

	/**
	 * Maps an inner link to a move and returns true when the link is known. The planet links queue
	 * move steps in the director and run moveInnerLink; the shop and dona shop links open those
	 * screens directly; settings/help opens the settings list with the Q&A popup. A null or
	 * unknown link returns false.
	 */
	private boolean openInnerLink(InnerLinkM innerLink) {

		if ( null == innerLink ) {
			return false;
		}

		DebugManager.printLog(TAG, "innerLink data -- : " + innerLink.link);
		// The showroom link queues warpto, planetmid and roommid for the decoded mid; the place
		// type makes no difference to the queued steps.
		if ( "planet/showroom".equals(innerLink.link) ) {
			int mid = innerLink.getDecryptedInt(1000);

			PocketColonyDirector router = PocketColonyDirector.getInstance();
			router.innerLinkMove = null;
			if ( PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM  ) {
				router.addMoveLink("warpto", 1);
				router.addMoveLink("planetmid", mid);
				router.addMoveLink("roommid", mid);
			} else {
				router.addMoveLink("warpto", 1);
				router.addMoveLink("planetmid", mid);
				router.addMoveLink("roommid", mid);
			}

			moveInnerLink();
			return true;

		} else if ( "planet/showplanet".equals(innerLink.link) ) {
			// The showplanet link queues only warpto and planetmid.
			PocketColonyDirector router = PocketColonyDirector.getInstance();
			int mid = innerLink.getDecryptedInt(1000);
			router.innerLinkMove = null;
			if ( PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM  ) {
				router.addMoveLink("warpto", 1);
				router.addMoveLink("planetmid", mid);
			} else {
				router.addMoveLink("warpto", 1);
				router.addMoveLink("planetmid", mid);
			}
			moveInnerLink();
			return true;

		} else if ( "shop/list".equals(innerLink.link) ) {
			PocketColonyDirector router = PocketColonyDirector.getInstance();
			router.innerLinkMove = null;

			// The category comes from the s parameter. An empty or missing value queues shoptop,
			// gacha queues gacha, and any other value is queued as its own move type.
			String category = "";
			if ( innerLink.paramhash.containsKey("s") ) {
				category = innerLink.paramhash.get("s");
			}

			if ( "".equals(category) ) {
				router.addMoveLink("shoptop", 0);
			} else if ( "gacha".equals(category) ) {
				router.addMoveLink("gacha", 0);
			} else {
				router.addMoveLink(category, 0);
			}

			moveInnerLink();
			return true;

		} else if ( "shop/home".equals(innerLink.link) ) {
			openNShop();
			return true;

		} else if ( "donashop/home".equals(innerLink.link) ){
			showDonaShop(null, "");
			return true;
		} else if ( "donashop/petit".equals(innerLink.link) ) {
			showDonaShop(null, "PETIT");
			return true;
		} else if ( "donashop/celeb".equals(innerLink.link) ) {
			showDonaShop(null, "CELEB");
			return true;
		} else if ( "settings/help".equals(innerLink.link) ) {
			Intent intent = new Intent(this, CommonListActivity.class);
			intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING);
			intent.putExtra("show_qna_popup", true);
			// Started with startActivityForResult directly, so its result carries request code
			// 37740 rather than 37671.
			startActivityForResult(intent, 37740);
			return true;
		}
		return false;
	}

	/**
	 * Pops one queued move and acts on it; an empty queue does nothing. Mid moves load a place
	 * only when it differs from the current one, and every other move type opens a shop and clears
	 * innerLinkMove.
	 */
	public void moveInnerLink() {
		PocketColonyDirector router = PocketColonyDirector.getInstance();
		MoveLinkM move = router.popMoveLink();
		if ( null == move ) {
			return;
		}
		
		DebugManager.printLog(TAG, "moveInnerLink moveType -- : " + move.moveType + " // p -- : " + move.p);

		// mid values are handled separately.
		if ( "planetmid".equals(move.moveType) ) {
			// Loads the planet when the mid differs from the current room mid or when the user is
			// inside a room.
			if ( move.p != PocketColonyDirector.getInstance().getRoomMid() || PocketColonyDirector.getInstance().getPlaceType()==PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM   ) {
				loadToMoveToPlanet( move.p,"" );
			}

		} else if ( "roommid".equals(move.moveType) ) {
			// Loads the room when the mid differs from the current room mid or when the user is
			// not inside a room.
			if ( move.p != PocketColonyDirector.getInstance().getRoomMid() || PocketColonyDirector.getInstance().getPlaceType()!=PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM   ) {
				loadToMoveToRoom( move.p,"" );
			}

		} else if ( "shoptop".equals(move.moveType) ) {
			openNShop();
			router.innerLinkMove = null;

		} else if ( "gacha".equals(move.moveType) ) {
			openNativeShop( "gacha" );
			router.innerLinkMove = null;

		}
		else if ( "vip".equals(move.moveType) ) {
			Bundle bundle = new Bundle();
			// The vip move opens the general shop with vipShop set to true.
			bundle.putBoolean("vipShop", true);
			openNShop(bundle);
			router.innerLinkMove = null;

		}
		else {
			// Any other move type goes to openNativeShop, which reacts only to gacha, fashion and
			// luckybag.
			openNativeShop(move.moveType);
			router.innerLinkMove = null;
		}
	}

	/**
	 * Runs only while the shop menu is enabled in startup settings. gacha opens the general shop
	 * on the gacha category, while fashion and luckybag clear their badge flag and push their own
	 * screen. The dona balance is sent to the native side for every move type, including ones that
	 * open nothing.
	 */
	private void openNativeShop(String moveType) {
		if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop == true) {
			Intent shopIntent = new Intent();
			BadgeM badgeM = BadgeUtil.getInstance().getBadgeInfo();

			PC_Variables.ScreenId screenID = PC_Variables.ScreenId.NONE;
            if ("gacha".equals(moveType) ) {
				JNIInterface.goGeneralShop(JNIInterface.SHOP_CATEGORY.GACHA, -1);
				pushUserInterface(PC_Variables.ScreenId.SCENE_GENERAL_SHOP, new Bundle());
            } else if ("fashion".equals(moveType)) {
				screenID = PC_Variables.ScreenId.FASHION_SHOP;
				shopIntent.putExtra("ba_screen_id", screenID);
                shopIntent.putExtra("ba_shop_mode", false);
				// The badge flag is cleared and saved once when the shop is entered; a save
				// failure is only printed.
				if ( badgeM.fashionFlag ) {
                    badgeM.fashionFlag = false;
                    try {
                        BadgeUtil.getInstance().saveBadgeInfo(badgeM);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The intent only gathers the screen id and ba_shop_mode false as extras for the
                // pushed screen.
                Bundle bundle = shopIntent.getExtras();

                pushUserInterface(screenID, bundle);
			} else if ("luckybag".equals(moveType)) {
                screenID = PC_Variables.ScreenId.LUCKYBAG_SHOP;
				shopIntent.putExtra("ba_screen_id", screenID);
                shopIntent.putExtra("ba_shop_mode", false);
                if ( badgeM.luckyFlag == true ) {
                    badgeM.luckyFlag = false;
                    try {
                        BadgeUtil.getInstance().saveBadgeInfo(badgeM);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
				
				Bundle bundle = shopIntent.getExtras();
				pushUserInterface(screenID, bundle);
				
            }

            // refresh the dona balance after opening the shop
            String payload = "{\"data\":{\"donut\":"+ PocketColonyDirector.getInstance().getTotalDona() +"}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), payload);

		}
	}

	private void openNShop() {
		openNShop(null);
	}
	

	/**
	 * When the shop menu is enabled, clears and saves a set gacha badge flag, then pushes the
	 * general shop with the given bundle, which may be null.
	 */
	private void openNShop(Bundle bundles) {
		if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop) {
            // action : check badge flag and update.
            BadgeM badgeM = BadgeUtil.getInstance().getBadgeInfo();
            if ( badgeM.gachaFlag == true ) {
                badgeM.gachaFlag = false;
                try {
                    BadgeUtil.getInstance().saveBadgeInfo(badgeM);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
			pushUserInterface(PC_Variables.ScreenId.SCENE_GENERAL_SHOP, bundles);

		}
	}

	// permission
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// The base class runs first, then the current handler gets the same permission result.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (null != curHandler) {
			curHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Shows the rational message for requestCode; the positive button hands off to
	 * PermissionUtil.showRationalDialog.
	 */
	public static void showRationalDialog(final Activity activity, final int requestCode) {
		NotificationDialog nd = new NotificationDialog(activity);
		nd.prepare(PermissionUtil.getRationalMessage(activity, requestCode));
		nd.show();
		nd.findViewById(R.id.i_btn_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PermissionUtil.showRationalDialog(activity);
			}
		});
	}
	/**
	 * Shows the rationale message for requestCode; the negative button dismisses the dialog and
	 * requests perm again with the same request code.
	 */
	public static void showRationaleDialog(final Activity activity, final int requestCode,
										   final String perm) {
		final NotificationDialog nd = new NotificationDialog(activity);
		nd.prepare(PermissionUtil.getRationaleMessage(activity, requestCode));
		nd.show();
		nd.findViewById(R.id.i_btn_negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				nd.dismiss();
				PermissionUtil.checkAndRequestPermmision(activity,
						requestCode, perm);
			}
		});
	}

	/**
	 * Shows or hides the current handler's view; any exception, including a NullPointerException
	 * while there is no handler, is printed and ignored.
	 */
	public void onAndroidViewVisible(boolean isVisible){
		try {
			if (isVisible)
				curHandler.getView().setVisibility(View.VISIBLE);
			else
				curHandler.getView().setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    // Admob
    @Override
    public void onRewardedVideoAdLoaded() {
        // Marks the ad ready in the director and tells the native side: pocket TV info from the
        // auth startup data (false when it or its pocketTvSet is missing), reward-ready true, then
        // the shop rental flag as isTrial under the same pocket TV setting id.
        DebugManager.printLog(TAG, "Admob :: onRewardedVideoAdLoaded()");
		PocketColonyDirector.getInstance().setAdReady(true);
		if( null != PocketColonyDirector.getInstance().getStartUpAuth() &&
				null != PocketColonyDirector.getInstance().getStartUpAuth().pocketTvSet ){
			String pocketTvSetData = "{\"data\":{\"pocketTvSet\":{\"isPocketTv\":" + PocketColonyDirector.getInstance().getStartUpAuth().pocketTvSet.isPocketTv + "}}}";
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_POCKET_TV_INFO.value(), pocketTvSetData);
		}else{
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_POCKET_TV_INFO.value(), "{\"data\":{\"pocketTvSet\":{\"isPocketTv\":false}}}");
		}
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_REWARD_AD_READY.value(), "{\"data\":{\"isRewardAdReady\":true}}");
		String isTrialData = "{\"data\":{\"isTrial\":" + PocketColonyDirector.getInstance().isShopRental + "}}";
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_POCKET_TV_INFO.value(), isTrialData);
    }
    @Override
    public void onRewardedVideoAdOpened() {
        // Logs only; the flow continues in the closed and reward callbacks.
        DebugManager.printLog(TAG, "Admob :: onRewardedVideoAdOpened()");
    }
    @Override
    public void onRewardedVideoStarted() {
        DebugManager.printLog(TAG, "Admob :: onRewardedVideoStarted()");

    }
    @Override
    public void onRewardedVideoAdClosed() {
		// Reports step C to the server when the ad closes.
		setAdDataToServer("C");
    }
    @Override
    public void onRewarded(RewardItem rewardItem) {
		// A reward reports step R and then step S; the S response is what tells the native side
		// the reward was earned.
		setAdDataToServer("R");
		setAdDataToServer("S");
    }
    @Override
    public void onRewardedVideoAdLeftApplication() {
        DebugManager.printLog(TAG, "Admob :: onRewardedVideoAdLeftApplication()");
    }
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

		// Marks the ad not ready, sends the isTrial flag, and reports step E, whose response marks
		// the reward ad ready again on the native side.
		PocketColonyDirector.getInstance().setAdReady(false);
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_REWARD_AD_READY.value(), "{\"data\":{\"pocketTvSet\":{\"isRewardAdReady\":false}}}");

		String isTrialData = "{\"data\":{\"isTrial\":" + PocketColonyDirector.getInstance().isShopRental + "}}";
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_POCKET_TV_INFO.value(), isTrialData);

		setAdDataToServer("E");
    }
    @Override
    public void onRewardedVideoCompleted() {
        // Logs only; the reward arrives through onRewarded.
        DebugManager.printLog(TAG, "Admob :: onRewardedVideoCompleted()");
    }

    /**
     * Ad type sent with every step: DR or HP, set by showAdVideo, or empty before the first show.
     * It keeps its last value across later steps.
     */
    private String AD_TYPE = "";
    /**
     * Shows nothing directly. When an ad is loaded, isRestRoom 0 sets DR and 1 sets HP (other
     * values keep the previous type), and step O is reported; the server response then shows the
     * video. When no ad is loaded, it only logs.
     */
    public void showAdVideo(int isRestRoom) {
        DebugManager.printLog(TAG, "Admob :: showAdVideo");
        if (mRewardedVideoAd.isLoaded())
        {
			if (isRestRoom == 0) {
				AD_TYPE = "DR";
			} else if (isRestRoom == 1) {
				AD_TYPE = "HP";
			}
			setAdDataToServer("O");
        }
        else
        {
            DebugManager.printLog(TAG, "Admob :: not isLoaded()");
        }
    }

    /**
     * Reports an ad step to the server with the director's show sequence. The targetId is the
     * director's target id for DR and the user's own mid for HP, and is omitted for any other
     * type. Every successful response updates pocket TV info on the native side before the
     * step-specific handling.
     */
    private void setAdDataToServer(final String ad_step){
        UserThread lpi = new UserThread("/rpc/ad/show");

		lpi.addParam("showSeq", PocketColonyDirector.getInstance().getAdShowSeq() );
		lpi.addParam("adStep", ad_step );
		lpi.addParam("elbezaYn", "N" );
		lpi.addParam("adType", AD_TYPE);
		if(AD_TYPE.equalsIgnoreCase("DR")) {
			lpi.addParam("targetId", PocketColonyDirector.getInstance().getTargetId() );
		} else if(AD_TYPE.equalsIgnoreCase("HP")) {
			lpi.addParam("targetId", PocketColonyDirector.getInstance().getMyMid() );
		}
        lpi.addParam("adProfile", "");

		lpi.setCompleteListener(new PocketColonyListener(this, false) {

            @Override
            protected void onComplete(final JsonResultModel result, Object tag) {
                if (result.success == true) {
                    final AdInfoM adInfoM = (AdInfoM) result.getResultData();
					final StomachVo stomach = result.getStomach();

					// Builds the pocket TV payload from the response's stomach values and the auth
					// startup pocketTvSet.
					String infoData = "{\"data\":{\"isPocketTvShow\":"+stomach.getIsPocketTvShow()
							+ ", \"isElbezaAd\":"+stomach.getIsElbezaAd()
							+ ", \"pocketTvAdType\":\""+stomach.getPocketTvAdType()
							+ "\", \"pocketTvSet\":{\"isPocketTv\":" + PocketColonyDirector.getInstance().getStartUpAuth().pocketTvSet.isPocketTv + "}}}";
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_POCKET_TV_INFO.value(), infoData);

					if (adInfoM != null) {
                        // For O the new show sequence is stored first, so the later steps send it,
                        // and the video is shown on the UI thread unless the activity is
                        // finishing.
                        if(ad_step.equalsIgnoreCase("O")){
							PocketColonyDirector.getInstance().setAdShowSeq(adInfoM.showSeq);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if( !isFinishing() ) mRewardedVideoAd.show();
                                }
                            });

                        }else if(ad_step.equalsIgnoreCase("S")){
                            // For S the native side gets pocketTvYn Y and reward-ready false.
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_AD_RESULT_DATA.value(), "{\"pocketTvYn\":\"Y\"}");
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_REWARD_AD_READY.value(), "{\"data\":{\"pocketTvSet\":{\"isRewardAdReady\":false}}}");
                        }else if(ad_step.equalsIgnoreCase("E")){
                            // For E the native side gets pocketTvYn N and reward-ready true; the C
                            // and R steps change nothing on the native side beyond the pocket TV
                            // info.
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_AD_RESULT_DATA.value(), "{\"pocketTvYn\":\"N\"}");
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_REWARD_AD_READY.value(), "{\"data\":{\"pocketTvSet\":{\"isRewardAdReady\":true}}}");
                        }

					}
                } else {
					// A failed report shows an error dialog of handler type 37688 unless the
					// activity is finishing.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (! isFinishing() ) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",
										ErrorMessageUtil.makeErrorMessage(result),
										1, 37688));
							}
						}
					});
                }
            }
        });
		lpi.start();
    }

}
