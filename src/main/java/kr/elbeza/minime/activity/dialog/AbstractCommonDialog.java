package kr.elbeza.minime.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.utility.ImageCacheManager;

public abstract class AbstractCommonDialog extends Dialog{
	private static final String TAG = AbstractCommonDialog.class.getSimpleName();

	/**
	 * Dialog ids are DID_BASE plus an offset, which runs 58760 to 58840. Offset 3 has no id, and
	 * 36 and 37 are declared out of order, so a new id must be checked against every existing
	 * offset and not just the last line.
	 */
	private static final int DID_BASE					= 58760;
	
    public static final int	DID_NONE							= DID_BASE; //NONE
    public static final int DID_QUEST_DESCRIPTION			= DID_BASE + 1; //퀘스트 설명
    public static final int DID_QUEST_COMPLETE				= DID_BASE + 2;	//퀘스트 완료
    public static final int DID_NOTIFICATION				= DID_BASE + 4; //수확시간 알림
    public static final int	DID_HARVEST						= DID_BASE + 5;	//일괄수확시 결과노티
    public static final int	DID_HUNGRY						= DID_BASE + 6;	//전식구 배고픔
    public static final int DID_LEVEL_UP					= DID_BASE + 7; //게임레벨업
    public static final int DID_PROFILE						= DID_BASE + 8; //자신의 프로필
    public static final int DID_EVENT						= DID_BASE + 9; //이벤트
    public static final int DID_NPC_NOTIFICATION			= DID_BASE + 10; //NPC_알림
    public static final int DID_TUTORIAL_QUEST				= DID_BASE + 11; //튜토리얼 퀘스트
    public static final int DID_TUTORIAL_DESCRIPTION		= DID_BASE + 12; //튜토리얼 설명
    public static final int DID_CAUTION						= DID_BASE + 13; //경고
    public static final int DID_BUY_GACHA					= DID_BASE + 14; //"eggtinum"사용해서 가챠 구매(가챠 종류 선택 후)
    public static final int DID_RECIPE_INFO 				= DID_BASE + 15; //음식 기본정보 표시
    public static final int DID_FOOD_INFO 					= DID_BASE + 16; //음식 상세정보 표시
    public static final int DID_INGREDIENT_INFO 			= DID_BASE + 17; //재료 상세정보 표시
    public static final int DID_SKILL_INFO 					= DID_BASE + 18; //스킬 상세정보 표시
    public static final int DID_SKILL_CLEARED_INFO 			= DID_BASE + 19; //스킬 상세정보 표시
    public static final int DID_RECIPE_BUY_ITEM 			= DID_BASE + 20; //상점에서 아이템 구매하기
    public static final int DID_RECIPE_GOHOME_CONF 			= DID_BASE + 21; //레시피 들어가기
    public static final int DID_RECIPE_USE_SKILL 			= DID_BASE + 22; //레시피 내 스킬 사용
    public static final int DID_NOTIFICATION_VARIABLE		= DID_BASE + 23; //상태메세지 알림. msg1, msg2
    public static final int DID_RECIPE_GET_CONF				= DID_BASE + 24; //milk! payment 확인 창
    public static final int DID_RECIPE_SKILL_GET_CONF		= DID_BASE + 25; //milk! payment 확인 창
    public static final int DID_MAIL_INFO					= DID_BASE + 26; //메일 상세정보 - 잡화
    public static final int DID_NOTIFICATION_NO_CANCELABLE	= DID_BASE + 27; //수확시간 알림 (Cancel 버튼빼고)
    public static final int DID_HARVEST_COUNT				= DID_BASE + 28;	//일괄수확 처음에 카운트해서 보여질 노티피케이션
    public static final int DID_RANKING_DONA_PRESENT	 	= DID_BASE + 29; //랭킹 도나 선물 dialog	
    public static final int DID_RANKING_FRIEND_DESC			=  DID_BASE + 30; //친구 랭킹 설명 dialog
    public static final int DID_RECIPE_MESSAGE				=  DID_BASE + 31; //레시피 안에서 사용하는 msg dialog
    public static final int DID_RECEIVED_ALL_DONA			=  DID_BASE + 32; //도나에서 서너마리 이상의 하트를 동시에 받았을때 띄워주는 페이지
    public static final int DID_NOTIFICATION_RECIPE_LIST_ERROR			=  DID_BASE + 33; //추첨음식 레시피 리스트 에러발생
    public static final int DID_NOTIFICATION_RANKING_LIST_ERROR			=  DID_BASE + 34; //일간베스트 랭킹 데이터 에러발생
    public static final int DID_BOARD_DELETED_THREAD	=  DID_BASE + 35; //게시판 글 삭제시 메시지 다이얼로그
    public static final int DID_NOTIFICATION_LUCKYBAG_LIST_ERROR 	= DID_BASE + 37; //추런용 럭키백 에러메시지
    public static final int DID_LUCKYBAG_RESULT 		= DID_BASE + 36; //럭키백 고르고 확인 버튼 누르면 뜨는 확인창
    public static final int DID_DAILYSHOP_DETAIL 		= DID_BASE + 38; //데일리상점 상세 정보 표시. 아이템 사진, 설명
    public static final int DID_DAILYSHOP_GIFT			= DID_BASE + 39; //daily shop에서 아이템 선물하기
    public static final int DID_LOGINBONUSSTAMP			= DID_BASE + 40; //스탬프 다이얼로그
    public static final int DID_LOGINBONUS_RESULT		= DID_BASE + 41; //stamp 결과 다이얼로그
    public static final int DID_LOGINBONUS_RETRY		= DID_BASE + 42; //stamp 보너스 받을 것 선택 후 다시 한번 더 물어보기
    public static final int DID_COMPOSE_COLLECTION		= DID_BASE + 43; //자동조제 조제 리스트 다이얼로그
    public static final int DID_COMPOSE_RESULT			= DID_BASE + 44; //자동조제 조제 결과 다이얼로그
    public static final int DID_BUY_SEED				= DID_BASE + 45; //씨앗 구매 
    public static final int DID_INVITE_REVIEW			= DID_BASE + 46; //앱평가 및 리뷰 이동
    public static final int DID_WEB_BROWSER				= DID_BASE + 47; //웹 브라우저
    public static final int DID_NOTI_VALID_NO_CANCELABLE= DID_BASE + 48; //공지사항 팝업 (cancel 버튼 없는T)
    public static final int DID_GACHA_RESULT			= DID_BASE + 49; //가챠결과
    public static final int DID_FR_GUMBALL_REQEUST		= DID_BASE + 50; //선물 요청 
    public static final int DID_FB_GACHA_HELP			= DID_BASE + 51; //가챠권 어떻게 모으는거냐고 도움말 주기
    public static final int DID_GACHA_FB_RESULT			= DID_BASE + 52; //가챠권 결과
    public static final int DID_LOGINBONUS_SPECIAL_RESULT= DID_BASE + 53; //스페셜 stamp 결과 다이얼로그
    public static final int DID_LOGINBONUS 				= DID_BASE + 54; //출석체크 다이얼로그
    public static final int DID_NOTIFICATION_NEW_RECIPE	= DID_BASE + 55; //새 레시피 알림
    public static final int DID_NOTIFICATION_NEW_SKILL	= DID_BASE + 56; //새 스킬 알림
    public static final int DID_REVIEW_NOTICE			= DID_BASE + 57; //앱평가 및 리뷰 안내
    public static final int DID_FULLSCREEN_NOTIFICATION	= DID_BASE + 58; //풀스크린 노티
    public static final int DID_KAKAO_LOGIN_DIALOG		= DID_BASE + 59; //카카오 로그인
    public static final int DID_KAKAO_CONFIRM_UPLOAD_DIALOG = DID_BASE + 60; //카카오 업로드 확인
    public static final int DID_REGIST_NOTICE				= DID_BASE + 61; //회원구분 및 추가정보 입력
    public static final int DID_POLICY_AGREE				= DID_BASE + 62; //약관 동의
    public static final int DID_POLICY_RECONFIRM					= DID_BASE + 63; //약관 재확인
    public static final int DID_NOTIFICATION_FAM					= DID_BASE + 64; //패밀리 가입 알림
    public static final int DID_NOTIFICATION_SHOP_RENTAL 			= DID_BASE + 65; //샵 대여 알림
    public static final int DID_GACHA_EVENT_RESULT					= DID_BASE + 66; //이벤트 가챠 결과 다이얼로그
    public static final int DID_OPENING_FINISH						= DID_BASE + 67; //오프닝 끝나고 tutorial로 갈 때 묻기
    public static final int DID_MAGIC_CARD_INFO_DLG					= DID_BASE + 68; //돈보석 3종 설명 다이얼로그
    public static final int DID_VIP_HELP				= DID_BASE + 69; //vip 도움말
    public static final int DID_VIP_STAGE_UP			= DID_BASE + 70; //vip 등급 업,다운 안내
    public static final int GET_GACHA_TICKET			= DID_BASE + 71; //가챠권 먹거나 혹은 먼가 이벤트를 받을 때 나오는 메시지 창
    public static final int PURCHASE_PACKAGE_AGAIN		= DID_BASE + 72; //안드로이드 쪽 2차 환불시 str 문자열 받아서 처리
    public static final int PAYMENT_COUPON				= DID_BASE + 73; //레시피 구매에서 결제할 쿠폰선택
    public static final int PAYMENT_COUPON_BUY			= DID_BASE + 74; //2차 환불에서 받을때 사용
    public static final int VIP_POINT_LIST				= DID_BASE + 75;
    public static final int VIP_POP_EXPLAIN				= DID_BASE + 76; //첫화면에서 우측하단llist옆버튼 눌렀을때의 팝업
    public static final int CUSTOMER_SERVICE_POP_UP		= DID_BASE + 77; //우편이온거 우측하단qna제외하고 cs팝업출력
    public static final int VIP_SURVEY_POP_UP			= DID_BASE + 78; //투표반영안된사용자에게는 cs안내팝업 + 혜택0일때 나가기시 cs팝업
    public static final int VIP_POP_EXPLAIN_FROM_VIP	= DID_BASE + 79;
    public static final int REPORT_LIST_POP_VIEW		= DID_BASE + 80;

