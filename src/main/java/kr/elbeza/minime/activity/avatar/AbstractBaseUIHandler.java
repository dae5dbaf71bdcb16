package kr.elbeza.minime.activity.avatar;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.activity.AvatarCameraShareActivity;
import kr.elbeza.minime.activity.BoardActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.DonaShopActivity;
import kr.elbeza.minime.activity.GachaListWithTabActivity;
import kr.elbeza.minime.activity.PocketColonyAlarmActivity;
import kr.elbeza.minime.activity.RecipeActivity;
import kr.elbeza.minime.activity.VisitorRankingActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.onetoonetalk.OneToOneTalkActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.RequestSSLThread;
import kr.elbeza.minime.common.service.RequestThread;
import kr.elbeza.minime.service.common.CommonItemM;
import kr.elbeza.minime.service.common.CommonMessageM;
import kr.elbeza.minime.service.common.StomachVo;
import kr.elbeza.minime.service.cook.CookM;
import kr.elbeza.minime.service.planet.PlanetM;
import kr.elbeza.minime.service.room.RoomM;
import kr.elbeza.minime.service.userenergy.UserEnergyThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.UserDataUtil;

/**
 * Base of the screens AvatarActivity shows over the native scene. AvatarActivity makes one with
 * createUIHandler, adds its view and runs initScreen through the shared Initializer; the native
 * layer's events reach the handler that registered its listener last, through onRequestUiAction.
 */
public abstract class AbstractBaseUIHandler {
	private static final String TAG = AbstractBaseUIHandler.class.getSimpleName();

	/**
	 * Makes the handler of a screen and binds it to the activity. Screens without a handler of
	 * their own (NONE, PLANT, CAMERA_OVERLAY, CONTEST_ENTRY_LIST, SCENE_FAM_GROUP_SETTING) give null.
	 */
	public static AbstractBaseUIHandler createUIHandler(PC_Variables.ScreenId screenId, AvatarActivity activity) {
		AbstractBaseUIHandler h = null;
		switch (screenId) {
			case PLANET:
				h = new PlanetUIHandler();
				break;
			case ROOM:
				h = new RoomUIHandler();
				break;
			case PLANET_EDIT:
			case ROOM_EDIT:
				h = new EditRoomUIHandler();
				break;
			case PLANET_CHANGE_COSTUME:
			case ROOM_CHANGE_COSTUME:
				h = new ChangeCostumeUIHandler();
				break;
			case PLANET_FACE:
			case ROOM_FACE:
				h = new FaceInventoryHandler();
				break;
			case GACHA_SHOP:
				h = new GachaShopUIHandler();
				break;
			case LUCKYBAG_SHOP:
				h = new LuckyBagShopUIHandler();
				break;
			case FB_GACHA:
				h = new FbGachaUIHandler();
				break;
			case GALAXY_MAP:
				h = new GalaxyUIHandler();
				break;
			case INTRO:
				h = new IntroUIHandler();
				break;
			case SELECT_COLONIAN:
				h = new SelectColonianUIHandler();
				break;
			case TUTORIAL:
				h = new TutorialUIHandler();
				break;
			case FASHION_SHOP:
				h = new FashionShopHandler();
				break;
			case SCENE_GENERAL_SHOP:
				h = new GeneralShopUIHandler();
				break;
			case SCENE_GUMBALL_TICKET_SHOP:
				h = new GumballTicketShopUIHandler();
				break;
			case SCENE_MARKET:
				h = new MarketHandler();
				break;
			case SCENE_STYLEBOOK:
				h = new StyleBookHandler();
				break;
			case SCENE_PLANET_STYLEBOOK:
				h = new PlanetStyleBookHandler();
				break;
			case SCENE_CARD_BOOK:
				h = new CardBookUIHandler();
				break;
			case SCENE_PING_PONG:
				h = new PingPongUIHandler();
				break;
			case SCENE_RENTAL_FINISH:
				h = new RentalFinishUIHandler();
				break;
			case SCENE_FAM_GROUP:
				h = new FamGroupUIHandler();
				break;
			case SCENE_FAM_GROUP_CREATE:
				h = new FamGroupCreateUIHandler();
				break;
			case SCENE_FAM_GROUP_DETAIL_EDIT:
				h = new FamGroupDetailEditUIHandler();
				break;
			default:
				break;
		}
		if (h == null)
			return null;

		h.mActivity = activity;
		h.mMyScreenId = screenId;
		// Scale against a 640 px wide design: a 1080 px wide screen gives 1.6875.
		h.mFactorSW = PC_Variables.getDisplayMetrics(activity).screenWidth / 640d;
		return h;
	}

