/*
 * Defines a flat set of string constants that give fixed spellings to key names, so each key is
 * written in one place. Every member is public static final and initialised with a literal, which
 * makes it a compile-time constant that javac copies into each class referring to it. After
 * changing a value, every class using it must be recompiled, or it keeps the old string. The class
 * has no methods and no per-instance state, and nothing checks that values are unique; several
 * constants below share one value.
 */
package kr.elbeza.minime.service.common;

/**
 * Holds only static constants, so an instance carries no state of its own.
 */
public class Param
{
	public static final String CODE = "code";
	public static final String LANG = "lang";
	/**
	 * The value "p" is a separate key from "p01" through "p14" below, and string comparison treats
	 * them as unrelated.
	 */
	public static final String P = "p";
	public static final String SZ = "sz";
	public static final String INVITATIONCODE = "invitationcode";
	public static final String UT = "ut";
	public static final String MAGICCARD = "usemagiccard";
	public static final String UCID = "ucid";

	public static final String RECIPEID = "recipeid";

	
	/**
	 * Fourteen numbered keys, "p01" through "p14", each zero-padded to two digits. A key built as
	 * String.format("p%02d", 3) gives "p03" and so matches P03, while "p3" would match none of
	 * them.
	 */
	public static final String P01 = "p01";
	public static final String P02 = "p02";
	public static final String P03 = "p03";
	public static final String P04 = "p04";
	public static final String P05 = "p05";
	public static final String P06 = "p06";
	public static final String P07 = "p07";
	public static final String P08 = "p08";
	public static final String P09 = "p09";
	public static final String P10 = "p10";
	public static final String P11 = "p11";
	public static final String P12 = "p12";
	public static final String P13 = "p13";
	public static final String P14 = "p14";

	public static final String COUNT = "count";
	public static final String ORDERID = "orderid";

	public static final String SEQLIST = "seqlist";
	public static final String ITEMNOLIST = "itemnolist";
	public static final String FRIENDUSERIDLIST = "frienduseridlist";

	public static final String SEQUENCE = "seq";
	
	public static final String NICKNAME = "nickname";
	public static final String PROFILE = "profile";
	public static final String ISCHANGEMAIL = "ischangemail";


	/**
	 * Unlike most keys here, this value contains an underscore ("access_token"); SEARCH_TYPE and
	 * SEARCH_WORD near the end follow the same style.
	 */
	public static final String ACCESSTOKEN = "access_token";
	public static final String VERSION = "version";
	
	public static final String LOGFILE = "logfile";				// 로그파일
	
	public static final String DEVICEID = "deviceid";
	
	public static final String LISTTYPE = "listtype";
	
	public static final String TNO = "tno";
	public static final String XCNO = "xcno";
	public static final String CNO = "cno";
	public static final String CGNO = "cgno";

	public static final String GACHANO = "gachano";
	public static final String CGGNO = "cggno";
	

	public static final String REVIEWID = "reviewid";
	public static final String BAGID = "bagid";
	public static final String BLOCKUSERID = "blockuserid";
	public static final String CATEGORYID = "categoryid";
	/**
	 * CATID ("catid") and CATEGORYID ("categoryid") are different strings, as are COORDISEQ and
	 * COORDSEQ below, so neither pair is interchangeable.
	 */
	public static final String CATID = "catid";
	public static final String CATEGORY = "category";
	/**
	 * The value is mixed case ("elbezaYn") and must be sent with exactly this casing.
	 */
	public static final String ELBEZA_YN = "elbezaYn";
	public static final String COOKERITEMNO = "cookeritemno";
	public static final String COOKPNT = "cookpnt";
	public static final String COORDISEQ = "coordiseq";
	public static final String COORDSEQ = "coordseq";
	public static final String DESC = "desc";
	public static final String EMAIL = "email";
	/**
	 * This is the only all-uppercase value here, so a case-sensitive comparison such as
	 * String.equals does not match "fb".
	 */
	public static final String FB = "FB";
	public static final String FBID = "fbid";
	public static final String FBNAME = "fbname";
	public static final String FBOPEN = "fpopen";
	public static final String FBOPENID = "openid";
	public static final String LOGINID = "loginid";
	/**
	 * This constant has the same value as LOGINID, so once used the two cannot be told apart:
	 * either one matches the other's key.
	 */
	public static final String FBLOGINID = "loginid";
	public static final String FBFRIENDSLIST = "fbfriendslist";
	public static final String FREEROWNO = "freerowno";
	public static final String FRIENDUSERID = "frienduserid";	//--친구등록,삭제 요청시
	