    /**
     * 58760 - 10000 = 48760, so POP_REQ_ ids run 48761 to 48778 and can never equal a DID_ id.
     */
    private static final int POP_REQ_BASE = DID_BASE - 10000;
    public static final int POP_REQ_BLOCK_USER = POP_REQ_BASE + 1;
    public static final int POP_REQ_REMOVE_BLOCK = POP_REQ_BASE + 2;
    public static final int POP_REQ_BLOCK_MODIFY_CONFIRMED = POP_REQ_BASE + 3;
    public static final int POP_REQ_FRIEND_MODIFY_CONFIRMED = POP_REQ_BASE + 4;
    public static final int POP_REQ_UNBLOCK_MODIFY_CONFIRMED = POP_REQ_BASE + 5;
    public static final int POP_REQ_REFRESH_LIST = POP_REQ_BASE + 6;
    public static final int POP_REQ_REMOVE_BLOCK_SET = POP_REQ_BASE + 7; //차단목록에서 한번에 여러개의 유저 삭제
    public static final int POP_REQ_GACHA_CONFIRMED = POP_REQ_BASE + 8;
    public static final int POP_REQ_REMOVE_COMMENT = POP_REQ_BASE + 9;
    public static final int POP_REQ_BLOCK_MODIFY_CONFIRMED_AVATAR = POP_REQ_BASE + 10; //일반 워드 게시물에서 유저 아바타 클릭시
    public static final int POP_REQ_REPORT_COMMENT = POP_REQ_BASE + 11; // 신고하기 다이얼로그.
    public static final int POP_REQ_FAM_GROUP_CREATE = POP_REQ_BASE + 12; // 패밀리 그룹 생성하기.
    public static final int POP_REQ_FAM_GROUP_CREATE_SUCCESS = POP_REQ_BASE + 13; // 패밀리 그룹 생성 성공.
    public static final int POP_REQ_FAM_GROUP_SELECT_FROM_ALBULM = POP_REQ_BASE + 14; // 앨범에서 패밀리 그룹이미지 선택.
    public static final int POP_REQ_FAM_GROUP_CHAT_ITEM_SELECT_LEADER = POP_REQ_BASE + 15; // 그룹채팅 시 리더에게 부여할 아이템 선택.
    public static final int POP_REQ_FAM_GROUP_CHAT_ITEM_SELECT_MEMBER = POP_REQ_BASE + 16; // 그룹채팅 시 멤버들에게 부여할 아이템 선택.
    public static final int POP_REQ_FAM_GROUP_CHAT_MESSAGE_REMOVE = POP_REQ_BASE + 17; // 그룹 내 메시지의 보기를 숨김.
    public static final int POP_REQ_FAM_GROUP_CREATE_FAILED = POP_REQ_BASE + 18; // 그룹생성실패 . 그룹명이 이미 존재.

