/*
 * Base class for the screens of a shared list activity. The static factory maps a ListId to a
 * concrete handler subclass. It then stores the id, the host activity and its RmpManager, and
 * computes a width scale factor. Subclasses build their views and react to clicks through the
 * abstract methods. The base class casts mActivity to Activity, CommonListActivity or
 * AbstractActivity to forward most platform calls, so the host must be all three. Dialog inner
 * links go from handleDialogEvent to openInnerLink, which queues move links on the
 * PocketColonyDirector singleton. moveInnerLink then takes one link and either navigates or
 * finishes with a result intent.
 */
package kr.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.activity.AbstractActivity;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.common.BadgeM;
import kr.elbeza.minime.service.common.InnerLinkM;
import kr.elbeza.minime.service.common.MoveLinkM;
import kr.elbeza.minime.utility.BadgeUtil;
import kr.elbeza.minime.utility.RmpManager;

public abstract class AbstractBaseListUIHandler {
	/**
	 * Log tag for the DebugManager calls in this class.
	 */
	static private String TAG = AbstractBaseListUIHandler.class.getSimpleName();
	
	public static enum ListType{
		NONE,
		TYPE_LIST,
		TYPE_PULL_LIST,
		TYPE_EXPANDABLE_LIST,
		TYPE_NONE_LIST,
		TYPE_NONE_LIST_WITH_SCROLL
	}
	
	/**
	 * Selects the screen in createListUIHandler and also travels as the "comlistid" intent extra.
	 * Ids that have no case in the factory switch, such as DONA_BANK_BOOK or MINI_STORY, produce
	 * no handler.
	 */
	public static enum ListId{
		NONE,
		SHOPPING_LIST,
		SEND_GIFT_LIST,
		SEND_FREE_GIFT_LIST,//무료 선물하기 
		GIFT_BOX_LIST,
		DONA_BANK_BOOK,
		BLOCK_LIST,
		FRIENDS_LIST,
		FRIENDS_ONLY_LIST,
		HELPER_LIST,
		NOTICE_LIST,
		SETTING,//설정
		FAQ,
		GACHA_TICKET_LIST,
		GACHA_SPECIAL_TICKET_LIST,
		MYZIP_COMMENTS_LIST,
		BOARDSUB_COMMENTS_LIST,
		SETTING_DONAHISTORY_LIST,//도나 베스트 뱅크북, 선물 보낸기록 요청
		PHONENUMBER_LIST,
		EMAIL_LIST,
		MEDALGROUP_LIST,
		MEDAL_LIST,
		CONTEST_RESULT_HIST_LIST,
		FB_GACHA_TICKET_LIST,
		MINI_SQUARE,
		MINI_SQUARE_VIEW,
		MINI_STORY,
		VISITOR_LIST,
		MYNEWS_LIST,
		BOARDSUB_LIST,
		SETTING_ACCOUNT,
		SETTING_FB_ACCOUNT,
		SETTING_EDIT_PROFILE,
		SETTING_WELCOME_MSG,
		SETTING_EDIT_SOUND,
		SETTING_EDIT_PUSH,
		SETTING_EDIT_PINGPONG,
		SETTING_EDIT_AD,
		SETTING_FAQ,
		SETTING_DROP,
		SETTING_PUSH_MUTE,
		SETTING_FB_OPTION,
		SETTING_EVENT_CODE,
		PRESENT_MSG,
		GIFT_DETAIL,
		COLLABO_TICKET_LIST,
		AD_SETTING
	};
	
