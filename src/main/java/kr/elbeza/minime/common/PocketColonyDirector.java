package kr.elbeza.minime.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tapjoy.Tapjoy;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.pocketcolony.jni.JNIInterface;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.LoadingActivity;
import kr.elbeza.minime.activity.dialog.ProfileDialog;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.service.common.AmountVo;
import kr.elbeza.minime.service.common.CommonMessageM;
import kr.elbeza.minime.service.common.MoveLinkM;
import kr.elbeza.minime.service.common.Param;
import kr.elbeza.minime.service.common.StomachVo;
import kr.elbeza.minime.service.common.UserInfoVo;
import kr.elbeza.minime.service.common.UserLevelVo;
import kr.elbeza.minime.service.event.CapsuleEvent;
import kr.elbeza.minime.service.planet.PlanetM;
import kr.elbeza.minime.service.plant.PlantM;
import kr.elbeza.minime.service.present.PresentM;
import kr.elbeza.minime.service.recipe.RecipeM;
import kr.elbeza.minime.service.room.RoomM;
import kr.elbeza.minime.service.startup.DonaPremiumM;
import kr.elbeza.minime.service.startup.NetworkTimeout;
import kr.elbeza.minime.service.startup.StartUpAuthM;
import kr.elbeza.minime.service.startup.StartUpNoAuthM;
import kr.elbeza.minime.service.startup.VersionInfoM;
import kr.elbeza.minime.service.userinfo.AvatarM;
import kr.elbeza.minime.service.userinfo.ProfileM;
import kr.elbeza.minime.service.userinfo.UserInfoThread;
import kr.elbeza.minime.utility.BadgeUtil;
import kr.elbeza.minime.utility.ResourcesUtil;

/**
 * Holds the game state of the running client: the start-up answers, who the player is and where
 * they are, the planet, room and plant being shown, the player's points, and the queues the
 * screens hand to each other (common messages, inner-link moves). It also turns values into the
 * {"data":...} JSON that the native scenes read, and back.
 */
public class PocketColonyDirector {

	private static final PocketColonyDirector instance = new PocketColonyDirector();

	public static PocketColonyDirector getInstance() {
		return instance;
	}

	/** Common message code of a notice that is shown as a popup. */
	public static final String QUEST_STATUS_NOTICE_POPUP_SHOWN = "P_NOTICE";

	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	private static final String PK_LOGIN_ID = "pk_login_id";
	private static final String PK_LOGIN_MID = "pk_login_mid";
	private static final String PK_AFFCODE = "pk_affcode";
	private static final String PK_AFFEXTRA = "pk_affextra";

	public enum PLACE_TYPE {
		PLACE_TYPE_PLANET, PLACE_TYPE_ROOM, PLACE_TYPE_GALAXY
	}

	/** Which shop the galaxy map opens once the player arrives. */
	public enum GALAXY_SHOP_TARGET {
		TARGET_NONE, TARGET_TYPE_ROOM_SHOP, TARGET_TYPE_SEED_SHOP
	}

	public enum INDEPENDENTEVENT_TARGET {
		TARGET_NONE, TARGET_TYPE_SEED_SHOP
	}

	/** Which screen the market sends the player to. */
	public enum MARKET_TARGET {
		TARGET_NONE, TARGET_TYPE_PLANET_SHOP, TARGET_TYPE_PLANET_EDIT, TARGET_TYPE_PLANT_SHOP,
		TARGET_TYPE_ROOM_SHOP, TARGET_TYPE_ROOM_EDIT
	}

	/** What a new player has entered so far on the registration screens. */
	public static class Registration {
		public String nickname;
		public int setno;
		public int starSignid;
		public String birthdayFormattedStr;
		public Date birthDate;
		public String invitecode;
		public String email;
		public String lid;
		public String fbname;
		public String FBSvrToken;
		public boolean linkFB;
	}

	// ------------------------------------------------------------ public state
	public Registration registInfo = new Registration();
	public StartUpAuthM startUpAuth;
	public PC_Variables.ScreenId myScreenId = PC_Variables.ScreenId.NONE;
	/** Moves an inner link asked for, the last one added is taken first. */
	public ArrayList<MoveLinkM> innerLinkMove;
	public boolean isNowInnerLink;
	public boolean isShopRental;
	public boolean isOpenViewShopRental;
	public boolean isOpenViewShopRentalBackBtn;
	public boolean mainMenuOpened;
	public boolean myFamProfile;
	public boolean famCreateFromCamera;
	public String markImgPath = "";
	public String clipboardString;
	public int mineTodayVisitorCount;
	public boolean m_IsSendedStartAuthInfo;