	/**
	 * Runs the prepared handler's initScreen with its bundle, once however often it was posted;
	 * AvatarActivity posts it after adding the handler's view.
	 */
	public static class Initializer implements Runnable {
		private AbstractBaseUIHandler handler;
		private Bundle bundle;

		public void prepareBaseData(AbstractBaseUIHandler handler, Bundle bundle) {
			this.handler = handler;
			this.bundle = bundle;
		}

		@Override
		public void run() {
			AbstractBaseUIHandler prepared = handler;
			handler = null;
			if (prepared != null)
				prepared.initScreen(bundle);
		}
	}

	//////////////////////////////////////////////////////////////////////////

	protected AvatarActivity mActivity;
	protected View mMyScreen;
	protected PC_Variables.ScreenId mMyScreenId;
	/** 디바이스 가로 사이즈 640 기준 배율값 */
	protected double mFactorSW;
	protected ImageCacheManager iconImageManager;
	protected CountDownTimer countdownTimer;

	protected boolean isShopRental = PocketColonyDirector.getInstance().isShopRental;
	protected boolean isLevelUpVip;
	protected boolean isConnectEventOpen;
	protected boolean isBlockShowMenu;
	/** Set while a popup is up that holds the common messages back until it closes. */
	protected boolean nowShowingPopup;
	/** False while a dropped exp animation plays; common messages wait for its end. */
	protected boolean alreadyOnCompleteDropExp = true;
	protected boolean alreadyShownBigDona;
	protected boolean isDonaBigSet;
	protected int countDonaPlusOne;

	// cooking
	protected boolean isCook;
	protected boolean cookSendCompleteFlag;
	protected boolean cookAnimationCompleteFlag;
	protected boolean cookCompleteFlag;
	protected boolean recipe_get_flg;
	protected int selectedRecipe;
	protected int use_skillid;
	protected int makecount;
	protected String foodName;
	protected CookM.CookProcPublic cookProcModel;
	protected int selectedFood_itemno;
	protected String selectedFood_itemtype;
	protected boolean selectedFood_isfood;

	//////////////////////////////////////////////////////////////////////////

	/** The screen's view, made on the first call and kept in mMyScreen. */
	public abstract View getView();

	public abstract void initScreen(Bundle bundle);

	public abstract void reloadData();

	public abstract void finalizeScreen();

	public void printMyScreenId() {
		DebugManager.printLog(TAG, "current screen = " + mMyScreenId);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** True when the handler took the back key. */
	public boolean onBackPressed() {
		return false;
	}

	public boolean handleButtons(View v) {
		return false;
	}

	/**
	 * The hungry popup's cures: dona refills the stomach at once, food is eaten from the fridge. The
	 * not-enough-dona dialog's positive button (37761, 37686) opens the dona shop.
	 */
	public boolean handlePopupButtons(View v, int popupType, Object extra) {
		if (v.getId() == R.id.i_btn_heal_with_dona) {
			UserEnergyThread thread = new UserEnergyThread(UserEnergyThread.MODULE_RECOVERBYDONA);
			thread.setCompleteListener(new PocketColonyListener(mActivity, true) {
				@Override
				protected void onComplete(final JsonResultModel result, Object data) {
					if (!result.isSuccess())
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						});
				}
			});
			thread.start();
			return true;
		}
		if (v.getId() == R.id.i_btn_food) {
			startActivityForResult(new Intent(mActivity, RecipeActivity.class).putExtra("ba_recipe_tab", 1)
					.putExtra("ba_from_room", mMyScreenId == PC_Variables.ScreenId.ROOM && PocketColonyDirector.getInstance().isMyRoom()), 37673);
			return true;
		}
		if ((popupType == 37761 || popupType == 37686) && v.getId() == R.id.i_btn_positive) {
			showDonaShop(v, "");
			return true;
		}
		return false;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public Dialog onCreateDialog(int id, Bundle args) {
		return null;
	}

	public void onDismissDialog() {
	}

	public void updateUserPointUI() {
	}

	public boolean onAvatarInterfacePopup(JNIInterface.ALSL_DIALOG_ID dialogId, int menuIndex, Object extra) {
		return false;
	}