	/**
	 * Builds the handler for an id and wires it to its host. typeId is used only by
	 * COLLABO_TICKET_LIST. mActivity is set before reCalcFactorScreenWidth, because that call
	 * reads getActivity(). If activity is not an Activity, that cast throws ClassCastException.
	 */
	static public AbstractBaseListUIHandler createListUIHandler(ListId id, ListActivityInterface activity, int typeId) {
		DebugManager.printLog(TAG, "AbstractBaseListUIHandler : createListUIHandler // id = " + id + "   typeId = " + typeId);
		
		AbstractBaseListUIHandler h = null;
		switch(id) {
			case NONE:
				break;
			case HELPER_LIST:
				break;
			// The three ShoppingListHandler variants differ only in their two flags: shop (true,
			// false), gift (false, false) and free gift (false, true).
			case SHOPPING_LIST:
				h = new ShoppingListHandler(true, false);
				break;
			case SEND_GIFT_LIST: // 선물하기
				h = new ShoppingListHandler(false, false); // 일반 선물하기
				break;
			case SEND_FREE_GIFT_LIST:
				h = new ShoppingListHandler(false, true); // 무료 선물하기
				break;
			case GIFT_BOX_LIST:
				h = new GiftListHandler();
				break;
			case BLOCK_LIST:
				h = new SettingBlockListHandler();
				break;
			case FRIENDS_LIST:
				h = new FriendsListwithMultipleAdaptersHandler();
				break;
			case FRIENDS_ONLY_LIST:
				h = new FriendsOnlyListHandler();
				break;
			case GACHA_TICKET_LIST:
				// The three ticket lists share one handler class and differ by the first index 0,
				// 1 or 2; only the last also receives typeId.
				h = new GachaTicketListWithTabHandler(0);
				break;
			case GACHA_SPECIAL_TICKET_LIST:
				h = new GachaTicketListWithTabHandler(1);
				break;
			case COLLABO_TICKET_LIST:
				h = new GachaTicketListWithTabHandler(2, typeId);
				break;
			case SETTING:
				h = new SettingListHandler();
				break;
			case NOTICE_LIST:
				h = new NoticeListHandler();
				break;
			case FAQ:
				h = new FAQListHandler();
				break;
			case FB_GACHA_TICKET_LIST:
				h = new FBGachaTicketListHandler();
				break;
			case MYZIP_COMMENTS_LIST:
				h = new MyzipCommentHandler();
				break;
			case BOARDSUB_COMMENTS_LIST:
				h = new BoardSubCommentHandler();
				break;
			case SETTING_DONAHISTORY_LIST: // 도나 이전 뱅크북
				h = new SettingDonahistoryHandler();
				break;	
			case PHONENUMBER_LIST: // Contact
				h = new ContactPhoneHandler();
				break;
			case EMAIL_LIST:
				h = new ContactMailHandler();
				break;
			case MEDALGROUP_LIST:
				h = new MedalGroupHandler();
				break;
			case MEDAL_LIST:
				h = new MedalHandler();
				break;
			case VISITOR_LIST:
				h = new VisitorListHandler();
				break;
			case MYNEWS_LIST:
				h = new MynewsHandler();
				break;
			case BOARDSUB_LIST:
				h = new BoardSubListHandler();
				break;

			case SETTING_ACCOUNT:
				h = new SettingAccountHandler();
				break;
			case SETTING_FB_ACCOUNT:
				h = new SettingFBAccountHandler();
				break;
			case SETTING_EDIT_PROFILE:
				h = new SettingProfileHandler();
				break;
			case SETTING_WELCOME_MSG:
				h = new SettingWelcomeMsgHandler();
				break;
			case SETTING_EDIT_SOUND:
				h = new SettingSoundHandler();
				break;
			case SETTING_EDIT_PUSH:
				h = new SettingPushHandler();
				break;
			case SETTING_EDIT_PINGPONG:
				h = new SettingPingPongHandler();
				break;
			case SETTING_EDIT_AD:
				h = new SettingAdvertiseHandler();
				break;
			case SETTING_FAQ:
				h = new SettingFAQHandler();
				break;
			case SETTING_DROP:
				h = new SettingDropHandler();
				break;
			case SETTING_PUSH_MUTE:
				h = new SettingPushMuteTimeHandler();
				break;

			case PRESENT_MSG:
				h = new GiftWriteHandler();
				break;
			//=================================
			case GIFT_DETAIL:
				h = new GiftBoxViewHandler();
				break;
			case SETTING_FB_OPTION:
				h = new SettingFBOption();
				break;
			case SETTING_EVENT_CODE:
				h = new SettingEventCodeHandler();
				break;
		}
		// NONE, HELPER_LIST and any id without a case leave h null, so the caller gets null and no
		// fields are set.
		if(h == null)
			return null;
		
		h.mListId = id;
		h.mActivity = activity;

		// Cached once at creation from the interface, whereas getRmpManager() below casts the host
		// to CommonListActivity on each call.
		h.mRmpManager = activity.getRmpManager();
		h.reCalcFactorScreenWidth();
		
		return h;
	}