    /**
     * A null value keeps the default back-key behaviour. Otherwise this holds a view id whose
     * click the back key imitates.
     */
    private Integer mBackbuttonRefButtonId = null;

    // 리스너
    public interface OnCommonDialogListener {

        public enum DialogEvent {
        	FRIEND_FOLLOW, FRIEND_FOLLOW_CANCEL, INNER_LINK, CLOSE_DONA_STAGE
        }

        void	onButtonClick(View target, int userData, Object userData2);
        void	onDialogEvent(DialogEvent event, int userData, Object data);
    }

	public static final String DATA_KEY_FROM_WHERE = "fromWhere";
    public static final String DATA_KEY_BBS_TYPE = "bbstype";
    public static final String DATA_KEY_USER_DATA = "userdata";
    public static final String DATA_KEY_USER_DATA2 = "userdata2";
    public static final String DATA_KEY_I_ID = "id";
    public static final String DATA_KEY_I_LEVEL = "level";
    public static final String DATA_KEY_O_CONTENT = "content";
	
	protected int userData;
	protected ImageCacheManager cacheManager;
	protected OnCommonDialogListener mOnCommonDialogListener;
	/**
	 * Shared click handler for every button passed to registerButtons. It clears the menu flag
	 * through JNI and dismisses the dialog before it calls the listener, so the listener always
	 * runs after the dialog has closed. The listener gets the button along with userData and
	 * userData2 as prepare left them.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MENU.value(), "");
			dismiss();
			if(mOnCommonDialogListener != null)
				mOnCommonDialogListener.onButtonClick(v, userData, userData2);
		}
	};

	/**
	 * Factory for dialog types. A type with no case here returns null and no listener is attached,
	 * so callers must check for null. DID_NONE, DID_LEVEL_UP, DID_EVENT and the POP_REQ_ ids are
	 * examples of such types.
	 */
	public static AbstractCommonDialog createDialog(Context context, int type, OnCommonDialogListener l)
	{
		AbstractCommonDialog dlg = null;
		DebugManager.printLog(TAG, "onPrepareDialog // AbstactCommon create type = "+type);
		switch(type){
	    case DID_QUEST_DESCRIPTION:			//퀘스트 설명
			dlg = new QuestDescDialog(context);
			break;
	    case DID_QUEST_COMPLETE:			//퀘스트 완료
			dlg = new QuestCompleteDialog(context);
			break;
	    case DID_NOTIFICATION:				//시간알림
	    // Both notification ids build the same class, so the cancelable and non-cancelable
	    // variants differ only in what the caller passes afterwards.
	    case DID_NOTIFICATION_NO_CANCELABLE:
	    	dlg = new NotificationDialog(context);
			break;
	    case DID_HARVEST:					//일괄수확 알림
			dlg = new HarvestDialog(context);
			break;
	    case DID_HUNGRY:					//일괄 수확 배고픔
			dlg = new HungryDialog(context);
			break;
	    case DID_PROFILE:
			dlg = new ProfileDialog(context);
			break;
	    case DID_NPC_NOTIFICATION:
			dlg = new NpcNotificationDialog(context);
	    	break;
	    case DID_TUTORIAL_DESCRIPTION:
			dlg = new TutorialDescriptionDialog(context);
			break;
	    case DID_CAUTION:
			dlg = new CautionDialog(context);
			break;
	    case DID_BUY_GACHA:
			dlg = new BuyGachaDialog(context);
			// Unlike most types, this dialog cannot be dismissed with the back key or by
			// cancelling, so it closes only through its own buttons.
			dlg.setCancelable(false);
			break;
	    case DID_RECIPE_INFO:
	    	dlg = new RecipeDialog(context);
	    	break;
	    case DID_FOOD_INFO:
	    	dlg = new RecipeFoodStockDialog(context);
	    	break;
	    case DID_INGREDIENT_INFO:
	    	dlg = new IngredientDialog(context);
	    	break;
	    case DID_SKILL_INFO:
	    	dlg = new SkillDialog(context);
	    	break;
	    case DID_SKILL_CLEARED_INFO:
	    	dlg = new SkillClearedDialog(context);
	    	break;
	    case DID_RECIPE_BUY_ITEM:
	    	dlg = new RecipeItemBuyDialog(context);
	    	break;
	    case DID_NOTIFICATION_VARIABLE:
	    	dlg = new NotificationVariableDialog(context);
	    	break;
	    case DID_MAIL_INFO :
	    	dlg = new MailInfoDialog(context);
	    	break;
	    case DID_HARVEST_COUNT: //일괄 수확 알림
	    	dlg = new HarvestCountDialog(context);
	    	break;
	    case DID_RANKING_FRIEND_DESC:
	    	dlg = new FriendRankingDescDialog(context);
	    	break;
	    case DID_LUCKYBAG_RESULT:
	    	dlg = new LuckyBagResultDialog(context);
	    	break;
	    case DID_DAILYSHOP_DETAIL:
	    	dlg = new DailyShopDetailDialog(context);
	    	break;
	    case DID_DAILYSHOP_GIFT:
	    	dlg = new DailyShopGiftDialog(context);
	    	break;
	    case DID_LOGINBONUSSTAMP:
	    	dlg = new LoginStampDialog(context);
	    	break;
	    case DID_LOGINBONUS_RESULT:
	    	dlg = new LoginBonusResultDialog(context);
	    	break;
	    case DID_COMPOSE_COLLECTION:
	    	dlg = new ComposeCollectionDialog(context);
	    	break;
	    case DID_COMPOSE_RESULT:
	    	dlg = new ComposeResultDialog(context);
	    	break;
	    case DID_BUY_SEED:
	    	dlg = new BuySeedDialog(context);
	    	break;
	    case DID_INVITE_REVIEW:
	    	dlg = new InviteReviewDialog(context);
	    	break;
	    case DID_WEB_BROWSER:
	    	dlg = new WebBrowserDialog(context);
	    	break;
	    case DID_NOTI_VALID_NO_CANCELABLE:
	    	dlg = new ValidInviteNotificationDialog(context);
	    	break;
	    case DID_GACHA_RESULT:
	    	dlg = new GachaResultDialog(context);
	    	break;
	    case DID_FR_GUMBALL_REQEUST:
	    	dlg = new FriendGumballRequstDialog(context);
	    	break;
	    case DID_FB_GACHA_HELP: //가챠권 어떻게 모으는거냐고 도움말 주기
	    	dlg = new FbGachaHelpDialog(context);
	    	break;
	    case DID_GACHA_FB_RESULT:
	    	dlg = new GachaFbResultDialog(context);
	    	break;
	    case DID_LOGINBONUS_SPECIAL_RESULT:
	    	dlg = new LoginBonusSpecialResultDialog(context);
	    	break;
	    case DID_LOGINBONUS:
	    	dlg = new LoginBonusDialog(context);
	    	break;
	    case DID_REVIEW_NOTICE:
	    	dlg = new ReviewDialog(context);
	    	break;
	    case DID_FULLSCREEN_NOTIFICATION:
	    	dlg = new FullScreenNotificationDialog(context);
	    	break;
		case DID_KAKAO_LOGIN_DIALOG:
			dlg = new KakaoLoginDialog(context);
			break;
		case DID_KAKAO_CONFIRM_UPLOAD_DIALOG:
			dlg = new KakaoConfirmUploadDialog(context);
			break;
		case DID_REGIST_NOTICE:
	    	dlg = new RegiDialog(context);
	    	break;
	    case DID_POLICY_AGREE:
	    	dlg = new PolicyAgreeDialog(context);
	    	dlg.setCancelable(false);
	    	break;
	    case DID_POLICY_RECONFIRM:
	    	dlg = new PolicyReconfirmDialog(context);
	    	break;
	    case DID_NOTIFICATION_FAM:
	    	dlg = new FamNotificationDialog(context);
	    	break;
	    case DID_NOTIFICATION_SHOP_RENTAL:
	    	dlg = new ShopRentalNotificationDialog(context);
	    	break;
	    case DID_GACHA_EVENT_RESULT:
	    	dlg = new GachaResultEventDialog(context);
	    	break;
	    case DID_OPENING_FINISH:
			dlg = new OpeningFinishDialog(context);
			break;
	    case DID_MAGIC_CARD_INFO_DLG:
			dlg = new DonaMagicCardDialog(context);
			dlg.setCancelable(false);
			break;
	    case DID_VIP_HELP:
			dlg = new VipHelpPopup(context);
	    	break;
	    case DID_VIP_STAGE_UP:
			dlg = new VipStageUpPopup(context);
	    	break;
	    case GET_GACHA_TICKET:
			dlg = new GachaTicketPopup(context);
	    	break;
	    case PURCHASE_PACKAGE_AGAIN:
			dlg = new PackagePurchaseAgainPopup(context);
	    	break;
	    case PAYMENT_COUPON:
			dlg = new PaymentCouponPopup(context);
	    	break;
	    case PAYMENT_COUPON_BUY:
			dlg = new PayCouponBuyPopup(context);
	    	break;
	    case VIP_POINT_LIST:
			dlg = new VipPointListPopup(context);
	    	break;
	    case VIP_POP_EXPLAIN:
			dlg = new VipPointExplainPopup(context, false);
			break;
		case VIP_POP_EXPLAIN_FROM_VIP:
			dlg = new VipPointExplainPopup(context, true);
			break;
	    case CUSTOMER_SERVICE_POP_UP:
			dlg = new CServiceMailDialog(context);
			break;
	    case VIP_SURVEY_POP_UP:
			dlg = new VIPSurveyDialog(context);
			break;
	    case REPORT_LIST_POP_VIEW:
			dlg = new ReportListPopup(context);
			break;
		default:
			return null;
		}
			
		// Only dialogs built here get a listener. A dialog created directly through its
		// constructor has a null listener, and its button clicks just dismiss it.
		dlg.mOnCommonDialogListener = l;
		Log.d("Dialog", " l");
		return dlg;
	}

