/*
 * Drives the planet screen of the avatar activity. It inflates the layout once, pushes planet,
 * avatar, stomach, level and menu data from the PocketColonyDirector singleton into the native
 * layer through JNIInterface.set, and reacts to the action ids that the native layer sends back
 * through onRequestUiAction. Setup is split in two: initScreen prepares director state and timers,
 * and initScreenAfterLayerReady, guarded by isInited, runs once the native transition has
 * finished. Watering, harvesting, tree refresh, review and rental-finish requests run on
 * PlanetThread workers, and their listeners hop back to the UI thread before touching views or
 * native state. A one-second Timer recomputes the regenerating stomach while the screen is
 * resumed, and flags such as isQuestPopupOpen and isGachaEventOpen decide what back presses and
 * menu calls do.
 */
package kr.elbeza.minime.activity.avatar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.igaworks.gson.Gson;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.SpecialActionM;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.DonaShopActivity;
import kr.elbeza.minime.activity.PostFBScreenshotActivity;
import kr.elbeza.minime.activity.PostFBScreenshotOldAPIActivity;
import kr.elbeza.minime.activity.TicketShopActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.CautionDialog;
import kr.elbeza.minime.activity.dialog.HarvestCountDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.dialog.NotificationVariableDialog;
import kr.elbeza.minime.activity.fam.event.CommonMessageEvent;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.service.common.BadgeM;
import kr.elbeza.minime.service.common.CommonItemM;
import kr.elbeza.minime.service.common.CommonMessageM;
import kr.elbeza.minime.service.common.StomachVo;
import kr.elbeza.minime.service.common.UserLevelVo;
import kr.elbeza.minime.service.planet.PlanetM;
import kr.elbeza.minime.service.planet.PlanetThread;
import kr.elbeza.minime.service.present.PresentM;
import kr.elbeza.minime.service.startup.DonaPremiumM;
import kr.elbeza.minime.service.startup.MenuSetting;
import kr.elbeza.minime.service.startup.VersionInfoM;
import kr.elbeza.minime.utility.BadgeUtil;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.FlurryManager;
import kr.elbeza.minime.utility.ImageUtil;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.Util;
import kr.elbeza.minime.view.BubbleProgressBarMain;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanetUIHandler extends AbstractBaseUIHandler {
	
	/**
	 * Popup index that handlePopupButtons consumes without doing anything else.
	 */
	public static final int REFRESH_HELP_LIST = 215;
	/**
	 * Request code for the screenshot-posting activity started from onByteBufferFromJNI.
	 * onActivityResult hides the loading indicator when that activity returns, whatever its result
	 * code.
	 */
	public static final int REQUEST_FB_CAMERA = 216;
	/**
	 * Popup index whose positive button opens the account settings list with the
	 * SETTING_FB_ACCOUNT id.
	 */
	public static final int GO_TO_REGISTRATION_PAGE = 789;	
	/**
	 * Profile text size as a fraction of screen width, in pixels. A screen 1080 px wide gives
	 * (int)(1080 × 0.039) = 42 px.
	 */
	public static final double FONT_RATE = 0.039;

	/**
	 * Both schemes are matched as plain substrings by gotoSpecialEvent, not parsed as URI schemes.
	 * The web test runs first, so a link that contains both goes to the browser dialog.
	 */
	private static String EVENT_SCHEME = "event";
	private static String WEB_SCHEME = "http";
	
	/**
	 * Static, so the value outlives this handler instance. While it is true, onBackPressed
	 * swallows the back key. It is set when the rental period has ended and cleared on a normal
	 * load.
	 */
	private static boolean isMagicRoomOpen = false;		

	/**
	 * Each of these flags absorbs one onDismissDialog call. A dismissal clears the first set flag
	 * in the order review, VIP survey, popup, and only the popup case rechecks common messages.
	 */
	boolean isReview;
	boolean isVipSurvey;
	
	private TextView tvBannerLoginPremium;
	private ImageView ivBannerLoginPremium;
	/**
	 * Per-second stomach timer. initScreen creates it only while stomach is below max, and
	 * onResume recreates it whenever the data is present. It is cancelled in onPause and
	 * finalizeScreen, and by the task itself when stomach fills while timerflg is set.
	 */
	private Timer mTimer;
	
	/**
	 * Harvest count written by ON_PLANET_PRESENT_START and read later by ON_CROP_ADAPT_COMPLETE to
	 * size the gift list, so those two actions must arrive in that order.
	 */
	private int cnt;
	/**
	 * Level and experience from the previous initScreen or updateUserPointUI call. The next call
	 * diffs against them to size the experience animation. A level of 0 means there is no earlier
	 * reading, so no animation plays.
	 */
	private int newLevel;
	private int newExp;
	private int newExpMax;
	/**
	 * Harvest reward held by onSuccessGetTreeFood until ON_PLANET_HARVEST_COMPLETE shows it and
	 * resets it to 0.
	 */
	private int rewarddona;

	private static String TAG = "PlanetUIHandler"; 		

	private float SC_FACTOR = 0.0f;
	private int now_stomach;
	/**
	 * Last stomach value sent to the native layer; updateNowStomach sends again only when the
	 * value changes. initScreen resets it to 0, so a fresh screen sends any nonzero value.
	 */
	private int previous_stomach = 0;
	/**
	 * True while stomach is regenerating. The timer task uses it to stop the timer once, when
	 * stomach first reaches max; onResume does not set it.
	 */
	private boolean timerflg = false;
	private MyTimerTask timerTask = null;
	private OnResumeTimerTask onResumeTimerTask = null;
	private Timer onResumeTimer;

	/**
	 * Guards initScreenAfterLayerReady so it runs once per handler, whether triggered from
	 * initScreen or from ON_ENTER_TRANSITION_DID_FINISH. A popped scene sets it early, so the
	 * native setup is skipped entirely.
	 */
	private boolean isInited = false;
	/**
	 * Donut cost from the last ON_ACTION_WITH_DONUT, kept until the player answers the water or
	 * harvest dialog (popup 13 or 12).
	 */
	private int dialogWaterHarvestDona = 0;
	
	private BubbleProgressBarMain i_oth_level = null;
	private UserLevelVo userLevel = null;
		
	private boolean isSpotlightOpen 	= false;
	private boolean isQuestPopupOpen 	= false;
	private boolean isTipPopupOpen 		= false;
	private boolean isGachaEventOpen 	= false;
	private boolean isWebViewEvent 		= false;
	/**
	 * Time of the last handled or swallowed button press, used by the one-second debounce in
	 * handleButtons.
	 */
	private long lastClickTime 			= 0;

	private AnimationSet riseAndDisappear = null;
	
	/**
	 * Inflates the layout on the first call only and, at that same moment, hands the server URLs
	 * from the startup version info to the native layer; later calls return the cached view. The
	 * RPC URL fills both of the first two URL slots.
	 */
	@Override
	public View getView() {
		if(mMyScreen == null) {
			mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_main, null);
			
			VersionInfoM versioninfo = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo;
			JNIInterface.setNativeUrlSettings(
					versioninfo.rpcUrl,
					versioninfo.rpcUrl,
					versioninfo.rpcSslUrl,
					versioninfo.imageUrl,
					versioninfo.uploadUrl,
					versioninfo.resourceUrl);
		}

		return mMyScreen;
	}

	/**
	 * Prepares director state, sound, timers and flags for the planet scene, and hands off to
	 * initScreenAfterLayerReady when the native layer is already ready.
	 */
	@Override
	public void initScreen(Bundle savedInstance) {
		// When the maintenance preference is present and true, nothing is set up: no listener, no
		// timers and no native data.
		if(ResourcesUtil.isContainPreference("pk_now_maintenance")) {
			if(ResourcesUtil.loadBoolPreference("pk_now_maintenance")) {
				return;
			}
		}

		// The native action listener is registered before the data check, so it is in place on
		// both the restart branch and the normal branch.
		registerLayerActionListener();
		
		previous_stomach = 0;
		updateBadgeInfo();
		
		final PocketColonyDirector pcDirector = PocketColonyDirector.getInstance();
		// If any of these four pieces of director state is missing, the app goes through doRestart
		// instead of building the screen, because the steps below dereference all of them.
		if(	pcDirector.getUserLevel()          == null ||
			pcDirector.getStomach()            == null ||
			pcDirector.getStartUpNoAuth()      == null ||
			pcDirector.getRoomUserProfile()	   == null) {
			
			doRestart();
		} else {
			
			PocketColonyDirector.getInstance().setIsRoom(false);
			pcDirector.setIsMoving(false);
			final boolean bIsMyRoom = pcDirector.isMyRoom();
			
			// On a fresh entry, the watering and harvest permissions and the avatar mids are
			// copied from the loaded planet info. When returning by a scene pop they are kept as
			// they were, and isInited is set so the native setup in initScreenAfterLayerReady is
			// not repeated.
			if (!pcDirector.isPopScene()) {
				pcDirector.setCanWatering(pcDirector.getPlanetInfo().targetPlanetInfo.canwater);
				pcDirector.setCanHarvest(pcDirector.getPlanetInfo().targetPlanetInfo.canharvest);
				
				// The planet set list is copied from the image info into the planet info. Any
				// exception here, such as from an absent object, is only logged, so setup
				// continues.
				try {
					pcDirector.getPlanetInfo().targetPlanetInfo.planetsetlist = pcDirector.getPlanetInfo().targetPlanetImage.planetsetlist;
					pcDirector.getPlanetInfo().targetPlanetInfo.isMyColony = bIsMyRoom;
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				// targetAvatar always gets the planet owner's mid: the room mid for another
				// player's planet, or the player's own mid at home. myAvatar is filled only when
				// visiting.
				if (!bIsMyRoom) {
					pcDirector.getPlanetInfo().targetAvatar.mid = PocketColonyDirector.getInstance().getRoomMid();
				}
				
				if(bIsMyRoom) {
					pcDirector.getPlanetInfo().targetAvatar.mid = PocketColonyDirector.getInstance().getMyMid();
				} else {
					pcDirector.getPlanetInfo().myAvatar.mid = PocketColonyDirector.getInstance().getMyMid();
				}
			}
			else {
				isInited = true;
			}
			// Cleared after use, so the next entry is treated as fresh unless a pop sets the flag
			// again.
			pcDirector.setIsPopScene(false);
					
			pcDirector.setPlaceType(PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET);
			
			StomachVo stomach = pcDirector.getStomach();
			userLevel = pcDirector.getUserLevel();
			
			// Stomach drives both the donut animator seed and the regeneration timer. The timer
			// starts only if stomach is below max and no timer exists yet; it ticks immediately
			// and then every 1000 ms.
			if(stomach != null) {
				JNIInterface.initDonutAniManager(pcDirector.getTotalDona());
				
				fillDonaInfo();
				updateNowStomach(stomach);
				if(now_stomach < stomach.getStomachMax()) {
					timerflg = true;
					if(mTimer == null) {
						mTimer = new Timer(true);
						timerTask = new MyTimerTask();
						mTimer.schedule(timerTask, 0, 1000);
					}					
				} else {
					timerflg = false;
				}			
				
				setFullPowerAlarm();
			}
			
			// Experience delta since the previous reading. On a level-up it is the rest of the old
			// level plus the new exp: level 4 at 80/100 becoming level 5 at 30 gives 100 - 80 + 30
			// = 50. Otherwise it is newExp - preExp.
			int preLevel = newLevel;
			int preExp = newExp;
			int preExpMax = newExpMax;
			newLevel = userLevel.getUserColonianLevel();
			newExp = userLevel.getUserLevelExp();
			newExpMax = userLevel.getCurrentLevelMaxExp();
			int gapExp = 0;
			if (preLevel > 0 && newLevel > preLevel)
			{
				gapExp = preExpMax - preExp + newExp;
			}else {
				gapExp = newExp - preExp;
			}
			
			// A preExp of 0 marks the first reading in this handler, so the native experience
			// animator is seeded with the current level state before any animation.
			if (preExp == 0) {
				UserLevelVo userVo = PocketColonyDirector.getInstance().getUserLevel();
				JNIInterface.initExpAniManager(userVo.getUserColonianLevel(), userVo.getUserLevelExp(), userVo.getCurrentLevelMaxExp(), userVo.getMaxLevelMaster());
			}
			
			// The animation plays only when a prior level is on record, the level has not dropped
			// and the gap is positive.
			if (preLevel > 0 && newLevel >= preLevel && gapExp > 0)
				showExpAnimationManager(gapExp);
			
			//Bgm Change
			if (bIsMyRoom) {
				SoundEffectManager.getInstance().playBgm(PC_ItemFolderPolicy.assetPlanetSoundUri("my_planet"));
				pcDirector.mineTodayVisitorCount = pcDirector.getPlanetInfo().todayVisitorCount;
			}else {
				SoundEffectManager.getInstance().playBgm(PC_ItemFolderPolicy.assetPlanetSoundUri("other_planet"));
			}
			
			checkDonaPremium();
			
			if(bIsMyRoom)
				pcDirector.setUserType(PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.usertype);		
			

			// The gacha ticket flag is recomputed on every entry. It stays false unless the badge
			// shop info has an S_GTICKET entry with useyn Y and at least one planet event has the
			// GACHA_TICKET_EVENT id.
			PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
			BadgeM badge = PocketColonyDirector.getInstance().getPlanetInfo().badge;
			ArrayList<PlanetM.EventInfos> eventinfos = PocketColonyDirector.getInstance().getPlanetInfo().eventinfos;
			for (BadgeM.VersionList entry : badge.shopinfo) {
				if (entry != null && entry.version_id.equals("S_GTICKET") && entry.useyn.equals("Y")) {
					if (eventinfos != null && eventinfos.size() > 0 ) {
						for(int i=0 ; i<eventinfos.size(); i ++) {
							if(eventinfos.get(i).eventid.equals("GACHA_TICKET_EVENT")) {
								PocketColonyDirector.getInstance().getStartUpAuth().gticket = true;
							}
						}
					}
				}
			}

			// checkUserStatus decides whether the registration prompt is due.
			// showRegistrationPopup only stores a common message with code P_REGIST on the
			// director.
			if(checkUserStatus())
				showRegistrationPopup();
			
			JNIInterface.set(ALI_SET_ID.SET_SPOTLIGHT_SKIP.value(), "");

			// Through this path, common messages are checked only while the director's checked
			// flag is unset. Later checks come from ON_PLANET_READY, dialog dismissals and closing
			// events.
			if(!pcDirector.getCheckedCommonMessage()){
				pcDirector.setCheckedCommonMessage(true);
				checkCommonMessage();
			}

			// If the native transition finished before this call, the native setup runs now;
			// otherwise ON_ENTER_TRANSITION_DID_FINISH runs it.
			if(mActivity.isReadyLayer && !isInited)
				initScreenAfterLayerReady();

			MenuSetting menusetting = PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting;
			int clientVersionCode = CommonServiceLocator.getInstance().getAppInfo().clientVersionCode;
			// Hand-built JSON object holding the three menu settings and the client version code.
			// Values are concatenated as they are, so each must already print as a valid JSON
			// literal.
			JNIInterface.initPokeminiParameter("{\"buynow\":" + menusetting.buynow + ",\"skyfront\":" + menusetting.skyfront
					+ ",\"underwear\":" + menusetting.underwear + ",\"versionCode\":" + clientVersionCode + "}");
		}
	}
	
	/**
	 * Pushes the full planet state into the native layer. isInited is set first, so neither
	 * initScreen nor ON_ENTER_TRANSITION_DID_FINISH can run this a second time.
	 */
	private void initScreenAfterLayerReady() {
		
		isInited = true;
		
		final PocketColonyDirector pcDirector = PocketColonyDirector.getInstance();
		final boolean bIsMyRoom = pcDirector.isMyRoom();

		if (!pcDirector.isPopScene()) {
			// The authenticated startup request is skipped when the director's
			// m_IsSendedStartAuthInfo flag is set.
			if(!pcDirector.m_IsSendedStartAuthInfo) {
				pcDirector.SendStartUpAuth();
			}
			
			if(pcDirector.getPlanetInfo().targetPlanetInfo != null){
				pcDirector.setCanWatering(pcDirector.getPlanetInfo().targetPlanetInfo.canwater);
				pcDirector.setCanHarvest(pcDirector.getPlanetInfo().targetPlanetInfo.canharvest);
			}
			
			try {
                if (pcDirector != null && pcDirector.getPlanetInfo() != null && pcDirector.getPlanetInfo().targetPlanetInfo != null ) {
                    pcDirector.getPlanetInfo().targetPlanetInfo.planetsetlist = pcDirector.getPlanetInfo().targetPlanetImage.planetsetlist;
                    pcDirector.getPlanetInfo().targetPlanetInfo.isMyColony = bIsMyRoom;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
			
			if (!bIsMyRoom) {
				if( pcDirector != null && pcDirector.getPlanetInfo() != null && pcDirector.getPlanetInfo().targetAvatar != null)
					pcDirector.getPlanetInfo().targetAvatar.mid = PocketColonyDirector.getInstance().getRoomMid();
			}
			
			if(bIsMyRoom) {
                if( pcDirector != null && pcDirector.getPlanetInfo() != null && pcDirector.getPlanetInfo().targetAvatar != null)
                    pcDirector.getPlanetInfo().targetAvatar.mid = PocketColonyDirector.getInstance().getMyMid();
			} else {
				pcDirector.getPlanetInfo().myAvatar.mid = PocketColonyDirector.getInstance().getMyMid();
			}
			
			// Free-trial state is copied into the target planet info, so the planet info sent
			// below already carries freetrial and leftsec.
			if(pcDirector != null && pcDirector.getPlanetInfo() != null && pcDirector.getPlanetInfo().targetPlanetInfo != null) {
				pcDirector.getPlanetInfo().targetPlanetInfo.freetrial = PocketColonyDirector.getInstance()
						.getPlanetInfo().freetrialinfo.freetrial;
				pcDirector.getPlanetInfo().targetPlanetInfo.leftsec = PocketColonyDirector.getInstance()
						.getPlanetInfo().freetrialinfo.leftsec;
			}
		}
		pcDirector.setIsPopScene(false);
		
		// Planet info goes out together with the network socket and connect timeouts. It shares
		// one try with the start data, so a failure in the first call skips the second.
		try {
			JNIInterface.set(ALI_SET_ID.SET_PLANET_INFO.value(), 
					pcDirector.makeStringWithObjValue(PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo),
					PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
					PocketColonyDirector.getInstance().getNetworkTimeoutMS());
			JNIInterface.set(ALI_SET_ID.SET_START_DATA.value(), 
					JsonUtil.makeJson(PocketColonyDirector.getInstance().getPlanetInfo()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The main menu data is the plant result's payload serialised with Gson, and the menu data
		// is the whole planet info. Each sits in its own try, so one failing does not block the
		// other.
		try
		{
			Gson gsonObject= new Gson();

			String str= gsonObject.toJson( pcDirector.getPlantResult().getResultData() );

			JNIInterface.set(ALI_SET_ID.SET_MAIN_MENU.value(), str);
		}catch(Exception e)
		{
			e.printStackTrace();
		}

        try
        {
            Gson gsonObject= new Gson();
            String str= gsonObject.toJson( pcDirector.getPlanetInfo() );
            JNIInterface.set(ALI_SET_ID.SET_MENU_DATA.value(), str);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
		
		// The colonian data depends on whose planet this is. At home, the owner avatar is sent as
		// both my-colonian and colonian info. When visiting, the player's own avatar is sent that
		// way, and the other player's avatar goes out separately.
		if(!bIsMyRoom)
			JNIInterface.set(ALI_SET_ID.SET_OTHER_COLONIAN.value(), 
					pcDirector.makeStringWithObjValue(pcDirector.getPlanetInfo().targetAvatar));

        try {
            String styleGrade = "{\"data\":{\"styleGradeNo\":" + PocketColonyDirector.getInstance().getUserInfo().getStyleGradeNo() + "}}";
            JNIInterface.set(ALI_SET_ID.SET_STYLE_GRADE.value(), styleGrade);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

		if(bIsMyRoom)
		{
			JNIInterface.set(ALI_SET_ID.SET_MY_COLONIAN.value(),
					pcDirector.makeStringWithObjValue(pcDirector.getPlanetInfo().targetAvatar));
			JNIInterface.set(ALI_SET_ID.SET_COLONIAN_INFO.value(),
					pcDirector.makeStringWithObjValue(pcDirector.getPlanetInfo().targetAvatar));
		}
		else
		{
			JNIInterface.set(ALI_SET_ID.SET_MY_COLONIAN.value(),
					pcDirector.makeStringWithObjValue(pcDirector.getPlanetInfo().myAvatar));
			JNIInterface.set(ALI_SET_ID.SET_COLONIAN_INFO.value(),
					pcDirector.makeStringWithObjValue(pcDirector.getPlanetInfo().myAvatar));

			// After the player has watered another player's tree (setFriendWater(true) in
			// onSuccessGiveWater), the tree info is sent again so the native scene gets the
			// current tree.
			if (PocketColonyDirector.getInstance().getFriendWater())
			{
				JNIInterface.set(ALI_SET_ID.SET_PLANET_TREE_INFO.value(),
						pcDirector.makeStringWithObjValue(pcDirector.getPlanetInfo().targetPlanetInfo.treeinfo));
			}
		}
		
		// Server time, activity parameters, stomach cost, free-trial info and the whole no-auth
		// startup object follow. These calls are outside any try, so an exception here ends the
		// method.
		JNIInterface.set(ALI_SET_ID.SET_SERVER_TIME_INFO.value(),
				pcDirector.makeStringWithIntValue(pcDirector.getSystemTime()));
				
		JNIInterface.set(ALI_SET_ID.SET_ACTIVITYPARAMS_INFO.value(),
				pcDirector.makeStringWithObjValue(pcDirector.getStartUpNoAuth().activityparams.time_of_term));
		
		JNIInterface.set(ALI_SET_ID.SET_STOMACHCOST_INFO.value(),
				pcDirector.makeStringWithObjValue(pcDirector.getStartUpNoAuth().activityparams.stomach_cost));
		
		JNIInterface.set(ALI_SET_ID.SET_FREE_TRIAL_INFO.value(),
				pcDirector.makeStringWithObjValue(PocketColonyDirector.getInstance().getPlanetInfo().freetrialinfo));

		JNIInterface.set(ALI_SET_ID.SET_OPEN_LEVEL_INFO.value(),
				pcDirector.makeStringWithObjValue(PocketColonyDirector.getInstance().getStartUpNoAuth()));

		// A pending market target opens the colony inventory once and is reset to TARGET_NONE, so
		// it does not reopen on the next entry. The shop target opens it with both flags true, the
		// edit target with both false.
		if(PocketColonyDirector.getInstance().getMarkettTarget()
				== PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_PLANET_SHOP) {
			PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_NONE);
			JNIInterface.showInventory(JNIInterface.InventoryType.k_Colony, true, true);
		}

		if(PocketColonyDirector.getInstance().getMarkettTarget()
				== PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_PLANET_EDIT) {
			PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_NONE);
			JNIInterface.showInventory(JNIInterface.InventoryType.k_Colony, false, false);
		}
		
		updateUserPointUI();
		
		// A gotoEditPlanet value under the inventory key in the planet_data preferences opens the
		// colony inventory in edit mode. The key is then removed, so it acts only once.
		SharedPreferences sharedPref = getBaseContext().getSharedPreferences("planet_data", Context.MODE_PRIVATE);
		
		if(sharedPref.contains("inventory") && sharedPref.getString("inventory", "").equals("gotoEditPlanet")) {
			JNIInterface.showInventory(JNIInterface.InventoryType.k_Colony, false, false);
			
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.remove("inventory");
			editor.apply();
		}
	}
	
	/**
	 * Copies the planet's premium info into the director only when premiumno is 10, 20 or 30. Any
	 * other value, or no premium info, leaves the director's current value untouched.
	 */
	private void checkDonaPremium(){
		DonaPremiumM donapremium = PocketColonyDirector.getInstance().getPlanetInfo().donaPremium;
		if( donapremium != null &&
				( donapremium.premiumno == 10 || donapremium.premiumno == 20 || donapremium.premiumno == 30 ) ) {
			PocketColonyDirector.getInstance().setDonaPremium(donapremium);
		}
	}
	
	/**
	 * Only users whose stored id source is NR can be prompted. They are prompted on every entry
	 * until they choose to register later. After that, the prompt returns only once the interval
	 * below has passed on the server clock since pk_user_status_chktime, which the handler for
	 * popup 37727 refreshes.
	 */
	private boolean checkUserStatus(){
		if("NR".equals(ResourcesUtil.loadStringPreference("pk_id_source")))
		{
			if(!ResourcesUtil.loadBoolPreference("pk_regist_later"))
				return true;
			
			long now_date_time = PocketColonyDirector.getInstance().getSystemTime();
			long date_time_diff = now_date_time - ResourcesUtil.loadLongPreference("pk_user_status_chktime");
			if(date_time_diff > 172800L) // check 2 days ( 172,800 = 48 * 60 * 60 seconds )
				return true;
		}
		
		return false;
	}
	
	private void showRegistrationPopup(){		
		CommonMessageM msg = new CommonMessageM();					
		msg.code = "P_REGIST";
		PocketColonyDirector.getInstance().setCommonMessage(msg);
	}
	
	/**
	 * Returns quietly when the view is not found. The running fade animation is cleared before
	 * hiding, so the view does not keep animating while gone.
	 */
	private void hideProfileBox() {
		TextView i_txt_profile_comment = (TextView) findViewById(R.id.i_txt_profile_comment);
		if(i_txt_profile_comment == null)
			return;
		
		i_txt_profile_comment.clearAnimation();
		i_txt_profile_comment.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the room owner's profile text. An empty or absent profile falls back to one of two
	 * default strings, depending on whether the room is the player's own.
	 */
	private void showProfileBox()
	{
		final TextView i_txt_profile_comment = (TextView) mMyScreen.findViewById(R.id.i_txt_profile_comment);
		// 기기의 크기에 따라 폰트 크기 조정
		double screenWidth = PC_Variables.getDisplayMetrics(mActivity).screenWidth;
		// With a 720 px wide screen this gives (int)(720 × 0.039 × 1.0) = 28, which is applied as
		// raw pixels rather than scaled units.
		int font_size = (int) (screenWidth * FONT_RATE * 1.0);
		
		i_txt_profile_comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		
		String message = null;
		if(PocketColonyDirector.getInstance().getRoomUserProfile() != null) {
			message = PocketColonyDirector.getInstance().getRoomUserProfile().profile;
		}
		
		if(TextUtils.isEmpty(message)) {
			if(PocketColonyDirector.getInstance().isMyRoom()) {
				message = getString(R.string.m_default_profile_message);
			} else {
				message = getString(R.string.m_disp_default_profile_message);
			}
		}			
		
		i_txt_profile_comment.setText(message);
		
		// Cut the text after three lines and end it with an ellipsis
		i_txt_profile_comment.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						
						// The line count is only known after layout, so the check runs in a
						// one-shot global layout listener that removes itself. It keeps the text
						// up to one character before the end of the third line (line index 2) and
						// appends a newline and an ellipsis.
						if (i_txt_profile_comment.getLineCount() > 3) {
							int lineEndIndex = i_txt_profile_comment.getLayout().getLineEnd(2);
							String text = i_txt_profile_comment.getText().subSequence(0,
									lineEndIndex - 1) + "\n" + "…";
							i_txt_profile_comment.setText(text);
						}
						
						removeGlobalOnLayoutListener(
								i_txt_profile_comment.getViewTreeObserver(), this);
					}
				});
		
		i_txt_profile_comment.setVisibility(View.VISIBLE);

		//Fade effect
		AnimationSet animation = new AnimationSet( false);
		// The set plays two alpha animations on one timeline: fade in from 1000 ms to 2000 ms,
		// stay visible, then fade out from 6000 ms to 7000 ms. AnimationSet(false) lets each
		// animation keep its own interpolator.
		AlphaAnimation anim = new AlphaAnimation( 0.0f, 1.0f);

		anim.setDuration(1000);
		anim.setStartOffset(1000);

		animation.addAnimation(anim);

		// Fade out

		anim = new AlphaAnimation( 1.0f, 0.0f);

		anim.setDuration( 1000);
		anim.setStartOffset( 6000);

		anim.setAnimationListener( new Animation.AnimationListener() {

			@Override
			public void onAnimationStart( Animation animation) {

			}

			@Override
			public void onAnimationRepeat( Animation animation) {

			}

			@Override
			public void onAnimationEnd( Animation animation) {
				// After the fade-out the view is set to GONE rather than left transparent, so it
				// no longer takes layout space or covers the scene.
				i_txt_profile_comment.setVisibility( View.GONE);
			}

		});

		animation.addAnimation( anim);

		i_txt_profile_comment.startAnimation( animation);

	}
	
	/**
	 * When the animated donut amount equals countDonaPlusOne, both are reset to 0. The method
	 * returns early when alreadyShownBigDona is set.
	 */
	private void fillDonaInfo() {
		
		final PocketColonyDirector pcDirector = PocketColonyDirector.getInstance();
		
		if(pcDirector.getAmount().getAnidona() == countDonaPlusOne) {
			
			countDonaPlusOne = 0;
			pcDirector.getAmount().setAnidona(0);
		}
		
		if(alreadyShownBigDona)
			return;
		
		if(pcDirector.getAmount().getAnidona() != 0) {
			
			alreadyShownBigDona = false;
		}
	}
	
	/**
	 * Asks the input method manager to hide the soft keyboard for the focused view's window. With
	 * no focused view, a new View is made so there is still a view whose window token can be
	 * passed.
	 */
	public static void hide_keyboard(Activity activity) {
	    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    
	    View v = activity.getCurrentFocus();
	    if ( v == null) { 
	    	v = new View(activity);
	    }
	    
	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * Runs on each return to this screen. It re-registers for EventBus events and blocks UI input
	 * for one second. When level and stomach data are present, it re-reads premium, donut, badge
	 * and stomach data and restarts the stomach timer that onPause stopped.
	 */
	@Override
	public void onResume() {
		DebugManager.printLog("PlanetUiHandler :: onResume");
		// Registration happens before the maintenance return, so the unregister in onPause always
		// has a matching register.
		EventBus.getDefault().register(this);
		
		hide_keyboard(mActivity);
		
		if(ResourcesUtil.isContainPreference("pk_now_maintenance")) {
			if(ResourcesUtil.loadBoolPreference("pk_now_maintenance")) {
				return;
			}
		}

		// 먼저 모든 입력을 막음.
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
		
		// Input stays disabled until OnResumeTimerTask fires 1000 ms later. A re-enable timer that
		// is still pending is reused rather than stacked.
		if(onResumeTimer == null) {
			onResumeTimer = new Timer(true);
			onResumeTimerTask = new OnResumeTimerTask();
			
			// Timer 를 이용해서 enable 처리
			onResumeTimer.schedule(onResumeTimerTask, 1000);
		}
		
		mMyScreen.findViewById( R.id.i_txt_common_alert).setVisibility( View.GONE);

		final PocketColonyDirector pcDirector = PocketColonyDirector.getInstance();
		registerLayerActionListener();
		
		// Missing level or stomach data stops the stomach timer before restarting, so no tick runs
		// against absent data.
		if(	pcDirector.getUserLevel()          == null ||
			pcDirector.getStomach()            == null) {
			
			if(mTimer != null) {
				timerTask = null;
				mTimer.cancel();
				mTimer = null;
			}
			
			doRestart();
		} else {
			checkDonaPremium();
			fillDonaInfo();
			updateBadgeInfo();
			
			StomachVo stomach = pcDirector.getStomach();
			
			updateNowStomach(stomach);
			
			// The old timer is cancelled and replaced unconditionally. The task stops it on
			// reaching max only if timerflg is still true from initScreen.
			if (mTimer != null) {
				timerTask = null;
				mTimer.cancel();
				mTimer = null;
			}
			
			mTimer = new Timer(true);
			timerTask = new MyTimerTask();
			mTimer.schedule(timerTask, 0, 1000);
			
			checkRename();
			
			// Once the director reports that no banner is showing, the banner countdown is
			// cancelled and dropped.
			if(!pcDirector.getIsShowBanner() && countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}


			// Returning from a native gacha-event screen, as opposed to a web view event, keeps
			// the menus hidden.
			if (isGachaEventOpen && !isWebViewEvent)
				hideAllMenu();
			
			PocketColonyDirector.getInstance().setPresentBackInfo(null);
		}
	}
	
	/**
	 * Stops the stomach timer and unregisters from EventBus. The one-second re-enable timer is
	 * left running, so input is still enabled again after a quick pause.
	 */
	@Override
	public void onPause() {
		if (mTimer != null) {
			timerTask = null;
			mTimer.cancel();
			mTimer = null;
		}	
		
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Cancels both timers at teardown. Clearing the fields lets a later initScreen or onResume
	 * create fresh ones.
	 */
	@Override
	public void finalizeScreen() {

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		if(onResumeTimer != null) {
			onResumeTimerTask = null;
			onResumeTimer.cancel();
			onResumeTimer = null;
		}
	}

	// ==================================================================================
	// Layer -> UI Object Action Implementation
	// ==================================================================================

	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action_id, Object... args)
	{
		// Central dispatcher for actions sent from the native layer and for actions this class
		// sends to itself, such as loading, UI enable or disable and health notifications. Each
		// unlisted action falls through to the base handler.
		DebugManager.printLog(TAG , "PlanetUiHandler onRequestUiAction // Action ID == " + ColonyInterfaceDef.ALSL_ACTION_ID.fromInteger(action_id.value()));
      
		switch (action_id)
        {
        // Opening the gacha shop, the event view or the galaxy map first hides the profile bubble,
        // so it does not stay over the next scene.
        case ON_HIDE_PROFILE_MESSAGE:
        	hideProfileBox();
            break;

        case ON_OPEN_GACHA_SHOP:
        	hideProfileBox();       	
        	pushUserInterface(PC_Variables.ScreenId.SCENE_GENERAL_SHOP, null);        	
        	break;
        	
        case ON_OPEN_EVENT_VIEW:
        	hideProfileBox();        	
        	break;
        	
        case ON_OPEN_GALAXY_MAP:
        	hideProfileBox();
        	pushUserInterface(PC_Variables.ScreenId.GALAXY_MAP, null);
        	break;
        	
        // Expects args[0] as JSON with pocketTvAdType and targetId. Both are stored on the
        // director before the ad video starts; a missing key or bad JSON skips the video.
        case ON_SHOW_REWARD_AD:
        	if(!ObjectUtils.isEmpty(args) && !TextUtils.isEmpty((String) args[0])) {
        		String point = (String) args[0];
                try {
					JSONObject data_json = new JSONObject(point);
					
					PocketColonyDirector.getInstance().setPocketTvAdType(data_json.getString("pocketTvAdType"));
					PocketColonyDirector.getInstance().setTargetId(data_json.getInt("targetId"));
					
					((AvatarActivity) getActivity()).showAdVideo(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        	break;
        	 
        // Accepts two payload shapes. A non-null reset key matters only when true, and then
        // restores the roulette button icon from local assets. Otherwise the userInfo fields are
        // copied onto the director's user info, each defaulting to false, empty or 0 when null or
        // absent.
        case ON_UPDATE_POCKET_TV_INFO:
        	if(!ObjectUtils.isEmpty(args) && !TextUtils.isEmpty((String) args[0])) {
        		String point = (String) args[0];
                try {
                	 JSONObject data_json = new JSONObject(point);
                	 
                	 if(!data_json.isNull("reset")) {
                		 if(data_json.getBoolean("reset")) {
                			 iconImageManager.findFromLocalWithoutCache(
      							   mActivity, "kr/image2/main/menumain/icon_roulette@2x.png", (ImageView) mMyScreen.findViewById( R.id.i_btn_src_roulette));
                		 }
                	 } else {
                		 JSONObject userinfo_json = data_json.getJSONObject("userInfo");
                		 
                		 PocketColonyDirector.getInstance().getUserInfo().setIsElbezaAd(
                				 !userinfo_json.isNull("isElbezaAd") ? userinfo_json.getBoolean("isElbezaAd") : false);
                		 PocketColonyDirector.getInstance().getUserInfo().setIsPocketTvShow(
                				 !userinfo_json.isNull("isPocketTvShow") ? userinfo_json.getBoolean("isPocketTvShow") : false);
                		 PocketColonyDirector.getInstance().getUserInfo().setPocketTvAdType(
                				 !userinfo_json.isNull("pocketTvAdType") ? userinfo_json.getString("pocketTvAdType") : "");
	                     PocketColonyDirector.getInstance().getUserInfo().setShowCount(
	                    		 !userinfo_json.isNull("showCount") ? userinfo_json.getInt("showCount") : 0);
	                     PocketColonyDirector.getInstance().getUserInfo().setUnitCount(
	                    		 !userinfo_json.isNull("unitCount") ? userinfo_json.getInt("unitCount") : 0);
	                     
	                     // getJSONObject throws when resultData is absent. That exception is
	                     // caught below, after the user info fields above have already been
	                     // stored.
	                     data_json.getJSONObject("resultData");
                	 }
                } catch (Exception e) {
                	e.printStackTrace();
                }
        	}
        	
        	break;
        	
        case ON_OPEN_ROULETTE_INFO:
        	showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(getString(R.string.l_daily_roulette_title), getString(R.string.m_daily_roulette_contents)));
        	break;
        	
        case ON_OPEN_ROULETTE_OUT_INFO:
        	showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(getString(R.string.l_daily_roulette_title), getString(R.string.m_daily_roulette_out_contents)));
        	break;
			
        // When the planet is ready, the native menu is shown and pending common messages are
        // checked.
        case ON_PLANET_READY:
        	JNIInterface.set(ALI_SET_ID.SET_SHOW_MENU.value(), "");
        	
        	checkCommonMessage();
        	
            break;
            
        // These actions are consumed here, so they never reach the base handler.
        case ON_START_ROULETTE_TIMER:
        case ON_EVENT_COMPLETE:
        case ON_CHECK_QUEST_QUEUE:
        case ON_EXIT_GALAXY_MAP:
        	break;
            
        // Marks the native layer ready and runs the one-time native setup if initScreen has not
        // already done so. Only then is input re-enabled.
        case ON_ENTER_TRANSITION_DID_FINISH:
        	mActivity.isReadyLayer = true;
        	
        	if(!isInited)
        		initScreenAfterLayerReady();									

        	((AvatarActivity) getActivity()).enableUI(true);
        	break;
        
        // Enters the current owner's room, using the room mid and the nickname from the room
        // profile.
        case ENTER_DOOR:
        	loadToMoveToRoom(PocketColonyDirector.getInstance().getRoomMid(), PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
        	break;
        
        // Shows the profile bubble unless a spotlight, connect event or rental shop is active. It
        // then publishes load completion, hides the loading indicator and sends the donut balance
        // and VIP point JSON to the native layer.
        case ON_LOAD_COMPLETE:
        {
        	if (!isSpotlightOpen && !isConnectEventOpen && !isShopRental)
        		showProfileBox();
        	
        	if (!nowShowingPopup && !isConnectEventOpen && !isSpotlightOpen && !isGachaEventOpen) {
        		Bundle param = new Bundle();
        		if(param.getBoolean("MAIN_MENU_IS_SHOWN", false))
        			showAllMenu();
        	}
        	
        	// 로드가 됐다는 것에 대해 공지
        	PocketColonyDirector.getInstance().setOnLoadComplete(true);
        	
	    	showLoading(false, "");
    		int donutBalance = PocketColonyDirector.getInstance().getTotalDona();
    		String donaJson = "{\"data\":{\"donut\":" + donutBalance + "}}";
    		JNIInterface.set(ALI_SET_ID.SET_DONUT_BALANCE.value(), donaJson);
    		JNIInterface.initDonutAniManager(donutBalance);

            try {
                String vipPoint = "{\"data\":{\"vipPoint\":" + PocketColonyDirector.getInstance().getVipPoint()
                        + ", \"vipPointExtinctTime\":" + PocketColonyDirector.getInstance().getVipPointExtinctTime() + "}}";

                JNIInterface.set(ALI_SET_ID.SET_VIP_POINT.value(), vipPoint);
            } catch (Exception e) {
                e.printStackTrace();
            }
    		

    		// In rental mode, a leftsec of 0 means the trial is over: the rental-finish scene is
    		// pushed and isMagicRoomOpen blocks back. Any other value shows the free-trial dialog.
    		// Outside rental mode the flag is cleared.
    		if(isShopRental) {
    			if(PocketColonyDirector.getInstance().
    					getPlanetInfo().freetrialinfo.leftsec == 0) {
    				pushUserInterface(PC_Variables.ScreenId.SCENE_RENTAL_FINISH);
    				isMagicRoomOpen = true;
    			} else {
    				isMagicRoomOpen = false;
        			showFreeTrialDlg();
    			}
    		} else {
    			isMagicRoomOpen = false;
    		}
            
            break;
        }
        // args[0] is parsed into SpecialActionM. A forced action waters straight away at no donut
        // cost. Otherwise dispEmptyActionPoint gets the give-water type for a room or the
        // other-player give-water type, depending on the director's room flag.
        case ON_PLANET_WATER_START:
        {
        	final SpecialActionM specialActionM = (SpecialActionM) PocketColonyDirector.getInstance().getObjectFromDataJson((String)args[0], SpecialActionM.class);

        	if( specialActionM.isForce ) {
        		onSendGiveWater();
        	} else {
        		if(PocketColonyDirector.getInstance().getIsRoom()) {
        			dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_GIVE_WATER);
        		} else {
        			dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_GIVE_WATER_OTEHR);
        		}
        	}
            break;
        }
        // At home, passing the action point check opens the harvest count dialog, preset with the
        // intVal from args (0 if missing); its positive button later calls onSendGetTreeFood. On a
        // friend's planet, one fruit is harvested directly when canHarvest allows, and otherwise a
        // notification is shown. Non-friends get no response.
        case ON_PLANET_HARVEST_START:
        {
        	final PocketColonyDirector pcDirector = PocketColonyDirector.getInstance();
        	
        	if(	pcDirector.isMyRoom()) {
        		if(dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE)) {
        			// 하베스트 dialog이므로 팝업으로 처리.
        			Bundle bundle = new Bundle();
        			
                    // This local count shadows the cnt field, so the harvest dialog path never
                    // changes the count used by ON_CROP_ADAPT_COMPLETE.
                    int cnt = 0;
        			try {
						JSONObject data_json = pcDirector.getJSONObjectFromDataJson(String.valueOf(args[0]));
						cnt = data_json.getInt("intVal");
					} catch (JSONException e) {
						e.printStackTrace();
					}

                    bundle.putInt("ba_harvest_count", cnt);

        			bundle.putInt("userdata", AbstractCommonDialog.DID_HARVEST_COUNT);

        			showDialog(AbstractCommonDialog.DID_HARVEST_COUNT, bundle);
        		}
        	} else {
        		if(PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn.equals("Y")) {
        			if(pcDirector.getCanHarvest()) {
        				if(dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE_OTHER)) {
        					onSendGetTreeFood(1);
        				}        				
        			} else {
        				showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString( R.string.m_pop_quest_cond_name), 
                                getString( R.string.m_planet_harvest_day_count_01)));
        			}
        		}
        	}
        	
        	break;
		}
        // The payload carries alert, isWater, isHarvest and donut. alert is read in its own try,
        // so a missing key means false without losing the rest. The donut cost is saved in
        // dialogWaterHarvestDona for the handlers of popups 12 and 13.
        case ON_ACTION_WITH_DONUT:
        {
        	String donaJson = (String)args[0];
        	PocketColonyDirector pcDirector = PocketColonyDirector.getInstance();

        	JSONObject data_json = pcDirector.getJSONObjectFromDataJson(donaJson);
        	boolean isAlert = false;
        	try {
        		isAlert = data_json.getBoolean("alert");
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	try {
        		boolean isWater =	data_json.getBoolean("isWater");
        		boolean isHarvest =	data_json.getBoolean("isHarvest");
        		int donut = data_json.getInt("donut");
        		dialogWaterHarvestDona = donut;
        		if(isWater) {
        			// With alert set, the player confirms through a two-button dialog whose
        			// userdata 13 routes the answer to handlePopupButtons; backbuttonIndex 1
        			// points at the second, later entry of the button arrays. Without alert, the
        			// paid watering request goes out at once.
        			if(isAlert) {
        				Bundle bundle = NotificationVariableDialog.makeBundle(getString(R.string.dona_water_dialog_notice), getString(R.string.dona_water_dialog_content));
        				String[] buttonNames = new String[] {getString(R.string.dona_water_dialog_har), getString(R.string.dona_water_dialog_har_later)};
        				String[] buttonTags = new String[] {"water", "water_later"};
        				bundle.putStringArray("buttonNames", buttonNames);
        				bundle.putStringArray("buttonTags", buttonTags);
        				bundle.putInt("userdata", 13);
        				bundle.putInt("backbuttonIndex", 1);
        				showDialog(AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, bundle);
        				
        			} else {
        				onSendGiveWaterDona(donut);
        			}
        		} else if(isHarvest) {
        			if(pcDirector.isMyRoom())
	            	{
	            		if(dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE)) {
	            			// 하베스트 dialog이므로 팝업으로 처리.
	            			Bundle bundle = new Bundle();
                            int cnt = 0;
                            try {
                                JSONObject count_json = pcDirector.getJSONObjectFromDataJson(String.valueOf(args[0]));
                                cnt = count_json.getInt("intVal");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            bundle.putInt("ba_harvest_count", cnt);

	            			bundle.putInt("userdata", AbstractCommonDialog.DID_HARVEST_COUNT);	        			
	            	        	
	            			showDialog(AbstractCommonDialog.DID_HARVEST_COUNT, bundle);
	            		}
	            	} else {
	            		// On another player's planet, a friend with a zero cost harvests directly.
	            		// A nonzero cost, or a planet whose owner is not a friend, shows the
	            		// confirmation dialog (userdata 12) with a message chosen by friend
	            		// status.
	            		if(PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn.equals("Y") && donut == 0) {
	            			onSendGetTreeFoodDona(donut);
	            		} else {
	            			String message = PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn.equals("Y") ? 
	                				getString(R.string.harvest_dialog_content_be_friend) : getString(R.string.harvest_dialog_content_no_friend);

	            			Bundle bundle = NotificationVariableDialog.makeBundle(getString(R.string.harvest_dialog_notice),message);

	            			String[] buttonNames = new String[] 
	            					{getString(R.string.harvest_dialog_har), getString(R.string.harvest_dialog_har_later)};
	            			String[] buttonTags = new String[] {"harvest", "harvest_later"};
	            			
	            			bundle.putStringArray("buttonNames", buttonNames);
	            			bundle.putStringArray("buttonTags", buttonTags);
	            			bundle.putInt("userdata", 12);
	            			bundle.putInt("backbuttonIndex", 1);
	            			showDialog(AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, bundle);
	            		}
	            	}
        		}      		
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	break;
        }
        // Not-enough-donut notice. Its popup index 37761 makes the positive button open the donut
        // shop in handlePopupButtons.
        case ON_LACK_OF_DONUT:
        {
        	showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona),
					getString(R.string.m_not_enough_dona), 2, 37761));
        	break;
        }
        // Unlike the harvest action, this stores intVal in the cnt field for
        // ON_CROP_ADAPT_COMPLETE, then asks the native layer to start the present crop using the
        // current tree info. A failed action point check leaves cnt unchanged.
        case ON_PLANET_PRESENT_START:
        {
        	final PocketColonyDirector pcDirector = PocketColonyDirector.getInstance();
        	
        	if(	pcDirector.isMyRoom()) {
        		if(dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE)) {
        			
        			cnt = 0;
        			try {
						JSONObject data_json = pcDirector.getJSONObjectFromDataJson(String.valueOf(args[0]));
						cnt = data_json.getInt("intVal");
					} catch (JSONException e) {
						e.printStackTrace();
					}
        			
        			JNIInterface.set(ALI_SET_ID.SET_CROP_FOR_PRESENT_START.value(), 
        					PocketColonyDirector.getInstance().makeStringWithObjValue(
        							PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo));
        		}
        	} else {
        		if(dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_CROP_TREE_OTHER)) {
                    cnt = 0;
		        	try {
		        		JSONObject data_json = pcDirector.getJSONObjectFromDataJson(String.valueOf(args[0]));
		        		cnt = data_json.getInt("intVal");
		        	} catch (JSONException e) {
						e.printStackTrace();
					}
		        	JNIInterface.set(ALI_SET_ID.SET_CROP_FOR_PRESENT_START.value(), 
        					PocketColonyDirector.getInstance().makeStringWithObjValue(
        							PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo));
        		}
        	}
        	
        	break;
        }
        // Builds one zero-price gift entry per harvested fruit from the tree's food item fields: a
        // cnt of 3 yields three entries of count 1 with btype R. The list goes to the free gift
        // list screen under request code 37703, answered in onActivityResult. A cnt of 0 sends an
        // empty list.
        case ON_CROP_ADAPT_COMPLETE:
        {
    		ArrayList<CommonItemM> shoppinglist = new ArrayList<CommonItemM>();
    		PlanetM.TreeInfo treeinfo = PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo;
    		CommonItemM item = null;
    		
        	for(int i = 0; i < cnt; i++)
        	{
        		item = new CommonItemM();
        		
        		item.price = 0;
                item.itemname = treeinfo.fooditemname;
                item.itemno = treeinfo.fooditemno;
                item.itemtype = treeinfo.fooditemtype;
                item.count = 1;
                item.btype = "R";
                
                shoppinglist.add(item);
        	}

    		Intent comListIntent = new Intent(mActivity, CommonListActivity.class);
            comListIntent.putExtra("ba_shopping_list", shoppinglist);
            comListIntent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.PLANET_TREE_HARVEST);
            comListIntent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SEND_FREE_GIFT_LIST);
            comListIntent.putExtra("ba_tree_present", true);
            comListIntent.putExtra("ba_helper", true);
            
            startActivityForResult(comListIntent, 37703);        	
        	break;
        }
        // Health actions become a general notification with a title and a message, re-dispatched
        // through this method, where they reach the base handler.
        case ON_SLEEP_START: {
        	onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, 
        			getString(R.string.l_health_check), getString(R.string.m_health_alert_sleepy));        	
        	break;
        }
        case ON_SHOWER_START: {
        	onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, 
        			getString(R.string.l_health_check), getString(R.string.m_health_alert_bath));
        	break;
        }
        case ON_TOILET_START: {
        	onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, 
        			getString(R.string.l_health_check), getString(R.string.m_health_alert_toilet));
        	break;
        }
        // Re-dispatched as GENERAL_HUNGRY, which this switch leaves to the base class.
        case ON_HUNGRY_START: {
        	onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_HUNGRY);
        	break;
        }
        // Shows the harvest reward saved by onSuccessGetTreeFood, then clears it so it appears
        // only once.
        case ON_PLANET_HARVEST_COMPLETE:
        {
			if(rewarddona > 0) {
				showRewardDona(rewarddona);
				rewarddona = 0;
			}
        	break;
        }
        case ON_TOUCH_DOOR:
        {
        	FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "room", "planet", "", 
        			PocketColonyDirector.getInstance().getPlanetInfo().targetMid);
            break;
        }
        // Input is disabled here. Both give-water request callbacks send ENABLE_UI when their
        // response arrives.
        case ON_PLANET_ACK_WATER_START:
        {
        	FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "water", "planet", "",
        			PocketColonyDirector.getInstance().getPlanetInfo().targetMid);
        	onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
        	break;
        }
        // Clears isDonaBigSet and rolls the donut display up by one.
        case ON_ROLLUP_DONA_BYONE: {
			isDonaBigSet = false;
			showRewardDonaByOne(1);
	    	break;
	}
        case ON_ROLLUP_EXP_BYONE:	{
			showExp();
			break;
	}
        // Marks the experience drop as finished and clears nowShowingPopup, so checkCommonMessage
        // can show the next pending message.
        case ON_COMPLETE_DROP_EXP: {
        	alreadyOnCompleteDropExp = true;
			nowShowingPopup = false;
			checkCommonMessage();
			break;
	}
        case ON_SHOW_WIZARD_FASHION:
        	pushUserInterface(PC_Variables.ScreenId.FASHION_SHOP);
        	break;
        // Closing a galaxy popup clears both popup flags and restores the full menu through
        // closeGalaxyMenu.
        case ON_GALAXY_POPUP_CLOSE: {
        	isQuestPopupOpen = false;
        	isTipPopupOpen = false;
			closeGalaxyMenu();
			break;
	}
        case ON_SHOW_GALAXY_MENU:  showGalaxyMenu();
	    	break;
        // Ignored in rental mode. Otherwise the spotlight flag suppresses the profile bubble and
        // the menus until ON_SPOTLIGHT_SCENE_CLOSE, and the base class also receives the action.
        case ON_SPOTLIGHT_SCENE_START:
        {
        	if(!isShopRental) {
	        	isSpotlightOpen = true;
	        	hideAllMenu();
	        	super.onRequestUiAction(action_id, args);
        	}
        	break;
        }
        // The type of the closing spotlight decides the next step. Type 11 opens the galaxy map
        // and the base class is not told. Any other type, or none, restores the menu (unless a
        // connect event is open) and forwards the action.
        case ON_SPOTLIGHT_SCENE_CLOSE:
        {
        	isSpotlightOpen = false;    
        	
        	String result = PocketColonyDirector.getInstance().getTargetKeyStringFromJson((String)args[0], "type");
        	
        	if(result != null && Integer.parseInt(result) == 11) {
        		gotoGalaxpMap();
        	} else {
        		if(!isConnectEventOpen) // 이벤트 중에는 노출 안함.
        			showAllMenu();
        		
        		super.onRequestUiAction(action_id, args);
        	}
        	break;
        }
        // A master value of 1 reseeds the native experience animator from the director's level
        // data. Otherwise level, exp and expMax are forwarded as menu experience JSON; a missing
        // key leaves that value and any read after it at 0.
        case ON_ROLLUP_EXP_BYSET: {
	    	String result = (String)args[0];
	    	PocketColonyDirector pcDirector = PocketColonyDirector.getInstance();
	    	JSONObject data_json = pcDirector.getJSONObjectFromDataJson(result);
	    	
	    	int level = 0;
	    	int exp = 0;
	    	int expMax = 0;
	    	int master = 0;
			try {
				master = data_json.getInt("master");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	if (master == 1)
	    	{
	    		updateExpWithMaster();
	    	}else {
		    	try {
					level = data_json.getInt("level");
					exp = data_json.getInt("exp");
					expMax = data_json.getInt("expMax");
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	String expJson = "{\"data\":{\"level\":" + level + ", \"expMax\":" + expMax + ", \"exp\":" + exp + "}}";
		    	JNIInterface.set(ALI_SET_ID.SET_MENU_EXP.value(), expJson);
	    	}
	    	
	    	break;
	    }
        // Clears alreadyShownBigDona so that fillDonaInfo gets past its early return.
        case ON_DONA_BALANCE_SET: {
        	alreadyShownBigDona = false;
        	fillDonaInfo();
        	break;
        }
        case SHOW_LOADING: {
        	showLoading(true, "");
        	break;
        }
        case HIDE_LOADING: {
        	showLoading(false, "");
        	break;
        }
        // Clears the hide-profile flag set by gotoFashionFever and asks for the menu again.
        case ON_CLOSE_COORDIEVENT:
        {
        	closeFashionFever();
        	onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_SHOW_MENU);
        	break;
        }
        // When the profile spotlight tip is due, it is shown instead of the profile. Otherwise an
        // optional From value is read from the JSON and the player's own profile dialog opens; the
        // second argument is true whenever this handler's screen id is not ROOM.
        case ON_SHOW_MY_PROFILE:
        {
        	if (ifShowProfileTip())
        		break;
        	String json = (String)args[0];
        	String from = "";
        	if (!json.isEmpty())
        	{	
        		PocketColonyDirector pcDirector = PocketColonyDirector.getInstance();
            	JSONObject data_json = pcDirector.getJSONObjectFromDataJson(json);
            	if (data_json != null && data_json.has("From"))
            		try {
						from = data_json.getString("From");
					} catch (JSONException e) {
						e.printStackTrace();
					}
        	}
        	
        	FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "avatar", "planet", "", 
        			PocketColonyDirector.getInstance().getPlanetInfo().targetMid);
        	
    		mActivity.fetchAndOpenProfileDialog(PocketColonyDirector.getInstance().getMyMid(), (mMyScreenId != PC_Variables.ScreenId.ROOM), true, from);
			
        	return;
        }
        // Ends the connect-event state that hides the profile bubble and the menus, then checks
        // for pending common messages.
        case ON_CLOSE_CONNECT_EVENT:
        {
        	isConnectEventOpen = false;
			checkCommonMessage();
        	return;
        }
        // After a room save, the player's own planet is fetched again with the second argument
        // true.
        case ON_ROOM_SAVED:
        {
			AvatarActivity avatarActivity = (AvatarActivity) getActivity();
			avatarActivity.fetchPlanet(PocketColonyDirector.getInstance().getMyMid(), true);
        	return;
        }
        // Reads gachano from args and opens the gacha shop with that number and the
        // planet_show_gacha origin tag.
        case ON_SHOW_GACHA: {
        	String json = (String) args[0];        	
        	int gachano = PocketColonyDirector.getInstance().getTargetKeyIntFromJson(json, "gachano");
        	
        	// 값이 없으면 기본 가챠 1007
        	if(gachano == 0)
        		gachano = 1007;
        	
        	Bundle param = new Bundle();
        	param.putInt("gachano", gachano);
        	param.putString("from", "planet_show_gacha");
        	pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP, param);
        	break;
		}
        case ON_POP_SCENE_COMPLETE: {
			new Bundle().getBoolean("MAIN_MENU_IS_SHOWN", false);

        	break;
		}
        default:
            super.onRequestUiAction(action_id, args);
            break;
		}
	}
	
	 @Override
	 public void onByteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI msgID, byte[] buffer, int bufferSize, int offset, int param1)
	 {
		// Handles the screenshot buffer from the native layer. A null buffer, or one whose length
		// differs from bufferSize, counts as a failure: loading is hidden, an error dialog is
		// shown on the UI thread, and the base class is not called. Otherwise the image is saved
		// locally and a posting activity opens under REQUEST_FB_CAMERA, chosen by whether the
		// APPID string resource equals 21005.
		if (msgID == JNIInterface.BYTE_BUFFER_FROM_JNI.BBFJ_FB_SCREENSHOT_COMPLETE)
		{
			if(buffer == null || buffer.length != bufferSize)
			{
				runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							showLoading(false, null);
							showDialog(AbstractCommonDialog.DID_NOTIFICATION,
									NotificationDialog.makeBundle(getString( R.string.l_modification_fail), getString( R.string.m_modification_fail)));
						}
					}
				);

				return;
			}

			ImageUtil.saveScreenshotToLocal(buffer, mActivity);

			Intent activityCaller;
			if(getString(R.string.APPID).equals("21005")) {
				activityCaller = new Intent(mActivity, PostFBScreenshotOldAPIActivity.class);
			} else {
				activityCaller = new Intent(mActivity, PostFBScreenshotActivity.class);
			}

			startActivityForResult(activityCaller, REQUEST_FB_CAMERA);
		}
		 
		super.onByteBufferFromJNI(msgID, buffer, bufferSize, offset, param1);
	 }
	
	/**
	 * Free watering: posts ownermid (the current room mid) and donacost 0 to the givewater RPC.
	 * The callback always re-enables input, then continues in onSuccessGiveWater after refreshing
	 * the event badge, or in onFailGiveWater. Loading is shown beforehand through the SHOW_LOADING
	 * action, which the base class handles.
	 */
	public void onSendGiveWater() {
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING,
				getString( R.string.l_planet_give_water));
		
		DebugManager.printLog(TAG , "SendGiveWater (PlanetThread) RPC is called // MODULE = /rpc/planet/v2/givewater");
		
		PlanetThread thread = new PlanetThread("/rpc/planet/v2/givewater");
		
		thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
		thread.addParam("donacost", 0);
		
		thread.setCompleteListener(
				new PocketColonyListener(mActivity, true) {					

					@Override
					protected void onComplete(final JsonResultModel result, final Object data) {
						
						runOnUiThread( new Runnable() {
							public void run() {
								onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
								if(result.isSuccess()) {
									//이벤트뱃지 정보 업데이트.
									PocketColonyDirector.getInstance().getUserInfo().setEventBadge(result.getUserInfo().getEventBadge());
									
									onSuccessGiveWater(data);
								}
								else
									onFailGiveWater(result);
							}
						});	
					}
				});			
		
		thread.start();	
	}
	
	/**
	 * Same request as onSendGiveWater, but with the donut cost the player accepted; the response
	 * handling is identical.
	 */
	public void onSendGiveWaterDona(int donaCost) {
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING,
				getString( R.string.l_planet_give_water));
		
		DebugManager.printLog(TAG , "SendGiveWaterDona ( PlanetThread ) RPC is called // MODULE = /rpc/planet/v2/givewater");
		
		PlanetThread thread = new PlanetThread("/rpc/planet/v2/givewater");
		
		thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
		thread.addParam("donacost", donaCost);
		
		thread.setCompleteListener(
				new PocketColonyListener(mActivity, true) {	
					@Override
					protected void onComplete(final JsonResultModel result, final Object data) {
						
						runOnUiThread( new Runnable() {
							public void run() {						
								onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
								
								if(result.isSuccess()) {
									//이벤트뱃지 정보 업데이트.
									PocketColonyDirector.getInstance().getUserInfo().setEventBadge(result.getUserInfo().getEventBadge());
									
									onSuccessGiveWater(data);
								}
								else
									onFailGiveWater(result);
							}
						});
					}
				});			
		
		thread.start();
	}
	
	/**
	 * Copies tree level, food and experience fields from a give-water response into the cached
	 * target planet. The watering and harvest permissions are copied into the tree, the planet and
	 * the director only when this is the player's own planet.
	 */
	private void updateTreeInfo(Object obj) {
    	
		PlanetM.GiveWater data = (PlanetM.GiveWater) obj;
		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.lv = data.data.lv;
    	PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.foodcnt 			= data.data.getfoodcnt;	 		    	
    	PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.fooditemname 	= data.data.getfooditemname;
    	PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.fooditemtype 	= data.data.getfooditemtype;
    	PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.fooditemno 		= data.data.getfooditemno;
    	PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.exp 				= data.data.exp;
        PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.expmaxlv 			= data.data.expmaxlv;
        PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.harvestdonacost 	= data.data.harvestdonacost;
        PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.wateringdonacost= data.data.wateringdonacost;
        if(PocketColonyDirector.getInstance().isMyRoom()){
        	PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.canwater     = data.canwater;
        	PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.canharvest   = data.canharvest;

        	PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.canwater 	= data.canwater;
        	PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.canharvest = data.canharvest;

        	PocketColonyDirector.getInstance().setCanWatering  (data.canwater);
        	PocketColonyDirector.getInstance().setCanHarvest   (data.canharvest);
        }        
	}
	
	/**
	 * Records whether the last watering was on another player's planet, which
	 * initScreenAfterLayerReady uses to resend tree info. It then passes the response to the
	 * native layer, updates the cached tree, shows donut and item rewards and sends the new donut
	 * balance.
	 */
	public void onSuccessGiveWater(Object obj) {
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
		
		if(!PocketColonyDirector.getInstance().isMyRoom()){
    		PocketColonyDirector.getInstance().setFriendWater(true);
    	}else{
    		PocketColonyDirector.getInstance().setFriendWater(false);
    	}
		
		String data = PocketColonyDirector.getInstance().makeStringWithObjNew(obj);

		JNIInterface.set(ALI_SET_ID.SET_WATER_COMPLETE.value(), data);
		
		PlanetM.GiveWater water = (PlanetM.GiveWater) obj;
		
		// 트리 정보를 로컬에 저장.
		updateTreeInfo(obj);
		
		if(water.rewarddona > 0){
			showRewardDona(water.rewarddona);
		}
		
		showRewardItems(water.data.rewardItems);
		
		int donutBalance = PocketColonyDirector.getInstance().getTotalDona();
		String donaJson = "{\"data\":{\"donut\":" + donutBalance + "}}";
		JNIInterface.set(ALI_SET_ID.SET_DONUT_BALANCE.value(), donaJson);

		// At tree level 5 on the player's own planet with a positive food limit, a notice with the
		// food name and the limit appears. Below 60 the number is used as it is; otherwise it is
		// split by 60. For example, 135 gives hour 2 and remainder 15 (hour-and-minute string),
		// while 120 gives hour 2 and remainder 0 (hour-only string).
		if(	water != null && water.data != null && water.data.lv == 5 && 
				water.data.getfoodlimit > 0 && PocketColonyDirector.getInstance().isMyRoom()) {

			String message = "";
			
			if(water.data.getfoodlimit < 60) {
				message = getString(R.string.m_planet_food_msg, water.data.getfooditemname, water.data.getfoodlimit);
			} else {
				int hour = water.data.getfoodlimit / 60;
				int min = water.data.getfoodlimit % 60;
				
				String msg_hour = "";
				if(min == 0) {
					msg_hour = getString(R.string.m_planet_food_msg_hour, hour);
				} else {
					msg_hour = getString(R.string.m_planet_food_msg_hourmin, hour, min);
				}
				
				message = getString(R.string.m_planet_food_msg, water.data.getfooditemname, msg_hour);
			}
			
			showDialog(AbstractCommonDialog.DID_NOTIFICATION,
					NotificationDialog.makeBundle(getString(R.string.l_harvest_fruit), message));
		}
	}
	
	/**
	 * Shows the server's error and tells the native layer that watering failed. For error code
	 * 8605 it also reloads tree info from the server.
	 */
	public void onFailGiveWater(JsonResultModel result) {
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
		showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
		
		JNIInterface.set(ALI_SET_ID.SET_WATER_FAILED.value(), "");
		
		if(result.ecode == 8605)
			getTreeInfo();
	}

	/**
	 * Free harvest. The requested count is sent only for the player's own planet; visitors always
	 * request 1. Loading is shown right after the thread starts, and each callback hides it before
	 * its success or failure handler runs.
	 */
	public void onSendGetTreeFood(int cnt) {
		
			DebugManager.printLog(TAG , " SendGetThreeFood (PlanetThread ) RPC is Called // MODULE = /rpc/planet/v2/gettreefood");
			
			PlanetThread thread = new PlanetThread("/rpc/planet/v2/gettreefood");
			thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
			
			if(PocketColonyDirector.getInstance().isMyRoom()) {
				thread.addParam("cnt", cnt);
			}else {
				thread.addParam("cnt",1);
			}	
			thread.addParam("donacost", 0);
			
			thread.setCompleteListener(new PocketColonyListener(mActivity, true)
	        {
				@Override
				protected void onComplete(final JsonResultModel result, final Object obj)
	            {
					if(result.success) {
						PlanetUIHandler.this.runOnUiThread( new Runnable() {
							@Override
							public void run() {
								showLoading(false, "");
								onSuccessGetTreeFood(obj);
							}
						});							
					} else {
						PlanetUIHandler.this.runOnUiThread( new Runnable() {
							@Override
							public void run() {
								showLoading(false, "");
								onFailGetTreeFood(result);
							}
						});							
					}
	            }
	        });

			thread.start();
			showLoading(true, getString(R.string.m_harvesting));
		}
	
	/**
	 * Paid harvest with the accepted donut cost. The count is fixed at 3 at home and 1 when
	 * visiting, regardless of any dialog choice.
	 */
	public void onSendGetTreeFoodDona(int donaCost) {

		DebugManager.printLog(TAG , " SendGetTreeFoodDona (PlanetThread ) RPC is Called // MODULE = /rpc/planet/v2/gettreefood");

		PlanetThread thread = new PlanetThread("/rpc/planet/v2/gettreefood");
		thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());

		if(PocketColonyDirector.getInstance().isMyRoom()) {
			thread.addParam("cnt", 3);
		}else{
			thread.addParam("cnt", 1);
		}
		thread.addParam("donacost", donaCost);

		thread.setCompleteListener(new PocketColonyListener(mActivity, true)
		{
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj)
			{
				if(result.success) {
					PlanetUIHandler.this.runOnUiThread( new Runnable() {
						@Override
						public void run() {
							showLoading(false, "");
							onSuccessGetTreeFood(obj);
						}
					});
				} else {
					PlanetUIHandler.this.runOnUiThread( new Runnable() {
						@Override
						public void run() {
							showLoading(false, "");
							onFailGetTreeFood(result);
						}
					});
				}
			}
		});

		thread.start();
		showLoading(true, getString(R.string.m_harvesting));
	}

	/**
	 * Forwards the harvest result to the native layer and updates the watering and harvest
	 * permissions on the director and the cached planet. It also copies tree level, watering cost,
	 * remaining food and item experience. A positive reward is only stored;
	 * ON_PLANET_HARVEST_COMPLETE shows it.
	 */
	public void onSuccessGetTreeFood(Object obj) {
		
		PlanetM.GetTreeFood data = (PlanetM.GetTreeFood) obj;
		String str_json = PocketColonyDirector.getInstance().makeStringWithObjNew(data);

    	JNIInterface.set(ALI_SET_ID.SET_HARVEST_COMPLETE.value(), str_json);
		
    	PocketColonyDirector.getInstance().setCanWatering(data.canwater);
    	PocketColonyDirector.getInstance().setCanHarvest(data.canharvest);
    	PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.canwater     = data.canwater;
    	PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.canharvest   = data.canharvest;
    	PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.lv 	= data.data.treelv;
    	PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.wateringdonacost = data.data.wateringdonacost;	
    	PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.foodcnt = data.data.leftfoodcnt;
    	PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.exp = data.data.itemexp;
    	if(data.rewarddona > 0) {
    		rewarddona = data.rewarddona;
    	}
    	
    	int donutBalance = PocketColonyDirector.getInstance().getTotalDona();
		String donaJson = "{\"data\":{\"donut\":" + donutBalance + "}}";
		JNIInterface.set(ALI_SET_ID.SET_DONUT_BALANCE.value(), donaJson);
	}
		
		/**
		 * Shows the server error. For error code 8605 it reloads tree info, as onFailGiveWater
		 * does.
		 */
		public void onFailGetTreeFood(JsonResultModel result) {
			
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
			
			
			if(result.ecode == 8605)
				getTreeInfo();
	}
	
	/**
	 * Fetches the owner's tree from the treeinfo RPC. On success, the planet-level watering and
	 * harvest permissions are copied into the tree object before it replaces the cached tree; the
	 * tree is then sent to the native layer and the scene is refreshed. On failure, a
	 * cannot-harvest notice is shown.
	 */
	public void getTreeInfo() {
			
			DebugManager.printLog(TAG , " GetTreeInfo ( PlanetThread ) RPC is Called // MODULE = /rpc/planet/v2/treeinfo");
		
			PlanetThread thread = new PlanetThread("/rpc/planet/v2/treeinfo");
			thread.addParam("ownermid", PocketColonyDirector.getInstance().getRoomMid());
			
			thread.setCompleteListener(new PocketColonyCompleteListener()
	        {		
	        	public void onCompleteAction(final JsonResultModel result)
	            {
	        		PlanetUIHandler.this.runOnUiThread( new Runnable()
	        		{
	        			public void run()
		                {        
				        	if(result.success){
				        		PlanetM.TargetPlanetInfo data = (PlanetM.TargetPlanetInfo) result.getResultData();
				        		data.treeinfo.canwater     = data.canwater;
				        		data.treeinfo.canharvest   = data.canharvest;

				        		PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo = data.treeinfo;

								JNIInterface.set(ALI_SET_ID.SET_PLANET_TREE_INFO.value(), 
		        						PocketColonyDirector.getInstance().makeStringWithObjValue(data.treeinfo));
								
								JNIInterface.set(ALI_SET_ID.SET_UPDATE_SCENE.value(), "");
				        	}
				        	else{
				        		showDialog(AbstractCommonDialog.DID_NOTIFICATION, 
										NotificationDialog.makeBundle("", getString(R.string.m_planet_cant_harvest)));
				            }
		                 }
		        	});
	            }
	        });			
			thread.start();
	}

	// ==================================================================================
	// UI Widget Input Handling
	// ==================================================================================
	
    public static boolean checkLoginFB() {
    	
    	// Returns false when the fb_id preference is missing or holds -1, and true for any other
    	// stored value.
    	if(!ResourcesUtil.isContainPreference("fb_id") || ResourcesUtil.loadStringPreference("fb_id").equals("-1"))
    		return false; 
    	
    	return true;
    }
	
	/**
	 * Dispatches menu button taps by view id after a sound effect. Each branch that matches
	 * returns true; unlisted ids fall through to the base class.
	 */
	@Override
	public boolean handleButtons(View button) {
		
		// A press within 1000 ms of the previous one is swallowed and still moves lastClickTime
		// forward. With presses at 0, 600 and 1200 ms, both later presses are swallowed, because
		// each gap is 600 ms.
		if(System.currentTimeMillis() - lastClickTime < 1000) {
        	lastClickTime = System.currentTimeMillis();
            return true;
        }
        lastClickTime = System.currentTimeMillis();
		
		SoundEffectManager.getInstance().playSoundEffects(0);
		// The shop and the player's own visitor list respect the server menu settings; when a
		// setting is off, showMenuAlert is shown instead.
		if (button.getId() == R.id.i_btn_shop) {
			if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop) {
				FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "shop", "planet", "", 
	        			PocketColonyDirector.getInstance().getPlanetInfo().targetMid);
				pushUserInterface(PC_Variables.ScreenId.SCENE_GENERAL_SHOP);
        	} else {
        		showMenuAlert();
        	}
		} else if (button.getId() == R.id.i_btn_energy_plus) {
			FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "hp", "planet", "", 
        			PocketColonyDirector.getInstance().getPlanetInfo().targetMid);
			openHungryPopup();
		} else if (button.getId() == R.id.i_btn_quest) {
			// The quest button hides the menus through showGalaxyMenu, opens the native quest
			// popup and marks it open, so a back press closes it.
			FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "quest", "planet", "", 
        			PocketColonyDirector.getInstance().getPlanetInfo().targetMid);

			showGalaxyMenu();
			JNIInterface.set(ALI_SET_ID.SET_SHOW_QUEST_POPUP.value(), "");
			isQuestPopupOpen = true;
        } else if (button.getId() == R.id.i_btn_contest) {
			
			Intent contestIntent = new Intent(mActivity, AvatarActivity.class);
			contestIntent.putExtra("ba_screen_id", PC_Variables.ScreenId.CONTEST_ENTRY_LIST);
			startActivity(contestIntent);

			
			// Estimated server time in milliseconds: the client clock minus the client time
			// recorded at binding, plus the server time at binding. With binding at client 1000 s
			// and server 1060 s, a client clock of 1010000 ms gives 1010000 - 1000000 + 1060000 =
			// 1070000 ms.
			long diff_time = System.currentTimeMillis() - (PocketColonyDirector.getInstance().
					getBindedClientTime() * 1000L) + (PocketColonyDirector.getInstance().getSystemTime() * 1000L);
			
			// The estimate selects the current contest phase from the stored start times, and the
			// matching button-pushed preference is reset to 0. Outside every window, nothing is
			// saved.
			if( ResourcesUtil.isContainPreference("pk_contest_entry_starttime") && 
					diff_time >= ResourcesUtil.loadLongPreference("pk_contest_entry_starttime") &&
					ResourcesUtil.isContainPreference("pk_contest_vote_starttime") &&
					diff_time < ResourcesUtil.loadLongPreference("pk_contest_vote_starttime") ) {
				ResourcesUtil.saveIntPreference("pk_contest_entry_btn_pushed", 0);				
			} else if( ResourcesUtil.isContainPreference("pk_contest_vote_starttime") && 
					diff_time >= ResourcesUtil.loadLongPreference("pk_contest_vote_starttime") &&
					ResourcesUtil.isContainPreference("pk_contest_ranking_starttime") &&
					diff_time < ResourcesUtil.loadLongPreference("pk_contest_ranking_starttime") ) {				
				ResourcesUtil.saveIntPreference("pk_contest_vote_btn_pushed", 0);				
			} else if( ResourcesUtil.isContainPreference("pk_contest_ranking_starttime") && 
					diff_time >= ResourcesUtil.loadLongPreference("pk_contest_ranking_starttime") &&
					ResourcesUtil.isContainPreference("pk_contest_ranking_starttime") &&
					diff_time < ResourcesUtil.loadLongPreference("pk_contest_endtime") ) {				
				ResourcesUtil.saveIntPreference("pk_contest_ranking_btn_pushed", 0);
			}
        } else if (button.getId() == R.id.i_btn_ticketshop) {
        	// Opens the ticket shop under request code 37741 and clears a set gticketFlag on the
        	// saved badge info.
        	Intent shopIntent = new Intent(mActivity, TicketShopActivity.class);
        	shopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(shopIntent, 37741);
			
			BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
			
			if(badge.gticketFlag) {
				badge.gticketFlag = false;
				BadgeUtil.getInstance().saveBadgeInfo(badge);
			}
		} else if (button.getId() == R.id.i_btn_visitlist) {
			if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.visitorlist) {
				FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "myvisitor", "planet", "", 
	        			PocketColonyDirector.getInstance().getPlanetInfo().targetMid);
	
				Intent comListIntent = new Intent(mActivity, CommonListActivity.class);
		        comListIntent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.VISITOR_LIST);
		        comListIntent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
		        comListIntent.putExtra("visit_is_mine", true);
		        startActivityForResult(comListIntent, 37740);
        	} else {
        		showMenuAlert();
        	}
		} else if (button.getId() == R.id.i_btn_visitlist_other) {
			FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "visitor", "planet", "", 
        			PocketColonyDirector.getInstance().getPlanetInfo().targetMid);
			
			Intent comListIntent = new Intent(mActivity, CommonListActivity.class);
	        comListIntent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.VISITOR_LIST);
	        comListIntent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
	        comListIntent.putExtra("visit_is_mine", false);
	        startActivityForResult(comListIntent, 37740);
		} 	else if(button.getId() == R.id.i_btn_dona_plus) {
			showDonaShop(button, "");
		} else if(button.getId() == R.id.i_btn_src_map) {
			FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "map", "planet", "", 
        			PocketColonyDirector.getInstance().getPlanetInfo().targetMid);
			
			gotoGalaxpMap();
		} else if (button.getId() == R.id.i_btn_tip) {
			callNativeTip();
		} else if (button.getId() == R.id.i_btn_src_fashion_fever) {
			rotateEventButton();
		} else if (button.getId() == R.id.i_btn_market) {
			gotoMarket();
		} else if(button.getId() == R.id.i_btn_xmas) {
			gotoSpecialEvent(0);
		} else if(button.getId() == R.id.i_btn_xmas_2) {
			gotoSpecialEvent(1);
		} else if(button.getId() == R.id.i_btn_event3) {
			gotoSpecialEvent(2);
		} else if(button.getId() == R.id.i_btn_gachaset) {
			gotoGachaSetShop();
		} else if(button.getId() == R.id.i_btn_src_roulette) {
			// In rental mode, the roulette button shows the opening-finish dialog. Otherwise the
			// roulette's isNew preference is cleared and the native roulette starts, with the cbf
			// file name inserted unescaped into the JSON.
			if(PocketColonyDirector.getInstance().isShopRental) {
    			showOpeningFinishDialog();
    		} else {
				SharedPreferences.Editor editor = getBaseContext().getSharedPreferences("daily_roulette", Context.MODE_PRIVATE).edit();
				editor.putBoolean("isNew", false);
				editor.apply();
	
	    		String json = "{\"data\":{\"cbfFileName\":\"" + PocketColonyDirector.getInstance().getPlanetInfo().dailyRouletteStatus.cbfFileName + "\"}}";
	    		JNIInterface.set(ALI_SET_ID.SET_DAILY_ROULETTE.value(), json);
    		}
		}else {
            return super.handleButtons(button);
        }
		return true;
	}
	
	/**
	 * Blocked in rental mode. Otherwise it pushes the gumball ticket shop with IS_FROM_SHOP false,
	 * passed as the extras of a throwaway Intent.
	 */
	public void gotoGachaSetShop(){
		if(PocketColonyDirector.getInstance().isShopRental) {
			showOpeningFinishDialog();
		} else {		
			Intent nativeAppIntent = new Intent();
    		nativeAppIntent.putExtra("IS_FROM_SHOP", false);
    		Bundle intentExtras = nativeAppIntent.getExtras();
    		pushUserInterface(PC_Variables.ScreenId.SCENE_GUMBALL_TICKET_SHOP, intentExtras);
		}
	}
	
	/**
	 * Opens the event at the given index in the planet's event list. Any index within range sets
	 * isGachaEventOpen, which makes back presses ignored and keeps menus hidden on resume. A link
	 * containing neither scheme string opens nothing but still sets the flag.
	 */
	public void gotoSpecialEvent(int index){
		FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "event", "planet", "", 
    			PocketColonyDirector.getInstance().getPlanetInfo().targetMid);
		if(PocketColonyDirector.getInstance().isShopRental) {
			showOpeningFinishDialog();
		} else if ((PocketColonyDirector.getInstance().getPlanetInfo().eventinfos != null) &&
				(PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.size() > index )) {
			isGachaEventOpen = true;
			
			PlanetM.EventInfos info = PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(index);
			
			String link_url = info.linkurl;
			String id = info.eventid;
			
			if (link_url.indexOf(WEB_SCHEME) != -1)
			{
				isWebViewEvent = true;
				Bundle bundle = new Bundle();
                bundle.putString("url", link_url);
                showDialog(AbstractCommonDialog.DID_WEB_BROWSER, bundle);
			}else if(link_url.indexOf(EVENT_SCHEME) != -1 ) {
                final Bundle data = new Bundle();
				data.putString("linkUrl", link_url);
				data.putString("eventid", id);
				
				// The one fixed pokemini event link opens no shop.
				if(!TextUtils.isEmpty(link_url) && !link_url.equalsIgnoreCase("event://pokemini/event"))
					pushUserInterface(PC_Variables.ScreenId.SCENE_GENERAL_SHOP, data);
			}	
		}
	}
	
	/**
	 * Tilts the event button 7 degrees about its bottom-left corner for 100 ms, and opens the
	 * fashion event only when that animation ends.
	 */
	public void rotateEventButton() {
		
		RotateAnimation rotate = new RotateAnimation(0, 7,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 1f);
		rotate.setDuration(100);
		rotate.setAnimationListener(new Animation.AnimationListener() {
           
        	@Override
	        public void onAnimationStart(Animation animation) {}

        	@Override
	        public void onAnimationRepeat(Animation animation) {}

        	@Override
	        public void onAnimationEnd(Animation animation) {
        		gotoFashionFever();
	        } 
	      });
		
		mMyScreen.findViewById(R.id.i_btn_src_fashion_fever).startAnimation(rotate);
	}
	
	/**
	 * Returning true consumes the back key. The checks run in order: a VIP level-up, a gacha
	 * event, a connect event or an ended rental blocks the key outright, and an open quest or tip
	 * popup is closed in the native layer instead. isReview is cleared without consuming the key.
	 */
	@Override
	public boolean onBackPressed() {
		
		if (isLevelUpVip)
			return true;
		if (isReview)
			isReview = false;

		if (isGachaEventOpen)
			return true;
		
		if (isConnectEventOpen)
			return true;
		
		if (isMagicRoomOpen)
			return true;
		
		if (isQuestPopupOpen) {
			JNIInterface.set(ALI_SET_ID.SET_CLOSE_POPUP.value(), "");
			return true;
		}
		if (isTipPopupOpen) {
			JNIInterface.set(ALI_SET_ID.SET_BACK_TIP_POPUP.value(), "");
			return true;
		}
		return super.onBackPressed();
	}
	
	/**
	 * Handles results of activities started from this screen, keyed by request code, and always
	 * passes them to the base class afterwards.
	 */
	@Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        DebugManager.printLog("MyLog" , "PlanetUiHandler onActivityResult // requestCode == " + requestCode + " // resultCode == " + resultCode);
		   
        if(requestCode == REQUEST_FB_CAMERA)
		{
			showLoading(false, null);
		}

		// Either gumball ticket set request code with RESULT_OK reports success to the native
		// layer as the UTF-8 bytes of a JSON object whose success is 1.
		if(requestCode == 37780 && resultCode == Activity.RESULT_OK) {
			String result = "{\"success\":1}";
			JNIInterface.purchaseGumballTicketSetReceive(result.getBytes(Charset.forName("UTF-8")));
		}

		if(requestCode == 37772 && resultCode == Activity.RESULT_OK) {
			String result = "{\"success\":1}";
			JNIInterface.purchaseGumballTicketSetReceive(result.getBytes(Charset.forName("UTF-8")));
		}

        // Result code 6 from request 37690 opens the general shop on its gacha menu.
        if (requestCode == 37690) {
			if (resultCode == 6) {
				Bundle bundle = new Bundle();
				bundle.putString("ba_menu_id", "gacha");
				pushUserInterface(PC_Variables.ScreenId.SCENE_GENERAL_SHOP, bundle);
			}
		} else if (requestCode == 37703) {
			// Tree present flow started by ON_CROP_ADAPT_COMPLETE. On OK, the present result from
			// the extras goes to the native layer; any other result only refreshes the scene.
			if(resultCode == Activity.RESULT_OK) {
				
				Bundle bundle = resultData.getExtras();
				PresentM.DoPresentResultData data = 
						(PresentM.DoPresentResultData)bundle.getSerializable("ba_tree_present");
				
				if(data != null) {
					String jsonData = PocketColonyDirector.getInstance().makeStringWithObjNew(data);
					JNIInterface.set(ALI_SET_ID.SET_PRESENT_COMPLETE.value(), jsonData);
				}
				
			}else {
				JNIInterface.set(ALI_SET_ID.SET_UPDATE_SCENE.value(), "");
			}
		}		
		else if (requestCode == 37747) {
			// After the donut shop closes, donut info is refreshed and the balance is sent again,
			// whatever the result code.
			fillDonaInfo();
			int donutBalance = PocketColonyDirector.getInstance().getTotalDona();
			String donaJson = "{\"data\":{\"donut\":" + donutBalance + "}}";
			JNIInterface.set(ALI_SET_ID.SET_DONUT_BALANCE.value(), donaJson);
		} else if (requestCode == 37741) {
			// Result code 9 from the ticket shop clears the gacha ticket flag, provided auth
			// startup data exists.
			if(resultCode == 9 && PocketColonyDirector.getInstance().getStartUpAuth() != null) {
				PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;	        			
			}			
		} else if (requestCode == 37740) {
			// Visitor list results: 14 opens the tip popup, and 15 hides the menus and shows the
			// native intro popup.
			if (resultCode == 14)
				callNativeTip();
			else if (resultCode == 15) {
				hideAllMenu();
				JNIInterface.set(ALI_SET_ID.SET_SHOW_INTRO_POPUP.value(), "");
			}
		} 
		
		return super.onActivityResult(requestCode, resultCode, resultData);
    }	

	/**
	 * Routes dialog button taps by the popup index given when the dialog was shown. Each branch
	 * that matches returns true; others go to the base class.
	 */
	@Override
	public boolean handlePopupButtons(View button, int popupIndex, Object data) {
		
		if (popupIndex == REFRESH_HELP_LIST) {
			return true;
		} else if (popupIndex == 37727) {
			
			// Any answer to this prompt records register-later and the current server time, which
			// restarts the wait in checkUserStatus. Only the reg_now tag opens account settings.
			ResourcesUtil.saveBoolPreference("pk_regist_later", true);
			ResourcesUtil.saveLongPreference("pk_user_status_chktime",
					PocketColonyDirector.getInstance().getSystemTime());
			
			if(((String)button.getTag()).equals("reg_now")) {						
				Intent AI = new Intent(getBaseContext(), CommonListActivity.class);
				AI.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_ACCOUNT);
				AI.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
				
				startActivity(AI);
			}
			
			return true;
		} else if(popupIndex == GO_TO_REGISTRATION_PAGE) {
			if(button.getId() == R.id.i_btn_positive) {
				Intent AI = new Intent(getBaseContext(), CommonListActivity.class);
				AI.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_FB_ACCOUNT);
				AI.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
				
				startActivity(AI);
			}
			
			return true;
		} else if(popupIndex == 3) {
			// Popup 3: the positive button moves to the player's own planet, and any other button
			// shows the decorate-planet notice.
			if(button.getId() == R.id.i_btn_positive) {
				loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(),
						PocketColonyDirector.getInstance().getMyUserProfile().nickname);
			} else {
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_decorate_planet),
						getString(R.string.m_decorate_planet_in_my_planet)));
			}
			
			return true;
		} else if(popupIndex == AbstractCommonDialog.DID_HARVEST_COUNT) {
			// Harvest count dialog: the positive button harvests the count chosen in
			// HarvestCountDialog, and any other button refreshes the native scene.
			if(button.getId() == R.id.i_btn_positive) {
				onSendGetTreeFood(HarvestCountDialog.getHarvestCount());
			}else {
				JNIInterface.set(ALI_SET_ID.SET_UPDATE_SCENE.value(), "");
			}			
			return true;
		} else if(popupIndex == 37705) {
			CommonMessageM msg = new CommonMessageM();
			
			msg.code = "P_GO_STORE";
			
			PocketColonyDirector.getInstance().setCommonMessage(msg);
			
			return true;
		} else if(popupIndex == 37706) {
			// Opens the app review page and clears isReview.
			getString(R.string.m_invate_07, ResourcesUtil.loadStringPreference("pk_invite_code"),
					PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.marketUrl);
			
			Util.goToReviewPage(mActivity);
			
			isReview = false;
			
			return true;
		} else if(popupIndex == AbstractCommonDialog.POP_REQ_BLOCK_MODIFY_CONFIRMED_AVATAR) {
			loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(),
					PocketColonyDirector.getInstance().getMyUserProfile().nickname);
			
			return true;
		} else if(popupIndex == 12) {
			// Popups 12 and 13 are the harvest and water dialogs from ON_ACTION_WITH_DONUT. Only
			// the harvest or water tag acts, using the cost saved in dialogWaterHarvestDona;
			// watering is started through the native layer with SET_WATER_START rather than by a
			// direct request.
			if(((String) button.getTag()).equals("harvest")) {
				onSendGetTreeFoodDona(dialogWaterHarvestDona);
			}
			return true;
		} else if(popupIndex == 13) {
			if(((String) button.getTag()).equals("water")) {
				String donaJson = "{\"data\":{\"donut\":" + dialogWaterHarvestDona + "}}";
				JNIInterface.set(ALI_SET_ID.SET_WATER_START.value(), donaJson);
			}			
			return true;
		}else if(popupIndex == 37761 && button.getId() == R.id.i_btn_positive) {
			showDonaShop(button, "");
			return true;
		}else if( popupIndex == 37764 ) {
			// Review prompt: the confirm button sends true, and any other button sends false, to
			// ConfirmReview.
			ConfirmReview( (button.getId() == R.id.i_review_btn_confirm) ? true : false );
			
			return true;
		} else if( popupIndex == 37767 ) {
			if( button.getId() == R.id.i_review_btn_confirm )
				goToRegisterPage();
			
			return true;
		} else if (popupIndex == 37676) {
			// Opening-finish dialog from showOpeningFinishDialog: only the OK button ends the
			// rental.
			if (button.getId() != R.id.i_btn_cancel && button.getId() == R.id.i_btn_ok) {
				showRentalFinish();
			}

			return true;
		}
		
		return super.handlePopupButtons(button, popupIndex, data);
	}
	
	@Override
    protected void updateBadgeInfo() 
    {
    	BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
        if(badge == null)
        {
        }
    }
    
    /**
     * Sends level, experience and stomach JSON to the native menu; without stomach or level data
     * it calls doRestart and returns. It shares newLevel, newExp and newExpMax with initScreen, so
     * only the change since the last reading is animated. On a level-up the native animator is
     * reseeded before the gap, computed as in initScreen, plays, and no animation runs while the
     * quest popup is open.
     */
    @Override
    public void updateUserPointUI() {
		StomachVo stomach = PocketColonyDirector.getInstance().getStomach();

		UserLevelVo level = PocketColonyDirector.getInstance().getUserLevel();
    	if(stomach != null && level != null){
    		try {
                String newjson = "{\"data\":{\"level\":" + level.getUserColonianLevel() + ", \"expMax\":"
                		+ level.getCurrentLevelMaxExp() + ", \"exp\":" + level.getUserLevelExp() + "}}";
                JNIInterface.set(ALI_SET_ID.SET_MENU_EXP.value(), newjson);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	} else {
    		doRestart();
    		
    		return;
    	}
    	
    	
    	try {
            String newjson = "{\"data\":{\"stomach\":" + stomach.getStomach() + ",\"stomachMax\":" + stomach.getStomachMax() + "}}";
            JNIInterface.set(ALI_SET_ID.SET_MENU_STOMACH.value(), newjson);
        } catch (Exception e) {
                e.printStackTrace();
        }

		int preLevel = newLevel;
		int preExp = newExp;
		int preExpMax = newExpMax;
		newLevel = level.getUserColonianLevel();
		newExp = level.getUserLevelExp();
		newExpMax = level.getCurrentLevelMaxExp();
		int gapExp = 0;
		if (preLevel > 0 && newLevel > preLevel)
		{
			UserLevelVo userVo = PocketColonyDirector.getInstance().getUserLevel();
			JNIInterface.initExpAniManager(userVo.getUserColonianLevel(), userVo.getUserLevelExp(), userVo.getCurrentLevelMaxExp(), userVo.getMaxLevelMaster());

			gapExp = preExpMax - preExp + newExp;
		}else {
			gapExp = newExp - preExp;
		}
		if (!isQuestPopupOpen && preLevel > 0 && newLevel >= preLevel && gapExp > 0)
			showExpAnimationManager(gapExp);
    }
	
	/**
	 * Shows the gacha set button when gticket is set, opens the native tip popup and marks it and
	 * nowShowingPopup as open. A back press then closes the tip, and the next dialog dismissal
	 * rechecks common messages.
	 */
	private void callNativeTip() {
		if(PocketColonyDirector.getInstance().getStartUpAuth().gticket) 
			mMyScreen.findViewById(R.id.i_lay_btn_gachaset).setVisibility(View.VISIBLE);
		JNIInterface.set(ALI_SET_ID.SET_SHOW_TIP_POPUP.value(), "");
		isTipPopupOpen = true;
		nowShowingPopup = true;
	}
	
	/**
	 * EventBus subscriber, active between onResume and onPause; it only logs the message type.
	 */
	@Subscribe
    public void onEvent(CommonMessageEvent event)
    {
        DebugManager.printLog("MyLog", "CommonMessageEvent msgType = " + event.getMsgType());
        event.getMsgType();
    }
	
	/**
	 * Shows the premium banner after donaPremium.bannerdelay milliseconds. The one-shot Timer
	 * cancels itself on firing and hops to the UI thread, and any exception while showing is
	 * swallowed.
	 */
	public void setPremiumBanner(final DonaPremiumM donaPremium) {
		
		Timer timer = new Timer();
		timer.schedule( new TimerTask()
		{
			public void run(){
				timer.cancel();			

				PlanetUIHandler.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try {
							showDonaPremiumBanner(donaPremium);
						} catch (Exception e) {
						}
					}
				});
			}
		}, donaPremium.bannerdelay);
	}
	
	/**
	 * Chooses the banner by premiumno. Value 1 shows the rookie image sized by premium rate. Value
	 * 10 (only when the director's premium has banneron) shows the rookie image, and 20 the
	 * premium image, each with a time limit that uses bannershowing the first time and the
	 * director's stored time afterwards. Other values show the login premium countdown while
	 * premiumtime minus server time minus the clock offset stays positive, and hide every banner
	 * otherwise.
	 */
	public void showDonaPremiumBanner(final DonaPremiumM donaPremium) {
		ImageView ib1 = (ImageView) mMyScreen.findViewById(R.id.i_img_banner_all);
		ImageView ib2 = (ImageView) mMyScreen.findViewById(R.id.i_img_banner_rookie);
		ImageView ib3 = (ImageView) mMyScreen.findViewById(R.id.i_img_banner_premium);
		ImageView ib4 = (ImageView) mMyScreen.findViewById(R.id.i_img_banner_login_premium);
		final TextView tb = (TextView) mMyScreen.findViewById(R.id.i_txt_banner_login_premium);

		// Offset between the device clock and the stored server timestamp, clamped at 0 so that a
		// device clock behind the server never lengthens the countdown.
		long offset_time = System.currentTimeMillis() - PocketColonyDirector.getInstance().getServerTimeStamp();
		if(offset_time < 0) offset_time = 0;
		
		if(donaPremium.premiumno == 1)
		{
			ib1.setVisibility(View.GONE);
			ib2.setVisibility(View.VISIBLE);
			ib3.setVisibility(View.GONE);
			ib4.setVisibility(View.GONE);
			tb.setVisibility(View.GONE);

			String bannerImagePath = PC_ItemFolderPolicy.premiumRookieBalloon(donaPremium.premiumrate);
			iconImageManager.findFromLocalWithoutCache(mActivity, bannerImagePath, ib2);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, ib2, 
    				(int)(3 * SC_FACTOR), (int)(3 * SC_FACTOR), (int)(77 * SC_FACTOR), (int)(81 * SC_FACTOR));
			
		} else if(donaPremium.premiumno == 10 &&	
				PocketColonyDirector.getInstance().getDonaPremium().banneron) {
			ib2.setVisibility(View.VISIBLE);
			ib3.setVisibility(View.GONE);
			ib4.setVisibility(View.GONE);
			tb.setVisibility(View.GONE);
			
			if(!PocketColonyDirector.getInstance().getIsShowBanner()) {
				showTimeLimit(donaPremium.bannershowing, ib2);				
				PocketColonyDirector.getInstance().setIsShowBanner(true);
			} else {
				showTimeLimit(PocketColonyDirector.getInstance().getBannerShowingTime(), ib2);
			}
			
		} else if(donaPremium.premiumno == 20) {
			ib3.setVisibility(View.VISIBLE);
			ib2.setVisibility(View.GONE);
			ib4.setVisibility(View.GONE);
			tb.setVisibility(View.GONE);
			
			if(!PocketColonyDirector.getInstance().getIsShowBanner()) {
				showTimeLimit(donaPremium.bannershowing, ib3);
				PocketColonyDirector.getInstance().setIsShowBanner(true);
			} else {
				showTimeLimit(PocketColonyDirector.getInstance().getBannerShowingTime(), ib3);
			}
		} else {
			long time_diff = 0;
			time_diff = donaPremium.premiumtime - PocketColonyDirector.getInstance().getServerTime();

			if(time_diff - offset_time > 0) {
				ib3.setVisibility(View.GONE);
				ib2.setVisibility(View.GONE);
				ib4.setVisibility(View.VISIBLE);
				tb.setVisibility(View.VISIBLE);
						
				showLoingPremuTimeLimit(time_diff - offset_time, tb, ib4);
				
			} else {
				ib2.setVisibility(View.GONE);
				ib3.setVisibility(View.GONE);
				ib4.setVisibility(View.GONE);
				tb.setVisibility(View.GONE);
			}
		}
	}
    
	/**
	 * Hides all four banner images and the countdown text together.
	 */
	public void hideDonaPremiumBanner() {
		ImageView ib1 = (ImageView) mMyScreen.findViewById(R.id.i_img_banner_all);
		ImageView ib2 = (ImageView) mMyScreen.findViewById(R.id.i_img_banner_rookie);
		ImageView ib3 = (ImageView) mMyScreen.findViewById(R.id.i_img_banner_premium);
		ImageView ib4 = (ImageView) mMyScreen.findViewById(R.id.i_img_banner_login_premium);
		TextView tb = (TextView) mMyScreen.findViewById(R.id.i_txt_banner_login_premium);

		ib1.setVisibility(View.GONE);
		ib2.setVisibility(View.GONE);
		ib3.setVisibility(View.GONE);
		ib4.setVisibility(View.GONE);
		tb.setVisibility(View.GONE);
	}
	
	/**
	 * Removes a layout listener with the method name the running SDK provides: the older spelling
	 * before JELLY_BEAN, the newer one from JELLY_BEAN on. A null observer is ignored.
	 */
	@SuppressLint("NewApi")
	public static void removeGlobalOnLayoutListener(ViewTreeObserver observer,
			ViewTreeObserver.OnGlobalLayoutListener listener) {
		if (observer == null) {
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			observer.removeGlobalOnLayoutListener(listener);
		} else {
			observer.removeOnGlobalLayoutListener(listener);
		}
	}
	
	/**
	 * On each dismissal, clears the first set flag among isReview, isVipSurvey and
	 * nowShowingPopup; only the last one triggers a common message check. It then refreshes the
	 * point UI and clears the director's isNowInnerLink flag.
	 */
	@Override
	public void onDismissDialog() {
		if (isReview)
			isReview = false;
		else if (isVipSurvey)
			isVipSurvey = false;
		else if (nowShowingPopup)
		{
			nowShowingPopup = false;
			
			checkCommonMessage();
		}
		
		updateUserPointUI();
		if(PocketColonyDirector.getInstance().isNowInnerLink) {
			PocketColonyDirector.getInstance().isNowInnerLink = false;
		}
	}
	
	/**
	 * Per-second stomach tick. The Handler is created when the task is constructed, on the thread
	 * calling initScreen or onResume, and each tick is posted to it before touching views. When
	 * stomach reaches max the left text is cleared and, if timerflg is set, the timer stops
	 * itself; missing stomach or level data stops the timer and restarts the app.
	 */
	private class MyTimerTask extends TimerTask {
	    private Handler handler = new Handler();
	    @Override
	    public void run() {
	    	handler.post(new Runnable() {
	    		@Override
	    		public void run() {
	    			final BubbleProgressBarMain bar = (BubbleProgressBarMain) mMyScreen.findViewById(R.id.i_oth_energy_bar);
	    			
	    			StomachVo stomach = PocketColonyDirector.getInstance().getStomach();
	    			UserLevelVo level = PocketColonyDirector.getInstance().getUserLevel();
	    	    	if(stomach != null && level != null){
	    	    		
	    	    		updateNowStomach(stomach);
		    				
					    if(now_stomach >= stomach.getStomachMax()) {
							bar.setLeftText("");
							
							if(timerflg) {
						        timerflg = false;
						        if (mTimer != null) {
									timerTask = null;
									mTimer.cancel();
									mTimer = null;
								}
							}
						}

						// The max label and the progress bar are refreshed on every tick,
						// including the tick that just cancelled the timer, so the final full
						// value is drawn.
						TextView txtMax = (TextView) mMyScreen.findViewById(R.id.i_txt_energy_max);
						if (txtMax != null && stomach != null)
							txtMax.setText("MAX: " + stomach.getStomachMax());
					    bar.setProgress(now_stomach);
	    			    
	    			    bar.setCenterText(now_stomach + "");
	    			} else {
	    				if (mTimer != null) {
							timerTask = null;
							mTimer.cancel();
							mTimer = null;
						}
	    				
	    				doRestart();
	    			}
	    		}
	    	});
	    }   
	};
	
	/**
	 * Fires once, 1000 ms after onResume. It posts ENABLE_UI to the handler's thread and clears
	 * the timer fields, so the next onResume can schedule a new one.
	 */
	private class OnResumeTimerTask extends TimerTask {
	    private Handler handler = new Handler();
	    
	    @Override
	    public void run() {
	    	handler.post(new Runnable() {
	    		@Override
	    		public void run() {
	    			
	    			// 재활성화 처리
	    			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
	    			
	    			if(onResumeTimer != null) {
	    				onResumeTimerTask = null;
	    				onResumeTimer.cancel();
	    				onResumeTimer = null;
	    			}
	    		}
	    	});
	    }   
	};
	
	/**
	 * Estimates current stomach from regeneration. past_time is the estimated server time in
	 * seconds minus the regeneration base time, plus getPast_second. Each whole getRate interval
	 * adds getIncAmount, capped at max: with stomach 40, rate 300, increment 1 and past_time 950,
	 * 950 / 300 = 3, so stomach becomes 43. A negative past_time leaves both the current and
	 * previous values untouched.
	 */
	private void updateNowStomach(StomachVo vo) {
        long past_time = System.currentTimeMillis()/1000 - vo.getRegenerateBaseTime() - PocketColonyDirector.getInstance().getBindedClientTime() + PocketColonyDirector.getInstance().getSystemTime() + vo.getPast_second();

        if(past_time < 0)return;
        
        int number = (int) (past_time / vo.getRate());

        now_stomach = vo.getStomach() + (number * vo.getIncAmount());

        if (now_stomach >= vo.getStomachMax())
            now_stomach = vo.getStomachMax();
     
        // 체력 값 변동이 있으면 갱신
        if(now_stomach != previous_stomach) {
        	// Only the current value and the max are filled in on the object sent to the native
        	// layer.
        	StomachVo newStomach = new StomachVo();
        	newStomach.setStomach(now_stomach);
        	newStomach.setStomachMax(vo.getStomachMax());
        	
        	String newjson = PocketColonyDirector.getInstance().makeStringWithObjValue(newStomach);
        	JNIInterface.set(ALI_SET_ID.SET_STOMACH_CHANGED.value(), newjson);
        }
        
        previous_stomach = now_stomach;
    }

	/**
	 * Hiding the menus reuses showGalaxyMenu, which also sets isQuestPopupOpen; a back press after
	 * this therefore goes to the native close-popup call.
	 */
	@Override
	public void hideAllMenu() {
		showGalaxyMenu();
	}

	/**
	 * Restores the menu through closeGalaxyMenu, then shows the rental label in rental mode and
	 * the gacha set button when gticket is set.
	 */
	@Override
	public void showAllMenu() {
		closeGalaxyMenu();

		if(isShopRental) {
			TextView txt_rental = (TextView) mMyScreen.findViewById(R.id.i_free_trail);
			txt_rental.setVisibility(View.VISIBLE);
		}

		if(PocketColonyDirector.getInstance().getStartUpAuth().gticket)
		{
			mMyScreen.findViewById(R.id.i_lay_btn_gachaset).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets isBlockShowMenu, hides the profile bubble and the premium banners, and leaves only the
	 * header menu in the native layer.
	 */
	public void showGalaxyMenu() {
		isQuestPopupOpen = true;
		isBlockShowMenu = true;
		hideProfileBox();
		hideDonaPremiumBanner();
		JNIInterface.set(ALI_SET_ID.SET_SHOW_ONLY_HEADER_MENU.value(), "");
	}

	/**
	 * Returns true when it showed the profile spotlight in place of the profile. That never
	 * happens in rental mode, and happens only while checkSpotlight reports 0 for SPOTLIGHT_A19.
	 */
	@Override
	public boolean ifShowProfileTip() {
		if (isShopRental)
			return false;
		if (JNIInterface.checkSpotlight("SPOTLIGHT_A19") == 0) {
			hideAllMenu();
			JNIInterface.set(ALI_SET_ID.SET_SPOTLIGHT.value(), "{\"data\":{\"type\":\"PROFILE\"}}");
			return true;
		}
		return false;
	}

	/**
	 * Clears isBlockShowMenu before dispatching ON_SHOW_MENU, so the menu request is not blocked,
	 * then rechecks premium data and the gacha set button.
	 */
	public void closeGalaxyMenu() {
		isBlockShowMenu = false;
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_SHOW_MENU);
		checkDonaPremium();

		if(PocketColonyDirector.getInstance().getStartUpAuth().gticket)
		{
			mMyScreen.findViewById(R.id.i_lay_btn_gachaset).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Opens the donut shop under request code 37747, whose result refreshes donut data, and
	 * cancels any banner countdown.
	 */
	@Override
	public void showDonaShop(View view, String initPackage) {
		FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.HOME_MENU_TOUCH, "dona", "planet", "", 
    			PocketColonyDirector.getInstance().getPlanetInfo().targetMid);
		
		Intent dona_shop = new Intent(mActivity, DonaShopActivity.class);
		dona_shop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		dona_shop.putExtra("init_package", initPackage);
		startActivityForResult(dona_shop, 37747);
		
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}
	
	private void checkRename(){
		PocketColonyDirector pcDirector = PocketColonyDirector.getInstance();
		if(pcDirector.isMyRoom() && pcDirector.getRoomUserProfile() != null && 
				pcDirector.getMyUserProfile() != null) {
			String myRoomName = pcDirector.getRoomUserProfile().nickname;
			String userName = pcDirector.getMyUserProfile().nickname;
		}
	}
	
	/**
	 * Outside rental mode, players from level 3 to 20 for whom checkSpotlight returns 0 for
	 * SPOTLIGHT_A11 get that tip instead of the map. Everyone else switches to the galaxy map
	 * screen, which then receives the galaxy JSON.
	 */
	private void gotoGalaxpMap() {		
		if(!isShopRental && JNIInterface.checkSpotlight("SPOTLIGHT_A11") == 0 &&
				(PocketColonyDirector.getInstance().getUserLevel().getUserColonianLevel() >= 3 && PocketColonyDirector.getInstance().getUserLevel().getUserColonianLevel() <= 20) ) {
			DebugManager.printLog("MENU_ALL", "hideAllMenu is called");
			hideAllMenu();
			JNIInterface.set(ALI_SET_ID.SET_SPOTLIGHT.value(), "{\"data\":{\"type\":\"MAPBUTTON\"}}");
		} else {
			setUserInterface(PC_Variables.ScreenId.GALAXY_MAP, null);
			String data = PocketColonyDirector.getInstance().galaxyJsonData();
			JNIInterface.set(ALI_SET_ID.SET_GALAXY_DATA.value(), data);
		}
	}
	
	/**
	 * Opens the native coordination event popup and sets the hide-profile flag, which
	 * ON_CLOSE_COORDIEVENT clears. Rental mode shows the opening-finish dialog instead.
	 */
	private void gotoFashionFever() {
		if(PocketColonyDirector.getInstance().isShopRental) {
			showOpeningFinishDialog();
		} else {
			JNIInterface.set(ALI_SET_ID.SET_COORDIEVENT_POPUP.value(), "");
			PocketColonyDirector.getInstance().setHideProfilePokecam(true);
		}
	}
	
	private void closeFashionFever(){
		PocketColonyDirector.getInstance().setHideProfilePokecam(false);
	}
	
	private void gotoMarket(){
		if(PocketColonyDirector.getInstance().isShopRental) {
			showOpeningFinishDialog();
		} else {
			pushUserInterface(PC_Variables.ScreenId.SCENE_MARKET, null);
		}
	}
	
	@Override
	public void reloadData() {
	}
	
	private void showExp() {

		if (userLevel == null)
			return;
		if (i_oth_level == null)
		{	
			return;
		}
	}
	
	/**
	 * Refreshes the cached level data and reseeds the native experience animator, including the
	 * master level.
	 */
	public void updateExpWithMaster()
	{

		userLevel = PocketColonyDirector.getInstance().getUserLevel();
		
		if(userLevel != null)
		{
			JNIInterface.initExpAniManager(userLevel.getUserColonianLevel(), userLevel.getUserLevelExp(), userLevel.getCurrentLevelMaxExp(), userLevel.getMaxLevelMaster());
		}
	}
	
	/**
	 * Sends the review answer. A successful response with a positive ticket count opens this
	 * package's store page, and any failure to launch it is ignored. Loading is hidden whether or
	 * not the request succeeded.
	 */
	private void ConfirmReview( boolean confirm ){

		PlanetThread thread = new PlanetThread( "/rpc/event/review/confirm" );
		
		thread.addParam( "review", confirm );
		thread.setCompleteListener(
				new PocketColonyCompleteListener() {
					@Override
					public void onCompleteAction(final JsonResultModel result) {
						
						runOnUiThread( new Runnable() {
							public void run() {
								
								if(result.success){
									Object data_body = result.getResultData();
									PlanetM.ReviewModel reviewModel = null;
									
									if(data_body != null)
										reviewModel = (PlanetM.ReviewModel) data_body;
									
									boolean data_check = (data_body != null) && (reviewModel.ticketcnt > 0);
									if( data_check ){
										try{
										    Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
									        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
									        startActivity(intent);
								        }
								        catch (Exception e) {
										}
									}
								}

								showLoading( false, "" );
							}
						});						
					}
		} );	
		thread.start();
		
		showLoading( true, "" );
	}
	
	/**
	 * Opens the account list screen with the SETTING_FB_ACCOUNT id and no list type, the same
	 * target as the GO_TO_REGISTRATION_PAGE popup.
	 */
	private void goToRegisterPage() {
		Intent AI = new Intent(mActivity, CommonListActivity.class);
		AI.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_FB_ACCOUNT);
		AI.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
		startActivity(AI);
	}
	
	/**
	 * While the pk_free_trial_planet_flg preference is true or absent, hides the menus and the
	 * gacha set button, then opens the native wizard popup with chatflag true.
	 */
	private void showFreeTrialDlg() {
		
		if(ResourcesUtil.loadBoolPreference("pk_free_trial_planet_flg", true)){
			hideAllMenu();
			
			mMyScreen.findViewById(R.id.i_lay_btn_gachaset).setVisibility(View.GONE);
    		
    		// 렌탈룸 이펙트 처리.
    		String key = String.format("{\"data\":{\"chatflag\":\"%s\"}}", "true");
    		JNIInterface.set(ALI_SET_ID.SET_WIZARD_POPUP.value(), key);
    	}
	}
	
	/**
	 * Notice dialog tagged with popup index 37676, whose OK button calls showRentalFinish.
	 */
	private void showOpeningFinishDialog() {
    	showDialog(AbstractCommonDialog.DID_OPENING_FINISH, 
    			NotificationDialog.makeBundle("", getString(R.string.l_opening_finish_msg), 
    					1, 37676));
    }
    
    /**
     * Ends the free trial on the server. On success, leftsec is set to 0 and isMagicRoomOpen
     * blocks back; the player is then moved to their own planet if viewing another one, or the
     * rental-finish scene opens. Loading is hidden on any response.
     */
    private void showRentalFinish() {
    	PlanetThread thread = new PlanetThread( "/rpc/usr/freetrial/finish" );
       	
       	thread.setCompleteListener(
       			new PocketColonyListener(mActivity, true) {
       				@Override
					protected void onComplete( final JsonResultModel result, final Object data )
                    {
                    	mActivity.runOnUiThread( new Runnable()
                    	{
                    		public void run()
                            {                				
                    			showLoading( false, "" );                    			
                    			
                    			if(result.isSuccess()) {
                    				PocketColonyDirector.getInstance().getPlanetInfo().freetrialinfo.leftsec = 0;
                    				isMagicRoomOpen = true;
                    				
                    				// 이동 시키기.
                    				if(PocketColonyDirector.getInstance().getPlanetInfo().targetMid != 
                    						PocketColonyDirector.getInstance().getMyMid()) {
                    					loadToMoveToPlanet(
                    							PocketColonyDirector.getInstance().getMyMid(),
												PocketColonyDirector.getInstance().getMyUserProfile().nickname);
                    				} else {
                    					pushUserInterface(PC_Variables.ScreenId.SCENE_RENTAL_FINISH);
                    				}
                    				
                    			}
                    		}
                    	});
                    }
       			}
       	);       	
       	thread.start();   	
       	showLoading( true, "" );
    }
}