	static public AbstractBaseListUIHandler createListUIHandler(ListId id, ListActivityInterface activity) {
		// -1 is passed because only COLLABO_TICKET_LIST reads typeId.
		return createListUIHandler(id, activity, -1);
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	/** 해당 핸들러의 타입 */
	protected ListId mListId;
	
	/** LTS용 RmpManager */
	protected RmpManager mRmpManager;
	
	/** 부모 Activity */
	protected ListActivityInterface mActivity;

	protected AvatarActivity aActivity;
	
	/** 현재 어댑터 */
	protected BaseAdapter mCurAdapter;

	/** 디바이스 가로 사이즈 640 기준 배율값 */
	public double mFactorSW;
	
	public boolean m_ShowMenuAtClose = true;
	
	//////////////////////////////////////////////////////////////////////////
	
	public ListId getId(){
		return mListId;
	}
	
	@Override
	public abstract void finalize();

	/**
	 * 최상단에 붙는 뷰를 반환
	 */
	public abstract View getTop();
	
	/**
	 * 하단에 붙는 뷰를 반환
	 */
	public abstract View getBottom();
	
	/**
	 * 처음에 한번 호출되며 헤더용 레이아웃 반환
	 */
	public abstract View getHeader();
	
	/**
	 * 처음에 한번 호출되며 풋터용 레이아웃 반환
	 */
	public abstract View getFooter();
	
	/**
	 * 처음에 한번 호출되며 바디용 레이아웃 반환
	 */
	public abstract View getBody(View footer);
	
	/**
	 * 타입타이틀용 비트맵 반환한다.
	 */
	public abstract Bitmap getTitleBitmap();
	
	//리스트뷰
	public abstract void initList(ListView listView, Bundle bundle);

	/**
	 * 하단 리스트의 아이템 클릭시 호출
	 */
	public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

	
	/**
	 * 버튼 클릭시 호출
	 */
	public abstract boolean handleButtons(View v);

	/**
	 * 팝업의 버튼 클릭시 호출
	 */
	public boolean handlePopupButtons(View v, int type, Object obj){
		
		// Default reports the popup click as not handled; subclasses override it and return true
		// for clicks they take.
		return false;
	}
	
	/**
	 * Ui별 액션 요청을 처리함
	 */
	public abstract void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID aa, Object... params);

	/**
	 * These key hooks default to false, meaning not consumed; a subclass returns true when it has
	 * handled the press.
	 */
	public boolean onSavePressed() {
		return false;
	}
	
	public boolean onClosePressed(){
		return false;
	}
	
	public boolean onBackPressed(){
		return false;
	}

	public void onPause() {
	}

	public void onResume() {
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public RmpManager getRmpManager() {
		// Throws ClassCastException when the host is not a CommonListActivity.
		return ((CommonListActivity)mActivity).getRmpManager();
	}

	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public boolean handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent event, int type, Object obj) {
		// Only INNER_LINK is handled here, and obj must then be an InnerLinkM or the cast fails;
		// every other event returns false so subclasses can extend this.
		if(event == AbstractCommonDialog.OnCommonDialogListener.DialogEvent.INNER_LINK){
			openInnerLink((InnerLinkM)obj);
			return true;
		}
		return false;
	}	
		
	//////////////////////////////////////////////////////////////////////////////////////////////////

	public interface ListActivityInterface{
		/**
		 * The host implements this interface, but helpers below also cast it to Activity,
		 * CommonListActivity or AbstractActivity, so the host has to be all of those.
		 */
		public void setBackgroundColor(int color);
		public void closeActivity();
		public FrameLayout getBackground();
		public ListView getListView();
		public void showLoading(boolean show, String msg);
		public RmpManager getRmpManager();
		public void onRefreshComplete();
	}
	
	//////////////////////////////////////////////////////////////////////////
	/** 공통 핸들러 헤더용 저장 버튼 */
	protected Button mBtnHeaderSave;
	/** 공통 핸들러 헤더용 닫기 버튼 */
	protected Button mBtnHeaderClose;
	/** 공통 핸들러 헤더용 가져오기 버튼 */
	protected Button mBtnHeaderNote;
	/** 공통 핸들러 헤더용 뒤로가기 버튼 */
	protected Button mBtnHeaderBack;
	
