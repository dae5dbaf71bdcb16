/*
 * Response models for the one-to-one talk RPCs, each a nested ColonyBindResultModel used as the
 * result type of one call in OneToOneTalkThread. The server's flags are kept as strings and read
 * through helper methods that compare them to YES, so any other value, including null, reads as
 * false. Talk list rows and the message list share FriendInfo. Talk list rows and messages both
 * carry du and eu flags that default to false.
 */
package kr.elbeza.minime.service.onetoonetalk;

import android.text.TextUtils;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class OneToOneTalkM extends ColonyBindResultModel {

    private final static String TAG = OneToOneTalkM.class.getSimpleName();

    private static final long serialVersionUID = 6681568447165149749L;

    /**
     * TextUtils.equals is null-safe, so a missing flag compares unequal to YES rather than
     * throwing.
     */
    public static final String YES = "Y";
    public static final String NO = "N";

    public static class FriendInfo extends ColonyBindResultModel {
        private static final long serialVersionUID = 7660823082628979457L;

        public long mid;

        public String isfriend;
        public String isretired;
        public String isblock;
        public String nickname;
        public int starsignid;
        public String fbfriend;
        public String fbid;
        public String fbname;

        public boolean isFriend() {
            return TextUtils.equals(isfriend, YES);
        }

        public boolean isRetired() {
            return TextUtils.equals(isretired, YES);
        }

        public boolean isBlock() {
            return TextUtils.equals(isblock, YES);
        }

        /**
         * Unlike the other flags, this one is true only for the exact string "1"; "Y", empty and
         * null all give false.
         */
        public boolean isFbFriend() {
            return !TextUtils.isEmpty(fbfriend) && fbfriend.equals("1");
        }
    }

    /**
     * 1:1 톡리스트
     */
    public static class TalkListResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 5736594653736416621L;

        public List<Item> usermsglist;

        public static class Item extends ColonyBindResultModel {

            private static final long serialVersionUID = -1245572347444058231L;

            public int nmc;            // number of messages
            public String lmd;            // last message date
            public long ut;            // user talk number
            public long msgno;            // user message number
            public FriendInfo friendinfo;

            /**
             * du and eu start false on each new Item, so they stay false unless set after
             * construction.
             */
            public boolean du = false;    // delete user message
            public boolean eu = false;    // exit user talk
        }
    }

    /**
     * 1:1톡 삭제
     */
    public static class DeleteTalkResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 4383601064293900905L;

        public String isdel;

        public boolean isDel() {
            return TextUtils.equals(YES, isdel);
        }
    }

    /**
     * 1:1톡 상세(메시지리스트)
     */
    public static class MessageListResultData extends ColonyBindResultModel {

        /**
         * Values for the order request parameter and field; isOrderAsc compares against the same
         * "asc" literal.
         */
        public static final String ORDER_ASC = "asc";
        public static final String ORDER_DESC = "desc";

        private static final long serialVersionUID = 7074616415269199266L;

        public int rowcnt;            // 리스트에 표시할 개수
        public String order;        // asc|desc
        public long rowno;            // 시작점
        public List<Item> usermaillist;
        public FriendInfo friendinfo;

        public static class Item extends ColonyBindResultModel {
            private static final long serialVersionUID = 7799319805856986936L;

            public long mno;            // 메시지의 고유 번호
            public long mid;            // 메시지를 보낸 회원의 번호
            /**
             * Initialised to an empty string, so reading it never sees null before a value is
             * assigned.
             */
            public String ln = "";        // left||right
            public long ct;                // 메시지 생성 시간
            public String dt;            // 메시지 삭제 여부

            public boolean du = false;    // delete user message
            public boolean eu = false;    // exit user talk
        }

        // reverse 옵션 체크
        public boolean isOrderAsc() {
            // The comparison is case-sensitive, so "ASC" or a null order returns false.
            return TextUtils.equals("asc", order);
        }
    }


    /**
     * 1:1메시지 삭제
     */
    public static class DeleteMessageResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 5620874227798497075L;

        public String isdel;    // whether this message is deleted
        public long msgno;

        public long ut;
        public String lmd;            // 마지막 메시지가 들어왔을때 시간.

        public boolean isDel() {
            return TextUtils.equals(YES, isdel);
        }
    }


    /**
     * 메시지 보내기.
     */
    public static class SendMessageResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = -2419889298785546582L;

        public String issent;        // whether this message is sent
        public long mno;            // message number.
        public long ct;
        public String dt;

        /**
         * True only when issent equals YES exactly; null or NO gives false.
         */
        public boolean isSent() {
            return TextUtils.equals(YES, issent);
        }
    }


}