	// ------------------------------------------------------------ private state
	private Context context;
	private StartUpNoAuthM startUpNoAuth;
	private Bundle startupBundle;
	private boolean forceUpdate;
	private boolean isNewRegistUser;

	private int myMid;
	private String myUserKey;
	private ProfileM myUserProfile;
	private final Map<Integer, AvatarM> colonianInfo = new HashMap<Integer, AvatarM>();

	private int roomMid;
	private ProfileM roomUserProfile;
	private PLACE_TYPE placeType = PLACE_TYPE.PLACE_TYPE_PLANET;
	private boolean isRoom;
	private boolean isMoving;
	private boolean isPopScene;
	private boolean onLoadComplete;

	private PlanetM planetInfo;
	private JsonResultModel planetResult;
	private RoomM roomInfo;
	private PlantM plantInfo;
	private PlantM.Crop plantCropObj;
	private boolean canWatering;
	private boolean canHarvest;
	private boolean friendWater;

	private AmountVo amount = new AmountVo();
	private int totalDona;
	private StomachVo stomach = new StomachVo();
	private UserInfoVo userInfo;
	private UserLevelVo userLevel;
	private DonaPremiumM donaPremium;
	private PlanetM.PackageInfo packageInfo;
	private int vipPoint;
	private long vipPointExtinctTime;
	private int vipStageNo;
	private boolean surveyDoing;
	private boolean surveyDone;
	private boolean surveyPopUp;
	private int surveyNo;
	private String surveyURL;
	private boolean refreshPoint;
	private int gachaCount;
	private int collaboTicket;

	private long systemTime;
	private long bindedClientTime;
	private long serverTime;
	private long serverTimeStamp;

	private boolean checkedCommonMessage;
	private int currentTab;
	private int currentFriendTab;
	private GALAXY_SHOP_TARGET galaxyShopTarget = GALAXY_SHOP_TARGET.TARGET_NONE;
	private INDEPENDENTEVENT_TARGET independenteventTarget = INDEPENDENTEVENT_TARGET.TARGET_NONE;
	private MARKET_TARGET markettTarget = MARKET_TARGET.TARGET_NONE;
	private boolean pleaseFinishAbstractActivity;
	private boolean pleaseReloadHealthState;
	private final List<Intent> cachedActivities = new ArrayList<Intent>();

	private ProfileDialog.UserColonianIdSet colonianSet;
	private int profileMid;
	private ProfileM profileModel;
	private boolean hideProfilePokecam;
	private boolean ifLoginBounsDismiss;
	private String userType;
	private ArrayList arrayListObject;
	private final Map<Integer, Long> bbsPostTime = new HashMap<Integer, Long>();
	private PresentM.PresentItem presentBackInfo;
	private String presentCheckTime;
	private CapsuleEvent.CapsuleInfo capsuleEventInfo;
	private boolean isShowBanner;
	private long bannerShowingTime;
	private String kakaoShareStr;
	private int kakaoShareType;
	private String pocketTvAdType;
	private int targetId;
	private int adShowSeq;
	private boolean adReady;
	private String seedEventUserData;

	private int recipeid = -1;
	private int cookeritemno = -1;
	private int skillid = -1;
	private int makecount;
	private boolean recipegetflg;
	private String foodname;
	private int foodEatCount;
	private int recipePoint;
	private RecipeM.RecipeList selectingRecipe;

	private PocketColonyDirector() {
	}

	// ------------------------------------------------------------ start-up
	public StartUpNoAuthM getStartUpNoAuth() {
		return startUpNoAuth;
	}

	public void setStartUpNoAuth(StartUpNoAuthM startUpNoAuth) {
		this.startUpNoAuth = startUpNoAuth;
	}

	public StartUpAuthM getStartUpAuth() {
		return startUpAuth;
	}

	public void setStartUpAuth(StartUpAuthM startUpAuth) {
		this.startUpAuth = startUpAuth;
	}