	/** 공통 리스너*/
	private View.OnClickListener commonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The boolean from handleButtons is dropped; every view registered through
			// registerButtonListener shares this one listener.
			handleButtons(v);
		}		
	};
	
	//////////////////////////////////////////////////////////////////////////
	public void attachedCommonHeader() {
		// Must be called before a subclass touches the mBtnHeader fields; until then they stay
		// null.
		CommonListActivity act = (CommonListActivity)mActivity;
		mBtnHeaderSave = act.getHeaderSaveButton();
		mBtnHeaderClose = act.getHeaderCloseButton();
		mBtnHeaderNote = act.getHeaderNoteButton();
		mBtnHeaderBack = act.getHeaderBackButton();
	}
	
	public double reCalcFactorScreenWidth() {
		// Scales relative to a 640-pixel width: a 1080-pixel screen gives 1080 / 640 = 1.6875, and
		// a 640-pixel screen gives 1.0.
		mFactorSW = PC_Variables.getDisplayMetrics(getActivity()).screenWidth / 640d;
		return mFactorSW;
	}
	
	protected void onRefreshComplete(){
		mActivity.onRefreshComplete();
	}
	
	protected Activity getActivity() {
		return (Activity)mActivity;
	}
	
	protected void runOnUiThread(Runnable runnable) {
		getActivity().runOnUiThread(runnable);
	}
	
	protected void overridePendingTransition(int inAnimId, int exitAnimId) {
		((Activity)mActivity).overridePendingTransition(inAnimId, exitAnimId);
	}
	
	protected void finish() {
		((Activity)mActivity).finish();
	}
	
	protected void setResult(int result) {
		getActivity().setResult(result);
	}
	
	protected void setResult(int result, Intent intent) {
		getActivity().setResult(result, intent);
	}
	
	protected Resources getResources() {
		return ((Activity)mActivity).getResources();
	}
	
	protected String getString(int resId) {
		return ((Activity)mActivity).getString(resId);
	}
	
	protected String getString(int resId, Object... arr) {
		return ((Activity)mActivity).getString(resId, arr);
	}
	
	public void showLoading(boolean show, String msg) {
		mActivity.showLoading(show, msg);
	}
	
	protected void startActivity(Intent intent) {
		((Activity)mActivity).startActivity(intent);
	}
	
	protected void startActivityForResult(Intent intent, int reqId) {
		((Activity)mActivity).startActivityForResult(intent, reqId);
	}
	
	protected void showDialog(int id, Bundle args) {
		((Activity)mActivity).showDialog(id, args);
	}
	
	protected void registerButtonListener(View v) {
		v.setOnClickListener(commonListener);
	}
	
	protected View findViewById(int id) {
		return ((Activity)mActivity).findViewById(id);
	}
	
	protected ListView getListView() {
		return mActivity.getListView();
	}
	
	public Context getBaseContext() {
		// The activity itself, so that the views inflated with it call back the activity
		// (android:onClick="handleButtons") whatever the activity's base context is.
		return (Activity)mActivity;
	}
	
	protected void setBackgroundColor(int color) {
		mActivity.setBackgroundColor(color);
	}
	
	protected void prepareToReceiveNewListData(String loadingMsg) {
		// Paired with setNewListData: the list stays hidden behind the loading indicator until the
		// new adapter arrives.
		getListView().setVisibility(View.INVISIBLE);
		showLoading(true, loadingMsg);
	}
	
	protected void setNewListData(BaseAdapter adapter) {
		showLoading(false, null);
		getListView().setVisibility(View.VISIBLE);
		// Stores the adapter in mCurAdapter as it is attached, so that notifyDataSetChanged can
		// refresh it later.
		getListView().setAdapter(mCurAdapter = adapter);
	}
	
	protected void setRecyclerListData(RecyclerView.Adapter adapter) {
		showLoading(false, null);
	}
	
	public void notifyDataSetChanged() {
		// No-op until setNewListData has stored an adapter.
		if(mCurAdapter == null)
			return;
		
		mCurAdapter.notifyDataSetChanged();
	}
	
	protected void closeActivity() {
		mActivity.closeActivity();
	}
	
	protected FrameLayout getBackground() {
		return mActivity.getBackground();
	}
	
	public void goToOtherUserPlanet(int planetMid, String roomMid) {
		((AbstractActivity)mActivity).loadToMoveToPlanet(planetMid, roomMid);
	}
	
	public void goToOtherUserRoom(int roomMid, String planetMid) {
		((AbstractActivity)mActivity).loadToMoveToRoom(roomMid, planetMid);
	}
	
	public void goToRandomPlanet() {
		((AbstractActivity)mActivity).loadToMoveToPlanetRandom();
	}
	
	/**
	 * Empty by default; subclasses override it to react when the last list item becomes visible.
	 */
	public void onLastItemVisibleListener() {

	}
	
	/**
	 * Empty by default; subclasses override it to reload on pull-to-refresh.
	 */
	public void onPullListRefresh() {

	}
	
	public void updateUserPointUI() {
	}

	// ================================################# 내부링크 이동에 필요한 함수들
	private boolean openInnerLink(InnerLinkM link) {
		// Returns true when the link string matched a known target and navigation was started; a
		// null link or an unknown string gives false.
		if(link == null)
			return false;

		DebugManager.printLog(TAG, "openInnerLink innerLink = " + link.link);

		if ("planet/showroom".equals(link.link)) {
			// The planet id comes from getDecryptedInt on the link.
			int planetId = link.getDecryptedInt(1000);
			PocketColonyDirector director = PocketColonyDirector.getInstance();
			// Any pending innerLinkMove is cleared before new move links are added.
			director.innerLinkMove = null;
			if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {

				// Three links are added, all with the same id, and the room and planet branches
				// add the same entries; moveInnerLink then handles whichever one popMoveLink
				// returns.
				director.addMoveLink("warpto", 1);
				director.addMoveLink("planetmid", planetId);
				director.addMoveLink("roommid", planetId);
			} else {
				director.addMoveLink("warpto", 1);
				director.addMoveLink("planetmid", planetId);
				director.addMoveLink("roommid", planetId);
			}
			moveInnerLink();
			return true;
		} else if ("planet/showplanet".equals(link.link)) {
			PocketColonyDirector director = PocketColonyDirector.getInstance();
			int planetMid = link.getDecryptedInt(1000);
			director.innerLinkMove = null;
			if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {

				director.addMoveLink("warpto", 1);
				// Unlike showroom, only warpto and planetmid are queued here.
				director.addMoveLink("planetmid", planetMid);

			} else {
				director.addMoveLink("warpto", 1);
				director.addMoveLink("planetmid", planetMid);
			}
			moveInnerLink();
			return true;
		} else if ("shop/list".equals(link.link)) {
			PocketColonyDirector director = PocketColonyDirector.getInstance();
			director.innerLinkMove = null;
			// Missing "s" or "sub" parameters default to "", which selects the branch below. For
			// example, no s gives shoptop; s = "gacha" gives gacha; s = "X" with no sub gives
			// addMoveLink("X", 0); s = "X" with sub = "Y" gives addMoveLink("X", "Y", 0).
			String s = "";
			if (link.paramhash.containsKey("s")) {
				s = link.paramhash.get("s");
			}
			String sub = "";
			if (link.paramhash.containsKey("sub")) {
				sub = link.paramhash.get("sub");
			}

			// 샵 열기 종류에 따라 처리 다름
			if ("".equals(s)) {
				director.addMoveLink("shoptop", 0);
			} else if ("gacha".equals(s)) {
				director.addMoveLink("gacha", 0);
			} else {
				if (TextUtils.isEmpty(sub)) {
					director.addMoveLink(s, 0);
				} else {
					director.addMoveLink(s, sub, 0);
				}
			}
			moveInnerLink();
			return true;
		} else if ("shop/home".equals(link.link)) {
			// shop/home opens the shop at once instead of queuing a move link.
			openNShop();
			return true;
		} else if ("donashop/home".equals(link.link)) {
			// The three donashop links differ only in the package type put into the result intent:
			// "", "PETIT" or "CELEB".
			openDonaShop("");
			return true;
		} else if ("donashop/petit".equals(link.link)) {
			openDonaShop("PETIT");
			return true;
		} else if ("donashop/celeb".equals(link.link)) {
			openDonaShop("CELEB");
			return true;
		}  else if ("settings/help".equals(link.link)) {
			// 도움말 팝업 바로뜨게...
			Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
			intent.putExtra("comlistid", ListId.SETTING);
			intent.putExtra("show_qna_popup", true);
			startActivityForResult(intent, 37740);
			finish();
		}

		// Reached for unknown links and also after the settings/help branch.
		return false;
	}

	/**
	 * inner link 데이터 모두 가지고 있다가 이동함
	 */
	public void moveInnerLink() {
		// Handles one link returned by popMoveLink; when none is pending, nothing happens.
		PocketColonyDirector director = PocketColonyDirector.getInstance();
		MoveLinkM moveData = director.popMoveLink();
		if (moveData == null) {
			return;
		}

		// Moves unless the player is already on that planet. With p = 5, getRoomMid() = 5 and
		// place PLANET, the activity just finishes; with place ROOM, or any other room mid, it
		// calls goToOtherUserPlanet(5, "").
		if ("planetmid".equals(moveData.moveType)) {
			// 만약 같은 방이면 바로 닫자
			if (moveData.p != PocketColonyDirector.getInstance().getRoomMid() ||
					PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
				goToOtherUserPlanet(moveData.p, "");

			} else if (moveData.p == PocketColonyDirector.getInstance().getRoomMid() &&
					PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) {
				finish();
			}

		} else if ("roommid".equals(moveData.moveType)) {
			// Moves to the room unless the player is already in a room with the same mid.
			if (moveData.p != PocketColonyDirector.getInstance().getRoomMid() ||
					PocketColonyDirector.getInstance().getPlaceType() != PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {

				goToOtherUserRoom(moveData.p, "");

			}

		} else if ("shoptop".equals(moveData.moveType)) {
			openNShop();
			director.innerLinkMove = null;
		} else {
			// Any other move type is treated as a native shop menu id, for example "gacha" or the
			// "s" value from shop/list, with moveSubType as the sub-menu.
			openNativeShop(moveData.moveType, moveData.moveSubType);
			director.innerLinkMove = null;
		}
	}

	/**
	 * native 샵 의 메뉴별 이동
	 * @param menuId	ba_menu_id
	 * @param subMenuId	ba_vip_sub_menu
	 */
	private void openNativeShop(String menuId, String subMenuId) {
		// Does nothing unless the startup menu settings enable the shop. It then clears the
		// badge's gacha flag and saves it, printing and ignoring any save failure, before
		// returning result code 2 with the menu extras.
		if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop) {
			BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
			if (badge.gachaFlag == true) {
				badge.gachaFlag = false;
				try {
					BadgeUtil.getInstance().saveBadgeInfo(badge);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Intent intent = new Intent();
			intent.putExtra("ba_menu_id", menuId);
			// The sub-menu extra is added only when it is non-empty, so the receiver finds no
			// "ba_vip_sub_menu" key otherwise.
			if (!TextUtils.isEmpty(subMenuId))
				intent.putExtra("ba_vip_sub_menu", subMenuId);
			
			setResult(2, intent);
			finish();

		}
	}

	private void openNShop() {
		// Passes an empty bundle, so the result intent carries no extras.
		openNShop(new Bundle());
	}

	/**
	 * Same shop check and badge reset as openNativeShop, but it returns result code 5 with the
	 * bundle copied in as extras.
	 */
	private void openNShop(Bundle b) {
		if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop) {
			BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
			if (badge.gachaFlag == true) {
				badge.gachaFlag = false;
				try {
					BadgeUtil.getInstance().saveBadgeInfo(badge);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Intent intent = new Intent();

			if (b != null) {
				intent.putExtras(b);
			}
			setResult(5, intent);
			finish();

		}
	}

	/**
	 * Unlike the shop openers, this checks no menu setting and touches no badge; it always returns
	 * result code 7 with "ba_packageType" and finishes.
	 */
	private void openDonaShop(String packageType) {
		Intent intent = new Intent();
		intent.putExtra("ba_packageType", packageType);
		setResult(7, intent);
		finish();
	}
}