	public void handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent event, int type, Object data) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onByteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI type, byte[] buffer, int size, int width, int height) {
	}

	public void showAllMenu() {
	}

	public void hideAllMenu() {
	}

	/** True when the profile spotlight was shown instead of the profile. */
	public boolean ifShowProfileTip() {
		return false;
	}

	protected void updateBadgeInfo() {
	}

	public void cookCompleteSend() {
	}

	/**
	 * The events every screen shares; a handler passes on to here what it does not take itself.
	 */
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... params) {
		switch (action) {
			case ENABLE_UI:
				mActivity.enableUI(true);
				break;
			case DISABLE_UI:
				mActivity.enableUI(false);
				break;
			case SHOW_LOADING:
				showLoading(true, params.length > 0 && params[0] instanceof String ? (String) params[0] : "");
				break;
			case HIDE_LOADING:
				showLoading(false, "");
				break;
			case GENERAL_NOTIFICATION:
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle((String) params[0], (String) params[1]));
				break;
			case GENERAL_CONFIRMATION:
				// The confirmed action comes back to handlePopupButtons as 37683 with its ordinal.
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle((String) params[0], (String) params[1],
						2, 37683, ((RoomUIHandler.ACTION_TYPES) params[2]).ordinal()));
				break;
			case GENERAL_HARVEST:
				showDialog(AbstractCommonDialog.DID_HARVEST, (Bundle) params[0]);
				break;
			case GENERAL_HUNGRY:
				openHungryPopup();
				break;
			case ON_SHOW_MENU:
				if (!isBlockShowMenu)
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MENU.value(), "");
				break;
			case ON_HIDE_MENU:
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_HIDE_MENU.value(), "");
				break;
			case ON_PROFILE_DOWNLOAD_COMPLETE:
				// the profile the activity fetched waited for its tree's picture
				showDialog(mActivity.dialogId, mActivity.dialogDatas);
				break;
			// the engine's menu and its sub menus open what they name, as the screens' own buttons do
			case ON_OPEN_SETTING:
				startActivityForResult(listIntent(AbstractBaseListUIHandler.ListId.SETTING), 37740);
				break;
			case ON_OPEN_NOTICE:
				// a plain start: its results (a shop link's 7...) come back to the activity as 37671
				startActivity(listIntent(AbstractBaseListUIHandler.ListId.NOTICE_LIST));
				break;
			case ON_OPEN_MY_VISITOR:
				startActivityForResult(listIntent(AbstractBaseListUIHandler.ListId.VISITOR_LIST)
						.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST).putExtra("visit_is_mine", true), 37740);
				break;
			case ON_OPEN_SUB_SOCIAL_FRIEND:
				startActivityForResult(listIntent(AbstractBaseListUIHandler.ListId.FRIENDS_LIST), 37740);
				break;
			case ON_OPEN_SUB_SOCIAL_TIMELINE:
				startActivityForResult(listIntent(AbstractBaseListUIHandler.ListId.MYNEWS_LIST)
						.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST), 37740);
				break;
			case ON_OPEN_SUB_ITEM_MEDAL:
				startActivityForResult(listIntent(AbstractBaseListUIHandler.ListId.MEDALGROUP_LIST), 37740);
				break;
			case ON_OPEN_SUB_SOCIAL_BOARD:
				startActivityForResult(new Intent(mActivity, BoardActivity.class).putExtra("ba_userid", PocketColonyDirector.getInstance().getMyMid())
						.putExtra("ba_nickname", PocketColonyDirector.getInstance().getMyUserProfile().nickname), 37740);
				break;
			case ON_OPEN_SUB_ITEM_LIST:
				startActivityForResult(new Intent(mActivity, GachaListWithTabActivity.class), 37690);
				break;
			case ON_OPEN_SUB_TRAVEL_RANKING:
				startActivity(new Intent(mActivity, VisitorRankingActivity.class));
				break;
			case ON_SHOW_SOCIAL_SHARE:
				startActivity(new Intent(mActivity, AvatarCameraShareActivity.class));
				break;
			case ON_OPEN_SUB_SOCIAL_FAM:
				pushUserInterface(PC_Variables.ScreenId.SCENE_FAM_GROUP);
				break;
			case ON_OPEN_SUB_TRAVEL_RANDOM:
				mActivity.loadToMoveToPlanetRandom();
				break;
			case ON_OPEN_SUB_TRAVEL_HELPER:
				mActivity.loadToMoveToPlanetHelper();
				break;
			case ON_OPEN_SUB_TRAVEL_HOME:
				loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
				break;
			case ON_OPEN_SUB_SOCIAL_ONE:
				startActivity(OneToOneTalkActivity.newIntent(mActivity));
				break;
			case ON_OPEN_SUB_ITEM_STYLE:
				// the style book shows the profile mid's book, here my own
				PocketColonyDirector.getInstance().setProfileMid(PocketColonyDirector.getInstance().getMyMid());
				pushUserInterface(PC_Variables.ScreenId.SCENE_STYLEBOOK);
				break;
			case ON_OPEN_SUB_ITEM_FACE:
				pushUserInterface(mMyScreenId == PC_Variables.ScreenId.ROOM ? PC_Variables.ScreenId.ROOM_FACE : PC_Variables.ScreenId.PLANET_FACE);
				break;
			default:
				break;
		}
	}

	/** The common list screen that shows listId. */
	private Intent listIntent(AbstractBaseListUIHandler.ListId listId) {
		return new Intent(mActivity, CommonListActivity.class).putExtra("comlistid", listId);
	}

	/**
	 * Makes this handler the receiver of the native layer's events, as AvatarActivity is until a
	 * screen registers; the native side's requests go on to the server as there.
	 */
	protected boolean registerLayerActionListener() {
		new JNIInterface().setAvatarLayerStateListener(layerStateListener);
		return true;
	}

	private JNIInterface.AvatarLayerStateListener layerStateListener = new JNIInterface.AvatarLayerStateListener() {
		@Override
		public void onLayerAction(final ColonyInterfaceDef.ALSL_ACTION_ID actionId, final Object... params) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onRequestUiAction(actionId, params);
				}
			});
		}

		@Override
		public void openActionDialog(JNIInterface.ALSL_DIALOG_ID dialogId, float x, float y, Object data) {
		}

		@Override
		public void onCppRequest(String url, String uri, int requestId, String jsonContent, boolean noauth, boolean usessl) {
			new RequestThread(mActivity, url, uri, requestId, jsonContent, noauth, usessl).start();
		}

		@Override
		public void onCppRequest(String url, String uri, int requestId, String jsonContent) {
			new RequestThread(mActivity, url, uri, requestId, jsonContent).start();
		}

		@Override
		public void onCppSSLRequest(String url, String uri, int requestId, String jsonContent) {
			new RequestSSLThread(mActivity, url, uri, requestId, jsonContent).runDelegator();
		}

		@Override
		public void onCppRequestDownload(String url, final String targetPath, final int requestId) {
			// as AbsoluteActivity's listener does: the file is saved where the engine asked, and its path handed back
			ImageCacheManager.getInstance().downloadAndSaveFromUrl(url, targetPath, new ImageCacheManager.OnImageDownloadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.m_common_server_error)));
				}

				@Override
				public void onDownLoadComplete(String imageUri, View view, Bitmap bmp) {
					showLoading(false, "");
					JNIInterface.receiveDownload(requestId, targetPath.getBytes(Charset.forName("UTF-8")));
				}
			});
		}

		@Override
		public void onCppRequestDownloadColonyThumb(int mid, String suffix, String targetPath, int requestId) {
		}

		@Override
		public void byteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI type, byte[] buffer, int size, int width, int height) {
			onByteBufferFromJNI(type, buffer, size, width, height);
		}
	};

	//////////////////////////////////////////////////////////////////////////
	// shared game UI

	/** Starts the app again from the cover screen, for a screen that lost its cached data. */
	protected void doRestart() {
		DebugManager.printLog(TAG, "doRestart");
		Intent intent = new Intent(mActivity, CoverActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
		mActivity.finish();
	}

	/** True when the stomach covers the action's cost; otherwise the hungry popup opens. */
	protected boolean dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES type) {
		if (UserDataUtil.getInstance().checkActionCost(type))
			return true;
		openHungryPopup();
		return false;
	}

	protected void openHungryPopup() {
		showDialog(AbstractCommonDialog.DID_HUNGRY, new Bundle());
	}

	/** Tells that the menu is closed for now. */
	protected void showMenuAlert() {
		showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_notice), getString(R.string.m_menu_not_open)));
	}

	/** The dropped exp flies into the gauge; ON_COMPLETE_DROP_EXP tells its end. */
	protected void showExpAnimationManager(int exp) {
		alreadyOnCompleteDropExp = false;
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DROP_EXP.value(), "{\"data\":{\"intVal\":" + exp + "}}");
	}

	/** The rewarded dona drops as one big donut; the engine then rolls it up by ones. */
	protected void showRewardDona(int dona) {
		isDonaBigSet = true;
		alreadyShownBigDona = true;
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_REWARD_DONA.value(), "{\"data\":{\"intVal\":" + dona + "}}");
	}

	/** One rolled-up step of the rewarded dona reaches the balance shown. */
	protected void showRewardDonaByOne(int dona) {
		countDonaPlusOne += dona;
		updateUserPointUI();
	}

	protected void showRewardItems(PlanetM.GiveWater.RewardItems[] items) {
		if (items != null && items.length > 0 && items[0] != null)
			showRewardItem(items[0].limitDay, items[0].item_amt);
	}

	protected void showRewardItems(RoomM.Touch.Data.RewardItems[] items) {
		if (items != null && items.length > 0 && items[0] != null)
			showRewardItem(items[0].limitDay, items[0].item_amt);
	}

	private void showRewardItem(int limitDay, int amount) {
		Bundle bundle = new Bundle();
		bundle.putInt("limitDay", limitDay);
		bundle.putInt("item_amt", amount);
		showDialog(AbstractCommonDialog.GET_GACHA_TICKET, bundle);
	}

	/** Local alarm for the moment the stomach is full again. */
	protected void setFullPowerAlarm() {
		StomachVo stomach = PocketColonyDirector.getInstance().getStomach();
		if (stomach == null || stomach.getRate() <= 0)
			return;
		long leftSec = (long) (stomach.getStomachMax() - stomach.getStomach()) * stomach.getRate() - stomach.getPast_second();

		Intent intent = new Intent(mActivity, PocketColonyAlarmActivity.class);
		intent.putExtra(PocketColonyAlarmActivity.ALARM_MESSAGE, getString(R.string.m_alarm_full_power_svc));
		PendingIntent alarm = PendingIntent.getActivity(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
		am.cancel(alarm);
		if (leftSec > 0)
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + leftSec * 1000, alarm);
	}

	/** Counts the dona banner down; the time left is kept so the next screen goes on from it. */
	protected void showTimeLimit(long millis, final ImageView banner) {
		if (countdownTimer != null)
			countdownTimer.cancel();
		countdownTimer = new CountDownTimer(millis, 1000) {
			@Override
			public void onTick(long left) {
				PocketColonyDirector.getInstance().setBannerShowingTime(left);
			}

			@Override
			public void onFinish() {
				PocketColonyDirector.getInstance().setBannerShowingTime(0);
				banner.setVisibility(View.GONE);
			}
		}.start();
	}

	/** Counts the login premium down in its text; both views go when it ends. */
	protected void showLoingPremuTimeLimit(long millis, final TextView text, final ImageView banner) {
		if (countdownTimer != null)
			countdownTimer.cancel();
		text.setText(formatMillis(millis));
		countdownTimer = new CountDownTimer(millis, 1000) {
			@Override
			public void onTick(long left) {
				text.setText(formatMillis(left));
			}

			@Override
			public void onFinish() {
				text.setVisibility(View.GONE);
				banner.setVisibility(View.GONE);
			}
		}.start();
	}

	/** 3723000 ms gives "01:02:03". */
	protected String formatMillis(long millis) {
		long sec = millis / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, (sec / 60) % 60, sec % 60);
	}

	/**
	 * Shows the next waiting common message, unless a popup or the exp animation holds them
	 * back; closing that popup calls this again.
	 */
	public void checkCommonMessage() {
		if (nowShowingPopup || !alreadyOnCompleteDropExp || mActivity.isFinishing())
			return;
		CommonMessageM msg = PocketColonyDirector.getInstance().pullCommonMessage();
		if (msg == null || msg.code == null)
			return;

		nowShowingPopup = true;
		if (PocketColonyDirector.QUEST_STATUS_NOTICE_POPUP_SHOWN.equals(msg.code) && msg.data != null) {
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(msg.data.title, msg.data.detail));
		} else if ("P_REGIST".equals(msg.code)) {
			showDialog(AbstractCommonDialog.DID_REGIST_NOTICE, new Bundle());
		} else if ("P_GO_STORE".equals(msg.code)) {
			showDialog(AbstractCommonDialog.DID_REVIEW_NOTICE, new Bundle());
		} else {
			nowShowingPopup = false;
			checkCommonMessage();
		}
	}

	/**
	 * Both the cook animation and the server's answer are in: the dishes made go to the gift list,
	 * whose answer comes back to the room as 37701.
	 */
	protected void cookComplete() {
		cookCompleteFlag = true;
		isCook = false;

		CommonItemM dish = new CommonItemM();
		dish.itemno = selectedFood_itemno;
		dish.itemtype = selectedFood_itemtype;
		dish.itemname = foodName;
		dish.btype = "F";
		dish.count = makecount;
		ArrayList<CommonItemM> dishes = new ArrayList<CommonItemM>();
		dishes.add(dish);

		Intent intent = new Intent(mActivity, CommonListActivity.class);
		intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SEND_GIFT_LIST);
		intent.putExtra("ba_shopping_list", dishes);
		intent.putExtra("ba_after_cook", true);
		intent.putExtra("ba_shop_is_food", selectedFood_isfood);
		intent.putExtra("ba_food_recipe_id", selectedRecipe);
		intent.putExtra("ba_food_make_count", makecount);
		intent.putExtra("ba_recipe_get_flg", recipe_get_flg);
		if (cookProcModel != null && cookProcModel.point != null)
			intent.putExtra("ba_food_cook_point_willget", cookProcModel.point.cookpoint * cookProcModel.point.rate);
		startActivityForResult(intent, 37701);
	}

	//////////////////////////////////////////////////////////////////////////
	// the activity's members

	public void showDonaShop(View v, String initPackage) {
		Intent intent = new Intent(mActivity, DonaShopActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("init_package", initPackage);
		startActivityForResult(intent, 37747);

		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	protected AvatarActivity getActivity() {
		return mActivity;
	}

	public Context getBaseContext() {
		return mActivity.getBaseContext();
	}

	protected View findViewById(int id) {
		return mMyScreen.findViewById(id);
	}

	protected String getString(int resId) {
		return mActivity.getString(resId);
	}

	protected String getString(int resId, Object... args) {
		return mActivity.getString(resId, args);
	}

	protected void runOnUiThread(Runnable runnable) {
		mActivity.runOnUiThread(runnable);
	}

	protected void startActivity(Intent intent) {
		mActivity.startActivity(intent);
	}

	protected void startActivityForResult(Intent intent, int requestCode) {
		mActivity.startActivityForResult(intent, requestCode);
	}

	protected void finish() {
		mActivity.finish();
	}

	public void showLoading(boolean show, String msg) {
		mActivity.showLoading(show, msg);
	}

	protected void showDialog(int id, Bundle args) {
		if (!mActivity.isFinishing()) {
			shownDialogIds.add(id);
			mActivity.showDialog(id, args);
		}
	}

	protected void dismissDialog(int id) {
		mActivity.dismissDialog(id);
	}

	/** The ids this screen has shown dialogs with, for dismissDialgHadId. */
	private HashSet<Integer> shownDialogIds = new HashSet<Integer>();

	/** Closes every dialog this screen has shown. */
	protected void dismissDialgHadId() {
		for (int id : shownDialogIds) {
			try {
				mActivity.dismissDialog(id);
			} catch (IllegalArgumentException e) {
				// never made by the activity
			}
		}
		shownDialogIds.clear();
	}

	protected void setBackgroundAssetFilename(View view, String fileName) {
		mActivity.setBackgroundAssetFilename(view, fileName);
	}

	protected void goBackScreen() {
		mActivity.goBackScreen();
	}

	protected void goBackScreen(Bundle bundle) {
		mActivity.goBackScreen(bundle);
	}

	protected void pushUserInterface(PC_Variables.ScreenId screenId) {
		mActivity.pushUserInterface(screenId, null);
	}

	protected void pushUserInterface(PC_Variables.ScreenId screenId, Bundle bundle) {
		mActivity.pushUserInterface(screenId, bundle);
	}

	protected void setUserInterface(PC_Variables.ScreenId screenId, Bundle bundle) {
		mActivity.setUserInterface(screenId, bundle);
	}

	protected void replaceUserInterface(PC_Variables.ScreenId screenId) {
		mActivity.replaceUserInterface(screenId, null);
	}

	protected void replaceUserInterface(PC_Variables.ScreenId screenId, Bundle bundle) {
		mActivity.replaceUserInterface(screenId, bundle);
	}

	protected void loadToMoveToPlanet(int mid, String value) {
		mActivity.loadToMoveToPlanet(mid, value);
	}

	protected void loadToMoveToRoom(int mid, String value) {
		mActivity.loadToMoveToRoom(mid, value);
	}

	protected void loadToMoveToRoomWithPlanetData(int mid, String value) {
		mActivity.loadToMoveToRoomWithPlanetData(mid, value);
	}
}