	/** The version info as the client connects with it; the server's hosts are used as given. */
	public VersionInfoM modifyConnectUrl(VersionInfoM versionInfo) {
		return versionInfo;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	/**
	 * The extras the loading screen starts with after a log-in: resources are checked first, then
	 * the player goes to their own planet, or to the tutorial when they have not finished it.
	 * Extras of the intent that started the app (a push message, say) travel along.
	 */
	public void makeStartupBundle(Intent intent, Context ctx, boolean istutorialfinish) {
		Bundle bundle = new Bundle();
		if (intent != null && intent.getExtras() != null)
			bundle.putAll(intent.getExtras());
		bundle.putInt("ba_loading_type", LoadingActivity.LOADING_TYPE_INIT);
		bundle.putSerializable("ba_load_destination", istutorialfinish
				? LoadingActivity.LOAD_DESTINATION.TO_PLANET_MINE : LoadingActivity.LOAD_DESTINATION.TO_TUTORIAL);
		bundle.putSerializable("ba_exit_type", LoadingActivity.EXIT_TYPE.NEW_START);
		startupBundle = bundle;
	}

	public Bundle getStartupBundle() {
		return startupBundle;
	}

	public void clearStartupBundle() {
		startupBundle = null;
	}

	/**
	 * Whether the launcher's start-up has run in this process; false once the process has lost
	 * that state (e.g. it was restarted by the system), and the app must start again.
	 */
	public boolean checkInfoExists() {
		return startUpNoAuth != null;
	}

	/** Hands the log-in to the native side once, so that its own requests are authenticated. */
	public void SendStartUpAuth() {
		JNIInterface.setAuthInfo("{\"data\":{\"mid\":" + getMyMid() + ",\"userkey\":\"" + (myUserKey == null ? "" : myUserKey) + "\"}}");
		m_IsSendedStartAuthInfo = true;
	}

	// ------------------------------------------------------------ the player
	/** The member id the player is logged in as; kept on the device for the next start. */
	public int getMyMid() {
		if (myMid == 0)
			myMid = ResourcesUtil.loadIntPreference(PK_LOGIN_MID, 0);
		return myMid;
	}

	public void setMyMid(int mid) {
		this.myMid = mid;
		ResourcesUtil.saveIntPreference(PK_LOGIN_MID, mid);
	}

	public boolean isMyId(int mid) {
		return mid == getMyMid();
	}

	public void setMyUserKey(String userKey) {
		this.myUserKey = userKey;
	}

	/**
	 * The id the player logs in with: the mail address once one is set, else the member id of an
	 * account made on this device or through a social account. Empty before any log-in.
	 */
	public String getLoginid() {
		String loginid = ResourcesUtil.loadStringPreference(PK_LOGIN_ID, "");
		if (loginid.length() == 0 && getMyMid() != 0)
			return String.valueOf(getMyMid());
		return loginid;
	}

	public void setLoginid(String loginid) {
		ResourcesUtil.saveStringPreference(PK_LOGIN_ID, loginid);
	}

	/** Remembers a log-in on this device: the account's id, its member id and its password. */
	public void bindLoginInfo(String password, int mid, String loginid) {
		setLoginid(loginid);
		setMyMid(mid);
		CommonServiceLocator.getInstance().bindElbezaAccount(loginid, password, false);
	}

	public void initializeRegistrationInfo() {
		registInfo = new Registration();
	}

	public void setIsNewRegistUser(boolean isNewRegistUser) {
		this.isNewRegistUser = isNewRegistUser;
	}

	/**
	 * The affiliate invite an install link left on this device (affcode, affextra), sent along with
	 * the registration; null when there is none.
	 */
	public Map<String, String> loadInviteInfo() {
		if (!ResourcesUtil.isContainPreference(PK_AFFCODE))
			return null;
		Map<String, String> info = new HashMap<String, String>();
		info.put(Param.AFFCODE, ResourcesUtil.loadStringPreference(PK_AFFCODE, ""));
		info.put(Param.AFFEXTRA, ResourcesUtil.loadStringPreference(PK_AFFEXTRA, ""));
		return info;
	}

	public void removeInviteInfo() {
		ResourcesUtil.removePreference(PK_AFFCODE);
		ResourcesUtil.removePreference(PK_AFFEXTRA);
	}

	public ProfileM getMyUserProfile() {
		return myUserProfile;
	}

	public void fetchMyUserProfileData(final PocketColonyCompleteListener listener) {
		UserInfoThread thread = new UserInfoThread("/rpc/userinfo/profile");
		thread.addParam("ownermid", getMyMid());
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(JsonResultModel result) {
				if (result.success)
					myUserProfile = (ProfileM) result.getResultData();
				if (listener != null)
					listener.onCompleteAction(result);
			}
		});
		thread.start();
	}

	public void setColonianName(String nickname) {
		if (myUserProfile != null)
			myUserProfile.nickname = nickname;
	}

	public void setColonianInfo(int mid, AvatarM avatar) {
		colonianInfo.put(mid, avatar);
	}

	public AvatarM getMyColonianInfo() {
		return colonianInfo.get(getMyMid());
	}

	public void changeColonianFace(ArrayList<AvatarM.Face> faces) {
		AvatarM mine = getMyColonianInfo();
		if (mine != null)
			mine.facepartslist = faces;
	}

	public UserInfoVo getUserInfo() {
		return userInfo;
	}

	public UserLevelVo getUserLevel() {
		return userLevel;
	}

	public StomachVo getStomach() {
		return stomach;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	// ------------------------------------------------------------ where the player is
	public int getRoomMid() {
		return roomMid;
	}

	public void setRoomMid(int roomMid) {
		this.roomMid = roomMid;
	}

	public boolean isMyRoom() {
		return roomMid == getMyMid();
	}

	public ProfileM getRoomUserProfile() {
		return roomUserProfile;
	}

	public void setRoomUserProfile(int mid, ProfileM profile) {
		roomUserProfile = profile;
		if (isMyId(mid))
			myUserProfile = profile;
	}

	/** Fetches any colonian's profile; the caller decides what to keep. */
	public void fetchRoomUserProfileData(int mid, PocketColonyCompleteListener listener) {
		UserInfoThread thread = new UserInfoThread("/rpc/userinfo/profile");
		thread.addParam("ownermid", mid);
		thread.setCompleteListener(listener);
		thread.start();
	}

	public PLACE_TYPE getPlaceType() {
		return placeType;
	}

	public void setPlaceType(PLACE_TYPE placeType) {
		this.placeType = placeType;
	}

	public boolean getIsRoom() {
		return isRoom;
	}

	public void setIsRoom(boolean isRoom) {
		this.isRoom = isRoom;
	}

	public void setIsMoving(boolean isMoving) {
		this.isMoving = isMoving;
	}

	public boolean isPopScene() {
		return isPopScene;
	}

	public void setIsPopScene(boolean isPopScene) {
		this.isPopScene = isPopScene;
	}

	public void setOnLoadComplete(boolean onLoadComplete) {
		this.onLoadComplete = onLoadComplete;
	}

	// ------------------------------------------------------------ planet, room, plant
	public PlanetM getPlanetInfo() {
		return planetInfo;
	}

	/**
	 * With bindMyAvatar, the player's own avatar in the answer replaces the one kept. The badges
	 * the answer brings go to BadgeUtil, and its free-trial info decides isShopRental. Its package
	 * info replaces the one kept (an answer without it keeps the old one), and the planet's owner
	 * becomes the room's owner: my own profile at home, else the owner the answer names.
	 */
	public void setPlanetInfo(PlanetM planetInfo, boolean bindMyAvatar) {
		this.planetInfo = planetInfo;
		if (bindMyAvatar && planetInfo != null && planetInfo.myAvatar != null)
			setColonianInfo(getMyMid(), planetInfo.myAvatar);
		if (planetInfo != null && planetInfo.badge != null)
			BadgeUtil.getInstance().setBadgeInfo(planetInfo.badge);
		// the player's free trial of the shop items ("rental") runs while the answer says so
		if (planetInfo != null && planetInfo.freetrialinfo != null)
			isShopRental = planetInfo.freetrialinfo.freetrial && planetInfo.freetrialinfo.leftsec > 0;
		if (planetInfo != null && planetInfo.packageInfo != null)
			packageInfo = planetInfo.packageInfo;
		PlanetM.TargetPlanetInfo owner = planetInfo == null ? null : planetInfo.targetPlanetInfo;
		if (owner != null && !isMyId(owner.mid)) {
			roomUserProfile = new ProfileM();
			roomUserProfile.mid = owner.mid;
			roomUserProfile.nickname = owner.nickname;
			roomUserProfile.profile = owner.profile;
			roomUserProfile.starsignid = owner.starsignid;
		} else if (owner != null && myUserProfile != null)
			roomUserProfile = myUserProfile;
	}

	/**
	 * Takes a planet answer as a whole: the planet, its owner, and the clocks of the answer.
	 * False, with nothing taken, when the answer holds no planet.
	 */
	public boolean setPlanetInfoFromRPC(int mid, JsonResultModel result, boolean bindMyAvatar) {
		if (!(result.getResultData() instanceof PlanetM))
			return false;
		planetResult = result;
		setRoomMid(mid);
		setSystemTime(result.time);
		setBindedClientTime(System.currentTimeMillis() / 1000L);
		setPlanetInfo((PlanetM) result.getResultData(), bindMyAvatar);
		return true;
	}

	/** The last planet answer taken by setPlanetInfoFromRPC. */
	public JsonResultModel getPlantResult() {
		return planetResult;
	}

	public RoomM getRoomInfo() {
		return roomInfo;
	}

	public void setRoomInfo(RoomM roomInfo) {
		this.roomInfo = roomInfo;
	}

	public PlantM getPlantInfo() {
		return plantInfo;
	}

	public void setPlantInfo(PlantM plantInfo) {
		this.plantInfo = plantInfo;
	}

	public PlantM.Crop getPlantCropObj() {
		return plantCropObj;
	}

	public void setPlantCropObj(PlantM.Crop plantCropObj) {
		this.plantCropObj = plantCropObj;
	}

	public void setCanWatering(boolean canWatering) {
		this.canWatering = canWatering;
	}

	public boolean getCanHarvest() {
		return canHarvest;
	}

	public void setCanHarvest(boolean canHarvest) {
		this.canHarvest = canHarvest;
	}

	public boolean getFriendWater() {
		return friendWater;
	}

	public void setFriendWater(boolean friendWater) {
		this.friendWater = friendWater;
	}

	/** What the galaxy map shows of the player: whose planet, and the player's level. */
	public String galaxyJsonData() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("mid", getMyMid());
		data.put("roommid", roomMid);
		if (userLevel != null)
			data.put("level", userLevel.getUserColonianLevel());
		if (startUpNoAuth != null)
			data.put("starareaver", startUpNoAuth.starareaver);
		return makeStringWithObjValue(data);
	}

	// ------------------------------------------------------------ points and balances
	public AmountVo getAmount() {
		return amount;
	}

	public void setAmount(AmountVo amount) {
		this.amount = amount;
		this.totalDona = amount.getDonapayamt() + amount.getDonafreeamt();
	}

	public int getTotalDona() {
		return totalDona;
	}

	public void setTotalDona(int totalDona) {
		this.totalDona = totalDona;
	}

	public DonaPremiumM getDonaPremium() {
		return donaPremium;
	}

	public void setDonaPremium(DonaPremiumM donaPremium) {
		this.donaPremium = donaPremium;
	}

	public PlanetM.PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public void setPackageInfo(PlanetM.PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}

	public int getVipPoint() {
		return vipPoint;
	}

	public void setVipPoint(int vipPoint) {
		this.vipPoint = vipPoint;
	}

	public long getVipPointExtinctTime() {
		return vipPointExtinctTime;
	}

	public void setVipPointExtinctTime(long vipPointExtinctTime) {
		this.vipPointExtinctTime = vipPointExtinctTime;
	}

	public int getVipStageNo() {
		return vipStageNo;
	}

	public void setVipStageNo(int vipStageNo) {
		this.vipStageNo = vipStageNo;
	}

	public void setSurveyDoing(boolean surveyDoing) {
		this.surveyDoing = surveyDoing;
	}

	public void setSurveyDone(boolean surveyDone) {
		this.surveyDone = surveyDone;
	}

	public void setSurveyPopUp(boolean surveyPopUp) {
		this.surveyPopUp = surveyPopUp;
	}

	public int getSurveyNo() {
		return surveyNo;
	}

	public void setSurveyNo(int surveyNo) {
		this.surveyNo = surveyNo;
	}

	public void setSurveyURL(String surveyURL) {
		this.surveyURL = surveyURL;
	}

	public void setRefreshPoint(boolean refreshPoint) {
		this.refreshPoint = refreshPoint;
	}

	public int getGachaCount() {
		return gachaCount;
	}

	public void setGachaCount(int gachaCount) {
		this.gachaCount = gachaCount;
	}

	public int getCollaboTicket() {
		return collaboTicket;
	}

	public void setCollaboTicket(int collaboTicket) {
		this.collaboTicket = collaboTicket;
	}

	/**
	 * Takes what every answer may carry besides its own data: balances, level, player info,
	 * stomach and the common messages (queued for the screens to show).
	 */
	public void processCommonData(JsonResultModel result) {
		if (result == null)
			return;
		if (result.hasAmount())
			setAmount(result.getAmount());
		if (result.hasUserLevel())
			userLevel = result.getUserLevel();
		if (result.hasUserInfo())
			userInfo = result.getUserInfo();
		if (result.hasStomach())
			stomach = result.getStomach();
		if (result.hasCommonMessage())
			CommonMessageStorage.getInstance().addAll(result.getCommonMessageList());
	}

	/** The same for an answer to a request the native side made. */
	public void processCommonDataFromNative(JsonResultModel result) {
		processCommonData(result);
	}

	// ------------------------------------------------------------ clocks
	/** Server time (seconds) of the last planet or room answer. */
	public long getSystemTime() {
		return systemTime;
	}

	/** Takes an answer's time (ms); its readers count in seconds, as getBindedClientTime does. */
	public void setSystemTime(long systemTime) {
		this.systemTime = systemTime / 1000L;
	}

	/** Client time (seconds) taken when the last server time was stored. */
	public long getBindedClientTime() {
		return bindedClientTime;
	}

	public void setBindedClientTime(long bindedClientTime) {
		this.bindedClientTime = bindedClientTime;
	}

	/** Server time of the last answer of any request. */
	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	/** Client time (ms) at which the last server time arrived. */
	public long getServerTimeStamp() {
		return serverTimeStamp;
	}

	public void setServerTimeStamp(long serverTimeStamp) {
		this.serverTimeStamp = serverTimeStamp;
	}

	/** The server's clock now, as far as the client can tell; its own clock before any answer. */
	public long getSysTime() {
		long now = System.currentTimeMillis();
		return serverTime == 0 ? now : serverTime + (now - serverTimeStamp);
	}

	// ------------------------------------------------------------ server paths and network
	public String getServerResourcePath() {
		return startUpNoAuth.versioninfo.resourceUrl;
	}

	public String getServerImgPath() {
		return startUpNoAuth.versioninfo.imageUrl;
	}

	public String getServerUploadPath() {
		return startUpNoAuth.versioninfo.uploadUrl;
	}

	/** Scheme and host of the upload server. */
	public String getServerUploadDomain() {
		Uri uri = Uri.parse(getServerUploadPath());
		return uri.getScheme() + "://" + uri.getAuthority();
	}

	/** The language folder of the downloaded resources. */
	public String getResLangCode() {
		return ServiceLocator.getInstance().getApplication().getString(R.string.DOWNLOAD_LANG);
	}

	private NetworkTimeout.SocketTimeout timeouts() {
		if (startUpNoAuth == null || startUpNoAuth.networktimeout == null)
			return null;
		return startUpNoAuth.networktimeout.defaults;
	}

	/** Connect timeout in ms: the start-up setting, given in seconds. */
	public int getNetworkTimeoutMS() {
		NetworkTimeout.SocketTimeout t = timeouts();
		return t == null ? 10000 : t.socket * 1000;
	}

	/** Read timeout in ms. */
	public int getNetworkSoTimeoutMS() {
		NetworkTimeout.SocketTimeout t = timeouts();
		return t == null ? 20000 : t.send * 1000;
	}

	public int getNetworkMaxTotalConnections() {
		return 20;
	}

	public String getFlurrySessionKey() {
		return FLURRY_API_KEY;
	}

	public String getAppid() {
		return ServiceLocator.getInstance().getApplication().getString(R.string.APPID);
	}

	/** The server stage the app runs against ("R": release). */
	public String getCurrentStageSign() {
		return Variables.PHASE;
	}

	public void tapjoySetUserInfo() {
		Tapjoy.setUserID(String.valueOf(getMyMid()));
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	// ------------------------------------------------------------ common messages
	public void setCommonMessage(CommonMessageM message) {
		CommonMessageStorage.getInstance().add(message);
	}

	/** Takes the next common message off the queue (null when there is none). */
	public CommonMessageM pullCommonMessage() {
		return CommonMessageStorage.getInstance().poll();
	}

	public boolean getCheckedCommonMessage() {
		return checkedCommonMessage;
	}

	public void setCheckedCommonMessage(boolean checkedCommonMessage) {
		this.checkedCommonMessage = checkedCommonMessage;
	}

	// ------------------------------------------------------------ inner links
	public void addMoveLink(String moveType, int p) {
		addMoveLink(moveType, null, p);
	}

	public void addMoveLink(String moveType, String moveSubType, int p) {
		if (innerLinkMove == null)
			innerLinkMove = new ArrayList<MoveLinkM>();
		MoveLinkM move = new MoveLinkM();
		move.moveType = moveType;
		move.moveSubType = moveSubType;
		move.p = p;
		innerLinkMove.add(move);
	}

	/** The last move added, taken off the list; null when none is left. */
	public MoveLinkM popMoveLink() {
		if (innerLinkMove == null || innerLinkMove.isEmpty())
			return null;
		return innerLinkMove.remove(innerLinkMove.size() - 1);
	}

	// ------------------------------------------------------------ screens handing on to each other
	public int getCurrentTab() {
		return currentTab;
	}

	public void setCurrentTab(int currentTab) {
		this.currentTab = currentTab;
	}

	public int getCurrentFriendTab() {
		return currentFriendTab;
	}

	public void setCurrentFriendTab(int currentFriendTab) {
		this.currentFriendTab = currentFriendTab;
	}

	public GALAXY_SHOP_TARGET getGalaxyShopTarget() {
		return galaxyShopTarget;
	}

	public void setGalaxyShopTarget(GALAXY_SHOP_TARGET galaxyShopTarget) {
		this.galaxyShopTarget = galaxyShopTarget;
	}

	public INDEPENDENTEVENT_TARGET getIndependenteventTarget() {
		return independenteventTarget;
	}

	public MARKET_TARGET getMarkettTarget() {
		return markettTarget;
	}

	public void setMarkettTarget(MARKET_TARGET markettTarget) {
		this.markettTarget = markettTarget;
	}

	public boolean getPleaseFinishAbstractActivity() {
		return pleaseFinishAbstractActivity;
	}

	public void setPleaseFinishAbstractActivity(boolean pleaseFinishAbstractActivity) {
		this.pleaseFinishAbstractActivity = pleaseFinishAbstractActivity;
	}

	public boolean getPleaseReloadHealthState() {
		return pleaseReloadHealthState;
	}

	public void setPleaseReloadHealthState(boolean pleaseReloadHealthState) {
		this.pleaseReloadHealthState = pleaseReloadHealthState;
	}

	/** Keeps a screen that was closed so that the game screen could come to the front. */
	public void pushCachedActivity(Activity activity) {
		cachedActivities.add(activity.getIntent());
	}

	/** A screen of a kind that was closed has started again: it is no longer kept. */
	public void restartCachedActivity(Activity activity) {
		for (int i = cachedActivities.size() - 1; i >= 0; i--) {
			if (activity.getComponentName().equals(cachedActivities.get(i).getComponent()))
				cachedActivities.remove(i);
		}
	}

	public ProfileDialog.UserColonianIdSet getColonianSet() {
		return colonianSet;
	}

	public void setColonianSet(ProfileDialog.UserColonianIdSet colonianSet) {
		this.colonianSet = colonianSet;
	}

	public int getProfileMid() {
		return profileMid;
	}

	public void setProfileMid(int profileMid) {
		this.profileMid = profileMid;
	}

	public ProfileM getProfileModel() {
		return profileModel;
	}

	public void setProfileModel(ProfileM profileModel) {
		this.profileModel = profileModel;
	}

	public boolean isHideProfilePokecam() {
		return hideProfilePokecam;
	}

	public void setHideProfilePokecam(boolean hideProfilePokecam) {
		this.hideProfilePokecam = hideProfilePokecam;
	}

	public boolean isIfLoginBounsDismiss() {
		return ifLoginBounsDismiss;
	}

	public void setIfLoginBounsDismiss(boolean ifLoginBounsDismiss) {
		this.ifLoginBounsDismiss = ifLoginBounsDismiss;
	}

	public ArrayList getArrayListObject() {
		return arrayListObject;
	}

	public void setArrayListObject(List list) {
		this.arrayListObject = list == null ? null : new ArrayList(list);
	}

	/** When the player last posted on a board category (ms, 0 when never). */
	public long getBbsPostTime(int catid) {
		Long time = bbsPostTime.get(catid);
		return time == null ? 0L : time;
	}

	public void setBbsPostTime(int catid, long time) {
		bbsPostTime.put(catid, time);
	}

	public PresentM.PresentItem getPresentBackInfo() {
		return presentBackInfo;
	}

	public void setPresentBackInfo(PresentM.PresentItem presentBackInfo) {
		this.presentBackInfo = presentBackInfo;
	}

	public String getPresentCheckTime() {
		return presentCheckTime;
	}

	public void setPresentCheckTime(String presentCheckTime) {
		this.presentCheckTime = presentCheckTime;
	}

	public void setCapsuleEventInfo(CapsuleEvent.CapsuleInfo capsuleEventInfo) {
		this.capsuleEventInfo = capsuleEventInfo;
	}

	public boolean getIsShowBanner() {
		return isShowBanner;
	}

	public void setIsShowBanner(boolean isShowBanner) {
		this.isShowBanner = isShowBanner;
	}

	/** What is left of the premium banner's showing time, as its countdown last stored it. */
	public long getBannerShowingTime() {
		return bannerShowingTime;
	}

	public void setBannerShowingTime(long bannerShowingTime) {
		this.bannerShowingTime = bannerShowingTime;
	}

	public void setKakaoShareStr(String kakaoShareStr) {
		this.kakaoShareStr = kakaoShareStr;
	}

	public void setKakaoShareType(int kakaoShareType) {
		this.kakaoShareType = kakaoShareType;
	}

	public void setPocketTvAdType(String pocketTvAdType) {
		this.pocketTvAdType = pocketTvAdType;
	}

	public int getTargetId() {
		return targetId;
	}

	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	public int getAdShowSeq() {
		return adShowSeq;
	}

	public void setAdShowSeq(int adShowSeq) {
		this.adShowSeq = adShowSeq;
	}

	public void setAdReady(boolean adReady) {
		this.adReady = adReady;
	}

	public String getSeedEventUserData() {
		return seedEventUserData;
	}

	public void setSeedEventUserData(String seedEventUserData) {
		this.seedEventUserData = seedEventUserData;
	}

	// ------------------------------------------------------------ cooking, from the recipe screen to the room
	public int getRecipeid() {
		return recipeid;
	}

	public void setRecipeid(int recipeid) {
		this.recipeid = recipeid;
	}

	public int getCookeritemno() {
		return cookeritemno;
	}

	public void setCookeritemno(int cookeritemno) {
		this.cookeritemno = cookeritemno;
	}

	public int getSkillid() {
		return skillid;
	}

	public void setSkillid(int skillid) {
		this.skillid = skillid;
	}

	public int getMakecount() {
		return makecount;
	}

	public void setMakecount(int makecount) {
		this.makecount = makecount;
	}

	public boolean getRecipegetflg() {
		return recipegetflg;
	}

	public void setRecipegetflg(boolean recipegetflg) {
		this.recipegetflg = recipegetflg;
	}

	public String getFoodname() {
		return foodname;
	}

	public void setFoodname(String foodname) {
		this.foodname = foodname;
	}

	public void setFoodEatCount(int foodEatCount) {
		this.foodEatCount = foodEatCount;
	}

	public int getRecipePoint() {
		return recipePoint;
	}

	public void setRecipePoint(int recipePoint) {
		this.recipePoint = recipePoint;
	}

	public void setSelectingRecipe(RecipeM.RecipeList selectingRecipe) {
		this.selectingRecipe = selectingRecipe;
	}

	// ------------------------------------------------------------ JSON to and from the native side
	public String makeStringWithBoolValue(boolean value) {
		return "{\"data\":{\"boolVal\":" + value + "}}";
	}

	public String makeStringWithIntValue(long value) {
		return "{\"data\":{\"intVal\":" + value + "}}";
	}

	public String makeStringWithSuccessKeyBoolValue(boolean value) {
		return "{\"data\":{\"success\":" + value + "}}";
	}

	private static String json(Object value) {
		try {
			return JsonUtil.makeJson(value);
		} catch (Exception e) {
			e.printStackTrace();
			return "null";
		}
	}

	public String makeStringWithObjValue(Object value) {
		return "{\"data\":" + json(value) + "}";
	}

	public String makeStringWithObjValueNoData(Object value) {
		return json(value);
	}

	public String makeStringWithObjNew(Object value) {
		return makeStringWithObjValue(value);
	}

	/** An item together with the server's answer about it. */
	public String makeStringWithObjValues(Object value, Object result) {
		return "{\"data\":" + json(value) + ",\"result\":" + json(result) + "}";
	}

	public String makeStringWithArrayValue(List list, String key) {
		return "{\"data\":{\"" + key + "\":" + json(list) + "}}";
	}

	/** The "data" object of a native message; the message itself when it has none. */
	public JSONObject getJSONObjectFromDataJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			JSONObject data = object.optJSONObject("data");
			return data != null ? data : object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Object getObjectFromJson(String json, Class type) {
		try {
			return JsonUtil.parseJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Object getObjectFromDataJson(String json, Class type) {
		JSONObject data = getJSONObjectFromDataJson(json);
		return data == null ? null : getObjectFromJson(data.toString(), type);
	}

	/** For a message whose "data" is a list rather than an object. */
	public Object getObjectFromDataJsonSpecial(String json, Class type) {
		try {
			return getObjectFromJson(new JSONObject(json).get("data").toString(), type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A value of a native message as text; null when the message has no such key. */
	public String getTargetKeyStringFromJson(String json, String key) {
		JSONObject data = getJSONObjectFromDataJson(json);
		return data == null || !data.has(key) ? null : data.optString(key);
	}

	public int getTargetKeyIntFromJson(String json, String key) {
		JSONObject data = getJSONObjectFromDataJson(json);
		return data == null ? 0 : data.optInt(key);
	}
}