	/**
	 * The title feature is requested here, before any subclass sets its content. That order
	 * matters because the feature cannot be requested after content is added. The transparent
	 * window background lets the layout's own shape show without the default dialog frame.
	 */
	public AbstractCommonDialog(Context context) {
		super(context);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	protected String getString(int resId) {
		return getContext().getResources().getString(resId);
	}

	/**
	 * Formats the resource string with args, the same as Resources.getString with format
	 * arguments.
	 */
	protected String getString(int resId, Object... args) {
		return getContext().getResources().getString(resId, args);
	}

	/**
	 * Every id must exist in the layout that is already set. findViewById returns null for an id
	 * that is not found, and setting the listener on it would then throw. Call this only after
	 * setContentView.
	 */
	protected void registerButtons(int... arr) {
		for(int id : arr) {
			View v = findViewById(id);
			v.setOnClickListener(clickListener);
		}
	}

	/**
	 * Pass null to restore the default back-key handling.
	 */
	protected void setBackbuttonRefButton(Integer buttonId) {
		mBackbuttonRefButtonId = buttonId;
	}
	
	/**
	 * Reads the caller's bundle. A missing DATA_KEY_USER_DATA gives 0 and a missing
	 * DATA_KEY_USER_DATA2 gives null. A null bundle leaves both fields as they were. Touching
	 * outside never closes the dialog, so subclasses that override this should call super.
	 */
	public void prepare(Bundle data) {
		if(data != null) {
			userData = data.getInt(DATA_KEY_USER_DATA);
			userData2 = data.get(DATA_KEY_USER_DATA2);
		}
		
		this.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * The image cache is fetched lazily and only once, before the base attach runs, so subclasses
	 * can use cacheManager from the moment the window is attached.
	 */
	public void onAttachedToWindow() {
		if(cacheManager == null)
			cacheManager = ImageCacheManager.getInstance();
		
		super.onAttachedToWindow();
	}

	/**
	 * When a reference button is set, the back key acts as a click on that button instead of
	 * cancelling the dialog. If the button is not in the layout or is disabled, the back key does
	 * nothing and the dialog stays open.
	 */
	@Override
	public void onBackPressed() {

		if (mBackbuttonRefButtonId == null) {
			super.onBackPressed();
			return;
		} else {

			View button = findViewById(mBackbuttonRefButtonId);

			if (button == null) {
				return;
			}

			if (button.isEnabled() == false) {
				return;
			}

			clickListener.onClick(button);
		}
	}
	
	/**
	 * Default hook that handles nothing and returns false. Subclasses return true when they
	 * handled the button themselves.
	 */
	public boolean handlePopupButtons(View target, int userData,
			Object userData2) {
		return false;
	}
	
	/**
	 * Same close sequence as a registered button click, for subclasses that close from a view they
	 * handle themselves. The menu flag is cleared, the dialog is dismissed, and then the listener
	 * is notified with the current user data.
	 */
	public void onCloseProc(View target) {
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MENU.value(), "");
		dismiss();
		if(mOnCommonDialogListener != null)
			mOnCommonDialogListener.onButtonClick(target, userData, userData2);
	}
	
	/**
	 * Starts CoverActivity on the dialog's context. It does not dismiss this dialog.
	 */
	public void doRestart() {

		Intent intent = new Intent(getContext(), CoverActivity.class);
		getContext().startActivity(intent);
	}
	
	public void finalize() {
	}
	
	/**
	 * Second value passed back to the listener. It comes from DATA_KEY_USER_DATA2 in prepare and
	 * stays null until then.
	 */
	protected Object userData2 = null;

}