	public static final String IDSRC = "idsrc";
	public static final String STARSIGNID = "starsignid";
	
	
	/**
	 * 옷장에서 필요한 변수 선언
	 * 
	 */
	public static final String GRIDX = "gridx";
	public static final String GRIDY = "gridy";
	public static final String GRIDZ = "gridz";
	public static final String ITEMKIND = "itemkind";			// 보관함 아이템 종류(0 : 의류, 1 : 스상품(방, 미니미)
	public static final String FACEITEMS = "faceitems";
	public static final String OMID = "omid"; 					// my mid

	
	public static final String EVENT_TYPE = "eventType";
	
	public static final String ITEMLIST = "itemlist";
	public static final String ITEMNO = "itemno";
	public static final String ITEMS = "items";
	public static final String ITEMTYPE = "itemtype";
	
	/**
	 * The value is camelCase with a lowercase tail ("medalGroupid") and must be matched with
	 * exactly this casing.
	 */
	public static final String MEDALGROUPID = "medalGroupid";
	public static final String MIDS = "mids";					// 출석(스탬프 찍기) 및 보물함 쿠키 선물 시 도메인 계정들
	public static final String MNO = "mno";
	public static final String MYCODE = "mycode";

	
	public static final String MSGID = "msgid";
	public static final String MSGNO = "msgno";
	
	public static final String OWNERMID = "ownermid";
	
	public static final String PHOTOPATH = "photopath";
	public static final String PRESENTTYPE = "presenttype";
	
	public static final String QUESTID = "questid";

	public static final String RECEIVEDTIME = "receivedtime";
	public static final String RECOMMENDYN = "recommendyn";

	public static final String REVIEW = "review";
	public static final String ROWNO = "rowno";
	public static final String ROWCNT = "rowcnt";
	
	public static final String SCROLL = "scroll";
	/**
	 * SEARCHWORD ("searchword") and SEARCH_WORD ("search_word") further down are separate keys
	 * despite their similar names.
	 */
	public static final String SEARCHWORD = "searchword";
	public static final String STATUS = "status";
	public static final String SETNO = "setno";
	public static final String SHOPID = "shopid";
	/**
	 * This constant shares the value "items" with ITEMS, so both constants refer to one and the
	 * same key.
	 */
	public static final String SHOPITEMS = "items";
	public static final String SKILLID = "skillid";
	public static final String SVNNO = "svnno";
	/**
	 * This differs from PINGPONG_TARGET_MID ("targetMid") only in case, so the two are distinct
	 * keys under String.equals.
	 */
	public static final String TARGETMID = "targetmid";
	public static final String FROMMID = "frommid";	
	public static final String MID = "mid";						// 보관함 뽑기 시 domain 계정
	public static final String TOUSERID = "touserid";
	public static final String NOTIFY_REASON = "notifyReason";
	
	public static final String MESSAGE = "message";
	public static final String THUMBPATH = "thumbpath";
	
	public static final String ORDER = "order";
	public static final String ORDERBY = "orderby";
	public static final String ORDERBYVALUE = "orderbyvalue";
	
	public static final String ORDERTYPE = "ordertype";
	
	public static final String FAMDETAIL = "famdetail";
	public static final String FAMNAME = "famname";
	
	public static final String PASSWD = "passwd";
	public static final String PW = "pw";
	public static final String PRICE = "price";
	public static final String PRICEWON = "pricewon";
	
	public static final String TEXT = "text";

	public static final String USERDATA = "userdata";
	public static final String UREASON = "ureason";
	
	public static final String MSG = "msg";
	
	/**
	 * This constant has the same value as IDSRC, so both name the same key.
	 */
	public static final String FBIDSRC = "idsrc";

	public static final String CHARGDONA_YN = "chargeDonaYN";
	
	/**
	 * DONANO ("donano") and DONA_NO ("donaNo") differ only in case and are therefore two different
	 * keys.
	 */
	public static final String DONANO = "donano";
	public static final String DONACOST = "donacost";
	
	public static final String CONTENT = "content";
	public static final String ETC_COMMNET = "etcComment";
	
	public static final String STAGENO = "stageNo";
	
	public static final String ISDISPLAYENDINFO = "isDisplayEndInfo";
	
