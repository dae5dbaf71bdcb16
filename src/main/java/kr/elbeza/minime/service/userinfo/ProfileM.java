package kr.elbeza.minime.service.userinfo;

import android.text.TextUtils;

import kr.elbeza.minime.common.model.ColonyBindResultModel;
import kr.elbeza.minime.service.fam.FamGroupChatM;
import kr.elbeza.minime.service.pingpong.PingPongM;

/**
 * Profile response. The string flags block, friendstatus and useyn are compared as server strings.
 */
public class ProfileM extends ColonyBindResultModel{
    private static final long serialVersionUID = -4099933111827989317L;

    /** 프로필 차단 True */
    public static final String BLOCK_Y = "Y";

    /** 프로필 차단 False */
    public static final String BLOCK_N = "N";

    /** Exp */
    public int exp;
    /** 차단 여부 */
    public String block;
    /** 페이스북 연동 회원 fbid */
    public String fbid;
    public int lv;
    /** 닉네임 */
    public String nickname;
    /** 프로필 정보 */
    public String profile;
    /** 회원id */
    public int mid;
    /** 공유하기용 코드 */
    public String invitecode;
    /** 트리 아이템 번호 */
    public int treeitemno;
    public String marketurl;
    /** 현재 유저의 트리 이름 ex) 미니트리 */
    public String treeitemname;
    public boolean dnticket;
    /** 트리 관련 체크섬 */
    public int treepngchksum;
    /** 이용 여부 */
    public String useyn;
    /** 태그 정보 ex) #밀삼 #미니미최고 */
    public String tags;
    /** 회원 타입 */
    public String usertype;
    /** 별자리 - 명 */
    public String starsignname;
    /** 별자리 아이디 */
    public int starsignid;
    /** 친구상태 */
    public String friendstatus;
    /** 친구버튼 비활성화 true : 비활성화 / false : 활성화 */
    public boolean btnDisable;
    /** 미니미 상세 정보*/
    public PingPongM.PingPongInfo pingPongInfo = null;
    /** 무료체험 */
    public FreeTrialInfo freetrialinfo;



    /** 포인트*/
    public int vipPoint;

    /** 포인트 소멸예정 시간 */
    public long vipPointExtinctTime;


    /**
     * 프로필 상태
     */
    public enum FriendStatus {

        /* 프로필 상태 로컬 정의 */
        NONE("none"),                       /** 친구 아님 */
        /**
         * Each enum value wraps the exact string the server sends in friendstatus;
         * isFriendStatusWith matches against getValue(), not the enum name.
         */
        FOLLOW("follow"),                   /** 구독중 */
        FOLLOWER("follower"),               /** 구독자 */
        FRIEND("friend"),                   /** 친구 */
        SUSPEND("suspend");                 /** 친구 관련 대기 상태*/

        private String mValue;
        FriendStatus(String value){
            mValue = value;
        }

        public String getValue(){
            return mValue;
        }
    }

    /**
     * TextUtils.equals accepts null, so a missing block value counts as not blocked.
     */
    public boolean isBlock(){
        return TextUtils.equals(block, BLOCK_Y);
    }

    public boolean isFriendStatusNone(){
        return isFriendStatusWith(FriendStatus.NONE);
    }

    public boolean isFriendStatusFriend(){
        return isFriendStatusWith(FriendStatus.FRIEND);
    }

    public boolean isFriendStatusFollow(){
        return isFriendStatusWith(FriendStatus.FOLLOW);
    }

    public boolean isFriendStatusFollower(){
        return isFriendStatusWith(FriendStatus.FOLLOWER);
    }

    public boolean isFriendStausSupend(){
        return isFriendStatusWith(FriendStatus.SUSPEND);
    }

    /**
     * A null or unrecognised friendstatus makes every isFriendStatus* check return false,
     * including NONE.
     */
    public boolean isFriendStatusWith(FriendStatus status){
        return TextUtils.equals(friendstatus, status.getValue());
    }

    /**
     * pingPongInfo starts as null. It must be filled before this is called, or the call throws
     * NullPointerException.
     */
    public boolean isMyProfile(){
        return pingPongInfo.isMyProfile;
    }

    /**
     * Defaults apply when the response has no free-trial data: 0 seconds left and not in use.
     */
    public static class FreeTrialInfo extends ColonyBindResultModel {
        /** 남은 무료체험 초 */
        public int leftsec = 0;
        /** 무료체험 사용 여부 */
        public boolean freetrial = false;
    }

    public StyleGradeFrameInfo styleGradeFrameInfo = null;

    public static class StyleGradeFrameInfo extends ColonyBindResultModel {
        /** 프레임 번호 */
        public int frameNo;
        /** 이미지명 */
        public String frameImageName;
        /** 닉네임 프레임 사용여부 */
        public boolean useFrame;
    }

    /** 공유하기 신규 카드 노출 여부 */
    public boolean newCardYn = false;

    /** 공유하기 카드 즉시 획득 여부 */
    public boolean gainNowYn = false;

    /** 펨정보 */
    public FamGroupChatM.FamGroupInfoResultData.Fam fam = null;

}