	public static final String ERRCODE = "errcode";
	public static final String ERRDESC = "errdesc";
	
	public static final String PUSHNGEND = "pushngend";
	public static final String PUSHNGSTART = "pushngstart";	

	/**
	 * CNT ("cnt") and COUNT ("count") are distinct keys.
	 */
	public static final String CNT = "cnt";

	public static final String SIGNEDDATA = "signeddata";
	public static final String SIGNATURE = "signature";

	public static final String DEVICETOKEN = "deviceToken";
	
	public static final String FBGACHA_PKS		= "pks";
	/**
	 * This constant has the same value "mids" as MIDS above.
	 */
	public static final String FBGACHA_MIDS	= "mids";
	public static final String GACHAOPTION		= "gachaOption";
	public static final String PackageContinueYN    = "packageContinueYN";
	/**
	 * This is not the same key as GACHANO, because "gachaNo" and "gachano" differ in the case of
	 * one letter.
	 */
	public static final String GATCH_NO	= "gachaNo";

	public static final String SURVEYYN	= "surveyYN";
	public static final String SURVEYNO	= "surveyNo";
	public static final String ISLST 		= "islst";	
    public static final String SEARCH_TYPE 		= "search_type";
    public static final String SEARCH_WORD 		= "search_word";

	public static final String CV = "cv";
	public static final String AD_TYPE	= "adType";
	public static final String AD_STEP			= "adStep";
	
	public static final String AD_PROFILE		= "adProfile";
	public static final String DONA_NO	= "donaNo";
	
	public static final String AFFCODE = "affcode";
	public static final String AFFEXTRA = "affextra";
	
	public static final String DONA_COUPON_ID  = "donaCouponId";
	public static final String DONA_COUPON_USE_YN  = "donaCouponUseYN";
	public static final String DONA_COUPON_SEQ = "donaCouponSeq";
	public static final String DONA_PREMIUM_RATE = "donaPremiumRate";

	public static final String VIP_HISTORY_TYPE = "historyType";
	
	/**
	 * The PINGPONG_ constants all use camelCase values.
	 */
	public static final String PINGPONG_USER_ACTION = "userAction";
	public static final String PINGPONG_TARGET_MID = "targetMid";
	public static final String PINGPONG_COMMENT_OPT = "commentOption";
	public static final String PINGPONG_COMMENT_SEQ = "commentSeq";
	public static final String PINGPONG_PING_SEQ = "pingSeq";
	public static final String PINGPONG_REPING_OPT = "repingOption";
	public static final String PINGPONG_NOTIFY_TYPE = "notityType";
	public static final String PINGPONG_ACTION_CODE = "actionCode";
	
	/**
	 * This group repeats two values from the group above: PINGPONG_UPDATE_COMMENT_OPT equals
	 * PINGPONG_COMMENT_OPT ("commentOption"), and PINGPONG_UPDATE_REPING_OPT equals
	 * PINGPONG_REPING_OPT ("repingOption").
	 */
	public static final String PINGPONG_UPDATE_COMMENT_OPT = "commentOption";
	public static final String PINGPONG_UPDATE_FOLLOW_PUSH = "followPush";
	public static final String PINGPONG_UPDATE_REPING_OPT = "repingOption";
	public static final String PINGPONG_UPDATE_PINGPONG = "pingPong";
	public static final String PINGPONG_UPDATE_COMMENT_PUSH = "commentPush";
	public static final String PINGPONG_UPDATE_REPING_PUSH = "repingPush";
	
	/**
	 * These values add an "is" prefix to the update keys above; for example, "followPush" becomes
	 * "isFollowPush", so they never match those keys.
	 */
	public static final String PINGPONG_IS_PINGPONG = "isPingPong";
	public static final String PINGPONG_IS_FOLOW_PUSH = "isFollowPush";
	public static final String PINGPONG_IS_COMMENT_PUSH = "isCommentPush";
	public static final String PINGPONG_IS_REPING_PUSH = "isRepingPush";
	
	public static final String TICKET_TYPE = "ticketType";
	public static final String POKET_TV = "pocketTv";
	public static final String SCHEDULEID = "scheduleId";
	public static final String SHOW_SEQ = "showSeq";
	public static final String TARGET_ID = "targetId";
	public static final String BIRTHDAY = "birthday";
	public static final String PLANET_FILTER = "planetFilterFlag";
	public static final String MARKIMG = "markimg";
}
